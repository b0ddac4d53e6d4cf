/*
 * Binds investment records to rows showing phone, amount and date. The values are copied as given,
 * with no formatting.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.InvestmentRecord;

import java.util.List;

/**
 * 投资记录适配器
 */
public class InvestmentRecordAdapter extends BaseAdapter {

	private Context context;
	private List<InvestmentRecord> items;

	/**
	 * 投资记录适配器
	 */
	public InvestmentRecordAdapter(Context context,
			List<InvestmentRecord> beans) {
		super();
		this.context = context;
		this.items = beans;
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
					R.layout.item_investment_record, null);
			// The three TextViews are found once per inflated row and cached in the holder through
			// setTag. A recycled convertView then gets them back from getTag without another
			// lookup.
			holder = new ViewHolder();
			holder.phone = (TextView) convertView
					.findViewById(R.id.tv_item_investment_record_phone);
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_item_investment_record_amount);
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_item_investment_record_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvestmentRecord record = items.get(position);
		// All three fields are set on every bind, so a recycled row shows only the current record.
		holder.phone.setText(record.getPhone());
		holder.amount.setText(record.getAmount());
		holder.date.setText(record.getDate());
		return convertView;
	}

	static final class ViewHolder {
		TextView phone; // 手机号
		TextView amount; // 金额
		TextView date; // 日期
	}
}
