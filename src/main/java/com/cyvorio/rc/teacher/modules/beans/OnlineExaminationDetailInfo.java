/*
 * Holds the teacher-side detail of one exam: summary fields copied from data, plus up to four
 * student lists. The lists cover students who submitted, resat, did not take part, or are still
 * taking the exam. parse copies the scalars first and then builds each list independently from its
 * own array. Every row is an ExaminationItem, but each list fills a different subset of its
 * fields.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineExaminationDetailInfo extends BaseObject implements Serializable{
    public int status;
    public int totalCount;
    public int submitCount;
    public int makeUpCount;
    public int startTime;
    public int resitCount;
    public String subjectType;
    public int completedCount;


    /**
     * One student row. Submit and resit rows fill orderId, studentId, userName, headPhoto,
     * totalScore, rightRate, spendTime and rate. Not-involved and doing rows fill only studentId,
     * userName and headPhoto. The remaining fields, such as itemType, ranking and avatarUrl, are
     * not set by this parser.
     */
    public static class ExaminationItem implements Serializable{
        public int itemType;
        public String title;
        public String statusText;
        public int index;
        public String score;
        public String groupTitle;


        public int ranking;
        public String avatarUrl;
        public String userName;
        public String totalScore;
        public String rightRate;
        public long spendTime;
        public String remark;
        public int orderId;
        public String headPhoto;
        public String studentId;
        public String rate;
    }

    public int examStatus;
    public String subject;
    public String title;
    public String duration;
    public String questionNum;
    public int examTime;
    /**
     * Read with optLong, while examTime and startTime are read with optInt.
     */
    public long examEndTime;

    public String grade;
    public String className;
    public String classHeadPhoto; // 班级头像
    public int studentNum; // 布置班级内学生数
    public int submitStudentNum; // 参与测试学生人数
    public int resitStudentNum; // 补考参与测试学生人数
    public int notInvolvedStudentNum; // 未参与测试学生人数

    // 综合
    public int avgTotalScore; // 平均总得分
    /**
     * optInt drops any fractional part, so a server value of 85.6 is stored as 85.
     */
    public int avgRightRate; // 平均正确率
    /**
     * Left as an empty string when reportUrl is absent from data.
     */
    public String reportUrl; // 报告地址

    //列表
    public ArrayList<ExaminationItem> submitStudentList; // 测验参与者列表
    public ArrayList<ExaminationItem> resitStudentList; // 补考参与人员列表
    public ArrayList<ExaminationItem> notInvolvedStudentList; // 未参与人员列表
    public ArrayList<ExaminationItem> doingStudentList; // 进行中列表

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        // Without data, every field keeps its default and all four lists stay null.
        if (dataJson == null) {
            return;
        }
        examStatus = dataJson.optInt("examStatus");
        subject = dataJson.optString("subject");
        title = dataJson.optString("title");
        duration = dataJson.optString("duration");
        questionNum = dataJson.optString("questionNum");
        examTime = dataJson.optInt("examTime");
        examEndTime = dataJson.optLong("examEndTime");
        grade = dataJson.optString("grade");
        className = dataJson.optString("className");
        classHeadPhoto = dataJson.optString("classHeadPhoto");
        studentNum = dataJson.optInt("studentNum");
        submitStudentNum = dataJson.optInt("submitStudentNum");
        resitStudentNum = dataJson.optInt("resitStudentNum");
        notInvolvedStudentNum = dataJson.optInt("notInvolvedStudentNum");
        avgTotalScore = dataJson.optInt("avgTotalScore");
        avgRightRate = dataJson.optInt("avgRightRate");
        reportUrl = dataJson.optString("reportUrl");
        status = dataJson.optInt("status");
        totalCount = dataJson.optInt("totalCount");
        submitCount = dataJson.optInt("submitCount");
        makeUpCount = dataJson.optInt("makeUpCount");
        startTime = dataJson.optInt("startTime");
        resitCount = dataJson.optInt("resitCount");
        subjectType = dataJson.optString("subjectType");
        completedCount = dataJson.optInt("completedCount");

        // A list object is created only when its array is present. A missing array leaves the list
        // null, while an empty array gives an empty list, so readers must handle both cases.
        JSONArray submitArray = dataJson.optJSONArray("submitStudentList");
        if (submitArray != null) {
            ExaminationItem examinationItem;
            JSONObject itemObject;
            submitStudentList = new ArrayList<>();
            for (int i = 0; i < submitArray.length(); i++) {
                itemObject = submitArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so a list can be shorter than its
                // source array.
                if (itemObject != null) {
                    examinationItem = new ExaminationItem();
                    examinationItem.orderId = itemObject.optInt("orderId");
                    examinationItem.studentId = itemObject.optString("studentId");
                    examinationItem.userName = itemObject.optString("userName");
                    examinationItem.headPhoto = itemObject.optString("headPhoto");
                    // Scores and rates are kept as strings, exactly as sent, with no numeric
                    // conversion.
                    examinationItem.totalScore = itemObject.optString("totalScore");
                    examinationItem.rightRate = itemObject.optString("rightRate");
                    // spendTime is read as a long, with 0 when absent.
                    examinationItem.spendTime = itemObject.optLong("spendTime");
                    examinationItem.rate = itemObject.optString("rate");
                    submitStudentList.add(examinationItem);
                }
            }
        }

        // The same local variable is reused for the resit array. Its rows carry the same fields as
        // submit rows.
        submitArray = dataJson.optJSONArray("resitStudentList");
        if (submitArray != null) {
            ExaminationItem examinationItem;
            JSONObject itemObject;
            resitStudentList = new ArrayList<>();
            for (int i = 0; i < submitArray.length(); i++) {
                itemObject = submitArray.optJSONObject(i);
                if (itemObject != null) {
                    examinationItem = new ExaminationItem();
                    examinationItem.orderId = itemObject.optInt("orderId");
                    examinationItem.studentId = itemObject.optString("studentId");
                    examinationItem.userName = itemObject.optString("userName");
                    examinationItem.headPhoto = itemObject.optString("headPhoto");
                    examinationItem.totalScore = itemObject.optString("totalScore");
                    examinationItem.rightRate = itemObject.optString("rightRate");
                    examinationItem.rate = itemObject.optString("rate");
                    examinationItem.spendTime = itemObject.optLong("spendTime");
                    resitStudentList.add(examinationItem);
                }
            }
        }

        // Not-involved students carry no score, rate or time fields.
        submitArray = dataJson.optJSONArray("notInvolvedStudentList");
        if (submitArray != null) {
            ExaminationItem examinationItem;
            JSONObject itemObject;
            notInvolvedStudentList = new ArrayList<>();
            for (int i = 0; i < submitArray.length(); i++) {
                itemObject = submitArray.optJSONObject(i);
                if (itemObject != null) {
                    examinationItem = new ExaminationItem();
                    examinationItem.studentId = itemObject.optString("studentId");
                    examinationItem.userName = itemObject.optString("userName");
                    examinationItem.headPhoto = itemObject.optString("headPhoto");
                    notInvolvedStudentList.add(examinationItem);
                }
            }
        }

        // Students still taking the exam likewise carry only their identity and photo.
        submitArray = dataJson.optJSONArray("doingStudentList");
        if (submitArray != null) {
            ExaminationItem examinationItem;
            JSONObject itemObject;
            doingStudentList = new ArrayList<>();
            for (int i = 0; i < submitArray.length(); i++) {
                itemObject = submitArray.optJSONObject(i);
                if (itemObject != null) {
                    examinationItem = new ExaminationItem();
                    examinationItem.studentId = itemObject.optString("studentId");
                    examinationItem.userName = itemObject.optString("userName");
                    examinationItem.headPhoto = itemObject.optString("headPhoto");
                    doingStudentList.add(examinationItem);
                }
            }
        }

    }
}
