/*
 * Shows the generated English holiday homework for review, lets the teacher tick and delete items,
 * and publishes what remains. The base class loads the arguments, and this class adds the class
 * list; initRecyclerView installs the English adapter with selectClickListener4, which toggles an
 * item's checked flag and recounts selectedCount and the delete label. deleteSelectedHomework
 * rebuilds homeworkList, drops stage headings left without homework, filters realHomeworkList to
 * match and lowers holidayNum. requestPublish serialises the real homework still listed into JSON
 * and posts it with the classes, dates and publish type.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.en;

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
import com.cyvorio.rc.teacher.modules.homework.holiday.en.PreviewEnHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCoursePreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.SummerHolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnSummerHolidayHomeworkListFragment extends SummerHolidayInnerCoursePreviewFragment {

    /**
     * Acts only on clicks whose view id is tv_delete.
     */
    private OnBaseClickListener deleteClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view.getId() == R.id.tv_delete) {
                deleteSelectedHomework();
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService.refreshMathBasket();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_summer_holiday_homework_detail, null);
    }

    /**
     * Recounts every checked item after each toggle, so selectedCount always equals the number of
     * checked entries; the label shows the count only when it is above zero.
     */
    protected SummerHolidayHomeworkDetailAdapter.OnSelectClickListener selectClickListener4 = new SummerHolidayHomeworkDetailAdapter.OnSelectClickListener() {
        @Override
        public void onSelect(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            homework.checked = !homework.checked;
            adapter.notifyDataSetChanged();
            int count = 0;
            for (OnlineHolidayHomeworkDetailInfo.HomeWork item : homeworkList) {
                if (item.checked) {
                    count ++;
                }
            }
            selectedCount = count;
            if (count > 0) {
                deleteView.setText("\u5220\u9664(" + count + ")");
            } else {
                deleteView.setText("\u5220\u9664");
            }
        }
    };

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        deleteView.setOnClickListener(deleteClickListener);
    }

    @Override
    protected void loadArguments() {
        super.loadArguments();
        if (getArguments() != null) {
            // The cast is unchecked; an absent key leaves classItemList null.
            classItemList = (ArrayList) getArguments().getSerializable("class_item_list");
        }
    }

    @Override
    protected void initRecyclerView() {
        adapter = new EnSummerHolidayHomeworkListAdapter();
        adapter.setOnHomeworkItemClickListener(itemClickListener);
        adapter.setOnSelectClickListener(selectClickListener4);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter gets holidayNum and the list here; deleteSelectedHomework hands over both
        // again after it changes them.
        adapter.setHomeworks(holidayNum, homeworkList);
    }


    private void deleteSelectedHomework() {
        // With nothing ticked, deleting does nothing.
        if(selectedCount <= 0){
            return;
        }
        ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> newHomeworkList = new ArrayList<>();
        for (int i = 0; i < homeworkList.size(); i++) {
            if(!homeworkList.get(i).checked){
                newHomeworkList.add(homeworkList.get(i));
            }
        }

        // nothing with a name is left: close the page
        boolean noHomeworkLeft = true;
        // Entries whose name is null or empty don't count, so a list left with only unnamed rows
        // closes the page instead of being shown.
        for(int i=0; i<newHomeworkList.size(); i++){
            if(!TextUtils.isEmpty(((OnlineEnVWPrewInfo.EnHomeWork)newHomeworkList.get(i)).name)){
                noHomeworkLeft = false;
                break;
            }
        }

        if(noHomeworkLeft){
            finish();
            return;
        }

        homeworkList = newHomeworkList;
        // drop stage entries that are no longer followed by homework of their stage
        ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworkList2 = new ArrayList<>();
        // The first entry is always kept and the loop starts at 1. A stage entry (non-null
        // stageName) stays only if the next entry is homework or has the same stageName. Example:
        // [first, StageA, StageB, hw] drops StageA, because the next entry is StageB, and keeps
        // StageB. The last entry stays only if it is homework, so a trailing heading is dropped.
        homeworkList2.add(homeworkList.get(0));
        for(int i=1; i<homeworkList.size(); i++){
            if(i == homeworkList.size()-1){
                if(((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i)).stageName == null) {
                    homeworkList2.add(homeworkList.get(i));
                }
            }else if(((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i)).stageName == null
                    || ((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i+1)).stageName == null
                    || TextUtils.equals(((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i)).stageName, ((OnlineEnVWPrewInfo.EnHomeWork)homeworkList.get(i+1)).stageName)){
                homeworkList2.add(homeworkList.get(i));
            }
        }
        homeworkList = homeworkList2;
        ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> newRealHomeworkList = new ArrayList<>();
        for (int i = 0; i < realHomeworkList.size(); i++) {
            // Keeps only real homework that is still in the pruned list; contains matches by
            // equals.
            if(homeworkList.contains(realHomeworkList.get(i))){
                newRealHomeworkList.add(realHomeworkList.get(i));
            }
        }
        // holidayNum drops by the number of checked entries, and the count is then reset for the
        // next edit.
        holidayNum -= selectedCount;
        selectedCount = 0;
        realHomeworkList = newRealHomeworkList;
        adapter.setHomeworks(holidayNum, homeworkList);
        // The rebuilt list is handed over before the redraw, so the old rows don't show again.
        adapter.notifyDataSetChanged();
        deleteView.setText("\u5220\u9664");
        // Resets the label and leaves edit mode.
        exitEditMode();
    }

    @Override
    protected BaseObject requestPublish() {
        // Only real homework still in homeworkList is sent.
        JSONArray realArray = new JSONArray();
        for (int i = 0; i < realHomeworkList.size(); i++) {
            if(homeworkList.contains(realHomeworkList.get(i))){
                JSONObject realJson = new JSONObject();
                try {
                    realJson.put("pubtime", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).pubTime);
                    realJson.put("publishDate", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).publishDate);
                    realJson.put("periodName", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).periodName);
                    realJson.put("questionList", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).questionList);
                    realJson.put("name", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).name);
                    realJson.put("questionPackId", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).questionPackId);
                    realJson.put("courseSectionId", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).courseSectionId);
                    realJson.put("relateType", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).relateType);
                    realJson.put("body", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).body);
                    realJson.put("level", ((OnlineEnVWPrewInfo.EnHomeWork) realHomeworkList.get(i)).level);
                    realArray.put(realJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        // Stored on the field as well as sent in the params.
        rebuildHomeworkJson = realArray.toString();
        ArrayList<KeyValuePair> params = OnlineServices.buildSummerHolidayAssignParams(subjectType, getClassNames(),
                holidayStartDate, rebuildHomeworkJson, holidayEndDate, publishType);
        DataAcquirer<OnlineAssignWork> acquirer = new DataAcquirer<>();
        // Posts to the summer-holiday assign path and parses the reply into OnlineAssignWork.
        return acquirer.post(OnlineServices.summerHolidayAssignPath(), params, new OnlineAssignWork());
    }

    @Override
    protected void openPreviewFragment() {
        // Writes the current class list back into the same bundle before the preview fragment is
        // built from it.
        getArguments().putSerializable("class_item_list", classItemList);
        PreviewEnHolidayHomeworkFragment fragment = (PreviewEnHolidayHomeworkFragment) Fragment.instantiate(getActivity(), PreviewEnHolidayHomeworkFragment.class.getName(), getArguments());
        showFragment(fragment);
    }
}
