/*
 * Keeps the local book table in step with the server and tracks which book is selected for each
 * homework type and user. A selection is stored in preferences under keys built from a prefix, the
 * type or subject, and the current user id. The getters read those keys, look the id up in
 * BookTable, fall back to a default grade row, and cache the result in currentBook. The update
 * methods write the keys and notify selectObservable. A second key set, with "1" placed after the
 * prefix and cached in typeBookMap, serves getBookByCode and updateBookTitle. Table writes in
 * insertBooks, setSyncEnabled and saveBooks run on new threads and return before they finish.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.text.TextUtils;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.Observable;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GradeBookServiceImpl implements GradeBookService {

    /**
     * Last book returned or selected; each getter and update method overwrites it, and
     * clearBookCache clears it.
     */
    private BookItem currentBook;
    /**
     * Notified with the book whenever deleteBook or updateBookStatus stores a selection.
     */
    private Observable<BookItem> selectObservable = new Observable<BookItem>();

    /**
     * Set to 1 by getDefaultBook, getBookById and deleteBook, and to the caller's index by getBook
     * and updateBookStatus; nothing in this class reads it.
     */
    public int selectType;
    /**
     * Replaced with the server's list only after a successful download in setSyncEnabled, and
     * written from that background thread.
     */
    public ArrayList<String> onlineHomeworkTypes = new ArrayList<>();
    //对各个题型选中的教材进行保存
    private HashMap<String, BookItem> typeBookMap = new HashMap<String, BookItem>();

    /**
     * Reads the whole book table synchronously; setSyncEnabled uses it to decide whether a
     * download is needed.
     */
    public List<BookItem> getAllBooks() {
        return DataBaseManager.getInstance().getTable(BookTable.class).queryAll();
    }

    @Override
    public void insertBooks(final List<BookItem> booklist) {
        // On a separate thread, deletes every row (null selection) and then inserts the new list,
        // so a read made right after this call may still see the old rows or an empty table.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
                bookTable.delete(null, null);
                bookTable.insertAll(booklist);
            }
        }).start();
    }

    @Override
    public List<BookItem> getBooksByGrade(String subject) {
        BookTable table = DataBaseManager.getInstance().getTable(BookTable.class);
        // The argument is passed as the subject to queryGradesBySubject; BookTable does the
        // grouping by grade.
        return table.queryGradesBySubject(subject);
    }

    @Override
    public void setSyncEnabled(boolean forceSync) {
        final List<BookItem> booklist = getAllBooks();
        // Downloads only when forced or when the table has no rows (null or empty); with books
        // present and forceSync false, nothing happens.
        if (forceSync || booklist == null || booklist.isEmpty()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String url = OnlineServices.getBookListUrl();
                    DataAcquirer<OnlineBookInfo> acquirer = new DataAcquirer<OnlineBookInfo>();
                    OnlineBookInfo result = acquirer.get(url, new OnlineBookInfo());
                    // If the response is not available, the table and onlineHomeworkTypes stay as
                    // they were.
                    if (result.isAvailable()) {
                        onlineHomeworkTypes = result.homeworkTypes;
                        // A failure while replacing rows is printed and swallowed, so the caller
                        // is never told.
                        try {
                            BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
                            bookTable.delete(null, null);
                            bookTable.insertAll(result.bookItems);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public BookItem getDefaultBook(String homeworkType) {
        selectType = 1;
        BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        // Keys join the prefix, the homework type and the current user id, matching what
        // deleteBook and updateBookStatus write with the book's subject; e.g. type "0" and user id
        // 42 read "key_selected_book_id042".
        String bookId = PreferencesController.getDefaultInstance().getString("key_selected_book_id" + homeworkType + Utils.getCurrentUserId());
        String volume = PreferencesController.getDefaultInstance().getString("volume" + homeworkType + Utils.getCurrentUserId());
        // The cached book is reset first, so a missing stored id or row chooses the first-grade default below.
        currentBook = null;
        if (!TextUtils.isEmpty(bookId)) {
            List<BookItem> list = bookTable.query("book_id = ?", new String[]{bookId}, null);
            if (list != null && !list.isEmpty()) {
                currentBook = list.get(0);
                // The stored volume is copied into both term and volume of the queried row,
                // overriding whatever the table held.
                currentBook.term = currentBook.volume = volume;
            }
        } else {
            currentBook = null;
        }
        if (currentBook == null) {
            // Fallback is the first FirstGrade row for this subject; if there is none, the method
            // returns null.
            List<BookItem> list = bookTable.query("grade = ? AND subject = ?", new String[]{"FirstGrade", homeworkType}, null);
            if (list != null && !list.isEmpty()) {
                currentBook = list.get(0);
                // The default volume is 上 only for homework type "0"; for any other type it is
                // empty.
                currentBook.volume = TextUtils.equals("0", homeworkType) ? "上" : "";
            }
        }
        return currentBook;
    }

    @Override
    public BookItem getBookById(String homeworkType) {
        selectType = 1;
        BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        String bookId = PreferencesController.getDefaultInstance().getString("key_selected_book_id" + homeworkType + Utils.getCurrentUserId());
        String volume = PreferencesController.getDefaultInstance().getString("volume" + homeworkType + Utils.getCurrentUserId());
        // Unlike getDefaultBook, books whose grade name is 一年级, 二年级 or 六年级 are dropped here and
        // replaced by a default. The cached book is reset first, so a missing row also gets one.
        currentBook = null;
        if (!TextUtils.isEmpty(bookId)) {
            List<BookItem> list = bookTable.query("book_id = ?", new String[]{bookId}, null);
            if (list != null && !list.isEmpty()) {
                currentBook = list.get(0);
                currentBook.term = currentBook.volume = volume;

                // 一、二、六年级的教材不可用，改用默认教材
                if (TextUtils.equals("一年级", currentBook.gradeName)
                        || TextUtils.equals("二年级", currentBook.gradeName)
                        || TextUtils.equals("六年级", currentBook.gradeName)) {
                    currentBook = null;
                }
            }
        } else {
            currentBook = null;
        }
        if (currentBook == null) {
            // Fallback tries ThirdGrade, then FourthGrade, then FifthGrade rows for this subject,
            // taking the first row of the first grade that has any; it returns null if all three
            // are empty.
            List<BookItem> list = bookTable.query("grade = ? AND subject = ?", new String[]{"ThirdGrade", homeworkType}, null);
            if (list != null && !list.isEmpty()) {
                currentBook = list.get(0);
                currentBook.volume = TextUtils.equals("0", homeworkType) ? "上" : "";
            } else {
                list = bookTable.query("grade = ? AND subject = ?", new String[]{"FourthGrade", homeworkType}, null);
                if (list != null && !list.isEmpty()) {
                    currentBook = list.get(0);
                    currentBook.volume = TextUtils.equals("0", homeworkType) ? "上" : "";
                } else {
                    list = bookTable.query("grade = ? AND subject = ?", new String[]{"FifthGrade", homeworkType}, null);
                    if (list != null && !list.isEmpty()) {
                        currentBook = list.get(0);
                        currentBook.volume = TextUtils.equals("0", homeworkType) ? "上" : "";
                    }
                }
            }
        }
        return currentBook;
    }

    @Override
    public void deleteBook(BookItem bookItem) {
        selectType = 1;
        currentBook = bookItem;
        // Stores the book as the current selection under its subject and notifies observers, as
        // updateBookStatus does, but with selectType fixed at 1.
        PreferencesController.getDefaultInstance().putString("key_selected_book_id" + bookItem.subject + Utils.getCurrentUserId(), bookItem.bookId);
        PreferencesController.getDefaultInstance().putString("volume" + bookItem.subject + Utils.getCurrentUserId(), bookItem.volume);
        selectObservable.notifyObservers(bookItem);
    }

    @Override
    public BookItem getBook(String homeworkType, int defaultIndex) {
        BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        List<BookItem> list;
        // Here selectType comes from the caller; the lookup that follows matches getDefaultBook.
        selectType = defaultIndex;
        String key = "key_selected_book_id" + homeworkType + Utils.getCurrentUserId();
        String key2 = "volume" + homeworkType + Utils.getCurrentUserId();
        String bookId = PreferencesController.getDefaultInstance().getString(key);
        String volume = PreferencesController.getDefaultInstance().getString(key2);
        // The cached book is cleared first, so with no stored id, or no row for it, the
        // first-grade default below is chosen.
        currentBook = null;
        if (!TextUtils.isEmpty(bookId)) {
            list = bookTable.query("book_id = ?", new String[]{bookId}, null);
            if (list != null && !list.isEmpty()) {
                currentBook = list.get(0);
                currentBook.term = currentBook.volume = volume;
            }
        }
        if (currentBook == null) {
            list = bookTable.query("grade = ? AND subject = ?", new String[]{"FirstGrade", homeworkType}, null);
            if (list != null && !list.isEmpty()) {
                currentBook = list.get(0);
                currentBook.volume = TextUtils.equals("0", homeworkType) ? "上" : "";
            }
        }
        return currentBook;
    }

    @Override
    public void updateBookStatus(BookItem bookItem, int defaultIndex) {
        currentBook = bookItem;
        selectType = defaultIndex;
        // Keys use the book's subject, so a later getDefaultBook, getBook or getBookById call with
        // that subject as the homework type finds this book.
        String key = "key_selected_book_id" + bookItem.subject + Utils.getCurrentUserId();
        String key2 = "volume" + bookItem.subject + Utils.getCurrentUserId();
        PreferencesController.getDefaultInstance().putString(key, bookItem.bookId);
        PreferencesController.getDefaultInstance().putString(key2, bookItem.volume);
        selectObservable.notifyObservers(bookItem);
    }

    @Override
    public void clearBookCache() {
        // Drops only the single cached book; stored preferences and typeBookMap are left as they
        // are.
        currentBook = null;
    }

    @Override
    public void refreshBooks() {
        // Replaces the per-type cache, so the next getBookByCode call queries the table again
        // instead of returning the cached book.
        typeBookMap = new HashMap<String, BookItem>();
    }

    @Override
    public BookItem getBookByCode(String homeworkType) {
        BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        List<BookItem> list;
        // The character '1' is appended after the prefix, giving keys such as
        // "key_selected_book_id1" + type + user id; updateBookTitle writes these when the book's
        // subject is "1".
        String key = "key_selected_book_id" + '1' + homeworkType + Utils.getCurrentUserId();
        String key2 = "volume" + '1' + homeworkType + Utils.getCurrentUserId();
        String bookId = PreferencesController.getDefaultInstance().getString(key);
        String volume = PreferencesController.getDefaultInstance().getString(key2);
        if (!TextUtils.isEmpty(bookId)) {
            // A match needs both the stored id and this homework type in homework_type_des, and it
            // replaces the cached entry; with no match, an earlier cached book for this type is
            // returned unchanged.
            list = bookTable.query("book_id = ? AND homework_type_des = ?", new String[]{bookId, homeworkType}, null);
            if (list != null && !list.isEmpty()) {
                BookItem bookItem = list.get(0);
                bookItem.volume = volume;
                typeBookMap.put(homeworkType, list.get(0));
            }
        }
        // Falls back only when nothing is cached, taking the first row with subject "1" for this
        // type and emptying its volume; returns null if there is none.
        if (typeBookMap.get(homeworkType) == null) {
            list = bookTable.query("subject = ? AND homework_type_des = ?", new String[]{'1' + "", homeworkType}, null);
            if (list != null && !list.isEmpty()) {
                BookItem bookItem = list.get(0);
                bookItem.volume = "";
                typeBookMap.put(homeworkType, list.get(0));
            }
        }
        return typeBookMap.get(homeworkType);
    }

    @Override
    public void updateBookTitle(BookItem bookItem, String subject) {
        // Caches the book for the type passed as subject, then persists its id and volume under
        // keys built from the book's own subject and that type.
        typeBookMap.put(subject, bookItem);
        String key = "key_selected_book_id" + bookItem.subject + subject + Utils.getCurrentUserId();
        String key2 = "volume" + bookItem.subject + subject + Utils.getCurrentUserId();
        PreferencesController.getDefaultInstance().putString(key, bookItem.bookId);
        PreferencesController.getDefaultInstance().putString(key2, bookItem.volume);
    }

    @Override
    public List<BookItem> queryBooks(String homeworkType) {
        BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        // Queries with subject "1", the same subject getBookByCode falls back to.
        List<BookItem> list = bookTable.queryGradesByTypeAndSubject('1' + "", homeworkType);
        return list;
    }

    @Override
    public void saveBooks(final List<BookItem> booklist, final String homeworkType) {
        // On a new thread, replaces only the rows of this homework type and leaves other types'
        // books in place; like insertBooks, it returns before the write finishes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
                bookTable.delete("homework_type_des = ?", new String[]{homeworkType});
                bookTable.insertAll(booklist);
            }
        }).start();
    }

}
