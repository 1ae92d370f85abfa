/*
 * Contract for registering services under string keys, fetching them by key, and releasing.
 */
package com.solsabex.framework.service;

/*
 * 服务管理接口
 */

public  interface IServiceManager {
	 public Object getService(String key);
	 public void addService(String key, Object service);
	 public void release();
}
