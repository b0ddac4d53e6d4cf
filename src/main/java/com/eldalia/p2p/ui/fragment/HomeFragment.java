/*
 * Home screen: it loads the "index" page once and fills three areas from the reply. The data2
 * array becomes rotating ad pages with one dot per page, data holds two totals shown in short
 * money form, and the first entry of data1 becomes the featured bid. The request is tagged with
 * the fragment, so BaseFragment cancels it on destroy. A handler runnable advances the ad pager
 * every 3 seconds, and page callbacks keep the dots and the next index in step with it. The buy
 * button opens login when no user is signed in; otherwise it opens the bid's detail screen with
 * the values saved from the reply.
 */
package com.eldalia.p2p.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.ERongApp;
import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.AdPagerAdapter;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.ui.activity.LoginActivity;
import com.eldalia.p2p.ui.activity.ProjectDetailActivity;
import com.eldalia.p2p.ui.activity.WebActivity;
import com.eldalia.p2p.ui.base.BaseFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Title: HomeFragment
 * Usage: com.eldalia.p2p.ui.fragment.HomeFragment
 */
public class HomeFragment extends BaseFragment {

    /**
     * Runs autoScrollRunnable; all of its callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();
    private ViewPager adPager;
    private List<View> adViews = new ArrayList<>();
    private LinearLayout dotsLayout;
    /**
     * The dot that is currently highlighted, which selectDot resets before it highlights a new
     * one.
     */
    private int currentDotIndex = 0;
    /**
     * The page the next rotation tick shows; it stays within 0 to adViews.size() - 1.
     */
    private int currentAdIndex = 0;

    private TextView dealAmountText;
    private TextView earningsText;

    private TextView titleText;
    private TextView rateText;
    private TextView termText;
    private TextView amountText;
    private TextView peopleText;
    private Button buyButton;
    private String bidId;
    private String bidName;
    private String bidStatus;
    /**
     * Never changed in this class; it is passed to the detail screen as is.
     */
    private String paymentType = "YCFQ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here, after onCreateView has found every view that the reply handler writes to.
        loadHomeData();
    }

    @Override
    public void onDestroy() {
        // Stops the rotation, so no tick runs after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews(View content) {
        adPager = content.findViewById(R.id.vp_fragment_home_ad);
        dealAmountText = content.findViewById(R.id.tv_fragment_home_deal);
        earningsText = content.findViewById(R.id.tv_fragment_home_earnings);
        titleText = content.findViewById(R.id.tv_fragment_home_title);
        rateText = content.findViewById(R.id.tv_fragment_home_rate);
        termText = content.findViewById(R.id.tv_fragment_home_term);
        amountText = content.findViewById(R.id.tv_fragment_home_amount);
        peopleText = content.findViewById(R.id.tv_fragment_home_people);
        buyButton = content.findViewById(R.id.btn_fragment_home_buy);
        dotsLayout = content.findViewById(R.id.ll_fragment_home_dots);
        buyButton.setOnClickListener(this);
    }

    private void loadHomeData() {
        ApiRequest apiRequest = new ApiRequest(AppConfig.getPageUrl("index")
                , null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText(logTag, "getData onResponse : " + response.toJSONString());
                handleIndexResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logText(logTag, "getData onResponse : " + error.getMessage());
            }
        });
        // The tag lets BaseFragment.onDestroy cancel this request through cancelAll(this).
        apiRequest.setTag(this);
        HttpManager.getInstance(getActivity()).addToRequestQueue(apiRequest);
    }

    private void handleIndexResponse(JSONObject response) {
        // Any code other than "000000" leaves the screen unchanged; errors are only logged.
        if ("000000".equals(response.getString("code"))) {
            showAds(response.getJSONArray("data2"));
            showAmounts(response.getJSONObject("data"));
            showBidInfo(response.getJSONArray("data1"));
        }
    }

    private void showAds(JSONArray adArray) {
        // A recreated view loads again: the pages and the rotation start anew.
        adViews.clear();
        currentAdIndex = 0;
        handler.removeCallbacks(autoScrollRunnable);
        // With no ads, a single placeholder page and its dot are added instead, so the pager
        // always has at least one page.
        if (adArray != null && adArray.size() > 0) {
            for (int i = 0; i < adArray.size(); i++) {
                JSONObject item = adArray.getJSONObject(i);
                String imageUrl = AppConfig.getFullUrl(item.getString("advImg"));
                String linkUrl = item.getString("advUrl");
                ImageView view = new ImageView(getActivity());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each view keeps its own link in its tag, which the shared click listener reads
                // back; a view with an empty link gets no listener.
                view.setTag(linkUrl);
                if (!TextUtils.isEmpty(linkUrl)) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = (String) v.getTag();
                            Intent intent = new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("INTENT_URL", url);
                            startActivity(intent);
                        }
                    });
                }
                // The default image shows while the ad loads and stays if loading fails.
                HttpManager.getInstance(getActivity()).getImageLoader().get(imageUrl, ImageLoader.getImageListener(view, R.drawable.ad_default, R.drawable.ad_default));
                adViews.add(view);
                addDot();
            }
        } else {
            ImageView view = new ImageView(getActivity());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setImageResource(R.drawable.ad_default);
            adViews.add(view);
            addDot();
        }
        adPager.setAdapter(new AdPagerAdapter(adViews));
        adPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The dot moves with the page while it scrolls, not only once a page is settled.
                selectDot(position);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the rotation in step after a user swipe: the next tick starts from the
                // page the user chose.
                currentAdIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selectDot(0);
        // Only one rotation loop runs, because any earlier one was removed at the top of this
        // method.
        handler.post(autoScrollRunnable);
    }

    private void addDot() {
        ImageView dot = new ImageView(getActivity());
        dot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));
        dot.setImageResource(R.drawable.ic_dot_default);
        dot.setPadding(8, 0, 0, 0);
        dotsLayout.addView(dot);
    }

    private void selectDot(int position) {
        // The old dot is reset before the new one is lit; the null checks let a position with no
        // dot do nothing.
        ImageView dot = (ImageView) dotsLayout.getChildAt(currentDotIndex);
        if (dot != null) {
            dot.setImageResource(R.drawable.ic_dot_default);
        }
        dot = (ImageView) dotsLayout.getChildAt(position);
        if (dot != null) {
            dot.setImageResource(R.drawable.ic_dot_select);
        }
        currentDotIndex = position;
    }

    private void showAmounts(JSONObject amounts) {
        // Parsed from strings as BigDecimal, so the totals keep their exact decimal digits.
        BigDecimal totalMoney = new BigDecimal(amounts.getString("totleMoney"));
        BigDecimal userEarnMoney = new BigDecimal(amounts.getString("userEarnMoney"));
        dealAmountText.setText(formatMoney(totalMoney));
        earningsText.setText(formatMoney(userEarnMoney));
    }

    /**
     * Values of 100000000 or more are shown in 亿 and values of 10000 or more in 万, each with 2
     * decimals rounded half up. For example 123456789 gives "1.23亿", 56789 gives "5.68万", and 9999
     * gives "9999".
     */
    private String formatMoney(BigDecimal money) {
        String result;
        BigDecimal unit = new BigDecimal(100000000);
        if (money.compareTo(unit) >= 0) {
            result = money.divide(unit, 2, RoundingMode.HALF_UP) + "亿";
        } else {
            unit = new BigDecimal(10000);
            if (money.compareTo(unit) >= 0) {
                result = (money.divide(unit, 2, RoundingMode.HALF_UP)) + "万";
            } else {
                result = money + "";
            }
        }
        return result;
    }

    private void showBidInfo(JSONArray infoArray) {
        if (infoArray != null && infoArray.size() > 0) {
            JSONObject info = infoArray.getJSONObject(0);
            bidName = info.getString("bidTitle");
            bidId = info.getString("id");
            bidStatus = info.getString("status");
            titleText.setText(bidName);
            buyButton.setEnabled(true);
            String rate = info.getString("rate");
            // The decimal rate becomes a percent string: "0.1250" becomes "1250", and then
            // "12.50%".
            rate = rate.replace("0.", "");
            rate = rate.substring(0, 2) + "." + rate.substring(2, rate.length()) + "%";
            rateText.setText(rate);
            // cycle is shown as a number of days, tbMinAmount in 元 and tbCount as a count of
            // people.
            termText.setText(info.getIntValue("cycle") + "天");
            amountText.setText(info.getString("tbMinAmount") + "元");
            peopleText.setText(info.getIntValue("tbCount") + "人");
        } else {
            // With no bid, the button is disabled and greyed out.
            buyButton.setEnabled(false);
            buyButton.setBackgroundColor(getResources().getColor(R.color.freeze));
        }
    }

    /**
     * Reached only once a bid has loaded: the buy button stays disabled until then.
     */
    public void openProjectDetail() {
        Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
        intent.putExtra("INTENT_BID_ID", bidId);
        intent.putExtra("INTENT_BID_NAME", bidName);
        intent.putExtra("INTENT_JUMP_FLAG", 1);
        intent.putExtra("INTENT_BID_STATUS", bidStatus);
        intent.putExtra("INTENT_BID_PAYMENT_TYPE", paymentType);
        intent.putExtra("INTENT_INVEST_FLAG", 0);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_fragment_home_buy:
                // A visitor who is not signed in goes to login with jump flag 99 instead of to the
                // bid.
                if (ERongApp.getInstance().getCurrentUser() == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("INTENT_JUMP_FLAG", 99);
                    startActivity(intent);
                } else {
                    openProjectDetail();
                }
                break;
        }
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the current index, then advances and wraps. With 3 ads the pages go 0, 1, 2,
            // 0, and so on; with 1 ad the index goes from 0 to 1 and back to 0 at once.
            adPager.setCurrentItem(currentAdIndex);
            currentAdIndex++;
            if (currentAdIndex == adViews.size()) {
                currentAdIndex = 0;
            }
            handler.postDelayed(this, 3000);
        }
    };
}
