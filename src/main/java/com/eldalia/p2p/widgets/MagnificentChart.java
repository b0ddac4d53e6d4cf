/*
 * Draws an asset ring chart. setChartItemsList stores the list and, while the animation state is
 * on, starts a one-second animator that moves progress from 0 to 1 and redraws on every step;
 * otherwise it draws the arcs at full length at once. onDraw fits a square ring into the view,
 * paints the background ring, then the item arcs end to end, then the amount text in the middle.
 * setMaxValue and setAmount redraw at once, while setAnimationState only changes what the next
 * setChartItemsList does.
 */
package com.eldalia.p2p.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.eldalia.p2p.R;
import com.eldalia.p2p.model.ChartItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产环形图
 */
// One arc per item, clockwise from the top, each item.getPercent() / maxValue of the ring, over a
// grey ring; the amount is written in the middle. With the animation state on, a new item list
// sweeps in from zero.
public class MagnificentChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private List<ChartItem> chartItems = new ArrayList<ChartItem>();
    /**
     * Divisor for each item's getPercent() in onDraw's sweep angle, so items are shares of this
     * value rather than of 100.
     */
    private int maxValue = 100;
    private boolean animationState = true;
    /** Share of each arc drawn so far, 0 to 1. */
    private float progress = 1;
    private String amount = "";

    public MagnificentChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartItemsList(List<ChartItem> chartItems) {
        this.chartItems = chartItems;
        if (animationState) {
            // A new animator is made on each call, so progress starts again at 0 and the new list
            // grows in from nothing.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(1000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            // Puts progress back to full in case an earlier animated list left it lower.
            progress = 1;
            invalidate();
        }
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setAnimationState(boolean animationState) {
        this.animationState = animationState;
    }

    public void setAmount(String amount) {
        this.amount = amount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits a centred square of the smaller side, and the oval is inset by half the
        // ring width because the stroke is centred on its edge. For a 400x300 view: size 300,
        // ringWidth 37.5, left (400-300+37.5)/2 = 68.75, top 18.75, an oval 262.5 wide whose
        // stroke spans x 50 to 350.
        float size = Math.min(getWidth(), getHeight());
        float ringWidth = size / 8;
        float left = (getWidth() - size + ringWidth) / 2;
        float top = (getHeight() - size + ringWidth) / 2;
        ringBounds.set(left, top, left + size - ringWidth, top + size - ringWidth);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(getResources().getColor(R.color.line));
        canvas.drawOval(ringBounds, paint);
        // Each arc begins where the previous one ended, so the items follow one another around the
        // ring.
        float startAngle = -90;
        for (ChartItem item : chartItems) {
            float sweepAngle = item.getPercent() / maxValue * 360 * progress;
            paint.setColor(item.getColor());
            canvas.drawArc(ringBounds, startAngle, sweepAngle, false, paint);
            startAngle += sweepAngle;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.name));
        paint.setTextSize(size / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text sits centred on the view's middle.
        canvas.drawText(amount, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2,
                paint);
    }
}
