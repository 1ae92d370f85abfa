/*
 * Hosts the shared screen for choosing classes, a textbook and lessons when assigning Chinese
 * homework; subclasses supply the title, extra section view and the next-step, book-change and
 * section-change hooks. Arguments read in onCreateImpl set the homework type, which drives the
 * title and the book type used for every book lookup. A HomeworkService obtained from the activity
 * holds the selected classes, book, sections and keys. This class mirrors the section ids in
 * selectedSectionIds and shows them in a bottom panel that slides up over a shadow. Leaving
 * through finish may ask for confirmation, and onDestroyViewImpl clears the selections and saves a
 * draft.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseReviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.ChClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectedSectionsAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseChAssignHomeworkFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private TextView titleText;
    private ImageView titleBarImage;
    /**
     * Shared with subclasses; every selection change in this screen is written through it, so it
     * must be set in onCreateImpl before any view callback runs.
     */
    public HomeworkService homeworkService;
    public String subjectType;
    public String groupId;
    private LinearLayout sectionLayout;
    public String groupName;
    public int homeworkType;
    /**
     * Read from the arguments but not used elsewhere in this class.
     */
    public int homeworkAssignType;//作业分配类型
    public BookItem selectedBook;
    public TextView rightButton;
    /**
     * Only read by getBookType when homeworkType is 13, so callers passing type 13 must also pass
     * a review question type.
     */
    protected OnlineChineseReviewInfo.QuestionType reviewQuestionType;
    private View classLayout;
    private List<ClassItem> classItems;
    private ChClassAdapter classAdapter;
    private View dividerView;
    private CommonDialog exitDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Looked up by a custom service name rather than constructed, so the same service instance
        // is shared with the activity and its other screens.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Without arguments all these fields keep their defaults: null strings and homeworkType 0,
        // which gives an empty title.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            homeworkType = getArguments().getInt("homework_type");
            homeworkAssignType=getArguments().getInt("homework_assign_type");
            reviewQuestionType =(OnlineChineseReviewInfo.QuestionType) getArguments().getSerializable("type_review_package");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_chinese_homework_select_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleText=(TextView) view.findViewById(R.id.tv_title_bar_title);
        titleText.setText("选择范围");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
        rightButton = (TextView) view.findViewById(R.id.tv_right_button);
        rightButton.setOnClickListener(this);
        // The book button stays hidden until showSelectedBook has a book to display.
        rightButton.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rightButton, View.GONE);
        rightButton.setTextColor(getResources().getColor(R.color.color_01affe));
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
        rightButton.setCompoundDrawablePadding(UIUtils.dip2px(2.0F));
        titleBarImage=(ImageView) view.findViewById(R.id.title_bar_image);
        classLayout = view.findViewById(R.id.ll_class);
        // Only classes whose transfer_state is 0 are listed.
        classItems=DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);
        // When the service holds an empty (non-null) list of class ids, every listed class is
        // marked selected and added, so the screen starts with all classes chosen; a list that
        // already has ids is left untouched.
        if(homeworkService.getSelectedClassIds()!=null&&homeworkService.getSelectedClassIds().size()==0){
            for(ClassItem classItem:classItems){
                if(!classItem.selected){
                    classItem.selected=true;
                    homeworkService.addSelectedClass(classItem.classId);
                }
            }
        }
        RecyclerView recyclerView=(RecyclerView)view.findViewById(R.id.rv_select_class);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        classAdapter=new ChClassAdapter(getContext());
        recyclerView.setAdapter(classAdapter);
        classAdapter.setClasses(classItems);
        sectionLayout = (LinearLayout) view.findViewById(R.id.section_laout);
        selectedSectionText = (TextView) view.findViewById(R.id.tv_selected_section);
        view.findViewById(R.id.rl_selected).setOnClickListener(this);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        leftIcon = (ImageView) view.findViewById(R.id.iv_icon_left);
        shadowView = view.findViewById(R.id.bg_shadow);
        shadowView.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        selectedSectionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);
        selectedSectionsPanel = view.findViewById(R.id.ll_selected_sections_panel);
        selectedSectionsList = (ListView) view.findViewById(R.id.lv_selected_sections);
        selectedSectionsAdapter = new SelectedSectionsAdapter(getContext());
        // Toggling a row in the open panel keeps the local id list and the service in step. On
        // removal, the list and panel shrink by one row while fewer than 5 remain. Example: with
        // one row height of 49dp and 3 rows left, the list is 3 rows tall and panelShownY moves
        // down by one row. When the count reaches 0 the panel closes.
        selectedSectionsAdapter.setOnSectionSelectedListener(new SelectedSectionsAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo section) {
                if (section.selected) {
                    selectedSectionIds.add(section.sectionId);
                    homeworkService.renameSection(section.sectionId,section.sectionName);
                } else {
                    selectedSectionIds.remove(section.sectionId);
                    homeworkService.removeSectionId(section.sectionId);
                    int curCount = selectedSectionsAdapter.getCount();
                    if (curCount < 5) {
                        ViewGroup.LayoutParams layoutParams = selectedSectionsList.getLayoutParams();
                        layoutParams.height = com.cyvorio.base.utils.UIUtils.dip2px(49.0F) * curCount;
                        selectedSectionsList.setLayoutParams(layoutParams);
                        panelShownY += com.cyvorio.base.utils.UIUtils.dip2px(49.0F);
                        ViewHelper.setY(selectedSectionsPanel, panelShownY);
                    }
                    if (curCount == 0) {
                        collapseSectionPanel();
                    }
                }
                // Runs for both adding and removing, after the service has been updated.
                onSectionsChanged();
            }
        });
        selectedSectionsList.setAdapter(selectedSectionsAdapter);
        final View contentView = getContentView();
        // The height is only known after layout, so it is read in a posted runnable; until then
        // contentHeight is 0 and the panel positions computed from it would be wrong.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });
        // The arrow starts rotated 180 degrees, matching the collapsed state that
        // collapseSectionPanel restores.
        ViewHelper.setRotation(selectedSectionArrow, 180.0F);
        // Starts in the empty state: next button disabled and no arrow.
        updateSelectedCount(0);
        View extra = createExtraView();
        sectionLayout.addView(extra);
        titleText.setText(getTitleText());
        dividerView = view.findViewById(R.id.v_divider);
        dividerView.setBackgroundResource(getDividerColor());
        // The guide is shown at most once per install because the flag is cleared before showing,
        // and only when the class row is visible.
        if (PreferencesController.getBoolean("show_math_daily_class_guide", true) && classLayout != null && classLayout.getVisibility() == View.VISIBLE) {
            PreferencesController.putBoolean("show_math_daily_class_guide", false);
            showClassGuide();
        }
    }
    /**
     * Lets subclasses hide the class row; calling this before onViewCreatedImpl would fail because
     * classLayout is still null.
     */
    public void setClassLayoutVisibility(int visibility){
        classLayout.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(classLayout, visibility);
    }
    public void showClassGuide(){
        // Delayed by 300 ms so the target view has been laid out before the guide highlights it.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(classLayout)
                        .setAlpha(180)
                        .setHighTargetCorner(5)
                        .setHighTargetPadding(-10, 0, -10, 0)
                        .addComponent(new MathDailyClassGuideComponent("已为您选择所有班级"))
                        .show(BaseChAssignHomeworkFragment.this);
            }
        }, 300L);
    }
    /**
     * Reverses addSection: drops the id locally and removes both the section and its id from the
     * service.
     */
    protected void removeSection(OnlineSectionInfo.SectionInfo section) {
        selectedSectionIds.remove(section.sectionId);
        homeworkService.removeSection(section);
        homeworkService.removeSectionId(section.sectionId);
    }
    /**
     * Adds to the service first, then records the id locally and stores the section name under
     * that id.
     */
    protected void addSection(OnlineSectionInfo.SectionInfo section) {
        homeworkService.addSection(section);
        selectedSectionIds.add(section.sectionId);
        homeworkService.renameSection(section.sectionId,section.sectionName);
    }
    /**
     * Maps homeworkType to the title shown in the bar; for example 22 gives "听写", and any type not
     * listed returns an empty string.
     */
    public String getTitleText(){
        String title="";
        switch(homeworkType){
            case 1:
                title="日常练习";
                break;
            case 6:
                title="能力调研";
                break;
            case 1000:
                title="文学园地";
                break;
            case 22:
                title="听写";
                break;
            case 13:
                title="复习巩固";
                break;
            case 11:
                title="课前预习";
                break;
            case 8:
                title="阅读练习";
                break;
            case 24:
                title="精选古诗";
                break;
        }
        return title;
    }
    /**
     * Subclasses override this to supply the view that onViewCreatedImpl adds into the section
     * area.
     */
    public View createExtraView() {
        return null;
    }
    public RelativeLayout getBottomLayout() {
        return bottomLayout;
    }
    /**
     * Drives the bottom bar from the selected lesson count. For example, 3 enables the bar and
     * shows "已选 3 课时" with the arrow visible; 0 disables it, shows "未选课时" and hides the arrow but
     * keeps its space.
     */
    protected void updateSelectedCount(int count) {
        boolean enable = count > 0;
        bottomLayout.setEnabled(enable);
        nextButton.setEnabled(enable);
        selectedSectionText.setEnabled(enable);
        selectedSectionText.setText(count > 0 ? "已选 " + count + " 课时" : "未选课时");
        leftIcon.setEnabled(enable);
        selectedSectionArrow.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }


    public int getDividerColor() {
        return R.color.color_f6f6f8;
    }
    /**
     * The panel is rebuilt and placed at its hidden position first, then the arrow, shadow and
     * panel are animated toward the shown state.
     */
    public void expandSectionPanel() {
        ViewCompat.animate(selectedSectionArrow).rotation(0);
        showSectionPanel();
        ViewCompat.animate(shadowView).alpha(1);
        ViewCompat.animate(selectedSectionsPanel).translationY(panelShownY);
        panelExpanded = true;
    }

    /**
     * Hiding the shadow also removes its click target, so taps pass to the content again.
     */
    public void collapseSectionPanel() {
        ViewCompat.animate(selectedSectionArrow).rotation(180);
        ViewCompat.animate(shadowView).alpha(0);
        ViewCompat.animate(selectedSectionsPanel).translationY(panelHiddenY);
        panelExpanded = false;
        shadowView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(shadowView, View.GONE);
    }

    /**
     * Sizes the list to at most 5 rows and computes both panel positions from the content height.
     * Example: 7 selected sections give 5 rows; panelHiddenY is contentHeight minus the bottom
     * panel height, and panelShownY is that value minus 5 row heights minus the panel header
     * height.
     */
    protected void showSectionPanel() {
        List<OnlineSectionInfo.SectionInfo> sections = homeworkService.getSelectedSections();
        int maxItemCount = 5;
        int size = sections.size() <= maxItemCount ? sections.size() : maxItemCount;

        ViewGroup.LayoutParams params = selectedSectionsList.getLayoutParams();
        params.height = size * com.cyvorio.base.utils.UIUtils.dip2px(49.0F);//49是一个item的高
        selectedSectionsList.setLayoutParams(params);

        selectedSectionsAdapter.setItems(sections);
        panelHiddenY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + 0;
        panelShownY = panelHiddenY - params.height - getResources().getDimension(R.dimen.selected_section_dialog_head);

        ViewHelper.setY(selectedSectionsPanel, panelHiddenY);
        ViewHelper.setAlpha(shadowView, 0);
        selectedSectionsPanel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(selectedSectionsPanel, View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(shadowView, View.VISIBLE);
    }

    /**
     * Year selection needs no action here; only the book choice is handled.
     */
    SelectGradeBookLayout.OnGradeSelectedListener gradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener() {
        @Override
        public void onGradeSelected() {
        }
    };
    /**
     * A choice that differs from the current book in id or semester is applied; picking the same
     * book and semester only closes the popup.
     */
    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem bookItem) {
            BookItem selectedBook = null;
            selectedBook = homeworkService.getSelectedBook(getBookType());

            if (selectedBook == null || !TextUtils.equals(selectedBook.bookId, bookItem.bookId) || !TextUtils.equals(selectedBook.semester, bookItem.semester)) {
                BoxLogUtils.logEvent("600106");
                // If content from the current book is already chosen, the switch waits for the
                // user to confirm; otherwise the data is cleared and the change is applied at
                // once.
                if (!homeworkService.getSelectedKeys().isEmpty()) {//用户已经选择了教材中的内容
                    showChangeBookDialog(bookItem);
                } else {
                    clearHomeworkData();
                    selectedSectionIds.clear();
                    onBookChanged(bookItem, false);
                }
            }
            // gradePopup is set by showGradePopup, which must have run before this listener can
            // fire.
            gradePopup.dismiss();
        }
    };
    /**
     * Feeds the grade and book picker, filtering books by this screen's book type.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            List<BookItem> books = homeworkService.queryBooks(getBookType());
            ArrayList<BookItem> dataList = new ArrayList<>();
            if (books == null || books.isEmpty()) {
                return dataList;
            }
            for (BookItem bookItem : books) {
                dataList.add(new BookItem("上", bookItem));
                dataList.add(new BookItem("下", bookItem));
            }
            return dataList;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String semester) {
            return bookTable.query("subject = ? AND grade = ? AND homework_type_des = ? AND book_id <> ?", new String[]{subject, grade, getBookType(), ""}, null);
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            return homeworkService.getSelectedBook(getBookType());
        }
    }

    public void setTitleBarIcon(int resId, View.OnClickListener listener) {
        titleBarImage.setImageResource(resId);
        titleBarImage.setOnClickListener(listener);
        titleBarImage.setVisibility(View.VISIBLE);
    }
    /**
     * Records the book and shows grade, volume and name on the button. For example, a null book
     * name shows "()" with nothing inside. Any exception, such as a null bookItem, is caught and
     * printed, leaving the button as it was.
     */
    protected void showSelectedBook(BookItem bookItem) {
        try {
            selectedBook = bookItem;
            String bookName = bookItem.bookName;
            if (bookName == null) {
                bookName = "";
            }
            rightButton.setText(bookItem.gradeName + bookItem.volume + "(" + bookName + ")");
            rightButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rightButton, View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On the confirming button (buttonType 0) the local ids and the service's book cache are
     * cleared before the subclass hook and the button are updated; any button closes the dialog.
     */
    private void showChangeBookDialog(final BookItem bookItem) {
        CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "切换教材后将清空已选择题目？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int buttonType) {
                if (buttonType == 0) {
                    selectedSectionIds.clear();
                    homeworkService.clearBookCache();
                    onBookChanged(bookItem, false);
                    showSelectedBook(bookItem);
                }
                dialog.dismiss();
            }
        });
        // The dialog is only shown if it was created and is not already on screen.
        if (commonDialog != null && !commonDialog.isShown()) {
            commonDialog.show(BaseChAssignHomeworkFragment.this);
        }
    }

    /**
     * A new popup is built on each call. The arrow points up while it is shown, and the dismiss
     * listener turns it back down.
     */
    protected void showGradePopup() {
        gradePopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType, new GradeProvider(), gradeSelectedListener, bookSelectListener, null);
        //初始化选择年级上下册的popupwindows
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
            }
        });
        if (!gradePopup.isShowing()) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopup, rightButton);
        }
    }

    /**
     * Called both when the book changes with nothing chosen and when the view is destroyed.
     */
    public void clearHomeworkData() {
        homeworkService.resetPreviewAndRecommend();
        homeworkService.loadReadingInfos();
        homeworkService.notifyCountChanged();
        homeworkService.refreshMathBasket();
    }
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Moving on requires at least one selected class; otherwise a toast is shown and the
            // hook is not called.
            case R.id.tv_btn_next:
                if(homeworkService.getSelectedClassIds().isEmpty()){
                    ToastUtil.showToast(getContext(),"请选择班级");
                    return;
                }
                BoxLogUtils.logEvent("600109");
                onNextClicked();
                break;
            case R.id.rl_selected:
                if (panelExpanded) {
                    collapseSectionPanel();
                } else {
                    expandSectionPanel();
                }
                break;
            case R.id.bg_shadow:
                collapseSectionPanel();
                break;
            case R.id.iv_close:
                collapseSectionPanel();
                break;
            case R.id.iv_title_bar_back:
                BoxLogUtils.logEvent("600104");
                // Goes through the overridden finish, so the exit confirmation applies here too.
                finish();
                break;
            case R.id.tv_right_button:
                BoxLogUtils.logEvent("600105");
                showGradePopup();
                break;
        }
    }
    /**
     * Type 13 derives the book type from the review question type; every other type uses the
     * homework type.
     */
    protected String getBookType() {
        if(homeworkType==13){
            return GradeBookUtils.getReviewTypeName(reviewQuestionType.type);
        }
        return GradeBookUtils.getStudyModeName(homeworkType);
    }
    /**
     * When the fragment becomes visible again after setup, each class's checkbox is reset from the
     * service's current ids, picking up changes made elsewhere.
     */
    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible && isInited()) {
            List<String> ids = homeworkService.getSelectedClassIds();
            for(ClassItem classItem:classItems){
                classItem.selected=ids.contains(classItem.classId);
            }
            classAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        // The dialog is built on every call, but it is only shown if the check below selects it.
        // Its confirming button (buttonType 0) calls the parent finish directly, so the dialog is
        // not shown again.
        exitDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "您有选择的习题，现在退出习题将清空，确认退出吗？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int buttonType) {
                if (buttonType == 0) {
                    BoxLogUtils.logEvent("600111");
                    BaseChAssignHomeworkFragment.super.finish();

                } else {
                    BoxLogUtils.logEvent("600112");
                }
                dialog.dismiss();
            }
        });
        //情况:当没有改变 没有选择 阅读 闯关提示框
        if (!(!homeworkService.hasChanges() || homeworkService.hasSelectedSections() || homeworkService.getReadingCount() != 0 || homeworkService.getTabCount() > 0) ||
                exitDialog == null || exitDialog.isShown() || !shouldConfirmFinish()) {
            super.finish();
        } else {
            exitDialog.show(BaseChAssignHomeworkFragment.this);
        }
    }

    /**
     * Subclasses return false to leave without the exit dialog.
     */
    public boolean shouldConfirmFinish() {
        return true;
    }

    /**
     * The order matters: selections are cleared and refreshed first, then the popup is closed, the
     * listeners are detached so the service no longer calls into this fragment, and the draft is
     * saved last from the cleared state.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // 清除所有的数据
        homeworkService.clearSelectionAll();
        homeworkService.refreshAll();
        if (shouldClearOnDestroy()) {
            homeworkService.reloadPreview();
        }
        if (gradePopup != null) {
            gradePopup.dismiss();
        }
        clearHomeworkData();
        homeworkService.setNewSectionsListener((OnLoadSectionsListener) null);
        homeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
        homeworkService.saveDraft();
    }
    /**
     * Subclasses return false to skip reloading the preview when the view is destroyed.
     */
    public boolean shouldClearOnDestroy() {
        return true;
    }
    /**
     * Called only after the next button's class check passes.
     */
    protected void onNextClicked() {
    }
    /**
     * Called after every toggle in the selected-sections panel, once the service has been updated.
     */
    public void onSectionsChanged() {
    }
    /**
     * Called when the book changes; this class always passes false for isSameBookNew.
     */
    public void onBookChanged(BookItem bookItem, boolean isSameBookNew) {
    }
    private TextView selectedSectionText;
    private RelativeLayout bottomLayout;
    private TextView nextButton;
    private ImageView leftIcon;
    protected PopupWindow gradePopup;
    private View shadowView;
    private View selectedSectionsPanel;
    private ImageView selectedSectionArrow;
    /**
     * Local copy of the selected section ids; it is kept in step with the service by addSection,
     * removeSection and the panel listener, and cleared when the book changes.
     */
    protected ArrayList<String> selectedSectionIds = new ArrayList<>();
    private boolean panelExpanded;
    /**
     * Y position of the panel when closed, just above the bottom bar; recomputed on every expand.
     */
    private float panelHiddenY;
    /**
     * Y position of the panel when open; it moves down one row each time a row is removed while
     * fewer than 5 remain.
     */
    private float panelShownY;
    /**
     * Filled in after the first layout pass; it stays 0 before that.
     */
    private int contentHeight;
    private ListView selectedSectionsList;
    private SelectedSectionsAdapter selectedSectionsAdapter;
}
