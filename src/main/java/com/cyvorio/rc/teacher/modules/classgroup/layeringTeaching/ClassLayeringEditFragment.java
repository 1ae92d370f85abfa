/*
 * Lets a teacher create a new student group or edit an existing one, with a name of at most 10
 * characters and a list of chosen students. Arguments read in onCreateImpl set editType (0
 * creates, 1 edits) and seed the working list selectedStudents, which the list view, the save
 * request and the exit prompt all read. A mode field switches the screen between normal editing
 * (0) and picking students to remove (1). Saving goes through loadData, which calls onProcess with
 * id 1 (create) or 2 (update), and onGet hands the server's group to callBack before closing. The
 * overridden finish asks whether to save when the name or students changed.
 */
package com.cyvorio.rc.teacher.modules.classgroup.layeringTeaching;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.StudentGroupItem;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentListSelectFragment;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class ClassLayeringEditFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    // 0: editing the group, 1: choosing students to delete
    private int mode =0;
    /**
     * Working copy of the group's students: the list view shows it, removals and picker results
     * rewrite it in place, and its ids are sent on save.
     */
    private ArrayList<StudentItem> selectedStudents = new ArrayList<>();
    /**
     * Scratch list refilled by getSelectedStudentIds on every call, so each caller gets this same
     * instance.
     */
    private ArrayList<String> selectedStudentIds = new ArrayList<>();
    /**
     * Ids ticked while in delete mode; cleared on entering delete mode and after a deletion.
     */
    private ArrayList<String> deleteIds = new ArrayList<>();
    private int editType;
    private String classId;
    private String groupName;
    private ArrayList<StudentItem> groupStudents;
    /**
     * studentsChanged and nameChanged decide whether finish prompts and which fields an update
     * request sends.
     */
    private boolean studentsChanged;
    private boolean nameChanged;
    private BoxTitleBar titleBar;
    private EditText groupNameEdit;
    private TextView groupStudentText;
    private ImageView addStudentIcon;
    private TextView addStudentText;
    private View addStudentLayout;
    private ListView studentListView;
    private StudentListEditAdapter studentAdapter;
    private TextView bottomButton;
    private InputMethodManager inputMethodManager;
    private GroupEditCallBack callBack;
    private String groupId;
    private TextView lengthLimitText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments, classId, editType and groupName keep their defaults.
        if(getArguments() != null){
            classId = getArguments().getString("class_id");
            editType = getArguments().getInt("group_edit_type");
            if(editType == 1){
                groupStudents = (ArrayList<StudentItem>)getArguments().getSerializable("group_student_list");
                groupName = getArguments().getString("group_name");
                groupId = getArguments().getString("group_id");
                if(groupStudents!=null){
                // addAll copies references, so each StudentItem here is the same object as in
                // groupStudents, and toggling its checked flag changes both lists.
                selectedStudents .addAll(groupStudents);
                }
            }else if(editType == 0){
                groupName = "";
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_class_layering_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // ADJUST_PAN applies while the view is first built; setVisibleToUser switches to
        // ADJUST_RESIZE when the fragment is shown again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        titleBar = getUIFragmentHelper().getBoxTitleBar();
        titleBar.setTitle("学生分组");
        titleBar.setRightTextColor(getResources().getColor(R.color.color_8f969e));

        // Uses the students passed in, so the delete action appears only when an existing group
        // already has students.
        updateTitleAction(groupStudents);

        groupNameEdit = (EditText)view.findViewById(R.id.et_group_name);
        lengthLimitText = (TextView)view.findViewById(R.id.tv_length_limit);
        // The name is set before the TextWatcher is added, so loading it does not mark
        // nameChanged.
        groupNameEdit.setText(groupName);
        groupNameEdit.setFilters(new InputFilter[]{
                new ClearableEditText.UserNameLoginFilter(),
                new InputFilter.LengthFilter(10)});
        // The counter starts from the loaded name, e.g. a 4-character name shows "4/10"; the
        // LengthFilter above keeps it from passing 10.
        lengthLimitText.setText(groupName.length()+"/10");
        if(editType == 0){
            titleBar.setTitle("新建分组");
            groupNameEdit.setHint("例如：学习突出，需要提升");
            groupNameEdit.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.color_c1c4c8));
        }else{
            groupNameEdit.setText(groupName);
        }
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lengthLimitText.setText(s.length()+"/10");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // bottomButton is assigned further down, but this only runs on later edits, after
                // the view is fully built.
                bottomButton.setEnabled(selectedStudents.size() > 0 && s.length() > 0);
                nameChanged = true;
            }
        });

        groupStudentText = (TextView)view.findViewById(R.id.tv_group_student);
        // Shows the count only when non-empty, e.g. 3 students gives "分组学生 (3)" and none gives
        // just "分组学生".
        groupStudentText.setText("分组学生"+(selectedStudents.size()>0?" ("+selectedStudents.size()+")":""));
        addStudentIcon = (ImageView)view.findViewById(R.id.iv_add_student);
        addStudentText = (TextView)view.findViewById(R.id.tv_add_student);
        addStudentLayout =  view.findViewById(R.id.rl_add_student);
        addStudentLayout.setOnClickListener(this);
        studentListView = (ListView)view.findViewById(R.id.lv_student_list);
        studentAdapter = new StudentListEditAdapter(getActivity());
        studentListView.setAdapter(studentAdapter);
        studentAdapter.setItems(selectedStudents);
        studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Taps only matter in delete mode; in edit mode rows are not selectable.
                if(mode == 1) {
                    StudentItem clickedItem = (StudentItem) studentAdapter.getItem(position);
                    // The checked flag lives on the StudentItem, and the adapter reads it to draw
                    // the tick icon.
                    clickedItem.checked = !clickedItem.checked;
                    if (clickedItem.checked) {
                        deleteIds.add(clickedItem.studentId);
                    } else {
                        // studentId is a String, so this removes by value, not by index.
                        deleteIds.remove(clickedItem.studentId);
                    }
                    studentAdapter.notifyDataSetChanged();
                    refreshDeleteButton();
                }
            }
        });
        bottomButton = (TextView)view.findViewById(R.id.tv_bottom_btn);
        bottomButton.setOnClickListener(this);
        bottomButton.setEnabled(false);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Shows the "删除学生" title action only for a non-empty list; an empty list clears both text and
     * listener.
     */
    protected  void  updateTitleAction(ArrayList<StudentItem> mItems){
        if(mItems != null&&!mItems.isEmpty()){
            titleBar.setRightText("删除学生", titleActionListener);
        }else{
            titleBar.setRightText("", null);
        }
    }

    /**
     * Title action toggles modes: from edit it enters delete mode; from delete mode, "取消" returns
     * to edit with save enabled only if something already changed.
     */
    View.OnClickListener titleActionListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(mode == 0){
                enterDeleteMode();
            }else{
                enterEditState(nameChanged||studentsChanged);
            }
        }
    };

    protected void refreshDeleteButton(){
        // Label carries the count when any are ticked, e.g. 2 ticked gives "删除 （2）" and none gives
        // "删除"; the button is disabled when nothing is ticked.
        bottomButton.setText("删除" + (deleteIds.isEmpty()?"":" （"+deleteIds.size()+"）"));
        bottomButton.setEnabled(!deleteIds.isEmpty());
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Only after initialisation, since the activity window is needed; this runs when returning
        // from the student picker, among other times.
        if (isInited() && visible) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int vId = v.getId();
        if(vId == R.id.rl_add_student){
            hideKeyboard();
            // Starts from a copy of this fragment's arguments so the picker also receives them,
            // then adds the title, class and current ids so it can pre-tick them.
            Bundle bundle = new Bundle(getArguments());
            bundle.putString("student_list_title", "选择学生");
            bundle.putString("class_id",classId);
            bundle.putStringArrayList("selected_student_ids", getSelectedStudentIds());
            StudentListSelectFragment selectFragment = newFragment(getActivity(), StudentListSelectFragment.class);
            selectFragment.setArguments(bundle);
            selectFragment.setSelectCallBack(new StudentListSelectFragment.StudentSelectCallBack() {
                @Override
                public void onStudentsSelected(ArrayList<StudentItem> selectedStudents) {
                    // Replaces the working list in place with the picker's result rather than
                    // merging, so students left unticked there drop out of the group.
                    ClassLayeringEditFragment.this.selectedStudents.clear();
                    ClassLayeringEditFragment.this.selectedStudents.addAll(selectedStudents);
                    studentAdapter.notifyDataSetChanged();
                    // Like the name watcher, this needs at least one student and a non-empty name.
                    bottomButton.setEnabled(ClassLayeringEditFragment.this.selectedStudents.size() > 0 && !TextUtils.isEmpty(groupNameEdit.getText()));
                    studentsChanged = true;
                    groupStudentText.setText("分组学生"+(ClassLayeringEditFragment.this.selectedStudents.size()>0?" ("+ClassLayeringEditFragment.this.selectedStudents.size()+")":""));
                    // Re-evaluated because the picker may return an empty list, which hides the
                    // delete action.
                    updateTitleAction(ClassLayeringEditFragment.this.selectedStudents);
                }
            });
            showFragment(selectFragment);
        }else if(vId == R.id.tv_bottom_btn){
            // In delete mode the bottom button confirms removal; otherwise it saves, updating (id
            // 2) when editing an existing group and creating (id 1) otherwise.
            if(mode == 1){
                // E.g. 3 ticked students gives "您确定要删除3个学生吗？".
                String tip = "您确定要删除"+deleteIds.size()+"个学生吗？";
                DialogUtils.showMessageDialog(getActivity(),
                        tip,
                        "确定","取消",null,
                        new DialogUtils.OnDialogListener(){
                            @Override
                            public void onDialogResult(FrameDialog dialog, int btnId) {
                                // Button 0 is the first label, "确定"; any other button just
                                // dismisses.
                                if(btnId == 0){
                                    BoxLogUtils.logEvent("905");
                                    deleteSelectedStudents();
                                }
                                dialog.dismiss();
                            }
                        }).show(ClassLayeringEditFragment.this);
            }else{
                if(editType == 1){
                    loadData(2, 2);
                }else{
                    loadData(1, 2);
                }
            }
        }
    }

    /**
     * Keeps every student whose id is not in deleteIds, then returns to edit mode with save
     * enabled only if any remain, e.g. 5 students with 2 ticked leaves 3 and an enabled button.
     */
    protected void deleteSelectedStudents() {
        studentsChanged = true;
        ArrayList<StudentItem> leftStudents = new ArrayList<>();
        for(StudentItem student: selectedStudents){
            if(!deleteIds.contains(student.studentId)){
                leftStudents.add(student);
            }
        }
        selectedStudents.clear();
        selectedStudents.addAll(leftStudents);
        studentAdapter.notifyDataSetChanged();
        deleteIds.clear();
        enterEditState(selectedStudents.size()>0);
        groupStudentText.setText("分组学生 （"+(selectedStudents.size()+"）"));
        updateTitleAction(selectedStudents);
    }

    /**
     * Re-enables the name field and add-student row that delete mode disabled; valid alone decides
     * whether save is enabled.
     */
    protected void enterEditState(boolean valid){
        mode = 0;
        titleBar.setRightText("删除学生");
        groupNameEdit.setEnabled(true);
        addStudentIcon.setEnabled(true);
        addStudentText.setEnabled(true);
        addStudentLayout.setEnabled(true);
        bottomButton.setText("保存");
        bottomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_blue_gray));
        bottomButton.setEnabled(valid);
        studentAdapter.setEditMode(mode);
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * Locks editing and clears old ticks and ids so each delete session starts empty; the delete
     * button stays disabled until a row is ticked.
     */
    protected void enterDeleteMode(){
        mode = 1;
        titleBar.setRightText("取消");
        groupNameEdit.setEnabled(false);
        addStudentIcon.setEnabled(false);
        addStudentText.setEnabled(false);
        addStudentLayout.setEnabled(false);
        clearCheckedStates();
        bottomButton.setText("删除");
        bottomButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_red_gray));
        bottomButton.setEnabled(false);
        deleteIds.clear();
        studentAdapter.setEditMode(mode);
        studentAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds ids in the order of selectedStudents; the returned list is the shared field, so a
     * later call overwrites it.
     */
    protected ArrayList<String> getSelectedStudentIds(){
        selectedStudentIds.clear();
        for(StudentItem item: selectedStudents){
            selectedStudentIds.add(item.studentId);
        }
        return selectedStudentIds;
    }

    /**
     * Resets every working student's flag; these objects may also be in groupStudents.
     */
    public void clearCheckedStates() {
        Iterator it = selectedStudents.iterator();
        while (it.hasNext()) {
            StudentItem item = (StudentItem) it.next();
            item.checked = false;
        }
    }

    // action 2 updates an existing group, action 1 creates a new one
    @Override
    public BaseObject onProcess(int id, int what, Object... params) {
        // Runs for the id given to loadData; any other id returns null.
        BaseObject obj = null;

        if (id == 2) {
            // Unchanged fields are sent as empty strings; changed students go as the list's
            // toString form, e.g. "[s1, s2]".
            obj = new DataAcquirer<StudentGroupItem>().post(OnlineServices.buildUpdateGroupUrl(),
                    OnlineServices.createUpdateGroupParams(groupId, nameChanged?groupNameEdit.getText().toString():"",
                            studentsChanged?getSelectedStudentIds().toString():""),
                    new StudentGroupItem());
        }else if(id == 1) {
            // Creation always sends the name and all student ids, in the same "[s1, s2]" form.
            obj = new DataAcquirer<StudentGroupItem>().post(OnlineServices.buildCreateGroupUrl(),
                    OnlineServices.createCreateGroupParams(classId, groupNameEdit.getText().toString(), getSelectedStudentIds().toString()),
                    new StudentGroupItem());
        }
        return obj;
    }

    @Override
    public void onGet(int id, int what, BaseObject baseObject, Object... params) {
        super.onGet(id, what, baseObject, params);
        if (id == 2) {
            // This replaces the contents of the list read from the "group_student_list" argument
            // with the saved selection, so that list matches what was just saved. It is null
            // unless editType is 1 and the argument was present.
            if(groupStudents != null){
                groupStudents.clear();
                groupStudents.addAll(selectedStudents);
            }
            // The response was parsed into the StudentGroupItem supplied in onProcess.
            StudentGroupItem item = (StudentGroupItem) baseObject;
            if(callBack != null){
                callBack.onGroupEdited( item);
            }
            // Calls the base finish directly, since the change flags are still set and the
            // override would prompt again.
            super.finish();
        }else if(id == 1) {
            BoxLogUtils.logEvent("904");
            StudentGroupItem item = (StudentGroupItem) baseObject;
            ToastUtil.showToast(getActivity(),"学生分组创建成功");
            if(callBack != null){
                callBack.onGroupEdited( item);
            }
            super.finish();
        }
    }

    @Override
    public void onFail(int id, int what, final BaseObject baseObject, Object... params) {
        // Restores the content view before the error dialog, which is posted 200 ms later.
        showContent();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Builds the message from the response's raw result and error description.
                String defaultMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
                DialogUtils.showMessageDialog(getActivity(),
                        defaultMsg,
                        "确定","","",
                        new DialogUtils.OnDialogListener(){

                            @Override
                            public void onDialogResult(FrameDialog dialog, int btnId) {
                                dialog.dismiss();
                            }}).show(ClassLayeringEditFragment.this);
            }
        }, 200L);
    }

    /**
     * Optional; when unset, a successful save just closes the screen.
     */
    public void setGroupEditCallBack(GroupEditCallBack callBack){
        this.callBack = callBack;
    }
    public interface GroupEditCallBack{
        void onGroupEdited(StudentGroupItem group);
    }

    /**
     * Inner class so it can use the fragment's layouts; editMode mirrors the fragment's mode and
     * must be set before notifyDataSetChanged to take effect.
     */
    public class StudentListEditAdapter extends SingleTypeAdapter<StudentItem> {
        private int editMode;

        public StudentListEditAdapter(Context context) {
            super(context);
        }
        public void setEditMode(int _mode){
            editMode = _mode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled, so each one caches its views in a tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_student_edit, null);
                viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_student_name);
                viewHolder.headView = (ImageView)convertView.findViewById(R.id.iv_head_photo);
                viewHolder.selectedView = (ImageView)convertView.findViewById(R.id.iv_selected_icon);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            StudentItem student = (StudentItem) getItem(position);
            viewHolder.nameView.setText(student.studentName);
            ImageUtil.displayImage(student.headPhotoUrl, viewHolder.headView, 0);
            // Both branches set the tick icon's state, so a recycled row never shows a stale tick.
            if(editMode == 0){
                viewHolder.selectedView.setVisibility(View.GONE);
            }else {
                viewHolder.selectedView.setVisibility(View.VISIBLE);
                viewHolder.selectedView.setSelected(student.checked);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView headView;
            ImageView selectedView;
        }
    }

    /**
     * Closes at once if nothing changed; otherwise hides the keyboard and picks a prompt from the
     * current students and name.
     */
    @Override
    public void finish(){
        if(!studentsChanged&&!nameChanged){
            super.finish();
        }else {
            hideKeyboard();
                // Students but no name: button 0 ("马上填写") focuses the name field and shows the
                // keyboard; the other closes without saving.
                if(!selectedStudents.isEmpty() && TextUtils.isEmpty(groupNameEdit.getText())){
                    BoxLogUtils.logEvent("913");
                    DialogUtils.showMessageDialog(getActivity(),
                            "需要填写分组名字才能保存",
                            "马上填写","不保存","",
                            new DialogUtils.OnDialogListener(){
                                @Override
                                public void onDialogResult(FrameDialog dialog, int btnId) {
                                    if(btnId==0){
                                        BoxLogUtils.logEvent("915");
                                        groupNameEdit.requestFocus();
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    }else{
                                        BoxLogUtils.logEvent("914");
                                        // Qualified super call skips this override, which would
                                        // otherwise show the prompt again.
                                        ClassLayeringEditFragment.super.finish();
                                    }
                                    dialog.dismiss();
                                }
                            }).show(ClassLayeringEditFragment.this);
                }else if(!selectedStudents.isEmpty() && !TextUtils.isEmpty(groupNameEdit.getText())){
                    BoxLogUtils.logEvent("910");
                    DialogUtils.showMessageDialog(getActivity(),
                            "保存本次分组",
                            "保存","不保存","",
                            new DialogUtils.OnDialogListener(){

                                @Override
                                public void onDialogResult(FrameDialog dialog, int btnId) {
                                    if(btnId==0){
                                        BoxLogUtils.logEvent("911");
                                        if(editType == 1){
                                            loadData(2, 2);
                                        }else{
                                            loadData(1, 2);
                                        }
                                    }else{
                                        BoxLogUtils.logEvent("912");
                                        ClassLayeringEditFragment.super.finish();
                                    }
                                    dialog.dismiss();
                                }
                            }).show(ClassLayeringEditFragment.this);
            } else {
                super.finish();
            }
        }
    }

    /**
     * Only hides when a view has focus, since its window token is needed.
     */
    protected void hideKeyboard(){
        if(getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN&& getActivity().getCurrentFocus()!=null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
