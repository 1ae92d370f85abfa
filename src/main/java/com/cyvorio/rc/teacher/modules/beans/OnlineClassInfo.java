/*
 * Parses a teacher's class-list response into counters, message info, teacher settings and one
 * merged list of classes. parse reads the scalar fields first, then fills classItems from three
 * arrays under data.list: regular classes, acceptList and transferList. Each item is tagged with
 * transferState, transferMode and a status group. Regular classes are appended in order, while
 * accept and transfer items are each inserted at the front, so transfers end up first and regular
 * classes last. classItems and classList name the same list object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级列表
 */
public class OnlineClassInfo extends BaseObject {
    public ArrayList<ClassItem> classList = new ArrayList<>();
    public boolean inviteTeacherDirectly;
    public String inviteParentH5Url;
    public int applyCount;
    public String classId;
    public int maxCount;
    public int createdCount;
    public int classCountPerGrade;
    public int classNumberLimit;


    /**
     * 已经选择的班级个数
     */
    public int classCount;

    /**
     * 可以选择的最大班级个数
     */
    public int maxClassCount;

    /**
     * Points at the same ArrayList as classList, so adds through either name show in both;
     * reassigning one of the fields breaks that link.
     */
    public List<ClassItem> classItems = classList;

    /**
     * 班级下的全部学生数量
     */
    public int totalStudentCount;

    public boolean showMsg;

    public int msgCount;

    public String msgContent;

    public String requestHeadPhoto;

    /**
     * 在其他学科创建的班级个数
     */
    public int gradeClassCount;

    /**
     * 学期截止时间
     */
    public String endTime;

    /**
     * 邀请老师的地址
     */
    public String inviteUrl;

    /**
     * 是否是跨科老师
     */
    public boolean crossSubject;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);

        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null)
            return;

        inviteUrl = jsonData.optString("inviteUrl");
        classCount = jsonData.optInt("classCount");
        maxClassCount = jsonData.optInt("maxClassCount");
        gradeClassCount = jsonData.optInt("gradeClassCount");
        endTime = jsonData.optString("endTime");

        showMsg = jsonData.optBoolean("isShowMsg");
        if (jsonData.optJSONObject("msg") != null) {
            JSONObject jsonMsg = jsonData.optJSONObject("msg");
            msgCount = jsonMsg.optInt("count");
            msgContent = jsonMsg.optString("content");
            requestHeadPhoto = jsonMsg.optString("requestHeadPhoto");
        }

        // 添加是否是跨科老师的字段
        if (jsonData.optJSONObject("teacherInfo") != null) {
            JSONObject jsonObject = jsonData.optJSONObject("teacherInfo");
            // True only for the integer 1; 0, a missing key or any other number gives false.
            crossSubject = jsonObject.optInt("crossSubject") == 1 ? true : false;
            inviteTeacherDirectly = jsonObject.optBoolean("inviteTeacherDirectly");
            inviteParentH5Url = jsonObject.optString("inviteParentH5Url");
            applyCount = jsonObject.optInt("applyCount");
            classId = jsonObject.optString("classId");
            maxCount = jsonObject.optInt("maxCount");
            createdCount = jsonObject.optInt("createdCount");
            classCountPerGrade = jsonObject.optInt("classCountPerGrade");
            classNumberLimit = jsonObject.optInt("classNumberLimit");
        }

        // Without a list object, parse stops here; the fields above are already set, but
        // classItems and totalStudentCount are left unchanged.
        JSONObject objectAll = jsonData.optJSONObject("list");
        if (objectAll == null)
            return;

        JSONArray jsonArray = objectAll.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                if (jsonItem != null) {
                    ClassItem classItem = new ClassItem(jsonItem);
                    classItem.transferState = "0";
                    classItem.transferMode = 0;
                    // 班级、转入、转出 的排序
                    classItem.status = 1;
                    this.classItems.add(classItem);
                    // Only regular classes add their unreadCount here; accept and transfer items
                    // do not. The sum adds to the field's current value, so it starts from zero
                    // only on a fresh object.
                    totalStudentCount += classItem.unreadCount;
                }
            }
        }

        // has() guards the key, and the null check also skips a value that is not an array.
        if (objectAll.has("acceptList")) {
            JSONArray jsonArray1 = objectAll.optJSONArray("acceptList");
            if (jsonArray1 != null && jsonArray1.length() > 0) {
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject jsonItem = jsonArray1.optJSONObject(i);
                    if (jsonItem != null) {
                        ClassItem classItem = new ClassItem(jsonItem);
                        classItem.transferState = "1";
                        classItem.transferMode = 1;
                        // status marks the group: 1 for regular, 3 for acceptList, 2 for
                        // transferList.
                        classItem.status = 3;
                        // Inserting each item at index 0 reverses the array's order and places
                        // these items ahead of the regular classes: list [R1, R2] with acceptList
                        // [A1, A2] gives [A2, A1, R1, R2].
                        this.classItems.add(0, classItem);
                    }
                }
            }
        }

        if (objectAll.has("transferList")) {
            JSONArray jsonArray2 = objectAll.optJSONArray("transferList");
            if (jsonArray2 != null && jsonArray2.length() > 0) {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonItem = jsonArray2.optJSONObject(i);
                    if (jsonItem != null) {
                        ClassItem classItem = new ClassItem(jsonItem);
                        classItem.transferState = "1";
                        classItem.transferMode = 0;
                        classItem.status = 2;
                        // Inserted at the front after the accept items, so these come first:
                        // transferList [T1, T2] added to [A2, A1, R1, R2] gives [T2, T1, A2, A1,
                        // R1, R2].
                        this.classItems.add(0, classItem);
                    }
                }
            }
        }
    }
}
