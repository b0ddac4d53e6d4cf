/*
 * Renders investment bids as list rows showing term, annual rate, amount, title and a status icon.
 * The mode fixed at construction chooses the amount label. Mode 0 labels it remaining amount and
 * hides the sale section. Mode 1 labels it current value and shows the transfer sale price.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.BidItem;

import java.util.List;

/**
 * 投资标列表
 */
public class InvestmentProjectAdapter extends BaseAdapter {

	private Context context;
	private List<BidItem> items;
	// 0：显示剩余金额；1：显示当前价值及出售信息
	private int mode;

	public InvestmentProjectAdapter(Context context, List<BidItem> beans,
			int mode) {
		super();
		this.context = context;
		this.items = beans;
		this.mode = mode;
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
		// Child views are looked up once per inflated row and kept in a ViewHolder via setTag.
		// Recycled rows read them back with getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_investment_project, null);
			holder.rate = (TextView) convertView
					.findViewById(R.id.tv_item_investment_project_rate);
			holder.term = (TextView) convertView
					.findViewById(R.id.tv_item_investment_project_term);
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_item_investment_project_amount);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_item_investment_project_title);
			holder.status = (ImageView) convertView
					.findViewById(R.id.iv_item_investment_project_status);
			holder.amountExplain = (TextView) convertView
					.findViewById(R.id.tv_item_investment_project_amount_explain);
			holder.saleLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_item_investment_project_sale);
			holder.sale = (TextView) convertView
					.findViewById(R.id.tv_item_investment_project_sale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BidItem item = items.get(position);
		// 期限
		String term = "";
		// The term is the cycle count plus a unit, e.g. cycle 30 with isDayBased true gives "30天",
		// otherwise "30个月".
		term += item.getCycle();
		if (item.isDayBased()) {
			term += "天";
		} else {
			term += "个月";
		}
		holder.term.setText(term);
		// 年化率，小数点前文字大小为25dp，小数点及之后文字大小为16dp
		String rateStr = item.getRate().replace("0.", "");
		// The rate must hold at least two digits once every "0." is removed, or substring throws.
		// For example, "0.1250" becomes "1250", then "12.50", then "12.50%".
		rateStr = rateStr.substring(0, 2) + "." + 
				rateStr.substring(2, rateStr.length());
		rateStr = rateStr + "%";
		SpannableString spannableString = new SpannableString(rateStr);
		// For "12.50%" the dot is at index 2. So "12" is drawn at 25dp and ".50%" at 16dp, with
		// sizes in dip because of the true flag.
		int index = rateStr.indexOf(".");
		AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(25, true);
		AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(16, true);
		spannableString.setSpan(sizeSpan1, 0, index,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(sizeSpan2, index, rateStr.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.rate.setText(spannableString);
		// 金额
		String amountStr = item.getAmount();
		// Everything from the first dot on is dropped, so "5000.00" is shown as "5000元" and "5000"
		// as "5000元".
		if(amountStr.indexOf(".") != -1){
			int indexA = amountStr.indexOf(".");
			amountStr = amountStr.substring(0, indexA);
		}
		amountStr += "元";
		holder.amount.setText(amountStr);
		holder.title.setText(item.getTitle());
		// Each of the three known status codes shows its own drawable. Any other value hides the
		// icon with INVISIBLE, which keeps its space in the layout.
		String status = item.getStatus();
		if ("DFK".equals(status)) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setImageResource(R.drawable.ic_lending);
		} else if ("HKZ".equals(status)) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setImageResource(R.drawable.ic_repaying);
		} else if ("YJQ".equals(status)) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setImageResource(R.drawable.ic_repaid);
		} else {
			holder.status.setVisibility(View.INVISIBLE);
		}
		// 剩余金额和当前价值
		if (mode == 0) {
			// Mode 0 hides the sale section with GONE, so it takes no space in the row.
			holder.amountExplain.setText("剩余金额 : ");
			holder.saleLayout.setVisibility(View.GONE);
		} else if (mode == 1) {
			// Mode 1 shows the sale section, with the transfer sale value followed by "元".
			holder.amountExplain.setText("当前价值 : ");
			holder.saleLayout.setVisibility(View.VISIBLE);
			holder.sale.setText(item.getTransferSale() + "元");
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView rate; // 利率
		TextView term; // 期限
		TextView amount; // 金额
		TextView title; // 标题
		ImageView status; // 状态
		// 剩余金额或当前价值的说明文字
		TextView amountExplain;
		// 出售信息布局
		LinearLayout saleLayout;
		TextView sale;
	}
}
