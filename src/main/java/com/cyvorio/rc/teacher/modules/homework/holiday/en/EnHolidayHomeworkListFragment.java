/*
 * Drives the English holiday practice list screen that follows the customized setup screen. It
 * reads the selected classes from the arguments, shows the generated entries through
 * EnHolidayHomeworkListAdapter, and lets the teacher tick and delete entries. It then posts the
 * remaining entries as an assignment. homeworkList holds the displayed rows, including stage rows,
 * while realHomeworkList holds the actual homework entries. Deleting rewrites both lists, and
 * submitting sends only real entries that are still displayed. selectedCount, set by
 * selectListener, links ticking to deletion and to the holidayNum count.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnVWPrewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnHolidayHomeworkListFragment extends HolidayHomeworkDetailFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService.submit();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflates its own layout with no parent instead of calling the base method.
        return View.inflate(getContext(), R.layout.layout_holiday_homework_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("定制练习");
        submitButton.setText("立即布置");
        // The delete button uses this screen's own listener, defined below, for removing ticked
        // entries.
        deleteButton.setOnClickListener(deleteListener);
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        if (getArguments() != null) {
            //班级选择列表
            classItemList = (ArrayList) getArguments().getSerializable("class_item_list");
        }
    }

    private OnBaseClickListener deleteListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the delete button acts, and only when at least one entry is ticked.
            if(v.getId() ==R.id.tv_delete) {
                if (selectedCount > 0) {
                    // Keeps every unticked entry, stage rows included.
                    ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> tempList = new ArrayList<>();
                    for (int i = 0; i < homeworkList.size(); i++) {
                        if (!homeworkList.get(i).checked) {
                            tempList.add(homeworkList.get(i));
                        }
                    }

                    // If no kept entry has a non-empty name, the screen closes instead of showing
                    // the list. Both lists and holidayNum are then left as they were.
                    boolean allNoHomework = true;
                    for (int i = 0; i < tempList.size(); i++) {
                        if (!TextUtils.isEmpty(((OnlineEnVWPrewInfo.EnHomeWork)tempList.get(i)).name)) {
                            allNoHomework = false;
                            break;
                        }
                    }
                    if (allNoHomework) {
                        finish();
                        return;
                    } else {
                        homeworkList = tempList;
                    }

                    //修正两个阶段名相邻
                    ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> filterList = new ArrayList<>();
                    // The first row is always kept. A later row is kept when it or the next row
                    // has no stage name, or when both share one. The last row is kept only when it
                    // has no stage name. For example, [work1, Stage X, Stage Y, work2] becomes
                    // [work1, Stage Y, work2].
                    filterList.add(homeworkList.get(0));
                    for (int i = 1; i < homeworkList.size(); i++) {
                        if (i == homeworkList.size() - 1) {
                            //最后一项不是阶段名时才加入
                            if (((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i)).stageName == null) {
                                filterList.add(homeworkList.get(i));
                            }
                        } else if (((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i)).stageName == null || ((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i + 1)).stageName == null
                                || TextUtils.equals(((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i)).stageName, ((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i + 1)).stageName)) {
                            filterList.add(homeworkList.get(i));
                        }
                    }
                    homeworkList = filterList;

                    // 重新计算真实作业列表
                    ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> newList = new ArrayList<>();
                    // realHomeworkList keeps, in its own order, only the entries still in
                    // homeworkList. contains relies on the entries' equals.
                    for (int i = 0; i < realHomeworkList.size(); i++) {
                        if (homeworkList.contains(realHomeworkList.get(i))) {
                            newList.add(realHomeworkList.get(i));
                        }
                    }
                    realHomeworkList = newList;
                    adapter.setHomeworkList(homeworkList);
                    adapter.notifyDataSetChanged();
                    //更新作业次数
                    holidayNum = holidayNum - selectedCount;
                    selectedCount = 0;
                    deleteButton.setText("删除");
                }
            }
        }
    };

    @Override
    protected void setupList() {
        adapter = new EnHolidayHomeworkListAdapter();
        adapter.setOnHomeworkItemClickListener(homeworkItemClickListener);
        adapter.setOnSelectClickListener(selectListener);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setHomeworkList(homeworkList);
    }

    protected HolidayHomeworkDetailAdapter.OnSelectClickListener selectListener = new HolidayHomeworkDetailAdapter.OnSelectClickListener() {
        @Override
        public void onSelectClick(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
            OnlineEnVWPrewInfo.EnHomeWork enWork = (OnlineEnVWPrewInfo.EnHomeWork) homeWork;
            // Toggles the tapped entry, then recounts ticks over the whole homeworkList, so
            // selectedCount matches the list after each tap. With three ticks, the button reads
            // 删除(3).
            enWork.checked = !enWork.checked;
            adapter.notifyDataSetChanged();
            //选中的作业数量
            int count = 0;
            for (OnlineHolidayHomeworkDetailInfo.HomeWork work : homeworkList) {
                if (work.checked) {
                    count++;
                }
            }
            selectedCount = count;
            if (count > 0) {
                deleteButton.setText("删除(" + count + ")");
            } else {
                deleteButton.setText("删除");
            }
        }
    };

    @Override
    protected BaseObject submitHomework() {
        JSONArray array = new JSONArray();
        // Builds one JSON object per real entry still displayed, copying its fields under fixed
        // keys. An entry whose put throws is skipped after its stack trace is printed.
        for (int i = 0; i < realHomeworkList.size(); i++) {
            if (homeworkList.contains(realHomeworkList.get(i))) {
                JSONObject object = new JSONObject();
                try {
                    object.put("pubtime", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).pubTime);
                    object.put("publishDate", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).publishDate);
                    object.put("periodName", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).periodName);
                    object.put("questionList", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).questionList);
                    object.put("name", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).name);
                    object.put("questionPackId", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).questionPackId);
                    object.put("courseSectionId", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).courseSectionId);
                    object.put("relateType", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).relateType);
                    object.put("body", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).body);
                    object.put("level", ((OnlineEnVWPrewInfo.EnHomeWork)realHomeworkList.get(i)).level);

                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The JSON text is kept in rebuildHomeworkJson and posted with the subject, class ids,
        // date range and live-lesson flag. The response is parsed into OnlineAssignWork.
        rebuildHomeworkJson = array.toString();
        ArrayList<KeyValuePair> keyValuePairs = OnlineServices.buildSummerHolidayAssignParams(subjectType, getClassIds(), startDate, rebuildHomeworkJson, endDate, liveLessonFlag);
        return new DataAcquirer().post(OnlineServices.summerHolidayAssignPath(), keyValuePairs, new OnlineAssignWork());
    }

    @Override
    protected void previewHomework() {
        // Puts the class list back into the shared arguments, so the preview fragment built from
        // those arguments sees the same classes.
        getArguments().putSerializable("class_item_list", classItemList);
        final PreviewEnHolidayHomeworkFragment f = (PreviewEnHolidayHomeworkFragment) Fragment.instantiate(getActivity(), PreviewEnHolidayHomeworkFragment.class.getName(), getArguments());
        showFragment(f);
    }

}
