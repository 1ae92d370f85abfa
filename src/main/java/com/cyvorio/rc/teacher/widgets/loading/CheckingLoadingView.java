/*
 * Draws a circular grading animation in stages chosen by drawState, with animatedValue as the
 * parameter for each stage that onDraw reads. Callers first push progress through setStepOne,
 * which repaints a percentage ring with spinning arcs. startCheckAnimation then shrinks the inner
 * white disc over 300 ms and chains a 300 ms expand-and-settle of the coloured disc. The end of
 * that chain starts startScoreAnimation, a 400 ms ripple that shows the score, ranking line and
 * change badge before calling AnimationEndListener. Every radius and rectangle comes from
 * onSizeChanged, so drawing needs a laid-out view, and score, ranking and badge data must be set
 * before the score stage.
 */
package com.cyvorio.rc.teacher.widgets.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 习题检测动画view
 */
public class CheckingLoadingView extends View {

    /**
     * Reused destination box for the check bitmap; it is recentred on the view each frame, so
     * drawing the check allocates nothing.
     */
    protected RectF bitmapRect = new RectF();
    private int fillColor; // 前景色颜色
    private int progressColor; // 进度颜色
    // 文字
    private int textColor; // 文字颜色
    private float textSize; // 文字大小
    private boolean boldText;//文字是否加粗
    private boolean boldUnit;//单位是否加粗

    private int unitColor; // 文字颜色
    private float unitTextSize; // 文字大小
    private float innerStrokeWidth;
    // 圆环的宽度
    private float progressStrokeWidth; // 内部进度条的宽度
    /**
     * Progress value that maps to 100 percent and to the full sweepAngle; defaults to 100.
     */
    private int max; // 最大进度
    /**
     * Arc angles are in degrees, measured clockwise from the 3 o'clock direction as Canvas.drawArc
     * uses them, so the default 90 starts the progress ring at the bottom.
     */
    private float startAngle;
    private float sweepAngle;
    // 画笔
    private Paint backgroundPaint;
    private Paint whitePaint;
    private Paint numberPaint; // 数字
    private Paint unitPaint; // %
    private Paint progressPaint;
    private Paint haloInnerPaint; // 内光圈
    private Paint haloOuterPaint; // 外光圈
    private Paint strokePaint;// 旋转圆环
    private Paint circlePaint;// 小圆
    // 圆心
    private int centerPoint;
    // 旋转弧的起始角度
    private int arcAngle1 = 10;
    /**
     * The two spinning arcs start 180 degrees apart (10 and 190) and advance by the same step, so
     * they stay on opposite sides of the ring.
     */
    private int arcAngle2 = 190;
    /**
     * One dp converted by UIUtils; used both as the spinner stroke and as the inset of the spinner
     * rectangles.
     */
    private int strokeWidth; // 想要的线宽
    private int outerRadius;
    private int innerRadius;
    // 光圈半径
    private int haloOuterRadius;
    private int haloInnerRadius;
    // 圆角弧形
    private RectF outerArcRect;
    private RectF innerArcRect;
    /**
     * The wider of the progress and inner strokes, set in onSizeChanged and subtracted from every
     * radius so strokes stay inside the view edge.
     */
    private float strokeWidthMax;
    private Bitmap checkBitmap = null;
    private Bitmap checkUpBitmap = null;
    private Bitmap checkDownBitmap = null;
    private RectF clipRect;
    // 进度弧形区域
    private RectF progressRect;
    /**
     * percent and percentText are recomputed from progress on every text draw; the fields only
     * hold the last computed value.
     */
    private int percent;
    private String percentText;
    // 分数
    private int score;
    // 超越百分比
    private int overPercent;
    // 分数变化值
    private int upScore;
    // 分数是否增长
    private boolean isUp;
    // 地区
    private String local;
    // 动画过程值
    private float animatedValue = 1;
    // 半径
    private int circleRadius;
    // 动画结束监听器
    private AnimationEndListener animationEndListener;
    private int progress;
    /**
     * Null until a step method runs, and while it is null onDraw matches no branch and draws
     * nothing of its own. animatedValue depends on this state: it falls from 1 to 0 in STEP_THREE,
     * goes 1 to 1.6 to 1.2 in STEP_FOUR and rises from 1 to 3 in STEP_SIX.
     */
    private DrawState drawState;

    public CheckingLoadingView(Context context) {
        this(context, null);
    }

    public CheckingLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads style attributes, then decodes bitmaps and builds paints; the paints must be built
     * after the reads because they copy these colours and sizes.
     */
    public CheckingLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by raw index into the R.styleable.XRoundProgressBar array rather
        // than by the generated named constants, so each index must match that array's order.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.XRoundProgressBar, defStyle, 0);
        fillColor = ta.getColor(0, 0);
        progressColor = ta.getColor(1, 0);
        textColor = ta.getColor(4, 0);
        // getDimension returns pixels, so the fallback sizes of 15 and 10 are raw pixels, not
        // scaled for screen density.
        textSize = ta.getDimension(5, 15);
        boldText = ta.getBoolean(6, false);
        boldUnit = ta.getBoolean(9, false);

        unitColor = ta.getColor(7, 0);
        unitTextSize = ta.getDimension(8, 10);
        innerStrokeWidth = ta.getDimension(2, 6);
        progressStrokeWidth = ta.getDimension(3, 10);
        max = ta.getInteger(10, 100);
        startAngle = ta.getFloat(15, 90);
        sweepAngle = ta.getFloat(16, 360);
        // Recycling releases the TypedArray, so every read must come before this call.
        ta.recycle();

        loadBitmaps();
    }

    private void loadBitmaps() {
        // Decoded once per view. The up bitmap's size also lays out the badge when the down bitmap
        // is drawn in its place.
        checkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.teaching_check_finish);
        checkUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.teaching_check_finish_up);
        checkDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.teaching_check_finish_down);
        initPaints();
    }

    /**
     * Only configures paints; geometry waits for onSizeChanged because it needs the measured size.
     */
    private void initPaints() {
        // 设置线宽
        strokeWidth = UIUtils.dip2px(1);
        strokePaint = new Paint();
        // All four spinner arcs share this 1dp round-capped stroke.
        strokePaint.setColor(getResources().getColor(R.color.color_white_50_trans));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        backgroundPaint = new Paint();
        whitePaint = new Paint();
        circlePaint = new Paint();
        haloInnerPaint = new Paint();
        haloOuterPaint = new Paint();
        progressPaint = new Paint();
        numberPaint = new Paint();
        unitPaint = new Paint();

        numberPaint.setStrokeWidth(0);
        numberPaint.setColor(textColor);
        numberPaint.setTextSize(textSize);
        if (boldText)
            numberPaint.setTypeface(Typeface.DEFAULT_BOLD);
        numberPaint.setAntiAlias(true);

        unitPaint.setStrokeWidth(0);
        unitPaint.setColor(unitColor);
        unitPaint.setTextSize(unitTextSize);
        if (boldUnit)
            unitPaint.setTypeface(Typeface.DEFAULT_BOLD);
        unitPaint.setAntiAlias(true);

        // The background disc is a fill drawn under the white disc, so only the ring between
        // outerRadius and innerRadius shows this colour.
        backgroundPaint.setColor(fillColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(innerStrokeWidth);
        backgroundPaint.setAntiAlias(true);
        // 内白环
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);

        // 小圆
        circlePaint.setColor(progressColor);
        // Also paints the revealed disc in the check stages; STEP_SIX and STEP_SEVEN later
        // overwrite the colour on this same paint.
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);

        // 外光圈
        haloOuterPaint.setColor(getResources().getColor(R.color.color_0dffffff));
        haloOuterPaint.setStyle(Paint.Style.FILL);
        haloOuterPaint.setAntiAlias(true);

        // 内光圈
        haloInnerPaint.setColor(getResources().getColor(R.color.color_0dffffff));
        haloInnerPaint.setStyle(Paint.Style.FILL);
        haloInnerPaint.setAntiAlias(true);

        // 外百环
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Round caps make both ends of the progress arc rounded, so even a very small sweep shows
        // as a dot.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Derives all drawing geometry from the new size. With width 400, strokeWidthMax 10 and dip2px
     * returning its argument: outerRadius is 200-5-55 = 140, innerRadius 115, haloOuterRadius 195,
     * haloInnerRadius 165, and progressRect spans 65 to 335.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outer spinner rectangle is inset by the 1dp stroke and the inner one by a further
        // 30dp, so the two pairs of arcs run on separate tracks.
        outerArcRect = new RectF(strokeWidth, strokeWidth, w - strokeWidth, h - strokeWidth);
        innerArcRect = new RectF(strokeWidth + UIUtils.dip2px(30), strokeWidth + UIUtils.dip2px(30), w - strokeWidth - UIUtils.dip2px(30), h - strokeWidth - UIUtils.dip2px(30));
        // 获取最大的圈环宽度
        strokeWidthMax = Math.max(progressStrokeWidth, innerStrokeWidth);
        // Width alone gives the centre for both x and y, so the layout expects a square view.
        centerPoint = getWidth() / 2; // 圆心
        // The int casts truncate, so each radius can be up to one pixel smaller than the exact
        // value.
        outerRadius = (int) (centerPoint - strokeWidthMax / 2 - UIUtils.dip2px(55));
        innerRadius = (int) (centerPoint - strokeWidthMax / 2 - UIUtils.dip2px(80));
        circleRadius = innerRadius;
        haloOuterRadius = (int) (centerPoint - strokeWidthMax / 2);
        haloInnerRadius = (int) (centerPoint - strokeWidthMax / 2 - UIUtils.dip2px(30));

        clipRect = new RectF();
        clipRect.set(strokeWidthMax / 2, strokeWidthMax / 2, getWidth() - strokeWidthMax / 2, getHeight() - strokeWidthMax / 2);

        // Inset by the full strokeWidthMax plus 55dp, which places the progress arc around the
        // background ring.
        progressRect = new RectF(strokeWidthMax + UIUtils.dip2px(55), strokeWidthMax + UIUtils.dip2px(55), getWidth() - strokeWidthMax - UIUtils.dip2px(55), getHeight() - strokeWidthMax - UIUtils.dip2px(55));
    }

    /**
     * 画遮盖物
     *
     * @param canvas
     */
    private void drawHalo(Canvas canvas) {
        // Outermost translucent halo; it is drawn first so every later layer paints over it.
        canvas.drawCircle(centerPoint, centerPoint, haloOuterRadius, haloOuterPaint);
    }

    /**
     * 画遮盖物
     *
     * @param canvas
     */
    private void drawHaloInner(Canvas canvas) {
        canvas.drawCircle(centerPoint, centerPoint, haloInnerRadius, haloInnerPaint);
    }

    /**
     * 画背景百环
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        // Filled disc; the white disc drawn after it leaves a ring of fillColor visible.
        canvas.drawCircle(centerPoint, centerPoint, outerRadius, backgroundPaint);
    }

    /**
     * 画内白环
     *
     * @param canvas
     */
    private void drawWhiteCircle(Canvas canvas) {
        canvas.drawCircle(centerPoint, centerPoint, innerRadius, whitePaint);
    }

    /**
     * 画圆环转动动画
     *
     * @param canvas
     */
    private void drawRotatingArcs(Canvas canvas) {
        // Draws four 40-degree arcs, two per track with the inner pair offset by 30 degrees, then
        // advances both angles by 10. The spin therefore moves one step per repaint and stops when
        // nothing requests a redraw.
        canvas.drawArc(outerArcRect, arcAngle1, 40, false, strokePaint);
        canvas.drawArc(outerArcRect, arcAngle2, 40, false, strokePaint);
        canvas.drawArc(innerArcRect, 30 + arcAngle1, 40, false, strokePaint);
        canvas.drawArc(innerArcRect, 30 + arcAngle2, 40, false, strokePaint);

        arcAngle1 += 10;
        arcAngle2 += 10;
        // Wraps past a full turn: 370 becomes 10, while exactly 360 is kept since it already
        // matches 0 on the circle.
        if (arcAngle1 > 360) {
            arcAngle1 -= 360;
        }
        if (arcAngle2 > 360) {
            arcAngle2 -= 360;
        }
    }

    /**
     * 画百分比以及%字样文本
     *
     * @param canvas
     */
    private void drawPercentText(Canvas canvas) {
        // For example, progress 37 with max 100 gives 37, and progress 1 with max 3 gives 33 after
        // the int cast truncates 33.33.
        percent = (int) (((float) progress / max) * 100);// 中间的进度百分比，先转换成float在进行除法运算，不然都为0
        percentText = percent + "";
        // Despite the names, percentTextSize is the width of the percent sign and
        // percentSymbolSize the width of the number; their sum lets the pair be centred as one run
        // of text.
        float percentTextSize = unitPaint.measureText("%");
        float percentSymbolSize = numberPaint.measureText(percentText);// 文字的长度
        float maxWidth = percentTextSize + percentSymbolSize;

        // Ascent is negative, so this sum is negative and subtracting half of it moves the
        // baseline down. With ascent -30 and descent 8 the sum is -22, and the baseline lands 11
        // pixels below the centre, which centres the glyphs vertically.
        float textHeight = numberPaint.ascent() + numberPaint.descent();

        canvas.drawText(percentText, (float) (centerPoint - maxWidth / 2), (float) (centerPoint - textHeight / 2), numberPaint); // 画出进度百分比
        // The sign is right-aligned to the end of the combined width, so it sits just after the
        // number even though it uses a different paint.
        canvas.drawText("%", (float) (centerPoint + maxWidth / 2 - percentTextSize), (float) (centerPoint - textHeight / 2), unitPaint); // 画出%
    }

    /**
     * 画外百环
     *
     * @param canvas
     */
    private void drawProgressArc(Canvas canvas) {
        // The sweep scales with progress: with sweepAngle 360, progress 25 and max 100 it draws 90
        // degrees from startAngle.
        canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, false, progressPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each branch paints its layers back to front, and the canvas is redrawn from scratch
        // every frame, so each branch builds the whole picture.
        if (drawState == DrawState.STEP_ONE) {
            drawHalo(canvas);
            drawHaloInner(canvas);
            drawBackground(canvas);
            drawWhiteCircle(canvas);
            // Drawing here also advances the spinner angles, so each STEP_ONE repaint rotates the
            // arcs.
            drawRotatingArcs(canvas);// 画第一步的动画效果
            drawPercentText(canvas);
            drawProgressArc(canvas);
        } else if (drawState == DrawState.STEP_TWO) {
            // Static frame shown while the check animator starts: the same layers minus the
            // spinner and the progress arc.
            drawHalo(canvas);
            drawHaloInner(canvas);
            drawBackground(canvas);
            drawWhiteCircle(canvas);
            drawPercentText(canvas);
        } else if (drawState == DrawState.STEP_THREE) {
            // animatedValue arrives rounded to one decimal, so it steps through exact bands. As it
            // falls, layers drop from the outside in: the outer halo below 0.8, the inner halo
            // below 0.6 and the background ring below 0.4.
            if (animatedValue >= 0.8) {
                drawHalo(canvas);
                drawHaloInner(canvas);
                drawBackground(canvas);
                canvas.drawCircle(centerPoint, centerPoint, circleRadius, circlePaint);
                // The white disc shrinks with animatedValue over the coloured disc, so the colour
                // spreads from the rim toward the centre.
                canvas.drawCircle(centerPoint, centerPoint, innerRadius * animatedValue, whitePaint);
                drawPercentText(canvas);
            } else if (animatedValue >= 0.6) {
                drawHaloInner(canvas);
                drawBackground(canvas);
                canvas.drawCircle(centerPoint, centerPoint, circleRadius, circlePaint);
                canvas.drawCircle(centerPoint, centerPoint, innerRadius * animatedValue, whitePaint);
                drawPercentText(canvas);
            } else if (animatedValue >= 0.4) {
                drawBackground(canvas);
                canvas.drawCircle(centerPoint, centerPoint, circleRadius, circlePaint);
                canvas.drawCircle(centerPoint, centerPoint, innerRadius * animatedValue, whitePaint);
                drawPercentText(canvas);
            } else if (animatedValue >= 0.2) {
                canvas.drawCircle(centerPoint, centerPoint, circleRadius, circlePaint);
                canvas.drawCircle(centerPoint, centerPoint, innerRadius * animatedValue, whitePaint);
                drawPercentText(canvas);
            } else if (animatedValue >= 0) {
                // Only the rounded values 0.1 and 0 reach this band, where the percentage text
                // gives way to the check bitmap.
                canvas.drawCircle(centerPoint, centerPoint, circleRadius, circlePaint);
                canvas.drawCircle(centerPoint, centerPoint, innerRadius * animatedValue, whitePaint);
                int bitmapWidth = checkBitmap.getWidth();
                int bitmapHeight = checkBitmap.getHeight();
                // Centres the bitmap at its native pixel size; integer halving can shift an
                // odd-sized bitmap by one pixel.
                bitmapRect.set(centerPoint - bitmapWidth / 2, centerPoint - bitmapHeight / 2,
                        centerPoint + bitmapWidth / 2, centerPoint + bitmapHeight / 2);
                canvas.drawBitmap(checkBitmap, null, bitmapRect, null);
            }
        } else if (drawState == DrawState.STEP_FOUR) {
            // The coloured disc scales with animatedValue, growing to 1.6 times circleRadius and
            // settling at 1.2, with the check kept on top.
            canvas.drawCircle(centerPoint, centerPoint, circleRadius * animatedValue, circlePaint);
            int bitmapWidth = checkBitmap.getWidth();
            int bitmapHeight = checkBitmap.getHeight();
            bitmapRect.set(centerPoint - bitmapWidth / 2, centerPoint - bitmapHeight / 2,
                    centerPoint + bitmapWidth / 2, centerPoint + bitmapHeight / 2);
            canvas.drawBitmap(checkBitmap, null, bitmapRect, null);
        } else if (drawState == DrawState.STEP_FIVE) {
            canvas.drawCircle(centerPoint, centerPoint, circleRadius, circlePaint);
            // These colour changes stay on the shared paints, so any later frame that reuses them
            // also draws white text.
            numberPaint.setColor(Color.WHITE);
            unitPaint.setColor(Color.WHITE);
            // Same centring as drawPercentText, with the score and the unit character in place of
            // the number and the percent sign.
            float percentTextSize = unitPaint.measureText("分");// 文字的长度
            float percentSymbolSize = numberPaint.measureText(score + "");// 文字的长度
            float maxWidth = percentTextSize + percentSymbolSize;

            float textHeight = numberPaint.ascent() + numberPaint.descent();

            canvas.drawText(score + "", (float) (centerPoint - maxWidth / 2), (float) (centerPoint - textHeight / 2), numberPaint); // 画出分数
            canvas.drawText("分", (float) (centerPoint + maxWidth / 2 - percentTextSize), (float) (centerPoint - textHeight / 2), unitPaint); // 画出"分"
        } else if (drawState == DrawState.STEP_SIX) {
            // animatedValue runs from 1 to 3. Up to 2 the expanding disc uses the translucent
            // resource colour; above 2 it turns transparent, so the ripple disappears for the last
            // half of its growth.
            if (animatedValue <= 2) {
                circlePaint.setColor(getResources().getColor(R.color.color_0dffffff));
            } else if (animatedValue <= 3) {
                circlePaint.setColor(Color.TRANSPARENT);
            }
            canvas.drawCircle(centerPoint, centerPoint, circleRadius * animatedValue, circlePaint);
            numberPaint.setColor(Color.WHITE);
            unitPaint.setColor(Color.WHITE);
            // Fixed 14dp unit size, which stays on unitPaint after this stage.
            unitPaint.setTextSize(UIUtils.dip2px(14));
            float percentTextSize = unitPaint.measureText("分");// 文字的长度
            float percentSymbolSize = numberPaint.measureText(score + "");// 文字的长度
            float maxWidth = percentTextSize + percentSymbolSize;

            float textHeight = numberPaint.ascent() + numberPaint.descent();

            canvas.drawText(score + "", (float) (centerPoint - maxWidth / 2), (float) (centerPoint - textHeight / 2), numberPaint); // 画出分数
            canvas.drawText("分", (float) (centerPoint + maxWidth / 2 - percentTextSize), (float) (centerPoint - textHeight / 2), unitPaint); // 画出"分"
            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setTextSize(UIUtils.dip2px(14));
            strokePaint.setColor(Color.WHITE);
            // The ranking sentence joins local and overPercent directly; a null local becomes the
            // text null through string concatenation.
            float percentTextsize = strokePaint.measureText("超过" + local + overPercent + "%的班级");// 文字的长度
            float percensize = strokePaint.ascent() + strokePaint.descent();
            // Centred horizontally. Since textHeight and percensize are negative, this baseline
            // sits below the score's baseline by half the score height plus half the ranking text
            // height.
            canvas.drawText("超过" + local + overPercent + "%的班级", (float) (centerPoint - (percentTextsize / 2)),
                    (float) (centerPoint - textHeight - percensize / 2), strokePaint); // 画出百分比排行

            // The badge is drawn only for a positive upScore; isUp alone chooses the up or the
            // down arrow.
            if (upScore > 0) {
                RectF growRect = new RectF();
                // The arrow box starts 2dp right of where the unit character begins, with its top
                // level with the top of the score digits, and uses the up bitmap's size for either
                // arrow.
                growRect.set((float) (centerPoint + maxWidth / 2 - percentTextSize) + UIUtils.dip2px(2), (float) (centerPoint + (textHeight / 2)),
                        (float) (centerPoint + maxWidth / 2 - percentTextSize) + checkUpBitmap.getWidth(),
                        (float) (centerPoint + (textHeight / 2)) + checkUpBitmap.getHeight());

                canvas.drawBitmap(isUp ? checkUpBitmap : checkDownBitmap, null, growRect, null);
                // The change value follows the arrow, with its baseline at nine tenths of the
                // bitmap height by integer division; a height of 25 gives 22.
                canvas.drawText(Math.abs(upScore) + "", (float) (centerPoint + maxWidth / 2 - percentTextSize) + checkUpBitmap.getWidth() + UIUtils.dip2px(2),
                        (float) (centerPoint + (textHeight / 2)) + 9 * checkUpBitmap.getHeight() / 10, unitPaint);

                Paint bounderPaint = new Paint();
                bounderPaint.setAntiAlias(true);
                bounderPaint.setStrokeWidth(1);
                bounderPaint.setStyle(Paint.Style.STROKE);
                bounderPaint.setColor(Color.WHITE);
                RectF boundRect = new RectF();
                float progressTextSize = unitPaint.measureText(Math.abs(upScore) + "");// 文字的长度
                // The outline wraps arrow and number with 2dp of vertical padding and 4dp of extra
                // width, and is drawn with 10dp corner radii.
                boundRect.set((float) (centerPoint + maxWidth / 2 - percentTextSize), (float) (centerPoint + (textHeight / 2) - UIUtils.dip2px(2)),
                        (float) (centerPoint + maxWidth / 2 - percentTextSize) + checkUpBitmap.getWidth() + progressTextSize + UIUtils.dip2px(4),
                        (float) (centerPoint + (textHeight / 2)) + checkUpBitmap.getHeight() + UIUtils.dip2px(2));
                canvas.drawRoundRect(boundRect, UIUtils.dip2px(10), UIUtils.dip2px(10), bounderPaint);
            }
        } else if (drawState == DrawState.STEP_SEVEN) {
            // Same ripple and layout as STEP_SIX, but the large number is the progress percentage
            // instead of the score, still followed by the score unit.
            if (animatedValue <= 2) {
                circlePaint.setColor(getResources().getColor(R.color.color_0dffffff));
            } else if (animatedValue <= 3) {
                circlePaint.setColor(Color.TRANSPARENT);
            }
            canvas.drawCircle(centerPoint, centerPoint, circleRadius * animatedValue, circlePaint);

            // Recomputed here because this branch does not call drawPercentText.
            percent = (int) (((float) progress / max) * 100);// 中间的进度百分比，先转换成float在进行除法运算，不然都为0
            percentText = percent + "";
            unitPaint.setTextSize(UIUtils.dip2px(14));
            unitPaint.setColor(Color.WHITE);
            numberPaint.setColor(Color.WHITE);
            float percentTextSize = unitPaint.measureText("分");// 文字的长度
            float percentSymbolSize = numberPaint.measureText(percentText);// 文字的长度
            float maxWidth = percentTextSize + percentSymbolSize;

            float textHeight = numberPaint.ascent() + numberPaint.descent();

            canvas.drawText(percentText, (float) (centerPoint - maxWidth / 2), (float) (centerPoint - textHeight / 2), numberPaint); // 画出进度百分比
            canvas.drawText("分", (float) (centerPoint + maxWidth / 2 - percentTextSize), (float) (centerPoint - textHeight / 2), unitPaint); // 画出"分"

            Paint strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setTextSize(UIUtils.dip2px(14));
            strokePaint.setColor(Color.WHITE);
            float percentTextsize = strokePaint.measureText("超过" + local + overPercent + "%的班级");// 文字的长度
            float percensize = strokePaint.ascent() + strokePaint.descent();
            canvas.drawText("超过" + local + overPercent + "%的班级", (float) (centerPoint - (percentTextsize / 2)),
                    (float) (centerPoint - textHeight - percensize / 2), strokePaint); // 画出百分比排行

            if (upScore > 0) {
                RectF growRect = new RectF();
                growRect.set((float) (centerPoint + maxWidth / 2 - percentTextSize) + UIUtils.dip2px(2), (float) (centerPoint + (textHeight / 2)),
                        (float) (centerPoint + maxWidth / 2 - percentTextSize) + checkUpBitmap.getWidth(),
                        (float) (centerPoint + (textHeight / 2)) + checkUpBitmap.getHeight());

                canvas.drawBitmap(isUp ? checkUpBitmap : checkDownBitmap, null, growRect, null);
                canvas.drawText(Math.abs(upScore) + "", (float) (centerPoint + maxWidth / 2 - percentTextSize) + checkUpBitmap.getWidth() + UIUtils.dip2px(2),
                        (float) (centerPoint + (textHeight / 2)) + 9 * checkUpBitmap.getHeight() / 10, unitPaint);

                Paint bounderPaint = new Paint();
                bounderPaint.setAntiAlias(true);
                bounderPaint.setStrokeWidth(1);
                bounderPaint.setStyle(Paint.Style.STROKE);
                bounderPaint.setColor(Color.WHITE);
                RectF boundRect = new RectF();
                float progressTextSize = unitPaint.measureText(Math.abs(upScore) + "");// 文字的长度
                boundRect.set((float) (centerPoint + maxWidth / 2 - percentTextSize), (float) (centerPoint + (textHeight / 2) - UIUtils.dip2px(2)),
                        (float) (centerPoint + maxWidth / 2 - percentTextSize) + checkUpBitmap.getWidth() + progressTextSize + UIUtils.dip2px(4),
                        (float) (centerPoint + (textHeight / 2)) + checkUpBitmap.getHeight() + UIUtils.dip2px(2));
                canvas.drawRoundRect(boundRect, UIUtils.dip2px(10), UIUtils.dip2px(10), bounderPaint);
            }
        }
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setStepOne(int progress) {
        // Switching to this state is what brings back the spinner and progress-ring frame.
        drawState = DrawState.STEP_ONE;
        // Clamps to 0..max (-5 becomes 0; 150 with max 100 becomes 100), then postInvalidate
        // requests a redraw, which also works from a non-UI thread.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * 检测动画
     */
    public synchronized void startCheckAnimation() {
        // Shows the static STEP_TWO frame first; a 300 ms linear animator from 1 to 0 then drives
        // STEP_THREE.
        drawState = DrawState.STEP_TWO;
        postInvalidate();
        ValueAnimator checkAnimator = ValueAnimator.ofFloat(1, 0);
        checkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean isFirstTrans = true;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 保留一位小数
                float value = (float) (Math.round(((Float) animation.getAnimatedValue()) * 10.0F) / 10.0);
                setStepThree(value);
                /** 进度条走完，平扩动画 */
                if (value == 0 && isFirstTrans) {
                    // Several late frames can round to 0, so this flag ensures the expansion
                    // animator starts only once.
                    isFirstTrans = false;
                    // Keyframes 1, 1.6 and 1.2 give an overshoot and a settle within one 300 ms
                    // linear run.
                    ValueAnimator anim = ValueAnimator.ofFloat(1, 1.6f, 1.2f);
                    //属性动画监听器，只是简单的实现了onAnimationUpdate方法
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            //获取当前动画的进度值，保留一位小数
                            float value = (float) (Math.round(((Float) animation.getAnimatedValue()) * 10.0F) / 10.0);
                            setStepFour(value);
                        }
                    });

                    anim.setDuration(300);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        // The chain continues to the score stage from the end callback of the
                        // expansion.
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //启动分数动画
                            startScoreAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.start();
                }
            }
        });
        //设置动画时间
        checkAnimator.setDuration(300);
        //设置动画的变化频率
        checkAnimator.setInterpolator(new LinearInterpolator());
        //启动动画
        checkAnimator.start();
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param value
     */
    public synchronized void setStepThree(float value) {
        drawState = DrawState.STEP_THREE;
        animatedValue = value;
        postInvalidate();
    }

    /**
     * 平扩动画
     *
     * @param value
     */
    public synchronized void setStepFour(float value) {
        drawState = DrawState.STEP_FOUR;
        animatedValue = value;
        postInvalidate();
    }

    /**
     * 显示分数动画
     */
    public synchronized void startScoreAnimation() {
        // STEP_FIVE shows the score on the plain coloured disc until the first animator update
        // switches the state to STEP_SIX.
        drawState = DrawState.STEP_FIVE;
        postInvalidate();
        // Unrounded values from 1 to 3 over 400 ms scale the ripple disc in onDraw.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 3);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setStepSix(value);
            }
        });
        //设置动画时间
        animator.setDuration(400);
        //设置动画的变化频率
        animator.setInterpolator(new LinearInterpolator());

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the animation ends, so it can be set any time before
                // then; with none set, the end passes silently.
                if (animationEndListener != null)
                    animationEndListener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //启动动画
        animator.start();
    }

    /**
     * 设置分数
     */
    public void setScore(int score) {
        // This and the following setters store values without a redraw. They show in the next
        // STEP_FIVE to STEP_SEVEN frame, so they must be set before startScoreAnimation to appear
        // from its first frame.
        this.score = score;
    }

    /**
     * 设置超越百分比
     */
    public void setOverPercent(int overPercent) {
        this.overPercent = overPercent;
    }

    /**
     * 设置分数上升或下降的值
     */
    public void setUpScore(int upScore) {
        this.upScore = upScore;
    }

    /**
     * 设置分数上升或下降
     */
    public void setIsUp(boolean isUp) {
        this.isUp = isUp;
    }

    /**
     * 设置地区
     */
    public void setLocal(String local) {
        this.local = local;
    }

    /**
     * 显示分数
     *
     * @param value
     */
    public synchronized void setStepSix(float value) {
        // Called from the score animator on each update.
        drawState = DrawState.STEP_SIX;
        animatedValue = value;
        postInvalidate();
    }

    /**
     * 显示分数
     *
     * @param value
     */
    public synchronized void setStepSeven(float value) {
        // Unlike the other step methods, this only records the state and value; nothing is
        // repainted until some other redraw request.
        drawState = DrawState.STEP_SEVEN;
        animatedValue = value;
    }

    /**
     * 设置动画结束监听器
     *
     * @param listener
     */
    public void setAnimationEndListener(AnimationEndListener listener) {
        animationEndListener = listener;
    }

    /**
     * Clamps like setStepOne but keeps the current drawState, so it updates whichever stage is on
     * screen.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * 定义动画的状态
     */
    enum DrawState {
        /**
         * STEP_ONE is set by setStepOne, STEP_TWO by startCheckAnimation, STEP_THREE and STEP_FOUR
         * by the check animators, STEP_FIVE and STEP_SIX by the score animation, and STEP_SEVEN
         * only by setStepSeven.
         */
        STEP_ONE,
        STEP_TWO,
        STEP_THREE,
        STEP_FOUR,
        STEP_FIVE,
        STEP_SIX,
        STEP_SEVEN
    }

    /**
     * Callback fired when the score animation finishes, the last stage of the chain.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
