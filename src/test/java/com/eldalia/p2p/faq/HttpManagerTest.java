package com.eldalia.p2p.faq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.e_2;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.R;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * Job 57: HttpManager's queue, its cookie store and its ImageLoader, against the stub server.
 */
public class HttpManagerTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Job 57: the login session goes with later calls, and a new queue brings it back from the saved cookies. */
    @Test
    public void sessionCookieLastsAcrossRequestsAndNewQueue() throws Exception {
        assertEquals("100002", post("user/account").g("code"));
        AppUtils.login(app, "13800138000", "abc123", false, null);
        settle();
        assertEquals("000000", post("user/account").g("code"));

        renewQueue();
        e_2 account = post("user/account");
        assertEquals("000000", account.g("code"));
        assertEquals("50000.00", account.c("data").g("overAmount"));
    }

    /** Job 57: with the server down the request ends in its error listener (login says so). */
    @Test
    public void serverDownRunsErrorListener() throws Exception {
        server.stop();
        Object[] result = new Object[1];
        AppUtils.login(app, "13800138000", "abc123", false, (success, text) -> result[0] = success + " " + text);
        settle();
        assertEquals("false 登录失败，请检查网络连接并稍后重试", result[0]);
    }

    /** Job 57: the home page's ad picture comes from the server through HttpManager's ImageLoader. */
    @Test
    public void imageLoaderFillsHomeAdFromServer() {
        ViewGroup pager = launch(MainActivity.class).findViewById(R.id.vp_fragment_home_ad);
        Bitmap ad = ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals("64x28", ad.getWidth() + "x" + ad.getHeight());
    }

    private e_2 post(String op) {
        Object[] reply = new Object[1];
        HttpManager.getInstance(app).addToRequestQueue(new ApiRequest(AppConfig.getPageUrl(op), null,
                response -> reply[0] = response, error -> reply[0] = error));
        settle();
        return (e_2) reply[0];
    }

}
