/*
 * English variant of SelectionPackageDetailAdapter that supplies its own row layout and a holder
 * with one extra label. It marks a question as selected when its id is in the answers list, and
 * adds each question's national average correct rate to the row the base class has already bound.
 * getView casts the tag of the view returned by the base class to EnViewHolder.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSelectionPackageQuestionInfo;

import java.util.ArrayList;

public class EnSelectionPackageDetailAdapter extends SelectionPackageDetailAdapter {

    /**
     * Ids of the selected questions; isIdSelected reads this list, so setAnswers needs to run
     * before rows are bound.
     */
    public ArrayList<String> answers;

    public EnSelectionPackageDetailAdapter(Context context, OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        super(context, selectionPackage);
    }

    public void setAnswers(ArrayList<String> answers) {
        this.answers = answers;
    }

    @Override
    protected boolean isIdSelected(String id) {
        return answers.contains(id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class builds and binds the shared fields first, and only the rate text is added
        // here; an averageRightRate of 85 gives a Chinese caption ending in 85%.
        View itemView = super.getView(position, convertView, parent);
        EnViewHolder holder = (EnViewHolder) getViewHolder(itemView);
        OnlineSelectionPackageQuestionInfo.SelectionPackageQuestionInfo info = getItem(position);
        holder.rightRate.setText("全国平均正确率" + info.averageRightRate + "%");
        return itemView;
    }

    @Override
    protected View createItemView() {
        return View.inflate(context, R.layout.en_package_info_item, null);
    }

    /**
     * A null view means a new row, so a fresh EnViewHolder is returned; otherwise the holder
     * stored in the tag is reused.
     */
    @Override
    protected SelectionPackageDetailAdapter.ViewHolder getViewHolder(View convertView) {
        if (convertView == null) {
            return new EnViewHolder();
        }
        return (EnViewHolder) convertView.getTag();
    }

    class EnViewHolder extends SelectionPackageDetailAdapter.ViewHolder {

        TextView rightRate;

        /**
         * Runs the base lookups first, then finds the rate label, which exists only in the English
         * layout.
         */
        @Override
        public void findViews(View view) {
            super.findViews(view);
            rightRate = (TextView) view.findViewById(R.id.package_right_rate);
        }
        
    }

}
