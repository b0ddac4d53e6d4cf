package com.eldalia.p2p.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件
 */
// A square 3x3 grid of dots. A finger going down and moving adds each dot it touches to the
// pattern, at most once; lifting it reports the pattern. The drawn dots and the path are blue
// while drawing or when correct, red when wrong.
public class LockPatternView extends View {

    /**
     * 点阵中的一个点
     */
    // toString() gives "(row,column)", so a pattern's List.toString() reads
    // "[(0,0), (0,1), (1,1), (2,2)]": the text that is hashed and stored as the lock password.
    public static class PatternCell {
        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    /** 显示模式 */
    public enum DisplayMode {
        /** 绘制中或密码正确 */
        Correct,
        /** 密码错误 */
        Wrong
    }

    /** 手势绘制监听 */
    public interface PatternListener {
        /** 开始绘制（第一个点被选中） */
        void onPatternStart();

        /** 绘制被取消 */
        void onPatternCleared();

        /** 选中了一个点 */
        // pattern holds every dot chosen so far
        void onPatternCellAdded(List<PatternCell> pattern);

        /** 手指抬起, 绘制完成 */
        void onPatternDetected(List<PatternCell> pattern);
    }

    private static final int COLOR_DOT = 0xFFBDBDBD;
    private static final int COLOR_CORRECT = 0xFF1E7BE0;
    private static final int COLOR_WRONG = Color.RED;

    /** One cell object per dot, so the pattern can be searched with contains. */
    private final PatternCell[][] cells = new PatternCell[3][3];
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean tactileFeedbackEnabled = false;
    /** True from the first dot until the finger is lifted */
    private boolean inProgress = false;
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                cells[row][column] = new PatternCell(row, column);
            }
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    /** 选中一个点时是否振动 */
    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** 清除已绘制的手势 */
    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                addCellAt(fingerX, fingerY);
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(fingerX, fingerY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds the dot under (x, y) unless there is none or it is already in the pattern. */
    private void addCellAt(float x, float y) {
        float cellSize = getWidth() / 3f;
        int column = (int) (x / cellSize);
        int row = (int) (y / cellSize);
        if (x < 0 || y < 0 || row > 2 || column > 2) {
            return;
        }
        // Only the inner part of a cell counts, so a diagonal stroke does not catch its neighbours.
        float dx = x - centerOf(column);
        float dy = y - centerOf(row);
        if (dx * dx + dy * dy > cellSize * cellSize * 0.09f) {
            return;
        }
        PatternCell cell = cells[row][column];
        if (pattern.contains(cell)) {
            return;
        }
        if (!inProgress) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        }
        invalidate();
    }

    /** x or y of the centre of a column or row */
    private float centerOf(int index) {
        return (index + 0.5f) * getWidth() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellSize = getWidth() / 3f;
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        // 连线: through the chosen dots in order, then on to the finger while drawing
        linePaint.setColor(color);
        linePaint.setStrokeWidth(cellSize * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell from = pattern.get(i - 1);
            PatternCell to = pattern.get(i);
            canvas.drawLine(centerOf(from.column), centerOf(from.row),
                    centerOf(to.column), centerOf(to.row), linePaint);
        }
        if (inProgress && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerOf(last.column), centerOf(last.row), fingerX, fingerY, linePaint);
        }

        // 点: grey, larger and in the mode colour once chosen
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean chosen = pattern.contains(cells[row][column]);
                dotPaint.setColor(chosen ? color : COLOR_DOT);
                canvas.drawCircle(centerOf(column), centerOf(row),
                        cellSize * (chosen ? 0.15f : 0.1f), dotPaint);
            }
        }
    }
}
