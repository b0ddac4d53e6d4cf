package com.eldalia.p2p.personal;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.ui.activity.BankWebActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Login, the WebView's part on the escrow page, and list rows for the personal-centre tests. */
public abstract class PersonTestBase extends AppTestBase {

    protected void login(String phone) {
        AppUtils.login(RuntimeEnvironment.getApplication(), phone, "abc123", true, null);
        settle();
    }

    @SuppressWarnings("unchecked")
    protected Intent payAtBank(Intent intent) throws IOException {
        Map<String, String> form = new HashMap<>((Map<String, String>) intent.getSerializableExtra("INTENT_PARAMS_MAP"));
        BankWebActivity bank = launch(BankWebActivity.class, intent);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
        }
        HttpURLConnection http = (HttpURLConnection) new URL(form.get("action")).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes("UTF-8"));
        Matcher link = Pattern.compile("id=\"return\" href=\"([^\"]+)\"")
                .matcher(new String(http.getInputStream().readAllBytes(), "UTF-8"));
        link.find();
        WebView web = bank.findViewById(R.id.wv_bank_web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        settle();
        return nextStarted(bank);
    }

    protected static String rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(screenText(adapter.getView(i, null, list)).replace('\n', ' ')).append('|');
        }
        return out.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return screenText(dialog().getWindow().getDecorView());
    }

    protected static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
