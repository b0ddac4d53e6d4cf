/*
 * Robolectric tests of the information screens against the stub server. Each test opens a screen
 * with launch(), which lets its first requests finish, then drives it with clicks and checks the
 * texts, toasts, dialogs, clipboard and started intents it produces. Intents the app starts are
 * only recorded, so a following screen is launched by hand from nextStarted. The feedback test
 * also captures standard output to find the line printed for the received feedback.
 */
package com.eldalia.p2p;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.eldalia.p2p.ui.activity.AboutUsActivity;
import com.eldalia.p2p.ui.activity.FeedbackActivity;
import com.eldalia.p2p.ui.activity.HelpCenterActivity;
import com.eldalia.p2p.ui.activity.PersonalCenterActivity;
import com.eldalia.p2p.ui.activity.QuestionAnswerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * About us, the help centre with the FAQ catalogue, feedback and the personal-centre screen.
 */
public class InfoScreensTest extends AppTestBase {

    /**
     * Text of the first item in the clipboard's primary clip, which the About screen's copy rows
     * set.
     */
    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The version, WeChat and Weibo copied to the clipboard, the phone row dials. */
    @Test
    public void aboutUsCopiesAndDials() {
        AboutUsActivity about = launch(AboutUsActivity.class);
        assertEquals("V1.0.0", text(about, R.id.tv_version_number));
        // The WeChat row copies its account and shows the success toast; the Weibo row is checked
        // only for what it copies.
        click(about, R.id.tv_wechat);
        assertEquals("htb2024", clip(about));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        click(about, R.id.tv_weibo);
        assertEquals("汇通宝", clip(about));

        // The phone row only asks first; the dial intent is started only by the dialog's positive
        // button.
        click(about, R.id.tv_telephone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打客服电话:400-000-0000", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // ACTION_DIAL opens the dialer with the number filled in; under Robolectric the intent is
        // only recorded.
        Intent dial = nextStarted(about);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    /** The FAQ catalogue's sections; one opens its questions and answers; only 充值 shows the tip. */
    @Test
    public void helpCentreOpensSectionAnswers() {
        HelpCenterActivity help = launch(HelpCenterActivity.class);
        ListView sections = help.findViewById(R.id.lv_help_center_list);
        assertTrue(screenText(sections).startsWith("注册与登录\n开通江西银行账户\n充值问题\n"));
        // Position 2 is the third row, 充值问题; performItemClick fires the list's item listener as a
        // tap would.
        sections.performItemClick(sections.getChildAt(2), 2, 2);
        QuestionAnswerActivity answers = launch(QuestionAnswerActivity.class, nextStarted(help));
        assertEquals("充值问题", text(answers, R.id.tv_question_answer_title));
        // The toolbar shows the section name as well as the title text view.
        assertTrue(screenText(answers.findViewById(R.id.tb_question_answer_title)).contains("充值问题"));
        assertEquals(View.VISIBLE, answers.findViewById(R.id.tv_question_answer_tips).getVisibility());
        ExpandableListView list = answers.findViewById(R.id.elv_question_answer_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The adapter's group and child views are built directly, with no convertView, so the
        // first question and its answer are checked without expanding the group.
        assertEquals("信用卡可以充值吗？\n", screenText(adapter.getGroupView(0, false, null, list)));
        assertEquals("不支持。\n", screenText(adapter.getChildView(0, 0, true, null, list)));

        // nextStarted takes each recorded intent off the queue, so here it gives the intent
        // started by this second click.
        sections.performItemClick(sections.getChildAt(0), 0, 0);
        answers = launch(QuestionAnswerActivity.class, nextStarted(help));
        assertEquals("注册与登录", text(answers, R.id.tv_question_answer_title));
        assertEquals(View.GONE, answers.findViewById(R.id.tv_question_answer_tips).getVisibility());
    }

    /** Empty feedback is refused; sent feedback reaches the server and closes the screen. */
    @Test
    public void feedbackReachesServer() {
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        // Empty content is refused with a toast before any request is sent, so no settle is needed
        // here.
        click(feedback, R.id.btn_feedback_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("希望增加夜间模式");
        click(feedback, R.id.btn_feedback_submit);
        settle();
        // Before login the submit ends with the login prompt, and the screen stays open.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        login("13800138000");
        // Standard output is swapped for a buffer during the submit so the printed feedback line
        // can be searched; finally puts the old stream back even if settle fails.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            click(feedback, R.id.btn_feedback_submit);
            settle();
        } finally {
            System.setOut(out);
        }
        // The line holds the logged-in phone and the text typed earlier, which the screen kept
        // after the refused submit.
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("feedback from 13800138000: 希望增加夜间模式"));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    /** PersonalCenterActivity opens on the personal-centre layout. */
    @Test
    public void personalCenterActivityOpens() {
        // Only checks that the screen set its layout, by finding the total-asset row.
        assertNotNull(launch(PersonalCenterActivity.class).findViewById(R.id.ll_personal_center_total_asset));
    }
}
