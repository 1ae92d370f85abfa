/*
 * Stores IM profiles in the im_profile_table SQL table, one row per username held in the
 * easymob_username column. The BaseTable overrides cast the generic Object to IMProfile and
 * delegate to the typed methods, so rows map to and from IMProfile through cursorToProfile and
 * toContentValues. replaceProfile upserts with SQLite REPLACE, so saving an existing username
 * overwrites its row.
 */
package com.cyvorio.im.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class IMProfileTable extends BaseTable {
    @Override
    public int update(Object data, String selection, String[] selectionArgs) {
        // The cast selects the typed overload below; passing anything other than an IMProfile
        // throws ClassCastException.
        return update((IMProfile) data, selection, selectionArgs);
    }

    @Override
    public ContentValues toContentValues(Object data) {
        return toContentValues((IMProfile) data);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToProfile(cursor);
    }

    public IMProfileTable(DataBaseHelper dbHelper) {
        super("im_profile_table", dbHelper);
    }

    @Override
    public synchronized String createTableSql() {
        // easymob_username is the primary key, which is what lets REPLACE in replaceProfile
        // overwrite rather than duplicate a row.
        return "CREATE TABLE IF NOT EXISTS im_profile_table(" +
                "easymob_username varchar primary key ," +
                "userId varchar," +
                "nickname varchar," +
                "photoUrl varchar" +
                ")";
    }

    public synchronized IMProfile queryByUsername(String username) {

        // The primary key allows at most one match; a null or empty result list yields null.
        List<IMProfile> profileArray = query("easymob_username=?",
                new String[]{username}, null);
        IMProfile profile = null;
        if (profileArray != null && profileArray.size() > 0) {
            profile = profileArray.get(0);
        }
        return profile;
    }

    public synchronized IMProfile cursorToProfile(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks any of the
        // four columns, so queries feeding this method must select them all.
        String easyMobUsername = cursor.getString(cursor.getColumnIndexOrThrow("easymob_username"));
        String userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
        String nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
        String photoUrl = cursor.getString(cursor.getColumnIndexOrThrow("photoUrl"));

        IMProfile pro = new IMProfile();
        pro.nickname = nickname;
        pro.userId = userId;
        pro.username = easyMobUsername;
        pro.photoUrl = photoUrl;

        return pro;
    }

    public synchronized ContentValues toContentValues(IMProfile profile) {
        ContentValues cv = new ContentValues();
        // Column names here must match createTableSql exactly.
        cv.put("easymob_username", profile.username);
        cv.put("userId", profile.userId);
        cv.put("nickname", profile.nickname);
        cv.put("photoUrl", profile.photoUrl);

        return cv;
    }

    public int update(IMProfile profile, String whereClause, String[] whereArgs) {
        return super.update(profile, whereClause, whereArgs);
    }

    /**
     * Returns the row id from replace cast to int, or -1 when no database is available or on any
     * exception, which is logged under the table name.
     */
    public synchronized int replaceProfile(IMProfile profile) {
        try {
            SQLiteDatabase db = getDatabase();
            if (db == null)
                return -1;

            return (int)db.replace(getTableName(), null, toContentValues(profile));
        } catch (Exception e) {
            LogUtil.e(getTableName(), e.getMessage());
            return -1;
        }
    }
}
