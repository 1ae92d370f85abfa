package com.cyvorio.rc.teacher.modules.services.loginregist;

import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;

/**
 * 注册接口
 */
public interface RegisterListener {
    /**
     * 注册开始
     */
    public void onRegisterStart();

    /**
     * 注册完成回调
     */
    public void onRegisterSuccess(OnlineLoginInfo loginInfo);

    /**
     * 注册失败回调
     */
    public void onRegisterFailed(String errorMsg);
}
