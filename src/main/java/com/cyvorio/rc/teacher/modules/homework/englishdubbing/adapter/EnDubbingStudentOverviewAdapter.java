/*
 * Shows a student's dubbing sentences as numbered rows, each with a score and the sentence text
 * coloured by the score notes. The list comes from the constructor and is read directly by
 * getCount and getView instead of the base adapter's data. The rows reuse the sentence row layout
 * and its ViewHolder caching.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDubbingStudentOverviewInfo;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.List;

public class EnDubbingStudentOverviewAdapter extends SingleTypeAdapter<OnlineDubbingStudentOverviewInfo.SubQuestionItem> {
    /**
     * The constructor keeps this reference as given, and every count and row is read from it. A
     * null list makes getCount throw.
     */
    private List<OnlineDubbingStudentOverviewInfo.SubQuestionItem> subQuestions;

    public EnDubbingStudentOverviewAdapter(Context context,
            List<OnlineDubbingStudentOverviewInfo.SubQuestionItem> subQuestions) {
        super(context);
        this.subQuestions = subQuestions;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor list, so any data set through the base adapter is
        // ignored.
        return subQuestions.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_en_dubbing_sentence, null);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            holder.sentenceView = (TextView) convertView.findViewById(R.id.tv_sentence);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.numberView.setText((position + 1) + ".");
        // The score is always visible here. The divider line keeps whatever visibility the layout
        // gives it.
        holder.scoreView.setVisibility(View.VISIBLE);
        OnlineDubbingStudentOverviewInfo.SubQuestionItem item = subQuestions.get(position);
        // The score is followed by the unit "分", so a score of 85 shows as "85分".
        holder.scoreView.setText(item.score + "分");
        // The sentence is shown with its words coloured by their scores (colorNote, as the player records them).
        Utils.setHighlightedText(holder.sentenceView, item.englishRead, item.colorNote);
        return convertView;
    }

    class ViewHolder {
        public TextView numberView;
        public TextView sentenceView;
        public TextView scoreView;
        public View lineView;

    }
}
