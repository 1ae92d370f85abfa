/*
 * Parses one home-school notice from JSON into flat fields plus three nested parts: extension
 * flags, class info, and content wrapped in a DetailContentBean. getItemType returns the notice's
 * type, so that server value selects the list view type directly.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.DetailContentBean;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;

import org.json.JSONObject;

///**
// * type :
// * 1：鲜花
// * 2：读书笔记
// * 3：优点
// * 4: 管理员发送的通知信息
// * 5：作业小结
// */
public class NoticeMessageBean implements MultiItemEntity, Serializable {
    public boolean unread;
    public String linkUrl;
    public String messageId;
    public boolean isUnread;
    public int messageType;


    public String id;
    public String typeName;
    public int type;
    public int status;
    public String issuer;
    public long createTime;
    public long startTime;
    public long endTime;
    public int numReply;

    public int allStudentNum;
    public boolean hasUpdate;
    public boolean creator;
    public NoticeExtend noticeExtend;
    public ClassInfo classInfo;
    public DetailContentBean content;

    /**
     * A null jsonObject leaves every field at its default, including null for noticeExtend,
     * classInfo and content, so code that reads these must handle that case.
     */
    public NoticeMessageBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            typeName = jsonObject.optString("typeName");
            type = jsonObject.optInt("type");
            status = jsonObject.optInt("status");
            issuer = jsonObject.optString("issuer");
            createTime = jsonObject.optLong("createTime");
            startTime = jsonObject.optLong("startTime");
            endTime = jsonObject.optLong("endTime");
            numReply = jsonObject.optInt("numReply");

            allStudentNum = jsonObject.optInt("allStudentNum");
            // hasUpdate and creator are true only when their keys hold exactly 1; a missing key
            // gives false.
            hasUpdate = jsonObject.optInt("hasUpdate") == 1;
            creator = jsonObject.optInt("isCreator") == 1;
            linkUrl = jsonObject.optString("linkUrl");
            messageId = jsonObject.optString("messageId");
            messageType = jsonObject.optInt("messageType");

            // Both constructors accept null and then keep their defaults, so these parts exist
            // whenever jsonObject is non-null, even if the keys are absent.
            noticeExtend = new NoticeExtend(jsonObject.optJSONObject("noticeExtend"));
            classInfo = new ClassInfo(jsonObject.optJSONObject("classInfo"));
            if (classInfo == null) {
                classInfo = new ClassInfo(null);
            }
            // content is passed on as the string from optString, so a missing key hands an empty
            // string to DetailContentBean.
            String content = jsonObject.optString("content");
            this.content = new DetailContentBean(content);
        }
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Non-static inner class holding a reference to its NoticeMessageBean. surveyed and anonymous
     * are true only when surveyType and isAnonymous hold the value 1.
     */
    public class NoticeExtend {
        public int clockinIndex;

        public boolean surveyed;
        public int clockInTimes;
        public boolean anonymous;

        public NoticeExtend(JSONObject jsonObject) {
            if (jsonObject != null) {
                surveyed = jsonObject.optInt("surveyType") == 1;
                clockInTimes = jsonObject.optInt("clockInTimes");
                clockinIndex = jsonObject.optInt("clockinIndex");
                anonymous = jsonObject.optInt("isAnonymous") == 1;
            }
        }

        public boolean isSurvey() {
            return surveyed;
        }

        public boolean isAnonymous() {
            return anonymous;
        }
    }

    /**
     * Starts with empty strings, so a null source still gives a non-null name and id. With a
     * source, missing keys also give empty strings.
     */
    public class ClassInfo {
        public String className = "";
        public String classId = "";

        public ClassInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                className = jsonObject.optString("className");
                classId = jsonObject.optString("classId");
            }
        }
    }
}
