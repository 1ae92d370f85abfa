/*
 * Offers a choice of how to remind parents, by SMS, voice or phone, and forwards the choice to an
 * OnClickRemindLintener. onCreateView reads the dialog type and the two can-flags from the bundle.
 * onViewCreatedImpl then wires the click targets, and updateViews sets the title, hides the phone
 * row for type 1, and shows SMS or voice as already sent when its flag is false. onClick logs an
 * event with a type value for each remind that goes through, calls the listener, and closes the
 * dialog whether or not anything was sent.
 */
package com.cyvorio.rc.teacher.modules.communication.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

/**
 * 提醒方式选择Dialog
 */

public class CommunicationRemindDialog extends FrameDialog implements View.OnClickListener {

    private TextView titleText, noteText, voiceText;

    private int dialogType;
    /**
     * Both flags default to true, but a non-null bundle replaces them with its values, which are
     * false when the keys are missing.
     */
    private boolean canNote = true, canVoice = true;

    public CommunicationRemindDialog() {

    }

    @Override
    public View onCreateView(Bundle bundle) {
        // With a null bundle, dialogType stays 0, which gives the plain title with the phone row
        // shown.
        if (bundle != null) {
            dialogType = bundle.getInt("dialog_type");
            canNote = bundle.getBoolean("dialog_can_note");
            canVoice = bundle.getBoolean("dialog_can_voice");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_communication_remind, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        setCanceledOnTouchOutside(true);
        initViews(view);
        updateViews(view);
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.tv_title);
        noteText = view.findViewById(R.id.tv_remind_note);
        voiceText = view.findViewById(R.id.tv_remind_voice);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.rl_remind_note).setOnClickListener(this);
        view.findViewById(R.id.rl_remind_voice).setOnClickListener(this);
        // The phone row is always shown selected, since unlike the other two it has no can-flag.
        view.findViewById(R.id.rl_remind_phone).setSelected(true);
        view.findViewById(R.id.rl_remind_phone).setOnClickListener(this);
    }

    private void updateViews(View view) {
        switch (dialogType) {
            case 0:
                titleText.setText("提醒方式");
                break;

            // Type 1 hides the phone row and its divider, leaving only SMS and voice.
            case 1:
                titleText.setText("一键提醒");
                View phoneView = view.findViewById(R.id.rl_remind_phone);
                phoneView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(phoneView, View.GONE);
                View phoneLine = view.findViewById(R.id.view_line_phone);
                phoneLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(phoneLine, View.GONE);
                break;

            default:
                break;
        }
        // A false flag deselects the label and switches it to the already-sent wording. The row
        // stays clickable, and onClick answers it with a toast instead.
        if (canNote) {
            noteText.setSelected(true);
            noteText.setText("短信提醒");
        } else {
            noteText.setSelected(false);
            noteText.setText("已发送短信提醒");
        }

        if (canVoice) {
            voiceText.setSelected(true);
            voiceText.setText("语音提醒");
        } else {
            voiceText.setSelected(false);
            voiceText.setText("已发送语音提醒");
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The same map receives the type key for whichever remind is sent, and a cancel tap leaves
        // it unused.
        HashMap<String, String> hashMap = BoxLogUtils.b();
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;

            case R.id.rl_remind_note:
                // Without a listener, the tap neither logs nor warns; with one, a used-up SMS
                // remind gets a toast. The dialog closes in every case.
                if (remindListener != null) {
                    if (canNote) {
                        hashMap.put("type", "1");
                        BoxLogUtils.logEventWithParams("jxgt13", hashMap, false);
                        remindListener.onNoteRemind();
                    } else {
                        ToastUtil.showToast(getContext(), "您已短信提醒过家长");
                    }
                }
                finish();
                break;

            case R.id.rl_remind_voice:
                if (remindListener != null) {
                    if (canVoice) {
                        hashMap.put("type", "2");
                        BoxLogUtils.logEventWithParams("jxgt13", hashMap, false);
                        remindListener.onVoiceRemind();
                    } else {
                        ToastUtil.showToast(getContext(), "您已语音电话提醒过家长");
                    }
                }
                finish();
                break;

            case R.id.rl_remind_phone:
                if (remindListener != null) {
                    // The type values 1, 2 and 3 in the logged event tell SMS, voice and phone
                    // reminds apart.
                    hashMap.put("type", "3");
                    BoxLogUtils.logEventWithParams("jxgt13", hashMap, false);
                    remindListener.onPhoneRemind();
                }
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * This stays null until setOnClickRemindListener is called, and each click branch checks it
     * before logging or calling back.
     */
    private OnClickRemindLintener remindListener;

    public void setOnClickRemindListener(OnClickRemindLintener remindListener) {
        this.remindListener = remindListener;
    }

    public interface OnClickRemindLintener {
        public void onNoteRemind();
        public void onVoiceRemind();
        public void onPhoneRemind();
    }
}
