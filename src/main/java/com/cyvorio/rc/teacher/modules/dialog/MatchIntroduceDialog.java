/*
 * Shows a non-cancellable, paged gallery of example images, with a dot indicator that follows the
 * current page. matchType picks the image set in onViewCreatedImpl. That set, currentIcons, drives
 * the dot count, the pager adapter and the page-change listener, so it must be chosen before any
 * of them is built. Both the close text and the close icon finish the dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class MatchIntroduceDialog extends FrameDialog {
    private ViewPager examplePager;
    private TextView closeText;
    private TextView statusView;
    private ImageView closeImage;
    private LinearLayout indicatorContainer;
    private View completeView;
    /**
     * Read only from the saved state; when there is none it stays 0 and the default branch uses
     * the question-type images.
     */
    private int matchType;
    private int[] questionTypeIcons = new int[]{
            R.drawable.question_choice_type,
            R.drawable.question_blank_type,
            R.drawable.question_order_type,
            R.drawable.question_match_type,
            R.drawable.question_judge_type
    };
    private int[] poetryIcons = new int[]{
            R.drawable.poetry_watch_video,
            R.drawable.poetry_choose,
            R.drawable.poetry_follow_read,
            R.drawable.poetry_recite,
            R.drawable.poetry_blank,
            R.drawable.poetry_pic_choose,
            R.drawable.poetry_in_order,
    };
    /**
     * The adapter reads this array at call time, so its length is both the page count and the dot
     * count.
     */
    private int[] currentIcons = questionTypeIcons;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            matchType = savedInstanceState.getInt("matchType");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_chmatch_question_example, null);
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setCanceledOnTouchOutside(false);
        examplePager = view.findViewById(R.id.viewpager);
        closeText = view.findViewById(R.id.close);
        statusView = view.findViewById(R.id.status_view);
        indicatorContainer = view.findViewById(R.id.indicator_container);
        completeView = view.findViewById(R.id.complete);
        closeImage = view.findViewById(R.id.close_img);
        statusView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) statusView, View.GONE);
        completeView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(completeView, View.GONE);
        closeText.setText("关闭");
        // 6 and the default both give the five question-type images, and 10 gives the seven poetry
        // images.
        switch (matchType) {
            case 6:
                currentIcons = questionTypeIcons;
                break;
            case 10:
                currentIcons = poetryIcons;
                break;
            default:
                currentIcons = questionTypeIcons;
                break;
        }
        // One dot per image is created before the adapter is attached, so dot i always matches
        // page i.
        updateIndicators(currentIcons.length);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        examplePager.setAdapter(new IntroduceAdapter());
        examplePager.setOnPageChangeListener(pageChangeListener);
        ViewGroup.LayoutParams lp = examplePager.getLayoutParams();
        // The height keeps a 386/667 share of the screen height; for example, a 1334 px screen
        // gives 386 * 1334 / 667 = 772 px. Multiplying before dividing keeps integer precision.
        lp.height = 386 * UIUtils.getScreenHeight(getActivityIn()) / 667;
        examplePager.setLayoutParams(lp);
    }

    /**
     * Clears any earlier dots, then adds count dots with 3 dp on each side and marks only the
     * first as selected, matching the pager's first page.
     */
    private void updateIndicators(int count) {
        indicatorContainer.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = UIUtils.dip2px(3);
        lp.rightMargin = lp.leftMargin;
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setImageResource(R.drawable.pager_hint_dot);
            indicatorContainer.addView(dot, lp);
            if (i == 0) {
                dot.setSelected(true);
            }
        }
    }

    private class IntroduceAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return currentIcons.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem removes the object directly.
            int iconRes = currentIcons[position];
            ImageView iconView = new ImageView(getActivityIn());
            iconView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iconView.setImageResource(iconRes);
            container.addView(iconView);
            return iconView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            return arg0 == arg1;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {

            for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                View dot = indicatorContainer.getChildAt(i);
                // The modulo keeps the index inside the dot range; with five dots, page 3 selects
                // dot 3. It is computed inside the loop, so with no dots the division never runs.
                int cur = arg0 % indicatorContainer.getChildCount();
                if (i == cur) {
                    dot.setSelected(true);
                } else {
                    dot.setSelected(false);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
