/*
 * A plain holder that pairs a request URL string with its BaseObject model; both fields are public
 * and mutable.
 */
package com.solsabex.framework.app.fragment.bean;

import com.solsabex.framework.datacache.BaseObject;

/**
 * 请求地址与解析结果的对象
 */
public class UrlModelPair {

    public String url;
    public BaseObject model;

    public UrlModelPair(String url, BaseObject model) {
        this.url = url;
        this.model = model;
    }
}
