/*
 * Lets the user choose the textbook, the classes and the lesson sections for a unit practice
 * homework before moving on to the next step. onViewCreatedImpl starts a book-list load. onGet
 * picks and applies a matching book, and the HomeworkService taken in onCreateImpl then reports
 * section lists through loadSectionsListener and selection counts through
 * onSelectedSectionChanged. Selected section ids are kept twice, in selectedSectionIds and in the
 * service, and the main list and the bottom panel list each edit both copies. onDestroyViewImpl
 * clears the service's selections and removes the listeners registered in onViewCreatedImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectedSectionsAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class JiangSuUnitPracticeSelectSectionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, HomeworkService.OnSelectedSectionChangeListener {
    private String subjectType;
    private String groupId;
    private String groupName;
    private View classPanel;

    private TextView bookNameView;
    private TextView selectedCountView;
    private ListView selectedList;
    private TextView nextButton;
    private ImageView leftIcon;
    private PopupWindow gradePopup;

    /**
     * Screen Y positions of the selected-sections panel, recomputed by refreshSelectedPanel;
     * panelExpanded records which of the two the last animation targeted.
     */
    private float panelCollapsedY;
    private float panelExpandedY;
    private boolean panelExpanded;
    private View shadowView;
    /**
     * Stays 0 until the runnable posted in onViewCreatedImpl runs after layout;
     * refreshSelectedPanel derives both panel positions from it.
     */
    private int contentHeight;
    private RelativeLayout bottomBar;
    private View selectedPanel;

    private List<ClassItem> classItems;
    private ClassAdapter classAdapter;

    private HomeworkService homeworkService;

    private ExpandableListView sectionsList;
    private ArrayList<OnlineSectionInfo.SectionInfo> sections;
    private JiangSuUnitPracticeSectionsListAdapter sectionsAdapter;

    private SelectedSectionsAdapter selectedAdapter;

    private CommonDialog exitDialog;
    private ImageView arrowView;
    /**
     * Set to 1 in onViewCreatedImpl and passed as the grade to every two-argument getSelectedBook
     * call.
     */
    private int gradeLevel;
    /**
     * Local mirror of the selected section ids; the main list uses its size for the limit of
     * eight, and goToSelectFragment compares it with the service's preview ids.
     */
    private ArrayList<String> selectedSectionIds = new ArrayList<>();
    private int homeworkType;

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser && isInited()) {
            List<String> previewIds = homeworkService.getSelectedClassIds();
            for (ClassItem classItem : classItems) {
                classItem.selected = previewIds.contains(classItem.classId);
            }
            classAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        // The service is looked up by name from the activity, and every later method dereferences
        // homeworkService without a null check.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Arguments are optional; without them subjectType, groupId and groupName stay null and
        // homeworkType stays 0.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            homeworkType = getArguments().getInt("homework_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_daily_homework_select_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        final TextView titleView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        titleView.setText("选择范围");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
        bookNameView = (TextView) view.findViewById(R.id.tv_right_button);
        bookNameView.setOnClickListener(this);
        bookNameView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) bookNameView, View.VISIBLE);
        bookNameView.setTextColor(getResources().getColor(R.color.color_01affe));
        bookNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
        bookNameView.setCompoundDrawablePadding(UIUtils.dip2px(2f));

        classPanel = view.findViewById(R.id.ll_class);
        // Only classes whose transfer_state column is "0" are listed.
        classItems = DataBaseManager.getInstance().getTable(ClassTable.class)
                .query("transfer_state=?",
                        new String[]{"0"},
                        null);
        // The preview is reloaded first, then every class not yet marked selected is marked and
        // added to the preview, so all listed classes start out selected.
        homeworkService.reloadPreview();
        for (ClassItem classItem : classItems) {
            if (!classItem.selected) {
                classItem.selected = true;
                homeworkService.addPreviewSelectedId(classItem.classId);
            }
        }
        RecyclerView classList = (RecyclerView) view.findViewById(R.id.rv_select_class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(layoutManager.HORIZONTAL);
        classList.setLayoutManager(layoutManager);
        classAdapter = new ClassAdapter(getContext());
        classList.setAdapter(classAdapter);
        classAdapter.setClasses(classItems);

        sectionsList = (ExpandableListView) view.findViewById(R.id.sections_list);
        BoxEmptyView emptyView = new BoxEmptyView(getActivity());
        emptyView.setBaseUIFragment(this);
        emptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...",
                "很快将与您见面", null, null);
        ((ViewGroup) sectionsList.getParent()).addView(emptyView);
        sectionsList.setEmptyView(emptyView);

        sectionsAdapter = new JiangSuUnitPracticeSectionsListAdapter(getActivity());
        sectionsAdapter.setOnSectionSelectedListener(new JiangSuUnitPracticeSectionsListAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo section) {
                // A tap that would select a ninth section is refused with a toast, while
                // deselecting is never blocked. Example: with 8 ids stored, tapping an unselected
                // section returns here, and tapping a selected one falls through and removes it.
                if (!section.isSelected && selectedSectionIds.size() >= 8) {
                    ToastUtil.showToast(getContext(), "选择的课时有点太多啦~");
                    return;
                }
                BoxLogUtils.logEvent("600108");
                // The flag is flipped before branching so that selectSection or deselectSection
                // runs for the new state; the list is then redrawn to show it.
                section.isSelected = !section.isSelected;
                if (section.isSelected) {
                    selectSection(section);
                } else {
                    deselectSection(section);
                }
                sectionsAdapter.notifyDataSetChanged();
            }
        });
        sectionsList.setAdapter(sectionsAdapter);

        // This list object is handed to the adapter once; setSections later refills it in place
        // instead of assigning a new list.
        sections = new ArrayList<>();
        sectionsAdapter.setSections(sections);

        gradeLevel = 1;
        // Both listeners are registered before the load starts so that section results and count
        // changes reach this fragment.
        homeworkService.setPrimarySectionsListener(loadSectionsListener);
        homeworkService.setOnSelectedSectionChangeListener(this);
        homeworkService.setEditMode(false);
        // Type 10 is the book-list request that onProcess fetches and onGet handles.
        loadData(10, 2, true);

        selectedCountView = (TextView) view.findViewById(R.id.tv_selected_section);
        view.findViewById(R.id.rl_selected).setOnClickListener(this);
        bottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        leftIcon = (ImageView) view.findViewById(R.id.iv_icon_left);
        shadowView = view.findViewById(R.id.bg_shadow);
        shadowView.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        arrowView = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);
        selectedPanel = view.findViewById(R.id.ll_selected_sections_panel);
        selectedList = (ListView) view.findViewById(R.id.lv_selected_sections);
        selectedAdapter = new SelectedSectionsAdapter(getContext());
        selectedAdapter.setOnSectionSelectedListener(new SelectedSectionsAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo section) {
                // Toggles from the bottom panel update the mirror and the service's ids; unlike
                // deselectSection, this path does not call removeSection on the service.
                if (section.isSelected) {
                    selectedSectionIds.add(section.sectionId);
                    homeworkService.addSectionId(section.sectionId, section.sectionName);
                } else {
                    selectedSectionIds.remove(section.sectionId);
                    homeworkService.removeSectionId(section.sectionId);
                    // When fewer than five rows remain, the list is resized to one 49dp row per
                    // item and panelExpandedY moves down by one row. Example: after removing one
                    // of 5, 4 remain, the list becomes 196dp and the panel drops 49dp; after
                    // removing one of 6, 5 remain and nothing moves, since the list was already
                    // capped at five rows.
                    int count = selectedAdapter.getCount();
                    if (count < 5) {
                        ViewGroup.LayoutParams params = selectedList.getLayoutParams();
                        params.height = com.cyvorio.base.utils.UIUtils.dip2px(49f) * count;
                        selectedList.setLayoutParams(params);
                        panelExpandedY += com.cyvorio.base.utils.UIUtils.dip2px(49f);
                        ViewHelper.setY(selectedPanel, panelExpandedY);
                    }
                    // With nothing left the panel is closed altogether.
                    if (count == 0) {
                        collapseSelectedPanel();
                    }
                }
                sectionsAdapter.notifyDataSetChanged();
            }
        });
        selectedList.setAdapter(selectedAdapter);

        // The content height is only known after layout, so it is read in a posted runnable;
        // refreshSelectedPanel needs it to place the panel.
        final View contentView = getContentView();
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });
        // The arrow starts at 180 degrees, the same angle collapseSelectedPanel animates back to.
        ViewHelper.setRotation(arrowView, 180);

        // The bar starts in its empty state until the service reports a count through
        // onSelectedSectionChanged.
        updateSelectionState(0);

        // The flag is cleared before the guide is shown, so the guide appears only on the first
        // visit.
        if (PreferencesController.getBoolean("show_math_daily_class_guide", true)) {
            PreferencesController.putBoolean("show_math_daily_class_guide", false);
            showGuide();
        }
    }


    public void showGuide() {
        // The guide runs 300 ms later on the UI thread and highlights classPanel, the class strip.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity());
                builder.setTargetView(classPanel).setAlpha(180).setHighTargetCorner(5).setHighTargetPadding(-10, 0, -10, 0).addComponent(new MathDailyClassGuideComponent("已为您选择所有班级"))
                        .show(JiangSuUnitPracticeSelectSectionFragment.this);
            }
        }, 300);
    }

    /**
     * Removes the section from the mirror and from both the service's section and id collections;
     * selectSection below does the reverse in the service and the mirror.
     */
    protected void deselectSection(OnlineSectionInfo.SectionInfo section) {
        selectedSectionIds.remove(section.sectionId);
        homeworkService.removeSection(section);
        homeworkService.removeSectionId(section.sectionId);
    }

    protected void selectSection(OnlineSectionInfo.SectionInfo section) {
        homeworkService.addSection(section);
        selectedSectionIds.add(section.sectionId);
        homeworkService.addSectionId(section.sectionId, section.sectionName);
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... infos) {
        // Type 10 fetches the online book list through DataAcquirer, and the result arrives in
        // onGet; other types go to the base class.
        if (type == 10) {
            String url = OnlineServices.getOnlineBooksUrl();
            DataAcquirer<OnlineBookInfo> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new OnlineBookInfo());
        }
        return super.onProcess(type, id, infos);
    }

    @Override
    public void onGet(int type, int action, BaseObject baseObject, Object... infos) {
        super.onGet(type, action, baseObject, infos);
        showContent();
        if (type == 10) {
            OnlineBookInfo bookInfo = (OnlineBookInfo) baseObject;
            // The fetched books are stored through the service before the delayed lookup below
            // reads books back from BookTable.
            homeworkService.insertBooks(new ArrayList<>(bookInfo.bookItems));
            // After 500 ms, the service's selected book for the subject supplies the grade. Each
            // book of that subject and grade whose version name equals the literal takes the
            // stored term, or the default term literal when none is stored, and is then titled and
            // applied in list order. If no book is selected, nothing happens.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem item = homeworkService.getSelectedBook(subjectType);
                    if (item != null) {
                        List<BookItem> bookItems = DataBaseManager.getInstance().getTable(BookTable.class).
                                query("subject = ? AND grade = ?",
                                        new String[]{subjectType, item.grade},
                                        null);
                        for (int i = 0; i < bookItems.size(); i++) {
                            if (bookItems.get(i).versionName.equals("苏教版")) {
                                BookItem mBookItem = bookItems.get(i);
                                if (TextUtils.isEmpty(item.term)) {
                                    mBookItem.term = "上";
                                } else {
                                    mBookItem.term = item.term;
                                }
                                updateBookTitle(mBookItem);
                                applyBook(mBookItem, false);
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * reload is passed straight to setBookVisible; every call in this fragment passes false.
     */
    private void applyBook(BookItem mBookItem, boolean reload) {
        homeworkService.setBookVisible(mBookItem, reload);
    }

    @Override
    public void onSelectedSectionChanged(int count) {
        updateSelectionState(count);
    }

    /**
     * Example: cnt 3 enables the bar, button, label and icon, shows the arrow and puts 3 in the
     * label; cnt 0 disables them and hides the arrow with INVISIBLE, so it keeps its space.
     */
    protected void updateSelectionState(int cnt) {
        bottomBar.setEnabled(cnt > 0);
        nextButton.setEnabled(cnt > 0);
        selectedCountView.setEnabled(cnt > 0);
        selectedCountView.setText(cnt > 0 ? "已选 " + cnt + " 课时" : "未选课时");
        leftIcon.setEnabled(cnt > 0);
        arrowView.setVisibility(cnt > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * refreshSelectedPanel must run before the translation animation, because it recomputes
     * panelExpandedY from the current selection and places the panel at the collapsed position to
     * animate from.
     */
    public void expandSelectedPanel() {
        logEvent("771");
        ViewCompat.animate(arrowView).rotation(0);
        refreshSelectedPanel();
        ViewCompat.animate(shadowView).alpha(1F);
        ViewCompat.animate(selectedPanel).translationY(panelExpandedY);
        panelExpanded = true;
    }

    public void collapseSelectedPanel() {
        // The main list is redrawn first so that toggles made in the panel show there.
        sectionsAdapter.notifyDataSetChanged();
        ViewCompat.animate(arrowView).rotation(180);
        ViewCompat.animate(shadowView).alpha(0F);
        ViewCompat.animate(selectedPanel).translationY(panelCollapsedY);
        panelExpanded = false;
        // The shadow is set to GONE right after its fade starts, so it no longer receives the taps
        // that route to collapseSelectedPanel.
        shadowView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) shadowView, View.GONE);
    }

    protected void refreshSelectedPanel() {
        List<OnlineSectionInfo.SectionInfo> sections = homeworkService.getSelectedSections();
        // Rows are capped at five, each 49dp tall. Example: 7 selected sections give 5 × 49dp; 2
        // give 98dp.
        int count = sections.size() <= 5 ? sections.size() : 5;
        ViewGroup.LayoutParams layoutParams = selectedList.getLayoutParams();
        int height = count * com.cyvorio.base.utils.UIUtils.dip2px(49f);
        layoutParams.height = height;
        selectedList.setLayoutParams(layoutParams);
        selectedAdapter.setItems(sections);
        // The collapsed position is the content height minus the bottom bar height, and the
        // expanded position also subtracts the list height and the panel header. Example:
        // contentHeight 1800px, bar 150px, list 245px and header 120px give 1650 collapsed and
        // 1285 expanded.
        panelCollapsedY = contentHeight
                - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height)
                + 0;
        panelExpandedY = panelCollapsedY
                - height
                - getResources().getDimension(R.dimen.selected_section_dialog_head);
        // The panel and shadow are reset to collapsed and transparent, then made visible, so that
        // expandSelectedPanel can animate from there.
        ViewHelper.setY(selectedPanel, panelCollapsedY);
        ViewHelper.setAlpha(shadowView, 0F);
        selectedPanel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) selectedPanel, View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) shadowView, View.VISIBLE);
    }

    private void confirmBookSwitch(final BookItem mBookItem) {
        // Result code 0 clears both the mirror and the service's selection before the new book is
        // applied and the title is updated; any result dismisses the dialog.
        final CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "切换教材后将清空已选择题目？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int resultCode) {
                if (resultCode == 0) {
                    selectedSectionIds.clear();
                    homeworkService.clearSelection();
                    applyBook(mBookItem, false);
                    updateBookTitle(mBookItem);
                }
                dialog.dismiss();
            }
        });
        // The dialog is shown only if the helper returned one that is not already on screen.
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    protected void updateBookTitle(BookItem item) {
        // The title is the grade name, then the term, then the version name in parentheses.
        bookNameView.setText(item.gradeName + item.term + "(" + item.versionName + ")");
    }

    /**
     * Grade changes need no action here; only book selection is handled.
     */
    SelectGradeBookLayout.OnGradeSelectedListener gradeSelectListener = new SelectGradeBookLayout.OnGradeSelectedListener() {
        @Override
        public void onGradeSelected() {
        }
    };

    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem item) {
            // A book counts as changed when no book is selected yet or when its id or term
            // differs; picking the same book and term only closes the popup.
            BookItem selectedBook = homeworkService.getSelectedBook(subjectType, gradeLevel);
            if (selectedBook == null ||
                    !TextUtils.equals(selectedBook.bookId, item.bookId) ||
                    !TextUtils.equals(selectedBook.term, item.term)) {
                BoxLogUtils.logEvent("600106");
                // With no selected keys and no modification, the switch happens at once; otherwise
                // confirmBookSwitch asks first. This direct path does not call updateBookTitle
                // itself.
                if (homeworkService.getSelectedKeys().isEmpty()
                        && !homeworkService.isModified()) {
                    homeworkService.clearSelection();
                    selectedSectionIds.clear();
                    applyBook(item, false);
                } else {
                    confirmBookSwitch(item);
                }
            }
            // gradePopup was set by showGradePicker, which opened the popup that delivers this
            // callback.
            gradePopup.dismiss();
        }
    };

    /**
     * Supplies book lists to the grade-and-book popup, reading from the service and from the local
     * BookTable.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subjectId) {
            // Each book from the service is emitted twice, once per term literal, so 3 books
            // become 6 entries; null or empty input gives an empty list.
            List<BookItem> bookItems = homeworkService.getBooksByGrade(subjectId);
            ArrayList<BookItem> list = new ArrayList<>();
            if (bookItems != null && !bookItems.isEmpty()) {
                for (BookItem bookItem : bookItems) {
                    BookItem firstTermBook = new BookItem("上", bookItem);
                    list.add(firstTermBook);
                    BookItem secondTermBook = new BookItem("下", bookItem);
                    list.add(secondTermBook);
                }
            }
            return list;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subjectId, String gradeId, String versionName) {
            // Returns a one-item list holding the first book of that subject and grade whose
            // version name equals the literal, reusing the query's list; with no match it returns
            // null rather than an empty list.
            List<BookItem> bookItems = bookTable.query("subject = ? AND grade = ?",
                    new String[]{subjectId, gradeId}, null);
            for (int i = 0; i < bookItems.size(); i++) {
                if (bookItems.get(i).versionName.equals("苏教版")) {
                    BookItem bookItem = bookItems.get(i);
                    bookItems.clear();
                    bookItems.add(bookItem);
                    return bookItems;
                }
            }
            return null;
        }

        @Override
        public BookItem getSelectedBook(String subjectId) {
            return homeworkService.getSelectedBook(subjectId, gradeLevel);
        }

    }

    /**
     * Section loads report here: a start shows the loading view, a success fills the list and
     * updates the book title, and a failure shows the message; both end states restore the content
     * view.
     */
    protected OnLoadSectionsListener loadSectionsListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.homeworkAssignChapterList);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> sections) {
            showContent();
            // A null result keeps the current sections but still updates the title from the
            // service's selected book.
            if (sections != null) {
                setSections(sections);
            }
            updateBookTitle(homeworkService.getSelectedBook(subjectType, gradeLevel));
        }

        @Override
        public void onLoadFailed(String errorStr) {
            showContent();
            ToastUtil.showToast(getActivity(), errorStr);
        }

    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                collapseSelectedPanel();
                break;
            case R.id.tv_btn_next:
                // Moving on needs at least one selected class; the section count is not checked
                // here, because updateSelectionState disables the button at 0.
                if (homeworkService.getSelectedClassIds().isEmpty()) {
                    ToastUtil.showToast(getContext(), "请选择班级");
                    return;
                }
                BoxLogUtils.logEvent("600109");
                goToSelectFragment();
                break;
            case R.id.bg_shadow:
                collapseSelectedPanel();
                break;
            case R.id.rl_selected:
                // The selection bar toggles the panel according to panelExpanded.
                if (panelExpanded) {
                    collapseSelectedPanel();
                } else {
                    expandSelectedPanel();
                }
                break;
            case R.id.iv_title_bar_back:
                BoxLogUtils.logEvent("600104");
                // Back goes through the overridden finish, which may ask for confirmation.
                finish();
                break;
            case R.id.tv_right_button:
                BoxLogUtils.logEvent("600105");
                showGradePicker();
                break;
        }
    }

    protected void goToSelectFragment() {
        // The service's preview ids and the mirror are compared as sets, by containment both ways,
        // so order does not matter: [a, b] and [b, a] match and autosave is turned off. If they
        // differ, the list returned by the service is overwritten in place with the mirror and
        // autosave is turned on.
        List<String> ids = homeworkService.getPreviewSectionIds();
        if (!ids.containsAll(selectedSectionIds) || !selectedSectionIds.containsAll(ids)) {
            ids.clear();
            ids.addAll(selectedSectionIds);
            homeworkService.setAutoSave(true);
        } else {
            homeworkService.setAutoSave(false);
        }
        // Only the group id, group name and homework type go into the arguments; the section ids
        // have already been placed in the service.
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_name", groupName);
        args.putInt("homework_type", homeworkType);
        showFragment(JiangSuUnitPracticeSelectFragment.class, args);
    }

    protected void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        // Every group is expanded so that all sections are visible after a load.
        for (int i = 0; i < sectionsAdapter.getGroupCount(); i++) {
            sectionsList.expandGroup(i);
        }
        sectionsAdapter.notifyDataSetChanged();
        // The first pair is the section right after the last assigned one; the second pair is the
        // last assigned section itself.
        int[] poses = findLastSelectedPosition(sections);
        int groupPos1 = poses[0], childPos1 = poses[1];
        // 0,0 is the result when no section is assigned or the list is empty, so the view only
        // scrolls to the first group and preselects nothing.
        if (groupPos1 == 0 && childPos1 == 0) {
            sectionsList.setSelectedGroup(groupPos1);
        } else {
            // Equal pairs mean the last section of the last group is assigned, so it is only
            // scrolled to.
            if (poses[2] == groupPos1 && poses[3] == childPos1) {
                sectionsList.setSelectedChild(poses[2], poses[3], true);
            } else {
                // Otherwise the section after the last assigned one is marked, added through
                // selectSection and counted as one, while the list scrolls to the last assigned
                // section.
                OnlineSectionInfo.SectionInfo section = this.sections.get(groupPos1).children.get(childPos1);
                section.isSelected = true;
                sectionsAdapter.notifyDataSetChanged();
                selectSection(section);
                sectionsList.setSelectedChild(poses[2], poses[3], true);
                updateSelectionState(1);
            }
        }
    }

    // [0],[1]: group and child to preselect; [2],[3]: group and child of the matched section
    private int[] findLastSelectedPosition(List<OnlineSectionInfo.SectionInfo> sections) {
        // Scans groups and children from the end for the last section with isAssigned. Example:
        // with groups of 3 and 2 children, group 0 child 2 as the last assigned gives [1, 0, 0,
        // 2], moving on to the next group's first child; group 1 child 0 gives [1, 1, 1, 0]; group
        // 1 child 1 gives [1, 1, 1, 1]. With nothing assigned, all four values stay 0.
        int[] positions = new int[4];
        if (sections == null || sections.isEmpty()) {
            return positions;
        }
        int groupLast = sections.size() - 1;
        for (int i = groupLast; i >= 0; i--) {
            List<OnlineSectionInfo.SectionInfo> children = sections.get(i).children;
            int childLast = children.size() - 1;
            for (int j = childLast; j >= 0; j--) {
                if (children.get(j).isAssigned) {
                    if (i == groupLast && j == childLast) {
                        positions[0] = i;
                        positions[1] = j;
                    } else if (j == childLast) {
                        positions[0] = i + 1;
                        positions[1] = 0;
                    } else {
                        positions[0] = i;
                        positions[1] = j + 1;
                    }
                    positions[2] = i;
                    positions[3] = j;
                    return positions;
                }
            }
        }
        return positions;
    }

    private void showGradePicker() {
        // A new popup and provider are built on each call; the arrow drawable flips up while the
        // popup shows and back down from the dismiss listener.
        gradePopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType,
                new GradeProvider(),
                gradeSelectListener, bookSelectListener, null);
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bookNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
            }
        });
        if (!gradePopup.isShowing()) {
            bookNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopup, bookNameView);
        }
    }

    private void logEvent(String event) {
        BoxLogUtils.AssignHomeworkLog.log(subjectType, event);
    }

    @Override
    public void finish() {
        // The dialog is built before deciding whether it is needed; when nothing is selected and
        // nothing is modified, it stays unshown and the fragment closes directly.
        exitDialog = DialogUtils.showMessageDialog(getActivity(), "退出后将清空已选习题<br/>确定退出吗？",
                "确定", "取消", "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int resultCode) {
                        if (resultCode == 0) {
                            BoxLogUtils.logEvent("600111");
                            // Confirming calls the base finish, which bypasses this override so
                            // the dialog is not raised again.
                            JiangSuUnitPracticeSelectSectionFragment.super.finish();
                        } else {
                            BoxLogUtils.logEvent("600112");
                        }
                        dialog.dismiss();
                    }
                });
        if (homeworkService.getSelectedKeys().isEmpty()
                && !homeworkService.isModified()) {
            super.finish();
        } else {
            if (exitDialog != null && !exitDialog.isShown()) {
                BoxLogUtils.logEvent("600110");
                exitDialog.show(this);
            } else {
                super.finish();
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Teardown clears the service's selected sections and selection and removes both
        // listeners, so the service keeps no callbacks into this fragment after its view is gone.
        homeworkService.clearSelectedSections();
        if (gradePopup != null) {
            gradePopup.dismiss();
        }
        homeworkService.setPrimarySectionsListener((OnLoadSectionsListener) null);
        homeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
        homeworkService.clearSelection();
    }

}
