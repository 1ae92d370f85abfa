/*
 * Shows the result screen after a round of wrong-question practice and lets the player leave or
 * start another round. Once the view is created, rightRate chooses the icons, and then an
 * animation drops the score panel in from above. When the drop ends, the count views scale in and
 * a confetti, crying or rotating-star effect plays. Continuing needs remaining wrong questions, a
 * network and enough power. Without power, a dialog offers a power card, whose use is posted in
 * onProcess and written back to the card and manual services.
 */
package com.cyvorio.chmodule.playnative.wrong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.base.PlayResultFragment;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.services.CardService;
import com.cyvorio.rc.commons.services.Manual.ManualService;
import com.cyvorio.rc.commons.services.config.OnlinePowerCardInfo;
import com.cyvorio.rc.commons.widgets.RotatingStar;
import com.cyvorio.rc.commons.widgets.SnowFall;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 错题结算页
 */
public class WrongResultFragment extends PlayResultFragment {

    /**
     * Callbacks to the host. When none is set, the fragment falls back to doExit or showNewScene
     * itself. onOkClick serves both the OK button and the back key, and the clear panel passes
     * onContinueClick an empty string.
     */
    public interface WrongResultListener {
        public void onOkClick();

        public void onContinueClick(String url);
    }

    /**
     * Read from the arguments in onCreateViewImpl and used by every later step. A rightRate of
     * 100, of 0 or of anything else chooses one of three looks, and leftWrongs gates continuing.
     */
    private ThroughResultInfo resultInfo;
    /**
     * Measured height of the score panel, captured when the drop animation starts and used as the
     * full drop distance.
     */
    private int panelHeight;
    @AttachViewStrId("wrong_result_clear_panel")
    private View clearPanel;
    @AttachViewStrId("wrong_result_ok_btn")
    private View okButton;
    @AttachViewStrId("wrong_result_score_panel")
    private View scorePanel;
    @AttachViewStrId("wrong_result_ic")
    private ImageView resultIcon;
    @AttachViewStrId("wrong_result_score_txt")
    private TextView scoreText;
    @AttachViewStrId("wrong_result_clear_cnt_txt")
    private TextView clearCountText;
    @AttachViewStrId("wrong_result_clear_tips_ic")
    private ImageView clearTipsIcon;
    @AttachViewStrId("wrong_result_clear_done_txt")
    private TextView clearDoneText;
    @AttachViewStrId("wrong_result_clear_cnt_panel")
    private View clearCountPanel;
    @AttachViewStrId("wrong_result_snowfall")
    private SnowFall snowFall;
    @AttachViewStrId("wrong_result_star_panel")
    private View starPanel;
    @AttachViewStrId("wrong_result_star1")
    private RotatingStar star1;
    @AttachViewStrId("wrong_result_star2")
    private RotatingStar star2;
    @AttachViewStrId("wrong_result_star3")
    private RotatingStar star3;
    @AttachViewStrId("wrong_result_star4")
    private RotatingStar star4;
    @AttachViewStrId("wrong_result_cry")
    private ImageView cryImage;
    @AttachViewStrId("wrong_result_breakheart")
    private ImageView breakHeartImage;

    /**
     * Decoded once in onViewCreatedImpl and shared by the rotating stars: the big bitmap goes to
     * stars 1 and 4, the small one to stars 2 and 3.
     */
    private Bitmap starBigBitmap = null;
    private Bitmap starSmallBitmap = null;
    private WrongResultListener listener;
    private CardService cardService;
    private ManualService manualService;
    /**
     * The power-card prompt, kept so that an open one can be dismissed before another is shown,
     * and from inside its own button callback.
     */
    private CommonDialog dialog;
    /**
     * Held so that onDestroyViewImpl can strip its listeners and cancel it.
     */
    private ValueAnimator dropAnimator;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Either service may come back null. The click handler and onProcess check before use, and
        // the click handler counts zero power cards when the card service is absent.
        cardService = (CardService) getActivity().getSystemService("com.cyvorio.card");
        manualService = (ManualService) getActivity().getSystemService("com.cyvorio.wb_manual");
        // Two argument keys are tried in order, and the second is read only when the first holds
        // nothing.
        resultInfo = (ThroughResultInfo) getArguments().getSerializable("bundle_args_result_info");
        if (resultInfo == null) {
            resultInfo = (ThroughResultInfo) getArguments().getSerializable("bundle_args_exam_result");
        }
        return View.inflate(getActivity(), R.layout.layout_ch_wrong_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        clearPanel.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        // rightRate picks the icons: 100 gets the all-right set, 0 the all-wrong set, and every
        // other value the normal set, which alone keeps the per-round clear count visible.
        if (resultInfo.rightRate == 100) {
            resultIcon.setImageResource(R.drawable.wrong_result_allright);
            clearTipsIcon.setImageResource(R.drawable.wrong_result_allright_tips);
            clearCountText.setVisibility(View.GONE);
        } else if (resultInfo.rightRate == 0) {
            resultIcon.setImageResource(R.drawable.wrong_result_allwrong);
            clearTipsIcon.setImageResource(R.drawable.wrong_result_allwrong_tips);
            clearCountText.setVisibility(View.GONE);
        } else {
            resultIcon.setImageResource(R.drawable.wrong_result_normal);
            clearTipsIcon.setImageResource(R.drawable.wrong_result_clear_tips);
            clearCountText.setVisibility(View.VISIBLE);
        }

        // Example: wipedWrongs 3, addIntegral 5 and totalWipedWrongs 12 give "3", "积分：+5分" and
        // "共扫除12道错题".
        clearCountText.setText("" + resultInfo.wipedWrongs);
        scoreText.setText("积分：+" + resultInfo.addIntegral + "分");
        clearDoneText.setText("共扫除" + resultInfo.totalWipedWrongs + "道错题");

        starSmallBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wrong_result_star_small);
        starBigBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wrong_result_star_big);

        playResultAnimation();
    }


    /**
     * Drops the score panel in from above its resting place, then reveals the counts and plays the
     * effect that matches rightRate.
     */
    private void playResultAnimation() {
        // Hidden until the start callback, so the panel is not seen at rest before it is lifted.
        scorePanel.setVisibility(View.INVISIBLE);
        // Runs from 1 to 0 as a fraction of the panel height. The update listener turns it into an
        // upward offset that shrinks to zero.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0);
        dropAnimator = valueAnimator;
        valueAnimator.setDuration(800);
        valueAnimator.setStartDelay(100);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: with panelHeight 300 and an animated value of 0.5, the panel sits 150
                // pixels above its place.
                float height = panelHeight * (float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(scorePanel, -height);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The drop distance is the panel's measured height read at this point. The counts
                // are hidden here so they can be scaled in once the drop ends.
                panelHeight = scorePanel.getMeasuredHeight();
                scorePanel.setVisibility(View.VISIBLE);
                clearCountPanel.setVisibility(View.INVISIBLE);
                clearDoneText.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The clear-count panel always appears, while the total-cleared text is skipped
                // when rightRate is 0.
                showClearCountPanel();

                if (resultInfo.rightRate != 0) {
                    showClearDoneText();
                }

                // When all answers are right, confetti pieces fall from the snowfall view. When
                // all are wrong, the cry and broken-heart frame animations play. Otherwise the
                // four stars rotate.
                if (resultInfo.rightRate == 100) {
                    snowFall.setVisibility(View.VISIBLE);
                    starPanel.setVisibility(View.GONE);
                    cryImage.setVisibility(View.GONE);
                    breakHeartImage.setVisibility(View.GONE);
                    int[] resourceIds = {R.drawable.piece_1,
                            R.drawable.piece_2,
                            R.drawable.piece_3,
                            R.drawable.piece_4,
                            R.drawable.piece_5,
                            R.drawable.piece_6,
                            R.drawable.piece_7,
                            R.drawable.piece_8};
                    snowFall.setSnowRes(resourceIds);
                    snowFall.startSnow(2);
                } else if (resultInfo.rightRate == 0) {
                    snowFall.setVisibility(View.GONE);
                    starPanel.setVisibility(View.GONE);
                    cryImage.setVisibility(View.VISIBLE);
                    breakHeartImage.setVisibility(View.VISIBLE);
                    cryImage.setImageResource(R.drawable.anim_cry);
                    // The cast relies on the anim resources being frame animations, and start is
                    // guarded in case the image has no drawable.
                    AnimationDrawable drawable = (AnimationDrawable) cryImage.getDrawable();
                    if (drawable != null) {
                        drawable.start();
                    }
                    breakHeartImage.setImageResource(R.drawable.anim_breakheart);
                    drawable = (AnimationDrawable) breakHeartImage.getDrawable();
                    if (drawable != null) {
                        drawable.start();
                    }
                } else {
                    snowFall.setVisibility(View.GONE);
                    starPanel.setVisibility(View.VISIBLE);
                    cryImage.setVisibility(View.GONE);
                    breakHeartImage.setVisibility(View.GONE);
                    star1.startRotation(starBigBitmap, 0);
                    star2.startRotation(starSmallBitmap, 0);
                    star3.startRotation(starSmallBitmap, 0);
                    star4.startRotation(starBigBitmap, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // This call replaces the decelerate interpolator set above. Its anticipate phase pushes
        // the value past 1, lifting the panel further before it falls. Its overshoot then pushes
        // the value below 0, so the panel drops past its place and settles back.
        valueAnimator.setInterpolator(new AnticipateOvershootInterpolator(1.2f));
        valueAnimator.start();
    }

    private void showClearCountPanel() {
        Animator animator = createScaleInAnimator(clearCountPanel);
        animator.start();
    }

    private void showClearDoneText() {
        Animator animator = createScaleInAnimator(clearDoneText);
        animator.start();
    }

    /**
     * Grows the view on both axes from nothing to full size in 200 ms. Visibility is set in the
     * start callback because the drop animation left these targets invisible, and without it the
     * scale would run on a hidden view.
     */
    private Animator createScaleInAnimator(final View target) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(target, "scaleX", new float[]{0f, 1f}),
                ObjectAnimator.ofFloat(target, "scaleY", new float[]{0f, 1f})
        );
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return set;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and acts like the OK button, while other keys go to
        // the parent.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(listener != null){
                listener.onOkClick();
            }else {
                doExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Continuing only runs when wrong questions remain, the network is up and there is
            // enough power, and each failed check gives its own message.
            if (id == R.id.wrong_result_clear_panel) {
                UMengUtils.reportEvent("b_homework_mistakecleaning_continue");
                if (resultInfo.leftWrongs > 0) {
                    if (NetworkProvider.getInstance().getNetworkStatus().isAvailable()) {
                        if(getUIFragmentHelper().hasEnoughPower()){
                            if(listener != null){
                                listener.onContinueClick("");
                            }else {
                                showNewScene(getArguments());
                            }
                        }else {
                            // When out of power, the player is offered the use of a power card if
                            // they hold at least one, and otherwise sees the power warning.
                            int cardCount = cardService != null ? cardService.getPowerCard() : 0;
                            if (cardCount > 0) {
                                // Any dialog still showing is dismissed, so only one prompt is
                                // open at a time.
                                if(dialog != null && dialog.isShown()){
                                    dialog.dismiss();
                                }
                                dialog = ChDialogUtils.showCommonDialog(getActivity(),
                                        "提示", "确定", "取消", "你的体力用完咯！ 你可以使用体力卡补充体力继续战斗",
                                        new CommonDialogUtils.OnDialogButtonClickListener() {
                                            @Override
                                            public void onButtonClick(FrameDialog frameDialog, int type) {
                                                // 0: confirm button
                                                if(type == 0){
                                                    // The 10 here matches the nWhat that onProcess
                                                    // handles by posting the card-use request.
                                                    loadData(10, 2);
                                                }

                                                // Both buttons close the dialog, but only confirm
                                                // starts the request.
                                                if(dialog != null && dialog.isShown()){
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                dialog.show(WrongResultFragment.this);
                            } else {
                                getUIFragmentHelper().showPowerWarningDialog();
                            }
                        }
                    } else {
                        getUIFragmentHelper().showNoNetworkToast();
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), "已经没有错题了");
                }
            } else if (id == R.id.wrong_result_ok_btn) {
                if(listener != null){
                    listener.onOkClick();
                }else {
                    doExit();
                }
            }
        }
    };


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Listeners are removed before cancel because cancelling a running animator also reports
        // its end, which would start the reveal and effect animations on a torn-down view.
        if (dropAnimator != null) {
            dropAnimator.removeAllListeners();
            dropAnimator.cancel();
        }
        // Called whatever rightRate was, whether or not snow was started.
        snowFall.stopSnow();
    }

    @Override
    public BaseObject onProcess(int nWhat, int nArg, Object... objArrayParam) {
        // Branch 10 posts the power-card use request, and other codes go to the parent.
        if (nWhat == 10) {
            String url = ChOnlineServices.getPowerCardUseUrl();
            OnlinePowerCardInfo cardInfo = (OnlinePowerCardInfo) new DataAcquirer<OnlinePowerCardInfo>().post(url, null, ChOnlineServices.getUsePowerCardParams(), new OnlinePowerCardInfo());
            // The local card count and manual value are updated only when the response is
            // available, and the result is returned either way.
            if (cardInfo.isAvailable()) {
                if (cardService != null) {
                    cardService.setPowerCard(cardInfo.powerCard);
                }
                if (manualService != null) {
                    manualService.setManualValue(cardInfo.manualValue);
                }
            }
            return cardInfo;
        }
        return super.onProcess(nWhat, nArg, objArrayParam);
    }
}
