/*
 * Stores the signed-in teacher's profile in HOME_USER_TABLE and keeps the UserItem returned by
 * Utils.getCurrentUser() in step with it. Each update method copies the changed fields onto that
 * object and then writes a row selected by USERID through the base class's update. It then calls
 * notifyDataChanged so that listeners for the HOME_USER_TABLE action hear about the change.
 * onUpgrade adds columns version by version for old databases, while getCreateSql declares the
 * full schema for new ones, and readItem and toValues map those columns to UserItem fields by
 * literal name.
 */
package com.cyvorio.rc.teacher.modules.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.service.action.ActionService;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * @ClassName:com.cyvorio.rc.teacher.modules.database.tables.UserTable
 * @Description:用户表
 */
public class UserTable extends BaseTable<UserItem> {
    public UserTable(DataBaseHelper mDataBaseHelper) {
        super("HOME_USER_TABLE", mDataBaseHelper);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version checks below are separate ifs, not else-ifs, so an old database runs every
        // later step as well. From version 10, for example, the 11, 12, 14, 18 and 19 blocks all
        // run and add five columns.
        super.onUpgrade(db, oldVersion, newVersion);

        if (oldVersion < 2) {
            addColumn(db, "AUTHENICATION_STATE", "int");
            addColumn(db, "REAL_NAME", "varchar");
            addColumn(db, "ID_CARD", "varchar");
            addColumn(db, "CERT_CARD", "varchar");
            addColumn(db, "CERT_URL", "varchar");
            addColumn(db, "CERT_TIME", "varchar");
            addColumn(db, "CERT_ERROR", "varchar");
            oldVersion = 2;
        }
        if (oldVersion < 3) {
            addColumn(db, "CERT_WEB", "TEXT");
            addColumn(db, "INVITE", "TEXT");
        }
        if (oldVersion < 9) {
            addColumn(db, "SUBJECT", "varchar");
            // Existing rows receive -1 through the NOT NULL DEFAULT, which matches the default
            // getCreateSql gives new tables.
            addColumn(db, "INFO_INIT", "int NOT NULL DEFAULT -1");
        }
        if (oldVersion < 11) {
            // In the same way, existing rows receive 0 here, as they do in new tables.
            addColumn(db, "SCHOOL_UPDATE_STATUS", "int NOT NULL DEFAULT 0");
        }
        if (oldVersion < 12) {
            addColumn(db, "IS_CROSS_SUBJECT", "int");
        }
        if (oldVersion < 14) {
            addColumn(db, "IS_SHOW_SCIENCE", "int");
        }
        if (oldVersion < 18) {
            addColumn(db, "REST_MODIFY_SCHOOL_TIMES", "int");
        }
        if (oldVersion < 19) {
            addColumn(db, "MODIFY_SUBJECT_TIMES", "int");
        }
    }

    public UserItem readItem(Cursor c) {
        UserItem item = new UserItem();
        // Each getColumnIndexOrThrow lookup throws if its column is missing, so a table that has
        // not been upgraded fails here instead of reading defaults.
        item.userId = c.getString(c.getColumnIndexOrThrow("USERID"));
        item.teacherId = c.getString(c.getColumnIndexOrThrow("TEACHERID"));
        item.userName = c.getString(c.getColumnIndexOrThrow("USERNAME"));
        item.loginName = c.getString(c.getColumnIndexOrThrow("LOGINNAME"));
        item.password = c.getString(c.getColumnIndexOrThrow("PASSWORD"));
        item.schoolId = c.getString(c.getColumnIndexOrThrow("SCHOOLID"));
        item.school = c.getString(c.getColumnIndexOrThrow("SCHOOL"));
        item.token = c.getString(c.getColumnIndexOrThrow("TOKEN"));
        item.headPhoto = c.getString(c.getColumnIndexOrThrow("HEADPHOTO"));
        item.birthday = c.getString(c.getColumnIndex("BIRTHDAY"));
        item.sex = c.getString(c.getColumnIndexOrThrow("SEX"));
        // AUTHENICATION_STATE is spelled this way in onUpgrade, toValues and getCreateSql as well,
        // so all of them must change together.
        item.authenticationState = c.getInt(c.getColumnIndexOrThrow("AUTHENICATION_STATE"));
        item.realName = c.getString(c.getColumnIndexOrThrow("REAL_NAME"));
        item.idCard = c.getString(c.getColumnIndexOrThrow("ID_CARD"));
        item.certCard = c.getString(c.getColumnIndexOrThrow("CERT_CARD"));
        item.certUrl = c.getString(c.getColumnIndexOrThrow("CERT_URL"));
        item.invite = c.getString(c.getColumnIndexOrThrow("INVITE"));
        item.certTime = c.getString(c.getColumnIndexOrThrow("CERT_TIME"));
        item.certError = c.getString(c.getColumnIndexOrThrow("CERT_ERROR"));
        item.certWeb = c.getString(c.getColumnIndexOrThrow("CERT_WEB"));
        item.subject = c.getString(c.getColumnIndexOrThrow("SUBJECT"));
        item.infoInit = c.getInt(c.getColumnIndexOrThrow("INFO_INIT"));
        item.schoolUpdateStatus = c.getInt(c.getColumnIndexOrThrow("SCHOOL_UPDATE_STATUS"));
        // Both flags are stored as integers. Any value other than 1, including a NULL that getInt
        // reads as 0, gives false.
        item.crossSubject = (c.getInt(c.getColumnIndexOrThrow("IS_CROSS_SUBJECT")) == 1) ? true : false;
        item.showScience = (c.getInt(c.getColumnIndexOrThrow("IS_SHOW_SCIENCE")) == 1) ? true : false;
        // These two are plain int columns with no default, so rows from before versions 19 and 18
        // read 0 until something writes them.
        item.modifySubjectTimes = c.getInt(c.getColumnIndexOrThrow("MODIFY_SUBJECT_TIMES"));
        item.restModifySchoolTimes = c.getInt(c.getColumnIndexOrThrow("REST_MODIFY_SCHOOL_TIMES"));

        return item;
    }

    public ContentValues toValues(UserItem data) {
        ContentValues values = new ContentValues();
        values.put("USERID", data.userId);
        values.put("USERNAME", data.userName);
        values.put("TEACHERID", data.teacherId);
        values.put("LOGINNAME", data.loginName);
        values.put("PASSWORD", data.password);
        values.put("SCHOOL", data.school);
        values.put("SCHOOLID", data.schoolId);
        values.put("TOKEN", data.token);
        values.put("HEADPHOTO", data.headPhoto);
        values.put("BIRTHDAY", data.birthday);
        values.put("SEX", data.sex);
        values.put("AUTHENICATION_STATE", data.authenticationState);
        values.put("REAL_NAME", data.realName);
        values.put("ID_CARD", data.idCard);
        values.put("CERT_CARD", data.certCard);
        values.put("CERT_URL", data.certUrl);
        values.put("INVITE", data.invite);
        values.put("CERT_TIME", data.certTime);
        values.put("CERT_ERROR", data.certError);
        values.put("CERT_WEB", data.certWeb);
        values.put("SUBJECT", data.subject);
        values.put("INFO_INIT", data.infoInit);
        values.put("SCHOOL_UPDATE_STATUS", data.schoolUpdateStatus);
        // The booleans go into ContentValues unconverted, and readItem reads them back by
        // comparing the stored integer with 1.
        values.put("IS_CROSS_SUBJECT", data.crossSubject);
        values.put("IS_SHOW_SCIENCE", data.showScience);
        values.put("MODIFY_SUBJECT_TIMES", data.modifySubjectTimes);
        values.put("REST_MODIFY_SCHOOL_TIMES", data.restModifySchoolTimes);
        return values;
    }

    public void updateUser(UserItem data) {
        // Every field of data is copied onto the object returned by Utils.getCurrentUser(), so
        // that object matches data before the row is written.
        UserItem ui = Utils.getCurrentUser();

        // Nothing is written or dispatched when either data or the current user is null.
        if (data != null && ui != null) {
            ui.userId = data.userId;
            ui.teacherId = data.teacherId;
            ui.loginName = data.loginName;
            ui.userName = data.userName;
            ui.schoolId = data.schoolId;
            ui.school = data.school;
            ui.password = data.password;
            ui.token = data.token;
            ui.headPhoto = data.headPhoto;
            ui.sex = data.sex;
            ui.birthday = data.birthday;
            ui.authenticationState = data.authenticationState;
            ui.realName = data.realName;
            ui.idCard = data.idCard;
            ui.certCard = data.certCard;
            ui.certUrl = data.certUrl;
            ui.invite = data.invite;
            ui.certTime = data.certTime;
            ui.certError = data.certError;
            ui.certWeb = data.certWeb;
            ui.subject = data.subject;
            ui.infoInit = data.infoInit;
            ui.schoolUpdateStatus = data.schoolUpdateStatus;
            ui.crossSubject = data.crossSubject;
            ui.showScience = data.showScience;
            ui.modifySubjectTimes = data.modifySubjectTimes;
            ui.restModifySchoolTimes = data.restModifySchoolTimes;
            // The row is written from data itself and selected by data's own userId, not by the
            // current user's.
            update(data, "USERID = ? ", new String[]{data.userId});
            notifyDataChanged();
        }
    }

    public void updateUserName(UserItem data) {
        if (data != null) {
            // These single-field updates require a current user, because the value from
            // Utils.getCurrentUser() is dereferenced without a check. Only the one field changes,
            // but update receives the whole object, selected by its own USERID.
            UserItem ui = Utils.getCurrentUser();
            ui.userName = data.userName;
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    public void updateSex(UserItem data) {
        if (data != null) {
            UserItem ui = Utils.getCurrentUser();
            ui.sex = data.sex;
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    public void updateInfoInit(UserItem data) {
        if (data != null) {
            UserItem ui = Utils.getCurrentUser();
            ui.infoInit = data.infoInit;
            // The row is selected by the current user's USERID.
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    public void updateHeadPhoto(UserItem data) {
        if (data != null) {
            UserItem ui = Utils.getCurrentUser();
            ui.headPhoto = data.headPhoto;
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    public void updateSchool(UserItem data) {
        if (data != null) {
            UserItem ui = Utils.getCurrentUser();
            // A school change copies the update status, both subject flags and the remaining
            // change count as well, all before the single write.
            ui.schoolId = data.schoolId;
            ui.school = data.school;
            ui.schoolUpdateStatus = data.schoolUpdateStatus;
            ui.crossSubject = data.crossSubject;
            ui.showScience = data.showScience;
            ui.restModifySchoolTimes = data.restModifySchoolTimes;
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    public void setCrossSubject(boolean isCrossSubject) {
        // Unlike the update methods above, these setters take a plain value, and they skip both
        // the write and the notification when there is no current user.
        UserItem ui = Utils.getCurrentUser();
        if (ui != null) {
            ui.crossSubject = isCrossSubject;
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    public void setModifySubjectTimes(int subjectTimes) {
        UserItem ui = Utils.getCurrentUser();
        if (ui != null) {
            ui.modifySubjectTimes = subjectTimes;
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    public void setSubject(String subject) {
        UserItem ui = Utils.getCurrentUser();
        if (ui != null) {
            ui.subject = subject;
            update(ui, "USERID = ? ", new String[]{ui.userId});
            notifyDataChanged();
        }
    }

    /**
     * Looks up the ActionService registered as action_event_srv from the application context and
     * dispatches the HOME_USER_TABLE action with no payload. Each write method here calls it right
     * after its write, so listeners can reread the user.
     */
    public void notifyDataChanged() {
        ((ActionService) BaseApp.getAppContext()
                .getSystemService("action_event_srv"))
                .dispatch("HOME_USER_TABLE", null);
    }

    @Override
    public String getCreateSql() {
        // This full schema is used for new installs, while existing databases get their later
        // columns through onUpgrade. Adding a column therefore means changing onUpgrade, this
        // string, readItem and toValues together.
        String sql = "CREATE TABLE IF NOT EXISTS " + "HOME_USER_TABLE" + "(" + "_id"
                + " integer primary key ," + "USERID"
                + " varchar," + "LOGINNAME" + " varchar,"
                + "TEACHERID" + " varchar,"
                + "SCHOOLID" + " varchar,"
                + "TOKEN" + " varchar,"
                + "USERNAME" + " varchar,"
                + "SCHOOL" + " varchar,"
                + "HEADPHOTO" + " varchar,"
                + "PASSWORD" + " varchar,"
                + "BIRTHDAY" + " varchar,"
                + "SEX" + " varchar,"
                + "AUTHENICATION_STATE" + " int,"
                + "REAL_NAME" + " varchar,"
                + "ID_CARD" + " varchar,"
                + "CERT_CARD" + " varchar,"
                + "CERT_URL" + " varchar,"
                + "INVITE" + " varchar,"
                + "CERT_WEB" + " varchar,"
                + "SUBJECT" + " varchar,"
                + "INFO_INIT" + " int default -1,"
                + "SCHOOL_UPDATE_STATUS" + " int default 0,"
                + "CERT_TIME" + " varchar,"
                + "CERT_ERROR" + " varchar,"
                + "IS_CROSS_SUBJECT" + " int,"
                + "IS_SHOW_SCIENCE" + " int,"
                + "MODIFY_SUBJECT_TIMES" + " int,"
                + "REST_MODIFY_SCHOOL_TIMES" + " int"
                + ")";
        return sql;
    }

    // 以下为调用方使用的其他名称
}
