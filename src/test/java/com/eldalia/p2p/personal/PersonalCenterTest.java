/*
 * Checks the personal centre tab of the main screen: the summary, badges and menu filled from the
 * test server, where each button and grid cell leads, and the dialogs that send an unverified user
 * first to real-name verification and then to the trade password. mine() logs in, launches the
 * main screen and switches to the personal tab, so every test starts there. startedName() reduces
 * the next started intent to its class name. A third account shows the SQ section and the web page
 * its link opens.
 */
package com.eldalia.p2p.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.MessageCenterActivity;
import com.eldalia.p2p.ui.activity.MoneyAccountActivity;
import com.eldalia.p2p.ui.activity.MyBankCardActivity;
import com.eldalia.p2p.ui.activity.MyInvestmentActivity;
import com.eldalia.p2p.ui.activity.MyRedPacketActivity;
import com.eldalia.p2p.ui.activity.PersonalSettingsActivity;
import com.eldalia.p2p.ui.activity.RealNameActivity;
import com.eldalia.p2p.ui.activity.RechargeActivity;
import com.eldalia.p2p.ui.activity.TotalAssetActivity;
import com.eldalia.p2p.ui.activity.TradePasswordActivity;
import com.eldalia.p2p.ui.activity.WebActivity;
import com.eldalia.p2p.ui.activity.WithdrawalActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PersonalCenterTest extends PersonTestBase {

    private MainActivity mine(String phone) {
        login(phone);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btn_main_mine);
        settle();
        return main;
    }

    /**
     * Returns the visibility of the badge view's second child; the cast and getChildAt(1) assume a
     * ViewGroup with at least two children.
     */
    private static int badge(View badgeView) {
        return ((ViewGroup) badgeView).getChildAt(1).getVisibility();
    }

    /**
     * Gives null when nothing was started, so a screen that did not open fails as a mismatch
     * rather than a NullPointerException.
     */
    private static String startedName(MainActivity main) {
        Intent next = nextStarted(main);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The summary, badges and menu from the server; every button and cell opens its screen. */
    @Test
    public void personalCentreFilledAndOpensScreens() {
        MainActivity main = mine("13800138000");
        assertEquals("13800138000", text(main, R.id.tv_personal_center_name));
        assertEquals("93190.83", text(main, R.id.tv_personal_center_total));
        assertEquals("50000.00", text(main, R.id.tv_personal_center_available));
        assertNotNull(ERongApp.getInstance().getCurrentUser().getAvatar());
        assertEquals(View.VISIBLE, badge(main.findViewById(R.id.bv_personal_center_email)));
        assertEquals(View.GONE, main.findViewById(R.id.rl_personal_center_sq).getVisibility());
        GridView grid = main.findViewById(R.id.gv_personal_center_menu);
        // Each grid cell becomes one '|'-terminated row; the badge on cell 5 is checked separately
        // because rows() reads only text.
        assertEquals("我的投资 投标中 : 2笔 |回款日历 +0.00 |资金账户 |银行卡 1张 |推荐奖励 +0.00 |我的红包 |", rows(grid));
        assertEquals(View.VISIBLE, badge(grid.getAdapter().getView(5, null, grid).findViewById(R.id.bv_item_personal_center_menu_icon)));

        // screens has 13 entries: the first six match buttons, positions 6 to 11 are grid cells 0
        // to 5, and 12 is the invite-friends row, so i = 7 clicks grid cell 1.
        int[] buttons = {R.id.tv_head, R.id.tv_personal_center_name, R.id.bv_personal_center_email,
                R.id.ll_personal_center_total_asset, R.id.btn_withdrawal, R.id.btn_recharge};
        Class<?>[] screens = {PersonalSettingsActivity.class, PersonalSettingsActivity.class, MessageCenterActivity.class,
                TotalAssetActivity.class, WithdrawalActivity.class, RechargeActivity.class, MyInvestmentActivity.class, null,
                MoneyAccountActivity.class, MyBankCardActivity.class, null, MyRedPacketActivity.class, null};
        for (int i = 0; i < screens.length; i++) {
            if (i < buttons.length) {
                click(main, buttons[i]);
            } else if (i < 12) {
                grid.performItemClick(null, i - buttons.length, i - buttons.length);
            } else {
                click(main, R.id.ll_personal_center_invite_friends);
            }
            settle();
            // A null screen means nothing is started and a dialog saying the feature is not open
            // yet appears; it is dismissed before the next click.
            if (screens[i] == null) {
                assertNull(startedName(main));
                assertTrue(dialogText().contains("暂未开启,敬请期待"));
                dialog().dismiss();
            } else {
                assertEquals(screens[i].getName(), startedName(main));
            }
        }
    }

    /** A fresh user is sent to verify the real name; once verified, to set the trade password. */
    @Test
    public void remindersForRealNameThenTradePassword() throws Exception {
        MainActivity main = mine("13900139000");
        // The fresh account gets the real-name reminder as soon as the personal tab opens, and the
        // reminder's positive button starts the real-name screen.
        assertTrue(dialogText().contains("当前还没实名认证"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(RealNameActivity.class.getName(), startedName(main));

        // The form is filled in full and the check box ticked; the bank page it starts is then
        // paid with the bank set to accept.
        RealNameActivity realName = launch(RealNameActivity.class);
        ((TextView) realName.findViewById(R.id.ed_realName)).setText("李四");
        ((TextView) realName.findViewById(R.id.ed_idCard)).setText("110101199001011234");
        ((TextView) realName.findViewById(R.id.tv_bank)).setText("中国工商银行");
        ((TextView) realName.findViewById(R.id.ed_bankCardNum)).setText("6222020000001111");
        ((TextView) realName.findViewById(R.id.ed_mobileNum)).setText("13900139000");
        ((CheckBox) realName.findViewById(R.id.cb_real_name)).setChecked(true);
        click(realName, R.id.btn_real_name_next);
        settle();
        server.setBankPays(true);
        payAtBank(nextStarted(realName));

        // Leaving for home and returning to the personal tab runs the reminder again; now
        // verified, the user is asked for the trade password instead.
        click(main, R.id.btn_main_home);
        click(main, R.id.btn_main_mine);
        settle();
        assertTrue(dialogText().contains("当前还没设置交易密码"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(TradePasswordActivity.class.getName(), startedName(main));
    }

    /** A 双乾 user sees the SQ section, whose link opens the SQ withdrawal page. */
    @Test
    public void sqWithdrawalPage() {
        MainActivity main = mine("13700137000");
        // For the first account this section was GONE; for this one it is visible with a 1200.00元
        // balance.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_personal_center_sq).getVisibility());
        assertEquals("1200.00元", text(main, R.id.tv_personal_center_sq_balance));
        click(main, R.id.tv_personal_center_sq_withdrawal);
        Intent web = nextStarted(main);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The expected URL is built from the local test server's port, so the page comes from that
        // same server.
        assertEquals("http://127.0.0.1:" + server.port() + "/pages/sq.html", web.getStringExtra("INTENT_URL"));
        assertEquals("双乾提现", web.getStringExtra("INTENT_TITLE"));
    }
}
