/*
 * Shows one row per knowledge-point analysis entry, with the point's name, its mastery percent,
 * the number of students and the number of wrong questions. getView inflates a row only when it
 * has no recycled view to reuse. It keeps the four text views in a ViewHolder stored in the view's
 * tag, then fills them from getItem(position).
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrAnalysisInfo;

public class HomeworkAnalysisAdapter extends SingleTypeAdapter<OnlineOcrAnalysisInfo.AnalysisInfo> {
    public HomeworkAnalysisAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse. Otherwise the holder saved by setTag
        // is read back, so the findViewById lookups run only once per inflated row.
        if  (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_analysis_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            holder.percentView = (TextView) convertView.findViewById(R.id.txt_percent);
            holder.studentCountView = (TextView) convertView.findViewById(R.id.txt_student_count);
            holder.errorQuestionCountView = (TextView) convertView.findViewById(R.id.txt_error_question_count);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OnlineOcrAnalysisInfo.AnalysisInfo info = getItem(position);

        holder.nameView.setText(info.knowledgeName);
        // The percent is joined to the text, so a masterPercent of 85 shows as "85%".
        holder.percentView.setText(info.masterPercent + "%");

        // A count of zero shows "无" instead of "0人", and a count of 3 shows "3人". The question
        // count below follows the same rule with the "道" suffix.
        if (info.studentCount == 0) {
            holder.studentCountView.setText("无");
        } else {
            holder.studentCountView.setText(info.studentCount + "人");
        }

        if (info.questionCount == 0) {
            holder.errorQuestionCountView.setText("无");
        } else {
            holder.errorQuestionCountView.setText(info.questionCount + "道");
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView percentView;
        public TextView studentCountView;
        public TextView errorQuestionCountView;
    }
}
