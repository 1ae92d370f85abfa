/*
 * Shows the reading-homework overview as an inner list that scrolls with an outer header scroller.
 * onCreateImpl reads the homework and submit data from the arguments, and onViewCreatedImpl fills
 * a ReadingOverviewListAdapter with the submit data and attaches the list to whatever outer
 * scroller is known so far. A grid-cell click builds a bundle, including a reading number computed
 * from the group and cell positions, and opens WorkQuestionsDetailFragment with it.
 * setOuterScroller may come before or after the view exists.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.ReadingOverviewListAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

/**
 * 阅读作业总览
 */
public class QuestionReadingStatisticsFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {

    private InnerListView listView;
    protected OuterScroller outerScroller;
    protected int scrollerIndex;
    private OnlineReadingHomeworkSubmitInfo submitInfo;
    private ReadingOverviewListAdapter overviewAdapter;
    private OnlineHomeworkInfo.HomeworkItem homeworkItem;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        // Both objects come only from these argument keys; without arguments they stay null and
        // later calls on them throw.
        if (getArguments() != null) {
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("homework_detail");
            submitInfo = (OnlineReadingHomeworkSubmitInfo) getArguments().getSerializable("readingSubmitInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_work_question_grid, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (InnerListView) view.findViewById(R.id.listView);
        // Uses the outer scroller and index stored by any earlier setOuterScroller call, which may
        // still be null before one arrives.
        listView.attachOuterScroller(outerScroller, scrollerIndex);
        listView.setDividerHeight(0);
        overviewAdapter = new ReadingOverviewListAdapter(getActivity(), 1);
        listView.setAdapter(overviewAdapter);
        // submitInfo must be non-null here, so the fragment needs the readingSubmitInfo argument.
        overviewAdapter.setItems(submitInfo.overviewData);
        overviewAdapter.setOnGridItemClickListener(new ReadingOverviewListAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int i, int j) {
                Bundle bundle = new Bundle();
                bundle.putInt("submitNum", homeworkItem.submitNum);
                bundle.putString("homework_id", homeworkItem.homeworkId);
                bundle.putString("average_right_rate", homeworkItem.averageRightRate);  //平均正确率
                bundle.putString("subject_type", homeworkItem.subjectType);  //科目类型  1：语文
                // Each earlier group adds one plus its question count, then j + 2 is added; for i
                // = 1, j = 0 and a first group of 3 questions that is 1 + 3 + 0 + 2 = 6.
                int index = 0;
                for (int y = 0; y < i; y++) {
                    index++;
                    index = index + submitInfo.overviewData.get(y).questions.size();
                }
                index = index + j + 1 + 1;
                bundle.putInt("readingNo", index);
                bundle.putString("homework_question_type", homeworkItem.questionType);//题目的类型
                WorkQuestionsDetailFragment questionsDetailFragment = WorkQuestionsDetailFragment.newFragment(getActivity(), WorkQuestionsDetailFragment.class);
                questionsDetailFragment.setArguments(bundle);
                showFragment(questionsDetailFragment);
                if (TextUtils.equals(homeworkItem.subjectType, "1")) {
                    logClick("10029");
                }
            }
        });
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollerIndex) {
        // Repeating the same scroller and index does nothing; if the list view does not exist yet,
        // the values are only stored for onViewCreatedImpl.
        if (this.outerScroller == outerScroller && this.scrollerIndex == scrollerIndex)
            return;
        this.outerScroller = outerScroller;
        this.scrollerIndex = scrollerIndex;

        if (getInnerScroller() != null)
            getInnerScroller().attachOuterScroller(this.outerScroller, this.scrollerIndex);
    }

    public InnerScroller getInnerScroller() {
        return listView;
    }


    /**
     * Sends an event only for subjectType "1", with parameters built from the homework and
     * question types.
     */
    private void logClick(String logId) {
        if (TextUtils.equals(homeworkItem.subjectType, "1")) {
            BoxLogUtils.logEventWithParams(logId, BoxLogUtils.ChineseSubjectLog.buildParams(homeworkItem.homeworkType,homeworkItem.questionType), false);
        }
    }
}
