package com.eldalia.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.ui.activity.BankWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : bankForm.entrySet()) {
            body.append(field.getKey()).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
        }
        HttpURLConnection bank = (HttpURLConnection) new URL(bankForm.get("action")).openConnection();
        bank.setDoOutput(true);
        bank.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        Matcher link = Pattern.compile("id=\"return\" href=\"([^\"]+)\"")
                .matcher(new String(bank.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        WebView web = page.findViewById(R.id.wv_bank_web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        settle();
        return link.group(1);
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
