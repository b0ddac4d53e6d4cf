/*
 * Drives ProjectDetailActivity and the screens it opens against the stub server, through intents
 * built by detail() and read back with nextStarted(). The tests cover the earnings estimate and
 * the second page with its borrower images. They also cover the agreement pages and the "全投" fill,
 * along with red-packet choice, investing, buying a transfer, and each refusal along the way. A
 * paid investment ends in pay(), which plays the escrow page and expects a return to MainActivity;
 * balances checked afterwards show the amount taken. Logins switch between a verified account
 * holding 50000.00 (13800138000) and an unverified one (13900139000). Tests that invest assume the
 * balance starts at 50000.00.
 */
package com.eldalia.p2p.invest;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.R;
import com.eldalia.p2p.ui.activity.AgreementActivity;
import com.eldalia.p2p.ui.activity.BankWebActivity;
import com.eldalia.p2p.ui.activity.LoginActivity;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.MyRedPacketActivity;
import com.eldalia.p2p.ui.activity.ProjectDetailActivity;
import com.eldalia.p2p.ui.activity.RealNameActivity;
import com.eldalia.p2p.ui.activity.RechargeActivity;
import com.eldalia.p2p.ui.activity.RegisterActivity;
import com.eldalia.p2p.ui.activity.ScanImageActivity;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project page, its second page, images, agreements, red packets and investing. */
public class InvestProjectTest extends AppTestBase {

    /** The summary from the server and the earnings estimate by day and by month. */
    @Test
    public void detailEstimatesEarnings() {
        login("13800138000");
        // Jump flag 1 opens on the first page; the title "项目1001" comes from the name that
        // detail() puts in the intent.
        ProjectDetailActivity a = open("1001", "TBZ", 1);
        assertEquals("项目1001", text(a, R.id.tv_project_detail_title));
        assertEquals("9.00%", text(a, R.id.tv_fragment_project_detail_first_rate1));
        assertEquals("15天", text(a, R.id.tv_fragment_project_detail_first_term));
        assertEquals("50000.00", text(a, R.id.tv_fragment_project_detail_first_total));
        assertEquals("43000.00", text(a, R.id.tv_fragment_project_detail_first_remain));
        assertEquals("到期还本付息", text(a, R.id.tv_fragment_project_detail_first_payment_type));
        assertEquals("放款次日计息", text(a, R.id.tv_project_detail_first_breath_way));
        assertEquals(View.GONE, a.findViewById(R.id.ll_project_detail_first_visible).getVisibility());
        assertEquals("可用余额：50000.00", input(a).getHint().toString());
        input(a).setText("10000");
        // The estimate uses a 360-day year for day terms: 10000 × 9% × 15 / 360 = 37.50.
        assertEquals("预计收益：37.50", text(a, R.id.tv_fragment_project_detail_first_earnings));
        input(a).setText("");
        assertEquals("预计收益：0.00", text(a, R.id.tv_fragment_project_detail_first_earnings));
        // A lone "." is turned into "0." by the input, and the estimate treats it as zero.
        input(a).setText(".");
        assertEquals("0.", input(a).getText().toString());
        assertEquals("预计收益：0.00", text(a, R.id.tv_fragment_project_detail_first_earnings));
        assertTrue(a.findViewById(R.id.btn_project_detail_invest).isEnabled());

        // A bid in repayment (HKZ) shows its value and settlement dates, estimates by month over
        // its 4 months, and disables investing.
        a = open("1010", "HKZ", 1);
        assertEquals("4个月", text(a, R.id.tv_fragment_project_detail_first_term));
        assertEquals("2026-10-01", text(a, R.id.tv_project_detail_first_value_date));
        assertEquals("2027-02-01", text(a, R.id.tv_project_detail_first_settlement_day));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_project_detail_first_visible).getVisibility());
        input(a).setText("10000");
        assertEquals("预计收益：366.67", text(a, R.id.tv_fragment_project_detail_first_earnings));
        assertFalse(a.findViewById(R.id.btn_project_detail_invest).isEnabled());

        // An unknown bid id makes the server answer "标的不存在"; the page stays open but the estimate
        // stays 0.00 and "全投" starts nothing.
        a = open("9999", "TBZ", 1);
        assertEquals("标的不存在", ShadowToast.getTextOfLatestToast());
        input(a).setText("100");
        assertEquals("预计收益：0.00", text(a, R.id.tv_fragment_project_detail_first_earnings));
        click(a, R.id.btn_fragment_project_detail_first_all);
        assertNull(nextStarted(a));

        // Left while loading: the next project's loading dialog is its own.
        RequestQueue queue = heldQueue();
        // The first activity is taken through destroy while its request is still held in the
        // queue, so its dialog must not be the one the next page shows.
        Robolectric.buildActivity(ProjectDetailActivity.class, detail("1001", "TBZ", 1)).setup().pause().stop().destroy();
        a = Robolectric.buildActivity(ProjectDetailActivity.class, detail("1002", "TBZ", 1)).setup().get();
        // The dialog's context is a wrapper, so its base context is compared with the new
        // activity.
        assertEquals(a, ((ContextWrapper) dialog().getContext()).getBaseContext());
        // Restarting the held queue and settling lets the pending responses finish inside this
        // test.
        queue.start();
        settle();
    }

    /** Dragging up loads details, borrower images and records; an image opens full screen. */
    @Test
    public void secondPageAndImages() {
        ProjectDetailActivity a = open("1001", "TBZ", 2);
        // The second page's fields stay empty until the drag loads them.
        assertEquals("", text(a, R.id.tv_project_information_name));
        dragUp(a);
        assertEquals("深圳某贸易有限公司", text(a, R.id.tv_project_information_name));
        assertEquals("广东深圳", text(a, R.id.tv_project_information_area));
        assertEquals("短期资金周转", text(a, R.id.tv_project_information_use));
        assertEquals("2027-01-15", text(a, R.id.tv_project_information_date));
        assertEquals("借款企业经营三年，流水稳定。", text(a, R.id.tv_project_information_description));
        // Each record row reads masked phone, amount, then time, newest first.
        assertEquals("138****8000\n￥2000.00\n2026-12-11 10:00:00\n136****5678\n￥5000.00\n2026-12-10 09:12:00\n",
                records(a));
        AdapterView<?> images = a.findViewById(R.id.egv_borrower_show_list);
        assertEquals(2, images.getAdapter().getCount());
        // Position 1 is the second image, so the viewer gets both URLs and starts at index 1.
        images.performItemClick(null, 1, 1);
        Intent scan = nextStarted(a);
        String base = "http://127.0.0.1:" + server.port();
        assertEquals(Arrays.asList(base + "/images/license.png", base + "/images/contract.png"),
                scan.getStringArrayListExtra("INTENT_URLS"));
        assertEquals(1, scan.getIntExtra("INTENT_INDEX", 0));
        // Opened with jump flag 1, the same project hides the borrower entry on its second page.
        assertEquals(View.GONE, open("1001", "TBZ", 1)
                .findViewById(R.id.tv_fragment_project_detail_second_borrower).getVisibility());

        ScanImageActivity full = launch(ScanImageActivity.class, scan);
        ViewPager pager = full.findViewById(R.id.vp_scan_image_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView image = null;
        // The viewer holds one fragment per URL; the one whose argument is the contract URL is the
        // page on show.
        for (Fragment f : full.getSupportFragmentManager().getFragments()) {
            if ((base + "/images/contract.png").equals(f.getArguments().getString("BUNDLE_IMAGE_URL"))) {
                image = f.getView().findViewById(R.id.iv_fragment_image_detail_image);
            }
        }
        // A 40-pixel-high bitmap shows that the image from the server was decoded into the view.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // Down and up at the same point 50 ms apart form a single tap, and after 500 ms of looper
        // time that tap has closed the viewer.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(full.isFinishing());
    }

    /** The loan, fund-management and registration agreements open with their title and HTML. */
    @Test
    public void agreements() {
        ProjectDetailActivity a = open("1001", "TBZ", 1);
        click(a, R.id.tv_fragment_project_detail_first_treaty);
        settle();
        Intent loan = nextStarted(a);
        assertEquals("示例平台借款协议", loan.getStringExtra("INTENT_TITLE"));
        AgreementActivity page = launch(AgreementActivity.class, loan);
        assertEquals("示例平台借款协议", text(page, R.id.tv_title_bar_title));
        WebView web = page.findViewById(R.id.wv_agreement_content);
        // The agreement page loads the HTML as data, not as a URL, so the last loadDataWithBaseURL
        // is what holds the content.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>借款协议</h3>"));

        RealNameActivity realName = launch(RealNameActivity.class);
        click(realName, R.id.tv_real_name_protocol);
        settle();
        Intent fund = nextStarted(realName);
        assertEquals("资金管理服务协议", fund.getStringExtra("INTENT_TITLE"));
        assertTrue(fund.getStringExtra("INTENT_CONTENT").contains("<h3>资金管理服务协议</h3>"));

        RegisterActivity register = launch(RegisterActivity.class);
        click(register, R.id.tv_register_agreement);
        settle();
        Intent terms = nextStarted(register);
        assertEquals("注册服务协议", terms.getStringExtra("INTENT_TITLE"));
        assertTrue(terms.getStringExtra("INTENT_CONTENT").contains("<h3>注册服务协议</h3>"));

        // With the server stopped, the same link toasts a network failure instead of opening a
        // page.
        server.stop();
        click(a, R.id.tv_fragment_project_detail_first_treaty);
        settle();
        assertEquals("获取失败，请检查网络连接，稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /** "全投" fills min(balance, remaining) without the decimals, refuses a full bid and a logged-out user; recharge. */
    @Test
    public void allInAndRecharge() throws Exception {
        ProjectDetailActivity a = open("1001", "TBZ", 1);
        click(a, R.id.btn_fragment_project_detail_first_all);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Logged-out taps send LoginActivity jump flag 98, both from "全投" and from recharge.
        assertEquals(98, loginFlag(a));
        click(a, R.id.tv_fragment_project_detail_first_recharge);
        assertEquals(98, loginFlag(a));
        // A full bid (DFK) is refused in a dialog before any login check.
        click(open("1009", "DFK", 1), R.id.btn_fragment_project_detail_first_all);
        assertTrue(dialogText().contains("抱歉，无法投资，已经满标"));

        login("13900139000");
        a = open("1001", "TBZ", 1);
        click(a, R.id.btn_fragment_project_detail_first_all);
        settle();
        assertTrue(dialogText().contains("您还没有进行实名认证"));
        // Without a real name the dialog appears and the amount field is left empty.
        assertEquals("", input(a).getText().toString());

        login("13800138000");
        a = open("1001", "TBZ", 1);
        click(a, R.id.btn_fragment_project_detail_first_all);
        settle();
        // min(balance 50000.00, remaining 43000.00) = 43000.
        assertEquals("43000", input(a).getText().toString());
        a = open("1002", "TBZ", 1);
        input(a).setText("1000.44");
        click(a, R.id.btn_project_detail_invest);
        settle();
        pay(a);
        // 50000.00 − 1000.44 = 48999.56.
        assertEquals("48999.56", balance());
        a = open("1003", "TBZ", 1);
        click(a, R.id.btn_fragment_project_detail_first_all);
        settle();
        // The balance is now the smaller figure and its decimals are dropped: 48999.56 → "48999".
        assertEquals("48999", input(a).getText().toString());
        click(a, R.id.tv_fragment_project_detail_first_recharge);
        settle();
        Intent recharge = nextStarted(a);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge intent is started with INTENT_DEFAULT_FLAG set to false.
        assertFalse(recharge.getBooleanExtra("INTENT_DEFAULT_FLAG", true));
    }

    /** A red packet above the amount is refused, a fitting one returns and goes with the investment. */
    @Test
    public void chooseRedPacket() throws Exception {
        login("13800138000");
        // The controller is kept so the selection result can later be delivered to this same
        // activity through newIntent.
        ActivityController<ProjectDetailActivity> controller =
                Robolectric.buildActivity(ProjectDetailActivity.class, detail("1002", "TBZ", 1)).setup();
        settle();
        ProjectDetailActivity a = controller.get();
        input(a).setText("2000");
        click(a, R.id.tv_fragment_project_detail_first_red_packet);
        Intent select = nextStarted(a);
        assertTrue(select.getBooleanExtra("INTENT_SELECT_FLG", false));
        // The typed amount goes with the request so the packet list can check each packet against
        // it.
        assertEquals("2000", select.getStringExtra("INTENT_AMOUNT_INPUT"));
        MyRedPacketActivity packets = openAfterLayout(select);
        ListView unused = packetList(packets, 0);
        // The first unused packet needs at least 5000, above the 2000 typed, so a dialog refuses
        // it and nothing starts.
        unused.performItemClick(null, 0, 0);
        assertTrue(dialogText().contains("当前投资金额不满5000元，请重新选择或修改投资金额"));
        assertNull(nextStarted(packets));
        unused.performItemClick(null, 1, 1);
        Intent back = nextStarted(packets);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The chosen packet comes back as "102,20" with CLEAR_TOP, bringing the existing detail
        // screen forward.
        assertEquals("102,20", back.getStringExtra("INTENT_HB_PARAMS"));
        controller.newIntent(back);
        assertEquals("已选红包：20元", text(a, R.id.tv_fragment_project_detail_first_red_packet));
        click(a, R.id.btn_project_detail_invest);
        settle();
        pay(a);
        // Starting from 50000.00 and investing 2000 with the 20 packet leaves 48020.00.
        assertEquals("48020.00", balance());
    }

    /** Investing in a bid and buying a transfer through the escrow page. */
    @Test
    public void investAndBuyTransfer() throws Exception {
        login("13800138000");
        ProjectDetailActivity a = open("1001", "TBZ", 1);
        input(a).setText("1000");
        click(a, R.id.btn_project_detail_invest);
        settle();
        pay(a);
        assertEquals("49000.00", balance());
        // The new investment heads the record list of the same bid.
        assertTrue(records(dragUp(open("1001", "TBZ", 1))).startsWith("138****8000\n￥1000.00\n"));

        // These extras repeat what a transfer row sends from the list screen.
        Intent transfer = detail("1010", "ZRZ", 2).putExtra("INTENT_INVEST_FLAG", 1)
                .putExtra("INTENT_TRANSFER_SALE", "40000.00").putExtra("INTENT_PRODUCT_ID", "3001")
                .putExtra("INTENT_INVEST_ID", "5014").putExtra("INTENT_ORDER_ID", "OD5014");
        a = launch(ProjectDetailActivity.class, transfer);
        // A transfer is bought whole at its sale price, so the amount field is hidden and no
        // estimate is shown.
        assertEquals(View.GONE, input(a).getVisibility());
        assertEquals("预计收益：0.00", text(a, R.id.tv_fragment_project_detail_first_earnings));
        click(a, R.id.btn_project_detail_invest);
        settle();
        pay(a);
        // After the earlier 1000 investment, buying the 40000.00 transfer leaves 49000.00 −
        // 40000.00 = 9000.00.
        assertEquals("9000.00", balance());
        assertTrue(records(dragUp(open("1010", "HKZ", 1))).endsWith("138****8000\n￥40000.00\n2026-09-18 10:00:00\n"));
    }

    /** Logged out, no real name, no trade password, and each input check stop the investment. */
    @Test
    public void investRefusals() throws Exception {
        ProjectDetailActivity a = open("1001", "TBZ", 1);
        click(a, R.id.btn_project_detail_invest);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(98, loginFlag(a));

        login("13900139000");
        a = open("1001", "TBZ", 1);
        input(a).setText("100");
        click(a, R.id.btn_project_detail_invest);
        settle();
        assertEquals("您还没进行实名认证，请先到账户管理进行实名认证", ShadowToast.getTextOfLatestToast());
        // The bank step is made to succeed so that the real-name call completes, which moves the
        // refusal on to the missing trade password.
        server.setBankPays(true);
        payForm(call("user/addUserVerified?name=lisi&idno=110101199001011234&cardno=6222021234567890&phone=13900139000").getJSONObject("data"));
        click(a, R.id.btn_project_detail_invest);
        settle();
        assertEquals("您还没设置交易密码，请先到账户管理设置交易密码", ShadowToast.getTextOfLatestToast());

        login("13800138000");
        a = open("1001", "TBZ", 1);
        // Each case hits a different check: an empty amount, more than the 50000 balance, and less
        // than the 100 minimum.
        String[][] cases = {{"", "请输入投资金额"}, {"60000", "投资金额不能大于可用余额"}, {"50", "投资金额不能小于起投金额100元"}};
        for (String[] c : cases) {
            input(a).setText(c[0]);
            click(a, R.id.btn_project_detail_invest);
            settle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        input(a).setText("1000");
        ((CheckBox) a.findViewById(R.id.cb_fragment_project_detail_first)).setChecked(false);
        click(a, R.id.btn_project_detail_invest);
        settle();
        assertEquals("请阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));
    }

    private static Intent detail(String bidId, String status, int jumpFlag) {
        // Each intent marks an ordinary bid (invest flag 0, payment type YCFQ), and its name is
        // "项目" followed by the id, which the title checks rely on.
        return new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class)
                .putExtra("INTENT_BID_ID", bidId).putExtra("INTENT_BID_NAME", "项目" + bidId)
                .putExtra("INTENT_JUMP_FLAG", jumpFlag).putExtra("INTENT_BID_STATUS", status)
                .putExtra("INTENT_BID_PAYMENT_TYPE", "YCFQ").putExtra("INTENT_INVEST_FLAG", 0);
    }

    private ProjectDetailActivity open(String bidId, String status, int jumpFlag) {
        return launch(ProjectDetailActivity.class, detail(bidId, status, jumpFlag));
    }

    private static EditText input(Activity a) {
        return a.findViewById(R.id.et_fragment_project_detail_first_input);
    }

    /**
     * Takes the next started intent, requires it to be the login screen, and returns the jump flag
     * it was sent with.
     */
    private static int loginFlag(Activity a) {
        Intent login = nextStarted(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login.getIntExtra("INTENT_JUMP_FLAG", 0);
    }

    /** The first page scrolled to its end, then a finger drag from its bottom to the top, as DragLayout sees it. */
    private ProjectDetailActivity dragUp(ProjectDetailActivity a) {
        // DragLayout only moves to the second page once the first page's ScrollView is at its end,
        // so the view is scrolled there first.
        ScrollView page = (ScrollView) ((ViewGroup) a.findViewById(R.id.ll_fragment_project_detail_first_root)).getChildAt(0);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        View drag = a.findViewById(R.id.dl_project_detail_content);
        float x = drag.getWidth() / 2f;
        // The events run down near the bottom, a 35 px move, a move to the top, then up, 20 ms
        // apart, as one continuous upward drag.
        float[] ys = {drag.getHeight() - 5, drag.getHeight() - 40, 10, 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            drag.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], x, ys[i], 0));
        }
        settle();
        return a;
    }

    private static String records(Activity a) {
        // Opens the records tab, then joins the text of every row built fresh from the adapter, so
        // rows still off screen are included.
        click(a, R.id.tv_fragment_project_detail_second_record);
        ListView list = a.findViewById(R.id.lv_investment_record_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(screenText(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /** Does the escrow page's part for a paid investment and hands its return link to BankWebActivity. */
    private void pay(Activity from) throws Exception {
        // Investing must have started the escrow page, with title "投标" and jump flag 4.
        Intent bank = nextStarted(from);
        assertEquals("投标", bank.getStringExtra("INTENT_TITLE"));
        assertEquals(4, bank.getIntExtra("INTENT_JUMP_FLAG", 0));
        BankWebActivity page = openBank(bank);
        // Turning bank payment on before the post makes the escrow step succeed, which brings the
        // "投标成功" toast and the return to MainActivity.
        server.setBankPays(true);
        postToBank(page);
        assertEquals("投标成功", ShadowToast.getTextOfLatestToast());
        assertBackTo(MainActivity.class, nextStarted(page));
    }
}
