/*
 * Holds string keys and values shared across modules: debug-environment keys at the top level and
 * sharing parameters in Share. The fields are static but not final, so they are not compile-time
 * constants and cannot serve as switch case labels. Every other nested class declares no members.
 */
package com.cyvorio.fs.xutils;

public class FSConstUtils {
    //debug模式环境切换key
    public static String debugEnvMode = "debug_env_mode";
    public static String mobileListVersion = "mobile_list_version";

    /**
     * 分享参数
     */
    public static class Share {
        //获取邀请老师或者邀请学生加入班级的Url字段
        public static String inviteStudentH5Url = "InviteStudentH5Url";
        public static String inviteTeacherH5Url = "InviteTeacherH5Url";
        public static String userIdKey = "user_id";//用户ID字段
        public static String classIdKey = "class_id";//班级ID字段
        public static String remindingTimeKey = "reminding_time";//提醒时间
        public static String remindingUsersKey = "reminding_users";//提醒成员
        public static String noticeIdKey = "notice_id";//通知ID
        public static String classTypeKey = "class_type";//班级类型

        public static String sharingTypeKey = "sharing_type";//分享key
        /**
         * These string values and the int values typeZero to typeTwo below are separate sets;
         * compare each set only with values of its own type.
         */
        public static String typeOneValue = "1";
        public static String typeTwoValue = "2";
        public static String typeThreeValue = "3";

        //分享内容key值
        public static String shareIsGoneSwitch = "share_is_gone_switch";//开关
        public static String shareClassItem = "share_class_item";
        public static String shareTypeKey = "share_type";
        public static String shareUrlKey = "share_url";
        public static String shareTitleKey = "share_title";
        public static String shareSubTitleKey = "share_sub_title";
        public static int typeZero = 0;
        public static int typeOne = 1;
        public static int typeTwo = 2;
    }


    public static class Im {

    }


    public static class ShowGestureView {

    }

    public static class Limit {
    }

    public static class Poem {
    }

    public static class RedPoint {
    }

    public static class ExpandableRecyclerView {
    }

    public static class Classes {
    }

    public static class Publish {
    }

    public static class ImagePicker {
    }
}
