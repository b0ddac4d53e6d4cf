/*
 * Fills a popup list with strings and draws the selected row in themeOrange, and all others in the
 * name color. The caller sets the selection with setSelectedIndex.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;

import java.util.List;

/** 资金账户弹出项的适配器 */
public class MoneyAccountPopupAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	// 表示哪个被选中
	private int selectedIndex = -1;

	/** 资金账户弹出项的适配器 */
	public MoneyAccountPopupAdapter(Context context, List<String> items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_money_account_popup_window, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.tv_item_money_account_popup_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(items.get(position));
		// Both branches set a color, so a recycled row never keeps the highlight of the row it
		// last showed.
		if(position!=selectedIndex){
			holder.text.setTextColor(context.getResources().getColor(R.color.name));
		}else{
			holder.text.setTextColor(context.getResources().getColor(R.color.themeOrange));
		}
		return convertView;
	}
	
	public void setSelectedIndex(int index){
		this.selectedIndex=index;
		// notifyDataSetChanged makes the list rebind its visible rows, so the new highlight and
		// the cleared old one appear at once.
		notifyDataSetChanged();
	}

	static final class ViewHolder {
		TextView text;
	}

}
