/*
 * Shows the question preview page for one holiday homework item. It inflates the pager layout with
 * no header views and fills the preview through ChHolidayHwPreviewAdapter. loadHomework stores the
 * item, fetches HomeworkService from the application context and asks it to load the questions
 * with the base loadQuestionListener. When showQuestions runs, the adapter is also given the
 * current homework.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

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

public class ChHolidayHWContentFragment extends HolidayHomeworkContentFragment {

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), R.layout.layout_holiday_preview_pager, null);
        return v;
    }

    @Override
    protected void initHeaderViews() {
    }

    @Override
    protected void initAdapter() {
        // The adapter starts with empty lists. showQuestions later casts it back, so it must stay
        // a ChHolidayHwPreviewAdapter.
        questionAdapter = new ChHolidayHwPreviewAdapter(getActivity(), new ArrayList<MultiQuestionInfo>(), new ArrayList<Integer>());
    }

    @Override
    public void loadHomework(int index, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
        this.homeWork = homeWork;
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.loadHolidayChQuestions(index, this.homeWork, loadQuestionListener);
    }

    @Override
    protected void showQuestions(List<MultiQuestionInfo> questionInfoList, List<Integer> rightStatus) {
        super.showQuestions(questionInfoList, rightStatus);
        ((ChHolidayHwPreviewAdapter) questionAdapter).setHomeWork(homeWork);
    }

    @Override
    public void showKnowledgeInfo() {
    }
}
