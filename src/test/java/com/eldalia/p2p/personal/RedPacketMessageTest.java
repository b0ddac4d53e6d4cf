/*
 * Robolectric tests of the red-packet screen and the message centre. Each test logs in the same
 * account, opens a screen, and compares the shown texts, toasts and colours with the data the
 * server holds for that account. The red-packet tests switch the four status tabs and drive the
 * exchange-code dialog through exchange, which finds the dialog's text field with the recursive
 * input search. The message tests compare the title colours of list rows, mark all letters read,
 * and refresh. They then log out to see the refusal.
 */
package com.eldalia.p2p.personal;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.ui.activity.MessageCenterActivity;
import com.eldalia.p2p.ui.activity.MessageDetailActivity;
import com.eldalia.p2p.ui.activity.MyRedPacketActivity;
import com.eldalia.p2p.ui.activity.RedPacketInstructionsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RedPacketMessageTest extends PersonTestBase {

    /**
     * These are the expected rows of the first tab, each ending in " |". redPacketsByStatus
     * compares tab 0 with them, and exchangeCode expects the exchanged packet as one more row
     * after them. Their amounts, 50 + 20, give the 70.00 unused total.
     */
    private static final String UNUSED = "￥50 投资满5000元可用 注册奖励 有效期：2026-11-01 至 2035-12-31 |"
            + "￥20 投资满1000元可用 活动奖励 有效期：2026-12-01 至 2035-12-31 |";

    /**
     * This is a depth-first search for the first EditText. It returns the view itself when it is
     * one, and otherwise tries each child of a ViewGroup in order. A leaf that is not an EditText
     * ends the loop at once and gives null.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The dialog's field is found by searching its window's decor view rather than by id. After
     * the positive button is pressed, settle() runs before the caller reads the toast.
     */
    private void exchange(String code) {
        input(dialog().getWindow().getDecorView()).setText(code);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The totals and the four status tabs filled from the server. */
    @Test
    public void redPacketsByStatus() {
        login("13800138000");
        MyRedPacketActivity packets = openAfterLayout(null);
        // 70.00 is the ￥50 + ￥20 of the first tab. 50.00 and 30.00 match the single rows of tabs 1
        // and 2.
        assertEquals("70.00", text(packets, R.id.tv_my_red_packet_unused));
        assertEquals("50.00", text(packets, R.id.tv_my_red_packet_used));
        assertEquals("30.00", text(packets, R.id.tv_my_red_packet_overdue));
        String[] expected = {UNUSED, "￥50 投资满5000元可用 活动奖励 有效期：2026-10-01 至 2027-10-01 |",
                "￥30 投资满3000元可用 活动奖励 有效期：2025-01-01 至 2025-06-30 |",
                "￥100 投资满10000元可用 邀请好友 有效期：2026-12-01 至 2035-12-31 |"};
        TabLayout tabs = packets.findViewById(R.id.tl_my_red_packet);
        // The order of expected follows the tab order. Each tab is selected and settled before its
        // own list, packetList(packets, i), is read.
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            settle();
            assertEquals(expected[i], rows(packetList(packets, i)));
        }
    }

    /** An empty code asks again, a wrong one fails, a right one adds the packet to the first tab once. */
    @Test
    public void exchangeCode() {
        login("13800138000");
        MyRedPacketActivity packets = openAfterLayout(null);
        click(packets, R.id.btn_title_bar_right);
        // An empty code keeps the dialog open, so the wrong code on the next line goes into the
        // same dialog.
        exchange("");
        assertEquals("兑换码不能为空，请重新输入", toast());
        assertTrue(dialog().isShowing());
        exchange("LW0000X");
        assertEquals("兑换失败，请稍后再试", toast());
        // The dialog is opened again by the title button before the right code is typed.
        click(packets, R.id.btn_title_bar_right);
        exchange("LW2026A");
        assertEquals("兑换成功", toast());
        // 100.00 is the earlier 70.00 plus the ￥30 packet the code gives.
        assertEquals("100.00", text(packets, R.id.tv_my_red_packet_unused));
        // The dates of the new row depend on the day the test runs, so they are matched loosely.
        // The pattern allows exactly one extra row, which proves the packet was added once.
        assertTrue(rows(packetList(packets, 0)).matches(UNUSED.replace("|", "\\|")
                + "￥30 投资满3000元可用 兑换码 有效期：[-0-9]+ 至 [-0-9]+ \\|"));
    }

    /** The explanation link opens the instructions, which close on their image. */
    @Test
    public void instructions() {
        login("13800138000");
        MyRedPacketActivity packets = openAfterLayout(null);
        click(packets, R.id.tv_my_red_packet_explain);
        RedPacketInstructionsActivity instructions = launch(RedPacketInstructionsActivity.class, nextStarted(packets));
        click(instructions, R.id.img_red_packet_instructions_close);
        assertTrue(instructions.isFinishing());
    }

    /**
     * row + 1 skips one leading adapter item, so row 0 is the first letter. readMessage likewise
     * clicks position 2 to open the second letter.
     */
    private static int titleColor(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row + 1, null, list)
                .findViewById(R.id.tv_item_message_center_title)).getCurrentTextColor();
    }

    /** The letters from the server, read ones grey; "标为已读" marks all read, on the server too. */
    @Test
    public void messageCentreMarksAllRead() {
        login("13800138000");
        MessageCenterActivity center = launch(MessageCenterActivity.class);
        ListView list = ((PullToRefreshListView) center.findViewById(R.id.lv_message_center_list)).getRefreshableView();
        assertEquals("投标成功 2026-12-11 10:00:05 |红包到账 2026-12-01 09:00:00 |回款通知 2025-05-01 10:00:00 |"
                + "实名认证成功 2022-12-28 15:00:00 |", rows(list));
        int grey = center.getResources().getColor(R.color.tips);
        // Letter 1 (红包到账) is unread and takes the name colour, while letter 2 is read and takes
        // the tips grey.
        assertEquals(center.getResources().getColor(R.color.name), titleColor(list, 1));
        assertEquals(grey, titleColor(list, 2));
        click(center, R.id.btn_title_bar_right);
        settle();
        assertEquals("标记已读成功", toast());
        assertEquals(grey, titleColor(list, 1));
        // Calling the refresh callback directly and finding the first letter grey checks that the
        // read state survives the reload, not only the list shown before it.
        center.onPullDownToRefresh(null);
        settle();
        assertEquals(grey, titleColor(list, 0));

        // The screen stays open after logout, so the same title button now meets the refusal.
        AppUtils.logout(RuntimeEnvironment.getApplication());
        settle();
        click(center, R.id.btn_title_bar_right);
        settle();
        assertEquals("标记已读失败,请先登录", toast());
    }

    /** Tapping a letter shows it whole. */
    @Test
    public void readMessage() {
        login("13800138000");
        MessageCenterActivity center = launch(MessageCenterActivity.class);
        ListView list = ((PullToRefreshListView) center.findViewById(R.id.lv_message_center_list)).getRefreshableView();
        // Position 2 is the second letter, 红包到账, because of the leading item that titleColor also
        // skips.
        list.performItemClick(null, 2, 2);
        MessageDetailActivity detail = launch(MessageDetailActivity.class, nextStarted(center));
        assertEquals("红包到账", text(detail, R.id.tv_message_detail_title));
        assertEquals("2026-12-01 09:00:00", text(detail, R.id.tv_message_detail_date));
        assertEquals("恭喜您获得20元投资红包，投资满1000元可用。", text(detail, R.id.tv_message_detail_content));
    }
}
