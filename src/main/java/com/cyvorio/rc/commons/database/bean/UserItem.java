/*
 * Plain serializable record with no logic: first the signed-in account and profile, then the
 * linked parent account, then membership and upgrade values. Nothing here checks or converts them,
 * so unset strings stay null and ints stay 0.
 */
package com.cyvorio.rc.commons.database.bean;

import java.io.Serializable;

/**
 * 登录用户，对应 UserTable 的一行
 */
public class UserItem implements Serializable {

    public String userId;
    public String studentId;
    public String loginName;
    public String userName;
    public String school;
    public String password;
    public String token;
    public String headPhoto;
    public String birthday;
    public String sex;
    public int integral;
    public int grade;
    public int privacyStatus;

    public String parentId;
    public String parentUserId;
    public String parentUserName;
    public String parentHeadPhoto;
    public int parentRole;

    public int isMember;
    public int promotionPrice;
    public String saleMemberPageUrl;
    public int isVip;
    public int needUpgrade;
}
