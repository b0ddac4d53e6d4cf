/*
 * Shows the user's messages in a paged pull-to-refresh list, lets the title bar's right button
 * mark them all read, and opens a message's detail on tap. loadMessages sends one page request,
 * and handleMessages parses the reply into the shared messages list that the adapter displays.
 * pageIndex advances only after an accepted page. Pull-down resets to page 1, which clears the
 * list, and pull-up asks for the next page. Success and failure both post message 1 to the handler
 * to end the refresh animation.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldalia.p2p.R;
import com.eldalia.p2p.AppConfig;
import com.eldalia.p2p.adapter.MessageCenterAdapter;
import com.eldalia.p2p.faq.HttpManager;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.model.ApiRequest;
import com.eldalia.p2p.model.Message2;
import com.eldalia.p2p.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Number of items requested per page.
     */
    private final int pageSize = 10;
    /**
     * Next page to request; it starts at 1, pull-down resets it to 1, and handleMessages
     * increments it only after an accepted response.
     */
    private int pageIndex = 1;
    private PullToRefreshListView listView;
    private MessageCenterAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private List<Message2> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        initViews();

        showLoadingDialog("加载中...");
        loadMessages(pageIndex);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending refresh-complete message so none reaches listView after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        initTitleBar(R.id.tb_message_center_title);
        getTitleBar().setRightButtonText("标为已读");
        getTitleBar().setRightButtonOnclickListener(this);

        listView = findViewById(R.id.lv_message_center_list);
        // BOTH lets the user pull down to reload and pull up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
        listView.getRefreshableView().setDividerHeight(2);
        listView.setOnRefreshListener(this);

        adapter = new MessageCenterAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageDetailActivity.class);
                // List positions are offset by one from the messages list, so row i shows
                // messages.get(i - 1).
                intent.putExtra("INTENT_MESSAGE", messages.get(i - 1));
                startActivity(intent);
            }
        });
    }

    /**
     * page is captured as final so the response handler knows which page it answers, whatever
     * pageIndex holds later.
     */
    private void loadMessages(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("pageIndex", page + "");
        params.put("pageSize", pageSize + "");
        ApiRequest messageRequest = new ApiRequest(AppConfig.getPageUrl("user/letterList"), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText(logTag, "getData onResponse : " + response.toJSONString());
                handleMessages(response, page);
                handler.sendEmptyMessage(1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logText(logTag, "getData onErrorResponse : " + error.getMessage());
                dismissLoadingDialog();
                handler.sendEmptyMessage(1);
            }
        });
        HttpManager.getInstance(this).addToRequestQueue(messageRequest);
    }

    private void handleMessages(JSONObject response, int page) {
        LogUtils.logText(logTag, "page : " + page);
        dismissLoadingDialog();
        // Only a response whose code is "000000" is parsed; any other code leaves the list and
        // pageIndex unchanged and shows nothing.
        if ("000000".equals(response.getString("code"))) {
            // Page 1 replaces the list and later pages append to it. For example, two pull-ups
            // after the first load request pages 2 and then 3, for up to 30 items.
            if (page == 1)
                messages.clear();
            JSONArray jsonArray = response.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Message2 message = new Message2();
                message.setId(jsonObject.getString("id"));
                message.setContent(jsonObject.getString("content"));
                message.setSendTime(jsonObject.getString("sendTime"));
                message.setTitle(jsonObject.getString("title"));
                message.setStatus(jsonObject.getString("status"));
                messages.add(message);
            }
            pageIndex++;
            adapter.notifyDataSetChanged();
        }
    }

    private void markAllRead() {
        showLoadingDialog("正在标记中...");
        // Sends no parameters. On an accepted reply, every loaded message is set to status "YD"
        // locally instead of being reloaded.
        ApiRequest markReadRequest = new ApiRequest(AppConfig.getPageUrl("user/markLetterRead"), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.logText(logTag, "markRead onResponse : " + response.toJSONString());
                dismissLoadingDialog();
                if ("000000".equals(response.getString("code"))) {
                    for (Message2 message : messages)
                        message.setStatus("YD");
                    adapter.notifyDataSetChanged();
                    showToast("标记已读成功");
                } else
                    showToast("标记已读失败," + response.getString("description"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logText(logTag, "markRead onErrorResponse : " + error.getMessage());
                dismissLoadingDialog();
                showToast("标记已读失败,请稍后再试");
            }
        });
        HttpManager.getInstance(this).addToRequestQueue(markReadRequest);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageIndex = 1;
        loadMessages(pageIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadMessages(pageIndex);
    }

    /**
     * Runs on the main thread and ends the list's refreshing state when it receives what == 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Call onRefreshComplete when the list has been refreshed.
                listView.onRefreshComplete();
            }
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_title_bar_right:
                markAllRead();
                break;
        }
    }

}
