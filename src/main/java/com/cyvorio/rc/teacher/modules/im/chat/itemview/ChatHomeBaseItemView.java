/*
 * Abstract homework card row that fills the homework name, type label and subject badge from an
 * IMHomeworkMessage's homework item. It extends the base bind: after the shared header logic runs,
 * a visible avatar shows the current user's photo when showReadStatus is set and the sender's
 * avatar otherwise. Subclasses choose the layout through getLayout, and taps on the content area
 * report the bound message through the base listener field.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.utils.HomeworkUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public abstract class ChatHomeBaseItemView extends BaseChatItemView<IMHomeworkMessage> {

    /**
     * These are looked up in initViews during base construction, and they have no initializers so
     * those assignments are not overwritten afterwards.
     */
    private TextView homeworkNameText;
    private TextView subjectText;
    private TextView homeworkTypeText;


    public ChatHomeBaseItemView(Context context) {
        super(context);
    }

    public ChatHomeBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatHomeBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The last bound homework message, which subclasses read when redrawing status.
     */
    protected IMHomeworkMessage homeworkMessage;

    @Override
    public int getLayoutRes() {
        // getLayoutRes runs from the base field initializer, so getLayout implementations must
        // return a constant layout id.
        return getLayout();
    }

    public abstract int getLayout();

    @Override
    public void initViews(View view) {
        super.initViews(view);
        homeworkNameText = (TextView) view.findViewById(R.id.tv_message_homework_name);
        subjectText = (TextView) view.findViewById(R.id.tv_message_homework_subject);
        homeworkTypeText = (TextView) view.findViewById(R.id.tv_message_homework_type);
        // Every subclass layout needs tv_message_content; the listener is set once here and reads
        // clickListener and message at tap time, so it reports the latest bind.
        View contentText = view.findViewById(R.id.tv_message_content);
        contentText.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListener != null) {
                    clickListener.onMessageClick(message);
                }
            }
        });
    }

    @Override
    public void bindMessage(IMHomeworkMessage message, IMUIMessage prevMessage, int position, ChatOnClickListener listener) {
        super.bindMessage(message, prevMessage, position, listener);
        if (topLayout.getVisibility() == VISIBLE && avatarView.getVisibility() == View.VISIBLE) {
            // With showReadStatus set, the row is drawn as the current user's own message, so it
            // loads the user's head photo with 4dp rounded corners; otherwise it loads the
            // sender's avatar with the student icon as fallback.
            if (showReadStatus) {
                // 显示自己的头像
                ImageFetcher.getInstance().loadImage(
                        Utils.getCurrentUser().headPhoto,
                        new RoundedBitmapDisplayer(avatarView.getImageView(), UIUtils.dip2px(4.0F)), defaultAvatarRes);
            } else {
                IMConversationFetcher.getInstance().loadAvatar(message.getFrom(), avatarView, R.drawable.user_default_student_icon);
            }
        }
        homeworkMessage = message;
        IMHomeworkMessage.IMHomeworkItem homeworkItem = message.getHomeworkItem();
        // The name field depends on sourceType: 3 uses the homework title, 5 matchName, 4
        // examTitle. Any other value clears the field.
        if (homeworkItem.sourceType == 3) {
            homeworkNameText.setText(homeworkItem.title);
        } else if (homeworkItem.sourceType == 5) {
            homeworkNameText.setText(homeworkItem.matchName);
        } else if (homeworkItem.sourceType == 4) {
            homeworkNameText.setText(homeworkItem.examTitle);
        } else {
            homeworkNameText.setText("");
        }
        // The type label is derived from the homework type, question type, match type and subject
        // together.
        homeworkTypeText.setText(HomeworkUtils.getHomeworkTypeName(homeworkItem.homeworkType, homeworkItem.questionType, homeworkItem.matchType, homeworkItem.subject));
        // Subject codes map to a one-character badge: "0" math, "1" Chinese, "2" English, "10"
        // science, and any other code gets the math badge; a switch on a String throws
        // NullPointerException for a null subject.
        switch (homeworkItem.subject) {
            case "0":
                subjectText.setText("数");
                subjectText.setTextColor(Color.parseColor("#00ccbf"));
                subjectText.setBackgroundResource(R.drawable.bg_subject_math_message);
                break;
            case "1":
                subjectText.setText("语");
                subjectText.setTextColor(Color.parseColor("#ff825b"));
                subjectText.setBackgroundResource(R.drawable.bg_subject_cn_message);
                break;
            case "2":
                subjectText.setText("英");
                subjectText.setTextColor(Color.parseColor("#d27cd6"));
                subjectText.setBackgroundResource(R.drawable.bg_subject_eng_message);
                break;
            case "10":
                subjectText.setText("科");
                subjectText.setTextColor(Color.parseColor("#7c75fb"));
                subjectText.setBackgroundResource(R.drawable.bg_subject_sci_message);
                break;
            default:
                subjectText.setText("数");
                subjectText.setTextColor(Color.parseColor("#00ccbf"));
                subjectText.setBackgroundResource(R.drawable.bg_subject_math_message);
                break;
        }
    }
}
