/*
 * Reads a paper-detail response into fields and lists: the share link, the paper header (title,
 * grade paper name, exam start and end time, duration), the classes the paper can go to, exam time
 * items and exam ids. parse runs super.parse first and reads the "data" object only when
 * isAvailable() is true and the key is present. Each section is read only when its key or value is
 * present, so fields not sent keep their previous values. The lists are appended to and never
 * cleared, so a second parse on the same object adds to the earlier entries.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试卷详情
 */
public class OnlinePaperDetail extends BaseObject {
    public ArrayList<OnlineHomeworkInfo> homeworkList = new ArrayList<>();
    public String title;
    public String gradePaperName;
    public int examTime;
    public int examEndTime;
    public int duration;
    public List<ClassPaperDetail> classList = new ArrayList<>();
    public List<OnlineHomeworkInfo.HomeworkExamItem> examItemList = new ArrayList<>();
    public List<String> examIds = new ArrayList<>();
    public String shareUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (isAvailable() && jsonObject.has("data")) {
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson == null) {
                return;
            }
            if(dataJson.has("shareUrl")){
                shareUrl = dataJson.optString("shareUrl");
            }
            // The header is filled only when "paper" holds a JSON object; the times and duration
            // are copied as plain ints with no unit conversion.
            if(dataJson.optJSONObject("paper") != null){
                if (dataJson == null) {
                    return;
                }
                JSONObject paperJson = dataJson.optJSONObject("paper");
                title = paperJson.optString("title");
                gradePaperName = paperJson.optString("gradePaperName");
                examTime = paperJson.optInt("examTime");
                examEndTime = paperJson.optInt("examEndTime");
                duration = paperJson.optInt("duration");
            }

            if (dataJson.optJSONArray("classList") != null) {
                if (dataJson == null) {
                    return;
                }
                // Classes whose transferState is "1" are held in yiList and appended after the
                // loop, so they end up last while keeping their original order among themselves.
                // Example: states A=1, B=0, C=1, D=2 give the order B, D, A, C.
                List<ClassPaperDetail> yiList = new ArrayList<>();
                JSONArray JSONArrayList = dataJson.optJSONArray("classList");
                for (int i = 0; i < JSONArrayList.length(); i++) {
                    JSONObject itemJson = JSONArrayList.optJSONObject(i);
                    // Non-object entries in classList are skipped rather than turned into empty
                    // rows.
                    if (itemJson != null) {
                        ClassPaperDetail detail = new ClassPaperDetail(itemJson);
                        //状态为“1”的班级排到列表末尾
                        if (detail.transferState.equals("1")) {
                            yiList.add(detail);
                            continue;
                        }
                        classList.add(detail);
                    }
                }
                if (!yiList.isEmpty()) {
                    classList.addAll(yiList);
                }
            }
            // Each object in examTimeList becomes one HomeworkExamItem, in array order; non-object
            // entries are skipped.
            if (dataJson.has("examTimeList")) {
                JSONArray JSONArrayList = dataJson.optJSONArray("examTimeList");
                for (int i = 0; i < JSONArrayList.length(); i++) {
                    JSONObject itemJson = JSONArrayList.optJSONObject(i);
                    if (itemJson != null) {
                        OnlineHomeworkInfo.HomeworkExamItem item = new OnlineHomeworkInfo.HomeworkExamItem(itemJson);
                        examItemList.add(item);
                    }
                }
            }
            if (dataJson.has("examIds")) {
                JSONArray JSONArrayList = dataJson.optJSONArray("examIds");
                for (int i = 0; i < JSONArrayList.length(); i++) {
                    // Ids are read with optString, so numeric ids arrive as their string form.
                    examIds.add(JSONArrayList.optString(i));
                }
            }
        }
    }

    /**
     * One class row as sent by the server; every field except selected is a string copied from
     * JSON.
     */
    public static class ClassPaperDetail {
        public String assignStatus;
        public String disabledTip;
        public String status;
        public String unavailableTip;

        //年级
        public String grade;
        //班级
        public String className;
        //班级Id
        public String classId;
        //考试信息
        public String examInfo;
        //转移状态
        public String transferState;
        //是否选择(默认false)
        public boolean selected;
        //图标
        public String headPhoto;

        /**
         * A null object leaves every string null; selected is never read from JSON and starts
         * false, so only callers change it.
         */
        public ClassPaperDetail(JSONObject jsonObject) {
            if (jsonObject != null) {
                grade = jsonObject.optString("grade");
                className = jsonObject.optString("className");
                classId = jsonObject.optString("classId");
                examInfo = jsonObject.optString("examInfo");
                headPhoto = jsonObject.optString("headPhoto");
                transferState = jsonObject.optString("transferState");
                assignStatus = jsonObject.optString("assignStatus");
                disabledTip = jsonObject.optString("disabledTip");
                status = jsonObject.optString("status");
                unavailableTip = jsonObject.optString("unavailableTip");
                selected = false;
            }
        }
    }
}
