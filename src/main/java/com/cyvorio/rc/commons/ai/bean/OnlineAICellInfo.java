/*
 * Holds one cell of an AI homework, read from server JSON by parse and written back by
 * toJsonString for restore files. parse also builds the cell's OnlineAIQuestionInfo from a nested
 * questionInfo text, after copying some of its fields under second names. toJsonString writes only
 * a subset of the fields. A round trip keeps ids, counts, answer, timing and isRight, but loses
 * entryFlag, showNote, currentAnswer, rightRate and questionInfo. OnlineAINoteInfo overwrites
 * noteId after parse returns.
 */
package com.cyvorio.rc.commons.ai.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAICellInfo implements Serializable {
    public String cellId;

    public int cellType;

    public String videoUrl;
    public OnlineAIQuestionInfo questionInfo;

    public int doCount;

    public long spendTime;
    public long cost;
    public boolean isRight;
    public String questionId;
    public int type;
    public float rightRate;
    public int score;
    public int role;
    public int orderNumber;
    public String title;
    public String answer;
    public String currentAnswer;
    public String noteId;
    public boolean isTeacherRole;
    /** 为 1 时是知识点的第一个单元 */
    public int entryFlag;
    /** 单元结束时是否显示知识点页 */
    public boolean showNote;
    /** 作答时间（毫秒） */
    public long elapsedTime;
    public String answerText;
    public String historyAnswer;
    /** 命中的跳转动作类型 */
    public int matchedActionType;
    /** 视频单元的进度：0 未播放，1 已播放，2 已完成 */
    public int videoStep;

    public void parse(JSONObject body) {
        cellId = body.optString("cellId");
        videoUrl = body.optString("videoUrl");
        cellType = body.optInt("cellType");
        entryFlag = body.optInt("entryFlag");
        showNote = body.optInt("showNote") == 1;
        historyAnswer = body.optString("historyAnswer");
        if (body.has("isRight")) {
            // Only the exact strings "Y" and "1" count as true. Without the key, the previous value is
            // kept.
            isRight = TextUtils.equals(body.optString("isRight"), "Y")
                    || TextUtils.equals(body.optString("isRight"), "1");
        }
        answer = body.optString("answer");
        currentAnswer = body.optString("currentAnswer");
        // doCount keeps its previous value when the key is absent. Most other fields fall back to
        // 0 or an empty string instead.
        if (body.has("doCount")) {
            doCount = body.optInt("doCount");
        }
        orderNumber = body.optInt("orderNumber");
        spendTime = body.optLong("spendTime");
        cost = body.optLong("cost");
        noteId = body.optString("noteId");
        type = body.optInt("type");
        // Read as a double and narrowed to float; a missing key gives 0.
        rightRate = (float) body.optDouble("rightRate", 0);
        role = body.optInt("role");
        // Only ever set to true. Parsing a role-0 body into a cell that was earlier role 1 leaves
        // isTeacherRole true.
        if (role == 1) {
            isTeacherRole = true;
        }
        // Kept when the key is absent, but replaced below whenever questionInfo parses.
        if (body.has("questionId")) {
            questionId = body.optString("questionId");
        }
        try {
            // optString returns a nested object as its JSON text, so questionInfo may arrive
            // either as an object or as a string holding JSON. Text that is not JSON lands in the
            // catch and leaves questionInfo unchanged.
            if (body.has("questionInfo") && !TextUtils.isEmpty(body.optString("questionInfo"))) {
                JSONObject object = new JSONObject(body.optString("questionInfo"));
                // Copies showType, stem, simple and answer into questionType, question,
                // shortQuestion and rightAnswer before OnlineAIQuestionInfo is built from the
                // object.
                object.put("questionType", object.optInt("showType"));
                object.put("question", object.optString("stem"));
                object.put("shortQuestion", object.optString("simple"));
                object.put("rightAnswer", object.optString("answer"));
                questionInfo = new OnlineAIQuestionInfo(object);
                // The id from the nested info overrides any top-level questionId.
                questionId = questionInfo.questionId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("cellId", cellId);
            object.put("cellType", cellType);
            object.put("videoUrl", videoUrl);
            object.put("doCount", doCount);
            object.put("cost", cost);
            object.put("noteId", noteId);
            // Written as "1" or "0", which matches the values parse accepts as true.
            object.put("isRight", isRight ? "1" : "0");
            object.put("spendTime", spendTime);
            object.put("type", type);
            object.put("answer", answer);
            object.put("orderNumber", orderNumber);
            object.put("questionId", questionId);
            object.put("role", role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
