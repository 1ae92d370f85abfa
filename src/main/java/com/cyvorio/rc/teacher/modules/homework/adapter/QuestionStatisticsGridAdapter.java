/*
 * Shows one grid cell per question with its right rate as percentage text and a colored progress
 * ring, plus the question index. Cells reuse views through a holder stored in the tag.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;

public class QuestionStatisticsGridAdapter extends SingleTypeAdapter<QuestionSectionItem.QuestionItem> {

    /**
     * Kept for inflation and color lookup in getView.
     */
    private Context context;

    public QuestionStatisticsGridAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_work_question_item, null);
            viewHolder.progressView = (ProgressCircleView) convertView.findViewById(R.id.rate_progress);
            viewHolder.rateText = (TextView) convertView.findViewById(R.id.rate_txt);
            viewHolder.indexText = (TextView) convertView.findViewById(R.id.question_index);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        QuestionSectionItem.QuestionItem questionItem = getItem(position);
        int rate = questionItem.rightRate;
        // A negative rightRate means no submissions: the cell shows "无提交" at 10 sp instead of a
        // percentage at 12 sp.
        viewHolder.rateText.setText(rate >= 0 ? rate + "%" : "无提交");
        viewHolder.rateText.setTextSize(rate >= 0 ? 12f : 10f);
        viewHolder.indexText.setText(questionItem.questionIndex);
        // The BUTT cap ends the arc flat without extending past its endpoints.
        viewHolder.progressView.setProgressPaintCap(Paint.Cap.BUTT);
        // Below 60 gets the first color, 60 to 79 the second, and 80 and up the third; negative
        // rates fall in the first. Example: 75 uses the second color.
        if (rate < 60) {
            viewHolder.progressView.setProgressColor(ContextCompat.getColor(context,R.color.color_ff7f69));
        } else if (rate < 80) {
            viewHolder.progressView.setProgressColor(ContextCompat.getColor(context,R.color.color_ffc750));
        } else {
            viewHolder.progressView.setProgressColor(ContextCompat.getColor(context,R.color.color_5eb9ff));
        }
        final int finalRate = rate;
        // Negative rates are drawn as 0, so the ring stays empty when nothing was submitted.
        viewHolder.progressView.setProgress(finalRate <= 0? 0 : finalRate);

        return convertView;
    }

    /**
     * viewholder
     */
    class ViewHolder {
        public ProgressCircleView progressView;
        public TextView rateText;
        public TextView indexText;
    }
}
