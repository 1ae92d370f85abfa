/*
 * Holds a notice's detail as parsed from the data object of a response: sender, times, class,
 * feedback counts, reminder flags, share texts, an optional pop-up summary and the unread roster.
 * parse reads data in one pass. Integer flags become true only when they equal 1, and missing keys
 * fall back to the org.json defaults of empty string or zero. Reader and PopWindow are
 * serializable holders filled here. The class is abstract, so callers use a subclass such as
 * OnlineNoticeDetailInfo.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 公告详情
 */
public abstract class OnlineNoticeDetailInfoBase extends BaseObject implements Serializable {

    /**
     * 头像
     */
    public String headUrl;
    /**
     * 老师的名字
     */
    public String teacherName;
    /**
     * 时间戳
     */
    public long startTime;
    /**
     * Read from endTime as a long, like startTime; it is 0 when the key is missing.
     */
    public long endTime;
    /**
     * id
     */
    public String noticeId;
    /**
     * 是否已结束
     */
    public boolean finished;
    /**
     * 班级名称
     */
    public String className;
    /**
     * 反馈人数
     */
    public int partNum;
    /**
     * 未反馈人数
     */
    public int unPartNum;
    /**
     * 全班学生人数
     */
    public int allStudentNum;
    /**
     * 全部家长人数
     */
    public int allParentNum;
    /**
     * 未读名单中未绑定的人数
     */
    public int unreadCount;
    /**
     * 是否全部电话提醒
     */
    public boolean allPhoneRemind;
    /**
     * 是否全部消息提醒
     */
    public boolean allMessageRemind;

    /**
     * Share fields are strings copied from the data object, and are empty when absent.
     */
    public String shareUrl;
    public String shareHeading;
    public String shareSubheading;

    /**
     * Set from isPopWindow independently of popWindow, so it can be true while popWindow stays
     * null.
     */
    public boolean hasPopWindow;
    public PopWindow popWindow;

    /**
     * 公告内容
     */
    public String text;
    public FS_ParentDetailContentInfo contentInfo;
    /**
     * Appended to on each parse; it holds every unReadList entry, bound or not.
     */
    public ArrayList<Reader> readList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        // Without a data object no field is touched and readList keeps its contents.
        if (data == null) {
            return;
        }
        // Example: isPopWindow 1 gives true, while 0, 2 or a missing key give false; the other
        // flags follow the same rule.
        hasPopWindow = data.optInt("isPopWindow") == 1;
        allPhoneRemind = data.optInt("isAllPhoneRemind") == 1;
        allMessageRemind = data.optInt("isAllMessageRemind") == 1;
        text = data.optString("text");
        // Built from text after text is read, so it sees the string just parsed, which is empty
        // when the key is missing.
        contentInfo = new FS_ParentDetailContentInfo(text);
        headUrl = data.optString("headUrl");
        teacherName = data.optString("teacherName");
        startTime = data.optLong("startTime");
        endTime = data.optLong("endTime");
        noticeId = data.optString("noticeId");
        finished = data.optInt("isFinish") == 1;
        shareUrl = data.optString("shareUrl");
        shareHeading = data.optString("shareHeading");
        shareSubheading = data.optString("shareSubheading");
        className = data.optString("className");
        partNum = data.optInt("partNum");
        unPartNum = data.optInt("unPartNum");
        allStudentNum = data.optInt("allStudentNum");
        allParentNum = data.optInt("allParentNum");
        // popWindow is created only when the response carries a popWindow object; otherwise the
        // field keeps its previous value, null at first.
        JSONObject jsonPop = data.optJSONObject("popWindow");
        if (jsonPop != null) {
            popWindow = new PopWindow();
            popWindow.unBindNum = jsonPop.optInt("unBindNum");
            popWindow.message = jsonPop.optString("message");
            popWindow.inviteBindUrl = jsonPop.optString("inviteBindUrl");
            popWindow.valueTransUrl = jsonPop.optString("valueTransUrl");
        }
        JSONArray jsonArray = data.optJSONArray("unReadList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Reader reader = new Reader(jsonArray.optJSONObject(i));
                readList.add(reader);
                // Example: three entries with isBind 1, 0, 0 add three readers and raise
                // unreadCount by two.
                if (!reader.isBind) {
                    unreadCount++;
                }
            }
        }
    }


    public static final class Reader implements Serializable {
        public String headPhoto;
        public String userId;
        public String mobile;
        public String name;
        public boolean isBind;
        public boolean isRead;
        public boolean isMessageRemind;
        public boolean isPhoneRemind;

        public Reader() {
        }

        /**
         * Expects a non-null object; each flag is true only for the value 1.
         */
        public Reader(JSONObject jsonObject) {
            headPhoto = jsonObject.optString("headPhoto");
            userId = jsonObject.optString("userId");
            mobile = jsonObject.optString("mobile");
            name = jsonObject.optString("name");
            isBind = jsonObject.optInt("isBind") == 1;
            isRead = jsonObject.optInt("isRead") == 1;
            isMessageRemind = jsonObject.optInt("isMessageRemind") == 1;
            isPhoneRemind = jsonObject.optInt("isPhoneRemind") == 1;
        }
    }

    /**
     * 未绑定统计
     */
    public static final class PopWindow implements Serializable {
        public int unBindNum;
        public String message;
        public String inviteBindUrl;
        public String valueTransUrl;
    }
}
