/*
 * Shows one live-course banner: a rounded cover image with either a countdown to the start or a
 * living label, and tapping the image opens the course. bind fills the views from a
 * LiveCourseListItem and starts a CountDownTimer that rewrites item.countDown on every tick. The
 * attach and detach callbacks stop and restart that timer, so it runs only while the view is in a
 * window. Because the remaining seconds are written back into the item, a rebind after detaching
 * resumes from where the count stopped.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.live.LiveCourseListFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveCourseListItem;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.sunyy.qrcode.mylibrary.LogUtils;

public class LiveCourseHeadBannerItemView extends FrameLayout {


    private static final String TAG = LiveCourseHeadBannerItemView.class.getName();

    public LiveCourseHeadBannerItemView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LiveCourseHeadBannerItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCourseHeadBannerItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Holds the item and fragment from the last bind, so onAttachedToWindow can rebind with them.
     */
    private LiveCourseListItem listItem;

    private ImageView headImage;
    private TextView livingText;

    private View shortTimeLayout;
    private View longTimeLayout;

    private TextView longDayText;
    private TextView longHourText;

    private TextView shortHourText;
    private TextView shortMinuteText;
    private TextView shortSecondText;

    /**
     * Non-null only while a countdown for the current item is running; both bind and detach cancel
     * and clear it.
     */
    private CountDownTimer countDownTimer;

    private LiveCourseListFragment boundFragment;

    private void initViews() {
        inflate(getContext(), R.layout.view_live_course_head_item, this);
        headImage = (ImageView) findViewById(R.id.iv_head_img);
        shortTimeLayout = (View) findViewById(R.id.rl_time_short);
        shortHourText = (TextView) findViewById(R.id.tv_short_shi);
        shortMinuteText = (TextView) findViewById(R.id.tv_short_fen);
        shortSecondText = (TextView) findViewById(R.id.tv_short_miao);
        longTimeLayout = (View) findViewById(R.id.rl_time_long);
        longDayText = (TextView) findViewById(R.id.tv_long_day);
        longHourText = (TextView) findViewById(R.id.tv_long_shi);
        livingText = (TextView) findViewById(R.id.tv_liveing);
    }

    public void bind(final LiveCourseListFragment fragment, final LiveCourseListItem item) {
        // A view can be rebound to another item, so the old timer is cancelled first. Otherwise it
        // would keep writing to the old item and to these views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        this.listItem = item;
        this.boundFragment = fragment;
        // The cover is sized through ViewUtil from screen ratios before the image loads with 6 dp
        // rounded corners; the drawable is used as the fallback.
        ViewUtil.setWidthByScreenRatio(headImage, 0.92f, 0.5797101f);
        ImageFetcher.getInstance().loadImage(listItem.picUrl, new RoundedBitmapDisplayer(headImage, UIUtils.dip2px(6.0f)), R.drawable.teacher_recommend_head_banner_item_def_icon);
        LogUtils.d(TAG, " item.countDown: " + item.countDown);

        // countDown is in seconds. Below 1 the course counts as started, so both time layouts are
        // hidden and only the living label shows. Each visibility change is also passed to
        // VdsAgent.
        if (item.countDown < 1) {
            shortTimeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(shortTimeLayout, View.GONE);
            longTimeLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(longTimeLayout, View.GONE);
            livingText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(livingText, View.VISIBLE);
        } else {
            livingText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(livingText, View.GONE);
            // Runs for countDown seconds converted to milliseconds and ticks every 500 ms, so the
            // display updates within half a second of each whole second.
            countDownTimer = new CountDownTimer(listItem.countDown * 1000L, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left, rounded down: at 89500 ms this gives 89. Storing the
                    // value in the item lets a later bind start from here.
                    listItem.countDown = (int) (millisUntilFinished / 1000);
                    if (listItem.countDown < 1) {
                        shortTimeLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(shortTimeLayout, View.GONE);
                        longTimeLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(longTimeLayout, View.GONE);
                        livingText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(livingText, View.VISIBLE);
                        return;
                    }
                    // splitDuration returns either two values, shown as days and hours, or three,
                    // shown as hours, minutes and seconds. Any other length leaves the display
                    // unchanged.
                    long[] times = DateUtils.splitDuration(listItem.countDown);
                    if (times.length == 2) { // 长时间
                        shortTimeLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(shortTimeLayout, View.GONE);
                        longTimeLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(longTimeLayout, View.VISIBLE);
                        longDayText.setText("" + times[0]);
                        longHourText.setText("" + times[1]);
                    } else if (times.length == 3) { // 短时间
                        shortTimeLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(shortTimeLayout, View.VISIBLE);
                        longTimeLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(longTimeLayout, View.GONE);
                        shortHourText.setText("" + times[0]);
                        shortMinuteText.setText("" + times[1]);
                        shortSecondText.setText("" + times[2]);
                    }
                }

                @Override
                public void onFinish() {

                }
            };
            countDownTimer.start();
        }
        headImage.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Status 1 opens the course's web page titled with its name, and 2 or 3 opens the
                // live room by liveId. Any other status ignores the tap.
                switch (listItem.status) {
                    case 1:
                        ((UIFragmentHelper) fragment.getUIFragmentHelper()).openWebPage(listItem.h5url
                                , listItem.courseName);
                        break;
                    case 2:
                    case 3:
                        ((UIFragmentHelper) fragment.getUIFragmentHelper()).openLiveRoom(listItem.liveId);
                        break;
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown only if a detach stopped it and time remains; an item that is
        // already live needs no timer.
        if (countDownTimer == null && listItem != null && listItem.countDown >= 1) {
            bind(boundFragment, listItem);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks while off screen, and listItem keeps the last count for the rebind on
        // attach.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
