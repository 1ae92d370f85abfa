/*
 * Parses the JSON envelope for an online dialog. parse reads the "data" object, records its type
 * and activityId, and hands that same object to dispatchByType, which picks one builder for each
 * type code. Each builder fills a single public payload field with a nested info object, so one
 * parse on a fresh instance sets at most one of mission, transferList, transferResultList, adList
 * and the dialog info fields, and an unlisted type leaves all of them null. The nested classes
 * copy their keys with opt getters, so absent keys become 0, false or an empty string, and most of
 * their constructors take a null object and leave every field at its default. MissionInfo also
 * builds an ordered step list that ends with a reward step when the award carries a red packet.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseObject, whose parse runs first on the whole response. Every nested class declared
 * below implements Serializable too, which default serialization needs for any of them held in a
 * field.
 */
public class OnlineDialogInfo extends BaseObject implements Serializable {

    /**
     * Dialog kind code from data.type. It picks the branch in dispatchByType and is stamped onto
     * each TransferClassInfo; nested objects built from the same data object, such as MissionInfo,
     * read the same type key again.
     */
    public int type;
    public MissionInfo mission;
    /**
     * Filled only for type 1, and only when data has a transferList key; transferResultList is the
     * type 2 counterpart under its own key.
     */
    public ArrayList<TransferClassInfo> transferList;
    public ArrayList<TransferClassInfo> transferResultList;
    /**
     * Filled only for type 8 when data has an adList key, and then non-null even if that value is
     * not an array.
     */
    public ArrayList<OpenScreenItem> adList;
    public LiveCourseStartRemindInfo liveCourseStartRemind;
    public NewUserTaskRewardInfo newUserTaskReward;
    public CreateClassTeacherRewardInfo createClassTeacherReward;
    public PublicBenefitInfo publicBenefit;
    public ModifySubjectInfo modifySubject;
    /**
     * Set for type 20, while classInviteActivityInfo below holds the same class for type 24, so a
     * reader has to check the field that matches the type.
     */
    public TeacherCreateClassInviteActivityInfo inviteActivityInfo;
    public TeacherCreateClassInviteActivityInfo classInviteActivityInfo;
    public SummerHolidayDialogInfo summerHolidayDialog;
    public ClassUpgradeDialogInfo classUpgradeDialog;
    /**
     * Read from data before dispatch, so it is set even when the type matches no case.
     */
    public int activityId;

    public NationalMatchSchoolDialogInfo nationalMatchSchoolDialog;

    public MathReportShareDialogInfo mathReportShareDialog;

    public MathReportPrizeRewardInfo mathReportPrizeReward;

    @Override
    public void parse(JSONObject jsonObject) {
        // The base parse sees the full response before the data object is taken out of it.
        super.parse(jsonObject);
        JSONObject payLoad = jsonObject.optJSONObject("data");
        // Without a data object, type and activityId stay at 0 and no payload field is built.
        if (payLoad == null)
            return;
        type = payLoad.optInt("type");
        activityId = payLoad.optInt("activityId");
        // The whole data object, not a child of it, is handed on, so each builder reads its keys
        // at the same level as type.
        dispatchByType(type, payLoad);
    }

    /**
     * Maps a type code to one builder; codes with no case, such as 3, 11 or 19, fall through the
     * switch and build nothing. The transfer parsers stamp items with the type field rather than
     * this parameter, so on a direct call with a different code the items get the field's value.
     */
    public void dispatchByType(int type, JSONObject jsonObject) {
        switch (type) {
            // Mission dialogs: this group and the 13/14, 21/22 and 50 to 56 (except 52) groups all
            // end in parseMission and differ only in the code.
            case 4:
            case 5:
            case 7:
            case 9:
            case 10:
            case 12:
            case 16:
                parseMission(jsonObject);
                break;
            case 1:
                parseTransferList(jsonObject);
                break;
            case 2:
                parseTransferResultList(jsonObject);
                break;
            case 6:
            case 15:
                // Types 6 and 15 share one layout, and the built object keeps which of them
                // arrived in its own type field.
                buildNewUserTaskReward(jsonObject);
                break;
            case 18:
                liveCourseStartRemind = new LiveCourseStartRemindInfo(jsonObject);
                break;
            case 8:
                parseOpenScreenAds(jsonObject);
                break;
            case 17:
                buildCreateClassTeacherReward(jsonObject);
                break;
            case 20:
                buildInviteActivity(jsonObject);
                break;
            case 13:
            case 14:
                parseMission(jsonObject);
                break;
            case 23:
                buildClassUpgradeDialog(jsonObject);
                break;
            case 25:
                buildNationalMatchSchoolDialog(jsonObject);
                break;
            case 21:
            case 22:
                parseMission(jsonObject);
                break;
            case 24:
                buildClassInviteActivity(jsonObject);
                break;
            case 40:
                buildMathReportShareDialog(jsonObject);
                break;
            case 41:
                buildMathReportPrizeReward(jsonObject);
                break;
            case 45:
            case 46:
            case 47:
            case 48:
                // Four codes share PublicBenefitInfo; its own type field tells them apart.
                publicBenefit = new PublicBenefitInfo(jsonObject);
                break;
            case 52:
                modifySubject = new ModifySubjectInfo(jsonObject);
                break;
            case 50:
            case 51:
            case 53:
            case 54:
            case 55:
            case 56:
                parseMission(jsonObject);
                break;
            case 60:
            case 61:
                // Both codes fill the same field, and SummerHolidayDialogInfo has no type field,
                // so the code survives only in this class's type.
                summerHolidayDialog = new SummerHolidayDialogInfo(jsonObject);
                break;

        }
    }

    private void buildNationalMatchSchoolDialog(JSONObject jsonObject) {
        nationalMatchSchoolDialog = new NationalMatchSchoolDialogInfo(jsonObject);
    }

    private void buildClassUpgradeDialog(JSONObject jsonObject) {
        classUpgradeDialog = new ClassUpgradeDialogInfo(jsonObject);
    }

    protected void buildCreateClassTeacherReward(JSONObject data) {
        createClassTeacherReward = new CreateClassTeacherRewardInfo(data);
    }

    protected void buildNewUserTaskReward(JSONObject data) {
        newUserTaskReward = new NewUserTaskRewardInfo(data);
    }


    /**
     * Type 24 path; type 20 writes the same class into inviteActivityInfo instead.
     */
    protected void buildClassInviteActivity(JSONObject data) {
        classInviteActivityInfo = new TeacherCreateClassInviteActivityInfo(data);
    }

    /*
     * 解析开屏广告*/
    protected void parseOpenScreenAds(JSONObject data) {
        // The list is created only when the key is present; if adList is not an array,
        // optJSONArray gives null and the loop guard leaves the list empty.
        if (data.has("adList")) {
            JSONArray array = data.optJSONArray("adList");
            adList = new ArrayList<OpenScreenItem>();
            // Each element is copied field by field into a new OpenScreenItem, keeping array
            // order.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject payLoad = array.optJSONObject(i);
                OpenScreenItem adItem = new OpenScreenItem();
                adItem.itemId = payLoad.optInt("itemId");
                adItem.endTime = payLoad.optLong("endTime");
                adItem.startTime = payLoad.optLong("startTime");
                adItem.title = payLoad.optString("title");
                adItem.imgUrl = payLoad.optString("imgUrl");
                adItem.gotoUrl = payLoad.optString("gotoUrl");
                // A gotoUrl that starts with a brace is also parsed as JSON into wechatWindowInfo,
                // and a plain link leaves that field null. If the text does not parse, the stack
                // trace is printed, wechatWindowInfo stays null and the raw gotoUrl is still kept
                // on the item.
                if (!TextUtils.isEmpty(adItem.gotoUrl) && adItem.gotoUrl.startsWith("{")) {
                    try {
                        adItem.wechatWindowInfo = new WechatWindowInfo(new JSONObject(adItem.gotoUrl));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adList.add(adItem);
            }
        }
    }

    protected void parseTransferList(JSONObject data) {
        // The list is created only when the key exists. Each item then gets the dialog type, which
        // replaces nothing because TransferClassInfo never sets its type field itself.
        if (data.has("transferList")) {
            JSONArray array = data.optJSONArray("transferList");
            transferList = new ArrayList<TransferClassInfo>();
            for (int i = 0; array != null && i < array.length(); i++) {
                TransferClassInfo transferClassInfo = new TransferClassInfo(array.optJSONObject(i));
                transferClassInfo.type = type;
                transferList.add(transferClassInfo);
            }
        }
    }

    /**
     * Same pattern as parseTransferList, for type 2 under the transferResultList key, and these
     * items are stamped with the type field too.
     */
    protected void parseTransferResultList(JSONObject data) {
        if (data.has("transferResultList")) {
            JSONArray array = data.optJSONArray("transferResultList");
            transferResultList = new ArrayList<TransferClassInfo>();
            for (int i = 0; array != null && i < array.length(); i++) {
                TransferClassInfo transferClassInfo = new TransferClassInfo(array.optJSONObject(i));
                transferClassInfo.type = type;
                transferResultList.add(transferClassInfo);
            }
        }
    }

    protected void buildMathReportShareDialog(JSONObject data) {
        mathReportShareDialog = new MathReportShareDialogInfo(data);
    }

    protected void buildMathReportPrizeReward(JSONObject data) {
        mathReportPrizeReward = new MathReportPrizeRewardInfo(data);
    }

    private void buildInviteActivity(JSONObject data) {
        inviteActivityInfo = new TeacherCreateClassInviteActivityInfo(data);
    }

    /**
     * Always replaces mission with a fresh MissionInfo; data has to be non-null because
     * MissionInfo.parse reads it without a check.
     */
    public void parseMission(JSONObject data) {
        mission = new MissionInfo();
        mission.parse(data);
    }

    /**
     * Flat copy of the type 17 reward dialog; a null object leaves the strings null and type 0.
     */
    public static class CreateClassTeacherRewardInfo implements Serializable {
        public String description;
        public String url;

        public int type;
        public String title;
        public String activityUrl;
        public String message;

        public CreateClassTeacherRewardInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                title = jsonObject.optString("title");
                activityUrl = jsonObject.optString("activityUrl");
                message = jsonObject.optString("message");
                description = jsonObject.optString("description");
                url = jsonObject.optString("url");
            }
        }
    }

    /**
     * Built for types 6 and 15; close, showType and noticeId default to 0 when their keys are
     * absent.
     */
    public static class NewUserTaskRewardInfo implements Serializable {
        public int type;
        public int showType;
        public int close;
        public String desc;
        public String title;
        public String buttonDesc;
        public String buttonUrl;
        public int noticeId;

        public NewUserTaskRewardInfo(JSONObject jsonObject) {

            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                close = jsonObject.optInt("close");
                showType = jsonObject.optInt("showType");
                title = jsonObject.optString("title");
                desc = jsonObject.optString("desc");
                noticeId = jsonObject.optInt("noticeId");
                buttonDesc = jsonObject.optString("buttonDesc");
                buttonUrl = jsonObject.optString("buttonUrl");
            }
        }
    }

    /**
     * Shared by the type 20 and type 24 fields. The image keys pic and imageUrl and the link keys
     * buttonUrl and linkUrl are read separately, so each can be empty on its own.
     */
    public static class TeacherCreateClassInviteActivityInfo implements Serializable {
        public String imageUrl;
        public String linkUrl;

        public int type;
        public int showType;
        public int close;
        public String title;
        public String pic;
        public String buttonUrl;
        public int activityId;

        public TeacherCreateClassInviteActivityInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                close = jsonObject.optInt("close");
                showType = jsonObject.optInt("showType");
                title = jsonObject.optString("title");
                activityId = jsonObject.optInt("activityId");
                pic = jsonObject.optString("pic");
                buttonUrl = jsonObject.optString("buttonUrl");
                imageUrl = jsonObject.optString("imageUrl");
                linkUrl = jsonObject.optString("linkUrl");
            }
        }
    }

    /**
     * Non-static, so each instance holds a reference to its enclosing OnlineDialogInfo, and
     * serializing an item also writes that enclosing object. Its constructor reads the object
     * without a null check, so callers pass a non-null object.
     */
    public class TransferClassInfo implements Serializable {
        public String studentCount;
        public String fromTeacherMobile;
        public boolean accepted;
        public String classIcon;
        public String activityUrl;
        public String refuseReason;

        public String title;
        public String reason;
        public boolean isTransfer;
        public String fromTeacherName;
        public String headPhoto;
        public String taskUrl;
        /**
         * Not read from JSON; the list parser sets it to the dialog type after construction.
         */
        public int type;

        public ArrayList<String> contentList;
        public String className;

        public String classCode;

        public String teacherName;//老师名字

        public String fromMobile;

        public int studentNum;//学生人数

        public String classId;

        public String noticeId;

        public TransferClassInfo(JSONObject payLoad) {
            title = payLoad.optString("title");
            noticeId = payLoad.optString("noticeId");
            classId = payLoad.optString("classId");
            className = payLoad.optString("className");
            classCode = payLoad.optString("classCode");
            headPhoto = payLoad.optString("headPhoto");
            studentNum = payLoad.optInt("studentNum");
            teacherName = payLoad.optString("teacherName");
            fromTeacherName = payLoad.optString("fromTeacherName");
            fromMobile = payLoad.optString("fromMobile");
            // isTransfer is true only when the item's own type key is 1, and it is kept apart from
            // the type field that the parser fills with the dialog type.
            isTransfer = (payLoad.optInt("type") == 1);
            reason = payLoad.optString("reason");
            taskUrl = payLoad.optString("taskUrl");
            // studentCount and studentNum, and fromMobile and fromTeacherMobile, come from
            // different keys and are not reconciled with each other.
            studentCount = payLoad.optString("studentCount");
            fromTeacherMobile = payLoad.optString("fromTeacherMobile");
            accepted = payLoad.optBoolean("accepted");
            classIcon = payLoad.optString("classIcon");
            activityUrl = payLoad.optString("activityUrl");
            refuseReason = payLoad.optString("refuseReason");
            JSONArray contentArray = payLoad.optJSONArray("content");
            // contentList stays null when content is missing or empty, so callers need a null
            // check, not just a size check.
            if (contentArray != null && contentArray.length() > 0) {
                contentList = new ArrayList<String>();
                int length = contentArray.length();
                for (int i = 0; i < length; i++) {
                    try {
                        // An entry that getString rejects is skipped silently, so contentList can
                        // be shorter than the array.
                        contentList.add(contentArray.getString(i));
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    /**
     * Shared by types 45 to 48; a null object leaves the numbers at 0 and the strings null.
     */
    public static class PublicBenefitInfo implements Serializable {
        public String imgUrl;
        public String url;
        public int type;
        public int close;
        public int activityId;
        public int schoolCurClass;
        public int allCurClass;

        public PublicBenefitInfo(JSONObject jsonObject) {

            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                close = jsonObject.optInt("close");
                activityId = jsonObject.optInt("activityId");
                schoolCurClass = jsonObject.optInt("schoolCurClass");
                allCurClass = jsonObject.optInt("allCurClass");
                imgUrl = jsonObject.optString("imgUrl");
                url = jsonObject.optString("url");
            }
        }
    }

    /**
     * Type 52 dialog; subject is kept as the integer that came in the JSON.
     */
    public static class ModifySubjectInfo implements Serializable {
        public int subject;
        public int type;
        public int activityId;

        public ModifySubjectInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                subject = jsonObject.optInt("subject");
                type = jsonObject.optInt("type");
                activityId = jsonObject.optInt("activityId");
            }
        }

    }

    public static class SummerHolidayDialogInfo implements Serializable {
        public String imgUrl;
        public String title;
        public String activityUrl;
        public String buttonText;

        public SummerHolidayDialogInfo(JSONObject jsonObject) {

            if (jsonObject != null) {
                imgUrl = jsonObject.optString("imgUrl");
                activityUrl = jsonObject.optString("activityUrl");
                buttonText = jsonObject.optString("buttonText");
                title = jsonObject.optString("title");
            }
        }
    }

    /**
     * updateInfoList is created for any non-null object, so it is empty rather than null when
     * updateInfo is missing.
     */
    public static class ClassUpgradeDialogInfo implements Serializable {
        public String title;
        public int type;
        public int close;
        public int activityId;
        public ArrayList<ClassUpgradeInfo> updateInfoList;
        public String btn;
        public String description;
        public String content;
        public String activityUrl;

        public ClassUpgradeDialogInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                close = jsonObject.optInt("close");
                activityId = jsonObject.optInt("activityId");
                title = jsonObject.optString("title");
                description = jsonObject.optString("description");
                content = jsonObject.optString("content");
                btn = jsonObject.optString("btn");
                activityUrl = jsonObject.optString("activityUrl");
                JSONArray array = jsonObject.optJSONArray("updateInfo");
                updateInfoList = new ArrayList<>();
                if (array != null && array.length() > 0) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // A null element still adds a ClassUpgradeInfo with default fields, which
                        // keeps list positions aligned with the array.
                        ClassUpgradeInfo updateInfo = new ClassUpgradeInfo(array.optJSONObject(i));
                        updateInfoList.add(updateInfo);
                    }
                }
            }
        }

    }

    /**
     * Type 40 dialog. pic and imageUrl, and activityUrl and jumpUrl, come from separate keys.
     */
    public static class MathReportShareDialogInfo implements Serializable {
        public String jumpUrl;
        public String imageUrl;

        public int type;
        public int close;
        public int activityId;
        public String pic;
        public String title;
        public String content;
        public String btn;
        public String activityUrl;

        public MathReportShareDialogInfo(JSONObject jsonObject) {

            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                close = jsonObject.optInt("close");
                activityId = jsonObject.optInt("activityId");
                pic = jsonObject.optString("pic");
                title = jsonObject.optString("title");
                content = jsonObject.optString("content");
                btn = jsonObject.optString("btn");
                activityUrl = jsonObject.optString("activityUrl");
                jumpUrl = jsonObject.optString("jumpUrl");
                imageUrl = jsonObject.optString("imageUrl");
            }
        }
    }

    /**
     * Type 41 dialog; noticeId is kept as a string, and btn and buttonText are separate keys.
     */
    public static class MathReportPrizeRewardInfo implements Serializable {
        public String jumpUrl;
        public String buttonText;

        public int type;
        public int close;
        public int activityId;
        public String pic;
        public String title;
        public String content;
        public String btn;
        public String activityUrl;
        public String noticeId;

        public MathReportPrizeRewardInfo(JSONObject jsonObject) {

            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                close = jsonObject.optInt("close");
                activityId = jsonObject.optInt("activityId");
                title = jsonObject.optString("title");
                pic = jsonObject.optString("pic");
                content = jsonObject.optString("content");
                btn = jsonObject.optString("btn");
                activityUrl = jsonObject.optString("activityUrl");
                noticeId = jsonObject.optString("noticeId");
                jumpUrl = jsonObject.optString("jumpUrl");
                buttonText = jsonObject.optString("buttonText");
            }
        }
    }

    public static class ClassUpgradeInfo implements Serializable {
        public int studentNum;
        public String className;
        public String before;
        public String after;

        public ClassUpgradeInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                studentNum = jsonObject.optInt("studentNum");
                className = jsonObject.optString("className");
                before = jsonObject.optString("before");
                after = jsonObject.optString("after");
            }
        }
    }

    public static class NationalMatchSchoolDialogInfo implements Serializable {
        public String content;
        public String imageUrl;

        public int type;
        public String title;
        public String desc;
        public String pic;

        public NationalMatchSchoolDialogInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                type = jsonObject.optInt("type");
                title = jsonObject.optString("title");
                desc = jsonObject.optString("desc");
                pic = jsonObject.optString("pic");
                content = jsonObject.optString("content");
                imageUrl = jsonObject.optString("imageUrl");
            }
        }
    }

    /**
     * Type 18 reminder; a null object returns early and leaves every field null or 0.
     */
    public static class LiveCourseStartRemindInfo implements Serializable {
        public String desc;
        public String imageUrl;
        public int jumpType;
        public String url;

        public int type;
        public int status;
        public String title;
        public String subTitle;
        public String pic;
        public String liveId;
        public String h5Url;

        public LiveCourseStartRemindInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            type = json.optInt("type");
            pic = json.optString("pic");
            title = json.optString("title");
            subTitle = json.optString("subTitle");
            liveId = json.optString("liveId");
            h5Url = json.optString("h5Url");
            status = json.optInt("status");
            desc = json.optString("desc");
            imageUrl = json.optString("imageUrl");
            jumpType = json.optInt("jumpType");
            url = json.optString("url");
        }
    }

    /**
     * Shared by all mission-style types; it is filled from the same data object that carried the
     * dialog type, so its type equals the outer type.
     */
    public static class MissionInfo implements Serializable {
        public String missionId;
        public int limitedWelfare;
        public String subtitle;
        public String extraReward;
        public int closable;
        public String jumpData;
        public int showEndTime;
        public int schoolTask;
        public String topImageUrl;
        public String detailUrl;
        /**
         * Stays null unless the JSON has a homeworkInfo object.
         */
        public HomeworkInfo homeworkInfo;
        public String stepTitle;
        /**
         * Created with the instance, so extra is never null even without an extra object in the
         * JSON; only its id is then left null.
         */
        public ExtraInfo extra = new ExtraInfo();
        public String stepClick;

        public int type;
        public int showType;
        public int inviteType;
        public String title;
        public String content;
        public String activityUrl;
        public int exclusive;
        public long endTime;
        public long startTime;
        public String schoolName;
        public String pic;
        //预留字段，暂时未用
        public String extraInfo;
        //活动编号
        public int activityId;
        //是否关闭
        public int close;
        //班级名称
        public String className;
        //建班日期
        public int registerDate;
        //是否临时任务
        public int isTaskTemp;
        public String imgUrl;
        //活动详情
        public ActionInfo action;

        /**
         * Rebuilt on each parse. It holds the server steps in order and, when the award has a red
         * packet, one extra reward step at the end.
         */
        public List<StepInfo> steps;

        public AwardInfo award;


        /**
         * Expects a non-null object. action and award are always constructed, with null fields
         * when their keys are absent, so callers can dereference them but must check their
         * strings.
         */
        public void parse(JSONObject json) {
            activityId = json.optInt("activityId");
            type = json.optInt("type");
            showType = json.optInt("showType");
            inviteType = json.optInt("inviteType");
            close = json.optInt("close");
            title = json.optString("title");
            content = json.optString("content");
            activityUrl = json.optString("activityUrl");
            exclusive = json.optInt("exclusive");
            endTime = json.optLong("endTime");
            startTime = json.optLong("startTime");
            schoolName = json.optString("schoolName");
            pic = json.optString("pic");
            className = json.optString("className");
            registerDate = json.optInt("registerDate");
            isTaskTemp = json.optInt("isTaskTemp");
            imgUrl = json.optString("imgUrl");
            missionId = json.optString("missionId");
            limitedWelfare = json.optInt("limitedWelfare");
            subtitle = json.optString("subtitle");
            extraReward = json.optString("extraReward");
            closable = json.optInt("closable");
            jumpData = json.optString("jumpData");
            showEndTime = json.optInt("showEndTime");
            schoolTask = json.optInt("schoolTask");
            topImageUrl = json.optString("topImageUrl");
            detailUrl = json.optString("detailUrl");
            JSONObject homeworkJson = json.optJSONObject("homeworkInfo");
            if (homeworkJson != null) {
                homeworkInfo = new HomeworkInfo();
                homeworkInfo.homeworkId = homeworkJson.optString("homeworkId");
            }
            JSONObject extraJson = json.optJSONObject("extra");
            if (extraJson != null) {
                extra.id = extraJson.optString("id");
            }
            stepClick = json.optString("stepClick");
            action = new ActionInfo(json.optJSONObject("action"));
            award = new AwardInfo(json.optJSONObject("award"));
            JSONArray array = json.optJSONArray("steps");
            steps = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each server step is tagged with the mission type and its array position; a
                    // null element still gives a StepInfo with default fields.
                    StepInfo info = new StepInfo(array.optJSONObject(i));
                    info.type = type;
                    info.index = i;
                    steps.add(info);
                }
            }
            // The reward step is added only when an award key exists and redPkg is non-empty, and
            // it takes superPkg from the award. For redPkg "Bonus|2/5" the split gives desc
            // "Bonus" and progress "2/5"; for "Bonus|" the trailing empty part is dropped, so
            // progress stays null.
            if (json.has("award") && award != null && !TextUtils.isEmpty(award.redPkg)) {
                // This step keeps index 0, because only server steps are given their position.
                StepInfo info = new StepInfo();
                info.status = 10;
                // redPkg 格式为 "描述|进度"
                String[] strings = award.redPkg.split("\\|");
                if (strings.length > 0) {
                    info.desc = strings[0];
                }
                if (strings.length > 1) {
                    info.progress = strings[1];
                }
                info.superPkg = award.superPkg;
                info.type = type;
                steps.add(info);
            }
            // The flags are set after the reward step is appended, so that step, when present, is
            // the last one; a single step gets both isFirst and isLast.
            if (steps != null && steps.size() != 0) {
                steps.get(0).isFirst = true;
                steps.get(steps.size() - 1).isLast = true;
            }

        }

    }

    /**
     * Null JSON leaves all four strings null rather than empty.
     */
    public static class ActionInfo implements Serializable {
        public String text;
        public String url;

        public String name;
        public String path;

        public ActionInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            name = json.optString("name");
            path = json.optString("path");
            text = json.optString("text");
            url = json.optString("url");

        }

    }

    /**
     * The no-argument constructor builds the reward step in MissionInfo.parse; the JSON
     * constructor covers server steps.
     */
    public static class StepInfo implements Serializable {
        public String award;
        public String tipText;
        public String awardText;

        public String progress;
        public int type;
        public String superPkg;
        public int index;
        public boolean isFirst;
        public boolean isLast;
        public int status;
        public String desc;
        public String desc2;

        public StepInfo() {
        }

        public StepInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            status = json.optInt("status");
            progress = json.optString("progress");
            desc = json.optString("desc");
            desc2 = json.optString("desc2");
            award = json.optString("award");
            tipText = json.optString("tipText");
            awardText = json.optString("awardText");
        }

    }

    public static class ExtraInfo implements Serializable {
        public String id;
    }

    /**
     * 任务关联的作业
     */
    public static class HomeworkInfo implements Serializable {
        public String homeworkId;
    }

    /**
     * A null object leaves redPkg null, which MissionInfo.parse takes as no reward step.
     */
    public static class AwardInfo implements Serializable {
        public int extraCoin;
        public String redPkg;
        public String superPkg;

        public AwardInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            redPkg = json.optString("redPkg");
            superPkg = json.optString("superPkg");
            extraCoin = json.optInt("extraCoin");
        }

    }
}
