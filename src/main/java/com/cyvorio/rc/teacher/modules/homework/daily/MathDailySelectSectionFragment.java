/*
 * Lets a teacher choose the textbook and the lesson sections for a math daily homework assignment,
 * then opens the next assignment screen. On view creation every non-transferred class is marked
 * selected, and sections for the chosen book are loaded through the shared HomeworkService, whose
 * listeners report load progress and the selected count back here. Selections are kept both in the
 * service and in the local mSelectedSectionIds list, and every add or remove updates both. A
 * bottom bar shows the count and can slide up a panel listing the chosen sections. The service
 * listeners are attached in onViewCreatedImpl and detached in onDestroyViewImpl, which also clears
 * the selection.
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
import android.widget.ExpandableListView;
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
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectedSectionsAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkNumFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.math.MathOptDailyHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

@Scene("mathAssignNormalHomework")
public class MathDailySelectSectionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, HomeworkService.OnSelectedSectionChangeListener {
    /**
     * Action code shared by loadData, onProcess and onGet to fetch the online book list when the
     * service has no selected book yet.
     */
    private static final int ACTION_GET_GRADE_BOOK = 10;
    /**
     * Set only in onCreateImpl, and only when the homework type is not -3; true when the
     * configured flowType equals 1. It picks the next screen in onClick and the log labels in
     * mathQuestionBankLog.
     */
    private boolean isFlowTypeOld;
    private int mAssignType;///传入的布置类型
    private ClassAdapter mClassAdapter;
    private View mLlClass;
    private List<ClassItem> mClassItems;
    /**
     * Local mirror of the selected section ids. It enforces the eight-section cap, becomes the
     * "section" log payload, and is compared with the service's preview ids before moving on.
     */
    private ArrayList<String> mSelectedSectionIds = new ArrayList<String>();
    private String mGroupId;
    private String mGroupName;
    private ExpandableListView mListView;
    private MathDailySectionsListAdapter mListAdapter;
    /**
     * Handed to the adapter once in onViewCreatedImpl; refreshSectionData clears and refills this
     * same list, so the adapter never has to be given a new one.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> mSectionList;
    /**
     * The book shown on the right title button, set only by refreshSelectedText;
     * mathQuestionBankLog reads its id, grade and term.
     */
    private BookItem selectBookItem;
    private View mLlSelectedSectionsPanel;
    private TextView mTvSelectedSection;
    private RelativeLayout mRlBottom;
    private TextView mTvBtnNext;
    /**
     * Content view height, filled by a runnable posted after layout; it stays 0 until then and is
     * the base for mFromY.
     */
    private int mContentHeight;
    /**
     * Panel y when collapsed behind the bottom bar; computed in initDialog.
     */
    private float mFromY;
    /**
     * Panel y when expanded; computed in initDialog and moved down by one row each time a section
     * is removed while fewer than five remain.
     */
    private float mToY;
    private SelectedSectionsAdapter mSelectedSectionsAdapter;
    private PopupWindow mSelectBookDialog;
    private ImageView mIvIconLeft;
    private String mSubject;
    private ImageView mIvSelectedSetionArrow;
    private View mBgShadow;
    private boolean mIsSelectedSectionsDialogShown;
    private ListView mLvSelectedSection;
    /**
     * Set to 1 in onViewCreatedImpl and passed to every getSelectedBook call on the service.
     */
    private int mBookType;


    private TextView mTvRightBtn;
    private String mSource;

    private HomeworkService mHomeworkService;
    private CommonDialog mConfirDialog;

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible && isInited()) {
            //重新赋值 刷新classitem的 checkd状态
            List<String> booksName = mHomeworkService.getSelectedClassIds();
            for (ClassItem bookItem : mClassItems) {
                bookItem.selected = booksName.contains(bookItem.classId);
            }
            mClassAdapter.notifyDataSetChanged();
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is looked up by name from the activity and holds the class, book and section
        // selection that this fragment reads and writes.
        mHomeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        Bundle args = getArguments();
        if (args != null) {
            mSubject = args.getString("subject_type");
            mSource = args.getString("source", "");
            mGroupId = args.getString("group_id");
            mGroupName = args.getString("group_name");
            mAssignType = args.getInt("homework_type");
            // For homework type -3 the config is not read, so isFlowTypeOld stays false and the
            // new flow is used.
            if (-3 != mAssignType) {
                OnlineConfigService configService = (OnlineConfigService) getActivity().getSystemService("service_config");
                isFlowTypeOld = configService.getNoticeInfo().settings.flowType == 1;
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_daily_homework_select_section, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView titelTextView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        titelTextView.setText("选择范围");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
        mTvRightBtn = (TextView) view.findViewById(R.id.tv_right_button);
        mTvRightBtn.setOnClickListener(this);
        mTvRightBtn.setVisibility(View.VISIBLE);
        mTvRightBtn.setTextColor(getResources().getColor(R.color.color_01affe));
        mTvRightBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
        mTvRightBtn.setCompoundDrawablePadding(UIUtils.dip2px(2f));
        ///班级相关
        mLlClass = view.findViewById(R.id.ll_class);
        // Only classes whose transfer_state is "0" are listed.
        mClassItems = DataBaseManager.getInstance().getTable(ClassTable.class).query(
                "transfer_state=?", new String[]{"0"}, null);

        // reloadPreview runs before the classes are registered below.
        mHomeworkService.reloadPreview();
        // Every listed class ends up selected; classes already flagged are skipped, so
        // addSelectedClass is called only for those that were not yet selected. The guide shown
        // later relies on this default.
        for (ClassItem classItem : mClassItems) {
            if (classItem.selected) {
                continue;
            }
            classItem.selected = true;
            mHomeworkService.addSelectedClass(classItem.classId);
        }
        RecyclerView rcClassList = (RecyclerView) view.findViewById(R.id.rv_select_class);
        LinearLayoutManager recyclerViewLayoutManager =
                new LinearLayoutManager(getContext());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcClassList.setLayoutManager(recyclerViewLayoutManager);
        mClassAdapter = new ClassAdapter(getContext());
        rcClassList.setAdapter(mClassAdapter);
        mClassAdapter.setClasses(mClassItems);
        mListView = (ExpandableListView) view.findViewById(R.id.sections_list);
        BoxEmptyView emptyView = new BoxEmptyView(getActivity());
        emptyView.setBaseUIFragment(this);
        emptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        mListAdapter = new MathDailySectionsListAdapter(getContext());
        mListAdapter.setOnSectionSelectedListener(new MathDailySectionsListAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo sectionInfo) {
                // The cap blocks only new selections. With eight ids held, tapping an unselected
                // section shows a toast and nothing changes, while tapping a selected one still
                // deselects it.
                if (!sectionInfo.isSelected && mSelectedSectionIds.size() >= 8) {
                    ToastUtil.showToast(getContext(), "选择的课时有点太多啦~");
                    return;
                }
                BoxLogUtils.logEvent("600108");
                // The flag lives on the section object itself, which the adapter renders, so it is
                // flipped before the service is updated.
                sectionInfo.isSelected = !sectionInfo.isSelected;
                if (sectionInfo.isSelected) {
                    addSection(sectionInfo);
                } else {
                    removeSection(sectionInfo);
                }

                mListAdapter.notifyDataSetChanged();
            }
        });
        mListView.setAdapter(mListAdapter);

        mSectionList = new ArrayList<OnlineSectionInfo.SectionInfo>();
        mListAdapter.setSections(mSectionList);
        mBookType = 1;
        mHomeworkService.setNewSectionsListener(mOnLoadSectionsListener);
        mHomeworkService.setOnSelectedSectionChangeListener(this);

        mHomeworkService.setMultiBookEnabled(false);

        // A book already chosen in the service loads its sections at once with isCheck true.
        // Otherwise the book list is fetched first, and onGet picks a default book. A blank term
        // is treated as "上" in both paths.
        BookItem bookItem = mHomeworkService.getSelectedBook(mSubject, mBookType);
        if (bookItem != null) {

            if (TextUtils.isEmpty(bookItem.term)) {
                bookItem.term = "上";
            }
            refreshSelectedText(bookItem);
            loadSection(bookItem, true);
        } else {
            loadData(ACTION_GET_GRADE_BOOK, 2, true);
        }


        mTvSelectedSection = (TextView) view.findViewById(R.id.tv_selected_section);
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
        mSelectedSectionsAdapter.setOnSectionSelectedListener(new SelectedSectionsAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo section) {
                // Taps in the slide-up panel update only the id lists, in this fragment and in the
                // service.
                if (section.isSelected) {
                    mSelectedSectionIds.add(section.sectionId);
                    mHomeworkService.addSectionId(section.sectionId, section.sectionName);
                } else {
                    mSelectedSectionIds.remove(section.sectionId);
                    mHomeworkService.removeSectionId(section.sectionId);
                    // Below five rows the list shrinks to count × 49dp and the panel moves down by
                    // one row. For example, after removing down to 3, the height is 147dp and mToY
                    // grows by 49dp. At five or more rows the list keeps its five-row height.
                    int count = mSelectedSectionsAdapter.getCount();
                    if (count < 5) {
                        ViewGroup.LayoutParams params = mLvSelectedSection.getLayoutParams();
                        params.height = com.cyvorio.base.utils.UIUtils.dip2px(49f) * count;
                        mLvSelectedSection.setLayoutParams(params);

                        mToY += com.cyvorio.base.utils.UIUtils.dip2px(49f);
                        ViewHelper.setY(mLlSelectedSectionsPanel, mToY);
                    }
                    // With nothing left the panel closes itself.
                    if (count == 0) dismissSelectedSectionsDialog();
                }
                // The main list is refreshed because it renders the same section objects whose
                // flags the panel toggled.
                mListAdapter.notifyDataSetChanged();
            }
        });
        mLvSelectedSection.setAdapter(mSelectedSectionsAdapter);

        final View contentView = getContentView();
        // getHeight returns 0 before the first layout pass, so the measurement is posted to run
        // afterwards.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                mContentHeight = contentView.getHeight();
            }
        });
        // Starts in the collapsed state: the arrow is rotated and the bottom bar is disabled with
        // a zero count.
        ViewHelper.setRotation(mIvSelectedSetionArrow, 180f);
        refreshBottomPanel(0);

        // 如果本地缓存没有显示过引导，需要先显示引导
        if (PreferencesController.getBoolean(SHOW_MATH_DAILY_CLASS_GUIDE, true)) {
            PreferencesController.putBoolean(SHOW_MATH_DAILY_CLASS_GUIDE, false);
            showGuid();
        }
    }

    public void showGuid() {
        // Runs after a 300 ms delay and highlights the class row with the guide bubble.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity());
                builder.setTargetView(mLlClass).setAlpha(180).setHighTargetCorner(5).setHighTargetPadding(-10, 0, -10, 0).addComponent(new MathDailyClassGuideComponent("已为您选择所有班级")).show(MathDailySelectSectionFragment.this);
            }
        }, 300);
    }

    /**
     * The service drops both the section object and its id, and the local list drops the id;
     * addSection below mirrors this.
     */
    protected void removeSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        mSelectedSectionIds.remove(sectionInfo.sectionId);
        mHomeworkService.removeSection(sectionInfo);
        mHomeworkService.removeSectionId(sectionInfo.sectionId);
    }

    protected void addSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        mHomeworkService.addSection(sectionInfo);
        mSelectedSectionIds.add(sectionInfo.sectionId);
        mHomeworkService.addSectionId(sectionInfo.sectionId, sectionInfo.sectionName);

    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        switch (action) {
            case ACTION_GET_GRADE_BOOK:
                String url = OnlineServices.getBookListUrl();
                DataAcquirer<OnlineBookInfo> dataAcquirer = new DataAcquirer<OnlineBookInfo>();
                return dataAcquirer.get(url, new OnlineBookInfo());
        }
        return super.onProcess(action, type, objects);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        showContent();
        switch (action) {
            case ACTION_GET_GRADE_BOOK:
                OnlineBookInfo onlineBookInfo = (OnlineBookInfo) result;
                // A fresh ArrayList copy of the result's items is passed in.
                mHomeworkService.insertBooks(new ArrayList<>(onlineBookInfo.bookItems));
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BookItem bookItem = mHomeworkService.getDefaultBook(mSubject);
                        if (bookItem != null) {
                            if (TextUtils.isEmpty(bookItem.term)) {
                                bookItem.term = "上";
                            }
                            refreshSelectedText(bookItem);
                            loadSection(bookItem, false);
                        }
                    }
                }, 500);

                break;
        }
    }

    /**
     * isCheck is true only when resuming a book the service already had selected.
     */
    private void loadSection(BookItem bookItem, boolean isCheck) {
        mHomeworkService.loadSyncSections(bookItem, isCheck);
    }

    @Override
    public void onSelectedSectionChanged(int allSize) {
        refreshBottomPanel(allSize);
    }

    /**
     * A count of 0 disables the bar and hides the arrow. A count of 3, for example, shows "已选 3
     * 课时" with everything enabled.
     */
    protected void refreshBottomPanel(int allSize) {
        mRlBottom.setEnabled(allSize > 0);
        mTvBtnNext.setEnabled(allSize > 0);
        mTvSelectedSection.setEnabled(allSize > 0);
        mTvSelectedSection.setText(allSize > 0 ? "已选 " + allSize + " 课时" : "未选课时");
        mIvIconLeft.setEnabled(allSize > 0);
        mIvSelectedSetionArrow.setVisibility(allSize > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * initDialog first places the panel at mFromY with an invisible shadow, then the panel
     * animates up to mToY while the shadow fades in and the arrow turns back to 0°.
     */
    public void showSelectedSectionsDialog() {
        doLog("771");
        ViewCompat.animate(mIvSelectedSetionArrow).rotation(0f);
        initDialog();
        ViewCompat.animate(mBgShadow).alpha(1f);
        ViewCompat.animate(mLlSelectedSectionsPanel).translationY(mToY);
        mIsSelectedSectionsDialogShown = true;
    }


    /**
     * The panel animates back to mFromY, but the shadow is set GONE at once. The main list is
     * refreshed because panel taps may have changed selection flags.
     */
    public void dismissSelectedSectionsDialog() {
        mListAdapter.notifyDataSetChanged();
        ViewCompat.animate(mIvSelectedSetionArrow).rotation(180f);
        ViewCompat.animate(mBgShadow).alpha(0f);
        ViewCompat.animate(mLlSelectedSectionsPanel).translationY(mFromY);
        mIsSelectedSectionsDialogShown = false;
        mBgShadow.setVisibility(View.GONE);
    }

    /**
     * The list shows at most five rows of 49dp each. With 7 selected, 5 rows are shown. If 49dp is
     * 147px, then with a content height of 1800, a 150px bottom panel and a 120px header, mFromY =
     * 1650 and mToY = 1650 − 735 − 120 = 795.
     */
    protected void initDialog() {
        List<OnlineSectionInfo.SectionInfo> sections = mHomeworkService.getSelectedSections();
        int size = sections.size();
        int height = size <= 5 ? size : 5;
        ViewGroup.LayoutParams params = mLvSelectedSection.getLayoutParams();
        params.height = height * com.cyvorio.base.utils.UIUtils.dip2px(49f);
        mLvSelectedSection.setLayoutParams(params);

        mSelectedSectionsAdapter.setItems(sections);
        mFromY = mContentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + 0f;
        mToY = mFromY - params.height - getResources().getDimension(R.dimen.selected_section_dialog_head);
        ViewHelper.setY(mLlSelectedSectionsPanel, mFromY);
        ViewHelper.setAlpha(mBgShadow, 0f);
        mLlSelectedSectionsPanel.setVisibility(View.VISIBLE);
        mBgShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Registered with the service in onViewCreatedImpl and removed in onDestroyViewImpl.
     */
    protected OnLoadSectionsListener mOnLoadSectionsListener = new OnLoadSectionsListener() {

        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_LOAD_SECTIONS);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> sectionList) {
            showContent();
            if (sectionList != null) {
                refreshSectionData(sectionList);
            }
            BookItem bookItem = mHomeworkService.getSelectedBook(mSubject, mBookType);
            refreshSelectedText(bookItem);

        }

        @Override
        public void onLoadFailed(String error) {
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }

    };

    /**
     * Logs the chosen book and sections. Type 1 uses different label and source pairs for the old
     * and new flows, and type -3 uses a third pair plus an extra event; any other type logs with
     * empty strings. Term "下" maps to "2", anything else to "1", and section ids are sent as a
     * JSON array string.
     */
    private void mathQuestionBankLog() {
        HashMap<String, String> hashMap = new HashMap<>();
        String teacherId = "";
        if (Utils.getCurrentUser() != null) {
            teacherId = Utils.getCurrentUser().userId;
        }
        String leve = "";
        String source = "";
        if (mAssignType == 1) {
            if (isFlowTypeOld) {
                leve = "md2a";
                source = "richang";
            } else {
                leve = "md2b";
                source = "newrichang";
            }
        } else if (mAssignType == -3) {
            leve = "md2d";
            source = "shipin";
            BoxLogUtils.logEvent("hzxx276");
        }

        JSONArray jsonArray = new JSONArray();
        for (String id : mSelectedSectionIds) {
            jsonArray.put(id);
        }


        hashMap.put("teacherId", teacherId);
        hashMap.put("action", "zhangjie");
        hashMap.put("source", source);
        // selectBookItem must already be set by refreshSelectedText before this runs.
        hashMap.put("teaching", selectBookItem.bookId);
        hashMap.put("grade", Utils.gradeToNumber(selectBookItem.grade));
        hashMap.put("term", TextUtils.equals(selectBookItem.term, "下") ? "2" : "1");
        hashMap.put("section", jsonArray.toString());
        hashMap.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis())));
        BoxLogUtils.logEventWithParams(leve, hashMap, false);
    }

    /**
     * Asks before switching books because the switch wipes the current selection.
     */
    private void changeGrade(final BookItem bookItem) {
        CommonDialog delGroupDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "切换教材后将清空已选择题目？", new DialogUtils.OnDialogListener() {

            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                // which == 0 is the confirm choice: only then are the selection and local ids
                // cleared and the new book loaded. The dialog is dismissed either way.
                if (which == 0) {
                    mSelectedSectionIds.clear();
                    mHomeworkService.clearSelection();
                    loadSection(bookItem, false);
                    refreshSelectedText(bookItem);
                }
                dialog.dismiss();
            }
        });
        if (delGroupDialog != null && !delGroupDialog.isShown()) {
            delGroupDialog.show(this);
        }
    }

    /**
     * Builds a label such as grade name + term + "(edition)"; bookItem must not be null.
     */
    protected void refreshSelectedText(BookItem bookItem) {
        selectBookItem = bookItem;
        mTvRightBtn.setText(bookItem.gradeName + bookItem.term + "(" + bookItem.editionName + ")");
    }

    /**
     * Handed to the book popup but does nothing when a grade is picked.
     */
    SelectGradeBookLayout.OnGradeSelectedListener onGradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener() {

        @Override
        public void onGradeSelected() {
        }
    };

    /**
     * Supplies book data to the grade and book popup.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);

        public GradeProvider() {
        }

        @Override
        public List<BookItem> getBooksBySubject(String subjectType) {
            // Each book from the service becomes two entries, one for term "上" and one for "下", so
            // N books yield 2N items. A null or empty result gives an empty list.
            List<BookItem> books = mHomeworkService.getBooksByGrade(subjectType);
            ArrayList<BookItem> bookItems = new ArrayList<BookItem>();
            if (books != null && !books.isEmpty()) {
                for (BookItem bookItem : books) {
                    bookItems.add(new BookItem("上", bookItem));
                    bookItems.add(new BookItem("下", bookItem));
                }
            }
            return bookItems;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String gradeType, String version) {
            // Looks books up in the local table by subject and grade only; the version argument is
            // not used.
            return bookTable.query("subject = ? AND grade = ?",
                    new String[]{subject, gradeType}, null);
        }

        @Override
        public BookItem getSelectedBook(String subjectType) {
            return mHomeworkService.getSelectedBook(subjectType, mBookType);
        }
    }

    private void selectGradeBook() {
        // The popup is rebuilt on each tap of the right button.
        mSelectBookDialog = DialogUtils.showSelectGradeAndBookPopup(getActivity(), mSubject, new GradeProvider(),
                onGradeSelectedListener, onBookSelectListener, null);
        // The arrow icon points up while the popup is open and is restored to down when it is
        // dismissed.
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

    SelectGradeBookLayout.OnBookSelectListener onBookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {

        @Override
        public void onBookSelected(BookItem bookItem) {
            // Nothing happens unless the book id or term differs from the current selection. When
            // nothing is selected and no question is marked, the switch happens at once; otherwise
            // the confirmation in changeGrade decides. The popup is dismissed in every case.
            BookItem preSelectBookItem = mHomeworkService.getSelectedBook(mSubject, mBookType);

            if (preSelectBookItem == null ||
                    !TextUtils.equals(preSelectBookItem.bookId, bookItem.bookId) || !TextUtils.equals(preSelectBookItem.term, bookItem.term)) {
                BoxLogUtils.logEvent("600106");
                //没有选课时的时候直接选课本切换教材
                if (mHomeworkService.getSelectedKeys().isEmpty() && !mHomeworkService.hasMarkedQuestion()) {
                    mHomeworkService.clearSelection();
                    mSelectedSectionIds.clear();
                    loadSection(bookItem, false);
                } else {
                    changeGrade(bookItem);
                }
            }
            mSelectBookDialog.dismiss();

        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismissSelectedSectionsDialog();
                return;
            case R.id.tv_btn_next:
                // At least one class is required. A zero section count is not checked here,
                // because refreshBottomPanel disables this button when the count is 0.
                if (mHomeworkService.getSelectedClassIds().isEmpty()) {
                    ToastUtil.showToast(getContext(), "请选择班级");
                    return;
                }
                if (TextUtils.equals(mSource, "source_assign_gather")) {
                    BoxLogUtils.logEvent("hzxx163");
                } else if (TextUtils.equals(mSource, "source_assign_generic")) {
                    if (isFlowTypeOld) {
                        BoxLogUtils.logEvent("hzxx189");
                    } else {
                        BoxLogUtils.logEvent("hzxx232");
                    }
                }


                // Both flows log the selection first; the old flow then opens the homework-count
                // screen, while the new flow logs one more event and opens the optional daily
                // homework screen.
                if (isFlowTypeOld) {
                    mathQuestionBankLog();
                    gotoNextFragmentOld();
                } else {
                    mathQuestionBankLog();
                    BoxLogUtils.logEvent("600109");
                    gotoNextFragment();
                }
                return;
            case R.id.bg_shadow:
                dismissSelectedSectionsDialog();
                return;
            case R.id.rl_selected:
                if (mIsSelectedSectionsDialogShown) {
                    dismissSelectedSectionsDialog();
                } else {
                    showSelectedSectionsDialog();
                }
                return;
            case R.id.iv_title_bar_back:
                BoxLogUtils.logEvent("600104");
                finish();
                return;
            case R.id.tv_right_button:
                BoxLogUtils.logEvent("600105");
                selectGradeBook();
        }
    }

    /**
     * The preview ids and the local ids are compared as sets, so order and duplicates are ignored.
     * If they match, auto-save is turned off; otherwise the returned preview list is overwritten
     * in place with the local ids and auto-save is turned on.
     */
    protected void gotoNextFragment() {
        List<String> sections = mHomeworkService.getPreviewSectionIds();
        if (sections.containsAll(mSelectedSectionIds) && mSelectedSectionIds.containsAll(sections)) {
            mHomeworkService.setAutoSave(false);
        } else {
            sections.clear();
            sections.addAll(mSelectedSectionIds);
            mHomeworkService.setAutoSave(true);
        }
        Bundle args = new Bundle();
        args.putString("group_id", mGroupId);
        args.putString("group_name", mGroupName);
        args.putString("source", mSource);
        args.putInt("homework_type", mAssignType);
        showFragment(MathOptDailyHomeworkFragment.class, args);
    }

    /**
     * Same preview sync as gotoNextFragment; it also passes the subject type and opens
     * SelectHomeworkNumFragment.
     */
    protected void gotoNextFragmentOld() {
        List<String> sections = mHomeworkService.getPreviewSectionIds();
        if (sections.containsAll(mSelectedSectionIds) && mSelectedSectionIds.containsAll(sections)) {
            mHomeworkService.setAutoSave(false);
        } else {
            sections.clear();
            sections.addAll(mSelectedSectionIds);
            mHomeworkService.setAutoSave(true);
        }
        Bundle args = new Bundle();
        args.putInt("homework_type", mAssignType);
        args.putString("subject_type", mSubject);
        args.putString("group_id", mGroupId);
        args.putString("group_name", mGroupName);
        args.putString("source", mSource);
        SelectHomeworkNumFragment fragment = newFragment(getActivity(), SelectHomeworkNumFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * Replaces the sections, expands every group, then scrolls to the spot after the last
     * published section. For example, with groups of 3 and 2 children and the last published at
     * (0,2), the next position is (1,0): that section is selected and added, the list scrolls to
     * (0,2), and the bar shows a count of 1.
     */
    protected void refreshSectionData(List<OnlineSectionInfo.SectionInfo> sectionList) {
        mSectionList.clear();

        mSectionList.addAll(sectionList);

        for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
        mListAdapter.notifyDataSetChanged();

        int[] pre = getLastPublishedNextPosition(sectionList);
        int groupPosition = pre[0];
        int childPosition = pre[1];
        // (0,0) is returned when nothing is published or the list is empty, and also when only the
        // first section exists and is published; the list then just shows the first group.
        if (groupPosition == 0 && childPosition == 0) {
            mListView.setSelectedGroup(groupPosition);
        } else {
            // When the next position equals the last published one, there is nothing after it, so
            // the list only scrolls there.
            if (pre[2] == groupPosition && pre[3] == childPosition) {
                mListView.setSelectedChild(pre[2], pre[3], true);
            } else {
                OnlineSectionInfo.SectionInfo sectionInfo = mSectionList.get(groupPosition).children.get(childPosition);
                sectionInfo.isSelected = true;
                mListAdapter.notifyDataSetChanged();
                addSection(sectionInfo);
                mListView.setSelectedChild(pre[2], pre[3], true);
                refreshBottomPanel(1);
            }

        }
    }

    // Returns {next group, next child, last published group, last published child}
    private int[] getLastPublishedNextPosition(List<OnlineSectionInfo.SectionInfo> sectionList) {
        int[] ret = new int[4];
        // Null or empty input returns all zeros, as does a scan that finds no published section.
        if (sectionList == null || sectionList.isEmpty()) return ret;
        int lastP = sectionList.size() - 1;
        for (int i = lastP; i >= 0; i--) {
            List<OnlineSectionInfo.SectionInfo> sectionInfoList = sectionList.get(i).children;
            // A group with an empty children list gives lastC = -1, so the inner loop does not
            // run and the scan moves to the previous group.
            int lastC = sectionInfoList.size() - 1;
            for (int j = lastC; j >= 0; j--) {
                if (sectionInfoList.get(j).isPublished) {
                    // The very last section is published, so the next position is that same
                    // section.
                    if (i == lastP && j == lastC) {
                        ret[0] = i;
                        ret[1] = j;
                    } else if (j == lastC) {
                        // The last child of a group is published: the following groups are scanned
                        // for the first non-empty one, and its first child is used. If none is
                        // found, the published section itself is returned.
                        int k = i + 1;
                        while (k <= lastP && sectionList.get(k).children.isEmpty()) {
                            k++;
                        }
                        ret[0] = k <= lastP ? k : i;
                        ret[1] = k <= lastP ? 0 : j;
                    } else {
                        // Otherwise the next position is the following child in the same group.
                        ret[0] = i;
                        ret[1] = j + 1;
                    }
                    ret[2] = i;
                    ret[3] = j;
                    return ret;
                }
            }
        }
        return ret;
    }

    private void doLog(String action) {
        // Logs the action under the current subject.
        BoxLogUtils.AssignHomeworkLog.log(mSubject, action);
    }

    @Override
    public void finish() {
        mConfirDialog = DialogUtils.showMessageDialog(getActivity(), "退出后将清空已选习题<br/>确定退出吗？", "确定", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                if (which == 0) {
                    BoxLogUtils.logEvent("600111");
                    MathDailySelectSectionFragment.super.finish();
                } else {
                    BoxLogUtils.logEvent("600112");
                }
                dialog.dismiss();
            }
        });
        if (!mHomeworkService.getSelectedKeys().isEmpty() || mHomeworkService.hasMarkedQuestion()) {
            if (null != mConfirDialog && !mConfirDialog.isShown()) {
                BoxLogUtils.logEvent("600110");
                mConfirDialog.show(this);
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        mHomeworkService.clearBookCache();
        if (mSelectBookDialog != null) {
            mSelectBookDialog.dismiss();
        }
        mHomeworkService.setNewSectionsListener(null);
        mHomeworkService.setOnSelectedSectionChangeListener(null);
        mHomeworkService.clearSelection();
    }

    /**
     * Preference key recording whether the class-selection guide is still due; it reads as true
     * until the guide is first shown.
     */
    public static final String SHOW_MATH_DAILY_CLASS_GUIDE = "show_math_daily_class_guide";
}
