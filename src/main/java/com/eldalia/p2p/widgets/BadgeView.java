/*
 * Frame that centres an image and lays a small red dot over its top-right corner. setContentImage
 * sets the image and setTip shows or hides the dot, which starts hidden.
 */
package com.eldalia.p2p.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 带红点提示的图标
 */
public class BadgeView extends FrameLayout {

    private final ImageView contentView;
    private final View tipView;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new ImageView(context);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // Converts 8dp to pixels; at density 3.0 the dot is 24 px wide and 24 px high.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        tipView = new View(context);
        // setBackgroundDrawable is the older name of setBackground and is available on every API
        // level.
        tipView.setBackgroundDrawable(dot);
        // GONE rather than INVISIBLE, though the dot's fixed size leaves the layout the same
        // either way.
        tipView.setVisibility(View.GONE);
        addView(tipView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
    }

    public void setContentImage(int res) {
        contentView.setImageResource(res);
    }

    public void setTip(boolean tip) {
        tipView.setVisibility(tip ? View.VISIBLE : View.GONE);
    }
}
