/*
 * Provides a tab strip for a ViewPager. bindViewPager builds one equal-width title per TitleInfo,
 * separated by thin dividers, and links title clicks with page changes. Tapping a title scrolls
 * the pager to that page, and a page change moves the blue bold highlight from the previous title
 * to the new one. updateSelection separately sets each title's selected state from
 * HomeworkService, which drives the selector drawables on both sides of the title. titleViews and
 * titleInfos share indices, because dividers are never added to titleViews.
 */
package com.cyvorio.rc.teacher.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

import java.util.ArrayList;
import java.util.List;

public class ReadingSelectLayout extends FrameLayout{
    private LinearLayout indicatorLayout;

    private ViewPager viewPager;
    private HomeworkService homeworkService;
    /**
     * Starts at 0, matching the title that bindViewPager highlights first, so the first page
     * change clears the right title.
     */
    private int currentIndex;

    private List<TextView> titleViews = new ArrayList<>();
    private List<TitleInfo> titleInfos = new ArrayList<>();

    public ReadingSelectLayout(Context context) {
        super(context);
        initViews();
    }

    public ReadingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View views = inflate(getContext(), R.layout.layout_multi_class, this);
        indicatorLayout = (LinearLayout) views.findViewById(R.id.ll_indicator);
        // The service is looked up by a custom name and may be null; updateSelection checks for
        // that.
        homeworkService = (HomeworkService) getContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    /**
     * The context must be an Activity, because the screen width is read from its WindowManager. An
     * empty list throws ArithmeticException at the width division, and titleViews.get(0) needs at
     * least one title.
     */
    public void bindViewPager(ViewPager viewPager, List<TitleInfo> infoList) {
        this.viewPager = viewPager;
        titleInfos = infoList;
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        
        WindowManager windowManager = ((Activity) getContext()).getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int size = titleInfos.size();
        // Each title gets an equal share of the full screen width, for example 1080 / 3 = 360 px.
        // The 1 px dividers are not subtracted from this share.
        int width = screenWidth / size;
        for (int i = 0; i < titleInfos.size(); i++) {
            indicatorLayout.addView(createTitleView(width, titleInfos.get(i).title, titleInfos.get(i)));
            // A divider goes between titles only, never after the last one.
            if(i != titleInfos.size() - 1) {
                indicatorLayout.addView(createDivider());
            }
        }
        titleViews.get(0).setTextColor(getResources().getColor(R.color.color_00b0ff));
        titleViews.get(0).getPaint().setFakeBoldText(true);
        updateSelection();
    }

    private View createTitleView(int width, String title, TitleInfo data) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.color_90969e));
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(frameParams);
        // Both drawables come from selectors so they follow setSelected. setCompoundDrawables uses
        // the given bounds as they are, so each drawable is set to 15 dp square.
        Drawable drawable = getResources().getDrawable(R.drawable.selector_reading_index);
        drawable.setBounds(0, 0, UIUtils.dip2px(15), UIUtils.dip2px(15));
        Drawable drawable1 = getResources().getDrawable(R.drawable.selector_reading_left_checkbox);
        drawable1.setBounds(0, 0, UIUtils.dip2px(15), UIUtils.dip2px(15));
        textView.setCompoundDrawables(drawable1,null,drawable,null);
        textView.setCompoundDrawablePadding(20);
        // The tag carries the TitleInfo so the click handler can find the page index.
        textView.setTag(data);
        textView.setOnClickListener(titleClickListener);
        titleViews.add(textView);
        frameLayout.addView(textView);
        return frameLayout;
    }

    private View createDivider() {
        View divider = new View(getContext());
        int verMargin = UIUtils.dip2px(10);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        dividerParams.setMargins(0, verMargin, 0, verMargin);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundResource(R.color.divider_item);
        return divider;
    }

    private OnClickListener titleClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(v instanceof TextView){
                TitleInfo info = (TitleInfo) v.getTag();
                // TitleInfo does not override equals, so indexOf matches by identity; the tag is
                // the same object taken from titleInfos, so it is found.
                int index = titleInfos.indexOf(info);
                if (index > -1 && index < titleInfos.size()) {
                    viewPager.setCurrentItem(index, true);
                }
            }
        }
    };

    /**
     * Marks a title selected when HomeworkService reports its taskId as selected; with a null
     * service every title is cleared. Callers re-run it after the service's state changes.
     */
    public void updateSelection() {
        for (int i = 0; i < titleInfos.size(); i++) {
            if (homeworkService != null && homeworkService.isTabSelected(titleInfos.get(i).taskId)) {
                titleViews.get(i).setSelected(true);
            } else {
                titleViews.get(i).setSelected(false);
            }
        }
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Restores the grey normal style on the previously current title before highlighting
            // the new page's title.
            titleViews.get(currentIndex).setTextColor(getResources().getColor(R.color.color_90969e));
            titleViews.get(currentIndex).getPaint().setFakeBoldText(false);
            titleViews.get(position).setTextColor(getResources().getColor(R.color.color_00b0ff));
            titleViews.get(position).getPaint().setFakeBoldText(true);
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public static class TitleInfo {
        public String title;
        public String taskId;
    }

}
