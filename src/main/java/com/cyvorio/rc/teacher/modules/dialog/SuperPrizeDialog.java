/*
 * Runs the claim flow for a homework prize: the HomeworkItem from the bundle fills in the texts,
 * and tapping the prize image spins it while a claim request is sent. On success the closed panel
 * folds away and the opened panel unfolds with the prize details, and change broadcasts go out. On
 * failure a toast reports the result and the dialog closes. startOpenAnimation builds three
 * chained animators: openAnimator spins until a response arrives, and flipBackAnimator ends by
 * swapping panels and starting panelAnimator. The recordId from the response is kept in
 * rewardAmount to build the prize detail link.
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
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class SuperPrizeDialog extends FrameDialog implements View.OnClickListener {

    private View openPanel;
    private View closePanel;
    private ImageView shineImage, openPrizeImage;
    private View contentPanel;
    private ObjectAnimator openAnimator, flipBackAnimator;
    /**
     * Stays 0 until onGet stores the recordId from the claim response.
     */
    private int rewardAmount;
    //作业
    private OnlineHomeworkInfo.HomeworkItem homeworkItem;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            // homeworkItem is dereferenced in onViewCreatedImpl and onProcess, so the bundle must
            // carry "homework_item".
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) bundle.getSerializable("homework_item");
        }

        View view = View.inflate(getActivityIn(), R.layout.dialog_super_prize, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(false);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        openPanel = view.findViewById(R.id.rl_open);
        closePanel = view.findViewById(R.id.rl_close);
        contentPanel = view.findViewById(R.id.rl_content_panel);
        shineImage = (ImageView) view.findViewById(R.id.iv_shine);
        openPrizeImage = (ImageView) view.findViewById(R.id.iv_open_prize);
        openPrizeImage.setOnClickListener(this);

        TextView descTextView = (TextView) view.findViewById(R.id.tv_prize_desc);
        descTextView.setText(homeworkItem.title2);
        TextView openTitleView = (TextView) view.findViewById(R.id.tv_open_title);
        ImageView prizeImageView = (ImageView) view.findViewById(R.id.iv_prize_image);
        TextView prizeNameView = (TextView) view.findViewById(R.id.tv_prize_name);
        TextView actionBtn = (TextView) view.findViewById(R.id.tv_btn);
        TextView bottomTextView = (TextView) view.findViewById(R.id.tv_bottom_text);

        // prizeType 2 shows a coin amount and hides the action button. prizeType 3 shows the
        // commodity image and name and wires the button to the detail page. Any other value keeps
        // the layout defaults and leaves the button without a listener.
        if (homeworkItem.prizeType == 2) {// 金币
            actionBtn.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(actionBtn, View.GONE);
            bottomTextView.setText("已发送至您的账户\n可以在金币商城中兑换礼品哦");
            prizeImageView.setImageResource(R.drawable.prize_icon);
            prizeImageView.setBackgroundDrawable(null);
            prizeNameView.setText(homeworkItem.coin + "金币");
            openTitleView.setText(homeworkItem.title3);
        } else if (homeworkItem.prizeType == 3) {//实物
            openTitleView.setText(homeworkItem.title3);
            bottomTextView.setText("可在我的奖励中查看哦");
            ImageUtil.displayRoundedImage(homeworkItem.commodityImage, 5, prizeImageView, R.drawable.default_campaign_bg);
            prizeNameView.setText(homeworkItem.commodityName);
            actionBtn.setOnClickListener(this);
        }
        startOpenAnimation();
    }

    protected void startOpenAnimation() {
        applyCameraDistance();
        // One full turn every 800 ms, repeating until resetAnimation cancels it.
        openAnimator = ObjectAnimator.ofFloat(openPrizeImage, "rotationY", 0f, 360f).setDuration(800);
        //持续旋转
        openAnimator.setInterpolator(new DecelerateInterpolator());
        openAnimator.setRepeatCount(-1);
        // Unfolds the content panel from edge-on (270°) to flat (360°) in 300 ms; only
        // flipBackAnimator's end listener starts it.
        final ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(contentPanel, "rotationY", 270f, 360f).setDuration(300);
        panelAnimator.setInterpolator(new LinearInterpolator());

        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Scale X grows with the fraction. Shine alpha is 0 below 0.2; from there it is 1
                // - (1 - fraction) / 0.2, which reaches 0 at 0.8 and 1 at the end. For example,
                // fraction 0.9 gives alpha 0.5.
                float progress = animation.getAnimatedFraction();
                ViewCompat.setScaleX(contentPanel, progress);
                if (progress >= 0.2) {
                    ViewCompat.setAlpha(shineImage, (float) (1 - (1 - progress) / 0.2));
                } else {
                    ViewCompat.setAlpha(shineImage, 0);
                }
            }
        });
        // Folds the panel from flat to edge-on (0° to 90°) in 300 ms while its X scale shrinks to
        // 0.
        flipBackAnimator = ObjectAnimator.ofFloat(contentPanel, "rotationY", 0f, 90f).setDuration(300);
        flipBackAnimator.setInterpolator(new LinearInterpolator());
        flipBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                ViewCompat.setScaleX(contentPanel, 1 - progress);
                if (progress <= 0.8) {
                    ViewCompat.setAlpha(shineImage, (float) (1 - progress / 0.2));
                } else {
                    ViewCompat.setAlpha(shineImage, 0);
                }
            }
        });

        flipBackAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens while the panel is edge-on, so the panels change out of sight
                // before panelAnimator unfolds the opened one.
                closePanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(closePanel, View.GONE);
                openPanel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(openPanel, View.VISIBLE);
                panelAnimator.start();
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
    public void onPreAction(int requestId, int pageType) {
        super.onPreAction(requestId, pageType);
        // 2 is the pageType the prize-image tap passes to loadDefaultData, so that request calls
        // showContent.
        if (pageType == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int requestId, int pageType, Object... objArrays) {
        DataAcquirer<OnlineOpenRedContestInfos> dataAcquirer = new DataAcquirer<OnlineOpenRedContestInfos>();
        // Posts the item's activityPrizeId to the prize-record URL and parses the reply as
        // OnlineOpenRedContestInfos.
        BaseObject timeLineInfo = dataAcquirer.post(
                OnlineServices.getPrizeRecordUrl(),
                OnlineServices.buildOpenPrizeParams(homeworkItem.activityPrizeId),
                new OnlineOpenRedContestInfos());
        return timeLineInfo;
    }


    @Override
    public void onGet(int requestId, int pageType, BaseObject bundle, Object... objArrays) {
        super.onGet(requestId, pageType, bundle, objArrays);
        OnlineOpenRedContestInfos redContestInfos = (OnlineOpenRedContestInfos) bundle;
        rewardAmount = redContestInfos.recordId;
        flipBackAnimator.start();
        ActionUtils.sendHomeworkChange();
        // Every successful claim sends the homework change; only non-coin prizes also send the
        // prize-state change.
        if(homeworkItem.prizeType != 2) {
            ActionUtils.sendPrizeStateChange();
        }
        // Stops the spin and snaps the image back to 0°. The flip started above keeps running
        // because it is a separate animator.
        resetAnimation();
    }

    protected void resetAnimation() {
        openAnimator.cancel();
        ViewCompat.setRotationY(openPrizeImage, 0);
    }

    @Override
    public void onFail(int requestId, int pageType, BaseObject error, Object... objArrays) {
        resetAnimation();
        // A raw result of "10003" shows the expired-reward toast and also sends a homework change;
        // any other failure shows only the retry toast. Either way the dialog closes.
        if ("10003".equals(error.getRawResult())) {//超过领取时间
            ToastUtil.showToast(getActivity(), "奖励已过期，不可领取", true);
            ActionUtils.sendHomeworkChange();
        } else {
            ToastUtil.showToast(getActivity(), "领取失败，过一会儿再试试吧!", true);
        }
        finish();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_btn:
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, OnlineServices.buildPrizeDetailUrl(rewardAmount));
                // Opens the detail page for rewardAmount and closes this dialog.
                showFragment((WebFragment) Fragment.instantiate(getActivityIn(), WebFragment.class.getName(), bundle));
                finish();
                break;
            case R.id.iv_open_prize:
                // While openAnimator.isRunning() is true the tap is ignored. Otherwise the tap starts the
                // spin and sends the request.
                if (openAnimator.isRunning()) {
                    return;
                }
                openAnimator.start();
                // The request starts 500 ms after the spin begins, posted on a Handler bound to
                // the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDefaultData(2);
                    }
                }, 500);
                break;
        }
    }

    private void applyCameraDistance() {
        int distance = 16000;
        // The distance is 16000 times the screen density, so density 2 gives 32000.
        // setCameraDistance needs API 12, so older devices keep the default distance.
        float scale = getResources().getDisplayMetrics().density * distance;
        if (Build.VERSION.SDK_INT >= 12) {
            contentPanel.setCameraDistance(scale);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Cancels the endless spin on destroy; this relies on startOpenAnimation having created
        // openAnimator.
        resetAnimation();
    }
}
