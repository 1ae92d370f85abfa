/*
 * Persisted record of the signed-in teacher. It holds account and session fields, school and
 * subject, real-name certification details, profile flags, and remaining edit counts. It has only
 * public fields and adds no methods of its own beyond its BaseItem base. Being Serializable lets
 * the whole record be written out or passed along as one object.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

/**
 * 登录用户，登录时由OnlineLoginInfo填写，保存在UserTable中
 */
public class UserItem extends BaseItem implements Serializable {
    public String taskUrl;

    public int autoLoadProfile;
    public String certificateTag;
    public int memberType;
    public String roleType;


    public String userId;// 用户id
    public String teacherId;// 教师id
    public String userName;// 姓名
    public String loginName;// 登录名
    public String password;
    public String mobile;
    public String secretMobile;// 隐藏部分数字的手机号
    public String token;
    public String schoolId;
    public String school;// 学校名称
    public String schoolClassCount;
    public String headPhoto;// 头像
    public String birthday;
    public String sex;
    public String subject;// 任教学科

    public int authenticationState;// 认证状态
    public String realName;
    public String idCard;
    public String certCard;// 证件编号
    public String certUrl;// 证件照片
    public String certTime;// 认证提交时间
    public String certError;// 认证失败原因
    public String certWeb;
    public String invite;// 邀请人

    /**
     * Yes/no facts use mixed types in this record: some are ints, such as infoInit and isRegister,
     * and others are booleans, such as crossSubject. Code that reads or writes them must use each
     * field's declared type.
     */
    public int infoInit;// 资料是否已完善
    public int schoolUpdateStatus;
    public boolean crossSubject;// 是否跨学科
    public boolean showScience;// 是否显示科学
    public boolean foldEnabled;// 布置页学科题型是否可折叠
    public int modifySubjectTimes;// 修改科目可操作次数
    public int restModifySchoolTimes;// 修改学校次数
    public int userType;
    public int privacyStatus;
    public int isRegister;
    public int identity;
    public boolean isVip;
    public String chatRoomId;// 直播聊天室id
    public boolean canInviteTeachers;// 可直接邀请老师

    public String npssUserId;// nps 相关
    public String npssCertUrl;
}
