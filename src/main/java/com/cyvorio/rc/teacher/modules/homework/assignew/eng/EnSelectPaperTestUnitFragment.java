/*
 * Shows a screen for picking classes, a textbook and then a unit or paper from an expandable
 * section list, and opens a paper-test preview for the chosen entry. On view creation it reads
 * untransferred classes from the local database, marks which are selected and registers them with
 * the shared homeworkService. It then hooks paperTestSectionsListener so that load callbacks from
 * the service fill the list. A popup fed by GradeProvider lets the user switch books through
 * bookSelectListener. Tapping a child entry builds the fragment's arguments and opens
 * EnPaperTestPreviewFragment, and destroying the view resets the service and detaches every
 * listener set on it.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.EnSelectPaperTestUnitAdapter;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTermSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTestSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPhonicsSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnSelectPaperTestUnitFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{
    @AttachViewId(R.id.tv_title_bar_title)
    private TextView titleText;
    @AttachViewId(R.id.iv_title_bar_back)
    private ImageView backButton;
    @AttachViewId(R.id.tv_right_button)
    private TextView rightButton;
    @AttachViewId(R.id.ll_class)
    private View classLayout;
    @AttachViewId(R.id.rv_select_class)
    private RecyclerView classRecyclerView;
    @AttachViewId(R.id.unit_sections_list)
    private ExpandableListView sectionsList;

    /**
     * Injected by the framework under this service name; it holds the selected classes, the
     * selected book and the section loads shared by this screen and its popup.
     */
    @SystemService("com.knownbox.wb.teacher_assign_task_service")
    private HomeworkService homeworkService;

    private EnSelectPaperTestUnitAdapter sectionAdapter;

    /**
     * Rebuilt on each tap of the right button; it is dismissed in onDestroyViewImpl if it was ever
     * created.
     */
    private PopupWindow gradePopup;

    /**
     * Defaults to "2" but is overwritten from the arguments; a missing "subject_type" key makes it
     * null, and then the "2" checks below are false.
     */
    private String subjectType = "2";
    /**
     * Fixed at term 1 and passed to every getSelectedBook call; nothing shown here changes it.
     */
    private int termIndex = 1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        //初始化参数
        if(getArguments() != null){
            subjectType = getArguments().getString("subject_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_en_select_paper_test_unit,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleText.setText(R.string.select_type);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) rightButton, View.VISIBLE);
        rightButton.setTextColor(getResources().getColor(R.color.color_2488ff));
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
        rightButton.setCompoundDrawablePadding(UIUtils.dip2px(2));

        classRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Only classes with transfer_state "0" are loaded, and the same list objects are later
        // handed to EnClassAdapter, so the selected flags set below are what the adapter shows.
        List<ClassItem> classItemList = (List<ClassItem>)DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"},null);
        for(ClassItem classItem : classItemList){
            // Until the "preference_modified_class" flag is set, every class is marked selected; a
            // class already flagged selected is not added to the service again in this branch.
            if(!AppPreferences.getBoolean("preference_modified_class",false)) {
                if(!classItem.selected) {
                    classItem.selected = true;
                    homeworkService.addSelectedClass(classItem.classId);
                }
            }else{
                // Once classes have been modified, each class's own preference, keyed by its
                // classId and defaulting to true, decides both service membership and the selected
                // flag.
                if(AppPreferences.getBoolean(classItem.classId, true)){
                    homeworkService.addSelectedClass(classItem.classId);
                }
                classItem.selected = AppPreferences.getBoolean(classItem.classId, true);
            }
        }
        homeworkService.setOnLoadPaperTestSectionsListener(this.paperTestSectionsListener);
        homeworkService.setLoadEnabled(false);

        // May return null, in which case the button keeps its layout text and no current book is
        // set.
        BookItem selectedBook = homeworkService.getSelectedBook(subjectType,termIndex);
        if(selectedBook != null) {
            if(TextUtils.isEmpty(selectedBook.volume)) {
                // An empty volume is filled with "上" on the returned book object itself, so later
                // reads of this book see the filled value.
                selectedBook.volume = "上";
            }
            String bookName = getString(R.string.en_select_book_name, selectedBook.gradeName, selectedBook.volume, selectedBook.bookName);
            // Names of five or more characters are cut to four plus "...", so a seven-character
            // name becomes four characters and "..."; a four-character name stays whole.
            if(bookName.length() >= 5) bookName = bookName.substring(0, 4) + "...";
            rightButton.setText(bookName);
            if(TextUtils.equals("2", subjectType)) {
                homeworkService.setCurrentBook(selectedBook);
            }
        }
        EnClassAdapter enClassAdapter=new EnClassAdapter(getContext());
        enClassAdapter.setClasses(classItemList);
        classRecyclerView.setAdapter(enClassAdapter);
        // The guide runs once per user, because its per-user flag defaults to true and is written
        // false before the guide is shown.
        if(PreferencesController.getBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(),true)) {
            PreferencesController.putBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(),false);
            showClassGuide();

        }
        sectionAdapter = new EnSelectPaperTestUnitAdapter(getContext());
        sectionAdapter.setSectionSelectedListener(new EnSelectPaperTestUnitAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(String mGroupID, String mChildId) {
                // The book is read again at tap time, so a book switched through the popup is the
                // one passed to the preview.
                BookItem selectedBook = homeworkService.getSelectedBook(subjectType,termIndex);
                // The fragment's own argument bundle is extended and handed to the preview, so
                // "subject_type" and any other incoming keys are passed along.
                Bundle args = getArguments();
                args.putString("homework_type", String.valueOf(28));
                args.putString("homework_assign_type", String.valueOf(28));
                args.putInt("homework_paper_test_type", 1);
                args.putString("book_id", selectedBook.bookId);
                args.putString("volume", selectedBook.volume);
                // The group id becomes course_section_id and the child id becomes paper_id for the
                // preview.
                args.putString("course_section_id", mGroupID);
                args.putString("paper_id", mChildId);
                EnPaperTestPreviewFragment fragment = newFragment(getActivity(), EnPaperTestPreviewFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);

                // Runs after the arguments were updated, so the logged "type" is the "28" written
                // above.
                logSubjectStat();
            }
        });
        sectionsList.setAdapter(sectionAdapter);
    }

    private void logSubjectStat(){
        HashMap<String,String> map = new HashMap<>();
        map.put("subject", "2");
        // String concatenation turns a missing value into the text "null" rather than failing.
        map.put("type",""+getArguments().getString("homework_type"));
        map.put("checkType", "1");
        BoxLogUtils.logEventWithParams("hzxx004",map,false);
    }

    private void showEmptyView() {
        // The guard keeps repeated empty or failed loads from adding a second empty view to the
        // list's parent.
        if(sectionsList.getEmptyView() == null) {
            BoxEmptyView emptyView = new BoxEmptyView(getActivity());
            emptyView.showEmpty(R.drawable.icon_empty_default,
                    "题库建设中...", "很快将与您见面",
                    null, null);
            ((ViewGroup)sectionsList.getParent()).addView(emptyView);
            // Once registered, ExpandableListView switches to this view by itself whenever its
            // adapter has no items.
            sectionsList.setEmptyView(emptyView);
        }
    }
    /**
     * Registered on homeworkService during view creation and cleared in onDestroyViewImpl, so
     * these callbacks drive the list only while the view exists.
     */
    protected OnLoadPaperTestSectionsListener paperTestSectionsListener = new OnLoadPaperTestSectionsListener() {

        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.homeworkAssignChapterList);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> sections) {
            // On a null or empty result the adapter keeps whatever sections it had and the empty
            // view is added.
            if(sections != null && sections.size() > 0) {
                sectionAdapter.setSections(sections);
            }else {
                showEmptyView();
            }
            sectionsList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) sectionsList, View.VISIBLE);
            // refreshSections is called even for null input; findSelectedSectionIndex then yields
            // {0, 0}.
            refreshSections(sections);
            // The label is recomputed after each load with the same four-character truncation used
            // at start.
            BookItem selectedBook = homeworkService.getSelectedBook(subjectType, termIndex);
            String bookName = getString(R.string.en_select_book_name, selectedBook.gradeName, selectedBook.volume, selectedBook.bookName);
            if(bookName.length() >= 5) bookName = bookName.substring(0, 4) + "...";
            rightButton.setText(bookName);
            showContent();
        }

        @Override
        public void onLoadFailed(String error) {
            // Clears the loading state before the empty view replaces the list.
            showContent();
            showEmptyView();
        }
    };

    /**
     * Passed to the grade and book popup; it reacts only when the picked book differs from the
     * current one.
     */
    private SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem book) {
            BookItem previousBook = homeworkService.getSelectedBook(subjectType,termIndex);
            // A change of either bookId or volume counts as a new book, so picking the "下" entry
            // of the current book still resets the service.
            if (previousBook == null || !TextUtils.equals(previousBook.bookId, book.bookId) || !TextUtils.equals(previousBook.volume, book.volume)) {
                homeworkService.initialize();
                homeworkService.notifyCountChanged();
                if(TextUtils.equals("2", subjectType)) {
                    homeworkService.setCurrentBook(book);
                }
                ToastUtils.showShortToast(getContext(), "选择成功");
            }
            // The popup closes whether or not the book changed, and its dismiss listener restores
            // the down arrow.
            gradePopup.dismiss();
        }
    };

    /**
     * Every group is expanded first, so that the group selected afterwards is laid out and can be
     * scrolled to.
     */
    protected void refreshSections(List<OnlineSectionInfo.SectionInfo> sections) {
        // 展开所有的大章
        for (int i = 0; i < sectionAdapter.getGroupCount(); i++) {
            sectionsList.expandGroup(i);
        }
        sectionAdapter.notifyDataSetChanged();

        // 跳转至选中的章节
        int[] indexes = findSelectedSectionIndex(sections);

        // Only the group index is used; the second entry is ignored.
        int position = indexes[0];
        sectionsList.setSelectedGroup(position);
    }

    /**
     * Returns a two-element array that holds the same index twice; for sections selected at
     * positions 1 and 3 it returns {3, 3}, and with none selected or no sections it returns {0,
     * 0}.
     */
    private int[] findSelectedSectionIndex(List<OnlineSectionInfo.SectionInfo> sections) {
        int[] indexes = new int[2];
        if (sections == null || sections.isEmpty()) {
            return indexes;
        }

        // 从后往前查找最后一个选中的章节
        for (int i = sections.size() - 1; i >= 0; i--) {
            OnlineSectionInfo.SectionInfo section = sections.get(i);
            if (section.selected) {
                indexes[0] = i;
                indexes[1] = i;
                break;
            }
        }
        return indexes;
    }

    /**
     * Tears down shared service state before detaching: the book cache is cleared, the service is
     * reinitialized and reading infos are reloaded.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        homeworkService.clearBookCache();
        if (gradePopup != null)
            gradePopup.dismiss();
        homeworkService.notifyCountChanged();
        homeworkService.initialize();
        homeworkService.loadReadingInfos();
        // Every loader listener is nulled, including ones this screen never set, so the service
        // keeps no callback into this destroyed view.
        homeworkService.setNewSectionsListener((OnLoadSectionsListener) null);
        homeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
        homeworkService.setOnLoadPaperTestSectionsListener((OnLoadPaperTestSectionsListener) null);
        homeworkService.setOnLoadPaperTermSectionsListener((OnLoadPaperTermSectionsListener) null);
        homeworkService.setOnLoadPhonicsSectionsListener((OnLoadPhonicsSectionsListener) null);
        homeworkService.setPrimarySectionsListener((OnLoadSectionsListener) null);
        homeworkService.setThirdSectionsListener((OnLoadSectionsListener) null);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the VdsAgent instrumentation before it is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.tv_right_button:
                showGradePopup();
                break;
        }
    }
    public void showClassGuide() {

        // The 300 ms delay lets the class row be laid out before the guide measures classLayout as
        // its highlight target.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(classLayout)
                        .setAlpha(180)
                        .setHighTargetCorner(5)
                        .setHighTargetPadding(-10,0,-10,0)
                        .addComponent(new MathDailyClassGuideComponent("已为您选择所有班级"))
                        .show(getActivity());
            }
        },300);
    }
    private void showGradePopup() {
        // A new popup is built on every tap, with a fresh GradeProvider for book data and
        // bookSelectListener for picks.
        gradePopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType, new GradeProvider(), null, bookSelectListener, null);
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
            }
        });
        // The arrow flips up only when the popup is actually shown, and the dismiss listener flips
        // it back down.
        if(!gradePopup.isShowing()){
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up_new, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopup, rightButton);
        }
    }

    /**
     * Supplies book data to the grade and book popup, mixing service-held books with the local
     * BookTable.
     */
    private class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            // Each book from the service is split into a "上" entry and a "下" entry, in that order;
            // three books yield six entries, and a null or empty result yields an empty list.
            List<BookItem> allGradeBooks = homeworkService.getBooksByGrade(subject);
            List<BookItem> semesterBooks = new ArrayList<>();
            if(allGradeBooks != null && !allGradeBooks.isEmpty()) {
                for (BookItem book : allGradeBooks) {
                    BookItem topBook = new BookItem("上", book);
                    semesterBooks.add(topBook);
                    BookItem bottomBook = new BookItem("下", book);
                    semesterBooks.add(bottomBook);
                }
            }
            return semesterBooks;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String version) {
            // Reads straight from the local book table filtered by subject and grade.
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject,grade}, null);
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            // Uses the fragment's fixed termIndex, so the popup and this screen read the same
            // selected book.
            return homeworkService.getSelectedBook(subject,termIndex);
        }
    }
}
