/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the account area (start-up,
 * config and the pop-ups it lists, login, register, profile); its data is data/account.json and the city file
 * data/files/city_list.json.
 * The SMS gateway is part of it: a code it "sends" is written to the log.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class AccountArea {

    /** The salt of the register code's MD5 and the DES key of passwords, as the app has them. */
    private static final String SMS_SALT = "SMS_CODE_SALT_PLACEHOLDER";
    private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
    private static final Random random = new Random();

    private AccountArea() {
    }

    static void register() {
        Store.seed("account");
        StandInServer.route("/html5/xueqing/city-version", request -> {
            JSONObject version = Store.table("cityVersion").get(0);
            return new JSONObject().put("version", version.getString("version"))
                    .put("cityListVersion", version.getString("version"))
                    .put("cityListFile", version.getString("file"))
                    .put("downloadUrl", StandInServer.fileUrl(version.getString("file")));
        });
        StandInServer.route("/teacher/app/config", request -> {
            JSONObject settings = Store.copy(Store.table("settings").get(0))
                    .put("cityListFile", StandInServer.fileUrl(Store.table("cityVersion").get(0).getString("file")))
                    .put("inviteStudentH5Url", StandInServer.url() + "/h5/invite/student")
                    .put("inviteParentH5Url", StandInServer.url() + "/h5/invite/parent")
                    .put("inviteTeacherH5Url", StandInServer.url() + "/h5/invite/teacher?from=teacher")
                    .put("isShowPrivacy", privacyPending(request) ? 1 : 0)
                    .put("newTaskWindowList", windows(request));
            // a resource dialog (resourceDialogs) shown to its teacher on leaving a homework's notice
            JSONObject resource = Store.find("resourceDialogs", "userId", request.token());
            if (resource != null) {
                settings.put("resourceDialogImgUrl", StandInServer.fileUrl(resource.getString("image")));
            }
            // the help-desk account of the request's teacher
            JSONObject user = user(request);
            return user == null ? settings : settings.put("easeUsername", "teacher" + user.getString("userId"))
                    .put("easePassword", "kefu-" + user.getString("userId")).put("flowType", user.optInt("flowType")); // 1: 旧版布置流程
        });
        // 配置里列出的弹框, 按key逐个取详情; 转班通知列出移交给这位老师的班级
        StandInServer.route("/teacher/dialog-details", request -> {
            JSONObject dialog = null;
            for (JSONObject row : Store.where("dialogs", "userId", request.token())) {
                if (dialog == null && row.optString("key").equals(request.param("key"))) {
                    dialog = row;
                }
            }
            if (dialog == null) {
                throw new StandInServer.ApiError(10002, "弹框不存在");
            }
            JSONObject answer = served(Store.copy(dialog));
            if (answer.getInt("type") == 1) {
                answer.put("transferList", transfersTo(me(request)));
            }
            return answer;
        });
        StandInServer.route("/teacher/dialog-event", request -> {
            Store.table("dialogEvents").add(new JSONObject().put("userId", request.token()).put("id", request.param("id")));
            return new JSONObject();
        });
        StandInServer.route("/teacher/task/record-teacher-selection", request -> {
            Store.table("teacherSelections").add(new JSONObject().put("userId", request.token())
                    .put("selection", request.param("selection")));
            return new JSONObject();
        });
        StandInServer.route("/teacher/user-new/agree-privacy-new", request -> {
            registered(request.param("mobile")).put("privacyStatus", "1");
            return new JSONObject();
        });

        StandInServer.route("/teacher/user-new/check-mobile", request -> {
            if (Store.find("users", "mobile", request.param("mobile")) != null) {
                throw new StandInServer.ApiError(20002, "手机号已注册");
            }
            return new JSONObject();
        });
        StandInServer.route("/common/sms/sendcode", AccountArea::sendCode);
        StandInServer.route("/common/sms/send-voice-code", AccountArea::sendCode);
        StandInServer.route("/common/sms/verifycode", request -> {
            checkCode(request);
            return new JSONObject();
        });
        StandInServer.route("/teacher/user-new/register", request -> {
            checkCode(request);
            if (Store.find("users", "mobile", request.param("mobile")) != null) {
                throw new StandInServer.ApiError(20002, "手机号已注册");
            }
            String id = Store.nextId();
            JSONObject user = new JSONObject().put("userId", id).put("teacherId", id).put("token", "t-" + id)
                    .put("mobile", request.param("mobile")).put("password", request.param("password"))
                    .put("userName", "").put("school", "").put("schoolId", "").put("sex", "").put("subject", "")
                    .put("certificateStatus", "0").put("isInit", "0").put("headPhoto", "")
                    .put("npssUserId", request.param("npssUserId", "")).put("restModifySchoolTimes", "1")
                    .put("modifySubjectTimes", "0");
            Store.table("users").add(user);
            return answer(user);
        });
        StandInServer.route("/teacher/user-new/login", request -> {
            JSONObject user = registered(request.param("mobile"));
            if (!user.getString("password").equals(request.param("password"))) {
                throw new StandInServer.ApiError(20001, "用户名或者密码错误");
            }
            return answer(user);
        });
        StandInServer.route("/teacher/user-new/code-login", request -> {
            checkCode(request);
            JSONObject user = registered(request.param("mobile"));
            return answer(user.put("npssUserId", request.param("npssUserId", user.optString("npssUserId"))));
        });
        StandInServer.route("/teacher/user-new/ticket-login", request -> {
            JSONObject ticket = Store.find("tickets", "ticket", request.param("ticket"));
            if (ticket == null) {
                throw new StandInServer.ApiError(10002, "票据无效");
            }
            JSONObject user = Store.find("users", "npssUserId", ticket.getString("npssUserId"));
            return user != null ? answer(user) : new JSONObject().put("npssUserId", ticket.getString("npssUserId"));
        });
        StandInServer.route("/teacher/user-new/forget-password", request -> {
            checkCode(request);
            registered(request.param("mobile")).put("password", des(request.param("newPassword")));
            return new JSONObject();
        });
        StandInServer.route("/teacher/user-new/modify-password", request -> {
            JSONObject user = me(request);
            if (!user.getString("password").equals(des(request.param("password")))) {
                throw new StandInServer.ApiError(20001, "用户名或者密码错误");
            }
            user.put("password", des(request.param("newPassword")));
            return answer(user);
        });
        StandInServer.route("/teacher/user-new/info", request -> answer(me(request)));
        StandInServer.route("/teacher/modify-user-info", request -> {
            JSONObject user = me(request);
            for (String field : new String[]{"headPhoto", "sex", "userName"}) {
                user.put(field, request.param(field, user.optString(field)));
            }
            return new JSONObject().put("headPhoto", user.get("headPhoto")).put("sex", user.get("sex"))
                    .put("userName", user.get("userName"));
        });
        StandInServer.route("/teacher/user-new/modify-school-once", request -> {
            JSONObject user = me(request);
            JSONObject school = Store.find("schools", "schoolId", request.param("schoolId"));
            if (school == null) {
                throw new StandInServer.ApiError(10002, "学校不存在");
            }
            user.put("schoolId", school.get("schoolId")).put("school", school.get("schoolName"))
                    .put("restModifySchoolTimes", "0");
            return answer(user);
        });
        StandInServer.route("/teacher/class/check-cross-subject", request -> {
            JSONObject school = Store.find("schools", "schoolId", request.param("schoolId"));
            // a teacher of more than one subject (more than one bit of the mask)
            JSONObject user = user(request);
            return new JSONObject().put("isCrossSubject", user == null || Integer.bitCount(mask(user)) < 2 ? 0 : 1)
                    .put("isShowScience", school == null ? 0 : school.optInt("isShowScience"));
        });
        StandInServer.route("/teacher/user-new/register-complete", request -> {
            JSONObject user = me(request);
            JSONObject school = Store.find("schools", "schoolId", request.param("schoolId"));
            if (school == null) {
                throw new StandInServer.ApiError(10002, "学校不存在");
            }
            // the posted subjects are the codes of the register page: a list from the subject page ("[0,1]"), or one
            // code ("0") while the pre-chosen subject is kept; the store holds their mask
            int mask = 0;
            Object posted = new JSONTokener(request.param("subject", "[]")).nextValue();
            JSONArray codes = posted instanceof JSONArray ? (JSONArray) posted : new JSONArray().put(posted);
            for (int i = 0; i < codes.length(); i++) {
                mask |= Store.find("subjects", "subject", codes.getString(i)).getInt("mask");
            }
            return answer(user.put("userName", request.param("userName")).put("subject", String.valueOf(mask))
                    .put("schoolId", school.get("schoolId")).put("school", school.get("schoolName")).put("isInit", "1"));
        });
        StandInServer.route("/teacher/task/get-school-list", request -> {
            JSONArray schools = new JSONArray();
            for (JSONObject school : Store.where("schools", "areaCode", request.param("areaCode"))) {
                schools.put(school);
            }
            return schools;
        });
        StandInServer.route("/teacher/app/get-match-school", request -> {
            JSONArray schools = new JSONArray();
            for (JSONObject school : Store.table("schools")) {
                if (school.getString("schoolName").contains(request.param("keyWords", "\0"))) {
                    schools.put(school);
                }
            }
            return new JSONObject().put("schoolList", schools);
        });
        StandInServer.route("/teacher/profile-menu", request -> {
            JSONObject user = me(request);
            JSONObject menu = Store.copy(Store.table("profileMenu").get(0));
            String status = user.getString("certificateStatus");
            menu.getJSONObject("certificate").put("state", status).put("certificateStatus", status)
                    .put("certificateTag", Store.find("certificateTags", "certificateStatus", status).getString("certificateTag"));
            menu.put("abUserInfo", level(user));
            // 手写键盘按城市开放: 老师学校所在的城市在 grayCities 里
            JSONObject school = Store.find("schools", "schoolId", user.optString("schoolId"));
            menu.put("isCityGray", school != null && Store.find("grayCities", "cityCode", school.optString("cityCode")) != null ? 1 : 0);
            if (user.has("matchSchool")) {
                menu.put("matchSchool", Store.copy(user.getJSONObject("matchSchool")));
            }
            // 骨干老师 (isCore) 有专属助教; 加过助教微信的不再复制微信号
            return menu.put("isCore", user.optInt("isCore")).put("hadAddedWechatAssist", user.optInt("hadAddedWechatAssist"));
        });
        StandInServer.route("/teacher/user-new/get-wechat-assist-info", request -> {
            JSONObject assist = Store.find("wechatAssists", "schoolId", me(request).optString("schoolId"));
            return assist == null ? new JSONObject().put("showService", false) : Store.copy(assist).put("showService", true)
                    .put("headPhotoUrl", assist.optString("headPhoto"));
        });
        StandInServer.route("/teacher/user-new/feedback", request -> {
            Store.table("feedbacks").add(new JSONObject().put("userId", request.token())
                    .put("message", request.param("message")));
            return new JSONObject();
        });
        StandInServer.route("/teacher/level-list", request -> new JSONObject().put("list", new JSONArray(Store.table("levels"))));
        StandInServer.route("/teacher/activity/get-exp-list", request -> new JSONObject()
                .put("list", Store.page(Store.where("expRecords", "userId", me(request).getString("userId")), request)));
        // 成长任务的奖励 (growUpTasks, 如分享作业报告): 每个任务的每一份 (uniqueId) 只得一次, 记进经验; 答这次得的和老师现有的经验
        StandInServer.route("/teacher/grow-up/get-reward", request -> {
            JSONObject user = me(request);
            JSONObject task = Store.find("growUpTasks", "taskId", request.param("taskId", ""));
            String uniqueId = request.param("uniqueId", "");
            int experience = 0;
            if (task != null && Store.where("expRecords", "userId", user.getString("userId")).stream().noneMatch(record ->
                    task.optString("taskId").equals(record.optString("taskId")) && uniqueId.equals(record.optString("uniqueId")))) {
                experience = task.getInt("experience");
                Store.table("expRecords").add(new JSONObject().put("userId", user.getString("userId")).put("name", task.getString("name"))
                        .put("expValue", String.valueOf(experience)).put("date", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("levelName", "").put("levelValue", "").put("taskId", task.getString("taskId")).put("uniqueId", uniqueId)
                        .put("classId", request.param("classId", "")));
            }
            return new JSONObject().put("experience", experience).put("teacherExp", level(user).getInt("totalExp"));
        });
        StandInServer.route("/teacher/ocr/share-get-coin", request -> {
            JSONObject user = me(request);
            user.put("coin", user.optInt("coin") + Store.table("ocrShare").get(0).getInt("canGetCoin"));
            return new JSONObject().put("coin", user.getInt("coin"));
        });
        // 拍照认证: 照片的地址 (和邀请码) 记在老师身上, 待审核
        StandInServer.route("/teacher/user-new/modify-certificate", request -> {
            JSONObject user = me(request);
            user.put("certificateStatus", "1").put("certificateImg", request.param("certificateImg"))
                    .put("certificateTime", String.valueOf(System.currentTimeMillis() / 1000));
            if (!request.param("inviteCode", "").isEmpty()) {
                user.put("inviteCode", request.param("inviteCode"));
            }
            return answer(user);
        });
        StandInServer.route("/teacher/user-new/modify-certificate-for-bd", request -> {
            JSONObject user = me(request);
            JSONObject bd = Store.find("bdCodes", "bdCode", request.param("bdCode"));
            if (bd == null) {
                throw new StandInServer.ApiError(10002, "识别码错误");
            }
            user.put("certificateStatus", "2").put("certificateTime", String.valueOf(System.currentTimeMillis() / 1000));
            Store.table("expRecords").add(new JSONObject().put("userId", user.getString("userId")).put("name", "教师认证")
                    .put("expValue", String.valueOf(bd.getInt("experience"))).put("date", user.getString("certificateTime"))
                    .put("levelName", "").put("levelValue", ""));
            return new JSONObject().put("experience", bd.getInt("experience")).put("teacherExp", bd.getInt("teacherExp"));
        });
        // 获取识别码: 老师的申请记下, 等人联系
        StandInServer.route("/teacher/user-new/apply-bd-code", request -> {
            Store.table("bdCodeApplies").add(new JSONObject().put("userId", me(request).getString("userId"))
                    .put("applyTime", String.valueOf(System.currentTimeMillis() / 1000)));
            return new JSONObject();
        });
        StandInServer.route("/teacher/task/match-school", request -> {
            JSONObject user = me(request);
            return new JSONObject().put("schoolName", user.getString("school"))
                    .put("matchSchoolList", new JSONArray(Store.where("nationalSchools", "schoolId", user.getString("schoolId"))));
        });
        // 国家平台的省市区: 每一级以首字母 (f) 分组
        StandInServer.route("/teacher/task/city-school-version", request -> {
            JSONObject version = Store.table("nationalCityVersion").get(0);
            return new JSONObject().put("version", version.getString("version"))
                    .put("downloadUrl", StandInServer.fileUrl(version.getString("file")));
        });
        StandInServer.route("/teacher/national-post-school", request -> matchSchool(me(request),
                request.param("selectedSchoolName"), request.param("selectedArea")));
        StandInServer.route("/teacher/task/save-match-school", request -> matchSchool(me(request),
                request.param("orgName"), request.param("address")));
        StandInServer.route("/teacher/multi-subject/chose-subject", request -> {
            JSONObject user = me(request);
            user.put("subject", request.param("multi-subject")).put("modifySubjectTimes", user.optInt("modifySubjectTimes") + 1);
            return new JSONObject();
        });
        StandInServer.route("/teacher/book-info", request -> new JSONArray(Store.table("bookInfo")));
        StandInServer.route("/teacher/app/help-index", request -> Store.table("helpIndex").get(0));
        // update check: the latest release of the teacher app, from data/start.json
        Store.seed("start");
        StandInServer.route("/teacher/app/version", request -> {
            java.util.List<JSONObject> versions = Store.table("appVersions");
            return Store.copy(versions.get(versions.size() - 1));
        });
    }

    /** A teacher whose row says privacyStatus "0" has not agreed to the privacy protocol yet. */
    private static boolean privacyPending(Request request) {
        JSONObject user = user(request);
        return user != null && "0".equals(user.optString("privacyStatus"));
    }

    /** The window ids of the teacher's dialogs, in the order of the data. */
    private static JSONArray windows(Request request) throws Exception {
        JSONArray ids = new JSONArray();
        for (JSONObject row : Store.where("dialogs", "userId", request.token())) {
            ids.put(row.getInt("windowId"));
        }
        return ids;
    }

    /** A dialog as its details answer it: its payload, with the paths of this server as full URLs. */
    private static JSONObject served(JSONObject dialog) throws Exception {
        dialog.remove("userId");
        dialog.remove("windowId");
        dialog.remove("key");
        List<String> names = new ArrayList<>();
        dialog.keys().forEachRemaining(names::add);
        for (String name : names) {
            Object value = dialog.get(name);
            if (value instanceof String && ((String) value).startsWith("/")) {
                dialog.put(name, StandInServer.url() + value);
            } else if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    served(((JSONArray) value).getJSONObject(i));
                }
            }
        }
        return dialog;
    }

    /** The classes that other teachers are handing over to this teacher, as the transfer notice lists them. */
    private static JSONArray transfersTo(JSONObject me) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : Store.where("classes", "transferToId", me.getString("userId"))) {
            JSONObject from = Store.find("users", "userId", row.getString("teacherId"));
            list.put(new JSONObject().put("classId", row.get("classId")).put("className", row.get("className"))
                    .put("classCode", row.get("classCode")).put("studentNum", row.getInt("studentNum"))
                    .put("studentCount", String.valueOf(row.getInt("studentNum")))
                    .put("teacherName", me.optString("userName")).put("fromTeacherName", from.optString("userName"))
                    .put("fromTeacherMobile", from.optString("mobile"))
                    .put("content", new JSONArray().put(from.optString("userName") + "将" + row.getString("className") + "移交给您")));
        }
        return list;
    }

    /** The userId of the request's teacher: the teacher builders send the userId as token, the others the login token. */
    static String userId(Request request) {
        JSONObject user = Store.find("users", "token", request.token());
        return user == null ? request.token() : user.optString("userId");
    }

    /** The user that the request's token (its userId) names, or null. */
    static JSONObject user(Request request) {
        return Store.find("users", "userId", request.token());
    }

    /** The user of the request's token, or the error "token wrong or expired". */
    private static JSONObject me(Request request) throws StandInServer.ApiError {
        JSONObject user = user(request);
        if (user == null) {
            throw new StandInServer.ApiError(20003, "Token错误或失效");
        }
        return user;
    }

    /**
     * The teacher's level from the experience kept for them: the highest level reached, the next level's
     * experience as the plan (0 at the top level), and their coins.
     */
    private static JSONObject level(JSONObject user) throws Exception {
        int exp = 0;
        for (JSONObject record : Store.where("expRecords", "userId", user.getString("userId"))) {
            exp += record.getInt("expValue");
        }
        JSONObject level = null;
        String next = "0";
        for (JSONObject row : Store.table("levels")) {
            if (row.getInt("expValue") <= exp) {
                level = row;
            } else if ("0".equals(next)) {
                next = row.getString("expValue");
            }
        }
        return new JSONObject().put("level", level.getString("levelValue")).put("gradeName", level.getString("levelName"))
                .put("gradeIcon", "").put("levelUrl", "").put("totalExp", exp).put("actualValue", exp)
                .put("startExp", level.getString("expValue")).put("curExp", exp - level.getInt("expValue"))
                .put("levelExp", next).put("planValue", next).put("coin", user.optInt("coin"));
    }

    /** The subjects of a teacher as the bit mask the store holds (1 maths, 2 Chinese, 4 English, 8 science). */
    static int mask(JSONObject user) {
        String subject = user.optString("subject");
        return subject.isEmpty() ? 0 : Integer.parseInt(subject);
    }

    /** Keeps the national platform's school of a teacher; the profile menu shows it from then on. */
    private static JSONObject matchSchool(JSONObject user, String name, String address) throws Exception {
        user.put("matchSchool", new JSONObject().put("showEntrance", 1).put("matchState", 1)
                .put("schoolName", name).put("schoolAddress", address));
        return new JSONObject().put("schoolName", name).put("schoolAddress", address).put("orgName", name)
                .put("addressName", address).put("experience", 0).put("teacherExp", 0);
    }

    /** The account of a phone, or the error "phone not registered". */
    private static JSONObject registered(String mobile) throws StandInServer.ApiError {
        JSONObject user = Store.find("users", "mobile", mobile);
        if (user == null) {
            throw new StandInServer.ApiError(20019, "手机号未注册");
        }
        return user;
    }

    /** A user as the login answer carries it: everything but the password, and whether they teach more than one subject. */
    private static JSONObject answer(JSONObject user) throws Exception {
        JSONObject copy = Store.copy(user);
        copy.remove("password");
        return copy.put("isCrossSubject", Integer.bitCount(mask(user)) > 1 ? 1 : 0);
    }

    /** "Sends" a new code to the phone: keeps it, writes it to the log, answers its salted MD5 as mobileCode. */
    private static Object sendCode(Request request) throws Exception {
        String mobile = request.param("mobile");
        String action = request.param("actionType", "common");
        if ("register".equals(action) && Store.find("users", "mobile", mobile) != null) {
            throw new StandInServer.ApiError(20002, "手机号已注册");
        }
        if ("forgetpwd".equals(action)) {
            registered(mobile);
        }
        String code = String.format("%04d", random.nextInt(10000));
        Store.table("smsCodes").removeAll(Store.where("smsCodes", "mobile", mobile));
        Store.table("smsCodes").add(new JSONObject().put("mobile", mobile).put("code", code)
                .put("time", System.currentTimeMillis()));
        StandInServer.log("SMS to " + mobile + " (" + action + "): 验证码 " + code);
        JSONObject env = StandInServer.ok(new JSONObject());
        env.put("mobileCode", md5(code + SMS_SALT)).put("smsCodes", "").put("lastTime", 60)
                .put("currentTime", System.currentTimeMillis() / 1000);
        return StandInServer.Raw.json(env);
    }

    /** The code sent last to the request's phone must be the request's code, and not older than 10 minutes. */
    private static void checkCode(Request request) throws Exception {
        JSONObject sent = Store.find("smsCodes", "mobile", request.param("mobile"));
        if (sent == null || System.currentTimeMillis() - sent.getLong("time") > 600000) {
            throw new StandInServer.ApiError(20020, "验证码已过期");
        }
        if (!sent.getString("code").equals(request.param("code"))) {
            throw new StandInServer.ApiError(20021, "验证码错误");
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Decrypts a password the app sent as Base64(DES/ECB(pw)) with the key the app gives. */
    private static String des(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
