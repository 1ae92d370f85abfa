/*
 * Builds string parameter maps for teacher-side log events and passes event ids with their maps to
 * logEventWithParams, which is inherited from the shared BoxLogUtils this class extends. The
 * top-level builders each return a fresh HashMap, and only buildUserParams pre-fills it. The
 * nested classes group parameter helpers and event-id constants by feature. Because every helper
 * makes its own map, callers may add keys without affecting other calls. Object arguments are
 * turned into text with String.valueOf before they are stored.
 */
package com.cyvorio.rc.teacher.modules.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师端日志：事件名加参数，交给公共的BoxLogUtils记录
 */
public class BoxLogUtils extends com.cyvorio.rc.commons.xutils.BoxLogUtils {

    /**
     * 日志的公共参数，调用方再放入自己的参数
     */
    public static HashMap<String, String> buildUserParams() {
        // teacherId is read from Utils.getCurrentUserId at call time, not cached. Callers add
        // their own keys to the returned map.
        HashMap<String, String> params = new HashMap<>();
        params.put("teacherId", Utils.getCurrentUserId());
        return params;
    }

    /**
     * Returns a new empty map with no preset keys, like the other builders below apart from
     * buildUserParams.
     */
    public static HashMap<String, String> b() {
        return new HashMap<>();
    }

    /**
     * Adds no common fields: the caller gets an empty map, and buildUserParams is the builder that
     * supplies teacherId.
     */
    public static HashMap<String, String> buildBaseParams() {
        return new HashMap<>();
    }

    /**
     * Empty new map; nothing is logged until the caller passes it with an event id to a logging
     * call.
     */
    public static HashMap<String, String> buildLogParams() {
        return new HashMap<>();
    }

    /**
     * Also a new empty map on each call, so two calls never share entries.
     */
    public static HashMap<String, String> buildParams() {
        return new HashMap<>();
    }

    public static HashMap<String, String> createLogParams() {
        return new HashMap<>();
    }

    public static HashMap<String, String> createParams() {
        return new HashMap<>();
    }

    /**
     * Returns an empty map built fresh each time rather than any shared instance.
     */
    public static HashMap<String, String> getBaseParams() {
        return new HashMap<>();
    }

    /**
     * Same as getBaseParams: a fresh empty map with no keys.
     */
    public static HashMap<String, String> getCommonParams() {
        return new HashMap<>();
    }

    /**
     * 布置作业相关日志，事件可带一个参数
     */
    public static class AssignHomeworkLog {

        /**
         * The subject comes first and the event id second, the reverse of the three-argument
         * overload. Both are Strings, so swapping them still compiles. The map holds only
         * "subject", and false is passed as the third logEventWithParams argument.
         */
        public static void log(String subject, String eventId) {
            HashMap<String, String> params = new HashMap<>();
            params.put("subject", subject);
            logEventWithParams(eventId, params, false);
        }

        /**
         * Logs an event with one caller-named parameter, e.g. log("homeworkReassign", "subject",
         * "math") passes {subject=math}; HashMap accepts a null key or value.
         */
        public static void log(String eventId, String key, String value) {
            HashMap<String, String> params = new HashMap<>();
            params.put(key, value);
            logEventWithParams(eventId, params, false);
        }
    }

    /**
     * 语文相关日志的参数
     */
    public static class ChineseSubjectLog {

        public static HashMap<String, String> buildParams(Object type) {
            HashMap<String, String> params = new HashMap<>();
            // String.valueOf turns any object into text, so the number 2 becomes "2" and null
            // becomes "null".
            params.put("type", String.valueOf(type));
            return params;
        }

        public static HashMap<String, String> buildParams(Object type, Object questionType) {
            // Starts from the one-argument form so "type" is always present, e.g. (1, 3) gives
            // {type=1, questionType=3}.
            HashMap<String, String> params = buildParams(type);
            params.put("questionType", String.valueOf(questionType));
            return params;
        }

        public static HashMap<String, String> buildParams(Object type, Object status, Object reuse) {
            // Same base plus status and reuse, e.g. (1, 0, true) gives {type=1, status=0,
            // reuse=true}.
            HashMap<String, String> params = buildParams(type);
            params.put("status", String.valueOf(status));
            params.put("reuse", String.valueOf(reuse));
            return params;
        }

        public static HashMap<String, String> buildGroupNameParams(String groupName) {
            HashMap<String, String> params = new HashMap<>();
            // Unlike the other helpers, this one has no "type" key; groupName is stored as given,
            // null included.
            params.put("groupName", groupName);
            return params;
        }
    }

    /**
     * 题库质量日志
     */
    public static class QestionDataBaseQuality {

        /**
         * Gathers all the question-quality fields into one map and, unlike AssignHomeworkLog,
         * passes the caller's upload flag through.
         */
        public static void logQuestionAction(String eventId, Object dataTime, String userId, String time, Object dataType,
                                             String action, List<?> questionIds, boolean upload) {
            HashMap<String, String> params = new HashMap<>();
            params.put("dataTime", String.valueOf(dataTime));
            params.put("userId", userId);
            params.put("time", time);
            params.put("dataType", String.valueOf(dataType));
            params.put("action", action);
            // The id list is stored as its toString text, for example "[101, 102]" for an
            // ArrayList, so the log gets one string rather than separate entries.
            params.put("questionIds", String.valueOf(questionIds));
            logEventWithParams(eventId, params, upload);
        }
    }

    /**
     * 英语作业日志事件
     */
    public static class EnglishHWLog {
        /**
         * Each value equals its field name, except the hwEvent fields, whose values are only the
         * digits after the prefix. Changing a value changes the id that gets recorded, not just
         * the name used in code.
         */
        public static final String ARTICLE_PREVIEW_DELETE = "ARTICLE_PREVIEW_DELETE";
        public static final String ASSIGN_AGAIN = "ASSIGN_AGAIN";
        public static final String CANCEL_TOP = "CANCEL_TOP";
        public static final String CREATE_CLASS_CONFIRM = "CREATE_CLASS_CONFIRM";
        public static final String CREATE_CLASS_SHOW = "CREATE_CLASS_SHOW";
        public static final String DUBBING_FEEDBACK_SUBMIT = "DUBBING_FEEDBACK_SUBMIT";
        public static final String ERROR_FEEDBACK_SUBMIT = "ERROR_FEEDBACK_SUBMIT";
        public static final String HOMEWORK_DELETE = "HOMEWORK_DELETE";
        public static final String HOMEWORK_DELETE_RESULT = "HOMEWORK_DELETE_RESULT";
        public static final String HOMEWORK_DETAIL = "HOMEWORK_DETAIL";
        public static final String LISTEN_PAGE_SHOW = "LISTEN_PAGE_SHOW";
        public static final String OVERVIEW_PLAY_VIDEO = "OVERVIEW_PLAY_VIDEO";
        public static final String PHONICS_FEEDBACK = "PHONICS_FEEDBACK";
        public static final String PREVIEW_ASSIGN_CLICK = "PREVIEW_ASSIGN_CLICK";
        public static final String PREVIEW_PAGE_SHOW = "PREVIEW_PAGE_SHOW";
        public static final String PREVIEW_REPORT_ERROR = "PREVIEW_REPORT_ERROR";
        public static final String QUESTION_STATUS_CLICK = "QUESTION_STATUS_CLICK";
        public static final String RECORD_COMMENT = "RECORD_COMMENT";
        public static final String REPORT_CLICK = "REPORT_CLICK";
        public static final String SEARCH_CLASS_PAGE_SHOW = "SEARCH_CLASS_PAGE_SHOW";
        public static final String SET_TOP = "SET_TOP";
        public static final String SHARE = "SHARE";
        public static final String SHARE_NOTIFICATION = "SHARE_NOTIFICATION";
        public static final String STRONG_PREVIEW_ASSIGN = "STRONG_PREVIEW_ASSIGN";
        public static final String STRONG_PREVIEW_DELETE = "STRONG_PREVIEW_DELETE";
        public static final String STRONG_PREVIEW_FEEDBACK = "STRONG_PREVIEW_FEEDBACK";
        public static final String STRONG_PREVIEW_SHOW = "STRONG_PREVIEW_SHOW";
        public static final String STUDENT_DETAIL = "STUDENT_DETAIL";
        public static final String U = "U";
        public static final String V = "V";
        public static final String VIDEO_DETAIL_ASSIGN_AGAIN = "VIDEO_DETAIL_ASSIGN_AGAIN";
        public static final String VIDEO_DETAIL_SHOW = "VIDEO_DETAIL_SHOW";
        public static final String VIDEO_PLAY_ERROR = "VIDEO_PLAY_ERROR";
        public static final String W = "W";
        public static final String WORD_CARD_FEEDBACK = "WORD_CARD_FEEDBACK";
        public static final String X = "X";
        public static final String addArticle = "addArticle";
        public static final String clickPlay = "clickPlay";
        public static final String clickPlayAudio = "clickPlayAudio";
        public static final String clickShare = "clickShare";
        public static final String freeQuestionShow = "freeQuestionShow";
        public static final String homeworkRankDetail = "homeworkRankDetail";
        public static final String homeworkReassign = "homeworkReassign";
        public static final String hwEvent1271 = "1271";
        public static final String hwEvent8022 = "8022";
        public static final String hwEvent8023 = "8023";
        public static final String hwEvent8024 = "8024";
        public static final String hwEvent8211 = "8211";
        public static final String intensiveFreeQuestionClick = "intensiveFreeQuestionClick";
        public static final String intensivePreviewClick = "intensivePreviewClick";
        public static final String intensiveSelectActive = "intensiveSelectActive";
        public static final String intensiveSelectTypeActive = "intensiveSelectTypeActive";
        public static final String l = "l";
        public static final String previewArticles = "previewArticles";
        public static final String questionGridClick = "questionGridClick";
        public static final String questionTypeIntroduce = "questionTypeIntroduce";
        public static final String reassignHomework = "reassignHomework";
        public static final String removeArticle = "removeArticle";
        public static final String reportMistake = "reportMistake";
        public static final String selectAllFreeQuestions = "selectAllFreeQuestions";
        public static final String selectDubbingShow = "selectDubbingShow";
        public static final String selectDubbingTypeActive = "selectDubbingTypeActive";
        public static final String shareHomeworkReport = "shareHomeworkReport";
        public static final String shareMoments = "shareMoments";
        public static final String shareQq = "shareQq";
        public static final String shareQzone = "shareQzone";
        public static final String shareWechat = "shareWechat";
        public static final String studentItemClick = "studentItemClick";
    }

    /**
     * 英语预览日志事件
     */
    public static class EnglishPreViewLog {
        /**
         * Same convention as EnglishHWLog: values match field names, and previewEvent fields hold
         * only their digits, e.g. previewEvent1145 holds "1145".
         */
        public static final String ADD_QUESTION = "ADD_QUESTION";
        public static final String BATCH_EDIT = "BATCH_EDIT";
        public static final String BATCH_EDIT_CLICK = "BATCH_EDIT_CLICK";
        public static final String DELETE_BATCH = "DELETE_BATCH";
        public static final String DELETE_CLICK = "DELETE_CLICK";
        public static final String DELETE_QUESTION = "DELETE_QUESTION";
        public static final String DELETE_SINGLE = "DELETE_SINGLE";
        public static final String DELETE_SUBMIT = "DELETE_SUBMIT";
        public static final String EDIT_DONE = "EDIT_DONE";
        public static final String IMPROVE_BATCH = "IMPROVE_BATCH";
        public static final String IMPROVE_CLICK = "IMPROVE_CLICK";
        public static final String IMPROVE_SINGLE = "IMPROVE_SINGLE";
        public static final String IMPROVE_SUBMIT = "IMPROVE_SUBMIT";
        public static final String MENU_SHOW = "MENU_SHOW";
        public static final String MORE_MENU = "MORE_MENU";
        public static final String PREVIEW_LOAD = "PREVIEW_LOAD";
        public static final String REDUCE_BATCH = "REDUCE_BATCH";
        public static final String REDUCE_CLICK = "REDUCE_CLICK";
        public static final String REDUCE_SINGLE = "REDUCE_SINGLE";
        public static final String REDUCE_SUBMIT = "REDUCE_SUBMIT";
        public static final String REMOVE_QUESTION = "REMOVE_QUESTION";
        public static final String REPLACE_BATCH = "REPLACE_BATCH";
        public static final String REPLACE_QUESTION = "REPLACE_QUESTION";
        public static final String REPLACE_SINGLE = "REPLACE_SINGLE";
        public static final String SAME_REPLACE_CLICK = "SAME_REPLACE_CLICK";
        public static final String SAME_REPLACE_SUBMIT = "SAME_REPLACE_SUBMIT";
        public static final String addQuestionSave = "addQuestionSave";
        public static final String previewEvent1145 = "1145";
        public static final String previewEvent8206 = "8206";
        public static final String previewEvent8207 = "8207";
        public static final String previewEvent8213 = "8213";
    }
}
