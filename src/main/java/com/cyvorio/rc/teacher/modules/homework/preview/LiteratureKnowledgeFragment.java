/*
 * Shows one preview section's questions in a list and lets the teacher pick them for homework,
 * either all at once through a header toggle or one by one through a choose image on each row.
 * Selection is kept in two places that must stay in step: the shared HomeworkService, keyed by the
 * section name, and each question's isAnswered flag, which the adapter reads to draw the choose
 * image. After most changes the header counter is re-read from the service rather than counted
 * locally. Rows taller than 210dp can collapse, and each question's readingFlag remembers whether
 * the teacher expanded it, so reused rows redraw the same way.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;

public class LiteratureKnowledgeFragment extends BasePreviewFragmnet {

    private ListView listView;

    /**
     * Stays null when the section has no questions, which is why the header toggle checks it
     * before refreshing the list.
     */
    QuestionAdapter questionAdapter;

    private TextView selectView;

    public HomeworkService homeworkService;

    /**
     * Defaults to empty so the later comparison with "1" is false when no subject argument is
     * passed; a missing key yields null, which the constant-first equals also tolerates.
     */
    private String subject = "";

    private RelativeLayout titleSelectLayout;
    private TextView questionNumView;
    private TextView chooseQuestionView;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_preview_base_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.preview_base_list);
        // Arguments are optional; without them subject keeps its empty default and the title
        // select row keeps the visibility the layout gives it.
        if (getArguments() != null ){
            subject = getArguments().getString("bundle_args_subject");
        }

        titleSelectLayout = view.findViewById(R.id.rl_title_select);
        // Only subject "1" shows the row with the question count and the select-all toggle.
        if ("1".equals(subject)) {
            titleSelectLayout.setVisibility(View.VISIBLE);
        }
        questionNumView = view.findViewById(R.id.tv_question_num);
        chooseQuestionView = view.findViewById(R.id.tv_choose_question);
        selectView = view.findViewById(R.id.tv_select);

        // The service is looked up by a custom name through the activity, so that activity must
        // answer getSystemService for this name; the same instance holds the selection that the
        // rows read and change.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // A null section or null list shows the empty view and stops before any header wiring. An
        // empty but non-null list also shows the empty view, yet falls through, so the header
        // shows 0 questions and the toggle still works without an adapter.
        if (previewSectionInfo == null || previewSectionInfo.questions == null || previewSectionInfo.questions.size() <= 0) {
            getEmptyView().showEmpty("", "暂无题目");
            if (previewSectionInfo == null || previewSectionInfo.questions == null) {
                return;
            }
        } else {
            questionAdapter = new QuestionAdapter(getActivity());
            questionAdapter.setItems(previewSectionInfo.questions);
            listView.setAdapter(questionAdapter);
        }
        // The toggle starts unselected and is switched to the remove state at the end if the
        // service already holds questions for this section.
        selectView.setSelected(false);
        selectView.setText("选入");
        questionNumView.setText(previewSectionInfo.questions.size() + "");
        chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
        selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deselecting clears the whole section in the service and resets every question's
                // isAnswered, so all row images go back to unselected; the counter is set to 0
                // directly instead of being read back.
                if (selectView.isSelected()) {
                    selectView.setSelected(false);
                    selectView.setText("选入");
                    homeworkService.clearPreviewType(previewSectionInfo.sectionName);
                    chooseQuestionView.setText("0");
                    for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
                        previewSectionInfo.questions.get(i).isAnswered = false;
                    }
                } else {
                    // Selecting hands the full question list to the service and then reads the
                    // count back, so the counter shows what the service stored for this section
                    // rather than the list size.
                    selectView.setSelected(true);
                    selectView.setText("移除");
                    homeworkService.setPreviewQuestions(previewSectionInfo.sectionName, previewSectionInfo.questions);
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
                    for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
                        previewSectionInfo.questions.get(i).isAnswered = true;
                    }
                }
                // Rows redraw their choose images from isAnswered, so the list must be refreshed
                // after the flags change.
                if (questionAdapter != null) {
                    questionAdapter.notifyDataSetChanged();
                }
            }
        });
        // Runs after the listener is attached, so a page reopened after an earlier selection opens
        // in the remove state.
        if (homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) > 0) {
            selectView.setSelected(true);
            selectView.setText("移除");
        }
    }

    /**
     * Binds each question to a row; selection and expand state are read from the question object
     * on every bind, because row views are reused for other positions.
     */
    class QuestionAdapter extends SingleTypeAdapter<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reused rows take the ViewHolder kept in the view's tag instead of looking the child
            // views up again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.preview_literature_knowledge_item, null);
                viewHolder.questionRect = convertView.findViewById(R.id.question_rect);
                viewHolder.chooseImg = convertView.findViewById(R.id.choose_img);
                viewHolder.chooseImgCenter = convertView.findViewById(R.id.choose_img_center);
                viewHolder.questionTv = convertView.findViewById(R.id.question_tv);
                viewHolder.answerTv = convertView.findViewById(R.id.qtv);
                viewHolder.feedbackView = convertView.findViewById(R.id.tv_feedback_r);
                viewHolder.expandLayout = convertView.findViewById(R.id.expend_ll);
                viewHolder.expandAllLayout = convertView.findViewById(R.id.expend_all);
                viewHolder.questionTvLayout = convertView.findViewById(R.id.question_tv_rl);
                viewHolder.gradientDivider = convertView.findViewById(R.id.gradient_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PreviewHomeworkQuestionInfo.PreviewQuestionInfo info = getItem(position);
            viewHolder.questionRect.setVisibility(View.VISIBLE);
            viewHolder.questionTvLayout.setVisibility(View.VISIBLE);
            // Listeners are attached again on every bind so they capture this position's info and
            // holder; expanding hides the collapsed rect and shows the full text, and readingFlag
            // records this for the next redraw.
            viewHolder.expandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.expandLayout.setVisibility(View.GONE);
                    viewHolder.questionRect.setVisibility(View.GONE);
                    viewHolder.expandAllLayout.setVisibility(View.VISIBLE);
                    viewHolder.questionTvLayout.setVisibility(View.VISIBLE);
                    info.readingFlag = true;
                }
            });

            // Collapsing reverses the expand step and clears readingFlag.
            viewHolder.expandAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.expandLayout.setVisibility(View.VISIBLE);
                    viewHolder.questionRect.setVisibility(View.VISIBLE);
                    viewHolder.expandAllLayout.setVisibility(View.GONE);
                    viewHolder.questionTvLayout.setVisibility(View.GONE);
                    info.readingFlag = false;
                }
            });

            // Both text views render the same question; which one is visible depends on the
            // collapsed state chosen below.
            viewHolder.answerTv.getPageBuilder(info.question).build();
            viewHolder.questionTv.getPageBuilder(info.question).build();
            viewHolder.chooseImg.setVisibility(View.VISIBLE);
            viewHolder.chooseImgCenter.setVisibility(View.VISIBLE);
            // Unspecified specs let the text layout report its natural height without the parent's
            // limits, and that height is compared with the 210dp threshold.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            viewHolder.questionTvLayout.measure(w, h);
            int height = viewHolder.questionTvLayout.getMeasuredHeight();
            // short questions are shown in full, long ones can be collapsed and expanded
            if (height <= UIUtils.dip2px(210.0F)) {
                viewHolder.chooseImgCenter.setVisibility(View.VISIBLE);
                viewHolder.chooseImg.setVisibility(View.GONE);
                viewHolder.questionTvLayout.setVisibility(View.VISIBLE);
                viewHolder.questionRect.setVisibility(View.GONE);
                viewHolder.expandAllLayout.setVisibility(View.GONE);
                viewHolder.expandLayout.setVisibility(View.GONE);
                viewHolder.gradientDivider.setVisibility(View.GONE);

            } else {

                // readingFlag picks between expanded (full text plus the collapse control) and
                // collapsed (the rect plus the expand control); both use the side choose image and
                // hide the centred one, while short rows use only the centred one.
                if (info.readingFlag) {
                    viewHolder.gradientDivider.setVisibility(View.VISIBLE);
                    viewHolder.chooseImgCenter.setVisibility(View.GONE);
                    viewHolder.chooseImg.setVisibility(View.VISIBLE);
                    viewHolder.questionTvLayout.setVisibility(View.VISIBLE);
                    viewHolder.questionRect.setVisibility(View.GONE);
                    viewHolder.expandLayout.setVisibility(View.GONE);
                    viewHolder.expandAllLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.gradientDivider.setVisibility(View.VISIBLE);
                    viewHolder.chooseImgCenter.setVisibility(View.GONE);
                    viewHolder.chooseImg.setVisibility(View.VISIBLE);
                    viewHolder.questionTvLayout.setVisibility(View.GONE);
                    viewHolder.questionRect.setVisibility(View.VISIBLE);
                    viewHolder.expandLayout.setVisibility(View.VISIBLE);
                    viewHolder.expandAllLayout.setVisibility(View.GONE);
                }

            }
            // Both choose images mirror isAnswered because either one may be the visible one.
            if (info.isAnswered) {
                viewHolder.chooseImg.setSelected(true);
                viewHolder.chooseImgCenter.setSelected(true);
            } else {
                viewHolder.chooseImg.setSelected(false);
                viewHolder.chooseImgCenter.setSelected(false);
            }
            // Tapping flips this one question in both the service and isAnswered, then re-reads
            // the section count. The header toggle follows that count, e.g. removing the only
            // selected question puts the toggle back in its add state once the service reports 0.
            viewHolder.chooseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isAnswered) {
                        info.isAnswered = false;
                        homeworkService.removePreviewQuestionById(previewSectionInfo.sectionName, info.questionId);
                    } else {
                        info.isAnswered = true;
                        homeworkService.addPreviewQuestion(previewSectionInfo.sectionName, info);
                    }
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
                    if (homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) > 0) {
                        selectView.setSelected(true);
                        selectView.setText("移除");
                    } else {
                        selectView.setSelected(false);
                        selectView.setText("选入");
                    }
                    notifyDataSetChanged();
                }
            });

            // Same handling as the side image, for rows short enough to show the centred image.
            viewHolder.chooseImgCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isAnswered) {
                        info.isAnswered = false;
                        homeworkService.removePreviewQuestionById(previewSectionInfo.sectionName, info.questionId);
                    } else {
                        info.isAnswered = true;
                        homeworkService.addPreviewQuestion(previewSectionInfo.sectionName, info);
                    }
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
                    if (homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) > 0) {
                        selectView.setSelected(true);
                        selectView.setText("移除");
                    } else {
                        selectView.setSelected(false);
                        selectView.setText("选入");
                    }
                    notifyDataSetChanged();
                }
            });
            // Copies the question's fields into a MultiQuestionInfo with subject fixed to "1" and
            // opens the error feedback page with it under the "question" key.
            viewHolder.feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    MultiQuestionInfo errorQuestionInfo = new MultiQuestionInfo();
                    errorQuestionInfo.questionId = info.questionId;
                    errorQuestionInfo.question = info.question;
                    errorQuestionInfo.questionType = info.questionType;
                    errorQuestionInfo.subject = "1";
                    errorQuestionInfo.questionAnalysis = info.questionAnalysis;
                    bundle.putSerializable("question", errorQuestionInfo);
                    ErrorQuestionFeedbackFragment feedbackFragment = BaseUIFragment.newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                    feedbackFragment.setArguments(bundle);
                    showFragment(feedbackFragment);
                }
            });

            return convertView;
        }

    }

    /**
     * Holds a row's child views; getView stores it as the row's tag.
     */
    class ViewHolder {
        RelativeLayout questionRect;
        ImageView chooseImg;
        ImageView chooseImgCenter;
        QuestionTextView questionTv;
        QuestionTextView answerTv;
        TextView feedbackView;
        LinearLayout expandLayout;
        LinearLayout expandAllLayout;
        RelativeLayout questionTvLayout;
        View gradientDivider;

    }
}
