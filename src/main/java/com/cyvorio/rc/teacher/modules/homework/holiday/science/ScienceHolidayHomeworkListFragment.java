/*
 * Shows the generated practice list and lets the teacher check and delete entries, preview them
 * and assign them to the chosen classes. homeworkList is the display list, including stage titles,
 * and realHomeworkList holds the practices. Deleting filters both so that realHomeworkList keeps
 * only entries still displayed. submitHomework turns the remaining practices into JSON and posts
 * them with the subject, class ids and dates. The class list comes from the arguments under
 * "class_item_list", and previewHomework passes that bundle on to the preview page.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.science;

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
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.en.PreviewScienceHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 假期作业清单
 */
public class ScienceHolidayHomeworkListFragment extends HolidayHomeworkDetailFragment {

    /**
     * Acts only when selectedCount is positive; selectClickListener3 keeps that count up to date.
     */
    private OnBaseClickListener deleteClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view.getId() == R.id.tv_delete) {
                if (selectedCount > 0) {
                    ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> list = new ArrayList<>();
                    // Keeps every entry that is not checked, in its original order.
                    for (int i = 0; i < homeworkList.size(); i++) {
                        if (!homeworkList.get(i).checked) {
                            list.add(homeworkList.get(i));
                        }
                    }

                    // If no remaining entry has a non-empty name, only titles are left, so the
                    // page closes instead of showing an empty list.
                    boolean isAllWorkDeleted = true;
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty(((OnlineEnVWPrewInfo.EnHomeWork) list.get(i)).name)) {
                            isAllWorkDeleted = false;
                            break;
                        }
                    }
                    if (isAllWorkDeleted) {
                        finish();
                        return;
                    }

                    homeworkList = list;
                    ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> temp = new ArrayList<>();

                    // 去掉已没有作业的阶段标题
                    temp.add(homeworkList.get(0));
                    for (int i = 1; i < homeworkList.size(); i++) {

                        if (i == (homeworkList.size() - 1)) {
                            if (((OnlineEnVWPrewInfo.EnHomeWork) homeworkList.get(i)).stageName == null)
                                temp.add(homeworkList.get(i));
                        } else {
                            if (((OnlineEnVWPrewInfo.EnHomeWork) homeworkList.get(i)).stageName == null || ((OnlineEnVWPrewInfo.EnHomeWork) homeworkList.get(i + 1)).stageName == null
                                    || TextUtils.equals(((OnlineEnVWPrewInfo.EnHomeWork) homeworkList.get(i)).stageName, ((OnlineEnVWPrewInfo.EnHomeWork) homeworkList.get(i + 1)).stageName)) {
                                temp.add(homeworkList.get(i));
                            }
                        }


                    }
                    homeworkList = temp;
                    ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> temp1 = new ArrayList<>();
                    // Trims the practice list to entries still displayed. contains matches with
                    // equals, so it depends on the entries' equality.
                    for (int i = 0; i < realHomeworkList.size(); i++) {
                        if (homeworkList.contains(realHomeworkList.get(i)))
                            temp1.add(realHomeworkList.get(i));
                    }
                    realHomeworkList = temp1;
                    adapter.setHomeworkList(homeworkList);
                    adapter.notifyDataSetChanged();
                    // The practice total drops by the number deleted, then the selection count and
                    // button label are reset.
                    holidayNum = holidayNum - selectedCount;
                    selectedCount = 0;
                    deleteButton.setText("删除");
                }
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService.refreshBooks();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_holiday_homework_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("定制练习");
        submitButton.setText("立即布置");
        deleteButton.setOnClickListener(deleteClickListener);
    }

    @Override
    protected void initArguments() {
        super.initArguments();
        if (getArguments() != null) {
            // Reads the classes picked on the customized page under the same key that page wrote.
            classItemList = (ArrayList<ClassItem>) getArguments().getSerializable("class_item_list");
        }
    }

    @Override
    protected void setupList() {
        adapter = new ScienceHolidayHomeworkListAdapter();
        adapter.setOnHomeworkItemClickListener(homeworkItemClickListener);
        adapter.setOnSelectClickListener(selectClickListener3);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setHomeworkList(homeworkList);
    }

    /**
     * Toggles one entry's checked flag, then recounts checked entries across the whole display
     * list. The delete button shows the count, for example "删除(3)", and plain "删除" when none are
     * checked.
     */
    protected HolidayHomeworkDetailAdapter.OnSelectClickListener selectClickListener3 = new HolidayHomeworkDetailAdapter.OnSelectClickListener() {
        @Override
        public void onSelectClick(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            ((OnlineEnVWPrewInfo.EnHomeWork) homework).checked = !((OnlineEnVWPrewInfo.EnHomeWork) homework).checked;
            adapter.notifyDataSetChanged();
            int selectCount = 0;
            for (OnlineHolidayHomeworkDetailInfo.HomeWork home : homeworkList) {
                if (home.checked) {
                    selectCount++;
                }
            }
            selectedCount = selectCount;
            if (selectCount > 0) {
                deleteButton.setText("删除(" + selectCount + ")");
            } else {
                deleteButton.setText("删除");
            }
        }
    };

    @Override
    protected BaseObject submitHomework() {
        JSONArray rebuildArray = new JSONArray();
        // Only practices still shown are sent. An entry whose JSON building throws is logged and
        // left out while the rest still go.
        for (int i = 0; i < realHomeworkList.size(); i++) {
            if (homeworkList.contains(realHomeworkList.get(i))) {
                JSONObject object = new JSONObject();
                try {
                    object.put("pubtime", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).pubTime);
                    object.put("publishDate", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).publishDate);
                    object.put("periodName", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).periodName);
                    object.put("questionId", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).questionId);
                    object.put("name", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).name);

                    rebuildArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The JSON is kept in rebuildHomeworkJson and posted with subject, class ids, start and
        // end dates and a trailing 0, parsed into an OnlineAssignWork.
        rebuildHomeworkJson = rebuildArray.toString();
        ArrayList<KeyValuePair> params = OnlineServices.buildSummerHolidayAssignParams(subjectType, getClassIds(), startDate, rebuildHomeworkJson, endDate, 0);
        return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.summerHolidayAssignPath(), params, new OnlineAssignWork());
    }

    @Override
    protected void previewHomework() {
        // The preview page receives this page's own arguments bundle with the current class list
        // added.
        getArguments().putSerializable("class_item_list", classItemList);
        PreviewScienceHolidayHomeworkFragment previewHolidayHomeworkFragment = (PreviewScienceHolidayHomeworkFragment) Fragment.instantiate(getActivity(),
                PreviewScienceHolidayHomeworkFragment.class.getName(), getArguments());
        showFragment(previewHolidayHomeworkFragment);
    }
}
