/*
 * Makes a ListView report a height that fits all of its rows instead of scrolling on its own.
 */
package com.eldalia.p2p.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度展开到全部行的ListView，用于可滚动的页面中（如项目详情第二页的投资记录），自身不滚动.
 */
public class CustBottomListView extends ListView {

    public CustBottomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size makes the list measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is used because the top two bits of a measure spec hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
