/*
 * Shows a preview of generated holiday homework for one class and the selected book, and routes
 * the teacher on to per-day previews or to assignment. onCreateImpl reads the arguments,
 * onCreateViewImpl sets the title from the book that homeworkService holds, and onViewCreatedImpl
 * builds the list before loadData starts the request. That request is built in onProcess, and
 * onGet hands its result to bindData. Picking another book from the title popup replaces the
 * current book after confirmation and reloads. prewInfo stays empty until the first result and
 * gates the assign button and the exit confirmation; both the item click and the assign button
 * write into this fragment's own arguments bundle before passing it on.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineVWPrewInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class VacationWorkFragment extends BaseUIFragment<UIFragmentHelper> {

    protected RecyclerView recyclerView;

    /**
     * Holds the selected book per subject, which the title, the request and the book switch all
     * read.
     */
    protected HomeworkService homeworkService;

    protected VacationWorkAdapter adapter;

    protected LinearLayoutManager layoutManager;

    protected ClassItem classItem;

    /**
     * Null until the first result is bound; the assign button and both back paths check it.
     */
    protected OnlineVWPrewInfo prewInfo;

    /**
     * These values come from the arguments, and the numeric ones default to 0 when missing;
     * holidayNum, personalCount, startDate and endDate go into the request URL.
     */
    protected int holidayNum;

    protected int personalCount;

    protected int interestingCount;

    /**
     * Key for homeworkService.getSelectedBook and the book popup; null if the argument is absent.
     */
    protected String subjectType;

    protected long startDate;

    protected long endDate;

    private TextView assignButton;

    /**
     * Replaced on each showBookSelector call; the select callback dismisses whichever popup was
     * created last.
     */
    private PopupWindow popupWindow;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        loadArguments();
        setSlideable(true);
    }

    protected void loadArguments() {
        // Without arguments every field keeps its default: 0 for the numbers and null for
        // subjectType.
        if (getArguments() != null) {
            holidayNum = getArguments().getInt("holiday_num", 0);
            personalCount = getArguments().getInt("holiday_personal", 0);
            interestingCount = getArguments().getInt("holiday_interesting", 0);
            subjectType = getArguments().getString("subject_type");
            startDate = getArguments().getLong("holiday_start_date");
            endDate = getArguments().getLong("holiday_end_date");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // A placeholder title that stays only when no book is selected for subjectType.
        getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon("年级教材列表", R.drawable.title_more_down, titleRightClickListener);
        getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setOnClickListener(titleRightClickListener);
        getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setPadding(0, 25, 50, 25);
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(titleBarListener);
        homeworkService.setEditable(false);
        BookItem bookItem = homeworkService.getSelectedBook(subjectType);
        if (bookItem != null) {
            // The title joins grade and book name; for example, grade 三年级 and book 上册 give 三年级 |
            // 上册.
            getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon(bookItem.gradeName + " | " + bookItem.bookName, R.drawable.title_more_down, titleRightClickListener);
            homeworkService.deselectBook(bookItem);
        }
        return View.inflate(getContext(), R.layout.layout_sh_holiday, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_sh_list);
        assignButton = (TextView) view.findViewById(R.id.tv_btn);
        assignButton.setOnClickListener(assignClickListener);
        assignButton.setText("立即布置");

        // The adapter must exist before loadData, because bindData writes into it when the result
        // arrives.
        initRecyclerView();
        loadData();
    }

    protected void loadData() {
        // With no selected book the list stays empty and prewInfo stays null, so neither the
        // assign button nor the back confirmation does anything until a book is switched in.
        if (homeworkService.getSelectedBook(subjectType) != null) {
            loadDefaultData(0);
        }
    }

    protected void initRecyclerView() {
        adapter = new VacationWorkAdapter();
        // Reads classItem.className, so classItem must be set before the view is created; the
        // request also reads its classId.
        adapter.setClassName(classItem.className);
        adapter.setOnHomeworkItemClickListener(homeworkClickListener);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public BaseObject onProcess(int what, int tag, Object... models) {
        // Runs for both the first load and reload after a book switch, always asking for the
        // current book, so setCurrentBook must come first; loadData runs it only when one exists.
        String url = OnlineServices.GET_HOLIDAY_HOMEWORK_OVERVIEW(homeworkService.getSelectedBook(subjectType).bookId, classItem.classId, holidayNum, personalCount, startDate, "0", endDate);
        return new DataAcquirer<OnlineVWPrewInfo>().get(url, new OnlineVWPrewInfo());
    }

    @Override
    public void onGet(int what, int tag, BaseObject result, Object... models) {
        super.onGet(what, tag, result, models);
        // bindData casts the result to OnlineVWPrewInfo, the type onProcess requests.
        bindData(result);
    }

    protected void bindData(BaseObject result) {
        this.prewInfo = (OnlineVWPrewInfo) result;
        // The adapter shows homeWorkList, while the preview screen receives questionHomeWorks from the
        // same result.
        adapter.setHomeworkData(prewInfo.homeWorkList, prewInfo.homeworkCount);
        // setHomeworkData does not notify, so this call is what redraws the list; homeworkCount
        // becomes the adapter's practiceCount.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only day rows carry this listener, so only they lead to the preview.
     */
    protected VacationWorkAdapter.OnHomeworkItemClickListener homeworkClickListener = new VacationWorkAdapter.OnHomeworkItemClickListener() {
        @Override
        public void onHomeworkClick(OnlineVWPrewInfo.HomeWork homeWork) {
            //跳转到假期作业预览
            getArguments().putString("homework_type","homework_type_vacation");
            // These keys go into the fragment's own arguments, so the next fragment receives the
            // same bundle, and a later tap overwrites the values under the same keys.
            getArguments().putSerializable("holiday_single_homework", homeWork);
            getArguments().putSerializable("holiday_homework_list", prewInfo.questionHomeWorks);
            getArguments().putSerializable("class_item", classItem);
            gotoPreview();
        }
    };

    protected void gotoAssignHoliday() {
        // Fragment.instantiate passes this fragment's arguments bundle, so the assign screen sees
        // the original holiday arguments plus every key written by the assign button or an earlier
        // preview tap.
        AssignVacationHomework fragment = (AssignVacationHomework) Fragment.instantiate(getActivity(), AssignVacationHomework.class.getName(), getArguments());
        showFragment(fragment);
    }

    protected void gotoPreview() {
        PreviewHolidayHomeworkFragment fragment = (PreviewHolidayHomeworkFragment) Fragment.instantiate(getActivity(), PreviewHolidayHomeworkFragment.class.getName(), getArguments());
        showFragment(fragment);
    }


    private OnBaseClickListener assignClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.tv_btn && prewInfo != null) {
                getArguments().putSerializable("class_item", classItem);
                // Depends on prewInfo, so tapping before the first load finishes does nothing; the list
                // is passed as JSON text under the same key that gets a Serializable list for
                // previews.
                getArguments().putString("holiday_homework_list", prewInfo.questionJsonArray.toString());
                // personalCount is written back under the key loadArguments read it from; the
                // start time comes from the loaded result, not from the holiday_start_date
                // argument.
                getArguments().putInt("holiday_personal", personalCount);
                getArguments().putLong("holiday_start_time", prewInfo.startTime);
                gotoAssignHoliday();
            }
        }
    };

    private OnBaseClickListener titleRightClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            showBookSelector();
        }
    };

    private void showBookSelector() {
        popupWindow = DialogUtils.showSelectGradeBookPopup(getActivity(), subjectType,
                null, new SelectGradeBookLayout.OnBookSelectListener() {
                    @Override
                    public void onBookSelected(BookItem bookItem) {
                        // Choosing the book already in use closes the popup without a dialog or
                        // reload; a different bookId goes through the confirmation in switchBook.
                        if (!homeworkService.getSelectedBook(subjectType).bookId.equals(bookItem.bookId)) {
                            switchBook(bookItem);
                        }
                        popupWindow.dismiss();
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores the down arrow on any dismissal, including the one in
                        // onBookSelected.
                        getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setImageResource(R.drawable.title_more_down);
                    }
                });
        // The up arrow is set just before the popup drops below the title bar, and the dismiss
        // listener sets it back down.
        if (!popupWindow.isShowing()) {
            getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setImageResource(R.drawable.title_more_up);
            DialogUtils.showPopupAsDropDown(getActivity(), popupWindow, getUIFragmentHelper().getBoxTitleBar());
        }
    }

    private void switchBook(final BookItem bookItem) {
        CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "提示",
                "确定", "取消", "切换教材将重新定制练习，确认切换？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // Only which == 0 applies the switch, and any other result just closes the
                        // dialog; the basket is refreshed before the new book is set, and then the
                        // title and list follow the new book.
                        if (which == 0) {
                            homeworkService.refreshMathBasket();
                            homeworkService.setCurrentBook(bookItem);
                            homeworkService.deselectBook(bookItem);
                            getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon(bookItem.gradeName + " | " + bookItem.bookName, R.drawable.title_more_down);
                            VacationWorkFragment.this.loadDefaultData(0);
                        }
                        dialog.dismiss();
                    }
                });
        // The dialog is shown only when DialogUtils returned one that is not already showing, so
        // repeated taps do not stack dialogs.
        if (commonDialog != null && !commonDialog.isShown()) {
            commonDialog.show(this);
        }
    }


    private TitleBar.TitleBarListener titleBarListener = new TitleBar.TitleBarListener() {
        @Override
        public void onBackClick(View view) {
            // Before the first result the title bar back does nothing, while the hardware back key
            // in onKeyDown falls through to the default handling.
            if (prewInfo != null) {
                confirmExit();
            }
        }

        @Override
        public void onMenuItemClick(MenuItem menuItem) {

        }
    };

    private void confirmExit() {
        CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "提示",
                "确定", "取消", "现在返回将清空已组好的练习",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        if (which == 0) {
                            // The basket is refreshed before finish, matching the dialog's warning
                            // that going back clears the assembled exercises.
                            homeworkService.refreshMathBasket();
                            finish();
                        }
                        dialog.dismiss();
                    }
                });
        if (commonDialog != null && !commonDialog.isShown()) {
            commonDialog.show(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key so the dialog decides whether to leave; without loaded
        // data the key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && prewInfo != null) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
