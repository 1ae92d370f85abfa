/*
 * Shows recommended homework packs for one chosen class and textbook. It has a horizontal class
 * picker, a popup for choosing grade and book, and a bottom bar that counts the questions in a
 * shared basket. Requests go through loadData with a type code: 10 for books, 1 for classes, and 2
 * or 3 for homework. onProcess builds the request for each code and onGet or onFail handles its
 * result. Homework is only requested once both selectedBook and selectedClass are set, so
 * whichever of the book path or the class-list path finishes second starts the request. Leaving
 * the screen, or switching book, while the singleton basket holds questions first asks for
 * confirmation and then clears the basket.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkResult;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkTiKuResult;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.HeaderAndFooterAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendHomeworkClassListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 老师每日推荐
 */

public class RecommendHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Used with termType as the lookup key for the selected book in HomeworkService, and passed to
     * the grade popup; this class never reassigns it.
     */
    private String gradeId = "0";
    private int termType = 1;

    /** 返回 */
    private ImageView backButton;
    private ImageView arrowsButton;
    private TextView gradeText;
    private View dividerView;

    /**
     * Highest last-visible adapter position seen when the scroll state changes; it is clamped to
     * the list bounds and reported when the screen closes.
     */
    private int maxReachedPosition; // 监听查看达到的最大进度

    private RecyclerView classListView;
    private RecommendHomeworkClassListAdapter classListAdapter;

    private BookItem selectedBook;
    private ClassItem selectedClass;

    private RelativeLayout bottomMenu;
    private TextView selectedNumberText;
    private TextView selectedTimeText;
    private TextView previewText;

    private RecyclerView homeworkListView;
    private HeaderAndFooterAdapter homeworkAdapter;
    private View emptyView;

    private HomeworkService homeworkService;
    private ClassTable classTable;

    /**
     * A class id passed in the arguments takes priority over every other rule when setClassList
     * picks the initial class.
     */
    private String classId;
    /**
     * Only used to build the type 3 request URL.
     */
    private String sectionId;

    private RecommendHomeworkBasket basket;

    /**
     * Read from the arguments. A value of 2 makes homework load with request type 2 instead of 3,
     * and it also changes the origin value passed to the detail screen.
     */
    private int fromType;

    /**
     * Read from preferences once in onCreateImpl and attached as the "source" parameter to most
     * logged events.
     */
    private String sourceType;

    /**
     * Replaced by a new popup each time showGradePopup runs; bookSelectListener dismisses
     * whichever one is current.
     */
    private PopupWindow gradePopup;

    /**
     * If the chosen book has the same bookId and term as the stored one, nothing changes. If the
     * basket holds questions, the switch waits for confirmation. Otherwise it is applied at once.
     * In every case the popup is dismissed, even while the confirmation dialog stays open.
     */
    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(final BookItem book) {
            BookItem oldBook = homeworkService.getSelectedBook(gradeId, termType);
            if (oldBook != null && TextUtils.equals(oldBook.bookId, book.bookId) && TextUtils.equals(oldBook.term, book.term)) {
                // 未更改过教材就不处理
            } else if (basket.getQuestions().size() > 0) {
                // Switching book clears the basket, so the user must agree first.
                confirmSwitchBook(book);
            } else {
                // An empty basket has nothing to lose, so the service state is reset and the new
                // book is stored and shown with no prompt.
                homeworkService.resetPreviewAndRecommend();
                homeworkService.loadReadingInfos();
                saveBookSelection(book);
                showSelectedBook(book);
            }
            gradePopup.dismiss();
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // The basket is a singleton, so questions picked on the detail screens are counted here as
        // well.
        basket = RecommendHomeworkBasket.getInstance();

        // Without arguments, classId and sectionId stay null and fromType stays 0, so homework
        // loads through request type 3.
        if (getArguments() != null) {
            classId = getArguments().getString("class_id");
            sectionId = getArguments().getString("section_id");
            fromType = getArguments().getInt("RECOMMEND_FROM");
        }

        sourceType = PreferencesController.getString("type_recommend_from");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // homeworkService must be set here, because onViewCreatedImpl reads it straight away to
        // find the stored book.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        View view = View.inflate(getActivity(), R.layout.fragment_recommend_homework, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton = (ImageView) view.findViewById(R.id.iv_recommend_homework_back);
        arrowsButton = (ImageView) view.findViewById(R.id.iv_recommend_homework_arrows);
        gradeText = (TextView) view.findViewById(R.id.tv_recommend_homework_grade);
        dividerView = view.findViewById(R.id.view_recommend_homework_divider);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               handleBackPress();
            }
        });

        gradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGradePopup();

                HashMap<String, String> params = new HashMap<>();
                params.put("source", sourceType);
                BoxLogUtils.logEventWithParams("600178", params, false);
            }
        });

        // 先看看数据库有没有，没有就去拉取
        BookItem book = homeworkService.getSelectedBook(gradeId, termType);
        // A stored book is shown at once. Otherwise the book list is fetched, and onGet type 10
        // picks a default book.
        if (book != null) {
            // A book with no term gets "下" when gradeId is "10" and "上" otherwise, so the header
            // text and the term comparison in bookSelectListener always have a term.
            if (TextUtils.isEmpty(book.term)) {
                if (TextUtils.equals(gradeId, "10")) {
                    book.term = "下";
                } else {
                    book.term = "上";
                }
            }
            showSelectedBook(book);
        } else {
            loadData(10, 2, true);
        }

        // Taken before the class request at the end of this method, so onGet and onFail can cache
        // to the table or read from it.
        classTable = DataBaseManager.getInstance().getTable(ClassTable.class);

        classListView = (RecyclerView) view.findViewById(R.id.rv_recommend_homework_class_list);
        emptyView = view.findViewById(R.id.layout_has_no_content);
        classListAdapter = new RecommendHomeworkClassListAdapter(null);
        classListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuiRecyclerAdapter, View view, int position) {
                // Single selection: every item is unmarked and removed from the service's selected
                // classes before the tapped one is marked.
                for (ClassItem item : (List<ClassItem>) baseQuiRecyclerAdapter.getData()) {
                    item.isSelected = false;
                    homeworkService.removeSelectedClass(item.classId);
                }
                ((ClassItem) baseQuiRecyclerAdapter.getItem(position)).isSelected = true;
                baseQuiRecyclerAdapter.notifyDataSetChanged();

                selectedClass = (ClassItem) baseQuiRecyclerAdapter.getItem(position);
                // Registers the tapped class with the service before its homework is loaded.
                updateSelectedClass();

                loadHomeworkData();

                HashMap<String, String> params = new HashMap<>();
                params.put("source", sourceType);
                BoxLogUtils.logEventWithParams("600180", params, false);
            }
        });

        classListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        classListView.setAdapter(classListAdapter);

        homeworkListView = (RecyclerView) view.findViewById(R.id.rv_recommend_homework_list);
        homeworkAdapter = new HeaderAndFooterAdapter(null);
        homeworkAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuiRecyclerAdapter, View view, int position) {
                Bundle bundle = new Bundle();
                // putSerializable needs a Serializable value, so the adapter data is passed as an
                // ArrayList.
                bundle.putSerializable("RECOMMEND_HOMEWORK_LIST", (ArrayList<RecommendHomeworkItem>) baseQuiRecyclerAdapter.getData());
                bundle.putInt("RECOMMEND_HOMEWORK_POSITION", position);
                bundle.putString("RECOMMEND_HOMEWORK_PAGE_ID", ((RecommendHomeworkItem) homeworkAdapter.getItem(position)).pageId);
                bundle.putInt("RECOMMEND_HOMEWORK_FROM", 2);

                // Maps fromType to the detail screen's origin: 2 gives 3, 3 gives 4, and any other
                // value, such as 0, keeps 2.
                int type = 2;
                switch (fromType) {
                    case 2:
                        type = 3;
                        break;
                    case 3:
                        type = 4;
                        break;
                }
                bundle.putInt("RECOMMEND_DETAIL_FROM", type);
                bundle.putString("class_id", selectedClass.classId);

                RecommendHomeworkDetailFragment fragment = BaseUIFragment.newFragment(
                        getActivity(), RecommendHomeworkDetailFragment.class);
                fragment.setOnAdapterItemClickListener(new RecommendHomeworkDetailFragment.OnAdapterItemClickListener() {
                    @Override
                    public void onSelectionChanged() {
                        // The detail screen may report a change after this fragment is detached;
                        // the bottom bar is only touched while it is attached.
                        if (isAdded()) {
                            refreshBottomMenu();
                        }
                    }
                });
                fragment.setArguments(bundle);
                showFragment(fragment);

                HashMap<String, String> params = new HashMap<>();
                // packRank is the zero-based adapter position of the tapped pack.
                params.put("packRank", "" + position);
                RecommendHomeworkItem item = (RecommendHomeworkItem) homeworkAdapter.getItem(position);
                if (item != null) {
                    params.put("packId", item.pageId);
                    params.put("packType", "" + item.packType);
                }
                params.put("source", sourceType);
                BoxLogUtils.logEventWithParams("600181", params, false);
            }
        });

        homeworkListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeworkListView.setAdapter(homeworkAdapter);

        homeworkListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);

                RecyclerView.LayoutManager lm = view.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;

                    // Keeps the highest value, so scrolling back up never lowers the reported
                    // progress.
                    if (maxReachedPosition < llm.findLastVisibleItemPosition()) {
                        maxReachedPosition = llm.findLastVisibleItemPosition();
                    }
                }
            }
        });

        bottomMenu = (RelativeLayout) view.findViewById(R.id.rl_recommend_homework_bottom_menu);

        selectedNumberText = (TextView) view.findViewById(R.id.tv_select_homework_number);
        selectedTimeText = (TextView) view.findViewById(R.id.tv_select_homework_time);

        previewText = (TextView) view.findViewById(R.id.tv_select_homework_preview);
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The preview screen receives the class of the current selection together with
                // fixed subject and homework type values.
                bundle.putString("subject_type", "0");
                bundle.putString("homework_type", "HOMEWORK_TYPE_RECOMMEND");
                bundle.putString("class_id", selectedClass.classId);

                PreviewAndEditQuestionFragment fragment = (PreviewAndEditQuestionFragment) Fragment
                        .instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), bundle);
                showFragment(fragment);

                BoxLogUtils.logEvent("600182");
            }
        });

        // Requests the class list; setClassList then chooses the initial class and may start the
        // homework load.
        loadData(1, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same check as the back button; returning true
        // consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBackPress() {
        // A non-empty basket needs confirmation before it is lost; an empty one lets the screen
        // close straight away.
        if (basket.getQuestions().size() != 0) {
            showExitDialog();
        } else {
            finish();
            reportReachedPosition();
        }
    }

    /**
     * Nothing is logged when the list is empty. Otherwise the position is clamped to 0..total-1
     * and the percentage uses that index. Example: total 8 with a stored 10 clamps to 7, giving
     * "87.50%"; the last item therefore never reaches 100%.
     */
    private void reportReachedPosition() {
        List<RecommendHomeworkItem> list = homeworkAdapter.getData();

        int total = list.size();
        if (total > 0) {
            if (maxReachedPosition >= total) {
                maxReachedPosition = total - 1;
            } else if (maxReachedPosition < 0) {
                maxReachedPosition = 0;
            }

            HashMap<String, String> params = new HashMap<>();
            RecommendHomeworkItem item = list.get(maxReachedPosition);
            params.put("packId", item.pageId);
            params.put("reachPosition", "" + maxReachedPosition);
            params.put("totalNumber", "" + total);
            params.put("percent", new DecimalFormat("0.00").format(maxReachedPosition * 100.0f / total) + "%");
            params.put("source", sourceType);
            BoxLogUtils.logEventWithParams("600177", params, false);
        }
    }

    private void showExitDialog() {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示",
                "确定", "取消", "退出后所选题目将会被清空,确定退出吗?", new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int actionId) {
                        // actionId 0 is the confirm button. The basket and the service's book
                        // cache are cleared before the screen finishes.
                        if (actionId == 0) {
                            if (dialog.isShown()) {
                                dialog.dismiss();
                            }
                            basket.clear();
                            homeworkService.clearBookCache();
                            finish();
                            reportReachedPosition();
                        } else {
                            if (dialog.isShown()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });

        // Tapping outside the dialog acts like cancel: the dialog closes and the screen stays
        // open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(RecommendHomeworkFragment.this);
    }

    @Override
    public BaseObject onProcess(int type, int resType, Object... params) {
        if (type == 10) {
            String url = OnlineServices.getBookListUrl();
            return new DataAcquirer<OnlineBookInfo>().get(url, new OnlineBookInfo());
        } else if (type == 1) {
            String url = OnlineServices.getClassListUrl();
            return new DataAcquirer<OnlineClassInfo>().get(url, new OnlineClassInfo());
        } else if (type == 2) {
            String url = OnlineServices.getRecommendHomeworkListUrl(selectedClass.classId, selectedBook.bookId);
            return new DataAcquirer<RecommendHomeworkTiKuResult>().get(url, new RecommendHomeworkTiKuResult());
        } else if (type == 3) {
            String url = OnlineServices.getAllRecommendHomeworkListUrl(selectedClass.classId, selectedBook.bookId, sectionId);
            return new DataAcquirer<RecommendHomeworkResult>().get(url, new RecommendHomeworkResult());
        }
        return super.onProcess(type, resType, params);
    }

    @Override
    public void onGet(int type, int resType, BaseObject result, Object... params) {
        super.onGet(type, resType, result, params);

        if (type == 10) {
            OnlineBookInfo onlineBookInfo = (OnlineBookInfo) result;
            // The fetched books replace the stored ones before the default book is chosen from
            // them.
            homeworkService.replaceBooks(onlineBookInfo.bookItems);

            // The default book for gradeId is read 500 ms later on the UI thread handler and gets
            // the same term default as in onViewCreatedImpl. If no default exists, the header
            // stays unchanged.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem book = homeworkService.getDefaultBook(gradeId);
                    if (book != null) {
                        if (TextUtils.isEmpty(book.term)) {
                            if (TextUtils.equals(gradeId, "10")) {
                                book.term = "下";
                            } else {
                                book.term = "上";
                            }
                        }
                        showSelectedBook(book);
                    }
                }
            }, 500);
        } else if (type == 1 && result instanceof OnlineClassInfo) {
            // The list is shown first and then cached in the table, which onFail falls back to if
            // a later class request fails.
            OnlineClassInfo onlineClassInfo = (OnlineClassInfo) result;
            setClassList(onlineClassInfo.classList);

            if (classTable != null) {
                classTable.replaceAll(onlineClassInfo.classList);
            }
        } else if (type == 3
                && result instanceof RecommendHomeworkResult) {
            RecommendHomeworkResult recommendHomeworkResult = (RecommendHomeworkResult) result;
            // A null or empty list shows the empty view; the adapter still receives the list in
            // both cases.
            if (recommendHomeworkResult.homeworkList != null && recommendHomeworkResult.homeworkList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            homeworkAdapter.setNewData(recommendHomeworkResult.homeworkList);
        } else if (type == 2
                && result instanceof RecommendHomeworkTiKuResult) {
            RecommendHomeworkTiKuResult recommendHomeworkResult = (RecommendHomeworkTiKuResult) result;
            // Same handling as type 3, for the result class used when fromType is 2.
            if (recommendHomeworkResult.homeworkList != null && recommendHomeworkResult.homeworkList.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            homeworkAdapter.setNewData(recommendHomeworkResult.homeworkList);
        }
    }

    @Override
    public void onFail(int type, int resType, BaseObject result, Object... params) {
        super.onFail(type, resType, result, params);
        // Shows the content and a toast built from the error hint for every failed type.
        showContent();
        String strError = ErrorManager.getInstance()
                .getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), strError);

        if (type == 1) {
            // A failed class request falls back to the classes cached by an earlier success.
            if (classTable != null) {
                setClassList(classTable.getAllClasses());
            }
        }
    }

    /**
     * Picks the initial class in priority order: the class id passed in arguments, then the class
     * last saved under a key built from the selected book's grade name, then the first class whose
     * grade matches the book's grade code. Only the first match in each pass is marked. If nothing
     * matches, the first item is used. The passes based on the selected book are skipped when no
     * book has been shown before the class list arrives.
     */
    private void setClassList(List<ClassItem> items) {
        if (classListAdapter != null) {
            // The saved class id is stored per grade name, for example under
            // "RECOMMEND_ASSIGN_CLASS_ID" followed by the book's gradeName.
            String assignClassId = selectedBook == null ? null : PreferencesController.getString("RECOMMEND_ASSIGN_CLASS_ID" + selectedBook.gradeName);
            if (!TextUtils.isEmpty(classId)) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    ClassItem item = items.get(i);
                    if (TextUtils.equals(classId, item.classId)) {
                        item.isSelected = true;
                        selectedClass = item;
                        break;
                    }
                }
            } else if (!TextUtils.isEmpty(assignClassId)) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    ClassItem item = items.get(i);
                    if (assignClassId.equalsIgnoreCase(item.classId)) {
                        item.isSelected = true;
                        selectedClass = item;
                        break;
                    }
                }
            } else if (selectedBook != null) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    ClassItem item = items.get(i);
                    // Grade names without a mapping give "0", which only matches classes whose
                    // grade is "0".
                    if (getGradeCode(selectedBook).equalsIgnoreCase(item.grade)) {
                        item.isSelected = true;
                        selectedClass = item;
                        break;
                    }
                }
            }

            // Fallback when no pass found a match. It reads items.get(0) only when the list is
            // not empty.
            if (selectedClass == null && !items.isEmpty()) {
                selectedClass = items.get(0);
                items.get(0).isSelected = true;
            }

            // Runs before setNewData, so the ids removed from the service are those of the
            // previous list, and only the new selection is then added.
            updateSelectedClass();

            classListAdapter.setNewData(items);
            // Starts the homework load only if a book has already been shown.
            loadHomeworkData();
        }
    }

    private void updateSelectedClass() {
        // Every listed class is removed from the service before the current one is added, so no
        // other listed id stays selected there.
        List<ClassItem> items = classListAdapter.getData();
        if (items != null && items.size() > 0) {
            for (ClassItem item : items) {
                homeworkService.removeSelectedClass(item.classId);
            }
        }
        if (selectedClass != null) {
            homeworkService.addSelectedClass(selectedClass.classId);
        }
    }

    /**
     * Maps the grade names for grades one to six to "1" through "6", for example "三年级" gives "3";
     * any other name gives "0".
     */
    private String getGradeCode(BookItem book) {
        String grade = book.gradeName;
        switch (grade) {
            case "一年级": return "1";
            case "二年级": return "2";
            case "三年级": return "3";
            case "四年级": return "4";
            case "五年级": return "5";
            case "六年级": return "6";
            default: return "0";
        }
    }

    protected void showSelectedBook(BookItem book) {
        // Set before loadHomeworkData runs, so the request sees the new book.
        selectedBook = book;
        // The header shows grade name, term and book name joined with no separator.
        gradeText.setText(book.gradeName + book.term + book.bookName);
        LogUtil.d("TAG", "RecommendHomeworkFragment refreshSelectedText() : ..  " + book.toString());
        loadHomeworkData();
    }

    private void loadHomeworkData() {
        if (selectedClass != null && selectedBook != null) {
            // fromType 2 loads request type 2; every other value loads type 3, which also uses
            // sectionId.
            if (fromType == 2) {
                loadData(2, 0);
            } else {
                loadData(3, 0);
            }
        }
    }

    private void showGradePopup() {
        // A new popup is built on each tap; the arrow points up while it is showing and goes back
        // down in onDismiss.
        gradePopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), gradeId,
                new GradeProvider(), null, bookSelectListener, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        arrowsButton.setImageResource(R.drawable.arrow_blue_down);
                    }
                });

        if (!gradePopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopup, dividerView);
            arrowsButton.setImageResource(R.drawable.arrow_blue_up);
        }
    }

    /**
     * Supplies book lists to the grade popup. Most lookups go through homeworkService, and grade
     * lookups use the local book table.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);

        @Override
        public List<BookItem> getBooksBySubject(String subjectId) {
            // Each returned book is added twice, once with "上" and once with "下", so 3 books give
            // 6 entries. A null or empty result gives an empty list, never null.
            List<BookItem> books = homeworkService.getBooksByGrade(subjectId);
            List<BookItem> bookItems = new ArrayList<BookItem>();
            if (books != null && !books.isEmpty()) {
                for (BookItem b : books) {
                    bookItems.add(new BookItem("上", b));
                    bookItems.add(new BookItem("下", b));
                }
            }
            return bookItems;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subjectId, String gradeId,
                                              String term) {
            // The term argument is not used in the query; rows are matched on subject and grade
            // only, through bound parameters.
            return bookTable.query("subject = ? AND grade = ?",
                    new String[] {subjectId, gradeId}, null);
        }

        @Override
        public BookItem getSelectedBook(String subjectId) {
            // Uses this fragment's termType, so the popup marks the same book that
            // bookSelectListener compares against.
            return homeworkService.getSelectedBook(subjectId, termType);
        }
    }

    private void confirmSwitchBook(final BookItem book) {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示",
                "确定", "取消", "切换教材后将清空已选择题目？", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int actionId) {
                        // On confirm, the service is reset and told that the count changed, the
                        // basket is emptied, and only then is the new book stored and shown.
                        // Cancel leaves the book and the basket unchanged.
                        if (actionId == 0) {
                            homeworkService.resetPreviewAndRecommend();
                            homeworkService.loadReadingInfos();
                            homeworkService.notifyCountChanged();

                            basket.clear();

                            saveBookSelection(book);
                            showSelectedBook(book);
                        }
                        dialog.dismiss();
                    }
                });

        // The dialog is shown only while the basket still holds questions and it is not already
        // showing.
        if (basket.getQuestions().size() > 0 && dialog != null && !dialog.isShown()) {
            dialog.show(this);
        }
    }

    private void saveBookSelection(BookItem book) {
        // Stores the chosen book in the service and then logs the switch.
        homeworkService.setBookChecked(book, false);

        HashMap<String, String> params = new HashMap<>();
        params.put("source", sourceType);
        BoxLogUtils.logEventWithParams("600179", params, false);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Refreshing on resume makes the bar show the current basket count after returning from
        // the detail or preview screens.
        refreshBottomMenu();
    }

    private void refreshBottomMenu() {
        // For example, 3 questions shows the bar with "已选3道题"; an empty basket hides the bar.
        int number = basket.getQuestions().size();
        if (number > 0) {
            bottomMenu.setVisibility(View.VISIBLE);
            selectedNumberText.setText("已选" + number + "道题");
        } else {
            bottomMenu.setVisibility(View.GONE);
        }
    }

}
