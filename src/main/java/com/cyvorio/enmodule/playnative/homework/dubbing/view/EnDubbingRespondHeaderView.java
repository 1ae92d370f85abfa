/*
 * Header card for a submitted dubbing answer. bindInfo fills in the avatar, the rounded average
 * score, the answer time, the rank or over-top text, either a points badge or the user's name, and
 * a teacher comment panel when a comment exists. showAnonymousName and hideAnswerIndex can
 * override that layout after binding. A tap on the comment panel disables the comment time text
 * and forwards to OnPlaySongListener; playSpeakAnimation and resetCommentIcon switch the panel
 * icon between an animation and a static image.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.xutils.DateUtil;

public class EnDubbingRespondHeaderView extends RelativeLayout {

    private ImageView headerAvatar;
    private FrameLayout integralLayout;
    private TextView integralText;
    private TextView averageScoreText;
    private TextView answerTimeText;
    private TextView answerIndexText;
    private LinearLayout commentPanel;
    private TextView teacherCommentText;
    private ImageView commentIcon;
    private TextView commentTimeText;
    private View gapView;
    private TextView userNameText;

    private OnPlaySongListener playSongListener;

    public EnDubbingRespondHeaderView(Context context) {
        super(context);
        initViews();
    }

    public EnDubbingRespondHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated with this view as parent, so the layout's views become its children and every
        // findViewById below depends on that layout's ids.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_en_dubbing_my_answer,
                this);
        headerAvatar = findViewById(R.id.iv_dubbing_head);
        integralLayout = findViewById(R.id.fl_dubbing_integral);
        integralText = findViewById(R.id.tv_dubbing_integral);
        averageScoreText = findViewById(R.id.tv_dubbing_average_score);
        answerTimeText = findViewById(R.id.tv_dubbing_answer_time);
        answerIndexText = findViewById(R.id.tv_dubbing_answer_index);
        commentPanel = findViewById(R.id.ll_dubbing_comment_panel);
        teacherCommentText = findViewById(R.id.tv_dubbing_teacher_comment);
        commentIcon = findViewById(R.id.iv_dubbing_comment_icon);
        commentTimeText = findViewById(R.id.tv_dubbing_comment_time);
        gapView = findViewById(R.id.view_dubbing_gap_2);
        userNameText = findViewById(R.id.tv_dubbing_username);
        commentPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playSongListener != null) {
                    // Disabled only when a listener exists; nothing in this class enables it
                    // again.
                    commentTimeText.setEnabled(false);
                    playSongListener.onCommentPanelClick();
                }
            }
        });
    }

    public void bindInfo(OnlineHomeworkInfo.HomeworkInfo info, boolean overTop) {
        UserItem item = EnUtils.getCurrentUser();

        // The homework's photo is preferred and the current user's photo is the fallback; when
        // both are missing, the loader gets null along with the default drawable.
        String headInfo = info.headPhoto;
        if (TextUtils.isEmpty(headInfo))
            headInfo = item != null ? item.headPhoto : null;
        ImageFetcher.getInstance().loadImage(headInfo, new RoundDisplayer(headerAvatar),
                R.drawable.default_student_knowboxboy);
        averageScoreText.setText(getContext().getString(R.string.en_dubbing_average_score,
                (int) (info.averageScore + 0.5f)));
        answerTimeText.setText(getContext().getString(R.string.en_dubbing_answer_time,
                DateUtil.formatFullDate(info.answerTime)));
        // overTop replaces the rank text entirely. Otherwise rank goes through toChineseNumber,
        // and either string is parsed by Html.fromHtml, so the resources may carry markup.
        String index = overTop ? getContext().getString(R.string.en_dubbing_over_top) :
                getContext().getString(R.string.en_dubbing_answer_index,
                        EnUtils.toChineseNumber(String.valueOf(info.rank)));
        answerIndexText.setText(Html.fromHtml(index));
        // With no points added, the badge keeps its space as INVISIBLE and the user name shows
        // instead; the else branch leaves the name's visibility untouched.
        if (info.addIntegral == 0) {
            integralLayout.setVisibility(View.INVISIBLE);
            userNameText.setVisibility(VISIBLE);
            if (item != null) {
                userNameText.setText(item.userName);
            }
        } else {
            integralLayout.setVisibility(VISIBLE);
            integralText.setText(getContext().getString(R.string.en_dubbing_add_integral, info.addIntegral));
        }
        // Visibility depends on comment, but the text shown is commentDesc.
        if (TextUtils.isEmpty(info.comment)) {
            commentPanel.setVisibility(View.GONE);
            gapView.setVisibility(View.GONE);
        } else {
            commentPanel.setVisibility(View.VISIBLE);
            gapView.setVisibility(View.VISIBLE);
            teacherCommentText.setText(getContext().getString(R.string.en_dubbing_answer_teacher_comment,
                    info.commentDesc));
            // commentTime is multiplied by 1000 before formatting; 90 becomes 90000.
            commentTimeText.setText(DateUtil.formatHourMinute(info.commentTime * 1000));
        }
    }

    public void hideAnswerIndex() {
        answerIndexText.setVisibility(View.GONE);
    }

    public void setUserName(String userName) {
        userNameText.setText(userName);
    }

    /**
     * Hides the comment panel, the gap and the badge, and shows the given name, whatever bindInfo
     * set before.
     */
    public void showAnonymousName(String name) {
        commentPanel.setVisibility(View.GONE);
        gapView.setVisibility(View.GONE);
        integralLayout.setVisibility(View.INVISIBLE);
        userNameText.setVisibility(VISIBLE);
        userNameText.setText(name);
    }

    public void playSpeakAnimation() {
        commentIcon.setImageResource(R.drawable.hw_speak_animation);
        // The cast requires hw_speak_animation to be an AnimationDrawable.
        AnimationDrawable aniDrawable = (AnimationDrawable) commentIcon.getDrawable();
        aniDrawable.start();
    }

    public void resetCommentIcon() {
        // clearAnimation affects only a view animation; the drawable animation from
        // playSpeakAnimation stops showing because the image is replaced.
        if (commentIcon.getAnimation() != null)
            commentIcon.clearAnimation();
        commentIcon.setImageResource(R.drawable.comment_three_icon);
    }

    public void setOnPlaySongListener(OnPlaySongListener listener) {
        this.playSongListener = listener;
    }

    public interface OnPlaySongListener {
        void onCommentPanelClick();
    }
}
