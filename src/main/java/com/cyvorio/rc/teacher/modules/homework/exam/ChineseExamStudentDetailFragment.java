/*
 * Shows one student's answers to a Chinese exam: a header with score, level, right rate and time
 * spent sits above a list of per-question details. onCreateViewImpl reads the arguments, and
 * onViewCreatedImpl fills the header from the passed exam item, then starts the fetch with
 * loadData(0, 1). onGet tags every fetched item with the subject type before it hands the list to
 * the adapter. Both onGet and onFail stop the pull-to-refresh spinner, and finish stops the audio
 * player.
 */
package com.cyvorio.rc.teacher.modules.homework.exam;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseExamDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生答题详情
 *
 */

public class ChineseExamStudentDetailFragment extends BaseUIFragment<UIFragmentHelper> {


    private String examId;

    /**
     * Summary row of the chosen student, passed as the serialized "info" argument. It supplies the
     * title name, the header values and the student id, so it must be set before onViewCreatedImpl
     * runs.
     */
    private OnlineExaminationDetailInfo.ExaminationItem examItem;

    private LoadMoreListView listView;

    private HomeworkMultiDetailAdapter adapter;

    private TextView scoreView;
    private TextView levelView;
    private TextView rightRateView;
    private TextView timeView;

    /**
     * Looked up from the app context and kept only so that finish can stop playback.
     */
    private PlayerBusService playerBus;

    /**
     * Read from the subject_type argument. It is given to the adapter and written into each
     * fetched item's status.
     */
    private String subjectType;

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
            subjectType = getArguments().getString("subject_type");
        }
        return View.inflate(getActivity(), R.layout.fragment_exam_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle(examItem.userName + "作答详情");

        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");


        View head = View.inflate(getActivity(), R.layout.layout_student_math_exam_detail_header, null);

        scoreView = (TextView) head.findViewById(R.id.tv_exam_score);
        levelView = (TextView) head.findViewById(R.id.tv_exam_level);
        rightRateView = (TextView) head.findViewById(R.id.tv_exam_right_rate);
        timeView = (TextView) head.findViewById(R.id.tv_exam_time);

        scoreView.setText(examItem.totalScore);
        levelView.setText(examItem.rate);
        // The rate string is parsed and then cast to int, which truncates: "87.5" becomes 87 and
        // shows as 正确率：87%.
        double rate = MathUtils.parseDouble(examItem.rightRate);
        rightRateView.setText("正确率：" + (int) rate + "%");
        timeView.setText("用时：" + DateUtils.formatDuration(examItem.spendTime));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        // Pull-to-refresh reloads with type 2, the only value that onPreAction treats specially.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDefaultData(2);
            }
        });

        listView = (LoadMoreListView) view.findViewById(R.id.homework_list);
        // The header is added before setAdapter, the order ListView requires on older Android
        // versions.
        listView.addHeaderView(head);

        adapter = new HomeworkMultiDetailAdapter(this, getActivity(), subjectType);

        listView.setAdapter(adapter);

        loadData(0, 1);

    }

    @Override
    public void onPreAction(final int action, final int type) {
        super.onPreAction(action, type);
        // showContent runs only for type 2, the swipe reload; the first load passes type 1.
        if (type == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int loadType, int action, Object... params) {
        // The URL pairs the exam id with this student's id, and the response is parsed as
        // OnlineChineseExamDetailInfo.
        String url = OnlineServices.getExamResultByStudentUrl(examId, examItem.studentId);
        return new DataAcquirer<OnlineChineseExamDetailInfo>().acquire(url, new OnlineChineseExamDetailInfo(), -1L);
    }

    @Override
    public void onGet(int loadType, int action, BaseObject baseObject) {
        super.onGet(loadType, action, baseObject);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // The details are copied into a new list, but it holds the same item objects, so the
        // status change below alters the fetched data itself.
        List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> obList = new ArrayList<>();
        obList.addAll(((OnlineChineseExamDetailInfo) baseObject).details);
        setSubjectForItems(obList, subjectType);

        adapter.setItems(obList);
    }

    /**
     * Overwrites the status of every item with the subject string, so any status sent by the
     * server is replaced. An empty list is left as it is.
     */
    private void setSubjectForItems(List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> obList, String subject) {
        for (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item : obList) {
            item.status = subject;

        }
    }

    @Override
    public void onFail(int loadType, int action, BaseObject baseObject) {
        // A failure only stops the spinner; the list keeps its previous items.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        // Playback stops after the base finish. Any exception from stop is printed and swallowed,
        // so closing is not interrupted.
        super.finish();
        releasePlayerBus();
    }

    /**
     * 释放播放器资源
     */
    private void releasePlayerBus() {
        try {
            if (playerBus != null) {
                playerBus.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
