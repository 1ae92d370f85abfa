/*
 * Gives generic row access to one table. Subclasses supply the create statement and the
 * conversions between rows and items, and the insert, update, delete and query methods look up the
 * database and the table name on each call. Each conversion is a chain of overridable methods that
 * ends in a stub returning null, so a subclass may override any link. The database comes from the
 * helper given to the constructor or, when there is none, from DataBaseManager's current helper.
 * The read and write methods return -1, 0 or an empty list when no database is available.
 */
package com.solsabex.framework.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据表基类。子类给出建表语句、行与对象的转换（每组同义的方法覆盖其中一个即可），
 * 表名取自建表语句。getCreateSql()、onUpgrade(db,old,new)、parseItem(Cursor)、toContentValues(Object)、addColumn(db,column,type) 为 DataBaseHelper 所调。
 */
public class BaseTable<T> {

    private DataBaseHelper helper;
    private String tableName;

    public BaseTable() {
    }

    public BaseTable(DataBaseHelper helper) {
        this.helper = helper;
    }

    public BaseTable(String tableName, DataBaseHelper helper) {
        this.tableName = tableName;
        this.helper = helper;
    }

    /** 建表语句 */
    public String getCreateSql() {
        // Chain getCreateSql -> createTableSql. createTableSql returns null by default, so
        // getTableName yields null unless a name was passed in or one of these is overridden.
        return createTableSql();
    }

    public String createTableSql() {
        return null;
    }

    /** 升级 */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 行转对象 */
    public T parseItem(Cursor cursor) {
        // Chain parseItem -> createItem -> fromCursor -> readItem. readItem returns null by
        // default, and query drops null items, so a subclass that overrides none of them gets
        // empty lists.
        return createItem(cursor);
    }

    public T createItem(Cursor cursor) {
        return fromCursor(cursor);
    }

    public T fromCursor(Cursor cursor) {
        return readItem(cursor);
    }

    public T readItem(Cursor cursor) {
        return null;
    }

    /** 对象转行 */
    public ContentValues toContentValues(T item) {
        // Chain toContentValues -> getContentValues -> toValues; toValues returns null by default.
        return getContentValues(item);
    }

    public ContentValues getContentValues(T item) {
        return toValues(item);
    }

    public ContentValues toValues(T item) {
        return null;
    }

    public SQLiteDatabase getDatabase() {
        // The manager's helper is looked up on each call, so a table built without a helper always
        // follows the helper DataBaseManager holds at that moment.
        DataBaseHelper dbh = helper != null ? helper : DataBaseManager.getInstance().getDbHelper();
        return dbh == null ? null : dbh.getDatabase();
    }

    /** 表名：构造时给出的，或建表语句中的 */
    public String getTableName() {
        if (tableName != null) {
            return tableName;
        }
        String sql = getCreateSql();
        if (sql == null) {
            return null;
        }
        // Keywords are searched in an uppercase copy so they match in any case, but the name is
        // cut from the original text and keeps its case.
        String upper = sql.toUpperCase(Locale.US);
        int start = upper.indexOf("TABLE") + 5;
        // Skipping the clause keeps IF NOT EXISTS out of the name. Example: for CREATE TABLE IF
        // NOT EXISTS FOO(_id integer), start moves past EXISTS and end stops at the first
        // parenthesis, which yields FOO.
        if (upper.indexOf("IF NOT EXISTS", start) >= 0) {
            start = upper.indexOf("IF NOT EXISTS", start) + 13;
        }
        int end = sql.indexOf('(', start);
        return sql.substring(start, end < 0 ? sql.length() : end).trim();
    }

    public long insert(T item) {
        SQLiteDatabase db = getDatabase();
        return db == null ? -1 : db.insert(getTableName(), null, toContentValues(item));
    }

    public int update(T item, String where, String[] whereArgs) {
        SQLiteDatabase db = getDatabase();
        return db == null ? 0 : db.update(getTableName(), toContentValues(item), where, whereArgs);
    }

    /** 更新表中所有行（用于只存一行的表） */
    public int update(T item) {
        return update(item, null, null);
    }

    /** 更新表中所有行，一行也没有时插入（用于只存一行的表） */
    public void insertOrUpdate(T item) {
        // Update with no where clause touches every row. An insert is tried only when no row
        // changed, either because the table is empty or because there is no database.
        if (update(item) <= 0) {
            insert(item);
        }
    }

    /** 逐行插入，事务由调用方控制 */
    public void insertAll(List<T> items) {
        for (T item : items) {
            insert(item);
        }
    }

    public int delete(String where, String[] whereArgs) {
        SQLiteDatabase db = getDatabase();
        return db == null ? 0 : db.delete(getTableName(), where, whereArgs);
    }

    /** 查询 */
    public List<T> query(String where, String[] whereArgs, String orderBy) {
        List<T> result = new ArrayList<T>();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return result;
        }
        // Null columns select every column and a null where selects every row; with a null
        // orderBy, SQLite picks the order.
        Cursor cursor = db.query(getTableName(), null, where, whereArgs, null, null, orderBy);
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                T item = parseItem(cursor);
                if (item != null) {
                    result.add(item);
                }
            }
        } finally {
            // The cursor is closed even when parseItem throws.
            cursor.close();
        }
        return result;
    }

    /** 第一条，没有时为 null */
    public T queryFirst(String where, String[] whereArgs, String orderBy) {
        List<T> list = query(where, whereArgs, orderBy);
        // Every matching row is parsed before the first one is taken.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> getAllItems() {
        return query(null, null, null);
    }

    public List<T> queryAll() {
        return getAllItems();
    }

    /** 增加一列 */
    public void addColumn(SQLiteDatabase db, String columnName, String columnType) {
        // Runs on the db argument rather than on getDatabase().
        db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + columnName + " " + columnType);
    }

    /** 读一列，列不存在时为 null */
    @SuppressWarnings("unchecked")
    public static <V> V getValue(Cursor cursor, String column, Class<V> type) {
        int index = cursor.getColumnIndex(column);
        // A missing column or an SQL NULL gives null. Long, Integer, Double and Float are read
        // with the matching getter, and any other type is read as a String.
        if (index < 0 || cursor.isNull(index)) {
            return null;
        }
        if (type == Long.class) {
            return (V) Long.valueOf(cursor.getLong(index));
        } else if (type == Integer.class) {
            return (V) Integer.valueOf(cursor.getInt(index));
        } else if (type == Double.class) {
            return (V) Double.valueOf(cursor.getDouble(index));
        } else if (type == Float.class) {
            return (V) Float.valueOf(cursor.getFloat(index));
        }
        return (V) cursor.getString(index);
    }
}
