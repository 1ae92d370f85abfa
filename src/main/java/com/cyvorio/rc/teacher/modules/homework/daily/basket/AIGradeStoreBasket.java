/*
 * Holds one shared list of books for AI grading and remembers the current user's chosen book in
 * preferences. Each incoming book is stored as two entries, built with the labels "上" and "下",
 * whether the books arrive as a list or as a JSON array. The JSON array is parsed and then sent
 * through the same path. findBooks filters the stored entries, and getSelectedBook matches them
 * against the saved book id and volume. Saved choices are keyed per user, so switching users
 * changes which selection is read.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ai批改
 */
public class AIGradeStoreBasket {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AIGradeStoreBasket instance;

    /**
     * The keys carry the id of the user logged in at each call.
     */
    private static String currentBookKey() {
        return "key_ai_selected_book036" + Utils.getCurrentUserId();
    }

    private static String currentVolumeKey() {
        return "key_ai_selected_volume036" + Utils.getCurrentUserId();
    }

    private ArrayList<BookItem> bookList = new ArrayList<>();

    private AIGradeStoreBasket() {

    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both saw null from each creating an instance.
     */
    public static AIGradeStoreBasket getInstance() {
        if (instance == null) {
            synchronized (AIGradeStoreBasket.class) {
                if (instance == null) {
                    instance = new AIGradeStoreBasket();
                }
            }
        }

        return instance;
    }

    /**
     * Replaces the whole list, and null or empty input leaves it empty. Books expand in input
     * order, so books A and B give four entries: A上, A下, B上, B下.
     */
    public void setBookList(List<BookItem> books) {
        bookList.clear();
        if (books != null && !books.isEmpty()) {
            for (BookItem book : books) {
                bookList.add(new BookItem("上", book));
                bookList.add(new BookItem("下", book));
            }
        }
    }

    /**
     * 书本列表的 JSON 数组，每项按 BookItem 的 JSON 格式读取
     */
    public void setBooks(String booksJson) {
        // If the string is not a valid JSON array, the error is printed and setBookList still runs
        // with an empty list, which clears the basket.
        List<BookItem> books = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(booksJson);
            for (int i = 0; i < array.length(); i++) {
                books.add(new BookItem(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setBookList(books);
    }

    /**
     * Returns the internal list itself, so changes made by a caller change the basket.
     */
    public List<BookItem> getBookList() {
        return bookList;
    }

    /**
     * Compares bookCode with each entry's volume field. TextUtils.equals treats two nulls as
     * equal. Only the first entry for each bookId is kept, in list order.
     */
    public List<BookItem> findBooks(String publisher, String bookCode) {
        List<BookItem> books = new ArrayList<>();
        Set<String> temp = new HashSet<>();
        for (BookItem item : bookList) {
            if (TextUtils.equals(item.publisher, publisher) && TextUtils.equals(item.volume, bookCode)) {
                if (!temp.contains(item.bookId)) {
                    books.add(item);
                    temp.add(item.bookId);
                }
            }
        }
        return books;
    }

    /**
     * The loop does not stop at a match, so when several entries match, the last one wins. With no
     * match it falls back to the first entry. It returns null only when the list is empty.
     */
    public BookItem getSelectedBook() {
        if (bookList.size() > 0) {
            String bookId = PreferencesController.getDefaultInstance().readString(currentBookKey());
            String volumeId = PreferencesController.getDefaultInstance().readString(currentVolumeKey());
            BookItem tempBook = null;
            for (int i = 0; i < bookList.size(); i++) {
                BookItem book = bookList.get(i);
                if (TextUtils.equals(bookId, book.bookId) && TextUtils.equals(volumeId, book.volume)) {
                    tempBook = book;
                }
            }
            if (tempBook == null) {
                tempBook = bookList.get(0);
            }
            return tempBook;
        } else {
            return null;
        }
    }

    /**
     * Writes both the id and the volume under the current user's keys, and book must be non-null.
     */
    public void saveSelectedBook(BookItem book) {
        PreferencesController.getDefaultInstance().storeString(currentBookKey(), book.bookId);
        PreferencesController.getDefaultInstance().storeString(currentVolumeKey(), book.volume);
    }
    /**
     * Clears only the in-memory list; the saved selection stays in preferences.
     */
    public void clearBookList(){
        bookList.clear();
    }

}
