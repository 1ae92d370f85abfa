/*
 * Lets the user pick a textbook and then choose its sections for a homework assignment, before
 * moving on to a next-step screen chosen by subject type and homework type. Book choice, selected
 * sections and the basket all live in the HomeworkService taken from the activity; the fragment
 * mostly reacts to it. On view creation it registers its listeners with the service. It then
 * either reuses the stored book or fetches the book list (group 10 through onProcess and onGet),
 * and applyBook asks the service to load sections, which come back through loadSectionsListener. A
 * bottom panel listing the selected sections slides between two computed Y positions. Leaving asks
 * for confirmation while selections exist, and onDestroyViewImpl clears the service state and
 * unregisters the listeners.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.SectionsListAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectedSectionsAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.SelectChinesePackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.math.MathOptDailyHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.SelectPreviewTypeFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnSelectedSectionChangeListener so the service can push the selected count straight
 * into updateSelectionState; the registration is made in onViewCreatedImpl and removed in
 * onDestroyViewImpl.
 */
public class SelectHomeworkSectionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, HomeworkService.OnSelectedSectionChangeListener {

    /**
     * Compared against "0", "1" and "10"; it stays null without arguments, and then every equals
     * check is false, so the fallback branches run.
     */
    private String mSubjectType;

    private String groupId;
    private String groupName;

    /**
     * Shared by reference with mSectionsAdapter, so setSections refills this same list in place
     * instead of assigning a new one.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> mSectionList = null;
    private SectionsListAdapter mSectionsAdapter;

    private View mBookLayout; // 选择年级教材
    private ImageView mArrowImage;
    private ImageView mLeftIcon;
    private View mDivider;
    private TextView mSelectedBookText; // 选中的书
    private TextView mSelectedGradeText; // 选中的年级

    private TextView nextButton; // 下一步

    private View mSelectedSectionsPanel; // 已选题目面板
    private ListView mSelectedSectionsList; // 已选题目列表
    private SelectedSectionsAdapter mSelectedSectionsAdapter; // 已选题目列表的adapter

    private TextView mSelectedSectionText; // 已选题目的数量
    private TextView mSelectText;

    private ImageView mSectionArrowImg;

    private HomeworkService mHomeworkService;
    private BookItem mSelectedBook;
    private ExpandableListView mSectionsList;
    private RelativeLayout mRlBottom;
    /**
     * Set to 2 for homework type 11 and to 1 otherwise, and passed to every getSelectedBook call,
     * so the stored book is looked up per kind.
     */
    private int mBookType;
    /**
     * Read with getInt, so it is 0 when the argument is missing, which matches none of the special
     * values 1, 10 and 11.
     */
    private int mHomeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // All book and selection state for this screen is kept in this service rather than in the
        // fragment.
        mHomeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read here because onViewCreatedImpl needs them for the title, the book
        // type and the loader choice.
        if (getArguments() != null) {
            mSubjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            mHomeworkType = getArguments().getInt("homework_type");
        }
        return View.inflate(getActivity(), R.layout.fragment_select_section_homework, null);
    }

    @Override
    public void onViewCreatedImpl(final View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        TextView tvTitle = (TextView) root.findViewById(R.id.tv_title_bar_title);
        // Subject "1" picks one of three titles by homework type 1, 10 or any other value; all
        // other subjects share one title.
        if (TextUtils.equals("1", mSubjectType)) {
            if (1 == mHomeworkType) {
                tvTitle.setText("基础训练");
            } else if (10 == mHomeworkType) {
                tvTitle.setText("朗读背诵");
            } else {
                tvTitle.setText("阅读练习");
            }
        } else {
            tvTitle.setText("日常练习");
        }
        // Homework type 11 overrides whatever title was set above, whatever the subject.
        if (11 == mHomeworkType) {
            tvTitle.setText("课前预习");
        }
        root.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        mBookLayout = root.findViewById(R.id.rl_book_select);
        mBookLayout.setOnClickListener(mChangeBookListener);
        mArrowImage = (ImageView) root.findViewById(R.id.iv_arrow);
        mArrowImage.setImageResource(R.drawable.down);
        mSelectedBookText = (TextView) root.findViewById(R.id.tv_selected_book);
        mSelectedGradeText = (TextView) root.findViewById(R.id.tv_selected_grad);

        mSelectedSectionText = (TextView) root.findViewById(R.id.tv_selected_section);
        mSelectedSectionText.setOnClickListener(this);
        mRlBottom = (RelativeLayout) root.findViewById(R.id.rl_bottom);

        mSelectText = (TextView) root.findViewById(R.id.tv_select);
        nextButton = (TextView) root.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        mDivider = root.findViewById(R.id.divider);
        mLeftIcon = (ImageView) root.findViewById(R.id.iv_icon_left);

        mSectionArrowImg = (ImageView) root.findViewById(R.id.iv_selected_section_arrow);
        mSectionsList = (ExpandableListView) root.findViewById(R.id.sections_list);

        // The empty view is added to the list's own parent so ExpandableListView can toggle it; it
        // stays visible until sections are loaded.
        BoxEmptyView emptyView = new BoxEmptyView(getActivity());
        emptyView.setBaseUIFragment(this);
        emptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);

        ((ViewGroup) mSectionsList.getParent()).addView(emptyView);
        mSectionsList.setEmptyView(emptyView);

        mSectionsAdapter = new SectionsListAdapter(getContext());
        mSectionsAdapter.setOnSectionSelectedListener(new SectionsListAdapter.OnSectionSelectedListener() {
            @Override
            public void onSelectedChanged(boolean selected) {
                logEvent(selected ? "769" : "770");
            }
        });
        mSectionsList.setAdapter(mSectionsAdapter);

        // Starts empty and is handed to the adapter now; setSections fills it once the service
        // delivers sections.
        mSectionList = new ArrayList<OnlineSectionInfo.SectionInfo>();
        mSectionsAdapter.setSectionData(mSectionList, mHomeworkType, mSectionInfoListener);

        mSectionsList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // mIngoreCollapse is true only while setSections collapses groups itself, so only
                // collapses made by the user are logged.
                if (!mIngoreCollapse) {
                    logEvent("768");
                }
            }
        });

        mSectionsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                logEvent("767");
            }
        });

        // mBookType must be set before getSelectedBook below. Type 11 also hides the bottom bar,
        // since section taps there open the preview screen instead (see mSectionInfoListener).
        mBookType = 1;
        if (mHomeworkType == 11) {
            hideBottomBar();
            mBookType = 2;
        } else {
            mBookType = 1;
        }
        // Registered before any load starts so onLoadSuccess and count changes reach this
        // fragment.
        mHomeworkService.setNewSectionsListener(loadSectionsListener);
        mHomeworkService.setOnSelectedSectionChangeListener(this);

        mHomeworkService.setEditMode(false);
        // With a stored book, sections load at once; without one, the book list is fetched as
        // group 10 and onGet picks the default book.
        final BookItem book = mHomeworkService.getSelectedBook(mSubjectType, mBookType);
        if (book != null) {
            // A book with no volume gets one of the two volume labels also used by GradeProvider:
            // subject "10" gets one, every other subject the other.
            if (TextUtils.isEmpty(book.volume)) {
                if (TextUtils.equals(mSubjectType, "10")) {
                    book.volume = "下";
                } else {
                    book.volume = "上";
                }
            }
            showBook(book);
            applyBook(book);
        } else {
            loadData(10, 0x02, true);
        }
        // Starts in the zero-selection state with the controls disabled, until the service reports
        // a count.
        updateSelectionState(0);

        mShadowView = root.findViewById(R.id.bg_shadow);
        mShadowView.setOnClickListener(this);
        // 按钮点击
        root.findViewById(R.id.iv_close).setOnClickListener(this);

        mSelectedSectionsPanel = root.findViewById(R.id.ll_selected_sections_panel);
        mSelectedSectionsList = (ListView) root.findViewById(R.id.lv_selected_sections);
        mSelectedSectionsAdapter = new SelectedSectionsAdapter(getContext());
        // Reacts only when an item in the panel became unselected. Below five items the list
        // shrinks to count rows and the panel moves down one row, keeping it anchored at the
        // bottom. For example, 5 dropping to 4 gives a 4-row list and a 49dp move down, while 6
        // dropping to 5 changes nothing because layoutSectionPanel already caps the list at five
        // rows.
        mSelectedSectionsAdapter.setOnSectionSelectedListener(new SelectedSectionsAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo info) {
                if (info.isSelected)
                    return;

                logEvent("775");
                // 取消选择后，列表可能会发生变化，需要重新调整高度
                int count = mSelectedSectionsAdapter.getCount();

                if (count < 5) {
                    ViewGroup.LayoutParams params = mSelectedSectionsList.getLayoutParams();
                    params.height = UIUtils.dip2px(49.0F) * count;
                    mSelectedSectionsList.setLayoutParams(params);

                    mPanelOpenY += UIUtils.dip2px(49.0F);
                    ViewHelper.setY(mSelectedSectionsPanel, mPanelOpenY);
                }
                // 如果没有选择的内容，则要收起view
                if (count == 0) {
                    hideSectionPanel();
                }
            }
        });
        mSelectedSectionsList.setAdapter(mSelectedSectionsAdapter);

        final View contentView = getContentView();
        // The height is read in a posted runnable because the view has not been measured yet here;
        // until it runs, mContentHeight is 0.
        contentView.post(new Runnable() {

            @Override
            public void run() {
                mContentHeight = contentView.getHeight();
            }
        });
        // The arrow starts at 180 degrees to match the closed panel; showSectionPanel turns it
        // back to 0.
        ViewHelper.setRotation(mSectionArrowImg, 180.0F);
    }

    /**
     * Also zeroes the list's margins so it uses the space the hidden bar leaves.
     */
    private void hideBottomBar() {
        mRlBottom.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSectionsList.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        mSectionsList.setLayoutParams(params);
    }

    @Override
    public BaseObject onProcess(int groupID, int tag, Object... params) {
        if (groupID == 10) {
            String url = OnlineServices.getHomeworkBookUrl();
            DataAcquirer<OnlineBookInfo> dataAcquirer = new DataAcquirer<OnlineBookInfo>();
            return dataAcquirer.get(url, new OnlineBookInfo());
        }
        return super.onProcess(groupID, tag, params);
    }

    @Override
    public void onGet(int groupID, int arg1, BaseObject resultObj, Object... values) {
        super.onGet(groupID, arg1, resultObj, values);
        if (groupID == 10) {
            final OnlineBookInfo info = (OnlineBookInfo) resultObj;
            mHomeworkService.insertBooks(info.bookItems);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem book = mHomeworkService.getDefaultBook(mSubjectType);
                    if (book != null) {
                        if (TextUtils.isEmpty(book.volume)) {
                            if (TextUtils.equals(mSubjectType, "10")) {
                                book.volume = "下";
                            } else {
                                book.volume = "上";
                            }
                        }
                        showBook(book);
                        applyBook(book);
                    }
                }
            }, 500L);
        }
    }

    /**
     * Chooses the loader by subject "0" or "10" first, then by homework type for any other
     * subject: type 1 loads exam sections with 0, type 10 with 1, and every other type, 11
     * included, loads point sections. Results come back through loadSectionsListener, not as a
     * return value.
     */
    private void applyBook(BookItem book) {
        if (TextUtils.equals("0", mSubjectType)) {
            //数学日常作业
            mHomeworkService.loadExerciseSections(book, false);
        } else if (TextUtils.equals("10", mSubjectType)) {
            //科学日常作业
            mHomeworkService.loadDefaultExamSections(book);
        } else if (mHomeworkType == 1) {
            //语文基础训练
            mHomeworkService.loadExamSections(book, 0);
        } else if (mHomeworkType == 10) {
            // 语文朗读背诵 Reading and reciting
            mHomeworkService.loadExamSections(book, 1);
        } else {
            //语文阅读练习
            mHomeworkService.loadPointSections(book);
        }
    }

    /**
     * layoutSectionPanel must run before the open animation because it computes mPanelOpenY and
     * resets the panel to the closed position.
     */
    public void showSectionPanel() {
        logEvent("771");
        ViewCompat.animate(mSectionArrowImg).rotation(0.0F);
        layoutSectionPanel();
        ViewCompat.animate(mShadowView).alpha(1.0F);
        ViewCompat.animate(mSelectedSectionsPanel).translationY(mPanelOpenY);
        mIsPanelExpanded = true;
    }

    /**
     * Refreshes the main list first so items unselected in the panel show their new state there.
     * The shadow is set GONE right away so it stops taking clicks.
     */
    public void hideSectionPanel() {
        mSectionsAdapter.notifyDataSetChanged();
        ViewCompat.animate(mSectionArrowImg).rotation(180.0F);
        ViewCompat.animate(mShadowView).alpha(0.0F);
        ViewCompat.animate(mSelectedSectionsPanel).translationY(mPanelClosedY);
        mIsPanelExpanded = false;
        mShadowView.setVisibility(View.GONE);
    }

    /**
     * The list is capped at five 49dp rows. The closed Y is the content height minus the bottom
     * panel height, and the open Y is that minus the list height minus the dialog head height. For
     * example, with 1200px content, a 150px bottom panel, 3 rows of 98px and a 100px head: closed
     * is 1050 and open is 1050 - 294 - 100 = 656.
     */
    protected void layoutSectionPanel() {
        // 设置列表高度
        List<OnlineSectionInfo.SectionInfo> list = mHomeworkService.getSelectedSections();
        int dialogLines = 5;
        int totalLines = list.size();
        if (totalLines > dialogLines) {
            totalLines = dialogLines;
        }

        ViewGroup.LayoutParams params = mSelectedSectionsList.getLayoutParams();
        params.height = totalLines * UIUtils.dip2px(49.0F);
        mSelectedSectionsList.setLayoutParams(params);
        // 设置列表项
        mSelectedSectionsAdapter.setItems(list);

        mPanelClosedY = mContentHeight
                - getResources()
                .getDimensionPixelSize(R.dimen.bottom_panel_height) + 0.0F;
        mPanelOpenY = mPanelClosedY - params.height - getResources().getDimension(R.dimen.selected_section_dialog_head);

        // 初始化位置
        ViewHelper.setY(mSelectedSectionsPanel, mPanelClosedY);
        ViewHelper.setAlpha(mShadowView, 0.0F);
        mSelectedSectionsPanel.setVisibility(View.VISIBLE);
        mShadowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectedSectionChanged(int selectCount) {
        // 更新底部
        updateSelectionState(selectCount);
    }

    /**
     * Every bottom control is enabled only when the count is above 0, and the arrow is hidden at
     * 0. Subject "1" uses its own label wording and also sets the select text.
     */
    protected void updateSelectionState(int selectCount) {
        mRlBottom.setEnabled(selectCount > 0);
        nextButton.setEnabled(selectCount > 0);
        mSelectedSectionText.setEnabled(selectCount > 0);

        if (TextUtils.equals("1", mSubjectType)) {
            mSelectedSectionText.setText("已选 " + selectCount + " 课时");
            mSelectText.setText("选择课文");
        } else {
            mSelectedSectionText.setText(selectCount > 0 ? "已选课时 " + selectCount : "未选课时");
        }

        mLeftIcon.setEnabled(selectCount > 0);
        mSectionArrowImg.setVisibility(selectCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A new dialog is built on each call but shown only while the basket is not empty and the
     * dialog is not already shown. On confirm (button 0) it clears the selected sections, the
     * preview and all selections before applying the new book, so the loaded list starts with
     * nothing selected.
     */
    private void confirmBookSwitch(final BookItem book) {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(),
                "提示",
                "确定",
                "取消", "切换教材后将清空已选择题目？",
                new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int buttonId) {
                        if (buttonId == 0) {
                            // 点击确认，删除所有选择，切换教材
                            mHomeworkService.clearSelectedSections();
                            mHomeworkService.resetPreview();
                            mHomeworkService.clearSelectionAll();
                            // 切换教材
                            applyBook(book);
                            showBook(book);
                        }
                        dialog.dismiss();
                    }
                });

        if (!mHomeworkService.isEnBasketEmpty() && dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    /**
     * Keeps the book so goToNextStep can pass it on, and shows the grade with the volume plus the
     * book name in brackets.
     */
    protected void showBook(BookItem book) {
        mSelectedBook = book;
        mSelectedGradeText.setText(book.gradeName + " " + book.volume);

        mSelectedBookText.setText("(" + book.bookName + ")");
    }

    SelectGradeBookLayout.OnGradeSelectedListener gradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener() {

        @Override
        public void onGradeSelected() {
            logEvent("765");
        }
    };

    /**
     * The same book means the same bookId and the same volume, and then only the popup closes. A
     * non-empty basket goes through confirmation; otherwise the selections are cleared and the
     * book is applied without asking, and the label is updated later by onLoadSuccess. The popup
     * is dismissed in every branch.
     */
    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {

        @Override
        public void onBookSelected(BookItem item) {
            logEvent("766");
            BookItem oldbook = mHomeworkService.getSelectedBook(mSubjectType, mBookType);

            if (oldbook != null && TextUtils.equals(oldbook.bookId, item.bookId) && TextUtils.equals(oldbook.volume, item.volume)) {
                // the same book
            } else if (mHomeworkService.isEnBasketEmpty() == false) {
                // 显示提示：是否切换教材
                confirmBookSwitch(item);
            } else {
                mHomeworkService.clearSelectedSections();
                mHomeworkService.resetPreview();
                applyBook(item);
            }
            gradePopup.dismiss();
        }
    };

    /**
     * Feeds the grade and book popup from the service and the local BookTable.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            // Each book becomes two entries, one per volume label, in order; for example 3 books
            // give 6 entries. A null or empty source gives an empty list.
            List<BookItem> items = mHomeworkService.getBooksByGrade(subject);
            ArrayList<BookItem> result = new ArrayList<BookItem>();
            if (items == null || items.isEmpty()) {
                return result;
            } else {
                for (BookItem bookItem : items) {
                    result.add(new BookItem("上", bookItem));
                    result.add(new BookItem("下", bookItem));
                }
                return result;
            }
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String term) {
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject, grade}, null); // 从数据库读取
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            return mHomeworkService.getSelectedBook(subject, mBookType);
        }

    }

    /**
     * A new popup is created on every call; its dismiss listener points the arrow back down.
     * Subject "10" also logs two extra events when the popup is shown.
     */
    private void showGradePopup() {
        gradePopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), mSubjectType,
                new GradeProvider(), gradeSelectedListener, bookSelectListener, null);
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mArrowImage.setImageResource(R.drawable.down);
                logEvent("763");
            }
        });

        if (!gradePopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopup, mDivider);
            mArrowImage.setImageResource(R.drawable.up);
            logEvent("762");
            if ("10".equals(mSubjectType)) {
                BoxLogUtils.logEvent("1003");
                UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_active");
            }
        }
    }

    private OnBaseClickListener mChangeBookListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            showGradePopup();
        }
    };

    /**
     * Subject "0" opens the next screen by class with the group arguments. Subject "1" also passes
     * the homework type and the chosen book, and opens the package screen for types 1 and 10 or
     * the reading screen otherwise. Subject "10" opens the science screen, and any other subject
     * does nothing.
     */
    protected void goToNextStep() {
        if (TextUtils.equals("0", mSubjectType)) {
            Bundle args = new Bundle();
            args.putString("subject_type", mSubjectType);
            args.putString("group_id", groupId);
            args.putString("group_name", groupName);
            showFragment(MathOptDailyHomeworkFragment.class, args);
        } else if (TextUtils.equals("1", mSubjectType)) {
            Bundle args = new Bundle();
            args.putString("subject_type", mSubjectType);
            args.putString("group_id", groupId);
            args.putString("group_name", groupName);
            args.putInt("homework_type", mHomeworkType);
            args.putSerializable("select_book",mSelectedBook);
            BaseUIFragment fragment = null;
            if (mHomeworkType == 1
                    ||mHomeworkType == 10) {
                fragment = newFragment(getActivity(), SelectChinesePackageFragment.class);
            } else {
                fragment = newFragment(getActivity(), SelectHomeworkReadingFragment.class);
            }
            fragment.setArguments(args);
            showFragment(fragment);
        } else if (TextUtils.equals("10", mSubjectType)) {
            Bundle args = new Bundle();
            args.putString("subject_type", mSubjectType);
            args.putString("group_id", groupId);
            args.putString("group_name", groupName);
            SelectScienceWorkNumFragment fragment = newFragment(getActivity(), SelectScienceWorkNumFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close://已选课时界面的关闭按钮
                logEvent("773");
                hideSectionPanel();
                break;
            // An open panel is closed before navigating so it is not left expanded behind the next
            // screen.
            case R.id.tv_btn_next:
                logEvent("776");
                if (mIsPanelExpanded) {
                    hideSectionPanel();
                }
                if ("10".equals(mSubjectType)) {
                    BoxLogUtils.logEvent("1005");
                    UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_nextstep_click");
                }
                // 页面跳转
                goToNextStep();
                break;
            case R.id.bg_shadow:
                logEvent("774");
                hideSectionPanel();
                break;
            case R.id.tv_selected_section:
                if (mIsPanelExpanded) {
                    logEvent("772");
                    hideSectionPanel();
                } else {
                    showSectionPanel();
                }
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
        }
    }

    /**
     * Acts only for homework type 11. When this fragment has arguments, the keys are added to that
     * same bundle, so the preview screen also receives group_id and the other keys passed in here.
     */
    private SectionsListAdapter.OnSectionInfoListener mSectionInfoListener = new SectionsListAdapter.OnSectionInfoListener() {

        @Override
        public void onSectionClick(final OnlineSectionInfo.SectionInfo info) {
            if (info == null) {
                return;
            }
            Bundle args = new Bundle();
            if (getArguments() != null) {
                args = getArguments();
            }
            args.putString("subject_type", mSubjectType);
            if (mHomeworkType == 11) {
                args.putSerializable("bundle_args_section_info", info);
                args.putInt("homework_assign_type", mHomeworkType);
                SelectPreviewTypeFragment fragment = newFragment(getActivity(), SelectPreviewTypeFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        }
    };

    /**
     * The list is refilled in place and notified before collapsing, so getGroupCount reflects the
     * new data. Collapse logging is suppressed during the loop by mIngoreCollapse.
     */
    protected void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        mSectionList.clear();
        mSectionList.addAll(sections);
        // notify data set changed
        mSectionsAdapter.notifyDataSetChanged();
        // collapse all
        mIngoreCollapse = true;
        for (int i = 0; i < mSectionsAdapter.getGroupCount(); i++) {
            mSectionsList.collapseGroup(i);
        }
        mIngoreCollapse = false;
    }

    /**
     * Every event is tagged with the subject type.
     */
    private void logEvent(String event) {
        BoxLogUtils.AssignHomeworkLog.log(mSubjectType, event);
    }

    /**
     * Measured content height in pixels; it is 0 until the runnable posted in onViewCreatedImpl
     * runs.
     */
    private int mContentHeight;

    /**
     * Absolute Y positions of the panel set by layoutSectionPanel; mPanelOpenY is also shifted
     * when items are removed from the panel.
     */
    private float mPanelClosedY;
    private float mPanelOpenY;
    private View mShadowView;
    private boolean mIsPanelExpanded;
    private boolean mIngoreCollapse;
    private PopupWindow gradePopup;

    /**
     * Success fills the list and the count only for a non-null list, but always refreshes the book
     * label from the service before showing content. Failure shows the content again and toasts
     * the error.
     */
    protected OnLoadSectionsListener loadSectionsListener = new OnLoadSectionsListener() {

        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.homeworkAssignChapterList);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> list) {
            // fill data
            if (list != null) {
                setSections(list);
                updateSelectionState(mHomeworkService.getSelectedSections().size());
            }

            showBook(mHomeworkService.getSelectedBook(mSubjectType, mBookType));

            showContent();
        }

        @Override
        public void onLoadFailed(String error) {
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }

    };

    private CommonDialog exitDialog;

    /**
     * Because && binds tighter than ||, the screen closes at once when the service has no changes,
     * no selected keys and an empty package map, or when the dialog is null or already shown. For
     * example, one selected key shows the dialog. Confirming calls super.finish so this check is
     * not repeated.
     */
    @Override
    public void finish() {
        exitDialog = DialogUtils.showMessageDialog(getActivity(),
                "提示",
                "确定",
                "取消",
                "您有选择的习题，现在退出习题将清空，确认退出吗？",
                new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int buttonId) {
                        if (buttonId == 0) {
                            logEvent("778");
                            // 退出
                            SelectHomeworkSectionFragment.super.finish();
                        } else {
                            logEvent("779");
                        }
                        dialog.dismiss();
                    }
                });
        if (!mHomeworkService.hasChanges() && mHomeworkService.getSelectedKeys().size() == 0 && mHomeworkService.getPackageMap().size() <= 0 || exitDialog == null || exitDialog.isShown()) {
            super.finish();
        } else {
            exitDialog.show(SelectHomeworkSectionFragment.this);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        mHomeworkService.clearSelectionAll();
        if (gradePopup != null) {
            gradePopup.dismiss();
        }
        mHomeworkService.clearSelectedSections();
        mHomeworkService.resetPreview();
        mHomeworkService.clearSelectionAll();
        mHomeworkService.setNewSectionsListener(null);
        mHomeworkService.setOnSelectedSectionChangeListener(null);
        logEvent("777");
    }
}
