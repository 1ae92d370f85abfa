/*
 * Supplies the module's UI behavior for a BaseUIFragment: title bar access, network and stamina
 * warnings, friend notifications, and opening web pages or play scenes as new fragments on the
 * owning fragment. Opening a web page passes through a chain, openWebUrl to openWebPage to
 * openWebScene to openWebFragment, and each step fills the extra arguments with null. The scene
 * starters build a Bundle of bundle_args_ keys, create a MainPlayFragment with no animation and
 * show it. startScene and startMatchSceneWithRematch also hand the fragment's result object to a
 * SceneCloseListener when its sliding panel closes. The owning fragment, given at construction,
 * supplies the activity and shows every new fragment.
 */
package com.cyvorio.enmodule.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.playnative.MainPlayFragment;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.enmodule.widgets.web.WebFragment;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.ConstUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class EnUIFragmentHelper extends CommonUIFragmentHelper {
    public EnUIFragmentHelper(BaseUIFragment<?> owner) {
        super(owner);
    }

    @Override
    public BoxTitleBar getBoxTitleBar() {
        // The cast assumes the owner's title bar is a BoxTitleBar; any other type throws
        // ClassCastException.
        return (BoxTitleBar) getBaseUIFragment().getTitleBar();
    }

    @Override
    public void showNoNetworkToast() {
        ToastUtils.showShortToast(getBaseUIFragment().getActivity(), "没有网络连接，请连接后重试");
    }

    /**
     * Keeps the last stamina dialog so that a repeated warning dismisses the one still on screen
     * before it shows a new one.
     */
    private CommonDialog staminaDialog = null;

    @Override
    public void showPowerWarningDialog() {
        // On the first call the field is null and this step is skipped; a dialog that is no longer
        // shown is left alone.
        if (staminaDialog != null && staminaDialog.isShown()) {
            staminaDialog.dismiss();
        }
        staminaDialog = EnDialogUtils.showCommonDialog(getBaseUIFragment().getActivity(), "警告!体力值不足", "去看看", "取消",
                "开通会员,补充体力值,每天还可以额外获得30点体力!", new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int index) {
                        // Index 0 opens the VIP center; every index, 0 included, then dismisses
                        // the dialog.
                        if (index == 0) {
                            openVipCenter();
                        }
                        dialog.dismiss();
                    }
                });
        staminaDialog.show(null);
    }

    @Override
    public void notifyFriendsAction(String action, Bundle args) {
        // A null args is replaced so the action name can be attached. A caller's Bundle is changed
        // in place, and any value it already holds under the same key is overwritten.
        if (args == null) {
            args = new Bundle();
        }
        args.putString(EnActionUtils.friendActionName, action);
        getBaseUIFragment().notifyFriendsDataChange(args);
    }

    @Override
    public void openWebUrl(String url) {
        Bundle bundle = new Bundle();
        // A new Bundle holds only the url under weburl; a null url is stored as null.
        bundle.putString("weburl", url);
        openWebPage(bundle);
    }

    @Override
    public void openWebPage(Bundle args) {
        // No parent and no animation are passed, so openWebFragment skips both and the fragment
        // keeps its defaults.
        openWebScene(args, null, null);
    }

    @Override
    public void openWebScene(Bundle args, BaseSubFragment parentFragment, AnimType animationType) {
        // No close listener is passed, so no panel listener is set on the web fragment.
        openWebFragment(args, parentFragment, animationType, null);
    }


    /**
     * Creates a WebFragment for the owner's activity and sets args as its arguments. The listener,
     * parent and animation are applied only when non-null, and then the fragment is shown. A close
     * reports null to the listener instead of a result.
     */
    public void openWebFragment(Bundle args, BaseSubFragment parentFragment, AnimType animType, final SceneCloseListener listener) {
        WebFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), WebFragment.class);
        fragment.setArguments(args);
        if (listener != null) {
            // Only the panel closing is acted on; slide and open events are ignored.
            fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelOpened(View panel) {

                }

                @Override
                public void onPanelClosed(View panel) {
                    listener.onSceneClosed(null);
                }
            });
        }
        if (parentFragment != null) {
            // The parent link is made together with the owner's activity.
            fragment.setParent(getBaseUIFragment().getActivity(), parentFragment);
        }
        if (animType != null) {
            fragment.setAnimationType(animType);
        }
        getBaseUIFragment().showFragment(fragment);
    }

    /**
     * Follows the same steps as openWebFragment, except that the fragment is created from the
     * given WebFragment subclass.
     */
    public void openWebFragmentOfClass(Bundle args, BaseSubFragment parentFragment, AnimType animType, Class<? extends WebFragment> webFragmentClass, final SceneCloseListener listener) {
        WebFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), webFragmentClass);
        fragment.setArguments(args);
        if (listener != null) {
            fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {

                }

                @Override
                public void onPanelOpened(View panel) {

                }

                @Override
                public void onPanelClosed(View panel) {
                    listener.onSceneClosed(null);
                }
            });
        }
        if (parentFragment != null) {
            fragment.setParent(getBaseUIFragment().getActivity(), parentFragment);
        }
        if (animType != null) {
            fragment.setAnimationType(animType);
        }
        getBaseUIFragment().showFragment(fragment);
    }

    public void startHomeworkScene(String homeworkId, int subjectType, String from, String questionType, final SceneCloseListener listener) {
        // Passes an empty string as the class id, so bundle_args_classId holds "" instead of null.
        startScene(homeworkId, "", subjectType, from, questionType, listener);
    }

    /**
     * Every key except the question type is written even when its value is null or empty. The
     * question type is added only when non-empty, so a null or empty type leaves the key out.
     */
    public void startScene(String homeworkId, String classId, int subjectType, String from, String questionType, final SceneCloseListener listener) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putString("bundle_args_classId", classId);
        if (!TextUtils.isEmpty(questionType)) {
            args.putString("bundle_args_question_type", questionType);
        }
        // Declared final so the panel listener can read this fragment's result once the panel
        // closes.
        final MainPlayFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), MainPlayFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                // With no listener, closing the panel does nothing.
                if (listener != null) {
                    // The result is read at close time, so the listener gets whatever result the
                    // fragment holds when its panel closes.
                    listener.onSceneClosed(fragment.getResultObject());
                }
            }
        });
        getBaseUIFragment().showFragment(fragment);
    }

    public void startMatchScene(String homeworkId, String matchId, String classId, int subjectType, String from, String questionType, int rematch, final SceneCloseListener listener) {
        // Passes null as the match level id, so the match level key is left out of the bundle.
        startMatchSceneWithRematch(homeworkId, matchId, classId, null, subjectType, from,questionType,rematch,listener);
    }
    /**
     * Writes the homework fields plus the rematch flag and match id under scene 22. The match
     * level id and question type are added only when non-empty. For example, a null matchLevelId
     * with questionType "41" gives a bundle that has the question type but no match level key.
     */
    public void startMatchSceneWithRematch(String homeworkId, String matchId, String classId, String matchLevelId, int subjectType, String from, String questionType, int rematch, final SceneCloseListener listener) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 22);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putInt("bundle_args_homework_rematch", rematch);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putString("bundle_args_match_id", matchId);
        args.putString("bundle_args_classId", classId);
        if (!TextUtils.isEmpty(matchLevelId)) {
            args.putString("bundle_args_match_level_id",matchLevelId);
        }
        if (!TextUtils.isEmpty(questionType)) {
            args.putString("bundle_args_question_type", questionType);
        }
        final MainPlayFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), MainPlayFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                if (listener != null) {
                    listener.onSceneClosed(fragment.getResultObject());
                }
            }
        });
        getBaseUIFragment().showFragment(fragment);
    }

    public void startSimpleScene(String homeworkId, int subjectType, String from, final SceneCloseListener listener) {
        // Delegates with a null question type, so the scene starts without
        // bundle_args_question_type.
        startHomeworkScene(homeworkId, subjectType, from, null, listener);
    }

    /**
     * Called with the play fragment's result when a scene's panel closes, or with null when a web
     * fragment closes.
     */
    public interface SceneCloseListener {

        void onSceneClosed(BaseObject result);
    }

    /**
     * Opens a scene-22 match as the teacher client with fixed subject type 2, category "1" and
     * question type "41". Unlike the other starters it sets no close listener, so nothing is told
     * when the scene closes.
     */
    public void startTeacherMatch(String matchId, int grade, int levelId) {
        Bundle args = new Bundle();
        args.putString("bundle_args_match_id", matchId);
        args.putInt("bundle_args_match_grade", grade);
        // Concatenating with "" turns the int into text; for example, 3 becomes "3", the same
        // string form startMatchSceneWithRematch stores under this key.
        args.putString("bundle_args_match_level_id", "" + levelId);
        args.putString("bundle_args_client", "teacher");
        // Stores the subject type under the shared ConstUtils key, not under the
        // bundle_args_subject_type key the other starters write.
        args.putInt(ConstUtils.subjectTypeKey, 2);
        args.putString("bundle_args_match_category", "1");
        args.putInt("bundle_args_scene", 22);
        args.putString("bundle_args_question_type", "41");
        MainPlayFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), MainPlayFragment.class);
        fragment.setArguments(args);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        getBaseUIFragment().showFragment(fragment);
    }
}
