/*
 * Previews the questions of one English holiday homework entry. loadHomework stores the entry and
 * asks the homework service for its questions. showQuestions passes the entry to the English
 * preview adapter after the base display. The knowledge info and header view steps are overridden
 * to do nothing.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.HolidayHomeworkContentFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

import java.util.ArrayList;
import java.util.List;

public class EnHolidayHwContentFragment extends HolidayHomeworkContentFragment {

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_holiday_preview_pager, null);
    }


    @Override
    protected void initAdapter() {
        // The English preview adapter starts with empty question and count lists.
        questionAdapter = new EnHolidayHwPreviewAdapter(getActivity(), new ArrayList<>(), new ArrayList<Integer>());
    }

    /**
     * 加载作业题目
     */
    @Override
    public void loadHomework(int n, OnlineHolidayHomeworkDetailInfo.HomeWork homeworkInfo) {
        homeWork = homeworkInfo;

        // The service is looked up from the application context on each load. The entry and n are
        // passed through, and results come back through loadQuestionListener.
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.loadHolidayQuestions(n, homeWork, loadQuestionListener);
    }

    @Override
    protected void showKnowledgeInfo() {
    }

    @Override
    protected void initHeaderViews() {
    }

    @Override
    protected void showQuestions(List<MultiQuestionInfo> questionInfoList, List<Integer> varietyNum) {
        // The adapter receives the current entry after the base display. The cast relies on
        // initAdapter having created an EnHolidayHwPreviewAdapter.
        super.showQuestions(questionInfoList, varietyNum);
        ((EnHolidayHwPreviewAdapter)questionAdapter).setHomeWork(homeWork);
    }
}
