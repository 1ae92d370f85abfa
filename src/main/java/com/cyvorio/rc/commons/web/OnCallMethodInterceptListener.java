package com.cyvorio.rc.commons.web;

import java.util.Hashtable;

/**
 * H5调用方法拦截监听器
 */
public interface OnCallMethodInterceptListener {

    /**
     * 拦截回调
     */
    boolean onIntercept(String method, Hashtable<String, String> params);
}
