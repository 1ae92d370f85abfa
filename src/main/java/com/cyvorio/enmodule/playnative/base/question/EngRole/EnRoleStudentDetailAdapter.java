/*
 * Binds each EnVoiceQuestionInfo of a role-play dialogue to one list row. A row uses the student's
 * side (name, avatar, score badge, highlighted English text) when isSelfSpeak is true and the
 * partner's side otherwise. The row at selectedPosition gets a white background and a visible play
 * icon bound to the shared EnRoleAudioPlayHelper; every other row gets a grey background and no
 * icon. EnRoleStudentDetailView changes the selection through setSelectedPosition and then calls
 * updatePlayIcon for the old and new rows, which repaints visible rows in place instead of
 * rebuilding the list.
 */
package com.cyvorio.enmodule.playnative.base.question.EngRole;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.services.engrole.EnRoleAudioPlayHelper;
import com.cyvorio.rc.commons.xutils.Utils;

/**
 * 语音角色扮演详情列表
 */
public class EnRoleStudentDetailAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {

    /**
     * 音频播放助手
     */
    private EnRoleAudioPlayHelper audioPlayHelper;

    /**
     * ListView
     */
    private ListView listView;

    /**
     * 当前选中索引
     */
    private int selectedPosition = 0;

    /**
     * listView is kept so updatePlayIcon can reach the row views currently on screen.
     * audioPlayHelper is the same instance the hosting view plays through, so binding a row's icon
     * to it lets the helper drive that icon.
     */
    public EnRoleStudentDetailAdapter(Context context, ListView listView, EnRoleAudioPlayHelper audioPlayHelper) {
        super(context);
        this.audioPlayHelper = audioPlayHelper;
        this.listView = listView;
    }

    @Override
    @Nullable
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_en_role_student_detail, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        EnVoiceQuestionInfo subInfo = getItem(position);
        EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = subInfo.voiceInfo;
        // Both branches set the visibility of both sides because a recycled convertView may come
        // from a row of the other kind. INVISIBLE rather than GONE keeps the hidden side's space
        // in the layout.
        if (subInfo.isSelfSpeak) { // 学生自己说
            holder.opponentName.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.opponentName, View.INVISIBLE);
            holder.opponentHead.setVisibility(View.INVISIBLE);

            holder.selfName.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.selfName, View.VISIBLE);
            holder.selfHead.setVisibility(View.VISIBLE);
            holder.selfScore.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.selfScore, View.VISIBLE);
            holder.selfScore.setText(subInfo.score + "分");
            // Scores of 55 or more get the blue badge and lower ones the red badge: 55 is blue and
            // 54 is red.
            holder.selfScore.setBackgroundResource(subInfo.score >= 55 ? R.drawable.icon_en_role_score_blue :
                    R.drawable.icon_en_role_score_red);
            // Only the student's own lines pass colorNote to Utils.setHighlightedText; partner
            // lines show the English text unchanged.
            Utils.setHighlightedText(holder.engContent, voiceInfo.englishRead, subInfo.colorNote);
            holder.selfName.setText(subInfo.roleName);
            ImageFetcher.getInstance().loadImage(subInfo.speakerInfo.avatar, new RoundDisplayer(holder.selfHead), R.drawable.icon_english_voice_default_head);
        } else { // 音频对象说
            holder.opponentName.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.opponentName, View.VISIBLE);
            holder.opponentHead.setVisibility(View.VISIBLE);

            holder.selfName.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.selfName, View.INVISIBLE);
            holder.selfHead.setVisibility(View.INVISIBLE);
            holder.selfScore.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.selfScore, View.INVISIBLE);
            holder.opponentName.setText(subInfo.roleName);
            holder.engContent.setText(voiceInfo.englishRead);
            ImageFetcher.getInstance().loadImage(subInfo.speakerInfo.avatar, new RoundDisplayer(holder.opponentHead), R.drawable.icon_english_voice_default_head);
        }
        holder.chiContent.setText(voiceInfo.chineseText);
        // Rebinding here keeps the highlight right when the selected row scrolls back into view,
        // because updatePlayIcon only touches rows that are visible at the moment it runs.
        if (selectedPosition == position) { // 选中position
            holder.audioPlayIcon.setVisibility(View.VISIBLE);
            audioPlayHelper.bindImageView(holder.audioPlayIcon);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.audioPlayIcon.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        }
        return convertView;
    }

    /**
     * 更新当前选中索引
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * 获取当前选中索引
     */
    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * 更新播放图标
     *
     * @param position 索引
     */
    public void updatePlayIcon(int position) {
        // Only visible rows exist as ListView children, and child indexes count from the first
        // visible position: with rows 3 to 8 on screen, position 5 is child 2. A position outside
        // that range is skipped and gets its state from getView when it next appears.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            View view = listView.getChildAt(position - start);
            ImageView imageView = view.findViewById(R.id.iv_audio_play);
            if (position == selectedPosition) { // 选中
                imageView.setVisibility(View.VISIBLE);
                view.setBackgroundColor(context.getResources().getColor(R.color.white));
                audioPlayHelper.bindImageView(imageView);
            } else {
                imageView.setVisibility(View.GONE);
                view.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
            }
        }
    }

    /**
     * Caches a row's child views on the row's tag so recycled rows don't look them up again.
     */
    public static class Holder {
        private ImageView opponentHead;
        private TextView opponentName;
        private ImageView selfHead;
        private TextView selfName;
        private TextView selfScore;
        private TextView engContent;
        private TextView chiContent; // 中文显示内容
        private ImageView audioPlayIcon;

        public Holder(View view) {
            opponentHead = view.findViewById(R.id.iv_opponent_head);
            opponentName = view.findViewById(R.id.tv_opponent_name);
            opponentName = view.findViewById(R.id.tv_opponent_name);
            selfHead = view.findViewById(R.id.iv_self_head);
            selfName = view.findViewById(R.id.tv_self_name);
            selfScore = view.findViewById(R.id.tv_self_score);
            opponentName = view.findViewById(R.id.tv_opponent_name);
            engContent = view.findViewById(R.id.tv_eng_content);
            chiContent = view.findViewById(R.id.tv_chi_content);
            audioPlayIcon = view.findViewById(R.id.iv_audio_play);
        }
    }
}
