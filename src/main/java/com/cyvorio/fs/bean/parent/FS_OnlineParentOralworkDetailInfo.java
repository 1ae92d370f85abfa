/*
 * Parses an oral work detail whose header fields sit in data.info and whose submission list sits
 * in data.commitList, next to info rather than inside it. Each list element becomes a Commitor,
 * and every message or content string is parsed again into text and media. Integer flags become
 * booleans by comparison with 1.
 */
package com.cyvorio.fs.bean.parent;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FS_OnlineParentOralworkDetailInfo extends FS_OnlineParentDetailInfoBase {
    public long endTime;
    public boolean isBind, isShow, isCommit, isFinish, isRepair, isNotSpecialType;
    /**
     * Starts empty, and each parse call appends to it, so entries from an earlier call stay in the
     * list.
     */
    public ArrayList<Commitor> commitors = new ArrayList<>();

    @Override
    public void parse(JSONObject jb) {
        super.parse(jb);
        JSONObject data = jb.optJSONObject("data");
        JSONObject jsonObject = data.optJSONObject("info");
        noticeId = jsonObject.optString("noticeId");
        status = jsonObject.optInt("status");
        content = new FS_ParentDetailContentInfo(jsonObject.optString("message"));
        classInfo = new FS_ParentClassBaseInfo();
        classInfo.className = jsonObject.optString("className");
        classInfo.headUrl = jsonObject.optString("headPic");
        classInfo.masterName = jsonObject.optString("teacherName");
        classInfo.signUrl = jsonObject.optString("headPic");
        startTime = jsonObject.optLong("startTime");
        endTime = jsonObject.optLong("endTime");
        isFinish = jsonObject.optInt("isFinish") == 1;
        isBind = jsonObject.optInt("isBind") == 1;
        isShow = jsonObject.optInt("show") == 1;
        isCommit = jsonObject.optInt("isCommit") == 1;
        isRepair = jsonObject.optInt("repair") == 1;
        // True for every type except 5, including when the key is missing and optInt gives 0.
        isNotSpecialType = jsonObject.optInt("type") != 5;

        JSONArray jsonArray = data.optJSONArray("commitList");
        // A missing commitList leaves commitors as it was.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Commitor commitor = new Commitor(jsonArray.optJSONObject(i));
                commitors.add(commitor);
            }
        }
    }

    /**
     * One submission in the list, built from its JSON entry or left empty by the no-argument
     * constructor.
     */
    public static class Commitor implements Serializable {
        public String oralId;
        public String parentName;
        public String headPic;
        public FS_ParentDetailContentInfo content;
        public long createTime;
        public boolean isSelf, isRepair;

        /**
         * Starts at 0 and is not read from JSON.
         */
        public int index =0;
        /** 0已发布；自己刚提交的一条为1发布中，-1发布失败 */
        public int status;

        public Commitor() {
        }

        /**
         * status is not read here, so a parsed entry keeps 0, which the field's comment marks as
         * published.
         */
        public Commitor(JSONObject object) {
            this.oralId = object.optString("oralId");

            this.parentName = object.optString("parentName");
            this.headPic = object.optString("headPic");
            this.content = new FS_ParentDetailContentInfo(object.optString("content"));
            this.createTime = object.optLong("createTime");
            this.isSelf = object.optInt("isSelf") == 1;
            this.isRepair = object.optInt("isRepair") == 1;
        }
    }
}
