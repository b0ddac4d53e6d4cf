/*
 * Static helpers that wrap the app's server calls and a few number formats. Each server call
 * builds an ApiRequest for an AppConfig page path, adds it to HttpManager's queue and returns at
 * once. The outcome arrives later through the given listener, and a reply code of "000000" counts
 * as success. Login and logout change the current user held by ERongApp and the account saved
 * through PreferenceUtils, and refreshUserInfo updates that same user object in place.
 * checkRealNameStatus, checkTradePassword and checkAccountStatus all go through queryState, which
 * reduces a reply to one int.
 */
package com.eldalia.p2p.faq;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.listener.OnCountChangedListener;
import com.eldalia.p2p.listener.OnDataLoadedListener;
import com.eldalia.p2p.listener.OnIndexSelectedListener;
import com.eldalia.p2p.listener.OnItemSelectedListener;
import com.eldalia.p2p.listener.OnPositionChangedListener;
import com.eldalia.p2p.listener.OnRequestFinishedListener;
import com.eldalia.p2p.listener.OnToggleListener;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.BankCardInfo;
import com.eldalia.p2p.model.CertificationInfo;
import com.eldalia.p2p.model.UserInfo;
import com.eldalia.p2p.ui.activity.RealNameActivity;
import com.eldalia.p2p.ui.activity.TradePasswordActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * 业务工具类: 版本信息、登录与退出、账户状态查询（实名认证、交易密码、银行卡）、用户信息刷新、
 * 利率与收益的计算
 */
// Server calls answer through the listener on the main thread.

public class AppUtils {

    /**
     * @return 本地版本名
     */
    public static String getVersionName(Context context) {
        // Flags 0 asks only for the basic PackageInfo. NameNotFoundException is a checked
        // exception, so it must be caught, and an empty name is returned in that case.
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 加载版本更新信息
     */
    public static void loadCertificationInfo(Context context, final OnDataLoadedListener listener) {
        // Posts with no params. The listener fires only for a "000000" reply, with the data object
        // re-serialised to text and parsed into CertificationInfo. Any other code or a network
        // error is only logged, so the caller hears nothing in those cases.
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("versionInfo"), null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("versionInfo", response.toJSONString());
                if ("000000".equals(response.getString("code"))) {
                    listener.onDataLoaded(JSON.parseObject(response.getJSONObject("data").toJSONString(), CertificationInfo.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logText("versionInfo", "onErrorResponse : " + error.getMessage());
            }
        });
        HttpManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 用浏览器等打开下载地址
     */
    public static void openDownloadUrl(Context context, String url) {
        // ACTION_VIEW lets the system pick an app for the URI, usually a browser for an http link;
        // if no app can handle it, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 登录
     */
    // On success the account and password are saved unless they were read from the saved ones
    // (autoLogin: logging in with the saved account at start-up or on the lock screen).
    public static void login(final Context context, final String accountName, final String password,
                             final boolean autoLogin, final OnRequestFinishedListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountName", accountName);
        params.put("password", password);
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/login"), params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("login", response.toJSONString());
                // Success is decided only by code "000000". On success the parsed data becomes the
                // app-wide current user before the listener runs, so the listener can already read
                // it. The listener gets the flag together with the server's description text,
                // whether that text reports success or failure.
                boolean success = "000000".equals(response.getString("code"));
                if (success) {
                    ERongApp.getInstance().setCurrentUser(
                            JSON.parseObject(response.getJSONObject("data").toJSONString(), UserInfo.class));
                    if (!autoLogin) {
                        PreferenceUtils.setAccountName(context, accountName);
                        PreferenceUtils.setAccountPassword(context, password);
                    }
                }
                if (listener != null) {
                    listener.onRequestFinished(success, response.getString("description"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // A Volley error reports false with a fixed message asking the user to check
                    // the network, instead of a server description.
                    listener.onRequestFinished(false, "登录失败，请检查网络连接并稍后重试");
                }
            }
        });
        HttpManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 退出登录
     */
    // The saved account name goes too, so the next start opens home logged out.
    public static void logout(Context context) {
        // Local state is cleared first and does not wait for the server, and the saved password is
        // emptied as well. The logout reply is only logged, so a failed request leaves the local
        // logout in place.
        ERongApp.getInstance().setCurrentUser(null);
        PreferenceUtils.setAccountName(context, "");
        PreferenceUtils.setAccountPassword(context, "");
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/logout"), null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("logout", response.toJSONString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logText("logout", "onErrorResponse : " + error.getMessage());
            }
        });
        HttpManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 查询实名认证状态: 1 已认证, 0 未认证, -1 失败
     */
    public static void checkRealNameStatus(Context context, final OnPositionChangedListener listener) {
        // Passes the queryState int straight through, adapting OnCountChangedListener to the
        // caller's OnPositionChangedListener; the listener must not be null.
        queryState(context, "user/realNameStatus", new OnCountChangedListener() {
            @Override
            public void onCountChanged(int state) {
                listener.onPositionChanged(state);
            }
        });
    }

    /**
     * 查询交易密码状态: 1 已设置, 0 未设置, -1 失败
     */
    public static void checkTradePassword(Context context, OnCountChangedListener listener) {
        // Hands the caller's listener to queryState directly, so it receives the raw int,
        // including -1 on failure.
        queryState(context, "user/tradePwdStatus", listener);
    }

    /**
     * 充值、提现、投资前检查账户
     */
    public static void checkAccountStatus(final Context context, final OnIndexSelectedListener listener) {
        // State 1 calls the listener with index 1 and is the only case that reaches the caller.
        // States 2 and 3 show a dialog leading to RealNameActivity or TradePasswordActivity.
        // Anything else, including the -1 that queryState uses for failure, shows a toast. For
        // example, code "000000" with data 3 opens the trade-password dialog and the listener is
        // never called.
        queryState(context, "user/checkAccount", new OnCountChangedListener() {
            @Override
            public void onCountChanged(int state) {
                if (state == 1) {
                    listener.onIndexSelected(1);
                } else if (state == 2) {
                    showAccountDialog(context, "您还没有进行实名认证", "去实名", RealNameActivity.class);
                } else if (state == 3) {
                    showAccountDialog(context, "您还没有设置交易密码", "去设置", TradePasswordActivity.class);
                } else {
                    ToastUtils.showShortToast(context, "获取账户状态失败，请检查网络连接或稍后重试");
                }
            }
        });
    }

    /**
     * 查询绑定的银行卡
     */
    public static void queryBankCard(Context context, final OnItemSelectedListener listener) {
        // Reports through onItemSelected in three ways. It passes -1 and null for a non-"000000"
        // code or a Volley error, and 0 and null for a successful reply with no data object.
        // Otherwise it passes 1 and the parsed BankCardInfo. The listener must not be null.
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/bankCard"), null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("bankCard", response.toJSONString());
                if (!"000000".equals(response.getString("code"))) {
                    listener.onItemSelected(-1, null);
                } else if (response.getJSONObject("data") == null) {
                    listener.onItemSelected(0, null);
                } else {
                    listener.onItemSelected(1, JSON.parseObject(response.getJSONObject("data").toJSONString(), BankCardInfo.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onItemSelected(-1, null);
            }
        });
        HttpManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 刷新当前用户的信息（余额等）
     */
    // The avatar is kept.
    public static void refreshUserInfo(Context context, final OnToggleListener listener) {
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl("user/userInfo"), null,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("userInfo", response.toJSONString());
                boolean success = "000000".equals(response.getString("code"));
                UserInfo user = ERongApp.getInstance().getCurrentUser();
                // The user may have logged out while the request was on its way.
                if (success && user != null) {
                    // Copies these four fields onto the existing object rather than replacing it,
                    // so any code holding the same UserInfo reference sees the new name, phone,
                    // balance and sqEnabled.
                    UserInfo info = JSON.parseObject(response.getJSONObject("data").toJSONString(), UserInfo.class);
                    user.setUserName(info.getUserName());
                    user.setPhone(info.getPhone());
                    user.setBalance(info.getBalance());
                    user.setSqEnabled(info.isSqEnabled());
                }
                // The listener gets the server's success flag even when no user was logged in and
                // nothing was copied.
                if (listener != null) {
                    listener.onToggle(success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onToggle(false);
                }
            }
        });
        HttpManager.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 年化利率的显示
     */
    // "0.1250" gives "12.50%".
    public static String formatRate(String rate) {
        // movePointRight(2) turns the fraction into a percentage and setScale(2, HALF_UP) fixes
        // two decimals. So "0.08" becomes "8.00%" and "0.123456" becomes "12.35%". A null or
        // non-numeric rate makes the BigDecimal constructor throw.
        return new BigDecimal(rate).movePointRight(2).setScale(2, RoundingMode.HALF_UP)
                .toPlainString() + "%";
    }

    /**
     * 预计收益
     */
    // The payment type does not change the estimate.
    public static BigDecimal calculateEarnings(BigDecimal rate, BigDecimal amount, int cycle,
                                               String paymentType, boolean isDay) {
        // The estimate is amount × rate × cycle, divided by 360 when isDay is true and by 12
        // otherwise, then rounded half-up to two decimals. Division comes last, so nothing is
        // rounded before it. For example, rate 0.12, amount 10000 and cycle 3 with isDay false
        // give 10000 × 0.12 × 3 / 12 = 300.00. Cycle 90 with isDay true gives 10000 × 0.12 × 90 /
        // 360 = 300.00 as well.
        return amount.multiply(rate).multiply(new BigDecimal(cycle))
                .divide(new BigDecimal(isDay ? 360 : 12), 2, RoundingMode.HALF_UP);
    }

    /**
     * Posts to the path and hands on the int in "data", or -1 when the call fails.
     */
    private static void queryState(Context context, String path, final OnCountChangedListener listener) {
        // Posts with no params. A "000000" reply passes data read as an int, and fastjson's
        // getIntValue gives 0 for a missing field. Any other code and any Volley error both give
        // -1, so callers cannot tell them apart.
        ApiRequest request = new ApiRequest(AppConfig.getPageUrl(path), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText("queryState", response.toJSONString());
                listener.onCountChanged("000000".equals(response.getString("code")) ? response.getIntValue("data") : -1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onCountChanged(-1);
            }
        });
        HttpManager.getInstance(context).addToRequestQueue(request);
    }

    /** 账户未完善时的提示框 */
    private static void showAccountDialog(final Context context, String message, String button,
                                          final Class<?> target) {
        // Both buttons dismiss the dialog. Only the positive one also starts the target activity
        // through an explicit Intent, and 取消 passes no listener, so it just closes.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, target));
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }
}
