/*
 * Displays an agreement whose title and HTML body both come from the starting intent, under the
 * extras INTENT_TITLE and INTENT_CONTENT.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.base.BaseActivity;

/**
 * 各项协议界面
 * 
 */
public class AgreementActivity extends BaseActivity {
	/** 协议内容控件 */
	private WebView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		initViews();
	}

	/** 控件初始化 */
	private void initViews() {
		contentView = findViewById(R.id.wv_agreement_content);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("INTENT_TITLE"));
		initTitleBar(R.id.tb_agreement);
		// The HTML is rendered from the string as UTF-8 text with no base URL, so the page content
		// comes only from the intent extra.
		contentView.loadDataWithBaseURL(null, intent.getStringExtra("INTENT_CONTENT"),
				"text/html", "UTF-8", null);
	}
}
