package com.cyvorio.rc.teacher.modules.main.base;

import android.os.Bundle;
import android.widget.ImageView;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.navigate.SceneManager;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.chmodule.playnative.MainChPlayFragment;
import com.cyvorio.enmodule.playnative.MainPlayFragment;
import com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment;
import com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment;
import com.cyvorio.fs.teacher.publish.FSCreateResearchFragment;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.campaign.CampaignOpenRedEnvelopeFragment;
import com.cyvorio.rc.teacher.modules.campaign.dialog.CampaignMissionProgressDialog;
import com.cyvorio.rc.teacher.modules.communication.PicPreviewFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailNoticeFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailOralWorkFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailSurveyFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.MultilSurveyDetailFragment;
import com.cyvorio.rc.teacher.modules.dialog.NormalPrizeDialog;
import com.cyvorio.rc.teacher.modules.dialog.SuperPrizeDialog;
import com.cyvorio.rc.teacher.modules.im.IMChatFragment;
import com.cyvorio.rc.teacher.modules.im.video.GestureVideoFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveRoomJoinDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveRoomQuestionDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveSimpleDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.LiveRoomFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.SSWebFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 描述：作为Fragment中共用方法的抽取的辅助类
 *
 */
public class UIFragmentHelper extends BaseUIFragmentHelper {

    /**
     * The fragment given here is held by the base class, and every method below reaches its
     * activity, system services and showFragment through getBaseUIFragment().
     */
    public UIFragmentHelper(BaseUIFragment<?> baseUIFragment) {
        super(baseUIFragment);
    }

    @Override
    public ViewBuilder createViewBuilder() {
        // A new BoxViewBuilder is returned on each call.
        return new BoxViewBuilder();
    }

    @Override
    public void finish(boolean finishAnim) {
        // Only delegates; finishAnim is passed through unchanged.
        super.finish(finishAnim);
    }

    /**
     * 获取通用TitleBar对象
     */
    public BoxTitleBar getBoxTitleBar() {
        // The cast assumes the owner's title bar is a BoxTitleBar; any other type throws
        // ClassCastException here and in getTitleBarHeight, which calls this method. The two
        // getters below make the same assumption for their views.
        return (BoxTitleBar) getBaseUIFragment().getTitleBar();
    }

    /**
     * 获取通用空白页布局
     */
    public BoxEmptyView getBoxEmptyView() {
        return (BoxEmptyView) getBaseUIFragment().getEmptyView();
    }

    /**
     * 获取通用加载层View
     */
    public BoxLoadingView getBoxLoadingView() {
        return (BoxLoadingView) getBaseUIFragment().getLoadingView();
    }

    /**
     * 释放音频服务播放的资源
     */
    public void releaseAudio() {
        // The player service is looked up by the name "player_bus"; when the lookup gives null,
        // nothing is stopped or cleared.
        PlayerBusService playerBusService = (PlayerBusService) getBaseUIFragment().getSystemService("player_bus");
        if (playerBusService != null) {
            try {
                // Playback is stopped before the audio blocks are cleared. If stop throws, clear
                // is skipped; an exception from either is printed and not passed on to the caller.
                playerBusService.stop();
                AudioBlock.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //***********************service模块跳转函数**********************//

    /**
     * 任务弹窗
     */
    public void showCampaignMissionProgressDialog(Bundle bundle) {
        // The caller's bundle becomes the dialog's arguments. The dialog is displayed at once
        // through show(null).
        CampaignMissionProgressDialog campaignMissionProgressDialog = FrameDialog.create(getBaseUIFragment().getActivity(),
                CampaignMissionProgressDialog.class, 50,
                bundle);
        campaignMissionProgressDialog.show(null);
    }

    /**
     * 打开红包页面
     */
    public void showCampaignOpenRedEnvelope(Bundle bundle) {
        // Arguments and a no-animation setting are applied before showFragment, so the page opens
        // with its bundle and no transition.
        CampaignOpenRedEnvelopeFragment campaignOpenRedEnvelopeFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                CampaignOpenRedEnvelopeFragment.class);
        campaignOpenRedEnvelopeFragment.setArguments(bundle);
        campaignOpenRedEnvelopeFragment.setAnimationType(AnimType.ANIM_NONE);
        getBaseUIFragment().showFragment(campaignOpenRedEnvelopeFragment);
    }


    /**
     * 普通奖励弹窗
     */
    public void showNormalPrizeDialog(Bundle bundle) {
        // Same pattern as the super prize dialog below: a centered dialog created from the
        // caller's bundle and shown at once.
        NormalPrizeDialog normalPrizeDialog = FrameDialog.createCenterDialog(getBaseUIFragment().getActivity(),
                NormalPrizeDialog.class, 0,
                bundle);
        normalPrizeDialog.show(null);
    }

    /**
     * 超级奖励弹窗
     */
    public void showSuperPrizeDialog(Bundle bundle) {
        SuperPrizeDialog normalPrizeDialog = FrameDialog.createCenterDialog(getBaseUIFragment().getActivity(),
                SuperPrizeDialog.class, 0,
                bundle);
        normalPrizeDialog.show(null);
    }

    /**
     * 本地H5
     */
    public void openLocalWebPage(String url, String title) {
        // The address first goes through OnlineServices.getLocalWebUrl, and the result is stored
        // under WebFragment's keys even though the page class is SSWebFragment.
        Bundle args = new Bundle();
        args.putString(WebFragment.WEBURL, OnlineServices.getLocalWebUrl(url));
        args.putString(WebFragment.TITLE, title);
        SSWebFragment webFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), SSWebFragment.class);
        webFragment.setArguments(args);
        getBaseUIFragment().showFragment(webFragment);
    }

    /**
     * H5
     */
    public void openWebPage(String url, String title) {
        Bundle args = new Bundle();
        // The address is stored as given, without the local-address mapping that openLocalWebPage
        // applies.
        args.putString(WebFragment.WEBURL, url);
        SSWebFragment webFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), SSWebFragment.class);
        webFragment.setArguments(args);
        getBaseUIFragment().showFragment(webFragment);
    }

    /**
     * 直播页
     */
    public void openLiveRoom(String liveId) {
        // An empty or null id returns before logging, so no "zbj" event is recorded and no page
        // opens.
        if (TextUtils.isEmpty(liveId))
            return;
        // The log event carries the live id under "lesson_id", added to the map that
        // createLogParams returns.
        HashMap<String, String> orderMap = BoxLogUtils.createLogParams();
        orderMap.put("lesson_id", liveId);
        BoxLogUtils.logEventWithParams("zbj", orderMap, false);

        LiveRoomFragment liveRoomFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), LiveRoomFragment.class);
        Bundle args = new Bundle();
        // showLiveRoomQuestionDialog stores the live id under the same key, "flag_live_id".
        args.putString("flag_live_id", liveId);
        liveRoomFragment.setArguments(args);
        getBaseUIFragment().showFragment(liveRoomFragment);
    }

    /**
     * 直播页答题弹窗
     */
    public void showLiveRoomQuestionDialog(String liveId, String liveRole) {
        Bundle bundle = new Bundle();
        // Unlike openLiveRoom, there is no empty check here; null or empty values are stored as
        // they are.
        bundle.putString("flag_live_id", liveId);
        bundle.putString("flag_live_role", liveRole);
        LiveRoomQuestionDialog liveRoomQuestionDialog = FrameDialog.createCenterDialog(getBaseUIFragment().getActivity(),
                LiveRoomQuestionDialog.class, 0,
                bundle);
        // The bottom animation style is set before show so it applies to this display.
        liveRoomQuestionDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        liveRoomQuestionDialog.show(null);
    }

    /**
     * 单个按钮显示
     */
    public void showLiveSimpleDialog(String title, LiveSimpleDialog.OnSimpleListener onSimpleListener) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        LiveSimpleDialog liveSimpleDialog = FrameDialog.createCenterDialog(getBaseUIFragment().getActivity(),
                LiveSimpleDialog.class, 0,
                bundle);
        liveSimpleDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        // The listener is attached before show, so it is already in place when the dialog appears.
        liveSimpleDialog.setOnSimpleListener(onSimpleListener);
        liveSimpleDialog.show(null);
    }

    /**
     * 详细样式
     */
    public void showLiveRoomJoinDialog(String title, String subTitle, String subTitleTop, String subTitleBottom, LiveRoomJoinDialog.OnJoinListener onJoinListener) {
        Bundle bundle = new Bundle();
        // The four strings are stored under keys that match their parameter names; any of them may
        // be null.
        bundle.putString("title", title);
        bundle.putString("subTitle", subTitle);
        bundle.putString("subTitleTop", subTitleTop);
        bundle.putString("subTitleBottom", subTitleBottom);
        LiveRoomJoinDialog liveRoomJoinDialog = FrameDialog.createCenterDialog(getBaseUIFragment().getActivity(),
                LiveRoomJoinDialog.class, 0,
                bundle);
        liveRoomJoinDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        liveRoomJoinDialog.setOnJoinListener(onJoinListener);
        liveRoomJoinDialog.show(null);
    }

    /**
     * 处理路径地址的场景跳转，参数值以I_、F_、L_开头时按int、float、long存入
     */
    public Object openSceneByUrl(String path, int schoolId, AnimType animType, SceneManager.SceneCloseListener sceneCloseListener)
            throws SceneNotFoundException, UnsupportedEncodingException {
        if (TextUtils.isEmpty(path)) return null;
        if (!path.startsWith("app://open_scene/")) {
            return null;
        }
        path = path.replaceAll("app://open_scene/", "");

        Bundle bundle = new Bundle();
        // Only the first "?" splits the scene name from the query; any text after it is treated as
        // parameters.
        if (path.indexOf("?") != -1) {
            String answer = path.substring(0, path.indexOf("?"));
            String para = path.replace(answer + "?", "");

            String keyValueArrs[] = para.split("&");
            for (int i = 0; i < keyValueArrs.length; i++) {
                // The limit of 2 keeps any further "=" inside the value, so "a=b=c" gives key "a"
                // and value "b=c". A pair with no "=" gets an empty value.
                String keyvalue[] = keyValueArrs[i].split("=", 2);

                // Key and value are decoded as UTF-8. A malformed percent escape makes URLDecoder
                // throw IllegalArgumentException, which ends the whole call.
                String key = URLDecoder.decode(keyvalue[0], "UTF-8");
                String value = URLDecoder.decode(keyvalue.length > 1 ? keyvalue[1] : "", "UTF-8");
                // The type prefix is checked after decoding. For example, "I_42" is stored with
                // putInt as 42, "F_1.5" with putFloat and "L_7" with putLong; MathUtils does the
                // parsing.
                if (value.startsWith("I_")) {
                    bundle.putInt(key, MathUtils.parseInt(value.replace("I_", "")));
                } else if (value.startsWith("F_")) {
                    bundle.putFloat(key, MathUtils.parseFloat(value.replace("F_", "")));
                } else if (value.startsWith("L_")) {
                    bundle.putLong(key, MathUtils.parseLong(value.replace("L_", "")));
                } else {
                    // Values with no recognised prefix, including empty ones, are stored as
                    // strings.
                    bundle.putString(key, value);
                }
            }
            // From here on the path is only the scene name before the "?".
            path = answer;
        } else {
            // With no query, the remainder after the prefix is the scene name and the bundle stays
            // empty.
            path = path.replace("app://open_scene/", "");
        }

        // The base class's openScene receives the scene name, the bundle (possibly empty),
        // schoolId, the animation and the close listener, and its result is returned unchanged.
        return openScene(path, bundle, schoolId, animType, sceneCloseListener);
    }

    /**
     * webfragment的调用
     */
    public void openWebFragment(String url) {
        // Opens a plain WebFragment, not SSWebFragment, with only the address as an argument.
        WebFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), WebFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.WEBURL, url);
        fragment.setArguments(bundle);
        getBaseUIFragment().showFragment(fragment);
    }

    /**
     * 创建沟通
     *
     * @param messageType 1：听说 2：问卷 3：通知
     */
    public void openCreateCommunication(int messageType, Bundle bundle) {
        // A null bundle is replaced by an empty one, so the create pages always receive an
        // arguments object.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Only 1, 2 and 3 open a page; any other messageType does nothing.
        switch (messageType) {
            case 1:
                FSCreateOralWorkFragment fsCreateOralWorkFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), FSCreateOralWorkFragment.class);
                fsCreateOralWorkFragment.setArguments(bundle);
                getBaseUIFragment().showFragment(fsCreateOralWorkFragment);
                break;
            case 2:
                FSCreateResearchFragment fsCreateResearchFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), FSCreateResearchFragment.class);
                fsCreateResearchFragment.setArguments(bundle);
                getBaseUIFragment().showFragment(fsCreateResearchFragment);
                break;
            case 3:
                FSCreateNoticeFragment fsCreateNoticeFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), FSCreateNoticeFragment.class);
                fsCreateNoticeFragment.setArguments(bundle);
                getBaseUIFragment().showFragment(fsCreateNoticeFragment);
                break;
        }
    }

    /**
     * 消息详情
     *
     * @param type 1：听说 2：问卷 3：通知 5：问卷详情 6：打卡
     */
    public void openMessageDetail(int type, String id) {
        // Each case builds its own arguments; any type other than 1, 2, 3, 5 or 6 does nothing.
        switch (type) {
            case 1:
                CommunicationDetailOralWorkFragment communicationDetailOralWorkFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                        CommunicationDetailOralWorkFragment.class);
                // This Bundle is declared inside case 1 but its scope is the whole switch, so
                // cases 2, 3 and 5 assign a new Bundle to the same variable instead of declaring
                // one.
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                // The int type is stored as a string, so type 1 becomes "1".
                bundle.putString("type", type + "");
                communicationDetailOralWorkFragment.setArguments(bundle);
                getBaseUIFragment().showFragment(communicationDetailOralWorkFragment);
                break;
            case 2:
                CommunicationDetailSurveyFragment communicationDetailSurveyFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                        CommunicationDetailSurveyFragment.class);
                bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("type", type + "");
                communicationDetailSurveyFragment.setArguments(bundle);
                getBaseUIFragment().showFragment(communicationDetailSurveyFragment);
                break;
            case 3:
                CommunicationDetailNoticeFragment communicationDetailNoticeFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                        CommunicationDetailNoticeFragment.class);
                bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("type", type + "");
                communicationDetailNoticeFragment.setArguments(bundle);
                getBaseUIFragment().showFragment(communicationDetailNoticeFragment);
                break;
            case 5:
                MultilSurveyDetailFragment multilSurveyDetailFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                        MultilSurveyDetailFragment.class);
                bundle = new Bundle();
                // The multi-survey detail receives only the id, without the type string that cases
                // 1 to 3 add.
                bundle.putString("id", id);
                multilSurveyDetailFragment.setArguments(bundle);
                getBaseUIFragment().showFragment(multilSurveyDetailFragment);
                break;
            case 6:
                //打卡
                WebFragment webFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), WebFragment.class);
                Bundle webArgs = new Bundle();
                // The address joins the host, a fixed path and a query carrying the current user's
                // token and the id as noticeId. BaseApp.getUserInfo() must return a non-null
                // object here, or this line throws NullPointerException.
                webArgs.putString(WebFragment.WEBURL, "https://" + OnlineServices.getHost() +
                        "xhjzgzh/fs/dist/index.html#/fwh/clockinDetail?token=" + BaseApp.getUserInfo().token + "&source=androidRCTeacher&noticeId=" + id + "&from=teacher&hideTitleBar=true");
                // This page's arguments also store false under the SLIDABLE key.
                webArgs.putBoolean(WebFragment.SLIDABLE, false);
                webFragment.setArguments(webArgs);
                getBaseUIFragment().showFragment(webFragment);
                break;
        }
    }

    /**
     * Uses the showFragment overload that takes a class and a bundle, so no fragment instance is
     * created here.
     */
    public void showPicPreview(boolean isNative, String path) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putBoolean("isNative", isNative);
        getBaseUIFragment().showFragment(PicPreviewFragment.class, bundle);
    }

    /**
     * 场景跳转
     */
    public void openEnPlayScene(String homeworkId, int subjectType, String from, String questionType,
                  String partnerStudentId, int challengeType, int levelNum, String unlockDay,
                  SceneCloseListener sceneCloseListener) {
        // Scene 1 and the summer-holiday flag set to true are fixed. homeworkId is stored under
        // both the course-section key and the homework key.
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_course_section_id", homeworkId);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putString("bundle_args_partner_student_id", partnerStudentId);
        args.putInt("bundle_args_challenge_type", challengeType);
        args.putBoolean("bundle_args_summer_holiday", true);
        args.putInt("bundle_args_level_num", levelNum);
        args.putString("bundle_args_unlock_day", unlockDay);

        // The question type is left out entirely when it is null or empty, instead of being stored
        // as an empty value.
        if(!TextUtils.isEmpty(questionType)){
            args.putString("bundle_args_question_type", questionType);
        }
        showEnPlayFragment(args, sceneCloseListener);
    }

    /**
     * 英语模块练习页
     */
    public void showEnPlayFragment(Bundle bundle, final SceneCloseListener sceneCloseListener) {
        // The page is requested by module name and page name through the module manager service. A
        // null result (module missing or failing) shows a toast and returns before any listener is
        // attached.
        final MainPlayFragment mainEnPlayFragment = (MainPlayFragment) ((ModuleManager) getBaseUIFragment().getSystemService("com.cyvorio.module_manager"))
                .showModuleForResult(getBaseUIFragment(), "enmodule", "MainPlayFragment", bundle);
        if (mainEnPlayFragment == null) {
            ToastUtils.showShortToast(getBaseUIFragment().getContext(), "该模块暂未安装或安装失败！");
            return;
        }

        // Animation and listener are applied to the page instance that showModuleForResult
        // returned.
        mainEnPlayFragment.setAnimationType(AnimType.ANIM_NONE);
        mainEnPlayFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                // Only closing the panel reports a result; opening and sliding are ignored. With a
                // null listener, closing does nothing.
                if (sceneCloseListener != null) {
                    sceneCloseListener.onSceneClosed(mainEnPlayFragment.getResultObject());
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }
        });
    }

    //***********************service模块跳转函数**********************//


    public interface SceneCloseListener {
        /**
         * Receives whatever getResultObject returns on the practice page at the moment its panel
         * closes.
         */
        public void onSceneClosed(BaseObject result);
    }

    /**
     * 场景跳转
     */
    public void openMathPlayScene(String homeworkId, int subjectType, String from, int qustionMode, int type, final SceneCloseListener sceneCloseListener) {
        // The math page is created directly with newFragment, not through the module manager, so
        // there is no not-installed check or toast on this path.
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putInt("bundle_args_question_mode", qustionMode);
        args.putBoolean("bundle_args_summer_holiday_type_teacher", true);
        args.putInt("bundle_args_summer_holiday_type", type);
        // The fully qualified name is needed because the simple name MainPlayFragment already
        // refers to the imported English-module class.
        final com.cyvorio.mathmodule.playnative.MainPlayFragment mainPlayFragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(),
                com.cyvorio.mathmodule.playnative.MainPlayFragment.class);
        mainPlayFragment.setArguments(args);
        mainPlayFragment.setAnimationType(AnimType.ANIM_NONE);
        mainPlayFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                if (sceneCloseListener != null) {
                    sceneCloseListener.onSceneClosed(mainPlayFragment.getResultObject());
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }
        });
        // The fragment is shown only after its arguments, animation and listener are set.
        getBaseUIFragment().showFragment(mainPlayFragment);
    }

    /**
     * 场景跳转
     */
    public void openChPlayScene(String homeworkId, int subjectType, String from, String questionType,
                  int questionMode, int type, final SceneCloseListener sceneCloseListener) {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", 1);
        args.putString("bundle_args_from", from);
        args.putInt("bundle_args_subject_type", subjectType);
        args.putString("bundle_args_homeworkId", homeworkId);
        args.putInt("bundle_args_question_mode", questionMode);
        // The type parameter is stored under the ssmatch-type key; the math path stores its own
        // type under a summer-holiday key instead.
        args.putInt("bundle_args_homework_ssmatch_type", type);

        if(!TextUtils.isEmpty(questionType)){
            args.putString("bundle_args_question_type", questionType);
        }
        showChPlayFragment(args, sceneCloseListener);
    }


    /**
     * 语文模块练习页
     */
    public void showChPlayFragment(Bundle bundle, final SceneCloseListener sceneCloseListener) {
        // Same flow as showEnPlayFragment, but the page is requested from "chmodule" and cast to
        // MainChPlayFragment.
        ModuleManager mModuleManager = (ModuleManager) getBaseUIFragment().getSystemService("com.cyvorio.module_manager");
        final MainChPlayFragment mainChPlayFragment = (MainChPlayFragment) mModuleManager.showModuleForResult(getBaseUIFragment(), "chmodule", "MainPlayFragment", bundle);
        if (mainChPlayFragment == null) {
            ToastUtils.showShortToast(getBaseUIFragment().getContext(), "该模块暂未安装或安装失败！");
            return;
        }
        mainChPlayFragment.setAnimationType(AnimType.ANIM_NONE);
        mainChPlayFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {
                if (sceneCloseListener != null) {
                    sceneCloseListener.onSceneClosed(mainChPlayFragment.getResultObject());
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }
        });
    }

    //***********************消息未读monitor跳转函数**********************//

    /**
     * 单聊
     */
    public void openSingleChat(String userId) {
        // Chat type 0 is used for single chats and 1 for group chats.
        openChat(0, userId);
    }

    /**
     * 群聊
     */
    public void openGroupChat(String classId) {
        openChat(1, classId);
    }

    public void openChat(int type, String userId) {
        // An empty or null id returns before any page is created.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        IMChatFragment fragment = BaseUIFragment.newFragment(getBaseUIFragment().getActivity(), IMChatFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("chat_type", type);
        // The id is stored under "toUserId" for both chat types, so a group chat passes its class
        // id under this key.
        bundle.putString("toUserId", userId);
        fragment.setArguments(bundle);
        getBaseUIFragment().showFragment(fragment);
    }


    //***********************消息未读monitor跳转函数**********************//

    /**
     * 播放视频
     */
    public void playVideo(String playPath) {
        // An empty or null path opens nothing.
        if (!TextUtils.isEmpty(playPath)) {
            Bundle bundle = new Bundle();
            bundle.putString("play_path", playPath);
            getBaseUIFragment().showFragment(GestureVideoFragment.class, bundle);
        }
    }

    // 以下为调用方使用的其他名称

    public int getTitleBarHeight() {
        // Goes through getBoxTitleBar, so it carries the same cast requirement.
        return getBoxTitleBar().getTitleBarHeight();
    }

    /**
     * 按地址打开场景，地址不是场景或打开失败时返回 null
     */
    public Object openSceneUrl(String path, int schoolId, AnimType animType, SceneManager.SceneCloseListener sceneCloseListener) {
        // Any exception, including SceneNotFoundException, UnsupportedEncodingException and
        // decoding errors, is printed and turned into null. A caller therefore cannot tell a
        // failed open from a path that was not a scene address.
        try {
            return openSceneByUrl(path, schoolId, animType, sceneCloseListener);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
