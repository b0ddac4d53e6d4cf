/*
 * A custom title bar made of a centre title, an image button on the left and a text button on the
 * right, inflated from one layout. Each setter passes its value or listener straight to the
 * matching child view.
 */
package com.eldalia.p2p.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldalia.p2p.R;

/**
 * 自定义Title bar.
 */
public class TitleBar extends RelativeLayout{
    private TextView titleView;
    private ImageButton leftButton;
    private Button rightButton;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views to the bar. This lets the
        // following findViewById calls search the bar's own children.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this);
        titleView = findViewById(R.id.tv_title_bar_title);
        leftButton = findViewById(R.id.btn_title_bar_left);
        rightButton = findViewById(R.id.btn_title_bar_right);
    }

    /**
     * The int overloads take a string or drawable resource ID, not text.
     */
    public void setTitle(int res) {
        titleView.setText(res);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftButtonImage(int res) {
        leftButton.setImageResource(res);
    }

    /**
     * The listener type is View.OnClickListener, which this class inherits as a member type.
     */
    public void setLeftButtonOnclickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setRightButtonText(int res) {
        rightButton.setText(res);
    }

    public void setRightButtonOnclickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
