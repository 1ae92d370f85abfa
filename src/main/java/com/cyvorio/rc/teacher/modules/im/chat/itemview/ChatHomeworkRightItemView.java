/*
 * Right-side homework card for the current user's own messages, which adds a read-status line and,
 * for exam and match homework, a progress label. Setting showReadStatus in initViews makes the
 * parent load the user's own avatar, and makes base bindMessage replay cached counts into
 * onReadStatusChanged for group messages; fresh counts arrive through bindReadStatus. Each status
 * update rebuilds the label's text, color and tap handler from the ReadStatusInfo it receives.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;

public class ChatHomeworkRightItemView extends ChatHomeBaseItemView {

    public ChatHomeworkRightItemView(Context context) {
        super(context);
    }

    public ChatHomeworkRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatHomeworkRightItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Assigned by initViews during the base constructor; they must stay without initializers, or
     * those assignments would be lost.
     */
    private LinearLayout readStatusLayout;
    private TextView homeworkStatusText;
    private TextView readStatusText;

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_homework_right;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        readStatusLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_read_layout);
        homeworkStatusText = (TextView) view.findViewById(R.id.tv_homework_status);
        readStatusText= (TextView) view.findViewById(R.id.tv_message_read_status);
        // Marks this row as the user's own message, so read counts are shown and the user's own
        // avatar is loaded.
        showReadStatus = true;
    }


    @Override
    public void onReadStatusChanged(OnLineIMMessageReadResultList.ReadStatusInfo readStatusInfo) {
        super.onReadStatusChanged(readStatusInfo);
        // INVISIBLE rather than GONE keeps the layout space reserved while the counts are missing.
        readStatusLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(readStatusLayout, View.INVISIBLE);
        if(readStatusInfo == null || readStatusInfo.unReadCount == -1){ // 用来判断 是不是已经获取成功了
            return;
        }
        readStatusLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(readStatusLayout, VISIBLE);
        // Example: undo 3 and total 10 shows "3/10未读". When the unread count is 0 or less it
        // shows "全部已" plus the verb.
        if(readStatusInfo.unReadCount <= 0){
            readStatusText.setText("全部已"+getStatusText(readStatusInfo.showType));
            // Grey when everyone has acted, blue while some remain.
            readStatusText.setTextColor(getContext().getResources().getColor(R.color.color_666666));
        } else {
            readStatusText.setText(readStatusInfo.unReadCount + "/" + readStatusInfo.totalCount + "未" + getStatusText(readStatusInfo.showType));
            readStatusText.setTextColor(getContext().getResources().getColor(R.color.default_blue));
        }
        // The handler is replaced on each update and reports the bound message id when tapped.
        readStatusText.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.onHomeworkStatusClick(message.getMessageId());
                }
            }
        });
        // The progress label needs the homework item's source type; without a bound homework
        // message or item, its visibility is left as it was.
        if(homeworkMessage != null){
            IMHomeworkMessage.IMHomeworkItem homeworkItem = homeworkMessage.getHomeworkItem();
            if(homeworkItem != null){
                switch (homeworkItem.sourceType){
                    // Exam homework maps examStatus 1, 2 and 3 to not started, in progress and
                    // ended; other values, such as -1 from an empty cache, keep whatever text the
                    // label already had.
                    case 4:
                        homeworkStatusText.setVisibility(VISIBLE);
                        VdsAgent.onSetViewVisibility(homeworkStatusText, VISIBLE);
                        if(readStatusInfo.examStatus == 1){
                            homeworkStatusText.setText("未开始");
                        } else if(readStatusInfo.examStatus == 2){
                            homeworkStatusText.setText("进行中");
                        } else if(readStatusInfo.examStatus == 3){
                            homeworkStatusText.setText("已结束");
                        }
                        break;
                    // Match homework uses a zero-based scale: matchStatus 0, 1 and 2 map to the
                    // same three labels.
                    case 5:
                        homeworkStatusText.setVisibility(VISIBLE);
                        VdsAgent.onSetViewVisibility(homeworkStatusText, VISIBLE);
                        if(readStatusInfo.matchStatus == 0){
                            homeworkStatusText.setText("未开始");
                        } else if(readStatusInfo.matchStatus == 1){
                            homeworkStatusText.setText("进行中");
                        } else if(readStatusInfo.matchStatus == 2){
                            homeworkStatusText.setText("已结束");
                        }
                        break;
                    // Every other source type hides the progress label.
                    default:
                        homeworkStatusText.setVisibility(GONE);
                        VdsAgent.onSetViewVisibility(homeworkStatusText, GONE);
                        break;
                }
            }
        }
    }

}
