/*
 * Shows photo-correction results as a bottom dialog holding a pager with one page per question
 * taken from the arguments. onCreateImpl reads the question list, start position and entry flags.
 * onViewCreatedImpl builds the adapter and links it to the pager in both directions through
 * IOcrCheckViewPagerListener, then slides the pager up from off-screen to its resting height. The
 * back key and the adapter's close click both notify OnKeyEventListener and then finish, while
 * point clicks are only forwarded to it. The shared bitmap cache is cleared on destroy.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;
import cn.cyvorio.scanthing.utils.BitmapCacheUtils;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.UIUtils;
import com.hyphenate.util.DensityUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.IOcrCheckViewPagerListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * 拍摄作业批改结果 点底部类状态对话框
 */
public class OcrCheckResultFragment extends FrameDialog {

    /**
     * Set by the caller after creation. It may stay null, and every use checks for that.
     */
    private OnKeyEventListener keyEventListener; //按键监听

    public void setOnKeyEventListener(OnKeyEventListener keyEventListener) {
        this.keyEventListener = keyEventListener;
    }

    public static OcrCheckResultFragment newInstance(Activity activity) {
        // The dialog is created through FrameDialog.create, then set to the bottom animation style
        // with touches outside it not cancelling.
        OcrCheckResultFragment frament = FrameDialog.create(activity, OcrCheckResultFragment.class, 0, null);
        frament.setAlign(12);
        frament.setAnimationType(AnimType.ANIM_NONE);
        frament.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        frament.setCanceledOnTouchOutside(false);
        return frament;
    }

    private ArrayList<OcrCheckResultPointInfo> pointList; //题目集合
    private int pointPosition; //当前位置


    private OcrCheckResultViewPager viewPager;

    private OcrCheckResultPagerAdapter pagerAdapter;

    private TextView positionText;

    private ObjectAnimator translationAnimator;

    private int translationTop;
    private int translationBottom;

    private IOcrCheckViewPagerListener viewPagerListener;

    private boolean feedBackOrChange = false; //是否反馈或换一换进入当前页面
    private int comeFrom = 0;  //进入当前页面的来源

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle paramBundle) {
        super.onCreateImpl(paramBundle);
        setSlideable(false);
        if (getArguments() != null) {
            // A missing list key leaves pointList null, which the check below replaces with an
            // empty list. A missing position reads as 0.
            pointList = (ArrayList<OcrCheckResultPointInfo>) getArguments().getSerializable("OCR_QUESTION_POINT_LIST");
            pointPosition = getArguments().getInt("OCR_QUESTION_POINT_LIST_POSITION");
            feedBackOrChange = getArguments().getBoolean("feed_back_or_change");
            comeFrom = getArguments().getInt("ocr_come_from", 0);
        }
        if (pointList == null) {
            pointList = new ArrayList<>();
        }
        BoxLogUtils.logEvent("600401");
    }

    @Override
    public View onCreateView(Bundle paramBundle) {
        return View.inflate(getActivityIn(), R.layout.fragment_ocr_check_result, null);
    }

    @Override
    public void onViewCreatedImpl(View paramView, Bundle paramBundle) {
        super.onViewCreatedImpl(paramView, paramBundle);
        viewPager = (OcrCheckResultViewPager) paramView.findViewById(R.id.viewpager_ocr_check_result);
        positionText = (TextView) paramView.findViewById(R.id.tv_ocr_result_position);

        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        final int screenHeight = UIUtils.getScreenHeight(getActivity());
        translationTop = DensityUtil.dip2px(getActivity(), 50);
        // The pager rests translationBottom pixels down and rises to translationTop. For example,
        // a 1920 px screen at density 3 gives 1920 − 930 = 990 for the bottom and 150 for the top.
        translationBottom = screenHeight - DensityUtil.dip2px(getContext(), 310);

        viewPager.setWindowHeight(screenHeight);
        viewPager.setTranslationTop(translationTop);
        viewPager.setTranslationBottom(translationBottom);

        // The adapter works on the same list instance that was read from the arguments.
        pagerAdapter = new OcrCheckResultPagerAdapter(getChildFragmentManager(), getActivity(), pointList);
        // A close click notifies the listener, logs the event and then finishes; a point click is
        // only forwarded.
        pagerAdapter.setOnKeyClickListener(new OcrCheckResultPagerAdapter.OnKeyClickListener() {
            @Override
            public void onClick() {
                if (keyEventListener != null) {
                    keyEventListener.onKeyBack();
                }
                BoxLogUtils.logEvent("600409");
                finish();
            }

            @Override
            public void onPointClick(Point point) {
                if (keyEventListener != null) {
                    keyEventListener.onPointClick(point);
                }
            }
        });
        // The adapter is given this callback and the pager is given the adapter, so pager gestures
        // reach the adapter, which calls back here to move the pager.
        viewPagerListener = new IOcrCheckViewPagerListener() {
            @Override
            public void onPageReset() {
                // 更多: 从底下停着的地方升到顶上
                viewPager.animateToTop(translationBottom);
            }

            @Override
            public void onPageClosed() {
                // 收起: 从顶上落回底下
                viewPager.animateToBottom(translationTop);
            }

            @Override
            public void onPageChanged(int index, boolean canScrollToTop) {
                // The pager's scroll flag is only set when the adapter exists; the adapter itself
                // is told first.
                if (pagerAdapter != null) {
                    pagerAdapter.onPageChanged(index, canScrollToTop);
                    // The pager's scroll flag is applied directly only for the page currently
                    // shown; other pages pick theirs up in onPageSelected.
                    if (index == viewPager.getCurrentItem()) {
                        viewPager.setCanScrollToTop(canScrollToTop);
                    }
                }
            }

            @Override
            public Statue getStatue() {
                // Reports BOTTOM when no adapter exists yet.
                if (pagerAdapter != null) {
                    return pagerAdapter.getStatue();
                }
                return Statue.BOTTOM;
            }
        };

        pagerAdapter.setViewPagerListener(viewPagerListener);
        viewPager.setOcrCheckViewPagerListener(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The label is 1-based, so position 0 of 5 pages shows 1 and 5. The scroll flag is
                // then read from the adapter using the position's string as the key.
                positionText.setText(String.format(getResources().getString(R.string.photo_check_result_index), (position + 1), pagerAdapter.getCount()));
                if (viewPager != null && pagerAdapter != null) {
                    viewPager.setCanScrollToTop(pagerAdapter.isChecked(String.valueOf(position)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The feedback flag and source are given to the adapter before it is attached to the
        // pager.
        if (feedBackOrChange) {
            pagerAdapter.enableFeedbackOrChange();
        }
        pagerAdapter.setComeFrom(comeFrom);
        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter so the requested page exists.
        viewPager.setCurrentItem(pointPosition);
        // Set directly because onPageSelected does not fire when the start position is already the
        // current item, for example 0.
        positionText.setText(String.format(getResources().getString(R.string.photo_check_result_index), (pointPosition + 1), pagerAdapter.getCount()));
        // Created only once and reused if the view is built again.
        if (translationAnimator == null) {
            // Moves the pager from just below the screen (screenHeight) up to translationBottom
            // over 300 ms.
            translationAnimator = ObjectAnimator.ofFloat(viewPager, "translationY", new float[]{screenHeight, translationBottom});
            translationAnimator.setInterpolator(new FastOutLinearInInterpolator());
            translationAnimator.setDuration(300);
        }
        translationAnimator.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after the listener is notified, so the key does not reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEventListener != null) {
                keyEventListener.onKeyBack();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initAllViews() {
        super.initAllViews();
        // The content panel is transparent, and the root uses the color_black_70 resource as the
        // backdrop behind the pager.
        mContentPanel.setBackgroundColor(Color.TRANSPARENT);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_70));
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Releases the shared bitmap cache when the dialog is destroyed.
        BitmapCacheUtils.getInstance().clearBitmap();
    }

    /**
     * Implemented by the caller to hear about dismissal by back key or close click, and about taps
     * on a question point.
     */
    public interface OnKeyEventListener {
        /**
         * 按键事件
         */
        void onKeyBack();

        void onPointClick(Point point);
    }
}
