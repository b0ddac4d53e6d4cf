package com.eldalia.p2p.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.a.a.e_2;
import com.alibaba.fastjson.JSON;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 24: BankWebActivity with the forms the server makes for each operation; the test does the
 * WebView's part (posts the form to the escrow page, hands its return link to the WebViewClient).
 */
public class BankWebActivityTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Job 24: each flag's paid operation is applied on the server and reaches its result. */
    @Test
    public void paidOperationsReachTheirResults() throws Exception {
        server.setBankPays(true);
        String[][] rows = {
            // flag, account, operation?params, toast, next screen, state call [field], state after
            {"1", "13900139000", "user/addUserVerified?name=李四&idno=11010119900307123X&cardno=6222021234567890&phone=13900139000",
                    "实名认证成功", "TradePasswordActivity", "user/realNameStatus", "1"},
            {"2", "13900139000", "user/setJyPwd", "设置交易密码成功", null, "user/tradePwdStatus", "1"},
            {"3", "13800138000", "pay/withdraw?cardId=1&amount=1000", "提现成功", "MainActivity", "user/userInfo balance", "49000.00"},
            {"4", "13800138000", "bid/buyBid?loanId=1001&amount=500&checkbox=", "投标成功", "MainActivity", "user/userInfo balance", "48500.00"},
            {"5", "13800138000", "pay/charge?amount=200&rechargeType=1", "充值成功", "ProjectDetailActivity", "user/userInfo balance", "48700.00"},
            {"6", "13800138000", "pay/charge?amount=300&rechargeType=1", "充值成功", "MainActivity", "user/userInfo balance", "49000.00"},
            {"7", "13800138000", "pay/bindCard?banknumber=6217001234567890&phone=13800138000", "添加银行卡成功",
                    "MyBankCardActivity", "user/bankCard cardNumber", "6217 **** **** 7890"},
        };
        for (String[] row : rows) {
            int flag = Integer.parseInt(row[0]);
            if (flag == 1 || flag == 3) {
                AppUtils.login(app, row[1], "abc123", false, null);
                settle();
            }
            if (flag == 7) {
                call("pay/unbindCard?id=1");
            }
            UserInfo user = ERongApp.getInstance().getCurrentUser();
            float before = Float.parseFloat(user.getBalance());
            BankWebActivity page = open(row[2], flag, true);
            assertEquals(row[3], ShadowToast.getTextOfLatestToast());
            if (flag == 1) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                settle();
            }
            Intent next = nextStarted(page);
            assertEquals(row[4] == null ? null : "com.eldalia.p2p.ui.activity." + row[4],
                    next == null ? null : next.getComponent().getClassName());
            if (flag <= 2) {
                assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
                assertTrue(page.isFinishing());
            } else {
                assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
                assertEquals(row[4].equals("MainActivity") ? -1 : 0, next.getIntExtra("INTENT_JUMP_FLAG", 0));
            }
            String[] state = row[5].split(" ");
            e_2 reply = call(state[0]);
            assertEquals(row[6], state.length == 1 ? reply.g("data") : reply.c("data").g(state[1]));
            if (flag == 3) {
                assertEquals(row[6], user.getBalance());
            }
            if (flag == 5) {
                assertEquals(before + 200, Float.parseFloat(user.getBalance()), 0.001);
            }
        }
    }

    /** Job 24: an unpaid operation stays on the page and changes nothing; the trade-password link opens its screen. */
    @Test
    public void unpaidChangesNothingAndPasswordLinkOpensTradePassword() throws Exception {
        AppUtils.login(app, "13800138000", "abc123", false, null);
        settle();
        BankWebActivity page = open("bid/buyBid?loanId=1001&amount=500&checkbox=", 4, false);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(page));
        assertFalse(page.isFinishing());
        assertEquals("50000.00", call("user/userInfo").c("data").g("balance"));

        WebView web = page.findViewById(R.id.wv_bank_web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://www.lender.example/app/password/setTranPassword.htm");
        assertEquals(TradePasswordActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    /** The operation's form from the server, given to a new BankWebActivity, posted to the bank page. */
    @SuppressWarnings("unchecked")
    private BankWebActivity open(String operation, int flag, boolean paid) throws Exception {
        e_2 reply = call(operation);
        assertEquals(reply.g("description"), "000000", reply.g("code"));
        HashMap<String, String> map = JSON.parseObject(reply.c("data").a(), HashMap.class);
        BankWebActivity page = openBank(new Intent(app, BankWebActivity.class)
                .putExtra("INTENT_PARAMS_MAP", map).putExtra("INTENT_TITLE", "银行存管").putExtra("INTENT_JUMP_FLAG", flag));
        ShadowToast.reset();
        assertEquals(paid, postToBank(page).contains("success"));
        return page;
    }

    private e_2 call(String operation) {
        String[] parts = operation.split("\\?");
        HashMap<String, String> params = new HashMap<>();
        for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            params.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        e_2[] reply = new e_2[1];
        HttpManager.getInstance(app).addToRequestQueue(new ApiRequest(AppConfig.getPageUrl(parts[0]), params,
                response -> reply[0] = response, null));
        settle();
        return reply[0];
    }
}
