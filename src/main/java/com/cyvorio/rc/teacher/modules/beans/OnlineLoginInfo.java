package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;

import org.json.JSONObject;

/**
 * Login response. On success it fills user; on an error response only retryTimes is read.
 */
public class OnlineLoginInfo extends BaseObject {

    public UserItem user;

    public int retryTimes;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // user is created before "data" is checked. A success without "data" still leaves a
        // non-null UserItem with every field at its default.
        if (isAvailable()) {
            user = new UserItem();
            JSONObject jDataObj = (JSONObject) json.optJSONObject("data");
            if (jDataObj == null) {
                return;
            }

            user.mobile = jDataObj.optString("mobile");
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
            // optString gives "" for a missing key, so an absent status also ends up 0. Any other
            // non-numeric text makes parseInt throw NumberFormatException out of parse.
            user.certificateStatus = TextUtils.isEmpty(certificateStatus) ? 0 : Integer.parseInt(certificateStatus);
            user.realName = jDataObj.optString("realName");
            user.idCard = jDataObj.optString("idCard");
            user.certificateCode = jDataObj.optString("certificateCode");
            user.certificateImg = jDataObj.optString("certificateImg");
            user.inviteOriginUserName = jDataObj.optString("inviteOriginUserName");
            //失败原因
            user.certificateError = jDataObj.optString("certificateError");
            user.certificateTime = jDataObj.optString("certificateTime");
            user.subject = jDataObj.optString("subject");
            user.isInit = jDataObj.optInt("isInit");
            user.schoolClassCount = jDataObj.optString("schoolClassCount");
            user.schoolUpdateStatus = jDataObj.optInt("schoolUpdateStatus");
            // These flags are true only for exactly 1; any other number, or a missing key, gives
            // false.
            user.isCrossSubject = jDataObj.optInt("isCrossSubject") == 1;
            user.isShowScience = jDataObj.optInt("isShowScience") == 1;
            //nps 相关
            user.npssUserId = jDataObj.optString("npssUserId");
            user.certUrl = jDataObj.optString("certUrl");
            user.modifySubjectTimes = jDataObj.optInt("modifySubjectTimes");// 修改科目可操作次数
            user.restModifySchoolTimes = jDataObj.optInt("restModifySchoolTimes");//修改学校次数
            user.userType = jDataObj.optInt("userType");
            user.privacyStatus = jDataObj.optInt("privacyStatus");
            user.isRegister = jDataObj.optInt("isRegister");
            user.secretMobile = jDataObj.optString("secretMobile");
        }
    }

    /**
     * Error responses can still carry a "data" object. retryTimes stays 0 when it is absent.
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
