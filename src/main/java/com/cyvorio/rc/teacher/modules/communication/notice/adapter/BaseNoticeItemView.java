/*
 * Renders one row of the notice list as a RelativeLayout that wraps a layout chosen by the
 * subclass. The constructor inflates that layout, adds it as the only child and looks up the
 * shared child views. The adapter then calls bindData for each bind, which fills the common parts
 * of the row: status label, content with media tags, type name, source line and red dot. It also
 * routes clicks to the listener. Subclasses call super.bindData first, then set their icon and
 * reply count on the fields filled here.
 */
package com.cyvorio.rc.teacher.modules.communication.notice.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.NoticeMessageBean;
import com.cyvorio.rc.teacher.modules.communication.notice.NoticeMessageOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public abstract class BaseNoticeItemView<T extends NoticeMessageBean> extends RelativeLayout implements INoticeMessageItemView<T> {


    public static final String TAG = "BaseNoticeItemView";
    /**
     * The inflated layout root; both click listeners are attached to it rather than to this
     * wrapper view.
     */
    private View itemView;

    // 消息类型icon
    protected ImageView typeIcon;
    // 消息类型(作业)
    protected TextView messageType;
    // 消息状态
    protected TextView messageStatus;
    // 消息内容
    protected TextView messageContent;
    // 消息来源
    protected TextView messageFrom;
    // 消息回复状态人数
    protected TextView messageStatusNumber;
    // 消息更新红点
    protected ImageView redDot;

    public BaseNoticeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseNoticeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutRes runs here, during construction, before subclass field initializers, so
        // overrides must return a constant and not read subclass state.
        itemView = View.inflate(getContext(), getLayoutRes(), null);
        addView(itemView);
        // initViews is overridable and also runs from the constructor; the layout must contain
        // every id it looks up, or the matching field stays null.
        initViews(itemView);
    }

    @LayoutRes
    public abstract int getLayoutRes();

    public void initViews(View view) {
        typeIcon = (ImageView) view.findViewById(R.id.iv_type_icon);
        messageType = (TextView) view.findViewById(R.id.tv_message_type);
        messageStatus = (TextView) view.findViewById(R.id.tv_message_status);
        messageContent = (TextView) view.findViewById(R.id.tv_message_content);
        messageFrom = (TextView) view.findViewById(R.id.tv_message_from);
        messageStatusNumber = (TextView) view.findViewById(R.id.tv_message_status_number);
        redDot = (ImageView) view.findViewById(R.id.iv_message_red_dot);
    }

    /**
     * Listeners are set again on every bind so a recycled row always reports its current bean and
     * position, not ones captured from an earlier bind.
     */
    public void bindData(final T bean, final int position, final NoticeMessageOnClickListener onClickListener) {
        itemView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long presses reach the listener only for beans with creator set; returning true
                // in every case consumes the event, so a long press never also fires the plain
                // click.
                if (onClickListener != null && bean.creator) {
                    onClickListener.onItemViewLongClick(itemView, bean, position);
                }
                return true;
            }
        });

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (onClickListener != null) {
                    onClickListener.onItemViewClick(itemView, bean, position);
                }
            }
        });

        // A recycled row may have had the label hidden by the default branch below, so it is made
        // visible before the status is applied.
        if (messageStatus.getVisibility() != View.VISIBLE) {
            messageStatus.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(messageStatus, VISIBLE);
        }

        // Status 1 and 3 show grey text and 2 shows blue; any other value hides the label, for
        // example status 0 leaves it GONE.
        switch (bean.status) {
            case 1:
                messageStatus.setText("未开始");
                messageStatus.setTextColor(0xffb6bac1);
                break;
            case 2:
                messageStatus.setText("进行中");
                messageStatus.setTextColor(0xff019afa);
                break;
            case 3:
                messageStatus.setText("已结束");
                messageStatus.setTextColor(0xffb6bac1);
                break;
            default:
                messageStatus.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(messageStatus, GONE);
                break;
        }
        // Tags come in a fixed order before the text: an anonymous type 2 notice with audio and
        // pictures shows "[匿名][语音][图片]" followed by the text; content, issuer and classInfo must
        // be non-null.
        String content = "";
        if (bean.type == 2 && bean.noticeExtend != null && bean.noticeExtend.isAnonymous())
            content = content + "[匿名]";
        if (!TextUtils.isEmpty(bean.content.audioUrl))
            content = content + "[语音]";
        if (bean.content.getPics() != null && bean.content.getPics().size() > 0)
            content = content + "[图片]";
        LogUtil.d(TAG, " content:" + content + "  txt:" + bean.content.text);
        messageContent.setText(content + bean.content.text);
        messageType.setText(bean.typeName);
        // Names longer than six characters are cut to six plus "...", so an eight-character name
        // loses two, while one of exactly six stays whole.
        String message_from_issuer = bean.issuer.length() > 6 ? bean.issuer.substring(0, 6) + "..." : bean.issuer;
        String message_from_class = bean.classInfo.className.length() > 6 ? bean.classInfo.className.substring(0, 6) + "..." : bean.classInfo.className;
        LogUtil.d(TAG, " time:" + bean.createTime + " 换算:" + DateUtils.formatTime(bean.createTime));
        messageFrom.setText(DateUtils.formatTime(bean.createTime) + "      " + message_from_issuer + "  |  " + message_from_class);
        // The dot is shown only while hasUpdate is true and hidden otherwise, so no stale dot
        // survives recycling.
        redDot.setVisibility(bean.hasUpdate ? VISIBLE : GONE);
    }
}
