/*
 * Shows the "课前小题" section of a preview. Each row is a reading passage with a header, a question
 * stem and a nested list of sub-questions. Selection is kept in two places: each question's
 * isAnswered flag drives the row icons, and HomeworkService holds the selected questions under the
 * section name and reports the count. The section-level button selects or removes every question
 * at once, and each row's icon toggles one question. After either action the count label and
 * button are reread from the service or set to match. previewSectionInfo is inherited from
 * BasePreviewFragmnet; this class only reads it.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;

import java.util.ArrayList;

/**
 * 课前小题Fragment
 */

public class QuestionBeforClassFragment extends BasePreviewFragmnet {
    private ListView listView;
    QuestionAdapter questionAdapter;
    private RelativeLayout selectTitleLayout;
    private TextView questionNumView, chooseQuestionView, selectButton;
    /**
     * Set from the bundle's subject; only "1" changes behaviour, by showing the selection title
     * bar.
     */
    private String subject = "";
    /**
     * Fetched by the same service name as the parent fragment, so selections made here update the
     * parent's bottom bar through its count listener.
     */
    public HomeworkService homeworkService;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_preview_base_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.preview_base_list);
        if (getArguments() != null) {
            subject = getArguments().getString("bundle_args_subject");
        }
        selectTitleLayout = (RelativeLayout) view.findViewById(R.id.rl_title_select);
        if ("1".equals(subject)) {
            selectTitleLayout.setVisibility(View.VISIBLE);
        }
        questionNumView = (TextView) view.findViewById(R.id.tv_question_num);
        chooseQuestionView = (TextView) view.findViewById(R.id.tv_choose_question);
        selectButton = (TextView) view.findViewById(R.id.tv_select);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // The adapter exists only when there is at least one question; otherwise the empty view
        // shows "暂无题目" and questionAdapter stays null.
        if (previewSectionInfo != null && previewSectionInfo.questions != null && previewSectionInfo.questions.size() > 0) {
            questionAdapter = new QuestionAdapter(getActivity());
            questionAdapter.setItems(previewSectionInfo.questions);
            listView.setAdapter(questionAdapter);
        } else {
            getEmptyView().showEmpty("", "暂无题目");
        }
        selectButton.setSelected(false);
        selectButton.setText("选入");
        // Without a section or question list only the empty view is shown.
        if (previewSectionInfo == null || previewSectionInfo.questions == null) {
            questionNumView.setText("0");
            return;
        }
        // Sums sub-question counts across all questions, so questions with 3 and 2 sub-questions
        // show "5". Every question must have a non-null subQuestions list. An empty question list
        // passes the return above and shows "0".
        int ids = 0;
        for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
            ids = ids + previewSectionInfo.questions.get(i).subQuestions.size();
        }
        questionNumView.setText(ids + "");
        // The selected count is read from the service by section name, so selections made before
        // this view was created still show.
        chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selected means the whole section is currently chosen, and pressing it again
                // removes everything.
                if (selectButton.isSelected()) {
                    selectButton.setSelected(false);
                    selectButton.setText("选入");
                    // Removal goes through clearPreviewType with this section's name. The label is
                    // set to 0 directly rather than read back from the service.
                    homeworkService.clearPreviewType(previewSectionInfo.sectionName);
                    chooseQuestionView.setText("0");
                    for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
                        previewSectionInfo.questions.get(i).isAnswered = false;
                    }
                } else {
                    selectButton.setSelected(true);
                    selectButton.setText("移除");
                    // Every question is flagged before setPreviewQuestions receives the whole
                    // list, and the label then shows whatever count the service reports for the
                    // section.
                    for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
                        previewSectionInfo.questions.get(i).isAnswered = true;
                    }
                    homeworkService.setPreviewQuestions(previewSectionInfo.sectionName, previewSectionInfo.questions);
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
                }
                // the adapter only exists when the section has questions
                if (questionAdapter != null) {
                    questionAdapter.notifyDataSetChanged();
                }
            }
        });
        // Restores the "移除" state when the service already holds questions for this section. The
        // isAnswered flags are not changed here, so row icons show whatever the flags already
        // hold.
        if (homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) > 0) {
            selectButton.setSelected(true);
            selectButton.setText("移除");
        }
    }

    /**
     * Binds one passage per row. Besides the row icon, each bind creates fresh adapters for the
     * nested sub-question list.
     */
    class QuestionAdapter extends SingleTypeAdapter<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused through the tag holder, so every field is reset on each bind.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(QuestionBeforClassFragment.this.getContext(), R.layout.layout_question_before_class_item, null);
                holder.headerTitle = (TextView) convertView.findViewById(R.id.stratify_read_preview_header_title);
                holder.headerCount = (TextView) convertView.findViewById(R.id.stratify_read_preview_header_count);
                holder.headerTime = (TextView) convertView.findViewById(R.id.stratify_read_preview_header_time);
                holder.questionText = (QuestionTextView) convertView.findViewById(R.id.question);
                holder.itemListView = (ListView) convertView.findViewById(R.id.item_listview);
                holder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PreviewHomeworkQuestionInfo.PreviewQuestionInfo question = (PreviewHomeworkQuestionInfo.PreviewQuestionInfo) getItem(position);

            holder.chooseImage.setVisibility(View.VISIBLE);
            if (question.isAnswered) {
                holder.chooseImage.setSelected(true);
            } else {
                holder.chooseImage.setSelected(false);
            }
            // A new listener per bind captures this position's question, so a reused row acts on
            // the question it currently shows.
            holder.chooseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles one question in both places: the flag, and the service by questionId
                    // or by adding the question. The section button then follows the service
                    // count, so removing the last selected question drops the count to 0 and turns
                    // the button back to "选入".
                    if (question.isAnswered) {
                        question.isAnswered = false;
                        homeworkService.removePreviewQuestionById(previewSectionInfo.sectionName,question.questionId);
                    } else {
                        question.isAnswered = true;
                        homeworkService.addPreviewQuestion(previewSectionInfo.sectionName, question);
                    }
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
                    if (homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) > 0) {
                        selectButton.setSelected(true);
                        selectButton.setText("移除");
                    } else {
                        selectButton.setSelected(false);
                        selectButton.setText("选入");
                    }
                    QuestionAdapter.this.notifyDataSetChanged();
                }
            });
            // Each row gets its own mathHeaderAdapter for its sub-questions; its QuestionItemAdapter
            // binds its rows through it.
            final QuestionMathHeaderAdapter mathHeaderAdapter = new QuestionMathHeaderAdapter(getActivity(), question.subQuestions, new ArrayList<Integer>());
            mathHeaderAdapter.setCompactMode(true);
            holder.headerTitle.setText(question.readingTitle);
            holder.headerCount.setText(question.readingWordCount);
            // Integer division, so a readingTime of 150 shows "2" and anything under 60 shows "0".
            holder.headerTime.setText(question.readingTime / 60 + "");
            holder.questionText.getPageBuilder(question.question).build();
            QuestionItemAdapter itemAdapter = new QuestionItemAdapter(QuestionBeforClassFragment.this.getContext(), mathHeaderAdapter);
            itemAdapter.setItems(question.subQuestions);
            holder.itemListView.setAdapter(itemAdapter);
            // The nested list is measured with the display size as an upper limit, and its height
            // is fixed to the measured value. This lets the inner rows show inside the outer list,
            // with the height capped at the display height.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int w = View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST);
            int h = View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST);
            holder.itemListView.measure(w, h);
            int width = holder.itemListView.getMeasuredWidth();
            int height = holder.itemListView.getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = holder.itemListView.getLayoutParams();
            layoutParams.height = height;
            holder.itemListView.setLayoutParams(layoutParams);
            return convertView;
        }
    }

    /**
     * Caches one row's views so getView can skip findViewById on reuse.
     */
    class ViewHolder {
        TextView headerTitle;//标题
        TextView headerCount;//字数
        TextView headerTime;//时间
        QuestionTextView questionText;//题干
        ListView itemListView;//内容列表
        ImageView chooseImage;//是否选入

    }

    /**
     * Creating and binding rows is delegated to the shared mathHeaderAdapter by position. The
     * items set here must therefore be the same list that adapter was built with, which getView
     * ensures by passing question.subQuestions to both.
     */
    class QuestionItemAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
        private final QuestionMathHeaderAdapter mathHeaderAdapter;

        public QuestionItemAdapter(Context context, QuestionMathHeaderAdapter mathHeaderAdapter) {
            super(context);
            this.mathHeaderAdapter = mathHeaderAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionMathHeaderAdapter.ItemHolder itemHolder = null;
            if (convertView == null) {
                convertView = mathHeaderAdapter.createItemView();
                itemHolder = new QuestionMathHeaderAdapter.ItemHolder(convertView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (QuestionMathHeaderAdapter.ItemHolder) convertView.getTag();
            }
            mathHeaderAdapter.bindItemView(position, itemHolder, parent);
            // The callback is reset on every bind. Only onQuestionAdd acts: it opens
            // ErrorQuestionFeedbackFragment with the question, subject "1" and the log flag off.
            // The other three callbacks do nothing.
            mathHeaderAdapter.setCallbackListener(new OnCallbackListener() {
                @Override
                public void onQuestionClick(MultiQuestionInfo question, View view) {

                }

                @Override
                public void onQuestionRemove(MultiQuestionInfo question) {

                }

                @Override
                public void onQuestionAdd(MultiQuestionInfo question) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("question", question);
                    bundle.putString("subject_type", "1");
                    bundle.putBoolean("do_assign_homework_log", false);
                    ErrorQuestionFeedbackFragment fragment = BaseUIFragment.newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }

                @Override
                public void onQuestionPreview(MultiQuestionInfo question) {

                }
            });
            return convertView;
        }
    }
}
