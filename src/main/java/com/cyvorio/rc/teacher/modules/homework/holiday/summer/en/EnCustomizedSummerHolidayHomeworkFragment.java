/*
 * Lets a teacher pick classes for a customized English summer-holiday assignment on top of the
 * course-selection screen it extends, then opens a preview of the generated homework. Class taps
 * go through EnClassAdapter.selectClass, which keeps each ClassItem's isSelected flag and the
 * selectedClasses list in step and may ask for confirmation through confirmAssignClass.
 * previewHomework checks the selection, dates, question count and book, then calls
 * loadDefaultData(2), which leads to onProcess requesting the overview with the comma-joined class
 * ids. openPreviewFragment packs the selection, the dates and the inherited homework detail into
 * the arguments bundle and shows the list fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.en;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnVWPrewInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCourseSelectFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class EnCustomizedSummerHolidayHomeworkFragment extends SummerHolidayInnerCourseSelectFragment {

    /**
     * Classes currently ticked, kept in step with each item's isSelected flag; created in
     * onCreateImpl, so any code that reads it relies on onCreateImpl having run first.
     */
    private ArrayList<ClassItem> selectedClasses;
    private EnClassAdapter classAdapter;
    /**
     * Set in setGradeBookText; read by the confirmation message and by the className prefix check
     * in selectClass, so it is null until a book has been set.
     */
    protected String bookName;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = super.onCreateViewImpl(savedInstanceState);
        return view;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        selectedClasses = new ArrayList<>();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        questionCountText.setTextColor(getResources().getColor(R.color.color_333333));
    }

    @Override
    protected void setGradeBookText(BookItem book) {
        super.setGradeBookText(book);
        // Remembered here because confirmAssignClass and selectClass read it later.
        bookName = book.bookName;
        homeworkService.refreshMathBasket();
    }



    @Override
    protected void updateQuestionCount() {
        super.updateQuestionCount();
    }

    @Override
    protected void setupClassList(RecyclerView classList, List<ClassItem> classItemList) {
        // Each call builds a new adapter that replaces the previous one; classAdapter must exist
        // before confirmAssignClass runs, since its undo path redraws through it.
        classAdapter = new EnClassAdapter();
        classList.setAdapter(classAdapter);
        classAdapter.setClasses(classItemList);
    }

    @Override
    protected boolean isClassAssignable(ClassItem classItem) {
        // Only classes flagged canAssign count as assignable; selectClass shows a toast and
        // ignores taps on the others.
        return classItem.canAssign;
    }

    /**
     * Builds its message from bookName and the class name. It is called after selectClass has
     * already added the class, so confirming keeps the selection as it is and the dialog only ever
     * has to roll it back.
     */
    protected void confirmAssignClass(final ClassItem classItem){
        String message = "\u786e\u8ba4\u5e03\u7f6e" + bookName + "\u7684\u5047\u671f\u7ec3\u4e60\u7ed9" + classItem.className + "\u5417\uff1f";
        FrameDialog dialog = DialogUtils.showMessageDialog(getActivity(), "\u63d0\u793a", "\u786e\u8ba4", "\u53d6\u6d88", message, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                // any button other than the first undoes the selection
                if (result != 0) {
                    selectedClasses.remove(classItem);
                    classItem.isSelected = false;
                    classAdapter.notifyDataSetChanged();
                }
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }
    @Override
    protected void openPreviewFragment() {
        BoxLogUtils.logEvent("hzxx887");
        // Writes into the same arguments Bundle this fragment was created with and hands that
        // bundle on, so the list fragment sees these keys plus any already present; a null bundle
        // would throw here.
        getArguments().putSerializable("class_item", selectedClass);
        getArguments().putSerializable("holiday_homework_list", homeworkDetailInfo.homeworkList);
        getArguments().putSerializable("holiday_real_homework_list", homeworkDetailInfo.realHomeworkList);
        // This list is passed as its toString() text rather than as a serializable value, so a
        // null list would throw here.
        getArguments().putString("holiday_rebuild_homework_list", homeworkDetailInfo.rebuildHomeworkList.toString());
        getArguments().putInt("holiday_num", homeworkDetailInfo.homeworkNum);
        getArguments().putLong("holiday_start_date", holidayStartDate);
        // holiday_personal is fixed at 0 on this screen.
        getArguments().putInt("holiday_personal", 0);
        getArguments().putSerializable("class_item_list", selectedClasses);
        getArguments().putLong("holiday_end_date", holidayEndDate);
        EnSummerHolidayHomeworkListFragment fragment = newFragment(getActivity(), EnSummerHolidayHomeworkListFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }

    @Override
    protected void previewHomework() {
        // Checks run in order and stop at the first failure with a toast, so only one problem is
        // reported per tap.
        if (selectedClasses.size() == 0) {
            ToastUtil.showToast(getContext(), "\u9700\u8981\u5148\u9009\u4e00\u4e2a\u73ed\u7ea7\u54e6~");
            return;
        }
        // A date label still showing its placeholder text means no date was picked; the test
        // compares label text, not holidayStartDate or holidayEndDate.
        if (TextUtils.equals("\u8bf7\u9009\u62e9", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "\u8bf7\u9009\u62e9\u5f00\u59cb\u65f6\u95f4");
            return;
        }
        if (TextUtils.equals("\u8bf7\u9009\u62e9", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "\u8bf7\u9009\u62e9\u7ed3\u675f\u65f6\u95f4");
            return;
        }

        // A zero question count is refused before any request is made.
        if (questionCount == 0){
            ToastUtil.showToast(getActivity(), "\u5047\u671f\u65f6\u95f4\u592a\u77ed\u5566\uff0c\u91cd\u65b0\u9009\u62e9\u4e0b\u5427");
            return;
        }
        if (homeworkService.getSelectedBook(subjectType) == null) {
            ToastUtil.showToast(getActivity(), "\u8bf7\u5148\u9009\u62e9\u6559\u6750");
            return;
        }
        // Load type 2 runs onProcess below, which needs the classes, dates, question count and
        // current book checked above.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int loadDataType, int pageNum, Object... values) {
        // Calls getSelectedBook again and relies on previewHomework having checked it is non-null;
        // the response is parsed into OnlineEnVWPrewInfo.
        String url = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(homeworkService.getSelectedBook(subjectType).bookId, getClassIds(), questionCount, 0, holidayStartDate, subjectType, holidayEndDate);
        return new DataAcquirer<OnlineEnVWPrewInfo>().get(url, new OnlineEnVWPrewInfo());
    }

    /**
     * Joins the ids of the selected classes with commas.
     */
    public String getClassIds() {
        // Example: ids "11", "12", "13" give "11,12,13"; an empty or null list gives an empty
        // string. Because the test is on the joined text, an empty first id gets no comma: "" then
        // "12" gives "12".
        String classId = "";
        if (selectedClasses != null) {
            for (ClassItem classItem : selectedClasses) {
                if (TextUtils.isEmpty(classId)) {
                    classId = classItem.classId;
                }else {
                    classId = classId+","+classItem.classId;
                }
            }
        }
        return classId;
    }

    public class EnClassAdapter extends ClassAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds every row as a class row by casting to ClassHolder, so every view the base
            // adapter creates must be a ClassHolder.
            bindClassHolder((ClassHolder) holder, position);
        }

        @Override
        public void bindClassHolder(ClassHolder holder, int position) {
            super.bindClassHolder(holder, position);
        }

        @Override
        protected void updateClassSelection(ClassHolder holder, ClassItem classItem) {
            // Selection is shown only through the selected state of the name text.
            holder.classNameText.setSelected(classItem.isSelected);
        }

        @Override
        protected void selectClass(ClassItem classItem) {
            // Checked before toggling, so an unassignable class never enters selectedClasses.
            if (!classItem.canAssign) {
                ToastUtil.showToast(getContext(), "\u6bcf\u4e2a\u73ed\u53ea\u80fd\u5e03\u7f6e\u4e00\u6b21\u54e6~");
                return;
            }

            // Flag and list change together, so the list always mirrors the flags.
            if (classItem.isSelected) {
                classItem.isSelected = false;
                selectedClasses.remove(classItem);
            } else {
                classItem.isSelected = true;
                selectedClasses.add(classItem);
            }
            if(classItem.isSelected){
                // Only a fresh selection whose className does not start with bookName asks for
                // confirmation; with bookName "X", a class named "X 1" skips the dialog.
                if(!classItem.className.startsWith(bookName)){
                    confirmAssignClass(classItem);
                }
            }
            // Redraws every row; the dialog's undo path redraws again on its own.
            notifyDataSetChanged();

        }
    }
}
