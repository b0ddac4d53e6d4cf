/*
 * Shows the FAQ sections from FaqCatalog in a list and opens QuestionAnswerActivity for the tapped
 * one, passing the whole section as the INTENT_CONTENT extra.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.HelpCenterAdapter;
import com.eldalia.p2p.faq.FaqCatalog;
import com.eldalia.p2p.model.FaqItem;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.List;

/**
 *
 * FileName: HelpCenterActivity
 * Description: 帮助中心界面，列出常见问题分类
 */
public class HelpCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		initViews();
	}

	/**
	 *
	 * 方法作用: 初始化控件
	 * 参数: 无
	 * 返回值: 无
	 */
	private void initViews() {
		initTitleBar(R.id.tb_help_center_title);

		ListView listView = findViewById(R.id.lv_help_center_list);
		// Final so the click listener can read it. Positions line up because the adapter is built
		// from this same list.
		final List<FaqItem> sections = FaqCatalog.getSections();
		listView.setAdapter(new HelpCenterAdapter(this, sections));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开所选分类的问题列表
				Intent intent = new Intent(HelpCenterActivity.this, QuestionAnswerActivity.class);
				// This putExtra call compiles only because FaqItem is Serializable or Parcelable.
				intent.putExtra("INTENT_CONTENT", sections.get(position));
				startActivity(intent);
			}
		});
	}
}
