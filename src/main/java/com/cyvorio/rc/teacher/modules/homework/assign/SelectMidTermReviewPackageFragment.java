/*
 * Lets a teacher pick mid-term review packages for a class and pass the chosen questions on to a
 * preview screen. After the view is built, the chosen textbook and semester drive a network load,
 * and the returned packages fill a list. Ticking a package or returning from its detail screen
 * updates a fragment-level set of chosen question ids, so a question already taken by one package
 * is dropped from another. The shared HomeworkService holds the running count, the package map and
 * the chosen book. Its count listener shows or hides the bottom bar. Destroying the fragment
 * clears that selection and unregisters the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineMidTermReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageAdapter;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectMidTermReviewPackageFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private ClassItem classItem;
    /**
     * Passed to HomeworkService and the book popup as the grade key; the shown code never
     * reassigns it.
     */
    private String gradeId = "0";
    private String textbookId;
    private String semester;
    private String homeworkType;
    private TextView selectedNumText;
    private TextView selectedBookText;
    private TextView selectedGradeText;
    private View bottomBarView;
    private ImageView arrowImage;
    private View bookSelectView;
    private View dividerView;
    private ReviewPackageAdapter reviewPackageAdapter;
    private PopupWindow bookPopupWindow;
    private BookItem selectedBook;
    private CommonDialog confirmDialog;
    /**
     * Upper bound on total chosen questions, read from preferences in onViewCreatedImpl with a
     * default of 100.
     */
    private int maxQuestionCount;


    private HomeworkService homeworkService;
    private String homeworkQuestionType;
    private ListView listView;
    /**
     * Union of the question ids chosen across all packages; each package's own selectedIds has
     * these removed before it is added, which is how duplicates between packages are filtered.
     */
    private Set<String> selectedQuestionIds = new HashSet<>();

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            homeworkType = getArguments().getString("homework_type");
            homeworkQuestionType = getArguments().getString("homework_question_type");
        }
        // The service comes from the activity's system-service lookup, so every later call on
        // homeworkService depends on the host activity supplying it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),
                R.layout.fragment_mid_term_review_package, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("选择复习范围");
        getUIFragmentHelper().getTitleBar().setTitleBarListener(new TitleBackListenAdapter() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

        });

        bookSelectView = view.findViewById(R.id.rl_book_select);
        bookSelectView.setOnClickListener(this);
        dividerView = view.findViewById(R.id.divider);
        arrowImage = (ImageView) view
                .findViewById(R.id.iv_arrow);
        arrowImage.setImageResource(R.drawable.down);
        selectedBookText = (TextView) view
                .findViewById(R.id.tv_selected_book);
        selectedGradeText = (TextView) view
                .findViewById(R.id.tv_selected_grad);
        bottomBarView = view.findViewById(R.id.rl_bottom);
        // Stays hidden until countChangedListener reports a count above zero.
        bottomBarView.setVisibility(View.GONE);
        TextView lookBtn = (TextView) view.findViewById(R.id.tv_btn);
        lookBtn.setText("浏览习题");
        lookBtn.setOnClickListener(this);
        selectedNumText = (TextView) view
                .findViewById(R.id.tv_selected_num);
        listView = (ListView) view.findViewById(R.id.lv_review_package);
        BoxEmptyView boxEmptyView = new BoxEmptyView(getActivity());
        boxEmptyView.setBaseUIFragment(this);
        boxEmptyView.showEmpty(R.drawable.icon_empty_default,
                "题库建设中...",
                "很快将与您见面", null, null);
        ((ViewGroup)listView.getParent()).addView(boxEmptyView);
        listView.setEmptyView(boxEmptyView);
        reviewPackageAdapter = new ReviewPackageAdapter(getContext());
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);

        reviewPackageAdapter.setOnSelectedListener(new ReviewPackageAdapter.OnSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean selected) {
                OnlineReviewPackageInfo.ReviewPackageInfo packageInfo = (OnlineReviewPackageInfo.ReviewPackageInfo) reviewPackageAdapter.getItem(position);
                // The check runs before any state changes, so an over-limit tick leaves the
                // package and the shared set untouched. Example: 80 already chosen plus a
                // 30-question package gives 110 > 100, so only the dialog appears.
                if (selected && homeworkService.getSelectedCount() + packageInfo.questionCount > maxQuestionCount) {
                    showOverLimitDialog();
                    return;
                }
                if (selected) {
                    // oldSize is taken after adding every question of the package and before
                    // filtering, so the difference counts the duplicates removed. Example: 10
                    // questions, 3 already chosen elsewhere, gives oldSize 10, newSize 7 and a
                    // dialog reporting 3 filtered.
                    packageInfo.selectedIds.addAll(packageInfo.questionIds);
                    int oldSize = packageInfo.selectedIds.size();
                    if (selectedQuestionIds != null) {
                        packageInfo.selectedIds.removeAll(selectedQuestionIds);
                    }

                    int newSize = packageInfo.selectedIds.size();
                    packageInfo.selectedCount = newSize;
                    selectedQuestionIds.addAll(packageInfo.selectedIds);
                    showFilteredDuplicatesDialog(oldSize, newSize);
                } else {
                    if (packageInfo.selectedIds != null) {
                        // Releasing this package's ids from the shared set lets other packages
                        // claim those questions again.
                        selectedQuestionIds.removeAll(packageInfo.selectedIds);
                    }
                    packageInfo.selectedIds.clear();
                    packageInfo.selectedCount = 0;
                }
                // Called after both the tick and the untick branch, so the service sees the
                // package's updated selectedIds and selectedCount.
                homeworkService.clearSelectionPackage(packageInfo);
                reviewPackageAdapter.notifyDataSetChanged();
            }
        });

        homeworkService.setEditMode(false);
        // Restores the book already chosen in the service; setSelectedBook also starts a load with
        // that book.
        BookItem selectedBook = homeworkService.getSelectedBook(gradeId);
        if (selectedBook != null) {
            if (TextUtils.isEmpty(selectedBook.semester)) {
                // An empty semester falls back to "上", which onProcess then sends as "1".
                selectedBook.semester = "上";
            }
            setSelectedBook(selectedBook);
        }

        listView.setAdapter(reviewPackageAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        homeworkService.addOnCountChangedListener(countChangedListener);
        // Loads with whatever textbookId and semester are set at this point, which are null when
        // no book was restored.
        loadDefaultData(1);

    }

    @Override
    public BaseObject onProcess(int loadType, int requestType, Object... params) {
        // 上学期传"1"，否则传"2"
        return new DataAcquirer<BaseObject>().get(OnlineServices.buildMathReviewPackageListUrl(classItem.classId, textbookId,
                        TextUtils.equals(semester, "上") ? "1" : "2", homeworkQuestionType),
                new OnlineMidTermReviewPackageInfo());
    }

    @Override
    public void onGet(int loadType, int requestType, BaseObject result, Object... objects) {
        super.onGet(loadType, requestType, result, objects);
        OnlineMidTermReviewPackageInfo onlineInfo = (OnlineMidTermReviewPackageInfo) result;
        // A null result or missing package list keeps the list that is already shown instead of
        // clearing it.
        if (onlineInfo != null && onlineInfo.reviewPackages != null) {
            reviewPackageAdapter.setItems(onlineInfo.reviewPackages);
        }
    }

    protected void showFilteredDuplicatesDialog(int oldSiz, int newSize) {

        // Shown only when filtering removed something, so equal sizes produce no dialog.
        if (oldSiz > newSize) {
            DialogUtils.showMessageDialog(getActivity(),
                    "提示", "知道了", "", "已过滤" + (oldSiz - newSize) + "道重复题目，" +
                            "剩余" + newSize + "道", new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int position) {
                            dialog.dismiss();
                        }
                    }).show(SelectMidTermReviewPackageFragment.this);
        }
    }

    OnlineReviewPackageInfo.ReviewPackageInfo packageInfo = new OnlineReviewPackageInfo.ReviewPackageInfo();
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final OnlineReviewPackageInfo.ReviewPackageInfo item = (OnlineReviewPackageInfo.ReviewPackageInfo) reviewPackageAdapter.getItem(position);
            BoxLogUtils.AssignHomeworkLog.log("1057", "danyuanfuxi", String.valueOf(item.packageType));

            ReviewPackageDetailFragment detailFragment = BaseUIFragment.newFragment(getActivity(), ReviewPackageDetailFragment.class);
            Bundle bundle = new Bundle();
            // range_name is copied only when present, so the detail screen gets no key rather than
            // a null entry.
            if (getArguments().getString("range_name") != null) {
                bundle.putString("range_name", getArguments().getString("range_name"));
            }
            bundle.putString("class_id", classItem.classId);
            bundle.putString("jiaocai_id", textbookId);
            // homeworkQuestionType must be a numeric string here; Integer.valueOf throws on null
            // or non-numeric text.
            bundle.putInt("homework_question_type", Integer.valueOf(homeworkQuestionType));
            bundle.putSerializable("package_info", item);
            detailFragment.setArguments(bundle);
            detailFragment.setFinishListener(new ReviewPackageDetailFragment.OnFragmentFinishListener() {
                @Override
                public void onFinish(ArrayList<String> questionIds) {
                    // The item's previous ids leave the shared set first, so the detail screen's
                    // result is not filtered against its own earlier picks.
                    if (item.selectedIds != null) {
                        selectedQuestionIds.removeAll(item.selectedIds);
                    }
                    item.selectedIds.clear();
                    item.selectedIds.addAll(questionIds);
                    // As in the tick path, oldSize counts the returned ids before dropping those
                    // held by other packages. Example: 12 returned, 2 held elsewhere, gives
                    // selectedCount 10 and a dialog reporting 2 filtered.
                    int oldSize = item.selectedIds.size();

                    if (selectedQuestionIds != null) {
                        item.selectedIds.removeAll(selectedQuestionIds);
                    }
                    int newSize = item.selectedIds.size();
                    item.selectedCount = newSize;
                    selectedQuestionIds.addAll(item.selectedIds);
                    homeworkService.clearSelectionPackage(item);
                    reviewPackageAdapter.notifyDataSetChanged();
                    showFilteredDuplicatesDialog(oldSize, newSize);
                }
            });
            showFragment(detailFragment);
        }
    };

    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            // The count comes from the service, so it covers every package, not only what this
            // list shows.
            if (count > 0) {
                selectedNumText.setText("已选" + count + "道题");
                bottomBarView.setVisibility(View.VISIBLE);
            } else {
                bottomBarView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                BoxLogUtils.logEvent("hzxx473");
                // getTabIds() is read here, before openPreviewFragment rewrites the tab entries
                // from the package map.
                openPreviewFragment(homeworkService.getTabIds());
                break;
            case R.id.rl_book_select:
                showBookSelectPopup();
                break;
        }

    }

    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem book) {
            BookItem selected = homeworkService.getSelectedBook(gradeId);
            // Reloading happens only when no book was chosen or the book id or the semester
            // differs, so picking the same entry just closes the popup.
            if (selected == null || !TextUtils.equals(selected.bookId, book.bookId) ||
                    !TextUtils.equals(selected.semester, book.semester)) {
                setSelectedBook(book);
                homeworkService.setCurrentBook(book);
            }
            bookPopupWindow.dismiss();
        }
    };

    private void showBookSelectPopup() {
        // A new popup is built on every tap; the dismiss listener puts the arrow back to pointing
        // down.
        bookPopupWindow = DialogUtils.showSelectGradeAndBookPopup(getActivity(),
                gradeId, new GradeProvider(), null, bookSelectListener, null);
        bookPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setImageResource(R.drawable.down);
            }
        });
        if (!bookPopupWindow.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), bookPopupWindow, dividerView);
            arrowImage.setImageResource(R.drawable.up);
        }
    }

    private void openPreviewFragment(ArrayList<String> ids) {

        // These values are written into this fragment's own arguments bundle, which is then handed
        // whole to the preview fragment.
        getArguments().putString("homework_type", "homework_type_review");
        getArguments().putSerializable("class_item", classItem);
        getArguments().putStringArrayList("practice_section_question_ids", ids);
        ArrayList<Integer> practiceTypes = new ArrayList<>();
        for (Map.Entry<String, OnlineCourseTree.Course.SelectionPackage> entry
                : homeworkService.getPackageMap().entrySet()) {
            // Each value in the package map is cast to ReviewPackageInfo, so the map must hold
            // only that type when this runs.
            int tabId = ((OnlineReviewPackageInfo.ReviewPackageInfo) entry.getValue()).type;
            ArrayList<String> ids1 = ((OnlineReviewPackageInfo.ReviewPackageInfo) entry.getValue()).selectedIds;
            practiceTypes.add(tabId);
            // 题包类型作题组的键：复习题入篮时按它定题型 (MathHomeworkBasket.createReviewEntries)
            homeworkService.setTabIds("" + tabId, ids1);
        }
        getArguments().putIntegerArrayList("practice_types", practiceTypes);
        getArguments().putString("subject_type", "0");
        getArguments().putString("homework_assign_type", homeworkQuestionType);
        getArguments().putBoolean("HOMEWORK_SHOW_MID_TERM_OR_FINAL_HEADER", true);

        if (getArguments().getString("range_name") != null) {
            getArguments().putString("range_name", getArguments().getString("range_name"));
        }
        PreviewAndEditQuestionFragment fragment = (PreviewAndEditQuestionFragment)
                Fragment.instantiate(getActivity(),
                        PreviewAndEditQuestionFragment.class.getName(),
                        getArguments());
        fragment.setOnQuestionDeleteListener(new PreviewAndEditQuestionFragment.OnQuestionDeleteListener() {
            @Override
            public void onQuestionsDeleted(List<String> deletedQuestions) {
                // Deletions made in the preview go back to the service, and the list is redrawn so
                // package counts reflect them.
                homeworkService.removeIds(deletedQuestions);
                reviewPackageAdapter.notifyDataSetChanged();
            }
        });
        showFragment(fragment);
    }

    class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);

        public GradeProvider() {
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            // Each book is listed twice, once per semester. Example: 3 books give 6 entries. A
            // null or empty source gives an empty list.
            List<BookItem> list = homeworkService.getBooksByGrade(subject);
            List<BookItem> targetList = new ArrayList<BookItem>();
            if (list != null && !list.isEmpty()) {
                for (BookItem b : list) {
                    targetList.add(new BookItem("上", b));
                    targetList.add(new BookItem("下", b));
                }
            }
            return targetList;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade,
                                              String term) {
            String where = "subject = ? AND grade = ?";
            String[] params = new String[]{subject, grade};
            // Reads the local book table by subject and grade; the term argument is not used in
            // the query.
            return bookTable.query(where, params, null);
        }

        @Override
        public BookItem getSelectedBook(String gradeId) {
            return homeworkService.getSelectedBook(gradeId);
        }
    }

    /**
     * bookItem must be non-null. Storing bookId and semester before loadDefaultData(1) is what
     * makes onProcess request this book.
     */
    protected void setSelectedBook(BookItem bookItem) {
        selectedBook = bookItem;
        textbookId = selectedBook.bookId;
        semester = selectedBook.semester;
        selectedGradeText.setText(bookItem.gradeName + " " + bookItem.semester);
        selectedBookText.setText("(" + bookItem.bookName + ")");
        loadDefaultData(1);
    }

    private void showOverLimitDialog() {
        // authenticationState 2 picks a different message text; both are formatted with
        // maxQuestionCount.
        String finalString = Utils.getCurrentUser().authenticationState == 2 ?
                String.format(getString(R.string.once_assign_work_out_certified), maxQuestionCount) :
                String.format(getString(R.string.once_assign_work_out), maxQuestionCount);
        DialogUtils.showMessageDialog(getContext(),
                "超出限制",
                "确定",
                null,
                finalString,
                new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog,
                                               int position) {
                        dialog.dismiss();
                    }
                }).show(this);
    }

    /**
     * 已选有题目时，退出前弹窗确认
     */
    @Override
    public void finish() {
        // The dialog is built on every call, but shown only when the branch below sees chosen
        // questions; button position 0 confirms and finishes.
        confirmDialog = DialogUtils.showMessageDialog(getActivity(),
                "退出后将清空已选习题<br/>确定退出？",
                "确定", "取消", "", new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int position) {
                        if (position == 0) {
                            SelectMidTermReviewPackageFragment.super.finish();
                        }
                        dialog.dismiss();
                    }
                });
        // The isShown check keeps a second dialog from stacking on one already visible; with
        // nothing chosen, the fragment finishes at once.
        if (homeworkService.getSelectedCount() > 0 && confirmDialog != null && !confirmDialog.isShown()) {
            confirmDialog.show(this);
        } else {
            SelectMidTermReviewPackageFragment.super.finish();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

        // Clearing the service selection here means the choices do not outlive this screen.
        // Removing the listener stops the service from calling views that no longer exist.
        homeworkService.clearSelection();
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }
}
