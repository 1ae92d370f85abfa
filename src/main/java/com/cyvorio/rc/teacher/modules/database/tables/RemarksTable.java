/*
 * Stores remark names per student in the REMARKS_TABLE rows and turns them into RemarksItem
 * objects and back. Callers can rebuild the whole table with replaceAll, change one row with
 * updateRemark, or append one with saveRemark. loadAllRemarks reads every row back as a map from
 * id to name. readItem, toValues and getCreateSql must use the same two column names, because each
 * one maps columns by those literal strings.
 */
package com.cyvorio.rc.teacher.modules.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.cyvorio.rc.teacher.modules.database.bean.RemarksItem;

import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 备注名
 */
public class RemarksTable extends BaseTable<RemarksItem> {

    public RemarksTable(DataBaseHelper dataBaseHelper) {
        super("REMARKS_TABLE", dataBaseHelper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Databases older than version 8 get the table created here, and IF NOT EXISTS makes the
        // statement harmless when the table already exists.
        if (oldVersion < 8) {
            db.execSQL(getCreateSql());
        }
    }

    @Override
    public RemarksItem readItem(Cursor c) {
        RemarksItem remarksItem = new RemarksItem();
        // The remarks_id column holds the student id, so the map that loadAllRemarks builds is
        // keyed by student.
        remarksItem.studentId = c.getString(c.getColumnIndexOrThrow("remarks_id"));
        remarksItem.remarkName = c.getString(c.getColumnIndexOrThrow("remarks_name"));
        return remarksItem;
    }

    @Override
    public ContentValues toValues(RemarksItem data) {
        ContentValues values = new ContentValues();
        values.put("remarks_id", data.studentId);
        values.put("remarks_name", data.remarkName);
        return values;
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " + "REMARKS_TABLE" + "(" + "_id" + " integer primary key ," + "remarks_id" + " varchar,"
                + "remarks_name" + " varchar)";
    }

    public void replaceAll(List<RemarksItem> datas) {
        // A null list leaves the table untouched, but an empty list clears it.
        if (datas == null) {
            return;
        }
        try {
            // The delete and the insert share one transaction. If either throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows
            // survive and the table is not left empty.
            getDatabase().beginTransaction();
            delete(null, null);
            insertAll(datas);
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
    }

    public void updateRemark(String id, String remark) {
        if(TextUtils.isEmpty(id)) {
            return;
        }
        RemarksItem remarksItem = new RemarksItem();
        remarksItem.studentId = id;
        remarksItem.remarkName = remark;
        // Only rows whose remarks_id equals id are changed.
        update(remarksItem, "remarks_id = ? ", new String[]{id});
    }

    public void saveRemark(String id, String remark) {
        if(TextUtils.isEmpty(id)) {
            return;
        }
        try {
            RemarksItem remarksItem = new RemarksItem();
            remarksItem.studentId = id;
            remarksItem.remarkName = remark;
            getDatabase().beginTransaction();
            // The row is appended without checking for an existing row with the same id, so one
            // student can end up with several rows.
            insert(remarksItem);
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }

    }

    public HashMap<String,String> loadAllRemarks() {
        Cursor cursor = null;
        HashMap<String,String> remarksMap = null;
        try {
            SQLiteDatabase database = getDatabase();
            String sql = "select * from REMARKS_TABLE";
            if (database == null) {
                // Returns null when no database is available, which callers must tell apart from
                // an empty map.
                return remarksMap;

            }
            remarksMap = new HashMap<>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                RemarksItem remarksItem = readItem(cursor);
                // When two rows share a student id, the row read later overwrites the earlier
                // entry. If the query throws partway through, the error is logged and the partly
                // filled map is still returned.
                remarksMap.put(remarksItem.studentId,remarksItem.remarkName);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return remarksMap;
    }

    // 以下为调用方使用的其他名称
}
