/*
 * Screen where a teacher picks classes, a book and holiday dates for summer holiday homework,
 * built on the inherited inner-course selection fragment. Classes are toggled in an EnClassAdapter
 * list and kept in selectedClasses. Selecting a class whose name does not start with the current
 * book name asks for confirmation. Command 10 fetches and saves the book list, then applies the
 * current book. previewHomework validates the form and starts the preview request with the
 * selected class ids, and openPreviewFragment hands the selections and homework data to
 * ChSummerHolidayHomeworkListFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.cn;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.OnlineChVWPrewInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCourseSelectFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class ChCustomizedSummerHolidayHomeworkFragment extends SummerHolidayInnerCourseSelectFragment {

    /**
     * Name of the current book, set each time setGradeBookText runs. It is null until then, and
     * while it is empty selectClass never asks for confirmation.
     */
    protected String bookName;

    private EnClassAdapter classAdapter;

    /**
     * Classes the teacher has selected, in the order they were selected. Created in onCreateImpl
     * and read when the id string and the preview arguments are built.
     */
    private ArrayList<ClassItem> selectedClasses;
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
    protected void setGradeBookText(BookItem bookItem) {
        super.setGradeBookText(bookItem);
        // bookName is updated here, so later class selections are compared against the newly shown
        // book.
        bookName = bookItem.bookName;
        homeworkService.notifyCountChanged();
    }

    @Override
    protected void updateQuestionCount() {
        super.updateQuestionCount();
    }

    @Override
    protected void setupClassList(RecyclerView classContainer, List<ClassItem> classes) {
        // The inherited class list gets an EnClassAdapter instead, so taps follow the multi-select
        // rules below.
        classAdapter = new EnClassAdapter();
        classContainer.setAdapter(classAdapter);
        classAdapter.setClasses(classes);
    }

    /**
     * Asks whether to assign the current book's practice to a class whose name does not start with
     * the book name. Any non-zero dialog result undoes the selection: the class leaves
     * selectedClasses, loses its selected flag and the list redraws. A zero result keeps the
     * selection. The dialog is dismissed in both cases.
     */
    protected void confirmAssign(final ClassItem item) {
        String msg = "确认布置" + bookName + "的假期练习给" + item.className + "吗？";
        DialogUtils.showMessageDialog(getActivity(), "提示", "确认", "取消", msg, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog f, int result) {
                if (result != 0) {
                    selectedClasses.remove(item);
                    item.selected = false;
                    classAdapter.notifyDataSetChanged();
                }

                f.dismiss();
            }
        }).show(this);
    }


    @Override
    public BaseObject onProcess(int command, int id, Object... params) {
        // Command 10 fetches the book list for the study mode GradeBookUtils names for 33; every
        // other command builds the holiday preview request.
        if (command == 10) {
            String url = OnlineServices.getBookListUrl(GradeBookUtils.getStudyModeName(33));
            DataAcquirer<OnlineBookInfo> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new OnlineBookInfo());
        } else {
            // The comma-joined class ids come from showStartDatePicker(); previewHomework has
            // checked that a current book exists.
            String url = OnlineServices.getHolidayPreviewUrl(homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33)).bookId,
                    showStartDatePicker(), questionCount, 0,
                    holidayStartDate, "1", holidayEndDate);
            DataAcquirer<OnlineChVWPrewInfo> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new OnlineChVWPrewInfo());
        }
    }



    @Override
    public void onGet(int command, int id, BaseObject result, Object... params) {
        super.onGet(command, id, result, params);
        if (command == 10) {
            OnlineBookInfo bookInfo = (OnlineBookInfo) result;
            homeworkService.saveBooks(bookInfo.bookItems, GradeBookUtils.getStudyModeName(33));
            // The current book is read back after a 500 ms delay on the UI thread. If none is
            // stored, nothing changes; a book with an empty term is shown with the term 上.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem enBook = homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));
                    if (enBook != null) {
                        if (TextUtils.isEmpty(enBook.term)) {
                            enBook.term = "上";
                        }
                        setGradeBookText(enBook);
                    }
                }
            }, 500);
        }
    }

    /**
     * Returns the selected class ids joined by commas in selection order; for example, ids 11 and
     * 12 give 11,12. With no selection or a null list, it returns an empty string.
     */
    public String showStartDatePicker() {
        String classIds = "";
        if (selectedClasses != null) {
            for (ClassItem item : selectedClasses) {
                if (TextUtils.isEmpty(classIds)) {
                    classIds = item.classId;
                } else {
                    classIds += "," + item.classId;
                }
            }
        }
        return classIds;
    }

    @Override
    protected void openPreviewFragment() {
        BoxLogUtils.logEvent("hzxx887");

        // These values are written into this fragment's own argument bundle, and that same Bundle
        // instance is then set on the list fragment.
        getArguments().putSerializable("class_item", selectedClass);
        getArguments().putSerializable("holiday_homework_list", homeworkDetailInfo.homeworkList);
        getArguments().putSerializable("holiday_real_homework_list", homeworkDetailInfo.realHomeworkList);
        // The rebuilt list is passed as its string form, while the other lists are passed as
        // Serializable.
        getArguments().putString("holiday_rebuild_homework_list", homeworkDetailInfo.rebuildHomeworkList.toString());
        getArguments().putInt("holiday_num", homeworkDetailInfo.homeworkNum);
        getArguments().putLong("holiday_start_date", holidayStartDate);
        getArguments().putInt("holiday_personal", 0);
        getArguments().putSerializable("class_item_list", selectedClasses);
        getArguments().putLong("holiday_end_date", holidayEndDate);
        getArguments().putInt("holiday_has_live_lesson", holidayConfigInfo.hasLiveLesson);
        ChSummerHolidayHomeworkListFragment fragment = newFragment(getActivity(), ChSummerHolidayHomeworkListFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }

    @Override
    protected boolean isClassAssignable(ClassItem item) {
        return item.canAssign;
    }

    @Override
    protected void previewHomework() {
        // The checks run in this order and stop at the first failure: class, start date, end date,
        // question count, then current book.
        if (selectedClasses.size() == 0) {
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
        if (this.questionCount == 0) {
            ToastUtil.showToast(getActivity(), "假期时间太短啦，重新选择下吧");
            return;
        }
        if (homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33)) == null) {
            ToastUtil.showToast(getActivity(), "请先选择教材");
            return;
        }
        // Reached only when every check passes. In onProcess, any command other than 10 builds the
        // preview URL.
        loadDefaultData(2);
    }

    @Override
    protected void lockBookSelection() {
        // Starts command 10, the book-list case handled in onProcess and onGet.
        loadData(10, 1, true);
    }

    @Override
    protected SelectGradeBookLayout.DataProvider createBookDataProvider() {
        return new GradeProvider();
    }

    /**
     * Class list adapter that allows several classes to be selected at once and refuses classes
     * whose canAssign flag is false.
     */
    public class EnClassAdapter extends ClassAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindClassHolder((ClassHolder) holder, position);
        }

        @Override
        public void bindClassHolder(ClassHolder holder, int i) {
            super.bindClassHolder(holder, i);
        }

        @Override
        protected void updateClassSelection(ClassHolder holder, ClassItem item) {
            // Only the name text reflects selection.
            holder.classNameText.setSelected(item.selected);
        }

        @Override
        protected void selectClass(ClassItem item) {
            // A class that cannot be assigned only shows a toast; its selection is left unchanged.
            if (!item.canAssign) {
                ToastUtil.showToast(getContext(), "每个班只能布置一次哦~");
                return;
            }

            if (item.selected) {
                item.selected = false;
                selectedClasses.remove(item);
            } else {
                item.selected = true;
                selectedClasses.add(item);
            }

            //班级名称与所选教材不一致时需要确认
            if (item.selected && !TextUtils.isEmpty(bookName) &&
                    !item.className.startsWith(bookName)) {
                // For example, a book named Grade 3 prompts for a class named Grade 4 Class 1 but
                // not for Grade 3 Class 1. Deselecting a class never prompts.
                confirmAssign(item);
            }

            // Every row is redrawn after each toggle, even while the confirmation dialog is still
            // open.
            notifyDataSetChanged();
        }
    }

    /**
     * Supplies books to the grade and book picker, always for the study mode GradeBookUtils names
     * for 33. The subject argument is used only by getBooksByGrade, and the homeworkType argument
     * is never used.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);

        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            return homeworkService.queryBooks(GradeBookUtils.getStudyModeName(33));
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String homeworkType) {
            // Matches rows on subject, grade and the fixed study mode, and the book_id <> ''
            // clause drops rows whose book id is empty.
            return this.bookTable.query("subject = ? AND grade = ? AND homework_type_des = ? AND book_id <> ?", new String[]{subject, grade,GradeBookUtils.getStudyModeName(33),""}, null);
        }


        @Override
        public BookItem getSelectedBook(String subject) {
            return homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));

        }
    }
}
