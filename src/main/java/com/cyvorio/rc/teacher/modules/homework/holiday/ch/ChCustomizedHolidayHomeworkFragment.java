/*
 * Drives the customised holiday-practice setup screen, where the teacher picks a book, classes and
 * a date range, then generates a preview. showLoading starts request 10, and onProcess serves it
 * by fetching the book list for the study mode from GradeBookUtils.getStudyModeName(33). onGet
 * saves that list and, 500 ms later, shows the current book, whose gradeName becomes
 * subjectPrefix. Taps on classes go through EnClassAdapter into selectedClasses. getClassIds joins
 * that list for the overview request, and openHomeworkDetail passes it on to
 * ChHolidayHomeworkListFragment together with the loaded homeworkDetail and the dates.
 * selectedClasses is only created in onCreateImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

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
import com.cyvorio.rc.teacher.modules.homework.holiday.CustomHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class ChCustomizedHolidayHomeworkFragment extends CustomHolidayHomeworkFragment {

    /**
     * Classes picked for assignment, in tap order. EnClassAdapter.selectClass adds and removes
     * them, and confirmAssignToClass removes them when a dialog is answered.
     */
    private ArrayList<ClassItem> selectedClasses;
    /**
     * Grade name of the book on show. A newly selected class whose name does not start with it
     * triggers a confirmation dialog; while it is null or empty, that check is off.
     */
    protected String subjectPrefix;
    private EnClassAdapter classAdapter;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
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
    protected void showSelectedBook(BookItem bookItem) {
        super.showSelectedBook(bookItem);
        subjectPrefix = bookItem.gradeName;
        // Drops any preview or recommendation built for the previous book, so the next overview is
        // computed for this one.
        homeworkService.resetPreviewAndRecommend();
    }

    @Override
    protected void updateQuestionCount() {
        super.updateQuestionCount();
    }

    @Override
    protected void setupClassList(RecyclerView recyclerView, List<ClassItem> classItems) {
        // A fresh adapter is built on each call. The field keeps it so that confirmAssignToClass
        // can redraw the list after undoing a selection.
        classAdapter = new EnClassAdapter();
        recyclerView.setAdapter(classAdapter);
        classAdapter.setData(classItems);
    }

    @Override
    protected SelectGradeBookLayout.DataProvider getGradeBookDataProvider() {
        return new GradeProvider();
    }

    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subjectType) {
            // The subjectType argument is ignored: every call returns the stored books of the same
            // study mode.
            List<BookItem> bookInfos = homeworkService.queryBooks(GradeBookUtils.getStudyModeName(33));
            return bookInfos;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subjectType, String grade, String bookVer) {
            // Matches subject, grade and study mode exactly, and skips rows whose book_id is
            // empty.
            String selection = "subject = ? AND grade = ? AND homework_type_des = ? AND book_id <> ?";
            List<BookItem> bookInfos = bookTable.query(selection,
                    new String[]{subjectType, grade, GradeBookUtils.getStudyModeName(33), ""}, null);
            return bookInfos;
        }

        @Override
        public BookItem getSelectedBook(String subjectType) {
            return homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));
        }
    }

    @Override
    protected void openHomeworkDetail() {
        // All values are written into this fragment's own arguments bundle, and that same bundle
        // is handed to the list fragment, so any keys already in it travel along too.
        getArguments().putSerializable("class_item", selectedClass);
        getArguments().putSerializable("holiday_homework_list", homeworkDetail.homeworkList);
        getArguments().putSerializable("holiday_real_homework_list", homeworkDetail.realHomeworkList);
        // The rebuilt list travels as its toString() text rather than as a serialised object.
        getArguments().putString("holiday_rebuild_homework_list", homeworkDetail.rebuildHomeworkList.toString());
        getArguments().putInt("holiday_num", homeworkDetail.homeworkNum);
        getArguments().putLong("holiday_start_date", startDate);
        // holiday_personal is fixed at 0 in this flow.
        getArguments().putInt("holiday_personal", 0);
        getArguments().putSerializable("class_item_list", selectedClasses);
        getArguments().putLong("holiday_end_date", endDate);
        getArguments().putInt("holiday_has_live_lesson", holidayConfig.hasLiveLesson);
        ChHolidayHomeworkListFragment fragment = newFragment(getActivity(), ChHolidayHomeworkListFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }

    @Override
    public BaseObject onProcess(int initiator, int type, Object... args) {
        // Request 10 loads the book catalogue; every other initiator falls through to the holiday
        // overview for the selected classes.
        if (initiator == 10) {
            String url = OnlineServices.getJiaocaiByTypeUrl(GradeBookUtils.getStudyModeName(33));
            DataAcquirer<OnlineBookInfo> acquirer = new DataAcquirer<OnlineBookInfo>();
            OnlineBookInfo bookInfo = acquirer.get(url, new OnlineBookInfo());
            return bookInfo;
        }
        // The book is the holiday study mode's, as the base class resolves it for subject "1"
        // (getBookByCode); it must not be null here, because its bookId is read at once.
        String searchUrl = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33)).bookId,
                getClassIds(), questionCount,
                0, startDate, "1", endDate);
        // The overview is parsed into OnlineChVWPrewInfo, whose ChHomeWork entries are what
        // ChHolidayHomeworkListAdapter casts its rows to.
        DataAcquirer<OnlineChVWPrewInfo> acquirer = new DataAcquirer<OnlineChVWPrewInfo>();
        OnlineChVWPrewInfo info = (OnlineChVWPrewInfo) acquirer.get(searchUrl, new OnlineChVWPrewInfo());
        return info;
    }

    @Override
    public void onGet(int initiator, int type, final BaseObject result, Object... args) {
        // The base onGet runs first for every request; only request 10 gets the extra book
        // handling below.
        super.onGet(initiator, type, result, args);
        if (initiator == 10) {
            final OnlineBookInfo bookInfo = (OnlineBookInfo) result;
            homeworkService.saveBooks(bookInfo.bookItems, GradeBookUtils.getStudyModeName(33));
            // The current book is looked up 500 ms later on the UI thread. If no book is stored
            // for the mode at that point, nothing is shown.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem curBook = homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(33));
                    if (curBook != null) {
                        // A book with an empty term gets a fixed default term before it is
                        // displayed.
                        if (TextUtils.isEmpty(curBook.term)) {
                            curBook.term = "上";
                        }
                        showSelectedBook(curBook);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Joins the classId of each selected class with commas, in selection order. For example, ids
     * 101 and 205 give "101,205", and no selection gives an empty string.
     */
    public String getClassIds() {
        String classId = "";
        if (null != selectedClasses) {
            for (ClassItem classItem : selectedClasses) {
                if (TextUtils.isEmpty(classId)) {
                    classId = classItem.classId;
                } else {
                    classId = classId + "," + classItem.classId;
                }
            }
        }
        return classId;
    }

    @Override
    protected void showLoading() {
        // Loading on this screen starts with the book catalogue, request 10.
        loadData(10, 1, true);
    }

    /**
     * 弹窗确认是否把假期练习布置给所选班级
     */
    protected void confirmAssignToClass(final ClassItem classItem) {
        // Reached from selectClass only after the class has already been added, so this dialog
        // decides whether it stays.
        String msg = "确认布置" + subjectPrefix + "的假期练习给" + classItem.className + "吗？";
        DialogUtils.showMessageDialog(getActivity(), "提示", "确认", "取消", msg, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int i) {
                // Result 0 keeps the class selected. Any other result takes it out of
                // selectedClasses, clears its flag and redraws the list. The dialog is dismissed
                // in both cases.
                if (i == 0) {
                } else {
                    selectedClasses.remove(classItem);
                    classItem.selected = false;
                    classAdapter.notifyDataSetChanged();
                }
                frameDialog.dismiss();
            }
        }).show(this);
    }

    @Override
    protected void generateHomework() {
        // Checks run in this order and stop at the first failure: no class selected, start date
        // still showing the placeholder text, end date still showing the placeholder, then zero
        // questions.
        if (selectedClasses.size() == 0) {
            ToastUtil.showToast(getContext(), "需要先选一个班级哦~");
        } else if (TextUtils.equals("请选择", startDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择开始时间");
        } else if (TextUtils.equals("请选择", endDayTimeText.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请选择结束时间");
        } else if (questionCount == 0) {
            ToastUtil.showToast(getActivity(), "假期时间太短啦，重新选择下吧");
        } else {
            // The overview load starts only when every check has passed.
            loadDefaultData(2);
        }
    }

    @Override
    protected boolean isClassEditable(ClassItem classItem) {
        // Editability follows canAssign, the same flag selectClass checks before it toggles
        // anything.
        return classItem.canAssign;
    }

    public class EnClassAdapter extends ClassAdapter {

        public EnClassAdapter() {
            super();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder is cast to ClassHolder, so every row of this adapter must be a class
            // row.
            bindClassHolder((ClassHolder) holder, position);
        }

        @Override
        public void bindClassHolder(ClassHolder classHolder, int position) {
            super.bindClassHolder(classHolder, position);
        }

        @Override
        protected void updateSelection(ClassHolder holder, ClassItem classItem) {
            // Selection shows only as the selected state of the name text.
            holder.nameText.setSelected(classItem.selected);
        }

        @Override
        protected void selectClass(ClassItem classItem) {
            // A class that cannot be assigned only shows a toast; its flag and selectedClasses
            // stay unchanged.
            if (!classItem.canAssign) {
                ToastUtil.showToast(getContext(), "每个班只能布置一次哦~");
                return;
            }
            if (classItem.selected) {
                classItem.selected = false;
                selectedClasses.remove(classItem);
            } else {
                classItem.selected = true;
                selectedClasses.add(classItem);
            }
            // Only a new selection can ask for confirmation; deselecting never does. For example,
            // with subjectPrefix "A", a class named "A2" is added silently, while "B1" opens the
            // dialog.
            if (classItem.selected) {
                if (!TextUtils.isEmpty(subjectPrefix) && !classItem.className.startsWith(subjectPrefix)) {
                    confirmAssignToClass(classItem);
                }
            }
            // The redraw runs even while the dialog is open, so the row already looks selected
            // before the answer comes back.
            notifyDataSetChanged();
        }
    }
}
