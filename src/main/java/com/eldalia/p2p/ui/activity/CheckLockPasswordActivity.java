/*
 * Works as the gesture-lock screen for the saved account. It shows today's date and the account
 * name with its last four characters masked. A correct pattern either finishes the screen straight
 * away or, when no user session is held in memory, first logs in with the saved password and can
 * then open MainActivity. A wrong pattern of at least four cells counts as a failure, and after
 * five failures a dialog forces logout and a return to login. The forget button does the same, and
 * pressing back twice within two seconds exits the app.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.listener.OnRequestFinishedListener;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.DateUtils;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.ui.base.BaseActivity;
import com.eldalia.p2p.widgets.LockPatternView;

import java.util.Calendar;
import java.util.List;

/**
 * 验证手势密码界面(输错五次解锁后重新登录)
 * 
 */
public class CheckLockPasswordActivity extends BaseActivity {
	/** 当前界面上下文对象 */
	private Context context;
	/** 账号 */
	private String accountName;
	/** "日" 控件 */
	private TextView dayView;
	/** "月" 控件 */
	private TextView monthView;
	/** "周" 控件 */
	private TextView weekView;
	/** 账号控件 */
	private TextView accountView;
	/** 手势密码控件 */
	private LockPatternView patternView;
	/** 提示信息控件 */
	private TextView tipsView;
	/** "忘记密码" 控件 */
	private Button forgetButton;

	/** 输错密码的次数 */
	private int errorCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_lock_password);
		context = this;
		// The account name is read once here, and both the mask in updateDateInfo and the pattern
		// check use it.
		accountName = PreferenceUtils.getAccountName(context);
		initViews();
		updateDateInfo();
	}

	/** 控件初始化 */
	private void initViews() {
		dayView = findViewById(R.id.tv_check_lock_password_day);
		monthView = findViewById(R.id.tv_check_lock_password_month);
		weekView = findViewById(R.id.tv_check_lock_password_week);
		accountView = findViewById(R.id.tv_check_lock_password_account);
		patternView = findViewById(R.id.lpv_check_lock_password);
		tipsView = findViewById(R.id.tv_check_lock_password_tips);
		forgetButton = findViewById(R.id.btn_check_lock_password_forget);
		patternView.setOnPatternListener(patternListener);
		patternView.setTactileFeedbackEnabled(true);
		forgetButton.setOnClickListener(this);
	}

	/** 更新日期等信息 */
	private void updateDateInfo() {
		Calendar calendar = Calendar.getInstance();
		dayView.setText("" + DateUtils.getDay(calendar));
		// One is added to the month value, so a value of 0 is shown as "1月".
		monthView.setText((DateUtils.getMonth(calendar) + 1) + "月");
		String weekString = "" + DateUtils.getWeek(calendar);
		// Week values 1 to 7 map to 天, 一 … 六, with 1 giving Sunday. Any other value is shown as
		// its digits.
		switch (weekString) {
		case "1":
			weekString = "天";
			break;

		case "2":
			weekString = "一";
			break;

		case "3":
			weekString = "二";
			break;

		case "4":
			weekString = "三";
			break;

		case "5":
			weekString = "四";
			break;

		case "6":
			weekString = "五";
			break;

		case "7":
			weekString = "六";
			break;

		default:
			break;
		}
		weekView.setText("星期" + weekString);
		// Everything except the last four characters is kept and "****" is appended, so
		// "13812345678" is shown as "1381234****". The account name must have at least four
		// characters.
		accountView.setText(accountName.substring(0, accountName.length() - 4) + "****");
	}

	protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
		@Override
		public void onPatternStart() {
			// Any pending clear is cancelled so it cannot wipe the pattern the user has just
			// started drawing.
			patternView.removeCallbacks(clearPatternRunnable);
			handlePatternStart();
		}

		@Override
		public void onPatternCleared() {
			patternView.removeCallbacks(clearPatternRunnable);
		}

		@Override
		public void onPatternDetected(List<LockPatternView.PatternCell> cells) {
			// 检查
			if (cells != null) {
				// After five wrong patterns the gesture password no longer unlocks.
				if (errorCount < 5 && PreferenceUtils.checkLockPassword(context, accountName, cells.toString())) {// 密码正确
					patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
					// With no current user in memory, the saved credentials are used to log in
					// before the screen is left.
					if (null == ERongApp.getInstance().getCurrentUser()) {
						showLoadingDialog("正在登录中...");
						AppUtils.login(
								context,
								accountName,
								PreferenceUtils.getAccountPassword(context), true,
								new OnRequestFinishedListener() {
									@Override
									public void onRequestFinished(boolean success, String message) {
										dismissLoadingDialog();
										if (success) {
											// INTENT_JUMP_MAIN, false by default, decides whether
											// MainActivity opens before this screen closes.
											if (getIntent().getBooleanExtra("INTENT_JUMP_MAIN",
													false)) {
												openActivity(MainActivity.class);
											}
											finish();
										} else {
											// When login fails, the lock screen stays open and
											// shows the server's message.
											showToast(message);
										}
									}
								});
					} else {
						finish();
					}
				} else {// 密码错误
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// Patterns of fewer than four cells are not counted as failures; they are
					// cleared with a length tip instead.
					if (cells.size() >= 4) {// 至少连接4个点
						errorCount++;
						// For example, the first counted failure gives errorCount 1 and a retry
						// count of 4, and the fifth gives 0 and opens the dialog. After that the
						// retry count goes negative and the tip is no longer updated.
						int retryCount = 5 - errorCount;
						if (retryCount >= 0) {
							if (0 == retryCount) {
								new AlertDialog.Builder(CheckLockPasswordActivity.this)
										.setMessage("手势密码已失效，确认后重新登录！")
										.setNegativeButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The dialog's only button logs the user out and
												// returns to login.
												logoutAndLogin();
											}
										})
										.show();
							}
							tipsView.setText("密码错误，还可以再输入" + retryCount + "次");
						}
					} else {
						patternView.clearPattern();
						tipsView.setText("输入长度不够，请重试");
					}
				}
			}
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

		}

		private void handlePatternStart() {

		}
	};

	// Runnable for clear pattern
	private Runnable clearPatternRunnable = new Runnable() {
		@Override
		public void run() {
			patternView.clearPattern();
		}
	};

	/** 上次按返回键的时间 */
	private long lastBackTime = 0;

	/** 程序退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press, or any press more than 2000 ms after the last one, only shows a
			// toast and records the time. A second press within that window exits the app.
			// Returning true means back never simply closes this lock screen.
			if ((System.currentTimeMillis() - lastBackTime) > 2000) {
				showToast("再按一次退出程序");
				lastBackTime = System.currentTimeMillis();
			} else {
				ERongApp.getInstance().exitApp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_check_lock_password_forget:
			logoutAndLogin();
			break;

		default:
			break;
		}
	}

	/** 退出当前登录并重新登录 */
	private void logoutAndLogin() {
		// The order matters: the user is logged out first, then the login screen opens, then
		// finish removes the lock screen from the back stack.
		AppUtils.logout(this);
		openActivity(LoginActivity.class);
		finish();
	}
}
