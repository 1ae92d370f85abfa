/*
 * Lists the sections of an English homework submission, one row per section, with a grid of its
 * questions under each section's header. setupAdapter attaches EnglishQuestionListAdapter and
 * fills it from submitInfo only when that is an OnlineEnglishHomeworkSubmitInfo, so any other
 * submit info leaves the list empty. Each row caches its views in an EnglishViewHolder and gets a
 * fresh question grid adapter on every bind.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.EnglishQuestionSectionItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;

public class EnglishQuestionGridFragment extends QuestionGridFragment {

    private EnglishQuestionListAdapter listAdapter;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

    }

    @Override
    protected void setupAdapter() {
        listAdapter = new EnglishQuestionListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        if (submitInfo instanceof OnlineEnglishHomeworkSubmitInfo) {
            listAdapter.setItems(((OnlineEnglishHomeworkSubmitInfo) submitInfo).sectionItems);
        }
    }

    /**
     * Caches the row's views, plus the tip view's background as it was at inflation. A recycled
     * row can restore that background after an exam or dictation row has replaced it.
     */
    class EnglishViewHolder {
        public View sectionNameLayout;
        public View dividerView;
        public TextView unitText;
        public View tipView;
        public Drawable tipDefaultBackground;
        public TextView modelName;
        public AccuracGridView questionGrid;
        public View bottomLineView;
    }

    class EnglishQuestionListAdapter extends SingleTypeAdapter<EnglishQuestionSectionItem> {

        public EnglishQuestionListAdapter(Context context) {
            super(context);
        }

        /**
         * Recycles rows through the holder stored as the row's tag. It then sets the unit text,
         * tip background, section title, question grid and divider lines for the section at this
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EnglishViewHolder englishViewHolder = null;
            if (null == convertView) {
                convertView = View.inflate(getActivity(), R.layout.layout_english_question_grid_item,
                        null);
                englishViewHolder = new EnglishViewHolder();
                englishViewHolder.sectionNameLayout = convertView.findViewById(R.id.ll_section_name);
                englishViewHolder.dividerView = convertView.findViewById(R.id.line_section_divider);
                englishViewHolder.unitText = (TextView) convertView.findViewById(R.id.english_question_unit);
                englishViewHolder.tipView = convertView.findViewById(R.id.model_tip);
                englishViewHolder.tipDefaultBackground = englishViewHolder.tipView.getBackground();
                englishViewHolder.modelName = (TextView) convertView.findViewById(R.id.model_name);
                englishViewHolder.questionGrid = (AccuracGridView) convertView.findViewById(R.id.question_grid);
                englishViewHolder.bottomLineView = convertView.findViewById(R.id.line_section_bottom);
                convertView.setTag(englishViewHolder);
            } else {
                englishViewHolder = (EnglishViewHolder) convertView.getTag();
            }
            EnglishQuestionSectionItem sectionItem = (EnglishQuestionSectionItem) getItem(position);
            // The unit text is shown only when title4 is non-empty. Both branches set visibility
            // so recycled rows are reset.
            if (TextUtils.isEmpty(sectionItem.title4)) {
                englishViewHolder.unitText.setVisibility(View.GONE);
            } else {
                englishViewHolder.unitText.setVisibility(View.VISIBLE);
            }
            // Rows that match no condition get back the background the tip view had when it was
            // inflated.
            if (HomeworkMultiDetailAdapter.isExamType(sectionItem.sectionTitle)) {
                englishViewHolder.tipView.setBackgroundResource(R.drawable.bg_corner_2_purple_press);
            } else {
                englishViewHolder.tipView.setBackgroundDrawable(englishViewHolder.tipDefaultBackground);
            }
            // This runs after the exam check, so a dictation section title gets this background
            // even if it also counts as an exam type.
            if (TextUtils.equals("在线听写", sectionItem.sectionTitle) || TextUtils.equals("纸质听写", sectionItem.sectionTitle)) {
                englishViewHolder.tipView.setBackgroundResource(R.drawable.bg_corner_2_d27cd6);
            }
            // Homework type "3007" hides the section name and divider. The "46" check below keeps
            // the divider hidden for this type.
            if (TextUtils.equals(homeworkItem.questionType, "3007")) {
                englishViewHolder.sectionNameLayout.setVisibility(View.GONE);
                englishViewHolder.dividerView.setVisibility(View.GONE);
            }
            englishViewHolder.unitText.setText(sectionItem.title4);
            englishViewHolder.modelName.setText(sectionItem.sectionTitle);
            // A new grid adapter is made on every bind, so a recycled row never shows the previous
            // section's questions.
            QuestionGridAdapter gridAdapter = new QuestionGridAdapter(getActivity());
            gridAdapter.setItems(sectionItem.questions);
            englishViewHolder.questionGrid.setAdapter(gridAdapter);
            // Type "46" hides both lines. All other types show them again (except the divider for
            // "3007"), which undoes the hidden state a recycled row may carry.
            if (TextUtils.equals("46", homeworkItem.questionType)) {
                englishViewHolder.bottomLineView.setVisibility(View.GONE);
                englishViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                englishViewHolder.bottomLineView.setVisibility(View.VISIBLE);
                englishViewHolder.dividerView.setVisibility(
                        TextUtils.equals(homeworkItem.questionType, "3007") ? View.GONE : View.VISIBLE);
            }
            return convertView;
        }
    }
}
