/*
 * Shows one student's answers to an English exam, with a summary header above a list of questions.
 * The passed exam item supplies only the title name and the student id. The header values come
 * from the fetched result in bindDetail. onProcess fetches OnlineEngExamStudentDetailInfo for this
 * exam and student. onGet stops the refresh spinner and binds the result, while onFail only stops
 * the spinner.
 */
package com.cyvorio.rc.teacher.modules.homework.exam;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngExamStudentDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class EngExamStudentDetailFragment extends BaseUIFragment<UIFragmentHelper>{
    private String examId;

    /**
     * Serialized "info" argument. It must be set before onViewCreatedImpl, which reads its
     * userName for the title.
     */
    private OnlineExaminationDetailInfo.ExaminationItem examItem;

    private ListView listView;

    private HomeworkMultiDetailAdapter adapter;

    private TextView scoreView;
    private TextView levelView;
    private TextView rightRateView;
    private TextView timeView;

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            examId = getArguments().getString("EXTRA_INTENT_EXAM_ID");
            examItem = (OnlineExaminationDetailInfo.ExaminationItem) getArguments().getSerializable("info");
        }
        return View.inflate(getActivity(), R.layout.fragment_eng_exam_student_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle(examItem.userName + "作答详情");

        View head = View.inflate(getActivity(), R.layout.header_student_eng_exam_student_detail, null);

        scoreView = (TextView) head.findViewById(R.id.tv_exam_score);
        levelView = (TextView) head.findViewById(R.id.tv_exam_level);
        rightRateView = (TextView) head.findViewById(R.id.tv_exam_right_rate);
        timeView = (TextView) head.findViewById(R.id.tv_exam_time);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe reloads use type 2, for which onPreAction calls showContent.
                loadDefaultData(2);
            }
        });

        listView = (ListView) view.findViewById(R.id.homework_list);
        listView.addHeaderView(head);
        // The subject type is fixed to "2" here instead of being read from the arguments.
        adapter = new HomeworkMultiDetailAdapter(this, getActivity(), "2");
        listView.setAdapter(adapter);

        loadData(0, 1);

    }

    @Override
    public void onPreAction(final int action, final int type) {
        super.onPreAction(action, type);
        if (type == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int loadType, int action, Object... params) {
        String url = OnlineServices.getExamResultByStudentUrl(examId, examItem.studentId);
        return new DataAcquirer<OnlineEngExamStudentDetailInfo>().acquire(url, new OnlineEngExamStudentDetailInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int action, BaseObject baseObject) {
        super.onGet(loadType, action, baseObject);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        bindDetail(((OnlineEngExamStudentDetailInfo) baseObject));
    }

    /**
     * 填充数据
     */
    private void bindDetail(OnlineEngExamStudentDetailInfo info) {
        // A null result returns early, which leaves the header empty and the list as it was.
        if (null == info) {
            return;
        }
        // Appending "" turns the score into text before setText.
        scoreView.setText(info.totalScore + "");
        levelView.setText(info.rate);
        // The right rate is formatted but then hidden, and the visibility change is also reported
        // to VdsAgent.
        rightRateView.setText("正确率：" + info.rightRate + "%");
        rightRateView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rightRateView, View.GONE);
        // The 用时 label uses answerTime from the result, not spendTime from the passed item.
        timeView.setText("用时：" + DateUtils.formatDuration(info.answerTime));
        // The question list from the result replaces the adapter's items.
        adapter.setItems(info.questions);
    }

    @Override
    public void onFail(int loadType, int action, BaseObject baseObject) {
        // A failure only clears the spinner; earlier data stays on screen.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

}
