/*
 * Chat row for a plain text message or a question. It shows a question icon by message type, marks
 * the message layout selected for messages whose from equals the live info's courseId, and on tap
 * forwards pptIndex to the message observer, like the reply text row.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

public class ChatTxtItemView extends BaseChatItemView {


    /**
     * 消息布局
     */
    private View messageLayout;
    private TextView contentView;
    private ImageView questionIconView;
    public ChatTxtItemView(Context context) {
        super(context);
    }

    public ChatTxtItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTxtItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_live_chat_item_text;
    }


    public void initViews(View rootView){
        // super.initViews runs first so the services used by the click listener and by bind are
        // already set.
        super.initViews(rootView);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        messageLayout = rootView.findViewById(R.id.ll_message);
        questionIconView = (ImageView) rootView.findViewById(R.id.iv_question_icon);
        rootView.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(message==null)return ;
                // A non-numeric pptIndex makes parseInt throw NumberFormatException.
                if(!TextUtils.isEmpty(message.pptIndex))
                liveMessageService.getMessageObserver().notifyOnlineCountChanged(Integer.parseInt(message.pptIndex));
            }
        });
    }

    @Override
    public void bindMessage(LiveMessage message,int position){
        super.bindMessage(message,position);
        // message.from must be non-null because equals is called on it. Selection is recomputed on
        // every bind, so reused rows reset it.
        messageLayout.setSelected(message.from.equals(liveMessageService.getLiveInfo().courseId));
        // Only the type "question_txt" shows the question icon; any other type, including null,
        // hides it.
        if("question_txt".equals(message.type)){
            questionIconView.setVisibility(View.VISIBLE);
        }else{
            questionIconView.setVisibility(View.GONE);
        }
        // Concatenation shows "null" instead of throwing when text is null.
        contentView.setText(""+message.text);

    }
}
