package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import java.io.Serializable;

/**
 * 班级首页的一条消息: type 0 通知, 1 班级圈, 2 收到转让, 3 发出转让
 */
public class MessageItem implements Serializable {
    public int type;

    //通知: noticeType 1 口头练习, 2 调查, 3 通知; count/studentNum 为未读(未参与)人数/总人数
    public int noticeType;
    public String content;
    public int count;
    public int studentNum;
    public String time;

    //班级圈
    public String picture;
    public String video;

    //班级转让
    public String transferMsg;
    public String toUserName;
    public String toMobile;
    public String toHeadPhoto;
    public String fromUserName;
    public String fromMobile;
    public String fromHeadPhoto;
}
