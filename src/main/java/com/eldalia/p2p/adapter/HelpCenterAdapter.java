/*
 * Lists help-center entries, one row per FaqItem, showing only its title. The item list is kept by
 * reference and read on each call.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.FaqItem;

import java.util.List;

/**
 * 帮助中心适配器
 */
public class HelpCenterAdapter extends BaseAdapter {

	private Context context;
	private List<FaqItem> items;

	public HelpCenterAdapter(Context context, List<FaqItem> items) {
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
		// A fresh row is inflated each time without reusing convertView. Each row shows the title
		// of the FaqItem at this position.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_help_center, null);
		TextView title = (TextView) convertView
				.findViewById(R.id.tv_item_help_center_title);
		FaqItem faqItem = items.get(position);
		title.setText(faqItem.getTitle());
		return convertView;
	}
}
