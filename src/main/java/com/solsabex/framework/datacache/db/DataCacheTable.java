/*
 * Stores one cached response per url together with its save time in milliseconds, for
 * DataAcquirer.acquire. Because the URL column is unique, put overwrites the earlier row through
 * replace, and get returns the content only when it was saved within the given age.
 */
package com.solsabex.framework.datacache.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 网络应答缓存：地址、应答与保存时间
 */
public class DataCacheTable extends BaseTable<String> {

    public DataCacheTable(DataBaseHelper helper) {
        // The name is passed in, so getTableName does not parse the create statement.
        super("FRAMEWORK_DATA_CACHE", helper);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS FRAMEWORK_DATA_CACHE(_id integer primary key, URL varchar unique,"
                + " CONTENT varchar, TIME integer)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF NOT EXISTS makes this do nothing when the table exists and creates it when it is
        // absent.
        db.execSQL(getCreateSql());
    }

    /** 保存 url 的应答 */
    public void put(String url, String content) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("URL", url);
        values.put("CONTENT", content);
        values.put("TIME", System.currentTimeMillis());
        // replace removes the row with the same URL first, so each url has at most one row and its
        // TIME is refreshed.
        db.replace(getTableName(), null, values);
    }

    /** maxAge 毫秒内保存的应答，没有时为 null */
    public String get(String url, long maxAge) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        // Example: maxAge 60000 at time T matches rows whose TIME is at least T - 60000.
        Cursor cursor = db.rawQuery("SELECT CONTENT FROM FRAMEWORK_DATA_CACHE WHERE URL = ? AND TIME >= ?",
                new String[]{url, String.valueOf(System.currentTimeMillis() - maxAge)});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
