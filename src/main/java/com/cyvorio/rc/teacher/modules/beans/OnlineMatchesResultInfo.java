/*
 * Holds the teacher-side result of an online match, filled in two ways. parse reads the "data"
 * object of a server response into the match fields, the class rank list and the coin fields. The
 * Parcel constructor and writeToParcel move a subset of those fields between components, using one
 * fixed field order that both must keep. The Parcel path omits studentRanks, homeworkId,
 * coinCount, submitCount and totalCount, so these come back as defaults after a round trip.
 * matchTitle, which parse never sets, is carried as it stands.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMatchesResultInfo extends BaseObject implements Parcelable, Serializable {
    public int submitCount;
    public int totalCount;
    public String homeworkId;
    public String coinCount;


    public String matchName;//比赛标题
    public String matchTitle;

    public long startTime;//比赛开始时间
    public long finishTime;//比赛结束时间
    public int matchStatus;//比赛状态

    public int submitNum; //已交卷
    public int leftTime; //剩余时间（毫秒）
    public int rightRate;//班级正确率
    public int studentNum; //班级人数
    public List<StudentRankItem> studentRanks;
    /**
     * One row of the class ranking, built from one element of the "list" array. As a non-static
     * inner class, each item keeps a reference to the enclosing result object. The constructor
     * never reads submitTime, rightCount or wrongCount, so they keep their defaults.
     */
    public class StudentRankItem implements Serializable {
        public String userName;
        public long costTime;
        public String submitTime;
        public int rightCount;
        public int wrongCount;
        public int joinStatus;

        public String studentId;
        public String studentName;
        public String headPhoto;
        public int status; //学生提交状态
        public String rightRate;//正确率
        public long spendTime;
        public int rightQuestionNum;
        public String voiceUrl;
        public int voiceDuration;

        public StudentRankItem(JSONObject jsonObject) {
            // A null element, which optJSONObject gives for a non-object entry, yields an item
            // with null strings and zero numbers, and that item is still added to the list.
            if (jsonObject != null) {
                studentId = jsonObject.optString("studentId");
                studentName = jsonObject.optString("studentName");
                headPhoto = jsonObject.optString("headPhoto");
                status = jsonObject.optInt("status");
                rightRate = jsonObject.optString("rightRate");
                spendTime = jsonObject.optLong("spendTime");
                rightQuestionNum = jsonObject.optInt("rightQuestionNum");
                voiceUrl = jsonObject.optString("voiceUrl");
                voiceDuration = jsonObject.optInt("voiceDuration");
                userName = jsonObject.optString("userName");
                costTime = jsonObject.optLong("costTime");
                joinStatus = jsonObject.optInt("joinStatus");

            }
        }

    }

    public int questionNum;//比赛题目总数

    /**
     * 作业币总量，即作业币总数
     */
    public String assignHomeworkCoin;

    /**
     * 可领取作业币数量
     */
    public String assignHomeworkCoinMax;
    /**
     * 作业币领取状态
     */
    public int assignHomeworkCoinStatus;

    /**
     * 作业币相关文本
     */
    public String assignHomeworkCoinDesc;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without a "data" object only the base fields from super.parse are set, and every field
        // below keeps its prior value.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        matchName = data.optString("matchName");
        startTime = data.optLong("startTime");
        finishTime = data.optLong("finishTime");
        matchStatus = data.optInt("matchStatus");
        submitNum = data.optInt("submitNum");
        // The server value is multiplied by 1000 to give milliseconds, so 90 becomes 90000. The
        // product is an int, so it holds inputs only up to 2147483.
        leftTime = data.optInt("leftTime")*1000;
        rightRate = data.optInt("rightRate");
        studentNum = data.optInt("studentNum");
        // studentRanks stays null when "list" is absent. When "list" is present it becomes a fresh
        // list that replaces any earlier one, and it stays empty if "list" is not an array.
        if (data.has("list")) {
            studentRanks = new ArrayList<>();
            JSONArray array = data.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                StudentRankItem studentRankInfo = new StudentRankItem(array.optJSONObject(i));
                studentRanks.add(studentRankInfo);
            }
        }

        questionNum = data.optInt("questionNum");
        assignHomeworkCoin = data.optString("assignHomeworkCoin");
        assignHomeworkCoinMax = data.optString("assignHomeworkCoinMax");
        assignHomeworkCoinStatus = data.optInt("assignHomeworkCoinStatus");
        assignHomeworkCoinDesc = data.optString("assignHomeworkCoinDesc");
        submitCount = data.optInt("submitCount");
        totalCount = data.optInt("totalCount");
    }

    public OnlineMatchesResultInfo(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected OnlineMatchesResultInfo(Parcel in) {
        matchName = in.readString();
        matchTitle = in.readString();
        startTime = in.readLong();
        finishTime = in.readLong();
        matchStatus = in.readInt();
        submitNum = in.readInt();
        leftTime = in.readInt();
        rightRate = in.readInt();
        studentNum = in.readInt();
        questionNum = in.readInt();
        assignHomeworkCoin = in.readString();
        assignHomeworkCoinMax = in.readString();
        assignHomeworkCoinStatus = in.readInt();
        assignHomeworkCoinDesc = in.readString();
    }

    /**
     * Required by Parcelable: Android uses it to rebuild single instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<OnlineMatchesResultInfo> CREATOR = new Creator<OnlineMatchesResultInfo>() {
        @Override
        public OnlineMatchesResultInfo createFromParcel(Parcel in) {
            return new OnlineMatchesResultInfo(in);
        }

        @Override
        public OnlineMatchesResultInfo[] newArray(int size) {
            return new OnlineMatchesResultInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. leftTime is written already in
        // milliseconds, and the read side does not multiply it again.
        dest.writeString(matchName);
        dest.writeString(matchTitle);
        dest.writeLong(startTime);
        dest.writeLong(finishTime);
        dest.writeInt(matchStatus);
        dest.writeInt(submitNum);
        dest.writeInt(leftTime);
        dest.writeInt(rightRate);
        dest.writeInt(studentNum);
        dest.writeInt(questionNum);
        dest.writeString(assignHomeworkCoin);
        dest.writeString(assignHomeworkCoinMax);
        dest.writeInt(assignHomeworkCoinStatus);
        dest.writeString(assignHomeworkCoinDesc);
    }
}
