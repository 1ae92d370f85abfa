/*
 * Lets the user pick a textbook and then a section from that book's section list, and hands the
 * chosen section back through OnSectionSelectCompletedListener. On view creation it asks
 * HomeworkService for the book already selected for this subject and term. If there is one, it
 * shows and applies it; if not, it fetches the online book list (action 10 through onProcess and
 * onGet), stores it in the service and applies the selected book after a short delay. Applying a
 * book marks it checked in the service and requests its sections, which come back through
 * sectionsListener, fill the expandable list and expand every group. The listener is registered on
 * the service in onViewCreatedImpl and removed in onDestroyView.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendSectionsListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.recommend.GradeProvider;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendHomeworkChangeSectionFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * 年级教材
     */
    private SelectGradeBookLayout bookLayout;
    /**
     * Passed with subjectCode to getSelectedBook; nothing in this class changes it.
     */
    private int term = 1;

    /**
     * 科目编码
     */
    private String subjectCode = "0";

    /**
     * 任务服务
     */
    private HomeworkService homeworkService;

    /**
     * 该科目每册列表
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> sections;

    /**
     * 顶部空白View
     */
    private View topView;

    /**
     * 取消文字
     */
    private TextView cancelText;

    /**
     * 教材箭头
     */
    private ImageView bookArrow;

    /**
     * 当前学期年级教材信息
     */
    private BookItem currentBook;

    /**
     * 标题文本
     */
    private TextView gradeText;

    /**
     * ExpandableListView
     */
    private ExpandableListView sectionListView;

    /**
     * 课程适配器
     */
    private RecommendSectionsListAdapter sectionsAdapter;

    /**
     * 教材是否需要重新加载
     */
    private boolean needsReload;

    /**
     * 年级教材布局
     */
    private RelativeLayout gradeLayout;

    /**
     * 传入的课程ID
     */
    private String sectionId;
    /**
     * 教材是否展开
     */
    private boolean bookLayoutShown;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        if (getArguments() != null) {
            // Falls back to "0" when the key is absent, but stays null when there are no arguments
            // at all; it is only passed to the adapter to mark the selected section.
            sectionId = getArguments().getString("section_id", "0");
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {

        // The host activity must answer getSystemService with a HomeworkService for this name; a
        // null here makes the later calls such as setNewSectionsListener throw.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        return View.inflate(getActivity(), R.layout.fragment_recommend_change_section, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        topView = view.findViewById(R.id.top_view);
        cancelText = view.findViewById(R.id.tv_change_cancel);
        bookArrow = view.findViewById(R.id.iv_change_book_arrows);
        gradeText = view.findViewById(R.id.tv_recommend_grade);
        gradeLayout = view.findViewById(R.id.rl_change_grade);
        sectionListView = view.findViewById(R.id.expand_list_view);
        // The selected section id is set before the adapter is attached, so the first rendering
        // can already mark it.
        sectionsAdapter = new RecommendSectionsListAdapter(getContext());
        // 设置课程ID
        sectionsAdapter.setSelectedId(sectionId);
        sectionListView.setAdapter(sectionsAdapter);

        bookLayout = view.findViewById(R.id.layout_select_grade_book);
        bookLayout.setSubject(subjectCode);
        bookLayout.setDataProvider(new GradeProvider(getContext()));

        // Registered before any applyBook call, so the section callbacks triggered below reach
        // this fragment.
        homeworkService.setNewSectionsListener(sectionsListener);

        bookLayout.setOnBookSelectListener(new SelectGradeBookLayout.OnBookSelectListener() {
            @Override
            public void onBookSelected(BookItem book) {
                hideBookLayout();
                // 显示选择的年级教材
                showBookTitle(book);

                // Re-reads the service's current book to compare with the pick. For example, the
                // same bookId with a different volume still counts as a change, so the sections
                // reload with resetSection false. Picking the identical book and volume only
                // closes the layout and logs the event.
                currentBook = homeworkService.getSelectedBook(subjectCode, term);
                if (currentBook == null ||
                        !TextUtils.equals(currentBook.bookId, book.bookId) ||
                        !TextUtils.equals(currentBook.volume, book.volume)) {
                    // Makes onLoadSuccess close the book layout once the new sections arrive.
                    needsReload = true;
                    applyBook(book, false);
                }

                Map<String, String> params = new HashMap<>();
                params.put("action","version");
                BoxLogUtils.logEventWithParams("mtj003", params, false);
            }
        });
        topView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 点击取消
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bookLayoutShown mirrors the layout's visibility and is kept in step only by
                // hideBookLayout and showBookLayout.
                if (bookLayoutShown) {
                    hideBookLayout();
                } else {
                    showBookLayout();
                }
            }
        });

        homeworkService.setPreviewRefresh(false);
        currentBook = homeworkService.getSelectedBook(subjectCode, term);
        if (currentBook != null) {

            // An empty volume is given the default "上" on the object the service returned, so the
            // title and later reads see the same value.
            if (TextUtils.isEmpty(currentBook.volume)) {
                currentBook.volume = "上";
            }
            // 显示教材
            showBookTitle(currentBook);
            // 应用教材
            needsReload = false;
            // On first display the section is reset (true), unlike a user's pick, which keeps it
            // (false).
            applyBook(currentBook, true);
        } else {
            // No book is known yet, so the online book list is requested; onProcess and onGet
            // handle action 10.
            loadData(10, 2, true);
        }
        sectionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Both the group entry and the child entry are passed on, so the receiver gets the
                // parent of the chosen section too.
                OnlineSectionInfo.SectionInfo parentInfo = sectionsAdapter.getGroupItem(groupPosition);
                OnlineSectionInfo.SectionInfo childInfo = sectionsAdapter.getChildItem(groupPosition, childPosition);
                if (selectCompletedListener != null) {
                    selectCompletedListener.onSectionSelected(parentInfo, childInfo);
                }
                Map<String, String> params = new HashMap<>();
                params.put("action","section");
                BoxLogUtils.logEventWithParams("mtj003",params,false);
                finish();
                // Returning true marks the click as handled after the fragment has been closed.
                return true;
            }
        });


    }

    /**
     * 隐藏教材布局
     */
    private void hideBookLayout() {
        // Guards calls made before the view was bound; the arrow is assumed bound whenever
        // bookLayout is.
        if (bookLayout != null) {
            bookLayout.setVisibility(View.GONE);
            bookArrow.setImageResource(R.drawable.arrow_blue_down);
            bookLayoutShown = false;
        }
    }

    /**
     * 显示教材布局
     */
    private void showBookLayout() {
        if (bookLayout != null) {
            bookLayout.setVisibility(View.VISIBLE);
            bookArrow.setImageResource(R.drawable.arrow_blue_up);
            bookLayoutShown = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the listener so a section load that finishes later does not touch views of a
        // destroyed fragment.
        if (homeworkService != null) {
            homeworkService.setNewSectionsListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Clears any loading state before each action starts.
        showContent();
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objArrays) {
        // Only action 10 performs a network fetch here; every other action goes to the base class.
        if (action == 10) {
            String url = OnlineServices.getOnlineBookInfoUrl();
            DataAcquirer acquirer = new DataAcquirer();
            return acquirer.get(url, new OnlineBookInfo());
        }
        return super.onProcess(action, type, objArrays);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objArrays) {
        super.onGet(action, type, result, objArrays);
        if (action == 10) {
            OnlineBookInfo onlineBookInfo = (OnlineBookInfo) result;
            // The fetched books are stored in the service first, so the delayed getSelectedBook
            // below can resolve a book from them.
            homeworkService.setOnlineBooks(onlineBookInfo.books);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable fires 500 ms later, possibly after the view is gone, so it
                    // stops if there is no view.
                    if (getView() == null) {
                        return;
                    }
                    // 重新拉一下教材最新配置
                    BookItem bookItem = homeworkService.getSelectedBook(subjectCode);
                    if (bookItem != null) {
                        // 显示教材
                        if (TextUtils.isEmpty(bookItem.volume)) {
                            bookItem.volume = "上";
                        }
                        showBookTitle(bookItem);
                        // 应用教材
                        needsReload = false;
                        // needsReload is false here, so onLoadSuccess leaves the book layout as it
                        // is.
                        applyBook(bookItem, false);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... objArrays) {
        super.onFail(action, type, result, objArrays);
        showContent();
        // Assumes a non-null result and turns its raw result and description into a hint shown as
        // a toast.
        String errorDesc = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), errorDesc);
    }

    /**
     * 应用教材
     *
     * @param bookItem
     */
    private void applyBook(BookItem bookItem, boolean resetSection) {
        // Marks the book checked first, then requests its sections; the outcome arrives through
        // sectionsListener, not a return value.
        homeworkService.setBookChecked(bookItem, resetSection);
        // 加载该册的课程 (回调 sectionsListener)
        homeworkService.loadSyncSections(bookItem, false);
    }

    /**
     * 显示教材目录
     *
     * @param currentBook
     */
    protected void showBookTitle(BookItem currentBook) {
        // Builds grade, volume and edition in parentheses: grade "G", volume "上" and edition "E"
        // give "G上(E)". A null field appears as "null" through string concatenation.
        gradeText.setText(currentBook.gradeName + currentBook.volume + "(" + currentBook.editionName + ")");
    }

    /**
     * 加载课程列表回调
     */
    protected OnLoadSectionsListener sectionsListener = new OnLoadSectionsListener() {

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> data) {
            showContent();
            // The title is rebuilt from the service's selected book for subject and term, not from
            // the book that was just passed to applyBook.
            showBookTitle(homeworkService.getSelectedBook(subjectCode, term));
            if (needsReload) {
                hideBookLayout();
            }
            // The cast requires the loader to deliver an ArrayList; any other List type throws
            // ClassCastException.
            sections = (ArrayList<OnlineSectionInfo.SectionInfo>) data;
            sectionsAdapter.setSections(sections);
            // Every group is expanded so all sections are visible without tapping.
            for (int i = 0; i < sectionsAdapter.getGroupCount(); i++) {
                sectionListView.expandGroup(i);
            }
        }

        @Override
        public void onLoadStart() {
            // Shown when a load begins and cleared by showContent on success or failure.
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadFailed(String errMsg) {
            showContent();
            ToastUtils.showShortToast(getActivity(), errMsg);
        }
    };
    private OnSectionSelectCompletedListener selectCompletedListener;

    /**
     * 课节选择后回调监听
     *
     */
    public void setOnSectionSelectCompletedListener(OnSectionSelectCompletedListener listener) {
        // Only one listener is kept; a later call replaces it, and null is allowed because the
        // click handler checks for it.
        this.selectCompletedListener = listener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnSectionSelectCompletedListener {
        void onSectionSelected(OnlineSectionInfo.SectionInfo parentEntry, OnlineSectionInfo.SectionInfo childEntry);
    }
}
