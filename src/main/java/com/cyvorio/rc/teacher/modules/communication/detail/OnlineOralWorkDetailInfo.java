/*
 * Parses the detail of an oral-arithmetic work notice. After the base notice fields, it reads a
 * show switch and a list of submitters from the "data" object. Each submitter entry becomes a
 * serializable Submitor holding ids, time, photo, name, the submitted work and content parsed from
 * it.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfoBase;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineOralWorkDetailInfo extends OnlineNoticeDetailInfoBase {


    public boolean show;
    public ArrayList<Submitor> submitors = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject jsonObject = json.optJSONObject("data");
        // Without a data object, show stays false and submitors stays empty.
        if (jsonObject == null) {
            return;
        }

        // Only the value 1 counts as true; a missing key reads as 0.
        show = jsonObject.optInt("show") == 1;
        JSONArray jsonArray = jsonObject.optJSONArray("submitList");
        if (jsonArray != null) {
            // Entries are appended, so parsing the same instance twice leaves both lists in
            // submitors.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.optJSONObject(i);
                Submitor submitor = new Submitor(item);
                submitors.add(submitor);
            }
        }
    }

    public static final class Submitor implements Serializable {

        public String userId;
        public String parentId;
        public String oralDetailId;
        public long homeworkTime;
        public String headPhoto;
        public String name;
        // 提交的口算内容
        public String work;

        public FS_ParentDetailContentInfo content;

        /**
         * Missing keys become empty strings, or 0 for homeworkTime, through the opt getters.
         */
        public Submitor(JSONObject item) {
            userId = item.optString("userId");
            parentId = item.optString("parentId");
            oralDetailId = item.optString("oralDetailId");
            homeworkTime = item.optLong("homeworkTime");
            headPhoto = item.optString("headPhoto");
            name = item.optString("name");
            work = item.optString("work");
            // content is built from the raw work string just read.
            content = new FS_ParentDetailContentInfo(work);
            repaired = item.optInt("isRepair") == 1;
        }

        /**
         * reviewed and isPrevious are not set by the constructor and start false.
         */
        public boolean repaired;
        public boolean reviewed;
        /**
         * 上次查看时最新的一条, 列表里在它上方标出"以下为上次看过的"
         */
        public boolean isPrevious;
    }
}
