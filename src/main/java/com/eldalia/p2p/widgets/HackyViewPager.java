/*
 * A ViewPager whose two touch handlers catch the IllegalArgumentException that ViewPager's
 * multi-touch handling can throw while a page is being zoomed, and report the event as not handled
 * instead of crashing.
 */
package com.eldalia.p2p.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 用于PhotoView的ViewPager：缩放时ViewPager处理多点触摸会抛出IllegalArgumentException
 * (pointerIndex out of range)，这里吞掉该异常.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event with the child page, so the zooming view keeps
            // getting the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
