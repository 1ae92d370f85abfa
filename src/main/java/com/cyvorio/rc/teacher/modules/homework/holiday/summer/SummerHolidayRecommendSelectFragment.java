/*
 * Lets a teacher pick a subject, a textbook and one or more classes, then fetches a recommended
 * summer-holiday plan and opens its preview. On view creation it shows classes cached in the local
 * ClassTable and starts a server load of the class list. When that load returns, onGet fills the
 * class grid, picks the subject tabs from the current user's subject bitmask, loads the selected
 * book and only then wires the remaining click listeners. Each tab change resets selectedClasses
 * to the first class whose holiday state for that subject is 0, and reloads the book for that
 * subject. The preview button runs a chain of checks and may ask for confirmation. It then loads
 * the recommendation using every class id and opens the detail fragment with the result.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.SummerHomeworkRecommendInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.GradeBookServiceImpl;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.AccuracGridView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 选择推送假期作业班级
 *
 */
public class SummerHolidayRecommendSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    protected RelativeLayout titleBar;
    protected TextView titleText;
    protected TextView mathTab;
    protected TextView chineseTab;
    protected TextView englishTab;
    protected TextView previewButton;
    protected AccuracGridView classGridView;
    protected HomeworkService homeworkService;
    protected FrameLayout gradeBookLayout;
    protected TextView gradeBookText;
    /**
     * Internal subject code used by the tabs, the book lookup and the recommend request: "0" math,
     * "1" Chinese, "2" English. The fallback branch of updateSubjectTabs sets it to empty, which
     * blocks tab taps and the preview.
     */
    protected String subjectType = "0";
    /**
     * Classes chosen for the recommendation. A tab change clears it and adds at most one class,
     * and the grid's click handler never removes the last entry.
     */
    protected ArrayList<ClassItem> selectedClasses = new ArrayList<>();
    /**
     * Starts as the local ClassTable rows with transfer_state "0" and is replaced by the server
     * list when that load succeeds. The preview checks, hasSelectableClass and joinClassIds all
     * read it.
     */
    protected ArrayList<ClassItem> classList;
    protected ClassListViewAdapter classAdapter;
    /**
     * Book ids taken from the service's onlineHomeworkTypes after the class load; picking a book
     * in this list only shows a notice.
     */
    protected ArrayList<String> usedBookIds;
    /**
     * Book shown in the grade-book label and sent with the recommend request. It stays null until
     * refreshSelectedBook finds one or a book change is confirmed.
     */
    protected BookItem selectedBook;
    /**
     * Assigned by showGradeBookDialog; the select listener dismisses it, so a book selection can
     * only arrive after the popup exists.
     */
    protected PopupWindow bookPopup;
    /**
     * Response of the recommend load, handed to the preview fragment as an argument.
     */
    private SummerHomeworkRecommendInfo recommendInfo;

    /**
     * Handles a book picked in the popup. It closes the popup and refuses a book listed in
     * usedBookIds with a one-button notice. It asks for confirmation only when the pick differs
     * from the current book by bookId or editionId, so picking the same book does nothing.
     */
    protected SelectGradeBookLayout.OnBookSelectListener onBookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem bookItem) {
            // Read before any change, so the comparison below sees the book that was in use when
            // the popup opened.
            BookItem mCurBook = homeworkService.getSelectedBook(subjectType);
            bookPopup.dismiss();
            if (isBookInUse(bookItem.bookId)) {
                CommonDialog mLockDialog = DialogUtils.showAlignedMessageDialog(getActivity(), "", "确定", "",
                        "本教材假期练习内容正在补充中，过几天再来看看吧", new DialogUtils.OnDialogListener() {

                            @Override
                            public void onDialogResult(FrameDialog dialog, int result) {
                                dialog.dismiss();
                            }
                        }, true);
                if (mLockDialog != null && !mLockDialog.isShown()) {
                    mLockDialog.show(SummerHolidayRecommendSelectFragment.this);
                }
                return;
            }
            // A null current book counts as different, so the first pick for a subject always
            // reaches the confirmation dialog.
            if (mCurBook == null || !TextUtils.equals(mCurBook.bookId, bookItem.bookId)
                    || !TextUtils.equals(mCurBook.editionId, bookItem.editionId)) {
                // 记录切换教材的人次
                BoxLogUtils.logEvent("600106");
                confirmChangeBook(bookItem);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is looked up by name from the hosting activity. onGet later casts it to
        // GradeBookServiceImpl to read onlineHomeworkTypes.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_recommend_custom_summer_holiday_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleBar = (RelativeLayout) view.findViewById(R.id.layout_title_bar);
        titleText = (TextView) view.findViewById(R.id.tv_title_bar_title);
        previewButton = (TextView) view.findViewById(R.id.tv_btn);
        mathTab = (TextView) view.findViewById(R.id.tv_select_math);
        chineseTab = (TextView) view.findViewById(R.id.tv_select_chinese);
        englishTab = (TextView) view.findViewById(R.id.tv_select_english);
        gradeBookLayout = (FrameLayout) view.findViewById(R.id.layout_select_grade_book);
        gradeBookText = (TextView) view.findViewById(R.id.tv_select_grade_book);
        classGridView = (AccuracGridView) view.findViewById(R.id.rv_select_class);
        titleText.setText("推荐暑期计划");
        previewButton.setText("预览暑期计划");
        // Shows cached classes while the server list loads; only rows whose transfer_state equals
        // "0" are kept.
        classList = (ArrayList<ClassItem>) DataBaseManager.getInstance().getTable(ClassTable.class)
                .query("transfer_state=?", new String[]{"0"}, null);
        // Only the back button is wired here. The other controls get their listeners in onGet
        // after the class list loads, so taps on them before then do nothing.
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        // Starts the class list fetch: onProcess performs the request and onGet handles the
        // result.
        loadData(Action_Load_Class_List, 1);
        BoxLogUtils.logEventWithParams("hzxx707", null, false);
    }


    // 设置各学科切换按钮是否显示
    private void updateSubjectTabs(String subjectType) {
        // Reads the user's subject string as a bitmask (1 math, 2 Chinese, 4 English; 8 adds no
        // tab) and picks the default internal code. All tabs are hidden first, so each branch only
        // shows its own. Example: "6" is 2+4, so Chinese and English show and subjectType becomes
        // "1". "13" is 8+4+1, so math and English show with math chosen, and "0" shows math alone.
        mathTab.setVisibility(View.GONE);
        chineseTab.setVisibility(View.GONE);
        englishTab.setVisibility(View.GONE);
        if ("0".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("1".equals(subjectType)) {// 按位表示学科：1-数学，2-语文，4-英语
            mathTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("2".equals(subjectType)) {
            chineseTab.setVisibility(View.VISIBLE);
            this.subjectType = "1";
            selectSubjectTab(chineseTab);
        } else if ("3".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            chineseTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("4".equals(subjectType)) {
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "2";
            selectSubjectTab(englishTab);
        } else if ("5".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("6".equals(subjectType)) {
            chineseTab.setVisibility(View.VISIBLE);
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "1";
            selectSubjectTab(chineseTab);
        } else if ("7".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            chineseTab.setVisibility(View.VISIBLE);
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("8".equals(subjectType)) {
        } else if ("9".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("10".equals(subjectType)) {
            chineseTab.setVisibility(View.VISIBLE);
            this.subjectType = "1";
            selectSubjectTab(chineseTab);
        } else if ("11".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            chineseTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("12".equals(subjectType)) {
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "2";
            selectSubjectTab(englishTab);
        } else if ("13".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else if ("14".equals(subjectType)) {
            chineseTab.setVisibility(View.VISIBLE);
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "1";
            selectSubjectTab(chineseTab);
        } else if ("15".equals(subjectType)) {
            mathTab.setVisibility(View.VISIBLE);
            chineseTab.setVisibility(View.VISIBLE);
            englishTab.setVisibility(View.VISIBLE);
            this.subjectType = "0";
            selectSubjectTab(mathTab);
        } else {
            mathTab.setVisibility(View.VISIBLE);
            chineseTab.setVisibility(View.VISIBLE);
            englishTab.setVisibility(View.VISIBLE);
            mathTab.setTextColor(getResources().getColor(R.color.color_aeb2ba));
            chineseTab.setTextColor(getResources().getColor(R.color.color_aeb2ba));
            englishTab.setTextColor(getResources().getColor(R.color.color_aeb2ba));
            this.subjectType = "";
        }
    }

    /**
     * Creates a fresh adapter on each call. selectSubjectTab notifies classAdapter, so this must
     * run before updateSubjectTabs.
     */
    protected void setClassGridData(AccuracGridView gridView, List<ClassItem> classInfos) {
        classAdapter = new ClassListViewAdapter();
        gridView.setAdapter(classAdapter);
        classAdapter.setClassItems(classInfos);
    }

    /**
     * Looks up the stored book for the current subject, falling back to math ("0") when no subject
     * is set. A null result leaves both the label and selectedBook unchanged.
     */
    protected void refreshSelectedBook() {
        BookItem bookItem;
        if (TextUtils.isEmpty(subjectType)) {
            bookItem = homeworkService.getSelectedBook("0");
        } else {
            bookItem = homeworkService.getSelectedBook(subjectType);
        }
        if (bookItem != null) {
            showBookName(bookItem);
            selectedBook = bookItem;
        }
    }

    protected void showBookName(BookItem mCurBook) {
        // Label shows the grade name followed by the edition name in parentheses.
        gradeBookText.setText(mCurBook.gradeName + "(" + mCurBook.editionName + ")");
    }

    /**
     * Asks the service to reload grade books with the refresh flag set. onGet reads usedBookIds
     * from the service right after this call.
     */
    protected void refreshBookList() {
        // 发起刷新
        homeworkService.loadGradeBooks(true);
    }

    /**
     * Builds the grade/book popup for the current subject, using the provider from
     * createBookDataProvider, and drops it below the title bar unless it is already showing. Picks
     * come back through onBookSelectListener.
     */
    protected void showGradeBookDialog() {
        bookPopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType, createBookDataProvider(),
                null, onBookSelectListener, null);
        if (!bookPopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), bookPopup, titleBar);
        }
    }

    // 判断该教材的假期练习内容是否仍在补充中
    private boolean isBookInUse(String bookId) {
        // A null or empty list blocks no book.
        if (usedBookIds != null && usedBookIds.size() > 0) {
            return usedBookIds.contains(bookId);
        }
        return false;
    }

    // 确认切换默认教材
    private void confirmChangeBook(final BookItem bookItem) {
        // Only result 0, the confirm button, stores the book through the service and updates the
        // label and selectedBook. Cancel keeps the old book, and the dialog closes either way.
        CommonDialog mOutDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "切换教材后，定制的题目会有变化，确定切换吗？", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {// 确认切换
                            homeworkService.setCurrentBook(bookItem);
                            showBookName(bookItem);
                            selectedBook = bookItem;
                        }
                        dialog.dismiss();
                    }
                });
        // Shows the dialog only if it was created and is not already on screen.
        if (mOutDialog != null && !mOutDialog.isShown()) {
            mOutDialog.show(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn:  //下一步
                // The checks run in this order: classes exist, a subject is chosen, some class can
                // take the subject, a book is loaded, and the selected book is not for sixth grade.
                // Each failed check stops here.
                if (classList.size() < 1) {
                    ToastUtils.showShortToast(getContext(), "尚未创建班级，无法推荐");
                    return;
                } else if (TextUtils.isEmpty(subjectType)) {
                    ToastUtils.showShortToast(getContext(), "您还未选择学科，请先去选择学科");
                    return;
                } else if (!hasSelectableClass()) {
                    ToastUtils.showShortToast(getContext(), "没有符合条件的班级，该学科计划生成失败");
                    return;
                } else if (selectedBook == null) {
                    // With no book yet, the tap only retries the lookup; the user must tap again
                    // to go on.
                    refreshSelectedBook();
                    return;
                } else if (selectedBook.gradeName.equals("六年级")) {
                    ToastUtils.showShortToast(getContext(), "该教材版本暂不支持暑假作业");
                    return;
                }
                // Collects names of chosen classes whose grade differs from the book's grade, each
                // followed by a space. Example: a book for grade A, with class X in grade A and
                // class Y in grade B chosen, yields "Y ". A non-empty result triggers a
                // confirmation dialog; an empty one loads directly.
                StringBuilder classNames = new StringBuilder("");
                for (int i = 0; i < selectedClasses.size(); ++i) {
                    ClassItem item = selectedClasses.get(i);
                    if (!item.gradeName.equals(selectedBook.gradeName)) {
                        classNames.append(item.className + " ");
                    }
                }
                if (!TextUtils.isEmpty(classNames)) {
                    String msg = "确认推荐 <font color='#242733'>" + selectedBook.gradeName + "</font> 的暑期计划给 "
                            + "<font color='#242733'>" + classNames.toString()
                            + "</font>" + "吗？";
                    DialogUtils.showMessageDialog(getActivity(), "提示", "确认", "取消", msg, new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int result) {
                            dialog.dismiss();
                            // Action 2 is Action_Load_list. Its result reaches onGet, which opens
                            // the preview.
                            if (result == 0) {
                                // 进入推荐假期作业列表
                                loadData(2, 2);
                            }
                        }
                    }).show(this);
                } else {
                    // 进入推荐假期作业列表
                    loadData(2, 2);
                }
                break;
            case R.id.tv_select_math: // 数学
                // Tab taps are refused while subjectType is empty, so a user whose subject fell to
                // the fallback branch cannot pick a subject here.
                if (TextUtils.isEmpty(subjectType)) {
                    ToastUtils.showShortToast(getContext(), "您还未选择学科，请先去选择学科");
                    return;
                }
                subjectType = "0";
                selectSubjectTab(mathTab);
                break;
            case R.id.tv_select_chinese: // 语文
                if (TextUtils.isEmpty(subjectType)) {
                    ToastUtils.showShortToast(getContext(), "您还未选择学科，请先去选择学科");
                    return;
                }
                subjectType = "1";
                selectSubjectTab(chineseTab);
                break;
            case R.id.tv_select_english:// 英语
                if (TextUtils.isEmpty(subjectType)) {
                    ToastUtils.showShortToast(getContext(), "您还未选择学科，请先去选择学科");
                    return;
                }
                subjectType = "2";
                selectSubjectTab(englishTab);
                break;
            case R.id.layout_select_grade_book:
                showGradeBookDialog();
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
        }
    }


    /**
     * Highlights only the given tab, then resets the selection to the first class in classList
     * that is selectable for the current subjectType and reloads that subject's book. Callers must
     * set subjectType before calling, since both the class pick and the book lookup read it.
     */
    private void selectSubjectTab(TextView tab) {
        mathTab.setSelected(false);
        chineseTab.setSelected(false);
        englishTab.setSelected(false);
        mathTab.setTextColor(getResources().getColor(R.color.color_242733));
        chineseTab.setTextColor(getResources().getColor(R.color.color_242733));
        englishTab.setTextColor(getResources().getColor(R.color.color_242733));
        tab.setSelected(true);
        tab.setTextColor(getResources().getColor(R.color.color_2488ff));
        selectedClasses.clear();
        classAdapter.notifyDataSetChanged();
        //自动选择第一个可以选择的班级
        for (ClassItem item : classList) {
            if (isClassSelectable(item)) {
                selectedClasses.add(item);
                break;
            }
        }
        refreshSelectedBook();
    }

    /**
     * Needs a non-null selectedBook, which onClick's checks ensure before the load that leads
     * here. Passes the chosen classes, book id, subject code and loaded plan to the detail
     * fragment under fixed keys.
     */
    protected void openPreviewPage() {
        BoxLogUtils.logEventWithParams("hzxx708", null, false);
        SummerHolidayHomeworkRecommendDetailFragment fragment = newFragment(getActivity(), SummerHolidayHomeworkRecommendDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_item", selectedClasses);
        bundle.putString("holiday_book_id", selectedBook.bookId);
        bundle.putString("subject_type", subjectType);
        bundle.putSerializable("holiday_single_homework", recommendInfo);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Action codes shared by loadData, onProcess and onGet; the preview path passes the literal 2,
     * which equals Action_Load_list.
     */
    private static final int Action_Load_Class_List = 1;
    private static final int Action_Load_list = 2;

    /**
     * Performs the request for an action and returns the parsed object that onGet receives. The
     * recommend request sends the selected book id, the ids of every class in classList (not only
     * the chosen ones) and the subject code.
     */
    @Override
    @SuppressWarnings("unchecked")
    public BaseObject onProcess(int action, int type, Object... objects) {
        if (action == Action_Load_Class_List) {
            return new DataAcquirer<BaseObject>().get(OnlineServices.getMyClassUrl(), new OnlineClassInfo());
        } else if (action == Action_Load_list) {
            String url = OnlineServices.GET_HOLIDAY_RECOMMEND(selectedBook.bookId, joinClassIds(), subjectType);
            return new DataAcquirer<BaseObject>().get(url, new SummerHomeworkRecommendInfo());
        }
        return super.onProcess(action, type, objects);
    }

    /**
     * On the class load, a successful response replaces both the local table and classList, while
     * a failed one keeps the cached list. The steps then run in a needed order: the grid first,
     * since tab selection notifies its adapter, then the tabs, since the book lookup reads
     * subjectType. The book list refresh comes before usedBookIds is read, and the listeners are
     * set last.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onGet(int action, int type, final BaseObject baseObject, Object... objects) {
        super.onGet(action, type, baseObject, objects);
        if (action == Action_Load_Class_List) {
            List<ClassItem> classItems = ((OnlineClassInfo) baseObject).classItems;
            if (baseObject.isAvailable()) {
                DataBaseManager.getInstance().getTable(ClassTable.class).replaceAll(classItems);
                classList = (ArrayList<ClassItem>) classItems;
            }
            setClassGridData(classGridView, classList);
            updateSubjectTabs(Utils.getCurrentUser().subject);
            refreshBookList();
            usedBookIds = ((GradeBookServiceImpl) homeworkService).onlineHomeworkTypes;
            // selectSubjectTab already loads the book. This call also covers the fallback branch,
            // where no tab is selected and the lookup uses math.
            refreshSelectedBook();
            previewButton.setOnClickListener(this);
            mathTab.setOnClickListener(this);
            chineseTab.setOnClickListener(this);
            englishTab.setOnClickListener(this);
            gradeBookLayout.setOnClickListener(this);
        } else if (action == Action_Load_list) {
            // Stores the plan so openPreviewPage can pass it to the detail fragment.
            recommendInfo = (SummerHomeworkRecommendInfo) baseObject;
            openPreviewPage();
        }
    }

    /**
     * A class is selectable only when its holiday state for the current subject is 0. Any other
     * subjectType, including empty, makes every class unselectable.
     */
    protected boolean isClassSelectable(ClassItem item) {
        if (subjectType.equals("0")) {//选中了数学
            return !(item.mathHolidayState != 0);
        } else if (subjectType.equals("1")) {//选中了语文
            return !(item.chineseHolidayState != 0);
        } else if (subjectType.equals("2")) {//选中了英文
            return !(item.englishHolidayState != 0);
        }
        return false;
    }

    /**
     * Applies the same rule as isClassSelectable but first toasts why a class is refused: state 1
     * already assigned, 2 already recommended, 3 sixth grade. Any other non-zero state is refused
     * without a toast. The grid's click handler uses this method.
     */
    protected boolean checkClassSelectable(ClassItem item) {
        if (subjectType.equals("0")) {//选中了数学
            if (item.mathHolidayState == 1) {
                ToastUtil.showToast(getContext(), "该班级已经被布置过数学暑期计划啦~");
            } else if (item.mathHolidayState == 2) {
                ToastUtil.showToast(getContext(), "该班级已经被推荐过数学暑期计划啦~");
            } else if (item.mathHolidayState == 3) {
                ToastUtil.showToast(getContext(), "六年级不支持推荐暑假作业哦~");
            }
            return !(item.mathHolidayState != 0);
        } else if (subjectType.equals("1")) {//选中了语文
            if (item.chineseHolidayState == 1) {
                ToastUtil.showToast(getContext(), "该班级已经被布置过语文暑期计划啦~");
            } else if (item.chineseHolidayState == 2) {
                ToastUtil.showToast(getContext(), "该班级已经被推荐过语文暑期计划啦~");
            } else if (item.chineseHolidayState == 3) {
                ToastUtil.showToast(getContext(), "六年级不支持推荐暑假作业哦~");
            }
            return !(item.chineseHolidayState != 0);
        } else if (subjectType.equals("2")) {//选中了英文
            if (item.englishHolidayState == 1) {
                ToastUtil.showToast(getContext(), "该班级已经被布置过英语暑期计划啦~");
            } else if (item.englishHolidayState == 2) {
                ToastUtil.showToast(getContext(), "该班级已经被推荐过英语暑期计划啦~");
            } else if (item.englishHolidayState == 3) {
                ToastUtil.showToast(getContext(), "六年级不支持推荐暑假作业哦~");
            }
            return !(item.englishHolidayState != 0);
        }
        return false;
    }

    /**
     * Returns true as soon as one class in classList has state 0 for the current subject; an empty
     * list yields false.
     */
    protected boolean hasSelectableClass() {
        for (ClassItem item : classList) {
            if (isClassSelectable(item)) {
                return true;
            }
        }
        return false;
    }

    // 拼接班级ids
    private String joinClassIds() {
        // Joins every classId in classList with commas and no trailing comma. Example: "a", "b"
        // and "c" give "a,b,c", while a null or empty list gives "".
        String ids = "";
        if (classList != null && classList.size() > 0) {
            for (ClassItem classItem : classList) {
                if (TextUtils.isEmpty(ids)) {
                    ids = classItem.classId;
                } else {
                    ids = ids + "," + classItem.classId;
                }
            }
        }
        return ids;
    }


    /**
     * Grid adapter over class items. It reads the fragment's selectedClasses and subjectType
     * directly, so changes to them show only after notifyDataSetChanged.
     */
    public class ClassListViewAdapter extends BaseAdapter {
        private List<ClassItem> classItems;

        public void setClassItems(List<ClassItem> data) {
            classItems = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return classItems == null ? 0 : classItems.size();
        }

        @Override
        public Object getItem(int position) {
            return classItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClassHolder holder;
            // Rows reuse the inflated view and its holder through the view tag.
            if (convertView == null) {
                holder = new ClassHolder();
                convertView = View.inflate(getContext(), R.layout.adapter_summer_holiday_class_select, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_class_name);
                convertView.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
            }
            // A null entry leaves the recycled view showing whatever it held before.
            if (classItems == null || classItems.get(position) == null) {
                return convertView;
            }
            final ClassItem item = classItems.get(position);
            holder.nameText.setText(item.className);
            bindItemState(holder, item);

            // Three looks: selectable and chosen (highlight text and border), selectable but not
            // chosen, and greyed for unselectable. Membership uses ArrayList.contains, so it
            // depends on ClassItem's equals.
            if (isClassSelectable(item)) {
                if (selectedClasses.contains(item)) {
                    holder.nameText.setTextColor(getResources().getColor(R.color.color_2488ff));
                    holder.nameText.setBackgroundResource(R.drawable.shape_blue_raduis_16);
                } else {
                    holder.nameText.setTextColor(getResources().getColor(R.color.color_242733));
                    holder.nameText.setBackgroundResource(R.drawable.bg_corner_16_f6f6f8);
                }
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.color_aeb2ba));
                holder.nameText.setBackgroundResource(R.drawable.bg_corner_16_f6f6f8);
            }
            // A new listener is bound on every call, so a click acts on the item at this position
            // rather than the one the recycled view showed earlier.
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    onClassItemClicked(item, (TextView) v);
                }
            });

            return convertView;
        }

        public class ClassHolder {
            public TextView nameText;
        }

        /**
         * Mirrors membership in selectedClasses into the view's selected flag.
         */
        protected void bindItemState(ClassHolder holder, ClassItem item) {
            holder.nameText.setSelected(selectedClasses.contains(item));
        }

        /**
         * Toggles a class. A refused class only gets checkClassSelectable's toast, and an unchosen
         * class is added. A chosen class is removed only while more than one is chosen, so the
         * last chosen class cannot be deselected.
         */
        protected void onClassItemClicked(ClassItem item, TextView view) {
            if (!checkClassSelectable(item)) {
                return;
            }
            if (!selectedClasses.contains(item)) {
                selectedClasses.add(item);
                notifyDataSetChanged();
            } else {
                if (selectedClasses.contains(item) && selectedClasses.size() > 1) {
                    selectedClasses.remove(item);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns null; showGradeBookDialog passes whatever this returns to the popup as its data
     * provider.
     */
    protected SelectGradeBookLayout.DataProvider createBookDataProvider() {
        return null;
    }
}
