/*
 * Stands in for the UMeng analytics SDK's com.umeng.analytics.MobclickAgent under the obfuscated
 * name com.c.a.b_2. No package serves it: this plain stand-in only writes the calls to the log.
 */
package com.c.a;

import android.content.Context;
import android.util.Log;

/**
 * Analytics agent (statistics are only logged).
 */
public class b_2 {

    private static final String TAG = "MobclickAgent";

    /** setDebugMode(debug) */
    public static void a(boolean debug) {
        Log.d(TAG, "setDebugMode: " + debug);
    }

    /** onPause(context) */
    public static void a(Context context) {
        Log.d(TAG, "onPause: " + context.getClass().getSimpleName());
    }

    /** onResume(context) */
    public static void b(Context context) {
        Log.d(TAG, "onResume: " + context.getClass().getSimpleName());
    }

    /** onKillProcess(context) */
    public static void c(Context context) {
        Log.d(TAG, "onKillProcess: " + context.getClass().getSimpleName());
    }
}
