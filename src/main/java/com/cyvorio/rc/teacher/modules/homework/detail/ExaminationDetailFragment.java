/*
 * Shows result statistics for one exam, identified by the "EXTRA_INTENT_EXAM_ID" argument.
 * `loadData(1, 1)` fetches the detail through `onProcess` action 1, and `onGet` renders it by
 * status. Status 1 shows a placeholder row and schedules a reload for the start time. Status 2
 * lists submitted, in-progress and absent students and polls every minute. Status 3 shows grouped
 * results through `finishAdapter`, enables the title-bar action, and may offer a class report
 * link. `refreshHandler` re-runs the load, `onDestroyImpl` clears its pending messages, and the
 * finish adapter's callbacks open explanation dialogs or one student's detail.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.ExaminationDetailListAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.ExaminationFinishDetailListAdapter;
import com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.ExamLevelIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.dialog.ExamResitIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.exam.ExamSingleStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.ExaminationHeaderView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExaminationDetailFragment extends BaseUIFragment<UIFragmentHelper> implements
        ExaminationFinishDetailListAdapter.NoticeListener {
    /**
     * Bound by the framework annotation and null-checked before the header is added.
     */
    @AttachViewId(R.id.examination_list)
    private ListView listView;
    private LinearLayout panelLayout;
    private RelativeLayout bottomLayout;

    private ExaminationHeaderView headerView;
    private ExaminationDetailListAdapter detailAdapter;
    private ExaminationFinishDetailListAdapter finishAdapter;

    private String examId;
    /**
     * Stays -1 until the first successful load; `bottomClickListener` does nothing for any status
     * other than 1, 2 or 3.
     */
    private int status = -1;
    /**
     * Lets only the first `onPreAction` reach the base class, so repeated reloads from
     * `refreshHandler` do not run the base pre-action again.
     */
    private int preActionCount = 0;
    /**
     * Holds the latest successful response. Listeners read it at tap time, and `onFail` reads it
     * to decide whether to keep polling.
     */
    private OnlineExaminationDetailInfo examDetailInfo;
    private TextView buttonText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            examId = bundle.getString("EXTRA_INTENT_EXAM_ID");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_examination_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("结果统计");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setRightText(getString(R.string.examination_detail_exercise), bottomClickListener);
        panelLayout = view.findViewById(R.id.ll_Panel);
        bottomLayout = view.findViewById(R.id.rl_bottom);
        buttonText = view.findViewById(R.id.tv_btn);
        // The header is added before any adapter is set; `onGet` later swaps adapters under the
        // same header as the status changes.
        headerView = new ExaminationHeaderView(getActivity());
        if (listView != null) {
            listView.addHeaderView(headerView);
        }
        detailAdapter = new ExaminationDetailListAdapter(getActivity());
        finishAdapter = new ExaminationFinishDetailListAdapter(getActivity());
        // The finish adapter reports taps back through `onSubmitCountClick`, `onMakeupClick` and
        // `onItemClick` below.
        finishAdapter.setNoticeListener(this);
        loadData(1, 1);
    }

    @Override
    public void onPreAction(int action, int pageNo) {
        if (preActionCount == 0) {
            super.onPreAction(action, pageNo);
            preActionCount++;
        }
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... arrayParams) {
        if (action == 1) {
            String url = OnlineServices.getExaminationDetailUrl(examId);
            DataAcquirer<OnlineExaminationDetailInfo> dataAcquire = new DataAcquirer<OnlineExaminationDetailInfo>();
            return dataAcquire.get(url, new OnlineExaminationDetailInfo());
        }
        // Action 1 is the only request; any other action produces no result.
        return null;
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject object, Object... arrayParams) {
        super.onGet(action, pageNo, object, arrayParams);
        // The type check skips null or foreign results, leaving the current screen unchanged.
        if (action == 1 && object instanceof OnlineExaminationDetailInfo) {
            examDetailInfo = (OnlineExaminationDetailInfo) object;
            headerView.setData(examDetailInfo);
            // Copied so `bottomClickListener` can decide what to do without touching
            // `examDetailInfo`.
            status = examDetailInfo.status;
            if (examDetailInfo.status == 1) {
                panelLayout.setBackgroundResource(R.drawable.bg_exam_before);
                getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(false);
                listView.setDivider(null);
                listView.setAdapter(detailAdapter);
                // Before the start there are no students to show, so a single empty item drives
                // mode 1 of the adapter.
                detailAdapter.setViewMode(1);
                List<OnlineExaminationDetailInfo.ExaminationItem> list = new ArrayList<>();
                list.add(new OnlineExaminationDetailInfo.ExaminationItem());
                detailAdapter.setItems(list);
                if (System.currentTimeMillis() / 1000 < examDetailInfo.startTime) {
                    // reload once the exam has started
                    refreshHandler.sendEmptyMessageDelayed(1,
                            (examDetailInfo.startTime - System.currentTimeMillis() / 1000) * 1000);
                }
            } else if (examDetailInfo.status == 2) {
                panelLayout.setBackgroundColor(getResources().getColor(R.color.white));
                getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(false);
                // A plain obtained message has `what` 0. Each successful load in this state
                // schedules the next one, 60,000 ms later.
                refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(), 60 * 1000);

                // Rows are ordered submitted, then in progress, then absent. Null items are
                // skipped, and each kept item has its status label written onto it.
                List<OnlineExaminationDetailInfo.ExaminationItem> list = new ArrayList<>();
                if (examDetailInfo.submitStudentList != null && examDetailInfo.submitStudentList.size() > 0) {
                    int count = examDetailInfo.submitStudentList.size();
                    for (int i = 0; i < count; i++) {
                        OnlineExaminationDetailInfo.ExaminationItem item = examDetailInfo.submitStudentList.get(i);
                        if (item != null) {
                            item.statusText = "已交卷";
                            list.add(item);
                        }
                    }
                }

                if (examDetailInfo.doingStudentList != null && examDetailInfo.doingStudentList.size() > 0) {
                    int count = examDetailInfo.doingStudentList.size();
                    for (int i = 0; i < count; i++) {
                        OnlineExaminationDetailInfo.ExaminationItem item = examDetailInfo.doingStudentList.get(i);
                        if (item != null) {
                            item.statusText = "作答中";
                            list.add(item);
                        }
                    }
                }

                if (examDetailInfo.notInvolvedStudentList != null && examDetailInfo.notInvolvedStudentList.size() > 0) {
                    int count = examDetailInfo.notInvolvedStudentList.size();
                    for (int i = 0; i < count; i++) {
                        OnlineExaminationDetailInfo.ExaminationItem item = examDetailInfo.notInvolvedStudentList.get(i);
                        if (item != null) {
                            item.statusText = "未参与";
                            list.add(item);
                        }
                    }
                }

                listView.setAdapter(detailAdapter);
                detailAdapter.setViewMode(2);
                // The header text is formatted from the submitted count and the total count.
                detailAdapter.setHeaderText(String.format(getString(R.string.examination_submit_number), examDetailInfo.submitCount, examDetailInfo.totalCount));
                detailAdapter.setItems(list);

            } else if (examDetailInfo.status == 3) {
                // The report button appears only when the response has a report URL; its listener
                // logs an event with the exam id as "paperid" and opens the URL in a
                // `WebFragment`.
                if (!TextUtils.isEmpty(examDetailInfo.reportUrl)) {
                    buttonText.setText("查看班级报告");
                    bottomLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("paperid", examId);
                            BoxLogUtils.logEventWithParams("1127", map, false);
                            Bundle bundle = new Bundle();
                            bundle.putString(WebFragment.TITLE, "班级报告");
                            bundle.putString(WebFragment.WEBURL, examDetailInfo.reportUrl);
                            WebFragment fragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
                            showFragment(fragment);
                        }
                    };
                    buttonText.setOnClickListener(listener);
                }
                panelLayout.setBackgroundColor(getResources().getColor(R.color.white));
                getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(true);
                List<OnlineExaminationDetailInfo.ExaminationItem> list = new ArrayList<>();
                if (examDetailInfo.submitStudentList != null && examDetailInfo.submitStudentList.size() > 0) {
                    // Only the first item of each non-empty group gets a `groupTitle`, which marks
                    // where that group begins in the flat list.
                    examDetailInfo.submitStudentList.get(0).groupTitle = String.format(getString(R.string.examination_submit_number), examDetailInfo.submitCount, examDetailInfo.totalCount);
                    list.addAll(examDetailInfo.submitStudentList);
                }

                if (examDetailInfo.resitStudentList != null && examDetailInfo.resitStudentList.size() > 0) {
                    examDetailInfo.resitStudentList.get(0).groupTitle = String.format(getString(R.string.examination_resit_number), examDetailInfo.resitCount, examDetailInfo.totalCount);
                    list.addAll(examDetailInfo.resitStudentList);
                }

                if (examDetailInfo.notInvolvedStudentList != null && examDetailInfo.notInvolvedStudentList.size() > 0) {
                    examDetailInfo.notInvolvedStudentList.get(0).groupTitle = "未参与";
                    list.addAll(examDetailInfo.notInvolvedStudentList);
                }
                listView.setAdapter(finishAdapter);
                finishAdapter.setItems(list);
            }
        }
    }

    @Override
    public void onFail(int action, int pageNo, BaseObject object, Object... arrayParams) {
        super.onFail(action, pageNo, object, arrayParams);
        // Polling continues after a failure only if the last successful load showed status 2;
        // otherwise no reload is scheduled.
        if (examDetailInfo != null && examDetailInfo.status == 2) {
            // keep polling every minute while the exam is running
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(), 60 * 1000);
        }
        showContent();
        String errorInfo = ErrorManager.getInstance().getErrorHint(object.getRawResult(), object.getErrorDescription());
        ToastUtil.showToast(getActivity(), errorInfo);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (refreshHandler != null) {
            // Both message codes are removed: 0 for the one-minute polls and 1 for the start-time
            // reload, so no reload fires after destruction.
            refreshHandler.removeMessages(refreshHandler.obtainMessage().what);
            refreshHandler.removeMessages(1);
        }
    }

    /**
     * Every message, whatever its code, simply repeats the action-1 load.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadData(1, 1);
        }
    };

    private OnBaseClickListener bottomClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Before and during the exam the action only shows a toast. After the exam it opens
            // the analysis page with the submit count, with the exam id as "homework_id", and with
            // the subject type.
            if (status == 1 || status == 2) {
                ToastUtil.showToast(getActivity(), getString(R.string.examination_exercise_toast));

            } else if (status == 3) {
                UmengUtils.onEvent(UmengUtils.bMocktestDetail);
                if (examDetailInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("math_homework_type", 1);
                    bundle.putInt("submitNum", examDetailInfo.submitCount);
                    bundle.putString("homework_id", examId);
                    bundle.putString("subject_type", examDetailInfo.subjectType);
                    HomeworkAnalyzeFragment fragment = (HomeworkAnalyzeFragment) Fragment.instantiate(getActivity(),
                            HomeworkAnalyzeFragment.class.getName(), bundle);
                    showFragment(fragment);
                }
            }
        }
    };

    @Override
    public void onSubmitCountClick() {
        UmengUtils.onEvent(UmengUtils.bMocktestExplanation);
        // Both dialogs are shown over this fragment and record an analytics event first.
        ExamLevelIntroduceDialog dialog = FrameDialog.create(getActivity(), ExamLevelIntroduceDialog.class,
                35, null);
        dialog.show(ExaminationDetailFragment.this);
    }

    @Override
    public void onMakeupClick() {
        UmengUtils.onEvent(UmengUtils.bMocktestResitExplanation);
        ExamResitIntroduceDialog dialog = FrameDialog.create(getActivity(), ExamResitIntroduceDialog.class,
                35, null);
        dialog.show(ExaminationDetailFragment.this);
    }

    @Override
    public void onItemClick(OnlineExaminationDetailInfo.ExaminationItem item) {
        UmengUtils.onEvent(UmengUtils.bMocktestStudentDetail);
        // Copies this fragment's arguments, so the exam id is carried along, then adds the tapped
        // item and subject type. Items only exist after a successful load, so `examDetailInfo` is
        // set here.
        Bundle bundle = new Bundle(getArguments());
        bundle.putSerializable("info", item);
        bundle.putString("subject_type", examDetailInfo.subjectType);
        ExamSingleStudentDetailFragment fragment =
                BaseUIFragment.newFragment(getActivity(), ExamSingleStudentDetailFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }
}
