/*
 * Shows a list of investment filter options in a popup sized to 45% of the screen width. The
 * caller passes display strings to setItems and registers an OnItemChosenListener. Each tap
 * reports only the position of the item. The popup does not close itself on a tap. It can be
 * closed by an outside touch or by the caller.
 */
package com.eldalia.p2p.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldalia.p2p.R;
import com.eldalia.p2p.adapter.FiltratePopupAdapter;

/**
 * 投资筛选popup窗口.
 */
public class FiltratePopupWindow extends PopupWindow {
	private Context context;
	private ListView listView;
	private String[] items;
	private OnItemChosenListener listener;

    public FiltratePopupWindow(Context context) {
        this(context, null);
    }

    public FiltratePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_investment_filtrate_popup_window, null);
        listView = contentView.findViewById(R.id.lv_investment_filtrate_popup_window_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The listener gets only the index into the items array. Any mapping to a filter value
            // belongs to the listener.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (listener != null) {
                    listener.onItemChosen(position);
                }
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width is 45% of the screen, for example (int) (0.45 * 1080) = 486 pixels. This
        // positive width is what lets the RIGHT gravity offset in showAt take effect.
        setWidth((int) (0.45 * metrics.widthPixels));
        setHeight(LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // The background is a drawable resource. It provides the popup's look and lets an outside
        // touch dismiss it.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_filtrate_popupwindow));
        setContentView(contentView);
    }

    public void setItems(String[] items) {
        this.items = items;
        // A new adapter is built on each call, so the list shows only the latest array.
        listView.setAdapter(new FiltratePopupAdapter(context, this.items));
    }

    public void showAt(View anchor, int gravity) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Gravity.RIGHT aligns the window's right edge with the screen's right edge. For example,
        // 1080 - 486 gives an offset of 594. Any other gravity keeps the left edge at the anchor.
        int xoffset = Gravity.RIGHT == gravity && getWidth() > 0 ? displayMetrics.widthPixels - getWidth() : 0;
        // The popup opens 8 pixels below the anchor's bottom edge.
        showAsDropDown(anchor, xoffset, 8);
    }

    public void setOnItemChosenListener(OnItemChosenListener l) {
        this.listener = l;
    }

    /**
     * Interface for fragment or activity using this component to do some operation on each item
     * chosen.
     */
    public interface OnItemChosenListener {

        void onItemChosen(int position);
    }
}
