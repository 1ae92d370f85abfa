/*
 * Lists the questions of one reading section and shows a check icon for whether the section is
 * selected in HomeworkService. onCreateImpl reads the question info from the arguments, gets the
 * service from the activity and registers a selection listener. onViewCreatedImpl builds a
 * QuestionMathHeaderAdapter that is never attached to the list. It only creates and binds rows for
 * the inner QuestionAdapter. Clicks on the check icon call the service, and the listener and
 * refreshCheckState keep the icon in line with it. The callback listener handles only feedback, by
 * opening the error feedback screen.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;

public class ReadingQuestionFragment extends BaseUIFragment<UIFragmentHelper> {
    private TextView statusText;
    private ImageView checkIcon;
    private ListView questionList;
    private QuestionAdapter questionAdapter;
    private QuestionMathHeaderAdapter headerAdapter;
    /**
     * Read from the "question_info" argument in onCreateImpl; the arguments must be present.
     */
    private OnlineReadingQuestionInfo questionInfo;

    private HomeworkService homeworkService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        questionInfo = (OnlineReadingQuestionInfo) getArguments().getSerializable("question_info");
        homeworkService = (HomeworkService)getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnReadingSelectListener(selectListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_reading_question, null);
    }

    @Override
    public void onViewCreatedImpl(final View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        checkIcon = (ImageView) rootView.findViewById(R.id.iv_check);
        questionList = (ListView) rootView.findViewById(R.id.lv_question);
        // Receives the same questions list that QuestionAdapter gets, so a row position in the
        // list maps to the same question in both adapters.
        headerAdapter = new QuestionMathHeaderAdapter(getActivity(), questionInfo.questions, new ArrayList<Integer>());
        headerAdapter.setShowFeedback(true);
        headerAdapter.setCallbackListener(callbackListener);
        questionAdapter = new QuestionAdapter(getActivity());
        questionList.setAdapter(questionAdapter);
        questionAdapter.setItems(questionInfo.questions);
        statusText.setText("共" + questionInfo.questionCount + "题，预计" + questionInfo.estimatedMinutes + "分钟");
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // If the id is already selected, selectTab is called with it; otherwise
                // isReadingSelected is called, and a true result marks the root view as selected.
                // The icon itself is updated through refreshCheckState.
                if(homeworkService.isTabSelected(String.valueOf(questionInfo.questionId))){
                    homeworkService.selectTab(String.valueOf(questionInfo.questionId));
                }else{
                    if(homeworkService.isReadingSelected(String.valueOf(questionInfo.questionId), (OnlineSectionReadingInfo.ReadingInfo) null)){
                        rootView.setSelected(true);
                    }
                }
            }
        });
        // Sets the icon's initial state, before any selection event arrives.
        refreshCheckState();
    }

    private HomeworkService.OnReadingSelectListener selectListener = new HomeworkService.OnReadingSelectListener() {
        @Override
        public void onReadingSelected(int position) {
            // The position is ignored; the state is always read again from the service.
            refreshCheckState();
        }
    };

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removed when the view is destroyed, although it was added in onCreateImpl.
        homeworkService.removeOnReadingSelectListener(selectListener);
    }

    private void refreshCheckState(){
        // The check icon is selected exactly when the service reports the question id as selected.
        if(questionInfo!=null&&homeworkService!=null){
            if(homeworkService.isTabSelected(String.valueOf(questionInfo.questionId))){
                checkIcon.setSelected(true);
            }else{
                checkIcon.setSelected(false);
            }
        }
    }

    /**
     * Only onQuestionFeedback does anything; add, remove and click are left empty.
     */
    OnCallbackListener callbackListener = new OnCallbackListener() {
        @Override
        public void onQuestionAdd(MultiQuestionInfo questionInfo) {

        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo questionInfo) {

        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo questionInfo) {
            Bundle args = new Bundle();
            args.putSerializable("question", questionInfo);
            // Unlike the poetry screen, the subject type comes from the question, and the logging
            // flag is turned off.
            args.putString("subject_type", questionInfo.subjectType);
            args.putBoolean("do_assign_homework_log",false);
            ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }

        @Override
        public void onQuestionClick(MultiQuestionInfo multiQuestionInfo, View view) {

        }
    };

    /**
     * Holds the items for the ListView but creates and binds each row through headerAdapter.
     */
    class QuestionAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionMathHeaderAdapter.ItemHolder _ItemHolder = null;
            // A new view and its ItemHolder are made only when none is recycled; the holder is
            // kept in the view's tag, so recycled rows skip the lookup.
            if (convertView == null) {
                convertView = headerAdapter.createItemView();
                _ItemHolder = new QuestionMathHeaderAdapter.ItemHolder(convertView);
                convertView.setTag(_ItemHolder);
            } else {
                _ItemHolder = (QuestionMathHeaderAdapter.ItemHolder) convertView.getTag();
            }
            // Binds by position into headerAdapter's own list, which relies on both adapters
            // holding the same questions in the same order.
            headerAdapter.bindItemView(position, _ItemHolder, parent);
            return convertView;
        }

    }
}
