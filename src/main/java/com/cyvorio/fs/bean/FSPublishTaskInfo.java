/*
 * Plain serializable record of one task to publish: its content, input and research items,
 * scheduling and status fields, and what came back after publishing.
 */
package com.cyvorio.fs.bean;

import com.cyvorio.fs.widgets.recyclerviewadapter.entity.FSMultiItemEntity;
import com.cyvorio.fs.xutils.FSUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FSPublishTaskInfo implements FSMultiItemEntity, Serializable {

    public String content;

    public FSMultiInputInfo inputInfo;

    public ArrayList<FSResearchItem> researchItems;

    public String subject;

    public String title;
    public String deadline;
    public int status;
    public String publishTime;
    /**
     * Each new instance gets a fresh key when constructed, so two tasks with equal content still
     * differ by key.
     */
    public String uniqueKey = FSUtils.generateUuid();

    public FSOnlinePublishResultInfo publishResult;

    /** 发布类型，决定发布的接口 */
    public int taskType;
    /** 发布前准备好的请求参数（JSON） */
    public String paramsJson;
    /** 发布成功后的通知和班级 */
    public String noticeId;
    public String classId;
    /** 通知栏点开的页面 */
    public String activityName;
}
