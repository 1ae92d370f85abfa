/*
 * Holds one class as shown to a teacher. The JSON constructor builds it from a server object, maps
 * several server keys to differently named fields and derives the join-policy code authorise from
 * isClose. getAuthoriseLabel turns that code into display text through labelForAuthorise. Two
 * items are equal only when both classId and classCode match. The many flags and lists are plain
 * public state that screens read and set directly. The no-argument constructor leaves everything
 * at Java defaults.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import android.text.TextUtils;

import com.solsabex.framework.database.BaseItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineTeacherInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 班级对象
 */
@SuppressWarnings("unused")
public class ClassItem extends BaseItem implements Serializable {
    public String addTime;
    public int state;
    public boolean outHolidayHomework;
    public boolean outEnglishHoliday;
    public boolean outChineseHoliday;
    public String headPhoto;
    public boolean selected;
    public String groupName;
    public OnlineTeacherInfo.TeacherItem teacherItem;
    public String joinState;
    public int selectState;
    public String shareUrl;
    public boolean editable;
    public boolean canAssign;
    public boolean holidayAssignable;
    public int mathHolidayState;
    public int chineseHolidayState;
    public int englishHolidayState;
    public boolean isSelected;
    public boolean isAssigned;
    public boolean checked;
    /**
     * The id and name lists start empty, not null, so callers can add to them without a check; the
     * JSON constructor does not fill them.
     */
    public ArrayList<String> groupIds = new ArrayList<>();
    public ArrayList<String> groupNames = new ArrayList<>();
    public ArrayList<String> studentIds = new ArrayList<>();
    public ArrayList<String> studentNames = new ArrayList<>();
    public int status;
    public boolean locked;
    public boolean assigned;
    public boolean inPreview;
    public ArrayList<String> selectedGroupIds = new ArrayList<>();
    public ArrayList<String> selectedGroupNames = new ArrayList<>();
    public ArrayList<String> tempStudentIds = new ArrayList<>();
    public ArrayList<String> tempStudentNames = new ArrayList<>();
    public String classKind;
    public boolean disabled;
    public String transferStatus;
    public String classStatus;
    public boolean isLocked;
    public String iconUrl;
    public boolean availableForSubject0;
    public boolean availableForSubject2;
    public boolean availableForSubject1;
    public boolean availableForSubject10;
    public String headPhotoUrl;
    public String classIcon;


    public String classId;// 班级id
    public String groupId;// 群组id
    public String classPhoto;// 班级照片
    public String className;// 班级名称
    public String classCode;// 班级注册码
    public int studentCount;// 班级中学生数量
    public String startTime;// 作业开始使用时间
    public String grade;// 适用作业年级
    public String gradeName;// 年级名称
    public String classNumber;//班级编号
    public String bookId;// 作业适用书籍id
    public String bookName;// 作业适用书籍名称
    public String transferState;// 作业的转交状态
    public String isProp;// "是否是辅助作业";
    public OnlineTeacherInfo.TeacherItem transferTeacher;
    public int transferMode;
    /**
     * Join-policy code: after the JSON constructor it is always N, Y or C, but it stays null on an
     * item built with the no-argument constructor.
     */
    public String authorise;
    public int unreadCount;
    public ArrayList<String> studentIdList = new ArrayList<String>();// 学生Id列表
    public ArrayList<String> photoList = new ArrayList<String>();// 学生头像列表
    public ArrayList<String> tagList = new ArrayList<String>();// 学生标签列表
    public ArrayList<String> memberList = new ArrayList<String>();// 老师Id列表

    public int count;
    public boolean isAdmin;
    public int newUserTask; // 新手任务标记，1：有新手任务，0：没有
    //各科寒暑假
    public boolean mathHolidayExtracurricular;
    public boolean englishHolidayExtracurricular;
    public boolean chineseHolidayExtracurricular;
    public boolean holidayHomework;
    public boolean englishHoliday;
    public boolean chineseHoliday;
    public boolean scienceHoliday;
    public int mathHolidayRecommend;
    public int chineseHolidayRecommend;
    public int englishHolidayRecommend;
    public boolean isPublish = false;// 是否是出版班级

    /**
     * 小喇叭未读数flag
     */
    public boolean hornUnreadFlag;

    /**
     * 群聊未读数flag
     */
    public boolean groupChatUnreadFlag;

    /**
     * 群Id
     */
    public String groupKey;

    /**
     * 群聊免打扰
     */
    public boolean groupChatMuteFlag;

    public ClassItem() {

    }

    public ClassItem(JSONObject jsonObject) {
        if (jsonObject != null) {


            // groupId is set only when the key exists, so it stays null when absent. groupKey
            // below reads the same key unconditionally and becomes an empty string instead.
            if (jsonObject.has("groupId")) {
                groupId = jsonObject.optString("groupId");
            }
            classId = jsonObject.optString("classId");
            // The server's headPhoto key is stored in classPhoto, and the headPhoto field itself
            // stays unset. Likewise studentNum goes to studentCount, and jiaoCaiId and jiaoCaiName
            // go to bookId and bookName.
            classPhoto = jsonObject.optString("headPhoto");
            className = jsonObject.optString("className");
            classCode = jsonObject.optString("classCode");
            studentCount = jsonObject.optInt("studentNum");
            startTime = jsonObject.optString("startTime");
            grade = jsonObject.optString("grade");
            classNumber = jsonObject.optString("classNumber");
            bookId = jsonObject.optString("jiaoCaiId");
            bookName = jsonObject.optString("jiaoCaiName");
            transferState = jsonObject.optString("transferState");
            unreadCount = jsonObject.optInt("unreadCount");
            // Read as a string so the comparisons below never see null; a missing key gives an
            // empty string.
            String isClose = jsonObject.optString("isClose");
            // Any non-zero integer counts as admin, and a missing key reads as 0.
            isAdmin = jsonObject.optInt("isAdmin") != 0;
            // A JSON boolean is stored as an int flag: true gives 1, and false or a missing key
            // gives 0.
            newUserTask = jsonObject.optBoolean("newUserTask") ? 1 : 0;
            // Each holiday flag reads false, and each recommend or state count reads 0, when its
            // key is missing.
            mathHolidayExtracurricular = jsonObject.optBoolean("mathHolidayExtracurricular");

            englishHolidayExtracurricular = jsonObject.optBoolean("englishHolidayExtracurricular");
            chineseHolidayExtracurricular = jsonObject.optBoolean("chineseHolidayExtracurricular");
            holidayHomework = jsonObject.optBoolean("holidayHomework");
            englishHoliday = jsonObject.optBoolean("englishHoliday");
            chineseHoliday = jsonObject.optBoolean("chineseHoliday");
            scienceHoliday = jsonObject.optBoolean("scienceHoliday");
            mathHolidayRecommend = jsonObject.optInt("mathHolidayRecommend");
            chineseHolidayRecommend = jsonObject.optInt("chineseHolidayRecommend");
            englishHolidayRecommend = jsonObject.optInt("englishHolidayRecommend");
            gradeName = jsonObject.optString("gradeName");
            isPublish = jsonObject.optBoolean("isPublish");
            // N and Y are kept as they are. Every other value, including the empty string from a
            // missing key, becomes C; for example, isClose "X" yields authorise "C".
            if (isClose.equals("N")) {
                authorise = "N";
            } else if (isClose.equals("Y")) {
                authorise = "Y";
            } else {
                authorise = "C";
            }
            // The teacher is built only when the key exists. If the value is not a JSON object,
            // optJSONObject returns null and that null is passed to the TeacherItem constructor.
            if (jsonObject.has("transferTeacherMap")) {
                JSONObject teacherMap = jsonObject.optJSONObject("transferTeacherMap");
                transferTeacher = new OnlineTeacherInfo.TeacherItem(teacherMap);
            }
            groupKey = jsonObject.optString("groupId");
            groupName = jsonObject.optString("groupName");
            editable = jsonObject.optBoolean("editable");
            canAssign = jsonObject.optBoolean("canAssign");
            holidayAssignable = jsonObject.optBoolean("holidayAssignable");
            mathHolidayState = jsonObject.optInt("mathHolidayState");
            chineseHolidayState = jsonObject.optInt("chineseHolidayState");
            englishHolidayState = jsonObject.optInt("englishHolidayState");
            isAssigned = jsonObject.optBoolean("isAssigned");
            locked = jsonObject.optBoolean("locked");
            classKind = jsonObject.optString("classKind");
            disabled = jsonObject.optBoolean("disabled");
            classStatus = jsonObject.optString("classStatus");
            isLocked = jsonObject.optBoolean("isLocked");
            iconUrl = jsonObject.optString("iconUrl");
            availableForSubject0 = jsonObject.optBoolean("availableForSubject0");
            availableForSubject2 = jsonObject.optBoolean("availableForSubject2");
            availableForSubject1 = jsonObject.optBoolean("availableForSubject1");
            availableForSubject10 = jsonObject.optBoolean("availableForSubject10");
            classIcon = jsonObject.optString("classIcon");
        }
    }

    @Override
    public String toString() {
        return "ClassItem [classID=" + classId + ", classPhoto=" + classPhoto
                + ", className=" + className + ", classCode=" + classCode
                + ", studentCount=" + studentCount + ", startTime=" + startTime
                + ", grade=" + grade + ", bookID=" + bookId + ", bookName="
                + bookName + ", authorise=" + authorise + ", transferState="
                + transferState + ", isProp=" + isProp
                + ", teacherInfo=" + transferTeacher + ", transferMode="
                + transferMode + "]";
    }

    @Override
    public boolean equals(Object o) {
        // The type is checked before identity, so a null argument returns false first.
        // TextUtils.equals treats two nulls as equal, so two items with null classId and null
        // classCode compare equal.
        if (!(o instanceof ClassItem)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        return TextUtils.equals(this.classId, ((ClassItem) o).classId) && TextUtils.equals(this.classCode, ((ClassItem) o).classCode);
    }

    /**
     * Throws a NullPointerException when authorise is null, as on an item from the no-argument
     * constructor, because labelForAuthorise calls equals on it.
     */
    public String getAuthoriseLabel() {
        return labelForAuthorise(authorise);
    }
    /**
     * 状态N,同意加班，
     * 状态C:验证，
     * 状态Y:不允许别人加班
     *
     * @see #getAuthoriseLabel()
     */
    public static String labelForAuthorise(String authorise) {
        // Codes are compared case-sensitively, so "n" falls through to the fallback label;
        // authorise must be non-null.
        if (authorise.equals("N")) {
            return "允许任何人加入";
        }
        else if (authorise.equals("C")) {
            return "需要验证";
        }
        else if (authorise.equals("Y")) {
            return "不允许任何人加入";
        }
        else {
            return "未知仅限";
        }
    }
}
