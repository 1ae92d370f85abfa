/*
 * Maps each stored log string to one row of BOX_LOG_TABLE and stamps the row with the time it is
 * converted for insertion.
 */
package com.cyvorio.base.service.log.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;

/**
 * 延后上报的日志：每行一条 JSON
 */
public class LogTable extends BaseTable<String> {

    public LogTable(DataBaseHelper helper) {
        super("BOX_LOG_TABLE", helper);
    }

    @Override
    public String getCreateSql() {
        // IF NOT EXISTS lets this run on every open; SQLite fills _id, an integer primary key,
        // when an insert leaves it out.
        return "CREATE TABLE IF NOT EXISTS BOX_LOG_TABLE(_id integer primary key, CONTENT varchar, TIME integer)";
    }

    @Override
    public String readItem(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("CONTENT"));
    }

    @Override
    public ContentValues toValues(String content) {
        ContentValues values = new ContentValues();
        values.put("CONTENT", content);
        values.put("TIME", System.currentTimeMillis());
        return values;
    }
}
