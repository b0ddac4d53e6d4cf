/*
 * Checks the asset, investment and money-record screens against the test server's data, for a
 * funded account and for an empty one. Each test logs in by phone, launches a screen, calls
 * settle(), and then reads views, adapter rows and, through field(), the chart's fields. The
 * money-record test drives the type and time popups in sequence, and each filter applies on top of
 * the one before it. It ends by logging out and then stopping the server to reach the two error
 * toasts.
 */
package com.eldalia.p2p.personal;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.AppUtils;
import com.eldalia.p2p.model.ChartItem;
import com.eldalia.p2p.ui.activity.MoneyAccountActivity;
import com.eldalia.p2p.ui.activity.MyInvestmentActivity;
import com.eldalia.p2p.ui.activity.TotalAssetActivity;
import com.eldalia.p2p.widgets.MagnificentChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountRecordsTest extends PersonTestBase {

    /** The four amounts from the server and the chart's shares of the total; an empty chart at 0. */
    @Test
    @SuppressWarnings("unchecked")
    public void totalAssetsAndChart() throws Exception {
        login("13800138000");
        TotalAssetActivity assets = launch(TotalAssetActivity.class);
        assertEquals("20000.00元", text(assets, R.id.tv_total_asset_principal));
        assertEquals("1190.83元", text(assets, R.id.tv_total_asset_interest));
        assertEquals("50000.00元", text(assets, R.id.tv_total_asset_available));
        assertEquals("22000.00元", text(assets, R.id.tv_total_asset_freeze));
        MagnificentChart chart = assets.findViewById(R.id.magnificentChart);
        // chartItems and amount are read through field(), which looks up the declared field by
        // name and makes it accessible; the cast of the returned Object is unchecked, hence the
        // suppression.
        List<ChartItem> items = (List<ChartItem>) field(chart, "chartItems");
        float[] amounts = {20000f, 1190.83f, 50000f, 22000f};
        for (int i = 0; i < 4; i++) {
            // Each share is its amount divided by the sum 20000 + 1190.83 + 50000 + 22000 =
            // 93190.83, times 100, so principal gives about 21.46; the 0.001 tolerance absorbs
            // float rounding.
            assertEquals(amounts[i] / 93190.83f * 100, items.get(i).getPercent(), 0.001);
        }
        // The chart keeps its total as the string 93190.83, the same sum the shares are taken
        // from.
        assertEquals("93190.83", field(chart, "amount"));
        server.setBankPays(true);
        // With the bank set to pay, charging 1184567.89 lifts the available 50000.00 to
        // 1234567.89, which a freshly launched screen shows.
        payForm(call("pay/charge?amount=1184567.89&rechargeType=1").getJSONObject("data"));
        assertEquals("1234567.89元", text(launch(TotalAssetActivity.class), R.id.tv_total_asset_available));

        login("13900139000");
        chart = launch(TotalAssetActivity.class).findViewById(R.id.magnificentChart);
        // The second account has no assets, so its chart gets no items and its animation flag
        // stays false.
        assertEquals(0, ((List<ChartItem>) field(chart, "chartItems")).size());
        assertFalse((Boolean) field(chart, "animationState"));
    }

    /** Three tabs filled from the server, the transfer tab empty; paging neither loses nor doubles rows. */
    @Test
    public void myInvestmentTabs() throws Exception {
        login("13800138000");
        MyInvestmentActivity investments = launch(MyInvestmentActivity.class);
        int[] tabs = {R.id.tv_my_investment_investing, R.id.tv_my_investment_returning,
                R.id.tv_my_investment_settlement, R.id.tv_my_investment_transfer};
        // listViews holds one list per tab, in tab order, so lists[i] pairs with tabs[i] and
        // expected[i].
        PullToRefreshListView[] lists = (PullToRefreshListView[]) field(investments, "listViews");
        // Each row is an item's screen text with newlines turned into spaces and a trailing '|',
        // as rows() builds it; the transfer tab expects an empty string, meaning no rows at all.
        String[] expected = {"新手专享001 投资金额：2000.00元 年化收益：9.00% 到期日期：2027-01-15 进度:14% |"
                + "房易贷B12 投资金额：10000.00元 年化收益：11.00% 到期日期：2027-01-25 进度:30% |"
                + "短期周转H01 投资金额：10000.00元 年化收益：10.50% 到期日期：2026-12-01 进度:100% |",
                "车贷宝A02 待收本息：20733.33元 年化收益：11.00% 回款日期：2027-02-01 回款中 |",
                "经营贷C02 投资金额：30000.00元 年化收益：10.00% 结清日期：2025-05-01 已赚收益：500.00元 |"
                + "企业贷F01 投资金额：50000.00元 年化收益：14.00% 结清日期：2025-01-05 已赚收益：14000.00元 |", ""};
        for (int i = 0; i < 4; i++) {
            click(investments, tabs[i]);
            settle();
            assertEquals(expected[i], rows(lists[i].getRefreshableView()));
        }
        // After a pull up for a further page and a pull down to reload, the first tab must hold
        // exactly its three rows, so paging neither duplicates nor drops rows and the reload does
        // not append.
        click(investments, tabs[0]);
        investments.onPullUpToRefresh(lists[0]);
        settle();
        investments.onPullDownToRefresh(lists[0]);
        settle();
        assertEquals(expected[0], rows(lists[0].getRefreshableView()));
    }

    /**
     * Reads a list from the latest popup window Robolectric recorded, so it must be called after
     * the click that opens that popup.
     */
    private static ListView popupList(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    /** Money records paged, filtered by type and by year or month; failures reported. */
    @Test
    public void moneyRecordsWithFilters() {
        login("13800138000");
        MoneyAccountActivity money = launch(MoneyAccountActivity.class);
        ListView list = ((PullToRefreshListView) money.findViewById(R.id.lv_money_account_list)).getRefreshableView();
        // The first page holds 10 records; pulling up adds the remaining 4 for 14, and pulling
        // down reloads back to the first 10.
        assertEquals(10, count(list));
        assertTrue(rows(list).startsWith("投资 -2000.00元 2026-12-11 10:00:00 投资新手专享001 |"));
        money.onPullUpToRefresh(null);
        settle();
        assertEquals(14, count(list));
        assertTrue(rows(list).endsWith("|充值 +20000.00元 2015-10-20 10:00:00 快捷充值 |"));
        money.onPullDownToRefresh(null);
        settle();
        assertEquals(10, count(list));

        click(money, R.id.tv_money_account_type);
        // Position 1 of the type popup selects recharges, whose amounts are drawn in green.
        popupList(R.id.lv_money_account_type_popup_list).performItemClick(null, 1, 1);
        settle();
        assertEquals("充值", text(money, R.id.tv_money_account_type));
        assertEquals("充值 +60000.00元 2022-12-28 16:00:00 快捷充值 |充值 +30000.00元 2016-03-12 09:00:00 快捷充值 |"
                + "充值 +20000.00元 2015-10-20 10:00:00 快捷充值 |", rows(list));
        TextView amount = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_money_account_amount);
        assertEquals(Color.GREEN, amount.getCurrentTextColor());

        click(money, R.id.tv_money_account_time);
        // Both lists belong to the same time popup, so a year and a month are picked together
        // before settle().
        ListView years = popupList(R.id.lv_money_account_time_popup_year_list);
        ListView months = popupList(R.id.lv_money_account_time_popup_month_list);
        // Years run newest first, so count minus 2 gives 2016 and the last position gives 2015;
        // month position 10 shows as March and position 0 as the whole year, as the labels
        // asserted below show.
        years.performItemClick(null, years.getCount() - 2, 0);
        months.performItemClick(null, 10, 0);
        settle();
        assertEquals("2016年3月", text(money, R.id.tv_money_account_time));
        assertEquals("充值 +30000.00元 2016-03-12 09:00:00 快捷充值 |", rows(list));
        click(money, R.id.tv_money_account_time);
        years.performItemClick(null, years.getCount() - 1, 0);
        months.performItemClick(null, 0, 0);
        settle();
        assertEquals("2015全年", text(money, R.id.tv_money_account_time));
        assertEquals("充值 +20000.00元 2015-10-20 10:00:00 快捷充值 |", rows(list));
        // Switching the type to position 2 keeps the 2015 time filter, so only the single
        // withdrawal of 2015 remains.
        click(money, R.id.tv_money_account_type);
        popupList(R.id.lv_money_account_type_popup_list).performItemClick(null, 2, 2);
        settle();
        assertEquals("提现 -5000.00元 2015-11-05 14:20:00 提现至中国工商银行(尾号1234) |", rows(list));
        amount = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_money_account_amount);
        assertEquals(money.getResources().getColor(R.color.themeOrange), amount.getCurrentTextColor());
        click(money, R.id.tv_money_account_time);
        // Year position 0 clears the time filter while the withdrawal type still applies, leaving
        // 2 rows.
        years.performItemClick(null, 0, 0);
        settle();
        assertEquals("全部时间", text(money, R.id.tv_money_account_time));
        assertEquals(2, count(list));

        // Once logged out, a reload reports that login is needed; with the server also stopped,
        // the next reload reports that loading failed.
        AppUtils.logout(RuntimeEnvironment.getApplication());
        settle();
        money.onPullDownToRefresh(null);
        settle();
        assertEquals("请先登录", toast());
        server.stop();
        money.onPullDownToRefresh(null);
        settle();
        assertEquals("加载数据失败", toast());
    }
}
