/*
 * Fills a popup list from a fixed array of names, one text row per entry. Positions map directly
 * to array indexes.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;

/** 投资筛选弹出框列表适配器 */
public class FiltratePopupAdapter extends BaseAdapter {

	private Context context;
	private String[] names;

	public FiltratePopupAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is ignored, so nothing from a
		// previous row carries over.
		convertView = LayoutInflater.from(context).inflate(
					R.layout.item_investment_filtrate_popup_window, null);
		TextView text = (TextView) convertView
				.findViewById(R.id.tv_item_investment_filtrate_popup_window);
		text.setText(names[position]);
		return convertView;
	}
}
