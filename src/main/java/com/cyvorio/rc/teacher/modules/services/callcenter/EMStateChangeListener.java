/*
 * Callback the observer invokes for the connection listener's listed disconnects.
 */
package com.cyvorio.rc.teacher.modules.services.callcenter;

/**
 * 登录状态切换事件通知
 */
public interface EMStateChangeListener {
	public void onStateChanged();
    
}
