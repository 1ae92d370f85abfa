/*
 * Parses a class home-page response into counts, share fields, an optional banner and messages, a
 * list that acts as a feed. Notice and BanJiQuan are inner classes, so their constructors append
 * MessageItem entries to the outer messages list and read the outer status and studentNum, which
 * parse sets before building them. Feed order follows the parsing order: notice (type 0),
 * class-circle fragment (type 1), then the transfer message (type 2 or 3). The base-class parse is
 * not invoked, and any exception is caught inside parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.MessageItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnlineMainClassesInfo extends BaseObject implements Serializable {

    public String classCode;

    public int studentNum;

    public List<MessageItem> messages = new ArrayList<MessageItem>();
    public int status;
    public int parentNum;
    public Notice notice;
    public String shareHeading;
    public String shareSubheading;
    public String shareUrl;
    public BanJiQuan classCircle;
    public BannerInfo banner;
    @Override
    public void parse(JSONObject json) {
        try {
            // If "data" is absent, data is null and the next line throws. The exception is caught
            // below, so every field keeps its default.
            JSONObject data = json.optJSONObject("data");
            classCode = data.optString("classCode");
            studentNum = data.optInt("studentNum");
            // status has to be set before Notice and BanJiQuan are constructed, because both read
            // it to decide whether to add a feed entry.
            status = data.optInt("status");
            parentNum = data.optInt("parentNum");
            shareUrl = data.optString("shareUrl");
            shareHeading = data.optString("shareHeading");
            shareSubheading = data.optString("shareSubheading");
            if (data.has("notice")) {
                JSONObject object  = data.optJSONObject("notice");
                // notice is non-null whenever the key exists, but its fields are filled only when
                // the Notice constructor's own conditions hold.
                notice = new Notice(object, status);
            }
            if (data.has("fragment")) {
                classCircle = new BanJiQuan(data.optJSONObject("fragment"));
            }
            JSONObject transferJson = data.optJSONObject("transferInfo");
            if (transferJson != null) {
                MessageItem object = new com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.MessageItem();
                // transferMsg is read from data, not from transferJson.
                object.transferMsg = data.optString("transferMsg");
                object.toUserName = transferJson.optString("toUsername");
                object.toMobile = transferJson.optString("toMobile");
                object.toHeadPhoto = transferJson.optString("toHeadPhoto");
                object.fromUserName = transferJson.optString("fromUsername");
                object.fromMobile = transferJson.optString("fromMobile");
                object.fromHeadPhoto = transferJson.optString("fromHeadPhoto");
                // Status 2 gives type 2 and status 3 gives type 3. Any other status, such as 1,
                // builds the item and then drops it.
                switch (status) {
                    case 2:
                        object.type = 2;
                        messages.add(object);
                        break;
                    case 3:
                        object.type = 3;
                        messages.add(object);
                        break;
                }
            }
            JSONObject bannerJson = data.optJSONObject("bannerInfo");
            if (bannerJson != null) {
                banner = new BannerInfo();
                banner.picture = bannerJson.optString("pic");
                banner.linkUrl = bannerJson.optString("url");
            }
        } catch (Exception e) {

        }
    }

    public class Notice implements Serializable {
        public String noticeId;
        public int noticeType;
        public int status;
        public String message;
        public int count;
        public String createTime;


        /**
         * Fills the fields and adds a feed entry only for a non-empty object when the passed
         * status is 1. this.status is a separate value read from the notice JSON.
         */
        public Notice(JSONObject json, int status) {
            if (json != null && json.length() > 0 && status == 1) {
                noticeId = json.optString("noticeId");
                noticeType = json.optInt("noticeType");
                this.status = json.optInt("status");
                message = json.optString("message");
                // Notice types 1 and 2 take their count from "noticeExt" and every other type from
                // "unReadNum". For example, type 3 with unReadNum 5 gives count 5.
                if (noticeType == 1 || noticeType == 2) {
                    count = json.optInt("noticeExt");
                } else {
                    count = json.optInt("unReadNum");
                }
                createTime = json.optString("createTime");
                MessageItem object = new com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.MessageItem();
                object.type = 0;
                object.noticeType = noticeType;
                object.content = message;
                object.count = count;
                // This is the outer studentNum, which parse has already set before the notice is
                // built.
                object.studentNum = studentNum;
                object.time = createTime;
                messages.add(object);
            }
        }
    }

    public class BanJiQuan implements Serializable {
        public String classId;
        public String content;
        public long addTime;
        public String picture;
        public String video;

        /**
         * status here is the outer class's field, because BanJiQuan declares none. The fragment is
         * recorded and added to the feed only when that status is 1.
         */
        public BanJiQuan(JSONObject json) {
            if (json != null && json.length() > 0) {
                if (status == 1) {
                    classId = json.optString("classId");
                    content = json.optString("content");
                    addTime = json.optLong("addTime");
                    picture = json.optString("picture");
                    video = json.optString("video");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    MessageItem object = new com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.MessageItem();
                    object.type = 1;
                    object.noticeType = 0;
                    object.content = content;
                    // addTime is treated as seconds and multiplied by 1000 to get the milliseconds
                    // format expects; for example, 60 becomes 60000. The text uses the device's
                    // default time zone.
                    object.time = format.format(addTime*1000);
                    object.picture = picture;
                    object.video = video;
                    messages.add(object);
                }
            }
        }
    }

    public static class Message implements Serializable {

    }

    /**
     * parse fills picture from "pic" and linkUrl from "url".
     */
    public class BannerInfo implements Serializable {
        public String linkUrl;
        public String picture;

    }
}
