/*
 * Input bar for an audience member in the live room. It has an edit field that sends on the
 * keyboard's send action, a gift button that opens a dialog, and a banner for the ended and
 * forbidden states. The tab set through setCurrentTab decides what a send does: a question on the
 * main tab goes through HUANXIN_THEN_ORUSERVER, and a chat line on the interactive tab goes
 * through ONLY_HUANXIN. The LiveMessageService comes from the context, and its live info supplies
 * the roleId used in log events and in the gift dialog.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.inputview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveRoomSendGiftDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.LiveMessageUtil;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

public class ChatAudienceInputView extends RelativeLayout implements IChatInputView {

    private String currentTab;

    private ImageView iconView, giftView;
    private EditText inputEdit;
    private TextView forbidView;

    private LiveMessageService messageService;

    public ChatAudienceInputView(Context context) {
        super(context);
        initView();
    }

    public ChatAudienceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChatAudienceInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // The hosting context must answer this custom service name with a LiveMessageService. A
        // null result would only fail later, on the first send or gift tap.
        messageService = (LiveMessageService) getContext().getSystemService("service_live_message");

        View localView = View.inflate(getContext(), R.layout.layout_live_chat_audience_input, null);

        forbidView = (TextView) localView.findViewById(R.id.tv_forbid);
        iconView = (ImageView) localView.findViewById(R.id.tv_icon);
        inputEdit = (EditText) localView.findViewById(R.id.ed_input);
        giftView = (ImageView) localView.findViewById(R.id.tv_gift);

        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (EditorInfo.IME_ACTION_SEND == actionId) {

                    // Turns the Editable into a String. Whitespace-only text is not empty, so it
                    // still gets sent.
                    String text = "" + inputEdit.getText();
                    if (TextUtils.isEmpty(text)) {
                        // Returning false for empty text leaves the send action to the default
                        // handling, and nothing is sent.
                        return false;
                    }

                    // If setCurrentTab has not been called, neither branch runs: the keyboard is
                    // still hidden and the action is consumed, but the text stays in the field.
                    if ("tab_main".equals(currentTab)) {
                        HashMap<String,String> map = BoxLogUtils.buildParams();
                        // The live info's roleId is logged under "lesson_id". Each tab logs its
                        // own event name before the message is built.
                        map.put("lesson_id",messageService.getLiveInfo().roleId);
                        BoxLogUtils.logEventWithParams("zbjtw", map, false);

                        LiveMessage liveMessage = LiveMessageUtil.createLiveMessage(
                                text, messageService.getLiveInfo());
                        liveMessage.type = "question_txt";
                        liveMessage.tag = "main|interact";
                        // Main-tab questions are tagged main|interact and sent through
                        // HUANXIN_THEN_ORUSERVER. Interactive-tab lines below use tag interact and
                        // ONLY_HUANXIN.
                        messageService.sendMessage2(liveMessage, LiveMessageService.SendStrategy.HUANXIN_THEN_ORUSERVER);
                        // The field is cleared only after the message has been passed to the
                        // service.
                        inputEdit.setText("");
                    } else if ("tab_interactive".equals(currentTab)) {

                        HashMap<String,String> map = BoxLogUtils.buildParams();
                        map.put("lesson_id",messageService.getLiveInfo().roleId);
                        BoxLogUtils.logEventWithParams("zbjpl", map, false);
                        LiveMessage liveMessage = LiveMessageUtil.createLiveMessage(
                                text, messageService.getLiveInfo());
                        liveMessage.type = "txt";
                        liveMessage.tag = "interact";
                        messageService.sendMessage2(liveMessage, LiveMessageService.SendStrategy.ONLY_HUANXIN);
                        inputEdit.setText("");
                    }

                    ViewUtil.hideSoftInput(getContext(), inputEdit);

                    // Returning true consumes the send action, so the default IME handling does
                    // not run as well.
                    return true;
                }
                return false;
            }
        });

        giftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the dialog opens so it does not cover the dialog.
                ViewUtil.hideSoftInput(getContext(), inputEdit);
                HashMap<String,String> map = BoxLogUtils.buildParams();
                map.put("lesson_id",messageService.getLiveInfo().roleId);
                BoxLogUtils.logEventWithParams("zbjjb", map, false);

                Bundle bundle = new Bundle();
                // The dialog receives the roleId under the key flag_live_id.
                bundle.putString("flag_live_id", messageService.getLiveInfo().roleId);
                LiveRoomSendGiftDialog giftDialog =
                        FrameDialog.createCenterDialog((Activity)getContext(), LiveRoomSendGiftDialog.class, 0, bundle);
                giftDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
                giftDialog.show(null);
            }
        });




        // The layout was inflated without a parent, so its root layout params are dropped and
        // default RelativeLayout params apply here.
        addView(localView);
    }

    @Override
    public boolean isRecording() {
        // This bar has no voice recording, so it never reports that recording is in progress.
        return false;
    }

    @Override
    public void setCurrentTab(String tabTag) {
        currentTab = tabTag;
        // tabTag must not be null, or equals throws. Any other tag still replaces currentTab,
        // leaves the icon and hint unchanged, and makes later sends do nothing.
        if (currentTab.equals("tab_main")) {
            iconView.setImageResource(R.drawable.live_icon_ask);
            inputEdit.setHint("向主讲老师提问...");
        } else if (currentTab.equals("tab_interactive")) {
            iconView.setImageResource(R.drawable.live_icon_discuss);
            inputEdit.setHint("和老师们互动吧~");
        }
    }

    @Override
    public void showLiveEnded() {
        // No method in this class hides the banner again, so it stays visible once shown.
        forbidView.setText("直播互动环节已结束");
        forbidView.setVisibility(VISIBLE);
        ViewUtil.hideSoftInput(getContext(), inputEdit);
    }

    @Override
    public void showForbidden() {
        // Uses the same banner as showLiveEnded, so whichever of the two is called last sets the
        // text.
        forbidView.setText("您已被禁言");
        forbidView.setVisibility(VISIBLE);
        ViewUtil.hideSoftInput(getContext(), inputEdit);
    }
}
