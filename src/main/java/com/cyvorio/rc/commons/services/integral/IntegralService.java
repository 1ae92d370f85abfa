package com.cyvorio.rc.commons.services.integral;

import com.solsabex.framework.service.BaseService;

/**
 * 积分系统
 */
public interface IntegralService extends BaseService {

    /**
     * 订阅积分事件类
     * @return IntegralObserver
     */
    public IntegralObserver getObserver();
}
