/*
 * Lets a lecturer in a live room send chat messages as typed text or as recorded voice, and the
 * keyboard icon switches between the two modes. Typed text goes from the editor's send action to
 * sendTextMessage. For voice, AudioRecordUtils callbacks drive updateRecordTime and the recording
 * panel; the saved file is then uploaded through UploadService, and the upload listener's success
 * callback builds and sends the voice message. Both message builders read the reply state set from
 * outside through the setters (replyMessageId, srcQuestion, srcQuestionFrom) and send through
 * LiveMessageService. The record panel moves between start, recording and finish sub-layouts,
 * while the recording flag follows the recorder callbacks and cancel clicks.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.inputview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveRoomSendGiftDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.LiveMessageUtil;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.modules.utils.AudioRecordUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 讲师聊天输入的View
 */
public class ChatLecturerInputView extends RelativeLayout implements View.OnClickListener, IChatInputView {

    private EditText inputEdit;

    /**
     * Made visible by showLiveEnded and showForbidden; nothing in this class hides it again.
     */
    private TextView forbidText;
    private RelativeLayout rlTop;

    private ImageView keyboardIcon;

    private TextView recordText;
    private ImageView giftIcon;

    /**
     * Holds the start, recording and finish sub-layouts; resetRecordViews, showRecordingViews and
     * showFinishViews each leave exactly one of the three visible.
     */
    private RelativeLayout recordLayout;

    private RelativeLayout startRecordLayout;
    private ImageView startRecordIcon;

    private RelativeLayout recordingLayout;
    private TextView recordingTips;
    private ImageView recordingIcon;
    private TextView recordingText;
    private ImageView recordingCancelIcon;
    private TextView recordingCancelText;

    private RelativeLayout finishRecordLayout;
    private ImageView finishRecordIcon;
    private TextView finishRecordText;

    private ImageView finishCancelIcon;
    private TextView finishCancelText;

    private UploadService uploadService;
    private AudioRecordUtils audioRecorder;
    /**
     * Pads seconds to two digits, so 7 is shown as "07/60s".
     */
    private DecimalFormat timeFormat;
    private LiveMessageService liveMessageService;
    /**
     * Starts in voice mode; the keyboard icon toggles between the two values.
     */
    private InputType inputType = InputType.TYPE_VOICE;
    /**
     * True from onRecordStart until onRecordSaved or a cancel click; it blocks the gift dialog and
     * decides whether switching to text must stop the recorder.
     */
    private boolean recording;
    // 录音文件path
    private String voiceFilePath;
    // 录音时间
    private int recordSeconds;
    // 回复消息的Id，若未回复则为空
    private String replyMessageId;
    /**
     * Copied onto outgoing text and voice messages only when non-empty.
     */
    private String srcQuestion;
    private String srcQuestionFrom;

    /**
     * All three constructors run initView, so the layout is inflated and the services looked up
     * whether the view is built from code or from XML.
     */
    public ChatLecturerInputView(Context context) {
        super(context);
        initView();
    }

    public ChatLecturerInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatLecturerInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Builds a text message from the current live info; a set replyMessageId turns it into a
     * "reply_txt" linked by srcMessageId, otherwise it is plain "txt". Length checks are done by
     * the caller.
     */
    private void sendTextMessage(String message) {
        LiveMessage liveMessage = LiveMessageUtil.createLiveMessage(message, liveMessageService.getLiveInfo());
        liveMessage.tag = "main|interact";
        if (!TextUtils.isEmpty(replyMessageId)) {
            liveMessage.type = "reply_txt";
            liveMessage.srcMessageId = replyMessageId;
        } else {
            liveMessage.type = "txt";
        }
        if (!TextUtils.isEmpty(srcQuestion)) {
            liveMessage.srcQuestion = srcQuestion;
        }
        if (!TextUtils.isEmpty(srcQuestionFrom)) {
            liveMessage.srcQuestionFrom = srcQuestionFrom;
        }
        liveMessageService.sendMessage2(liveMessage, LiveMessageService.SendStrategy.HUANXIN_THEN_ORUSERVER);
    }

    /**
     * Called only from MyUploadListener once the recorded file has an uploaded URL; the length is
     * sent as a string of whole seconds.
     */
    private void sendVoiceMessage(String voiceUrl, int recordSeconds) {
        LiveMessage liveMessage = LiveMessageUtil.createLiveMessage("voice", liveMessageService.getLiveInfo());

        // The team id is attached only when liveType is "1".
        if ("1".equals(liveMessageService.getLiveInfo().liveType)) {
            liveMessage.teamId = "" + liveMessageService.getLiveInfo().teamId;
        }

        liveMessage.tag = "main|interact";
        liveMessage.voiceUrl = voiceUrl;
        liveMessage.voiceLength = "" + recordSeconds;
        // Same reply rule as text: a non-empty replyMessageId gives "reply_voice" plus
        // srcMessageId, otherwise "voice".
        if (!TextUtils.isEmpty(replyMessageId)) {
            liveMessage.type = "reply_voice";
            liveMessage.srcMessageId = replyMessageId;
        } else {
            liveMessage.type = "voice";
        }
        if (!TextUtils.isEmpty(srcQuestion)) {
            liveMessage.srcQuestion = srcQuestion;
        }
        if (!TextUtils.isEmpty(srcQuestionFrom)) {
            liveMessage.srcQuestionFrom = srcQuestionFrom;
        }
        liveMessageService.sendMessage2(liveMessage, LiveMessageService.SendStrategy.HUANXIN_THEN_ORUSERVER);
    }

    /**
     * Keeps the clip length given at upload time, because both callers reset the recordSeconds
     * field to 0 right after starting the upload, before success can arrive.
     */
    private class MyUploadListener implements UploadListener {
        private int recordSeconds;

        public MyUploadListener(int recordSeconds) {
            this.recordSeconds = recordSeconds;
        }

        @Override
        public void onUploadSuccess(UploadTask uploadTask, String url) {
            sendVoiceMessage(url, recordSeconds);
        }

        /**
         * Progress, retry and start events are ignored; only success and error have an effect.
         */
        @Override
        public void onUploadProgress(UploadTask uploadTask, double v) {

        }

        @Override
        public void onUploadError(UploadTask uploadTask, int i, String s, String s1) {
            // Posted through UiThreadHandler so the toast is shown from the UI thread whichever
            // thread reports the error.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast(BaseApp.getAppContext(), "语音发送失败");
                }
            });
        }

        @Override
        public void onRetry(UploadTask uploadTask, int i, String s, String s1) {

        }

        @Override
        public void onUploadStarted(UploadTask uploadTask) {

        }
    }

    /**
     * Turns the recorder's elapsed milliseconds into whole seconds capped at 60 and refreshes both
     * timer labels and the tip. Example: 52340 ms gives 52 s, "录音中  52/60s", and a red "8s"
     * countdown tip, because 50 s or more switches to the countdown text.
     */
    private void updateRecordTime(int recordTime) {
        if (recordTime > 60 * 1000) {
            recordTime = 60 * 1000;
        }
        recordSeconds = recordTime / 1000;
        recordingText.setText("录音中  " + timeFormat.format(recordSeconds) + "/60s");
        finishRecordText.setText("完成录音   " + timeFormat.format(recordSeconds) + "/60s");
        if (recordSeconds < 50) {
            recordingTips.setText(Html.fromHtml("录满<font color='#333333'>60s</font>将自动发送，并录制下一条语音～"));
        } else {
            recordingTips.setText(Html.fromHtml("<font color='#f15d5d'>" + (60 - recordSeconds) + "s</font>秒后将自动发送"));
        }
        // At the 60-second cap the clip is uploaded with its captured length and the recorder
        // restarts at once, so continuous speech is split into consecutive 60-second voice
        // messages while the recording panel stays shown.
        if (recordSeconds >= 60) {
            audioRecorder.stopRecord();
            uploadService.upload(new UploadTask(2, voiceFilePath),new MyUploadListener(recordSeconds));
            audioRecorder.startRecord();//继续录音
            showRecordingViews();
            recordSeconds = 0;
        }
    }

    /**
     * Sets up the recorder listener first, then looks up the services, inflates and binds the
     * views, wires the listeners, and attaches the inflated root last with addView.
     */
    @SuppressLint("WrongConstant")
    private void initView() {
        timeFormat = new DecimalFormat("00");
        audioRecorder = new AudioRecordUtils();
        audioRecorder.setOnAudioStatusUpdateListener(new AudioRecordUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onRecordStart() {
                recording = true;
            }

            @Override
            public void onVolumeChanged(double db, long time) {
                // A positive time advances the timer; zero or negative time is reported as a
                // failed recording.
                if (time > 0) {
                    updateRecordTime((int) time);
                } else {
                    ToastUtils.showShortToast(getContext(), "录音失败");
                }
            }

            @Override
            public void onRecordSaved(String savePath) {
                // Stores the saved file path that the finish-send click and the 60-second
                // auto-send upload.
                recording = false;
                voiceFilePath = savePath;
            }
        });
        // Both services come from the hosting context by custom names; liveMessageService is read
        // again below for liveType, so it must be available when the view is constructed.
        uploadService = (UploadService) getContext().getSystemService("com.cyvorio.service.upload_qiniu");
        liveMessageService = (LiveMessageService) getContext().getSystemService("service_live_message");
        View rootView = View.inflate(getContext(), R.layout.layout_live_chat_lecture_input, null);
        forbidText = (TextView) rootView.findViewById(R.id.tv_forbid);
        rlTop = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        inputEdit = (EditText) rootView.findViewById(R.id.ed_input);
        keyboardIcon = (ImageView) rootView.findViewById(R.id.iv_keyboard);
        recordText = (TextView) rootView.findViewById(R.id.tv_record);
        giftIcon = (ImageView) rootView.findViewById(R.id.iv_gift);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_record);
        startRecordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_start_record);
        startRecordIcon = (ImageView) rootView.findViewById(R.id.iv_start_record_icon);
        recordingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_recording);
        recordingTips = (TextView) rootView.findViewById(R.id.tv_recording_tips);
        recordingIcon = (ImageView) rootView.findViewById(R.id.iv_recording_icon);
        recordingText = (TextView) rootView.findViewById(R.id.tv_recording_text);
        recordingCancelIcon = (ImageView) rootView.findViewById(R.id.iv_recording_cancel);
        recordingCancelText = (TextView) rootView.findViewById(R.id.tv_recording_cancel);
        finishRecordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_finish_record);
        finishRecordIcon = (ImageView) rootView.findViewById(R.id.iv_finish_record_icon);
        finishRecordText = (TextView) rootView.findViewById(R.id.tv_finish_record_text);
        finishCancelIcon = (ImageView) rootView.findViewById(R.id.iv_finish_record_cancel);
        finishCancelText = (TextView) rootView.findViewById(R.id.tv_finish_record_cancel);

        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    // Empty text leaves the keyboard open; more than 100 characters (for example
                    // 101) shows a toast and keeps the text for editing; otherwise the text is
                    // sent, the field cleared and the keyboard hidden.
                    String message = inputEdit.getText() + "";
                    if (TextUtils.isEmpty(message)) {
                        return false;
                    }

                    if (message.length() > 100) {
                        ToastUtils.showShortToast(getContext(), "文字不能超过100个");
                        return false;
                    }

                    sendTextMessage(inputEdit.getText() + "");
                    inputEdit.setText("");
                    ViewUtil.hideSoftInput(getContext(), inputEdit);
                    return true;
                }
                return false;
            }
        });

        keyboardIcon.setOnClickListener(this);
        recordText.setOnClickListener(this);
        startRecordIcon.setOnClickListener(this);
        recordingIcon.setOnClickListener(this);
        finishRecordIcon.setOnClickListener(this);

        recordingCancelIcon.setOnClickListener(this);
        recordingCancelText.setOnClickListener(this);
        finishCancelIcon.setOnClickListener(this);
        finishCancelText.setOnClickListener(this);

        giftIcon.setOnClickListener(this);

        // The gift icon appears only when liveType is "2"; setSrcMessageId can hide it again
        // later.
        if ("2".equals(liveMessageService.getLiveInfo().liveType)) {
            giftIcon.setVisibility(VISIBLE);
        } else {
            giftIcon.setVisibility(GONE);
        }

        addView(rootView);
    }

    /**
     * Besides showing the banner, stops any recording and puts the panel back in its start state,
     * so no finish or send button stays reachable.
     */
    @Override
    public void showLiveEnded() {
        forbidText.setText("直播互动环节已结束");
        forbidText.setVisibility(VISIBLE);
        audioRecorder.stopRecord();
        resetRecordViews();
        ViewUtil.hideSoftInput(getContext(), inputEdit);
    }

    /**
     * Unlike showLiveEnded, this leaves any recording and the record panel as they are.
     */
    @Override
    public void showForbidden() {
        forbidText.setText("您已被禁言");
        forbidText.setVisibility(VISIBLE);
        ViewUtil.hideSoftInput(getContext(), inputEdit);
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_keyboard:
                // Switching to text while recording stops the recorder and selects the finish
                // sub-layout, so the clip can still be sent after switching back. showTextInput
                // then hides the whole record panel.
                if (inputType == InputType.TYPE_TEXT) {
                    inputType = InputType.TYPE_VOICE;
                    showVoiceInput();
                    keyboardIcon.setImageResource(R.drawable.live_icon_keyboard);
                    ViewUtil.hideSoftInput(getContext(), inputEdit);
                } else if (inputType == InputType.TYPE_VOICE) {
                    inputType = InputType.TYPE_TEXT;
                    keyboardIcon.setImageResource(R.drawable.live_keyboard_voice_icon);
                    if (recording) {
                        audioRecorder.stopRecord();
                        showFinishViews();
                    }
                    showTextInput();
                }
                break;

            case R.id.tv_record:
                // Only reveals the panel; whichever sub-layout was last selected stays selected.
                recordLayout.setVisibility(VISIBLE);
                break;

            case R.id.iv_gift:
                // The gift dialog is refused while recording; otherwise an event with the lesson
                // id is logged and the dialog is opened, which requires the context to be an
                // Activity.
                if (recording) {
                    return;
                }
                HashMap<String, String> map = BoxLogUtils.createParams();
                map.put("lesson_id", liveMessageService.getLiveInfo().liveId);
                BoxLogUtils.logEventWithParams("zbjjb", map, false);
                ViewUtil.hideSoftInput(getContext(), inputEdit);
                Bundle bundle = new Bundle();
                bundle.putString("flag_live_id", liveMessageService.getLiveInfo().liveId);
                LiveRoomSendGiftDialog dialog = FrameDialog.createCenterDialog((Activity) getContext(), LiveRoomSendGiftDialog.class,
                        0, bundle);
                dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
                dialog.show(null);
                break;

            case R.id.iv_start_record_icon:
                // Without audio permission this tap only requests it; recording starts on a later
                // tap once permission is granted.
                if (!Utils.canRecordAudio(getContext())) {
                    PermissionService permission = (PermissionService) getContext().getSystemService("service_permission");
                    permission.requestPermissions((FragmentActivity) getContext(), Manifest.permission.RECORD_AUDIO);
                    return;
                }
                // Pauses playback before recording; any failure is swallowed so recording still
                // starts.
                PlayerBusService audio = (PlayerBusService) getContext().getSystemService("player_bus");
                try {
                    audio.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioRecorder.startRecord();
                showRecordingViews();
                break;

            case R.id.iv_recording_icon:
                // 完成录音
                if (recordSeconds < 1) {
                    ToastUtils.showShortToast(getContext(), "录音时间过短");
                    return;
                }
                audioRecorder.stopRecord();
                showFinishViews();
                break;

            // All four cancel buttons discard the clip, clear the recording state and timer, and
            // return to the start layout.
            case R.id.iv_recording_cancel:
            case R.id.tv_recording_cancel:
            case R.id.iv_finish_record_cancel:
            case R.id.tv_finish_record_cancel:
                audioRecorder.cancelRecord();
                recording = false;
                recordSeconds = 0;
                resetRecordViews();
                break;

            case R.id.iv_finish_record_icon:
                // 发送录音
                if (!TextUtils.isEmpty(voiceFilePath)) {
                    uploadService.upload(new UploadTask(2, voiceFilePath),new MyUploadListener(recordSeconds));
                    resetRecordViews();
                    recordSeconds = 0;
                }
                break;

        }
    }

    /**
     * Text mode hides the record entry and the whole record panel.
     */
    private void showTextInput() {
        recordLayout.setVisibility(GONE);
        recordText.setVisibility(GONE);
        inputEdit.setVisibility(VISIBLE);
    }

    /**
     * Voice mode shows only the record entry; the panel appears after tapping it.
     */
    private void showVoiceInput() {
        recordText.setVisibility(VISIBLE);
        inputEdit.setVisibility(GONE);
    }

    /**
     * Restores the start layout and the default tip and "00/60s" labels that updateRecordTime
     * overwrites.
     */
    private void resetRecordViews() {
        recordLayout.setVisibility(GONE);
        startRecordLayout.setVisibility(VISIBLE);
        recordingLayout.setVisibility(GONE);
        finishRecordLayout.setVisibility(GONE);
        recordingTips.setText(Html.fromHtml("录满<font color='#333333'>60s</font>将自动发送，并录制下一条语音～"));
        recordingText.setText("录音中  " + "00/60s");
        finishRecordText.setText("完成录音   " + "00/60s");
    }

    private void showRecordingViews() {
        recordLayout.setVisibility(VISIBLE);
        startRecordLayout.setVisibility(GONE);
        recordingLayout.setVisibility(VISIBLE);
        finishRecordLayout.setVisibility(GONE);
    }

    private void showFinishViews() {
        recordLayout.setVisibility(VISIBLE);
        startRecordLayout.setVisibility(GONE);
        recordingLayout.setVisibility(GONE);
        finishRecordLayout.setVisibility(VISIBLE);
    }

    /**
     * A non-empty id makes later messages replies of the reply_txt or reply_voice type, and the
     * gift icon is hidden while replying.
     */
    public void setSrcMessageId(String srcMessageId) {
        replyMessageId = srcMessageId;
        giftIcon.setVisibility(GONE);
    }

    public void setSrcQuestion(String srcQuestion) {
        this.srcQuestion = srcQuestion;
    }

    public void setSrcQuestionFrom(String srcQuestionFrom) {
        this.srcQuestionFrom = srcQuestionFrom;
    }

    /**
     * Tabs do not affect this view, so nothing happens here.
     */
    @Override
    public void setCurrentTab(String currentTab) {

    }

    /**
     * The two input modes toggled by the keyboard icon.
     */
    private enum InputType {
        TYPE_TEXT,
        TYPE_VOICE
    }
}
