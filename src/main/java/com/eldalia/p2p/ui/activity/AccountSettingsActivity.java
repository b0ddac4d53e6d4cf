/*
 * Shows the account settings menu with four rows. Three of them open their screens directly. The
 * trade-password row first asks AppUtils.checkRealNameStatus for the user's real-name status, and
 * the listener's status value decides what happens next. With a verified status it opens the
 * trade-password screen, with an unverified status it offers the real-name flow, and with anything
 * else it shows a network-error toast.
 */
package com.eldalia.p2p.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

/**
 * 账户设置界面
 * 
 */
public class AccountSettingsActivity extends BaseActivity {
	/** "实名认证" 控件 */
	private TextView realNameView;
	/** "修改登录密码" 控件 */
	private TextView loginPwdView;
	/** "交易密码" 控件 */
	private TextView tranPwdView;
	/** "手势密码" 控件 */
	private TextView gesturePwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_settings);
		setStatusBarColor(R.color.transparent);
		initViews();
	}

	/** 控件初始化 */
	private void initViews() {
		initTitleBar(R.id.tb_account_settings);
		realNameView = findViewById(R.id.tv_realName);
		loginPwdView = findViewById(R.id.tv_loginPwd);
		tranPwdView = findViewById(R.id.tv_tranPwd);
		gesturePwdView = findViewById(R.id.tv_gesturePwd);
		// The activity is the listener for all four rows, and onClick below tells them apart by
		// view id.
		realNameView.setOnClickListener(this);
		loginPwdView.setOnClickListener(this);
		tranPwdView.setOnClickListener(this);
		gesturePwdView.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.tv_realName:// 实名认证
			openActivity(RealNameActivity.class);
			break;

		case R.id.tv_loginPwd:// 登录密码
			openActivity(UpdatePasswordActivity.class);
			break;

		case R.id.tv_tranPwd:// 交易密码
			// The outcome is only known inside the listener, so every branch for this row lives in
			// the callback.
			AppUtils.checkRealNameStatus(this, new OnPositionChangedListener() {
				@Override
				public void onPositionChanged(int status) {
					// Status 1 means verified and 0 means not verified. Any other value, such as a
					// failed request, falls through to the network-error toast.
					if (status == 1) {// 已实名认证
						openActivity(TradePasswordActivity.class);
					} else if (status == 0) {// 未实名认证
						// The builder needs the activity as its context, because inside the
						// anonymous listener "this" refers to the listener. The "稍后" button has a
						// null listener, so it only closes the dialog.
						new AlertDialog.Builder(AccountSettingsActivity.this)
								.setTitle("提示")
								.setMessage("当前还没实名认证")
								.setPositiveButton("去实名", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										openActivity(RealNameActivity.class);
									}
								}).setNegativeButton("稍后", null)
								.create().show();
					} else {
						showToast("请检查网络连接并稍后重试");
					}
				}
			});
			break;

		case R.id.tv_gesturePwd:// 手势密码
			openActivity(GesturePasswordActivity.class);
			break;

		default:
			break;
		}
	}
}
