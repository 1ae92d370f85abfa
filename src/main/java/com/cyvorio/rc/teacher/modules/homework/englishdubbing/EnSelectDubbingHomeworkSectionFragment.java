/*
 * Lets a teacher pick target classes, a textbook and up to five units for an English dubbing
 * homework, then passes the chosen units to SelectEnHomeworkDubbingFragment. onViewCreatedImpl
 * marks classes as selected from preferences and registers this fragment with the shared
 * HomeworkService as both its sections listener and its selected-unit count listener. It then asks
 * the service for the current book's sections, which arrive in loadSectionsListener and fill the
 * list. Unit taps update the service's unit list and a local id list together, and the service's
 * count callback enables or disables the bottom bar. Switching books goes through a popup and,
 * when selections exist, a confirmation dialog; finish and onDestroyViewImpl clear the shared
 * selection state.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnDubbingSectionsListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.RolesReadingHelper;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 英语配音作业的单元选择页
 */

public class EnSelectDubbingHomeworkSectionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, HomeworkService.OnSelectedEnSectionChangeListener {

    /**
     * Read from the fragment arguments; "2" is the only value for which sections are loaded and
     * the next step opens.
     */
    private String subjectType;
    private String groupId;
    private String groupName;
    /**
     * 1, or 2 when homeworkType is 11; with subjectType it is the key for every getBook lookup, so
     * it decides which book this page shows.
     */
    private int gradeType;
    /**
     * 作业类型
     */
    private int homeworkType;

    private TextView rightButton;
    private PopupWindow bookPopupWindow;
    private View classLayout;
    private ListView sectionsListView;
    private EnDubbingSectionsListAdapter sectionsAdapter;
    /**
     * Despite the name, this is the adapter's backing list of every section shown, not just the
     * chosen ones; updateSections refills it in place so the adapter keeps the same reference.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> selectedSections;
    /**
     * Holds courseSectionId values, added and removed in step with the service's unit list by
     * selectSection and deselectSection.
     */
    private ArrayList<String> selectedSectionNames = new ArrayList<>();
    private TextView selectedSectionText;
    private TextView selectHintText;

    private RelativeLayout bottomLayout;
    private TextView nextButton;

    private CommonDialog exitDialog;
    private HomeworkService homeworkService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The cast relies on the hosting activity returning a HomeworkService for this custom
        // service name; every later step uses this instance.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Without arguments the string fields stay null and homeworkType stays 0.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            homeworkType = getArguments().getInt("homework_type");
        }
        return View.inflate(getActivity(), R.layout.fragment_en_dubbing_homework_select_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView tv_title_bar_title = (TextView) view.findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("选择范围");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        rightButton = (TextView) view.findViewById(R.id.tv_right_button);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(getResources().getColor(R.color.color_2488ff));
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
        rightButton.setCompoundDrawablePadding(UIUtils.dip2px(2f));

        classLayout = view.findViewById(R.id.ll_class);
        // Only classes whose transfer_state is "0" are offered.
        List<ClassItem> classes = DataBaseManager.getInstance()
                .getTable(ClassTable.class)
                .query("transfer_state=?", new String[]{"0"}, null);
        for (ClassItem classItem : classes) {
            // Until preference_modified_class is set, each class not yet flagged is flagged and
            // added to the service; after that, each class's own preference keyed by its classId
            // (default true) decides both the flag and whether it is added.
            if (!AppPreferences.getBoolean("preference_modified_class", false)) {
                if (!classItem.selected) {
                    classItem.selected = true;
                    homeworkService.addSelectedClass(classItem.classId);
                }
            } else {
                if (AppPreferences.getBoolean(classItem.classId, true)) {
                    homeworkService.addSelectedClass(classItem.classId);
                }
                classItem.selected = AppPreferences.getBoolean(classItem.classId, true);
            }
        }
        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.rv_select_class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(layoutManager);
        EnClassAdapter adapter = new EnClassAdapter(getContext());
        recycleView.setAdapter(adapter);
        // The adapter receives the same ClassItem objects whose selected flags were just set.
        adapter.setClasses(classes);

        sectionsListView = (ListView) view.findViewById(R.id.sections_list);
        selectedSectionText = (TextView) view.findViewById(R.id.tv_selected_section);
        selectedSectionText.setOnClickListener(this);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        selectHintText = (TextView) view.findViewById(R.id.tv_select);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);

        sectionsAdapter = new EnDubbingSectionsListAdapter(getContext());
        sectionsAdapter.setOnSectionSelectedListener(new EnDubbingSectionsListAdapter.OnSectionSelectedListener() {

            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo section) {
                // The five-unit limit is checked only when a tap would select; deselecting always
                // passes. With five units in the service, tapping a sixth shows a toast and its
                // flag stays false.
                if (!section.selected && homeworkService.getEnSections() != null  && homeworkService.getEnSections().size() == 5) {
                    ToastUtils.showShortToast(getContext(), "最多可选择5个单元~");
                    return;
                }
                BoxLogUtils.logEvent("600108");
                // The flag is flipped before the service is updated, so notifyDataSetChanged
                // redraws the new state.
                section.selected = !section.selected;
                if (section.selected) {
                    selectSection(section);
                } else {
                    deselectSection(section);
                }
                sectionsAdapter.notifyDataSetChanged();
            }
        });
        sectionsListView.setAdapter(sectionsAdapter);
        // Starts empty; the list fills only when a load succeeds.
        selectedSections = new ArrayList<OnlineSectionInfo.SectionInfo>();
        sectionsAdapter.setData(selectedSections, homeworkType);
        selectHintText.setText("选择单元");
        gradeType = 1;
        // Type 11 hides the bottom bar, drops the list's margins and switches gradeType to 2, so a
        // different book is looked up below.
        if (homeworkType == 11) {
            bottomLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionsListView.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
            sectionsListView.setLayoutParams(layoutParams);
            gradeType = 2;
        }else{
            gradeType = 1;
        }
        // The book's sections (loadOnlineSections) reach the list through the primary listener.
        homeworkService.setPrimarySectionsListener(loadSectionsListener);
        // The service reports the selected-unit count back through onEnSectionSelected.
        homeworkService.setOnSelectedEnSectionChangeListener(this);
        homeworkService.setSyncEnabled(false);

        // With no stored book for this subject and grade, no title is set and nothing is loaded,
        // so the list stays empty.
        BookItem book = homeworkService.getBook(subjectType, gradeType);
        if (book != null) {
            // An empty term defaults to the first term before the title is built.
            if (TextUtils.isEmpty(book.term)) {
                book.term = "上";
            }
            setBookTitle(book);
            updateBookSelection(book);
        }

        // The bottom bar starts disabled until a count above zero is reported.
        updateSelectionState(0);
        // The key is per user and is written false before the guide shows, so each user sees it
        // once.
        final String showGuideKey = "show_en_daily_class_guide" + Utils.getCurrentUserId();
        if (PreferencesController.getBoolean(showGuideKey, true)) {
            PreferencesController.putBoolean(showGuideKey, false);
            showDailyClassGuide();
        }
    }

    SelectGradeBookLayout.OnGradeSelectedListener gradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener() {
        @Override
        public void onGradeSelected() {
            logAssignEvent("765");
        }
    };


    /**
     * Runs when a book is picked in the popup from showBookPopup.
     */
    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem book) {
            logAssignEvent("766");
            BookItem oldBook = homeworkService.getBook(subjectType, gradeType);
            // A pick counts as a change when there is no old book or the bookId or term differs;
            // the same bookId with the other term is still a switch.
            if (oldBook == null || !(TextUtils.equals(oldBook.bookId, book.bookId) && TextUtils.equals(oldBook.term, book.term))) {
                // With selections present the switch waits for confirmation; otherwise the
                // selection is cleared and the new book is loaded at once.
                if (homeworkService.getSelectedKeys().size() > 0) {
                    showSwitchBookDialog(book);
                } else {
                    homeworkService.clearSelectedSections();
                    homeworkService.clearPackages();
                    updateBookSelection(book);
                    ToastUtils.showShortToast(getContext(), "选择成功");
                }
            }
            // The popup closes even when the same book was picked again.
            bookPopupWindow.dismiss();
        }
    };

    /**
     * Dispatches on the subject code: "0" calls setBookVisible with false, "2" loads the book's
     * sections, and any other code calls deselectBook.
     */
    private void updateBookSelection(BookItem book) {
        if (TextUtils.equals("0", subjectType)) {
            homeworkService.setBookVisible(book, false);
        } else if (TextUtils.equals("2", subjectType)) {
            homeworkService.loadOnlineSections(book);
        } else {
            homeworkService.deselectBook(book);
        }
    }

    protected OnLoadSectionsListener loadSectionsListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_LOAD_SECTIONS);
            // The loading view stays until showContent runs on success or failure.
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> list) {
            // A null list keeps the old sections, but the title is still refreshed from the
            // service's current book.
            if (list != null) {
                updateSections(list);
                updateSelectionState(homeworkService.getEnSections().size());
            }
            setBookTitle(homeworkService.getBook(subjectType, gradeType));
            showContent();
        }

        @Override
        public void onLoadFailed(String error) {
            showContent();
            ToastUtils.showShortToast(getActivity(), error);
            // The empty view is created and attached to the list's parent only on the first
            // failure; later failures reuse it.
            if (sectionsListView.getEmptyView() == null) {
                BoxEmptyView emptyView = new BoxEmptyView(getActivity());
                emptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
                ((ViewGroup) sectionsListView.getParent()).addView(emptyView);
                sectionsListView.setEmptyView(emptyView);
            }
        }
    };

    public void showDailyClassGuide() {
        // Delayed 300 ms before highlighting the class strip with a note that all classes were
        // selected.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder dailyRemindGuide = new GuideBuilder(getActivity());
                dailyRemindGuide.setTargetView(classLayout).setAlpha(180).setHighTargetCorner(5).setHighTargetPadding(-10, 0, -10, 0).addComponent(new MathDailyClassGuideComponent("已为您选择所有班级")).show(getActivity());
            }
        }, 300);
    }

    /**
     * remove(Object) drops the first matching id from the local list, then the service drops the
     * section.
     */
    protected void deselectSection(OnlineSectionInfo.SectionInfo section) {
        selectedSectionNames.remove(section.courseSectionId);
        homeworkService.removeEnSection(section);
    }

    protected void selectSection(OnlineSectionInfo.SectionInfo section) {
        homeworkService.addEnSection(section);
        selectedSectionNames.add(section.courseSectionId);
    }

    @Override
    public void onEnSectionSelected(int selectedSectionCount) {
        updateSelectionState(selectedSectionCount);
    }

    /**
     * A count of 3 enables the bar and shows the selected-units label with 3; 0 disables it and
     * shows the none-selected label.
     */
    protected void updateSelectionState(int selectedSectionCount) {
        boolean enabled = selectedSectionCount > 0;
        bottomLayout.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        selectedSectionText.setEnabled(enabled);
        selectedSectionText.setText(enabled ? "已选单元 " + selectedSectionCount : "未选单元");
    }

    /**
     * Result 0 clears the selection, loads the new book and sets its title; any other result only
     * closes the dialog.
     */
    private void showSwitchBookDialog(final BookItem book) {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "您有选择的习题，现在切换教材习题将清空，确认退出吗？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            homeworkService.clearSelectedSections();
                            homeworkService.clearPackages();
                            updateBookSelection(book);
                            setBookTitle(book);
                        }
                        dialog.dismiss();
                    }
                });
        // If the service suppresses dialogs, or the dialog is already showing, the switch is never
        // applied.
        if (!homeworkService.isDialogSuppressed()) {
            if (dialog != null && !dialog.isShown()) {
                dialog.show(this);
            }
        }
    }

    /**
     * Title is gradeName + term + "(" + editionName + ")". "三年级上(新版)" has 8 characters, so it
     * becomes "三年级上..."; a title of 4 or fewer characters is kept whole.
     */
    protected void setBookTitle(BookItem book) {
        String title = book.gradeName + book.term + "(" + book.editionName + ")";
        if (title.length() >= 5) {
            title = title.substring(0, 4) + "...";
        }
        rightButton.setText(title);
    }

    /**
     * Builds a new popup on each call; the arrow points up while it shows and the dismiss listener
     * turns it down again.
     */
    private void showBookPopup() {
        bookPopupWindow = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType, new GradeProvider(), gradeSelectedListener, bookSelectListener, null);
        bookPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
            }
        });
        if (!bookPopupWindow.isShowing()) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up_new, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), bookPopupWindow, rightButton);
        }
    }

    /**
     * Supplies the book lists and the current book to the grade and book popup.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        /**
         * Each book from the service appears twice, once per term, so n books give 2n entries;
         * null or empty input gives an empty list.
         */
        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            List<BookItem> items = homeworkService.getBooksByGrade(subject);
            List<BookItem> result = new ArrayList<BookItem>();
            if (items == null || items.isEmpty()) {
                return result;
            }
            for (BookItem item : items) {
                result.add(new BookItem("上", item));
                result.add(new BookItem("下", item));
            }
            return result;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String term) {
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject, grade}, null);
        }

        @Override
        public BookItem getSelectedBook(String subjectCode) {
            return homeworkService.getBook(subjectCode, gradeType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow goes through the overridden finish, which may ask for confirmation.
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.tv_right_button:
                BoxLogUtils.logEvent("600105");
                showBookPopup();
                break;
            case R.id.tv_btn_next:
                logAssignEvent("776");
                gotoNextStep();
                break;
        }
    }

    /**
     * multiSelect is 2 when the service has no class list or one class, and 1 for two or more;
     * zero classes shows a toast and stops before any logging.
     */
    protected void gotoNextStep() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("subject", subjectType);
        attributes.put("type", "" + homeworkType);
        List<String> selectedClassIds = homeworkService.getSelectedClassIds();
        int multiSelect = 1;
        if (selectedClassIds != null) {
            if (homeworkService.getSelectedClassIds().size() <= 1) {
                if (homeworkService.getSelectedClassIds().size() < 1) {
                    ToastUtils.showShortToast(getActivity(), "请选择您要布置练习的班级");
                    return;
                }
                multiSelect = 2;
            }
        } else {
            multiSelect = 2;
        }
        attributes.put("multiSelect", "" + multiSelect);
        UmengUtils.logEvent("b_daily_select_edition", attributes);
        BoxLogUtils.logEventWithParams("1135", attributes, false);
        Bundle bundle;
        // Only subject "2" opens the next page; other subjects log the event and stay here.
        if (TextUtils.equals("2", subjectType)) {
            bundle = new Bundle();
            bundle.putString("subject_type", subjectType);
            bundle.putString("group_id", groupId);
            bundle.putString("group_name", groupName);
            // The raw cast needs the service to return an ArrayList, since it is also stored as a
            // Serializable below.
            ArrayList<OnlineSectionInfo.SectionInfo> selectedSections = (ArrayList) homeworkService.getEnSections();
            JSONArray jsonArray = new JSONArray();
            try {
                JSONObject jsonObject;
                // Builds JSON such as [{"courseSectionId":"a"},{"courseSectionId":"b"}], sent
                // together with the full section objects.
                for (OnlineSectionInfo.SectionInfo section : selectedSections) {
                    jsonObject = new JSONObject();
                    jsonObject.put("courseSectionId", section.courseSectionId);
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bundle.putString("course_section_ids", jsonArray.toString());
            bundle.putSerializable("selected_section", selectedSections);
            // The same homeworkType is passed under two keys.
            bundle.putInt("homework_assign_type", homeworkType);
            bundle.putInt("homework_type", homeworkType);
            SelectEnHomeworkDubbingFragment questionTypeFragment = newFragment(getActivity(), SelectEnHomeworkDubbingFragment.class);
            questionTypeFragment.setArguments(bundle);
            showFragment(questionTypeFragment);
        }
    }

    /**
     * Refills the shared backing list in place and scrolls back to the first row.
     */
    protected void updateSections(List<OnlineSectionInfo.SectionInfo> list) {
        selectedSections.clear();
        selectedSections.addAll(list);
        sectionsAdapter.notifyDataSetChanged();
        sectionsListView.setSelection(0);
    }

    private void logAssignEvent(String log) {
        BoxLogUtils.AssignHomeworkLog.log(subjectType, log);
    }

    /**
     * Type 14 swaps in a message about texts instead of exercises.
     */
    @Override
    public void finish() {
        String msg = "您有选择的习题，现在退出习题将清空，确认退出吗？";
        if (14 == homeworkType) {
            msg = "您有选择的课文，现在退出将清空课文，确认退出吗？";
        }
        exitDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", msg,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        // Confirming logs, resets both helpers and closes; cancelling only logs.
                        if (result == 0) {
                            logAssignEvent("778");
                            FreeQuestionHelper.getInstance().reset();
                            RolesReadingHelper.getInstance().clear();
                            EnSelectDubbingHomeworkSectionFragment.super.finish();
                        } else {
                            logAssignEvent("779");
                        }
                        dialog.dismiss();
                    }
                });
        // && binds tighter than ||, so the page closes at once either when nothing is selected, no
        // keys exist and the selection is cleared, or when the dialog is null or already showing;
        // otherwise confirmation is asked.
        if (homeworkService.getSelectedCount() == 0
                && homeworkService.getSelectedKeys().size() <= 0 && homeworkService.isSelectionCleared() || exitDialog == null || exitDialog.isShown()) {
            super.finish();
            FreeQuestionHelper.getInstance().reset();
            RolesReadingHelper.getInstance().clear();
        } else {
            exitDialog.show(this);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Clears all assignment state held by the service and drops its listeners, so a later
        // page starts empty.
        homeworkService.clearBookCache();
        // The popup exists only if showBookPopup ran at least once.
        if (bookPopupWindow != null) {
            bookPopupWindow.dismiss();
        }
        homeworkService.clearPackages();
        homeworkService.clearSelectedSections();
        homeworkService.clearSelectionAll();
        homeworkService.setPrimarySectionsListener((OnLoadSectionsListener) null);
        homeworkService.setOnSelectedSectionChangeListener(null);
        homeworkService.setOnSelectedEnSectionChangeListener((HomeworkService.OnSelectedEnSectionChangeListener) null);
        logAssignEvent("777");
    }

}
