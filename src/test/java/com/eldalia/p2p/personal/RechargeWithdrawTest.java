/*
 * Covers recharge and withdrawal. Each form is filled and submitted, and an accepted one's bank
 * page intent is paid through payAtBank with the server set to pay; the asserted balance then
 * reflects the change. submit() sets the amount, clicks and calls settle(), returning the started
 * intent or null when the screen refuses. One test checks that a reply arriving after its screen
 * is destroyed does not land on a later screen. The limits test first raises the balance so a
 * withdrawal above 200000 can reach branch selection.
 */
package com.eldalia.p2p.personal;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.ProjectDetailActivity;
import com.eldalia.p2p.ui.activity.RechargeActivity;
import com.eldalia.p2p.ui.activity.WithdrawalActivity;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class RechargeWithdrawTest extends PersonTestBase {

    private Intent submit(Activity screen, int amountId, String amount, int buttonId) {
        ((EditText) screen.findViewById(amountId)).setText(amount);
        click(screen, buttonId);
        settle();
        return nextStarted(screen);
    }

    /** Card and transfer account shown; a quick-pay recharge paid at the escrow raises the balance. */
    @Test
    public void rechargeThroughEscrow() throws IOException {
        login("13800138000");
        RechargeActivity recharge = launch(RechargeActivity.class);
        assertEquals("6222 **** **** 1234", text(recharge, R.id.tv_recharge_bank_card));
        assertEquals("张三", text(recharge, R.id.tv_fragment_recharge_ali_pay_name));
        assertEquals("LW13800138000", text(recharge, R.id.tv_fragment_recharge_bank_pay_number));
        // Recharging 1000 on top of the 50000.00 balance should end at 51000.00.
        Intent bank = submit(recharge, R.id.et_recharge_amount, "1000", R.id.btn_recharge_next);
        // This default recharge carries flag 6, against 5 when opened from a project and 3 for
        // withdrawals.
        assertEquals(6, bank.getIntExtra("INTENT_JUMP_FLAG", 0));
        assertEquals(recharge.getTitle(), bank.getStringExtra("INTENT_TITLE"));
        server.setBankPays(true);
        assertBackTo(MainActivity.class, payAtBank(bank));
        assertEquals("充值成功", toast());
        assertEquals("51000.00", balance());

        // Left before the reply: it is dropped, and the next screen's loading dialog is its own.
        ActivityController<RechargeActivity> left = Robolectric.buildActivity(RechargeActivity.class).setup();
        settle();
        // The queue is started again only after the recharge screen and a first withdrawal screen
        // are destroyed, so the recharge reply can only arrive late.
        RequestQueue queue = heldQueue();
        ((EditText) left.get().findViewById(R.id.et_recharge_amount)).setText("1000");
        click(left.get(), R.id.btn_recharge_next);
        left.pause().stop().destroy();
        // A withdrawal screen is built and destroyed, then a second one is kept; the loading
        // dialog now showing must belong to that second screen.
        Robolectric.buildActivity(WithdrawalActivity.class).setup().pause().stop().destroy();
        WithdrawalActivity withdrawal = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
        // The dialog's context is a ContextWrapper, so its base context is what gets compared with
        // the live withdrawal screen.
        assertEquals(withdrawal, ((ContextWrapper) dialog().getContext()).getBaseContext());
        queue.start();
        settle();
    }

    /** No card, no amount, and the recharge opened from a project (flag 5). */
    @Test
    public void rechargePromptsAndProjectFlag() throws IOException {
        login("13900139000");
        RechargeActivity recharge = launch(RechargeActivity.class);
        // The account without a card is warned on launch and again, in different wording, on
        // submit.
        assertEquals("你没有绑定银行卡，请先绑定银行卡", toast());
        submit(recharge, R.id.et_recharge_amount, "1000", R.id.btn_recharge_next);
        assertEquals("您还没有绑定银行卡，请先绑定银行卡", toast());

        login("13800138000");
        // With INTENT_DEFAULT_FLAG false the recharge carries flag 5, and paying returns to the
        // project detail screen.
        recharge = launch(RechargeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class)
                .putExtra("INTENT_DEFAULT_FLAG", false));
        // An empty amount is refused with a toast and starts nothing.
        submit(recharge, R.id.et_recharge_amount, "", R.id.btn_recharge_next);
        assertEquals("请填写充值金额", toast());
        Intent bank = submit(recharge, R.id.et_recharge_amount, "1000", R.id.btn_recharge_next);
        assertEquals(5, bank.getIntExtra("INTENT_JUMP_FLAG", 0));
        server.setBankPays(true);
        assertBackTo(ProjectDetailActivity.class, payAtBank(bank));
        assertEquals("充值成功", toast());
        assertEquals("51000.00", ERongApp.getInstance().getCurrentUser().getBalance());
    }

    /** A withdrawal paid at the escrow lowers the balance. */
    @Test
    public void withdrawThroughEscrow() throws IOException {
        login("13800138000");
        WithdrawalActivity withdrawal = launch(WithdrawalActivity.class);
        assertEquals("6222 **** **** 1234", text(withdrawal, R.id.tv_withdrawal_bank_account));
        // The hint shows the 50000.00 available; withdrawing 1000 leaves 49000.00.
        assertEquals("账户可用余额50000.00",
                ((EditText) withdrawal.findViewById(R.id.et_withdrawal_amount)).getHint().toString());
        Intent bank = submit(withdrawal, R.id.et_withdrawal_amount, "1000", R.id.btn_withdrawal_submit);
        assertEquals(3, bank.getIntExtra("INTENT_JUMP_FLAG", 0));
        server.setBankPays(true);
        assertBackTo(MainActivity.class, payAtBank(bank));
        assertEquals("提现成功", toast());
        assertEquals("49000.00", ERongApp.getInstance().getCurrentUser().getBalance());
    }

    /** Amount input rules and limits, and the branch chosen for amounts above 200000. */
    @Test
    public void withdrawalLimitsAndBranchChoice() throws IOException {
        login("13800138000");
        WithdrawalActivity withdrawal = launch(WithdrawalActivity.class);
        EditText amount = withdrawal.findViewById(R.id.et_withdrawal_amount);
        // The field keeps one point and at most two decimals: appending 5 to 12.34 and then a
        // point are both refused, and the actual-amount label mirrors the field.
        amount.setText("12.34");
        amount.append("5");
        amount.append(".");
        assertEquals("12.34", amount.getText().toString());
        assertEquals("12.34", text(withdrawal, R.id.tv_withdrawal_actual_amount));
        // A lone point is completed to 0. by the field.
        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
        // Empty is refused as missing, 0. and 99.99 fall below the 100 minimum, and 50000.01
        // exceeds the 50000.00 available by one cent.
        String[][] refused = {{"", "请输入提现金额"}, {".", "最低提现金额不能小于100元"}, {"99.99", "最低提现金额不能小于100元"}, {"50000.01", "提现金额不能大于可用余额"}};
        for (String[] amountAndToast : refused) {
            assertEquals(null, submit(withdrawal, R.id.et_withdrawal_amount, amountAndToast[0], R.id.btn_withdrawal_submit));
            assertEquals(amountAndToast[1], toast());
        }

        RechargeActivity recharge = launch(RechargeActivity.class);
        server.setBankPays(true);
        // Recharging 300000 raises the balance to 350000.00, enough for a 250000 withdrawal.
        payAtBank(submit(recharge, R.id.et_recharge_amount, "300000", R.id.btn_recharge_next));
        assertEquals("350000.00", balance());
        withdrawal = launch(WithdrawalActivity.class);
        // Above 200000 the first submit starts nothing; it reveals the branch section and asks for
        // a branch.
        assertEquals(null, submit(withdrawal, R.id.et_withdrawal_amount, "250000", R.id.btn_withdrawal_submit));
        assertEquals(View.VISIBLE, withdrawal.findViewById(R.id.ll_withdrawal_visible).getVisibility());
        assertEquals("请选择支行", toast());
        // Branch choice needs the bank and then the city, and each click is refused with a toast
        // until both are set; the city dialog's positive button accepts the selection it opens
        // with.
        click(withdrawal, R.id.tv_withdrawal_branch);
        assertEquals("请选择银行名称", toast());
        click(withdrawal, R.id.tv_withdrawal_bank_card_name);
        settle();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("中国工商银行", text(withdrawal, R.id.tv_withdrawal_bank_card_name));
        click(withdrawal, R.id.tv_withdrawal_branch);
        assertEquals("请选择城市", toast());
        click(withdrawal, R.id.tv_withdrawal_city_name);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("广东省 深圳市 宝安区", text(withdrawal, R.id.tv_withdrawal_city_name));
        click(withdrawal, R.id.tv_withdrawal_branch);
        settle();
        // The branch list comes from the chosen bank and city; picking position 1 takes the second
        // branch, after which the same 250000 submit is accepted.
        assertEquals("中国工商银行深圳宝安支行 |中国工商银行深圳西乡支行 |", rows(((AlertDialog) dialog()).getListView()));
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        Intent bank = submit(withdrawal, R.id.et_withdrawal_amount, "250000", R.id.btn_withdrawal_submit);
        assertEquals(3, bank.getIntExtra("INTENT_JUMP_FLAG", 0));

        // After the card is unbound through the server, the next withdrawal is refused with the
        // no-card toast.
        call("pay/unbindCard?id=1");
        withdrawal = launch(WithdrawalActivity.class);
        assertEquals(null, submit(withdrawal, R.id.et_withdrawal_amount, "1000", R.id.btn_withdrawal_submit));
        assertEquals("你没有绑定银行卡，请先绑定银行卡", toast());
    }
}
