/*
 * Shows the student list for an AI-checked homework under a header with the submitted and total
 * counts, and lets the teacher remind one student or the whole class. The data arrives as a
 * serialized OnlineHomeworkAIInfo argument in onCreateImpl, and onViewCreatedImpl builds the
 * header, adapter and click handlers from its submitInfo. A remind tap calls loadData with action
 * 2. onProcess builds and posts the urge request from those arguments, and onGet marks the
 * affected students with remindStatus 3, then refreshes their rows and the remind-all label.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkAIInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkUserListAdapter2;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

/**
 * onGet changes entries of aiInfo.submitInfo.users and then notifies the adapter that was given
 * that same list, so the list and the rows stay in step.
 */
public class HomeworkAiStudentListFragment2 extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.user_list)
    private RecyclerView userListView;

    private TextView submitCountView;
    private TextView totalStudentView;
    protected TextView remindAllView;
    protected ViewGroup remindAllLayout;

    protected View submitHeaderView;

    private OnlineHomeworkAIInfo aiInfo;

    private HomeworkUserListAdapter2 userListAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            // aiInfo is read only from the arguments, and onViewCreatedImpl dereferences it
            // without a check, so callers must pass it under the HomeworkAIInfo key.
            aiInfo = (OnlineHomeworkAIInfo) getArguments().getSerializable("HomeworkAIInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_ai_user_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A response without submit info has no students to list.
        if (aiInfo.submitInfo == null) {
            return;
        }

        // The header is added to the adapter, so it takes adapter position 0 and shifts every
        // student row by one; the notify calls in onGet allow for that offset.
        submitHeaderView = View.inflate(getActivity(), R.layout.layout_homework_ai_number_of_submit, null);
        submitCountView = (TextView) submitHeaderView.findViewById(R.id.homework_detail_submit);
        totalStudentView = (TextView) submitHeaderView.findViewById(R.id.homework_detail_total_student);
        remindAllView = (TextView) submitHeaderView.findViewById(R.id.homework_detail_remind_all);
        remindAllLayout = (ViewGroup) submitHeaderView.findViewById(R.id.homework_detail_remind_all_layout);

        // Appending an empty string turns the int count into text; for example, 12 submitted out
        // of 30 shows as 12 beside /30.
        submitCountView.setText(aiInfo.submitInfo.submitCount + "");
        totalStudentView.setText("/" + aiInfo.submitInfo.totalCount);

        userListAdapter = new HomeworkUserListAdapter2(R.layout.layout_homework_user_item, aiInfo.submitInfo.users);
        userListAdapter.addHeaderView(submitHeaderView);

        userListView.setLayoutManager(new LinearLayoutManager(getContext()));
        userListView.setAdapter(userListAdapter);

        userListAdapter.setOnUserClickListener(new HomeworkUserListAdapter2.OnUserClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only a student with a score of zero or more opens the wrong-question page for
                // that student. A negative score still logs the click below but opens nothing.
                if (userListAdapter.getItem(position).score >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("HomeWorkId", aiInfo.homeworkId);
                    bundle.putString("StudentId", userListAdapter.getItem(position).studentId);
                    HomeworkWrongQuestionFragment wrongQuestionFragment = BaseUIFragment.newFragment(getContext(), HomeworkWrongQuestionFragment.class);
                    wrongQuestionFragment.setArguments(bundle);
                    showFragment(wrongQuestionFragment);
                }
                BoxLogUtils.logEventWithParams("hzxx882", null, true);

            }

            @Override
            public void onRemindClick(int position) {
                // Action 2 with the student id and the data position; onProcess reads the id back
                // as params[0], and onGet reads the position as params[1].
                loadData(2, 2, userListAdapter.getItem(position).studentId, position);
            }
        });

        // A remindStatus of 0 or less keeps the remind-all layout hidden. A value of 1 or 2 makes
        // it clickable, and any other positive value shows the already-reminded label with no
        // click handler.
        if (aiInfo.submitInfo.remindStatus > 0) {
            remindAllLayout.setVisibility(View.VISIBLE);
            if (aiInfo.submitInfo.remindStatus == 1 || aiInfo.submitInfo.remindStatus == 2) {
                remindAllLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The literal all is the marker that onProcess and onGet test to take the
                        // whole-class branch, so no position argument is passed.
                        loadData(2, 2, "all");
                    }
                });
            } else {
                remindAllView.setText("已提醒");
            }
        }
    }

    @Override
    public BaseObject onProcess(int action, int msg, Object... params) {
        // Only action 2 is handled; any other action returns null.
        if (action == 2) {
            String url = OnlineServices.getHomeworkUrgeUrl();
            if ("all".equals((String) params[0])) {
                DataAcquirer dataAcquirer = new DataAcquirer<>();
                // The whole-class request sends an empty student id with the homework id, while
                // the branch below sends the tapped student's id.
                return dataAcquirer.post(url, OnlineServices.buildHomeworkStudentParams(aiInfo.homeworkId, ""), new BaseObject());

            } else {
                DataAcquirer dataAcquirer = new DataAcquirer<>();
                return dataAcquirer.post(url, OnlineServices.buildHomeworkStudentParams(aiInfo.homeworkId, (String) params[0]), new BaseObject());
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, int msg, BaseObject result, Object... params) {
        super.onGet(action, msg, result, params);
        if (action == 2) {
            if ("all".equals((String) params[0])) {
                // The label switches and the click listener is removed, so the whole-class request
                // cannot be sent again from this header.
                remindAllView.setText("已提醒");
                remindAllLayout.setOnClickListener(null);
                // Every student gets status 3, the value that refreshRemindStatus checks for.
                for (int i = 0; i < aiInfo.submitInfo.users.size(); i++) {
                    aiInfo.submitInfo.users.get(i).remindStatus = 3;
                }

                // The range starts at 1 to skip the header; with 30 students, rows 1 to 30 are
                // refreshed.
                userListAdapter.notifyItemRangeChanged(1, aiInfo.submitInfo.users.size());
            } else {
                // position is the data index from onRemindClick, so the matching adapter row is
                // position + 1 because of the header.
                int position = (int) params[1];
                aiInfo.submitInfo.users.get(position).remindStatus = 3;
                userListAdapter.notifyItemChanged(position + 1);
                // Checks whether this single reminder has completed the class, so the remind-all
                // label can switch as well.
                refreshRemindStatus();
            }
        }
    }

    /**
     * Sets the remind-all label once every student has status 3. The loop sets isAll false on any
     * other status, so an empty list counts as all reminded.
     */
    private void refreshRemindStatus() {
        boolean isAll = true;
        for (int i = 0; i < aiInfo.submitInfo.users.size(); i++) {
            if (aiInfo.submitInfo.users.get(i).remindStatus != 3) {
                isAll = false;
            }
        }
        if (isAll) {
            remindAllView.setText("已提醒");
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        e.printStackTrace();
    }
}
