/*
 * Renders the pinyin-planet route map. It fetches the challenge list for the matchId and classId
 * given in the arguments, shows the three gates, the award and the counters, and routes taps to a
 * web page or a challenge run. The fetch runs through onProcess, and onGet stores the result in
 * mInfo, which openGate, the award tap and openSceneListener all read. When a run closes, the list
 * is reloaded; if a ThroughResultInfo came back, a PinyinPlanetResultFragment is shown whose retry
 * button loops back into showPoetryExamScene. The host window is full screen for this fragment's
 * lifetime.
 */
package com.cyvorio.chmodule.playnative.homework.pinyinPlanet;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.ChUIFragmentHelper;
import com.cyvorio.chmodule.base.WebFragment;
import com.cyvorio.chmodule.base.bean.PinyinPlanetInfo;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;

@Scene("PinyinPlanetRouterFragment")
public class PinyinPlanetRouterFragment extends ChBaseUIFragment {

    /**
     * Both ids come from the arguments and are used only to build the list URL; later scenes use
     * the ids returned in mInfo instead.
     */
    private int mMatchId;

    private int mClassId;

    private PinyinPlanetInfo mInfo;

    /**
     * Chosen in onGet: the match ranking while isFinish is 0, otherwise the prize ranking.
     */
    private String mRankUrl;

    /**
     * Argument keys the opener must set; a missing key reads as 0 through Bundle.getInt.
     */
    public static final String MATCH_ID = "matchId";

    public static final String CLASS_ID = "classId";

    @AttachViewStrId("iv_back")
    private View mBack;

    @AttachViewStrId("lv_award")
    private View mAward;

    @AttachViewStrId("iv_award_unuse")
    private View mAwardUnuse;

    @AttachViewStrId("tv_stars")
    private TextView mTvStrar;

    @AttachViewStrId("tv_lights")
    private TextView mTvLight;

    @AttachViewStrId("tv_rank")
    private View mRank;

    @AttachViewStrId("rv_panduola")
    private View mPanduola;

    @AttachViewStrId("rv_qimeila")
    private View mQimeila;

    @AttachViewStrId("rv_airuida")
    private View mAiruida;

    @AttachViewStrId("iv_panduola_status")
    private ImageView mIvPanduola;

    @AttachViewStrId("tv_panduola_status")
    private TextView mTvPanduola;

    @AttachViewStrId("iv_qimeila_status")
    private ImageView mIvQimeila;

    @AttachViewStrId("tv_qimeila_status")
    private TextView mTvQimeila;

    @AttachViewStrId("iv_airuida_status")
    private ImageView mIvAiruida;

    @AttachViewStrId("tv_airuida_status")
    private TextView mTvAiruida;

    @AttachViewStrId("light_panduola")
    private View mlightPanduola;

    @AttachViewStrId("light_qimeila")
    private View mlightQimeila;

    @AttachViewStrId("light_airuida")
    private View mlightAiruida;

    @AttachViewStrId("sl_router")
    private ScrollView mRooter;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each gate view maps to a fixed challenge index, matching onGet: panduola opens index
            // 2, qimeila index 1 and airuida index 0.
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.lv_award) {
                // mInfo stays null until the first load finishes, so tapping the award before then
                // opens nothing.
                openH5Secen(mInfo == null ? null : mInfo.prizeUrl);
                BoxLogUtils.logEventWithParams("xq0006", null, false);
            } else if (id == R.id.tv_rank) {
                openH5Secen(mRankUrl);
            } else if (id == R.id.rv_panduola) {
                openGate(2);
            } else if (id == R.id.rv_qimeila) {
                openGate(1);
            } else if (id == R.id.rv_airuida) {
                openGate(0);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Full-screen mode is applied to the whole host activity, and cleared when this fragment is destroyed.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            mMatchId = getArguments().getInt(MATCH_ID);
            mClassId = getArguments().getInt(CLASS_ID);
        }
        return View.inflate(getActivity(),
                R.layout.layout_pinyin_planet_router, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRooter.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after layout, once the content height is known; the
                // map therefore starts at its bottom.
                mRooter.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        mBack.setOnClickListener(onClickListener);
        mAward.setOnClickListener(onClickListener);
        mRank.setOnClickListener(onClickListener);
        mPanduola.setOnClickListener(onClickListener);
        mQimeila.setOnClickListener(onClickListener);
        mAiruida.setOnClickListener(onClickListener);
        // Starts the load whose result arrives in onGet; loadType is 1 here and 2 when a run
        // closes.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadType, int page, Object... objects) {
        // Returns the parsed PinyinPlanetInfo straight from DataAcquirer.get; loadType and page do
        // not affect the request.
        String url = ChOnlineServices.getPinyinMatchChallengeListUrl(mMatchId + "", mClassId + "");
        PinyinPlanetInfo info = new PinyinPlanetInfo();
        DataAcquirer<PinyinPlanetInfo> acquirer = new DataAcquirer<>();
        return acquirer.get(url, info);
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject baseObject, Object... objects) {
        super.onGet(loadType, pageNum, baseObject, objects);
        mInfo = (PinyinPlanetInfo) baseObject;
        // With two or fewer challenges nothing on screen is updated, and openGate then refuses
        // taps with a toast.
        if (mInfo.challenges.size() > 2) {
            setGateStatus(mInfo.challenges.get(0), mIvAiruida, mTvAiruida, mlightAiruida, false);
            setGateStatus(mInfo.challenges.get(1), mIvQimeila, mTvQimeila, mlightQimeila, false);
            // Only the last gate uses the short, star-only label.
            setGateStatus(mInfo.challenges.get(2), mIvPanduola, mTvPanduola, mlightPanduola, true);
            // An awardStatus of 0 shows the disabled award image in place of the tappable one.
            if (mInfo.awardStatus == 0) {
                mAward.setVisibility(View.GONE);
                mAwardUnuse.setVisibility(View.VISIBLE);
            } else {
                mAward.setVisibility(View.VISIBLE);
                mAwardUnuse.setVisibility(View.GONE);
            }
            if (mInfo.isFinish == 0) {
                mRankUrl = mInfo.matchRank;
            } else {
                mRankUrl = mInfo.prizeRank;
            }
            mTvStrar.setText("x" + mInfo.starCount);
            mTvLight.setText("x" + mInfo.hasPower);
        }
    }

    private void setGateStatus(PinyinPlanetInfo.ChallengeInfo info, ImageView pic, TextView intro, View light, boolean strong) {
        // The selected state switches the status background and picture between their open and
        // locked looks.
        pic.setSelected(info.open);
        intro.setSelected(info.open);
        // The light is hidden for a locked gate and shown again once a later refresh unlocks it.
        light.setVisibility(info.open ? View.VISIBLE : View.GONE);
        // Padding is set after the background because setting a background drawable can replace
        // the view's padding.
        intro.setBackgroundResource(R.drawable.pinyin_planet_status_selector);
        intro.setPadding(UIUtils.dip2px(8.0F), UIUtils.dip2px(3.0F), UIUtils.dip2px(8.0F), UIUtils.dip2px(3.0F));
        if (info.open) {
            intro.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            intro.getPaint().setFakeBoldText(false);
            intro.setTextColor(Color.WHITE);
            // Example: starCount 5, hasGetAimTimes 2 and aimTimes 3 give " x5 | 2/3" followed by
            // the 12-correct note, with the 2 in yellow.
            intro.setText(strong ? Html.fromHtml(
                    " x" + info.starCount)
                    :
                    Html.fromHtml(
                            " x" + info.starCount + " | <font color='#ffef1c'>" + info.hasGetAimTimes + "</font>/" + info.aimTimes
                                    + " 正确12道以上"));

            Drawable drawable = getResources().getDrawable(R.drawable.icon_poetry_star);
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            intro.setCompoundDrawables(drawable, null, null, null);
            intro.setCompoundDrawablePadding(UIUtils.dip2px(3.0F));
        } else {
            // The locked branch resets colour, typeface, text and icon, so a gate that becomes
            // locked on a later refresh keeps none of the open styling.
            intro.setTextColor(0xff7c7c7c);
            intro.setText("未解锁");
            intro.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            intro.getPaint().setFakeBoldText(true);
            Drawable drawableq = getResources().getDrawable(R.drawable.icon_poetry_exam_suo);
            drawableq.setBounds(0, 0, drawableq.getIntrinsicWidth(),
                    drawableq.getIntrinsicHeight());
            intro.setCompoundDrawables(drawableq, null, null, null);
            intro.setCompoundDrawablePadding(UIUtils.dip2px(3.0F));
        }
    }

    private void openGate(int index) {
        // Checks run in order: data loaded with at least three gates, event not finished, gate
        // open, questions available. Each failure shows a toast and stops.
        if (mInfo == null || mInfo.challenges.size() < 3) {
            ToastUtils.showShortToast(getContext(), "关卡信息有误，请退出此页重新进入！");
            return;
        }
        if (mInfo.isFinish == 1) {
            ToastUtils.showShortToast(getContext(), "活动已结束！");
            return;
        }
        PinyinPlanetInfo.ChallengeInfo challengeInfo = mInfo.challenges.get(index);
        if (!challengeInfo.open) {
            ToastUtils.showShortToast(getContext(), challengeInfo.toast);
            return;
        }
        if (challengeInfo.canPullQuestion) {
            showPoetryExamScene(challengeInfo.challengeId + "", mInfo.matchId + "", mInfo.classId + "");
        } else {
            // When the gate is open but cannot supply questions, the match-level toast from mInfo
            // is shown rather than the gate's own.
            ToastUtils.showShortToast(getContext(), mInfo.toast);
        }
    }

    private void showPoetryExamScene(String challengeId, String matchId, String classId) {
        // The close listener reloads the map on every close, whether or not a result came back.
        getUIFragmentHelper().openMatchPlay(challengeId, matchId, classId, 1,
                "params_from_homework", "1005", new ChUIFragmentHelper.SceneCloseListener() {

                    @Override
                    public void onSceneClosed(BaseObject object) {
                        loadDefaultData(2);
                        if (object == null) {
                            return;
                        }
                        if (object instanceof ThroughResultInfo) {
                            // The router's own argument Bundle is reused, so the result fragment
                            // receives the matchId and classId keys along with submit_result.
                            Bundle arguments = getArguments();
                            arguments.putSerializable(
                                    "submit_result", (ThroughResultInfo) object);
                            PinyinPlanetResultFragment fragment = newFragment(
                                    getActivity(), PinyinPlanetResultFragment.class);
                            fragment.setArguments(arguments);
                            // The result screen's retry button calls back here through
                            // openSceneListener.
                            fragment.sceneListener = openSceneListener;
                            showFragment(fragment);

                        }
                    }
                });
    }

    private PinyinPlanetResultFragment.OpenSceneListener openSceneListener = new PinyinPlanetResultFragment.OpenSceneListener() {
        @Override
        public void onOpenScene(String challengeId) {
            // Uses the ids from the last loaded mInfo, so retries go through the same close
            // handling as a first run.
            showPoetryExamScene(challengeId, mInfo.matchId + "", mInfo.classId + "");
        }
    };


    private void openH5Secen(String url) {
        // A null or empty URL, such as an unset rank URL, opens nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("weburl", url);
        WebFragment f = newFragment(getActivity(),
                WebFragment.class);
        f.setArguments(bundle);
        showFragment(f);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (getActivity() != null) {
            // Skipped when no activity is attached; otherwise clears the full-screen flag set in
            // onCreateImpl.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
