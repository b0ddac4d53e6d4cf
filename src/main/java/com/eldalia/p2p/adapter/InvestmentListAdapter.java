/*
 * Feeds a ListView with one row per InvestmentRecord2, reusing recycled rows through a ViewHolder
 * stored in the row's tag. The record's type picks the labels for the same amount and date fields.
 * Type 0 shows invested amount and maturity date, and type 1 shows principal and interest to
 * collect and repayment date. Any other type shows invested amount and settlement date, with the
 * detail shown as earned income.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.InvestmentRecord2;

import java.util.List;

/**
 * 我的投资列表适配器
 */
public class InvestmentListAdapter extends BaseAdapter {

	private Context context;
	private List<InvestmentRecord2> items;

	public InvestmentListAdapter(Context context, List<InvestmentRecord2> items) {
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
			// Inflating with a null parent creates the row once, and findViewById runs only here;
			// the holder kept in the tag saves those lookups on every later reuse.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_investment_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_item_investment_list_name);
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_item_investment_list_amount);
			holder.rate = (TextView) convertView
					.findViewById(R.id.tv_item_investment_list_rate);
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_item_investment_list_date);
			holder.detail = (TextView) convertView
					.findViewById(R.id.tv_item_investment_list_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvestmentRecord2 record = items.get(position);
		holder.name.setText(record.getBidName());
		holder.rate.setText("年化收益：" + record.getRate());
		// Each branch sets amount, date and detail because a recycled row still shows the previous
		// record's text. Any type other than 0 or 1 counts as settled: amount "1000" and detail
		// "35.5" show 投资金额：1000元 and 已赚收益：35.5元.
		if (record.getType() == 0) {
			holder.amount.setText("投资金额：" + record.getAmount() + "元");
			holder.date.setText("到期日期：" + record.getDate());
			holder.detail.setText(record.getDetail());
		} else if (record.getType() == 1) {
			holder.amount.setText("待收本息：" + record.getAmount() + "元");
			holder.date.setText("回款日期：" + record.getDate());
			holder.detail.setText(record.getDetail());
		} else {
			holder.amount.setText("投资金额：" + record.getAmount() + "元");
			holder.date.setText("结清日期：" + record.getDate());
			holder.detail.setText("已赚收益：" + record.getDetail() + "元");
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView name;
		TextView amount;
		TextView rate;
		TextView date;
		TextView detail;
	}
}
