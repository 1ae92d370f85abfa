/*
 * Keeps start-screen entries in the PRE_LOAD table and maps them to OpenScreenItem. Each entry has
 * a title, image and target URLs, a start and end time window, and a cycle value. replaceAll swaps
 * the whole set in one transaction, and queryActive returns the entries whose window contains the
 * current time in seconds.
 */
package com.cyvorio.rc.teacher.modules.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.cyvorio.rc.teacher.modules.beans.OpenScreenItem;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 预加载表
 */
public class PreLoadTable extends BaseTable {
    public PreLoadTable(DataBaseHelper helper) {
        super("PRE_LOAD", helper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        // Databases older than version 11 get the table created. Versions 11 to 15 already have it
        // and only gain is_cycle_show.
        if (oldVersion < 11) {
            db.execSQL(getCreateSql());
        }

        if (oldVersion < 16) {
            addColumn(db, "is_cycle_show", "bigint");
        }
    }

    @Override
    public String getCreateSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS PRE_LOAD(");
        // autoincrement keeps row ids from being reused after replaceAll deletes every row.
        builder.append("_id integer primary key autoincrement,");
        builder.append("title varchar,");
        builder.append("img_url varchar,");
        builder.append("goto_url varchar,");
        builder.append("start_time bigint,");
        builder.append("end_time bigint,");
        builder.append("is_cycle_show bigint");
        builder.append(")");

        return builder.toString();
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((OpenScreenItem) obj);
    }

    @Override
    public Object parseItem(Cursor cursor) {
        return readOpenScreenItem(cursor);
    }

    public OpenScreenItem readOpenScreenItem(Cursor cursor) {
        OpenScreenItem item = new OpenScreenItem();
        item.title = (String) getValue(cursor, "title", String.class);
        item.imgUrl = (String) getValue(cursor, "img_url", String.class);
        item.gotoUrl = (String) getValue(cursor, "goto_url", String.class);
        item.startTime = (Long) getValue(cursor, "start_time", Long.class);
        item.endTime = (Long) getValue(cursor, "end_time", Long.class);
        item.isCycleShow = (Long) getValue(cursor, "is_cycle_show", Long.class);
        return item;
    }

    public ContentValues buildValues(OpenScreenItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("img_url", item.imgUrl);
        values.put("goto_url", item.gotoUrl);
        values.put("start_time", item.startTime);
        values.put("end_time", item.endTime);
        values.put("is_cycle_show", item.isCycleShow);
        return values;
    }

    /**
     * 用新数据中的替换表中的数据
     */
    public void replaceAll(List<OpenScreenItem> list) {
        if (list != null) {
            try {
                // Delete and insert commit together. On an exception the transaction ends without
                // being marked successful, so the old rows remain. A null list skips all of this.
                getDatabase().beginTransaction();
                delete(null, null);
                insertAll(list);
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                getDatabase().endTransaction();
            }
        }

    }

    /**
     * 查询当前处于活跃周期内的启动页
     */
    public List<OpenScreenItem> queryActive() {
        List<OpenScreenItem> lists = null;
        net.sqlcipher.Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase();
            if (database == null) {
                return null;
            }

            lists = new ArrayList<>();
            // Times are compared in whole seconds, so start_time and end_time must hold epoch
            // seconds.
            long now = System.currentTimeMillis() / 1000;
            // Both bounds are strict. With now at 1000, a row spanning 900 to 1000 is excluded,
            // while one spanning 900 to 1001 is included. now is a long, so concatenating it into
            // the SQL only ever inserts digits.
            String sql = "select * from PRE_LOAD where start_time < " +
                    now + " AND end_time > " + now;
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                OpenScreenItem item = readOpenScreenItem(cursor);
                lists.add(item);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when no database is available. After a read failure, only the rows read before it
        // are returned.
        return lists;
    }
}
