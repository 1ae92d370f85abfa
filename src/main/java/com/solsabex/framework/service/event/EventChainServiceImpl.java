/*
 * A BaseService whose releaseAll is empty, so releasing it has no effect.
 */
package com.solsabex.framework.service.event;

import com.solsabex.framework.service.BaseService;

/**
 * 事件处理链服务（"svs_event_chain"）
 */
public class EventChainServiceImpl implements BaseService {
    @Override
    public void releaseAll() {
    }
}
