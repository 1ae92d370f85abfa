/*
 * Fragment helper that turns app actions into fragment navigation and dialogs. Web requests travel
 * along the chain openWebUrl, openWebPage, openWebScene and showWebFragment, while the homework,
 * level and match methods each build an argument Bundle and push a MainChPlayFragment. A
 * SceneCloseListener is wired through the pushed fragment's panel slide listener and fires when
 * its panel closes. For play scenes it receives the play fragment's result object, and for web
 * scenes it receives null. The helper also shows a stamina warning dialog and opens module screens
 * through the ModuleManager system service.
 */
package com.cyvorio.chmodule.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.playnative.MainChPlayFragment;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 应用基类Fragment Helper
 */
public class ChUIFragmentHelper extends CommonUIFragmentHelper {

    /**
     * Holds the most recently shown stamina warning dialog; it stays null until
     * showPowerWarningDialog first runs.
     */
    private CommonDialog warningDialog=null;

    /**
     * Called when a pushed scene's sliding panel closes. The argument is the play fragment's
     * result object, or null when the scene is a web page.
     */
    public interface SceneCloseListener {

        void onSceneClosed(BaseObject baseObject);
    }

    public ChUIFragmentHelper(BaseUIFragment<?> fragment) {
        super(fragment);
    }

    @Override
    public void setNightMode(boolean isNight) {
        super.setNightMode(isNight);
    }


    @Override
    public int getStatusBarColor() {
        // WebFragment scenes get -1 here in place of the base class's status bar color; every
        // other fragment uses the inherited value.
        if (getBaseUIFragment() != null) {
            if (getBaseUIFragment() instanceof WebFragment) {
                return -1;
            }
        }
        return super.getStatusBarColor();
    }

    @Override
    public BoxTitleBar getBoxTitleBar() {
        // The cast requires the fragment's title bar to be a BoxTitleBar; any other kind throws a
        // ClassCastException.
        return (BoxTitleBar) getBaseUIFragment().getTitleBar();
    }

    @Override
    public void showNoNetworkToast() {
        ToastUtils.showShortToast(getBaseUIFragment().getActivity(), "没有网络连接，请连接后重试");
    }

    @Override
    public void showPowerWarningDialog() {
        // A still-visible earlier dialog is dismissed first, so repeated warnings never stack. The
        // field then refers to the new dialog.
        if(warningDialog!=null&&warningDialog.isShown()){
            warningDialog.dismiss();
        }
        warningDialog=ChDialogUtils.showCommonDialog(getBaseUIFragment().getActivity(), "警告!体力值不足", "去看看", "取消", "开通会员,补充体力值,每天还可以额外获得30点体力!",new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int select) {
                // Button index 0 opens the VIP center. Every button press, whatever its index,
                // dismisses the dialog.
                if(select==0){
                    openVipCenter();
                }
                dialog.dismiss();
            }
        });
        warningDialog.show(null);
    }

    @Override
    public void openWebUrl(String strUrl) {
        Bundle args = new Bundle();
        // WebFragment reads the "weburl" key in onCreateViewImpl to decide which page to load.
        args.putString("weburl", strUrl);
        openWebPage(args);
    }

    @Override
    public void openWebPage(Bundle args) {
        // The page opens with no parent fragment and no animation override.
        openWebScene(args, null, null);
    }

    @Override
    public void openWebScene(Bundle args, BaseSubFragment parentFragment,
                             AnimType animType) {
        showWebFragment(args, parentFragment, animType, null);
    }

    public void showWebFragment(Bundle args, BaseSubFragment parentFragment,
                                final AnimType animType, final SceneCloseListener sceneCloseListener) {
        final WebFragment webFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                WebFragment.class);
        webFragment.setArguments(args);
        // A slide listener is attached only when a close listener is given. Web scenes have no
        // result object, so the listener always receives null.
        if (sceneCloseListener != null) {
            webFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                }

                @Override
                public void onPanelOpened(View panel) {
                }

                @Override
                public void onPanelClosed(View panel) {
                    sceneCloseListener.onSceneClosed(null);
                }
            });
        }

        // The parent link and the animation type are each applied only when given; otherwise the
        // fragment keeps its own defaults.
        if (parentFragment != null) {
            webFragment.setParent(getBaseUIFragment().getActivity(), parentFragment);
        }

        if (animType != null)
            webFragment.setAnimationType(animType);
        getBaseUIFragment().showFragment(webFragment);
    }

    @Override
    public void notifyFriendsAction(String strAction, Bundle args) {
        // A null Bundle is replaced with a fresh one so the action name can be stored. A non-null
        // Bundle is changed in place. WebFragment.onFriendsDataChange reads the same friendAction
        // extra back.
        if (args == null) {
            args = new Bundle();
        }
        args.putString(ChActionUtils.friendAction, strAction);
        getBaseUIFragment().notifyFriendsDataChange(args);
    }

    /**
     * 听写简介
     */
    public void openDictationOverview(Bundle args) {
        // The ModuleManager is looked up by its service name, and the target screen is named by
        // string inside the main module.
        ModuleManager moduleManager = (ModuleManager) getBaseUIFragment().getSystemService("com.cyvorio.module_manager");
        moduleManager.showModuleWithArg(getBaseUIFragment(), "module_id_cyvorio_main", "CnDictationOverviewFragment", args);
    }

    /**
     * 古诗错题本
     */
    public void openPoetryWrongQuestion(Bundle args) {
        ModuleManager moduleManager = (ModuleManager) getBaseUIFragment().getSystemService("com.cyvorio.module_manager");
        moduleManager.showModuleWithArg(getBaseUIFragment(), "module_id_cyvorio_main", "PoetryWrongQuestionFragment", args);
    }

    /**
     * openHomework passes an empty class id to openHomeworkWithClass, which in turn passes
     * summerHoliday false to openHomeworkWithSummerFlag. All three methods therefore build their
     * arguments in one place.
     */
    public void openHomework(final String homeworkId, final int subjectType, String from, int homeworkType, String questionType, final SceneCloseListener sceneCloseListener) {
        openHomeworkWithClass(homeworkId, "", subjectType, from, homeworkType, questionType, sceneCloseListener);
    }

    public void openHomeworkWithClass(final String homeworkId, final String classId, final int subjectType, String from, int homeworkType, String questionType, final SceneCloseListener sceneCloseListener) {
        openHomeworkWithSummerFlag(homeworkId, classId, subjectType, from, homeworkType, questionType, sceneCloseListener, false);
    }

    /**
     * The summer-holiday flag is stored only when it is true, and the question type only when it
     * is non-empty, so readers of the Bundle see these keys as absent otherwise.
     */
    public void openHomeworkWithSummerFlag(final String homeworkId, final String classId, final int subjectType, String from, int homeworkType, String questionType, final SceneCloseListener sceneCloseListener, boolean summerHoliday) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_homework_type", homeworkType);
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putString("bundle_args_classId", classId);
        if (summerHoliday) {
            args.putBoolean("bundle_args_summer_holiday", summerHoliday);
        }
        if (!TextUtils.isEmpty(questionType)) {
            args.putString("bundle_args_question_type", questionType);
        }
        // Subject type 1 goes through openPlayFragment, which creates the fragment from
        // getContext. Every other subject builds the same fragment inline from getActivity. Both
        // paths report getResultObject when the panel closes.
        if (subjectType == 1) {
            openPlayFragment(args, sceneCloseListener);
        } else {
            final MainChPlayFragment playFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                    MainChPlayFragment.class);
            playFragment.setArguments(args);
            playFragment.setAnimationType(AnimType.ANIM_NONE);
            playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                }

                @Override
                public void onPanelOpened(View panel) {
                }

                @Override
                public void onPanelClosed(View panel) {
                    // The listener is checked inside the callback because callers may pass null,
                    // and the slide listener is attached either way.
                    if (sceneCloseListener != null) {
                        sceneCloseListener.onSceneClosed(playFragment.getResultObject());
                    }
                }
            });
            getBaseUIFragment().showFragment(playFragment);
        }
    }

    /**
     * The animation type is set before the arguments here, whereas the inline builders set the
     * arguments first.
     */
    public void openPlayFragment(Bundle args, final SceneCloseListener sceneCloseListener) {
        final MainChPlayFragment playFragment = BaseUIFragment.newFragment(getBaseUIFragment().getContext(), MainChPlayFragment.class);
        playFragment.setAnimationType(AnimType.ANIM_NONE);
        playFragment.setArguments(args);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                if (sceneCloseListener != null) {
                    sceneCloseListener.onSceneClosed(playFragment.getResultObject());
                }
            }
        });

        getBaseUIFragment().showFragment(playFragment);
    }

    /**
     * 按关卡打开作答页面
     */
    public void openLevelPlay(final String homeworkId, final String classId, final int subjectType,
                              String from, String questionType, int level, final SceneCloseListener sceneCloseListener) {
        // Unlike the homework path, this Bundle has no homework type and adds the level number
        // under bundle_args_level_no.
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putString("bundle_args_classId", classId);
        if (!TextUtils.isEmpty(questionType))
            args.putString("bundle_args_question_type", questionType);
        args.putInt("bundle_args_level_no", level);

        final MainChPlayFragment playFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                MainChPlayFragment.class);
        playFragment.setArguments(args);
        playFragment.setAnimationType(AnimType.ANIM_NONE);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
            }

            @Override
            public void onPanelClosed(View panel) {
                if (sceneCloseListener != null) {
                    sceneCloseListener.onSceneClosed(playFragment.getResultObject());
                }
            }
        });
        getBaseUIFragment().showFragment(playFragment);
    }

    /**
     * 带比赛ID打开作答页面
     */
    public void openMatchPlay(final String homeworkId, String matchId, final String classId, final int subjectType,
                              String from, String questionType, final SceneCloseListener sceneCloseListener) {
        // Same arguments as openLevelPlay, but with the match id stored under bundle_args_matchId
        // and no level number.
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putString("bundle_args_classId", classId);
        args.putString("bundle_args_matchId", matchId);
        if (!TextUtils.isEmpty(questionType)) {
            args.putString("bundle_args_question_type", questionType);
        }

        final MainChPlayFragment playFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                MainChPlayFragment.class);
        playFragment.setArguments(args);
        playFragment.setAnimationType(AnimType.ANIM_NONE);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
            }

            @Override
            public void onPanelClosed(View panel) {
                if (sceneCloseListener != null) {
                    sceneCloseListener.onSceneClosed(playFragment.getResultObject());
                }
            }
        });
        getBaseUIFragment().showFragment(playFragment);
    }

    public void openScene(BaseUIFragment fragment, String sceneName,
                          String curClass, String define, String client, final SceneCloseListener
                                  sceneCloseListener) {

    }

    /**
     * The homework type is passed as -1 and the question type as null, so no question type key
     * ends up in the Bundle.
     */
    public void openHomeworkDefault(final String homeworkId, final int subjectType, String from, final SceneCloseListener sceneCloseListener) {
        openHomework(homeworkId, subjectType, from, -1, null, sceneCloseListener);
    }
}
