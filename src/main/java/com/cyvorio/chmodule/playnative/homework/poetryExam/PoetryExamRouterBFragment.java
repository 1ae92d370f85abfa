/*
 * Shows a poetry-exam match as a vertical map of challenge gates, and routes taps on those gates
 * into a module map, the answering scene and a result screen. onProcess fetches the match's
 * challenge list by mMatchId, and onGet stores it in the static mPoetryExamInfo. onGet then
 * rebuilds RouterAdapter, scrolls to the open gates and sets up the star, rank and rule views.
 * RouterAdapter draws two challenges per row, last challenges at the top, and RouterHolder places
 * each gate by hand-tuned dp margins. A gate tap goes through listener to openModuleMapFragment,
 * then showPoetryExamScene, then PoetryExamResultFragment, whose callback advances currentLevelNo
 * and reopens the module map.
 */
package com.cyvorio.chmodule.playnative.homework.poetryExam;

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
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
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

@Scene("PoetryExamRouterBFragment")
public class PoetryExamRouterBFragment extends ChBaseUIFragment {
    public static final String MATCH_ID = "matchId";
    public static final String INTENT_CHALLENGE_NO = "intent_challenge_no";
    public static final String INTENT_EXAM_TYPE = "intent_exam_type";
    /**
     * Static, so it is shared by every instance of this fragment and readable from the static
     * RouterHolder, which takes matchVersion from it; it is null until onGet runs.
     */
    private static PoetryExamInfo mPoetryExamInfo;
    private int mMatchId;
    /**
     * Read from the "matchProgressStatus" argument; in onGet, values 0 and 1 hide the
     * wrong-question button when the last challenge has no stars.
     */
    private int mMatchProgrestatus;

    private RecyclerView mRouter;
    private RouterAdapter mAdapter;
    /**
     * Challenge number of the level being played; set from a tapped gate, passed to the module map
     * and the scene, and incremented by openSceneListener for the next level.
     */
    private int currentLevelNo;


    private View mRule;
    private View mPrize;
    private ImageView mBack;
    private ImageView mWrongQuestion;
    private TextView mStar;
    private View mFlStar;
    private PoetryExamModuleMapFragment mPoetryExamModuleMapFragment;

    /**
     * Per-user key: the current user id is appended, so each account sees the animated rule button
     * once.
     */
    private static final String PREFERENCE_POETRY_IS_FIRST = "preference_poetry_is_first";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Full-screen is set here and cleared in onDestroyImpl, so the two must stay paired.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // With no arguments, mMatchId stays 0 and the challenge-list URL is built for match 0.
        if (getArguments() != null) {
            mMatchId = getArguments().getInt(MATCH_ID);
            mMatchProgrestatus = getArguments().getInt("matchProgressStatus");
        }

        return View.inflate(getActivity(), R.layout.layout_poetry_exam_router, null);
    }

    private LottieAnimationView lottieAnimationView;
    private LottieAnimationView lottieRule;
    private static final String ACTION_PATH = "chinese/poetry/data.json";
    private static final String IMG_PATH = "chinese/poetry/images";

    private static final String ACTION_RULE_PATH = "chinese/poetryrule/data.json";
    private static final String IMG_RULE_PATH = "chinese/poetryrule/images";

    /**
     * Layout default until onGet replaces it with the server's roundCount; only 10 and 15 have row
     * layouts in the adapter and holder.
     */
    private int mRoundCnt = 10;
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        lottieAnimationView = view.findViewById(R.id.lottie);
        lottieRule = view.findViewById(R.id.lottie_rule);
        mRule = view.findViewById(R.id.iv_rule);
        mPrize = view.findViewById(R.id.iv_prize_gray);
        mStar = view.findViewById(R.id.star);
        mFlStar = view.findViewById(R.id.fl_star);
        mBack = view.findViewById(R.id.iv_back);
        mWrongQuestion = view.findViewById(R.id.iv_wrong_question);
        mRouter = view.findViewById(R.id.rv_router);
        // This first adapter has no challenges, so it shows zero rows until onGet swaps in a
        // filled one.
        mAdapter = new RouterAdapter(listener, mRoundCnt);
        mRouter.setLayoutManager(new LinearLayoutManager(getContext()));
        mRouter.setAdapter(mAdapter);
        loadDefaultData(1);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the prize page and logs an analytics event; mPoetryExamInfo is dereferenced
        // directly here.
        lottieAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openH5Secen(mPoetryExamInfo.prizeUrl);
                BoxLogUtils.logEventWithParams("sc0006", null, false);
            }
        });
        // The rank page opens only after data has loaded; showRank in onGet controls whether this
        // frame is visible at all.
        mFlStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPoetryExamInfo != null) {
                    openH5Secen(mPoetryExamInfo.rankUrl);
                }
            }
        });
    }

    @Override
    public BaseObject onProcess(int actionType, int status, Object... objects) {
        // Builds the challenge-list URL from the match id and returns the parsed PoetryExamInfo to
        // onGet.
        String url = ChOnlineServices.getPoetryConferenceChallengeListUrl(mMatchId + "");
        DataAcquirer<PoetryExamInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new PoetryExamInfo());
    }

    @Override
    public void onGet(int actionType, int status, BaseObject result, Object... objects) {
        super.onGet(actionType, status, result, objects);
        // Assumes a non-null PoetryExamInfo; every later step reads its fields.
        mPoetryExamInfo = (PoetryExamInfo) result;
        mRoundCnt = mPoetryExamInfo.roundCount;
        // A new adapter is needed because roundCount is fixed in RouterAdapter's constructor and
        // decides the row count and row layout.
        mAdapter = new RouterAdapter(listener, mRoundCnt);
        mRouter.setAdapter(mAdapter);
        mAdapter.challenges = mPoetryExamInfo.challenges;
        mAdapter.notifyDataSetChanged();

        // 设置当前位置
        setCurPos();
        // 处理星级
        mStar.setText("x " + mPoetryExamInfo.starCount);
        // The star/rank frame is both the star counter and the entry to the rank page, so hiding
        // it removes both.
        if (mPoetryExamInfo.showRank) {
            mFlStar.setVisibility(View.VISIBLE);
        } else {
            mFlStar.setVisibility(View.GONE);
        }
        // 处理品信息
        if (mPoetryExamInfo.challenges.size() > 0
                && mPoetryExamInfo.challenges.get(mPoetryExamInfo.challenges.size()-1).starCount != -1) {
            mWrongQuestion.setVisibility(View.VISIBLE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            mPrize.setVisibility(View.GONE);
            playAnimation();
        } else {
            if (mMatchProgrestatus == 0 || mMatchProgrestatus == 1) {
                mWrongQuestion.setVisibility(View.GONE);
            } else {
                mWrongQuestion.setVisibility(View.VISIBLE);
            }
            lottieAnimationView.setVisibility(View.GONE);
            mPrize.setVisibility(View.VISIBLE);
        }

        // 处理规则
        if (AppPreferences.getBoolean(PREFERENCE_POETRY_IS_FIRST+ Utils.getCurrentUserId(),true)){
            mRule.setVisibility(View.GONE);
            lottieRule.setVisibility(View.VISIBLE);
            playRuleAnimation();
            AppPreferences.setValue(PREFERENCE_POETRY_IS_FIRST+ Utils.getCurrentUserId(),false);
        }else {
            mRule.setVisibility(View.VISIBLE);
            lottieRule.setVisibility(View.GONE);
        }

        // Rule clicks are wired only here, so they do nothing before the challenge list has
        // arrived.
        lottieRule.setOnClickListener(mOnClickListener);
        mRule.setOnClickListener(mOnClickListener);
        lottieAnimationView.setVisibility(View.GONE);
        mPrize.setVisibility(View.GONE);
        mWrongQuestion.setVisibility(View.GONE);
    }

    /**
     * Shared by the animated and the static rule views; both open the same rule page.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lottie_rule || id == R.id.iv_rule) {
                openH5Secen(mPoetryExamInfo.ruleUrl);
            }
        }
    };

    /**
     * 滚动到当前已开放的关卡
     */
    private void setCurPos() {
        // Starts at -1 so that finCount is the zero-based index of the last open challenge. Rows
        // are in reverse order, so the row is rows - 1 - finCount/2. Example for 10 rounds: 3 open
        // gives finCount 2 and row 5-1-1=3, which holds challenges 2 and 3. With none open, -1/2
        // truncates to 0 and gives the bottom row.
        int finCount = -1;
        for (PoetryExamInfo.ChallengeInfo info : mPoetryExamInfo.challenges) {
            if (info.open) {
                finCount++;
            }
        }
        // 10 rounds use 5 rows; any other count is scrolled as the 8-row 15-round layout.
        if (mRoundCnt == 10) {
            mRouter.scrollToPosition(5 - (finCount / 2) - 1);
        } else {
            mRouter.scrollToPosition(8 - (finCount / 2) - 1);
        }
    }

    /**
     * 打开
     */
    private void openModuleMapFragment(final String homeworkId, final String matchId, final String classId, final String quesInfo) {
        mPoetryExamModuleMapFragment = PoetryExamModuleMapFragment.newFragment(getActivity(), PoetryExamModuleMapFragment.class);
        Bundle bundle = new Bundle();
        // Only homeworkId, level number, match id and exam type go into the bundle; classId and
        // quesInfo are only captured for onModuleClick.
        bundle.putString("bundle_args_homeworkId", homeworkId);
        bundle.putInt(INTENT_CHALLENGE_NO, currentLevelNo);
        bundle.putString(MATCH_ID, matchId);
        bundle.putString(INTENT_EXAM_TYPE, mPoetryExamInfo.matchVersion);
        mPoetryExamModuleMapFragment.setArguments(bundle);
        // onModuleClick starts the answering scene with the captured ids; onModuleFinished reloads
        // the challenge list so stars and open states refresh.
        mPoetryExamModuleMapFragment.setOnExamModuleListener(new PoetryExamModuleMapFragment.OnExamModuleListener() {

            @Override
            public void onModuleClick() {
                showPoetryExamScene(homeworkId+"", matchId+"", classId+"", quesInfo);
            }

            @Override
            public void onModuleFinished() {
                loadDefaultData(2);
            }
        });
        showFragment(mPoetryExamModuleMapFragment);
    }

    /**
     * 答题
     */
    private void showPoetryExamScene(final String homeworkId, String matchId, String classId, String quesInfo) {
        // Opens the answering scene with question type "1007" and the current level; the close
        // callback runs whether or not a result came back.
        getUIFragmentHelper().openLevelPlay(homeworkId, "", 1, "params_from_homework", "1007", currentLevelNo, new ChUIFragmentHelper.SceneCloseListener() {
            @Override
            public void onSceneClosed(BaseObject baseObject) {
                // Reloads the challenge list before any result check, so the map is refreshed even
                // when the scene is closed without a result.
                loadDefaultData(2);
                if (baseObject == null) {
                    return;
                }
                if (baseObject instanceof ThroughResultInfo) {
                    // Adds the result to this fragment's own argument bundle, so those keys stay
                    // in this fragment's arguments after the result screen is shown.
                    Bundle bundle = getArguments();
                    bundle.putSerializable("submit_result", (ThroughResultInfo) baseObject);
                    bundle.putInt("challenge_no", currentLevelNo);
                    bundle.putString("homework_question_type", "1007");
                    bundle.putString(INTENT_EXAM_TYPE, mPoetryExamInfo.matchVersion);
                    PoetryExamResultFragment fragment = BaseUIFragment.newFragment(getActivity(), PoetryExamResultFragment.class);
                    fragment.setArguments(bundle);
                    fragment.sceneListener = openSceneListener;
                    showFragment(fragment);
                    // The module map under the result screen is finished 200 ms after the result
                    // fragment is shown, and the reference is cleared so a later close does not
                    // finish it twice.
                    UiThreadHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mPoetryExamModuleMapFragment != null) {
                                mPoetryExamModuleMapFragment.finish();
                                mPoetryExamModuleMapFragment = null;
                            }
                        }
                    }, 200);
                }
            }
        });

    }

    /**
     * Called from the result screen to move on: the level number goes up by one and quesInfo is
     * used as the homework id for the next module map.
     */
    private PoetryExamResultFragment.OpenSceneListener openSceneListener = new PoetryExamResultFragment.OpenSceneListener() {
        @Override
        public void onSceneResult(String quesInfo) {
            currentLevelNo++;
            openModuleMapFragment(quesInfo + "", mPoetryExamInfo.matchId + "", mPoetryExamInfo.classId + "","");
        }
    };

    /**
     * Maps challenges two per row in reverse order, so the last challenges are on the top row and
     * challenge 0 is at the bottom.
     */
    private static class RouterAdapter extends RecyclerView.Adapter {

        public ArrayList<PoetryExamInfo.ChallengeInfo> challenges;
        private PoemExamGateLayout.OnChallengeClickListener clickListener;
        /**
         * Only 15 gives 8 rows; every other value gives 5 rows and the 10-round mapping.
         */
        private int roundCount = 10;

        public RouterAdapter(PoemExamGateLayout.OnChallengeClickListener listener, int roundCount) {
            clickListener = listener;
            this.roundCount = roundCount;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((RouterHolder) viewHolder, i);
        }

        /**
         * Zero rows until challenges are set, which keeps bindHolder from indexing an empty list.
         */
        @Override
        public int getItemCount() {
            if (challenges == null || challenges.size() == 0) {
                return 0;
            }
            if (roundCount == 15) {
                return 8;
            }
            return 5;
        }

        @NonNull
        public RouterHolder createHolder(@NonNull ViewGroup viewGroup, int i) {
            return new RouterHolder(View.inflate(viewGroup.getContext(), R.layout.layout_poetry_exam_router_item, null));
        }

        /**
         * Needs at least 10 challenges for 10 rounds and 15 for 15 rounds, or get() throws. The
         * row number handed on runs from 8 (or 5) at the top to 1 at the bottom.
         */
        public void bindHolder(@NonNull RouterHolder holder, int i) {
            //2-->3
            //3-->2
            //4-->1
            if(roundCount==15){
                int pos = (7-i) * 2;
                // The top row of the 15-round map has only challenge 14, so no second challenge is
                // passed.
                if(i==0){
                    holder.bindItem(8-i, challenges.get(pos), null, clickListener,roundCount);
                }else{
                    holder.bindItem(8-i, challenges.get(pos), challenges.get(pos + 1), clickListener,roundCount);
                }
            }else{
                // Example: row i=1 gives pos 6, row number 4 and challenges 6 and 7.
                int pos = (4-i) * 2;
                holder.bindItem(5-i, challenges.get(pos),challenges.get(pos + 1), clickListener,roundCount);
            }
        }
    }

    /**
     * Draws one map row: a background picked by row number, plus up to two gate views placed by
     * absolute margins.
     */
    private static class RouterHolder extends RecyclerView.ViewHolder {

        private PoemExamGateLayout.OnChallengeClickListener clickListener;
        private ViewGroup container;
        private ImageView backgroundView;

        public RouterHolder(View itemView) {
            super(itemView);
            // The item view is the RelativeLayout that gates are added into; its first child is
            // kept as the row background.
            container = (ViewGroup) itemView;
            backgroundView = itemView.findViewById(R.id.iv_background);
        }

        public void bindItem(int index, PoetryExamInfo.ChallengeInfo info, PoetryExamInfo.ChallengeInfo nextInfo, PoemExamGateLayout.OnChallengeClickListener listener, int roudCount) {
            clickListener = listener;
            int resId;
            // The background drawable is found by name from the row number, with a separate "ten"
            // set for 10 rounds; a missing name resolves to id 0.
            if(roudCount == 10){
                resId = container.getContext().getResources().getIdentifier("poetry_exam_router_b_ten_"+index,"drawable",container.getContext().getPackageName());
            }else{
                resId = container.getContext().getResources().getIdentifier("poetry_exam_router_b_"+index,"drawable",container.getContext().getPackageName());
            }
            backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
            backgroundView.setImageResource(resId);

            // Held rows are reused, so gates from an earlier bind are removed, keeping only the
            // first child, before new ones are added.
            int childCount = container.getChildCount();
            if (childCount > 1) {
                container.removeViews(1, childCount - 1);
            }

            // Gate numbers are one-based: row 3 shows gates 5 and 6, with the right gate holding
            // the earlier challenge.
            int co = (index-1) * 2 ;

            // The margins per row are fixed dp offsets matched to each row's background image; a
            // round count other than 10 or 15 gets a background but no gates.
            if(roudCount==15) {
                switch (index) {
                    case 1:
                        addRightGate(co+1, UIUtils.dip2px(12), UIUtils.dip2px(13), info);
                        addLeftGate(co+2, UIUtils.dip2px(27), UIUtils.dip2px(40), nextInfo);
                        break;
                    case 2:
                        addRightGate(co+1, UIUtils.dip2px(44), UIUtils.dip2px(13), info);
                        addLeftGate(co+2, UIUtils.dip2px(31), UIUtils.dip2px(37), nextInfo);
                        break;
                    case 3:
                        addRightGate(co+1, UIUtils.dip2px(24), UIUtils.dip2px(21), info);
                        addLeftGate(co+2, UIUtils.dip2px(33), UIUtils.dip2px(33), nextInfo);
                        break;
                    case 4:
                        addRightGate(co+1, UIUtils.dip2px(21), UIUtils.dip2px(32), info);
                        addLeftGate(co+2, UIUtils.dip2px(28), UIUtils.dip2px(24), nextInfo);
                        break;
                    case 5:
                        addRightGate(co+1, UIUtils.dip2px(9), UIUtils.dip2px(74), info);
                        addLeftGate(co+2, UIUtils.dip2px(28), UIUtils.dip2px(15), nextInfo);
                        break;
                    case 6:
                        addRightGate(co+1, UIUtils.dip2px(12), UIUtils.dip2px(17), info);
                        addLeftGate(co+2, UIUtils.dip2px(28), UIUtils.dip2px(32), nextInfo);
                        break;
                    case 7:
                        addRightGate(co+1, UIUtils.dip2px(13), UIUtils.dip2px(23), info);
                        addLeftGate(co+2, UIUtils.dip2px(29), UIUtils.dip2px(86), nextInfo);
                        break;
                    // Row 8 is the top row and holds only gate 15, so no left gate is added.
                    case 8:
                        addRightGate(co+1, UIUtils.dip2px(139), UIUtils.dip2px(63), info);
                        break;
                }
            }else if(roudCount==10){
                switch (index) {
                    case 1:
                        addRightGate(co+1, UIUtils.dip2px(9), UIUtils.dip2px(23), info);
                        addLeftGate(co+2, UIUtils.dip2px(31), UIUtils.dip2px(48), nextInfo);
                        break;
                    case 2:
                        addRightGate(co+1, UIUtils.dip2px(34), UIUtils.dip2px(06), info);
                        addLeftGate(co+2, UIUtils.dip2px(36), UIUtils.dip2px(39), nextInfo);
                        break;
                    case 3:
                        addRightGate(co+1, UIUtils.dip2px(13), UIUtils.dip2px(20), info);
                        addLeftGate(co+2, UIUtils.dip2px(37), UIUtils.dip2px(21), nextInfo);
                        break;
                    case 4:
                        addRightGate(co+1, UIUtils.dip2px(15), UIUtils.dip2px(44), info);
                        addLeftGate(co+2, UIUtils.dip2px(33), UIUtils.dip2px(68), nextInfo);
                        break;
                    case 5:
                        addRightGate(co+1, UIUtils.dip2px(6), UIUtils.dip2px(28), info);
                        addLeftGate(co+2, UIUtils.dip2px(116), UIUtils.dip2px(386), nextInfo);
                        break;
                }
            }

        }

        /**
         * Places a gate from the top-left corner of the row using the left and top margins.
         */
        private void addLeftGate(int index, int marginLeft, int marginTop, PoetryExamInfo.ChallengeInfo info) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = marginLeft;
            lp.topMargin = marginTop;
            PoemExamGateLayout leftGateLayout = new PoemExamGateLayout(container.getContext());
            leftGateLayout.bindChallenge(index, info, clickListener,mPoetryExamInfo.matchVersion);
            container.addView(leftGateLayout, lp);
        }

        /**
         * Places a gate against the right and bottom edges; its height above the bottom is set
         * through the gate's bottom padding, not a margin.
         */
        private void addRightGate(int index, int marginRight, int paddingBottom, PoetryExamInfo.ChallengeInfo info) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.rightMargin = marginRight;
            PoemExamGateLayout leftGateLayout = new PoemExamGateLayout(container.getContext());
            leftGateLayout.setPadding(0, 0, 0, paddingBottom);
            leftGateLayout.bindChallenge(index, info, clickListener,mPoetryExamInfo.matchVersion);
            container.addView(leftGateLayout, lp);
        }
    }

    /**
     * Decides from the tapped challenge's state whether to start it or show a toast.
     */
    private PoemExamGateLayout.OnChallengeClickListener listener = new PoemExamGateLayout.OnChallengeClickListener() {
        @Override
        public void onChallengeClick(PoetryExamInfo.ChallengeInfo info) {
            // Playable when open and either unscored (starCount -1) or, in version "C", not yet
            // finished; a scored challenge can only be replayed under "C" while unfinished.
            if (info.open && (info.starCount == -1 || (isExamC() && !info.finished))) {
                currentLevelNo = info.challengeNo;
                openModuleMapFragment(info.homeworkId + "", mPoetryExamInfo.matchId + "", mPoetryExamInfo.classId + "", "");
            } else if (!info.open) {
                ToastUtils.showShortToast(getContext(), info.toast);
            }else if (info.starCount != -1 || (isExamC() && info.finished)) {
                ToastUtils.showShortToast(getContext(), "你已完成本关挑战");
            }
        }
    };

    /**
     * 开始动画
     */
    private void playAnimation() {
        // The Lottie assets are loaded from the assets paths each time before playing.
        if (lottieAnimationView == null) return;
        lottieAnimationView.setAnimation(ACTION_PATH);
        lottieAnimationView.setImageAssetsFolder(IMG_PATH);
        lottieAnimationView.playAnimation();
    }

    /**
     * 开始规则动画
     */
    private void playRuleAnimation() {
        if (lottieRule == null) return;
        lottieRule.setAnimation(ACTION_RULE_PATH);
        lottieRule.setImageAssetsFolder(IMG_RULE_PATH);
        lottieRule.playAnimation();
    }

    /**
     * 结束动画
     */
    private void cancelAnimation() {
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
        if (lottieRule != null) {
            lottieRule.cancelAnimation();
        }
    }

    /**
     * Empty or null paths are ignored; others are turned into a full URL and shown in a
     * WebFragment under the "weburl" key.
     */
    private void openH5Secen(String path){
        if(TextUtils.isEmpty(path)){
            return;
        }

        String url = ChOnlineServices.getPhpPathUrl(path);
        Bundle bundle = new Bundle();
        bundle.putString("weburl", url);

        WebFragment webFragment = WebFragment.newFragment(getActivity(),WebFragment.class);
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }

    /**
     * Null-safe on matchVersion, but needs mPoetryExamInfo to be loaded.
     */
    private boolean isExamC() {
        return "C".equals(mPoetryExamInfo.matchVersion);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        cancelAnimation();
        // Full-screen is cleared only while still attached to an activity; the animations are
        // stopped first either way.
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
