/*
 * Customizes the holiday practice setup screen for English. The teacher picks a book and one or
 * more classes. The fragment then checks those choices, requests a generated practice overview
 * from the server, and passes the result to EnHolidayHomeworkListFragment. Selected classes live
 * in selectedClasses: the inner adapter fills it and the confirm dialog can undo an entry.
 * getClassIds joins those classes into the id string sent with the overview request.
 * openHomeworkDetail copies homeworkDetail, the dates and the class list into this fragment's own
 * arguments, then shows the list screen with that bundle.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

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
import com.cyvorio.rc.teacher.modules.homework.holiday.CustomHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class EnCustomizedHolidayHomeworkFragment extends CustomHolidayHomeworkFragment {
    /**
     * Name of the book most recently passed to showSelectedBook. It is used in the confirm dialog
     * text and as the prefix tested against class names in selectClass.
     */
    protected String bookName;
    /**
     * Classes the teacher has ticked, in tick order. It is created in onCreateImpl and passed
     * unchanged to the list screen under class_item_list.
     */
    private ArrayList<ClassItem> selectedClasses;
    private EnClassAdapter classAdapter;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return super.onCreateViewImpl(bundle);
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        selectedClasses = new ArrayList<>();
    }

    @Override
    public void onViewCreatedImpl(View v, Bundle savedInstanceState) {
        super.onViewCreatedImpl(v, savedInstanceState);
        nextButton.setText("生成练习");
        titleBarText.setText("定制练习");
        questionCountText.setTextColor(getResources().getColor(R.color.color_333333));
    }

    @Override
    protected void showSelectedBook(BookItem book) {
        super.showSelectedBook(book);
        // The name is recorded before submit is called on the shared homework service, so later
        // prefix checks and dialogs use the newly shown book.
        bookName = book.bookName;
        homeworkService.submit();
    }

    @Override
    protected void updateQuestionCount() {
        super.updateQuestionCount();
    }

    @Override
    protected void setupClassList(RecyclerView recyclerView, List<ClassItem> dataList) {
        // The adapter is kept in classAdapter so the confirm dialog can redraw the list after
        // undoing a selection.
        classAdapter = new EnClassAdapter();
        recyclerView.setAdapter(classAdapter);
        classAdapter.setData(dataList);
    }

    @Override
    protected boolean isClassEditable(ClassItem item) {
        //该班级可以布置定制作业
        return item.holidayAssignable;
    }

    /**
     * 选择不同教材的定制作业时给出提示
     */
    protected void showConfirmDialog(ClassItem item) {
        String content = "确认布置" + bookName + "的假期练习给" + item.className +"吗？";
        // Any result other than button 0 rolls the tick back: the class leaves selectedClasses,
        // its selected flag clears and the list redraws. The dialog is dismissed in every case.
        DialogUtils.showMessageDialog(getActivity(), "提示", "确认", "取消", content, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int button) {
                if(button != 0) {
                    selectedClasses.remove(item);
                    item.selected = false;
                    classAdapter.notifyDataSetChanged();
                }
                frameDialog.dismiss();
            }
        }).show(this);
    }

    @Override
    protected void openHomeworkDetail() {
        // All keys go into this fragment's own arguments bundle, which is then handed whole to the
        // list fragment, so earlier arguments travel with it. The rebuild list is passed as its
        // toString text.
        getArguments().putSerializable("holiday_homework_list", homeworkDetail.homeworkList);
        getArguments().putSerializable("holiday_real_homework_list", homeworkDetail.realHomeworkList);
        getArguments().putString("holiday_rebuild_homework_list", homeworkDetail.rebuildHomeworkList.toString());

        getArguments().putInt("holiday_num", homeworkDetail.homeworkNum);
        getArguments().putLong("holiday_start_date", startDate);
        getArguments().putInt("holiday_personal", 0); //定制
        getArguments().putSerializable("class_item_list", selectedClasses);

        getArguments().putLong("holiday_end_date", endDate);
        EnHolidayHomeworkListFragment homeworkDetailFragment = newFragment(getActivity(), EnHolidayHomeworkListFragment.class);
        homeworkDetailFragment.setArguments(getArguments());
        showFragment(homeworkDetailFragment);
    }

    @Override
    protected void generateHomework() {
        // Checks run in order and stop at the first failure with a toast. They require at least
        // one class, a start and an end date whose labels no longer show the placeholder, and a
        // non-zero questionCount.
        if(selectedClasses.size() == 0) {
            ToastUtil.showToast(getContext(), "需要先选一个班级哦~");
            return;
        }

        if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
            return;
        }
        if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
            return;
        }
        if (questionCount == 0) {
            ToastUtil.showToast(getActivity(), "假期时间太短啦，重新选择下吧");
            return;
        }
        // onProcess ignores type and page, so this load always builds the same overview request
        // from the current selections.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int type, int page, Object... objects) {
        // The request uses the selected book for this subject, the comma-joined class ids, the
        // question count and the date range. The response is parsed into OnlineEnVWPrewInfo.
        String url = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(homeworkService.getSelectedBook(subjectType).bookId, getClassIds(), questionCount, 0,
                startDate, subjectType, endDate);
        return new DataAcquirer<OnlineEnVWPrewInfo>().get(url, new OnlineEnVWPrewInfo());
    }

    /**
     * Joins the class ids with commas in selection order, so ids 101 then 205 give "101,205". A
     * null or empty selection gives an empty string.
     */
    public String getClassIds() {
        String classIds = "";
        if (selectedClasses != null) {
            for (ClassItem item : selectedClasses) {
                if (TextUtils.isEmpty(classIds)) {
                    classIds = item.classId;
                } else {
                    classIds = classIds + "," + item.classId;
                }
            }
        }
        return classIds;
    }

    /**
     * Binds class rows through the base holder logic but shows selection only through the name
     * text's selected state. It replaces the base tap handling with the holiday rules below.
     */
    public class EnClassAdapter extends ClassAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindClassHolder((ClassHolder) holder, position);
        }

        @Override
        public void bindClassHolder(ClassHolder holder, final int position) {
            super.bindClassHolder(holder, position);
        }

        @Override
        protected void updateSelection(ClassHolder holder, final ClassItem item) {
            holder.nameText.setSelected(item.selected);
        }

        @Override
        protected void selectClass(ClassItem item) {
            // A class flagged as not assignable refuses selection with a toast and stays
            // unchanged.
            if (!item.holidayAssignable) {
                ToastUtil.showToast(getContext(), "每个班只能布置一次哦~");
                return;
            }
            // The flag and selectedClasses are toggled together, so a second tap removes the class
            // again.
            if (item.selected) {
                item.selected = false;
                selectedClasses.remove(item);
            } else {
                item.selected = true;
                selectedClasses.add(item);
            }

            // Only a newly ticked class whose name does not start with the current book name opens
            // the confirm dialog. The tick is already applied at that point, and the dialog can
            // undo it.
            if (item.selected && !item.className.startsWith(bookName)) {
                showConfirmDialog(item);
            }
            notifyDataSetChanged();
        }
    }
}
