/*
 * Base recording view for English oral evaluation: it gets an evaluation service from
 * OralEvalServiceHelper, takes recording events through recordListener and playback changes
 * through playStatusListener, and turns them into state changes, toasts and overridable hooks for
 * subclasses. Events that may arrive off the UI thread are posted through UiThreadHandler before
 * they touch views or state. Fatal recording errors may switch to another engine through
 * resetEvaluation, which replaces voxService and voxType. The needPermission flag links
 * checkRecordPreconditions to the permission listener, so the settings dialog appears only after a
 * denial of this view's own request.
 */
package com.cyvorio.rc.commons.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.player.dialog.VoxErrorTipsDialog;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.commons.services.voxeval.AudioCheck;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

public class EnBaseVoiceView extends RelativeLayout implements IVoiceRecordListener {
    protected boolean isTrialMode;
    /** 是否正在录音，随 setState 更新 */
    public boolean isRecording;

    private static final String TAG = EnBaseVoiceView.class.getSimpleName();


    /**
     * Evaluation type used for recordings; canProceed and resetEvaluation set enSentLines when the
     * cloud engine is active, and resetEvaluation sets en_sent_child otherwise.
     */
    protected VoxEvalService.VoxType voxType = VoxEvalService.VoxType.en_sent_child;
    protected VoxEvalService voxService;
    protected VoxResult voxResult;

    public int retryCount;
    public boolean hasRecorded;

    protected int playState;
    protected boolean isExit;

    protected boolean isStopped = false;

    public enum VoxState {
        READY, RECORDING, REPLAY
    }
    protected VoxState state = VoxState.READY;

    CommonDialog dialog;

    /**
     * Receives recording events from the evaluation service; each handler posts its UI work to the
     * UI thread.
     */
    protected VoxEvalRecordListener recordListener = new VoxEvalRecordListener() {

        @Override
        public void onRecordStart() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(VoxState.RECORDING);
                }
            });
        }

        @Override
        public void onRecordEnd(final int iErrorId, final boolean blStop, final String strErrorMsg, final VoxResult voxResult) {
            // A result that arrives after isStopped was set, or while the view is not shown, is
            // dropped: voxResult and the result hooks are left alone and only onStopRecording
            // runs.
            if(isStopped || !isShown()) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onStopRecording();
                    }
                });
                return;
            }

            // Stored before posting, so UI-thread code such as onRecordVolume's audioCheck test
            // sees the latest result.
            EnBaseVoiceView.this.voxResult = voxResult;
            LogUtil.d(TAG, "onResult:  isFatal = " + blStop + (voxResult != null ? voxResult.toString() : "failed, ")
                    + ((voxResult != null && voxResult.audioCheck != null)? (" " + voxResult.audioCheck.toString()) : ""));
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean isCloudVoice = OralEvalServiceHelper.getInstance().isCloudVoiceEngine();
                    LogUtil.d(TAG, "run: EnBaseVoiceView 当前SDK是云之声 ？" + isCloudVoice);
                    if (blStop) {
                        onRecordStateChanged(true);
                        // With the cloud engine every fatal error switches engines; otherwise
                        // every id except 60010 and 60014 does. E.g. 60027 on another engine
                        // switches and shows the generic toast, while 60010 keeps the engine and
                        // shows strErrorMsg.
                        if (isCloudVoice || (iErrorId != 60010 && iErrorId != 60014)) {
                            // 自动切换新的评测引擎
                            resetEvaluation(String.valueOf(iErrorId));
                        }
                        // These cases reset to READY with only a toast; any other fatal error on a
                        // non-cloud engine opens the error dialog, whose cancel runs the same
                        // reset.
                        if (isCloudVoice || iErrorId == 60027 || iErrorId == 60010 || iErrorId == 60014) {
                            String errorMsg;
                            if (iErrorId == 60010 || iErrorId == 60014) {
                                errorMsg = strErrorMsg;
                            } else {
                                errorMsg = "被恐龙袭击了，请再试试";
                            }
                            ToastUtils.showShortToast(getContext(), errorMsg);
                            setState(VoxState.READY);
                            onRecordStop();
                            if (voxService.isInitialized())
                                voxService.stopReplay();
                        } else {

                            showErrorTips((Activity) getContext(), strErrorMsg);
                        }
                    } else {
                        // Non-fatal end: any message is toasted, only the listed types return to
                        // READY and deliver the result, and the hook is told recording did not
                        // stop in every case.
                        if (!TextUtils.isEmpty(strErrorMsg))
                            ToastUtils.showShortToast(getContext(), strErrorMsg);
                        LogUtil.e("VoxDebug", "voxType: " + voxType);
                        if (voxType == VoxEvalService.VoxType.en_word_score
                                || voxType == VoxEvalService.VoxType.en_sent_score
                                || voxType == VoxEvalService.VoxType.en_word_child
                                || voxType == VoxEvalService.VoxType.en_sent_child
                                || voxType == VoxEvalService.VoxType.en_strn_exam
                                || voxType == VoxEvalService.VoxType.enSentLines) {
                            setState(VoxState.READY);
                            LogUtil.e("VoxDebug", "onResult jump to result!!!");
                            onResult(voxResult);
                        }
                        onRecordStateChanged(false);
                    }
                }
            });
        }

        @Override
        public void onRecordVolume(final int volume) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(VoxState.READY);
                    if (voxResult != null && voxResult.audioCheck != null) {
                        ToastUtils.showShortToast(getContext(), "被恐龙袭击了，请再录一次试试");
                    } else {
                        ToastUtils.showShortToast(getContext(), "出了点小问题，退出后再试一次吧[" + volume + "]");
                    }
                    onRecordStateChanged(true);
                    resetEvaluation(String.valueOf(volume));
                }
            });
        }

    };


    @SuppressLint("WrongConstant")
    private PermissionService permissionService;
    public EnBaseVoiceView(Context context) {
        super(context);
        canProceed();
    }

    public EnBaseVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        canProceed();
    }

    /**
     * Runs from both constructors. The service is fetched only when the context is an Activity and
     * none is held yet; otherwise voxService stays null. Opening settings and requesting
     * permission cast the context to FragmentActivity.
     */
    @SuppressLint("WrongConstant")
    private void canProceed() {
        if (getContext() instanceof Activity && voxService == null) {
            voxService = OralEvalServiceHelper.getInstance().getEvalService((Activity) getContext());
            if (OralEvalServiceHelper.getInstance().isCloudVoiceEngine()) {
                voxType = VoxEvalService.VoxType.enSentLines;
            }
            voxService.setTimeout(2); //设置超时
        }

        permissionService = (PermissionService) getContext().getSystemService("service_permission");
        permissionService.getObserver().addListener(new PermissionRequestListener() {
            @Override
            public void onGranted(String permission) {
                needPermission = false;
            }

            @Override
            public void onRationale(String permission) {
                needPermission = false;
            }

            @Override
            public void onDenied(String permission) {

                // needPermission is set only by checkRecordPreconditions, so the dialog shows once
                // per denied request from this view; clearing it first stops a second denial
                // callback from showing another.
                if (needPermission) {
                    needPermission = false;
                    CommonDialogUtils.showCommonDialog(getContext(), "权限提示", "去设置", "取消",
                            "在使用前，我们需要使用您的麦克风以确保应用正常使用",
                            new CommonDialogUtils.OnDialogButtonClickListener() {
                                @Override
                                public void onButtonClick(FrameDialog frameDialog, int id) {
                                    frameDialog.dismiss();
                                    // Button id 0 opens the app settings; every button dismisses
                                    // the dialog.
                                    if (id == 0) {
                                        permissionService.openAppSettings((FragmentActivity)getContext());
                                    }
                                }
                            }).show(null);
                }
            }
        });
    }

    private boolean needPermission;


    /**
     * Maps player state codes: 0 to 3 post onPlaying, 4 calls onPlayPaused on the caller's thread
     * without posting, -1 calls onPlayError and then falls through to post onPlayStopped like 5 to
     * 8, and other codes are ignored. playState is stored for every accepted song, whatever the
     * code.
     */
    protected PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, final int state) {
            if (!acceptSong(song)) {
                return;
            }
            playState = state;
            LogUtil.d(TAG, "playVoiceState:" + playState + ",mCurrentState:" + EnBaseVoiceView.this.state + ",isExit:" + isExit);

            switch (state) {
                case 0:
                case 1:
                case 2:
                case 3:
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            onPlaying();
                        }
                    });
                    break;
                case 4:
                    onPlayPaused();
                    break;
                case -1:
                    onPlayError(song);
                case 5:
                case 6:
                case 7:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            onPlayStopped();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 切换评测引擎
     *
     * @param errorId
     */
    protected void resetEvaluation(String errorId) {

        // The change is reported with the error id before switching; the new service gets the same
        // timeout as in canProceed, and voxType follows whichever engine is now active.
        OralEvalServiceHelper.getInstance().reportEngineChange(errorId);
        voxService = OralEvalServiceHelper.getInstance().switchEnEngine((Activity) getContext());
        voxService.setTimeout(2);
        if (OralEvalServiceHelper.getInstance().isCloudVoiceEngine()) {
            voxType = VoxEvalService.VoxType.enSentLines;
        } else {
            voxType = VoxEvalService.VoxType.en_sent_child;
        }
    }

    protected boolean acceptSong(Song song) {
        return true;
    }

    protected void onPlaying() {
    }

    protected void onPlayPaused() {
    }

    protected void onPlayStopped() {
    }

    protected void onPlayError(Song song) {
    }

    protected void onRecordStateChanged(boolean blStop) {
        // do nothing for sublclass.
    }

    /**
     * Checks stop at the first failure: network, then record permission, which sets needPermission
     * and starts a request whose outcome arrives later through the permission listener, then the
     * service state.
     */
    protected boolean checkRecordPreconditions(Context context) {
        if (!NetworkHelpers.isNetworkAvailable(context)) {
            String errorMsg = "";
            ToastUtils.showShortToast(context, errorMsg + "网络不好，请检查网络");
            return false;
        }
        if (!CheckAudioPermissionUtils.hasRecordPermission()) {
            needPermission = true;
            permissionService.requestPermissions((FragmentActivity)getContext(), "android.permission.RECORD_AUDIO");
            return false;
        }

        if (!voxService.isRecording()) {
            ToastUtils.showShortToast(context, "出了点小问题，退出后再试一次吧");
            return false;
        }
        return true;
    }


    /**
     * Change state only through here, or the public isRecording flag falls out of step; only
     * RECORDING makes it true.
     */
    public void setState(VoxState state) {
        this.state = state;
        isRecording = state == VoxState.RECORDING;
    }


    private VoxErrorTipsDialog errorTipsDialog;
    /**
     * Each call builds a new dialog and replaces errorTipsDialog; touching outside does not cancel
     * it, and cancelling runs the same reset as the silent fatal path in onRecordEnd.
     */
    private void showErrorTips(Activity activity, String tips) {

        errorTipsDialog = (VoxErrorTipsDialog) FrameDialog.createCenterDialog
                (activity, VoxErrorTipsDialog.class, 30);
        errorTipsDialog.setTips(tips);
        errorTipsDialog.setCanceledOnTouchOutside(false);
        errorTipsDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> dialogFragment) {
                setState(VoxState.READY);
                onRecordStop();
                if (voxService.isInitialized())
                    voxService.stopReplay();
            }
        });
        errorTipsDialog.show(null);
    }

    @Override
    public void onResult(VoxResult voxResult) {

        onResultReceived(voxResult);

        showSubStandardTips(voxResult);
    }

    /**
     * voxResult must be non-null. Tips apply only when audioCheck exists and overall is below 55,
     * first match wins: score above 1, too short, noise, low volume. E.g. clipping alone scores 2
     * and gets the generic toast; noise alone scores 1 and gets the microphone tip. The event is
     * logged whenever the branch is entered, even with no toast, as for emptyAudio alone.
     */
    public void showSubStandardTips(VoxResult voxResult) {
        LogUtil.d(TAG, "showSubStandard: " + voxResult.toString());
        if (voxResult.audioCheck != null && voxResult.overall < 55) {
            if (getAudioQualityScore(voxResult.audioCheck) > 1) {
                ToastUtils.showShortToast(getContext(), "被恐龙袭击了，请再录一次试试");

            } else if (voxResult.audioCheck.tooShort) {
                ToastUtils.showShortToast(getContext(), "录音过短，请再试试");
            } else if (voxResult.audioCheck.noise > 0) {
                ToastUtils.showShortToast(getContext(), "靠近麦克风容易得高分");
            } else if (voxResult.audioCheck.volume > 0) {
                ToastUtils.showShortToast(getContext(), "声音过小，大声朗读能提高分数");
            }
            String page = "dya05";
            BoxLogUtils.logEventWithParams(page, null, false);
        }
    }


    protected void onResultReceived(VoxResult result) {
    }


    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordCancel() {
    }

    @Override
    public void onRecordError() {
    }

    public synchronized void onReady() {
    }

    /**
     * A zero delay still defers onReady to a later pass of the UI thread's queue, after the
     * current work ends.
     */
    protected void scheduleRefresh() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onReady();
            }
        }, 0);
    }


    /**
     * retryCount restarts at 1 when param differs from the helper's last evaluated text and grows
     * by one otherwise, e.g. three runs of the same new text give 1, 2, 3; all three values go
     * back to the helper for the next comparison.
     */
    protected void saveAttempt(String param, int wordCount) {
        if (!TextUtils.equals(OralEvalServiceHelper.getInstance().getLastEvalText(), param)) {
            retryCount = 1;
        } else {
            ++retryCount;
        }
        OralEvalServiceHelper.getInstance().setRetryCount(retryCount);
        OralEvalServiceHelper.getInstance().setLastEvalText(param);
        OralEvalServiceHelper.getInstance().setWordCount(wordCount);
    }


    protected void onStopRecording() {
    }


    /**
     * Clipping and cut add 2 each; volume, noise, empty audio and too short add 1 each, so scores
     * run 0 to 8. E.g. clipping plus noise gives 3.
     */
    public int getAudioQualityScore(AudioCheck audioCheck) {
        int score = (0 < audioCheck.volume) ? 1 : 0;
        if (0 < audioCheck.clipping) score += 2;
        if (0 < audioCheck.cut) score += 2;
        if (0 < audioCheck.noise) ++score;
        if (audioCheck.emptyAudio) ++score;
        if (audioCheck.tooShort) ++score;
        return score;
    }
}
