/*
 * Drives the home screen and the investment lists in MainActivity against the stub server, reading
 * screen text and the intents the screens start. The first test checks the dashboard figures, the
 * ad pager and its dots, and the detail intent behind the buy button. It also checks the private
 * money formatter. The second test follows each ad's link into WebActivity. The third test pages
 * the bid list, switches to the transfer tab, and filters by term through a popup. Each test
 * checks the extras that a tapped row passes to ProjectDetailActivity, so these tests pin the
 * intent keys the detail screen reads.
 */
package com.eldalia.p2p.invest;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldalia.p2p.AppTestBase;
import com.eldalia.p2p.R;
import com.eldalia.p2p.model.BidItem;
import com.eldalia.p2p.ui.activity.MainActivity;
import com.eldalia.p2p.ui.activity.ProjectDetailActivity;
import com.eldalia.p2p.ui.activity.WebActivity;
import com.eldalia.p2p.ui.fragment.HomeFragment;
import com.eldalia.p2p.ui.fragment.InvestmentFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard, its ads, and the bid and transfer lists with the term filter. */
public class InvestListTest extends AppTestBase {

    /** Totals, featured bid and ads from the server; buy opens the bid (logged out, the login: AccountScreensTest). */
    @Test
    public void homeDashboardAndBuy() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // Totals of 10000 or more come out in units of 万 with two decimals, as the formatter
        // checks further down confirm.
        assertEquals("116.50万", text(main, R.id.tv_fragment_home_deal));
        assertEquals("8.53万", text(main, R.id.tv_fragment_home_earnings));
        assertEquals("新手专享001", text(main, R.id.tv_fragment_home_title));
        assertEquals("15天", text(main, R.id.tv_fragment_home_term));
        assertEquals("100元", text(main, R.id.tv_fragment_home_amount));
        assertEquals("2人", text(main, R.id.tv_fragment_home_people));
        ViewPager ads = main.findViewById(R.id.vp_fragment_home_ad);
        assertEquals(2, ads.getAdapter().getCount());
        // The dot strip gets one child per ad page, so both counts are 2.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_fragment_home_dots)).getChildCount());
        // Advancing the main looper by 3 s is enough for the pager to move from page 0 to page 1
        // without any touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, ads.getCurrentItem());
        assertTrue(main.findViewById(R.id.btn_fragment_home_buy).isEnabled());

        // The session is set up only after the dashboard has loaded, so the same buy button now
        // leads to the project instead of login.
        login("13800138000");
        click(main, R.id.btn_fragment_home_buy);
        Intent detail = nextStarted(main);
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("INTENT_BID_ID"));
        assertEquals("新手专享001", detail.getStringExtra("INTENT_BID_NAME"));
        // Jump flag 1 and invest flag 0 mark an ordinary bid opened from the dashboard; the
        // transfer row below sends 2 and 1.
        assertEquals(1, detail.getIntExtra("INTENT_JUMP_FLAG", 0));
        assertEquals("TBZ", detail.getStringExtra("INTENT_BID_STATUS"));
        assertEquals("YCFQ", detail.getStringExtra("INTENT_BID_PAYMENT_TYPE"));
        assertEquals(0, detail.getIntExtra("INTENT_INVEST_FLAG", -1));

        // formatMoney is private, so it is reached by reflection on a fresh fragment that is never
        // attached.
        Method format = HomeFragment.class.getDeclaredMethod("formatMoney", BigDecimal.class);
        format.setAccessible(true);
        HomeFragment home = new HomeFragment();
        // Worked cases: 123456789 / 10^8 = 1.2345… gives "1.23亿"; 10000 is just at the 万 step and
        // gives "1.00万"; 9999.50 stays below it and keeps two plain decimals.
        assertEquals("1.23亿", format.invoke(home, new BigDecimal("123456789")));
        assertEquals("1.00万", format.invoke(home, new BigDecimal("10000")));
        assertEquals("9999.50", format.invoke(home, new BigDecimal("9999.50")));
    }

    /** An ad with a link opens it in WebActivity; an ad without one opens nothing. */
    @Test
    public void adOpensItsPage() {
        MainActivity main = launch(MainActivity.class);
        ViewPager ads = main.findViewById(R.id.vp_fragment_home_ad);
        // The second ad carries no link, so tapping it must start no activity.
        ads.getChildAt(1).performClick();
        assertNull(nextStarted(main));
        ads.getChildAt(0).performClick();
        Intent web = nextStarted(main);
        // The expected URL is built from the server's port because the port differs between runs.
        String url = "http://127.0.0.1:" + server.port() + "/pages/activity.html";
        assertEquals(url, web.getStringExtra("INTENT_URL"));
        // The intent captured from the ad is fed to WebActivity to check that it loads exactly
        // that URL.
        WebActivity page = launch(WebActivity.class, web);
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    /** Bid paging, the transfer tab, the term filter, and a row opening the project. */
    @Test
    public void listsPageFilterAndOpen() {
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btn_main_investment);
        InvestmentFragment list = null;
        // The loop keeps the last InvestmentFragment in the manager's list; any other fragment
        // leaves the variable as it was.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            list = f instanceof InvestmentFragment ? (InvestmentFragment) f : list;
        }
        PullToRefreshListView refresh = main.findViewById(R.id.lv_fragment_investment_list);
        ListView rows = refresh.getRefreshableView();
        assertEquals(10, count(rows));
        // List positions count the pull-to-refresh headers first, so getHeaderViewsCount() is the
        // first data row.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertTrue(screenText(row).endsWith("\n15天\n剩余金额 : \n43000元\n"));
        // The refresh callbacks are called directly, in place of a touch gesture, and settle()
        // lets the page request finish: 10 rows plus a 3-row second page gives 13.
        list.onPullUpToRefresh(refresh);
        settle();
        assertEquals(13, count(rows));
        assertEquals("企业贷F01", ((BidItem) adapter(rows).getItem(12)).getTitle());
        // Pulling down reloads the first page and replaces the rows, so the count falls back to
        // 10.
        list.onPullDownToRefresh(refresh);
        settle();
        assertEquals(10, count(rows));

        click(main, R.id.btn_fragment_investment_transfer);
        settle();
        assertEquals(2, count(rows));
        row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertTrue(screenText(row).endsWith("\n4个月\n当前价值 : \n1466元\n40000.00元\n"));
        // A transfer row passes jump flag 2, invest flag 1, and the sale, product, invest and
        // order ids that the transfer purchase needs.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent detail = nextStarted(main);
        assertEquals("1010", detail.getStringExtra("INTENT_BID_ID"));
        assertEquals(2, detail.getIntExtra("INTENT_JUMP_FLAG", 0));
        assertEquals("ZRZ", detail.getStringExtra("INTENT_BID_STATUS"));
        assertEquals(1, detail.getIntExtra("INTENT_INVEST_FLAG", 0));
        assertEquals("40000.00", detail.getStringExtra("INTENT_TRANSFER_SALE"));
        assertEquals("3001", detail.getStringExtra("INTENT_PRODUCT_ID"));
        assertEquals("5014", detail.getStringExtra("INTENT_INVEST_ID"));
        assertEquals("OD5014", detail.getStringExtra("INTENT_ORDER_ID"));

        // The filter is tried on the bid tab, so the tab is switched back first.
        click(main, R.id.btn_fragment_investment_high_quality);
        click(main, R.id.imgBtn_investment_filtrate);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView terms = popup.getContentView().findViewById(R.id.lv_investment_filtrate_popup_window_list);
        // Choosing a term closes the popup and reloads the list, narrowed to 4 rows.
        terms.performItemClick(null, 1, 0);
        settle();
        assertFalse(popup.isShowing());
        assertEquals(4, count(rows));
        // Header count + 2 is the third data row, here bid 1009, which is already full (status
        // DFK).
        rows.performItemClick(null, rows.getHeaderViewsCount() + 2, 0);
        detail = nextStarted(main);
        assertEquals("1009", detail.getStringExtra("INTENT_BID_ID"));
        assertEquals("短期周转H01", detail.getStringExtra("INTENT_BID_NAME"));
        assertEquals("DFK", detail.getStringExtra("INTENT_BID_STATUS"));
        assertEquals("YCFQ", detail.getStringExtra("INTENT_BID_PAYMENT_TYPE"));
        assertEquals(0, detail.getIntExtra("INTENT_INVEST_FLAG", -1));
    }
}
