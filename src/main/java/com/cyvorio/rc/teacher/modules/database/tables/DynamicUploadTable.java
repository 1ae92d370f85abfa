/*
 * Stores posts in the dynamics table, each holding text, picture and video references, picture
 * size, video length, class id and add time, and maps rows to and from DynamicItem. Posts can be
 * listed newest first by add_time, either all of them or those for one class.
 */
package com.cyvorio.rc.teacher.modules.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DynamicUploadTable extends BaseTable {

    public DynamicUploadTable(DataBaseHelper helper) {
        super("dynamics", helper);
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((DynamicItem) obj);
    }

    @Override
    public Object parseItem(Cursor cursor) {
        return readDynamicItem(cursor);
    }

    public DynamicItem readDynamicItem(Cursor cursor) {
        DynamicItem item = new DynamicItem();
        // _id is read back so items carry their row id, while buildValues omits it so each insert
        // gets a new key.
        item.setId((Long) getValue(cursor, "_id", Long.class));
        item.content = getValue(cursor, "content", String.class);
        item.picture = getValue(cursor, "pictures", String.class);
        // Numeric columns come back from getValue as objects and are cast to the boxed field
        // types.
        item.pictureWidth = (Integer) getValue(cursor, "pictures_width", Integer.class);
        item.pictureHeight = (Integer) getValue(cursor, "pictures_height", Integer.class);
        item.addTime = (Long) getValue(cursor, "add_time", Long.class);
        item.classId = getValue(cursor, "class_id", String.class);
        item.video = getValue(cursor, "videos", String.class);
        item.videoTimeLength = (Integer) getValue(cursor, "video_time", Integer.class);
        return item;
    }

    public ContentValues buildValues(DynamicItem item) {
        ContentValues values = new ContentValues();
        values.put("content", item.content);
        values.put("pictures", item.picture);
        values.put("pictures_width", item.pictureWidth);
        values.put("pictures_height", item.pictureHeight);
        values.put("add_time", item.addTime);
        values.put("class_id", item.classId);
        values.put("videos", item.video);
        values.put("video_time", item.videoTimeLength);
        return values;
    }

    @Override
    public String getCreateSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS dynamics(");
        builder.append("_id integer primary key ,");
        builder.append("content varchar,");
        builder.append("class_id varchar,");
        builder.append("pictures varchar,");
        builder.append("videos varchar,");
        builder.append("video_time integer,");
        builder.append("pictures_width integer,");
        builder.append("pictures_height integer,");
        builder.append("add_time bigint,");
        builder.append("author_more varchar");
        builder.append(")");

        return builder.toString();
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Databases at version 5 or below get the whole table created, already including the video
        // columns. Version 6 gains only the two video columns, and later versions are left
        // unchanged.
        if (oldVersion <= 5) {
            db.execSQL(getCreateSql());
        } else if (oldVersion == 6) {
            addColumn(db, "videos", "varchar");
            addColumn(db, "video_time", "integer");
        }
    }

    @Override
    public List<DynamicItem> queryAll() {
        // Sorted by add_time descending, so a post added at 2000 comes before one added at 1000.
        return query((String) null, (String[]) null, "add_time desc");
    }

    public List<DynamicItem> findByClassId(String classId) {
        // Same newest-first order, limited to rows whose class_id matches.
        return query("class_id=?", new String[]{classId}, "add_time desc");
    }

    // 以下为调用方使用的其他名称
}
