/*
 * Shows holiday homework questions for preview inside the holiday preview pager layout, reusing
 * the flow of the parent content fragment. loadHomework stores the homework, looks up
 * HomeworkService from the application context and asks it to load questions, passing the parent's
 * loadQuestionListener. The parent's showQuestions then fills the adapter created in initAdapter,
 * and this class afterwards hands the same homework to that adapter. Header views and knowledge
 * info are left empty here.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.science;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.HolidayHomeworkContentFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.holiday.en.EnHolidayHwPreviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 寒暑假作业的作业详情或内容回显页面
 *
 */

public class ScienceHolidayHwContentFragment extends HolidayHomeworkContentFragment {

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View mContentView = View.inflate(getActivity(), R.layout.layout_holiday_preview_pager, null);
        return mContentView;
    }

    @Override
    protected void initAdapter() {
        // Starts with empty question and score lists that showQuestions fills later; the cast in
        // showQuestions relies on this adapter type.
        questionAdapter = new EnHolidayHwPreviewAdapter(getActivity(), new ArrayList<MultiQuestionInfo>(), new ArrayList<Integer>());
    }

    @Override
    protected void initHeaderViews() {

    }

    @Override
    public void loadHomework(int from, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
        this.homeWork = homeWork;
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Results come back through loadQuestionListener, which leads on to showQuestions.
        homeworkService.loadHolidayMathQuestions(from, this.homeWork, loadQuestionListener);
    }

    @Override
    protected void showQuestions(List<MultiQuestionInfo> questions, List<Integer> scoreList) {
        super.showQuestions(questions, scoreList);
        ((EnHolidayHwPreviewAdapter) questionAdapter).setHomeWork(homeWork);
    }

    @Override
    protected void showKnowledgeInfo() {

    }

}
