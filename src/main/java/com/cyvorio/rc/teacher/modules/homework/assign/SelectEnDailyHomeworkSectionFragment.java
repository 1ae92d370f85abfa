/*
 * Lets a teacher pick classes and then textbook lessons or phonics levels for an English daily
 * homework assignment, and passes the selection on to a follow-up fragment. The selected classes,
 * the selected sections and the current book all live in a HomeworkService taken from the
 * activity. onViewCreatedImpl registers load listeners on that service and starts a load. The
 * service reports back through sectionsLoadListener or phonicsLoadListener, which fill
 * sectionList, the list behind the expandable list adapter. homeworkType picks the flow: types 11
 * and 25 move on as soon as a section is tapped, while other types toggle selections and move on
 * through the next button. onDestroyViewImpl clears the selection and unregisters every listener.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePhonicsSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnDailySectionsListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.EnSelectTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.RolesReadingHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.SelectArticlesFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.preview.EnSelectPreviewTypeFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTermSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTestSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPhonicsSectionsListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back button, the title-bar right button and the next button. It also
 * receives the service's English-section change callback, so the selected count arrives through
 * onEnSectionSelected.
 */
public class SelectEnDailyHomeworkSectionFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener, HomeworkService.OnSelectedEnSectionChangeListener {
    /**
     * Read from the "subject_type" argument. It is compared with "0", "1" and "2" to choose the
     * book action, the count label and whether submitSelection goes on to a next screen.
     */
    private String subjectType;
    private String groupId, groupName;
    private TextView titleTextView;
    private TextView selectedTimeTextView;
    private TextView nextButton, selectTextView;
    private ExpandableListView sectionsListView;
    private EnDailySectionsListAdapter sectionsAdapter;
    private ArrayList<OnlineSectionInfo.SectionInfo> sectionList;
    /**
     * Read from the "homework_type" argument. Tap handling, bottom-bar visibility, selection
     * limits and the next fragment are all chosen by comparing it with 11, 25, 23, 1, 8, 13, 10,
     * 12 and 14.
     */
    private int homeworkType;
    /**
     * Term number passed to homeworkService.getBook and to GradeProvider.getSelectedBook. It is 2
     * for types 11 and 25 and 1 for every other type.
     */
    private int termIndex;
    private HomeworkService homeworkService;
    /**
     * Holds whichever popup was shown last, either the grade/book picker or the phonics level
     * list. It is dismissed from the book listener, from the level click handler and from
     * onDestroyViewImpl.
     */
    private PopupWindow popupWindow;
    private CommonDialog finishDialog;
    private RelativeLayout bottomLayout;
    /**
     * The class strip that the first-run guide highlights.
     */
    private View classLayout;
    private GuideBuilder guideBuilder;
    /**
     * Set by the guide's show and dismiss callbacks. onKeyDown reads it so that the back key
     * closes the guide before it closes the screen.
     */
    private boolean guideShowing = false;


    /**
     * 存储以选择课时的id
     */
    private ArrayList<String> selectedSectionIds = new ArrayList<>();
    /**
     * Replaced after each successful phonics load. Until then it is empty, so the level popup
     * shows only its footer text.
     */
    private List<OnlinePhonicsSectionInfo.LevelInfo> phonicsLevels = new ArrayList<>();
    //当前选择的
    private int phonicsLevelPosition = 0;
    /**
     * Restored from the "phonicsLevelCourseSectionId" preference and passed unchanged to
     * loadPhonicsSections when the view is created.
     */
    private String phonicsCourseSectionId = "";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The service is looked up by name on the hosting activity. Every later method uses
        // homeworkService, so this has to run before the view is created.
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        homeworkService = (HomeworkService) getActivity().getSystemService(
                "com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Without arguments, the group and subject fields stay null and homeworkType stays 0,
        // which sends taps to the toggle branch.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            homeworkType = getArguments().getInt("homework_type");
        }

        return View.inflate(getActivity(), R.layout.fragment_en_daily_homework_select_section, null);
    }

    @Override
    public void onViewCreatedImpl(final View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);


        // This local TextView is the fixed title text. The field of the same name is the
        // right-hand button that shows the book or level name and opens the pickers.
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        titleTextView.setText("选择范围");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        this.titleTextView = (TextView) view.findViewById(R.id.tv_right_button);
        this.titleTextView.setOnClickListener(this);
        this.titleTextView.setVisibility(View.VISIBLE);
        this.titleTextView.setTextColor(getResources().getColor(R.color.color_2488ff));
        this.titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
        this.titleTextView.setCompoundDrawablePadding(UIUtils.dip2px(2f));
        classLayout = view.findViewById(R.id.ll_class);


        // Loads every class whose transfer_state is "0". Until the "preference_modified_class"
        // flag is set, each class not already flagged as selected is marked selected and added to
        // the service. After the flag is set, each class follows its own preference keyed by its
        // classId, which defaults to true.
        List<ClassItem> classItems = DataBaseManager.getInstance().getTable(ClassTable.class)
                .query("transfer_state=?", new String[]{"0"}, null);
        for(ClassItem item : classItems){
            if (!AppPreferences.getBoolean("preference_modified_class", false)) {
                if (!item.isSelected) {
                    item.isSelected = true;
                    homeworkService.addSelectedClass(item.classId);
                }
            } else {
                if (AppPreferences.getBoolean(item.classId, true)) {
                    homeworkService.addSelectedClass(item.classId);
                }
                item.isSelected = AppPreferences.getBoolean(item.classId, true);
            }
        }
        // The classes are shown in a horizontal strip. EnClassAdapter receives the same ClassItem
        // objects whose isSelected flags were set just above.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_select_class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        EnClassAdapter adapter = new EnClassAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setClasses(classItems);


        sectionsListView = (ExpandableListView) view.findViewById(R.id.sections_list);
        selectedTimeTextView = (TextView) view.findViewById(R.id.tv_selected_section);
        selectedTimeTextView.setOnClickListener(this);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        selectTextView = (TextView) view.findViewById(R.id.tv_select);

        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        sectionsAdapter = new EnDailySectionsListAdapter(getContext());
        sectionsAdapter.setOnSectionSelectedListener(new EnDailySectionsListAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(final OnlineSectionInfo.SectionInfo sectionInfo) {
                // Type 11 opens the preview type picker for the tapped section and ignores a null
                // section. When the fragment has arguments, the puts write into that same bundle,
                // which is then passed on.
                if (homeworkType == 11){
                    if (sectionInfo != null) {
                        Bundle b = new Bundle();
                        if (getArguments() != null) {
                            b = getArguments();
                        }
                        b.putSerializable("bundle_args_section_info", sectionInfo);
                        b.putString("subject_type", subjectType);
                        b.putInt("homework_assign_type", homeworkType);

                        if (homeworkType == 11){
                            EnSelectPreviewTypeFragment selectPreviewTypeFragment =
                                    newFragment(getActivity(), EnSelectPreviewTypeFragment.class);
                            selectPreviewTypeFragment.setArguments(b);
                            showFragment(selectPreviewTypeFragment);
                            BoxLogUtils.logEvent("hzxx001");
                        }
                    }

                }else if(homeworkType == 25){
                    Bundle b = new Bundle();
                    if (getArguments() != null) {
                        b = getArguments();
                    }
                    b.putSerializable("bundle_args_section_info", sectionInfo);
                    b.putString("subject_type",subjectType);
                    b.putInt("homework_assign_type",homeworkType);
                    // courseSectionId is read here without a null check on sectionInfo, unlike the
                    // type 11 branch.
                    b.putString("coursesection_id",sectionInfo.courseSectionId);
                    b.putString("homework_type","homework_type_english_phonics");

                    HashMap<String,String> logMap = new HashMap<>();
                    logMap.put("subject",subjectType);
                    logMap.put("type",homeworkType+"");
                    logMap.put("questionType",homeworkType+"");
                    int multiSelect = 2;
                    if(homeworkService.getSelectedClassIds() != null){
                        if(homeworkService.getSelectedClassIds().size() > 1){
                            multiSelect = 1;
                        }else if(homeworkService.getSelectedClassIds().size() < 1){
                            ToastUtil.showToast(SelectEnDailyHomeworkSectionFragment.this.getActivity(),"请选择您要布置练习的班级");
                            return;
                        }
                    }
                    logMap.put("multiSelect",multiSelect+"");
                    BoxLogUtils.logEventWithParams("8202",logMap,false);

                    NewPreviewAndEditQuestionFragment previewAndEditQuestionFragment =
                            newFragment(getActivity(), NewPreviewAndEditQuestionFragment.class);
                    previewAndEditQuestionFragment.setArguments(b);
                    showFragment(previewAndEditQuestionFragment);
                }else {
                    if (TextUtils.equals(subjectType,"2")){
                        if (homeworkType == 23){
                            if (!sectionInfo.isSelected && homeworkService.getEnSections() != null && homeworkService.getEnSections().size() == 5) {
                                ToastUtil.showToast(getContext(), "最多可选择5个单元~");
                                return;
                            }
                        }else if (!sectionInfo.isSelected && homeworkService.getEnSections() != null && homeworkService.getEnSections().size() == 10) {
                            ToastUtil.showToast(getContext(), "最多可选择10个课时~");
                            return;
                        }
                    }else if((homeworkType == 1 || homeworkType == 8 || homeworkType == 13 || homeworkType == 10)
                            && !sectionInfo.isSelected && homeworkService.getEnSections() != null
                            && homeworkService.getEnSections().size() == 5) {
                        ToastUtil.showToast(getContext(), "最多可选择5个课时~");
                        return;
                    }
                    BoxLogUtils.logEvent("600108");
                    // The flag is flipped before the service is updated, so the adapter redraw
                    // below shows the new state.
                    sectionInfo.isSelected = !sectionInfo.isSelected;
                    if (sectionInfo.isSelected) {
                        selectSection(sectionInfo);
                    } else {
                        deselectSection(sectionInfo);
                    }
                    sectionsAdapter.notifyDataSetChanged();
                }

            }
        });
        sectionsListView.setAdapter(sectionsAdapter);
        // The adapter keeps this exact list instance. setSections and the phonics listener
        // therefore clear and refill it in place rather than replacing it.
        sectionList = new ArrayList<>();
        sectionsAdapter.setSectionData(sectionList,homeworkType);
        termIndex = 1;
        // Type 11 moves on when a section is tapped, so the bottom bar with the count and next
        // button is hidden and the list's bottom margin is removed.
        if(homeworkType == 11){
            bottomLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionsListView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            sectionsListView.setLayoutParams(layoutParams);
            termIndex = 2;
        }
        // The else branch sets termIndex back to 1 for every type except 25 and 11; type 11
        // keeps the 2 set just above.
        if(homeworkType == 25){
            bottomLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionsListView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            sectionsListView.setLayoutParams(layoutParams);
            termIndex = 2;
        } else if (homeworkType != 11) {
            termIndex = 1;
        }

        // Only one load listener is registered, chosen by type, so only that listener receives
        // results for this screen.
        if (25 == homeworkType) {
            homeworkService.setOnLoadPhonicsSectionsListener(phonicsLoadListener);
        } else {
            homeworkService.setPrimarySectionsListener(sectionsLoadListener);
        }
        homeworkService.setOnSelectedEnSectionChangeListener(this);
        // Type 25 reloads the saved level, and its title comes back through phonicsLoadListener.
        // Other types turn sync off, look up the stored book for termIndex, and show and apply it.
        // When no book is found, nothing is loaded and the title stays as it is.
        if(25 == homeworkType){
            phonicsLevelPosition = AppPreferences.getInstance().getPreferences().getInt("phonicsLevelPosition",0);
            phonicsCourseSectionId = AppPreferences.getInstance().getPreferences().getString("phonicsLevelCourseSectionId","");
            selectPhonicsSection(phonicsCourseSectionId);
        }else {
            homeworkService.setSyncEnabled(false);
            BookItem book = homeworkService.getBook(subjectType, termIndex);
            if (book != null) {
                // A book with no term is shown, applied and kept as the first term, "上".
                if (TextUtils.isEmpty(book.term))
                    book.term = book.volume = "上";
                showBookName(book);
                applyBook(book);
            }
        }

        // Starts disabled with no selection. A successful load later sets the real count from the
        // service.
        updateSelectedCount(0);
        // The preference is cleared before the guide is shown, so each user sees the guide at most
        // once.
        if (PreferencesController.getBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), true)) {
            PreferencesController.putBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), false);
            showSelectGuide();
        }
    }

    //延迟显示班级选择的引导
    public void showSelectGuide() {
        // The guide is built 300 ms after the call. It highlights classLayout with slightly inset
        // padding, and its callbacks keep guideShowing in step with what is visible.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideBuilder = new GuideBuilder(getActivity());
                guideBuilder.setTargetView(classLayout).setAlpha(180).setHighTargetCorner(5).setHighTargetPadding(-10, 0, -10, 0).addComponent(
                        new MathDailyClassGuideComponent("已为您选择所有班级")).setOnVisibleChangeListener(
                        new GuideBuilder.OnVisibleChangeListener() {
                            @Override
                            public void onShown(String guideId) {
                                guideShowing = true;
                            }

                            @Override
                            public void onDismiss(String guideId) {
                                guideShowing = false;
                            }
                        }, "").show(getActivity());
            }
        }, 300);
    }

    /**
     * Each subject value calls a different service method: "0" uses setBookChecked, "2" uses
     * loadOnlineSections, and any other value uses deselectBook.
     */
    private void applyBook(BookItem book) {
        if (TextUtils.equals("0", subjectType)) {
            homeworkService.setBookChecked(book, false);
        } else if (TextUtils.equals("2", subjectType)) {
            homeworkService.loadOnlineSections(book);
        } else {
            homeworkService.deselectBook(book);
        }
    }

    /**
     * Results arrive asynchronously in phonicsLoadListener, which refills the list and sets the
     * title.
     */
    private void selectPhonicsSection(String sectionId){
        homeworkService.loadPhonicsSections(sectionId);
    }
    /**
     * Removes the section from both the local id list and the service. The service then reports
     * the new count through onEnSectionSelected.
     */
    protected void deselectSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        selectedSectionIds.remove(sectionInfo.courseSectionId);
        homeworkService.removeEnSection(sectionInfo);
    }

    /**
     * Adds the section to the service first, then records its id locally.
     */
    protected void selectSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        homeworkService.addEnSection(sectionInfo);
        selectedSectionIds.add(sectionInfo.courseSectionId);
    }

    @Override
    public void onEnSectionSelected(int num) {
        updateSelectedCount(num);
    }

    /**
     * The bottom bar, next button and count label are enabled only when num is above 0. For
     * subject "1", a count of 3 reads "已选 3 课时". For other subjects it reads "已选课时 3", and a count
     * of 0 reads "未选课时".
     */
    protected void updateSelectedCount(int num) {
        bottomLayout.setEnabled(num > 0);
        nextButton.setEnabled(num > 0);
        selectedTimeTextView.setEnabled(num > 0);
        if (TextUtils.equals("1", subjectType)) {
            selectedTimeTextView.setText("已选 " + num + " 课时");
            selectTextView.setText("选择课文");
        } else {
            selectedTimeTextView.setText(num > 0 ? "已选课时 " + num : "未选课时");
        }
    }

    /**
     * Asks before switching books while sections are selected. When the result is 0, the service
     * is reset and notified, and only then is the new book applied and its name shown. The dialog
     * is shown only if the service is not initialized and the dialog is not already showing.
     */
    private void confirmBookSwitch(final BookItem bookItem) {
        String message = "您有选择的习题，现在切换教材习题将清空，确认退出吗？";
        CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "提示",
                "确定", "取消",
                message,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            homeworkService.initialize();
                            homeworkService.notifyCountChanged();
                            applyBook(bookItem);
                            showBookName(bookItem);
                        }
                        dialog.dismiss();
                    }
                });
        if (!homeworkService.isInitialized() && commonDialog != null && !commonDialog.isShown()) {
            commonDialog.show(this);
        }
    }

    /**
     * The name is grade plus term plus the edition in brackets. Any name of 5 or more characters
     * is cut to its first 4 characters plus "...", so a 4-character name stays whole and an
     * 8-character name shows only its first 4.
     */
    protected void showBookName(BookItem bookItem) {
        String name = bookItem.gradeName + bookItem.term + "(" + bookItem.editionName + ")";
        if (name.length() >= 5)
            name = name.substring(0, 4) + "...";
        titleTextView.setText(name);
    }

    protected void setTitleText(String title) {
        titleTextView.setText(title);
    }

    /**
     * A choice counts as a change unless both bookId and term match the current book. A change
     * with selections present goes through confirmBookSwitch. A change with no selections resets
     * the service and applies the new book at once. The popup is dismissed in every case,
     * including when the same book is picked again.
     */
    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(final BookItem bookItem) {
            logAssignEvent("766");
            BookItem book =
                    homeworkService.getBook(subjectType, termIndex);
            if (book == null || !(TextUtils.equals(book.bookId, bookItem.bookId) && TextUtils.equals(book.term, bookItem.term))) {
                if (homeworkService.getSelectedCount() > 0) {
                    confirmBookSwitch(bookItem);
                } else {
                    homeworkService.initialize();
                    homeworkService.notifyCountChanged();
                    applyBook(bookItem);
                    ToastUtil.showToast(getContext(), "选择成功");
                }
            }
            popupWindow.dismiss();
        }
    };

    /**
     * Listener for lesson lists of non-phonics types. It shows a loading view on start. On success
     * it refills the list, takes the count and title from the service, and hides the loading view.
     */
    protected OnLoadSectionsListener sectionsLoadListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_LOAD_SECTIONS);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> list) {
            if (list != null) {
                // setSections may auto-select a lesson and show a count of 1. The next line then
                // replaces that with the service's actual count.
                setSections(list);
                updateSelectedCount(homeworkService.getEnSections().size());
            }
            showBookName(homeworkService.getBook(subjectType, termIndex));
            showContent();
        }

        @Override
        public void onLoadFailed(String errorMsg) {
            showContent();
            ToastUtil.showToast(getActivity(), errorMsg);
            // The empty view is created only when the list has none, so repeated failures do not
            // stack more views into the parent.
            if (sectionsListView.getEmptyView() == null) {
                BoxEmptyView boxEmptyView = new BoxEmptyView(getActivity());
                boxEmptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
                ((ViewGroup) sectionsListView.getParent()).addView(boxEmptyView);
                sectionsListView.setEmptyView(boxEmptyView);
            }
        }
    };

    /**
     * Listener for type 25. A null sections field leaves the current list as it was, but the title
     * and levels are still updated.
     */
    protected OnLoadPhonicsSectionsListener phonicsLoadListener = new OnLoadPhonicsSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_LOAD_SECTIONS);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(OnlinePhonicsSectionInfo phonicsSectionInfo) {
            if (phonicsSectionInfo.sections != null) {
                sectionList.clear();
                sectionList.addAll(phonicsSectionInfo.sections);
                // Every group the adapter reports is expanded, so all lessons are visible without
                // tapping.
                for (int i = 0; i < sectionsAdapter.getGroupCount(); i++) {
                    sectionsListView.expandGroup(i);
                }
                sectionsAdapter.notifyDataSetChanged();
                updateSelectedCount(homeworkService.getEnSections().size());
            }
            // The title uses the level at the stored position, when that position exists.
            // phonicsLevels becomes an empty list when levels is null.
            if(phonicsSectionInfo.levels != null && phonicsLevelPosition < phonicsSectionInfo.levels.size()){
                setTitleText(phonicsSectionInfo.levels.get(phonicsLevelPosition).sectionName);
            }

            phonicsLevels = phonicsSectionInfo.levels != null ? phonicsSectionInfo.levels
                    : new ArrayList<OnlinePhonicsSectionInfo.LevelInfo>();
            showContent();
        }

        @Override
        public void onLoadFailed(String s) {
            showContent();
            ToastUtil.showToast(getActivity(), s);
            if (sectionsListView.getEmptyView() == null) {
                BoxEmptyView boxEmptyView = new BoxEmptyView(getActivity());
                boxEmptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
                ((ViewGroup) sectionsListView.getParent()).addView(boxEmptyView);
                sectionsListView.setEmptyView(boxEmptyView);
            }
        }
    };
    /**
     * Only logs that a grade was picked; the book choice is handled by bookSelectListener.
     */
    SelectGradeBookLayout.OnGradeSelectedListener gradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener(){
               @Override
               public void onGradeSelected() {
                     logAssignEvent("765");
                 }};
    /**
     * Supplies book data to the grade/book popup. It combines the service's grade books, the local
     * book table and the service's current book.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            // Each book is turned into two entries, term "上" then term "下". For example, 3 books
            // give 6 items in that order, and a null or empty result gives an empty list.
            List<BookItem> books = homeworkService.getBooksByGrade(subject);
            List<BookItem> items = new ArrayList<>();
            if (books != null && !books.isEmpty()) {
                for (BookItem book : books) {
                    items.add(new BookItem("上", book));
                    items.add(new BookItem("下", book));
                }
            }
            return items;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String grades) {
            // The third argument is not used; the query filters only on subject and grade.
            return bookTable.query("subject = ? AND grade = ?",
                    new String[]{subject, grade}, null);
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            // Uses the same termIndex as the rest of the screen, so the popup's current book
            // matches the title.
            return homeworkService.getBook(subject, termIndex);
        }

    }

    private void showGradePopup() {
        // Each call builds a new popup and stores it in the shared field. The arrow points up
        // while the popup is open and is reset to down when it is dismissed.
        popupWindow = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType,
                new GradeProvider(), gradeSelectedListener, bookSelectListener, null);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
            }
        });
        if (!popupWindow.isShowing()) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up_new, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), popupWindow, titleTextView);
        }
    }

    private void showPhonicsLevelPopup(final List<OnlinePhonicsSectionInfo.LevelInfo> list) {
        // Each row shows the level name and summary. The row at phonicsLevelPosition is drawn in
        // the highlight colour and the others in grey.
        SingleTypeAdapter<OnlinePhonicsSectionInfo.LevelInfo> adapter =
                new SingleTypeAdapter<OnlinePhonicsSectionInfo.LevelInfo>(getActivity()) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        convertView = View.inflate(getActivity(), R.layout.layout_en_phonics_level_section, null);
                        TextView tv_level = (TextView) convertView.findViewById(R.id.tv_level);
                        tv_level.setText(((OnlinePhonicsSectionInfo.LevelInfo) getItem(position)).sectionName + " "
                                + ((OnlinePhonicsSectionInfo.LevelInfo) getItem(position)).summary);
                        if(phonicsLevelPosition == position){
                            tv_level.setTextColor(getResources().getColor(R.color.color_2488ff));
                        }else{
                            tv_level.setTextColor(getResources().getColor(R.color.color_8d969f));
                        }
                        return convertView;
                    }
                };
        adapter.setItems(list);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        TextView commingTxt = new TextView(getActivity());
        commingTxt.setText("更多内容，敬请期待");
        commingTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        commingTxt.setTextColor(getResources().getColor(R.color.color_c0c4c9));
        commingTxt.setGravity(Gravity.CENTER_HORIZONTAL);
        // The "更多内容，敬请期待" footer text is hidden when there are 7 or more levels. For example, 5
        // levels show it and 7 levels do not.
        if (list.size() >= 7) {
            commingTxt.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, com.cyvorio.base.utils.UIUtils.dip2px(15), 0, com.cyvorio.base.utils.UIUtils.dip2px(15));
        frameLayout.addView(commingTxt, layoutParams);
        frameLayout.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));

        popupWindow = DialogUtils.showAdapterPopupWithFooter(getActivity(), adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the last level are ignored, so a click on anything after the
                // levels leaves the selection and the popup as they are.
                if (position <= list.size() - 1) {
                    phonicsLevelPosition = position;
                    // Both the index and the section id are saved, so the next time the screen
                    // opens with type 25 it reloads this level.
                    AppPreferences.getInstance().getPreferences().edit().putInt("phonicsLevelPosition", position).commit();
                    AppPreferences.getInstance().getPreferences().edit().putString("phonicsLevelCourseSectionId", list.get(position).sectionId).commit();
                    titleTextView.setText(list.get(position).sectionName);
                    selectPhonicsSection(list.get(position).sectionId);
                    popupWindow.dismiss();
                }
            }
        }, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
            }
        }, frameLayout);
        if (!popupWindow.isShowing()) {
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up_new, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), popupWindow, titleTextView);
        }
    }

    @Override
    public void onClick(View v) {
        // The right button opens the level list for type 25 and the grade/book picker for every
        // other type. Back goes through finish, which may ask for confirmation.
        switch (v.getId()) {
            case R.id.tv_btn_next:
                logAssignEvent("776");
                submitSelection();
                break;
            case R.id.tv_right_button:
                BoxLogUtils.logEvent("600105");
                if(25 == homeworkType){
                    showPhonicsLevelPopup(phonicsLevels);
                }else {
                    showGradePopup();
                }
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
        }
    }

    /**
     * multiSelect is 1 for more than one class and 2 for exactly one class or a null class list.
     * An empty list shows a toast and stops. After logging, only subject "2" continues: type 12
     * goes to the intensive fragment, type 14 to the article picker, and any other type to the
     * type picker.
     */
    protected void submitSelection() {
        int type = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        map.put("type", homeworkType+"");
        List<String> selectedGroupId = homeworkService.getSelectedClassIds();
        if (selectedGroupId != null) {
            if (homeworkService.getSelectedClassIds().size() > 1) {
                type = 1;
            } else if (homeworkService.getSelectedClassIds().size() < 1) {
                ToastUtil.showToast(getActivity(), "请选择您要布置练习的班级");
                return;
            } else {
                type = 2;
            }
        } else {
            type = 2;
        }
        map.put("multiSelect", type + "");
        UmengUtils.logEvent("b_daily_select_edition", map);
        BoxLogUtils.logEventWithParams("1135", map, false);
        if (TextUtils.equals("2", subjectType)) {
            final Bundle bundle = new Bundle();
            bundle.putString("subject_type", subjectType);
            bundle.putString("group_id", groupId);
            bundle.putString("group_name", groupName);
            // The cast requires getEnSections to return an ArrayList; any other List type throws
            // ClassCastException here. The same list is passed in the bundle as
            // "selected_section".
            ArrayList<OnlineSectionInfo.SectionInfo> homeworkInfos = (ArrayList<OnlineSectionInfo.SectionInfo>) homeworkService.getEnSections();

            JSONArray jsonArray = new JSONArray();
            try {
                // Builds one object per selected section, giving a string such as
                // [{"courseSectionId":…},{"courseSectionId":…}] for two sections.
                for (OnlineSectionInfo.SectionInfo info : homeworkInfos) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("courseSectionId", info.courseSectionId);
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bundle.putString("course_section_ids", jsonArray.toString());
            bundle.putSerializable("selected_section", homeworkInfos);
            bundle.putInt("homework_assign_type", homeworkType);
            bundle.putInt("homework_type", homeworkType);
            if (12 == homeworkType) {
                SelectEnHomeworkIntensiveFragment fragment = newFragment(getActivity(), SelectEnHomeworkIntensiveFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            } else if (14 == homeworkType) {
                SelectArticlesFragment articlesFragment = newFragment(getActivity(), SelectArticlesFragment.class);
                articlesFragment.setArguments(bundle);
                showFragment(articlesFragment);
            } else {
                EnSelectTypeFragment fragment = newFragment(getActivity(), EnSelectTypeFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }

    }

    /**
     * Refills the list and expands every group, then positions it using findLastSelectedIndex. A
     * (0,0) result only scrolls to group 0. If the target equals the assigned lesson itself, the
     * list only scrolls to it. Otherwise the lesson after the last assigned one is marked selected
     * and added to the service, and the list scrolls to the assigned lesson.
     */
    protected void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        sectionList.clear();
        sectionList.addAll(sections);
        for (int i = 0; i < sectionsAdapter.getGroupCount(); i++) {
            sectionsListView.expandGroup(i);
        }
        sectionsAdapter.notifyDataSetChanged();
        int[] indexes = findLastSelectedIndex(sections);
        int groupIndex = indexes[0];
        int childIndex = indexes[1];
        if (groupIndex == 0 && childIndex == 0) {
            sectionsListView.setSelectedGroup(groupIndex);
        } else if (indexes[2] == groupIndex && indexes[3] == childIndex) {
            sectionsListView.setSelectedChild(indexes[2], indexes[3], true);
        } else {
            // Example: units with 3 and 4 lessons, where only unit 0 lesson 1 is assigned, give
            // {0,2,0,1}. Unit 0 lesson 2 is then selected, and the list scrolls to unit 0 lesson
            // 1.
            OnlineSectionInfo.SectionInfo info = sectionList.get(groupIndex).children.get(childIndex);
            info.isSelected = true;
            sectionsAdapter.notifyDataSetChanged();
            selectSection(info);
            sectionsListView.setSelectedChild(indexes[2], indexes[3], true);
            updateSelectedCount(1);
        }
    }

    /**
     * Scans units from last to first and, within each unit, lessons from last to first, looking
     * for lessons already assigned. Slots 0 and 1 hold the group and child to select next; slots 2
     * and 3 hold the assigned lesson itself. The scan returns at the first match, so the result
     * comes from the highest-index unit that has an assigned lesson. With no units, or no assigned
     * lesson, all four slots stay 0.
     */
    private int[] findLastSelectedIndex(List<OnlineSectionInfo.SectionInfo> sections) {
        int[] indexes = new int[4];
        if (sections == null || sections.isEmpty())
            return indexes;
        int unitIndex = sections.size() - 1;
        for (int i = unitIndex; i >= 0; i--) {
            List<OnlineSectionInfo.SectionInfo> sectionInfos = sections.get(i).children;
            int lessonIndex = sectionInfos.size() - 1;
            for (int j = lessonIndex; j >= 0; j--) {
                if (sectionInfos.get(j).isAssigned) {
                    // Examples with units of 3 and 4 lessons. If the last lesson of the last unit
                    // is assigned, the result is {1,3,1,3}, the same slot twice. If only unit 0
                    // lesson 2 is assigned, it is the last lesson of that unit, so the next slot
                    // is {1,0}. Any other assigned lesson points to the lesson after it in the
                    // same unit.
                    if (i == unitIndex && j == lessonIndex) {
                        indexes[0] = i;
                        indexes[1] = j;
                    } else if (j == lessonIndex) {
                        indexes[0] = i + 1;
                        indexes[1] = 0;
                    } else {
                        indexes[0] = i;
                        indexes[1] = j + 1;
                    }
                    indexes[2] = i;
                    indexes[3] = j;
                    return indexes;
                }

            }
        }
        return indexes;
    }

    private void logAssignEvent(String code) {
        // Logs the event code together with the current subject.
        BoxLogUtils.AssignHomeworkLog.log(subjectType, code);
    }

    @Override
    public void finish() {
        String message;
        if(14 == homeworkType){
            message = "您有选择的课文，现在退出将清空课文，确认退出吗？";
        }else {
            message = "您有选择的习题，现在退出习题将清空，确认退出吗？";
        }
        finishDialog = DialogUtils.showMessageDialog(getActivity(), "提示",
                "确定", "取消",
                message,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                        logAssignEvent("778");
                        FreeQuestionHelper.getInstance().reset();
                        RolesReadingHelper.getInstance().clear();
                        SelectEnDailyHomeworkSectionFragment.super.finish();
                        } else
                            logAssignEvent("779");
                        dialog.dismiss();
                    }
                });
        if(homeworkService.getSelectedCount() == 0
                && !(homeworkService.getSelectedCount() > 0)
                && homeworkService.hasChanges()
                || finishDialog == null || finishDialog.isShown()){
            super.finish();
            FreeQuestionHelper.getInstance().reset();
            RolesReadingHelper.getInstance().clear();
        } else {
            finishDialog.show(this);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(guideShowing){
                    guideShowing = false;
                    guideBuilder.dismiss();
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onDestroyViewImpl() {
        // Clears the selection, dismisses any open popup, notifies the count change and resets the
        // service, then reloads reading infos. Every listener slot is set to null, so the service
        // keeps no callbacks that refer to this fragment's views.
        super.onDestroyViewImpl();
        homeworkService.clearSelectionAll();
        if (popupWindow != null)
            popupWindow.dismiss();
        homeworkService.notifyCountChanged();
        homeworkService.initialize();
        homeworkService.loadReadingInfos();
        homeworkService.setPrimarySectionsListener((OnLoadSectionsListener) null);
        homeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
        homeworkService.setOnSelectedEnSectionChangeListener((HomeworkService.OnSelectedEnSectionChangeListener) null);
        homeworkService.setOnLoadPaperTestSectionsListener((OnLoadPaperTestSectionsListener) null);
        homeworkService.setOnLoadPaperTermSectionsListener((OnLoadPaperTermSectionsListener) null);
        homeworkService.setOnLoadPhonicsSectionsListener((OnLoadPhonicsSectionsListener) null);
        homeworkService.setSecondarySectionsListener((OnLoadSectionsListener) null);
        homeworkService.setThirdSectionsListener((OnLoadSectionsListener) null);
        logAssignEvent("777");
    }

}
