/*
 * Holds one section's download record together with the owning user's id, which is filled in from
 * the logged-in user at construction. The task field is transient, so Java serialization skips it
 * and a deserialized item has task null.
 */
package com.cyvorio.bukelistening.database;

import com.solsabex.framework.database.BaseItem;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.BaseApp;

import java.io.Serializable;

/**
 * 一条下载记录，存于LISTEN_DOWNLOAD_TABLE，每个用户每节课一行
 */
public class ListenDownloadItem extends BaseItem implements Serializable {

    public String sectionId;
    public String sectionName;
    public int sectionNumber;
    public long duration;
    public String courseId;
    public String courseName;
    public String audioUrl;
    public String imgUrl;
    public String localPath;
    public String userId;
    public int status;
    public int studyCount;
    public int buyStatus;

    /** 下载任务，由ListenDownloadManager关联，不存表 */
    public transient Task task;

    /**
     * userId取当前登录用户，与表中的查询条件一致
     */
    public ListenDownloadItem() {
        // Read once at construction; a later change of user does not update existing items.
        userId = BaseApp.getUserInfo().userId;
    }

    /**
     * 下载任务的键，同时是保存的文件名
     */
    public String getDownloadKey() {
        // Depends only on sectionId, so different users' items for one section share a key;
        // sectionId 42 gives listen_42.
        return "listen_" + sectionId;
    }
}
