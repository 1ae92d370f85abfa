/*
 * Maps book rows between the HOME_BOOK_TABLE SQLite table and BookItem objects, and answers
 * distinct-grade lookups over them. The base table drives creation and upgrades through
 * getCreateSql and onUpgrade, and converts rows through toContentValues and parseItem, which hand
 * off to buildValues and readBookItem. The three grade queries select only the grade and
 * grade_name columns, so readBookItem fills just those two fields for them. Each query returns
 * null when no database is available. If the query fails, it logs the error and returns the list
 * as filled so far.
 */
package com.cyvorio.rc.teacher.modules.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BookTable extends BaseTable {

    public BookTable(DataBaseHelper helper) {
        super("HOME_BOOK_TABLE", helper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion,newVersion);
        // Each block is gated on the schema version that introduced its columns. An upgrade from
        // version 11 runs all four blocks, while one from version 22 adds only edition_name and
        // version_name.
        if (oldVersion < 12) {
            addColumn(db, "subject", "varchar");
        }

        if (oldVersion < 16) {
            addColumn(db, "homework_type_des", "varchar");
        }

        if (oldVersion < 22) {
            addColumn(db, "is_legal", "integer");
        }

        if (oldVersion < 25) {
            addColumn(db, "edition_name", "varchar");
            addColumn(db, "version_name", "varchar");
        }
    }

    @Override
    public String getCreateSql() {
        // New installs get every column here directly, so this list must stay in step with the
        // columns onUpgrade adds; then both paths end with the same schema.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS HOME_BOOK_TABLE(");
        builder.append("_id integer primary key ,");
        builder.append("subject varchar,");
        builder.append("grade varchar,");
        builder.append("grade_name varchar,");
        builder.append("book_id varchar,");
        builder.append("is_legal integer,");
        builder.append("book_name varchar,");
        builder.append("homework_type_des varchar,");
        builder.append("edition_name varchar,");
        builder.append("version_name varchar");
        builder.append(")");
        return builder.toString();
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((BookItem) obj);
    }

    @Override
    public Object parseItem(Cursor cursor) {
        return readBookItem(cursor);
    }

    public BookItem readBookItem(Cursor cursor) {
        BookItem bookItem = new BookItem();
        bookItem.grade = cursor.getString(cursor.getColumnIndexOrThrow("grade"));
        bookItem.gradeName = cursor.getString(cursor.getColumnIndexOrThrow("grade_name"));
        // The grade queries return only grade and grade_name. A two-column cursor therefore skips
        // the rest, which getColumnIndexOrThrow would otherwise reject with an exception. A cursor
        // over all columns has more than two and reads every field.
        if (cursor.getColumnCount() > 2) {
            bookItem.bookId = cursor.getString(cursor.getColumnIndexOrThrow("book_id"));
            bookItem.bookName = cursor.getString(cursor.getColumnIndexOrThrow("book_name"));
            bookItem.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
            bookItem.homeworkTypeDes = cursor.getString(cursor.getColumnIndexOrThrow("homework_type_des"));
            bookItem.isLegal = cursor.getInt(cursor.getColumnIndexOrThrow("is_legal"));
            bookItem.editionName = cursor.getString(cursor.getColumnIndexOrThrow("edition_name"));
            bookItem.versionName = cursor.getString(cursor.getColumnIndexOrThrow("version_name"));
        }
        return bookItem;
    }

    public ContentValues buildValues(BookItem bookItem) {
        // _id is not written, so the integer primary key assigns a fresh one on insert.
        ContentValues values = new ContentValues();
        values.put("grade", bookItem.grade);
        values.put("grade_name", bookItem.gradeName);
        values.put("book_id", bookItem.bookId);
        values.put("book_name", bookItem.bookName);
        values.put("subject", bookItem.subject);
        values.put("homework_type_des", bookItem.homeworkTypeDes);
        values.put("is_legal", bookItem.isLegal);
        values.put("edition_name", bookItem.editionName);
        values.put("version_name", bookItem.versionName);
        return values;
    }

    public List<BookItem> queryGrades() {
        List<BookItem> lists = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return null;
            }
            // The list exists before the query runs, so a failure while reading returns the rows
            // read so far rather than null.
            lists = new ArrayList<>();
            // distinct collapses books that share a grade and grade name, so three books for the
            // same grade yield a single item.
            cursor = database.rawQuery("select distinct grade,grade_name from HOME_BOOK_TABLE", null);
            while (cursor.moveToNext()) {
                BookItem item = readBookItem(cursor);
                lists.add(item);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lists;
    }


    public List<BookItem> queryGradesBySubject(String subject) {
        List<BookItem> lists = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return null;
            }
            lists = new ArrayList<>();
            // Rows with a NULL subject never equal the bound value, so they are never returned
            // here.
            cursor = database.rawQuery("select distinct grade,grade_name from HOME_BOOK_TABLE where subject = ?", new String[]{subject});
            while (cursor.moveToNext()) {
                BookItem item = readBookItem(cursor);
                lists.add(item);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lists;
    }

    public void clearAll() {
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return;
            }
            // Removes every row but keeps the table. Failures are logged and swallowed, so callers
            // cannot tell whether it succeeded.
            database.execSQL("delete from HOME_BOOK_TABLE");
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        }
    }

    /**
     * 查询哪些年级有这类的学习资源
     *
     * @param homeworkType 作业资源类型
     * @param subject      科目区分
     */
    public List<BookItem> queryGradesByTypeAndSubject(String subject, String homeworkType) {
        List<BookItem> lists = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return null;
            }
            lists = new ArrayList<>();
            // Parameters bind in SQL order, homework type then subject, which is the reverse of
            // the method's argument order.
            cursor = database.rawQuery("select distinct grade,grade_name from HOME_BOOK_TABLE where homework_type_des = ? AND subject = ?", new String[]{homeworkType, subject});
            while (cursor.moveToNext()) {
                BookItem item = readBookItem(cursor);
                lists.add(item);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lists;
    }
}
