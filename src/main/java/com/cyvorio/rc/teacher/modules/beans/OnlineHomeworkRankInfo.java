/*
 * Parses a homework ranking report: a list of HomeworkRankItem rows from "data.list", each tagged
 * with its position, plus class, submission and report summary fields. Parsing happens only when
 * the inherited isAvailable() is true after super.parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业排行榜信息
 */
public class OnlineHomeworkRankInfo extends BaseObject {
    public ArrayList<HomeworkRankItem> rankList = new ArrayList<>();
    public String averageRightRate;
    public int studentCount;
    public int questionCount;
    public long assignTime;
    public String description;


    public String rightRate; // 平均正确率
    public int submitNum; // 提交人数
    public int studentNum; // 班级总人数
    public int questionNum; // 题目数量
    public String className; // 班级名称
    public String questionType; // 作业类型
    public String sectionName; // 作业章节
    public long pubTime; // 发送时间
    public long endTime; // 截止时间
    public String classCode; // 班级编号
    public String reportUrl; // 作业报告地址


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // rankList is non-null after parse whenever isAvailable() is true, and empty if "data" is
        // missing.
        if (isAvailable()) {
            JSONObject jobData = jsonObject.optJSONObject("data");
            rankList = new ArrayList<HomeworkRankItem>();
            if (jobData == null) {
                return;
            }
            // Without a "list" key, rankList stays the empty list created above; with one, every
            // element becomes an item, null or not.
            if (jobData.has("list")) {
                rankList = new ArrayList<HomeworkRankItem>();
                JSONArray jsonArray = jobData.optJSONArray("list");
                for (int n = 0; jsonArray != null && n < jsonArray.length(); n++) {
                    HomeworkRankItem item = new HomeworkRankItem(jsonArray.optJSONObject(n));
                    // itemIndex is the array position, so the third element gets 2, whatever rank
                    // data the item holds.
                    item.itemIndex = n;
                    rankList.add(item);
                }
            }
            // Summary fields are read even when "list" is absent.
            rightRate = jobData.optString("rightRate");
            // submitNum comes from the key "tijiaoNum".
            submitNum = jobData.optInt("tijiaoNum");
            studentNum = jobData.optInt("studentNum");
            questionNum = jobData.optInt("questionNum");
            className = jobData.optString("className");
            questionType = jobData.optString("questionType");
            sectionName = jobData.optString("sectionName");
            pubTime = jobData.optLong("pubTime");
            endTime = jobData.optLong("endTime");
            classCode = jobData.optString("classCode");
            reportUrl = jobData.optString("reportUrl");
            description = jobData.optString("description");
        }
    }
}
