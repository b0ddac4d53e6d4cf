package com.eldalia.p2p.faq;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.eldalia.p2p.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * HttpManager's queue and its cookie store, against the stub server.
 */
public class HttpManagerTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The login session goes with later calls, and a new queue brings it back from the saved cookies. */
    @Test
    public void sessionCookieLastsAcrossRequestsAndNewQueue() throws Exception {
        assertEquals("100002", call("user/account").getString("code"));
        login("13800138000");
        assertEquals("000000", call("user/account").getString("code"));

        renewQueue();
        JSONObject account = call("user/account");
        assertEquals("000000", account.getString("code"));
        assertEquals("50000.00", account.getJSONObject("data").getString("overAmount"));
    }

    /** With the server down the request ends in its error listener (login says so). */
    @Test
    public void serverDownRunsErrorListener() throws Exception {
        server.stop();
        Object[] result = new Object[1];
        AppUtils.login(app, "13800138000", "abc123", false, (success, text) -> result[0] = success + " " + text);
        settle();
        assertEquals("false 登录失败，请检查网络连接并稍后重试", result[0]);
    }
}
