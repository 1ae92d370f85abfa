/*
 * Chat row for a text reply. It keeps the base header and long-click handling, adds a line quoting
 * the source question and its sender, and on tap forwards the message's pptIndex to the message
 * observer.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

public class ChatReplyTxtItemView extends BaseChatItemView {

    private TextView srcQuestionView;
    private TextView contentView;
    public ChatReplyTxtItemView(Context context) {
        super(context);
    }

    public ChatReplyTxtItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatReplyTxtItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.layout_live_chat_item_reply_txt;
    }

    @Override
    public void initViews(View rootView) {
        // super.initViews must run first so the services and long-click handler exist before this
        // row's views and click listener are set.
        super.initViews(rootView);
        srcQuestionView = (TextView) rootView.findViewById(R.id.tv_srcQuestion);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(message==null)return ;
                // Nothing is forwarded for a null or empty pptIndex. Any other value must parse as
                // an int, or parseInt throws.
                if(!TextUtils.isEmpty(message.pptIndex))
                liveMessageService.getMessageObserver().notifyOnlineCountChanged(Integer.parseInt(message.pptIndex));
            }
        });
    }

    @Override
    public void bindMessage(LiveMessage message, int position) {
        super.bindMessage(message, position);
        // The quote reads @sender:question; for example, sender "A" and question "Why?" give
        // "@A:Why?", and null parts print as "null".
        srcQuestionView.setText("@" + message.srcQuestionFrom + ":" + message.srcQuestion);
        contentView.setText("" + message.text);
    }
}
