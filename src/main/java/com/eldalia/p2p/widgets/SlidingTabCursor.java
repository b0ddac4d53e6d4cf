/*
 * Draws a filled bar one tab wide under a row of tabs and slides it as scrolling reports progress.
 * The caller passes each page position and offset to scrollToTab. The bar is redrawn only when
 * either value changes.
 */
package com.eldalia.p2p.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用于显示一个tab状游标的滑动view.
 */
public class SlidingTabCursor extends View{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Divides the measured width in onMeasure. It must be set before measuring to take effect.
     */
    private int tabCount = 4;
    private int tabPosition = 0;
    private float viewWidth = 0;
    /**
     * Any value from setTabWidth is overwritten on the next measure with viewWidth / tabCount.
     */
    private float tabWidth = 0;
    private float positionOffset = 0;

    public SlidingTabCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabCount(int count) {
        this.tabCount = count;
    }

    public void setTabWidth(float width) {
        this.tabWidth = width;
    }

    /**
     * Redraws only when the position or the offset changes.
     */
    public void scrollToTab(int tabPosition, float positionOffset) {
        if (tabPosition != this.tabPosition || positionOffset != this.positionOffset) {
            this.tabPosition = tabPosition;
            this.positionOffset = positionOffset;
            invalidate();
        }
    }

    public void setTabColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // For example, a width of 1080 with 4 tabs gives 270 per tab.
        tabWidth = viewWidth / tabCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Position plus offset gives the left edge. For example, with tab 1, offset 0.5 and a tab
        // width of 270, the bar spans 405 to 675. It stays within the vertical padding.
        final float tabStartX = tabWidth * (tabPosition + positionOffset);
        final float tabEndX = tabStartX + tabWidth; 
        canvas.drawRect(tabStartX, getPaddingTop(), tabEndX, getHeight() - getPaddingBottom(), paint);
    }
}
