/*
 * Records playback progress for one section: the course and section ids, the audio path, the saved
 * position and the last listen time, tagged with a user id.
 */
package com.cyvorio.bukelistening.database;

import com.solsabex.framework.database.BaseItem;
import com.solsabex.framework.utils.BaseApp;

import java.io.Serializable;

public class SectionItem extends BaseItem implements Serializable {

    public String courseId;
    public String sectionId;
    public String path;
    public long lastListenTime;
    public long position;

    public String userId;

    /**
     * userId always comes from the logged-in user at construction. This includes items that
     * SectionTable rebuilds from a row, so a stored USER_ID value is never read back into an item.
     */
    public SectionItem(String courseId, String sectionId, String path,
            long position, long listenTime) {
        super();
        this.courseId = courseId;
        this.sectionId = sectionId;
        this.path = path;
        this.position = position;
        this.lastListenTime = listenTime;
        userId = BaseApp.getUserInfo().userId;
    }

    @Override
    public String toString() {
        return "courseId: " + courseId + ", sectionId: " + sectionId
                + ", path: " + path + ", position: " + position
                + ", lastListenTime: " + lastListenTime + ", userId: " + userId;
    }
}
