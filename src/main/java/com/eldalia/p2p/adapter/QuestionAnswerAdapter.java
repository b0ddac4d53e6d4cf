/*
 * Drives an ExpandableListView where each FaqItem in the list is a group showing its title, with
 * exactly one child showing its answer. Groups and children use separate layouts and are recycled
 * through convertView only. The TextView is looked up again on every bind.
 */
package com.eldalia.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.FaqItem;

import java.util.List;

/**
 * 常见问题详情适配器：组为问题标题，展开后的一行为答案
 */
public class QuestionAnswerAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<FaqItem> items;

	public QuestionAnswerAdapter(Context context, List<FaqItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 每个问题只有一个答案
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored; the single child is always the group's answer string.
		return items.get(groupPosition).getAnswer();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// This is always 0, so child ids are unique only within a group; hasStableIds returning
		// false tells the list not to rely on ids across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_question_answer_group, null);
		}
		((TextView) convertView
				.findViewById(R.id.tv_item_question_answer_title))
				.setText(items.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_question_answer_child, null);
		}
		// 答案中的"\n"由TextView原样换行
		((TextView) convertView
				.findViewById(R.id.tv_item_question_answer_answer))
				.setText(items.get(groupPosition).getAnswer());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// With false, tapping an answer is not delivered as a child click.
		return false;
	}
}
