/*
 * Shows one FAQ entry passed as a Parcelable extra: its title fills the title bar and the question
 * text, and its question list feeds an expandable list through QuestionAnswerAdapter.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.QuestionAnswerAdapter;
import com.eldalia.p2p.model.FaqItem;
import com.eldalia.p2p.ui.base.BaseActivity;

/**
 *
 * FileName: QuestionAnswerActivity
 * Description: 常见问题详情界面
 */
public class QuestionAnswerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_answer);
		initViews();
	}

	/**
	 *
	 * 方法作用: 初始化控件
	 * 参数: 无
	 * 返回值: 无
	 */
	private void initViews() {
		initTitleBar(R.id.tb_question_answer_title);

		TextView questionText = findViewById(R.id.tv_question_answer_title);
		TextView tipsText = findViewById(R.id.tv_question_answer_tips);
		ExpandableListView listView = findViewById(R.id.elv_question_answer_list);

		//接受intent参数
		Intent intent = getIntent();
		// The extra must be present, because the title is used at once without a null check.
		FaqItem faqItem = intent.getParcelableExtra("INTENT_CONTENT");
		String title = faqItem.getTitle();
		getTitleBar().setTitle(title);
		questionText.setText(title);
		// The tips view becomes visible only when the title contains "充值"; otherwise it keeps the
		// visibility set in the layout.
		if (title.contains("充值")) {
			tipsText.setVisibility(View.VISIBLE);
		}
		QuestionAnswerAdapter adapter = new QuestionAnswerAdapter(this, faqItem.getQuestions());
		listView.setAdapter(adapter);
	}
}
