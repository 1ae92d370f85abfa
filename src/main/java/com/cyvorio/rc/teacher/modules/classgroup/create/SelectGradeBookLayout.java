/*
 * Shows two linked single-choice lists, grades and the books of the checked grade, and reports
 * which book the user picks. `setSubject` or `setDataProvider` runs `loadBooks`. That method finds
 * its child lists by id, sizes them, fills the grade list from the `DataProvider` and checks the
 * grade of the provider's selected book. It then calls `updateBookList` to load that grade's books
 * and highlight the selected one. One click listener serves both lists: a grade click reloads the
 * books and notifies `OnGradeSelectedListener`, and a book click fills in the book's `subGrade`
 * and term, notifies `OnBookSelectListener` and logs an analytics event.
 */
package com.cyvorio.rc.teacher.modules.classgroup.create;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.services.assign.GradeBookService;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 選擇年級、課本的組合Layout
 */
public class SelectGradeBookLayout extends LinearLayout {

    /**
     * Set to "0" when `setSubject` receives null, then passed to every provider call; it is also
     * recorded in the analytics event.
     */
    private String subject;
    /**
     * The grade row checked when `updateBookList` last ran. Book clicks read its `subGrade` and
     * `volume`, so it must be set before any book can be clicked.
     */
    private BookItem selectedGrade;
    private ListView gradeListView;
    private GradeListAdapter gradeAdapter;
    private ListView bookListView;
    private BookListAdapter bookAdapter;
    private View emptyView;

    /**
     * Used unless `setDataProvider` replaces it; it takes the application context, not the view's.
     */
    private DataProvider dataProvider = new DefaultDataProvider(App.getAppContext());

    /**
     * Supplies the rows of both lists. The grade list is built from `getBooksBySubject`, whose
     * items act as grade rows carrying grade, `subGrade` and `gradeName`. `getBooksByGrade` fills
     * the book list for one row, and `getSelectedBook` gives the book to preselect.
     */
    public interface DataProvider {
        List<BookItem> getBooksByGrade(String subject, String grade, String subGrade);

        List<BookItem> getBooksBySubject(String subject);

        BookItem getSelectedBook(String subject);
    }

    private OnBookSelectListener bookSelectListener;
    private OnGradeSelectedListener gradeSelectedListener;

    /**
     * Receives the clicked book after its `subGrade` and term fields have been overwritten from
     * the selected grade row.
     */
    public interface OnBookSelectListener {
        void onBookSelected(BookItem itemBean);
    }

    /**
     * Called after a grade click, once the book list has already been reloaded for the new grade.
     */
    public interface OnGradeSelectedListener {
        void onGradeSelected();
    }

    public SelectGradeBookLayout(Context context) {
        super(context);
        init();
    }

    public SelectGradeBookLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(isInEditMode()){
            return;
        }
    }

    /**
     * Each call rebuilds both lists for the new subject, so it must run after the child views
     * exist.
     */
    public void setSubject(String subject) {
        this.subject = (subject == null ? "0" : subject);
        loadBooks();
    }

    /**
     * Looks up the child lists by id on every call and creates new adapters, so earlier list state
     * is discarded. The views `book_listview` and `grade_listview` must be present, or the calls
     * on them fail.
     */
    private void loadBooks() {
        bookListView = (ListView) findViewById(R.id.book_listview);
        emptyView = findViewById(R.id.book_empty_view);
        bookListView.setOnItemClickListener(itemClickListener);
        bookListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bookAdapter = new BookListAdapter(getContext());
        bookListView.setAdapter(bookAdapter);

        List<BookItem> grades = dataProvider.getBooksBySubject(subject);
        gradeListView = (ListView) findViewById(R.id.grade_listview);
        ViewGroup.LayoutParams lpbooklist = bookListView.getLayoutParams();
        ViewGroup.LayoutParams lpgradelist = gradeListView.getLayoutParams();
        // Both lists share one height. For example, with a row height of 40px, six or fewer grades
        // give 240px, and more give (int)(6.5*40) = 260px, so half of a seventh row shows.
        int draHeight = getResources().getDimensionPixelSize(R.dimen.select_grade_height);
        if (grades.size() <= 6) {
            lpbooklist.height = 6 * draHeight;
            lpgradelist.height = 6 * draHeight;
        } else {
            lpbooklist.height = (int) (6.5 * draHeight);
            lpgradelist.height = (int) (6.5 * draHeight);
        }
        // The empty view gets the same height, so swapping it with the book list keeps the layout
        // height steady.
        if (emptyView != null) {
            ViewGroup.LayoutParams publicLayoutParams = emptyView.getLayoutParams();
            if (grades.size() <= 6) {
                publicLayoutParams.height = 6 * draHeight;
            } else {
                publicLayoutParams.height = (int) (6.5 * draHeight);
            }
        }
        gradeListView.setOnItemClickListener(itemClickListener);
        gradeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        gradeAdapter = new GradeListAdapter(getContext());
        gradeAdapter.setItems(grades);
        gradeListView.setAdapter(gradeAdapter);

        // A row matches when its grade equals the selected book's grade and it either has no
        // `subGrade` or has the same one. For example, with a book at grade "3", `subGrade` "B"
        // and rows (3,A),(3,B), position 1 is checked. A row (3,"") would match first. With no
        // match, row 0 stays checked.
        BookItem bookItem = dataProvider.getSelectedBook(subject);
        int checkedPosition = 0;
        if (bookItem != null && grades != null) {
            for (int i = 0; i < grades.size(); i++) {
                BookItem pos = grades.get(i);
                if (TextUtils.equals(bookItem.grade, pos.grade)) {
                    if (TextUtils.isEmpty(pos.subGrade) || TextUtils.equals(bookItem.subGrade, pos.subGrade)) {
                        checkedPosition = i;
                        break;
                    }
                }
            }
        }
        // Must come before `updateBookList`, which reads the checked position to pick the grade.
        gradeListView.setItemChecked(checkedPosition, true);

        updateBookList();
    }

    /**
     * Reloads the books for the checked grade row, and preselects and highlights the provider's
     * selected book when it belongs to that row.
     */
    private void updateBookList() {
        // Redraws the grade rows so the check icon and colours follow the new checked position.
        gradeAdapter.notifyDataSetChanged();
        int checkedPosition = gradeListView.getCheckedItemPosition();
        selectedGrade = gradeAdapter.getItem(checkedPosition);

        // Stops when no grade item is found for the checked position, leaving the book list
        // unchanged.
        if (selectedGrade == null) {
            return;
        }
        List<BookItem> books = dataProvider.getBooksByGrade(subject, selectedGrade.grade, selectedGrade.subGrade);
        // Clears the previous highlight first, so a book from the previous grade is not kept when
        // no match is found.
        bookAdapter.setSelectedBook(null);
        BookItem bookItem = dataProvider.getSelectedBook(subject);
        // Matches by `bookId`. When the grade row has a `subGrade`, the selected book's `subGrade`
        // must also equal it.
        if (bookItem != null && books != null) {
            for (int i = 0; i < books.size(); i++) {
                BookItem pos = books.get(i);
                if (TextUtils.equals(bookItem.bookId, pos.bookId)) {
                    if (TextUtils.isEmpty(selectedGrade.subGrade) || TextUtils.equals(bookItem.subGrade, selectedGrade.subGrade)) {
                        bookAdapter.setSelectedBook(pos);
                        break;
                    }
                }
            }
        }
        bookAdapter.setItems(books);
        // A null or empty book list hides the list and shows the empty view if the layout has one.
        // Each visibility change is also reported to `VdsAgent`.
        if (books == null || books.size() == 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
            }
            bookListView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bookListView, View.GONE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyView, View.GONE);
            }
            bookListView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bookListView, View.VISIBLE);
        }

    }

    /**
     * Shared by both lists and told apart by the `parent` argument. In single-choice mode the
     * `ListView` updates its checked item before this runs, so `updateBookList` sees the clicked
     * grade.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if (parent == gradeListView) {
                updateBookList();
                if (gradeSelectedListener != null) {
                    gradeSelectedListener.onGradeSelected();
                }
            }
            if (parent == bookListView) {
                if (bookSelectListener != null) {
                    BookItem bookItem = bookAdapter.getItem(position);
                    // The clicked item is changed in place to carry the current grade row's
                    // subGrade and term (上/下, the volume the sections load) before it goes to the listener;
                    // grade rows without a term (the default provider's) keep the selected book's term.
                    bookItem.subGrade = selectedGrade.subGrade;
                    // The term, volume and semester fields all take the grade row's volume. When
                    // that is null they take the default book's volume, and when there is no
                    // default book they keep the item's own.
                    BookItem defaultBook = dataProvider.getSelectedBook(subject);
                    bookItem.term = bookItem.volume = bookItem.semester = selectedGrade.volume != null
                            ? selectedGrade.volume : defaultBook != null ? defaultBook.volume : bookItem.volume;
                    bookSelectListener.onBookSelected(bookItem);

                    // umeng 数据统计
                    HashMap<String, String> event = new HashMap<String, String>();
                    // The book key joins `bookName` and `bookId` with no separator.
                    event.put("subject", subject);
                    event.put("grade", bookItem.grade);
                    event.put("book", bookItem.bookName + bookItem.bookId);
                    UmengUtils.logEvent(UmengUtils.homeworkAssignSelectBook, event);
                }
            }
        }
    };

    public void setOnBookSelectListener(OnBookSelectListener l) {
        this.bookSelectListener = l;
    }

    public void setOnGradeSelectedListener(OnGradeSelectedListener l) {
        this.gradeSelectedListener = l;
    }

    /**
     * A null provider is ignored. Otherwise both lists are rebuilt from the new source.
     */
    public void setDataProvider(DataProvider provider) {
        if (provider == null) {
            return;
        }
        this.dataProvider = provider;
        loadBooks();
    }

    /**
     * A checked row shows the left icon, blue text on white and a full-width divider. An unchecked
     * row hides the icon with `INVISIBLE`, so its space is kept, and shows grey text on a grey
     * background with a divider inset by 15dp on each side.
     */
    private class GradeListAdapter extends SingleTypeAdapter<BookItem> {

        public GradeListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.layout_select_gradelist_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.gradelist_gradename_text);
                holder.leftIcon = convertView.findViewById(R.id.left_icon);
                holder.divider = convertView.findViewById(R.id.divider_bottom);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            BookItem entity = (BookItem) getItem(position);
            if (entity.gradeName != null) {
                holder.nameText.setText(entity.gradeName);

            }

            // The state is read from the `ListView` rather than the data, so rows only update when
            // the list redraws, for example after `notifyDataSetChanged` in `updateBookList`.
            boolean isChecked = gradeListView.isItemChecked(position);
            int visibility = isChecked ? View.VISIBLE : View.INVISIBLE;
            holder.leftIcon.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(holder.leftIcon, visibility);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            if (isChecked) {
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                holder.nameText.setTextColor(getResources().getColor(R.color.color_2488ff));
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                lp.rightMargin = lp.leftMargin = UIUtils.dip2px(15);
                holder.nameText.setTextColor(getResources().getColor(R.color.color_8f969e));
                convertView.setBackgroundColor(getResources().getColor(R.color.color_f6f6f8));
            }
            holder.divider.setLayoutParams(lp);
            return convertView;
        }

        class Holder {
            TextView nameText;
            View leftIcon;
            View divider;
        }
    }

    private class BookListAdapter extends SingleTypeAdapter<BookItem> {

        /**
         * Set through `setSelectedBook` before `setItems`, so the next redraw highlights the
         * matching row.
         */
        private BookItem selectedBook;

        public BookListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.layout_select_booklist_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.layout_select_booklist_item_text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            BookItem entity = (BookItem) getItem(position);
            if (entity.bookName != null) {
                holder.nameText.setText(entity.bookName);
            }
            // The default colour is reset on every bind because row views are recycled.
            holder.nameText.setTextColor(context.getResources().getColor(R.color.color_6a6d72));
            if (selectedBook != null) {
                // Highlights only when grade, `bookId` and `subGrade` all equal the selected
                // book's.
                if (TextUtils.equals(selectedBook.grade, entity.grade) && TextUtils.equals(selectedBook.bookId, entity.bookId)
                        && TextUtils.equals(selectedBook.subGrade, entity.subGrade)) {
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.color_2488ff));
                }
            }

            return convertView;
        }

        public void setSelectedBook(BookItem selectedBook) {
            this.selectedBook = selectedBook;
        }

        class Holder {
            TextView nameText;
        }

    }

    /**
     * Gets grade rows and the default book from `GradeBookService`, and books from the local
     * `BookTable` filtered by subject and grade.
     */
    class DefaultDataProvider implements DataProvider {

        private BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);

        private GradeBookService gradeBookService;

        public DefaultDataProvider(Context context) {
            // The service is looked up by a custom name through `getSystemService` and cast to
            // `HomeworkService`.
            gradeBookService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            return gradeBookService.getBooksByGrade(subject);
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String subGrade) {
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject, grade},
                    null);
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            return gradeBookService.getDefaultBook(subject);
        }

    }

}
