package com.cyvorio.rc.teacher.modules.services.callcenter;

import android.content.Context;

import com.solsabex.framework.service.BaseService;
import com.hyphenate.helpdesk.callback.Callback;

/**
 * 环信呼叫中心服务定义接口
 */
public interface EMCallCenterService extends BaseService {

	/**
	 * 判断是否已登录
	 * 
	 * @return true已登录，false未登录
	 */
	public boolean isLoggedIn();
	
	/**
	 * 登录环信呼叫中心
	 */
	public void login3(Context context, final Callback callback);

	

	/**
	 * The flag chooses whether the device token is unbound on sign-out.
	 */
	public void logout2(boolean unbindDeviceToken, Callback callback);

	

	/**
	 * 获取服务状态变更观察者
	 */
	public EMCallCenterServiceObserver getObserver();

    // 调用方使用的其他名称

	default boolean isLoggedInBefore() {
		return isLoggedIn();
	}

	default void login(Context context, Callback callback) {
		login3(context, callback);
	}

	default void logout(boolean unbindDeviceToken, Callback callback) {
		logout2(unbindDeviceToken, callback);
	}

	/**
	 * 客服登录的准备：按配置登录，callback 可为 null
	 */
	default void init(Context context, Callback callback) {
		login3(context, callback);
	}
}
