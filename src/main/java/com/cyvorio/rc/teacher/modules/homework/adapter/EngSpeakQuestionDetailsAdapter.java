/*
 * Lists each student's answer to an English speaking question. A row shows the name and avatar, a
 * question view bound to answerInfo, and either an audio player with a right or wrong mark or a
 * not-answered label. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnExamQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.EngSpeakExamQuestionView;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

public class EngSpeakQuestionDetailsAdapter extends SingleTypeAdapter<OnlineEnExamQuestionInfo.StudentInfo> {

    public EngSpeakQuestionDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.adapter_eng_speak_question_details, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Cleared before binding and then set again in both branches below.
        holder.undoStatus.setVisibility(View.GONE);
        OnlineEnExamQuestionInfo.StudentInfo info = getItem(position);
        holder.name.setText(info.username);
        ImageUtil.displayImage(info.headPhoto, holder.headPhoto, R.drawable.default_headphoto_img);

        // The icon is chosen from isRight even when the status view is hidden below for an
        // unanswered row.
        if (info.isRight) {
            holder.status.setImageResource(R.drawable.homework_detail_round_right);
        } else {
            holder.status.setImageResource(R.drawable.homework_detail_round_wrong);
        }
        holder.questionView.setData(info.answerInfo);
        // A null or empty answer counts as not answered. Both branches set the status and
        // undoStatus visibility, so a recycled row never keeps the previous student's state.
        if (TextUtils.isEmpty(info.answer)) {
            holder.audioView.showNotAnswered();
            holder.status.setVisibility(View.GONE);
            holder.undoStatus.setVisibility(View.VISIBLE);
        } else {
            holder.undoStatus.setVisibility(View.GONE);
            holder.audioView.setData(info.answer);
            holder.audioView.showAnswered();
            holder.status.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class ViewHolder {

        ImageView headPhoto;
        TextView name;
        TextView undoStatus;
        ImageView status;
        EngSpeakExamQuestionView questionView;
        MiniAudioView audioView;
        View divider;

        /**
         * A null view leaves every field null.
         */
        public ViewHolder(View convertView) {
            if (convertView != null) {
                headPhoto = (ImageView) convertView.findViewById(R.id.iv_head_photo);
                name = (TextView) convertView.findViewById(R.id.tv_name);
                status = (ImageView) convertView.findViewById(R.id.iv_status);
                undoStatus = (TextView) convertView.findViewById(R.id.tv_undo_status);
                questionView = (EngSpeakExamQuestionView) convertView.findViewById(R.id.eng_speak_question_view);
                audioView = (MiniAudioView) convertView.findViewById(R.id.audioView);
                divider = convertView.findViewById(R.id.divider);
            }
        }

    }
}
