/*
 * Builds the view model for an English voice or dubbing question, either from a QuestionInfo
 * through createFrom and fillFrom, or from raw JSON through parseJson. The question text is itself
 * JSON. Types 37 to 40 are parsed by parseExamVoice into examVoiceInfo, and all other types by
 * parseVoiceInfo into voiceInfo. Both parsers also fill contentInfo with the text to read aloud.
 * addSubQuestions copies a parent's index and count and converts each sub item with createFrom, so
 * one object can hold a tree of sub-questions.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnVoiceQuestionInfo implements Serializable {

    /**
     * Holds the parsed line data: role, role image, English and Chinese text, audio address, and
     * start and end times.
     */
    public static class EnVoiceInfo implements Serializable {
        public String type;

        public String role;

        public String roleImg;

        public String englishRead;

        public String audioUrl;
        public String chineseText;

        public long startTime;

        public long endTime;

    }

    public String questionId;

    public int subQuestionIndex;
    public int subQuestionCount;

    public String question;

    public int score;

    public String note;

    public String colorNote;
    public String partnerAudioUrl;
    public String appraise;

    /**
     * Starts as false. No method here changes it.
     */
    public boolean isSubmitted = false;

    public EnQuestionInfo.UserInfo speakerInfo;

    public EnQuestionInfo.UserInfo partnerInfo;
    public EnQuestionInfo.UserInfo authorInfo;

    public String role;

    public List<AnswerInfo> answerList;

    public boolean isSelfSpeak;

    public boolean hasParent;

    public int questionIndex;
    public String questionTypeName;
    public String subGroupName;

    /**
     * Starts out empty and only grows; addSubQuestions appends to it and never clears it.
     */
    public List<EnVoiceQuestionInfo> subQuestions = new ArrayList<EnVoiceQuestionInfo>();

    public int sortOrder;

    public int questionType;
    public boolean isMine;
    public String roleName;
    public EnVoiceInfo voiceInfo;
    public EnExamVoiceInfo examVoiceInfo;

    public String audioUrl;
    public String remark;
    public long startTime;
    public long endTime;
    public int audioScore;
    public int evalScore;
    public int entryType;
    public int questionCode;
    public int unlockState;
    public String answerResult;
    public String scoreDetail;
    public boolean isAnswered;
    public boolean isAnswering;
    public boolean isExpanded;
    public boolean isVisible;
    public ContentInfo contentInfo;

    /** 朗读的原文 */
    public static class ContentInfo implements Serializable {
        public String text;
    }


    /**
     * Empty input returns immediately and leaves voiceInfo, startTime, endTime and contentInfo as
     * they were.
     */
    public void parseVoiceInfo(String voiceString) {
        if (TextUtils.isEmpty(voiceString)) {
            return;
        }

        try {
            // voiceInfo is created before parsing. If the JSON is invalid, voiceInfo ends up an
            // empty object with null fields, while startTime, endTime and contentInfo keep their
            // old values.
            voiceInfo = new EnVoiceInfo();
            JSONObject voiceJson = new JSONObject(voiceString);
            voiceInfo.type = voiceJson.optString("type");
            voiceInfo.role = voiceJson.optString("role");
            voiceInfo.roleImg = voiceJson.optString("role_img");
            voiceInfo.englishRead = voiceJson.optString("english_read");
            voiceInfo.audioUrl = voiceJson.optString("audio_url");
            voiceInfo.chineseText = voiceJson.optString("chinese_text");
            voiceInfo.startTime = voiceJson.optLong("start_time");
            voiceInfo.endTime = voiceJson.optLong("end_time");
            // 配音一句的起止时间（录音限时、倒计时读它）
            startTime = voiceInfo.startTime;
            endTime = voiceInfo.endTime;
            // contentInfo.text is the English line, the same value as voiceInfo.englishRead.
            contentInfo = new ContentInfo();
            contentInfo.text = voiceInfo.englishRead;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as parseVoiceInfo: empty input changes nothing, and invalid JSON leaves
     * examVoiceInfo as a new empty object.
     */
    public void parseExamVoice(String examVoice) {
        if (TextUtils.isEmpty(examVoice)) {
            return;
        }
        try {
            examVoiceInfo = new EnExamVoiceInfo();
            JSONObject voiceJson = new JSONObject(examVoice);
            examVoiceInfo.guideText = voiceJson.optString("guide_text");
            examVoiceInfo.guideAudio = voiceJson.optString("guide_audio");
            examVoiceInfo.img = voiceJson.optString("img");
            examVoiceInfo.answerTime = voiceJson.optInt("answer_time");
            examVoiceInfo.audioUrl = voiceJson.optString("english_audio");
            examVoiceInfo.readTime = voiceJson.optInt("read_time");
            examVoiceInfo.englishText = voiceJson.optString("english_text");
            // english_read may be a string or an array. For {"english_read":["a","b"]},
            // englishRead becomes "" and englishReads becomes [a, b]. For a plain string,
            // englishRead holds that string and englishReads stays null.
            examVoiceInfo.englishRead = voiceJson.optJSONArray("english_read") != null ? "" : voiceJson.optString("english_read");
            JSONArray array = voiceJson.optJSONArray("english_read");
            if (array != null) {
                examVoiceInfo.englishReads = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    examVoiceInfo.englishReads.add(array.optString(i));
                }
            }
            // For exam types the text to read comes from english_text, not english_read.
            contentInfo = new ContentInfo();
            contentInfo.text = examVoiceInfo.englishText;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument does nothing. The sub-question index and count are copied only from an
     * EnQuestionInfo.
     */
    public void addSubQuestions(QuestionInfo questionInfo) {
        if (questionInfo == null) {
            return;
        }

        if (questionInfo instanceof EnQuestionInfo) {
            subQuestionIndex = ((EnQuestionInfo) questionInfo).subQuestionIndex;
            subQuestionCount = ((EnQuestionInfo) questionInfo).subQuestionCount;
        }
        // Each sub item is converted separately and appended in list order. A null or empty
        // subItems list adds nothing.
        if (questionInfo.subItems != null && questionInfo.subItems.size() > 0) {
            for (QuestionInfo item : questionInfo.subItems) {
                EnVoiceQuestionInfo itemInfo = createFrom(item);
                this.subQuestions.add(itemInfo);
            }
        }
    }

    /**
     * Returns a new object and leaves this one unchanged. The fields are copied under different
     * names: analysis goes to questionTypeName, currentAnswerText to subGroupName, subject to
     * questionIndex, shortQuestion to role, and isMarked to isMine.
     */
    public EnVoiceQuestionInfo createFrom(QuestionInfo questionInfo) {
        EnVoiceQuestionInfo voiceQuestionInfo = new EnVoiceQuestionInfo();
        voiceQuestionInfo.questionId = questionInfo.questionId;
        voiceQuestionInfo.questionType = questionInfo.questionType;
        voiceQuestionInfo.answerList = questionInfo.rightAnswers;
        voiceQuestionInfo.questionTypeName = questionInfo.analysis;
        voiceQuestionInfo.subGroupName = questionInfo.currentAnswerText;
        voiceQuestionInfo.score = questionInfo.score;
        voiceQuestionInfo.appraise = questionInfo.appraise;
        voiceQuestionInfo.colorNote = questionInfo.colorNote;
        voiceQuestionInfo.questionIndex = questionInfo.subject;
        voiceQuestionInfo.role = questionInfo.shortQuestion;
        voiceQuestionInfo.question = questionInfo.question;
        voiceQuestionInfo.isMine = questionInfo.isMarked;


        // 解析先转后述
        if (isExamType(questionInfo)) {
            voiceQuestionInfo.parseExamVoice(questionInfo.question);
            EnQuestionInfo enQuestionInfo = (EnQuestionInfo) questionInfo;
            voiceQuestionInfo.subQuestionIndex = enQuestionInfo.subQuestionIndex;
            // For exam types, role is replaced by the English reading text whenever examVoiceInfo
            // was created. That text is "" when english_read is an array.
            if (voiceQuestionInfo.examVoiceInfo != null) {
                voiceQuestionInfo.role = voiceQuestionInfo.examVoiceInfo.englishRead;
            }
        } else {
            voiceQuestionInfo.parseVoiceInfo(questionInfo.question);
            // role falls back to the parsed English line only when shortQuestion left it empty.
            if (TextUtils.isEmpty(voiceQuestionInfo.role)) {
                voiceQuestionInfo.role = voiceQuestionInfo.voiceInfo.englishRead;
            }
        }

        if (questionInfo instanceof EnQuestionInfo) {
            voiceQuestionInfo.isSelfSpeak = ((EnQuestionInfo) questionInfo).isMine;
            voiceQuestionInfo.roleName = ((EnQuestionInfo) questionInfo).role;
            voiceQuestionInfo.authorInfo = ((EnQuestionInfo) questionInfo).authorInfo;
            voiceQuestionInfo.partnerInfo = ((EnQuestionInfo) questionInfo).partnerInfo;

            // speakerInfo is authorInfo when isMine is true and partnerInfo otherwise. isSelfSpeak
            // records the same flag.
            voiceQuestionInfo.speakerInfo = ((EnQuestionInfo) questionInfo).isMine ? ((EnQuestionInfo) questionInfo).authorInfo : ((EnQuestionInfo) questionInfo).partnerInfo;
            voiceQuestionInfo.partnerAudioUrl = ((EnQuestionInfo) questionInfo).partnerAudioUrl;

            voiceQuestionInfo.subQuestionCount = ((EnQuestionInfo) questionInfo).subQuestionCount;
        }
        return voiceQuestionInfo;
    }

    /**
     * Fills this object in place and returns it, using the same field mapping as createFrom.
     * Unlike createFrom, it copies no EnQuestionInfo role, user or audio fields, and it never
     * overwrites role with the English text.
     */
    public EnVoiceQuestionInfo fillFrom(QuestionInfo questionInfo) {
        questionId = questionInfo.questionId;
        questionType = questionInfo.questionType;
        answerList = questionInfo.rightAnswers;
        questionTypeName = questionInfo.analysis;

        // 用户答案
        subGroupName = questionInfo.currentAnswerText;

        score = questionInfo.score;
        appraise = questionInfo.appraise;
        colorNote = questionInfo.colorNote;
        questionIndex = questionInfo.subject;
        role = questionInfo.shortQuestion;
        question = questionInfo.question;
        isMine = questionInfo.isMarked;

        // For exam types, subQuestionIndex is taken only when the source is an EnQuestionInfo.
        if (isExamType(questionInfo)) {
            if (questionInfo instanceof EnQuestionInfo) {
                subQuestionIndex = ((EnQuestionInfo) questionInfo).subQuestionIndex;
            }
            parseExamVoice(questionInfo.question);
        } else {
            parseVoiceInfo(questionInfo.question);
        }
        return this;
    }

    /**
     * Reads only questionId, question, score, colorNote and appraise. The question is always
     * parsed as a plain voice line, whatever the type.
     */
    public EnVoiceQuestionInfo parseJson(JSONObject obj) {
        questionId = obj.optString("questionId");
        question = obj.optString("question");
        parseVoiceInfo(question);
        score = obj.optInt("score");
        colorNote = obj.optString("colorNote");
        appraise = obj.optString("appraise");
        return this;
    }

    /**
     * Types 37, 38, 39 and 40 are exam types. Every other value returns false.
     */
    protected boolean isExamType(QuestionInfo info) {
        return info.questionType == 39 || info.questionType == 38 || info.questionType == 37
                || info.questionType == 40;
    }

    /**
     * Extends the plain voice info with guide text and audio, an image, answer and read times, and
     * the English text. parseExamVoice puts english_audio into the inherited audioUrl.
     */
    public static class EnExamVoiceInfo extends EnVoiceInfo {
        public String guideText;
        public String guideAudio;
        public String img;
        public int answerTime;
        public int readTime;
        public String englishText;
        public List<String> englishReads;
    }
}
