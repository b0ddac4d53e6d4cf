/*
 * Shows one message that MessageCenterActivity passes as a parcelable extra under
 * "INTENT_MESSAGE", filling the title, send time and content views.
 */
package com.eldalia.p2p.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.Message2;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

public class MessageDetailActivity extends BaseActivity {

    private TextView titleView, dateView, contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        initViews();

        showMessage();
    }

    private void initViews() {
        initTitleBar(R.id.tb_message_detail_title);
        titleView = findViewById(R.id.tv_message_detail_title);
        dateView = findViewById(R.id.tv_message_detail_date);
        contentView = findViewById(R.id.tv_message_detail_content);
    }

    private void showMessage() {
        // Reads the extra set by the message list; initViews must already have bound the views.
        Message2 message = getIntent().getParcelableExtra("INTENT_MESSAGE");
        LogUtils.logText(logTag, "message : " + message.toString());
        titleView.setText(message.getTitle());
        dateView.setText(message.getSendTime());
        contentView.setText(message.getContent());
    }

}
