/*
 * Shows the result of a wrong-question clearing round and lets the player continue or leave.
 * onCreateViewImpl reads a ThroughResultInfo from the arguments, and onViewCreatedImpl picks icons
 * and texts by rightRate and starts the drop animation. When that ends, the counters scale in and
 * one of three effects runs: falling pieces for 100, crying and a broken heart for 0, rotating
 * stars otherwise. Tapping the clear panel continues only if wrong questions remain, the network
 * is up and power suffices; otherwise a power-card dialog leads through loadData to onProcess. OK
 * and back go to the listener when one is set, else to doExit.
 */
package com.cyvorio.enmodule.playnative.wrong;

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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.base.PlayResultFragment;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.enmodule.utils.EnOnlineServices;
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
import java.util.ArrayList;

@Scene("WrongResultFragment")
public class WrongResultFragment extends PlayResultFragment {
    /**
     * The views annotated with AttachViewStrId are used from onViewCreatedImpl onward without null
     * checks, so they must be bound by then.
     */
    @AttachViewStrId("wrong_result_ok_btn")
    private View mBtnOk;
    private CommonDialog mDialog;
    @AttachViewStrId("wrong_result_breakheart")
    private ImageView mIvBreakHeart;
    @AttachViewStrId("wrong_result_cry")
    private ImageView mIvCry;
    @AttachViewStrId("wrong_result_ic")
    private ImageView mIvResultIcon;
    @AttachViewStrId("wrong_result_clear_tips_ic")
    private ImageView mIvResultTips;
    @AttachViewStrId("wrong_result_score_panel")
    private View mScorePanel;
    @AttachViewStrId("wrong_result_score_txt")
    private TextView mTxtAddScore;
    @AttachViewStrId("wrong_result_clear_cnt_panel")
    private View mClearCntPanel;
    @AttachViewStrId("wrong_result_clear_cnt_txt")
    private TextView mTxtClearCnt;
    @AttachViewStrId("wrong_result_clear_done_txt")
    private TextView mTxtDoneCnt;
    @AttachViewStrId("wrong_result_clear_panel")
    private View mWrongClearPanel;
    @AttachViewStrId("wrong_result_snowfall")
    private SnowFall mSnowFall;
    @AttachViewStrId("wrong_result_star_panel")
    private View mStarPanel;
    @AttachViewStrId("wrong_result_star1")
    private RotatingStar mStar1;
    @AttachViewStrId("wrong_result_star2")
    private RotatingStar mStar2;
    @AttachViewStrId("wrong_result_star3")
    private RotatingStar mStar3;
    @AttachViewStrId("wrong_result_star4")
    private RotatingStar mStar4;
    /**
     * Decoded once in onViewCreatedImpl and shared by the four stars: the big bitmap for stars 1
     * and 4, the small one for stars 2 and 3.
     */
    private Bitmap mStarBigBitmap = null;
    private Bitmap mStarSmallBitmap = null;
    /**
     * Set from the score panel's measured height when the drop animation starts, and used as the
     * drop distance.
     */
    private int mViewHeight;
    private ThroughResultInfo mResultInfo;
    private CardService mCardService;
    private ManualService mManualService;
    /**
     * When set, replaces the default exits: onFinish instead of doExit, and onFinishWithData
     * instead of showNewScene.
     */
    private WrongResultListener mFinishListener;
    /**
     * Kept so that onDestroyViewImpl can stop the drop animation.
     */
    private ValueAnimator mDropAnimator;
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Both services come from getSystemService by name; every later use checks them for null,
        // and a null card service counts as zero cards.
        mCardService = (CardService) this.getActivity().getSystemService("com.cyvorio.card");
        mManualService = (ManualService) this.getActivity().getSystemService("com.cyvorio.wb_manual");
        mResultInfo = (ThroughResultInfo) getArguments().getSerializable(
                "bundle_args_result_info");
        // Falls back to the second argument key; one of the two must hold the info, since every
        // later use reads mResultInfo without a null check.
        if (mResultInfo == null) {
            mResultInfo = (ThroughResultInfo) getArguments().getSerializable(
                    "bundle_args_exam_result");
        }
        return View.inflate(getActivity(),
                R.layout.en_layout_wrong_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mWrongClearPanel.setOnClickListener(mClickListener);
        mBtnOk.setOnClickListener(mClickListener);
        // Three cases: exactly 100, exactly 0, and any other rate (e.g. 40), which is the only
        // case that shows the count of wrong questions wiped this round.
        if (mResultInfo.rightRate == 100) {
            mIvResultIcon.setImageResource(R.drawable.wrong_result_allright);
            mIvResultTips
                    .setImageResource(R.drawable.wrong_result_allright_tips);
            mTxtClearCnt.setVisibility(View.GONE);
        } else if (mResultInfo.rightRate == 0) {
            mIvResultIcon.setImageResource(R.drawable.wrong_result_allwrong);
            mIvResultTips
                    .setImageResource(R.drawable.wrong_result_allwrong_tips);
            mTxtClearCnt.setVisibility(View.GONE);
        } else {
            mIvResultIcon.setImageResource(R.drawable.wrong_result_normal);
            mIvResultTips
                    .setImageResource(R.drawable.wrong_result_clear_tips);
            mTxtClearCnt.setVisibility(View.VISIBLE);
        }
        mTxtClearCnt.setText(""+mResultInfo.wipedWrongs);
        mTxtAddScore.setText("积分：+" + mResultInfo.addIntegral + "分");
        mTxtDoneCnt.setText("共扫除" + mResultInfo.totalWipedWrongs + "道错题");
        // Decoded before playDropAnimator because its end callback hands these bitmaps to the
        // stars.
        mStarSmallBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.wrong_result_star_small);
        mStarBigBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.wrong_result_star_big);
        playDropAnimator();
    }

    /**
     * Animates a value from 1 to 0 and sets translationY to minus mViewHeight times the value, so
     * the panel drops from one panel height above into place: with a height of 200, values 1, 0.5
     * and 0 give -200, -100 and 0.
     */
    private void playDropAnimator() {
        // INVISIBLE rather than GONE keeps the panel in layout, so its measured height is
        // available when the animation starts.
        mScorePanel.setVisibility(View.INVISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        mDropAnimator = animator;
        animator.setDuration(800);
        animator.setStartDelay(100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = mViewHeight * ((float) animation.getAnimatedValue());
                ViewHelper.setTranslationY(mScorePanel, -value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The height is read here, and the panel shown only after that, so the first
                // frames do not draw it at its resting position.
                mViewHeight = mScorePanel.getMeasuredHeight();
                mScorePanel.setVisibility(View.VISIBLE);
                // Hidden until their scale-in animations, which make each one visible when they
                // start.
                mClearCntPanel.setVisibility(View.INVISIBLE);
                mTxtDoneCnt.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The wiped-count panel always scales in, while the total done count scales in
                // only when rightRate is not 0 and otherwise stays invisible.
                playClearCntAnimator();
                if (mResultInfo.rightRate != 0){
                    playDoneCntAnimator();
                }
                if (mResultInfo.rightRate == 100) {//全对
                    mSnowFall.setVisibility(View.VISIBLE);
                    mStarPanel.setVisibility(View.GONE);
                    mIvCry.setVisibility(View.GONE);
                    mIvBreakHeart.setVisibility(View.GONE);
                    int piece_alls[] = {R.drawable.piece_1, R.drawable.piece_2,
                            R.drawable.piece_3, R.drawable.piece_4,
                            R.drawable.piece_5, R.drawable.piece_6,
                            R.drawable.piece_7, R.drawable.piece_8};
                    mSnowFall.setSnowRes(piece_alls);
                    mSnowFall.startSnow(2);
                } else if (mResultInfo.rightRate == 0) {//全错
                    mSnowFall.setVisibility(View.GONE);
                    mStarPanel.setVisibility(View.GONE);
                    mIvCry.setVisibility(View.VISIBLE);
                    mIvBreakHeart.setVisibility(View.VISIBLE);
                    mIvCry.setImageResource(R.drawable.anim_cry);
                    // The cast assumes anim_cry is a frame animation; the null check skips
                    // starting it if the drawable is missing.
                    AnimationDrawable drawable = (AnimationDrawable) mIvCry
                            .getDrawable();
                    if (drawable != null)
                        drawable.start();
                    mIvBreakHeart
                            .setImageResource(R.drawable.anim_breakheart);
                    drawable = (AnimationDrawable) mIvBreakHeart
                            .getDrawable();
                    if (drawable != null)
                        drawable.start();
                } else {//一般情况
                    mSnowFall.setVisibility(View.GONE);
                    mStarPanel.setVisibility(View.VISIBLE);
                    mIvCry.setVisibility(View.GONE);
                    mIvBreakHeart.setVisibility(View.GONE);
                    mStar1.startRotation(mStarBigBitmap, 0);
                    mStar2.startRotation(mStarSmallBitmap, 0);
                    mStar3.startRotation(mStarSmallBitmap, 0);
                    mStar4.startRotation(mStarBigBitmap, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // This is the last interpolator set, so it replaces the decelerate one; its overshoot
        // drives the value a little below 0, so the panel passes its resting place before
        // settling.
        animator.setInterpolator(new AnticipateOvershootInterpolator(1.2f));
        animator.start();
    }

    private void playClearCntAnimator() {
        Animator animator = getScaleInAnimator(mClearCntPanel);
        animator.start();
    }

    private void playDoneCntAnimator() {
        Animator animator = getScaleInAnimator(mTxtDoneCnt);
        animator.start();
    }

    /**
     * Scales the target from 0 to full size on both axes together over 200 ms, and makes it
     * visible at the start, because the callers left it INVISIBLE.
     */
    private Animator getScaleInAnimator(final View target) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0f, 1f);
        set.playTogether(scaleX,scaleY);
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

    /**
     * Action code passed to loadData from the power-card dialog and matched in onProcess.
     */
    final static private int ACTION_USECARD = 10;
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this,v);
            int id = v.getId();
            // The checks run in order: no wrong questions left shows a toast, no network shows a
            // notice, enough power continues through the listener or showNewScene with the same
            // arguments, and without power a card dialog or a power warning follows.
            if (id == R.id.wrong_result_clear_panel) {//错题扫除练习
                UMengUtils.reportEvent("b_homework_mistakecleaning_continue");
                if (mResultInfo.leftWrongs <= 0) {
                    ToastUtils.showShortToast(getActivity(), "已经没有错题了");
                    return;
                }
                if (!NetworkProvider.getInstance().getNetworkStatus().isAvailable()) {
                    getUIFragmentHelper().showNoNetworkToast();
                    return;
                }
                boolean safeguarded = getUIFragmentHelper().hasEnoughPower();
                if(safeguarded){
                    if(mFinishListener!=null)
                        mFinishListener.onFinishWithData("");
                    else
                        showNewScene(getArguments());
                    return;
                }
                // A null card service counts as zero cards, which leads to the power warning.
                int manualNum = mCardService != null ? mCardService.getPowerCard() : 0; //道具的数量
                if (manualNum > 0) {
                    // Any dialog still showing is dismissed first, so that at most one is open and
                    // mDialog refers to the current one.
                    if (mDialog != null && mDialog.isShown()) {
                        mDialog.dismiss();
                    }
                    mDialog = EnDialogUtils.showCommonDialog(getActivity(),"提示", "确定","取消", "你的体力用完咯！ 你可以使用体力卡补充体力继续战斗",
                            new CommonDialogUtils.OnDialogButtonClickListener() {
                                @Override
                                public void onButtonClick(FrameDialog dialog, int which) {
                                    // Button index 0 starts the card-use request; every button
                                    // press then dismisses the dialog.
                                    if (which == 0) {
                                        loadData(ACTION_USECARD,2);
                                    }
                                    if (mDialog != null && mDialog.isShown()) {
                                        mDialog.dismiss();
                                    }
                                }
                            });
                    mDialog.show(WrongResultFragment.this);
                }else{
                    getUIFragmentHelper().showPowerWarningDialog();
                }
            } else if (id == R.id.wrong_result_ok_btn) {//确定
                if(mFinishListener!=null)
                    mFinishListener.onFinish();
                else
                    doExit();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the OK button and returns true, so the key is consumed and does
        // not reach the default handling.
        if (keyCode == event.KEYCODE_BACK) {
            if(mFinishListener!=null)
                mFinishListener.onFinish();
            else
                doExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Listeners are removed before cancel, because cancelling an animator also reports its
        // end, which would otherwise start the counter and effect animations on a destroyed view.
        if (mDropAnimator != null) {
            mDropAnimator.removeAllListeners();
            mDropAnimator.cancel();
        }
        // Stops the falling pieces even when they were never started, as in the 0 and partial
        // cases.
        mSnowFall.stopSnow();
    }

    @Override
    public BaseObject onProcess(int action, int resultType, Object... params) {
        // Posts the card-use request and, only when the reply is available, copies the new card
        // count and power value into the two services; the reply is returned in either case.
        if (action == ACTION_USECARD) {
            String url = EnOnlineServices.getPowerCardUseUrl();
            ArrayList<KeyValuePair> params2 = EnOnlineServices.getUsePowerCardParams();
            OnlinePowerCardInfo info = new DataAcquirer<OnlinePowerCardInfo>()
                    .post(url, null, params2, new OnlinePowerCardInfo());
            if (info.isAvailable()) {
                if(mCardService!=null)
                    mCardService.setPowerCard(info.powerCard);
                if(mManualService!=null)
                    mManualService.setManualValue(info.manualValue);
            }
            return info;
        }
        // Any other action is left to the base fragment.
        return super.onProcess(action, resultType, params);
    }

    public void setWrongResultListener(WrongResultListener finishListener){
        mFinishListener = finishListener;
    }
    /**
     * onFinish is called by OK and back; onFinishWithData receives an empty string when the player
     * continues clearing with enough power.
     */
    public interface WrongResultListener{
        public void onFinish();
        public void onFinishWithData(String data);
    }
}
