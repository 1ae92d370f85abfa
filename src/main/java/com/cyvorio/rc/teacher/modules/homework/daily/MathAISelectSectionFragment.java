/*
 * Lets a teacher pick a textbook and up to five units for a math AI homework, plus the classes to
 * assign it to, before opening the next step. When its view is created it marks every
 * untransferred class as selected and registers itself with the shared HomeworkService as both the
 * section-load listener and the selection-size listener. It then loads units for the book already
 * held in AIGradeStoreBasket, or first fetches the book list over the network through loadData,
 * onProcess and onGet. Unit taps pass through addSection and removeSection into a local id list
 * and the service, and the service's size callback drives the bottom panel. A sliding panel lists
 * the chosen units, and onDestroyViewImpl detaches the listeners and clears the service and basket
 * state.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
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
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.AISectionSelectAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectedSectionsAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.AIGradeStoreBasket;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks for every control it registers through onClick, and receives the service's
 * selected-unit count through onSelectedSectionChanged.
 */
@Scene("mathAssignNormalHomework")
public class MathAISelectSectionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, HomeworkService.OnSelectedSectionChangeListener {
    private View mBgShadow;
    private View mLlSelectedSectionsPanel;

    private HomeworkService mHomeworkService;// 任务分配服务类
    /**
     * Read from the "homework_type" argument; the value -3 skips reading the flow type from the
     * online config.
     */
    private int mAssignType;

    private TextView mTvSelectedSection;
    private TextView mTvSelectedTitle;
    private TextView mTvBtnNext;
    private TextView mTvRightBtn;
    private AISectionSelectAdapter mAISectionSelectAdapter;
    private ListView mLvSelectedSection;// 已选择的单元列表
    private ImageView mIvSelectedSetionArrow;// 已选择的单元箭头
    private RelativeLayout mRlBottom;
    private ImageView mIvIconLeft;
    private SelectedSectionsAdapter mSelectedSectionsAdapter; // 已选择的单元列表适配器
    private boolean mIsSelectedSectionsDialogShown; // 已选单元列表对话框是否已显示
    /**
     * Preference key whose default of true means the class guide has not been shown yet.
     */
    public static final String SHOW_MATH_DAILY_CLASS_GUIDE = "show_math_daily_class_guide";

    private View mLlClass;
    private ClassAdapter mClassAdapter;
    /**
     * Rows from ClassTable with transfer_state 0; each item's selected flag is kept in step with
     * the service's selected class ids.
     */
    private List<ClassItem> mClassItems;


    /**
     * 课本类型
     */
    private int mBookType;
    /**
     * Y position of the selected-units panel while hidden, just above the bottom bar; computed in
     * initDialog.
     */
    private float mFromY;
    /**
     * Y position of the panel while shown; computed in initDialog and moved down one 49dp row each
     * time a unit is removed in the panel while fewer than five rows remain.
     */
    private float mToY;
    private CommonDialog mConfirmDialog;
    /**
     * True when the config's flowType equals 1; stays false when the assign type is -3 or there
     * are no arguments.
     */
    private boolean isFlowTypeOld;
    /**
     * Local record of the chosen unit ids; its size enforces the five-unit cap in the unit list
     * click handler.
     */
    private ArrayList<String> mSelectedSectionIds = new ArrayList<>();

    private static final int ACTION_GET_GRADE_BOOK = 10;
    private String mSubject;
    private String mSource;

    /**
     * Height of the fragment's content view, known only after layout; it stays 0 until the posted
     * runnable in onViewCreatedImpl has run.
     */
    private int mContentHeight;

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);

        if (isVisible && isInited()) {
            List<String> ids = mHomeworkService.getSelectedClassIds();
            for (ClassItem item : mClassItems) {
                item.selected = ids.contains(item.classId);
            }
            mClassAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The service is looked up by name through the activity, and the cast assumes the activity
        // returns a HomeworkService for that name.
        mHomeworkService = (HomeworkService) getActivity().
                getSystemService("com.knownbox.wb.teacher_assign_task_service");

        Bundle bundleArgs = getArguments();
        if (bundleArgs != null) {
            mSubject = bundleArgs.getString("subject_type");
            // Defaults to an empty string when the argument is absent.
            mSource = bundleArgs.getString("source", "");
            mAssignType = bundleArgs.getInt("homework_type");
            if (-3 != mAssignType){
                OnlineConfigService configService = (OnlineConfigService) getActivity().getSystemService("service_config");
                this.isFlowTypeOld = configService.getNoticeInfo().settings.flowType == 1;
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_ai_homework_select_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView mTvTitle = (TextView) view.findViewById(R.id.tv_title_bar_title);
        mTvTitle.setText("选择范围");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        mTvRightBtn = (TextView) view.findViewById(R.id.tv_right_button);
        mTvRightBtn.setOnClickListener(this);
        mTvRightBtn.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) mTvRightBtn, View.VISIBLE);
        mTvRightBtn.setTextColor(getResources().getColor(R.color.color_01affe));
        mTvRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
        mTvRightBtn.setCompoundDrawablePadding(UIUtils.dip2px(2.0F));

        mLlClass = view.findViewById(R.id.ll_class);
        // Loads only classes whose transfer_state is "0".
        mClassItems = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);
        mHomeworkService.reloadPreview();
        // Every class that is not already selected is flagged and added to the service, so all
        // classes start selected; classes that are already selected are not added a second time.
        for (ClassItem item : mClassItems) {
            if (!item.selected) {
                item.selected = true;
                mHomeworkService.addSelectedClass(item.classId);
            }
        }

        RecyclerView mRvClass = (RecyclerView) view.findViewById(R.id.rv_select_class);
        LinearLayoutManager classManager = new LinearLayoutManager(getContext());
        classManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvClass.setLayoutManager(classManager);
        mClassAdapter = new ClassAdapter(getContext());
        mRvClass.setAdapter(mClassAdapter);
        mClassAdapter.setClasses(mClassItems);

        RecyclerView rvSection = (RecyclerView) view.findViewById(R.id.rl_select_ai_section);
        LinearLayoutManager sectionManager = new LinearLayoutManager(getContext());
        sectionManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSection.setLayoutManager(sectionManager);
        mAISectionSelectAdapter = new AISectionSelectAdapter(getContext());
        rvSection.setAdapter(mAISectionSelectAdapter);
        // The adapter keeps this same list object, so onLoadSuccess refills it in place and only
        // has to notify the adapter.
        mSectionList = new ArrayList<>();
        mAISectionSelectAdapter.setSections(mSectionList);


        mAISectionSelectAdapter.setOnSectionClickListener(new AISectionSelectAdapter.OnSectionClickListener() {
            @Override
            public void onSectionClick(OnlineSectionInfo.SectionInfo info) {// 最多可选5个单元
                // Allows at most five units: with five ids recorded, tapping an unselected unit
                // only shows a toast, while tapping a selected one still deselects it and drops
                // the count to four.
                if (!info.selected && mSelectedSectionIds.size() >= 5) {
                    ToastUtil.showToast(getContext(), "选择的单元有点太多啦~");
                    return;
                }

                // Flips the flag first so the branch below adds a unit that has just been selected
                // and removes one that has just been cleared.
                info.selected = !info.selected;
                if (info.selected) {
                    addSection(info);
                } else {
                    removeSection(info);
                }
                mAISectionSelectAdapter.notifyDataSetChanged();
            }
        });


        mBookType = 1;

        // Registers mOnLoadSectionsListener as the listener of the sections that loadAIGradeSections
        // loads.
        mHomeworkService.setNewSectionsListener(mOnLoadSectionsListener);
        // From here on, every change the service reports to its selected-unit count reaches
        // refreshBottomPanel through onSelectedSectionChanged.
        mHomeworkService.setOnSelectedSectionChangeListener(this);
        mHomeworkService.setNotifyEnabled(false);

        // If the basket already has a selected book, its units load straight away; otherwise the
        // book list is fetched first and onGet picks the selected book up afterwards. An empty
        // term is given a default value before it is shown.
        BookItem item = AIGradeStoreBasket.getInstance().getSelectedBook();
        if (null != item) {
            if (TextUtils.isEmpty(item.term)) {
                item.term = "上";
            }
            // Only mTvRightBtn is needed here, and it was assigned above; the bottom-panel views
            // are looked up after this point.
            refreshSelectedText(item);
            loadSection(item, true);
        } else {
            loadData(ACTION_GET_GRADE_BOOK, 2, true);
        }

        mTvSelectedSection = (TextView) view.findViewById(R.id.tv_selected_section);
        mTvSelectedTitle = (TextView) view.findViewById(R.id.tv_select);
        mTvSelectedTitle.setText("选择单元");
        view.findViewById(R.id.rl_selected).setOnClickListener(this);
        mRlBottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        mTvBtnNext = (TextView) view.findViewById(R.id.tv_btn_next);
        mTvBtnNext.setOnClickListener(this);
        mIvIconLeft = (ImageView) view.findViewById(R.id.iv_icon_left);

        mBgShadow = view.findViewById(R.id.bg_shadow);
        mBgShadow.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        mIvSelectedSetionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);
        mLlSelectedSectionsPanel = view.findViewById(R.id.ll_selected_sections_panel);
        mLvSelectedSection = (ListView) view.findViewById(R.id.lv_selected_sections);
        mSelectedSectionsAdapter = new SelectedSectionsAdapter(getContext());
        // Handles toggles made inside the selected-units panel. A reselect records the id again. A
        // deselect drops the id and, while fewer than five rows remain, resizes the list to count
        // rows of 49dp and lowers mToY by one row so the panel stays level with the bottom bar.
        // For example, with three rows left the list becomes 147dp tall. When no rows remain the
        // panel closes.
        mSelectedSectionsAdapter.setOnSectionSelectedListener(new SelectedSectionsAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo info) {
                if (info.selected) {
                    mSelectedSectionIds.add(info.sectionId);
                    mHomeworkService.renameSection(info.sectionId, info.sectionName);
                } else {
                    mSelectedSectionIds.remove(info.sectionId);
                    mHomeworkService.removeSectionId(info.sectionId);
                    int count = mSelectedSectionsAdapter.getCount();

                    if (count < 5) {
                        ViewGroup.LayoutParams layoutParams = mLvSelectedSection.getLayoutParams();
                        layoutParams.height = com.cyvorio.base.utils.UIUtils.dip2px(49.0F) * count;
                        mLvSelectedSection.setLayoutParams(layoutParams);

                        mToY += com.cyvorio.base.utils.UIUtils.dip2px(49.0F);
                        ViewHelper.setY(mLlSelectedSectionsPanel, mToY);


                    }
                    if (count == 0) {
                        dismissSelectedSectionsDialog();
                    }
                }
                // Refreshes the main unit list so its check marks follow changes made in the
                // panel.
                mAISectionSelectAdapter.notifyDataSetChanged();
            }
        });
        mLvSelectedSection.setAdapter(mSelectedSectionsAdapter);

        final View contentView = getContentView();
        // The height is read in a posted runnable because it is only known after the first layout;
        // initDialog depends on it.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                mContentHeight = contentView.getHeight();
            }
        });

        // Starts the arrow turned 180 degrees, the same angle dismissSelectedSectionsDialog sets
        // for the closed panel.
        ViewHelper.setRotation(mIvSelectedSetionArrow, 180.0F);

        // Starts in the empty state: "未选单元" is shown and the next button is disabled until the
        // service reports a count.
        refreshBottomPanel(0);

        boolean flag;
        // Shows the class guide only once: the flag is saved as false before the guide is
        // displayed, so later visits skip it.
        if (PreferencesController.getBoolean(SHOW_MATH_DAILY_CLASS_GUIDE, true)) {
            flag = false;
            PreferencesController.putBoolean(SHOW_MATH_DAILY_CLASS_GUIDE, flag);
            showGuid();
        }


    }

    private ArrayList<OnlineSectionInfo.SectionInfo> mSectionList; // 列表数据集合

    public void showGuid() {
        // Runs 300 ms later on the UI thread and highlights the class row mLlClass with a guide
        // component, passing this fragment to show.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity())
                        .setTargetView(mLlClass)
                        .setAlpha(180)
                        .setHighlightStyle(5)
                        .setHighTargetPadding(-10, 0, -10, 0)
                        .addComponent(new MathDailyClassGuideComponent("已为您选择所有班级"));
                builder.show(MathAISelectSectionFragment.this);
            }
        }, 300);
    }

    /**
     * 移除已选单元
     */
    protected void removeSection(OnlineSectionInfo.SectionInfo info) {
        // Removes the id locally first, then removes the unit and its id from the service.
        mSelectedSectionIds.remove(info.sectionId);
        mHomeworkService.removeSection(info);
        mHomeworkService.removeSectionId(info.sectionId);
    }

    /**
     * 添加已选单元
     */
    protected void addSection(OnlineSectionInfo.SectionInfo info) {
        // Adds the unit to the service, records its id locally, then passes its id and name to
        // renameSection.
        mHomeworkService.addSection(info);
        mSelectedSectionIds.add(info.sectionId);
        mHomeworkService.renameSection(info.sectionId, info.sectionName);
    }

    /**
     * Receives the results of loadAIGradeSections; a loading view is shown when a load starts and
     * the content view returns on success or failure.
     */
    protected OnLoadSectionsListener mOnLoadSectionsListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.homeworkAssignChapterList);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> list) {
            // A null list keeps the units already shown, but the title is still refreshed from the
            // basket's selected book.
            showContent();
            if (null != list) {
                mSectionList.clear();
                mSectionList.addAll(list);
                mAISectionSelectAdapter.notifyDataSetChanged();
            }
            refreshSelectedText(AIGradeStoreBasket.getInstance().getSelectedBook());
        }

        @Override
        public void onLoadFailed(String msg) {
            showContent();
            ToastUtil.showToast(getActivity(), msg);
        }
    };

    @Override
    public BaseObject onProcess(int actionId, int what, Object... obj) {
        switch (actionId) {
            case ACTION_GET_GRADE_BOOK: {
                String url = OnlineServices.GET_AI_CLASS_JIAOCAI();
                DataAcquirer<OnlineBookInfo> acq = new DataAcquirer<OnlineBookInfo>();
                return acq.get(url, new OnlineBookInfo());
            }
        }
        return super.onProcess(actionId, what, obj);
    }

    @Override
    public void onGet(int actionId, int what, BaseObject object, Object... obj) {
        super.onGet(actionId, what, object, obj);
        showContent();
        switch (actionId) {
            case ACTION_GET_GRADE_BOOK: {
                OnlineBookInfo onlineBookInfo = (OnlineBookInfo) object;
                AIGradeStoreBasket.getInstance().setBookList(onlineBookInfo.bookItems);
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BookItem item = AIGradeStoreBasket.getInstance().getSelectedBook();
                        if (null != item) {
                            if (TextUtils.isEmpty(item.term)) {
                                item.term = "上";
                            }
                            refreshSelectedText(item);
                            loadSection(item, false);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Hands the book to the service, which reports progress and results to
     * mOnLoadSectionsListener.
     */
    private void loadSection(BookItem item, boolean syn) {
        mHomeworkService.loadAIGradeSections(item);
    }

    @Override
    public void onSelectedSectionChanged(int size) {
        refreshBottomPanel(size);
    }

    /**
     * Enables or disables the bottom controls by count and sets the summary text; for example, a
     * count of 3 shows "已选 3 单元" and enables the next button, while 0 disables it. The arrow is
     * hidden in every case.
     */
    protected void refreshBottomPanel(int count) {
        mRlBottom.setEnabled(count > 0);
        mTvBtnNext.setEnabled(count > 0);
        mTvSelectedSection.setEnabled(count > 0);
        mTvSelectedSection.setText(count > 0 ? "已选 " + count + " 单元" : "未选单元");
        mIvIconLeft.setEnabled(count > 0);
        mIvSelectedSetionArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示已选单元列表对话框
     */
    public void showSelectedSectionsDialog() {
        ViewCompat.animate(mIvSelectedSetionArrow).rotation(0);
        initDialog();

        ViewCompat.animate(mBgShadow).alpha(1);
        ViewCompat.animate(mLlSelectedSectionsPanel).translationY(mToY);

        mIsSelectedSectionsDialogShown = true;
    }

    /**
     * 隐藏已选单元列表对话框
     */
    public void dismissSelectedSectionsDialog() {
        // Refreshes the main unit list so it reflects any toggles made in the panel before it
        // closes.
        mAISectionSelectAdapter.notifyDataSetChanged();
        ViewCompat.animate(mIvSelectedSetionArrow).rotation(180);
        ViewCompat.animate(mBgShadow).alpha(0);

        ViewCompat.animate(mLlSelectedSectionsPanel).translationY(mFromY);// 隐藏已选单元列表对话框

        mIsSelectedSectionsDialogShown = false;
        // The shadow is made GONE here and made visible again only by initDialog when the panel
        // next opens.
        mBgShadow.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mBgShadow, View.GONE);
    }

    protected void initDialog() {
        // Sizes the list to at most five 49dp rows, so seven selected units still give a five-row
        // list. mFromY is the content height minus the bottom panel height, and mToY sits higher
        // by the list height plus the dialog head. For example, with a content height of 1800px, a
        // 150px bottom panel, 735px of rows and a 120px head, mFromY is 1650 and mToY is 795.
        List<OnlineSectionInfo.SectionInfo> sections = mHomeworkService.getSelectedSections();

        // 列表最多显示5行
        int visibleCount = sections.size() <= 5 ? sections.size() : 5;

        ViewGroup.LayoutParams layoutParams = mLvSelectedSection.getLayoutParams();
        layoutParams.height = visibleCount
                * com.cyvorio.base.utils.UIUtils.dip2px(49.0F);
        mLvSelectedSection.setLayoutParams(layoutParams);

        mSelectedSectionsAdapter.setItems(sections);

        mFromY = mContentHeight
                - getResources().getDimensionPixelSize(
                R.dimen.bottom_panel_height)
                + 0;
        mToY = mFromY
                - layoutParams.height
                - getResources().getDimension(
                R.dimen.selected_section_dialog_head);

        ViewHelper.setY(mLlSelectedSectionsPanel, mFromY);
        ViewHelper.setAlpha(mBgShadow, 0.0F);
        mLlSelectedSectionsPanel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mLlSelectedSectionsPanel, View.VISIBLE);
        mBgShadow.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mBgShadow, View.VISIBLE);
    }


    /**
     * Asks for confirmation before switching books. A result of 0, the confirm button, clears the
     * local ids and the service's book cache, loads the new book's units and updates the title;
     * the dialog is dismissed for either answer.
     */
    private void changeGrade(final BookItem bookItem) {
        // 弹出对话框提醒
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(),
                "提示", "确定", "取消", "切换教材后将清空已选择题目？",
                new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            mSelectedSectionIds.clear();
                            mHomeworkService.clearBookCache();
                            loadSection(bookItem, false);
                            refreshSelectedText(bookItem);
                        }
                        dialog.dismiss();
                    }
                });

        // Shows the dialog only if one was returned and it is not already on screen.
        if (dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * Remembers the item in selectBookItem and builds the title from the grade, the term and the
     * book name in brackets. A grade name longer than three characters loses its last three, so a
     * five-character name keeps its first two. The item must not be null.
     */
    protected void refreshSelectedText(BookItem item) {
        selectBookItem = item;

        String gradeName = item.gradeName.length()>3?item.gradeName.substring(0,item.gradeName.length()-3):item.gradeName;
        mTvRightBtn.setText(gradeName + item.term + "(" + item.bookName + ")");
    }


    private PopupWindow mSelectBookDialog;

    /**
     * Opens the grade and book popup, fed by GradeProvider, below the title button. The arrow
     * points up while the popup is open and switches back to down when it is dismissed.
     */
    private void selectGradeBook() {
        mSelectBookDialog = DialogUtils.showSelectGradeAndBookPopup(getActivity(), mSubject, new GradeProvider(),
                onGradeSelectedListener, onBookSelectListener, null);
        mSelectBookDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
            }
        });

        if (!mSelectBookDialog.isShowing()) {
            mTvRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), mSelectBookDialog, mTvRightBtn);
        }
    }

    SelectGradeBookLayout.OnGradeSelectedListener onGradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener() {

        @Override
        public void onGradeSelected() {

        }
    };
    SelectGradeBookLayout.OnBookSelectListener onBookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem bookItem) {
            // Acts only when no book was selected or when the code or term differs. If the service
            // holds no selected keys and no units, it switches at once; otherwise changeGrade asks
            // for confirmation first. The popup closes in every case.
            BookItem selectedBook = AIGradeStoreBasket.getInstance().getSelectedBook();
            if (null == selectedBook || !TextUtils.equals(selectedBook.code, bookItem.code) || !TextUtils.equals(selectedBook.term, bookItem.term)) {
                if (mHomeworkService.getSelectedKeys().isEmpty() && !mHomeworkService.hasSelectedSections()) {
                    mHomeworkService.clearBookCache();
                    mSelectedSectionIds.clear();
                    loadSection(bookItem, false);
                } else {
                    changeGrade(bookItem);
                }
            }

            mSelectBookDialog.dismiss();
        }
    };

    /**
     * Answers every query from AIGradeStoreBasket: the subject code is ignored, and grade plus
     * term narrow the list through findBooks.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {

        @Override
        public List<BookItem> getBooksBySubject(String subjectCode) {
            return AIGradeStoreBasket.getInstance().getBookList();
        }

        @Override
        public List<BookItem> getBooksByGrade(String subjectCode,
                                              String gradeCode, String term) {
            return AIGradeStoreBasket.getInstance().findBooks(gradeCode, term);
        }

        @Override
        public BookItem getSelectedBook(String subjectCode) {
            return AIGradeStoreBasket.getInstance().getSelectedBook();
        }
    }

    /**
     * The book most recently passed to refreshSelectedText.
     */
    private BookItem selectBookItem;

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismissSelectedSectionsDialog();
                break;
            case R.id.tv_btn_next:
                // At least one class is required before moving on; an empty unit selection is
                // already blocked because refreshBottomPanel disables this button when the count
                // is 0.
                if (mHomeworkService.getSelectedClassIds().isEmpty()) {
                    ToastUtil.showToast(getContext(), "请选择班级");
                    return;
                }

                BoxLogUtils.logEventWithParams("hzxx872", null, true);

                // The next fragment receives a copy of this fragment's arguments, so it sees the
                // same subject, source and homework type.
                Bundle bundle = new Bundle(getArguments());
                MathAICourseSelectFragment fragment = new MathAICourseSelectFragment();
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            case R.id.bg_shadow:
                dismissSelectedSectionsDialog();
                break;
            case R.id.rl_selected:
                // The selected-units bar toggles the panel open or closed based on
                // mIsSelectedSectionsDialogShown.
                if (mIsSelectedSectionsDialogShown) {
                    dismissSelectedSectionsDialog();
                } else {
                    showSelectedSectionsDialog();
                }
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.tv_right_button:
                selectGradeBook();
                break;

        }

    }


    @Override
    public void finish() {
        mConfirmDialog = DialogUtils.showMessageDialog(getActivity(),
                "退出后将清空已选习题<br/>确定退出吗？", "确定", "取消", "", new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            MathAISelectSectionFragment.super.finish();
                        }
                        dialog.dismiss();
                    }
                });

        if (mHomeworkService.getSelectedKeys().isEmpty() && !mHomeworkService.hasSelectedSections() || mConfirmDialog == null || mConfirmDialog.isShown()) {
            super.finish();
        } else {
            mConfirmDialog.show(this);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        mHomeworkService.clearSelectionAll();
        if (null != mSelectBookDialog) {
            mSelectBookDialog.dismiss();
        }
        mHomeworkService.setNewSectionsListener((OnLoadSectionsListener) null);
        mHomeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
        mHomeworkService.clearBookCache();

        AIGradeStoreBasket.getInstance().clearBookList();
    }
}
