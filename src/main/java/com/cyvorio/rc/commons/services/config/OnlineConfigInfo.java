/*
 * Turns the online config JSON into public fields: parse reads flags, a typed notice list, a
 * key/value settings table, popup, OCR, welfare and match windows, and animation lists, building
 * the nested holder classes below from sub-objects. Most optional sections stay null when their
 * key is absent, but settings and popWindow are always created. As a side effect, parse ends by
 * deriving the default English and Chinese evaluation engine types from settings and saving them
 * through OralEvalServiceHelper, so parsing a config also changes that helper's state. The notice
 * subtypes are inner classes and so need an enclosing instance of this class.
 */
package com.cyvorio.rc.commons.services.config;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.bean.TreasureBoxInfo;
import com.cyvorio.rc.commons.services.update.VersionPrizeInfo;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ConfigInfo lets OnlineConfigServiceImpl pass a parsed instance straight to
 * OnlineConfigServiceObserver.notifyConfigChanged.
 */
public class OnlineConfigInfo extends BaseObject implements ConfigInfo {

    public static class CheckinType {
    }

    /**
     * Empty string rather than null when the key is missing, since optString falls back to "".
     */
    public String dexJarUrl;
    // 是否显示隐私协议
    public int isShowPrivacy;
    //控制家长审核
    public boolean parentVerifySetting;
    //夏令营老生课次
    public SummerRecommend summerRecommend;
    //密码是否安全
    public boolean isPassWordSafe;
    //OCR分享开关
    public int ocrShareOpen = 0;
    //课外阅读中文课程设置
    public OcrChineseArticle ocrChineseArticle;
    // 通知列表
    public List<BaseNotifyInfo> noticeList;
    // 在线参数配置
    public Hashtable<String, String> settings;
    // 弹出窗口
    public PopwindowInfo popWindow;
    // 弹出窗口
    public List<PopwindowInfo> popWindowList;
    //活动弹出窗口
    public List<ActPopWindowInfo> actPopWindows;
    //签到
    public int checkin;
    // 宝箱
    public TreasureBoxInfo treasureBox;
    // AB测试标志
    public boolean abFlag;

    //是否是特殊时期
    public boolean isSpecialTime;

    // 版本升级有礼
    public VersionPrizeInfo versionUpdatePrize;

    /**
     * Set only when the ocrPic key is present; otherwise left null.
     */
    public OcrInfo ocrPic;

    /**
     * Same rule as ocrPic, keyed by ocrHomework.
     */
    public OcrInfo ocrHomework;

    /**
     * Null unless the ocrSetting key exists; OcrSetting itself tolerates a non-object value.
     */
    public OcrSetting ocrSetting;
    //图片上传方式
    public UploadConfig uploadConfig;
    //课外阅读Banner数据
    public List<OcrBannerList> ocrBannerList;

    //帧动画的动画路径
    public List<String> frameAnimationList;

    //竞赛奖励弹窗
    public MatchRewardWindow matchRewardWindow;

    /**
     * Built only when matchAssistanceWindow is a JSON object; null otherwise.
     */
    public MatchAssistanceWindow matchAssistanceWindow;

    /**
     * Kept as the raw JSONObject with no further parsing; null if the key is missing or its value
     * is not an object.
     */
    public JSONObject ruleList;

    //背景动画列表
    public List<String> backgroundAnimationList;

    /**
     * Filled from themeAnimationList in the same way as frameAnimationList.
     */
    public List<String> themeAnimationList;

    //福利弹框
    public WelfareProgress newProgressWelfare;
    /**
     * Like newProgressWelfare, this field and the next two stay null unless welfareWindow holds
     * the matching sub-key.
     */
    public WelfareProgress thursdayProgressWelfare;
    public WelfareProgress projectEndProgressWelfare;
    public WelfareProgress introduceProgressWelfare;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        dexJarUrl = jsonObject.optString("dexJarUrl");
        isShowPrivacy = jsonObject.optInt("isShowPrivacy");
        // Integer flags become booleans only on an exact 1: a value of 2, a 0 or a missing key all
        // yield false.
        parentVerifySetting = jsonObject.optInt("parentVerifySetting") == 1;
        isPassWordSafe = jsonObject.optInt("isPassWordSafe") == 1;
        // Kept as a raw int; a missing key gives 0, the same as the field initializer.
        ocrShareOpen = jsonObject.optInt("ocrShareOpen");
        // 消息通知列表
        JSONArray array = jsonObject.optJSONArray("noticeList");
        // noticeList stays null when the key is missing or not an array; an empty array gives an
        // empty list.
        if (array != null) {
            noticeList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject tempObj = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than added as empty
                // notices.
                if (tempObj == null) {
                    continue;
                }
                String noticeId = tempObj.optString("noticeID");
                int type = tempObj.optInt("noticeType");
                // Unknown types fall back to a plain BaseNotifyInfo carrying only id, type and
                // time; for example, type 7 yields that base object.
                BaseNotifyInfo info = new BaseNotifyInfo();
                // The type code picks the subtype built from the nested info object: 4, 12, 13,
                // 11, 14, 20 and 15 each map to one class below. The 13/11/14/20/15 chain is
                // separate from the 4 and 12 checks, but because the codes differ at most one
                // branch matches.
                if (type == 4) {
                    info = new NotifyInfo(tempObj.optJSONObject("info"));
                }
                if (type == 12) {
                    info = new PromoteCaptainNotifyInfo(tempObj.optJSONObject("info"));
                }
                if (type == 13) {
                    info = new ReceivePKNotifyInfo(tempObj.optJSONObject("info"));
                } else if (type == 11) {
                    info = new ClassPKResultNotifyInfo(tempObj.optJSONObject("info"));
                } else if (type == 14) {
                    info = new JoinPkNotifyInfo(tempObj.optJSONObject("info"));
                } else if (type == 20) {
                    //vip到期消息
                    info = new VipPastNotifyInfo(tempObj.optJSONObject("info"));
                } else if (type == 15) {
                    //排名变化提醒
                    info = new RankChangeNotifyInfo(tempObj.optJSONObject("info"));
                }

                // The shared fields are set after construction because no subtype constructor
                // fills noticeId, noticeType or addTime.
                long addTime = tempObj.optLong("addTime");
                info.noticeId = noticeId;
                info.noticeType = type;
                info.addTime = addTime;
                noticeList.add(info);
            }
        }

        // Settings arrive as an array of objects with key and value, flattened into the settings
        // table.
        JSONArray settingsArray = jsonObject.optJSONArray("setting");
        // Created even when the array is absent, so settings is never null once parse has run.
        settings = new Hashtable<String, String>();
        if (settingsArray != null) {
            for (int i = 0; i < settingsArray.length(); i++) {
                JSONObject settingObj = settingsArray.optJSONObject(i);
                String key = settingObj.optString("key");
                String value = settingObj.optString("value");
                // Pairs with an empty key or value are dropped, so a later settings.get returns
                // null for them rather than "".
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    settings.put(key, value);
                }
            }
        }
        // h5Url is stored even when missing (as ""), so the table always holds at least this entry
        // and OnlineConfigServiceImpl.hasSettings is true for any parsed config.
        settings.put("h5Url", jsonObject.optString("h5Url"));
        // popWindow is always built; with no popwindow object the constructor leaves popwindowId
        // at "-1" and the other fields null.
        popWindow = new PopwindowInfo(jsonObject
                .optJSONObject("popwindow"));
        abFlag = jsonObject.optInt("abFlag") == 1;
        isSpecialTime = jsonObject.optInt("isSpecialTime") == 1;

        // The list exists whenever the key does, even if its value is not an array, in which case
        // it stays empty; non-object elements become default PopwindowInfo entries.
        if (jsonObject.has("popWindowList")) {
            JSONArray popJsonArray = jsonObject.optJSONArray("popWindowList");
            popWindowList = new ArrayList<>();
            if (popJsonArray != null) {
                for (int m = 0; m < popJsonArray.length(); m++) {
                    PopwindowInfo popwindowInfo = new PopwindowInfo(popJsonArray.optJSONObject(m));
                    popWindowList.add(popwindowInfo);
                }
            }
        }

        //宝箱相关
        JSONArray orientedBox = jsonObject.optJSONArray("orientedBox");
        // Only the first element of orientedBox is used; further entries are ignored, and an empty
        // array leaves treasureBox null.
        if (orientedBox != null && orientedBox.length() > 0) {
            JSONObject treasureBoxJson = orientedBox.optJSONObject(0);
            treasureBox = new TreasureBoxInfo(treasureBoxJson);
        }

        checkin = jsonObject.optInt("checkin");

        // versionUpdatePrize is built only when its value is a JSON object.
        if (jsonObject.optJSONObject("versionUpdatePrize") != null) {
            versionUpdatePrize = new VersionPrizeInfo(jsonObject
                    .optJSONObject("versionUpdatePrize"));
        }

        // These sections check has rather than optJSONObject, so a present key whose value is not
        // an object passes null to the constructor.
        if (jsonObject.has("ocrPic")) {
            ocrPic = new OcrInfo(jsonObject
                    .optJSONObject("ocrPic"));
        }

        if (jsonObject.has("ocrHomework")) {
            ocrHomework = new OcrInfo(jsonObject
                    .optJSONObject("ocrHomework"));
        }

        if (jsonObject.has("ocrSetting")) {
            ocrSetting = new OcrSetting(jsonObject
                    .optJSONObject("ocrSetting"));
        }

        if (jsonObject.has("uploadConfig")) {
            uploadConfig = new UploadConfig(jsonObject.optJSONObject("uploadConfig"));
        }

        // The list is created before the loop, so when a non-object element makes getJSONObject
        // throw, ocrBannerList keeps the banners added before it; for example, objects at 0 and 1
        // followed by a string at 2 leave two entries.
        if (jsonObject.has("ocrBannerList")) {
            try {
                ocrBannerList = new ArrayList<>();
                JSONArray ocrBannerArrays = jsonObject.optJSONArray("ocrBannerList");
                if (ocrBannerArrays != null && ocrBannerArrays.length() > 0)
                    for (int i = 0; i < ocrBannerArrays.length(); i++) {
                        OcrBannerList ocrBannerList = new OcrBannerList(ocrBannerArrays.getJSONObject(i));
                        this.ocrBannerList.add(ocrBannerList);
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        if (jsonObject.has("ocrChineseArticle")) {
            ocrChineseArticle = new OcrChineseArticle(jsonObject
                    .optJSONObject("ocrChineseArticle"));
        }

        // summerRecommend, actPopWindow and the three animation lists are only touched when their
        // value has the expected JSON type; otherwise the field stays null.
        if (jsonObject.optJSONObject("summerRecommend") != null) {
            summerRecommend = new SummerRecommend(jsonObject
                    .optJSONObject("summerRecommend"));
        }

        if (jsonObject.optJSONArray("actPopWindow") != null) {
            actPopWindows = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("actPopWindow");
            for (int i = 0; i < jsonArray.length(); i++) {
                ActPopWindowInfo actPopWindowInfo = new ActPopWindowInfo(jsonArray.optJSONObject(i));
                actPopWindows.add(actPopWindowInfo);
            }
        }

        if (jsonObject.has("ruleList")) {
            ruleList = jsonObject.optJSONObject("ruleList");
        }

        // Elements are read with optString, so non-string values are stored as their text form and
        // the list length matches the array length.
        if (jsonObject.optJSONArray("frameAnimationList") != null) {
            frameAnimationList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("frameAnimationList");
            for (int i = 0; i < jsonArray.length(); i++) {
                frameAnimationList.add(jsonArray.optString(i));
            }
        }

        if (jsonObject.optJSONArray("backgroundAnimationList") != null) {
            backgroundAnimationList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("backgroundAnimationList");
            for (int i = 0; i < jsonArray.length(); i++) {
                backgroundAnimationList.add(jsonArray.optString(i));
            }
        }

        if (jsonObject.optJSONArray("themeAnimationList") != null) {
            themeAnimationList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("themeAnimationList");
            for (int i = 0; i < jsonArray.length(); i++) {
                themeAnimationList.add(jsonArray.optString(i));
            }
        }

        // Each welfare sub-key that is present gets its own WelfareProgress, tagged with a fixed
        // type: newProgress 1, ThursdayProgress 2, projectEnd 3, introduce 4.
        if (jsonObject.has("welfareWindow")) {
            JSONObject welfareObj = jsonObject.optJSONObject("welfareWindow");
            if (welfareObj != null) {
                if (welfareObj.has("newProgress")) {
                    JSONObject prog = welfareObj.optJSONObject("newProgress");
                    newProgressWelfare = new WelfareProgress();
                    newProgressWelfare.type = 1;
                    newProgressWelfare.imgUrl = prog.optString("imgUrl");
                    newProgressWelfare.jumpUrl = prog.optString("jumpUrl");
                }

                if (welfareObj.has("ThursdayProgress")) {
                    JSONObject prog = welfareObj.optJSONObject("ThursdayProgress");
                    thursdayProgressWelfare = new WelfareProgress();
                    thursdayProgressWelfare.type = 2;
                    thursdayProgressWelfare.imgUrl = prog.optString("imgUrl");
                    thursdayProgressWelfare.jumpUrl = prog.optString("jumpUrl");
                    // ThursdayProgress is the only entry that reads schoolClass; projectEnd reads
                    // only allClass, so any count not read stays 0.
                    thursdayProgressWelfare.schoolClass = prog.optInt("schoolClass");
                    thursdayProgressWelfare.allClass = prog.optInt("allClass");
                }

                if (welfareObj.has("projectEnd")) {
                    JSONObject prog = welfareObj.optJSONObject("projectEnd");
                    projectEndProgressWelfare = new WelfareProgress();
                    projectEndProgressWelfare.type = 3;
                    projectEndProgressWelfare.imgUrl = prog.optString("imgUrl");
                    projectEndProgressWelfare.jumpUrl = prog.optString("jumpUrl");
                    projectEndProgressWelfare.allClass = prog.optInt("allClass");
                }

                if (welfareObj.has("introduce")) {
                    JSONObject prog = welfareObj.optJSONObject("introduce");
                    introduceProgressWelfare = new WelfareProgress();
                    introduceProgressWelfare.type = 4;
                    introduceProgressWelfare.imgUrl = prog.optString("imgUrl");
                    introduceProgressWelfare.jumpUrl = prog.optString("jumpUrl");
                }
            }
        }

        // Reward and assistance windows are built only when their value is a JSON object, so a
        // present but non-object value leaves them null.
        if (jsonObject.has("matchRewardWindow")) {
            JSONObject matchRewardJSONObject = jsonObject.optJSONObject("matchRewardWindow");
            if (matchRewardJSONObject != null) {
                matchRewardWindow = new MatchRewardWindow();
                matchRewardWindow.jumpUrl = matchRewardJSONObject.optString("jumpUrl");
                matchRewardWindow.studentName = matchRewardJSONObject.optString("studentName");
            }
        }

        if (jsonObject.has("matchAssistanceWindow")) {
            JSONObject assistancePromoJson = jsonObject.optJSONObject("matchAssistanceWindow");
            if (assistancePromoJson != null) {
                matchAssistanceWindow = new MatchAssistanceWindow();
                matchAssistanceWindow.studentName = assistancePromoJson.optString("studentName");
                matchAssistanceWindow.matchCategory = assistancePromoJson.optString("matchCategory");
                matchAssistanceWindow.matchTitle = assistancePromoJson.optString("matchTitle");
                matchAssistanceWindow.matchId = assistancePromoJson.optInt("matchId");
                matchAssistanceWindow.assistanceTimes = assistancePromoJson.optInt("assistanceTimes");
                matchAssistanceWindow.subject = assistancePromoJson.optInt("subject");
            }
        }

        // Engine types default to 0 when englishAudioEngine is absent; settings dropped empty
        // values, so get returns null rather than "" here.
        int defaultEnglishEngineType = 0;
        String defaultEnglishEngine = settings.get("englishAudioEngine");
        if (!TextUtils.isEmpty(defaultEnglishEngine)) {
            // The setting string is parsed as a decimal integer; for example, "3" gives 3.
            defaultEnglishEngineType = Integer.valueOf(defaultEnglishEngine);
        }
        // Saved on every parse, so the most recently parsed config replaces whatever default the
        // helper held.
        OralEvalServiceHelper.getInstance().saveDefaultEngine
                (2, defaultEnglishEngineType);
        // 未配置中文引擎时沿用英文引擎
        int defaultChineseEngineType = defaultEnglishEngineType;
        // Worked example: englishAudioEngine "3" with no chineseAudioEngine saves 3 in both calls;
        // adding chineseAudioEngine "1" makes the second call save 1.
        String defaultChineseEngine = settings.get("chineseAudioEngine");
        if (!TextUtils.isEmpty(defaultChineseEngine)) {
            defaultChineseEngineType = Integer.valueOf(defaultChineseEngine);
        }
        OralEvalServiceHelper.getInstance().saveDefaultEngine
                (1, defaultChineseEngineType);
    }

    //课外阅读Banner数据
    public static class OcrBannerList {
        public String pic;
        public String title;
        public String url;
        public String activityId;//打点活动id

        /**
         * A null object leaves every field null; otherwise a missing key gives "".
         */
        public OcrBannerList(JSONObject jsonObject) {
            if (jsonObject != null) {
                pic = jsonObject.optString("pic");
                title = jsonObject.optString("title");
                url = jsonObject.optString("url");
                activityId = jsonObject.optString("activityId");
            }
        }
    }

    public static class OcrSetting {

        //是否绑定了家长
        public boolean isBindParent;

        //课外阅读说明界面
        public String guideUrl;

        /**
         * isBindParent is true only for the value 1; a null object leaves it false and guideUrl
         * null.
         */
        public OcrSetting(JSONObject jsonObject) {
            if (jsonObject != null) {
                isBindParent = jsonObject.optInt("isBindParent") == 1;
                guideUrl = jsonObject.optString("guideUrl");
            }
        }
    }

    public static class UploadConfig {

        //上传方式，见UploadBackUpService：1 七牛失败转ufile，2 ufile失败转七牛，3 只用七牛，4 只用ufile
        public int uploadType;

        /**
         * A null object or a missing key leaves uploadType at 0, which is none of the four modes
         * listed above.
         */
        public UploadConfig(JSONObject jsonObject) {
            if (jsonObject != null) {
                uploadType = jsonObject.optInt("uploadType");
            }
        }
    }

    public static class OcrInfo {
        public int maxImg;
        public int width;
        public int height;
        public int storageType;
        public int compressSize;
        public int overtime;
        public boolean hidden;

        //说明界面
        public String ocrExplainUrl;

        public int storageTypeOne;
        public String coverImg;
        public String videoUrl;
        public int videoLength;
        public int completeIntegralIsGray;
        public int completeFirstStatus;
        public int completeDailyStatus;
        public int firstIntegral;
        public int dailyIntegral;
        public String questionUrl;
        public String feedbackUrl;
        public int canGetCertificate;

        /**
         * Expects a non-null object; every number defaults to 0 except hidden.
         */
        public OcrInfo(JSONObject ocrInfo) {
            this.maxImg = ocrInfo.optInt("maxImg");
            this.overtime = ocrInfo.optInt("overtime");
            // hidden defaults to true: a missing key reads as 1, so only an explicit value other
            // than 1 makes the section visible.
            this.hidden = ocrInfo.optInt("hidden", 1) == 1;
            this.width = ocrInfo.optInt("width");
            this.height = ocrInfo.optInt("height");
            this.storageType = ocrInfo.optInt("storageType");
            this.compressSize = ocrInfo.optInt("compressSize");
            this.ocrExplainUrl = ocrInfo.optString("ocrExplainUrl");
            this.storageTypeOne = ocrInfo.optInt("storageTypeOne");
            // 积分完成规则
            this.completeIntegralIsGray = ocrInfo.optInt("completeIntegralIsGray");
            this.completeFirstStatus = ocrInfo.optInt("completeFirstStatus");
            this.completeDailyStatus = ocrInfo.optInt("completeDailyStatus");
            this.firstIntegral = ocrInfo.optInt("firstIntegral");
            this.dailyIntegral = ocrInfo.optInt("dailyIntegral");

            this.canGetCertificate = ocrInfo.optInt("canGetCertificate");
            // Help links and the tutor video come from nested objects; without those keys the
            // related fields stay null or 0.
            if (ocrInfo.has("ocrHelp")) {
                JSONObject ocrHelp = ocrInfo.optJSONObject("ocrHelp");
                this.questionUrl = ocrHelp.optString("questionUrl");
                this.feedbackUrl = ocrHelp.optString("feedbackUrl");
            }
            if (ocrInfo.has("tutorVideo")) {
                JSONObject tutorVideo = ocrInfo.optJSONObject("tutorVideo");
                this.coverImg = tutorVideo.optString("coverImg");
                this.videoUrl = tutorVideo.optString("videoUrl");
                this.videoLength = tutorVideo.optInt("videoLength");
            }
        }
    }

    public static class OcrChineseArticle {
        // 课外阅读中文项目
        public int show;
        public int maxImag;
        public int overtime;
        public int width;
        public int height;
        public int storageType;
        public int ocrCompressSize;

        /**
         * A null object leaves every field 0, and each missing key also reads as 0.
         */
        public OcrChineseArticle(JSONObject jsonObject) {
            if (jsonObject != null) {
                show = jsonObject.optInt("show");
                maxImag = jsonObject.optInt("maxImag");
                overtime = jsonObject.optInt("overtime");
                width = jsonObject.optInt("width");
                height = jsonObject.optInt("height");
                storageType = jsonObject.optInt("storageType");
                ocrCompressSize = jsonObject.optInt("ocrCompressSize");
            }
        }
    }

    /**
     * 夏令营老生课程信息
     */
    public static class SummerRecommend {
        // 老师名字
        public String teacherName;
        // Groupid
        public String groupId;
        // 老师头像
        public String imgUrl;
        // 课程名字
        public String subjectName;
        // 课程的class_id
        public String classId;

        /**
         * A null object leaves all five strings null; a missing key gives "".
         */
        public SummerRecommend(JSONObject jsonObject) {
            if (jsonObject != null) {
                teacherName = jsonObject.optString("teacherName");
                groupId = jsonObject.optString("groupId");
                imgUrl = jsonObject.optString("imgUrl");
                subjectName = jsonObject.optString("subjectName");
                classId = jsonObject.optString("classId");
            }
        }
    }

    /**
     * 竞赛奖励弹窗信息
     */
    public static class MatchRewardWindow {
        // 跳转地址
        public String jumpUrl;
        // 学生姓名
        public String studentName;
    }

    /**
     * 竞赛助力弹窗信息
     */
    public static class MatchAssistanceWindow {
        // 学生姓名
        public String studentName;

        // 比赛的类型
        public String matchCategory;

        // 比赛的名称
        public String matchTitle;

        // 比赛Id
        public int matchId;

        // 助力次数
        public int assistanceTimes;

        // 科目类型
        public int subject;
    }

    /**
     * 福利弹框信息
     */
    public static class WelfareProgress {
        /**
         * Set by parse to 1 through 4, according to which welfareWindow sub-key produced this
         * entry.
         */
        public int type;
        public int allClass;
        public int schoolClass;
        public String imgUrl;
        public String jumpUrl;
    }


    /**
     * 活动PopWindow对象
     */
    public static class ActPopWindowInfo extends BaseObject implements Serializable {
        // 活动Id
        public String activeId;

        // 头图
        public String headImg;

        // 标题
        public String title;

        // 内容
        public String content;

        public String lastTime;

        public String urlContent;

        // PS文字
        public String ps;

        // 链接Url
        public String url;

        /**
         * Requires a non-null object, since each field is read directly from it; a missing key
         * gives "".
         */
        public ActPopWindowInfo(JSONObject jsonObject) {
            activeId = jsonObject.optString("activeId");
            headImg = jsonObject.optString("headImg");
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            lastTime = jsonObject.optString("lastTime");
            urlContent = jsonObject.optString("urlContent");
            ps = jsonObject.optString("ps");
            url = jsonObject.optString("url");
        }
    }

    public static class PopwindowInfo extends BaseNotifyInfo {
        /**
         * "-1" marks a window with no id: it is kept for a null object and also used when
         * popwindowID is missing.
         */
        public String popwindowId = "-1";//id,默认-1
        public String url;
        public String pic;
        public String popwindowName;

        // 首页配置位置标识
        public String windowSource;

        // 小程序相关属性
        public WechatwindowInfo wechatInfo;

        public PopwindowInfo(JSONObject info) {
            if (info != null) {
                popwindowId = info.optString("popwindowID", "-1");
                url = info.optString("url");
                pic = info.optString("pic");
                popwindowName = info.optString("popwindowName");
                windowSource = info.optString("windowSource");
                // url为JSON时表示小程序配置
                if (!TextUtils.isEmpty(url) && url.startsWith("{")) {
                    // If the JSON url says source "miniprogram", that overrides the configured
                    // windowSource; for example, {"source":"miniprogram","path":"p"} switches
                    // windowSource to miniprogram whatever the server sent.
                    try {
                        JSONObject wechatObj = new JSONObject(url);
                        wechatInfo = new WechatwindowInfo(wechatObj);
                        if (TextUtils.equals(wechatInfo.source, "miniprogram")) {
                            windowSource = "miniprogram";
                        }
                    } catch (JSONException e) {
                        // A malformed JSON url leaves wechatInfo null and windowSource as read,
                        // while url keeps the raw text.
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The no-argument form leaves popwindowId at "-1" and everything else null.
         */
        public PopwindowInfo() {

        }
    }

    public static class WechatwindowInfo {
        public String appId;
        public String userName;
        public String path;
        public String source;

        /**
         * A null object leaves all four fields null.
         */
        public WechatwindowInfo(JSONObject info) {
            if (info != null) {
                appId = info.optString("appId");
                userName = info.optString("userName");
                path = info.optString("path");
                source = info.optString("source");
            }
        }
    }

    /**
     * Holds the fields that parse fills after construction for every notice, whatever its subtype.
     */
    public static class BaseNotifyInfo {
        public String noticeId;
        public int noticeType;
        public long addTime;
    }

    /**
     * A non-static inner class, like the notice subtypes below, so an instance can only be created
     * through an enclosing OnlineConfigInfo, as parse does.
     */
    public class NotifyInfo extends BaseNotifyInfo {
        public String className;
        public String userName;
        public String mobile;
        public String headPhoto;

        public NotifyInfo(JSONObject info) {
            className = info.optString("className");
            userName = info.optString("userName");
            mobile = info.optString("mobile");
            headPhoto = info.optString("headPhoto");
        }
    }

    //升任队长
    public class PromoteCaptainNotifyInfo extends BaseNotifyInfo {
        public String classId;
        public String className;
        public String headPhoto;
        public String openClassPK;

        /**
         * A null info object leaves all strings null; the class id is read from the key classID.
         */
        public PromoteCaptainNotifyInfo(JSONObject info) {
            if (info != null) {
                classId = info.optString("classID");
                className = info.optString("className");
                headPhoto = info.optString("headPhoto");
                openClassPK = info.optString("openClassPK");
            }
        }
    }

    //接受别班PK挑战
    public class ReceivePKNotifyInfo extends BaseNotifyInfo {

        public String pkClassId;
        public String classId;
        public String className;
        public String headPhoto;
        public String schoolName;
        public int pkId;

        /**
         * Unlike JoinPkNotifyInfo, the class id here is read from the key classId, not classID.
         */
        public ReceivePKNotifyInfo(JSONObject info) {
            if (info != null) {
                pkClassId = info.optString("pkClassId");
                classId = info.optString("classId");
                className = info.optString("className");
                headPhoto = info.optString("headPhoto");
                schoolName = info.optString("schoolName");
                pkId = info.optInt("pkId");
            }
        }
    }

    //报名参加班级PK
    public class JoinPkNotifyInfo extends BaseNotifyInfo {

        public String pkClassId;
        public int pkId;
        public String classId;
        public String className;
        public String headPhoto;
        public String schoolName;

        public JoinPkNotifyInfo(JSONObject info) {
            if (info != null) {
                pkClassId = info.optString("pkClassId");
                pkId = info.optInt("pkId");
                classId = info.optString("classID");
                className = info.optString("className");
                headPhoto = info.optString("headPhoto");
                schoolName = info.optString("schoolName");
            }
        }
    }

    //班级PK结果提示
    public class ClassPKResultNotifyInfo extends BaseNotifyInfo {
        public int pkResult;
        public String classId;
        public String className;
        public String headPhoto;
        public String winCount;

        public String pkClassId;
        public String pkClassName;
        public String pkHeadPhoto;
        public String pkWinCount;

        public String addIntegral;
        public String addCoins;
        public String openClassPK;
        public String upperLimit;

        /**
         * pkResult is an int, but winCount, addCoins and the other counts are kept as strings
         * exactly as read.
         */
        public ClassPKResultNotifyInfo(JSONObject info) {
            if (info != null) {
                pkResult = info.optInt("pkResult");
                classId = info.optString("classID");
                className = info.optString("className");
                headPhoto = info.optString("headPhoto");
                winCount = info.optString("winCount");
                pkClassId = info.optString("pkClassID");
                pkClassName = info.optString("pkClassName");
                pkHeadPhoto = info.optString("pkHeadPhoto");
                pkWinCount = info.optString("pkWinCount");
                addIntegral = info.optString("addIntegral");
                addCoins = info.optString("addCoins");
                openClassPK = info.optString("openClassPK");
                upperLimit = info.optString("upperLimit");
            }
        }
    }

    //VIP过期提醒
    public class VipPastNotifyInfo extends BaseNotifyInfo {
        public String vipId;
        public String expired;
        public String msg;

        /**
         * A null info object leaves vipId, expired and msg null.
         */
        public VipPastNotifyInfo(JSONObject info) {
            if (info != null) {
                vipId = info.optString("vipID");
                expired = info.optString("expired");
                msg = info.optString("msg");
            }
        }
    }

    //排名变化提醒
    public class RankChangeNotifyInfo extends BaseNotifyInfo {
        public int type;
        public int rank;
        public int rewardType;
        public String msg;

        /**
         * type here is a field of the notice body, separate from the inherited noticeType.
         */
        public RankChangeNotifyInfo(JSONObject info) {
            if (info != null) {
                type = info.optInt("type");
                rank = info.optInt("rank");
                rewardType = info.optInt("rewardType");
                msg = info.optString("msg");
            }
        }
    }

    /**
     * Returns the live table, not a copy, so changes by callers affect this config; it is null
     * only if parse has not run.
     */
    public Hashtable<String, String> getSettings() {
        return settings;
    }
}
