/*
 * Holds the process-wide Application instance, the current user and a list of registered
 * activities. A lifecycle callback counts started activities to tell when the app leaves and
 * returns to the foreground. On a return with a saved account whose lock password exists and is
 * switched on, it opens CheckLockPasswordActivity. exitApp finishes every listed activity and then
 * ends the process.
 */
package com.eldalia.p2p;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.faq.PreferenceUtils;
import com.eldalia.p2p.model.UserInfo;
import com.eldalia.p2p.ui.activity.CheckLockPasswordActivity;
import com.eldalia.p2p.ui.activity.PersonalSettingsActivity;
import com.eldalia.p2p.ui.activity.WelcomeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application
 */
public class ERongApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null before the Application is created.
	 */
	private static ERongApp instance;
	private List<Activity> activities = new ArrayList<Activity>();
	private UserInfo currentUser;
	private int startedCount = 0;

	public static ERongApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		MobclickAgent.setDebugMode(false);
		// 监听前台、后台
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {
				// A new activity starts before the old one stops, so moving between screens never
				// brings the count to 0. For example, A starts (0→1), B starts (1→2), then A stops
				// (2→1).
				ERongApp.this.startedCount--;
				if (ERongApp.this.startedCount == 0) {
					LogUtils.logText("Lendwell", "app 切到后台 " +
							activity.getClass().getSimpleName());
				}
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
				// 个人设置界面（标志位打开时）和欢迎页不做前台检查，计数直接置为1
				if (activity instanceof PersonalSettingsActivity) {
					// While a photo is being picked, or on the welcome screen, the count is forced
					// to 1 without the lock check. Coming back from the picker therefore does not
					// ask for the lock password.
					if (PersonalSettingsActivity.isPhotoPicking) {
						ERongApp.this.startedCount = 1;
						return;
					}
				}
				else if (activity instanceof WelcomeActivity) {
					ERongApp.this.startedCount = 1;
					return;
				}
				// 从后台切到前台
				if (ERongApp.this.startedCount == 0) {
					LogUtils.logText("Lendwell", "app 切到前台 " + 
							activity.getClass().getSimpleName());
					String accountName = PreferenceUtils.getAccountName(activity);
					if (!TextUtils.isEmpty(accountName)) {
						Intent intent = new Intent();
						if (PreferenceUtils.hasLockPassword(activity, accountName) && 
								PreferenceUtils.isLockPasswordSwitchOn(activity, accountName)) {
							intent.setClass(activity, CheckLockPasswordActivity.class);
							activity.startActivity(intent);
						}
					}
				}
				ERongApp.this.startedCount++;
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				
			}
			
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				
			}
		});
	}
	
	/**
	 * 获取已启动的Activity
	 */
	public List<Activity> getActivities() {
		return activities;
	}
	
	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps each activity in the list at most once. removeActivity likewise
		// does nothing for an activity that is not in the list.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}
	
	/**
	 * 移除Activity
	 */
	public void removeActivity(Activity activity) {
		if (activities.contains(activity)) {
			activities.remove(activity);
		}
	}

	/**
	 * 退出应用
	 */
	public void exitApp() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Analytics is told the process is ending before System.exit stops it.
		MobclickAgent.onKillProcess(this);
		// 结束进程
		System.exit(0);
	}

	public UserInfo getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserInfo currentUser) {
		this.currentUser = currentUser;
	}
}
