package com.cyvorio.rc.teacher.modules.services.loginregist;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;

/**
 * 登录接口
 */
public interface LoginService extends BaseService {

    /**
     * 使用密码登录
     */
    public void loginByPassword(String username, String password, String articleCode, LoginListener lisener);

    /**
     * 使用验证码登录
     */
    public void loginByMobile(String username, String verfiycode, String articleCode, LoginListener lisener);

    /**
     * 使用token登录
     */
    public void loginByToken(String ticket,  LoginListener lisener);
    /**
     * 退出登录, 同时执行退出清理的工作......<br>
     */
    public void logout(LogoutListener lisener);

    /**
     * 是否已经登录
     */
    public boolean isLoggedIn();

    /**
     * 获取当前用户
     */
    public UserItem getCurrentUser();

    /**
     * 刷新用户信息
     * 
     */
    public void refreshUserInfo();
    /**
     * 获取用户状态观察者
     */
    public LoginServiceObserver getUserStateObserver();

    /**
     * 获取用户注册信息构建器
     */
    public LoginServiceImpl.RegistUserInfoBuilder getRegistUserInfoBuilder();

    // 调用方使用的其他名称
}
