/*
 * Lets a teacher choose the exam units (sections) of the book currently selected in
 * HomeworkService for one class, then opens a question preview with those units. After the view is
 * created, loadDefaultData leads to onProcess, which fetches the unit list for the class and book,
 * and then to onGet, which fills the adapter and selects every unit. The adapter reports each
 * selection change to onSelectedChanged, which keeps selectedSections, the select-all label and
 * the count text in step. The title-bar popup switches books, asking for confirmation first when
 * units are selected. Composing goes through a bottom dialog whose result is packed into the
 * arguments for PreviewAndEditQuestionFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewExamUnitInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

public class SelectExamRangeFragment extends BaseUIFragment<UIFragmentHelper>
        implements SelectExamRangeAdapter.OnSelectedChangedListener {

    @AttachViewId(R.id.lv_select_question_package_list)
    private ListView questionPackageList;

    @AttachViewId(R.id.tv_selected_book)
    private TextView selectedBookText;

    @AttachViewId(R.id.rl_bottom)
    private RelativeLayout bottomLayout;

    @AttachViewId(R.id.tv_btn_composing)
    private TextView composingButton;

    @AttachViewId(R.id.root_view)
    private View rootView;

    /**
     * Injected by the framework from the named service; it holds the selected book per subject,
     * which the title, onProcess and the book popup all read.
     */
    @SystemService("com.knownbox.wb.teacher_assign_task_service")
    HomeworkService homeworkService;

    private String subjectType;
    private ClassItem classItem;
    private OnlineReviewExamUnitInfo examUnitInfo;
    private SelectExamRangeAdapter adapter;
    private PopupWindow bookPopup;
    private CommonDialog confirmDialog;
    /**
     * Mirror of the adapter's current selection, filled only by onSelectedChanged and cleared on a
     * confirmed book switch; an empty list blocks composing and decides whether a book switch
     * needs confirmation.
     */
    private ArrayList<String> selectedSections = new ArrayList<>();
    private TextView selectAllView;

    private OnBaseClickListener titleClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            showBookPopup();
        }
    };
    /**
     * The bottom bar and the button inside it both route to onComposeClick, so a tap anywhere on
     * the bar acts the same.
     */
    private View.OnClickListener composeClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            int id = view.getId();
            if (id == R.id.rl_bottom) {
                onComposeClick();
            } else if (id == R.id.tv_btn_composing) {
                onComposeClick();
            }
        }
    };
    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Toggles between select-all and clear-all: passing true while any unit is unselected,
            // false once every unit is selected. Before onGet examUnitInfo is null and the tap is
            // ignored.
            if (examUnitInfo == null) {
                return;
            }
            adapter.selectAll(selectedSections.size() != examUnitInfo.unitList.size());
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // subject_type must be read here, before onCreateViewImpl, because that method passes it
        // to getSelectedBook; with no arguments subjectType stays null.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            classItem = (ClassItem) getArguments().getSerializable("class_item");
        }
        // The title bar's right text view becomes the select-all toggle; its text is set later by
        // onSelectedChanged.
        selectAllView = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
        selectAllView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(selectAllView, View.VISIBLE);
        selectAllView.setTextColor(getResources().getColor(R.color.blue_default));
        selectAllView.setOnClickListener(selectAllClickListener);
        // Generic title shown when the service has no book for this subject; it is replaced just
        // below when one exists.
        getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon("年级教材列表", R.drawable.title_more_down, titleClickListener);
        getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setOnClickListener(titleClickListener);
        getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setPadding(0, 25, 50, 25);
        homeworkService.setEditable(false);
        // The chosen book is read for the title and stays selected in the service;
        // onProcess and onBookSelected later read getSelectedBook again.
        BookItem bookItem = homeworkService.getSelectedBook(subjectType);
        if (bookItem != null) {
            getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon(bookItem.gradeName + " | " + bookItem.bookName,
                    R.drawable.title_more_down, titleClickListener);
        }
        return View.inflate(getContext(), R.layout.layout_select_exam_range, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The adapter is built only once the view fields are attached. Its listener is registered
        // before any data loads, since onSelectedChanged is the only place selectedSections gets
        // filled.
        questionPackageList.setAdapter(adapter = new SelectExamRangeAdapter(getContext()));
        adapter.setOnSelectedChangedListener(this);
        bottomLayout.setOnClickListener(composeClickListener);
        composingButton.setOnClickListener(composeClickListener);
        // Starts the first load: onProcess builds and runs the request, and onGet renders the
        // result.
        loadDefaultData(1);
    }

    /**
     * Copies the list rather than keeping the adapter's reference, so later adapter changes do not
     * alter selectedSections behind this fragment.
     */
    @Override
    public void onSelectedChanged(ArrayList<String> selected) {
        selectedSections.clear();
        selectedSections.addAll(selected);
        // With 5 units and all 5 selected the label reads "取消全选", and the next tap passes false to
        // selectAll. With 3 of 5 selected it reads "全选", and a tap passes true.
        String nameStr = selected.size() == adapter.getCount() ?
                "取消全选" : "全选";
        selectAllView.setText(nameStr);
        updateSelectedCount(selected.size());
    }

    private void updateSelectedCount(int count) {
        selectedBookText.setText("已选入" + count + "个单元");
    }

    @Override
    public BaseObject onProcess(int actionType, int resultType, Object... params) {
        // Without a selected book or a class item, no request is made and null is returned.
        if (homeworkService.getSelectedBook(subjectType) == null || classItem == null) {
            return null;
        }
        // classId and bookId are stored as strings and parsed here, so a non-numeric id throws
        // NumberFormatException. The 4 matches the practice_type that onFinished passes on.
        String url = OnlineServices.getReviewExamUnitUrl(Integer.parseInt(classItem.classId),
                Integer.parseInt(homeworkService.getSelectedBook(subjectType).bookId), 4);
        return new DataAcquirer<OnlineReviewExamUnitInfo>().get(url, new OnlineReviewExamUnitInfo());
    }

    @Override
    public void onGet(int actionType, int resultType, BaseObject baseObject, Object... params) {
        super.onGet(actionType, resultType, baseObject, params);
        // The list is filled and every unit is preselected only when units exist. For an empty
        // list the select-all toggle is hidden, the framework's empty view is shown and the
        // content root is made invisible.
        examUnitInfo = (OnlineReviewExamUnitInfo) baseObject;
        if (examUnitInfo.unitList.size() > 0) {
            adapter.setItems(examUnitInfo.unitList);
            adapter.selectAll(true);
            rootView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rootView, View.VISIBLE);
        } else {
            selectAllView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(selectAllView, View.GONE);
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "暂无组卷范围");
            rootView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(rootView, View.INVISIBLE);
        }
    }

    /**
     * At least one unit must be selected; otherwise only a toast appears and no dialog opens.
     */
    private void onComposeClick() {
        if (selectedSections.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请选择组卷范围");
        } else {
            showComposingFactorDialog();
        }
    }

    /**
     * A bottom dialog collects the exam count and order. Tapping outside does not close it, so it
     * ends through its own finish path.
     */
    private void showComposingFactorDialog() {
        SelectComposingExamFactorFragment flagment = FrameDialog.create(getActivity(),
                SelectComposingExamFactorFragment.class, 0,
                0, DialogFragment.AnimStyle.STYLE_BOTTOM, null);
        flagment.setAlign(12);
        flagment.setCanceledOnTouchOutside(false);
        flagment.setOnFinishedListener(new SelectComposingExamFactorFragment.OnFinishedListener() {

            @Override
            public void onFinished(int examNum, int examOrder) {
                // The extras are written into this fragment's own arguments bundle, and that same
                // bundle is handed to the next fragment. A second onFinished overwrites the same
                // keys. selectedSections goes in as a reference to this fragment's list.
                getArguments().putSerializable("class_item", classItem);
                getArguments().putString("homework_type", "homework_type_review");
                getArguments().putInt("practice_type", 4);
                getArguments().putInt("exam_num", examNum);
                getArguments().putInt("exam_order", examOrder);
                getArguments().putSerializable("exam_sections", selectedSections);
                getArguments().putString("subject_type", subjectType);
                PreviewAndEditQuestionFragment fragment = (PreviewAndEditQuestionFragment) Fragment.instantiate(
                        getActivity(), PreviewAndEditQuestionFragment.class.getName(), getArguments());
                showFragment(fragment);
            }
        });
        flagment.show(this);
    }

    /**
     * A new popup is built on every title tap. The arrow icon flips up while it shows, and the
     * dismiss listener sets it back down.
     */
    private void showBookPopup() {
        bookPopup = DialogUtils.showSelectGradeBookPopup(getActivity(), subjectType,
                null,
                new SelectGradeBookLayout.OnBookSelectListener() {

                    @Override
                    public void onBookSelected(BookItem item) {
                        // Picking the book already in use only closes the popup. With nothing
                        // selected the switch happens at once; otherwise switchBook asks for
                        // confirmation first.
                        if (!homeworkService.getSelectedBook(subjectType).bookId.equals(item.bookId)) {
                            if (selectedSections.isEmpty()) {
                                homeworkService.setCurrentBook(item);
                                // Reloading makes onProcess read the newly set book; onGet then
                                // selects all of that book's units.
                                loadDefaultData(2);
                                getUIFragmentHelper().getBoxTitleBar().updateTitleAndIcon(item.gradeName + " | " + item.bookName,
                                        R.drawable.title_more_down);
                            } else {
                                switchBook(item);
                            }
                        }
                        bookPopup.dismiss();
                    }
                },
                new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setImageResource(R.drawable.title_more_down);
                    }
                });
        if (!bookPopup.isShowing()) {
            getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setImageResource(R.drawable.title_more_up);
            DialogUtils.showPopupAsDropDown(getActivity(), bookPopup, getUIFragmentHelper().getBoxTitleBar());
        }
    }

    /**
     * Closes any confirmation still showing before building a new one, so dialogs do not stack
     * when the user picks books quickly.
     */
    private void switchBook(final BookItem item) {
        if (confirmDialog != null && confirmDialog.isShown()) {
            confirmDialog.dismiss();
        }
        confirmDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "切换教材后将清空已选择题目？",
                new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        if (which == 0) {
                            // which == 0 is the branch that applies the switch. The old selection
                            // is cleared and the adapter deselected before the book changes, so no
                            // units from the old book are carried into the reload.
                            selectedSections.clear();
                            adapter.selectAll(false);
                            homeworkService.setCurrentBook(item);
                            loadDefaultData(2);
                            getUIFragmentHelper().getBoxTitleBar().updateTitleAndIcon(item.gradeName + " | " + item.bookName,
                                    R.drawable.title_more_down);
                        }
                        dialog.dismiss();
                    }
                });
        // The dialog is shown only while units are still selected and it is not already showing.
        if (!selectedSections.isEmpty() && confirmDialog != null && !confirmDialog.isShown()) {
            confirmDialog.show(this);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (bookPopup != null) {
            bookPopup.dismiss();
            bookPopup = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
}
