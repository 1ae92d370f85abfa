/*
 * A BaseService with an empty releaseAll; it keeps no state here to free.
 */
package com.solsabex.framework.service.network;

import com.solsabex.framework.service.BaseService;

/**
 * 网络状态监控服务（"networkobserver_srv"），状态由 NetworkProvider 提供
 */
public class NetworkObserverImpl implements BaseService {
    @Override
    public void releaseAll() {
    }
}
