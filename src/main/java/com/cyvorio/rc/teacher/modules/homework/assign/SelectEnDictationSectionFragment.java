/*
 * Lets a teacher set the scope of an English dictation homework: which classes get it, which
 * textbook and term it draws from, and up to ten lesson sections, then opens a preview screen. All
 * selection state lives in a HomeworkService taken from the host activity. The fragment adds and
 * removes sections there, registers itself and a section-loading listener with it, and detaches
 * both when its view is destroyed. Picking a book calls applyBook, which asks the service to load
 * sections. The load listener then fills the expandable list and refreshes the counter and the
 * book title. Leaving asks for confirmation while the service still holds selections.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo.SectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnDictationSectionsListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.RolesReadingHelper;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDictationGuideFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 选择生词记诵题目的范围
 */
public class SelectEnDictationSectionFragment extends BaseUIFragment<UIFragmentHelper>
        implements View.OnClickListener, HomeworkService.OnSelectedEnSectionChangeListener {
    /**
     * Anchor view that the class guide highlights; it wraps the horizontal class list.
     */
    private View classLayout;
    private ExpandableListView sectionsList;
    private EnDictationSectionsListAdapter sectionsAdapter;
    private RelativeLayout bottomLayout;
    private TextView selectedSectionView;
    private TextView selectView;
    private TextView nextButton;
    /**
     * Ids toggled in this screen, kept in step with the service by selectSection and
     * unselectSection; the counter and gotoPreview read the service's list, not this one.
     */
    private ArrayList<String> selectedSectionIds = new ArrayList<String>();
    /**
     * Every section loaded for the current book, not only chosen ones. The same list object is
     * handed to the adapter once, and setSections refills it in place so the adapter keeps seeing
     * it.
     */
    private ArrayList<SectionInfo> selectedSections;
    private String subjectType;
    private String groupId;
    private String groupName;
    private int homeworkType;

    private HomeworkService homeworkService;
    private PopupWindow gradePopup;

    /**
     * Fixed to 1 in onViewCreatedImpl and passed to every getSelectedBook call, including those
     * from GradeProvider.
     */
    private int bookIndex;
    private TextView rightButton;

    private GuideBuilder guideBuilder;
    /**
     * Set only by the guide's shown and dismiss callbacks; onKeyDown reads it to decide whether
     * back closes the guide.
     */
    private boolean guideShowing = false;

    private CommonDialog exitDialog;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is looked up by name from the host activity, and nearly every later method
        // dereferences it, so the host must supply this service.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // With no arguments the strings stay null and homeworkType stays 0, so neither the 2001
        // guide branch nor the type-14 exit wording can apply.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            homeworkType = getArguments().getInt("homework_type");
        }
        return View.inflate(getActivity(), R.layout.fragment_en_daily_homework_select_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.tv_title_bar_title);

        title.setText("选择范围");

        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        rightButton = (TextView) view.findViewById(R.id.tv_right_button);

        rightButton.setOnClickListener(this);


        rightButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rightButton, View.VISIBLE);


        rightButton.setTextColor(getResources().getColor(R.color.color_2488ff));
        // The down arrow marks the book popup as closed; showGradePopup swaps in the up arrow and
        // the popup's dismiss listener restores this one.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
        rightButton.setCompoundDrawablePadding(UIUtils.dip2px(2.0F));

        classLayout = view.findViewById(R.id.ll_class);
        // Only classes whose transfer_state is "0" are listed or preselected.
        List<ClassItem> clsList = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?",
                new String[]{"0"}, null);
        for (ClassItem item : clsList) {
            // Until the class preference has been modified, every listed class is marked selected
            // and registered with the service. Afterwards each class follows its own preference
            // keyed by classId, and a class with no saved value counts as selected because the
            // default is true.
            if (!AppPreferences.getBoolean("preference_modified_class", false)) {
                if (!item.isSelected) {
                    item.isSelected = true;
                    homeworkService.addSelectedClass(item.classId);
                }
            } else {
                if (AppPreferences.getBoolean(item.classId, true)) homeworkService.addSelectedClass(item.classId);
                item.isSelected = AppPreferences.getBoolean(item.classId, true);
            }
        }

        RecyclerView clsView = (RecyclerView) view.findViewById(R.id.rv_select_class);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Classes scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        clsView.setLayoutManager(linearLayoutManager);
        EnClassAdapter classAdapter = new EnClassAdapter(getContext());
        clsView.setAdapter(classAdapter);
        classAdapter.setClasses(clsList);

        sectionsList = (ExpandableListView) view.findViewById(R.id.sections_list);

        selectedSectionView = (TextView) view.findViewById(R.id.tv_selected_section);
        selectedSectionView.setOnClickListener(this);

        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        selectView = (TextView) view.findViewById(R.id.tv_select);

        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);

        sectionsAdapter = new EnDictationSectionsListAdapter(getContext());
        sectionsAdapter.setOnSectionSelectedListener(new EnDictationSectionsListAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(SectionInfo section) {
                // Selecting is refused once the service holds exactly 10 sections. With 10 chosen,
                // tapping an eleventh only shows the toast, but tapping a chosen one still
                // deselects it because the check needs section.isSelected to be false.
                if (!section.isSelected &&
                        homeworkService.getEnSections() != null && homeworkService.getEnSections().size() == 10) {
                    ToastUtil.showToast(getContext(), "最多可选择10个课时~");
                    return;
                }
                BoxLogUtils.logEvent("600108");
                // The flag is flipped before dispatch, so the branch below acts on the new state.
                section.isSelected = !section.isSelected;
                if (section.isSelected) {
                    selectSection(section);
                } else {
                    unselectSection(section);
                }
                sectionsAdapter.notifyDataSetChanged();
            }
        });
        sectionsList.setAdapter(sectionsAdapter);

        selectedSections = new ArrayList<>();
        // Passes the list reference, not a copy, which is why setSections can refresh the adapter
        // with clear and addAll.
        sectionsAdapter.setData(selectedSections, homeworkType);

        bookIndex = 1;
        homeworkService.setPrimarySectionsListener(loadSectionsListener);
        homeworkService.setOnSelectedEnSectionChangeListener(this);
        homeworkService.setEditing(false);
        // If the service has no saved book, neither the title nor the section load happens here;
        // the screen keeps an empty list until a book is picked.
        BookItem selectedBook = homeworkService.getSelectedBook(subjectType, bookIndex);
        if (selectedBook != null) {
            // An empty term is defaulted to the upper term so that the title and later bookId/term
            // comparisons have a term.
            if (TextUtils.isEmpty(selectedBook.term)) {
                selectedBook.term = "上";
            }
            updateBookTitle(selectedBook);
            applyBook(selectedBook);
        }
        // Starts at zero so the next button and the counter stay disabled until sections arrive.
        updateSelectedCount(0);

        // For type 2001, a user who has not yet seen the dictation guide gets that guide first,
        // and the class guide follows when it closes; everyone else goes straight to the one-time
        // class guide check.
        if (!AppPreferences.getBoolean("is_new_dic_fragment_guide_showed" + Utils.getCurrentUserId(), false)
                && homeworkType == 2001) {
            showEnDictationGuide();
        } else {
            showGuideIfNeeded();
        }

    }

    private void applyBook(final BookItem selectedBook) {
        // The current book is set on the service before loading, and the load result comes back
        // through loadSectionsListener.
        homeworkService.setCurrentBook(selectedBook);
        homeworkService.loadDictationSections(selectedBook);
    }

    public void showClassGuide() {
        // Runs 300 ms later on the UI thread; guideShowing becomes true only when the guide
        // reports itself shown.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideBuilder = new GuideBuilder(getActivity());
                guideBuilder.setTargetView(classLayout).setAlpha(180)
                        .setHighTargetCorner(5)
                        .setHighTargetPadding(-10, 0, -10, 0).addComponent(new MathDailyClassGuideComponent("已为您选择所有班级")).setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                    @Override
                    public void onShown(String tag) {
                        guideShowing = true;
                    }

                    @Override
                    public void onDismiss(String tag) {
                        guideShowing = false;
                    }
                }, "").show(getActivity());
            }
        }, 300);
    }

    protected void unselectSection(SectionInfo section) {
        // Removes the first matching id only, which matches the single add in selectSection.
        selectedSectionIds.remove(section.sectionId);
        homeworkService.removeEnSection(section);
    }

    protected void selectSection(SectionInfo section) {
        homeworkService.addEnSection(section);
        selectedSectionIds.add(section.sectionId);
    }

    /**
     * Registered as the service's primary sections listener in onViewCreatedImpl and cleared in
     * onDestroyViewImpl.
     */
    protected OnLoadSectionsListener loadSectionsListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_LOAD_SECTIONS);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<SectionInfo> sections) {
            // A null result leaves the previous list in place, yet the title and content view are
            // still refreshed.
            if (sections != null) {
                setSections(sections);
                // Runs after setSections, so the counter ends up showing the service's real number
                // of chosen sections.
                updateSelectedCount(homeworkService.getEnSections().size());
            }
            BookItem book = homeworkService.getSelectedBook(subjectType, bookIndex);
            updateBookTitle(book);
            showContent();
        }

        @Override
        public void onLoadFailed(String errorMsg) {
            showContent();
            ToastUtil.showToast(getActivity(), errorMsg);
            // The empty view is created and attached to the list's parent only once, so repeated
            // failures do not stack duplicate views.
            if (sectionsList.getEmptyView() == null) {
                BoxEmptyView emptyView = new BoxEmptyView(getActivity());
                emptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面",
                        null, null);
                ((ViewGroup) sectionsList.getParent()).addView(emptyView);
                sectionsList.setEmptyView(emptyView);
            }
        }
    };

    @Override
    public void onEnSectionSelected(int selectedCount) {
        updateSelectedCount(selectedCount);
    }

    protected void updateSelectedCount(int selectCount) {
        // All three controls are enabled together only when at least one section is chosen.
        bottomLayout.setEnabled(selectCount > 0);
        nextButton.setEnabled(selectCount > 0);
        selectedSectionView.setEnabled(selectCount > 0);
        // For subject "1", the text reads like "已选 3 课时" even at zero. For other subjects, 3 gives
        // "已选课时 3" and 0 gives "未选课时".
        if (TextUtils.equals("1", subjectType)) {
            selectedSectionView.setText("已选 " + selectCount + " 课时");
            selectView.setText("选择课文");
        } else {
            selectedSectionView.setText(selectCount > 0 ? "已选课时 " + selectCount : "未选课时");
        }
    }

    private void showSwitchBookDialog(final BookItem newBook) {
        // Result 0 means confirm, which clears the chosen sections and preview before loading the
        // new book and retitling. Any other result only dismisses the dialog, and the old book
        // stays.
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "您有选择的习题，现在切换教材习题将清空，确认退出吗？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int i) {
                if (i == 0) {
                    homeworkService.clearEnSections();
                    homeworkService.resetPreview();
                    applyBook(newBook);
                    updateBookTitle(newBook);
                }
                frameDialog.dismiss();
            }
        });
        // When the service suppresses dialogs, or this dialog is already visible, nothing is shown
        // and the book stays unchanged.
        if (!homeworkService.isDialogSuppressed()) {
            if (dialog != null && !dialog.isShown()) {
                dialog.show(this);
            }
        }
    }

    protected void updateBookTitle(BookItem selectedBook) {
        // The title is cut to four characters plus an ellipsis once it reaches five. For example,
        // grade "ABC", term "上" and edition "X" give "ABC上(X)", eight characters, which is shown
        // as "ABC上...".
        String bookInfo = selectedBook.gradeName + selectedBook.term + "(" + selectedBook.editionName + ")";
        String gradeBookText = bookInfo;
        if (bookInfo.length() >= 5) {
            gradeBookText = bookInfo.substring(0, 4) + "...";
        }
        rightButton.setText(gradeBookText);
    }

    private void showGradePopup() {
        // A new popup and a new GradeProvider are built on every click, and the field holds the
        // latest popup for onBookSelected and onDestroyViewImpl.
        gradePopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(),
                subjectType, new GradeProvider(), onGradeSelectedListener, onBookSelectListener, null);
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
            }
        });
        // Flips the arrow up only when the popup is actually about to be shown as a drop-down
        // under the title button.
        if (!gradePopup.isShowing()) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up_new, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopup, rightButton);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.tv_right_button:
                BoxLogUtils.logEvent("600105");
                showGradePopup();
                break;


            case R.id.tv_btn_next:
                logAction("776");
                gotoPreview();
                break;
        }
    }

    protected void gotoPreview() {
        Map<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        map.put("type", "" + homeworkType);
        List<String> selectedClassIds = homeworkService.getSelectedClassIds();
        // An empty class list stops here with a toast, while a null list is let through.
        if (selectedClassIds != null && homeworkService.getSelectedClassIds().size() < 1) {
            ToastUtil.showToast(getActivity(), "请选择您要布置练习的班级");
            return;
        }
        // Sent as "multiSelect": 1 when more than one class is chosen, and 2 for exactly one class
        // or a null list.
        int selectClassCount = selectedClassIds == null ? 2
                : (homeworkService.getSelectedClassIds().size() > 1 ? 1 : 2);
        map.put("multiSelect", "" + selectClassCount);
        BoxLogUtils.logEventWithParams("1135", map, false);
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", subjectType);
        bundle.putString("group_id", groupId);
        bundle.putString("group_name", groupName);
        ArrayList<SectionInfo> listSections = (ArrayList<SectionInfo>) homeworkService.getEnSections();
        JSONArray jsonArray = new JSONArray();
        // Each section id is parsed as an integer, so ids "12" and "15" become the JSON text
        // "[12,15]"; a non-numeric id would throw NumberFormatException.
        for (SectionInfo section : listSections) {
            jsonArray.put(Integer.valueOf(section.sectionId));
        }
        bundle.putString("course_section_ids", jsonArray.toString());
        // The preview gets the same sections twice, once as a JSON id array and once as the
        // serialized list, and homeworkType goes under both type keys.
        bundle.putSerializable("selected_section", listSections);
        bundle.putInt("homework_assign_type", homeworkType);
        bundle.putInt("homework_type", homeworkType);

        EnDictationPreviewFragment previewFragment =
                newFragment(getActivity(), EnDictationPreviewFragment.class);
        previewFragment.setArguments(bundle);
        showFragment(previewFragment);
    }

    protected void setSections(List<SectionInfo> result) {
        // Refills the adapter's shared list in place instead of replacing the reference the
        // adapter holds.
        selectedSections.clear();
        selectedSections.addAll(result);
        /*
        * 本栏目默认展开所有课时
        * */
        for (int i = 0; i < sectionsAdapter.getGroupCount(); i++) {
            sectionsList.expandGroup(i);
        }

        sectionsAdapter.notifyDataSetChanged();
        updateSelectedCount(1);
    }

    private void logAction(String code) {
        BoxLogUtils.AssignHomeworkLog.log(subjectType, code);
    }

    @Override
    public void finish() {
        // Type 14 gets wording about chosen texts, and every other type gets wording about chosen
        // questions.
        String desc = 14 == homeworkType ? "您有选择的课文，现在退出将清空课文，确认退出吗？"
                : "您有选择的习题，现在退出习题将清空，确认退出吗？";
        exitDialog = DialogUtils.showMessageDialog(
                getActivity(), "提示", "确定", "取消", desc, new DialogUtils.OnDialogListener()

                {
                    @Override
                    public void onDialogResult(FrameDialog dialog,
                                               int result)
                    {
                        // On confirm, the shared question helpers are reset before the base finish
                        // runs; cancel only logs and keeps the screen.
                        if (result == 0) {
                            logAction("778");
                            FreeQuestionHelper.getInstance().reset();
                            RolesReadingHelper.getInstance().clear();
                            SelectEnDictationSectionFragment.super.finish();
                        } else
                            logAction("779");

                        dialog.dismiss();

                    }
                });
        // The confirmation is needed only while the service holds a generic count, selected keys
        // or math selections, and only if the dialog exists and is not already visible; otherwise
        // the fragment closes at once.
        if ((homeworkService.getGenericCount() != 0 || homeworkService.getSelectedKeys().size() > 0
                || !homeworkService.areMathSelectionsEmpty())
                && exitDialog != null && !exitDialog.isShown()) {
            exitDialog.show(this);
        } else {
            // On this path the base finish runs first and the helpers are reset afterwards, the
            // reverse of the confirm path.
            super.finish();
            FreeQuestionHelper.getInstance().reset();
            RolesReadingHelper.getInstance().clear();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the guide is up, back only closes the guide and the key is consumed, so the
            // exit dialog does not appear.
            if (guideShowing) {
                guideShowing = false;
                guideBuilder.dismiss();
                return true;
            } else
                return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Tears down the service's shared selection state and unhooks both listeners. Without
        // this, later loads or selection changes would call into views of a destroyed fragment.
        homeworkService.clearSelectionAll();
        if (gradePopup != null) {
            gradePopup.dismiss();
        }
        homeworkService.resetPreview();
        homeworkService.clearEnSections();
        homeworkService.clearSelectionAll();
        homeworkService.setPrimarySectionsListener((OnLoadSectionsListener) null);
        homeworkService.setOnSelectedEnSectionChangeListener((HomeworkService.OnSelectedEnSectionChangeListener) null);
        logAction("777");
    }

    /**
     * Only logs the grade pick; the book change itself is handled by onBookSelectListener.
     */
    SelectGradeBookLayout.OnGradeSelectedListener onGradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener() {
        @Override
        public void onGradeSelected() {

            logAction("765");
        }
    };

    SelectGradeBookLayout.OnBookSelectListener onBookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {

        @Override
        public void onBookSelected(BookItem book) {
            logAction("766");
            BookItem oldBook = homeworkService.getSelectedBook(subjectType, bookIndex);
            // A book counts as new when there is no current book or when either bookId or term
            // differs, so the same book in the other term also triggers the switch.
            if (oldBook == null || !(TextUtils.equals(oldBook.bookId, book.bookId) && TextUtils.equals(oldBook.term, book.term))) {
                // Switching asks for confirmation only when the service has selected keys;
                // otherwise sections and preview are cleared and the new book loads at once, and
                // the title follows from onLoadSuccess.
                if (homeworkService.getSelectedKeys().size() > 0) {
                    showSwitchBookDialog(book);
                } else {
                    homeworkService.clearEnSections();
                    homeworkService.resetPreview();
                    applyBook(book);
                    ToastUtil.showToast(getContext(), "选择成功");
                }
            }
            // The popup closes on every pick, even when the same book is chosen again.
            gradePopup.dismiss();
        }
    };

    /**
     * Supplies book data to the grade and book popup. It reads books from the service, reads
     * per-grade books from the local book table, and reports the current book using the fragment's
     * bookIndex.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        {
            // Instance initializer, so the table is fetched each time showGradePopup creates a
            // provider.
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            List<BookItem> books = homeworkService.getBooksByGrade(subject);
            List<BookItem> newBooks = new ArrayList<>();
            // Each book is offered twice, once per term. Two books from the service give four
            // entries, while a null or empty result gives an empty list.
            if (books != null && !books.isEmpty()) {
                for (BookItem book : books) {
                    newBooks.add(new BookItem("上", book));
                    newBooks.add(new BookItem("下", book));
                }
            }
            return newBooks;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String type, String grade) {
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject, type}, null);
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            return homeworkService.getSelectedBook(subject, bookIndex);
        }
    }

    protected void showGuideIfNeeded() {
        // Per-user one-time flag, cleared before showing so the class guide appears at most once
        // per user.
        if (PreferencesController.getBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), true)) {
            PreferencesController.putBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), false);
            showClassGuide();
        }
    }


    private void showEnDictationGuide() {
        // Opens the dictation guide as its own fragment and hooks its slide panel, so the class
        // guide can follow once the panel closes.
        EnDictationGuideFragment enDictationGuideFragment = newFragment(getContext(), EnDictationGuideFragment.class);
        enDictationGuideFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelClosed(View view) {
                // Same per-user flag as showGuideIfNeeded, so the class guide still appears at
                // most once, even after the dictation guide.
                if (PreferencesController.getBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), true)) {
                    PreferencesController.putBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), false);
                    showClassGuide();
                }
            }

            @Override
            public void onPanelOpened(View view) {

            }

            @Override
            public void onPanelSlide(View view, float v) {

            }
        });
        showFragment(enDictationGuideFragment);
    }
}
