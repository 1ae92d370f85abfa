/*
 * Lets the teacher pick students of a class, with the students whose ids were passed in already
 * ticked, and hands the picked list to a callback. The student list is fetched once through
 * onProcess. onGet ticks the preselected students and seeds selectedStudents with them. Row taps
 * then toggle items and keep selectedStudents and the confirm button in step. Confirming with an
 * empty selection shows a toast instead of returning.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassStudentInfo;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 选择学生
 */
public class StudentListSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    private ListView listView;
    private TextView confirmButton;

    private StudentListAdapter studentListAdapter;
    /**
     * Picked students, shared by onGet, the row listener and the confirm button. Taps add at the
     * front, so the most recent pick comes first; preselected students are added in list order.
     */
    private ArrayList<StudentItem> selectedStudents = new ArrayList<>();

    private String classId;
    /**
     * Ids from the "selected_student_ids" argument, matched against each loaded student's
     * studentId in onGet.
     */
    private ArrayList<String> selectedStudentIds;
    private String title;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            title = getArguments().getString("student_list_title");
            classId = getArguments().getString("class_id");
            selectedStudentIds = (ArrayList<String>) getArguments().getSerializable("selected_student_ids");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_student, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle(title);
        listView = (ListView) view.findViewById(R.id.lv_student_list);
        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        confirmButton.setText("完成");

        studentListAdapter = new StudentListAdapter(getActivity());
        studentListAdapter.setItemClickListener(itemClickListener);
        listView.setAdapter(studentListAdapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is passed on and the screen closed only when a callback is set; with
                // none, tapping does nothing.
                if (selectedStudents == null || selectedStudents.size() <= 0) {
                    ToastUtil.showToast(getActivity(), "你还没有选择学生");
                } else {
                    if (selectCallBack != null) {
                        selectCallBack.onStudentsSelected(selectedStudents);
                        finish();
                    }
                }
            }
        });
        // Enabled at start only when preselected ids were passed; after that, the row listener
        // sets it from the selection size.
        confirmButton.setEnabled(selectedStudentIds != null && !selectedStudentIds.isEmpty());
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {
        String url = OnlineServices.classStudentListUrl(classId, 1);
        OnlineClassStudentInfo studentInfo = new OnlineClassStudentInfo();
        return new DataAcquirer<OnlineClassStudentInfo>().get(url, studentInfo);

    }

    @Override
    public void onGet(int action, int pageNo, BaseObject baseObject, Object... params) {
        super.onGet(action, pageNo, baseObject, params);
        OnlineClassStudentInfo studentInfo = (OnlineClassStudentInfo) baseObject;
        if (selectedStudentIds != null && !selectedStudentIds.isEmpty()) {
            for (StudentItem item : studentInfo.studentList) {
                if (selectedStudentIds.contains(item.studentId)) {
                    item.selected = true;
                    selectedStudents.add(item);
                }
            }
        }
        studentListAdapter.setItems(studentInfo.studentList);
    }

    /**
     * Toggles the tapped student, found by the position tag set in getView. With 3 picked, the
     * button reads "完成(3)"; with none, it reads "完成" and is disabled.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag(R.id.id_item_position);
            StudentItem item = (StudentItem) studentListAdapter.getItem(index);
            item.selected = !item.selected;
            if (item.selected) {
                selectedStudents.add(0, item);
            } else {
                selectedStudents.remove(item);
            }
            studentListAdapter.notifyDataSetChanged();
            if (selectedStudents.size() > 0) {
                confirmButton.setText("完成(" + selectedStudents.size() + ")");
            } else {
                confirmButton.setText("完成");
            }
            confirmButton.setEnabled(selectedStudents.size() > 0);
        }
    };

    /**
     * Renders one row per student with name, avatar and a selected icon driven by the item's
     * selected flag.
     */
    private class StudentListAdapter extends SingleTypeAdapter<StudentItem> {

        private View.OnClickListener itemClickListener;

        public StudentListAdapter(Context context) {
            super(context);
        }

        public void setItemClickListener(View.OnClickListener clickListener) {
            itemClickListener = clickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_student_select, null);
                holder.itemView = convertView.findViewById(R.id.student_list_item);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_student_name);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_head_photo);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StudentItem item = getItem(position);
            holder.nameView.setText(item.userName);
            ImageUtil.displayImage(item.headPhotoUrl, holder.avatarView, 0);
            holder.selectedIcon.setSelected(item.selected);
            holder.itemView.setTag(R.id.id_item_position, position);
            holder.itemView.setOnClickListener(itemClickListener);
            return convertView;
        }
    }

    class ViewHolder {
        TextView nameView;
        ImageView avatarView;
        View itemView;
        ImageView selectedIcon;
    }


    /**
     * Receives the picked list when the teacher confirms; set by the code that opens this screen.
     */
    private StudentSelectCallBack selectCallBack;

    public void setSelectCallBack(StudentSelectCallBack callBack) {
        this.selectCallBack = callBack;
    }

    public interface StudentSelectCallBack {
        public void onStudentsSelected(ArrayList<StudentItem> selectedStudents);
    }
}
