/*
 * Lists the English questions of one section for preview. Each row is rendered by QuestionFactory,
 * and question types 18, 19 and 20 use a voice view instead of the text view. A row's revise
 * button records that row's question and opens a popup with two options, remove and report. Remove
 * deletes the question from the section and tells HomeworkService the section changed. Report
 * opens an error feedback page built from the question. The back key dismisses an open popup.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.FeedbackInfo;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.FeedbackAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 英语题目预览
 */
public class EnPreviewBaseQuestionFragment extends BasePreviewFragmnet {

    protected HomeworkService homeworkService;
    private ListView questionList;
    private QuestionAdapter questionAdapter;
    /**
     * Set by a row's revise click just before the popup opens, and read by the popup's item click,
     * so it is null until the first tap.
     */
    private PreviewHomeworkQuestionInfo.PreviewQuestionInfo currentQuestion;

    private View popupView;
    private ListView modificationList;
    private PopupWindow popupWindow;
    private FeedbackAdapter feedbackAdapter;
    /**
     * Filled once in initPopup from feedbackOptions and handed to the popup's adapter.
     */
    private List<FeedbackInfo> feedbackItems = new ArrayList<>();
    private int screenHeight;
    /**
     * Assumed height of one popup row, used to estimate the popup's height before it is shown.
     */
    private int itemHeight;

    /**
     * handleFeedback acts on codes 0 (remove) and 4 (report), the same numbers given here.
     */
    private FeedbackInfo[] feedbackOptions = {
            new FeedbackInfo("移  除", 0, R.drawable.ic_preview_delete),
            new FeedbackInfo("报  错", 4, R.drawable.ic_preview_wrong),
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_preview_base_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        questionList = (ListView) view.findViewById(R.id.preview_base_list);
        // The adapter exists only when there are questions. initPopup runs either way, so the
        // popup is always built.
        if (previewSectionInfo != null && previewSectionInfo.questions != null && previewSectionInfo.questions.size() > 0) {
            questionAdapter = new QuestionAdapter(getActivity());
            questionAdapter.setItems(previewSectionInfo.questions);
            questionList.setAdapter(questionAdapter);
        } else {
            getEmptyView().showEmpty("", "暂无题目");
        }
        initPopup();
    }

    /**
     * 展示反馈选择
     */
    private void showPopup(View view){
        // Extra height added to the estimated popup height, on top of one itemHeight per option.
        int statusbarHeight = Const.DP_1 * 15;

        // Does nothing if initPopup has not run.
        if(popupWindow != null && feedbackAdapter != null){
            int[] location = new int[2];
            int[] listLocation = new int[2];
            view.getLocationOnScreen(location);
            questionList.getLocationInWindow(listLocation);

            // With two options the estimate is DP_1 × (15 + 2 × 35) = DP_1 × 85. emptyHeight is
            // the distance from the anchor's top to the list's bottom. For example, an anchor at
            // 950 with the list ending at 1000 leaves 50, which is less than the estimate, so the
            // popup opens above.
            int popupHeight = statusbarHeight + feedbackAdapter.getItems().size() * itemHeight;
            int emptyHeight = listLocation[1] + questionList.getHeight() - location[1];

            if(popupHeight > emptyHeight){//显示在上方
                // The background is switched to match whether the popup opens above or below the
                // anchor.
                modificationList.setBackgroundResource(R.drawable.bg_prview_modification_down);
                // A negative y offset of the popup height plus the anchor height puts it above the
                // anchor instead of below it.
                popupWindow.showAsDropDown(view, 0, -(popupHeight + view.getHeight()));
            } else { //显示在下方
                modificationList.setBackgroundResource(R.drawable.bg_prview_modification);
                popupWindow.showAsDropDown(view);
            }
        }
    }

    /**
     * 初始化弹框
     */
    private void initPopup(){
        // Screen height is stored here but not used by the shown placement logic.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        popupView = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);
        itemHeight = Const.DP_1 * 35;
        //获取弹窗实例
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with outside touch so that touches outside dismiss
        // the popup on platform versions that need a background for this.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());

        modificationList = (ListView) popupView.findViewById(R.id.preview_modification_list);
        feedbackAdapter = new FeedbackAdapter(getActivity());
        feedbackAdapter.setOnItemClickListener(new FeedbackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The current question is flagged selected for any option click, before the tag is
                // checked.
                currentQuestion.selected = true;
                // The clicked row's tag must be an Integer, and it is passed on as the option
                // code.
                if (view.getTag() != null && view.getTag() instanceof Integer) {
                    int position = (int) view.getTag();
                    handleFeedback(position, currentQuestion.questionId);
                }
                // The popup closes after every option click, whether or not a code was handled.
                popupWindow.dismiss();
            }
        });
        for (int i = 0; i < feedbackOptions.length; i++) {
            feedbackItems.add(feedbackOptions[i]);
        }
        feedbackAdapter.setItems(feedbackItems);
        modificationList.setAdapter(feedbackAdapter);
    }

    /**
     * 处理选项
     *
     * @param type       选项
     * @param questionId 当前题目
     */
    private void handleFeedback(int type, String questionId) {
        // Codes other than 0 and 4 do nothing.
        switch (type) {
            case 0: //移除
                BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.REMOVE_QUESTION, new HashMap<String, String>(), false);
                removeQuestion(questionId);
                break;
            case 4: //报错
                UmengUtils.onEvent(UmengUtils.bExerciseReviewError);
                Bundle params = new Bundle();
                // Copies the fields the feedback page needs into a MultiQuestionInfo. The subject
                // type is fixed to "2" on this English page.
                MultiQuestionInfo questionInfo = new MultiQuestionInfo();
                questionInfo.questionId = currentQuestion.questionId;
                questionInfo.content = currentQuestion.content;
                questionInfo.questionType = currentQuestion.questionType;
                questionInfo.subjectType = "2";
                questionInfo.extraData = currentQuestion.extraData;
                params.putSerializable("question", questionInfo);
                ErrorQuestionFeedbackFragment feedbackFragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                feedbackFragment.setArguments(params);
                showFragment(feedbackFragment);
                break;
        }
    }

    /**
     * 移除题目
     */
    private void removeQuestion(String questionId) {
        // The adapter is null when the section had no questions, and then nothing is removed.
        if (questionAdapter != null) {
            questionAdapter.removeById(questionId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open popup, but the event still goes to super, and super's result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class ViewHolder {
        public QuestionTextView questionView;
        public TextView reviseView;
        public TextView numberView;
        public VoiceView voiceView;
    }

    class QuestionAdapter extends SingleTypeAdapter<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_en_preview_base_item, null);
                convertView.setTag(holder);
                holder.questionView = (QuestionTextView) convertView.findViewById(R.id.qtv);
                holder.reviseView = (TextView) convertView.findViewById(R.id.tv_revise);
                holder.voiceView = (VoiceView) convertView.findViewById(R.id.ll_en_voice);
                holder.numberView = (TextView) convertView.findViewById(R.id.question_no);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PreviewHomeworkQuestionInfo.PreviewQuestionInfo question = (PreviewHomeworkQuestionInfo.PreviewQuestionInfo) getItem(position);

            // Rows are recycled, so the voice view is hidden first and shown again only for the
            // voice types.
            holder.voiceView.setVisibility(View.GONE);
            // Types 18, 19 and 20 number the row with "、", hide the text view and render into the
            // voice view. Other types use "." and the text view.
            if (question.questionType == 18 || question.questionType == 19 || question.questionType == 20) {
                holder.numberView.setText((position + 1) + "、");
                holder.questionView.setVisibility(View.GONE);
                holder.voiceView.setVisibility(View.VISIBLE);
                holder.voiceView.setCnContentColor(Color.parseColor("#9d9ea1"));
                QuestionFactory.dispatchQuestionWithSubView(question, holder.questionView, position + "", parent, holder.voiceView, null);
            } else {
                holder.numberView.setText((position + 1) + ".");
                holder.questionView.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(question, holder.questionView, position + "", parent, null, null);
            }

            holder.reviseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which row's question the popup acts on before showing it.
                    currentQuestion = question;
                    showPopup(v);
                }
            });

            return convertView;
        }

        /**
         * Looks up the first row whose questionId equals id, using TextUtils.equals so null ids
         * compare without throwing.
         */
        public void removeById(String id) {
            int position = 0;
            for (int i = 0; i < getCount(); i++) {
                PreviewHomeworkQuestionInfo.PreviewQuestionInfo questionInfo = (PreviewHomeworkQuestionInfo.PreviewQuestionInfo) getItem(i);
                if (TextUtils.equals(questionInfo.questionId, id)) {
                    position = i;
                    break;
                }
            }
            // Removes the question from the section's list, then passes the updated section to the
            // service and redraws the list.
            previewSectionInfo.questions.remove(position);
            homeworkService.notifyPreviewSectionCountChanged(previewSectionInfo);
            this.notifyDataSetChanged();
        }
    }
}
