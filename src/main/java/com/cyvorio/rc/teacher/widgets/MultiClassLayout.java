/*
 * Builds a row of tab labels for a ViewPager and keeps the highlighted label in step with the
 * current page. bindViewPager creates one indicator item per name, optionally followed by a
 * divider, highlights the first label and registers a page-change listener. A label click looks
 * its text up in classNames and moves the pager; onPageSelected then clears the old highlight and
 * sets the new one, so highlighting follows page selection rather than clicks. titleViews and
 * classNames share one index order.
 */
package com.cyvorio.rc.teacher.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class MultiClassLayout extends FrameLayout {
    private LinearLayout indicatorLayout;
    private FrameLayout headerPanel;
    /**
     * Labels in the same order as classNames; each label's tag is its underline view, which is how
     * the selection state is toggled.
     */
    private List<TextView> titleViews = new ArrayList<>();
    private ViewPager viewPager;
    private List<String> classNames = new ArrayList<>();
    private OnMultiClassListener listener;
    /**
     * Index of the highlighted label; its default of 0 matches the first label highlighted in
     * bindViewPager, and onPageSelected reads it to clear the old label.
     */
    private int selectedIndex;
    private Context context;
    private boolean hasLine = true;
    private boolean hasDivider = false;
    private boolean keepHeader;
    private boolean autoFit;

    public MultiClassLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public MultiClassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = inflate(getContext(),R.layout.layout_multi_class, this);
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_indicator);
        headerPanel = (FrameLayout)rootView.findViewById(R.id.fl_header_panel);
    }

    /**
     * All indicators are built here, so setHasLine, setHasDivider, setKeepHeader and setAutoFit only take
     * effect if they are called before this. Needs at least one name, because tab 0 is highlighted
     * unconditionally, and an Activity context for the cast below.
     */
    public void bindViewPager(ViewPager viewPager, List<String> classNames) {
        this.viewPager = viewPager;
        this.classNames = classNames;
        // The listener moves the highlight on every page change, whether from a swipe, a label
        // click or code.
        viewPager.addOnPageChangeListener(pageChangeListener);
        //初始化指示器
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int totalClassCount = classNames.size();
        for (String className : classNames) {
            // Without autoFit each item gets an equal integer share of the screen, e.g. 1080 px
            // over 3 names gives 360 px each and any remainder is dropped; with hasDivider a
            // divider follows every item, the last one included.
            indicatorLayout.addView(createIndicatorItem(autoFit ? LayoutParams.WRAP_CONTENT : screenWidth / totalClassCount, className));
            if(hasDivider) {
                indicatorLayout.addView(createDivider());
            }
        }
        //设置第一个选中
        titleViews.get(0).setTextColor(getResources().getColor(R.color.color_00b0ff));
        titleViews.get(0).getPaint().setFakeBoldText(true);
        ((View) titleViews.get(0).getTag()).setSelected(true);
        // With exactly one name and keepHeader false, the header panel is collapsed to a 0 dp
        // height.
        if (!keepHeader) {
            if (classNames.size() == 1) {
                ViewGroup.LayoutParams params = headerPanel.getLayoutParams();
                params.height = UIUtils.dip2px(0.0f);
                headerPanel.setLayoutParams(params);
            }
        }
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
    }

    public void setHasDivider(boolean hasDivider) {
        this.hasDivider = hasDivider;
    }

    public void setKeepHeader(boolean keepHeader) {
        this.keepHeader = keepHeader;
    }

    /**
     * 指示器宽度随文字，不再平分屏幕宽度
     */
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /**
     * Inflates one indicator item, sets the label text and gives its content area the passed
     * width, which may be WRAP_CONTENT. hasLine decides at creation time whether the underline is
     * shown, and the label is appended to titleViews with the underline as its tag, so items must
     * be created in classNames order.
     */
    private View createIndicatorItem(int childWidth, String className) {
        View view = View.inflate(context, R.layout.layout_multi_class_indicator, null);
        RelativeLayout rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
        TextView tv = (TextView) view.findViewById(R.id.tv_text);
        View line = (View) view.findViewById(R.id.line);
        tv.setText(className);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) rl_content.getLayoutParams();
        param.width = childWidth;
        if (hasLine) {
            line.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(line, View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(line, View.GONE);
        }
        tv.setTag(line);
        tv.setOnClickListener(tabClickListener);
        titleViews.add(tv);
        return view;
    }

    /**
     * A 1 px wide line as tall as the row, inset 10 dp at top and bottom.
     */
    private View createDivider() {
        View divider = new View(getContext());
        int margin = UIUtils.dip2px(10.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1,LayoutParams.MATCH_PARENT);
        params.setMargins(0,margin,0,margin);
        divider.setLayoutParams(params);
        divider.setBackgroundResource(R.color.divider_item);
        return divider;
    }

    /**
     * Maps a click back to a page through the label text: indexOf returns the first match, so
     * duplicate names all go to the first such page, and the -1 for unknown text is filtered out.
     * The highlight is not changed here; it follows from onPageSelected.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                String className = tv.getText().toString();
                int index = classNames.indexOf(className);
                if (index > -1 && index < classNames.size()) {
                    viewPager.setCurrentItem(index, true);
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // The listener runs before the highlight moves, so during its callback selectedIndex
            // still holds the previous page.
            if (null != listener)
                listener.onPageChanged(i);
            titleViews.get(selectedIndex).setTextColor(getResources().getColor(R.color.color_90969e));
            titleViews.get(selectedIndex).getPaint().setFakeBoldText(false);
            ((View) titleViews.get(selectedIndex).getTag()).setSelected(false);

            titleViews.get(i).setTextColor(getResources().getColor(R.color.color_00b0ff));
            titleViews.get(i).getPaint().setFakeBoldText(true);
            ((View) titleViews.get(i).getTag()).setSelected(true);

            selectedIndex = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public LinearLayout getIndicator() {
        return indicatorLayout;
    }

    public void setOnMultiClassListener(OnMultiClassListener listener) {
        this.listener = listener;
    }

    public interface OnMultiClassListener {
        void onPageChanged(int newPosition);
    }

    /**
     * Returns the internal list itself, so changes to it also change what onPageSelected indexes.
     */
    public List<TextView> getTitleContainer() {
        return titleViews;
    }
}
