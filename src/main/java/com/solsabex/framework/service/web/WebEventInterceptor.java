/*
 * Single callback receiving the web fragment, the called method name and its parameters as a
 * string table.
 */
package com.solsabex.framework.service.web;

import com.solsabex.framework.app.fragment.BaseWebFragment;

import java.util.Hashtable;

/**
 * 网页事件拦截，返回 true 表示已处理
 */
public interface WebEventInterceptor {
    boolean interceptEvent(BaseWebFragment fragment, String method, Hashtable<String, String> params);
}
