/*
 * Pairs a student id with the name a teacher gave that student, read from JSON keys of the same
 * names. A null object leaves both fields null, while a missing key gives an empty string.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 老师备注对象
 */
@SuppressWarnings("unused")
public class RemarksItem extends BaseItem implements Serializable {
    public String studentId;// 学生id
    public String remarkName;// 老师备注该学生名称

    public RemarksItem() {

    }

    public RemarksItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            studentId = jsonObject.optString("studentId");
            remarkName = jsonObject.optString("remarkName");
        }
    }


    @Override
    public String toString() {
        return "ClassItem [studentId=" + studentId
                + ", remarkName=" + remarkName + "]";
    }

}
