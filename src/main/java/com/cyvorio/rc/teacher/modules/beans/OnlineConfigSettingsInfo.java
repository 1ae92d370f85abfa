/*
 * Turns the app's configuration response into typed settings. These are scalar flags and links;
 * lists of notices, ads, open screens, pop windows, exam times, grades and task window ids; and
 * nested objects such as PhotoCheck, Review, Exam, HolidayHomework and PcQrCodeForImg. parse fills
 * everything in one pass, and only after the base parse and the isAvailable() check pass. Lists
 * are appended to and never reset, except newTaskWindowIds under the privacy rule.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置的接口列表信息。
 */
public class OnlineConfigSettingsInfo extends BaseObject {
    public int showAiCourse;

    public String dialogState;
    public ArrayList<String> enabledGrades = new ArrayList<>();
    public String myTaskUrl;
    public int flowType;// 1: 旧版布置流程
    public int dailyHomeworkVersion;
    public String resourceDialogImgUrl;


    public Review review;//拾光回顾
    public Exam exam;//考试标签
    public String holidayTitle;//假期作业
    public String holidayDesc;
    public String holidayFlag;
    public String holidayWelcomeTitle;
    public String holidayWelcomeDesc;
    public List<AdvItem> ads = new ArrayList<AdvItem>();
    public List<NoticeItem> notices = new ArrayList<NoticeItem>();
    public List<OpenScreenItem> openScreens = new ArrayList<OpenScreenItem>();
    public List<OpenScreenItem> popWindows = new ArrayList<OpenScreenItem>();
    public List<Integer> newTaskWindowIds = new ArrayList<>();//新任务提醒弹窗
    public boolean easeRegisterStatus = false;

    public String easeUsername;
    public String easePassword;
    /**
     * Static, so every instance shares it. It is written only when a response carries an activity
     * object, so a later response without one keeps the previous value.
     */
    public static String activityUrl;// 活动链接
    public static String activityButtonTitle;// 活动按钮文案
    public String cityListVersion; // 城市列表的版本号
    public String homeworkGroupFlag; // 作业批量布置标识
    public String cityListFile;
    public String certificateRuleImg;//学员证颁发规则图片地址
    public String openSsl; //https开关
    public String onlineMatchFlag;//闯关练习
    public String matchTimesPerClass;//每班分每天可闯关次数
    public String matchTimesPerTeacher;//每个老师每天可闯关次数
    public String applyCount;//学员证补办提示次数
    public String examFlag;
    public String maxClassStudentNumber;//班级人数上限
    public String eduResourceConfig;
    public PhotoCheck photoCheck;//题库拍照纠错
    public String maxHomeworkQuestionCount;//今日可布置组卷数量上限
    public String classUpdate;
    public String finishCertificate;//闯关颁发学员证
    public String parentInviteH5Url;//邀请H5界面
    public String myTaskFlag;
    public ArrayList<String> ocrGrades = new ArrayList<String>();
    public int accessCreateClassAct;
    public boolean showRank = false;
    public boolean homeworkCoinFlag;//作业奖励智慧豆开关
    public boolean recommendHomeworkGray;
    public int todayAssignHomeworkState;
    public int unviewedHomeworkSet;
    public String questionTemplateVersion;//题库模板版本
    public String npssFeedbackUrl; // NPSS功能反馈的接口地址
    public int dialogFlag; // 1 网页关闭后拉取弹窗
    public String feedbackUrl; // 意见反馈页面
    public String kefuAppKey; // 在线客服
    public String kefuTenantId;
    public String sampleImageUrl; // 认证示例图片
    public boolean isCreateClassEnabled; // 可直接创建班级

    public int coinHomeFlag;
    /**
     * The field starts at 1, but parse overwrites it with optInt, so a response whose data lacks
     * isShowPrivacy leaves 0.
     */
    public int showPrivacy = 1; // 1要显示隐私协议, 其他不显示
    /**
     * value of "isSetTextbookVersion", 1要显示设置教材 其他不显示
     */
    public boolean textbookVersionSet;
    public String examName;
    public List<OnlineHomeworkInfo.HomeworkExamItem> examTimesList1 = new ArrayList<OnlineHomeworkInfo.HomeworkExamItem>();
    public int ocrShareOpen;
    public int drainageSwitch;//拍照检查引流文案开关
    /**
     * 跨学科布置作业模式切换
     */
    public boolean crossSubject;
    /**
     * 是否显示学校服务
     */
    public boolean schoolService;
    /**
     * 数学周报样式
     */
    public boolean mathWeeklyReportCardStyle;
    /**
     * 邀请老师H5链接
     */
    public String inviteTeacherUrl;
    /**
     * 家长邀请链接
     */
    public String parentInviteUrl;
    /**
     * 学生邀请链接
     */
    public String inviteStudentUrl;
    /**
     * pc二维码开关
     */
    public boolean pcQrCode;

    /**
     * pc二维码配置
     */
    public PcQrCodeForImg pcQrCodeForImg;
    /** 是否灰度城市登录开关 */
    public boolean grayCityLogin;
    /** 是否显示视频辅导tab */
    public int showVideoTab;
    public int certificateStatus = 0;

    /**
     * PhotoCheck holds the photo-check settings read from ocrConfig. As an inner class it can only
     * be created through an OnlineConfigSettingsInfo instance. Its constructor expects a non-null
     * object.
     */
    public class PhotoCheck {
        public int maxImg;
        public int overtime;//超过时长
        public boolean hidden;//首页是否隐藏
        public boolean expose;
        public int height;//图片高度
        public int width;//图片宽度
        public int storageTypeOne;//存储类型1
        public String ocrActUrl; //纠错批改活动入口链接
        public String ocrExplainUrl;//纠错批改活动说明链接
        public int ocrCompressSize;//拍照纠错压缩尺寸
        public List<OcrBannerList> ocrBannerList;//拍照纠错banner
        public String coverImg;//视频教程封面图片
        public String videoUrl;//视频教程链接
        public int videoLength;//视频时长

        public PhotoCheck(JSONObject jsonObject) {
            maxImg = jsonObject.optInt("maxImg");
            overtime = jsonObject.optInt("overtime");
            // hidden and expose are true only for the integer 1. A value of 0, a value of 2 or a
            // missing key gives false.
            hidden = jsonObject.optInt("hidden") == 1 ? true : false;
            expose = jsonObject.optInt("expose") == 1 ? true : false;
            height = jsonObject.optInt("height");
            width = jsonObject.optInt("width");
            ocrCompressSize = jsonObject.optInt("ocrCompressSize");//图片压缩尺寸
            ocrExplainUrl = jsonObject.optString("ocrExplainUrl");
            ocrActUrl = jsonObject.optString("ocrActUrl");
            storageTypeOne = jsonObject.optInt("storageTypeOne");
            // ocrBannerList stays null when the key is absent. It becomes an empty list when the
            // key holds an empty array or a value that is not an array.
            if(jsonObject.has("ocrBannerList")){
                try {
                    ocrBannerList = new ArrayList<OcrBannerList>();
                    JSONArray tagsArray = jsonObject.optJSONArray("ocrBannerList");
                    if (tagsArray != null && tagsArray.length() > 0) {
                        for (int i = 0; i < tagsArray.length(); i++) {
                            // getJSONObject throws for an element that is not an object, and the
                            // catch then stops the loop while keeping the banners already added.
                            // For example, [object, 5, object] gives one banner.
                            OcrBannerList ocrBannerItem = new OcrBannerList(tagsArray.getJSONObject(i));
                            ocrBannerList.add(ocrBannerItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The tutorial video fields come from a nested tutorVideo object. Without it, coverImg
            // and videoUrl stay null and videoLength stays 0.
            JSONObject tutorVideo = jsonObject.optJSONObject("tutorVideo");
            if (tutorVideo != null) {
                coverImg = tutorVideo.optString("coverImg");
                videoUrl = tutorVideo.optString("videoUrl");
                videoLength = tutorVideo.optInt("videoLength");
            }
        }
    }

    public static class OcrBannerList {
        public String pic;//banner图片
        public String title;//标题
        public String url;//点击后进入的链接

        /**
         * A null info leaves pic, title and url null instead of throwing.
         */
        public OcrBannerList(JSONObject info) {
            if (null != info) {
                pic = info.optString("pic");
                title = info.optString("title");
                url = info.optString("url");
            }
        }
    }

    public HolidayHomework holidayHomework;//假期作业

    public class HolidayHomework {
        public String pic;
        public String title;//标题
        public String desc;//描述
        public String flag;

        /**
         * parse builds this only from the first entry of assignHomeworkTypes. The constructor
         * expects a non-null object.
         */
        public HolidayHomework(JSONObject jsonObject) {
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            flag = jsonObject.optString("flag");
            pic = jsonObject.optString("pic");
        }
    }

    public class Exam {
        public String title;
        public String desc;
        public String flag;

        public Exam(JSONObject jsonObject) {
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            flag = jsonObject.optString("flag");
        }
    }

    public class Review {
        public String title;
        public String desc;
        public String flag;
        public String welcomeTitle;
        public String welcomeDesc;

        /**
         * Review is filled from the consolidateReview object. The toString below prints all five
         * fields for logging.
         */
        public Review(JSONObject jsonObject) {
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            flag = jsonObject.optString("flag");
            welcomeTitle = jsonObject.optString("welcomeTitle");
            welcomeDesc = jsonObject.optString("welcomeDesc");
        }

        @Override
        public String toString() {
            return "Review{" +
                    "title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", flag='" + flag + '\'' +
                    ", welcomeTitle='" + welcomeTitle + '\'' +
                    ", welcomeDesc='" + welcomeDesc + '\'' +
                    '}';
        }
    }

    /**
     * Holds the PC QR code settings, built only when pcQrCodeForImg is an object.
     */
    public class PcQrCodeForImg {
        public boolean enabled;  //是否显示pc端二维码
        public String imgUrl; // 二维码图片
        public String h5Url;

        public PcQrCodeForImg(JSONObject jsonObject) {
            // The JSON key is switch, and only the integer 1 turns enabled on.
            enabled = jsonObject.optInt("switch") == 1 ? true : false;
            imgUrl = jsonObject.optString("imgUrl");
            h5Url = jsonObject.optString("h5Url");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // Every field below is filled only when isAvailable() returns true after the base parse. A
        // missing or non-object data returns early with all defaults kept.
        if (isAvailable()) {
            JSONObject objData = json.optJSONObject("data");
            if (objData == null) {
                return;
            }
            // Integer flags compared with 1 are true only for exactly 1, while keys such as
            // easeRegisterStatus and homeworkCoinFlag are read with optBoolean instead.
            showRank = objData.optInt("isShowHomeworkRankList") == 1;
            npssFeedbackUrl = objData.optString("npssFeedbackUrl");
            dialogFlag = objData.optInt("dialogFlag");
            feedbackUrl = objData.optString("feedbackUrl");
            kefuAppKey = objData.optString("kefuAppKey");
            kefuTenantId = objData.optString("kefuTenantId");
            sampleImageUrl = objData.optString("sampleImageUrl");
            isCreateClassEnabled = objData.optInt("isCreateClassEnabled") == 1;
            showPrivacy = objData.optInt("isShowPrivacy");
            easeRegisterStatus = objData.optBoolean("easeRegisterStatus");
            easeUsername = objData.optString("easeUsername");
            easePassword = objData.optString("easePassword");
            cityListVersion = objData.optString("cityListVersion");
            cityListFile = objData.optString("cityListFile");//城市选择url
            certificateRuleImg = objData.optString("certificateRuleImg");//学员证颁发规则图片地址
            openSsl = objData.optString("openSSL");
            homeworkGroupFlag = objData.optString("homeworkGroupFlag");//作业布置合并
            homeworkCoinFlag = objData.optBoolean("homeworkCoinFlag");
            recommendHomeworkGray = objData.optBoolean("isRecommendHomeworkGray");
            todayAssignHomeworkState=objData.optInt("todayAssignHomeworkState");
            // The JSON key is issetUnviewedHomework, stored as a plain int with 0 for a missing
            // key.
            unviewedHomeworkSet=objData.optInt("issetUnviewedHomework");
            examFlag = objData.optString("examFlag");
            onlineMatchFlag = objData.optString("onlineMatchFlag");//闯关练习入口开关
            matchTimesPerClass = objData.optString("matchTimesPerClass");//班级维度每天可闯关次数
            matchTimesPerTeacher = objData.optString("matchTimesPerTeacher");//每个老师可闯关次数
            applyCount = objData.optString("applyCount");//学员证补办次数
            maxHomeworkQuestionCount = objData.optString("maxHomeworkQuestionCount");//今日可布置组卷数量上限
            classUpdate = objData.optString("classUpdate");
            finishCertificate = objData.optString("finishCertificate");
            parentInviteH5Url = objData.optString("inviteParentH5Url");
            coinHomeFlag = objData.optInt("coinHomeFlag");
            myTaskFlag = objData.optString("myTaskFlag");
            questionTemplateVersion = objData.optString("questionTemplateVersion");
            textbookVersionSet = objData.optInt("isSetTextbookVersion") == 1;
            examName = objData.optString("examName");
            examFlag = objData.optString("examFlag");
            maxClassStudentNumber = objData.optString("maxClassStudentNumber");
            schoolService = objData.optInt("isSchoolService") == 1;
            mathWeeklyReportCardStyle = objData.optInt("mathWeeklyReportCardStyle") == 1;
            ocrShareOpen = objData.optInt("ocrShareOpen");
            drainageSwitch = objData.optInt("drainageSwitch");
            // The null check in the loop condition covers an examTimeList that is present but not
            // an array. Entries that are not objects are skipped.
            if (objData.has("examTimeList")) {
                JSONArray examTimeArray = objData.optJSONArray("examTimeList");
                for (int i = 0; examTimeArray != null && i < examTimeArray.length(); i++) {
                    JSONObject jo = examTimeArray.optJSONObject(i);
                    if (jo != null) {
                        OnlineHomeworkInfo.HomeworkExamItem item = new OnlineHomeworkInfo.HomeworkExamItem(jo);
                        examTimesList1.add(item);
                    }
                }
            }

            // 解析通知列表
            JSONArray noticeArray = objData.optJSONArray("noticeList");
            // Each notice object fills its own NoticeItem through fillFromJson. Non-object entries
            // are skipped, and items keep the array order.
            if (noticeArray != null && noticeArray.length() > 0) {
                for (int i = 0; i < noticeArray.length(); i++) {
                    JSONObject jsonObject = noticeArray.optJSONObject(i);
                    if (jsonObject != null) {
                        NoticeItem noticeItem = new NoticeItem();
                        noticeItem.fillFromJson(jsonObject);
                        notices.add(noticeItem);
                    }
                }
            }

            // 解析广告列表
            JSONArray advArray = objData.optJSONArray("adList");
            if (advArray != null && advArray.length() > 0) {
                for (int i = 0; i < advArray.length(); i++) {
                    JSONObject jsonObject = advArray.optJSONObject(i);
                    if (jsonObject != null) {
                        AdvItem item = new AdvItem();
                        item.title = jsonObject.optString("title");
                        item.url = jsonObject.optString("img");
                        item.activityId = jsonObject.optString("des");
                        item.picUrl = jsonObject.optString("url");
                        ads.add(item);
                    }
                }
            }


            JSONObject objActivity = objData.optJSONObject("activity");
            if (objActivity != null) {
                activityButtonTitle = objActivity.optString("buttonTitle");
                activityUrl = objActivity.optString("url");
            }

            // 假期作业配置
            JSONObject objHolidayHomework = objData.optJSONObject("holidayHomework");
            // These five holiday strings come only from the holidayHomework object. They are kept
            // apart from the HolidayHomework instance built later from assignHomeworkTypes.
            if (objHolidayHomework != null) {
                holidayTitle = objHolidayHomework.optString("title");
                holidayDesc = objHolidayHomework.optString("desc");
                holidayFlag = objHolidayHomework.optString("flag");
                holidayWelcomeTitle = objHolidayHomework.optString("welcomeTitle");
                holidayWelcomeDesc = objHolidayHomework.optString("welcomeDesc");
            }

            JSONArray openScreenArray = objData.optJSONArray("openScreenList");
            // Open screen items store isCycleShow, read as a long, in reserveTime and source in
            // reserveText. Times are read with optLong, so a missing startTime or endTime becomes
            // 0.
            if (openScreenArray != null && openScreenArray.length() > 0) {
                for (int i = 0; i < openScreenArray.length(); i++) {
                    JSONObject jsonObject = openScreenArray.optJSONObject(i);
                    if (jsonObject != null) {
                        OpenScreenItem item = new OpenScreenItem();
                        item.itemId = jsonObject.optInt("itemId");
                        item.title = jsonObject.optString("title");
                        item.imgUrl = jsonObject.optString("imgUrl");
                        item.gotoUrl = jsonObject.optString("gotoUrl");
                        item.startTime = jsonObject.optLong("startTime");
                        item.endTime = jsonObject.optLong("endTime");
                        item.reserveTime = jsonObject.optLong("isCycleShow");
                        item.reserveText = jsonObject.optString("source");
                        openScreens.add(item);
                    }
                }
            }

            // Pop windows reuse the open screen item type but do not read isCycleShow or source.
            JSONArray popWindowsArray = objData.optJSONArray("popWindowsList");
            if (popWindowsArray != null && popWindowsArray.length() > 0) {
                for (int i = 0; i < popWindowsArray.length(); i++) {
                    JSONObject jsonObject = popWindowsArray.optJSONObject(i);
                    if (jsonObject != null) {
                        OpenScreenItem item = new OpenScreenItem();
                        item.itemId = jsonObject.optInt("itemId");
                        item.title = jsonObject.optString("title");
                        item.imgUrl = jsonObject.optString("imgUrl");
                        item.gotoUrl = jsonObject.optString("gotoUrl");
                        item.startTime = jsonObject.optLong("startTime");
                        item.endTime = jsonObject.optLong("endTime");
                        // A gotoUrl that starts with { is treated as JSON text and parsed into a
                        // WechatWindowInfo. If that parse fails, the error is printed and the item
                        // is still added without wechatWindowInfo set. For example, gotoUrl "{bad"
                        // gives an item with only its plain fields.
                        if (!TextUtils.isEmpty(item.gotoUrl) && item.gotoUrl.startsWith("{")) {
                            try {
                                item.wechatWindowInfo = new WechatWindowInfo(new JSONObject(item.gotoUrl));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        popWindows.add(item);
                    }
                }
            }

            JSONObject objReview = objData.optJSONObject("consolidateReview");
            if (objReview != null) {
                review = new Review(objReview);
            }

            JSONObject objExam = objData.optJSONObject("examTag");
            if (objExam != null) {
                exam = new Exam(objExam);
            }

            JSONArray holidayJsonArray = objData.optJSONArray("assignHomeworkTypes");
            // Only the first element of assignHomeworkTypes is used, and later elements are
            // ignored.
            if (holidayJsonArray != null && holidayJsonArray.length() > 0) {
                holidayHomework = new HolidayHomework(holidayJsonArray.optJSONObject(0));
            }

            // photoCheck stays null unless ocrConfig is an object.
            JSONObject ocrObject = objData.optJSONObject("ocrConfig");
            if (ocrObject != null) {
                photoCheck = new PhotoCheck(ocrObject);
            }
            // Each grade is stored through optString, so a numeric element such as 3 becomes "3".
            JSONArray examTimeArray = objData.optJSONArray("ocrGrades");
            if (examTimeArray != null) {

                for (int i = 0; i < examTimeArray.length(); i++) {

                    ocrGrades.add(examTimeArray.optString(i));

                }
            }

            // Ids are read with optInt, so an element that is not numeric becomes 0.
            if (objData.has("newTaskWindowList")) {//新任务提醒弹窗
                JSONArray windowsArray = objData.optJSONArray("newTaskWindowList");
                for (int i = 0; windowsArray != null && i < windowsArray.length(); i++) {
                    newTaskWindowIds.add(windowsArray.optInt(i));
                }
            }

            // The ruleList object is handed to the shared SwitchInfo instance. The has check
            // passes nothing when the key is missing, but a value that is not an object reaches it
            // as null.
            if(objData.has("ruleList")){
                SwitchInfo.getInstance().parse(objData.optJSONObject("ruleList"));
            }
            // This runs after newTaskWindowList has been read, so when isShowPrivacy is 1 the
            // server ids are discarded: [5, 7] becomes [-100]. Moving it above the list parsing
            // would leave the server ids after the -100 entry.
            if (showPrivacy == 1) {
                newTaskWindowIds.clear();
                newTaskWindowIds.add(-100);
            }


            // True only when isCrossSubject is the integer 1.
            crossSubject = objData.optInt("isCrossSubject") == 1;


            inviteTeacherUrl = objData.optString("inviteTeacherH5Url");
            // The _V2 key wins whenever it holds a non-empty string, and otherwise the plain key
            // is used. For example, inviteParentH5Url_V2 "" with inviteParentH5Url "u1" gives
            // parentInviteUrl "u1".
            String invite_key = "inviteParentH5Url";
            boolean hasParentInviteTest = !TextUtils.isEmpty(objData.optString("inviteParentH5Url_V2"));
            if (hasParentInviteTest) {
                invite_key = "inviteParentH5Url_V2";
            }
            parentInviteUrl = objData.optString(invite_key);
            // invite_key is reused for the student link, with the same rule between
            // inviteStudentH5Url_V2 and inviteStudentH5Url.
            invite_key = "inviteStudentH5Url";
            boolean hasStudentInviteTest = !TextUtils.isEmpty(objData.optString("inviteStudentH5Url_V2"));
            if (hasStudentInviteTest) {
                invite_key = "inviteStudentH5Url_V2";
            }
            inviteStudentUrl = objData.optString(invite_key);
            // pcQrCode is a separate boolean key, independent of the enabled flag inside
            // pcQrCodeForImg.
            pcQrCode=objData.optBoolean("pcQrCode");
            grayCityLogin = objData.optBoolean("isGrayCityLoginregister");

            accessCreateClassAct = objData.optInt("accessCreateClassAct");
            eduResourceConfig=objData.optString("eduResourceConfig");
            showVideoTab = objData.optInt("isShowVideoTab");
            certificateStatus = objData.optInt("certificateStatus");
            dialogState = objData.optString("dialogState");
            // Grades are stored as strings in array order. A missing or non-array value leaves
            // enabledGrades as it was.
            JSONArray gradeArray = objData.optJSONArray("enabledGrades");
            if (gradeArray != null) {
                for (int i = 0; i < gradeArray.length(); i++) {
                    enabledGrades.add(gradeArray.optString(i));
                }
            }
            myTaskUrl = objData.optString("myTaskUrl");
            flowType = objData.optInt("flowType");
            dailyHomeworkVersion = objData.optInt("dailyHomeworkVersion");
            resourceDialogImgUrl = objData.optString("resourceDialogImgUrl");
            showAiCourse = objData.optInt("showAiCourse");
            // pcQrCodeForImg stays null when the key is missing or its value is not an object.
            if (objData.has("pcQrCodeForImg")) {
                JSONObject data = objData.optJSONObject("pcQrCodeForImg");
                if (data != null){
                    pcQrCodeForImg = new PcQrCodeForImg(data);
                }
            }
        }
    }
}
