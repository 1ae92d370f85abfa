/*
 * Turns StudentItem objects into rows of HOME_STUDENT_TABLE and back; each row holds a student's
 * class, contact and photo details plus right and submit rates. getCreateSql defines the full
 * schema for new installs, and onUpgrade brings databases from before version 2 up to it. readItem
 * and toValues translate between columns and fields by literal column name.
 */
package com.cyvorio.rc.teacher.modules.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;

import net.sqlcipher.database.SQLiteDatabase;

public class StudentTable extends BaseTable<StudentItem> {
    public StudentTable(DataBaseHelper mDataBaseHelper) {
        super("HOME_STUDENT_TABLE", mDataBaseHelper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        if (oldVersion < 2) {
            // Installs created before version 2 lack the two rate columns. readItem looks them up
            // with getColumnIndexOrThrow, so it would throw without them.
            addColumn(db,"right_rate", "int");
            addColumn(db,"submit_rate", "int");
        }

    }

    public StudentItem readItem(Cursor c) {
        StudentItem item = new StudentItem();
        item.classId = c.getString(c.getColumnIndexOrThrow("class_id"));
        item.studentId = c.getString(c.getColumnIndexOrThrow("student_id"));
        item.userName = c.getString(c.getColumnIndexOrThrow("user_name"));
        item.headPhoto = c.getString(c.getColumnIndexOrThrow("head_photo"));
        // The column name intergral is spelled the same way in toValues and getCreateSql. Changing
        // only one of these spellings breaks reading or writing this field.
        item.integral = c.getString(c.getColumnIndexOrThrow("intergral"));
        item.mobile = c.getString(c.getColumnIndexOrThrow("mobile"));
        // A NULL rate, as in rows written before the columns were added, comes back from getInt as
        // 0.
        item.rightRate = c.getInt(c.getColumnIndexOrThrow("right_rate"));
        item.submitRate = c.getInt(c.getColumnIndexOrThrow("submit_rate"));
        return item;
    }

    public ContentValues toValues(StudentItem data) {
        ContentValues values = new ContentValues();
        values.put("class_id", data.classId);
        values.put("student_id", data.studentId);
        values.put("user_name", data.userName);
        values.put("head_photo", data.headPhoto);
        values.put("intergral", data.integral);
        values.put("mobile", data.mobile);
        values.put("right_rate", data.rightRate);
        values.put("submit_rate", data.submitRate);
        return values;
    }

    @Override
    public String getCreateSql() {
        String sql = "CREATE TABLE IF NOT EXISTS " + "HOME_STUDENT_TABLE" + "(" + "_id" + " integer primary key ,"
                + "student_id" + " varchar,"
                + "user_name" + " varchar,"
                + "head_photo" + " varchar,"
                + "intergral" + " varchar,"
                + "mobile" + " varchar,"
                + "class_id" + " varchar,"
                + "right_rate" + " int,"
                + "submit_rate" + " int"
                + ")";
        return sql;
    }

}
