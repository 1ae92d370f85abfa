/*
 * Parses the login response by running the base parse first and then, only when isAvailable()
 * reports success, copying the fields of the "data" object into a new UserItem. The parseErrorMsg
 * override keeps the base error handling and also reads retryTimes from the same "data" key.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;

import org.json.JSONObject;

/**
 * Login response. On success it fills userItem; on an error response only retryTimes is read.
 */
public class OnlineLoginInfo extends BaseObject {
    /**
     * This class's parse never assigns code.
     */
    public int code;


    public UserItem userItem;

    public int retryTimes;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // userItem is created before "data" is checked. A success without "data" still leaves a
        // non-null UserItem with every field at its default.
        if (isAvailable()) {
            UserItem user = userItem = new UserItem();
            JSONObject jDataObj = (JSONObject) json.optJSONObject("data");
            if (jDataObj == null) {
                return;
            }

            user.mobile = jDataObj.optString("mobile");
            // 登录名即手机号
            user.loginName = user.mobile;
            user.teacherId = jDataObj.optString("teacherId");
            user.userId = jDataObj.optString("userId");
            user.userName = jDataObj.optString("userName");
            user.sex = jDataObj.optString("sex");
            user.birthday = jDataObj.optString("birthday");
            user.schoolId = jDataObj.optString("schoolId");
            user.school = jDataObj.optString("school");
            user.headPhoto = jDataObj.optString("headPhoto");
            user.token = jDataObj.optString("token");
            // 空值按 0 处理
            String certificateStatus = jDataObj.optString("certificateStatus");
            // An empty value gives 0 and "2" gives 2. A non-empty, non-numeric value such as "a"
            // makes parseInt throw NumberFormatException, which leaves parse with the fields after
            // this point unset.
            user.authenticationState = TextUtils.isEmpty(certificateStatus) ? 0 : Integer.parseInt(certificateStatus);
            user.realName = jDataObj.optString("realName");
            user.idCard = jDataObj.optString("idCard");
            user.certCard = jDataObj.optString("certificateCode");
            user.certUrl = jDataObj.optString("certificateImg");
            user.invite = jDataObj.optString("inviteOriginUserName");
            //失败原因
            user.certError = jDataObj.optString("certificateError");
            user.certTime = jDataObj.optString("certificateTime");
            user.taskUrl = jDataObj.optString("taskUrl");
            user.subject = jDataObj.optString("subject");
            user.infoInit = jDataObj.optInt("isInit");
            user.schoolClassCount = jDataObj.optString("schoolClassCount");
            user.schoolUpdateStatus = jDataObj.optInt("schoolUpdateStatus");
            // For these integer flags only 1 maps to true. A value of 0 or 2, or a missing key,
            // gives false.
            user.crossSubject = jDataObj.optInt("isCrossSubject") == 1;
            user.showScience = jDataObj.optInt("isShowScience") == 1;
            //nps 相关
            user.npssUserId = jDataObj.optString("npssUserId");
            user.npssCertUrl = jDataObj.optString("certUrl");
            user.modifySubjectTimes = jDataObj.optInt("modifySubjectTimes");// 修改科目可操作次数
            user.restModifySchoolTimes = jDataObj.optInt("restModifySchoolTimes");//修改学校次数
            user.userType = jDataObj.optInt("userType");
            user.privacyStatus = jDataObj.optInt("privacyStatus");
            user.isRegister = jDataObj.optInt("isRegister");
            user.secretMobile = jDataObj.optString("secretMobile");
            user.identity = jDataObj.optInt("identity");
            user.isVip = jDataObj.optInt("isVip") == 1;
            user.chatRoomId = jDataObj.optString("chatRoomId");
            user.canInviteTeachers = jDataObj.optInt("canInviteTeachers") == 1;
        }
    }

    /**
     * The base error parsing runs first and retryTimes is read afterwards. If the error response
     * has no "data" object, retryTimes keeps its current value, which is 0 on a new instance.
     */
    @Override
    protected void parseErrorMsg(JSONObject json) {
        super.parseErrorMsg(json);
        JSONObject jDataObj = (JSONObject) json.optJSONObject("data");
        if (jDataObj == null) {
            return;
        }
        retryTimes = jDataObj.optInt("retryTimes");
    }
}
