/*
 * Keeps playback progress in TRACK_TABLE, mapped to and from SectionItem. saveOrUpdate looks up
 * the section for the current user and either updates that row or inserts a new one. The find
 * methods read rows back, ordered by LAST_LISEN_TIME when the latest entry is wanted. All lookups
 * and updates filter on the user id from BaseApp.getUserInfo().
 */
package com.cyvorio.bukelistening.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.utils.BaseApp;

import java.util.List;

public class SectionTable extends BaseTable {

    @Override
    public String getCreateSql() {
        // The column is spelled LAST_LISEN_TIME, and every query here uses that exact spelling.
        // POSITION and the listen time are stored as integers.
        return "CREATE TABLE IF NOT EXISTS " + "TRACK_TABLE" + "(" + "_id"
                + " integer primary key ,SECTION_ID"
                + " varchar,USER_ID varchar,COURSE_ID varchar,PATH varchar,LAST_LISEN_TIME integer,POSITION integer)";
    }

    @Override
    public ContentValues getContentValues(Object obj) {
        return toContentValues((SectionItem) obj);
    }

    @Override
    public Object createItem(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * USER_ID is not read here. The SectionItem constructor fills userId from the current user
     * instead.
     */
    public SectionItem fromCursor(Cursor cursor) {
        String courseId = cursor.getString(cursor
                .getColumnIndexOrThrow("COURSE_ID"));
        String sectionId = cursor.getString(cursor
                .getColumnIndexOrThrow("SECTION_ID"));
        String path = cursor.getString(cursor.getColumnIndexOrThrow("PATH"));
        long position = cursor.getLong(cursor
                .getColumnIndexOrThrow("POSITION"));
        long lastListenTime = cursor.getLong(cursor
                .getColumnIndexOrThrow("LAST_LISEN_TIME"));
        return new SectionItem(courseId, sectionId, path, position,
                lastListenTime);
    }

    public ContentValues toContentValues(SectionItem item) {
        ContentValues values = new ContentValues();
        values.put("COURSE_ID", item.courseId);
        values.put("SECTION_ID", item.sectionId);
        values.put("PATH", item.path);
        values.put("POSITION", item.position);
        values.put("LAST_LISEN_TIME", item.lastListenTime);
        values.put("USER_ID", item.userId);
        return values;
    }

    /**
     * Inserts without checking, so calling save directly can add a second row for the same
     * section. saveOrUpdate checks for an existing row first.
     */
    public void save(SectionItem item) {
        if (item != null) {
            insert(item);
        }
    }

    /**
     * A null or empty id returns null without querying. Otherwise the first row is returned, with
     * no ordering applied.
     */
    public SectionItem findBySectionId(String sectionId) {
        if (!TextUtils.isEmpty(sectionId)) {
            List<SectionItem> result = (List<SectionItem>) query(
                    "SECTION_ID = ? and USER_ID = ?", new String[] { sectionId,
                            BaseApp.getUserInfo().userId }, null);
            if (result != null && result.size() > 0) {
                return result.get(0);
            }
        }
        return null;
    }

    /**
     * timeDescSort is passed through as the ORDER BY clause and may be null. An empty courseId
     * gives null rather than an empty list.
     */
    public List<SectionItem> findByCourseId(String courseId,
            String timeDescSort) {
        if (!TextUtils.isEmpty(courseId)) {
            List<SectionItem> result = (List<SectionItem>) query(
                    "COURSE_ID = ? and USER_ID = ?", new String[] { courseId,
                            BaseApp.getUserInfo().userId }, timeDescSort);
            return result;
        }
        return null;
    }

    public SectionItem findLatestByCourseId(String courseId) {
        List<SectionItem> result = findByCourseId(courseId,
                "LAST_LISEN_TIME desc");
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    public SectionItem findLatestForUser() {
        // Returns the latest entry across all of the user's courses. For example, with rows whose
        // times are 100 and 250, the row with 250 is returned.
        List<SectionItem> result = (List<SectionItem>) query("USER_ID = ?", new String[]{BaseApp.getUserInfo().userId}, "LAST_LISEN_TIME desc");
        if (result != null && result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    public void updateItem(SectionItem item) {
        if (item != null) {
            // The filter uses the current user's id, not item.userId. Every matching row is
            // rewritten with all six values from the item.
            update(item, "SECTION_ID = ? and USER_ID=?", new String[]{
                    item.sectionId, BaseApp.getUserInfo().userId});
        }
    }

    /**
     * item must be non-null. An empty sectionId makes findBySectionId return null, so such items
     * are always inserted.
     */
    public void saveOrUpdate(SectionItem item) {
        if (findBySectionId(item.sectionId) != null) {
            updateItem(item);
        } else {
            save(item);
        }
    }

    protected SectionTable() {
        super(null, null);
    }
}
