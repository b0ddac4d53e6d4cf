/*
 * Shows the about-us screen: it fills in the app version and makes three text rows tappable.
 * Tapping the phone row asks for confirmation before opening the dialer with the number shown on
 * screen. Tapping the WeChat or Weibo row copies that row's text to the clipboard and shows a
 * short toast. The activity registers itself as the click listener, so every tap goes through
 * onClick, which switches on the view id.
 */
package com.eldalia.p2p.ui.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.ToastUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

/**
 * 关于我们界面
 * 
 */
public class AboutUsActivity extends BaseActivity {
	/** "客服电话" 控件 */
	private TextView telephoneView;
	/** 微信控件 */
	private TextView wechatView;
	/** 微博控件 */
	private TextView weiboView;
	/** 版本号控件 */
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setStatusBarColor(R.color.transparent);
		initViews();
	}

	/** 控件初始化 */
	private void initViews() {
		initTitleBar(R.id.tb_about_us);
		telephoneView = findViewById(R.id.tv_telephone);
		wechatView = findViewById(R.id.tv_wechat);
		weiboView = findViewById(R.id.tv_weibo);
		versionView = findViewById(R.id.tv_version_number);
		// The version name gets a "V" prefix, so a version name of 2.3.1 is shown as "V2.3.1".
		versionView.setText("V" + AppUtils.getVersionName(this));
		telephoneView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		weiboView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees each click first, and then the id switch below handles this screen's
		// rows.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_telephone:
			// The number is not dialled straight away; the dialer opens only after the user picks
			// the positive button.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 设置对话框标题
			builder.setTitle("提示");
			// 设置对话框内容
			builder.setMessage("拨打客服电话:" + telephoneView.getText());
			// 设置确定按钮
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_DIAL);
					// The number is read from the view at the moment of the tap, so the dialer
					// receives whatever text the row shows. ACTION_DIAL only fills in the dialer
					// and does not place the call.
					intent.setData(Uri.parse("tel:" + telephoneView.getText()));
					startActivity(intent);
				}
			});
			// 设置取消按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			builder.show();
			break;

		case R.id.tv_wechat:
			ClipboardManager manager = (ClipboardManager) getSystemService(
					Context.CLIPBOARD_SERVICE);
			// The clip has no label and holds the row's text exactly as displayed.
			ClipData wechatClip = ClipData.newPlainText(null, wechatView.getText());
			manager.setPrimaryClip(wechatClip);
			ToastUtils.showShortToast(this, "复制成功");
			break;

		case R.id.tv_weibo:
			ClipboardManager clipboard = (ClipboardManager) getSystemService(
					Context.CLIPBOARD_SERVICE);
			ClipData weiboClip = ClipData.newPlainText(null, weiboView.getText());
			clipboard.setPrimaryClip(weiboClip);
			ToastUtils.showShortToast(this, "复制成功");
			break;

		// Clicks from any other view need nothing more than the base class handling.
		default:
			break;
		}
	}
}
