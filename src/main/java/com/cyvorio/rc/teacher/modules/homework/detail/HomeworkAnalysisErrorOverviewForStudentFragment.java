/*
 * Shows one student's wrong answers for a single knowledge point of a homework and lets the
 * teacher step to the previous or next student. The arguments supply the students as a map from
 * position to item, plus the selected item. onCreateImpl finds the selected student's position,
 * and onViewCreatedImpl builds the header and list and starts the first load. Each load sends its
 * request through onProcess and gets its result in onGet or onFail. A click only records a pending
 * step in studentOffset, and onGet applies it to currentPosition once data arrives, so the shown
 * student changes only when a load succeeds.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewStudentInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkAnalysisErrorOverviewStudentAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 单个学生的错题情况，可切换上一个/下一个学生。
 */

public class HomeworkAnalysisErrorOverviewForStudentFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{

    private TextView nextStudentView;
    private TextView preStudentView;
    private ListView listView;

    private TextView nameView;
    private TextView errorCountView;
    private TextView titleView;
    private View headerView;

    private ImageView headerImage;

    private HomeworkAnalysisErrorOverviewStudentAdapter studentAdapter;

    private String knowPointName;
    private String homeworkId;
    private int knowPointId;
    private OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem selectedItem;
    /**
     * Keyed by position in the student list; loadStudent and the last-position check treat the
     * keys as running from 0 to size minus 1.
     */
    private HashMap<Integer, OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem> itemMap;
    /**
     * Key in itemMap of the student now shown; stays 0 when the selected student is not found in
     * the map.
     */
    private int currentPosition;
    /**
     * Step waiting for onGet to apply: -1 for previous, 1 for next, 0 for none.
     */
    private int studentOffset;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            knowPointName = bundle.getString("analysis_overview_know_point_name");
            homeworkId = bundle.getString("analysis_overview_homework_id");
            knowPointId = bundle.getInt("analysis_overview_know_point_id");
            selectedItem = (OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem) bundle
                    .getSerializable("analysis_overview_selected_info");
            itemMap = (HashMap<Integer, OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem>)
                    bundle.getSerializable("analysis_overview_info_list");
            // Matches by studentId; if no entry matches, currentPosition keeps its default of 0.
            if (selectedItem != null && itemMap != null) {
                for (Map.Entry<Integer, OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem> item
                        : itemMap.entrySet()) {
                    int position = item.getKey();
                    OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem errorOverviewItem = item.getValue();
                    if (selectedItem.studentId == errorOverviewItem.studentId) {
                        currentPosition = position;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_analysis_error_overview_student, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("学生答题情况");
        listView = (ListView) view.findViewById(R.id.list_view);
        preStudentView = (TextView) view.findViewById(R.id.txt_pre_student);
        nextStudentView = (TextView) view.findViewById(R.id.txt_next_student);

        preStudentView.setOnClickListener(this);
        nextStudentView.setOnClickListener(this);

        headerView = View.inflate(getActivity(), R.layout.homework_analysis_error_overview_student_item_header,
                null);
        titleView = (TextView) headerView.findViewById(R.id.txt_title);
        headerImage = (ImageView) headerView.findViewById(R.id.img_student_header);
        nameView = (TextView) headerView.findViewById(R.id.txt_name);
        errorCountView = (TextView) headerView.findViewById(R.id.txt_error_count);
        // Added before setAdapter, which older ListView versions require for header views, so the
        // name, photo and count scroll with the questions.
        listView.addHeaderView(headerView);
        titleView.setText(knowPointName);

        studentAdapter = new HomeworkAnalysisErrorOverviewStudentAdapter(getActivity());
        listView.setAdapter(studentAdapter);

        // Without a selected student nothing is requested and the list stays empty.
        if (selectedItem != null) {
            // The arguments after the load type reach onProcess as items in this order: studentId,
            // homeworkId, knowPointId.
            loadDefaultData(1, selectedItem.studentId, homeworkId, knowPointId);
        }
    }


    @Override
    public void onGet(int loadType, int type, BaseObject baseObject, Object... items) {
        if (baseObject != null) {
            OnlineHomeworkErrorOverviewStudentInfo info = (OnlineHomeworkErrorOverviewStudentInfo) baseObject;
            // Example: at position 3 a next click sets studentOffset to 1, so this moves
            // currentPosition to 4 and reads the name, photo and navigation state from
            // itemMap.get(4); the question list and its count come from the response.
            currentPosition = currentPosition + studentOffset;
            selectedItem = itemMap.get(currentPosition);
            nameView.setText(selectedItem.studentName);
            ImageUtil.displayRoundedImage(selectedItem.headPhoto, UIUtils.dip2px(20.0f), headerImage, R.drawable.rounded_rectangle_shape);
            errorCountView.setText("做错" + info.questionList.size() + "道");
            studentAdapter.setItems(info.questionList);
            // The size passed is the number of students in the map.
            updateNavigation(currentPosition, itemMap.size());
        }
        super.onGet(loadType, type, baseObject, items);
    }

    @Override
    public BaseObject onProcess(int loadType, int type, Object... items) {
        // The casts follow the order of the loadDefaultData arguments, so changing that call's
        // argument order breaks them.
        String url = OnlineServices.getErrorOverviewStudentUrl((int) items[0], (String) items[1], (int) items[2]);
        return new DataAcquirer<OnlineHomeworkErrorOverviewStudentInfo>().get(url, new
                OnlineHomeworkErrorOverviewStudentInfo());
    }

    @Override
    public void onFail(int loadType, int type, BaseObject baseObject, Object... items) {
        getUIFragmentHelper().getBoxLoadingView().setVisibility(View.GONE);
        ToastUtil.showToast(getActivity(), baseObject.getErrorDescription());
        // Dropping the pending step keeps currentPosition on the student still on screen.
        studentOffset = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_pre_student:
                // At the first student nothing is requested.
                if (currentPosition == 0) {
                    studentOffset = 0;
                    return;
                } else {
                    BoxLogUtils.logEvent("600421");
                    studentOffset = -1;
                    // Requests the neighbour's data; currentPosition itself moves only in onGet.
                    loadStudent(currentPosition + studentOffset);
                }
                break;
            case R.id.txt_next_student:
                // With a null itemMap this check fails and the else branch runs, but loadStudent
                // then requests nothing.
                if (itemMap != null && currentPosition == itemMap.size() - 1) {
                    studentOffset = 0;
                    // Same background that updateNavigation applies at the last position.
                    nextStudentView.setBackgroundColor(0xffdee3e6);
                    return;
                } else {
                    BoxLogUtils.logEvent("600422");
                    nextStudentView.setBackgroundColor(0xff01affe);
                    studentOffset = 1;
                    loadStudent(currentPosition + studentOffset);
                }
                break;
            default:
                break;
        }

    }


    /**
     * Resets both controls to the first colour, then changes the previous text colour at position
     * 0 and the next background at or past the last position; with a size of 1 both change.
     */
    public void updateNavigation(int position , int size) {
        nextStudentView.setBackgroundColor(0xff01affe);
        preStudentView.setTextColor(0xff01affe);
        if (position == 0) {
            preStudentView.setTextColor(0xffc0c4c9);
        }
        if (position >= size - 1) {
            nextStudentView.setBackgroundColor(0xffdee3e6);
        }
    }

    public void loadStudent(int pos){
         // Only the upper bound is checked; onClick returns at position 0 before a step of -1
         // could reach here.
         if (itemMap != null && itemMap.size() > pos) {
             loadDefaultData(1, itemMap.get(pos).studentId,
                     homeworkId,
                     knowPointId);
         }
    }
}
