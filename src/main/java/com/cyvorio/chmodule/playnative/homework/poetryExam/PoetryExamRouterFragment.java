/*
 * Shows a full-screen route map of ten poetry challenges, two per row across five rows drawn
 * bottom-up, and starts whichever challenge the user taps. onProcess fetches the challenge list
 * for the match id taken from the arguments, and onGet rebuilds the adapter, star count, finish
 * animation and rule entry from that result. A tap on a gate goes through listener to
 * showPoetryExamScene. The close callback of showPoetryExamScene reloads the data, then opens the
 * prize page after challenge 10 or shows PoetryExamResultFragment. The next-level callback of that
 * result page calls showPoetryExamScene again. The static mPoetryExamInfo is shared by the
 * fragment and the nested holder, and currentLevelNo carries the level being played between these
 * callbacks.
 */
package com.cyvorio.chmodule.playnative.homework.poetryExam;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.ChUIFragmentHelper;
import com.cyvorio.chmodule.base.WebFragment;
import com.cyvorio.chmodule.base.bean.PoetryExamInfo;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.chmodule.widgets.PoemExamGateLayout;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;

/**
 * -古诗大会路线图
 */
@Scene("PoetryExamRouterFragment")
public class PoetryExamRouterFragment extends ChBaseUIFragment {


    /**
     * Argument key for the match id read in onCreateViewImpl; the same key is reused in the bundle
     * sent to the wrong-question page.
     */
    public static final String MATCH_ID = "matchId";
    /**
     * Prefix of a per-user flag: the current user id is appended, so each account sees the
     * first-open rule animation once.
     */
    private static final String PREFERENCE_POETRY_IS_FIRST = "preference_poetry_is_first";
    /**
     * Static, so every instance shares it and the static RouterHolder can read matchVersion from
     * it; each onGet overwrites it, and it is null until the first result arrives.
     */
    private static PoetryExamInfo mPoetryExamInfo;
    private RecyclerView mRouter;
    private RouterAdapter mAdapter;
    private LottieAnimationView lottieAnimationView;
    /**
     * Lottie assets: the data.json paths are animation files and the images paths are the folders
     * their pictures load from, paired in playAnimation and playRuleAnimation.
     */
    private static final String ACTION_PATH = "chinese/poetry/data.json";
    private static final String IMG_PATH = "chinese/poetry/images";
    private static final String IMG_RULE_PATH = "chinese/poetryrule/images";
    private static final String ACTION_RULE_PATH = "chinese/poetryrule/data.json";
    private int mMatchId;
    private View mPrize;
    private LottieAnimationView lottieRule;
    private TextView mStar;
    private ImageView mBack;
    private ImageView mWrongQuestion;

    /**
     * 闯关成功后跳到下一关的回调
     */
    private PoetryExamResultFragment.OpenSceneListener openSceneListener = new PoetryExamResultFragment.OpenSceneListener() {
        @Override
        public void onSceneResult(String homeworkId) {
            // Advances the level before opening, so the close callback checks the new level
            // against 10 and the result page gets the right challenge_no; finishing 3 and
            // continuing plays 4.
            currentLevelNo++;
            showPoetryExamScene("" + homeworkId, mPoetryExamInfo.matchId + "", mPoetryExamInfo.classId + "", "");

        }

    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // The flag is set on the activity window, not on this fragment's view, so onDestroyImpl
        // has to clear it again.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void clearFullScreen() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Without arguments, mMatchId and mMatchProgrestatus stay 0.
        if (getArguments() != null) {
            mMatchId = getArguments().getInt(MATCH_ID);
            mMatchProgrestatus = getArguments().getInt("matchProgressStatus");
        }
        return View.inflate(getActivity(), R.layout.layout_poetry_exam_router, null);
    }

    /**
     * Match progress status from the arguments; in onGet any value except 0 or 1 shows the
     * wrong-question entry even when the last challenge is unfinished.
     */
    private int mMatchProgrestatus;

    private View mRule;
    private View mFlStar;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        lottieAnimationView = (LottieAnimationView) view.findViewById(R.id.lottie);
        // The finish animation starts hidden; onGet shows it only once the last challenge is
        // finished.
        lottieAnimationView.setVisibility(View.GONE);

        lottieRule = (LottieAnimationView) view.findViewById(R.id.lottie_rule);
        mRule = view.findViewById(R.id.iv_rule);
        mPrize = view.findViewById(R.id.iv_prize_gray);
        mPrize.setVisibility(View.GONE);
        mStar = (TextView) view.findViewById(R.id.star);
        mFlStar = view.findViewById(R.id.fl_star);
        mBack = (ImageView) view.findViewById(R.id.iv_back);
        mWrongQuestion = (ImageView) view.findViewById(R.id.iv_wrong_question);
        mRouter = (RecyclerView) view.findViewById(R.id.rv_router);
        // This first adapter has no challenges, so getItemCount returns 0 and no row binds before
        // mPoetryExamInfo is set.
        mAdapter = new RouterAdapter(listener);
        mRouter.setLayoutManager(new LinearLayoutManager(getContext()));
        mRouter.setAdapter(mAdapter);
        loadDefaultData(1);

        mWrongQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt(MATCH_ID, mMatchId);
                getUIFragmentHelper().openPoetryWrongQuestion(bundle);
                BoxLogUtils.logEventWithParams("sc0007", null, false);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lottieAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is visible only after onGet has found the last challenge finished,
                // so mPoetryExamInfo is already set here.
                openH5Secen(mPoetryExamInfo.prizeUrl);
                BoxLogUtils.logEventWithParams("sc0006", null, false);
            }
        });
        mFlStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards taps that come before the first result arrives.
                if (mPoetryExamInfo != null) {
                    openH5Secen(mPoetryExamInfo.rankUrl);
                }
            }
        });
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... arg) {
        // Builds the challenge-list URL from the match id, turned into a string by concatenation,
        // and parses the response into a new PoetryExamInfo.
        String url = ChOnlineServices.getPoetryMatchChallengeListUrl(mMatchId + "");
        DataAcquirer dataAcquirer = new DataAcquirer();
        return dataAcquirer.get(url, new PoetryExamInfo());
    }

    @Override
    public void onGet(int type, int flag, BaseObject result, Object... arg) {
        super.onGet(type, flag, result, arg);
        // Sets the shared static info before the adapter gets its list, because RouterHolder reads
        // it while binding gates.
        mPoetryExamInfo = (PoetryExamInfo) result;
        // A fresh adapter is built on each result instead of reusing mAdapter, so every reload
        // binds all rows from scratch.
        mAdapter = new RouterAdapter(listener);
        mRouter.setAdapter(mAdapter);
        mAdapter.challenges = mPoetryExamInfo.challenges;
        mAdapter.notifyDataSetChanged();
        // Position 4 is the bottom row, level 1 with challenges 1 and 2, so the map opens where
        // the route starts.
        mRouter.scrollToPosition(4);
        // A starCount of 7 shows "x 7".
        mStar.setText("x " + mPoetryExamInfo.starCount);
        // A finished last challenge means the final level is done. Only then
        // does the wrong-question entry appear together with the finish animation.
        if (mPoetryExamInfo.challenges.size() > 0
                && mPoetryExamInfo.challenges.get(mPoetryExamInfo.challenges.size() - 1).finished) {
            mWrongQuestion.setVisibility(View.VISIBLE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            mPrize.setVisibility(View.GONE);
            playAnimation();
        } else {
            // Status 0 or 1 hides the wrong-question entry; status 2, for example, shows it.
            if (mMatchProgrestatus != 0 && mMatchProgrestatus != 1) {
                mWrongQuestion.setVisibility(View.VISIBLE);

            } else {
                mWrongQuestion.setVisibility(View.GONE);
            }
            lottieAnimationView.setVisibility(View.GONE);
            mPrize.setVisibility(View.GONE);
        }
        // 判断是不是第一次打开古诗大会
        if (AppPreferences.getBoolean(PREFERENCE_POETRY_IS_FIRST + Utils.getCurrentUserId(), true)) {
            mRule.setVisibility(View.GONE);
            lottieRule.setVisibility(View.VISIBLE);
            playRuleAnimation();
            // Cleared right after the first showing, so later loads show the static rule icon
            // instead.
            AppPreferences.setValue(PREFERENCE_POETRY_IS_FIRST + Utils.getCurrentUserId(), false);
        } else {
            mRule.setVisibility(View.VISIBLE);
            lottieRule.setVisibility(View.GONE);
        }
        // Both rule views get the listener on each load, since either one may be the visible one.
        lottieRule.setOnClickListener(mOnClickListener);

        mRule.setOnClickListener(mOnClickListener);
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both rule views share this listener, and only these two ids are handled.
            if (id == R.id.lottie_rule || id == R.id.iv_rule) {
                openH5Secen(mPoetryExamInfo.ruleUrl);
            }
        }
    };

    /**
     * Number of the challenge being played: set from the tapped gate, raised by openSceneListener,
     * and compared with 10 when a scene closes.
     */
    private int currentLevelNo;

    /**
     * -为古诗大会打开答题场景
     */
    private void showPoetryExamScene(String homeworkId, String matchId, String classId, String extra) {

        // Opens the play scene as question type "1004" with the current level number; the result
        // page receives the same type string.
        getUIFragmentHelper().openLevelPlay(homeworkId, "", 1, "params_from_homework"
                , "1004", currentLevelNo, new ChUIFragmentHelper.SceneCloseListener() {
            @Override
            public void onSceneClosed(BaseObject result) {
                // Reloads the map on every close, even with no result, so newly finished or opened
                // gates appear.
                loadDefaultData(1);
                if (result == null) {
                    return;
                }
                if (result instanceof ThroughResultInfo) {
                    // Level 10 is the last gate, so passing it opens the prize page directly
                    // instead of the result page.
                    if (currentLevelNo == 10) {
                        openH5Secen(mPoetryExamInfo.prizeUrl);
                    } else {
                        // The result goes into this fragment's own arguments bundle, which is then
                        // handed to the result fragment; the keys are overwritten on each later
                        // result.
                        Bundle arguments = getArguments();
                        arguments.putSerializable("submit_result", (ThroughResultInfo) result);
                        arguments.putInt("challenge_no", currentLevelNo);
                        arguments.putString("homework_question_type", "1004");
                        PoetryExamResultFragment poetryExamResultFragment = newFragment(getActivity(), PoetryExamResultFragment.class);
                        poetryExamResultFragment.setArguments(arguments);
                        // Gives the result page openSceneListener, so continuing from there comes
                        // back here to start the next level.
                        poetryExamResultFragment.sceneListener = openSceneListener;
                        PoetryExamRouterFragment.this.showFragment(poetryExamResultFragment);
                    }
                }

            }
        });


    }


    /**
     * 开启闯关大会的动画
     */
    private void playAnimation() {
        if (lottieAnimationView != null) {
            lottieAnimationView.setAnimation(ACTION_PATH);
            lottieAnimationView.setImageAssetsFolder(IMG_PATH);
            lottieAnimationView.playAnimation();

        }
    }


    private void playRuleAnimation() {
        if (lottieRule != null) {
            lottieRule.setAnimation(ACTION_RULE_PATH);
            lottieRule.setImageAssetsFolder(IMG_RULE_PATH);
            lottieRule.playAnimation();
        }
    }

    private void cancelAnimation() {
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        if (lottieRule != null) {
            lottieRule.cancelAnimation();
        }
    }


    /**
     * A null or empty url does nothing; otherwise getPhpPathUrl turns the path into a full URL,
     * which WebFragment opens from the "weburl" key.
     */
    private void openH5Secen(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String h5Url = ChOnlineServices.getPhpPathUrl(url);
        Bundle bundle = new Bundle();
        bundle.putString("weburl", h5Url);
        WebFragment addDetailsFragment = WebFragment.newFragment(getActivity(),
                WebFragment.class);
        addDetailsFragment.setArguments(bundle);
        showFragment(addDetailsFragment);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops both animations and removes the full-screen flag from onCreateImpl, which sits on
        // the activity window and would otherwise outlast this fragment.
        cancelAnimation();
        clearFullScreen();
    }

    private PoemExamGateLayout.OnChallengeClickListener listener = new PoemExamGateLayout.OnChallengeClickListener() {
        @Override
        public void onChallengeClick(PoetryExamInfo.ChallengeInfo info) {
            // Three cases: open and unfinished starts play; not open shows the toast text from the
            // data; open and finished shows a fixed "already completed" toast.
            if (info.open && !info.finished) {
                currentLevelNo = info.challengeNo;
                showPoetryExamScene("" + info.homeworkId, "" + mPoetryExamInfo.matchId, mPoetryExamInfo.classId + "", "");
            } else if (!info.open) {
                ToastUtils.showShortToast(getContext(), info.toast);
            } else if (info.finished) {
                ToastUtils.showShortToast(getContext(), "你已完成本关挑战");
            }


        }
    };


    /**
     * 路线图共5屏，每屏两个关卡，从下往上排列
     */
    private static class RouterAdapter extends RecyclerView.Adapter<RouterHolder> {
        /**
         * Flat list in challenge order; when it is non-empty, binding reads indices 0 through 9.
         */
        public ArrayList<PoetryExamInfo.ChallengeInfo> challenges;
        private PoemExamGateLayout.OnChallengeClickListener clickListener;

        public RouterAdapter(PoemExamGateLayout.OnChallengeClickListener clickListener) {
            this.clickListener = clickListener;

        }

        @Override
        @NonNull
        public RouterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @NonNull
        public RouterHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            return new RouterHolder(View.inflate(parent.getContext(), R.layout.layout_poetry_exam_router_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RouterHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(@NonNull RouterHolder holder, int position) {
            // Rows run bottom-up: position 0 is the top row, level 5, reading indices 8 and 9;
            // position 4 is level 1, reading indices 0 and 1. The lower index goes to the right
            // gate.
            int vPosition = (4 - position) * 2;
            holder.bindChallenges(5 - position, challenges.get(vPosition), challenges.get(vPosition + 1), clickListener);
        }

        @Override
        public int getItemCount() {
            // Zero until challenges arrive; after that, always five rows whatever the list length.
            if (challenges == null || challenges.size() == 0) {
                return 0;
            }
            return 5;
        }
    }


    /**
     * One row of the map: an item view with a background image, to which two gate views are added
     * on each bind.
     */
    private static class RouterHolder extends RecyclerView.ViewHolder {
        private ViewGroup container;
        private PoemExamGateLayout.OnChallengeClickListener gateListener;
        private ImageView background;

        public RouterHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView;
            background = (ImageView) itemView.findViewById(R.id.iv_background);
        }

        public void bindChallenges(int level, PoetryExamInfo.ChallengeInfo right, PoetryExamInfo.ChallengeInfo left, PoemExamGateLayout.OnChallengeClickListener listener) {
            gateListener = listener;
            // Holders are recycled, so gates added by an earlier bind are removed first. Walking
            // from the end keeps the indices of unvisited children stable during removal, and
            // non-gate children such as the background stay.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof PoemExamGateLayout) {
                    container.removeViewAt(i);
                }
            }

            Resources resources = container.getContext().getResources();
            // The background drawable is looked up by name for each level; level 3 gives
            // poetry_exam_router_3.
            int defType = resources.getIdentifier("poetry_exam_router_" + level, "drawable", container.getContext().getPackageName());
            background.setImageResource(defType);

            // Gate numbers come from the level: the right gate gets position+1 and the left gate
            // position+2. Level 3 gives position 4, so right gate 5 and left gate 6, matching list
            // indices 4 and 5.
            int position = (level - 1) * 2;
            // Each level has its own dp margins, converted to pixels: the right gate is placed
            // from the bottom-right corner and the left gate from the top-left.
            switch (level) {
                case 1:
                    addRightGate(position + 1, UIUtils.dip2px(15.0F), UIUtils.dip2px(10.0F), right);
                    position = position + 2;
                    addLeftGate(position, UIUtils.dip2px(30.0F), UIUtils.dip2px(75.0F), left);
                    break;
                case 2:
                    addRightGate(position + 1, UIUtils.dip2px(45.0F), UIUtils.dip2px(0.0F), right);
                    position = position + 2;
                    addLeftGate(position, UIUtils.dip2px(30.0F), UIUtils.dip2px(75.0F), left);
                    break;
                case 3:
                    addRightGate(position + 1, UIUtils.dip2px(15.0F), UIUtils.dip2px(0.0F), right);
                    position = position + 2;
                    addLeftGate(position, UIUtils.dip2px(30.0F), UIUtils.dip2px(75.0F), left);
                    break;
                case 4:
                    addRightGate(position + 1, UIUtils.dip2px(15.0F), UIUtils.dip2px(15.0F), right);
                    position = position + 2;
                    addLeftGate(position, UIUtils.dip2px(30.0F), UIUtils.dip2px(90.0F), left);
                    break;
                case 5:
                    addRightGate(position + 1, UIUtils.dip2px(15.0F), UIUtils.dip2px(20.0F), right);
                    position = position + 2;
                    addLeftGate(position, UIUtils.dip2px(115.0F), UIUtils.dip2px(255.0F), left);
                    break;

            }

        }

        /**
         * With no alignment rules the gate sits at the container's top-left, offset by leftMargin
         * and topMargin; matchVersion is read from the static mPoetryExamInfo.
         */
        private void addLeftGate(int position, int leftMargin, int top, PoetryExamInfo.ChallengeInfo left) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = leftMargin;
            layoutParams.topMargin = top;
            PoemExamGateLayout leftGateLayout = new PoemExamGateLayout(container.getContext());
            leftGateLayout.bindChallenge(position, left, gateListener, mPoetryExamInfo.matchVersion);
            container.addView(leftGateLayout, layoutParams);
        }

        /**
         * Pinned to the parent's bottom-right and pushed inward by the right and bottom margins;
         * like the left gate, it reads matchVersion from the static info.
         */
        private void addRightGate(int position, int rightMargin, int bottomMargin, PoetryExamInfo.ChallengeInfo right) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.rightMargin = rightMargin;
            layoutParams.bottomMargin = bottomMargin;
            PoemExamGateLayout rightGateLayout = new PoemExamGateLayout(container.getContext());
            rightGateLayout.bindChallenge(position, right, gateListener, mPoetryExamInfo.matchVersion);
            container.addView(rightGateLayout, layoutParams);
        }
    }


}
