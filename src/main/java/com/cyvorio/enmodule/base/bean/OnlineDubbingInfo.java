/*
 * Parses a dubbing homework response into three parts: the homework summary as an
 * OnlineHomeworkInfo.HomeworkInfo, a list of DubbingAnswerInfo answers and an optional rank list
 * of OnlineRankInfo.RankUserInfo. parse first picks the data object, or the response itself when
 * it has no data key, and reads all three parts from that object. Each DubbingAnswerInfo reads its
 * own question fields and hands its step and sub question entries to
 * EnVoiceQuestionInfo.parseJson.
 */
package com.cyvorio.enmodule.base.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.bean.OnlineRankInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDubbingInfo extends BaseObject implements Serializable {
    public OnlineHomeworkInfo.HomeworkInfo homeworkInfo;
    public List<DubbingAnswerInfo> answers;
    public List<OnlineRankInfo.RankUserInfo> rankList;


    @Override
    public void parse(JSONObject jsonResp) {
        super.parse(jsonResp);
        // Responses arrive both wrapped and unwrapped; without a data key every field is looked up
        // on the response itself.
        JSONObject data = jsonResp;
        if (jsonResp.has("data")) {
            data = jsonResp.optJSONObject("data");
        }
        JSONObject homeworkObject = data.optJSONObject("homeworkInfo");
        // Without homeworkInfo the field keeps its previous value, which is null on a new object.
        if (homeworkObject != null) {
            // This local shadows the field and is assigned to it only after all of its fields are
            // filled.
            OnlineHomeworkInfo.HomeworkInfo homeworkInfo = new OnlineHomeworkInfo.HomeworkInfo();
            homeworkInfo.subject = homeworkObject.optInt("subject");
            homeworkInfo.homeworkType = homeworkObject.optInt("homeworkType");
            // The id is tried under homeworkID, then homeworkId, then homeworkId on the data
            // object; for a homeworkInfo holding only homeworkId "7" the first lookup is empty, so
            // "7" is taken from the second.
            homeworkInfo.homeworkId = TextUtils.isEmpty(homeworkObject.optString("homeworkID")) ?
                    homeworkObject.optString("homeworkId") : homeworkObject.optString("homeworkID");
            if (TextUtils.isEmpty(homeworkInfo.homeworkId)) {
                homeworkInfo.homeworkId = data.optString("homeworkId");
            }
            homeworkInfo.pubTime = homeworkObject.optLong("pubTime");
            homeworkInfo.sectionName = homeworkObject.optString("sectionName");
            // An empty section name falls back to the title.
            if (TextUtils.isEmpty(homeworkInfo.sectionName)) {
                homeworkInfo.sectionName = homeworkObject.optString("title");
            }
            // optDouble gives NaN when rightRate is absent, and the cast keeps NaN as a float.
            homeworkInfo.rightRate = (float) homeworkObject.optDouble("rightRate");
            homeworkInfo.questionNum = homeworkObject
                    .optInt("questionNum");
            homeworkInfo.homeworkNum = homeworkObject.optInt("homeworkNum");
            homeworkInfo.submitNum = homeworkObject.optInt("tijiaoNum");
            homeworkInfo.groupClassId = homeworkObject.optString("groupClassId");
            homeworkInfo.groupName = homeworkObject.optString("groupName");
            homeworkInfo.className = homeworkObject.optString("className");
            homeworkInfo.hasVoice = homeworkObject.optInt("hasVoice");
            homeworkInfo.teacherName = homeworkObject.optString("teacherName");
            // Only 1 sets these flags; any other value or a missing key gives false.
            homeworkInfo.showRed = homeworkObject.optInt("showRed") == 1 ? true : false;
            homeworkInfo.isToday = homeworkObject.optInt("isToday") == 1 ? true : false;
            homeworkInfo.status = homeworkObject.optInt("status");
            homeworkInfo.matchStatus = homeworkObject.optInt("matchStatus");
            homeworkInfo.matchName = homeworkObject.optString("matchName");
            homeworkInfo.matchTime = homeworkObject.optInt("matchTime");
            homeworkInfo.questionType = homeworkObject.optString("questionType");
            if (TextUtils.isEmpty(homeworkInfo.questionType)) {
                // A missing or empty question type becomes "0", so later code sees a non-empty
                // string.
                homeworkInfo.questionType = "0";
            }
            homeworkInfo.examId = homeworkObject.optString("examId");
            homeworkInfo.examDuration = homeworkObject.optLong(
                    "examDuration");
            // The value is scaled by 1000, so 30 from the server is stored as 30000.
            homeworkInfo.examPreLeftTime = homeworkObject.optLong("examPreLeftTime") * 1000;
            homeworkInfo.examTime = homeworkObject.optLong("examTime");
            homeworkInfo.examTitle = homeworkObject.optString(
                    "examTitle");
            homeworkInfo.examStatus = homeworkObject.optInt(
                    "examStatus");
            homeworkInfo.examRate = homeworkObject.optString(
                    "examRate");
            homeworkInfo.addCoin = homeworkObject.optString(
                    "addCoin");
            homeworkInfo.personalQuestionCount = homeworkObject.optInt(
                    "personalQusCount");
            homeworkInfo.endTime = homeworkObject.optLong("endTime");
            // overTimeFlag defaults to 0, while the two counts default to -1 so a missing count
            // can be told apart from a real 0.
            homeworkInfo.overTimeFlag = homeworkObject.optInt("overTimeFlag", 0);
            homeworkInfo.toDoCount = homeworkObject.optInt("toDoCnt", -1);
            homeworkInfo.overTimeCount = homeworkObject.optInt("overTimeCnt", -1);
            homeworkInfo.onTime = homeworkObject.optInt("onTime");
            homeworkInfo.content = homeworkObject.optString("content");
            homeworkInfo.difficulty = homeworkObject.optInt("difficulty");
            homeworkInfo.videoName = homeworkObject.optString("videoName");
            homeworkInfo.videoUrl = homeworkObject.optString("videoUrl");
            homeworkInfo.source = homeworkObject.optString("source");
            homeworkInfo.videoCoverImg = homeworkObject.optString("videoCoverImg");
            // knowledges is replaced only when the key is present, and its value is expected to be
            // an array.
            if (homeworkObject.has("knowledges")) {
                JSONArray array = homeworkObject.optJSONArray("knowledges");
                List<String> knowledges = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    knowledges.add(array.optString(j));
                }
                homeworkInfo.knowledges = knowledges;
            }
            homeworkInfo.addIntegral = homeworkObject.optInt("addIntegral");
            homeworkInfo.spendTime = homeworkObject.optInt("spendTime");
            homeworkInfo.rank = homeworkObject.optInt("rank");
            homeworkInfo.teacherName = homeworkObject.optString("teacherName");
            homeworkInfo.voiceUrl = homeworkObject.optString("voiceUrl");
            homeworkInfo.voiceDuration = homeworkObject.optInt("voiceDuration");

            // shareInfo, username and headPhoto are set only when present, so absent keys keep
            // whatever HomeworkInfo holds by default.
            if (homeworkObject.has("shareInfo")) {
                homeworkInfo.shareInfo = new OnlineHomeworkInfo.ShareInfo(homeworkObject.optJSONObject("shareInfo"));
            }

            if (homeworkObject.has("username")) {
                homeworkInfo.username = homeworkObject.optString("username");
            }

            if (homeworkObject.has("headPhoto")) {
                homeworkInfo.headPhoto = homeworkObject.optString("headPhoto");
            }
            // averageScore uses 0 as its default instead of NaN, unlike rightRate.
            homeworkInfo.averageScore = (float) homeworkObject.optDouble("averageScore", 0);
            homeworkInfo.answerTime = homeworkObject.optLong("answerTime");
            homeworkInfo.comment = homeworkObject.optString("comment");
            homeworkInfo.commentDesc = homeworkObject.optString("commentDesc");
            homeworkInfo.commentTime = homeworkObject.optInt("commentTime");

            // top changes only when sticky is present, and is true only for 1.
            if (homeworkObject.has("sticky")) {
                homeworkInfo.top = homeworkObject.optInt("sticky") == 1;
            }
            this.homeworkInfo = homeworkInfo;
        }
        JSONArray array = data.optJSONArray("list");
        // answers is always replaced by a fresh list; the list array is expected in every response
        // because its length is read directly.
        this.answers = new ArrayList<>();
        DubbingAnswerInfo answerInfo;
        for (int i = 0; i < array.length(); i++) {
            answerInfo = new DubbingAnswerInfo(array.optJSONObject(i));
            this.answers.add(answerInfo);
        }
        // rankList is created only when the key is present; otherwise it stays null, or keeps an
        // earlier list on a reused object.
        if (data.has("rankList")) {

            array = data.optJSONArray("rankList");
            this.rankList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Each rank entry is built by the static parser in OnlineRankInfo.
                OnlineRankInfo.RankUserInfo userInfo = OnlineRankInfo.parseUserInfo(array.optJSONObject(i));
                this.rankList.add(userInfo);
            }
        }
    }

    /**
     * Inner, non-static class holding one dubbing question's video, scoring and answer data; each
     * instance needs an enclosing OnlineDubbingInfo.
     */
    public class DubbingAnswerInfo implements Serializable {

        public DubbingAnswerInfo(JSONObject json) {

            questionId = json.optString("questionId");
            questionType = json.optInt("questionType");
            difficulty = json.optInt("difficulty");
            videoName = json.optString("videoName");
            videoUrl = json.optString("videoUrl");
            videoCoverImg = json.optString("videoCoverImg");
            videoBgm = json.optString("videoBgm");
            // Size and duration are read as longs and default to 0.
            videoSize = json.optLong("videoSize");
            videoDuration = json.optLong("videoDuration");
            source = json.optString("source");
            subCount = json.optInt("subCount");
            // score is kept as text, not as a number.
            score = json.optString("score");
            answer = json.optString("answer");

            // knowledges, stepQuestions and subQuestions stay null unless their keys are present,
            // so an empty list means the key came with an empty array.
            if (json.has("knowledges")) {
                knowledges = new ArrayList<>();
                JSONArray knowledgesArray = json.optJSONArray("knowledges");
                for (int i = 0; i < knowledgesArray.length(); i++) {
                    knowledges.add(knowledgesArray.optString(i));
                }
            }

            if (json.has("stepQuestionList")) {
                stepQuestions = new ArrayList<>();
                JSONArray array = json.optJSONArray("stepQuestionList");
                for (int i = 0; i < array.length(); i++) {
                    // parseJson is called on a fresh EnVoiceQuestionInfo and its return value is
                    // what gets stored.
                    EnVoiceQuestionInfo questionInfo = new EnVoiceQuestionInfo().parseJson(array.optJSONObject(i));
                    stepQuestions.add(questionInfo);
                }
            }
            if (json.has("subQuestions")) {
                subQuestions = new ArrayList<>();
                JSONArray array = json.optJSONArray("subQuestions");
                for (int i = 0; i < array.length(); i++) {
                    EnVoiceQuestionInfo questionInfo = new EnVoiceQuestionInfo().parseJson(array.optJSONObject(i));
                    subQuestions.add(questionInfo);
                }
            }

        }

        public String questionId;
        public int questionType;
        public int difficulty;
        public String videoName;
        public String videoUrl;
        public String videoCoverImg;
        public String videoBgm;
        public long videoSize;
        public long videoDuration;
        public String source;
        public int subCount;
        public String score;
        public String answer;
        public List<String> knowledges;
        public List<EnVoiceQuestionInfo> stepQuestions;

        public List<EnVoiceQuestionInfo> subQuestions;
    }
}
