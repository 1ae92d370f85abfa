/*
 * Hosts a play flow inside a transparent FrameLayout and moves through three child stages: a
 * loading fragment chosen by scene, then a play fragment once loading is ready, then a result
 * scene once answers are submitted. A result scene can begin the flow again through showScene with
 * new arguments, and a failure, cancel or exit at any stage finishes the host. mCurrentFragment
 * tracks the child on screen and receives every key event. mDiedFragments keeps fragments left
 * behind when a child is added on top, and removeDiedFragment clears them once the play fragment
 * reports its arguments are ready.
 */
package com.cyvorio.enmodule.playnative;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.playnative.base.IPlayResultScene;
import com.cyvorio.enmodule.playnative.base.PlayLoadingFragment;
import com.cyvorio.enmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.enmodule.playnative.base.PlayResultFragment;
import com.cyvorio.enmodule.playnative.exam.PlayEnExamLoadingFragment;
import com.cyvorio.enmodule.playnative.homework.EnPlayFragmentFactory;
import com.cyvorio.enmodule.playnative.homework.PlayEnHwLoadingFragment;
import com.cyvorio.enmodule.playnative.homework.PlayHWLoadingFragment;
import com.cyvorio.enmodule.playnative.match.EnglishMatchResultFragment;
import com.cyvorio.enmodule.playnative.match.checkpoint.EnCheckpointMatchResultFragment;
import com.cyvorio.enmodule.playnative.result.ExamResultWaitingFragment;
import com.cyvorio.enmodule.playnative.wrong.WrongResultFragment;
import com.cyvorio.rc.commons.bean.ExamResultInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Scene("MainPlayFragment")
public class MainPlayFragment extends EnBaseUIFragment {

    /**
     * Argument keys shared by the host and its child fragments; the same Bundle instance is passed
     * down and written into at each stage.
     */
    public static final String BUNDLE_ARGS_SCENE = "bundle_args_scene";
    public static final String BUNDLE_ARGS_SUBJECT = "bundle_args_subject_type";
    public static final String BUNDLE_ARGS_QUESTION_INFO = "bundle_args_question_info";
    public static final String BUNDLE_ARGS_RESULT = "bundle_args_exam_result";
    public static final String BUNDLE_ARGS_LEVEL_NO = "bundle_args_level_no";
    public static final String BUNDLE_ARGS_FROM = "bundle_args_from";
    public static final String BUNDLE_ARGS_SUMMER_HOLIDAY = "bundle_args_summer_holiday";
    public static final String BUNDLE_ARGS_SUMMER_HOLIDAY_TYPE = "bundle_args_summer_holiday_type";

    /**
     * Values for BUNDLE_ARGS_FROM. In this class only PARAMS_FROM_WRONG is read, to choose the
     * wrong-answer result page for homework.
     */
    public static final String PARAMS_FROM_HOMEWORK = "params_from_homework";//作业
    public static final String PARAMS_FROM_EXAM = "params_from_exam";//考试
    public static final String PARAMS_FROM_REVISE = "params_from_revise";//复习
    public static final String PARAMS_FROM_WRONG = "params_from_wrong";//错题重练
    public static final String PARAMS_FROM_HOLIDAY = "params_from_holiday";//假期约战
    public static final String PARAMS_FROM_MATCH = "params_from_match";//直接pk
    public static final String PARAMS_FROM_EXERCISE_NORMAL = "params_from_exercise_normal";//同步练习
    public static final String PARAMS_FROM_EXERCISE_VEDIO = "params_from_exercise_video";//手机同步微视频练习
    public static final String PARAMS_FROM_EXERCISE_PK = "params_from_exercise_pk";//同步PK赛


    public static final String PARAMS_EXERCISE_LEVEL_TYPE = "params_exercise_level_type";//闯关等级type

    /**
     * Values for BUNDLE_ARGS_SCENE. Any other value, including the 0 that getInt returns for a
     * missing key, selects no fragment at any stage.
     */
    public static final int SCENE_HOMEWORK = 1;//作业

    public static final int SCENE_EN_EXAM = 21;//英语考试
    public static final int SCENE_EN_MATCH = 22;//英语pk赛

    private BaseUIFragment<?> mCurrentFragment;

    private BaseObject mResultObject = null;

    private List<BaseUIFragment<?>> mDiedFragments = new
            ArrayList<>();


    public static final String BUNDLE_ARGS_EXERCISE_PK_INFO="bundle_args_exercise_pk_info";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        setAnimationType(AnimType.BOTTOM_TO_TOP);
        setEnableScroll(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        // Every child transaction targets this id, so the layout must carry it before
        // replaceFragment runs.
        layout.setId(com.cyvorio.enmodule.R.id.fl_id_empty);
        layout.setBackgroundColor(Color.TRANSPARENT);
        return layout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The host's own arguments start the flow. Without a known scene no loading fragment is
        // made and the container stays empty.
        showScene(getArguments());
    }

    public void showScene(Bundle bundle) {
        PlayLoadingFragment loadingFragment = getLoadingFragment(bundle);
        if (loadingFragment != null) {
            // mCurrentFragment is set before replaceFragment so that setParent and the listener go
            // onto the new child before it is committed.
            mCurrentFragment = loadingFragment;
            mCurrentFragment.setParent(getActivity(), this);
            loadingFragment.setLoadingListener(mLoadingListener);
            replaceFragment(loadingFragment, false);
        }
    }

    /**
     * Called from the loading listener's onReady with the Bundle and question data the loading
     * fragment hands back.
     */
    private void showSence(Bundle bundle, BaseObject questionInfo) {
        PlayNativeFragment playFragment = getPlayFragment(bundle, questionInfo);
        if (playFragment != null) {
            mCurrentFragment = playFragment;
            mCurrentFragment.setParent(getActivity(), this);
            playFragment.setPlayListener(mPlayListener);
            replaceFragment(playFragment, false);
        }
    }

    private PlayLoadingFragment getLoadingFragment(Bundle bundle) {
        // Homework and match scenes share the English homework loading fragment, and the exam
        // scene uses its own. The caller's Bundle becomes the fragment's arguments as is.
        int scene = bundle.getInt(BUNDLE_ARGS_SCENE);
        switch (scene) {
            case SCENE_HOMEWORK: {
                PlayHWLoadingFragment fragmen = (PlayHWLoadingFragment)
                        newFragment(getActivity(), PlayEnHwLoadingFragment.class);
                fragmen.setArguments(bundle);
                return fragmen;
            }
            case SCENE_EN_EXAM:{
                PlayEnExamLoadingFragment fragment= newFragment(getActivity(),  PlayEnExamLoadingFragment.class);
                fragment.setArguments(bundle);
                return fragment;
            }
            case SCENE_EN_MATCH:{
                PlayHWLoadingFragment fragmen = (PlayHWLoadingFragment)
                        newFragment(getActivity(), PlayEnHwLoadingFragment.class);
                fragmen.setArguments(bundle);
                return fragmen;
            }
        }
        return null;
    }

    private PlayNativeFragment getPlayFragment(Bundle bundle, BaseObject questionInfo) {
        int scene = bundle.getInt(BUNDLE_ARGS_SCENE);
        int subject = bundle.getInt(BUNDLE_ARGS_SUBJECT);
        switch (scene) {
            case SCENE_HOMEWORK:{
                // The question data must be Serializable, or this cast throws. The rematch flag is
                // copied from the host's own arguments so it reaches the play fragment even when
                // the loading fragment's Bundle lacks it.
                bundle.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) questionInfo);
                bundle.putInt("bundle_args_homework_rematch",getArguments().getInt("bundle_args_homework_rematch") );
                return EnPlayFragmentFactory.createPlayFragmentByType(getActivity(), bundle);
            }
            case SCENE_EN_EXAM:
                bundle.putSerializable(BUNDLE_ARGS_QUESTION_INFO,(Serializable) questionInfo);
                return EnPlayFragmentFactory.createExamFragment(getActivity(),bundle);//考试

            case SCENE_EN_MATCH:{
                bundle.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) questionInfo);
                bundle.putInt("bundle_args_homework_rematch",getArguments().getInt("bundle_args_homework_rematch") );
                return EnPlayFragmentFactory.createMatchFragment(getActivity(), bundle);
            }
        }
        return null;
    }


    private IPlayResultScene getResultScene(Bundle bundle, BaseObject questionInfo) {
        int scene = bundle.getInt(BUNDLE_ARGS_SCENE);
        String mCheckPointsLevelId = bundle.getString("bundle_args_match_level_id");
        // The submitted data is written under the result key before branching, so every result
        // fragment reads it from the same Bundle.
        bundle.putSerializable(BUNDLE_ARGS_RESULT, (Serializable) questionInfo);
        switch (scene) {
            case SCENE_HOMEWORK: {
                String from = bundle.getString(BUNDLE_ARGS_FROM);
                boolean isFromWrong = PARAMS_FROM_WRONG.equals(from);
                // The ExamResultInfo check runs first, so an exam result shows the waiting page
                // even when the source is wrong-answer practice. Homework that matches neither
                // branch falls through to null, and onSubmitted then finishes the host.
                if (questionInfo instanceof ExamResultInfo) {
                    PlayResultFragment examResultFragment = (PlayResultFragment) newFragment(getActivity(), ExamResultWaitingFragment.class);
                    examResultFragment.setArguments(bundle);
                    return examResultFragment;
                }
                if(isFromWrong) {//错题重练
                    WrongResultFragment wrightResultFragment = newFragment (getActivity(), WrongResultFragment.class);
                    wrightResultFragment.setArguments(bundle);
                    return  wrightResultFragment;
                }
            }
            break;

            // 英语考试界面
            case SCENE_EN_EXAM: {
                ExamResultWaitingFragment examResultWaitingFragment = newFragment(getActivity(), ExamResultWaitingFragment.class);
                examResultWaitingFragment.setArguments(bundle);
                return examResultWaitingFragment;
            }
            case SCENE_EN_MATCH: {

                // A non-empty checkpoint level id selects the checkpoint result page, for example
                // a level id of "3" when the match was started from a checkpoint.
                if (!TextUtils.isEmpty(mCheckPointsLevelId)) {
                    EnCheckpointMatchResultFragment checkpointMatchResultFragment = newFragment(getActivity(), EnCheckpointMatchResultFragment.class);
                    checkpointMatchResultFragment.setArguments(bundle);
                    return  checkpointMatchResultFragment;
                }

                // The plain match result is opened through showFragment instead of being returned,
                // so for this case the method ends with null.
                EnglishMatchResultFragment matchResultFragment = newFragment(getActivity(), EnglishMatchResultFragment.class);
                matchResultFragment.setArguments(bundle);
                showFragment(matchResultFragment);
            }
            break;
        }
        return null;
    }

    public void replaceFragment(BaseUIFragment<?> baseUIfragement, boolean addFrame) {
        FragmentTransaction childTransaction = getChildFragmentManager().beginTransaction();
        // When addFrame is true the previous child stays under the new one and is kept in
        // mDiedFragments for later removal; otherwise replace detaches it at once.
        // commitAllowingStateLoss lets the commit go through even after the host's state has been
        // saved.
        if (addFrame) {
            mDiedFragments.add(mCurrentFragment);
            childTransaction.add(com.cyvorio.enmodule.R.id.fl_id_empty, baseUIfragement);
        } else {
            childTransaction.replace(com.cyvorio.enmodule.R.id.fl_id_empty, baseUIfragement);
        }
        childTransaction.commitAllowingStateLoss();
        mCurrentFragment = baseUIfragement;
    }

    public void removeDiedFragment() {
        if (mDiedFragments != null) {
            // Each kept fragment except the current child is removed in its own transaction, and
            // the list is then emptied. For example, with [A, B] kept and B current, only A is
            // removed.
            for (int i = 0; i < mDiedFragments.size(); ++i) {
                if (mDiedFragments.get(i) != mCurrentFragment) {
                    FragmentTransaction childTransaction = getChildFragmentManager().beginTransaction();
                    childTransaction.remove(mDiedFragments.get(i));
                    childTransaction.commitAllowingStateLoss();
                }
            }
            mDiedFragments.clear();
        }
    }

    private PlayLoadingFragment.LoadingListener mLoadingListener = new PlayLoadingFragment.LoadingListener() {

        @Override
        public void onReady(Bundle args, BaseObject questionInfo) {
            showSence(args, questionInfo);
        }

        @Override
        public void onFail(Bundle args, BaseObject questionInfo) {
            finish();
        }

        @Override
        public void onCancel(Bundle args) {
            finish();
        }
    };

    private IPlayResultScene.ResultListener mResultListener = new IPlayResultScene.ResultListener() {

        @Override
        public void onNewScene(Bundle args) {
            showScene(args);
        }

        @Override
        public void onExit() {
            finish();
        }
    };

    /**
     * 提交
     */
    private PlayNativeFragment.PlayListener mPlayListener = new PlayNativeFragment.PlayListener() {

        @Override
        public void onArgumentsReady(Bundle args) {
            removeDiedFragment();
        }

        @Override
        public void onSubmitted(Bundle args, BaseObject questionInfo) {
            // Kept so getResultObject can return the latest submitted data after the play fragment
            // is replaced.
            mResultObject = questionInfo;
            IPlayResultScene resultScene = getResultScene(args, questionInfo);
            // A null result scene means there is no result page for this scene and source, so the
            // host closes.
            if (resultScene != null) {
                mCurrentFragment = resultScene.getFragment();
                mCurrentFragment.setParent(getActivity(), MainPlayFragment.this);
                resultScene.setResultListener(mResultListener);
                replaceFragment(mCurrentFragment, false);
            } else {
                finish();
            }
        }

        @Override
        public void onExit() {
            finish();
        }
    };

    public BaseObject getResultObject() {
        return mResultObject;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current child's answer is returned as is, even when that answer is false. The host's
        // default handling runs only when no child exists yet.
        if (mCurrentFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        return mCurrentFragment.onKeyDown(keyCode, event);
    }

}
