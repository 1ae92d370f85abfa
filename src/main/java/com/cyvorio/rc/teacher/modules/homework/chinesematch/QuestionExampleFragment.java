/*
 * Shows a dialog that pages through three guide images in a swipeable pager, with dot indicators,
 * a status line, a close button and a complete button. showInActivity sets up the dialog and sets
 * the inflated layout as its content. onViewCreatedImpl then finds the views, attaches the adapter
 * and page listener, builds the dots and shows the status for page 0. Each page change selects the
 * matching dot and calls updateStatus, which hides the dots and shows the complete button on the
 * last page. Both buttons simply finish the dialog.
 */
package com.cyvorio.rc.teacher.modules.homework.chinesematch;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class QuestionExampleFragment extends DialogFragment<UIFragmentHelper> {
    private ViewPager viewPager;
    private TextView closeView;
    private TextView statusView;
    private LinearLayout indicatorContainer;
    private View completeView;

    /**
     * Only onPageSelected does work here. Scroll progress and scroll state changes are ignored, so
     * dots and status change only once a page is settled as selected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
                View view = indicatorContainer.getChildAt(i);
                // The modulo maps the page index onto the dot count, so exactly one dot is
                // selected. With three pages and three dots, position 2 selects dot 2.
                if (i == position % indicatorContainer.getChildCount()) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }

            updateStatus(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        closeView = (TextView) view.findViewById(R.id.close);
        statusView = (TextView) view.findViewById(R.id.status_view);
        indicatorContainer = (LinearLayout) view.findViewById(R.id.indicator_container);
        completeView = view.findViewById(R.id.complete);

        // The adapter has three images and initIndicators is given 3, so pages and dots line up
        // one to one.
        FocusPagerAdapter adapter = new FocusPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        initIndicators(3);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // The listener does not fire for the initial page, so page 0's status and visibility are
        // set here by hand.
        updateStatus(0);

        // pager height follows the screen height at the 386/667 design ratio
        int screenHeight = UIUtils.getScreenHeight(getActivityIn());
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Multiplying before dividing keeps the integer result exact enough: a 1334 px screen
        // gives 386 * 1334 / 667 = 772 px.
        params.height = 386 * screenHeight / 667;
        viewPager.setLayoutParams(params);
    }

    /**
     * Any existing dots are removed first, so calling this again rebuilds the row instead of
     * adding to it. Every dot shares one params object with 3 dp margins on each side.
     */
    private void initIndicators(int num) {
        indicatorContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtils.dip2px(3.0F);
        params.rightMargin = params.leftMargin;
        for (int i = 0; i < num; i++) {
            View view = new ImageView(getActivity());
            ((ImageView) view).setImageResource(R.drawable.pager_hint_dot);
            indicatorContainer.addView(view, params);
            // Only the first dot starts selected, which matches the pager opening on page 0.
            if (i == 0) {
                view.setSelected(true);
            }
        }
    }

    /**
     * Sets the status text for pages 0 to 2 and switches which of the dot row and the complete
     * button is visible. On the last page the dots give way to the complete button, which finishes
     * the dialog.
     */
    private void updateStatus(int pos) {
        String statusText = null;
        switch (pos) {
            case 0:
                statusText = "未答题";
                break;

            case 1:
                statusText = "按顺序选出一个成语";
                break;

            case 2:
                statusText = "选对后文字消失";
                break;

            // Any other position leaves statusText null, so the status view is set with null text.
            default:
                break;
        }

        statusView.setText(statusText);

        if (pos == 2) {
            indicatorContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) indicatorContainer, View.GONE);
            completeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(completeView, View.VISIBLE);
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) indicatorContainer, View.VISIBLE);
            completeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(completeView, View.GONE);
        }
    }

    @Override
    protected int getWinsHorizontalMarginDp() {
        return 0;
    }

    /**
     * Sets up the dialog's behaviour and content without inflating it through a fragment
     * transaction. The content is built by createContentView with no bundle.
     */
    public void showInActivity(Activity activity) {
        this.setAnimationType(AnimType.ANIM_NONE);
        this.setSlideable(false);
        this.setAnimStyle(AnimStyle.STYLE_DROP);
        this.setTitleStyle(1);
        this.setCanceledOnTouchOutside(true);
        this.setMargin(0);
        this.setActivity(activity);
        this.setContent(createContentView(null));
    }

    public View createContentView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_chmatch_question_example, null);
    }

    /**
     * Supplies one full-size ImageView per guide image. Pages are created and removed on demand by
     * the pager, and each page view is also its own key object.
     */
    class FocusPagerAdapter extends PagerAdapter {
        private int[] guideImageIds = new int[]{
                R.drawable.guide_idom_match_1,
                R.drawable.guide_idom_match_2,
                R.drawable.guide_idom_match_3
        };

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position comes from the pager and stays below getCount, so the array index is in
            // range.
            int id = guideImageIds[position];
            ImageView v = new ImageView(getActivityIn());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
            v.setImageResource(id);
            container.addView(v);
            return v;

        }

        @Override
        public int getCount() {
            return guideImageIds.length;
        }
    }
}
