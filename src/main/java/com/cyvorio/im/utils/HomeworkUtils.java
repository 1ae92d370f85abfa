/*
 * Turns homework codes sent as strings into Chinese display labels. getSubjectName maps a subject
 * number to a name with a trailing full stop. getHomeworkTypeName picks a label from type first
 * and, where type gives no answer, from contentType and then tag. Type, and subType where it is
 * read, are parsed as integers, so non-numeric values throw NumberFormatException. The contentType
 * and tag checks accept null because the constant is always on the left of equals.
 */
package com.cyvorio.im.utils;

import android.text.TextUtils;

/**
 * 作业相关工具方法
 */
public class HomeworkUtils {

    /**
     * 获取学科名称
     * @param subject 学科编号
     */
    public static String getSubjectName(String subject){
        // A null or empty code returns the empty string, without the trailing full stop.
        if (TextUtils.isEmpty(subject)) {
            return "";
        }
        // 学科（0：数学；1：语文；2：英语；10：科学）
        switch (subject) {
            case "0":
                return "数学.";
            case "1":
                return "语文.";
            case "2":
                return "英语.";
            case "10":
                return "科学.";
        }
        // Any other non-empty code gets the unknown label, which also keeps the trailing full
        // stop.
        return "未知.";
    }

    /**
     * 获取作业类型名称
     * @param type 作业类型
     */
    public static String getHomeworkTypeName(String type, String contentType, String subType, String tag) {

        // An empty or null type means daily homework, and no other argument is read.
        if (TextUtils.isEmpty(type)) {
            return "日常作业";
        }

        // Types 2, 3, 5, 6, 7 and 8 always return inside this switch. Types 11 and 1001 to 1003
        // return only for the subType values they list. Every other type falls through to the
        // contentType checks below.
        switch (Integer.parseInt(type)) {
            case 2:
                return "口算比赛";
            case 3:
                return "能力调研";
            case 5:
                // For type 5 contentType may be null. Type 5 always returns, falling
                // back to "单元复习".
                if ("127".equals(contentType)) {
                    return "期末复习";
                }
                if ("126".equals(contentType)) {
                    return "期中复习";
                }
                if ("306".equals(contentType)) {
                    return "期中复习";
                }
                if ("307".equals(contentType)) {
                    return "期末复习";
                }
                if ("305".equals(contentType)) {
                    return "单元小测";
                }
                return "单元复习";
            case 6:
                // subType is parsed here for type 6, so a null or non-numeric subType throws; any
                // unlisted number falls to the 英语比赛 default.
                switch (Integer.parseInt(subType)) {
                    case 12:
                        return "七巧板";
                    case 0:
                        return "口算";
                    case 1:
                        return "24点";
                    case 2:
                        return "数独";
                    default:
                        return "英语比赛";
                }
            case 7:
                // Type 7 gives 口算练习 only for contentType 50, and 纸质口算 for anything else, including
                // a null contentType.
                if ("50".equals(contentType)) {
                    return "口算练习";
                }
                return "纸质口算";
            case 8:
                return "英语比赛";
            case 11:
            case 1001:
            case 1002:
            case 1003:
                // A subType matching none of these cases breaks out of the outer switch, so the
                // label then comes from contentType. For example, type 11 with subType 5 and
                // contentType 1 gives 基础训练.
                switch (Integer.parseInt(subType)) {
                    case 3:
                        return "成语消消乐";
                    case 10:
                        return "诗词大会";
                    case 6:
                        return "诗词大会";
                    case 7:
                        return "知识星球";
                }
                break;
        }
        // These checks run top to bottom and the first matching contentType returns; a null
        // contentType matches none of them.
        if ("2001".equals(contentType)) {
            return "口算比赛";
        }
        if ("2002".equals(contentType)) {
            return "24点比赛";
        }
        if ("0".equals(contentType)) {
            return "口算练习";
        }
        if ("1281".equals(contentType)){
            return "期初检测";
        }
        if ("1283".equals(contentType)){
            return "期中检测";
        }
        if ("1282".equals(contentType)){
            return "课时练习";
        }
        if ("1284".equals(contentType)){
            return "期末检测";
        }
        if ("1".equals(contentType)) {
            return "基础训练";
        }
        if ("5".equals(contentType)) {
            return "智能练习";
        }
        if ("10".equals(contentType)) {
            return "字词练习";
        }
        if ("11".equals(contentType)) {
            return "拼音";
        }
        if ("20".equals(contentType)) {
            return "词汇";
        }
        if ("21".equals(contentType)) {
            return "听说练习";
        }
        if ("22".equals(contentType)) {
            return "句型";
        }
        if ("23".equals(contentType)) {
            return "朗读背诵";
        }
        if ("24".equals(contentType)) {
            return "朗读背诵";
        }
        if ("31".equals(contentType)) {
            return "专题训练";
        }
        if ("12".equals(contentType)) {
            return "诗词练习";
        }
        if ("3".equals(contentType)) {
            return "分步解题";
        }
        if ("13".equals(contentType)) {
            return "阅读练习";
        }
        if ("14".equals(contentType)) {
            // For contentType 14, tag 2 selects 随堂练, and any other tag, including null, selects
            // 精选练习.
            if (TextUtils.equals(tag, "2"))
                return "随堂练";
            return "精选练习";
        }
        if ("35".equals(contentType)) {
            return "课前预习";
        }
        if ("36".equals(contentType)) {
            return "听说";
        }
        if ("37".equals(contentType)) {
            return "强化训练";
        }
        if ("39".equals(contentType)) {
            return "课后习题";
        }
        if ("306".equals(contentType)) {
            return "期中复习";
        }
        if ("307".equals(contentType)) {
            return "期末复习";
        }
        if ("305".equals(contentType)) {
            return "单元小测";
        }
        if ("40".equals(contentType)) {
            return "纸质口算";
        }
        if ("18".equals(contentType)) {
            return "视频精练";
        }
        if ("38".equals(contentType)) {
            return "情景对话";
        }
        if ("34".equals(contentType)) {
            return "猜字谜";
        }

        if ("18".equals(contentType)) {
            return "视频精练";
        }

        if ("44".equals(contentType)) {
            return "成语消消乐";
        }

        if ("48".equals(contentType)) {
            return "听写";
        }

        if ("47".equals(contentType)) {
            return "趣味配音";
        }

        if ("49".equals(contentType)) {
            return "自由组题";
        }

        if ("50".equals(contentType)) {
            return "口算练习";
        }

        if ("1000".equals(contentType)
                || "1008".equals(contentType)) {
            return "精选古诗";
        }
        if ("3002".equals(contentType)) {
            return "单元检测";
        }
        if ("3003".equals(contentType)) {
            return "期中检测";
        }
        if ("3004".equals(contentType)) {
            return "期末检测";
        }
        if ("3001".equals(contentType)) {
            return "自然拼读";
        }
        if ("1001".equals(contentType)) {
            return "个性阅读";
        }
        if ("1002".equals(contentType)) {
            return "班级阅读";
        }

        if ("1055".equals(contentType)){
            return "能力调研";
        }
        if ("3005".equals(contentType)){
            return "在线听写";
        }
        if ("3006".equals(contentType)
                || "3009".equals(contentType)) {
            return "纸质听写";
        }
        if ("3007".equals(contentType)){
            return "单词英雄";
        }
        if ("1003".equals(contentType)){
            return "文学园地";
        }
        if ("46".equals(contentType)){
            return "假期练习";
        }
        if ("64".equals(contentType)){
            return "假期练习";
        }
        if ("1006".equals(contentType)){
            return "假期练习";
        }
        if ("2003".equals(contentType)){
            return "数独比赛";
        }
        if ("2004".equals(contentType)){
            return "AI助教";
        }
        // contentType may still be null by this point.
        if ("127".equals(contentType)) {
            return "期末复习";
        }
        if ("126".equals(contentType)) {
            return "期中复习";
        }
        // Tag 2 is tested only after every contentType check, so it labels the contentTypes left
        // unmatched above as 课后巩固.
        if (TextUtils.equals(tag, "2"))
            return "课后巩固";
        // tag may be null here. A contentType longer than four characters,
        // such as "10000", also counts as daily practice when tag is "1".
        if ("1".equals(tag)
                && ("12".equals(contentType)
                || "11".equals(contentType)
                || "10".equals(contentType)
                || "23".equals(contentType)
                || "20".equals(contentType)
                || "14".equals(contentType)
                || "24".equals(contentType)
                || "1062".equals(contentType)
                || "13".equals(contentType)
                || (contentType != null && contentType.length() > 4))) {
            return "日常练习";
        }
        // Everything unmatched ends here, including any null contentType when tag is not 2.
        return "综合训练";
    }

}
