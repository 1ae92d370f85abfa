/*
 * Shows the outcome of a checkpoint match. When the view is created it sets up the title bar, the
 * star Lottie views, the falling pieces and the buttons, then calls loadDefaultData(1). onProcess
 * fetches the student's match stats from a URL built from the match and homework ids, and onGet
 * fills in the status, description, coins and stars. The three StarAnimAdapter listeners share the
 * fetched result and play the star animations one after another, each starting the next only while
 * the star count allows. The title back button, the back-map button and the hardware back key all
 * leave through doExit.
 */
package com.cyvorio.enmodule.playnative.match.checkpoint;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnMatchCheckpointResultInfo;
import com.cyvorio.enmodule.playnative.base.PlayResultFragment;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.rc.commons.widgets.SnowFall;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;

@Scene("EnCheckpointMatchResultFragment")
public class EnCheckpointMatchResultFragment extends PlayResultFragment {
    @AttachViewStrId("snowfall_checkpoint_match")
    private SnowFall mSnowFall;
    @AttachViewStrId("iv_prompt_buke")
    private ImageView mIvPromptBuke;
    @AttachViewStrId("tv_match_result_status")
    private TextView mTvResultStatus;//成功、失败
    @AttachViewStrId("tv_match_result_desc")
    private TextView mTvResultDesc;
    @AttachViewStrId("tv_match_result_coin")
    private TextView mTvResultCoin;//获得金币
    @AttachViewStrId("iv_match_result_star_1")
    private ImageView mIvResultStar1;
    @AttachViewStrId("lav_match_result_star_1")
    private LottieAnimationView mLavStar1;
    /**
     * The listener fields are kept so onDestroyViewImpl can detach the same instances setStarAnim
     * attached; they stay null until onGet reaches setStarAnim for a successful result.
     */
    private StarAnimAdapter mStarAnimListener1;
    @AttachViewStrId("iv_match_result_star_2")
    private ImageView mIvResultStar2;
    @AttachViewStrId("lav_match_result_star_2")
    private LottieAnimationView mLavStar2;
    private StarAnimAdapter mStarAnimListener2;
    @AttachViewStrId("iv_match_result_star_3")
    private ImageView mIvResultStar3;
    @AttachViewStrId("lav_match_result_star_3")
    private LottieAnimationView mLavStar3;
    private StarAnimAdapter mStarAnimListener3;
    @AttachViewStrId("tv_match_result_back_map")
    private TextView mTvBackMap;//返回
    @AttachViewStrId("tv_match_result_inspect_rank")
    private TextView mTvInspectRank;//查看排名
    /**
     * Set in onGet; each StarAnimAdapter reads its star count from here and does nothing while
     * this is still null.
     */
    private EnMatchCheckpointResultInfo mEnMatchResultInfo;
    /**
     * Taken from the fetched result; the rank button opens it only when it is non-empty, so a null
     * or empty value makes the tap only log its events.
     */
    private String mRankListUrl;
    private String mMatchId;
    private String mHomeworkId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Both ids stay null when no arguments were passed, and are then handed as they are to the
        // stats URL builder in onProcess.
        if (getArguments() != null) {
            mMatchId = getArguments().getString("bundle_args_match_id");
            mHomeworkId = getArguments().getString("bundle_args_homeworkId");
        }
        // Asks the checkpoint map to refresh each time this view is created, before the result has
        // been loaded.
        EnActionUtils.notifyMatchCheckpointMapRefresh(this);
        return View.inflate(getActivity(), R.layout.layout_homework_english_checkpoint_match_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle(getString(R.string.en_match_checkpoint_title));
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });
        // The Lottie star animations are drawn at half their size.
        mLavStar1.setScale(0.5f);
        mLavStar2.setScale(0.5f);
        mLavStar3.setScale(0.5f);

        // Eight piece images are given to the snowfall view, which is started here and is only
        // stopped and released in onDestroyViewImpl.
        mSnowFall.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});
        mSnowFall.startSnow(4);

        mTvBackMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doExit();
            }
        });
        mTvInspectRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both analytics events fire on every tap, even when there is no rank list URL to
                // open.
                BoxLogUtils.logEventWithParams("8012", null, false);
                UMengUtils.reportEventWithParams("check_ranklist_click", null);
                if (!TextUtils.isEmpty(mRankListUrl)) {
                    getUIFragmentHelper().openWebUrl(mRankListUrl);
                }
            }
        });
        // The status, star and coin views are set only in onGet, so they keep their layout
        // contents until then.
        loadDefaultData(1);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops and releases the falling pieces and detaches the star listeners, so an animation
        // that ends after the view is gone no longer reaches the chain.
        mSnowFall.stopSnow();
        mSnowFall.releaseSnow();
        mLavStar1.removeAnimatorListener(mStarAnimListener1);
        mLavStar2.removeAnimatorListener(mStarAnimListener2);
        mLavStar3.removeAnimatorListener(mStarAnimListener3);
    }

    @Override
    public void onPreAction(int loadType, int taskType) {
        // 0x0 is a fully transparent ARGB color, so the loading indicator shows over the layout
        // with no backdrop.
        getLoadingView().setBackgroundColor(0x0);
        getLoadingView().showLoading();
    }

    @Override
    public BaseObject onProcess(int loadType, int taskType, Object... param) {
        // Builds the stats URL from the two ids and lets DataAcquirer parse the response into a
        // new EnMatchCheckpointResultInfo, which is returned as the BaseObject.
        String url = EnOnlineServices.buildStudentMatchStatsUrl(mMatchId, mHomeworkId);
        DataAcquirer<EnMatchCheckpointResultInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new EnMatchCheckpointResultInfo());
    }

    @Override
    public void onGet(int loadType, int taskType, BaseObject baseObject, Object... param) {
        // The loading view is hidden only if it is still showing.
        if (getLoadingView().isShown()) {
            getLoadingView().setVisibility(View.GONE);
        }
        // The cast expects the type that onProcess creates; the fields stored here are read later
        // by the rank button and the star listeners.
        mEnMatchResultInfo = (EnMatchCheckpointResultInfo) baseObject;
        mRankListUrl = mEnMatchResultInfo.rankListUrl;
        mTvResultDesc.setText(mEnMatchResultInfo.title);
        // Success shows stars and coins. Failure changes only the image and status text, so no
        // star animation starts and the listeners are never attached.
        if (mEnMatchResultInfo.success) {
            mIvPromptBuke.setImageResource(R.drawable.homework_en_match_result_top_bg);
            mTvResultStatus.setText(R.string.en_match_success);
            setStarAnim(mEnMatchResultInfo.stars);

            // The coin text is made visible only for a positive amount; for zero or less its
            // visibility stays as the layout sets it.
            if (mEnMatchResultInfo.coin > 0) {
                mTvResultCoin.setVisibility(View.VISIBLE);
                mTvResultCoin.setText(getString(R.string.en_match_result_coin, mEnMatchResultInfo.coin));
            }
        } else {
            mIvPromptBuke.setImageResource(R.drawable.en_match_checkpoint_result_fail);
            mTvResultStatus.setText(R.string.en_match_fail);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is consumed and sent to doExit; the up event and all
        // other keys fall through to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                doExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Returns a single scene name, the map fragment's, to the base class.
        return new String[]{"EnCheckpointMatchMapFragment"};
    }

    /**
     * Attaches a new listener to each star view and then plays only the first; the rest of the
     * chain runs from StarAnimAdapter. With stars at 0 nothing plays, and the static star images
     * stay as the layout has them.
     */
    private void setStarAnim(int stars){
        mStarAnimListener1 = new StarAnimAdapter(1);
        mStarAnimListener2 = new StarAnimAdapter(2);
        mStarAnimListener3 = new StarAnimAdapter(3);
        mLavStar1.addAnimatorListener(mStarAnimListener1);
        mLavStar2.addAnimatorListener(mStarAnimListener2);
        mLavStar3.addAnimatorListener(mStarAnimListener3);


        if (stars >= 1) {
            mLavStar1.setVisibility(View.VISIBLE);
            mLavStar1.playAnimation();
        }
    }

    // Plays the star animations one after another, up to the number of stars earned
    private class StarAnimAdapter extends AnimatorListenerAdapter{
        /**
         * The 1-based position of the star this listener watches; it picks which branch runs when
         * the animation ends.
         */
        int starIndex;

        StarAnimAdapter(int starIndex){
            this.starIndex = starIndex;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Reads stars from the shared result rather than from the value passed to setStarAnim.
            if (mEnMatchResultInfo == null)
                return;
            // With stars = 2, star 1 ends, its static image is set and star 2 plays. Star 2 then
            // ends and its image is set, and because 2 < 3 the star 3 animation view is hidden and
            // its image is left unchanged.
            if (starIndex == 1) {
                mLavStar1.setVisibility(View.GONE);
                mIvResultStar1.setImageResource(R.drawable.en_match_checkpoint_star_top);
                if (mEnMatchResultInfo.stars >= 2) {
                    mLavStar2.setVisibility(View.VISIBLE);
                    mLavStar2.playAnimation();
                }else {
                    // With fewer than two stars, both remaining animation views are hidden and
                    // their static images keep the layout defaults.
                    mLavStar2.setVisibility(View.GONE);
                    mLavStar3.setVisibility(View.GONE);
                }
            } else if (starIndex == 2) {
                mLavStar2.setVisibility(View.GONE);
                mIvResultStar2.setImageResource(R.drawable.en_match_checkpoint_star_top);
                if (mEnMatchResultInfo.stars >= 3) {
                    mLavStar3.setVisibility(View.VISIBLE);
                    mLavStar3.playAnimation();
                }else {
                    mLavStar3.setVisibility(View.GONE);
                }
            } else if (starIndex == 3) {
                // Star 3 ends the chain, so it only hides its animation and sets its static image.
                mLavStar3.setVisibility(View.GONE);
                mIvResultStar3.setImageResource(R.drawable.en_match_checkpoint_star_top);
            }
        }
    }

}
