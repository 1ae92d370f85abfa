/*
 * Scroll view showing lyric rows stacked in one vertical LinearLayout and scrolling a chosen row
 * into view. setAdapter or setLRCList replaces all rows; setSelectIndex measures the row's
 * on-screen position against this view and, if the row is not fully visible, starts a Scroller
 * that computeScroll applies frame by frame.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;

import java.util.List;

public class PeotyLRCView extends ScrollView {
    private LinearLayout contentLayout;
    /**
     * Filled alongside contentLayout; setSelectIndex looks rows up in contentLayout instead.
     */
    private View[] lrcViews;
    private Scroller scroller;

    public PeotyLRCView(Context context) {
        super(context);
        initViews();
    }

    public PeotyLRCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PeotyLRCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        scroller = new Scroller(getContext());

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // All rows live in this single child, as a ScrollView scrolls one child.
        addView(contentLayout, params);
    }

    public void setAdapter(LRCAdapter adapter) {
        // A null adapter leaves the current rows untouched.
        if (adapter != null) {
            contentLayout.removeAllViews();
            int c = adapter.getCount();
            lrcViews = new View[c];
            for (int i = 0; i < c; i++) {
                lrcViews[i] = adapter.getView(i, contentLayout);
                contentLayout.addView(lrcViews[i]);
            }
        }
    }

    public void setLRCList(List<String> lrcList) {
        contentLayout.removeAllViews();
        int c = lrcList.size();
        lrcViews = new View[c];
        for (int i = 0; i < c; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;

            TextView textView = new TextView(getContext());
            // Each row is one line of 20 sp text with 20 dp of space above it.
            textView.setPadding(0, dpToPx(20), 0, 0);
            textView.setText(lrcList.get(i));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xff4f6171);
            textView.setLines(1);
            lrcViews[i] = textView;
            textView.setTextSize(20);
            contentLayout.addView(textView, layoutParams);
        }
    }


    /**
     * index must name an existing row. Nothing scrolls if the row is already fully visible.
     */
    public void setSelectIndex(int index) {
        LogUtil.d("setSelectIndex " + index);
        View v = contentLayout.getChildAt(index);
        if (!isVisibleOnScreen(v)) {
            int[] locationV = new int[2];
            int[] locationContent = new int[2];
            v.getLocationOnScreen(locationV);
            getLocationOnScreen(locationContent);
            int top = locationV[1];
            int topContent = locationContent[1];
            int height = getHeight();
            int condentHeight = v.getHeight();
            int b = 0;
            // A row above the view gives a positive b, e.g. view top 100 and row top 40 give 60,
            // and scrolling by -60 lines the row up with the top edge; a row below gives a
            // negative b, e.g. view top 100, height 500, row top 620 and row height 40 give -60,
            // so the row's bottom meets the view's bottom.
            if (top < topContent) {//上
                b = topContent - top;
            } else {//下
                b = topContent + height - top - condentHeight;
            }
            int currY = getScrollY();
            scroller.startScroll(0, currY, 0, -b);
            // The redraw is what makes the framework call computeScroll, which runs the animation.
            postInvalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller is running, each frame jumps to its current Y and invalidates again
        // to get the next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * True only when the row's top and bottom both fall inside this view's on-screen bounds; null
     * gives false.
     */
    private boolean isVisibleOnScreen(View target) {
        if (target != null) {
            int[] locationV = new int[2];
            int[] locationContent = new int[2];
            target.getLocationOnScreen(locationV);
            getLocationOnScreen(locationContent);
            int top = locationV[1];
            int topContent = locationContent[1];
            int height = getHeight();
            if (top >= topContent && (top + target.getHeight()) <= (topContent + height)) {
                return true;
            }
        }
        return false;
    }

    public int dpToPx(float dp) {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // Scales by display density and rounds half up, e.g. 20 dp at density 2.625 gives 52.5 +
        // 0.5, truncated to 53.
        return (int) (dp * density + 0.5f);
    }

    public int getScreenHeight() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // Returns the default display's height in pixels.
        return displayMetrics.heightPixels;

    }
}
