package com.eldalia.p2p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.activity.BankWebActivity;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.MyRedPacketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests against the stub server, started for each test on a free loopback port
 * (so every test begins with the server's seed data) and named to the app by the p2p.server
 * setting. The app's request queue is made anew for each test and counted, so settle() can
 * run the main looper until every reply has been handled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    private final AtomicInteger pending = new AtomicInteger();
    private Map<String, String> bankForm;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("p2p.server", "http://127.0.0.1:" + server.port());
        renewQueue();
    }

    /** HttpManager keeps its queue in static fields: makes a new one, bound to this test's app. */
    protected void renewQueue() throws Exception {
        for (String name : new String[] {"instance", "requestQueue", "imageLoader"}) {
            Field field = HttpManager.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.get(null) instanceof RequestQueue) {
                ((RequestQueue) field.get(null)).stop();
            }
            field.set(null, null);
        }
        HttpManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        pending.incrementAndGet();
                    } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        pending.decrementAndGet();
                    }
                });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until every request made so far has been answered and handled. */
    protected void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pending.get() == 0) {
                // ImageLoader hands its bitmaps on 100 ms after the reply.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
                if (pending.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("the server did not answer within 10 s");
    }

    /**
     * Lets the held queue go and waits until the next reply has reached the main looper, then stops
     * the server before handling it: the requests its handling makes fail as with the network gone.
     * The main looper is idled while the queue is still held, so no reply is handled early.
     */
    protected void stopServerOnReply(RequestQueue held) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        held.start();
        for (int i = 0; shadowOf(Looper.getMainLooper()).isIdle() && i < 1000; i++) {
            Thread.sleep(10);
        }
        server.stop();
        settle();
    }

    /** The request queue held, so that what is sent now waits; start() lets it go. */
    protected static RequestQueue heldQueue() {
        RequestQueue queue = HttpManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        return queue;
    }

    /** Starts an activity as the system would, and lets its first requests finish. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts BankWebActivity with the app's intent, keeping its form for postToBank. */
    @SuppressWarnings("unchecked")
    protected BankWebActivity openBank(Intent toBank) {
        bankForm = new HashMap<>((Map<String, String>) toBank.getSerializableExtra("INTENT_PARAMS_MAP"));
        return launch(BankWebActivity.class, toBank);
    }

    /**
     * Does the page's WebView part, which loads nothing under Robolectric: posts the form to the
     * escrow page and hands the page's return link to its WebViewClient. Returns that link.
     */
    protected String postToBank(BankWebActivity page) throws IOException {
        String link = payForm(bankForm);
        WebView web = page.findViewById(R.id.wv_bank_web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        settle();
        return link;
    }

    /** Posts a form from the server to the escrow page, as a browser would; returns the page's return link. */
    protected static String payForm(Map<String, ?> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, ?> field : form.entrySet()) {
            body.append(field.getKey()).append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8")).append('&');
        }
        HttpURLConnection bank = (HttpURLConnection) new URL(String.valueOf(form.get("action"))).openConnection();
        bank.setDoOutput(true);
        bank.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        Matcher link = Pattern.compile("id=\"return\" href=\"([^\"]+)\"")
                .matcher(new String(bank.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        return link.group(1);
    }

    /** The escrow page's way back after a payment: the screen, brought to the top, and Main's jump flag -1. */
    protected static void assertBackTo(Class<? extends Activity> screen, Intent next) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertEquals(screen == MainActivity.class ? -1 : 0, next.getIntExtra("INTENT_JUMP_FLAG", 0));
    }

    /** Logs the seed account in with its password, as the saved-account login does. */
    protected void login(String phone) {
        AppUtils.login(RuntimeEnvironment.getApplication(), phone, "abc123", true, null);
        settle();
    }

    /** Calls the server's operation ("path?k=v&..") through the app's queue and session; gives the reply. */
    protected JSONObject call(String operation) {
        String[] parts = operation.split("\\?");
        Map<String, String> params = new HashMap<>();
        for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            params.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        JSONObject[] reply = new JSONObject[1];
        HttpManager.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(
                new ApiRequest(AppConfig.getPageUrl(parts[0]), params, response -> reply[0] = response, null));
        settle();
        return reply[0];
    }

    /** The current user's balance after the app has read it anew from the server. */
    protected String balance() {
        AppUtils.refreshUserInfo(RuntimeEnvironment.getApplication(), null);
        settle();
        return ERongApp.getInstance().getCurrentUser().getBalance();
    }

    /**
     * Opens MyRedPacketActivity holding its first reply until the pager has built its pages: under
     * Robolectric the reply could come first and find no list to fill.
     */
    protected MyRedPacketActivity openAfterLayout(Intent intent) {
        RequestQueue queue = heldQueue();
        MyRedPacketActivity packets = Robolectric.buildActivity(MyRedPacketActivity.class, intent).setup().get();
        queue.start();
        settle();
        return packets;
    }

    protected static ListView packetList(MyRedPacketActivity packets, int page) {
        return packets.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_my_red_packet + ":" + page)
                .getView().findViewById(R.id.lv_fragment_red_packet_list);
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return screenText(dialog().getWindow().getDecorView());
    }

    /** The list's own adapter, without the pull-to-refresh header. */
    protected static Adapter adapter(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static int count(AdapterView<?> list) {
        return adapter(list).getCount();
    }

    /** Every visible text under the view, one per line, as the screen shows it. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
