/*
 * Serializable holder of a logged-in user's id, token and key strings.
 */
package com.solsabex.framework.app.activity.bean;

import java.io.Serializable;

/**
 * 登录用户的基本信息
 */
public class BasicUserInfo implements Serializable {

    public String userId;
    public String token;
    public String userKey;
}
