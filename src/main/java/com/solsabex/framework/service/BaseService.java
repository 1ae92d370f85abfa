package com.solsabex.framework.service;

/**
 * 服务基类：由 ServiceManager 注册，退出时释放
 */
public interface BaseService {
    void releaseAll();
}
