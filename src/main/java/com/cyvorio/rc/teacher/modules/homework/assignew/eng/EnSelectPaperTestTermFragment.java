/*
 * Lets the teacher pick a test paper for an English homework. When the view is created, it marks
 * classes as selected in HomeworkService and asks the service to load paper term sections for the
 * selected book. The paperTermListener callback then fills the list. Tapping a paper writes the
 * book, section and paper ids into this fragment's arguments and opens EnPaperTestPreviewFragment.
 * The title-bar button opens a grade-and-book popup; choosing a different book or volume resets
 * the service and reloads the sections. onDestroyViewImpl resets the service's selections and
 * detaches the listeners registered on it.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.cyvorio.rc.teacher.modules.beans.OnlinePaperTermSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.adapter.BaseRecyclerAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.EnSelectPaperTestTermAdapter;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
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

/**
 * 英语-选择试卷
 */

public class EnSelectPaperTestTermFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @AttachViewId(R.id.iv_title_bar_back)
    private ImageView backView;
    @AttachViewId(R.id.tv_title_bar_title)
    private TextView titleView;
    @AttachViewId(R.id.tv_right_button)
    private TextView rightButton;
    @AttachViewId(R.id.ll_class)
    private View classLayout;
    @AttachViewId(R.id.rv_select_class)
    private RecyclerView classListView;
    @AttachViewId(R.id.term_sections_list)
    private RecyclerView sectionListView;
    @AttachViewId(R.id.tv_select_unit)
    private TextView unitView;
    /**
     * Holds the selected classes, the selected book and the loaded sections; this fragment
     * registers paperTermListener on it and resets its state when the view is destroyed.
     */
    @SystemService("com.knownbox.wb.teacher_assign_task_service")
    private HomeworkService homeworkService;

    /**
     * Keeps "2" only when the fragment has no arguments. Otherwise it becomes subject_type, which
     * is null if that key is absent, and then nothing loads because both load calls require "2".
     */
    private String mSubjectType = "2";
    /**
     * A fixed term passed to every getSelectedBook call on this screen; nothing here changes it.
     */
    private int mTerm = 1;

    /**
     * Read from homework_paper_test_type; passed to loadPaperTermSections, forwarded to the
     * preview screen and logged as checkType.
     */
    private int mPaperTestType;
    private EnSelectPaperTestTermAdapter adapter;
    /**
     * The last non-null term from a successful load; its sectionId becomes course_section_id when
     * a paper is tapped.
     */
    private OnlinePaperTermSectionInfo selectedInfo;

    /**
     * The most recent grade-and-book popup, kept so it can be dismissed after a book is chosen and
     * when the view is destroyed.
     */
    private PopupWindow popupWindow;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            mSubjectType = getArguments().getString("subject_type");
            mPaperTestType = getArguments().getInt("homework_paper_test_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.fragment_en_select_paper_test_unit, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleView.setText(R.string.select_type);
        unitView.setText("选择试卷");
        backView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(getResources().getColor(R.color.color_2488ff));
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
        rightButton.setCompoundDrawablePadding(UIUtils.dip2px(2.0F));

        // Only classes whose transfer_state is "0" are listed and can be selected.
        List<ClassItem> classes = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);
        for (ClassItem classItem : classes) {
            // Until the modified-class preference is true, every listed class is marked selected
            // and registered. After that, each class follows its own preference keyed by classId,
            // and a class with no stored value counts as selected.
            if (!AppPreferences.getBoolean("preference_modified_class", false)) {
                if (!classItem.isSelected) {
                    classItem.isSelected = true;
                    homeworkService.addSelectedClass(classItem.classId);
                }
            } else {
                classItem.isSelected = AppPreferences.getBoolean(classItem.classId, true);
                if (AppPreferences.getBoolean(classItem.classId, true)) {
                    homeworkService.addSelectedClass(classItem.classId);
                }
            }
        }

        homeworkService.setOnLoadPaperTermSectionsListener(paperTermListener);
        homeworkService.setEditable(false);
        BookItem bookItem = homeworkService.getSelectedBook(mSubjectType, mTerm);
        if (bookItem != null) {
            // An empty volume is replaced with 上 so the formatted book name always contains a
            // volume.
            if (TextUtils.isEmpty(bookItem.volume)) {
                bookItem.volume = "上";
            }
            String bookName = getString(R.string.en_select_book_name, bookItem.gradeName, bookItem.volume, bookItem.bookName);
            // Names of five or more characters keep their first four plus "...": a 6-character
            // name "ABCDEF" becomes "ABCD...", while a 4-character name is shown whole.
            if (bookName.length() >= 5) {
                bookName = bookName.substring(0, 4) + "...";
            }
            rightButton.setText(bookName);
            // Sections load only when the subject type equals "2"; otherwise the list stays empty
            // and the button only shows the book name.
            if (TextUtils.equals("2", mSubjectType)) {
                homeworkService.loadPaperTermSections(bookItem, mPaperTestType);
            }
        }

        classListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        EnClassAdapter classAdapter = new EnClassAdapter(getContext());
        classAdapter.setClasses(classes);
        classListView.setAdapter(classAdapter);

        // The flag is cleared before the guide is shown, so each user id sees the class guide once
        // while the stored preference lasts.
        if (PreferencesController.getBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), true)) {
            PreferencesController.putBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), false);
            showDailyClassGuide();
        }

        sectionListView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EnSelectPaperTestTermAdapter(getContext());
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(int pos, HashMap<String, String> itemData) {
                BookItem bookItem = homeworkService.getSelectedBook(mSubjectType, mTerm);
                Bundle arguments = getArguments();
                // The fragment's own arguments Bundle is changed in place and handed to the
                // preview, so the incoming keys such as subject_type travel with it.
                arguments.putString("homework_type", String.valueOf(28));
                arguments.putInt("homework_assign_type", 28);
                arguments.putInt("homework_paper_test_type", 1);
                arguments.putString("book_id", bookItem.bookId);
                arguments.putString("volume", bookItem.volume);
                // The adapter receives papers only in onLoadSuccess, which sets selectedInfo in
                // the same step, so any tappable paper has a section id available.
                arguments.putString("course_section_id", selectedInfo.sectionId);
                // This second put replaces the value written three lines above, so the preview
                // receives mPaperTestType.
                arguments.putInt("homework_paper_test_type", mPaperTestType);
                arguments.putString("paper_id", itemData.get("id"));
                EnPaperTestPreviewFragment fragment = BaseUIFragment.newFragment(getActivity(), EnPaperTestPreviewFragment.class);
                fragment.setArguments(arguments);
                showFragment(fragment);
                // Runs after the preview is shown; the logged type is read back from the arguments
                // just written, so it is "28".
                logHomeworkEvent();
            }
        });
        sectionListView.setAdapter(adapter);
    }

    /**
     * 布置作业日志
     */
    private void logHomeworkEvent() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("subject", "2");
        // Appending "" turns a missing homework_type into the text "null" instead of a null map
        // value.
        hashMap.put("type", getArguments().getString("homework_type") + "");
        hashMap.put("checkType", mPaperTestType + "");
        BoxLogUtils.logEventWithParams("hzxx004", hashMap, false);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Clears selections, counts and the section basket first, then sets each listener to null
        // so the service keeps no callback into this fragment's destroyed views.
        homeworkService.clearSelectionAll();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        homeworkService.notifyCountChanged();
        homeworkService.initialize();
        homeworkService.clearSectionBasket();
        homeworkService.setNewSectionsListener((OnLoadSectionsListener) null);
        homeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
        homeworkService.setOnLoadPaperTestSectionsListener((OnLoadPaperTestSectionsListener) null);
        homeworkService.setOnLoadPaperTermSectionsListener((OnLoadPaperTermSectionsListener) null);
        homeworkService.setOnLoadPhonicsSectionsListener((OnLoadPhonicsSectionsListener) null);
        homeworkService.setPrimarySectionsListener((OnLoadSectionsListener) null);
        homeworkService.setThirdSectionsListener((OnLoadSectionsListener) null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.tv_right_button:
                showSelectPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 显示班级选择引导
     */
    public void showDailyClassGuide() {
        // Waits 300 ms, then highlights classLayout with the guide component telling the teacher
        // that all classes were selected.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity())
                        .setTargetView(classLayout)
                        .setAlpha(180).setHighTargetCorner(5).setHighTargetPadding(-10, 0, -10, 0)
                        .addComponent(new MathDailyClassGuideComponent("已为您选择所有班级"));
                builder.show(getActivity());
            }
        }, 300L);
    }

    /**
     * Receives the results of loadPaperTermSections, started from onViewCreatedImpl and
     * onBookSelected, and drives the loading view, the paper list and the button text.
     */
    protected OnLoadPaperTermSectionsListener paperTermListener = new OnLoadPaperTermSectionsListener() {

        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_LOAD_PAPER_TERM);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(OnlinePaperTermSectionInfo term) {
            // A null term leaves the previous papers and selectedInfo in place, but the list is
            // still shown and the button text refreshed.
            if (term != null) {
                selectedInfo = term;
                adapter.setTerms(term.paperList);
            }

            sectionListView.setVisibility(View.VISIBLE);
            // Reads the selected book again and applies the same four-character truncation to the
            // button text.
            BookItem bookItem = homeworkService.getSelectedBook(mSubjectType, mTerm);
            String bookName = getString(R.string.en_select_book_name, bookItem.gradeName, bookItem.volume, bookItem.bookName);
            if (bookName.length() >= 5) {
                bookName = bookName.substring(0, 4) + "...";
            }
            rightButton.setText(bookName);

            showContent();
        }

        @Override
        public void onLoadFailed(String errorMsg) {
            // On failure the loading view is closed and the previous list stays as it was; the
            // message comes from the service.
            showContent();
            ToastUtils.showShortToast(getActivity(), errorMsg);
        }
    };

    /**
     * Supplies books to the grade-and-book popup, mixing service data with rows from the local
     * book table.
     */
    private class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            // Each book from the service is split into two entries, one per volume, in order. For
            // books A and B the result is A上, A下, B上, B下. A null or empty result gives an empty
            // list.
            List<BookItem> bookItems = homeworkService.getBooksByGrade(subject);
            List<BookItem> books = new ArrayList<>();
            if (bookItems != null && !bookItems.isEmpty()) {
                for (BookItem bookItem : bookItems) {
                    BookItem bookItemUp = new BookItem("上", bookItem);
                    BookItem bookItemDown = new BookItem("下", bookItem);
                    books.add(bookItemUp);
                    books.add(bookItemDown);
                }
            }
            return books;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String grades) {
            // Reads directly from the local book table by subject and grade.
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject, grade}, null);
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            // Uses the same fixed term as the rest of the screen so the popup can mark the current
            // book.
            return homeworkService.getSelectedBook(subject, mTerm);
        }
    }

    private void showSelectPopup() {
        // A new popup is built on every tap and replaces the field, so the listeners below apply
        // only to this instance.
        popupWindow = DialogUtils.showSelectGradeAndBookPopup(getActivity(),
                mSubjectType,
                new GradeProvider(),
                null,
                onBookSelectListener,
                null);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
            }
        });
        // The arrow points up while the popup is open; the dismiss listener restores the down
        // arrow however the popup closes.
        if (!popupWindow.isShowing()) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up_new, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), popupWindow, rightButton);
        }
    }

    /**
     * Called by the popup when a book is chosen.
     */
    private SelectGradeBookLayout.OnBookSelectListener onBookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem bookItem) {
            BookItem oldBook = homeworkService.getSelectedBook(mSubjectType, mTerm);
            // Reloading happens when there was no selected book, or when the book id or the volume
            // differs. Choosing A下 while A上 is selected reloads; choosing A上 again only closes the
            // popup.
            if (oldBook == null || !(TextUtils.equals(oldBook.bookId, bookItem.bookId)
                    && TextUtils.equals(oldBook.volume, bookItem.volume))) {
                // The service state is reset and the count change announced before the new
                // sections are requested, so earlier selections do not carry over to the new book.
                homeworkService.initialize();
                homeworkService.notifyCountChanged();
                if (TextUtils.equals("2", mSubjectType)) {
                    homeworkService.loadPaperTermSections(bookItem, mPaperTestType);
                }
                ToastUtils.showShortToast(getContext(), "选择成功");
            }
            // Runs whether or not the book changed, so the popup always closes after a choice.
            popupWindow.dismiss();
        }
    };
}
