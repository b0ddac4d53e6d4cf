package com.eldalia.p2p.personal;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.ui.activity.BankWebActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;


/** Login, the WebView's part on the escrow page, and list rows for the personal-centre tests. */
public abstract class PersonTestBase extends AppTestBase {

    protected void login(String phone) {
        AppUtils.login(RuntimeEnvironment.getApplication(), phone, "abc123", true, null);
        settle();
    }

    /** Opens the bank page of the intent, pays there, and gives the screen the page then opens. */
    protected Intent payAtBank(Intent intent) throws IOException {
        BankWebActivity bank = openBank(intent);
        postToBank(bank);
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
