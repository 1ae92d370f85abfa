package com.solsabex.framework.service.action;

import android.os.Bundle;

import com.solsabex.framework.service.BaseService;

/**
 * Dispatches named actions with an optional Bundle to interceptors, which callers add and remove
 * at run time.
 */
public interface ActionService extends BaseService {

    /**
     * 发送一个Action名称及参数，然后通过拦截器返回给订阅者
     *
     * @param action action的标识，可以通过此标识区分是处理哪个具体行为
     * @param extra some args for this action
     */
    void dispatch(String action, Bundle extra);

    /**
     * add a ActionInterceptor
     *
     * @param interceptor
     */
    void addInterceptor(ActionInterceptor interceptor);

    /**
     * remove a ActionInterceptor
     *
     * @param interceptor
     */
    void removeInterceptor(ActionInterceptor interceptor);
}
