/*
 * Shows a class's student groups, lets the teacher create or edit a group in
 * ClassLayeringEditFragment, and deletes several groups at once. Action 1 fetches the list through
 * onProcess, and onGet stores it in groupListInfo. refreshViews, the adapter and the edit
 * callbacks all read and change that object in place. A title-bar button flips a shared mode
 * between normal and delete. In delete mode, row taps collect groups in selectedGroups, and the
 * bottom button, after a confirm dialog, runs action 2, which posts their ids and then removes
 * them from the local list.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineGroupListInfo;
import com.cyvorio.rc.teacher.modules.beans.StudentGroupItem;
import com.cyvorio.rc.teacher.modules.classgroup.layeringTeaching.ClassLayeringEditFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 学生分组列表
 */
public class StudentGroupListFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Read from the "class_info" argument; its classId is used for every request and for every
     * edit screen opened from here.
     */
    private ClassItem classItem;
    /**
     * Null until the first list load finishes; while it is null, refreshViews and the new-group
     * click do nothing.
     */
    private OnlineGroupListInfo groupListInfo;

    private View emptyLayout;
    private TextView emptyNewGroupButton;
    private View dataLayout;
    private TextView groupCountText;
    private TextView newGroupButton;
    /**
     * Shown over the disabled new-group button when the group limit is reached. It shares this
     * fragment's click handler, so a tap still reaches the limit check and toast in onClick, which
     * a disabled button would not deliver.
     */
    private View fakeNewGroupButton;
    private ListView groupListView;
    private TextView deleteButton;

    private GroupListAdapter groupListAdapter;
    /**
     * Groups ticked in delete mode, in tap order. The title-bar delete action creates it lazily,
     * and that must happen before switchMode runs its normal-mode branch, which clears this list.
     */
    private ArrayList<StudentGroupItem> selectedGroups;

    /**
     * Fragment-level mode that switchMode flips and copies into the adapter; its values come from
     * Mode.
     */
    private int mode = Mode.NORMAL;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            classItem = (ClassItem) getArguments().getSerializable("class_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_student_group_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("学生分组");
        getUIFragmentHelper().getBoxTitleBar().setRightTextColor(getResources().getColor(R.color.color_8f969e));


        emptyLayout = view.findViewById(R.id.ll_empty_layout);
        emptyNewGroupButton = (TextView) view.findViewById(R.id.empty_new_group);
        dataLayout = view.findViewById(R.id.ll_data_layout);
        groupCountText = (TextView) view.findViewById(R.id.tv_group_count);
        newGroupButton = (TextView) view.findViewById(R.id.tv_new_group);
        fakeNewGroupButton = view.findViewById(R.id.fake_btn_new_group);
        groupListView = (ListView) view.findViewById(R.id.lv_group_list);
        deleteButton = (TextView) view.findViewById(R.id.tv_bottom_btn);
        deleteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_red_gray));
        deleteButton.setOnClickListener(this);
        deleteButton.setVisibility(View.GONE);

        groupListAdapter = new GroupListAdapter(getActivity(), this);
        groupListView.setAdapter(groupListAdapter);

        emptyNewGroupButton.setOnClickListener(this);
        newGroupButton.setOnClickListener(this);
        fakeNewGroupButton.setOnClickListener(this);
        // Paired with the fetchInvitePop call in onDestroyImpl.
        DialogManager.getInstance().setInvitePopCode("mathCheckGroupHomework");
        // Starts action 1, the group list; its request is built in onProcess and its result is
        // applied in onGet.
        loadData(1, 1);
    }


    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {
        if (action == 1) {
            String url = OnlineServices.buildGroupListUrl(classItem.classId);
            OnlineGroupListInfo info = new OnlineGroupListInfo();
            return new DataAcquirer<OnlineGroupListInfo>().get(url, info);
        } else if (action == 2) {
            String url = OnlineServices.buildDeleteGroupUrl();
            ArrayList<KeyValuePair> postData = OnlineServices.createGroupIdsParams(buildGroupIdsJson());
            return (new DataAcquirer<BaseObject>()).post(url, postData, new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject baseObject, Object... params) {
        super.onGet(action, pageNo, baseObject, params);
        if (action == 1) {
            groupListInfo = (OnlineGroupListInfo) baseObject;
            refreshViews();
        } else if (action == 2) {
            //删除分组
            BoxLogUtils.logEvent("903");
            if (selectedGroups != null) {
                groupListInfo.groupList.removeAll(selectedGroups);
            }
            groupListAdapter.setItems(groupListInfo.groupList);
            // Passed the current delete mode, so it flips back to normal, unticking rows and
            // hiding the delete button.
            switchMode(mode);
            refreshViews();
        }

        if (groupCountListener != null) {
            groupCountListener.onGroupCountChanged(groupListInfo.groupList.size());
        }
    }

    /**
     * Chooses the empty layout or the list layout from groupListInfo. At the limit, e.g. 10 groups
     * with maxGroupCount 10, the button reads "新建分组(最多10组)", is disabled and the fake button
     * covers it; below the limit it is re-enabled. With no groups, the title-bar delete action is
     * removed.
     */
    private void refreshViews() {
        if (groupListInfo != null) {
            if (groupListInfo.groupList.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
                groupListAdapter.setItems(groupListInfo.groupList);

                if (groupListInfo.groupList.size() == groupListInfo.maxGroupCount) {
                    newGroupButton.setText("新建分组(最多" + groupListInfo.maxGroupCount + "组)");
                    newGroupButton.setEnabled(false);
                    fakeNewGroupButton.setVisibility(View.VISIBLE);
                } else {
                    newGroupButton.setText("新建分组");
                    newGroupButton.setEnabled(true);
                    fakeNewGroupButton.setVisibility(View.GONE);
                }
                groupCountText.setText("已有分组 (" + groupListInfo.groupList.size() + ")");
                getUIFragmentHelper().getBoxTitleBar().setRightText("删除分组", deleteModeClickListener);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                getUIFragmentHelper().getBoxTitleBar().setRightText("", null);
            }
        }
    }

    /**
     * Title-bar action that toggles delete mode. switchMode is passed the current mode and inverts
     * it, so afterwards mode holds the new mode, and event 902 is logged only on entering delete
     * mode.
     */
    private View.OnClickListener deleteModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedGroups == null) {
                selectedGroups = new ArrayList<>();
            }
            switchMode(mode);
            if (mode == Mode.DELETE) {
                BoxLogUtils.logEvent("902");
            }
        }
    };

    /**
     * Sets the mode to the opposite of the given one with mode ^ 1, which relies on NORMAL being 0
     * and DELETE being 1. Entering delete mode disables both the delete button (until a row is
     * ticked) and the new-group button. Leaving it unticks every row, empties selectedGroups and
     * re-enables new-group only while the count is under maxGroupCount.
     */
    protected void switchMode(int mode) {
        this.mode = (mode ^ 1);
        if (this.mode == Mode.DELETE) {
            getUIFragmentHelper().getBoxTitleBar().setRightText("取消");
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setText("删除");
            deleteButton.setEnabled(false);
            newGroupButton.setEnabled(false);
        } else {
            getUIFragmentHelper().getBoxTitleBar().setRightText("删除分组");
            groupListAdapter.clearSelection();
            selectedGroups.clear();
            deleteButton.setText("删除");
            deleteButton.setVisibility(View.GONE);
            newGroupButton.setEnabled(groupListInfo.groupList.size() >= groupListInfo.maxGroupCount ? false : true);
        }
        groupListAdapter.setMode(this.mode);
        groupListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the JSON array of group ids sent by action 2, one entry per selected group in
     * selection order; with no selection it yields an empty array.
     */
    private String buildGroupIdsJson() {
        JSONArray groupIds = new JSONArray();
        try {
            for (StudentGroupItem group : selectedGroups) {
                groupIds.put(group.groupId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIds.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_new_group:
            case R.id.tv_new_group:
            case R.id.fake_btn_new_group:
                BoxLogUtils.logEvent("900");
                if (groupListInfo != null) {
                    if (groupListInfo.groupList.size() == groupListInfo.maxGroupCount) {
                        ToastUtil.showToast(getActivity(), "请先删除分组再新建");
                    } else {
                        // Edit type 0 creates a group; the callback puts the new group at the top
                        // of the list and reports the new count.
                        ClassLayeringEditFragment fragment =
                                newFragment(getContext(), ClassLayeringEditFragment.class);
                        Bundle args = new Bundle();
                        args.putString("class_id", classItem.classId);
                        args.putInt("group_edit_type", 0);
                        fragment.setArguments(args);
                        fragment.setGroupEditCallBack(new ClassLayeringEditFragment.GroupEditCallBack() {
                            @Override
                            public void onGroupEdited(StudentGroupItem groupItem) {
                                groupListInfo.groupList.add(0, groupItem);
                                refreshViews();
                                if (groupCountListener != null) {
                                    groupCountListener.onGroupCountChanged(groupListInfo.groupList.size());
                                }
                            }
                        });
                        showFragment(fragment);
                    }
                }
                break;
            // What a row tap does depends on the adapter's mode, which switchMode keeps equal to
            // the fragment's.
            case R.id.root_item_layout:
                if (groupListAdapter.getMode() == Mode.NORMAL) {
                    BoxLogUtils.logEvent("901");
                    // Edit type 1 edits the tapped group, passing its id, name and student list;
                    // the result is merged into the existing entry, not added.
                    ClassLayeringEditFragment fragment =
                            newFragment(getContext(), ClassLayeringEditFragment.class);
                    Bundle args = new Bundle();
                    args.putString("class_id", classItem.classId);

                    int position = (int) v.getTag(R.id.id_item_position);
                    StudentGroupItem groupItem = groupListAdapter.getItem(position);
                    args.putString("group_id", groupItem.groupId + "");
                    args.putString("group_name", groupItem.groupName);
                    args.putInt("group_edit_type", 1);//修改分组
                    args.putSerializable("group_student_list", groupItem.students);

                    fragment.setArguments(args);
                    fragment.setGroupEditCallBack(new ClassLayeringEditFragment.GroupEditCallBack() {
                        @Override
                        public void onGroupEdited(StudentGroupItem groupItem) {
                            mergeGroupItem(groupItem);
                            refreshViews();
                        }
                    });
                    showFragment(fragment);
                } else if (groupListAdapter.getMode() == Mode.DELETE) {
                    // Delete mode: toggles the row's tick and keeps selectedGroups in step. Two
                    // ticked rows make the button read "删除(2)" and enable it; unticking all of
                    // them disables it.
                    int selectedIndex = (int) v.getTag(R.id.id_item_position);
                    StudentGroupItem group = (StudentGroupItem) groupListAdapter.getItem(selectedIndex);
                    group.selected = !group.selected;
                    if (group.selected) {
                        selectedGroups.add(group);
                    } else {
                        selectedGroups.remove(group);
                    }
                    groupListAdapter.notifyDataSetChanged();
                    if (selectedGroups.size() > 0) {
                        deleteButton.setText("删除(" + selectedGroups.size() + ")");
                    } else {
                        deleteButton.setText("删除");
                    }
                    deleteButton.setEnabled(selectedGroups.size() > 0);
                }
                break;
            case R.id.tv_bottom_btn:
                // A confirm result of type 0 starts action 2; the dialog closes whichever choice
                // is made.
                if (mode == Mode.DELETE) {
                    if (selectedGroups.size() > 0) {
                        String msg = "您确定要删除" + selectedGroups.size() + "个组吗？";
                        DialogUtils.showMessageDialog(getActivity(), msg, "确定", "取消", "", new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog dialog, int type) {
                                if (type == 0) {
                                    loadData(2, 2);
                                }
                                dialog.dismiss();
                            }
                        }).show(this);
                    } else {
                        ToastUtil.showToast(getActivity(), "请选择要删除的分组");
                    }
                }
                break;
        }
    }

    /**
     * Copies an edited group onto the list entry with the same groupId, stopping at the first
     * match. The old name is kept when the edit's name is empty. The student fields are replaced
     * together, and only when studentNames is non-empty. With no match, nothing changes.
     */
    private void mergeGroupItem(StudentGroupItem group) {
        if (groupListInfo != null) {
            for (StudentGroupItem item : groupListInfo.groupList) {
                if (item.groupId == group.groupId) {
                    if (!TextUtils.isEmpty(group.groupName)) {
                        item.groupName = group.groupName;
                    }
                    if (!TextUtils.isEmpty(group.studentNames)) {
                        item.studentNames = group.studentNames;
                        item.studentInfo = group.studentInfo;
                        item.students = group.students;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Counterpart of the setInvitePopCode call made when the view was created.
        DialogManager.getInstance().fetchInvitePop();
    }

    /**
     * Renders group rows. Its mode decides whether the selection icon shows and how onClick treats
     * a row tap.
     */
    private class GroupListAdapter extends SingleTypeAdapter<StudentGroupItem> {

        private View.OnClickListener itemClickListener;
        /**
         * Starts at 0, which is Mode.NORMAL, matching the fragment's initial mode.
         */
        private int mode = 0;

        public GroupListAdapter(Context context, View.OnClickListener listener) {
            super(context);
            itemClickListener = listener;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        /**
         * Only resets the selected flag on the items; the caller must notify the adapter to
         * redraw.
         */
        public void clearSelection() {
            for (StudentGroupItem item : getItems()) {
                item.selected = false;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_student_group, null);
                holder.rootLayout = convertView.findViewById(R.id.root_item_layout);
                holder.nameView = (TextView) convertView.findViewById(R.id.group_name);
                holder.studentNamesView = (TextView) convertView.findViewById(R.id.group_student_name_str);
                holder.removeIcon = (ImageView) convertView.findViewById(R.id.iv_remove_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StudentGroupItem item = getItem(position);
            if (mode == Mode.NORMAL) {
                holder.removeIcon.setVisibility(View.GONE);
            } else {
                holder.removeIcon.setVisibility(View.VISIBLE);
                holder.removeIcon.setSelected(item.selected);
            }
            SpannableString ss = new SpannableString(item.groupName + " (" + item.students.size() + ")");
            ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_8f969e)), item.groupName.length(), ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.nameView.setText(ss);
            holder.studentNamesView.setText(item.studentNames);
            holder.rootLayout.setTag(R.id.id_item_position, position);
            holder.rootLayout.setOnClickListener(itemClickListener);

            return convertView;
        }
    }

    class ViewHolder {
        public View rootLayout;
        public TextView nameView;
        public TextView studentNamesView;
        public ImageView removeIcon;


    }

    /**
     * Values used by both the fragment and the adapter; the XOR flip in switchMode needs them to
     * be exactly 0 and 1.
     */
    interface Mode {
        public static final int NORMAL = 0;
        public static final int DELETE = 1;
    }

    /**
     * Optional; notified after a load, a deletion or a new group, but not after an existing group
     * is edited.
     */
    private OnGroupCountChangeListener groupCountListener;

    public void setOnGroupCountChangeListener(OnGroupCountChangeListener callBack) {
        this.groupCountListener = callBack;
    }

    public interface OnGroupCountChangeListener {
        public void onGroupCountChanged(int count);
    }
}
