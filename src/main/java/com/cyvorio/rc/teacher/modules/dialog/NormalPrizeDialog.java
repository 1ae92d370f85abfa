/*
 * Shows a prize box that the user taps to open; the prize is then claimed from the server and the
 * panel flips to reveal the coin reward. Tapping the box starts an endless spin and, half a second
 * later, a data load with task type 2. onPreAction calls showContent for that task, onProcess
 * posts the claim, and onGet runs the content flip that swaps the closed panel for the open one,
 * stops the spin and broadcasts a homework change. On failure the spin stops, a toast is shown and
 * the dialog finishes. The homework item from the creation bundle supplies the shown texts, the
 * claim id and the mall URL.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineOpenRedContestInfos;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class NormalPrizeDialog extends FrameDialog implements
        View.OnClickListener {

    private ImageView prizeImage;

    private View closePanel;

    private View openPanel;

    private View contentPanel;

    /**
     * Endless spin of the box image while the claim is pending. Its running state also blocks
     * repeat taps.
     */
    private ObjectAnimator flipAnimator;

    /**
     * First half of the reveal: turns the content panel from 0 to 90 degrees while shrinking it,
     * then hands over to the second half in its end listener.
     */
    private ObjectAnimator contentAnimator;

    private OnlineHomeworkInfo.HomeworkItem homeworkItem;
    private View goldMallView;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) bundle.getSerializable("homework_item");
        }
        View view = View.inflate(getActivityIn(), R.layout.dialog_normal_prize, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Darkens the area behind the dialog with a colour resource on the inherited root view.
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        // Outside taps are ignored, so the dialog closes only through the close button, a failed
        // claim or leaving for the mall.
        setCanceledOnTouchOutside(false);

        View bookImage = view.findViewById(R.id.iv_close);
        bookImage.setOnClickListener(this);

        openPanel = view.findViewById(R.id.rl_open);
        closePanel = view.findViewById(R.id.rl_close);
        goldMallView = view.findViewById(R.id.tv_gold_mall);
        contentPanel = view.findViewById(R.id.rl_content_panel);

        prizeImage = (ImageView) view.findViewById(R.id.iv_open_prize);
        prizeImage.setOnClickListener(this);
        goldMallView.setOnClickListener(this);

        // The mall button is shown only when the flag is exactly 1; any other value keeps the
        // layout's visibility.
        if(homeworkItem.isShowMallBtn == 1) {//展示去积分商城
            goldMallView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(goldMallView, View.VISIBLE);
        }

        TextView tvDesc = (TextView) view.findViewById(R.id.tv_prize_desc);
        tvDesc.setText(homeworkItem.title2);

        TextView title = (TextView) view.findViewById(R.id.tv_open_title);
        TextView content = (TextView) view.findViewById(R.id.tv_prize_content);
        title.setText(homeworkItem.title3);
        // The coin count gets the 金币 suffix, e.g. 30 shows "30金币".
        content.setText(homeworkItem.coin + "金币");

        startAnimation();
    }

    protected void startAnimation() {
        // Camera distance is set before any rotationY animation is built, so the panel's 3D turn
        // is seen from farther away and less distorted.
        applyCameraDistance();
        flipAnimator = ObjectAnimator.ofFloat(prizeImage, "rotationY", 0.0f, 360.0f).setDuration(800L);
        flipAnimator.setInterpolator(new DecelerateInterpolator());
        // Infinite repeat; the spin ends only when stopAnimation cancels it.
        flipAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Second half of the reveal: starts edge-on at 270 degrees and ends face-on at 360.
        final ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(contentPanel, "rotationY", 270.0f, 360.0f).setDuration(300l);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // X scale grows with the fraction from 0 to 1 over 300 ms, mirroring the shrink in
                // the first half.
                ViewCompat.setScaleX(contentPanel, fraction);
            }
        });

        contentAnimator = ObjectAnimator.ofFloat(contentPanel, "rotationY", 0.0f, 90.0f).setDuration(300l);
        contentAnimator.setInterpolator(new LinearInterpolator());
        contentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // X scale shrinks from 1 to 0. Halfway through (fraction 0.5, 45 degrees) the
                // panel is half its width.
                ViewCompat.setScaleX(contentPanel, 1f - fraction);
            }
        });

        contentAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // At the edge-on point the closed panel is swapped for the open one, so the turn
                // hides the change before the second half starts.
                closePanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(closePanel, View.GONE);
                openPanel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(openPanel, View.VISIBLE);
                rotateAnimator.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onPreAction(int actionType, int taskType) {
        super.onPreAction(actionType, taskType);
        // Task type 2 is the claim load started from the box tap; showContent is called before it
        // runs.
        if (taskType == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int taskType, Object... params) {
        // Posts the claim for the item's activity prize id and parses the reply into the
        // open-contest info bean.
        String prize_url = OnlineServices.getPrizeRecordUrl();
        DataAcquirer dataAcquirer = new DataAcquirer();
        return dataAcquirer.post(prize_url, OnlineServices.buildPrizeRecordParams(homeworkItem.activityPrizeId), new OnlineOpenRedContestInfos());
    }

    @Override
    public void onGet(int actionType, int taskType, BaseObject dataObj, Object... params) {
        super.onGet(actionType, taskType, dataObj, params);
        OnlineOpenRedContestInfos infos = (OnlineOpenRedContestInfos) dataObj;
        // Starts the reveal, resets the box spin, then broadcasts a homework change.
        contentAnimator.start();
        stopAnimation();
        ActionUtils.sendHomeworkChange();
    }

    protected void stopAnimation() {
        // Cancelling leaves the view at its current angle, so rotationY is reset to 0 to show the
        // box face-on.
        flipAnimator.cancel();
        ViewCompat.setRotationY(prizeImage, 0f);
    }

    @Override
    public void onFail(int actionType, int taskType, BaseObject dataObj, Object... params) {
        stopAnimation();

        // A raw result equal to this fixed code gets its own toast and also broadcasts a homework
        // change. Any other failure shows a generic retry toast, and the dialog finishes in both
        // cases.
        if ("10003".equals(dataObj.getRawResult())) {
            ToastUtil.showToast(getActivity(), "奖励已过期，不可领取");
            ActionUtils.sendHomeworkChange();
        } else {
            ToastUtil.showToast(getActivity(), "领取失败，过一会儿再试试吧!");
        }
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_open_prize:
                // Taps during the spin are dropped; otherwise each tap would schedule another
                // delayed load.
                if (flipAnimator.isRunning()) {
                    return;
                }
                flipAnimator.start();

                // The load waits 500 ms so the spin shows before the request. The Handler is bound
                // to the looper of the thread handling the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDefaultData(2);
                    }
                }, 500);
                break;
            case R.id.tv_gold_mall:
                // 去积分商城
                Bundle args = new Bundle();
                args.putString(WebFragment.WEBURL, homeworkItem.mallUrl);
                // Opens the item's mall URL in a web fragment, then finishes this dialog.
                WebFragment webFragment = (WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), args);
                showFragment(webFragment);
                finish();
                break;
            case R.id.iv_close:
                finish();
                break;

        }

    }

    private void applyCameraDistance() {
        // Distance scales with screen density, e.g. 16000 × 2.0 = 32000 on a density-2 screen.
        final float distance = 16000f * getResources().getDisplayMetrics().density;
        // setCameraDistance is called only on API levels where the platform method exists,
        // Honeycomb MR1 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            contentPanel.setCameraDistance(distance);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Cancels the spin so it does not keep running after the dialog is destroyed.
        stopAnimation();
    }
}
