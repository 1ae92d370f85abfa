/*
 * Turns a homework-list JSON response into a list of HomeworkInfo entries, a coin Reward summary,
 * and the top-level page and to-do counts. parse creates a new list and a new Reward on every
 * call, then copies each object under data.list into one HomeworkInfo. When the group type is 1,
 * the list is rebuilt as a day-by-day calendar. Each real entry gets a display state from its
 * publish time and score, and empty days between neighbouring entries are filled with placeholder
 * entries. The same pass stores the list position of today's entry in the shared static field
 * HolidayUtils.cachedDayDiff.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.commons.xutils.HolidayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeworkInfo extends BaseObject implements Serializable{
    /**第一个作业的发布时间*/
    public long startTime = 0;
    /**最后一个作业的发布时间*/
    public long endTime = 0;
    public int totalPage;//总页
    public int toDoNum; //待做作业数量
    /**
     * After a groupType 1 parse this holds real entries and filler days interleaved in date order,
     * so positions no longer match indexes in the server's list.
     */
    public List<HomeworkInfo> homeworkList;
    /**金币奖励*/
    public OnlineHomeworkInfo.Reward reward;
    /**
     * Missing key gives 0, so the calendar filling in parse runs only when the server sends 1.
     */
    public int groupType;
    public String coverImg;

    /**
     * Entries' pubTime values are treated as seconds and compared against
     * System.currentTimeMillis() after multiplying by 1000.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        // Base-class parsing runs first, before any field of this class is read.
        super.parse(jsonObject);
        totalPage = jsonObject.optInt("totalPage");
        toDoNum = jsonObject.optInt("toDoNum");
        // The list and Reward are created before data is checked, so after parse neither is null
        // even when data is missing; they are just empty or zero.
        homeworkList = new ArrayList<>();
        reward = new OnlineHomeworkInfo.Reward();
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            JSONObject rewardObj = dataObj.optJSONObject("reward");
            if(rewardObj != null) {
                reward.totalCount = rewardObj.optInt("totalCount");
                reward.finishedCount = rewardObj.optInt("finishedCount");
                reward.totalCoins = rewardObj.optInt("totalCoins");
                reward.coinRule = rewardObj.optString("coinRule");
            }

            groupType = dataObj.optInt("homeworkGroupType",0);
            coverImg = dataObj.optString("coverImg");

            JSONArray arrData = dataObj.optJSONArray("list");
            if (arrData != null) {
                for (int i = 0; i < arrData.length(); i++) {
                    JSONObject objHomework = arrData.optJSONObject(i);
                    // Non-object elements are skipped without leaving a placeholder, so list
                    // positions can differ from array indexes.
                    if (objHomework == null) {
                        continue;
                    }

                    HomeworkInfo info = new HomeworkInfo();
                    info.subject = objHomework.optInt("subject");
                    info.homeworkType = objHomework.optInt("homeworkType");
                    // Prefers the "homeworkID" key and falls back to "homeworkId"; if both are
                    // absent the id is an empty string.
                    info.homeworkId = TextUtils.isEmpty(objHomework.optString("homeworkID"))?
                            objHomework.optString("homeworkId"): objHomework.optString("homeworkID");
                    info.pubTime = objHomework.optLong("pubTime");
                    info.sectionName = objHomework.optString("sectionName");
                    // When rightRate is absent, optDouble yields NaN. NaN never equals -1, so such
                    // an entry later gets displayState 2, not 1 or 6.
                    info.rightRate = (float)objHomework.optDouble("rightRate");
                    info.questionNum = objHomework.optInt("questionNum");
                    info.homeworkNum = objHomework.optInt("homeworkNum");
                    // The count is read from the server key "tijiaoNum".
                    info.submitNum = objHomework.optInt("tijiaoNum");
                    info.groupClassId = objHomework.optString("groupClassId");
                    info.groupName = objHomework.optString("groupName");
                    info.className = objHomework.optString("className");
                    info.hasVoice = objHomework.optInt("hasVoice");
                    info.teacherName = objHomework.optString("teacherName");
                    info.parentName = objHomework.optString("parentName");
                    // showRed and today are true only when the value is exactly 1; any other
                    // number or a missing key gives false.
                    info.showRed = objHomework.optInt("showRed") == 1;
                    info.today = objHomework.optInt("isToday") == 1;
                    info.status = objHomework.optInt("status");
                    info.matchStatus = objHomework.optInt("matchStatus");
                    info.matchName = objHomework.optString("matchName");
                    info.matchTime = objHomework.optInt("matchTime");
                    info.rankStatus = objHomework.optInt("rankStatus");
                    info.questionType = objHomework.optString("questionType");
                    // An empty questionType becomes "0", so parsed entries never keep the field
                    // default "01".
                    if (TextUtils.isEmpty(info.questionType)) {
                        info.questionType = "0";
                    }
                    info.examId = objHomework.optString("examId");
                    info.examDuration = objHomework.optLong("examDuration");
                    // Only this exam value is multiplied by 1000; examTime, examDuration and
                    // examEndTime are stored as sent.
                    info.examPreLeftTime = objHomework.optLong("examPreLeftTime") * 1000;//考试剩余时间
                    info.examTime = objHomework.optLong("examTime");//考试时间
                    info.examTitle = objHomework.optString("examTitle");
                    info.examStatus = objHomework.optInt("examStatus");
                    info.examRate = objHomework.optString("examRate");
                    info.examEndTime = objHomework.optLong("examEndTime");
                    info.startTime = objHomework.optLong("startTime");
                    info.closeTime = objHomework.optLong("closeTime");
                    info.currentTime = objHomework.optLong("currentTime");
                    info.addCoin = objHomework.optString("addCoin");
                    info.personalQuestionCount = objHomework.optInt("personalQusCount");
                    info.endTime = objHomework.optLong("endTime");
                    info.overTimeFlag = objHomework.optInt("overTimeFlag", 0);//作业“超时”标签
                    info.toDoCount = objHomework.optInt("toDoCnt", -1);//待完成数
                    info.overTimeCount = objHomework.optInt("overTimeCnt", -1);//超时未完成数
                    info.onTime = objHomework.optInt("onTime");//已完成数
                    info.coinsNotice = objHomework.optString("coinsNotice");//金币提示
                    info.homeworkStage = objHomework.optString("homeworkStage");//学段标签
                    info.gotCoinCount = objHomework.optInt("gotCoinCnt", 0);//当前作业已获取的金币数量
                    // Read here but used only in the summary loop further down.
                    JSONArray typeCntList = objHomework.optJSONArray("typeCntList");
                    info.matchId = objHomework.optInt("matchId", 0);
                    // Reads the same key as matchStatus, but defaults to -1 instead of 0, so only
                    // matchStatusCode shows whether the key was absent.
                    info.matchStatusCode = objHomework.optInt("matchStatus", -1);
                    info.matchProgressStatus = objHomework.optInt("matchProgressStatus", -1);
                    info.signedUp = objHomework.optInt("signedUp") == 1;
                    info.restTimes = objHomework.optInt("restTimes");
                    // The common query string is appended even when the key is absent, in which
                    // case the URL is only that query string.
                    info.matchRuleUrl = objHomework.optString("matchRule", "") + CommonOnlineServices.getCommonQueryString();
                    info.matchRankUrl = objHomework.optString("matchRankUrl", "") + CommonOnlineServices.getCommonQueryString();
                    info.matchDistrict = objHomework.optString("matchDistrict", "");
                    info.schoolInfo = objHomework.optString("schoolInfo", "");
                    info.urgeId = objHomework.optInt("urgeId", 0);
                    info.isUrge = objHomework.optInt("isUrge", 0);
                    info.urgeAddTime = objHomework.optString("urgeAddTime");
                    info.classId = objHomework.optInt("classId", 0);
                    info.matchType = objHomework.optInt("matchType", 0);
                    info.ssMatchType = objHomework.optInt("ssmatchType", 0);
                    info.reMatch = objHomework.optInt("isReMatch", 0);
                    info.ssCoinCount = objHomework.optString("ssCoinCount");
                    info.lowestVersion = objHomework.optInt("lowestVersion");
                    info.countdownStatus = objHomework.optInt("countdownStatus");

                    // These has() guards leave each field at its declared default (false, null or
                    // 0) when the key is absent, where a plain optString would give an empty
                    // string.
                    if (objHomework.has("isTop")) {
                        info.top = objHomework.optInt("isTop") == 1;
                    }
                    if (objHomework.has("holidayUrl")) {
                        info.holidayUrl = objHomework.optString("holidayUrl");
                    }
                    if (objHomework.has("maxCoin")) {
                        info.maxCoin = objHomework.optInt("maxCoin");
                    }
                    if (objHomework.has("spendTime")) {
                        info.spendTime = objHomework.optInt("spendTime");
                    }
                    if (objHomework.has("periodName")) {
                        info.periodName = objHomework.optString("periodName");
                    }
                    if (objHomework.has("reportHtmlUrl")) {
                        info.reportHtmlUrl = objHomework.optString("reportHtmlUrl");
                    }
                    // Each element becomes "typeName typeCnt道"; for example, typeName X with
                    // typeCnt 3 gives "X 3道". A missing array makes length() throw, and a
                    // non-object element makes getJSONObject throw. The empty catch then keeps
                    // whatever summaries were added before the throw.
                    try {
                        for (int j = 0; j < typeCntList.length(); j++) {
                            JSONObject jsonObject1 = typeCntList.getJSONObject(j);
                            String string = jsonObject1.optString("typeName") + " " + jsonObject1.optInt("typeCnt", 0) + "道";
                            info.typeSummaries.add(string);
                        }
                    } catch (Throwable e) {
                    }
                    info.commonId = objHomework.optString("commonId");
                    // ocrInfo stays null unless "ocrInfo" holds a JSON object.
                    if (objHomework.has("ocrInfo")) {
                        JSONObject ocrInfoObject = objHomework.optJSONObject("ocrInfo");
                        if (ocrInfoObject != null) {
                            info.ocrInfo = new OcrInfo(ocrInfoObject);
                        }
                    }
                    info.scoreL = objHomework.optString("scoreL");
                    info.isHot = objHomework.optInt("isHot");
                    info.paperType = objHomework.optInt("paperType");
                    // The same "parentName" value is stored a second time in parentNameRaw.
                    info.parentNameRaw = objHomework.optString("parentName");
                    homeworkList.add(info);
                }
            }

            //按天补齐作业之间没有作业的日期
            if (groupType == 1 && homeworkList != null && homeworkList.size() > 0) {
                // First and last pubTime are taken before filler days are added. Nothing here
                // sorts the list, so the gap arithmetic below assumes ascending pubTime; for a
                // descending pair the day count is negative and no filler is added.
                startTime = homeworkList.get(0).pubTime;
                endTime = homeworkList.get(homeworkList.size() - 1).pubTime;
                List<HomeworkInfo> list = new ArrayList<>();
                // A single clock snapshot in milliseconds is used for every comparison in this
                // pass.
                long curTime = System.currentTimeMillis();
                for (int i = 0; i < homeworkList.size(); i++) {
                    HomeworkInfo info = homeworkList.get(i);
                    // Today and not yet reached gives 5. Today and passed gives 6 when rightRate
                    // is -1, else 2. Another day in the future gives 4. Another day in the past
                    // gives 1 when rightRate is -1, else 2. A time exactly equal to now counts as
                    // future.
                    if (info.today && info.pubTime * 1000 >= curTime) {
                        info.displayState = 5;
                    } else if (info.today && info.pubTime * 1000 < curTime) {
                        if (info.rightRate == -1) {
                            info.displayState = 6;
                        } else {
                            info.displayState = 2;
                        }
                    } else if (!info.today && info.pubTime * 1000 >= curTime) {
                        info.displayState = 4;
                    } else if (!info.today && info.pubTime * 1000 < curTime) {
                        if (info.rightRate == -1) {
                            info.displayState = 1;
                        } else {
                            info.displayState = 2;
                        }
                    }
                    list.add(info);

                    if (i < homeworkList.size() - 1) {
                        // These locals shadow the startTime and endTime fields only inside this
                        // block.
                        long startTime = info.pubTime;
                        long endTime = homeworkList.get(i + 1).pubTime;
                        // Whole days between neighbours, minus one. For pubTimes t and t+259200 (3
                        // days), c = 3-1 = 2, giving fillers at t+86400 and t+172800. A 1.5-day
                        // gap gives 1-1 = 0, and two entries on the same day give -1; in both
                        // cases no filler is added.
                        int c = (int) ((endTime - startTime) / (24 * 3600)) - 1;
                        for (int j = 0; j < c; j++) {
                            HomeworkInfo holidayHomework = new HomeworkInfo();
                            // Filler entries set only normalHomework, pubTime, today and
                            // displayState; every other field keeps its declared default.
                            holidayHomework.normalHomework = false;
                            holidayHomework.pubTime = info.pubTime + (j+1)*24*3600L;
                            holidayHomework.today = HolidayUtils.isToday(holidayHomework.pubTime*1000);
                            // Today or past gives 0 and future gives 3. A non-today time exactly
                            // equal to now matches no branch and keeps the default 0.
                            if (holidayHomework.today) {
                                holidayHomework.displayState = 0;
                            } else if (!holidayHomework.today && curTime > holidayHomework.pubTime * 1000) {
                                holidayHomework.displayState = 0;
                            } else if (!holidayHomework.today && curTime < holidayHomework.pubTime * 1000) {
                                holidayHomework.displayState = 3;
                            }
                            list.add(holidayHomework);
                        }
                    }
                }
                // Finds the first position in the merged list whose day is today. If none matches,
                // cachedDayDiff keeps whatever value it already had.
                for (int i = 0; i < list.size(); i++) {
                    if (HolidayUtils.isToday(list.get(i).pubTime * 1000)) {
                        HolidayUtils.cachedDayDiff = i;
                        break;
                    }
                }
                // endTime here is the field, the last entry's pubTime, because the loop locals are
                // out of scope. When the whole range has passed, the last day is not today, and no
                // today position was found, the last list position is used.
                if (curTime > endTime * 1000 && !HolidayUtils.isToday(endTime * 1000) &&
                        HolidayUtils.cachedDayDiff < 0) {
                    HolidayUtils.cachedDayDiff = list.size() - 1;
                }
                // The existing list object is refilled, not replaced, so any holder of the
                // reference sees the calendar list.
                this.homeworkList.clear();
                this.homeworkList.addAll(list);
            }
        }
    }

    /**
     * One list entry: either a homework copied from JSON by parse, or a filler day with
     * normalHomework false. Fields parse never reads keep their declared defaults.
     */
    public static class HomeworkInfo implements Serializable {
        public int addIntegral;
        public String content;
        public int difficulty;
        public boolean isToday;
        public List<String> knowledges;
        public int overTimeCnt;
        public int personalQusCount;
        public int rank;
        public String source;
        public int tijiaoNum;
        public int toDoCnt;
        public String videoCoverImg;
        public String videoName;
        public String videoUrl;
        public int voiceDuration;
        public String voiceUrl;

        public int subject = 0;// 学科
        public int homeworkType; //作业类型
        public String homeworkId;//主id
        public long pubTime;
        public String sectionName;
        public float rightRate;
        public int questionNum;//题目数
        public int homeworkNum;//期望提交数
        public int submitNum;//答题数
        public String groupClassId;//班级id
        public String groupName;
        public String className;
        public int hasVoice;
        public String teacherName;
        public String parentName;
        public boolean showRed;//是否显示小红点
        public int status; //作业状态
        public int matchStatus;
        public int matchStatusCode;
        public String matchName;
        public int matchTime;
        public int rankStatus;
        /**
         * Kept only by entries whose questionType parse never sets, such as filler days.
         */
        public String questionType = "01";
        public String examId;
        public long examTime;
        public long examPreLeftTime;
        public long examDuration;
        public int examStatus;
        /**考试正确率*/
        public String examRate;
        public String examTitle;
        public boolean signedUp;
        public int restTimes;
        public String matchRuleUrl;
        public String matchRankUrl;
        public String matchDistrict;
        public String schoolInfo;
        public int urgeId;
        public int isUrge;
        public String urgeAddTime;
        public int classId;
        public int reMatch = 0;
        public int matchId;
        public int matchType;
        public int ssMatchType = 0;
        public String ssCoinCount;
        public int lowestVersion;
        public int countdownStatus;
        public int isHot;
        public int paperType;

        public boolean reservedFlag;
        public long examEndTime;//考试结束时间
        public long startTime;//开始时间
        public long endTime;//结束时间
        public long currentTime;//当前时间
        public long closeTime;//关闭时间
        public String addCoin;//金币数量
        public int personalQuestionCount;
        /**
         * Set to false only for the filler days that parse inserts between real entries.
         */
        public boolean normalHomework = true;//表示是否是正常的作业
        public boolean today;
        public boolean top = false;
        public int matchProgressStatus;
        public int overTimeFlag;//超时未提交标签
        public int toDoCount;//待完成数
        public int overTimeCount;//超时未完成数
        public int onTime;//已完成数
        public int gotCoinCount;//当前作业已获取的金币数量
        /**
         * parse assigns 0 to 6: 0 and 3 for filler days, and 1, 2, 4, 5 and 6 for real entries.
         */
        public int displayState;//假期日历中的展示状态
        public String coinsNotice;//金币提示
        public String holidayUrl; //假期作业地址
        public int maxCoin; //假期作业获取最大金币数
        public int spendTime;	//	题目用时
        public String periodName;	//	学段名称
        public String reportHtmlUrl;	//	作业报告地址
        public String homeworkStage;	//	作业所属的学段标签
        /**
         * Created empty up front so the summary loop in parse can append without a null check.
         */
        public List<String> typeSummaries = new ArrayList<>();
        public String commonId;
        public String scoreL;
        public OcrInfo ocrInfo;
        public ShareInfo shareInfo;
        public String username;//学生名
        public String headPhoto;//学生头像
        public float averageScore;//配音平均分
        public long answerTime;//提交时间
        public String comment;//老师点评
        public String commentDesc;//点评内容
        public int commentTime;//点评时间

        public String parentNameRaw;

        public String reservedText1;

        public String reservedText2;

        public String reservedText3;

        public String reservedText4;

        public String reservedText5;

        public String reservedText6;

        public String reservedText7;

        public int reservedCount1;
        public int reservedCount2;
        public int reservedCount3;
        public int reservedCount4;

        public String reservedText0;

        public List<String> reservedList;

        @Override
        public String toString() {
            return "HomeworkInfo{" +
                    "mSectionName='" + sectionName + '\'' +
                    ", mQuestionCnt=" + questionNum +
                    ", mClassName='" + className + '\'' +
                    ", mType=" + homeworkType +
                    ", mSubmitNum=" + submitNum +
                    ", mQuestionType='" + questionType + '\'' +
                    '}';
        }
    }

    /**
     * Always present after parse. When the reward object is missing, the counts stay 0 and
     * coinRule stays null.
     */
    public static class Reward  implements Serializable {
        public int totalCount;
        public int finishedCount;
        public int totalCoins;
        public String coinRule;
    }

    /**
     * pages and imgs stay empty when their keys are absent, not arrays, or empty; a non-numeric
     * page entry becomes 0.
     */
    public static class OcrInfo implements Serializable {
        public int groupId;
        public String groupName;
        public String homeworkContent;
        public List<Integer> pages = new ArrayList<>();
        public List<String> imgs = new ArrayList<>();

        public OcrInfo(JSONObject jsonObject) {
            groupId = jsonObject.optInt("groupId");
            groupName = jsonObject.optString("groupName");
            homeworkContent = jsonObject.optString("homeworkContent");
            if (jsonObject.has("pages")) {
                JSONArray pagesArray = jsonObject.optJSONArray("pages");
                if (pagesArray != null && pagesArray.length() > 0) {
                    for (int i = 0; i < pagesArray.length(); i++) {
                        pages.add(pagesArray.optInt(i));
                    }
                }
            }
            if (jsonObject.has("imgs")) {
                JSONArray imgsArray = jsonObject.optJSONArray("imgs");
                if (imgsArray != null && imgsArray.length() > 0) {
                    for (int i = 0; i < imgsArray.length(); i++) {
                        imgs.add(imgsArray.optString(i));
                    }
                }
            }
        }
    }

    /**
     * Each string field becomes an empty string when its key is absent.
     */
    public static class ShareInfo implements Serializable {
        public String shareUrl;
        public String title;
        public String description;

        public ShareInfo(JSONObject jsonObject) {
            shareUrl = jsonObject.optString("shareUrl");
            title = jsonObject.optString("title");
            description = jsonObject.optString("description");
        }
    }

    /**
     * Always returns true.
     */
    public boolean isCacheable() {
        return true;
    }
}
