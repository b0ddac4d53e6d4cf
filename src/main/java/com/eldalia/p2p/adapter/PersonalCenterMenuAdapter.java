/*
 * Fills each personal-centre menu row from a MenuItem: a BadgeView given the item's icon resource
 * and badge flag, plus a title and a subtitle. Rows are recycled with the ViewHolder kept in the
 * view's tag, so the three views are looked up only when a row is first inflated.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.MenuItem;
import com.eldalia.p2p.widgets.BadgeView;

import java.util.List;

/**
 * 个人中心菜单适配器
 */
public class PersonalCenterMenuAdapter extends BaseAdapter {

	private Context context;
	private List<MenuItem> items;

	public PersonalCenterMenuAdapter(Context context, List<MenuItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so an item's id moves whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_personal_center_menu, null);
			holder = new ViewHolder();
			holder.icon = (BadgeView) convertView
					.findViewById(R.id.bv_item_personal_center_menu_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_item_personal_center_menu_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.tv_item_personal_center_menu_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MenuItem item = items.get(position);
		// Every field, including the badge flag, is set on each call; skipping one would let a
		// reused row show the previous item's icon or badge.
		holder.icon.setContentImage(item.getIconRes());
		holder.icon.setTip(item.isShowBadge());
		holder.title.setText(item.getTitle());
		holder.subtitle.setText(item.getSubtitle());
		return convertView;
	}

	static final class ViewHolder {
		BadgeView icon;
		TextView title;
		TextView subtitle;
	}
}
