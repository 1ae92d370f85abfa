/*
 * Declares registering interceptors and dispatching a web event to them, with release inherited
 * from BaseService.
 */
package com.solsabex.framework.service.web;

import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.service.BaseService;

import java.util.Hashtable;

/**
 * 网页事件服务（"web_event_srv"）
 */
public interface WebEventService extends BaseService {

    void addEventInterceptor(WebEventInterceptor interceptor);

    /** 依次交给拦截器，有一个处理即返回 true */
    boolean dispatchEvent(BaseWebFragment fragment, String method, Hashtable<String, String> params);
}
