/*
 * Lists one subject's holiday homework, lets the teacher check and delete entries, then posts the
 * remainder as an assignment or opens a preview. It works on two inherited lists: homeworkList is
 * the display list of a leading entry, period headers and works, and realHomeworkList holds only
 * the works. The select listener toggles an entry's checked flag and keeps selectedCount and the
 * delete label in step. Deleting rebuilds both lists and hands the new display list to the
 * adapter. buildHomeworkJson serializes only works still shown, and submitHomework sends that
 * text.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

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
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo.HomeWork;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.OnlineChVWPrewInfo.ChHomeWork;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChHolidayHomeworkListFragment extends HolidayHomeworkDetailFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService.init();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_sh_holiday, null);
    }

    @Override
    protected void setupList() {
        // Uses selectClickListener2, which casts each tapped entry to ChHomeWork, so every list
        // entry must be that type.
        adapter = new ChHolidayHomeworkListAdapter();
        adapter.setOnHomeworkItemClickListener(homeworkItemClickListener);
        adapter.setOnSelectClickListener(selectClickListener2);
        deleteButton.setOnClickListener(deleteClickListener);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The adapter holds this list reference, so any later reassignment of homeworkList must
        // call setHomeworkList again.
        adapter.setHomeworkList(homeworkList);
    }

    private OnBaseClickListener deleteClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.tv_delete:
                    // With nothing checked, a tap changes nothing.
                    if (selectedCount <= 0) {
                        return;
                    }

                    // Keeps every entry whose checked flag is false, in order; header rows stay
                    // unless they were toggled themselves.
                    ArrayList<HomeWork> outList = new ArrayList<>();
                    for (int i = 0; i < homeworkList.size(); i++) {
                        if (!homeworkList.get(i).checked) {
                            outList.add(homeworkList.get(i));
                        }
                    }

                    // Headers and the leading entry come from the no-arg constructor and have a
                    // null sectionName, which TextUtils.isEmpty treats as empty. So if only such
                    // rows remain, the screen closes instead of showing an empty list.
                    boolean isAllIn = true;
                    for (int i = 0; i < outList.size(); i++) {
                        if (!TextUtils.isEmpty(((ChHomeWork) outList.get(i)).sectionName)) {
                            isAllIn = false;
                            break;
                        }
                    }
                    if (isAllIn) {
                        finish();
                        return;
                    }

                    homeworkList = outList;

                    // Index 0 is kept unconditionally and is always present, because reaching this
                    // point means outList has at least one entry with a sectionName.
                    ArrayList<HomeWork> outList1 = new ArrayList<>();
                    outList1.add(homeworkList.get(0));
                    // Drops headers left without works: a header survives only if the next row is
                    // a work or a header of the same period. For example, [pre, H1, A, H2, H3, B]
                    // becomes [pre, H1, A, H3, B], and a trailing header is always dropped.
                    for (int i = 1; i < homeworkList.size(); i++) {
                        if (i == homeworkList.size() - 1) { //最后一个
                            if (((ChHomeWork) homeworkList.get(i)).periodName == null) { //不是分组标题
                                outList1.add(homeworkList.get(i));
                            }
                        } else {
                            if (((ChHomeWork) homeworkList.get(i)).periodName == null //当前不是分组标题
                                    || ((ChHomeWork) homeworkList.get(i + 1)).periodName == null //下一个不是分组标题
                                    || TextUtils.equals(((ChHomeWork) homeworkList.get(i)).periodName,
                                    ((ChHomeWork) homeworkList.get(i + 1)).periodName)) { //下一个和当前模块相同
                                outList1.add(homeworkList.get(i));
                            }
                        }
                    }

                    homeworkList = outList1;

                    // Filters the works to those still displayed and keeps their original order.
                    ArrayList<HomeWork> outList2 = new ArrayList<>();
                    for (int i = 0; i < realHomeworkList.size(); i++) {
                        if (homeworkList.contains(realHomeworkList.get(i))) {
                            outList2.add(realHomeworkList.get(i));
                        }
                    }
                    realHomeworkList = outList2;

                    adapter.setHomeworkList(homeworkList);
                    adapter.notifyDataSetChanged();

                    // selectedCount counts every checked entry in homeworkList, so checked headers
                    // are subtracted too.
                    holidayNum = holidayNum - selectedCount;
                    selectedCount = 0;
                    deleteButton.setText("删除");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Recounts the checked entries across the whole list after each toggle rather than adjusting
     * by one. The delete label shows the count in parentheses only when it is above zero.
     */
    protected HolidayHomeworkDetailAdapter.OnSelectClickListener selectClickListener2 = new HolidayHomeworkDetailAdapter.OnSelectClickListener() {

        @Override
        public void onSelectClick(HomeWork homeWork) {
            ((ChHomeWork) homeWork).checked = !((ChHomeWork) homeWork).checked;
            adapter.notifyDataSetChanged();

            int cnt = 0;
            for (HomeWork hw : homeworkList) {
                if (hw.checked) {
                    cnt++;
                }
            }

            selectedCount = cnt;
            if (cnt > 0) {
                deleteButton.setText("删除(" + cnt + ")");
            } else {
                deleteButton.setText("删除");
            }
        }
    };

    @Override
    protected BaseObject submitHomework() {
        // The JSON is kept in rebuildHomeworkJson as well as being sent, and the request result is
        // returned to the caller.
        rebuildHomeworkJson = buildHomeworkJson();

        ArrayList<KeyValuePair> param = OnlineServices.buildSummerHolidayAssignParams(subjectType, getClassIds(), startDate, rebuildHomeworkJson, endDate, liveLessonFlag);
        return new DataAcquirer<OnlineAssignWork>().post(OnlineServices.summerHolidayAssignPath(), param, new OnlineAssignWork());
    }

    @Override
    protected String buildHomeworkJson() {
        // Each displayed work becomes {courseSectionId, publishTime, questionIds}. The values are
        // taken from the first object of its questionList text, and questionIds is joined with
        // commas, so [11,12,13] gives "11,12,13". A work whose text does not parse, or whose array
        // is empty, hits the JSONException path and is left out. "questionIds" must be present as
        // an array.
        JSONArray questions = new JSONArray();
        for (int i = 0; i < realHomeworkList.size(); i++) {
            if (homeworkList.contains(realHomeworkList.get(i))) {
                try {
                    JSONArray arr = new JSONArray(((ChHomeWork) realHomeworkList.get(i)).questionListJson);
                    JSONObject qObject = arr.getJSONObject(0);
                    JSONObject paramObject = new JSONObject();
                    paramObject.put("courseSectionId", qObject.optString("courseSectionId"));
                    paramObject.put("publishTime", ((ChHomeWork) realHomeworkList.get(i)).pubTime);
                    String questionIds = new String();
                    for (int j = 0; j < qObject.optJSONArray("questionIds").length(); j++) {
                        questionIds = questionIds + qObject.optJSONArray("questionIds").optString(j);
                        if (j < qObject.optJSONArray("questionIds").length() - 1) {
                            questionIds = questionIds + ",";
                        }
                    }
                    paramObject.put("questionIds", questionIds);
                    questions.put(paramObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return questions.toString();
    }

    @Override
    protected void previewHomework() {
        // Writes into this fragment's own arguments bundle and passes the same bundle on, so
        // getArguments must not be null here.
        Bundle bundle = getArguments();
        bundle.putSerializable("class_item_list", classItemList);
        PreviewChHolidayHomeworkFragment fragment =
                (PreviewChHolidayHomeworkFragment) Fragment.instantiate(getActivity(), PreviewChHolidayHomeworkFragment.class.getName(), bundle);
        showFragment(fragment);
    }
}
