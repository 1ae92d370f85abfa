/*
 * Lets a teacher choose who a class task reaches: the whole class, or a part made of chosen class
 * groups and/or a one-off list of picked students. The incoming choice arrives in the arguments
 * and the group list is fetched by onProcess from a URL built from the class id; onGet then shows
 * the groups and re-checks the ones already chosen. Row taps, the two range rows and the
 * temporary-student controls all edit four shared lists and the state of three check icons.
 * Tapping the done button checks the choice, hands the four lists to the range listener and closes
 * the fragment.
 */
package com.cyvorio.rc.teacher.modules.classgroup.layeringTeaching;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassLayeringInfo;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentListSelectFragment;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassLayeringFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Read from the arguments; classId drives both the group-list URL and the student picker, and
     * className becomes the title.
     */
    private String classId, className;

    /**
     * allCheck and partCheck act as a radio pair: every handler that selects one deselects the
     * other.
     */
    private ImageView allCheck;

    private ImageView partCheck;

    /**
     * Hidden until temporary students exist, so it cannot be toggled before any are picked.
     */
    private ImageView temporaryCheck;

    /**
     * Kept index-aligned with selectedGroupNames: entries are added together and removed at the
     * same index.
     */
    private ArrayList<String> selectedGroupIds = new ArrayList<>();

    private ArrayList<String> selectedGroupNames = new ArrayList<>();

    /**
     * Kept index-aligned with tempStudentNames; both are rebuilt together by the picker callback.
     */
    private ArrayList<String> tempStudentIds = new ArrayList<>();

    private ArrayList<String> tempStudentNames = new ArrayList<>();

    private ListView layeringList;

    private LayeringAdapter adapter;

    private TextView temporaryText;

    private OnSelectedRangeListener rangeListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // When arguments are present, all four list keys must be present too, since addAll is
        // given each list directly.
        if (getArguments() != null) {
            classId = getArguments().getString("class_id");
            className = getArguments().getString("class_name");
            selectedGroupIds.addAll(getArguments().getStringArrayList("selectedGroupIds"));
            selectedGroupNames.addAll(getArguments().getStringArrayList("selectedGroupNames"));
            tempStudentIds.addAll(getArguments().getStringArrayList("tempgroupStudentIds"));
            tempStudentNames.addAll(getArguments().getStringArrayList("tempgroupStudentNames"));
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_class_layering, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitle(className);
        TextView tvComplete = (TextView) view.findViewById(R.id.tv_btn);
        tvComplete.setText("完成");
        tvComplete.setOnClickListener(this);
        allCheck = (ImageView) view.findViewById(R.id.iv_check_all);
        partCheck = (ImageView) view.findViewById(R.id.iv_check_part);
        temporaryCheck = (ImageView) view.findViewById(R.id.iv_check_temporary);
        temporaryCheck.setVisibility(View.INVISIBLE);
        temporaryCheck.setOnClickListener(this);
        allCheck.setOnClickListener(this);
        view.findViewById(R.id.ll_part_student).setOnClickListener(this);
        view.findViewById(R.id.ll_all_student).setOnClickListener(this);
        view.findViewById(R.id.iv_select_temporary).setOnClickListener(this);
        temporaryText = (TextView) view.findViewById(R.id.tv_temporary);
        temporaryText.setOnClickListener(this);
        // The label's first line is six characters plus a newline, so offset 7 is where the grey,
        // 14dip second line begins.
        SpannableString tempText;
        if (tempStudentNames.isEmpty()) {
            tempText = new SpannableString("临时指定学生\n一次性分组");
            tempText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bfbfbf)),
                    7, tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tempText.setSpan(new AbsoluteSizeSpan(14, true),
                    7, tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // Names are joined with an ideographic comma; the spans start at length minus the
            // names' length, e.g. for names "A、B" the text is 14 chars long and the span covers 11
            // to 14.
            StringBuffer studentName = new StringBuffer();
            for (int i = 0; i < tempStudentNames.size(); i++) {
                if (i != 0) {
                    studentName.append("、");
                }
                studentName.append(tempStudentNames.get(i));
            }
            tempText = new SpannableString("临时指定学生 (" + tempStudentNames.size() + ")\n" + studentName.toString());
            tempText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bfbfbf)),
                    tempText.length() - studentName.length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tempText.setSpan(new AbsoluteSizeSpan(14, true),
                    tempText.length() - studentName.length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Existing temporary students arrive already chosen, so their check is shown and
            // selected.
            temporaryCheck.setVisibility(View.VISIBLE);
            temporaryCheck.setSelected(true);
        }
        temporaryText.setText(tempText);
        // No groups and no temporary students means the whole class; names are cleared too so they
        // cannot outlive their missing ids.
        if (tempStudentIds.isEmpty() && selectedGroupIds.isEmpty()) {
            selectedGroupNames.clear();
            allCheck.setSelected(true);
            partCheck.setSelected(false);
        } else {
            allCheck.setSelected(false);
            partCheck.setSelected(true);
        }
        layeringList = (ListView) view.findViewById(R.id.lv_layering);
        // Multiple-choice mode lets the ListView track each row's checked state, which getView
        // reads to draw the row's check icon.
        layeringList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new LayeringAdapter(getContext());
        layeringList.setAdapter(adapter);
        layeringList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Forces rows to redraw so their icons match the checked state the ListView has
                // already toggled for this tap.
                adapter.notifyDataSetChanged();
                OnlineClassLayeringInfo.ClassLayer classLayer = adapter.getItem(position);
                if (layeringList.isItemChecked(position)) {
                    // The contains check stops a second entry for a group id that is already
                    // present.
                    if (!selectedGroupIds.contains(classLayer.groupId)) {
                        selectedGroupIds.add(classLayer.groupId);
                        // keep the temporary-students entry at the end of the names
                        if (selectedGroupNames.contains("临时指定学生")) {
                            selectedGroupNames.add(selectedGroupNames.size() - 1, classLayer.groupName);
                        } else {
                            selectedGroupNames.add(classLayer.groupName);
                        }
                    }

                } else {
                    // Ids and names are removed at the same index, so two layers sharing a group
                    // name each keep their own entry.
                    int index = selectedGroupIds.indexOf(classLayer.groupId);
                    if (index >= 0) {
                        selectedGroupIds.remove(index);
                        selectedGroupNames.remove(index);
                    }
                }
                // Selecting anything moves the range to "part", but removing the last group does
                // not move it back to "all".
                if (!selectedGroupIds.isEmpty() || temporaryCheck.isSelected()) {
                    partCheck.setSelected(true);
                    allCheck.setSelected(false);
                }
            }
        });
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNo, Object... tag) {
        // Fetches the class's group list from the URL built from classId and returns it as the
        // load result.
        DataAcquirer<OnlineClassLayeringInfo> acquirer = new DataAcquirer<>();
        String url = OnlineServices.buildGroupListUrl(classId);
        OnlineClassLayeringInfo layeringInfo = acquirer.get(url, new OnlineClassLayeringInfo());
        return layeringInfo;
    }

    @Override
    public void onGet(int loadType, int pageNo, BaseObject result, Object... tag) {
        // The result is cast straight to OnlineClassLayeringInfo, the type onProcess returns.
        super.onGet(loadType, pageNo, result, tag);
        OnlineClassLayeringInfo layeringInfo = (OnlineClassLayeringInfo) result;
        adapter.setItems(layeringInfo.classLayers);
        // Runs after setItems so the positions line up with the new rows; groups whose ids are in
        // selectedGroupIds are checked again.
        for (int i = 0; i < adapter.getCount(); i++) {
            OnlineClassLayeringInfo.ClassLayer classLayer = adapter.getItem(i);
            if (selectedGroupIds.contains(classLayer.groupId)) {
                layeringList.setItemChecked(i, true);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn:
                // A "part" range with no group and no selected temporary students is rejected with
                // a dialog, and nothing is returned.
                if (partCheck.isSelected() && selectedGroupIds.isEmpty() && !temporaryCheck.isSelected()) {
                    DialogUtils.showMessageDialog(getActivity(), "请至少选择一个分组", "确定", "", null, new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int type) {
                            dialog.dismiss();
                        }
                    }).show(ClassLayeringFragment.this);
                    return;
                }
                // Temporary students whose check is off are dropped here, so the listener only
                // ever receives them when they are selected.
                if(!temporaryCheck.isSelected()){
                    tempStudentIds.clear();
                    tempStudentNames.clear();
                }
                // The listener gets the fragment's own lists, not copies; without a listener the
                // choice is dropped but the fragment still closes.
                if (rangeListener != null) {
                    rangeListener.onRangeSelected(selectedGroupIds, selectedGroupNames, tempStudentIds, tempStudentNames);
                }
                finish();
                break;
            case R.id.ll_part_student:
                allCheck.setSelected(false);
                partCheck.setSelected(true);
                break;
            // Resets to the whole class: every row is unchecked and the group lists are emptied.
            // The temporary students stay stored but deselected, so the done button clears them.
            case R.id.ll_all_student:
                allCheck.setSelected(true);
                partCheck.setSelected(false);
                for (int i = 0; i < adapter.getCount(); i++) {
                    layeringList.setItemChecked(i, false);
                }
                adapter.notifyDataSetChanged();
                temporaryCheck.setSelected(false);
                selectedGroupIds.clear();
                selectedGroupNames.clear();
                break;
            // Opens the student picker with the current temporary ids passed as the preselection.
            case R.id.iv_select_temporary:
                StudentListSelectFragment studentListSelectFragment =
                        newFragment(getContext(), StudentListSelectFragment.class);
                studentListSelectFragment.setSelectCallBack(new StudentListSelectFragment.StudentSelectCallBack() {
                    @Override
                    public void onStudentsSelected(ArrayList<StudentItem> studentSelectedList) {
                        StringBuffer stringBuffer = new StringBuffer();
                        tempStudentIds.clear();
                        tempStudentNames.clear();
                        for (int i = 0; i < studentSelectedList.size(); i++) {
                            if (i != 0) stringBuffer.append("、");
                            stringBuffer.append(studentSelectedList.get(i).userName);
                            tempStudentIds.add(studentSelectedList.get(i).studentId);
                            tempStudentNames.add(studentSelectedList.get(i).userName);
                        }
                        SpannableString tempText = new SpannableString("临时指定学生 (" + studentSelectedList.size() +
                                ")\n" + stringBuffer.toString());
                        tempText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bfbfbf)),
                                tempText.length() - stringBuffer.length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        tempText.setSpan(new AbsoluteSizeSpan(14, true),
                                tempText.length() - stringBuffer.length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        temporaryText.setText(tempText);
                        // An empty pick still shows and selects the temporary check, with a count
                        // of zero and an empty second line.
                        temporaryCheck.setVisibility(View.VISIBLE);
                        temporaryCheck.setSelected(true);
                        partCheck.setSelected(true);
                        allCheck.setSelected(false);
                    }
                });
                Bundle args = new Bundle();
                args.putString("class_id", classId);
                args.putString("student_list_title", "临时指定学生");
                args.putSerializable("selected_student_ids", tempStudentIds);
                studentListSelectFragment.setArguments(args);
                showFragment(studentListSelectFragment);
                break;
            // The icon and the label text share one toggle.
            case R.id.iv_check_temporary:
            case R.id.tv_temporary:
                // With no temporary students there is nothing to toggle, so the tap is ignored.
                if (tempStudentIds.isEmpty()) {
                    return;
                }
                temporaryCheck.setSelected(!temporaryCheck.isSelected());
                // Turning the temporary check off leaves the range on "part" if it was there.
                if (!selectedGroupIds.isEmpty() || temporaryCheck.isSelected()) {
                    partCheck.setSelected(true);
                    allCheck.setSelected(false);
                }
                break;
        }
    }

    /**
     * Draws each group as a two-line label, name with count above and the grey member names below,
     * and a check icon that mirrors the row's checked state.
     */
    class LayeringAdapter extends SingleTypeAdapter<OnlineClassLayeringInfo.ClassLayer> {

        public LayeringAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the inflated row and its looked-up views through the Holder tag; a new row is
            // inflated only when convertView is null.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.class_layering_item, null);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.detailText = (TextView) convertView.findViewById(R.id.tv_layering_detail);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The parent is cast to ListView because the checked state lives in the list, not in
            // the item.
            ListView listView = (ListView) parent;
            OnlineClassLayeringInfo.ClassLayer classLayer = getItem(position);
            holder.checkIcon.setSelected(listView.isItemChecked(position));
            StringBuffer studentName = new StringBuffer();
            for (int i = 0; i < classLayer.students.size(); i++) {
                if (i != 0) {
                    studentName.append("、");
                }
                studentName.append(classLayer.students.get(i).studentName);
            }
            // The count shown is the item's studentCount field, and the names come from its
            // students list, joined with an ideographic comma.
            SpannableString tempText = new SpannableString(classLayer.groupName + "(" + classLayer.studentCount + ")\n" + studentName.toString());
            tempText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_bfbfbf)),
                    tempText.length() - studentName.length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tempText.setSpan(new AbsoluteSizeSpan(14, true),
                    tempText.length() - studentName.length(), tempText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            holder.detailText.setText(tempText);
            return convertView;
        }

        /**
         * Caches the row's two views so recycled rows skip findViewById.
         */
        class Holder {
            ImageView checkIcon;

            TextView detailText;
        }
    }

    /**
     * Receives the final range; layerIds matches layerNames by index, and tempIds matches
     * tempNames by index. All four lists are empty for a whole-class choice.
     */
    public interface OnSelectedRangeListener {
        void onRangeSelected(List<String> layerIds, List<String> layerNames,
                             List<String> tempIds, List<String> tempNames);
    }

    /**
     * Must be set before the done button is tapped, since the choice is only delivered through
     * this listener.
     */
    public void setRangeListener(OnSelectedRangeListener listener) {
        rangeListener = listener;
    }
}
