package com.cyvorio.rc.teacher.modules;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此处统一管理在线服务的接口地址
 *
 */
public class OnlineServices extends CommonOnlineServices {
    public static boolean enabled = true;
    private static int defaultCount = 3;
    private static String currentValue = "";
    private static String extraValue = "";
    private static int counter;

    /**
     * Any id equal to -1 is left out of the query, and pageIndex is always sent. For example,
     * subjectId=2 with every other id at -1 and pageIndex=1 yields "...&pageIndex=1&subjectId=2".
     */
    public static String GET_MICROCOURSE_LIST(int textbookVersionId, int subjectId, int gradeId, int volumeId, int unitId, int unitCourseId, int pageIndex){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/microcourse/lists?").append(getCommonParams(false));
        httpUrl.append("&pageIndex=").append(pageIndex);
        if (textbookVersionId != -1) {
            httpUrl.append("&textbookVersionId=").append(textbookVersionId);
        }
        if (subjectId != -1) {
            httpUrl.append("&subjectId=").append(subjectId);
        }
        if (gradeId != -1) {
            httpUrl.append("&gradeId=").append(gradeId);
        }
        if (volumeId != -1) {
            httpUrl.append("&volumeId=").append(volumeId);
        }
        if (unitId != -1) {
            httpUrl.append("&unitId=").append(unitId);
        }
        if (unitCourseId != -1) {
            httpUrl.append("&unitCourseId=").append(unitCourseId);
        }
        return httpUrl.toString();
    }

    /**
     * Same -1 omission rule as the microcourse list. Parameters are appended in this method's own
     * argument order, which differs from GET_MICROCOURSE_LIST.
     */
    public static String GET_EXTENDRESOURCE_LIST(int subjectId, int gradeId, int volumeId, int textbookVersionId, int unitId, int pageIndex){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/extend-resource/lists?").append(getCommonParams(false));
        httpUrl.append("&pageIndex=").append(pageIndex);
        if (subjectId != -1) {
            httpUrl.append("&subjectId=").append(subjectId);
        }
        if (gradeId != -1) {
            httpUrl.append("&gradeId=").append(gradeId);
        }
        if (volumeId != -1) {
            httpUrl.append("&volumeId=").append(volumeId);
        }
        if (textbookVersionId != -1) {
            httpUrl.append("&textbookVersionId=").append(textbookVersionId);
        }
        if (unitId != -1) {
            httpUrl.append("&unitId=").append(unitId);
        }
        return httpUrl.toString();
    }

    public static String GET_MICROCOURSE_TEXTBOOK(int subjectId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/microcourse/textbook?").append(getCommonParams(false));
        httpUrl.append("&subjectId=").append(subjectId);
        return httpUrl.toString();
    }

    /**
     * Every id is sent as given, even -1. The -1 omission rule applies only to the two list
     * builders.
     */
    public static String GET_MICROCOURSE_UNITCOURSE(int textbookVersionId, int gradeId, int subjectId, int volumeId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/microcourse/unit-course-v2?").append(getCommonParams(false));
        httpUrl.append("&textbookVersionId=").append(textbookVersionId).append("&gradeId=").append(gradeId)
                .append("&subjectId=").append(subjectId).append("&volumeId=").append(volumeId);
        return httpUrl.toString();
    }

    public static String GET_COURSEWARE_TEXTBOOK(int subjectId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/courseware/textbook?").append(getCommonParams(false));
        httpUrl.append("&subjectId=").append(subjectId);
        return httpUrl.toString();
    }

    public static String GET_TEXTBOOK_UNIT(int textbookVersionId, int gradeId, int subjectId, int volumeId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/textbook/unit?").append(getCommonParams(false));
        httpUrl.append("&textbookVersionId=").append(textbookVersionId).append("&gradeId=").append(gradeId)
                .append("&subjectId=").append(subjectId).append("&volumeId=").append(volumeId);
        return httpUrl.toString();
    }

    public static String GET_EXTENDRESOURCE_TEXTBOOK(int subjectId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/extend-resource/textbook?").append(getCommonParams(false));
        httpUrl.append("&subjectId=").append(subjectId);
        return httpUrl.toString();
    }

    public static String GET_EXTENDRESOURCE_UNIT(int textbookVersionId, int gradeId, int subjectId, int volumeId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/extend-resource/unit?").append(getCommonParams(false));
        httpUrl.append("&textbookVersionId=").append(textbookVersionId).append("&gradeId=").append(gradeId)
                .append("&subjectId=").append(subjectId).append("&volumeId=").append(volumeId);
        return httpUrl.toString();
    }

    public static String DELETE_COURSEWARE(){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/courseware/delete?").append(getCommonParams(false));
        return httpUrl.toString();
    }

    public static String SET_TEXTBOOK_VERSION(){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getFileServerBaseUrl()).append("/education/textbook/set-version?").append(getCommonParams(false));
        return httpUrl.toString();
    }

    public static String GET_TIKU_JIAOCAI() {
        return new StringBuffer().append(getBaseUrl()).append("teacher/tiku-new/get-jiaocai?").append(getCommonParams(false)).toString();
    }

    public static String GET_AI_CLASS_JIAOCAI() {
        return new StringBuffer().append(getBaseUrl()).append("teacher/ai-class/get-jiaocai?").append(getCommonParams(false)).toString();
    }

    public static String GET_AI_CLASS_SECTION(String jiaoCaiId,int volume) {
        StringBuffer httpUrl = new StringBuffer();
        // With getCommonParams(true) the next parameter is appended with no leading '&'. These
        // URLs depend on that call ending the query with its own separator, while the
        // getCommonParams(false) builders prefix every extra parameter with '&'.
        httpUrl.append(getBaseUrl()).append("teacher/ai-class/get-section?").append(getCommonParams(true)).append("jiaoCaiId=").append(jiaoCaiId).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    public static String GET_AI_CLASS_SECTION_NODE_LIST() {
        return new StringBuffer().append(getBaseUrl()).append("teacher/ai-class/get-section-node-list").toString();
    }

    public static String GET_HOMEWORK_INFO(String homeworkId) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/ai-class/unpublished-homework-info?").append(getCommonParams(true));
        httpUrl.append("homeworkId=").append(homeworkId);
        return httpUrl.toString();
    }

    /**
     * 假期计划总览
     *
     * @param jiaocai     教材版本
     * @param classIds    班级id列表
     * @param homeworkNum 作业量（每次作业）
     * @param personal    智能难度
     * @param startDate   开始日期
     * @param subject     科目
     * @param endDate     结束日期
     * @return
     */
    public static String GET_HOLIDAY_HOMEWORK_OVERVIEW(String jiaocai, String classIds, int homeworkNum, int personal, long startDate, String subject, long endDate) {
        // The two dates are sent as the long values passed in, without formatting.
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/holiday/holiday-homework-overview?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai)
                .append("&classIds=").append(classIds)
                .append("&homeworkNum=").append(homeworkNum)
                .append("&personal=").append(personal)
                .append("&startDate=").append(startDate)
                .append("&subject=").append(subject)
                .append("&endDate=").append(endDate)
                .append("&interesting=").append("0");
        return httpUrl.toString();
    }

    /**
     * 假期计划——推荐任务
     * @param jiaocai     教材版本
     * @param classIds    班级id列表
     * @param subject     科目
     * @return
     */
    public static String GET_HOLIDAY_RECOMMEND(String jiaocai, String classIds, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("/teacher/homework-new/holiday-homework-overview-recommend?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai)
                .append("&").append("classIds=").append(classIds)
                .append("&").append("subject=").append(subject);
        return httpUrl.toString();
    }

    /**
     * 假期计划——布置假期作业，推荐内容
     * @param jiaocai     教材版本
     * @param classIds    班级id列表
     * @param subject     科目
     * @return
     */
    public static String GET_MANUAL_ASSIGN_HOLIDAY_RECOMMEND(String jiaocai, String classIds, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("/teacher/homework-new/assign-holiday-recommend?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai)
                .append("&").append("classIds=").append(classIds)
                .append("&").append("subject=").append(subject);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai);
        return httpUrl.toString();
    }
    public static String GET_TIKU_SECTION_NEW(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-new?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }
    /**
     * 数学苏教版教材
     * @param jiaocai
     * @param volume
     * @return
     */
    public static String GET_SUJIAO_MATH_SECTION(String jiaocai,int volume){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/math-local-homework/get-section-list-for-sujiao?")
                .append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_SCIENCE(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-science?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    /**
     * Uses the same endpoint as GET_TIKU_SECTION. The only difference is the added volume
     * parameter.
     */
    public static String GET_TIKU_SECTION_BY_VOLUME(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    /**
     * 英语听写章节列表
     * @param jiaocai
     * @param volume
     * @return
     */
    public static String GET_ENGLISH_DICTATION_SECTION_MORE(String jiaocai, int volume){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/english-dictation-homework/get-section-more?")
                .append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    /**
     * 复习章节列表
     * @param jiaocai
     * @param volume
     * @return
     */
    public static String GET_TIKU_SECTION_REVIEW(String jiaocai, int volume) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-review?").append(getCommonParams(true));
        httpUrl.append("jiaoCaiId=").append(jiaocai).append("&volume=").append(volume);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_QUESTION_COUNT(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-question-count?").append(getCommonParams(true));
        // The argument named jiaocai is sent as courseSectionIds, not as jiaoCaiId.
        httpUrl.append("courseSectionIds=").append(jiaocai);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_QUESTION_COUNT_SCIENCE(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-question-count-science?").append(getCommonParams(true));
        httpUrl.append("courseSectionIds=").append(jiaocai);
        return httpUrl.toString();
    }

    public static String GET_HOMEWORK_QUESTION_READING(String jiaocai) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question-reading?").append(getCommonParams(true));
        httpUrl.append("courseSectionIds=").append(jiaocai);
        return httpUrl.toString();
    }

    public static String GET_READING_PACKAGE(String questionId){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-reading-package?").append(getCommonParams(true));
        httpUrl.append("questionId=").append(questionId);
        return httpUrl.toString();
    }

    public static String GET_TIKU_SECTION_MORE(String courseSectionId, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-more?").append(getCommonParams(true));
        httpUrl.append("courseSectionId=").append(courseSectionId).append("&subject=").append(subject);
        return httpUrl.toString();
    }
    public static String GET_TIKU_SECTION_MORE_BY_INFO(String courseSectionInfo, String subject) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-section-more?").append(getCommonParams(true));
        httpUrl.append("courseSectionInfo=").append(courseSectionInfo).append("&subject=").append(subject);
        return httpUrl.toString();
    }

    /**
     * 英语单词作业获取授课内容
     * @param courseSectionInfo
     * @param subject
     * @return
     */
    public static String GET_ENGLISH_WORD_HERO_SECTION_MORE(String courseSectionInfo, String subject){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/english-word-hero-homework/get-section-more?")
                .append(getCommonParams(true));
        httpUrl.append("courseSectionInfo=").append(courseSectionInfo).append("&subject=").append(subject);
        return httpUrl.toString();
    }

    /**
     * 预习作业授课内容章节列表
     * @param courseSectionId
     * @param subject
     * @return
     */
    public static String GET_PREVIEW_HOMEWORK_SECTION_MORE(String courseSectionId, String subject){
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl())
                .append("teacher/preview-homework/get-section-more?")
                .append(getCommonParams(true));
        httpUrl.append("courseSectionId=").append(courseSectionId)
                .append("&subject=").append(subject);
        return httpUrl.toString();
    }

    public static String GET_HOMEWORK_QUESTION(String subject, JSONArray section) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question?").append(getCommonParams(true));
        // The JSON text is appended as-is, without URL encoding, so brackets, quotes and commas go
        // straight into the query string.
        httpUrl.append("section=")
                .append(section.toString()).append("&subject=")
                .append(subject);
        return httpUrl.toString();
    }

    public static String GET_PREVIEW_QUESTIONS() {
        StringBuffer httpUrl = new StringBuffer();
        // No common parameters are added to this URL. The toString() result on this line is
        // discarded, and the buffer is converted again on the return line.
        httpUrl.append(getBaseUrl()).append("teacher/preview-homework/preview-questions?").toString();
        return httpUrl.toString();
    }

    /**
     * Returns the common parameters plus section and subject, added in that order. The section
     * string is passed through unchanged.
     */
    public static ArrayList<KeyValuePair> buildSectionParams2(String subject, String section) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("section", section));
        params.add(new KeyValuePair("subject", subject));
        return params;
    }

    public static String GET_TOPIC_QUESTIONS(String subject, JSONArray section) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/get-topic-questions?").append(getCommonParams(true));
        httpUrl.append("section=")
                .append(section.toString()).append("&subject=")
                .append(subject);
        return httpUrl.toString();
    }


    public static String GET_HOMEWORK_QUESTION_NEW(int dataType, String category, String difficulty, JSONObject courseSectionList) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question-new?").append(getCommonParams(true));
        // The JSONObject's toString() is placed raw into the query. It is not escaped, just as in
        // the other JSON-carrying URLs.
        httpUrl.append("courseSectionList=")
                .append(courseSectionList.toString())
                .append("&dataType=").append(dataType)
                .append("&category=").append(category)
                .append("&difficulty=").append(difficulty);
        return httpUrl.toString();
    }

    public static String GET_HOMEWORK_QUESTION_NEW_SCIENCE(int dataType, String category, String difficulty, JSONObject courseSectionList) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/homework-question-science?").append(getCommonParams(true));
        httpUrl.append("courseSectionList=")
                .append(courseSectionList.toString())
                .append("&dataType=").append(dataType)
                .append("&category=").append(category)
                .append("&difficulty=").append(difficulty);
        return httpUrl.toString();
    }

    public static String REPLACE_QUESTION(String subject, String act, JSONArray filterQuestions) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/replace-question?").append(getCommonParams(true));
        // data is appended last, after act and subject, and holds the raw JSON array text.
        httpUrl.append("act=").append(act).append("&subject=").append(subject).append("&data=")
                .append(filterQuestions.toString());
        return httpUrl.toString();
    }
    public static String REPLACE_QUESTION_NEW(String subject, String act, JSONArray filterQuestions,int dataType,String dataTime) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/replace-question-new?").append(getCommonParams(true));
        httpUrl.append("act=").append(act).append("&subject=").append(subject);
        // dataType is sent only together with a non-null dataTime. On its own, dataType never
        // reaches the server.
        if(dataTime!=null){
            httpUrl.append("&dataTime=").append(dataTime).append("&dataType=").append(dataType);
        }
        httpUrl.append("&data=").append(filterQuestions.toString());
        return httpUrl.toString();
    }
    public static String REPLACE_QUESTION_NEW(String subject, String act, JSONArray filterQuestions,int dataType,String dataTime,String classIds) {
        StringBuffer httpUrl = new StringBuffer();
        httpUrl.append(getBaseUrl()).append("teacher/tiku-new/replace-question-new?").append(getCommonParams(true));
        httpUrl.append("act=").append(act).append("&subject=").append(subject);
        if(dataTime!=null){
            httpUrl.append("&dataTime=").append(dataTime).append("&dataType=").append(dataType);
        }
        // classIds is always appended, even when null. Java string appending turns a null into the
        // text "null".
        httpUrl.append("&classIds=").append(classIds).append("&data=").append(filterQuestions.toString());
        return httpUrl.toString();

    }
    public static String OCR_ASSIGN_HOMEWORK() {
        return getBaseUrl() + "teacher/homework-new/ocr-assign-homework";
    }

    /**
     * Builds POST fields for OCR_ASSIGN_HOMEWORK. beginTime is sent under the key pubTime.
     */
    public static ArrayList<KeyValuePair> buildOcrAssignParams(String subject,
                                                               List<String> classIds,
                                                               long beginTime,
                                                               long endTime,
                                                               String homeworkContent,
                                                               String rankStatus,
                                                               boolean hasCoin,
                                                               int coinCount,
                                                               int ocrGroupId,
                                                               String pages,
                                                               String imgs) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        // String.valueOf turns a null homeworkContent into the text "null" rather than leaving the
        // key out.
        params.add(new KeyValuePair("homeworkContent", String.valueOf(homeworkContent)));
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("ocrGroupId", ocrGroupId+""));
        params.add(new KeyValuePair("pages", pages));
        params.add(new KeyValuePair("imgs", imgs));
        // coinCount is added only when hasCoin is true. Otherwise the key is absent, not zero.
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        // A null or empty classIds list omits the key. Otherwise it is sent as a JSON array of
        // strings, for example ["7","9"].
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        return params;
    }

    public static String ASSIGN_HOMEWORK() {
        return getBaseUrl() + "teacher/homework-new/assign-homework";
    }

    /**
     * Builds POST fields for ASSIGN_HOMEWORK. voiceQuestions is accepted but not read here.
     * Optional string fields are skipped when null or empty.
     */
    public static ArrayList<KeyValuePair> buildAssignHomeworkParams(String subject,
                                                                    List<String> questions,
                                                                    List<String> voiceQuestions,
                                                                    List<String> classIds,
                                                                    String independentIds,
                                                                    long beginTime,
                                                                    long endTime,
                                                                    String groupId,
                                                                    boolean hasCoin,
                                                                    int coinCount,
                                                                    String rankStatus,
                                                                    String homeworkName,
                                                                    int dataType,
                                                                    String dataTime,
                                                                    String classGroupIds,
                                                                    String html5Status,
                                                                    int isPreviewHomework,
                                                                    String jiaocai,
                                                                    String grade,
                                                                    String activityType,
                                                                    String seasonNo,
                                                                    String gradeNo) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("groupId", groupId));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        // dataType travels only with a non-null dataTime, matching REPLACE_QUESTION_NEW.
        if(dataTime!=null){
            params.add(new KeyValuePair("dataTime", dataTime));
            params.add(new KeyValuePair("dataType", dataType+""));
        }
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        // A null or empty question list omits questionIds entirely.
        if (questions != null && !questions.isEmpty()) {
            JSONArray jsonArrayQuestions = new JSONArray();
            for (String q : questions) {
                jsonArrayQuestions.put(q);
            }
            params.add(new KeyValuePair("questionIds", jsonArrayQuestions.toString()));
        }
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        // The whole independentIds string becomes one element of a one-item JSON array. For
        // example, "12" is sent as ["12"]. A null or empty string omits the key.
        if (!TextUtils.isEmpty(independentIds)) {
            JSONArray jsonArrayVoiceQuestions = new JSONArray();
            jsonArrayVoiceQuestions.put(independentIds);
            params.add(new KeyValuePair("independentSectionIds", jsonArrayVoiceQuestions.toString()));
        }
        // rankStatus is always added, even when null.
        params.add(new KeyValuePair("rankStatus", rankStatus));
        if (!TextUtils.isEmpty(homeworkName)) {
            params.add(new KeyValuePair("homeworkName", homeworkName));
        }
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        if (!TextUtils.isEmpty(html5Status)) {
            params.add(new KeyValuePair("html5Status", html5Status));
        }
        // isPreviewHomework is always sent, as its decimal text, for example "0".
        params.add(new KeyValuePair("isPreviewHomework", String.valueOf(isPreviewHomework)));
        if (!TextUtils.isEmpty(jiaocai)) {
            params.add(new KeyValuePair("jiaocai", jiaocai));
        }
        if (!TextUtils.isEmpty(grade)) {
            params.add(new KeyValuePair("grade", grade));
        }
        if(!TextUtils.isEmpty(activityType)){
            params.add(new KeyValuePair("activityType", activityType));
        }
        // seasonNo and gradeNo are gated on activityType, not on their own values. A null seasonNo
        // with a non-empty activityType is still added.
        if(!TextUtils.isEmpty(activityType)){
            params.add(new KeyValuePair("seasonNo", seasonNo));
        }
        if(!TextUtils.isEmpty(activityType)){
            params.add(new KeyValuePair("gradeNo", gradeNo));
        }

        return params;
    }

    /**
     * 指定课程节点布置作业
     *
     * @param subject
     * @param nodeIds
     * @param classIds
     * @param beginTime
     * @param endTime
     * @param hasCoin
     * @param coinCount
     * @param rankStatus
     * @param homeworkName
     * @return
     */
    public static ArrayList<KeyValuePair> buildAssignNodeParams(String subject,
                                                                String nodeIds,
                                                                List<String> classIds,
                                                                long beginTime,
                                                                long endTime,
                                                                boolean hasCoin,
                                                                int coinCount,
                                                                String rankStatus,
                                                                String homeworkName) {
        // beginTime is sent under the key pubTime. nodeIds and rankStatus are always added, while
        // homeworkName is added only when non-empty.
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        params.add(new KeyValuePair("nodeIds", nodeIds));
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        if (!TextUtils.isEmpty(homeworkName)) {
            params.add(new KeyValuePair("homeworkName", homeworkName));
        }
        return params;
    }


    /**
     * Builds on buildAssignHomeworkParams and then appends wordsInfo. The key order therefore puts
     * wordsInfo last.
     */
    public static ArrayList<KeyValuePair> buildAssignWordsParams(String subject,
                                                                 List<String> questions,
                                                                 List<String> voiceQuestions,
                                                                 List<String> classIds,
                                                                 String independentIds,
                                                                 long beginTime,
                                                                 long endTime,
                                                                 String groupId,
                                                                 boolean hasCoin,
                                                                 int coinCount,
                                                                 String rankStatus,
                                                                 String homeworkName,
                                                                 int dataType,
                                                                 String dataTime,
                                                                 String classGroupIds,
                                                                 String html5Status,
                                                                 int isPreviewHomework,
                                                                 String jiaocai,
                                                                 String grade,
                                                                 String wordsInfo) {
        // Passes empty strings for activityType, seasonNo and gradeNo. All three of those
        // parameters are added only when activityType is non-empty, so word homework never carries
        // them. Only wordsInfo is appended afterwards, and only when it is non-empty.
        ArrayList<KeyValuePair> params = buildAssignHomeworkParams(subject, questions, voiceQuestions, classIds, independentIds, beginTime, endTime,
                groupId, hasCoin, coinCount, rankStatus, homeworkName, dataType, dataTime, classGroupIds, html5Status, isPreviewHomework,
                jiaocai, grade, "", "", "");
        if (!TextUtils.isEmpty(wordsInfo)) {
            params.add(new KeyValuePair("wordsInfo", wordsInfo));
        }
        return params;

    }

    public static String HOMEWORK_COPY() {
        return getBaseUrl() + "teacher/homework-new/copy-homework";
    }

    public static String ASSIGN_HOMEWORK_AI_CLASS_NEW() {
        return getBaseUrl() + "teacher/ai-class/assign-ai-homework";
    }

    /**
     * Edit parameters lead with homeworkId. Class ids follow the same rule as assignment: a null
     * or empty list omits the key.
     */
    public static ArrayList<KeyValuePair> buildEditHomeworkParams(String homeworkId,
                                                                  String subject,
                                                                  String groupId,
                                                                  List<String> classIds,
                                                                  long beginTime,
                                                                  long endTime,
                                                                  boolean hasCoin,
                                                                  int coinCount,
                                                                  String rankStatus,
                                                                  String homeworkName,
                                                                  String classGroupIds
    ) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("homeworkId", homeworkId));
        params.add(new KeyValuePair("subject", subject));
        params.add(new KeyValuePair("groupId", groupId));
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        if (!TextUtils.isEmpty(homeworkName)) {
            params.add(new KeyValuePair("homeworkName", homeworkName));
        }
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        return params;
    }

    public static String ASSIGN_HOMEWORK_REVIEW_NEW() {
        return getBaseUrl() + "teacher/homework-new/assign-homework-review-new";
    }

    /**
     * homeworkName and types are always added here, even when null or empty. subject is added
     * after them, not first.
     */
    public static ArrayList<KeyValuePair> buildAssignReviewParams(String subject,
                                                                  List<String> classIds,
                                                                  List<String> questions,
                                                                  String homeworkName,
                                                                  long beginTime,
                                                                  long endTime,
                                                                  int coinCount,
                                                                  String rankStatus,
                                                                  boolean hasCoin,
                                                                  String types,
                                                                  String classGroupIds) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        if (questions != null && !questions.isEmpty()) {
            JSONArray jsonArrayQuestions = new JSONArray();
            for (String q : questions) {
                jsonArrayQuestions.put(q);
            }
            params.add(new KeyValuePair("questionIds", jsonArrayQuestions.toString()));
        }
        if (classIds != null && !classIds.isEmpty()) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (String classId : classIds) {
                jsonArrayClassIds.put(classId);
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("homeworkName", homeworkName));
        params.add(new KeyValuePair("types", types));
        params.add(new KeyValuePair("subject", subject));
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        return params;
    }

    // types 以 JSON 数组提交，classIds 为空列表时也会提交
    public static ArrayList<KeyValuePair> buildAssignReviewIndexedParams(String subject,
                                                                         List<String> classIds,
                                                                         List<String> questions,
                                                                         String homeworkName,
                                                                         long beginTime,
                                                                         long endTime,
                                                                         int coinCount,
                                                                         String rankStatus,
                                                                         boolean hasCoin,
                                                                         String types,
                                                                         String classGroupIds) {
        ArrayList<KeyValuePair> params = buildCommonParams();
        params.add(new KeyValuePair("pubTime", String.valueOf(beginTime)));
        params.add(new KeyValuePair("endTime", String.valueOf(endTime)));
        if (hasCoin) {
            params.add(new KeyValuePair("coinCount", String.valueOf(coinCount)));
        }
        if (questions != null && !questions.isEmpty()) {
            JSONArray jsonArrayQuestions = new JSONArray();
            for (String q : questions) {
                jsonArrayQuestions.put(q);
            }
            params.add(new KeyValuePair("questionIds", jsonArrayQuestions.toString()));
        }
        // Unlike the other builders, a non-null empty list is still sent, as classIds=[]. Only a
        // null list leaves the key out.
        if (classIds != null) {
            JSONArray jsonArrayClassIds = new JSONArray();
            for (int i = 0; i < classIds.size(); i++) {
                jsonArrayClassIds.put(classIds.get(i));
            }
            params.add(new KeyValuePair("classIds", jsonArrayClassIds.toString()));
        }
        // classGroupIds is placed before rankStatus in this builder. It is still skipped when null
        // or empty.
        if (!TextUtils.isEmpty(classGroupIds)) {
            params.add(new KeyValuePair("classGroupIds", classGroupIds));
        }
        params.add(new KeyValuePair("rankStatus", rankStatus));
        params.add(new KeyValuePair("homeworkName", homeworkName));
        // types is wrapped as a single array element and not split. For example, "a,b" is sent as
        // ["a,b"], not ["a","b"]. buildAssignReviewParams sends the same value as a bare string.
        JSONArray jsonArrayTypes = new JSONArray();
        jsonArrayTypes.put(types);
        params.add(new KeyValuePair("types", jsonArrayTypes.toString()));
        params.add(new KeyValuePair("subject", subject));
        return params;
    }
}
