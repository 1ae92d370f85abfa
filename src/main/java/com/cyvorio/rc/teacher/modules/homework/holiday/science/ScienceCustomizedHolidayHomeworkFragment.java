/*
 * Sets up a customized holiday practice for one subject. The teacher picks a book, one or more
 * classes and a date range, and the practice count comes from the Tuesdays and Thursdays in that
 * range. selectedClasses is shared state: the class adapter's selectClass fills it, and
 * getClassIds, confirmAssign and openHomeworkDetail read it. bookName, recorded by
 * showSelectedBook, feeds both the confirmation text and the class-name prefix check.
 * generateHomework validates the form and calls loadDefaultData(2), and onProcess builds the
 * overview request. openHomeworkDetail then writes homeworkDetail into the arguments bundle and
 * opens ScienceHolidayHomeworkListFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.science;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnVWPrewInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.homework.holiday.CustomHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 假期定制作业布置
 */
public class ScienceCustomizedHolidayHomeworkFragment extends CustomHolidayHomeworkFragment {
    /**
     * Created in setupClassList. confirmAssign refreshes through it when a selection is cancelled,
     * so a class can be confirmed only after the list has been set up.
     */
    private EnClassAdapter classAdapter;

    /**
     * Classes in the order they were picked, which is also the order of ids in getClassIds. The
     * same list object goes to the list page under "class_item_list".
     */
    private ArrayList<ClassItem> selectedClasses;

    /**
     * Name of the last book passed to showSelectedBook. It is quoted in the confirmation message
     * and used as the prefix that selectClass compares against class names.
     */
    protected String bookName;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Created in onCreateImpl, before any view exists, so adapter callbacks and getClassIds
        // always find a list.
        selectedClasses = new ArrayList<>();
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        nextButton.setText("生成练习");
        titleBarText.setText("定制练习");
        questionCountText.setTextColor(getResources().getColor(R.color.color_333333));
        TextView amountTipsText = (TextView) view.findViewById(R.id.tv_amount_tips);
        // The tip promises two practices a week, which updateQuestionCount matches by counting
        // only Tuesdays and Thursdays.
        amountTipsText.setText("(每周2份练习，过年7天无练习)");
    }

    @Override
    protected void showSelectedBook(BookItem bookItem) {
        super.showSelectedBook(bookItem);
        bookName = bookItem.bookName;
        homeworkService.refreshBooks();
    }

    @Override
    protected void updateQuestionCount() {

        Calendar startCalendar = Calendar.getInstance();
        // startDate and endDate are in seconds, so they are multiplied by 1000 before going into a
        // Calendar.
        startCalendar.setTimeInMillis(startDate * 1000l);
        Calendar endCalendar = Calendar.getInstance();
        long end;
        // The range ends at endDate if it is still in the future, otherwise at the configured
        // holiday end, and without a config at the current time.
        if (endDate > (System.currentTimeMillis() / 1000)) {
            end = endDate;
        } else if (holidayConfig != null) {
            end = holidayConfig.endHolidayTime;
        } else {
            end = System.currentTimeMillis() / 1000;
        }
        endCalendar.setTimeInMillis(end * 1000l);

        int total = 0;
        // The walk counts both ends and steps one calendar day at a time. Because startCalendar
        // keeps its time of day, the last day counts only when the end's time of day is not
        // earlier. Example: Monday to the following Monday with no holiday days counts one Tuesday
        // and one Thursday, giving 2.
        while (startCalendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {
            if ((startCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY || startCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY)
                    && !isHoliday(startCalendar.getTimeInMillis()))
                total++;
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The count is clamped to maxCount, and the default shown is at most 6. Example: five
        // weeks give 10 days; with a maxCount of 8 the allowed count is 8 and questionCount is 6.
        maxAllowedCount = Math.min(total, maxCount);
        questionCount = maxAllowedCount <= 6 ? maxAllowedCount : 6;
        questionCountText.setText("" + questionCount);
        // With nothing countable, the end text goes back to the "请选择" placeholder, which
        // generateHomework treats as no end date.
        if (maxAllowedCount == 0) {
            endDayTimeText.setText("请选择");
            ToastUtil.showToast(getContext(), "时间间隔太短啦～");
        }
    }

    @Override
    protected void setupClassList(final RecyclerView recyclerView, final List<ClassItem> classItems) {
        classAdapter = new EnClassAdapter();
        recyclerView.setAdapter(classAdapter);
        classAdapter.setData(classItems);
    }

    @Override
    protected boolean isClassEditable(ClassItem classItem) {
        // Classes without canAssign are read-only, and selectClass also refuses them with a toast.
        return classItem.canAssign;
    }

    //选择教材弹窗
    @Override
    protected void showGradeBookPopup() {
        // The popup draws its book lists from GradeProvider below and reports the pick through
        // bookSelectListener. It is anchored under the title bar only when it is not already
        // visible.
        gradeBookPopup = DialogUtils.showScienceHolidayBookPopup(getActivity(), subjectType, getGradeBookDataProvider(), null,bookSelectListener,null) ;

        if (!gradeBookPopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), gradeBookPopup, titleBar);
        }
    }

    protected void confirmAssign(final ClassItem classItem) {

        // Button index 0 ("确认") keeps the class selected. Any other result removes it from
        // selectedClasses and clears its flag, and the dialog is dismissed either way.
        String message = "确认布置" + bookName + "的假期练习给" + classItem.className + "吗？";
        DialogUtils.showMessageDialog(getActivity(), "提示",
                "确认", "取消",
                message, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int buttonIndex) {
                        if (buttonIndex != 0) {
                            selectedClasses.remove(classItem);
                            classItem.selected = false;
                            classAdapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                }).show(ScienceCustomizedHolidayHomeworkFragment.this);
    }

    @Override
    protected void openHomeworkDetail() {
        // The results are written into this fragment's own arguments bundle. The same bundle, with
        // every key already in it, is then handed to the list page. The rebuild list travels as
        // its toString text.
        getArguments().putSerializable("holiday_homework_list", homeworkDetail.homeworkList);
        getArguments().putSerializable("holiday_real_homework_list", homeworkDetail.realHomeworkList);
        getArguments().putString("holiday_rebuild_homework_list", homeworkDetail.rebuildHomeworkList.toString());
        getArguments().putInt("holiday_num", homeworkDetail.homeworkNum);
        getArguments().putLong("holiday_start_date", startDate);
        getArguments().putInt("holiday_personal", 0);
        getArguments().putSerializable("class_item_list",selectedClasses);
        getArguments().putLong("holiday_end_date",endDate);
        ScienceHolidayHomeworkListFragment fragment = newFragment(getActivity(), ScienceHolidayHomeworkListFragment.class);
        fragment.setArguments(getArguments());
        showFragment(fragment);

    }

    @Override
    protected void generateHomework() {
        // Checks run in order: a class, a start date, an end date, then a non-zero count. The date
        // checks work only because the date views keep the "请选择" placeholder until a date is
        // picked.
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
        if (questionCount == 0) {
            ToastUtil.showToast(getActivity(), "假期时间太短啦，重新选择下吧");
            return;
        }
        // Starts the load under id 2, and onProcess below builds and runs the request.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int loaderId, int type, Object... params) {
        // Uses the book shown for subject "10" (getBookById, as initData and the list page resolve
        // it) and the comma-joined class ids. The fourth argument is always 0 here.
        String url = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(
                homeworkService.getBookById(subjectType).bookId,
                getClassIds(),
                questionCount,
                0,
                startDate,
                subjectType,
                endDate);
        // Sends a GET to the built URL and parses the reply into an OnlineEnVWPrewInfo.
        return new DataAcquirer<OnlineEnVWPrewInfo>().get(url, new OnlineEnVWPrewInfo());
    }

    /**
     * Joins class ids with commas in selection order. Example: ids 12 then 34 give "12,34"; an
     * empty or null list gives "".
     */
    public String getClassIds() {
        String classIds = "";
        if (selectedClasses != null) {
            for (ClassItem item : selectedClasses) {
                if (TextUtils.isEmpty(classIds)) {
                    classIds += item.classId;
                } else {
                    classIds += "," + item.classId;
                }
            }
        }
        return classIds;
    }

    @Override
    protected SelectGradeBookLayout.DataProvider getGradeBookDataProvider() {
        return new GradeProvider();
    }

    /**
     * Book source for the grade/book popup. The subject list comes from homeworkService and is
     * filtered, while per-grade lists come straight from the book table.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subjectType) {

            // Drops books whose name contains 一年级, 二年级 or 六年级. Example: "三年级上册" is kept and
            // "六年级下册" is removed; the filtered list is a new copy.
            List<BookItem> temp = homeworkService.getBooksByGrade(subjectType);
            List<BookItem> bookItems = new ArrayList<>();
            for (int i = 0; i < temp.size(); i++) {
                if (!temp.get(i).name.contains("一年级")
                        && !temp.get(i).name.contains("二年级")
                        && !temp.get(i).name.contains("六年级")) {
                    bookItems.add(temp.get(i));
                }
            }

            return bookItems;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subjectType, String gradeId, String type) {
            // Looks up rows by subject and grade only; the type argument is not used in the query.
            return bookTable.query("subject = ? AND grade = ?", new String[]{subjectType, gradeId}, null);
        }

        @Override
        public BookItem getSelectedBook(String subjectType) {
            return homeworkService.getSelectedBook(subjectType);
        }

    }

    /**
     * Class list adapter whose selection is shown through the name text's selected state and which
     * keeps selectedClasses in step with each click.
     */
    public class EnClassAdapter extends ClassAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every position is bound as a ClassHolder, so this adapter expects only class rows.
            bindClassHolder((ClassHolder) holder, position);
        }

        @Override
        public void bindClassHolder(ClassHolder holder, int position) {
            super.bindClassHolder(holder, position);
        }

        @Override
        protected void updateSelection(ClassHolder classHolder, ClassItem classItem) {
            classHolder.nameText.setSelected(classItem.selected);
        }

        @Override
        protected void selectClass(ClassItem classItem) {
            // Selection toggles: a selected class is removed and an unselected one is added. After
            // a new selection, a class whose name does not start with bookName triggers
            // confirmAssign. Example: book "三年级上册" and class "四年级2班" open the dialog, and
            // cancelling it undoes the pick.
            if (!classItem.canAssign) {
                ToastUtil.showToast(getContext(), "每个班只能布置一次哦~");
                return;
            } else if (classItem.selected) {
                classItem.selected = false;
                selectedClasses.remove(classItem);
            } else {
                classItem.selected = true;
                selectedClasses.add(classItem);
            }
            if (classItem.selected && !classItem.className.startsWith(bookName)) {
                confirmAssign(classItem);
            }
            notifyDataSetChanged();
        }


    }
}
