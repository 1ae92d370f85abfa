/*
 * Adds shared services and scene actions to the framework's fragment helper. The constructor looks
 * up the card, graded background-audio, manual, player-bus and event-counting services from the
 * owning fragment by string key, then dispatches a fragment-create action; onResume dispatches the
 * same action again. Short clips go through the player bus, while background audio is keyed by the
 * scene owner's class name, so setBgAudio and releaseBgAudio pair up per scene. checkPower
 * compares the manual service's value with a threshold and shows a dialog when it is too low. Web
 * and VIP scenes open by name, and a missing scene is only printed.
 */
package com.cyvorio.rc.commons.xutils;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.ViewBuilder;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.action.ActionService;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.commons.dialog.PowerInfoDialog;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.CardService;
import com.cyvorio.rc.commons.services.Manual.ManualService;
import com.cyvorio.rc.commons.services.UmengService;
import com.cyvorio.rc.commons.widgets.BaseEmptyView;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;

public class CommonUIFragmentHelper extends BaseUIFragmentHelper {

    protected CardService cardService;

    protected ManualService manualService;

    protected AudioServiceGraded audioService;

    /**
     * setBgAudio writes this and bgAudioLoop only for looping calls, so they keep the last looping
     * track; a one-shot call leaves both unchanged.
     */
    protected String bgAudioName;

    protected boolean bgAudioLoop = true;

    protected PlayerBusService playerBusService;

    protected UmengService umengService;

    private CommonDialog commonDialog = null;

    public CommonUIFragmentHelper(BaseUIFragment<?> fragment) {
        super(fragment);
        // Each cast assumes the service registered under that key has the named type; otherwise
        // construction fails with ClassCastException.
        cardService = (CardService) fragment.getSystemService("com.cyvorio.card");
        audioService = (AudioServiceGraded) fragment.getSystemService("srv_bg_audio_graded");
        manualService = (ManualService) fragment.getSystemService("com.cyvorio.wb_manual");
        playerBusService = (PlayerBusService) fragment.getSystemService("player_bus");
        umengService = (UmengService) fragment.getSystemService("service_umeng");
        ((ActionService)fragment.getSystemService("action_event_srv")).dispatch("action.fragment.create", null);
    }

    @Override
    public ViewBuilder createViewBuilder() {
        // Scenes using this helper get their views from BoxViewBuilder instead of the base
        // helper's builder.
        return new BoxViewBuilder();
    }

    /**
     * 播放某一音频
     */
    public void playAudio(String path) {
        // Any exception from play is printed and swallowed, so the caller gets no sign that
        // playback failed.
        Song song = new Song(true, path, "");
        try {
            playerBusService.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 增加播放监听
     */
    public void addPlayStatusListener(PlayStatusChangeListener l) {
        // A null listener is ignored rather than registered, and removePlayStatusListener handles
        // null the same way.
        if (l != null) {
            playerBusService.getObserver().addPlayStatusChangeListener(l);
        }
    }

    /**
     * 移除监听
     */
    public void removePlayStatusListener(PlayStatusChangeListener l) {
        if (l != null) {
            playerBusService.getObserver().removePlayStatusChangeListener(l);
        }
    }

    /**
     * 停止播放
     */
    public void stopAudio() {
        if (playerBusService != null) {
            try {
                playerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置背景音乐,随着界面的生命周期来使用
     */
    public void setBgAudio(String path, boolean isLoop) {
        // Playback still starts for non-looping paths; they are just not remembered in the fields.
        if (isLoop) {
            bgAudioName = path;
            bgAudioLoop = isLoop;
        }
        if (audioService != null && getSceneOwner() != null) {
            // The key is the owner's class name, which releaseBgAudio passes to stopByKey. Two
            // live instances of the same fragment class would share one key.
            audioService.playAudio(getSceneOwner().getClass().getName(), path, isLoop);
        }
    }

    /**
     * 停止背景音乐
     */
    public void pauseBgAudio() {
        if (audioService != null) {
            audioService.pauseAudio();
        }
    }

    /**
     * 重新播放背景音乐
     */
    public void resumeBgAudio() {
        if (audioService != null) {
            audioService.resumeAudio();
        }
    }

    /**
     * 释放背景音乐，在界面退出时使用
     */
    public void releaseBgAudio() {
        if (audioService != null && getSceneOwner() != null) {
            audioService.stopByKey(getSceneOwner().getClass().getName());
        }
    }

    /**
     * 获取Title
     */
    public BoxTitleBar getBoxTitleBar() {
        // The cast throws ClassCastException if the owner's title bar is not a BoxTitleBar.
        return (BoxTitleBar) getSceneOwner().getTitleBar();
    }

    /**
     * 获取EmptyView
     */
    public BaseEmptyView getBaseEmptyView() {
        return (BaseEmptyView) getSceneOwner().getEmptyView();
    }

    /**
     * 提示网络无连接
     */
    public void showNoNetworkToast() {
        ToastUtils.showShortToast(getSceneOwner().getActivity(), "没有网络连接，请连接后重试");
    }

    /**
     * 判断能量值是否足够
     */
    public boolean hasEnoughPower() {
        // Fixed threshold of 5. A manual value of 4 shows the dialog and returns false, while 5
        // returns true.
        return checkPower(5);
    }

    /**
     * 检查能量值够不够
     */
    public boolean checkPower(int powerValue) {
        // If manualService is null, the check passes and no dialog appears. A low value counts an
        // event and returns false whether or not the dialog could be created.
        if (manualService != null
                && manualService.getManualValue() < powerValue) {
            umengService.countEvent("alert_tiredness");
            PowerInfoDialog dialog = FrameDialog
                    .create(getSceneOwner().getActivity(),
                            PowerInfoDialog.class,
                            35);
            if (dialog != null) {
                dialog.setAlign(13);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show(null);
            }
            return false;
        }
        return true;
    }

    /**
     * 刷新能量值
     */
    public void refreshPower() {
        if (manualService != null) {
            manualService.syncManual();
        }
    }

    /**
     * A null bundle is replaced with a new one. Otherwise the caller's bundle is modified in place
     * with the action under "friend_action" before it is passed to the owner.
     */
    public void notifyFriendsAction(String action, Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        args.putString("friend_action", action);
        getSceneOwner().notifyFriendsDataChange(args);
    }

    public interface SceneCloseListener {
    }

    public void openWebUrl(String url) {
        Bundle args = new Bundle();
        args.putString("weburl", url);
        openWebPage(args);
    }

    public void openWebPage(Bundle args) {
        openWebScene(args, null, null);
    }

    public void openWebScene(Bundle args, BaseSubFragment src, AnimType type) {
        try {
            // Both openWebUrl and openWebPage end here. A missing "web" scene is printed and
            // ignored, so nothing opens.
            openScene("web", args);
        } catch (SceneNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showPowerWarningDialog(){
        // A dialog from an earlier call that is still showing is dismissed first, so this helper
        // keeps at most one warning dialog open.
        if(commonDialog!=null&&commonDialog.isShown()){
            commonDialog.dismiss();
        }
        commonDialog = CommonDialogUtils.showCommonDialog(getSceneOwner().getActivity(), "警告!体力值不足", "去看看", "取消"
                , "开通会员,补充体力值,每天还可以额外获得30点体力!", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int index) {
                // Button index 0 opens the VIP center. Every button dismisses the dialog.
                if(index == 0){
                    openVipCenter();
                }
                frameDialog.dismiss();
            }
        });
        commonDialog.show(null);
    }

    public void openVipCenter() {
        try {
            openScene("vipCenter", (Bundle) null);
        } catch (SceneNotFoundException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        ((ActionService)getSceneOwner().getSystemService("action_event_srv")).dispatch("action.fragment.create", null);
    }
}
