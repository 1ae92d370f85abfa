/*
 * Shows and edits the Chinese summer-holiday homework list, then builds the request that assigns
 * it. The homework list drives the adapter, realHomeworkList keeps the items used for publishing,
 * and selectedCount tracks checked rows. Checking a row updates the delete button label. Deleting
 * drops the checked items, removes stage rows left with no homework, and trims realHomeworkList to
 * match. requestPublish turns each remaining item's question list into a JSON entry and posts it
 * with the holiday parameters. If nothing named remains after a delete, the screen closes instead.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.cn;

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
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.OnlineChVWPrewInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.PreviewChHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCoursePreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.SummerHolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChSummerHolidayHomeworkListFragment extends SummerHolidayInnerCoursePreviewFragment {

    /**
     * Starts loading homework data right after the base class has set up its state.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService.loadHomeworkData();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_summer_holiday_homework_detail, null);
    }

    @Override
    protected void initRecyclerView() {
        adapter = new ChHolidaySummerHomeworkListAdapter();
        adapter.setOnHomeworkItemClickListener(itemClickListener);
        adapter.setOnSelectClickListener(selectClickListener5);
        deleteView.setOnClickListener(deleteClickListener);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setHomeworks(holidayNum, homeworkList);
    }

    /**
     * Toggles one item's checked flag, redraws the list, and recounts checked items across the
     * whole homeworkList rather than adjusting the previous count.
     */
    protected SummerHolidayHomeworkDetailAdapter.OnSelectClickListener selectClickListener5 = new SummerHolidayHomeworkDetailAdapter.OnSelectClickListener() {
        @Override
        public void onSelect(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
            //点击选中
            OnlineChVWPrewInfo.ChHomeWork cwork = (OnlineChVWPrewInfo.ChHomeWork) homeWork;
            cwork.checked = !cwork.checked;
            adapter.notifyDataSetChanged();
            //计算选中的试卷数量
            int count = 0;
            for (OnlineHolidayHomeworkDetailInfo.HomeWork work : homeworkList) {
                if (work.checked) {
                    count++;
                }
            }
            // showEditMode reads selectedCount to decide whether a delete does anything.
            selectedCount = count;
            if (count > 0) {
                deleteView.setText("删除(" + count + ")");
            } else {
                deleteView.setText("删除");
            }
        }
    };

    private OnBaseClickListener deleteClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only clicks on the tv_delete view start the delete.
            if (v.getId() == R.id.tv_delete) {
                showEditMode();
            }
        }
    };

    /**
     * Does nothing while no item is checked; otherwise it keeps only unchecked items and either
     * closes the screen or rebuilds both lists.
     */
    private void showEditMode() {
        if (selectedCount > 0) {
            ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworks = new ArrayList<>();
            for (int i = 0; i < homeworkList.size(); i++) {
                if (!homeworkList.get(i).checked) {
                    homeworks.add(homeworkList.get(i));
                }
            }
            //如果剩余试卷名称均为空
            boolean isWorkEmpty = true;
            for (int i = 0; i < homeworks.size(); i++) {
                if (!TextUtils.isEmpty(((OnlineChVWPrewInfo.ChHomeWork) homeworks.get(i)).sectionName)) {
                    isWorkEmpty = false;
                    break;
                }
            }
            if (isWorkEmpty) {
                //如果试卷均为空，直接回退
                finish();
            }else {
                // Reaching this branch means at least one remaining item has a section name, so
                // the list is non-empty and get(0) below is valid.
                homeworkList = homeworks;
                //删除作业之后 重新排列homeworkList
                ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> temporary = new ArrayList<>();
                temporary.add(homeworkList.get(0));
                // Element 0 is always kept. A stage row is dropped when the next row is another
                // stage with a different period name, or when it is last. For example, [H, S1, h1,
                // S2, S3, h3] becomes [H, S1, h1, S3, h3], because S2 is followed directly by S3.
                for (int i = 1; i < homeworkList.size(); i++) {
                    if (i == homeworkList.size() - 1) {
                        if (((OnlineChVWPrewInfo.ChHomeWork) homeworkList.get(i)).periodName == null) {
                            temporary.add(homeworkList.get(i));
                        }
                    } else {
                        if (((OnlineChVWPrewInfo.ChHomeWork) homeworkList.get(i)).periodName == null || !(((OnlineChVWPrewInfo.ChHomeWork) homeworkList.get(i + 1)).periodName != null && !TextUtils.equals(((OnlineChVWPrewInfo.ChHomeWork) homeworkList.get(i)).periodName, ((OnlineChVWPrewInfo.ChHomeWork) homeworkList.get(i + 1)).periodName))) {
                            temporary.add(homeworkList.get(i));
                        }
                    }
                }
                homeworkList = temporary;
                //删除后重建realHomeworkList
                ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> listToReal = new ArrayList<>();
                // Keeps realHomeworkList in its original order but limits it to items that are
                // still in the rebuilt homeworkList, so requestPublish sees only surviving work.
                for (int i = 0; i < realHomeworkList.size(); i++) {
                    if (homeworkList.contains(realHomeworkList.get(i))) {
                        listToReal.add(realHomeworkList.get(i));
                    }
                }
                realHomeworkList = listToReal;
                // Subtracts the number of deleted items before the adapter is refreshed, which
                // keeps holidayNum matching the remaining homework.
                holidayNum = holidayNum - selectedCount;
                adapter.setHomeworks(holidayNum, homeworkList);
                adapter.notifyDataSetChanged();
                selectedCount = 0;
                deleteView.setText("删除");
                //退出编辑模式
                exitEditMode();
            }
        }
    }

    @Override
    protected BaseObject requestPublish() {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < realHomeworkList.size(); i++) {
            if (homeworkList.contains(realHomeworkList.get(i))) {
                try {
                    JSONArray arrJson = new JSONArray(((OnlineChVWPrewInfo.ChHomeWork) realHomeworkList.get(i)).questionListJson);
                    JSONObject oneJson = arrJson.getJSONObject(0);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("courseSectionId", oneJson.optString("courseSectionId"));
                    jsonObject.put("publishTime", ((OnlineChVWPrewInfo.ChHomeWork) realHomeworkList.get(i)).publishDate);
                    String qids = new String();
                    // Joins questionIds with commas and no trailing comma, e.g. ["a","b","c"]
                    // gives "a,b,c".
                    for (int j = 0; j < oneJson.optJSONArray("questionIds").length(); j++) {
                        qids += oneJson.optJSONArray("questionIds").optString(j);
                        if (j < oneJson.optJSONArray("questionIds").length() - 1) {
                            qids += ",";
                        }
                    }
                    jsonObject.put("questionIds", qids);
                    arr.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        rebuildHomeworkJson = arr.toString();

        ArrayList<KeyValuePair> mParams = OnlineServices.buildSummerHolidayAssignParams(subjectType, getClassNames(), holidayStartDate, rebuildHomeworkJson, holidayEndDate, publishType);
        return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.summerHolidayAssignPath(), mParams, new OnlineAssignWork());
    }

    @Override
    protected void openPreviewFragment() {
        // Adds classItemList to this fragment's own arguments and passes that same Bundle to the
        // preview fragment.
        getArguments().putSerializable("class_item_list", classItemList);

        showFragment((PreviewChHolidayHomeworkFragment) Fragment.instantiate(getActivity(), PreviewChHolidayHomeworkFragment.class.getName(), getArguments()));
    }
}
