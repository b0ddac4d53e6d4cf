package com.eldalia.p2p.personal;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Adapter;

import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.ui.activity.BankWebActivity;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;


/** The WebView's part on the escrow page, and list rows for the personal-centre tests. */
public abstract class PersonTestBase extends AppTestBase {

    /** Opens the bank page of the intent, pays there, and gives the screen the page then opens. */
    protected Intent payAtBank(Intent intent) throws IOException {
        BankWebActivity bank = openBank(intent);
        postToBank(bank);
        return nextStarted(bank);
    }

    protected static String rows(AdapterView<?> list) {
        Adapter adapter = adapter(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.append(screenText(adapter.getView(i, null, list)).replace('\n', ' ')).append('|');
        }
        return out.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
