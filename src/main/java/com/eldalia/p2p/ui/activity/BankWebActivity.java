/*
 * Opens a bank or payment page by POSTing the parameter map from the intent to that map's "action"
 * URL, in a WebView with JavaScript enabled and a progress bar. Every navigation passes through
 * shouldOverrideUrlLoading. A trade-password URL swaps to the native screen, and recognised
 * success URLs call handleResult. handleResult uses the jump flag to choose a toast and the screen
 * to go to next, and in some cases it also updates the cached balance or sets a result. onCreate
 * runs initViews before loadPostData because the POST needs the WebView.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 银行网页界面
 * 
 */
public class BankWebActivity extends BaseActivity {
	/** ProgressBar */
	private ProgressBar progressBar;
	/** WebView */
	private WebView webView;
	/** 本地保存intent传过来的POST参数的Map */
	private HashMap<String, String> paramsMap;
	/** 从其它页面跳转过来的标记：1-实名认证 2-设置交易密码，3-提现， 4-投标，5-项目内充值, 6-投资界面充值, 7-添加银行卡 */
	private int jumpFlag;

	/** 当前界面上下文对象 */
	private Context context;
	/** POST参数名：url */
	private final String actionKey = "action";
	/** POST参数名：sign */
	private final String signKey = "sign";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_web);
		// The activity is kept in a field so that handleResult, which is reached from the
		// WebViewClient callback, can build its dialog.
		context = this;
		initViews();
		loadPostData();
	}

	/** 控件初始化 */
	private void initViews() {
		initTitleBar(R.id.tb_bank_web_title);
		progressBar = findViewById(R.id.pb_bank_web_progress);
		webView = findViewById(R.id.wv_bank_web);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden. Any lower value shows the bar again if it was hidden,
				// so each new page load brings the bar back.
				if (progress == 100) {
					progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.logText(logTag, "WebViewClient url : " + url);
				// The trade-password page is not loaded here; the native TradePasswordActivity
				// replaces this screen.
				if (url.contains("password/setTranPassword")) {
					openActivity(TradePasswordActivity.class);
					finish();
				} else {
					// Every other URL loads in this same WebView, and returning true keeps the
					// navigation out of an external browser.
					view.loadUrl(url);
                    // Success is detected from the URL alone: the site host together with
                    // "description=success", or the bind-card return path. handleResult runs as
                    // soon as loading is started, not when the page has finished.
                    if ((url.contains("http://www.lender.example") && url.contains("description=success"))
                            || url.contains("http://www.lender.example/app/pay/service/appBindCardRet")) {
                        handleResult();
                    }
				}
				return true;
			}
		});
	}

	/** 处理回调结果 */
	private void handleResult() {
		// The intent starts with no target. Cases 1 and 2 return before the shared startActivity
		// at the end, and every other case fills in the target.
		Intent intent = new Intent();
		switch (jumpFlag) {
		case 1:
			showToast("实名认证成功");
			// Case 1 ends when the dialog is dismissed, whichever button is used: RESULT_OK is set
			// and the screen finishes. The "去设置" button opens TradePasswordActivity before that
			// dismissal.
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage("正常使用投资功能需要设置交易密码")
					.setPositiveButton("去设置",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									openActivity(TradePasswordActivity.class);
								}
							}).setNegativeButton("取消", null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							setResult(RESULT_OK);
							finish();
						}
					}).create().show();
			return;// 实名认证
		case 2:
			showToast("设置交易密码成功");
			setResult(RESULT_OK);
			finish();
			return;// 更新交易密码
		case 3:
			showToast("提现成功");
			// After a withdrawal, the user info is refreshed with no completion listener.
			AppUtils.refreshUserInfo(this, null);
			intent.setClass(this, MainActivity.class);
			intent.putExtra("INTENT_JUMP_FLAG", -1);
			break;// 提现
		case 4:
			showToast("投标成功");
			intent.setClass(this, MainActivity.class);
			intent.putExtra("INTENT_JUMP_FLAG", -1);
			break;// 投标
		case 5:// 项目内充值
			showToast("充值成功");
			// The cached balance is updated locally by adding txAmount from the posted map. For
			// example, a balance of "100.50" plus a txAmount of "200" gives "300.50". BigDecimal
			// keeps the decimal digits exact, and this step needs both strings to be numeric.
			BigDecimal oldAccount = new BigDecimal(ERongApp
					.getInstance().getCurrentUser().getBalance());
			BigDecimal increment = new BigDecimal(paramsMap
					.get("txAmount"));
			BigDecimal total = oldAccount.add(increment);
			ERongApp.getInstance().getCurrentUser()
					.setBalance(total + "");
			LogUtils.logText(logTag, "RECHARGE_INVEST_FLAG old : " + oldAccount + "    now : " + 
					ERongApp.getInstance().getCurrentUser().getBalance());
			// This case returns to the project detail screen without a jump-flag extra.
			intent.setClass(this, ProjectDetailActivity.class);
			break;
		case 6:// 投资界面充值
			showToast("充值成功");
			intent.setClass(this, MainActivity.class);
			intent.putExtra("INTENT_JUMP_FLAG", -1);
			break;
        case 7:
            showToast("添加银行卡成功");
            intent.setClass(this, MyBankCardActivity.class);
            break;// 添加银行卡
		default:
			break;
		}
		// With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
		// it are closed and the target comes to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/** 以POST的方式加载页面 */
	private void loadPostData() {
		Intent intent = getIntent();
		// A missing flag defaults to -1, which matches no case in handleResult.
		jumpFlag = intent.getIntExtra("INTENT_JUMP_FLAG", -1);
		String title = intent.getStringExtra("INTENT_TITLE");
		getTitleBar().setTitle(title);
		paramsMap = (HashMap<String, String>) intent
				.getSerializableExtra("INTENT_PARAMS_MAP");
		// "action" is the POST target URL. It is removed from the map so it is not also sent as a
		// form field.
		String actionUrl = paramsMap.get(actionKey);
		paramsMap.remove(actionKey);
		String sign = paramsMap.get(signKey);
		try {
			// Only the sign value is URL-encoded; the other values are sent as they are. If
			// encoding throws, the raw sign value is put back.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		paramsMap.put(signKey, sign);
		// The form body is built as key=value pairs, each preceded by "&", in HashMap iteration
		// order. For example, {a=1, sign=x} becomes "&a=1&sign=x", and substring(1) then drops the
		// leading "&".
		String str = "";
		Iterator<?> iterator = paramsMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			str = str + "&" + entry.getKey() + "=" + entry.getValue();
		}
		str = str.substring(1);
		// Cache and history are cleared before the POST, so earlier pages are not kept in the
		// WebView's back stack.
		webView.clearCache(true);
		webView.clearHistory();
		// getBytes encodes the body with the platform default charset.
		webView.postUrl(actionUrl, str.getBytes());
	}
}
