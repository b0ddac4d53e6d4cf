package com.eldalia.p2p.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下两页的拖拽布局，放两个子View，每个占满整个布局. 第一页内容到底后继续上拉进入第二页
 * (并通知NextPageListener)，第二页内容在顶部时下拉回到第一页.
 */
public class DragLayout extends ViewGroup {

    /**
     * 进入第二页的监听.
     */
    public interface NextPageListener {
        void onNextPage();
    }

    private final Scroller scroller;
    private final int touchSlop;
    private NextPageListener nextPageListener;
    /**
     * 0 shows the first child, 1 the second; the layout rests at scrollY = currentPage * height.
     */
    private int currentPage = 0;
    private boolean dragging = false;
    private float downX;
    private float downY;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNextPageListener(NextPageListener listener) {
        this.nextPageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        // The pages are stacked: the second starts right below the first.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // Keeps the current page in place when the height changes (e.g. the soft keyboard).
        if (!dragging && scroller.isFinished()) {
            scrollTo(0, currentPage * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child takes the touch; returning true keeps the moves coming.
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                } else {
                    // Follows the finger, kept between the two pages.
                    int y = currentPage * getHeight() + (int) (downY - ev.getY());
                    scrollTo(0, Math.max(0, Math.min(getHeight(), y)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A drag over a sixth of the height turns the page, a shorter one springs back.
                    int offset = getScrollY() - currentPage * getHeight();
                    if (Math.abs(offset) > getHeight() / 6) {
                        showPage(offset > 0 ? 1 : 0);
                    } else {
                        showPage(currentPage);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A vertical move past the touch slop starts a drag: upwards on the first page when its content
     * can not scroll further down, downwards on the second page when its content is at the top.
     */
    private void checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(dx)) {
            return;
        }
        if ((currentPage == 0 && dy < 0) || (currentPage == 1 && dy > 0)) {
            View page = getChildAt(currentPage);
            int direction = dy < 0 ? 1 : -1;
            int x = (int) ev.getX() - page.getLeft();
            int y = (int) ev.getY() + getScrollY() - page.getTop();
            if (!canScroll(page, direction, x, y)) {
                dragging = true;
                scroller.abortAnimation();
                // The drag is measured from here, so the page does not jump by the slop.
                downY = ev.getY();
            }
        }
    }

    /**
     * Whether the view under (x, y) (in v's coordinates), or one of its descendants there, can
     * still scroll vertically in the direction (1 down, -1 up).
     */
    private boolean canScroll(View v, int direction, int x, int y) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + group.getScrollX() - child.getLeft();
                int cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cx < child.getWidth()
                        && cy >= 0 && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scrolls to the page; coming from the first page to the second tells the listener.
     */
    private void showPage(int page) {
        boolean nextPage = currentPage == 0 && page == 1;
        currentPage = page;
        scroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY());
        invalidate();
        if (nextPage && nextPageListener != null) {
            nextPageListener.onNextPage();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
