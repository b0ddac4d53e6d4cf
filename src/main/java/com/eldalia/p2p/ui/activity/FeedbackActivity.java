/*
 * Lets the user send a feedback text. A click on submit rejects empty input, shows a loading
 * dialog and posts the text as "content" to user/feedback through the shared request queue. The
 * response closes the dialog and then, on code 000000, thanks the user and closes the screen, or
 * otherwise shows the server's description.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 * 
 */
public class FeedbackActivity extends BaseActivity {
	/** 反馈内容输入控件 */
	private EditText contentInput;
	/** 提交按钮 */
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	/** 控件初始化 */
	private void initViews() {
		initTitleBar(R.id.tb_feedback_title);
		contentInput = findViewById(R.id.et_feedback_content);
		submitButton = findViewById(R.id.btn_feedback_submit);
		// The activity itself is the listener, and onClick below routes the click by view id.
		submitButton.setOnClickListener(this);
	}

	/** 提交反馈内容 */
	private void submitFeedback(String content) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("content", content);
		ApiRequest request = new ApiRequest(
				AppConfig.getPageUrl("user/feedback"),
				paramsMap,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtils.logText(logTag, "feedback onResponse : " + response.toJSONString());
						dismissLoadingDialog();
						// Comparing from the literal keeps a missing code from throwing, and any
						// other code counts as a failure.
						if ("000000".equals(response.getString("code"))) {
							showToast("提交成功，感谢您的反馈");
							finish();
						} else {
							showToast(response.getString("description"));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both callbacks dismiss the dialog opened in onClick, so the screen is
						// released on success, failure and network error alike.
						dismissLoadingDialog();
						showToast("提交失败，请检查网络连接或稍后再试");
					}
				});
		HttpManager.getInstance(this).addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_feedback_submit:
			String content = contentInput.getText().toString();
			// Only empty input is rejected; text made only of spaces is sent as it is.
			if (TextUtils.isEmpty(content)) {
				showToast("请输入反馈内容");
			} else {
				showLoadingDialog("提交中...");
				submitFeedback(content);
			}
			break;

		default:
			break;
		}
	}
}
