/*
 * Parses a class roster response into counts, a combined member list, a teacher list and two lists
 * of same-name accounts. classMembers may start with a synthetic whole-class entry, followed by
 * students in response order. Teachers go to their own list and are told apart by itemType 2,
 * against 1 for students. duplicateList entries become DuplicateNameItem objects holding every id
 * to remove, and confirmList entries reuse that type for single accounts.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级信息
 */
public class OnlineClassMemberInfos extends BaseObject {

    public List<ClassMemberInfo> classMembers = new ArrayList<ClassMemberInfo>();

    public List<ClassTeacherInfo> teachers = new ArrayList<ClassTeacherInfo>();

    public int studentNum;
    public int teacherNum;
    public int parentNum;
    public int totalScore;
    public int groupCount;

    public ArrayList<DuplicateNameItem> duplicateNames = new ArrayList<DuplicateNameItem>();
    public ArrayList<DuplicateNameItem> confirmNames = new ArrayList<DuplicateNameItem>();

    /**
     * 学科组实验权限
     */
    public int isScienceGray;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null) {
            return;
        }

        studentNum = jsonData.optInt("studentNum");
        teacherNum = jsonData.optInt("teacherNum");
        parentNum = jsonData.optInt("parentNum");
        totalScore = jsonData.optInt("totalScore");
        groupCount = jsonData.optInt("groupCount");
        isScienceGray = jsonData.optInt("isScienceGray");

        // 添加全班项，头像在这里没有，后面通过 setWholeClassPhoto 设置
        if (studentNum > 0) {
            // Created only when studentNum is above zero, so an empty class has no whole-class
            // entry, and index 0 then holds the first student, if there is one.
            ClassMemberInfo wholePhotoInfo = new ClassMemberInfo();
            wholePhotoInfo.isWholeClass = true;
            wholePhotoInfo.userName = "全班";
            // Reads totalScore a second time, so it always equals the totalScore field set above.
            wholePhotoInfo.score = jsonData.optInt("totalScore");
            classMembers.add(wholePhotoInfo);
        }

        JSONArray jsonArray = jsonData.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                ClassMemberInfo classMemberInfo = new ClassMemberInfo();
                // itemType 1 marks students; the whole-class entry keeps the default 0 and
                // teachers use 2.
                classMemberInfo.itemType = 1;
                classMemberInfo.score = jsonItem.optInt("score");
                // The key read is firstCharter; when it is missing, the two-argument optString
                // returns the fallback '#'.
                classMemberInfo.firstLetter = jsonItem.optString("firstCharter", "#");
                classMemberInfo.userName = jsonItem.optString("userName");
                classMemberInfo.userId = jsonItem.optString("userId");
                classMemberInfo.studentId = jsonItem.optString("studentId");
                classMemberInfo.headPhoto = jsonItem.optString("headPhoto");
                classMemberInfo.easeUserId = jsonItem.optString("easeUserId");
                // Only the integer 1 counts as true, both here and for isInGroup on the next line.
                classMemberInfo.isBindParent = jsonItem.optInt("isBindParent") == 1 ? true : false;
                classMemberInfo.isInGroup = jsonItem.optInt("isInGroup") == 1 ? true : false;
                classMembers.add(classMemberInfo);
            }
        }

        JSONArray jsonArray1 = jsonData.optJSONArray("teacherList");
        if (jsonArray1 != null && jsonArray1.length() > 0) {
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonItem = jsonArray1.optJSONObject(i);
                ClassTeacherInfo classTeacherInfo = new ClassTeacherInfo();
                // Every teacher gets the same fixed label in firstLetter instead of a letter read
                // from the response.
                classTeacherInfo.firstLetter = "老师";
                classTeacherInfo.itemType = 2;
                classTeacherInfo.userId = jsonItem.optString("userId");
                classTeacherInfo.headPhoto = jsonItem.optString("headPhoto");
                classTeacherInfo.subject = jsonItem.optString("subject");
                classTeacherInfo.userName = jsonItem.optString("userName");
                classTeacherInfo.isAdmin = jsonItem.optString("isAdmin");
                teachers.add(classTeacherInfo);
            }
        }

        JSONArray jsonArray2 = jsonData.optJSONArray("duplicateList");
        if (jsonArray2 != null && jsonArray2.length() > 0) {
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject object = jsonArray2.optJSONObject(i);
                DuplicateNameItem item = new DuplicateNameItem();
                item.count = object.optInt("count");
                item.name = object.optString("username");
                // 移除的弹框在名字后的括号里显示 displayName: 同名的账号数
                item.displayName = item.count + "个账号";
                // displayName depends only on count, not on how many ids studentIds holds: a
                // missing count gives '0个账号' because optInt defaults to 0.
                JSONArray array = object.optJSONArray("studentIds");
                // studentIds (the accounts to remove) are read as ints, and a non-numeric id becomes 0.
                for (int j = 0; j < array.length(); j++) {
                    item.studentIds.add(array.optInt(j));
                }
                duplicateNames.add(item);
            }
        }

        JSONArray jsonArray3 = jsonData.optJSONArray("confirmList");
        if ((null != jsonArray3) && (jsonArray3.length() > 0)) {
            for (int i = 0; i < jsonArray3.length(); i++) {
                JSONObject object = jsonArray3.optJSONObject(i);
                DuplicateNameItem item = new DuplicateNameItem();
                // confirmList reuses DuplicateNameItem: displayName holds mobile, studentIds the one
                // account to remind, so count is 1.
                item.displayName = object.optString("mobile");
                item.name = object.optString("username");
                // A missing or non-numeric studentId adds 0.
                item.studentIds.add(object.optInt("studentId"));
                item.count = 1;
                confirmNames.add(item);
            }
        }
    }

    /**
     * parse sets none of isLeader, isInvite, isSelected, needAnimation, selected, enabled or
     * checked, so they keep their defaults (enabled true, the rest false) until other code changes
     * them.
     */
    public static class ClassMemberInfo implements Serializable {
        public boolean isLeader;
        public boolean isInvite;
        public boolean isSelected;
        public boolean needAnimation;


        public String firstLetter;

        public String userId;

        public String studentId;

        public String userName;

        public String headPhoto;

        public int score;

        /**
         * 是否是全部学生信息
         */
        public boolean isWholeClass;

        /**
         * item 元素的类型
         */
        public int itemType;

        /**
         * 是否绑定家长
         */
        public boolean isBindParent;

        /**
         * 是否已经加入分组
         */
        public boolean isInGroup;

        /**
         * 用于环信
         */
        public String easeUserId;

        // 接口返回字段无关字段
        public boolean selected = false;
        public boolean enabled = true;

        public boolean checked;
    }

    /**
     * Besides subject and isAdmin, parse sets the inherited userId, headPhoto, userName,
     * firstLetter and itemType on each teacher.
     */
    public static class ClassTeacherInfo extends ClassMemberInfo {

        public String subject;
        /**
         * 是否是管理员，1 是 0 否
         */
        public String isAdmin;
    }

    /**
     * 设置全班学生信息的头像
     */
    public void setWholeClassPhoto(String headPhoto) {
        // Does nothing when there are no members. Otherwise it writes to index 0, which is the
        // whole-class entry only when parse saw studentNum above zero.
        if (classMembers == null || classMembers.isEmpty()) {
            return;
        }
        classMembers.get(0).headPhoto = headPhoto;
    }
}
