/*
 * Hosts a chain of child fragments inside a transparent FrameLayout, moving from loading to play
 * to result, chosen by the scene int stored under BUNDLE_ARGS_SCENE. The loading fragment's
 * onReady builds the play fragment through showSence. The play fragment's onDataResult then either
 * builds a result fragment or, in the punch scene when another homework id is returned, starts
 * over at showScene. The homework, exam and light-course scenes replace the current child. The
 * punch scene adds the new child on top and keeps the covered one in mDiedFragments until the next
 * play fragment's onInit removes it. Key events go to whichever child is current, and failure,
 * cancel, release or exit from any stage finishes this fragment.
 */
package com.cyvorio.chmodule.playnative;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.base.IPlayResultScene;
import com.cyvorio.chmodule.playnative.base.PlayChExamLoadingFragment;
import com.cyvorio.chmodule.playnative.base.PlayChNativeFragment;
import com.cyvorio.chmodule.playnative.base.PlayHWLoadingFragment;
import com.cyvorio.chmodule.playnative.base.PlayLoadingFragment;
import com.cyvorio.chmodule.playnative.base.PlayResultFragment;
import com.cyvorio.chmodule.playnative.exam.ExamResultWaitingFragment;
import com.cyvorio.chmodule.playnative.exam.PlayChExamFragment;
import com.cyvorio.chmodule.playnative.homework.PlayChHWFragment;
import com.cyvorio.chmodule.playnative.homework.stratifiedread.StudentReadAbilityFragment;
import com.cyvorio.chmodule.playnative.lightcourse.LightCourseResultFragment;
import com.cyvorio.chmodule.playnative.lightcourse.PlayLightCourseFragment;
import com.cyvorio.chmodule.playnative.lightcourse.PlayLightCourseLoadingFragment;
import com.cyvorio.chmodule.playnative.punch.PlayPunchHWFragment;
import com.cyvorio.chmodule.playnative.punch.PlayPunchHWLoadingFragment;
import com.cyvorio.chmodule.playnative.wrong.WrongResultFragment;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放场景管理Fragment 主要负责播放登陆页和播放页的切换
 */
@Scene("MainPlayFragment")
public class MainChPlayFragment extends ChBaseUIFragment {
    /**
     * These values select branches in the three factory methods. Any other value makes
     * getLoadingFragment return null, so no child is shown.
     */
    public static final int SCENE_HOMEWORK = 1;//普通测验和作业
    public static final int SCENE_EXAM = 20;//考试
    public static final int SCENE_LIGHT_COURSE = 33;//课中课堂
    public static final int SCENE_PUNCH = 37;//闯关作业

    public static final String BUNDLE_ARGS_SCENE = "bundle_args_scene";
    public static final String BUNDLE_ARGS_TYPE = "bundle_args_homework_type";
    public static final String BUNDLE_ARGS_HOMEWORK_ID = "bundle_args_homeworkId";
    public static final String BUNDLE_ARGS_FROM = "bundle_args_from";

    public static final String BUNDLE_ARGS_SUBJECT = "bundle_args_subject_type";
    public static final String BUNDLE_ARGS_RESULT = "bundle_args_exam_result";

    public static final String BUNDLE_ARGS_SUMMER_HOLIDAY = "bundle_args_summer_holiday";
    public static final String BUNDLE_ARGS_SUMMER_HOLIDAY_TYPE = "bundle_args_summer_holiday_type";

    public static final String BUNDLE_ARGS_LEVEL_NO = "bundle_args_level_no";
    public static final String BUNDLE_ARGS_QUESTION_INFO = "bundle_args_question_info";
    public static final String BUNDLE_ARGS_RESULT_INFO = "bundle_args_result_info";

    public static final String PARAMS_EXERCISE_LEVEL_TYPE = "params_exercise_level_type";
    public static final String BUNDLE_ARGS_EXERCISE_PK_INFO = "bundle_args_exercise_pk_info";

    public static final String PARAMS_FROM_EXAM = "params_from_exam";//考试测验
    public static final String PARAMS_FROM_WRONG = "params_from_wrong";
    public static final String PARAMS_FROM_MATCH = "params_from_match";//对战
    public static final String PARAMS_FROM_HOMEWORK = "params_from_homework";//作业
    public static final String PARAMS_FROM_HOLIDAY = "params_from_holiday";//暑期乐园
    public static final String PARAMS_FROM_REVISE = "params_from_revise";
    public static final String PARAMS_FROM_EXERCISE_NORMAL = "params_from_exercise_normal";//能力测试-普通关
    public static final String PARAMS_FROM_EXERCISE_PK = "params_from_exercise_pk";//能力测试-比赛关
    public static final String PARAMS_FROM_EXERCISE_VEDIO = "params_from_exercise_video";//能力测试-课程关
    public static final String PARAMS_FROM_LIGHT_COURSE = "params_from_light_course";//课中课堂

    /**
     * The child that receives key events. It is set by replaceFragment and also, for result
     * scenes, in onDataResult.
     */
    private BaseUIFragment<?> mCurrentFragment;

    private BaseObject mResultObject = null;

    /**
     * Children covered by an add transaction in the punch scene. They stay attached until
     * removeDiedFragment runs.
     */
    private List<BaseUIFragment<?>> mDiedFragments = new ArrayList<BaseUIFragment<?>>();

    private PlayLoadingFragment.LoadingListener mLoadingListener = new PlayLoadingFragment.LoadingListener() {
        @Override
        public void onReady(Bundle loadingArgs, BaseObject rawData) {
            // Hands the loader's own bundle and fetched data on to build the play fragment.
            showSence(loadingArgs, rawData);
        }

        @Override
        public void onFail(Bundle loadingArgs, BaseObject rawData) {
            finish();
        }

        @Override
        public void onCancel(Bundle loadingArgs) {
            finish();
        }
    };

    private IPlayResultScene.ResultListener mResultListener = new IPlayResultScene.ResultListener() {
        @Override
        public void onNewScene(Bundle bundle) {
            // A result screen can start another round: the new bundle goes back through the
            // loading stage.
            showScene(bundle);
        }

        @Override
        public void onExit() {
            finish();
        }
    };

    private PlayChNativeFragment.PlayListener mPlayListener = new PlayChNativeFragment.PlayListener() {

        @Override
        public void onInit(Bundle loadingArgs) {
            // Fires once the new play fragment starts, so the covered children from the punch
            // scene can now be removed.
            removeDiedFragment();
        }

        @Override
        public void onDataResult(Bundle loadingArgs, BaseObject rawData) {
            // In the punch scene the raw data must be a ThroughResultInfo, and a nextHomeworkId
            // other than -1 means there is another level. For example, 42 is stored as "42" in the
            // same bundle and the loading stage restarts. mResultObject is left unchanged in that
            // branch.
            if(isPunchScene(loadingArgs)) {
                ThroughResultInfo throughResultInfo = (ThroughResultInfo) rawData;
                if (throughResultInfo.nextHomeworkId != -1) {
                    loadingArgs.putString(BUNDLE_ARGS_HOMEWORK_ID, "" + throughResultInfo.nextHomeworkId);
                    showScene(loadingArgs);
                    return;
                }
            }
            // Kept for getResultObject so other code can read the last result.
            mResultObject = rawData;
            // getResultScene has no punch case, so a punch round with nextHomeworkId -1 gets null
            // here and finishes.
            IPlayResultScene playResult = getResultScene(loadingArgs, rawData);
            if (playResult != null) {
                mCurrentFragment = playResult.getFragment();
                mCurrentFragment.setParent(getActivity(), MainChPlayFragment.this);
                playResult.setResultListener(mResultListener);
                // The result screen replaces the play fragment and is not added on top.
                replaceFragment(mCurrentFragment, false);
            } else {
                finish();
            }
        }

        @Override
        public void onRelease() {
            finish();
        }
    };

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
        // Every child transaction targets fl_id_empty, so this container must carry that id.
        FrameLayout rootView = new FrameLayout(getActivity());
        rootView.setId(R.id.fl_id_empty);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The first scene comes from this fragment's own arguments.
        showScene(getArguments());
    }

    /**
     * 根据界面参数选择引导页
     *
     * @param bundle
     */
    public void showScene(Bundle bundle) {
        PlayLoadingFragment loadingFragment = getLoadingFragment(bundle);
        if (loadingFragment != null) {
            loadingFragment.setParent(getActivity(), this);
            loadingFragment.setLoadingListener(mLoadingListener);
            // The punch scene adds the loader on top, so the previous screen stays under it until
            // onInit clears it.
            if(isPunchScene(bundle)) {
                replaceFragment(loadingFragment, true);
            } else {
                replaceFragment(loadingFragment, false);
            }
        }
    }

    /**
     * 根据准备数据选择播放场景
     *
     * @param bundle
     * @param baseObject
     */
    private void showSence(Bundle bundle, BaseObject baseObject) {
        // Same add-versus-replace rule as showScene, applied to the play fragment.
        PlayChNativeFragment fragment = getPlayFragment(bundle, baseObject);
        if (fragment != null) {
            fragment.setParent(getActivity(), this);
            fragment.setPlayListener(mPlayListener);
            if(isPunchScene(bundle)) {
                replaceFragment(fragment, true);
            } else {
                replaceFragment(fragment, false);
            }
        }
    }

    private PlayLoadingFragment getLoadingFragment(Bundle args) {
        // getInt returns 0 when the key is missing, which matches no case and gives null.
        int scene = args.getInt(BUNDLE_ARGS_SCENE);
        switch (scene) {
            case SCENE_HOMEWORK:
                newFragment(getActivity(), PlayHWLoadingFragment.class).setArguments(args);
                PlayHWLoadingFragment fragment = newFragment(getActivity(), PlayHWLoadingFragment.class);
                fragment.setArguments(args);
                return fragment;
            case SCENE_EXAM:
                PlayChExamLoadingFragment examFragment = newFragment(getActivity(), PlayChExamLoadingFragment.class);
                examFragment.setArguments(args);
                return examFragment;
            case SCENE_LIGHT_COURSE:
                PlayLightCourseLoadingFragment lightCourseFragment = newFragment(getActivity(), PlayLightCourseLoadingFragment.class);
                lightCourseFragment.setArguments(args);
                return lightCourseFragment;
            case SCENE_PUNCH:
                PlayPunchHWLoadingFragment punchHWFragment = newFragment(getActivity(), PlayPunchHWLoadingFragment.class);
                punchHWFragment.setArguments(args);
                return punchHWFragment;
        }
        return null;
    }

    private PlayChNativeFragment getPlayFragment(Bundle args, BaseObject baseObject) {
        int scene = args.getInt(BUNDLE_ARGS_SCENE);
        switch (scene) {
            case SCENE_HOMEWORK:
                // The loaded data travels to the play fragment inside its arguments. The cast
                // throws ClassCastException if the object is not Serializable.
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) baseObject);
                PlayChHWFragment fragment = newFragment(getActivity(), PlayChHWFragment.class);
                fragment.setArguments(args);
                return fragment;
            case SCENE_EXAM:
                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) baseObject);
                PlayChExamFragment examFragment = newFragment(getActivity(), PlayChExamFragment.class);
                examFragment.setArguments(args);
                return examFragment;
            case SCENE_LIGHT_COURSE:

                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) baseObject);
                PlayLightCourseFragment lightCourseFragment = newFragment(getActivity(), PlayLightCourseFragment.class);
                lightCourseFragment.setArguments(args);
                return lightCourseFragment;
            case SCENE_PUNCH:

                args.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) baseObject);
                PlayPunchHWFragment punchHWFragment = newFragment(getActivity(), PlayPunchHWFragment.class);
                punchHWFragment.setArguments(args);
                return punchHWFragment;

        }
        return null;
    }

    private IPlayResultScene getResultScene(Bundle args, BaseObject baseObject) {
        int scene = args.getInt(BUNDLE_ARGS_SCENE);
        // The result is written into args before the switch, so the bundle changes even when null
        // is returned.
        args.putSerializable(BUNDLE_ARGS_RESULT, (Serializable) baseObject);
        switch (scene) {
            case SCENE_HOMEWORK:
                boolean isFromWrong = PARAMS_FROM_WRONG.equals(args.getString(MainChPlayFragment.BUNDLE_ARGS_FROM));
                // Homework results pick their screen in this order. An ExamResultInfo with
                // question type "1055" uses StudentReadAbilityFragment, and any other
                // ExamResultInfo uses ExamResultWaitingFragment. Otherwise a PARAMS_FROM_WRONG
                // origin uses WrongResultFragment, and anything else breaks out to null, which
                // finishes the host.
                boolean showTakePhoto = "1055".equals(args.getString("bundle_args_question_type"));
                if (baseObject instanceof ExamResultInfo) {
                    PlayResultFragment hwResult = null;
                    if (showTakePhoto) {
                        hwResult = (PlayResultFragment) newFragment(getActivity(), StudentReadAbilityFragment.class);
                    } else {
                        hwResult = (PlayResultFragment) newFragment(getActivity(), ExamResultWaitingFragment.class);
                    }
                    hwResult.setArguments(args);
                    return hwResult;
                } else if (isFromWrong) {
                    WrongResultFragment wrongResultFragment = newFragment(getActivity(), WrongResultFragment.class);
                    wrongResultFragment.setArguments(args);
                    return wrongResultFragment;
                }
                break;
            case SCENE_EXAM:
                ExamResultWaitingFragment examResultFragment = newFragment(getActivity(), ExamResultWaitingFragment.class);
                examResultFragment.setArguments(args);
                return examResultFragment;

            case SCENE_LIGHT_COURSE:
                LightCourseResultFragment lightCourseResultFragment = newFragment(getActivity(), LightCourseResultFragment.class);
                lightCourseResultFragment.setArguments(args);
                return lightCourseResultFragment;
        }
        return null;
    }

    /**
     * @param fragment
     * @param add
     */
    public void replaceFragment(BaseUIFragment fragment, boolean add) {
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        if(add) {
            // The fragment being covered is recorded before mCurrentFragment moves to the new one.
            mDiedFragments.add(mCurrentFragment);
            transaction.add(R.id.fl_id_empty, fragment);
        } else {
            transaction.replace(R.id.fl_id_empty, fragment);
        }
        // commitAllowingStateLoss does not throw when the host's state is already saved, at the
        // cost of the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();
        // The reference is updated right away even though the transaction runs later, so key
        // events go to the new child straight after this call.
        mCurrentFragment = fragment;
    }

    public void removeDiedFragment() {
        if (mDiedFragments != null) {
            for (int i = 0; i < mDiedFragments.size(); i++) {
                // The current child is never removed. Each covered child is removed in its own
                // transaction, and the list is emptied afterwards.
                if (mDiedFragments.get(i) != mCurrentFragment) {
                    FragmentTransaction transaction = getChildFragmentManager()
                            .beginTransaction();
                    transaction.remove(mDiedFragments.get(i));
                    transaction.commitAllowingStateLoss();
                }
            }
            mDiedFragments.clear();
        }
    }

    /**
     * Returns null until a first onDataResult that does not loop back into showScene.
     */
    public BaseObject getResultObject() {
        return mResultObject;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a child shown, its onKeyDown alone decides whether the key is consumed.
        if (mCurrentFragment == null) {
            return super.onKeyDown(keyCode, event);
        }
        return mCurrentFragment.onKeyDown(keyCode, event);
    }

    private boolean isPunchScene(Bundle bundle) {
        // A missing scene key reads as 0, so this returns false.
        return SCENE_PUNCH == bundle.getInt(BUNDLE_ARGS_SCENE);
    }
}
