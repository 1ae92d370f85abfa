/*
 * Draws one pager tab as two centred, single-line labels stacked vertically: a 10sp line above a
 * 15sp line, with 25dp of horizontal padding, and text cut with an ellipsis at the end. Callers
 * set both texts with setTexts and the two colours with the setters, and the selection callbacks
 * then recolour both labels together. The four getContent methods report a box around the text
 * itself, centred on the view and sized by the wider text and the taller font, so an indicator can
 * fit the text rather than the padded view.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;

public class TwoPagerTitleView extends LinearLayout implements IMeasurablePagerTitleView {

    private TextView firstTextView;
    private TextView secondTextView;

    /**
     * Both colours start at 0, which Android treats as fully transparent, so the setters must run
     * before the first selection callback or the labels draw nothing visible.
     */
    protected int selectedColor;
    protected int normalColor;

    public TwoPagerTitleView(Context context) {
        super(context, null);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        int padding = UIUtils.dip2px(context, 25f);
        setPadding(padding, 0, padding, 0);


        this.firstTextView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.firstTextView.setLayoutParams(layoutParams);
        firstTextView.setSingleLine();
        firstTextView.setGravity(Gravity.CENTER);
        firstTextView.setEllipsize(TextUtils.TruncateAt.END);
        firstTextView.setTextSize(10);

        this.secondTextView = new TextView(getContext());
        // Unlike the first label, which fills the width, the second wraps its content, and the
        // parent's CENTER gravity centres it horizontally.
        LayoutParams layoutParams2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.secondTextView.setLayoutParams(layoutParams2);
        secondTextView.setSingleLine();
        secondTextView.setGravity(Gravity.CENTER);
        secondTextView.setEllipsize(TextUtils.TruncateAt.END);
        secondTextView.setTextSize(15);

        addView(firstTextView);
        addView(secondTextView);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        firstTextView.setTextColor(selectedColor);
        secondTextView.setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        firstTextView.setTextColor(normalColor);
        secondTextView.setTextColor(normalColor);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

        firstTextView.setTextColor(normalColor);
        secondTextView.setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

        firstTextView.setTextColor(selectedColor);
        secondTextView.setTextColor(selectedColor);
    }

    @Override
    public int getContentLeft() {
        Rect firstRect = new Rect();
        Rect secondRect = new Rect();

        // getTextBounds measures the painted bounds of the full string rather than the TextView's
        // laid-out width, and an empty text gives width 0.
        firstTextView.getPaint().getTextBounds(firstTextView.getText().toString(), 0, firstTextView.getText().length(), firstRect);
        secondTextView.getPaint().getTextBounds(secondTextView.getText().toString(), 0, secondTextView.getText().length(), secondRect);

        int contentWidth ;
        contentWidth =Math.max(firstRect.width(),secondRect.width());

        // Centres the widest text on the view's horizontal midpoint in parent coordinates; e.g.
        // getLeft() 100, width 300 and widest text 120 give 100 + 150 - 60 = 190.
        int left = getLeft() + getWidth() / 2 - contentWidth / 2;
        return left;
    }

    @Override
    public int getContentTop() {

        Paint.FontMetrics metrics = firstTextView.getPaint().getFontMetrics();
        Paint.FontMetrics metrics2 = secondTextView.getPaint().getFontMetrics();
        // Takes the taller of the two fonts' line heights (bottom minus top), not the sum of both
        // lines and not the actual glyphs.
        float contentHeight = Math.max(metrics.bottom - metrics.top,metrics2.bottom - metrics2.top);
        // Measured from this view's own top, with no getTop() offset added; e.g. height 80 and
        // content height 20 give 40 - 10 = 30, and getContentBottom gives 50.
        int top = (int) (getHeight() / 2 - contentHeight / 2);
        return top;
    }

    @Override
    public int getContentRight() {
        Rect firstRect = new Rect();
        Rect secondRect = new Rect();

        firstTextView.getPaint().getTextBounds(firstTextView.getText().toString(), 0, firstTextView.getText().length(), firstRect);
        secondTextView.getPaint().getTextBounds(secondTextView.getText().toString(), 0, secondTextView.getText().length(), secondRect);

        int contentWidth ;
        contentWidth =Math.max(firstRect.width(),secondRect.width());

        // Mirrors getContentLeft; with the same numbers it gives 100 + 150 + 60 = 310.
        int right = getLeft() + getWidth() / 2 + contentWidth / 2;
        return right;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = firstTextView.getPaint().getFontMetrics();
        Paint.FontMetrics metrics2 = secondTextView.getPaint().getFontMetrics();
        float contentHeight = Math.max(metrics.bottom - metrics.top,metrics2.bottom - metrics2.top);
        int bottom = (int) (getHeight() / 2 + contentHeight / 2);
        return bottom;
    }

    /**
     * Only replaces the text and does not reapply colours; the getContent methods read the new
     * text the next time they are called.
     */
    public void setTexts(String first, String second) {
        this.firstTextView.setText(first);
        this.secondTextView.setText(second);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }
}
