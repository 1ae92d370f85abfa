/*
 * Holds one student in a class. Items are made with the no-argument constructor and then filled
 * from server JSON by fillFromJson. Two items are equal when their student ids match.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import android.text.TextUtils;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 班级学生对象
 */
@SuppressWarnings("unused")
public class StudentItem extends BaseItem implements Serializable{
    public String name;
    public String studentName;
    public boolean checked;
    public String headPhotoUrl;


    public String classId;// 班级id
    public String studentId;// 学生id
    public String userName;// 学生名子
    public String headPhoto;// 学生头像url
    public String integral;// 学生积分
    public String mobile;// 学生手机号
    public int rightRate;// 学生的作业平均正确率
    public int submitRate;// 学生的作业提交率
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof StudentItem) {
            // The argument's studentId must be non-null, because equals is called on it. classId
            // is ignored, so the same student in two classes compares equal.
            return ((StudentItem)o).studentId.equals(studentId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every item, which stays consistent with equals; hash sets and
        // maps then tell items apart only through equals.
        return 432857943;
    }

    public StudentItem() {
    }

    public void fillFromJson(JSONObject json) {
        if (json != null) {
            studentId = json.optString("studentId");
            userName = json.optString("userName");
            // Falls back to studentName when userName is missing or empty; for example,
            // {"studentName":"A"} gives userName "A". studentName is also stored in its own field
            // below.
            if (TextUtils.isEmpty(userName)) {
                userName = json.optString("studentName");
            }
            headPhoto = json.optString("headPhoto");
            integral = json.optString("integral");
            mobile = json.optString("mobile");
            rightRate = json.optInt("rightRate");
            submitRate = json.optInt("submitRate");
            name = json.optString("name");
            studentName = json.optString("studentName");
            headPhotoUrl = json.optString("headPhotoUrl");
        }
    }

    @Override
    public String toString() {
        return "StudentItem [classID=" + classId + ", studentID=" + studentId
                + ", userName=" + userName + ", headPhoto=" + headPhoto
                + ", integral=" + integral + ", mobile=" + mobile
                + ", rightRate=" + rightRate + ", submitRate=" + submitRate
                + "]";
    }

}
