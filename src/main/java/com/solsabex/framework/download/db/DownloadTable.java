/*
 * Maps DownloadItem records to the FRAMEWORK_DOWNLOAD table through the shared BaseTable helper.
 * readItem and toValues are inverse mappings by column name; save writes whole rows keyed on the
 * unique task id, so saving a task again overwrites its earlier record instead of adding one.
 */
package com.solsabex.framework.download.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 下载任务表
 */
public class DownloadTable extends BaseTable<DownloadItem> {

    public DownloadTable(DataBaseHelper helper) {
        super("FRAMEWORK_DOWNLOAD", helper);
    }

    @Override
    public String getCreateSql() {
        // TASK_ID is unique, which is what lets save replace an existing record for the same task.
        return "CREATE TABLE IF NOT EXISTS FRAMEWORK_DOWNLOAD(_id integer primary key, TASK_ID varchar unique,"
                + " TYPE varchar, URL varchar, PATH varchar, STATUS integer, TOTAL_SIZE integer, DOWNLOADED_SIZE integer)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates the table when it is missing; an existing table keeps its columns and rows
        // on upgrade.
        db.execSQL(getCreateSql());
    }

    @Override
    public DownloadItem readItem(Cursor cursor) {
        DownloadItem item = new DownloadItem(cursor.getString(cursor.getColumnIndexOrThrow("TASK_ID")),
                cursor.getString(cursor.getColumnIndexOrThrow("TYPE")),
                cursor.getString(cursor.getColumnIndexOrThrow("URL")),
                cursor.getString(cursor.getColumnIndexOrThrow("PATH")));
        // Row id is set separately because the constructor takes only the four key strings.
        item.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.status = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
        item.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("TOTAL_SIZE"));
        item.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("DOWNLOADED_SIZE"));
        return item;
    }

    @Override
    public ContentValues toValues(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("TASK_ID", item.taskId);
        values.put("TYPE", item.type);
        values.put("URL", item.url);
        // Only filePath is stored; localPath and d are rebuilt from PATH when read back.
        values.put("PATH", item.filePath);
        values.put("STATUS", item.status);
        values.put("TOTAL_SIZE", item.totalSize);
        values.put("DOWNLOADED_SIZE", item.downloadedSize);
        return values;
    }

    /** 保存（按任务号替换） */
    public void save(DownloadItem item) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            // With no _id in the values, SQLite's replace deletes any row with the same TASK_ID
            // and inserts a new one, so _id may change; a null database skips the write with no
            // error.
            db.replace(getTableName(), null, toValues(item));
        }
    }

    public void deleteByTaskId(String taskId) {
        delete("TASK_ID = ?", new String[]{taskId});
    }
}
