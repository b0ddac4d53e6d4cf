/*
 * Binds account records to rows showing transaction time, amount, type and remark. The amount's
 * color depends on whether the record is negative. Views are cached per row in a ViewHolder so
 * recycled rows skip the lookups.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.AccountRecord;

import java.util.List;

public class MoneyAccountListAdapter extends BaseAdapter {

	private Context context;
	private List<AccountRecord> items;

	public MoneyAccountListAdapter(Context context, List<AccountRecord> items) {
		super();
		this.context=context;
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
		// The four TextViews are looked up once when the row is inflated and stored with setTag. A
		// recycled row reuses them through getTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_money_account_list, null);
			holder = new ViewHolder();
			holder.date=convertView.findViewById(R.id.tv_item_money_account_date);
			holder.amount=convertView.findViewById(R.id.tv_item_money_account_amount);
			holder.type=convertView.findViewById(R.id.tv_item_money_account_type);
			holder.extra=convertView.findViewById(R.id.tv_item_money_account_extra);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountRecord record=items.get(position);
		holder.date.setText(record.getTranTime());
		// Both branches set a color, so a reused row never keeps the previous record's color.
		// Income is green, other records use themeOrange.
		if(!record.isNegative()){
			holder.amount.setTextColor(Color.GREEN);
		}else{
			holder.amount.setTextColor(context.getResources().getColor(R.color.themeOrange));
		}
		// Every field is overwritten on each bind, so none of the previous record's text remains
		// in a reused row.
		holder.amount.setText(record.getAmount());
		holder.type.setText(record.getTranType());
		holder.extra.setText(record.getRemark());
		return convertView;
	}

	static final class ViewHolder {
		TextView date;
		TextView amount;
		TextView type;
		TextView extra;
	}
}
