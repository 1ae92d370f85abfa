/*
 * Lets the user pick how to remind members who haven't read a message: by text note (type 1) or by
 * voice (type 2). onCreateView reads two sent flags from the arguments bundle and looks up every
 * view, and onViewCreatedImpl relies on those fields already being set. A type that was already
 * sent is greyed out, marked as sent and disabled. Choosing an enabled type reports it to the
 * listener and dismisses the dialog, while the close text and icon only dismiss.
 */
package com.cyvorio.rc.teacher.modules.im.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class RemindMessageReadDialog extends FrameDialog {

    private RelativeLayout noteRemindLayout;
    private RelativeLayout voiceRemindLayout;
    private TextView noteFreeView;
    private TextView noteRemindView;
    private TextView noteSentView;
    private TextView voiceFreeView;
    private TextView voiceRemindView;
    private TextView voiceSentView;
    private TextView closeTextView;
    private ImageView closeIcon;
    private OnRemindTypeClickListener listener;
    /**
     * true means that reminder type was already sent, so its option is shown as used and can't be
     * chosen again.
     */
    private boolean noteSent, voiceSent;

    @Override
    public View onCreateView(Bundle bundle) {
        // The bundle is dereferenced directly, so it must not be null; a missing key reads as
        // false and leaves that option enabled.
        noteSent = bundle.getBoolean("REMIND_MEMBER_NOTE_SEND");
        voiceSent = bundle.getBoolean("REMIND_MEMBER_VOICE_SEND");
        View view = View.inflate(getActivityIn(), R.layout.dialog_remind_message_read, null);
        noteRemindLayout = (RelativeLayout) view.findViewById(R.id.rl_note_remind);
        noteFreeView = (TextView) view.findViewById(R.id.tv_note_free);
        noteRemindView = (TextView) view.findViewById(R.id.tv_note_remind);
        noteSentView = (TextView) view.findViewById(R.id.tv_note_has_send);
        voiceRemindLayout = (RelativeLayout) view.findViewById(R.id.rl_voice_remind);
        voiceFreeView = (TextView) view.findViewById(R.id.tv_voice_free);
        voiceRemindView = (TextView) view.findViewById(R.id.tv_voice_remind);
        voiceSentView = (TextView) view.findViewById(R.id.tv_voice_has_send);
        closeTextView = (TextView) view.findViewById(R.id.tv_close);
        closeIcon = (ImageView) view.findViewById(R.id.iv_remind_dialog_close);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Outside taps don't close the dialog; it closes only through a type choice, the close
        // text or the close icon.
        setCanceledOnTouchOutside(false);
        if (noteSent) {
            noteRemindView.setTextColor(getResources().getColor(R.color.color_aeb2ba));
            noteSentView.setVisibility(View.VISIBLE);
            // A disabled view doesn't dispatch clicks to its OnClickListener, so the handler set
            // below never fires for an already-sent note reminder.
            noteRemindLayout.setEnabled(false);
        }
        if (voiceSent) {
            voiceRemindView.setTextColor(getResources().getColor(R.color.color_aeb2ba));
            voiceSentView.setVisibility(View.VISIBLE);
            voiceRemindLayout.setEnabled(false);
        }
        noteRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 1 is the text reminder, as documented on the interface.
                    listener.onRemindTypeClick(1);
                }
                dismiss();
            }
        });
        voiceRemindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Type 2 is the voice reminder; this row is also disabled when voiceSent is
                    // true.
                    listener.onRemindTypeClick(2);
                }
                dismiss();
            }
        });
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Optional; without a listener, choosing a type still dismisses the dialog but reports
     * nothing.
     */
    public void setRemindTypeClickListener(OnRemindTypeClickListener onRemindTypeClickListener) {
        listener = onRemindTypeClickListener;
    }

    public interface OnRemindTypeClickListener {
        /**
         * 提醒方式点击
         *
         * @param type 1 发送文字消息 2发送语音消息
         */
        void onRemindTypeClick(int type);
    }
}
