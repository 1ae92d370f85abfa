/*
 * Base for parsing a teacher communication detail response. parse reads the data object into role,
 * state, class info, the notice body, statistics, praise flags and the praise list. When
 * teacherShowInfo is present, it also reads the replied and unreplied readers plus remind
 * settings. Each nested class reads its own JSON object, and most of them leave fields at their
 * defaults when handed null. Integer flags become booleans by comparing with 1. The lists are
 * initialized once and only appended to, so calling parse twice on one instance duplicates
 * entries.
 */
package com.cyvorio.fs.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.bean.parent.FS_ParentClassBaseInfo;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OnlineTeacherCommunicationDetailInfoBase extends BaseObject implements Serializable {
    public int userNoticeRole;

    public FS_ParentClassBaseInfo classInfo;

    public boolean hasReply;

    public int praiseCount;
    public boolean isPraised;
    public int state;

    public RemindInfo remindInfo;

    public StatisticsInfo statistics;

    /**
     * The reader lists and praises start empty rather than null, so callers can iterate them even
     * when the response lacks them.
     */
    public ArrayList<Reader> noReplyReaders = new ArrayList<>();
    public ArrayList<Reader> replyReaders = new ArrayList<>();

    public ArrayList<Praise> praises = new ArrayList<>();

    public OnlineTeacherCommunicationDetailInfoBase.Body notice;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // data must be present: it is read without a null check, so a response lacking it throws
        // here.
        JSONObject data = jsonObject.optJSONObject("data");
        userNoticeRole = data.optInt("userNoticeRole");
        state = data.optInt("state");
        // classInfo, notice and statistics are always created. Body, unlike the other nested
        // classes, has no null check, so the notice key must be present.
        classInfo = new FS_ParentClassBaseInfo(data.optJSONObject("FSParentClassBaseInfo"));
        notice = new Body(data.optJSONObject("notice"));
        statistics = new StatisticsInfo(data.optJSONObject("statisticsInfo"));
        // Only the value 1 counts as true; 0, 2 or a missing key give false.
        hasReply = data.optInt("hasReply") == 1 ? true : false;
        praiseCount = data.optInt("praiseCount");
        isPraised = data.optInt("isPraised") == 1 ? true : false;
        JSONArray praiseArray = data.optJSONArray("praiseList");
        if (praiseArray != null) {
            for (int i = 0; i < praiseArray.length(); i++) {
                Praise info = new Praise(praiseArray.optJSONObject(i));
                praises.add(info);
            }
        }
        // Without teacherShowInfo, both reader lists stay empty and remindInfo stays null.
        JSONObject jsonObject1 = data.optJSONObject("teacherShowInfo");
        if (jsonObject1 != null) {
            JSONArray jsonArray = jsonObject1.optJSONArray("replyList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Reader reader = new Reader(jsonArray.optJSONObject(i));
                    replyReaders.add(reader);
                }
            }
            jsonArray = jsonObject1.optJSONArray("noReplyList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Reader reader = new Reader(jsonArray.optJSONObject(i));
                    noReplyReaders.add(reader);
                }
            }
            remindInfo = new RemindInfo(jsonObject1.optJSONObject("allRemindInfo"));
        }
    }


    /**
     * Both flags stay false for a null object.
     */
    public static class RemindInfo implements Serializable {
        public boolean msgRemind;
        public boolean voiceRemind;

        public RemindInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                msgRemind = jsonObject.optInt("msgRemind") == 1 ? true : false;
                voiceRemind = jsonObject.optInt("voiceRemind") == 1 ? true : false;
            }
        }
    }


    public static class StatisticsInfo implements Serializable {
        public int replyNum;
        public int totalNum;

        /**
         * Both counts stay 0 when the object is null.
         */
        public StatisticsInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                replyNum = jsonObject.optInt("replyNum");
                totalNum = jsonObject.optInt("totalNum");
            }
        }
    }

    public static class Praise implements Serializable {
        public String userId;
        public String headUrl;
        public String name;

        public Praise(JSONObject jsonObject) {
            if (jsonObject != null) {
                userId = jsonObject.optString("userId");
                headUrl = jsonObject.optString("headUrl");
                name = jsonObject.optString("name");
                // An empty name falls back to userName, so either key can supply the display name.
                if(TextUtils.isEmpty(name)){
                    name = jsonObject.optString("userName");
                }
            }
        }

    }


    public static final class Reader implements Serializable {
        public String headUrl;
        public String userId;
        public String mobile;
        public String name;
        public boolean isRead;
        public boolean msgRemind;
        public boolean phoneRemind;
        public boolean repair;

        public Reader(JSONObject jsonObject) {
            if (jsonObject != null) {
                headUrl = jsonObject.optString("headUrl");
                userId = jsonObject.optString("userId");
                mobile = jsonObject.optString("mobile");
                name = jsonObject.optString("name");
                isRead = jsonObject.optInt("isRead") == 1 ? true : false;
                repair = jsonObject.optInt("repair") == 1 ? true : false;
                // The remind flags come from a nested remindInfo object and stay false when it is
                // absent.
                JSONObject remindInfo = jsonObject.optJSONObject("remindInfo");
                if (remindInfo != null) {
                    msgRemind = remindInfo.optInt("msgRemind") == 1 ? true : false;
                    phoneRemind = remindInfo.optInt("phoneRemind") == 1 ? true : false;
                }
            }
        }
    }


    public static class Body implements Serializable {
        public String noticeId;
        public int type;

        public long startTime;

        public long endTime;

        public boolean finished;

        public FS_ParentDetailContentInfo content;


        /**
         * Requires a non-null object. Times arrive in seconds and are scaled to milliseconds, so
         * 1700000000 becomes 1700000000000.
         */
        public Body(JSONObject jsonObject) {

            noticeId = jsonObject.optString("noticeId");
            type = jsonObject.optInt("type");
            startTime = jsonObject.optLong("startTime") * 1000;
            endTime = jsonObject.optLong("endTime") * 1000;
            finished = jsonObject.optInt("isFinish") == 1 ? true : false;
            // The text value goes in as a raw string to the content constructor.
            content = new FS_ParentDetailContentInfo(jsonObject.optString("text"));
        }

    }

    /**
     * Reads a type and a show flag, where show is true only for 1.
     */
    public static class NoticeExtend implements Serializable {

        public int type;
        public boolean show;

        public NoticeExtend(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                show = jsonObject.optInt("show") == 1 ? true : false;
            }
        }

    }
}
