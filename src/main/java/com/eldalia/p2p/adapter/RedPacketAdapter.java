/*
 * Binds each RedPacket to a recycled list row held by a ViewHolder. The row shows the amount with
 * a ￥ prefix, the source, a validity range built from the give and overdue times, and the minimum
 * investment the packet needs. Rows of type "4" get the themeOrange colour and all others get the
 * tips colour.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.RedPacket;

import java.util.List;

/**
 * 红包列表适配器
 */
public class RedPacketAdapter extends BaseAdapter {

	private Context context;
	private List<RedPacket> items;

	public RedPacketAdapter(Context context, List<RedPacket> items) {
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
					R.layout.item_red_packet, null);
			holder = new ViewHolder();
			holder.amount = (TextView) convertView
					.findViewById(R.id.tv_item_red_packet_amount);
			holder.source = (TextView) convertView
					.findViewById(R.id.tv_item_red_packet_source);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_item_red_packet_time);
			holder.useLine = (TextView) convertView
					.findViewById(R.id.tv_item_red_packet_use_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RedPacket packet = items.get(position);
		holder.amount.setText("￥" + packet.getAmount());
		// Both branches set a colour because the recycled row keeps its last one; comparing from
		// the literal lets a null type fall through to the tips colour.
		if ("4".equals(packet.getType())) {
			holder.amount.setTextColor(context.getResources().getColor(R.color.themeOrange));
		} else {
			holder.amount.setTextColor(context.getResources().getColor(R.color.tips));
		}
		holder.source.setText(packet.getSource());
		// For example, give time A and overdue time B show 有效期：A 至 B, and a use line of 100 shows
		// 投资满100元可用, which means usable once an investment reaches 100 yuan.
		holder.time.setText("有效期：" + packet.getGiveTime() + " 至 " + packet.getOverdueTime());
		holder.useLine.setText("投资满" + packet.getUseLine() + "元可用");
		return convertView;
	}

	static final class ViewHolder {
		TextView amount;
		TextView source;
		TextView time;
		TextView useLine;
	}
}
