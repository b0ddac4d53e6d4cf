/*
 * Lists messages with title and send time. The text color depends on the message's status code.
 * Views are cached per row in a ViewHolder attached with setTag.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.Message2;

import java.util.List;

/**
 * 消息中心适配器
 */
public class MessageCenterAdapter extends BaseAdapter {

	private Context context;
	private List<Message2> items;

	/**
	 * 消息中心适配器
	 */
	public MessageCenterAdapter(Context context, List<Message2> items) {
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
		// Rows are inflated and their views looked up only when no convertView is supplied.
		// Otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message_center, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_item_message_center_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_item_message_center_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message2 message = items.get(position);
		holder.title.setText(message.getTitle());
		holder.date.setText(message.getSendTime());
		String readStatus = message.getStatus();
		// Status "YD" colors both the title and date with the tips color, and "WD" with the name
		// color. Any other status sets no color, so the row keeps whatever color its recycled view
		// last had.
		if ("YD".equals(readStatus)) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.tips));
			holder.date.setTextColor(context.getResources().getColor(
					R.color.tips));
		} else if ("WD".equals(readStatus)) {
			holder.title.setTextColor(context.getResources().getColor(
					R.color.name));
			holder.date.setTextColor(context.getResources().getColor(
					R.color.name));
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView title; // 标题
		TextView date;
	}

}
