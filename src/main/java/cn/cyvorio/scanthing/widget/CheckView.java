/*
 * Draws a fixed-size circular check box. When countable, it is filled and shows checkedNum
 * whenever that is not UNCHECKED; otherwise it is filled with a tick when checked. The two modes
 * keep separate state, so callers set countable first and then update either checkedNum or
 * checked; only those two setters redraw. Disabling halves the alpha.
 */
package cn.cyvorio.scanthing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 选择框：可计数时选中显示序号，否则显示对勾；不可用时变淡
 */
public class CheckView extends View {
    /** 未选中 */
    public static final int UNCHECKED = Integer.MIN_VALUE;
    /**
     * Side length in dp, converted with the screen density in onMeasure; onDraw then derives the
     * circle from the actual view width.
     */
    private static final int SIZE_DP = 24;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean countable;
    private boolean checked;
    private int checkedNum = UNCHECKED;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        strokePaint.setColor(0xFFFFFFFF);
        fillPaint.setColor(0xFF1E8AE8);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The tick lines are drawn with textPaint, so this stroke width sets the tick thickness.
        textPaint.setStrokeWidth(2 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to EXACTLY SIZE_DP * density whatever the parent asks; at
        // density 3 the view is 72 px square.
        int size = MeasureSpec.makeMeasureSpec((int) (SIZE_DP * density), MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }

    public void setCountable(boolean countable) {
        // Does not invalidate; the new mode shows on the next draw.
        this.countable = countable;
    }

    public boolean isCountable() {
        return countable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = getWidth() / 2f;
        // Inset by the 2dp stroke width so the outline stays inside the view: a 72 px view at
        // density 3 gives c = 36 and r = 30.
        float r = c - 2 * density;
        boolean on = countable ? checkedNum != UNCHECKED : checked;
        if (on) {
            canvas.drawCircle(c, c, r, fillPaint);
        }
        canvas.drawCircle(c, c, r, strokePaint);
        if (!on) {
            return;
        }
        if (countable) {
            // Subtracting the average of descent and ascent centres the digits vertically on c.
            canvas.drawText(String.valueOf(checkedNum), c, c - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        } else {
            // The tick is two segments meeting at (c - r/8, c + r/3): a short stroke from the left
            // and a longer one rising to the upper right.
            canvas.drawLine(c - r / 2, c, c - r / 8, c + r / 3, textPaint);
            canvas.drawLine(c - r / 8, c + r / 3, c + r / 2, c - r / 3, textPaint);
        }
    }
}
