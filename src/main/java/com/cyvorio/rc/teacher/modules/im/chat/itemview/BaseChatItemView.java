/*
 * Abstract chat list row that inflates a layout chosen by the subclass, binds an IMUIMessage to
 * shared header views and forwards gestures to a ChatOnClickListener. Construction runs in a fixed
 * order: field initializers inflate getLayoutRes(), then the constructor adds that view and calls
 * initViews, which subclasses extend to find their own widgets. bindMessage decides whether the
 * time header and nickname show, clears and reattaches the avatar and long-press handlers, and for
 * group rows with showReadStatus replays read counts cached on the underlying EMMessage.
 * bindReadStatus writes fresh counts back into the EMMessage, re-imports it into the chat store
 * and notifies onReadStatusChanged.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMUnkownMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.im.widgets.DingDefaultImageView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @description：基础消息界面
 */

public abstract class BaseChatItemView<T extends IMUIMessage> extends RelativeLayout implements IChatItemView<T> {

    /**
     * Set by subclasses in initViews; when true, bindMessage restores read counts for group
     * messages, and the long-press callback receives this flag.
     */
    protected boolean showReadStatus;
    protected IMUIMessage message;
    /**
     * Stays the teacher icon unless the single-argument constructor picks another one from the
     * current user's type.
     */
    protected int defaultAvatarRes = R.drawable.user_default_teacher_icon;
    protected PlayerBusService playerBusService;
    protected IMService imService;
    protected ChatOnClickListener clickListener;
    /**
     * Stays null unless a subclass assigns it; while it is null, no long-press handler is
     * attached.
     */
    protected View contentView;
    protected RelativeLayout topLayout;
    protected DingDefaultImageView avatarView;
    protected TextView nameText;  // 昵称，仅部分布局有
    protected View timeView;
    protected TextView timeText;

    /**
     * Only this constructor maps userType to a default avatar: 1 teacher, 2 student, 3 parent; any
     * other type, or no current user, keeps the teacher icon.
     */
    public BaseChatItemView(Context context) {
        super(context);
        // inflatedView is already set here, because Java runs field initializers right after
        // super() and before the rest of the constructor body.
        addView(inflatedView);
        // initViews runs inside the base constructor, before subclass field initializers run; a
        // subclass field assigned in initViews must therefore have no initializer, or the
        // initializer would overwrite it afterwards.
        initViews(inflatedView);
        if (Utils.getCurrentUser() != null) {
            switch (Utils.getCurrentUser().userType) {
                case 1:
                    defaultAvatarRes = R.drawable.user_default_teacher_icon;
                    break;
                case 2:
                    defaultAvatarRes = R.drawable.user_default_student_icon;
                    break;
                case 3:
                    defaultAvatarRes = R.drawable.user_default_parent_icon;
                    break;
            }
        }
    }

    public BaseChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(inflatedView);
        initViews(inflatedView);
    }

    public BaseChatItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(inflatedView);
        initViews(inflatedView);
    }

    /**
     * Calls the abstract getLayoutRes during base construction, so implementations must return a
     * value without relying on subclass state.
     */
    private View inflatedView = View.inflate(getContext(), getLayoutRes(), null);


    @LayoutRes
    public abstract int getLayoutRes();

    /**
     * The lint suppression is needed because the service names passed below are custom strings,
     * not Context constants.
     */
    @SuppressLint("WrongConstant")
    public void initViews(View view) {
        playerBusService = (PlayerBusService) getContext().getSystemService("player_bus");
        imService = (IMService) getContext().getSystemService("service_im");
        // These ids must exist in every subclass layout, because bindMessage dereferences
        // topLayout, avatarView, timeView and timeText without null checks.
        topLayout = (RelativeLayout) view.findViewById(R.id.rl_top);
        avatarView = (DingDefaultImageView) view.findViewById(R.id.iv_user_face);
        timeView = view.findViewById(R.id.view_time);
        timeText = (TextView) view.findViewById(R.id.tv_message_time);
    }


    @Override
    public void bindMessage(T message, IMUIMessage prevMessage, int position, ChatOnClickListener
            listener) {
        this.message = message;
        this.clickListener = listener;
        // The message time is in milliseconds; it is divided by 1000 before being formatted
        // against the current time in seconds.
        long milliSecond = message.getMsgTime();
        // 时间
        if (prevMessage == null) {
            topLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(topLayout, VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(avatarView, View.VISIBLE);
            timeView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(timeView, VISIBLE);
            if(nameText != null){
                nameText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(nameText, View.VISIBLE);
            }
            timeText.setText(DateUtils.formatRelativeTime(milliSecond / 1000, System.currentTimeMillis() / 1000));
        } else {
            // A gap of more than ten minutes (600,000 ms) shows a new time header; for example, a
            // previous message at 0 ms and this one at 600,001 ms shows it, while exactly 600,000
            // ms keeps it hidden.
            if (milliSecond - prevMessage.getMsgTime() > 10 * 60 * 1000) {
                topLayout.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(topLayout, VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(avatarView, View.VISIBLE);
                timeView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(timeView, VISIBLE);
                if(nameText != null){
                    nameText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(nameText, View.VISIBLE);
                }
                timeText.setText(DateUtils.formatRelativeTime(milliSecond / 1000, System.currentTimeMillis() / 1000));
            } else {
                // Within ten minutes the time header and nickname are hidden, while the top row
                // and avatar stay visible.
                topLayout.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(topLayout, VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(avatarView, View.VISIBLE);
                if(nameText != null){
                    nameText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(nameText, View.GONE);
                }
                timeView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(timeView, View.GONE);
                // If the previous message's class is outside this list, which is the same set
                // isSupportedType accepts, the nickname comes back.
                if (prevMessage instanceof IMTxtMessage || prevMessage instanceof IMImageMessage
                        || prevMessage instanceof IMVoiceMessage || prevMessage instanceof IMVideoMessage
                        || prevMessage instanceof IMUnkownMessage || prevMessage instanceof IMHomeworkMessage || prevMessage instanceof IMNoticeMessage) {

                } else {
                    topLayout.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(topLayout, VISIBLE);
                    avatarView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(avatarView, View.VISIBLE);
                    if(nameText != null){
                        nameText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(nameText, View.VISIBLE);
                    }
                }
                // A different sender also brings the nickname back, so only the first of
                // consecutive messages from one sender within ten minutes shows the name.
                if (!prevMessage.getFrom().equals(message.getFrom())) {
                    topLayout.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(topLayout, VISIBLE);
                    avatarView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(avatarView, View.VISIBLE);
                    if(nameText != null){
                        nameText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(nameText, View.VISIBLE);
                    }
                }
            }
        }
        // Handlers are cleared first because bindMessage can run again on the same view; without
        // this, a system or unsupported message would keep the previous message's handlers.
        if (avatarView != null) {
            avatarView.setOnClickListener(null);
        }
        if (contentView != null) {
            contentView.setOnLongClickListener(null);
        }
        //非本人的消息点击头像
        if (!message.isFromSystem() && isSupportedType(message)) {
            // Avatar clicks are attached only for non-system messages of supported types, and only
            // while the avatar is visible; the callback reports the sender id.
            if (avatarView != null && avatarView.getVisibility() == View.VISIBLE) {
                avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onUserAvatarClick(message.getFrom());
                        }
                    }
                });
            }
            if (contentView != null) {
                contentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onMessageLongClick(contentView, message, position, showReadStatus);
                        }
                        // Returning true consumes the long press, so no ordinary click fires after
                        // it.
                        return true;
                    }
                });
            }
        }
        // Replays the read counts cached on the EMMessage, so a reused row shows the stored status
        // without waiting for a new fetch.
        if (showReadStatus && this.message.isGroup()) {
            onReadStatusChanged(getReadStatusCache());
        }
    }


    /**
     * Accepts the same seven message classes as the previous-message check in bindMessage; any
     * other class gets no avatar or long-press handler.
     */
    private boolean isSupportedType(T message) {
        return message instanceof IMTxtMessage || message instanceof IMImageMessage
                || message instanceof IMVoiceMessage || message instanceof IMVideoMessage
                || message instanceof IMHomeworkMessage || message instanceof IMNoticeMessage
                || message instanceof IMUnkownMessage;
    }

    /**
     * 从eMessage 中复原结果
     */
    public OnLineIMMessageReadResultList.ReadStatusInfo getReadStatusCache() {
        // Attributes missing from the EMMessage read as -1; subclasses treat an unread count of -1
        // as not yet fetched.
        OnLineIMMessageReadResultList.ReadStatusInfo statusInfo = new OnLineIMMessageReadResultList.ReadStatusInfo();
        if (message != null && message.getEMMessage() != null) {
            statusInfo.totalCount = message.getEMMessage().getIntAttribute("message_total_count", -1);
            statusInfo.readCount = message.getEMMessage().getIntAttribute("message_do_count", -1);
            statusInfo.unReadCount = message.getEMMessage().getIntAttribute("message_undo_count", -1);
            statusInfo.examStatus = message.getEMMessage().getIntAttribute("message_exam_status", -1);
            statusInfo.matchStatus = message.getEMMessage().getIntAttribute("message_match_status", -1);
            statusInfo.showType = message.getEMMessage().getIntAttribute("message_show_type", -1);
        }
        return statusInfo;
    }

    /**
     * Precondition: a message must be bound first, since message and its EMMessage are used
     * without null checks; a null readStatus is ignored.
     */
    public void bindReadStatus(final OnLineIMMessageReadResultList.ReadStatusInfo readStatus) {
        // 存到一个更新读状态
        if (readStatus != null) {
            // 存储住
            message.getEMMessage().setAttribute("message_do_count", readStatus.readCount);
            // These keys match the ones getReadStatusCache reads, so a later bind of the same
            // message restores these counts.
            message.getEMMessage().setAttribute("message_undo_count", readStatus.unReadCount);
            message.getEMMessage().setAttribute("message_total_count", readStatus.totalCount);
            message.getEMMessage().setAttribute("message_exam_status", readStatus.examStatus);
            message.getEMMessage().setAttribute("message_match_status", readStatus.matchStatus);
            message.getEMMessage().setAttribute("message_show_type", readStatus.showType);
            // 替换
            List<EMMessage> emMessages = new ArrayList<>();
            emMessages.add(message.getEMMessage());
            // Re-imports the updated EMMessage into the chat manager's local store, so the
            // attributes last beyond this view.
            EMClient.getInstance().chatManager().importMessages(emMessages);
            onReadStatusChanged(readStatus);
        }
    }

    /**
     * No-op hook that subclasses override to render counts; it runs both from bindMessage and
     * after bindReadStatus.
     */
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo readStatusInfo) {

    }

    /**
     * Maps a showType to the verb used in read-status labels: 2 confirm, 3 submit, 4 vote; any
     * other value, including -1, gives read.
     */
    public String getStatusText(int status) {
        String statusText = "读";
        switch (status) {
            case 2:
                statusText = "确认";
                break;
            case 3:
                statusText = "提交";
                break;
            case 4:
                statusText = "投票";
                break;
        }

        return statusText;
    }

    //不用回调刷新， 简单的数据直接更新
    public void updateExtraInfo() {

    }
}
