package com.cyvorio.rc.teacher.modules.services.loginregist;

import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;

/**
 * 登录接口
 */
public interface LoginListener {

    /**
     * 登录开始
     */
    public void onLoginStart();

    /**
     * 登录完成回调
     */
    public void onLoginSuccess(OnlineLoginInfo loginInfo);

    /**
     * 登录失败回调
     */
    public void onLoginFailed(String errorCode, String errorMsg, int statusCode);
}
