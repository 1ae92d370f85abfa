/*
 * Hosts a native play session in one transparent container and moves it through three child
 * fragments: a loading fragment chosen by the scene number in the arguments, a play fragment built
 * from the loaded object, and a result fragment. Each stage reports back through a listener field
 * here. A report either starts the next stage or, on a load failure, a cancel or a pause, closes
 * the host with finish(). mCurrentFragment tracks the child on screen and receives the host's key
 * events. Only the homework and exam scenes build fragments, so other scene values leave the
 * container empty.
 */
package com.cyvorio.mathmodule.playnative;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.mathmodule.MathBaseUIFragment;
import com.cyvorio.mathmodule.NineMatchResultFragment;
import com.cyvorio.mathmodule.R;
import com.cyvorio.mathmodule.playnative.base.IPlayResultScene;
import com.cyvorio.mathmodule.playnative.base.PlayLoadingFragment;
import com.cyvorio.mathmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.mathmodule.playnative.exam.PlayExamFragment;
import com.cyvorio.mathmodule.playnative.exam.PlayExamLoadingFragment;
import com.cyvorio.mathmodule.playnative.homework.PlayHWFragment;
import com.cyvorio.mathmodule.playnative.homework.PlayHWLoadingFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Scene("mainPlay")
public class MainPlayFragment extends MathBaseUIFragment {

    /**
     * Scene numbers are read from BUNDLE_ARGS_SCENE. Only SCENE_HOMEWORK and SCENE_EXAM map to
     * loading and play fragments in this class; any other value gets none.
     */
    public static final int SCENE_HOMEWORK = 1;
    public static final int SCENE_EXERCISE = 2;
    public static final int SCENE_EXERCISE_PK = 3;
    public static final int SCENE_EXERCISE_MIDTERM = 4;
    public static final int SCENE_EXERCISE_CHINESE = 5;
    public static final int SCENE_EXERCISE_CHINESE_PK = 6;
    public static final int SCENE_EXERCISE_SHORT_VIDEO = 9;
    public static final int SCENE_EXERCISE_ENGLISH = 10;
    public static final int SCENE_EXERCISE_ENGLISH_PK = 11;
    public static final int SCENE_EXERCISE_VERTICAL_CALCULATION = 12;
    public static final int SCENE_EXERCISE_ADVENTURE = 14;
    public static final int SCENE_EXAM = 20;
    public static final int SCENE_EN_EXAM = 21;
    public static final int SCENE_EN_MATCH = 22;
    public static final int SCENE_EN_WORD_HERO = 23;
    public static final int SCENE_LIVING = 70;
    public static final int SCENE_LIVING_EVALUATE = 71;
    public static final int SCENE_LIVING_HOMEWORK = 72;
    public static final int SCENE_LIVING_CARD = 73;

    // bundle 参数常量
    public static final String BUNDLE_ARGS_SCENE = "bundle_args_scene";
    public static final String BUNDLE_ARGS_EXERCISE_PK_INFO = "bundle_args_exercise_pk_info";
    /**
     * getPlayFragment stores the loaded object under this key before it hands the bundle to the
     * play fragment.
     */
    public static final String BUNDLE_ARGS_QUESTION_INFO = "bundle_args_question_info";
    public static final String BUNDLE_ARGS_SUBJECT = "bundle_args_subject_type";
    public static final String BUNDLE_ARGS_TYPE = "bundle_args_homework_type";
    public static final String BUNDLE_ARGS_RESULT = "bundle_args_exam_result";
    public static final String BUNDLE_ARGS_FROM = "bundle_args_from";
    public static final String BUNDLE_ARGS_LEVEL_NO = "bundle_args_level_no";
    public static final String BUNDLE_ARGS_24POINT_NUM = "BUNDLE_ARGS_24POINT_NUM";
    public static final String BUNDLE_ARGS_24POINT_SECTION_ID = "BUNDLE_ARGS_24POINT_SECTION_ID";
    public static final String BUNDLE_ARGS_SUMMER_HOLIDAY = "bundle_args_summer_holiday";
    public static final String BUNDLE_ARGS_SUMMER_HOLIDAY_TYPE = "bundle_args_summer_holiday_type";
    public static final String BUNDLE_ARGS_SUDO_ASSIGNQUESTIONTYPES = "bundle_args_sudo_assignquestiontypes";
    public static final String BUNDLE_ARGS_SUMMER_HOLIDAY_TEACHER = "bundle_args_summer_holiday_type_teacher";

    public static final String HOMEWORK_ASSIGN_TYPE = "homework_assign_type";
    public static final String PARAMS_FROM_HOMEWORK = "params_from_homework";
    public static final String PARAMS_FROM_EXAM = "params_from_exam";
    public static final String PARAMS_FROM_EXERCISE_NORMAL = "params_from_exercise_normal";
    public static final String PARAMS_FROM_EXERCISE_PK = "params_from_exercise_pk";
    public static final String PARAMS_FROM_EXERCISE_VEDIO = "params_from_exercise_video";
    public static final String PARAMS_FROM_HOLIDAY = "params_from_holiday";

    public static final String PARAMS_FROM_WRONG = "params_from_wrong";

    public static final String PARAMS_EXERCISE_LEVEL_TYPE = "params_exercise_level_type";

    public static final String PARAMS_FROM_REVISE = "params_from_revise";

    public static final String PARAMS_FROM_MATCH = "params_from_match";

    /**
     * Holds the object from the last onPlayResult so that getResultObject can return it; it is
     * null until a play has finished.
     */
    private BaseObject mResultObject = null;
    /**
     * The child now on screen. Each show step sets it, replaceFragment sets it again, and
     * onKeyDown forwards to it.
     */
    private BaseUIFragment<?> mCurrentFragment;

    /**
     * Fragments left attached by an add-mode replaceFragment. removeDiedFragment detaches them
     * once the next play fragment has its arguments.
     */
    private List<BaseUIFragment<?>> mDiedFragments = new ArrayList<>();

    /**
     * On success the loader moves on to the play stage with the same bundle and the loaded object;
     * a failure or a cancel closes the whole host.
     */
    private PlayLoadingFragment.LoadingListener mLoadingListener = new PlayLoadingFragment.LoadingListener() {
        @Override
        public void onLoaded(Bundle bundle, BaseObject baseObject) {
            showSence(bundle, baseObject);
        }

        @Override
        public void onLoadFailed(Bundle bundle, BaseObject baseObject) {
            finish();
        }

        @Override
        public void onCancelled(Bundle bundle) {
            finish();
        }
    };

    /**
     * Handed to each result scene; ResultListener declares no methods, so there is nothing to
     * override.
     */
    private IPlayResultScene.ResultListener mResultListener = new IPlayResultScene.ResultListener() {

    };

    private PlayNativeFragment.PlayListener mPlayListener = new PlayNativeFragment.PlayListener() {
        @Override
        public void onArgumentsReady(Bundle bundle) {
            // The new play fragment is ready, so fragments kept by earlier add-mode transitions
            // can be detached now.
            removeDiedFragment();
        }

        @Override
        public void onPlayResult(Bundle arguments, BaseObject baseObject) {
            // Stored before the result screen is built, so getResultObject already returns it
            // while that screen is shown.
            mResultObject = baseObject;
            IPlayResultScene resultScene = getResultScene(arguments, baseObject);
            if (resultScene != null) {
                mCurrentFragment = resultScene.getResultFragment();
                mCurrentFragment.setParent(getActivity(), MainPlayFragment.this);
                resultScene.setResultListener(mResultListener);
                replaceFragment(mCurrentFragment, false);
            } else {
                finish();
            }
        }

        @Override
        public void onPlayPaused() {
            // A pause closes the host instead of keeping the session open.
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
        // The container is built in code. Its id R.id.fl_id_empty is the one every transaction in
        // replaceFragment targets, so the two must stay in step. The transparent background lets
        // whatever lies beneath show until a child draws.
        FrameLayout flContent = new FrameLayout(getActivity());
        flContent.setId(R.id.fl_id_empty);
        flContent.setBackgroundColor(0x00000000);
        return flContent;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Loading starts only after the container view exists, because the transaction needs a
        // view with the container id.
        showScene(getArguments());
    }

    /**
     * Starts the loading stage. If the scene has no loader, nothing is shown and the host stays
     * open with an empty container.
     */
    public void showScene(Bundle bundle) {
        BaseUIFragment<?> f = getLoadingFragment(bundle);
        if (f != null) {
            mCurrentFragment = f;
            f.setParent(getActivity(), this);
            ((PlayLoadingFragment)f).setLoadingListener(mLoadingListener);
            // Replace mode removes the previous child instead of recording it in mDiedFragments.
            replaceFragment(f, false);
        }
    }

    /**
     * Second stage, called from the loader's onLoaded. It follows the same pattern as showScene
     * but builds the play fragment and wires mPlayListener.
     */
    private void showSence(Bundle bundle, BaseObject baseObject) {
        BaseUIFragment<?> f = getPlayFragment(bundle, baseObject);
        if (f != null) {
            mCurrentFragment = f;
            f.setParent(getActivity(), this);
            ((PlayNativeFragment)f).setPlayListener(mPlayListener);
            replaceFragment(f, false);
        }
    }

    private PlayLoadingFragment getLoadingFragment(Bundle bundle) {
        // A missing key gives 0, which matches no case, so null is returned.
        int curScene = bundle.getInt(BUNDLE_ARGS_SCENE);
        switch (curScene){
            case SCENE_HOMEWORK:
                // 普通的作业
                PlayHWLoadingFragment hwLoadingFragment = newFragment(getActivity(), PlayHWLoadingFragment.class);
                hwLoadingFragment.setArguments(bundle);
                return hwLoadingFragment;
            case SCENE_EXAM:
                PlayExamLoadingFragment examLoadingFragment = newFragment(getActivity(), PlayExamLoadingFragment.class);
                examLoadingFragment.setArguments(bundle);
                return examLoadingFragment;
            default:
                break;
        }

        return null;
    }

    /**
     * Builds the play fragment for the scene. For example, scene 20 gives a PlayExamFragment whose
     * arguments carry the loaded object under BUNDLE_ARGS_QUESTION_INFO.
     */
    private PlayNativeFragment getPlayFragment(Bundle bundle, BaseObject baseObject) {
        int curScene = bundle.getInt(BUNDLE_ARGS_SCENE);
        bundle.getInt(BUNDLE_ARGS_SUBJECT);
        bundle.getString("bundle_args_question_type");

        switch (curScene) {
            case SCENE_HOMEWORK:
                // The loaded object must implement Serializable, or this cast throws
                // ClassCastException. The bundle passed in is changed in place, so the caller's
                // bundle also gains this entry.
                bundle.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) baseObject);
                // 普通的作业
                PlayHWFragment hwFragment = newFragment(getActivity(), PlayHWFragment.class);
                hwFragment.setArguments(bundle);
                return hwFragment;
            case SCENE_EXAM:
                bundle.putSerializable(BUNDLE_ARGS_QUESTION_INFO, (Serializable) baseObject);
                PlayExamFragment examFragment = newFragment(getActivity(), PlayExamFragment.class);
                examFragment.setArguments(bundle);
                return examFragment;
            default:
                break;
        }

        return null;
    }

    /**
     * Every scene gets a NineMatchResultFragment carrying the play arguments. Neither the bundle's
     * contents nor baseObject is inspected here.
     */
    private IPlayResultScene getResultScene(Bundle bundle, BaseObject baseObject) {
        NineMatchResultFragment matchResultFragment = newFragment(getActivity(), NineMatchResultFragment.class);
        matchResultFragment.setArguments(bundle);
        return matchResultFragment;
    }

    /**
     * Swaps the child in the container. With addBackStack true, the outgoing child is recorded in
     * mDiedFragments and the new one is added on top, so the old one stays attached. With false,
     * replace removes whatever the container holds. Both branches pass the transaction and the
     * result of add or replace to VdsAgent.
     */
    public void replaceFragment(BaseUIFragment fragment, boolean addBackStack) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (addBackStack) {
            mDiedFragments.add(mCurrentFragment);
            VdsAgent.onFragmentTransactionAdd(ft, R.id.fl_id_empty, fragment, ft.add(R.id.fl_id_empty, fragment));
        } else {
            VdsAgent.onFragmentTransactionReplace(ft, R.id.fl_id_empty, fragment, ft.replace(R.id.fl_id_empty, fragment));
        }
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state,
        // at the cost that the change may not be restored.
        ft.commitAllowingStateLoss();
        // Set here as well, so that a call from outside the show methods still keeps key routing
        // in step.
        mCurrentFragment = fragment;
    }

    /**
     * Removes each recorded fragment except the one now shown, in a separate transaction each. It
     * then empties the list so that no fragment is removed twice.
     */
    public void removeDiedFragment() {
        if (mDiedFragments != null) {
            for (int i = 0; i < mDiedFragments.size(); i++) {
                if (mDiedFragments.get(i) != mCurrentFragment) {
                    FragmentManager fm = getChildFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(mDiedFragments.get(i));
                    ft.commitAllowingStateLoss();
                }
            }
            mDiedFragments.clear();
        }
    }

    public BaseObject getResultObject() {
        return mResultObject;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no child yet, the framework handles the key. Otherwise the child's answer is
        // returned, so during loading PlayLoadingFragment consumes every key, back included.
        if (mCurrentFragment == null)
            return super.onKeyDown(keyCode, event);
        return mCurrentFragment.onKeyDown(keyCode, event);
    }


}
