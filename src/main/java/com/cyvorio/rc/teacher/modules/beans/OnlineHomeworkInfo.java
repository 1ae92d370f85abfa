/*
 * Builds the teacher's online homework list as one ordered list of typed HomeworkItem rows. parse
 * reads "data" and appends these rows in order: an optional mission row, an optional no-class
 * placeholder, an unpublished-count row, the first coin package and the first prize (both gated by
 * SwitchInfo flags), then one row per entry of "list". It picks HomeworkItem, HomeworkMatchesItem
 * or HomeworkExamItem by homeworkType and sets itemType to tell the rows apart. When the list is
 * empty, hasClassList checks a per-user preference and the local ClassTable.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.database.BaseItem;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.TaskProcessManager;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上作业列表
 */
public class OnlineHomeworkInfo extends BaseObject implements Serializable {
    /**
     * Read from "publishedCount" only after all item rows are built.
     */
    public int publishedCount;

    /**
     * Null until parse finds a "data" object; each such parse replaces it with a fresh list, so
     * rows from an earlier parse are dropped.
     */
    public List<HomeworkItem> items;
    public int unpublishedCount;
    /**
     * From "hasMore"; false when the key is absent or not a boolean.
     */
    public boolean hasMore;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        // Without "data", parse returns before items is assigned, so items stays null or keeps its
        // previous list and the counts keep their earlier values.
        if (dataObject == null) {
            return;
        }
        items = new ArrayList<HomeworkItem>();
        String newTaskJson = dataObject.optString("newTaskList");
        // newTaskList is passed on as a string; a non-empty result is treated as mission JSON and
        // gives one row at the top of the list.
        String newTaskRet = TaskProcessManager.getInstance().parseTaskList(newTaskJson);
        if (!TextUtils.isEmpty(newTaskRet)) {
            HomeworkItem item = new HomeworkItem();
            OnlineDialogInfo.MissionInfo missionInfo = new OnlineDialogInfo.MissionInfo();
            // If the returned text is not valid JSON, the exception is printed and missionInfo
            // keeps its defaults, so the row falls to itemType 4.
            try {
                missionInfo.parse(new JSONObject(newTaskRet));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: type 7 with inviteType 2 or 3 gives itemType 10; type 7 with inviteType 1,
            // or any other type, gives 4.
            if(missionInfo.type == 7 && (missionInfo.inviteType == 2 || missionInfo.inviteType  == 3)){
                item.itemType = 10;
            }else {
                item.itemType = 4;
            }
            // The raw mission JSON and homeworkType -2 are stored so this row can be told apart
            // from server homework rows.
            item.missionJson = newTaskRet;
            item.homeworkType = -2;
            items.add(item);
        }

        // classInfoArray is read once and used both for the placeholder check and for the homework
        // loop at the end.
        JSONArray classInfoArray = dataObject.optJSONArray("list");
        // hasClassList can write a preference, so it runs exactly once per parse, before any
        // homework rows are added.
        if (!hasClassList(classInfoArray)) {
            HomeworkItem item = new HomeworkItem();
            // itemType 5 marks the no-class row, placed after any mission row.
            item.itemType = 5;
            items.add(item);
        }
        unpublishedCount = dataObject.optInt("unpubCount");
        // A zero or negative unpubCount adds no row; for example, 3 unpublished gives one row with
        // itemType 7 and homeworkNum 3.
        if (unpublishedCount > 0) {
            HomeworkItem unPubItem = new HomeworkItem();
            unPubItem.itemType = 7;
            unPubItem.homeworkNum = unpublishedCount;
            items.add(unPubItem);
        }

        JSONArray pkgArray = dataObject.optJSONArray("pkgList");
        // Only the first element of pkgList is used, and only when the coin feature switch is on.
        if (pkgArray != null && SwitchInfo.getInstance().isCoinFeatureEnabled()) {
            if (pkgArray.length() > 0) {
                JSONObject pkgDetailObject = pkgArray.optJSONObject(0);
                if (pkgDetailObject != null) {
                    HomeworkItem pkgItem = new HomeworkItem();
                    pkgItem.pkgId = pkgDetailObject.optInt("pkgId");
                    pkgItem.pkgDesc = pkgDetailObject.optString("desc");
                    pkgItem.coin = pkgDetailObject.optInt("coin");
                    pkgItem.pkgCount = pkgDetailObject.optInt("count");
                    // homeworkType -1 and prizeType -10 mark this itemType 1 row as a task
                    // package, as opposed to a prize, which also uses itemType 1.
                    pkgItem.homeworkType = -1;
                    pkgItem.prizeType = -10;
                    pkgItem.itemType = 1;
                    pkgItem.pkgHeadPhoto = pkgDetailObject.optString("headPhoto");
                    // The package row is built even when forthTaskEnabled is off, but it is added
                    // only when that flag is true.
                    if (SwitchInfo.getInstance().forthTaskEnabled) {
                        items.add(pkgItem);
                    }
                }
            }
        }

        JSONArray prizeArray = dataObject.optJSONArray("prizeList");
        // As with the package, only the first prize is used, and it needs both the coin switch and
        // forthTaskEnabled to appear.
        if (prizeArray != null && SwitchInfo.getInstance().isCoinFeatureEnabled()) {
            if (prizeArray.length() > 0) {
                JSONObject prizeDetailObject = prizeArray.optJSONObject(0);
                if (prizeDetailObject != null) {
                    HomeworkItem item = new HomeworkItem();
                    item.activityPrizeId = prizeDetailObject.optInt("activityPrizeId");
                    item.title = prizeDetailObject.optString("title");
                    item.title2 = prizeDetailObject.optString("title2");
                    item.title3 = prizeDetailObject.optString("title3");
                    // A missing or non-numeric coin value gives 0.
                    item.coin = prizeDetailObject.optInt("coin");
                    item.endTimeText = prizeDetailObject.optString("endTime");
                    item.prizeType = prizeDetailObject.optInt("type");
                    // isShowMallBtn and mallUrl come from the outer data object, not from the
                    // prize entry.
                    item.isShowMallBtn = dataObject.optInt("isShowMallBtn");
                    item.mallUrl = dataObject.optString("mallUrl");
                    // Commodity name and image are read only for prize type 3; other types leave
                    // them null.
                    if (item.prizeType == 3) {
                        item.commodityName = prizeDetailObject.optString("commodityName");
                        item.commodityImage = prizeDetailObject.optString("commodityImage");
                    }
                    item.itemType = 1;
                    if (SwitchInfo.getInstance().forthTaskEnabled) {
                        items.add(item);
                    }
                }
            }
        }
        // The null check sits in the loop condition, so a missing "list" adds no homework rows;
        // null elements are skipped.
        for (int i = 0; classInfoArray != null && i < classInfoArray.length(); i++) {
            JSONObject homeworkObject = classInfoArray.optJSONObject(i);
            if (homeworkObject != null) {
                int homeworkType = homeworkObject.optInt("homeworkType");
                // Types 0 and 1 keep itemType 0, because the JSON constructor never sets itemType;
                // match rows, exam rows and unlisted types also keep 0.
                if (homeworkType == 0 || homeworkType == 1) { // 普通作业
                    HomeworkItem item = new HomeworkItem(homeworkObject);
                    items.add(item);
                } else if (homeworkType == 2 || homeworkType == 6 || homeworkType == 8
                        || homeworkType == 11 || homeworkType == 1001 || homeworkType == 1002
                        || homeworkType == 1003) { // 比赛
                    HomeworkMatchesItem item = new HomeworkMatchesItem(homeworkObject);
                    items.add(item);
                } else if (homeworkType == 3 || homeworkType == 13) { // 考试
                    HomeworkExamItem item = new HomeworkExamItem(homeworkObject);
                    items.add(item);
                } else if (homeworkType == 9) {
                    HomeworkItem item = new HomeworkItem(homeworkObject);
                    item.itemType = 8;
                    items.add(item);
                } else if (homeworkType == 10) {
                    HomeworkItem item = new HomeworkItem(homeworkObject);
                    item.itemType = 9;
                    items.add(item);
                } else if (homeworkType == 30000) {
                    HomeworkItem item = new HomeworkItem(homeworkObject);
                    item.itemType = 30000;
                    items.add(item);
                } else if (homeworkType == 1100) {
                    HomeworkItem item = new HomeworkItem(homeworkObject);
                    item.itemType = 1100;
                    items.add(item);
                } else if (homeworkType == 30001) {
                    HomeworkItem item = new HomeworkItem(homeworkObject);
                    item.itemType = 30001;
                    items.add(item);
                }else if(homeworkType == 15){
                    HomeworkItem item = new HomeworkItem(homeworkObject);
                    item.itemType = 15;
                    items.add(item);
                } else {
                    // Any other homeworkType still gets a plain HomeworkItem with itemType 0, so
                    // unrecognised types are kept rather than dropped.
                    items.add(new HomeworkItem(homeworkObject));
                }
            }
        }

        hasMore = dataObject.optBoolean("hasMore");
        publishedCount = dataObject.optInt("publishedCount");

        // activityProgress is assigned only when abInfo.redpkg exists; otherwise it keeps the
        // value it already had.
        JSONObject abInfo = dataObject.optJSONObject("abInfo");
        if (abInfo != null) {
            JSONObject redpkg = abInfo.optJSONObject("redpkg");
            if (redpkg != null) {
                activityProgress = new OnlineActivityProgressInfo(redpkg);
            }
        }
    }

    // 列表为空时，仅在首次或本地已有班级时返回 true
    private boolean hasClassList(JSONArray array) {
        // A non-empty server list is enough; the steps below run only when "list" is empty or
        // absent.
        if (array != null && array.length() > 0) {
            return true;
        }
        // The key joins a fixed prefix with the current user id, so each user gets one first-time
        // true. The flag defaults to true and is set to false here, so the next empty list falls
        // through to the database check.
        if (PreferencesController.getBoolean("first_not_show_class" + Utils.getCurrentUserId(), true)) {
            PreferencesController.putBoolean("first_not_show_class" + Utils.getCurrentUserId(), false);
            return true;
        }
        // After the first time, the answer depends on locally stored classes: true if any exist,
        // and false if there are none or the table cannot be obtained.
        ClassTable mClassTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        if (mClassTable != null) {
            List<ClassItem> classItems = mClassTable.getAllClasses();
            return (classItems != null && !classItems.isEmpty());
        }
        return false;
    }

    /**
     * One row of the homework list. The same type also carries mission, package, prize and
     * placeholder rows, which are told apart by itemType, homeworkType and prizeType.
     */
    public static class HomeworkItem extends BaseItem implements Serializable {
        public String totalCoins;
        public String subjectType;
        public int reportState;
        public boolean canAssignAgain;
        public int questionCount;
        public long assignTime;
        public int endState;
        public String description;
        public int articleCount;
        public int submitCount;
        public String subTitle;
        public int endStatus;
        public String averageRightRate;
        public int reportShared;
        public int studentCount;
        public int isExpired;
        public String shareCode;
        public boolean showAssignAgain;
        public int hideDetailFlag;
        public int groupFlag;
        public long createTime;
        public int status;
        public boolean canEdit;
        public String gatherId;
        public int listType;
        public int vacationFlag;
        public int newFlag;
        public boolean hasViewed;
        public String homeworkName;
        public int holidayStatus;
        public String missionJson;
        public String missionJumpData;
        public String homeworkCount;
        public int publishStatus;
        public String rewardCoin;
        public String assignTeacherName;
        public boolean isSelfAssigned;
        public int deadlineStatus;
        public String workbookName;
        public String totalNum;
        public int matchSubType;
        public long matchStartTime;
        public String competitionName;
        public long weekStartTime;
        /**
         * Always non-null and filled by appending, unlike classList, which stays null unless the
         * JSON has a classList array.
         */
        public ArrayList<String> classNames = new ArrayList<>();
        public int notifyStatus;
        public String viewedParentCount;
        public String totalParentCount;
        public String reportWeekFlag;
        public boolean isViewed;
        public int checkMode;
        public boolean isPinned;
        public OnlineDialogInfo.MissionInfo missionInfo;
        public int viewType;
        public String labelType;
        public String bookName;
        public String contestName;
        public String h5Url;
        public String homeworkTitle;
        public String activityTitle;
        public String activityUrl;
        public String sceneUrl;
        public String extraInfo;
        public String learningReportId;
        public String gatherPageId;
        public String weeklyReportId;
        public String prizeReportId;
        public int reportDones;
        public boolean hasReadReport;
        public String logParam;
        public String logFlag;
        public int logType;
        public String logSource;

        public int redPacketId;
        public String redPacketDesc;
        public int redPacketCoin;
        public int redPacketCount;
        public String headPhoto;
        public int rewardType;
        public int showGoldMall;
        public String prizeDesc;
        public String openTitle;
        public String prizeCoin;
        public int prizeId;
        public String goldMallUrl;

        public int pkgId;// 任务包id
        public String pkgDesc;// 任务包描述
        public int coin;// 任务包or奖品的金币数
        public int pkgCount;// 任务包里面的任务数
        public String pkgHeadPhoto;// 头像
        public int activityPrizeId; // 奖品id
        public String title2;//二级标题
        public String title3;//三级标题
        public int prizeType;// 奖品类型
        public int isShowMallBtn;// 显示/隐藏前去商城
        public String mallUrl;// 商城地址
        public String commodityName;// 奖品名称
        public String commodityImage;// 奖品图片

        public String homeworkId;
        public String title;
        public String subject;
        public String taskUrl;
        public long beginTime;

        public long startTime;
        public String groupClassId;
        public String groupId;
        public String groupName;
        public int homeworkNum;
        public String reportUrl;

        public String classId;
        public String className;
        public String classCode;
        public int studentNum;
        public int questionNum;
        public String questionType;
        public long pubTime;

        public long endTime;
        public String sectionName;
        public String rightRate;
        public int submitNum;
        public boolean viewed;
        public boolean isTop;
        public String subText;
        public String endTimeText;
        public int reportDone;
        public int overTimeFlag;
        public int homeworkType;
        /**
         * Selects the row kind and is set by OnlineHomeworkInfo.parse; values used there are 0, 1,
         * 4, 5, 7, 8, 9, 10, 15, 1100, 30000 and 30001.
         */
        public int itemType;
        public String reportId;
        public String englishReportId;
        public String chineseReportId;
        public String shareUrl;
        public String matchId;
        public String matchName;
        public String matchProjectUrl;
        public int matchType;
        public int ssMatchType;
        public int groupType;
        public String newTaskJson;
        public String articleNum;
        public String webUrl;
        public int lowestVersion;

        public ArrayList<String> classList;
        public String homeworkLink;
        public String reportLink;

        public int pubStatus;
        public int matchStatus;
        public String assignHomeworkCoin;
        public int assignHomeworkCoinStatus;
        public int noticeStatus;
        public String allStudentNum;
        public String allReadParentNum;
        public String isLastWeek;

        public boolean isSelf;
        public String teacherName;

        public String examId;

        public Object extraData;

        /**
         * Used for the rows parse builds itself: every field starts at its Java default and parse
         * fills in only what that row needs.
         */
        public HomeworkItem() {
        }

        public HomeworkItem(JSONObject homeworkObject) {
            // A null object gives an item with every field at its default; the opt getters turn
            // missing keys into "", 0 or false instead of throwing.
            if (homeworkObject != null) {
                articleNum = homeworkObject.optString("articleNum");
                homeworkType = homeworkObject.optInt("homeworkType");
                homeworkId = homeworkObject.optString("homeworkId");

                pubTime = homeworkObject.optLong("pubTime");
                assignTime = homeworkObject.optLong("assignTime");
                startTime = homeworkObject.optLong("startTime");
                pubStatus = homeworkObject.optInt("pubStatus");
                sectionName = homeworkObject.optString("sectionName");
                matchName = homeworkObject.optString("matchName");
                rightRate = homeworkObject.optString("rightRate");
                studentNum = homeworkObject.optInt("studentNum");
                // The submit count comes from the key "tijiaoNum", not "submitNum".
                submitNum = homeworkObject.optInt("tijiaoNum");

                groupClassId = homeworkObject.optString("groupClassId");
                groupId = homeworkObject.optString("groupId");
                groupName = homeworkObject.optString("groupName");
                homeworkNum = homeworkObject.optInt("homeworkNum");

                questionNum = homeworkObject.optInt("questionNum");
                classId = homeworkObject.optString("classId");
                className = homeworkObject.optString("className");
                classCode = homeworkObject.optString("classCode");
                questionType = homeworkObject.optString("questionType");
                matchType = homeworkObject.optInt("matchType");
                // The JSON key is the lower-case "ssmatchType".
                ssMatchType = homeworkObject.optInt("ssmatchType");
                groupType = homeworkObject.optInt("groupType");

                title = homeworkObject.optString("title");
                // "endTime" is read twice: as text into endTimeText for display and as a long into
                // endTime; a non-numeric value leaves endTime at 0.
                endTimeText = homeworkObject.optString("endTime");
                subject = homeworkObject.optString("subject");
                beginTime = homeworkObject.optLong("beginTime");

                endTime = homeworkObject.optLong("endTime");
                reportDone = homeworkObject.optInt("reportDone");
                reportUrl = homeworkObject.optString("reportUrl");
                matchProjectUrl = homeworkObject.optString("matchProjectUrl");
                overTimeFlag = homeworkObject.optInt("overTimeFlag");
                // Flags sent as ints count as true only for exactly 1; for example, viewed 2 gives
                // false.
                viewed = homeworkObject.optInt("viewed") == 1 ? true : false;
                isTop = homeworkObject.optInt("isTop") == 1 ? true : false;
                webUrl = homeworkObject.optString("webUrl");
                reportId = homeworkObject.optString("reportId");
                englishReportId = homeworkObject.optString("englishReportId");
                chineseReportId = homeworkObject.optString("chineseReportId");
                shareUrl = homeworkObject.optString("shareUrl");
                lowestVersion = homeworkObject.optInt("lowestVersion");

                // classList is created only when the key is present and holds an array; otherwise
                // it stays null, so callers must null-check it.
                if (homeworkObject.has("classList")) {
                    JSONArray jsonArray = homeworkObject.optJSONArray("classList");
                    if (jsonArray != null) {
                        classList = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String classId = jsonArray.optString(i);
                            classList.add(classId);
                        }
                    }
                }
                // Names are appended to the empty list created when the field is initialised.
                JSONArray classNameArray = homeworkObject.optJSONArray("classNames");
                for (int i = 0; classNameArray != null && i < classNameArray.length(); i++) {
                    classNames.add(classNameArray.optString(i));
                }
                homeworkLink = homeworkObject.optString("homeworkLink");
                reportLink = homeworkObject.optString("reportLink");
                matchStatus = homeworkObject.optInt("matchStatus");
                assignHomeworkCoin = homeworkObject.optString("assignHomeworkCoin");
                assignHomeworkCoinStatus = homeworkObject.optInt("assignHomeworkCoinStatus");
                noticeStatus = homeworkObject.optInt("noticeStatus");
                allStudentNum = homeworkObject.optString("allStudentNum");
                allReadParentNum = homeworkObject.optString("allReadParentNum");
                isLastWeek = homeworkObject.optString("isLastWeek");
                teacherName = homeworkObject.optString("teacherName");
                rewardType = homeworkObject.optInt("rewardType");
                showGoldMall = homeworkObject.optInt("showGoldMall");
                prizeDesc = homeworkObject.optString("prizeDesc");
                openTitle = homeworkObject.optString("openTitle");
                prizeCoin = homeworkObject.optString("prizeCoin");
                prizeId = homeworkObject.optInt("prizeId");
                goldMallUrl = homeworkObject.optString("goldMallUrl");
                totalCoins = homeworkObject.optString("totalCoins");
                subjectType = homeworkObject.optString("subjectType");
                canAssignAgain = homeworkObject.optBoolean("canAssignAgain");
                endState = homeworkObject.optInt("endState");
                subTitle = homeworkObject.optString("subTitle");
                endStatus = homeworkObject.optInt("endStatus");
                reportShared = homeworkObject.optInt("reportShared");
                isExpired = homeworkObject.optInt("isExpired");
                showAssignAgain = homeworkObject.optBoolean("showAssignAgain");
                hideDetailFlag = homeworkObject.optInt("hideDetailFlag");
                groupFlag = homeworkObject.optInt("groupFlag");
                createTime = homeworkObject.optLong("createTime");
                status = homeworkObject.optInt("status");
                canEdit = homeworkObject.optBoolean("canEdit");
                gatherId = homeworkObject.optString("gatherId");
                listType = homeworkObject.optInt("listType");
                vacationFlag = homeworkObject.optInt("vacationFlag");
                newFlag = homeworkObject.optInt("newFlag");
                homeworkName = homeworkObject.optString("homeworkName");
                holidayStatus = homeworkObject.optInt("holidayStatus");
                homeworkCount = homeworkObject.optString("homeworkCount");
                publishStatus = homeworkObject.optInt("publishStatus");
                rewardCoin = homeworkObject.optString("rewardCoin");
                assignTeacherName = homeworkObject.optString("assignTeacherName");
                isSelfAssigned = homeworkObject.optBoolean("isSelfAssigned");
                deadlineStatus = homeworkObject.optInt("deadlineStatus");
                workbookName = homeworkObject.optString("workbookName");
                totalNum = homeworkObject.optString("totalNum");
                matchSubType = homeworkObject.optInt("matchSubType");
                matchStartTime = homeworkObject.optLong("matchStartTime");
                competitionName = homeworkObject.optString("competitionName");
                weekStartTime = homeworkObject.optLong("weekStartTime");
                notifyStatus = homeworkObject.optInt("notifyStatus");
                viewedParentCount = homeworkObject.optString("viewedParentCount");
                totalParentCount = homeworkObject.optString("totalParentCount");
                reportWeekFlag = homeworkObject.optString("reportWeekFlag");
                isViewed = homeworkObject.optBoolean("isViewed");
                checkMode = homeworkObject.optInt("checkMode");
                isPinned = homeworkObject.optBoolean("isPinned");
                labelType = homeworkObject.optString("labelType");
                bookName = homeworkObject.optString("bookName");
                contestName = homeworkObject.optString("contestName");
                h5Url = homeworkObject.optString("h5Url");
                homeworkTitle = homeworkObject.optString("homeworkTitle");
                activityTitle = homeworkObject.optString("activityTitle");
                activityUrl = homeworkObject.optString("activityUrl");
                sceneUrl = homeworkObject.optString("sceneUrl");
                extraInfo = homeworkObject.optString("extraInfo");
                learningReportId = homeworkObject.optString("learningReportId");
                gatherPageId = homeworkObject.optString("gatherPageId");
                weeklyReportId = homeworkObject.optString("weeklyReportId");
                prizeReportId = homeworkObject.optString("prizeReportId");
                reportDones = homeworkObject.optInt("reportDones");
                logParam = homeworkObject.optString("logParam");
                logFlag = homeworkObject.optString("logFlag");
                logType = homeworkObject.optInt("logType");
                logSource = homeworkObject.optString("logSource");
                // isSelf compares the string form, so both the JSON string "1" and the number 1
                // give true.
                isSelf = "1".equals(homeworkObject.optString("isSelf"));
            }
        }

        public String getReceiveText() {
            // Returns "" for null or empty endTimeText; otherwise the text sits inside the label's
            // brackets, so "abc" gives 点击领取（abc).
            if (TextUtils.isEmpty(endTimeText)) {
                return "";
            }
            return "点击领取（" + endTimeText + ")";
        }
    

        /**
         * 提交人数/学生人数, 如 "12/30"
         */
        public String getSubmitCountText() {
            return submitNum + "/" + studentNum;
        }
    }

    /**
     * Match row: after the base constructor fills the common fields, it reads the match keys,
     * several of them again into separately named fields such as matchName2 and matchStatus2.
     */
    public static class HomeworkMatchesItem extends HomeworkItem implements Serializable{
        public String levelCount;
        public int answerTimeLimit;
        public String matchTitle;
        public String matchEndTime;
        public int resultMode;
        public boolean isResultReady;
        public int rankFlag;
        public String knowledgePoint;
        public int questionCount;
        public int timeLimit;
        public String matchUrl;
        /**
         * This subjectType hides the HomeworkItem field of the same name. The constructor sets
         * both from "subjectType", but code holding a HomeworkItem reference reads the base field.
         */
        public String subjectType;

        public String matchName2;
        public int matchTime;
        public int matchStatus2;
        public String matchProjectUrl2;
        public int questionNum3;
        public String sectionName3;
        public boolean isOpenWinner;
        public int matchType2;
        public int isReMatch;

        public HomeworkMatchesItem() {
        }

        public HomeworkMatchesItem(JSONObject homeworkObject) {
            super(homeworkObject);
            if (homeworkObject != null) {
                // matchId is set only here, so plain HomeworkItem rows built from JSON have a null
                // matchId.
                matchId = homeworkObject.optString("matchId");
                matchName2 = homeworkObject.optString("matchName");
                matchTime = homeworkObject.optInt("matchTime");
                matchStatus2 = homeworkObject.optInt("matchStatus");
                matchProjectUrl2 = homeworkObject.optString("matchProjectUrl");
                questionNum3 = homeworkObject.optInt("questionNum");
                sectionName3 = homeworkObject.optString("sectionName");
                // isOpenWinner is true only when the int value is 1.
                isOpenWinner = homeworkObject.optInt("isOpenWinner") == 1;
                matchType2 = homeworkObject.optInt("matchType");
                isReMatch = homeworkObject.optInt("isReMatch");
                // assignTime repeats the base constructor's read of the same key, so its value
                // does not change.
                assignTime = homeworkObject.optLong("assignTime");
                answerTimeLimit = homeworkObject.optInt("answerTimeLimit");
                matchTitle = homeworkObject.optString("matchTitle");
                matchEndTime = homeworkObject.optString("matchEndTime");
                resultMode = homeworkObject.optInt("resultMode");
                isResultReady = homeworkObject.optBoolean("isResultReady");
                rankFlag = homeworkObject.optInt("rankFlag");
                knowledgePoint = homeworkObject.optString("knowledgePoint");
                timeLimit = homeworkObject.optInt("timeLimit");
                matchUrl = homeworkObject.optString("matchUrl");
                subjectType = homeworkObject.optString("subjectType");
            }
        }
    }

    public static class HomeworkExamItem extends HomeworkItem implements Serializable {
        public String examName;
        public int questionCount;
        public int examStartTime;
        public int timeLimit;
        public int areaLevel;
        public String params;

        public long examTime;
        public long examEndTime;
        public String examTitle;
        public int examStatus;
        public int examDuration;
        public int examArea;

        public HomeworkExamItem(JSONObject homeworkObject) {
            // Unlike the other constructors, this one has no null check: the base constructor
            // accepts null, but the reads below need a non-null object.
            super(homeworkObject);
            // examId is declared on HomeworkItem and set only by this constructor, so other row
            // types keep it null.
            examId = homeworkObject.optString("examId");
            examTime = homeworkObject.optLong("examTime");
            examEndTime = homeworkObject.optLong("examEndTime");
            examTitle = homeworkObject.optString("examTitle");
            examStatus = homeworkObject.optInt("examStatus");
            examDuration = homeworkObject.optInt("examDuration");
            examArea = homeworkObject.optInt("examArea");
            // examStartTime is an int field read with optInt, unlike the long examTime and
            // examEndTime.
            examStartTime = homeworkObject.optInt("examStartTime");
            timeLimit = homeworkObject.optInt("timeLimit");
            areaLevel = homeworkObject.optInt("areaLevel");
            params = homeworkObject.optString("params");
        }
    }

    /**
     * Red-packet activity progress taken from abInfo.redpkg; null unless a parse has found that
     * object.
     */
    public OnlineActivityProgressInfo activityProgress;
}
