package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BankWebActivity with a form the server makes; the test does the WebView's part (posts
 * the form to the escrow page, hands its return link to the WebViewClient). The paid return of
 * each flag is asserted in the test of the screen that opens the page.
 */
public class BankWebActivityTest extends AppTestBase {

    /** An unpaid operation stays on the page and changes nothing; the trade-password link opens its screen. */
    @Test
    @SuppressWarnings("unchecked")
    public void unpaidChangesNothingAndPasswordLinkOpensTradePassword() throws Exception {
        login("13800138000");
        HashMap<String, String> form = JSON.parseObject(call("bid/buyBid?loanId=1001&amount=500&checkbox=").getJSONObject("data").toJSONString(), HashMap.class);
        BankWebActivity page = openBank(new Intent(RuntimeEnvironment.getApplication(), BankWebActivity.class)
                .putExtra("INTENT_PARAMS_MAP", form).putExtra("INTENT_TITLE", "投标").putExtra("INTENT_JUMP_FLAG", 4));
        assertTrue(postToBank(page).endsWith("unpaid"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(page));
        assertFalse(page.isFinishing());
        assertEquals("50000.00", balance());

        WebView web = page.findViewById(R.id.wv_bank_web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://www.lender.example/app/password/setTranPassword.htm");
        assertEquals(TradePasswordActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
