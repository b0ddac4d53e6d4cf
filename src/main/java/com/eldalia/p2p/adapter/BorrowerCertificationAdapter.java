/*
 * Shows a list of strings, one row per string, in the name field of an item_borrower_certification
 * row. The list is kept by reference, so later changes appear after notifyDataSetChanged.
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

/**
 * 借款认证资料列表适配器
 */
public class BorrowerCertificationAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> items;
	
	public BorrowerCertificationAdapter(Context context, List<String> items) {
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
		// A recycled convertView is reused as is. Only its text is replaced by the string at this
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_borrower_certification, null);
		}
		((TextView) convertView
				.findViewById(R.id.tv_item_borrower_certification_name))
				.setText(items.get(position));
		return convertView;
	}

}
