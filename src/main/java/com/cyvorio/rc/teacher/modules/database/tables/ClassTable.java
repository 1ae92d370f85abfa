/*
 * Maps class rows between HOME_CLASS_TABLE and ClassItem objects, storing most boolean flags as 0
 * or 1 integers. New installs get the schema from getCreateSql, and older databases get it from
 * the version-gated column additions in onUpgrade. Writes through update and deleteByClassId
 * dispatch a "HOME_CLASS_TABLE" action through the app's ActionService so listeners can refresh.
 * replaceAll swaps the whole table in one transaction without dispatching. Deleting a class also
 * deletes its rows in StudentTable.
 */
package com.cyvorio.rc.teacher.modules.database.tables;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.service.action.ActionService;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ClassTable extends BaseTable {
    public ClassTable(DataBaseHelper helper) {
        super("HOME_CLASS_TABLE", helper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db,oldVersion, newVersion);
        // Each block adds the columns of one schema version, and every block below the old version
        // runs. An upgrade from version 19, for example, runs the blocks for 20, 21, 23, 24, 26
        // and 27.
        if (oldVersion < 2) {
            addColumn(db, "transfer_state", "varchar");
            addColumn(db, "state", "int");
        }

        if (oldVersion < 4) {
            addColumn(db, "class_photo", "varchar");
        }

        //5版本加入学生人数
        if (oldVersion < 5) {
            addColumn(db, "student_count", "int");
        }

        if (oldVersion < 9) {
            addColumn(db, "class_number", "varchar");
        }

        if (oldVersion < 10) {
            addColumn(db, "is_admin", "int");
        }

        if (oldVersion < 11) {
            addColumn(db, "new_user_task", "int");
        }

        if (oldVersion < 15) {
            addColumn(db, "holidayHomework", "int");
            addColumn(db, "englishHoliday", "int");
            addColumn(db, "chineseHoliday", "int");
        }

        if (oldVersion < 17) {
            addColumn(db, "scienceHoliday", "int");
        }

        if (oldVersion < 20) {
            addColumn(db, "out_holidayHomework", "int");
            addColumn(db, "out_englishHoliday", "int");
            addColumn(db, "out_chineseHoliday", "int");
        }

        if (oldVersion < 21) {
            addColumn(db, "mathHolidayRecommend", "int");
            addColumn(db, "chineseHolidayRecommend", "int");
            addColumn(db, "englishHolidayRecommend", "int");
            addColumn(db, "gradeName", "varchar");
        }

        if (oldVersion < 23) {
            addColumn(db, "group_id", "varchar");
        }

        if (oldVersion < 24) {
            addColumn(db, "can_assign", "int");
        }

        if (oldVersion < 26) {
            addColumn(db, "editable", "int");
        }

        if (oldVersion < 27) {
            addColumn(db, "holiday_assignable", "int");
        }
    }

    @Override
    public String getCreateSql() {
        // Lists every column in its final form, including those onUpgrade adds, so a new install
        // and a fully upgraded database share one schema. A new column must be added in both
        // places.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS HOME_CLASS_TABLE(");
        builder.append("_id integer primary key ,");
        builder.append("classid varchar,");
        builder.append("class_photo varchar,");
        builder.append("classname varchar,");
        builder.append("classcode varchar,");
        builder.append("student_count int,");
        builder.append("is_close varchar,");
        builder.append("add_time varchar,");
        builder.append("grade varchar,");
        builder.append("bookid varchar,");
        builder.append("bookname varchar,");
        builder.append("transfer_state varchar,");
        builder.append("class_number varchar,");
        builder.append("is_admin int,");
        builder.append("new_user_task int,");
        builder.append("holidayHomework int,");
        builder.append("englishHoliday int,");
        builder.append("chineseHoliday int,");
        builder.append("scienceHoliday int,");
        builder.append("out_holidayHomework int,");
        builder.append("out_englishHoliday int,");
        builder.append("out_chineseHoliday int,");
        builder.append("mathHolidayRecommend int,");
        builder.append("chineseHolidayRecommend int,");
        builder.append("englishHolidayRecommend int,");
        builder.append("gradeName varchar,");
        builder.append("group_id varchar,");
        builder.append("can_assign int,");
        builder.append("editable int,");
        builder.append("holiday_assignable int,");
        builder.append("state int");
        builder.append(")");
        return builder.toString();
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        return buildValues((ClassItem) obj);
    }

    @Override
    public Object parseItem(Cursor cursor) {
        return readClassItem(cursor);
    }

    public ClassItem readClassItem(Cursor cursor) {
        ClassItem item = new ClassItem();
        // Every column is read with getColumnIndexOrThrow, so the cursor must include all of them;
        // a projection missing any one throws.
        item.classId = cursor.getString(cursor.getColumnIndexOrThrow("classid"));
        item.classPhoto = cursor.getString(cursor.getColumnIndexOrThrow("class_photo"));
        item.className = cursor.getString(cursor.getColumnIndexOrThrow("classname"));
        item.classCode = cursor.getString(cursor.getColumnIndexOrThrow("classcode"));
        item.studentCount = cursor.getInt(cursor.getColumnIndexOrThrow("student_count"));
        // The is_close column backs the authorise field. The names differ, but the pairing matches
        // buildValues.
        item.authorise = cursor.getString(cursor.getColumnIndexOrThrow("is_close"));
        item.addTime = cursor.getString(cursor.getColumnIndexOrThrow("add_time"));
        item.grade = cursor.getString(cursor.getColumnIndexOrThrow("grade"));
        item.bookId = cursor.getString(cursor.getColumnIndexOrThrow("bookid"));
        item.bookName = cursor.getString(cursor.getColumnIndexOrThrow("bookname"));
        item.transferState = cursor.getString(cursor.getColumnIndexOrThrow("transfer_state"));
        item.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        item.classNumber = cursor.getString(cursor.getColumnIndexOrThrow("class_number"));
        // is_admin treats any non-zero value as true, whereas the flags below require exactly 1. A
        // stored 2 therefore reads as admin but as false for every other flag.
        item.isAdmin = cursor.getInt(cursor.getColumnIndexOrThrow("is_admin")) != 0;
        item.newUserTask = cursor.getInt(cursor.getColumnIndexOrThrow("new_user_task"));
        item.holidayHomework = cursor.getInt(cursor.getColumnIndexOrThrow("holidayHomework")) == 1;
        item.canAssign = cursor.getInt(cursor.getColumnIndexOrThrow("can_assign")) == 1;
        item.editable = cursor.getInt(cursor.getColumnIndexOrThrow("editable")) == 1;
        item.holidayAssignable = cursor.getInt(cursor.getColumnIndexOrThrow("holiday_assignable")) == 1;
        item.englishHoliday = cursor.getInt(cursor.getColumnIndexOrThrow("englishHoliday")) == 1;
        item.chineseHoliday = cursor.getInt(cursor.getColumnIndexOrThrow("chineseHoliday")) == 1;
        item.scienceHoliday = cursor.getInt(cursor.getColumnIndexOrThrow("scienceHoliday")) == 1;
        item.outHolidayHomework = cursor.getInt(cursor.getColumnIndexOrThrow("out_holidayHomework")) == 1;
        item.outEnglishHoliday = cursor.getInt(cursor.getColumnIndexOrThrow("out_englishHoliday")) == 1;
        item.outChineseHoliday = cursor.getInt(cursor.getColumnIndexOrThrow("out_chineseHoliday")) == 1;
        // The recommend columns are kept as plain integers, not flags, and round-trip unchanged.
        item.mathHolidayRecommend = cursor.getInt(cursor.getColumnIndexOrThrow("mathHolidayRecommend"));
        item.chineseHolidayRecommend = cursor.getInt(cursor.getColumnIndexOrThrow("chineseHolidayRecommend"));
        item.englishHolidayRecommend = cursor.getInt(cursor.getColumnIndexOrThrow("englishHolidayRecommend"));
        item.gradeName = cursor.getString(cursor.getColumnIndexOrThrow("gradeName"));
        item.groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
        return item;
    }

    public ContentValues buildValues(ClassItem classItem) {
        // _id is not written, so inserts get a fresh primary key and updates leave the existing
        // key as it is.
        ContentValues values = new ContentValues();
        values.put("classid", classItem.classId);
        values.put("class_photo", classItem.classPhoto);
        values.put("classname", classItem.className);
        values.put("classcode", classItem.classCode);
        values.put("student_count", classItem.studentCount);
        values.put("is_close", classItem.authorise);
        values.put("add_time", classItem.addTime);
        values.put("grade", classItem.grade);
        values.put("bookid", classItem.bookId);
        values.put("bookname", classItem.bookName);
        values.put("transfer_state", classItem.transferState);
        values.put("state", classItem.state);
        values.put("class_number", classItem.classNumber);
        // Booleans are stored as 1 or 0, matching how readClassItem decodes them.
        values.put("is_admin", classItem.isAdmin ? 1 : 0);
        values.put("new_user_task", classItem.newUserTask);
        values.put("holidayHomework", classItem.holidayHomework ? 1 : 0);
        values.put("can_assign", classItem.canAssign ? 1 : 0);
        values.put("editable", classItem.editable ? 1 : 0);
        values.put("holiday_assignable", classItem.holidayAssignable ? 1 : 0);
        values.put("englishHoliday", classItem.englishHoliday ? 1 : 0);
        values.put("chineseHoliday", classItem.chineseHoliday ? 1 : 0);
        values.put("scienceHoliday", classItem.scienceHoliday ? 1 : 0);
        values.put("out_holidayHomework", classItem.outHolidayHomework ? 1 : 0);
        values.put("out_englishHoliday", classItem.outEnglishHoliday ? 1 : 0);
        values.put("out_chineseHoliday", classItem.outChineseHoliday ? 1 : 0);
        values.put("mathHolidayRecommend", classItem.mathHolidayRecommend);
        values.put("chineseHolidayRecommend", classItem.chineseHolidayRecommend);
        values.put("englishHolidayRecommend", classItem.englishHolidayRecommend);
        values.put("gradeName", classItem.gradeName);
        values.put("group_id", classItem.groupId);
        return values;
    }

    public void replaceAll(List<ClassItem> list) {
        // A null list leaves the table unchanged, while an empty list clears it.
        if (list != null) {
            try {
                // Delete and insert run in one transaction, so readers never see the table half
                // replaced. An exception skips setTransactionSuccessful, so endTransaction rolls
                // both back. No change notification is sent from here.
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

    public ClassItem findByClassId(String classId) {
        // A null or empty id returns null without querying. Otherwise the first matching row, if
        // any, is returned.
        if (!TextUtils.isEmpty(classId)) {
            return (ClassItem) queryFirst("classid= ?", new String[]{classId}, null);
        }
        return null;
    }

    public ClassItem findByClassName(String className) {
        if (!TextUtils.isEmpty(className)) {
            return (ClassItem) queryFirst("classname= ?", new String[]{className}, null);
        }
        return null;
    }

    public void deleteByClassId(String classId) {
        // Only null is rejected here, so an empty id still runs both deletes.
        if (classId != null) {
            // Student rows for the class go first, then the class row itself, and listeners are
            // notified only after both deletes.
            StudentTable studentTable =
                    DataBaseManager.getInstance().getTable(StudentTable.class);
            studentTable.delete("class_id = ?", new String[]{classId});
            delete("classid = ?", new String[]{classId});
            notifyClassChanged();
        }
    }

    @Override
    public int update(Object bean, String where, String[] selectionValues) {
        // Routes base-class updates through the typed overload so every update notifies listeners.
        // A bean that is not a ClassItem throws ClassCastException.
        return update((ClassItem) bean, where, selectionValues);
    }

    public int update(ClassItem item, String where, String[] selectionValues) {
        // The super call binds to the base method at compile time, so it does not loop back here.
        // The notification fires even when the count is zero.
        int count = super.update(item, where, selectionValues);
        notifyClassChanged();
        return count;
    }

    /**
     * The lint suppression covers the custom service name, which is not one of the platform
     * constants. The dispatched action equals the table name and carries no payload.
     */
    @SuppressLint("WrongConstant")
    public void notifyClassChanged() {
        ActionService service = (ActionService)
                BaseApp.getAppContext().getSystemService("action_event_srv");
        String action = "HOME_CLASS_TABLE";
        service.dispatch(action, null);
    }

    // 以下为调用方使用的其他名称

    public List<ClassItem> getAllClasses() {
        // Null selection, arguments and order pass straight to the base query, returning every row
        // in whatever order the database yields.
        return query(null, null, null);
    }
}
