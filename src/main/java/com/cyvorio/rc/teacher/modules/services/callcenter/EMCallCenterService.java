/*
 * Contract for the call-center chat login: check login state, log in with a context and callback,
 * log out with optional device-token unbinding, and expose the state observer.
 */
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

	

	public void logout2(boolean unbindDeviceToken, Callback callback);

	

	/**
	 * 获取服务状态变更观察者
	 */
	public EMCallCenterServiceObserver getObserver();
}
