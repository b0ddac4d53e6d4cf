/*
 * Drives the bank card screens for a bound account and an unverified one: showing the card,
 * unbinding it through a confirm dialog, and binding a new card through the bank web page. addCard
 * fills the card form, submits it and returns the intent it started, or null when the form or the
 * server refuses. The refusal test relies on that null.
 */
package com.eldalia.p2p.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.activity.AddBankCardActivity;
import com.eldalia.p2p.ui.activity.MyBankCardActivity;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BankCardTest extends PersonTestBase {

    /**
     * The same add screen is reused across calls, so both fields are overwritten on every call
     * before the click.
     */
    private Intent addCard(AddBankCardActivity add, String card, String phone) {
        ((EditText) add.findViewById(R.id.et_add_bank_bank_card)).setText(card);
        ((EditText) add.findViewById(R.id.et_add_bank_phone)).setText(phone);
        click(add, R.id.btn_add_bank_next);
        settle();
        return nextStarted(add);
    }

    /** The bound card shown and unbound, then a new card bound through the escrow and shown. */
    @Test
    public void viewUnbindAndAddCard() throws IOException {
        login("13800138000");
        MyBankCardActivity cards = launch(MyBankCardActivity.class);
        assertEquals("6222 **** **** 1234", text(cards, R.id.tv_my_bank_card_number));
        assertEquals("13800138000", text(cards, R.id.tv_my_bank_bind_phone));
        // With a card bound the add button is gone; after unbinding, the card block is hidden
        // instead.
        assertEquals(View.GONE, cards.findViewById(R.id.btn_my_bank_card_add).getVisibility());
        click(cards, R.id.btn_my_bank_card_del);
        assertTrue(dialogText().contains("您是否确定解绑银行卡？解绑后将无法进行充值提现投资等操作"));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("删除银行卡成功", toast());
        assertEquals(View.GONE, cards.findViewById(R.id.ll_my_bank_card_card).getVisibility());

        click(cards, R.id.btn_my_bank_card_add);
        settle();
        // The add screen is launched with the intent the card screen started, so its extras reach
        // it.
        AddBankCardActivity add = launch(AddBankCardActivity.class, nextStarted(cards));
        Intent bank = addCard(add, "6217001234565678", "13800138000");
        // For binding a card the bank page intent carries jump flag 7.
        assertEquals(7, bank.getIntExtra("INTENT_JUMP_FLAG", 0));
        server.setBankPays(true);
        // setBankPays(true) comes before payAtBank so the bank post succeeds; the page then
        // returns to the card screen, and relaunching it with that intent shows the new card's
        // masked number.
        Intent back = payAtBank(bank);
        assertBackTo(MyBankCardActivity.class, back);
        assertEquals("添加银行卡成功", toast());
        cards = launch(MyBankCardActivity.class, back);
        assertEquals("6217 **** **** 5678", text(cards, R.id.tv_my_bank_card_number));
    }

    /** Adding needs a verified name; the card form's checks and the server's refusal. */
    @Test
    public void addCardRefusals() {
        login("13900139000");
        MyBankCardActivity cards = launch(MyBankCardActivity.class);
        assertEquals(View.VISIBLE, cards.findViewById(R.id.btn_my_bank_card_add).getVisibility());
        click(cards, R.id.btn_my_bank_card_add);
        settle();
        assertEquals("您还未进行实名认证，请先实名认证", toast());
        assertNull(nextStarted(cards));

        login("13800138000");
        AddBankCardActivity add = launch(AddBankCardActivity.class);
        // Refused in turn: empty card, empty phone, a number starting with 12, and a valid form
        // the server turns down because a card is already bound; each must start nothing.
        String[][] refused = {{"", "13800138000", "请输入银行卡号"}, {"6217001234565678", "", "请输入银行卡预留手机号"},
                {"6217001234565678", "12800138000", "请输入正确的手机号"}, {"6217001234565678", "13800138000", "您已绑定银行卡"}};
        for (String[] input : refused) {
            assertNull(addCard(add, input[0], input[1]));
            assertEquals(input[2], toast());
        }
    }
}
