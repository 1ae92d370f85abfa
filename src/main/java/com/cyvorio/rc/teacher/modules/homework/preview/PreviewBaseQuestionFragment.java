/*
 * Lists a preview section's questions with a section-wide add/remove toggle, a choose toggle on
 * questions of types other than 18, 19 and 20, and a feedback link. Selection is kept in the
 * HomeworkService and mirrored in each question's isAnswered flag. onViewCreatedImpl reads the
 * subject argument, sets a QuestionAdapter over the inherited previewSectionInfo.questions and
 * wires the header. The header toggle sets or clears every question; the per-row toggle adds or
 * removes one question by id and then recomputes the header from the service's count.
 * QuestionFactory draws each question, and the feedback link opens ErrorQuestionFeedbackFragment
 * with a copy of the question's fields.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;

public class PreviewBaseQuestionFragment extends BasePreviewFragmnet {

    /**
     * 明细listview
     */
    private ListView listView;
    /**
     * 题目总数
     */
    private TextView questionNumView;
    /**
     * 已选题
     */
    private TextView chooseQuestionView;
    /**
     * 选入或移除
     */
    private TextView selectView;
    /**
     * Made visible only when subject is "1"; in any other case it keeps the layout's own
     * visibility.
     */
    private RelativeLayout titleSelectLayout;
    QuestionAdapter adapter;
    /**
     * Set from the activity in onViewCreatedImpl; the count, add, remove, set and clear calls all
     * go through it, keyed by the section name.
     */
    public HomeworkService homeworkService = null;

    private String subject = "";

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_preview_base_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.preview_base_list);

        // A missing key leaves subject null, and "1".equals(null) is false, so the row stays as
        // laid out.
        if(getArguments() != null)
            subject = getArguments().getString("bundle_args_subject");
        titleSelectLayout = (RelativeLayout)view.findViewById(R.id.rl_title_select);
        if("1".equals(subject)){
            titleSelectLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleSelectLayout, View.VISIBLE);
        }
        questionNumView = (TextView)view.findViewById(R.id.tv_question_num);
        chooseQuestionView = (TextView)view.findViewById(R.id.tv_choose_question);
        selectView= (TextView)view.findViewById(R.id.tv_select);
        // Looked up by service name from the activity, so the activity must provide this service.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // A null section, null list or empty list shows the empty view and leaves adapter null; an
        // empty list still gets the header set up below.
        if(previewSectionInfo==null||previewSectionInfo.questions == null||previewSectionInfo.questions.size() <= 0){
            getEmptyView().showEmpty("","暂无题目");
        }else {
            adapter = new QuestionAdapter(getActivity());
            adapter.setItems(previewSectionInfo.questions);
            listView.setAdapter(adapter);
        }

        // The toggle starts on the add label ("选入"); the count check at the end may switch it to
        // remove ("移除").
        selectView.setSelected(false);
        selectView.setText("选入");

        // Without a section or question list only the empty view is shown.
        if(previewSectionInfo == null || previewSectionInfo.questions == null){
            questionNumView.setText("0");
            return;
        }
        // The total here is the number of top-level questions, not sub-questions.
        questionNumView.setText(previewSectionInfo.questions.size()+"");
        chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName)+"");
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // Selected means the section is in the homework. A tap then clears the service and
                // every flag. Otherwise every flag is set before setPreviewQuestions, so the list
                // handed over already carries isAnswered true, and the service's count is shown.
                if(selectView.isSelected()){
                    selectView.setSelected(false);
                    selectView.setText("选入");
                    homeworkService.clearPreviewType(previewSectionInfo.sectionName);
                    chooseQuestionView.setText("0");
                    for(int i = 0 ; i < previewSectionInfo.questions.size();i ++){
                        previewSectionInfo.questions.get(i).isAnswered = false;
                    }
                }else {
                    selectView.setSelected(true);
                    selectView.setText("移除");
                    for(int i = 0 ; i < previewSectionInfo.questions.size();i ++){
                        previewSectionInfo.questions.get(i).isAnswered = true;
                    }
                    homeworkService.setPreviewQuestions(previewSectionInfo.sectionName,previewSectionInfo.questions);
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName)+"");
                }
                // 列表为空时没有创建适配器
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Any non-zero count starts the toggle on remove, so 1 of 5 chosen already shows the
        // remove label.
        int chooseNum = homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName);
        if(chooseNum > 0){
            selectView.setSelected(true);
            selectView.setText("移除");
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById calls.
     */
    class  ViewHolder {
        public QuestionTextView questionView;
        public ImageView chooseImage;
        public TextView feedbackView;
        public TextView questionNoView;
        public VoiceView voiceView;
    }

    /**
     * Binds each question to a row; items are the section's own question list, so flag changes
     * show on the next redraw.
     */
    class  QuestionAdapter extends SingleTypeAdapter<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            if(view == null){
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.layout_preview_base_item, null);
                // Tagging before the lookups works because the tag holds the holder object itself,
                // and the lookups fill its fields afterwards.
                view.setTag(holder);
                holder.chooseImage = (ImageView) view.findViewById(R.id.choose_img);
                holder.questionView = (QuestionTextView) view.findViewById(R.id.qtv);
                holder.feedbackView = (TextView) view.findViewById(R.id.tv_feedback_r);
                holder.voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
                holder.questionNoView = (TextView)view.findViewById(R.id.question_no);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            final  PreviewHomeworkQuestionInfo.PreviewQuestionInfo questionInfo = getItem(position);
            // Hidden at the start of every bind so a recycled row that showed a voice question
            // does not keep it; the branch below shows it again when needed.
            holder.voiceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.voiceView, View.GONE);

            // Types 18, 19 and 20 are drawn through the VoiceView and numbered with "、" instead of
            // ".". They get no choose button, and its listener is cleared so a recycled row cannot
            // toggle selection.
            if(questionInfo.questionType == 18 || questionInfo.questionType == 19 || questionInfo.questionType == 20) {
                holder.questionNoView.setText((position+1)+"、");
                holder.questionView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.questionView, View.GONE);
                holder.voiceView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.voiceView, View.VISIBLE);
                holder.chooseImage.setVisibility(View.GONE);
                holder.chooseImage.setOnClickListener(null);
                holder.voiceView.setCnContentColor(Color.parseColor("#9d9ea1"));
                // The VoiceView is passed only in this branch; the other branch passes null in its
                // place.
                QuestionFactory.dispatchQuestionWithSubView(questionInfo, holder.questionView, "" + position, viewGroup,holder.voiceView,null);
            } else {
                holder.questionNoView.setText((position+1)+".");
                holder.questionView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.questionView, View.VISIBLE);
                holder.chooseImage.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(questionInfo, holder.questionView, "" + position, viewGroup,null,null);
                // The choose image's selected state mirrors isAnswered, which the header toggle
                // and this row's click both change.
                if (questionInfo.isAnswered) {
                    holder.chooseImage.setSelected(true);
                } else {
                    holder.chooseImage.setSelected(false);
                }

                holder.chooseImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Removal goes by questionId while addition passes the whole info object.
                        // The header count and label are then recomputed from the service, so the
                        // header shows remove as soon as one question is chosen.
                        if (questionInfo.isAnswered) {
                            questionInfo.isAnswered = false;
                            homeworkService.removePreviewQuestionById(previewSectionInfo.sectionName, questionInfo.questionId);
                        } else {
                            questionInfo.isAnswered = true;
                            homeworkService.addPreviewQuestion(previewSectionInfo.sectionName, questionInfo);
                        }

                        chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) + "");
                        if (homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) > 0) {
                            selectView.setSelected(true);
                            selectView.setText("移除");
                        } else {
                            selectView.setSelected(false);
                            selectView.setText("选入");
                        }
                        // Redraws all rows so each choose image matches its flag.
                        notifyDataSetChanged();
                    }
                });
            }
            holder.feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);

                    // Only the id, question text, type and analysis are copied into a new
                    // MultiQuestionInfo, with subject fixed to "1", and passed under the
                    // "question" key.
                    Bundle bundle = new Bundle();
                    MultiQuestionInfo questionInfo1 = new MultiQuestionInfo();
                    questionInfo1.questionId = questionInfo.questionId;
                    questionInfo1.question = questionInfo.question;
                    questionInfo1.questionType = questionInfo.questionType;
                    questionInfo1.subject = "1";
                    questionInfo1.questionAnalysis = questionInfo.questionAnalysis;
                    bundle.putSerializable("question", questionInfo1);
                    ErrorQuestionFeedbackFragment fragment = BaseUIFragment.newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            });
            return view;
        }
    }
}
