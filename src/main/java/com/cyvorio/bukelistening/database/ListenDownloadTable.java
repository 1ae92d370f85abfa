/*
 * Stores downloaded section audio per user in LISTEN_DOWNLOAD_TABLE through the framework's
 * BaseTable. fromCursor and toContentValues convert between rows and ListenDownloadItem using the
 * same eleven column names. The getContentValues and createItem overrides route BaseTable's
 * generic calls to those two methods. Every query and delete below filters on the user id read
 * from BaseApp.getUserInfo() at call time, so one database keeps a separate download list for each
 * user.
 */
package com.cyvorio.bukelistening.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.utils.BaseApp;

import java.util.List;

public class ListenDownloadTable extends BaseTable {

    @Override
    public String getCreateSql() {
        // _id is an integer primary key that neither mapping method touches, so SQLite assigns it
        // on insert. The other column names here must match fromCursor and toContentValues
        // exactly.
        return "CREATE TABLE IF NOT EXISTS " + "LISTEN_DOWNLOAD_TABLE" + "(" + "_id" + " integer primary key ," + "SECTIONID" + " varchar,SECTIONNAME varchar,SECTIONNUMBER integer,DURATION long,COURSENAME varchar,AUDIOURL varchar,IMGURL varchar,USERID varchar,COURSEID varchar,STATUS integer,LOCALPATH varchar)";
    }

    @Override
    public ContentValues getContentValues(Object obj) {
        return toContentValues((ListenDownloadItem) obj);
    }

    @Override
    public Object createItem(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Columns are looked up by name, so their order does not matter. getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor lacks any of them.
     */
    public ListenDownloadItem fromCursor(Cursor cursor) {
        String sectionName = cursor.getString(cursor.getColumnIndexOrThrow("SECTIONNAME"));
        String sectionId = cursor.getString(cursor.getColumnIndexOrThrow("SECTIONID"));
        int sectionNumber = cursor.getInt(cursor.getColumnIndexOrThrow("SECTIONNUMBER"));
        long duration = cursor.getLong(cursor.getColumnIndexOrThrow("DURATION"));
        String courseName = cursor.getString(cursor.getColumnIndexOrThrow("COURSENAME"));
        String audioUrl = cursor.getString(cursor.getColumnIndexOrThrow("AUDIOURL"));
        String imgUrl = cursor.getString(cursor.getColumnIndexOrThrow("IMGURL"));
        String localPath = cursor.getString(cursor.getColumnIndexOrThrow("LOCALPATH"));
        String userId = cursor.getString(cursor.getColumnIndexOrThrow("USERID"));
        String courseId = cursor.getString(cursor.getColumnIndexOrThrow("COURSEID"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("STATUS"));
        ListenDownloadItem item = new ListenDownloadItem();
        item.audioUrl = audioUrl;
        item.sectionName = sectionName;
        item.sectionNumber = sectionNumber;
        item.duration = duration;
        item.courseName = courseName;
        item.imgUrl = imgUrl;
        item.localPath = localPath;
        item.sectionId = sectionId;
        item.userId = userId;
        item.courseId = courseId;
        item.status = status;
        return item;
    }

    /**
     * USERID is taken from the item rather than from the current user. The caller must set
     * item.userId, or the row will not match the user-scoped queries below.
     */
    public ContentValues toContentValues(ListenDownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("SECTIONID", item.sectionId);
        values.put("SECTIONNAME", item.sectionName);
        values.put("SECTIONNUMBER", item.sectionNumber);
        values.put("DURATION", item.duration);
        values.put("COURSENAME", item.courseName);
        values.put("AUDIOURL", item.audioUrl);
        values.put("IMGURL", item.imgUrl);
        values.put("LOCALPATH", item.localPath);
        values.put("USERID", item.userId);
        values.put("COURSEID", item.courseId);
        values.put("STATUS", item.status);
        return values;
    }


    /**
     * Inserts only when the current user has no row with this sectionId, and ignores a null item.
     * A null result from findBySectionId counts as absent.
     */
    public void saveIfAbsent(ListenDownloadItem item) {
        if (item != null) {
            if ( findBySectionId(item.sectionId) == null) {
                insert(item);
            }
        }
    }

    public List<ListenDownloadItem> getAllItems() {
        // Rows come back with the highest _id first.
        return (List<ListenDownloadItem>) query("USERID = ?", new String[] { BaseApp.getUserInfo().userId  }, "_id desc");
    }

    public ListenDownloadItem findBySectionId(String sectionId) {
        // Only the first match is returned, ordered by SECTIONID.
        return (ListenDownloadItem) queryFirst("SECTIONID = ? and USERID = ?", new String[]{sectionId, BaseApp.getUserInfo().userId}, "SECTIONID");
    }

    public void deleteBySectionId(String sectionId) {
        delete("SECTIONID = ? and USERID = ?", new String[]{sectionId, BaseApp.getUserInfo().userId});
    }

    public void deleteAllForUser() {
        // Removes every download row of the logged-in user and leaves other users' rows in place.
        delete("USERID = ?", new String[] { BaseApp.getUserInfo().userId });
    }

    protected ListenDownloadTable() {
        super(null, null);

    }
}
