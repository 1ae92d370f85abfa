/*
 * Lays out a role-reading dialogue as a list with three row kinds. getItemViewType picks the kind
 * from each item's flags, getView dispatches to one builder per kind, and each builder inflates
 * its layout only when no recycled row is given, keeping a holder in the view's tag. The
 * change-next listener reaches a row only when that row is inflated, so setOnChangeNextListener
 * must be called before the list creates rows. The closing kind shows the speaker's name and
 * avatar on one side and, for self-spoken lines with an appraisal, a colour-coded score.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishRoleReadQuestionView;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadAnswerView;
import com.cyvorio.rc.commons.widgets.EnglishRoleReadListeningView;
import com.cyvorio.rc.commons.xutils.Utils;

/**
 * 英语单元适配器-角色朗读
 */
public class EnglishEoleReadAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {

    /**
     * View-type codes returned by getItemViewType; they must stay within 0 to 2 because
     * getViewTypeCount reports 3.
     */
    private final int typeFinish = 0;
    private final int typeRoleAnswer = 1;
    private final int typeListening = 2;
    /**
     * Handed to answer and listening rows only when they are inflated; a later change does not
     * reach rows already created.
     */
    private EnglishRoleReadQuestionView.OnChangeNextListener changeNextListener;

    public EnglishEoleReadAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case typeFinish:
                return getFinishView(position, convertView);
            case typeRoleAnswer:
                return getAnswerView(position, convertView, parent);
            case typeListening:
                return getListeningView(position, convertView, parent);
            // Not reached while getItemViewType returns only the three codes; it falls back to the
            // closing row.
            default:
                return getFinishView(position, convertView);
        }
    }

    /**
     * 我自己回答的问题
     */
    private View getAnswerView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled per view type, so a reused row carries the holder this builder stored.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.question_english_role_answer_item, null);
            viewHolder = new ViewHolder();
            // The inflated root itself is cast, so the layout's root element must be an
            // EnglishRoleReadAnswerView.
            viewHolder.answerView = (EnglishRoleReadAnswerView) convertView;
            viewHolder.answerView.setOnChangeNextListener(changeNextListener);
            convertView.setTag(viewHolder);
        }
        EnVoiceQuestionInfo voiceQuestionInfo = getItem(position);
        // Data is rebound on every call, for new and recycled rows alike.
        viewHolder.answerView.setData(voiceQuestionInfo);
        return convertView;
    }

    /**
     * 其它人回答的问题
     */
    private View getListeningView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.question_english_role_read_listening_item, null);
            viewHolder = new ViewHolder();
            // The layout's root element must be an EnglishRoleReadListeningView, since the root is
            // cast directly.
            viewHolder.listeningView = (EnglishRoleReadListeningView) convertView;
            viewHolder.listeningView.setOnChangeNextListener(changeNextListener);
            convertView.setTag(viewHolder);
        }
        EnVoiceQuestionInfo voiceQuestionInfo = getItem(position);
        viewHolder.listeningView.setData(voiceQuestionInfo);
        return convertView;
    }

    /**
     * 角色朗读结束语
     */
    private View getFinishView(int position, View convertView) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.question_english_role_read_finish_item, null);
            viewHolder = new ViewHolder();
            viewHolder.leftScoreView = (TextView) convertView.findViewById(R.id.tv_left_score);
            viewHolder.leftNicknameView = (TextView) convertView.findViewById(R.id.tv_left_nickname);
            viewHolder.leftHeadView = (ImageView) convertView.findViewById(R.id.iv_left_head);
            viewHolder.rightNicknameView = (TextView) convertView.findViewById(R.id.tv_right_nickname);
            viewHolder.rightHeadView = (ImageView) convertView.findViewById(R.id.iv_right_head);
            viewHolder.englishContentView = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            viewHolder.chineseContentView = (TextView) convertView.findViewById(R.id.tv_question_chinese_content);
            convertView.setTag(viewHolder);
        }
        EnVoiceQuestionInfo voiceQuestionInfo = getItem(position);
        // A null item returns the row untouched, so a recycled row keeps the previous item's texts
        // and avatars.
        if (voiceQuestionInfo == null) return convertView;
        // voiceInfo and speakerInfo are read without checks, so every non-null item reaching here
        // must carry both.
        EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = voiceQuestionInfo.voiceInfo;
        viewHolder.chineseContentView.setText(voiceInfo.chineseText);
        EnQuestionInfo.UserInfo speakUserInfo = voiceQuestionInfo.speakerInfo;
        // Self-spoken lines put the role name and avatar on the right and reserve the left for the
        // score; other lines put name and avatar on the left and hide the score.
        if (voiceQuestionInfo.isSelfSpeak) {
            viewHolder.leftNicknameView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.leftNicknameView, View.GONE);
            viewHolder.leftHeadView.setVisibility(View.GONE);
            viewHolder.leftScoreView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.leftScoreView, View.VISIBLE);
            viewHolder.rightNicknameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.rightNicknameView, View.VISIBLE);
            viewHolder.rightHeadView.setVisibility(View.VISIBLE);
            viewHolder.rightNicknameView.setText(voiceQuestionInfo.roleName);
            // Loads the speaker's avatar through a round displayer, with the default head drawable
            // as fallback.
            ImageFetcher.getInstance().loadImage(speakUserInfo.avatar, new RoundDisplayer(viewHolder.rightHeadView), R.drawable
                    .icon_english_voice_default_head);
        } else {
            viewHolder.leftNicknameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.leftNicknameView, View.VISIBLE);
            viewHolder.leftHeadView.setVisibility(View.VISIBLE);
            viewHolder.leftScoreView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.leftScoreView, View.GONE);
            viewHolder.rightNicknameView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.rightNicknameView, View.GONE);
            viewHolder.rightHeadView.setVisibility(View.GONE);
            viewHolder.leftNicknameView.setText(voiceQuestionInfo.roleName);
            ImageFetcher.getInstance().loadImage(speakUserInfo.avatar, new RoundDisplayer(viewHolder.leftHeadView), R.drawable
                    .icon_english_voice_default_head);
        }
        // The score shows only when appraisal text exists and the line is self-spoken; otherwise
        // this branch re-hides the score the self-speak branch just made visible, so the order of
        // the two blocks matters.
        if (!TextUtils.isEmpty(voiceQuestionInfo.appraise) && voiceQuestionInfo.isSelfSpeak) {
            viewHolder.leftScoreView.setText(voiceQuestionInfo.score + "分");
            // A score of 55 or more picks the blue badge, e.g. 55 gives blue and 54 gives red.
            viewHolder.leftScoreView.setBackgroundResource(voiceQuestionInfo.score >= 55 ? R.drawable
                    .icon_en_role_score_blue : R.drawable.icon_en_role_score_red);
            // Only scored lines get colorNote highlighting; all others show the English text
            // plain.
            Utils.setHighlightedText(viewHolder.englishContentView, voiceInfo.englishRead, voiceQuestionInfo
                    .colorNote);
        } else {
            viewHolder.leftScoreView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.leftScoreView, View.GONE);
            viewHolder.englishContentView.setText(voiceInfo.englishRead);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        EnVoiceQuestionInfo questionInfo = getItem(position);
        // Null items and items not marked isMine become closing rows; isMine items become answer
        // rows when self-spoken and listening rows otherwise.
        if (questionInfo == null)
            return typeFinish;
        if (questionInfo.isMine) {
            return questionInfo.isSelfSpeak ? typeRoleAnswer : typeListening;
        }
        return typeFinish;
    }

    /**
     * Must be set before rows are inflated, since the builders copy it only once per row.
     */
    public void setOnChangeNextListener(EnglishRoleReadQuestionView.OnChangeNextListener changeNextListener) {
        this.changeNextListener = changeNextListener;
    }


    /**
     * One holder type serves all three kinds; each builder fills only its own fields and leaves
     * the rest null.
     */
    private class ViewHolder {
        TextView leftScoreView;
        TextView leftNicknameView;
        ImageView leftHeadView;
        TextView rightNicknameView;
        ImageView rightHeadView;
        TextView englishContentView;
        TextView chineseContentView;
        EnglishRoleReadAnswerView answerView;
        EnglishRoleReadListeningView listeningView;
    }
}
