package com.cyvorio.rc.teacher.modules.services.loginregist;

/**
 * 退出接口
 */
public interface LogoutListener {
    /**
     * 注销开始
     */
    public void onLogoutStart();

    /**
     * 注销结束
     */
    public void onLogoutEnd();
}
