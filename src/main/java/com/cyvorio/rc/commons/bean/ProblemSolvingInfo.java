/*
 * Holds step-by-step problem-solving state. The constructor reads it from JSON, and toJson writes
 * it back under the same keys: route count, redo answer id, stage strings, first-question number,
 * highest correct stage and step questions. Step questions are keyed by their question number, so
 * on a round trip duplicates collapse to the last one seen.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProblemSolvingInfo implements Serializable {


    public int routeCount; //routeCnt	路径总数
    public String redoAnswerId; //redoAnswerID	重做作业答案ID
    public List<String> stages = new ArrayList<>();//stageInfo	阶段信息
    public int headQuestionNo;//headQuestionNo	第一题的道数
    public int maxRightStage; //最大正确阶段值

    public HashMap<Integer, StepQuestionInfo> stepQuestions = new HashMap<>();

    /**
     * A null object leaves every field at its default. Any Throwable ends parsing silently and
     * keeps the fields already set; for example, without a "stageInfo" array neither the stages
     * nor the step questions are read.
     */
    public ProblemSolvingInfo(JSONObject obj) {
        if (obj != null) {
            try {
                routeCount = obj.optInt("routeCnt");
                headQuestionNo = obj.optInt("headQuestionNo");
                maxRightStage = obj.optInt("maxRightStage");
                redoAnswerId = obj.optString("redoAnswerID");

                JSONArray stageArray = obj.optJSONArray("stageInfo");
                for (int i = 0; i < stageArray.length(); i++) {
                    stages.add(stageArray.getString(i));
                }

                JSONArray stepArray = obj.optJSONArray("stepQuestionList");
                for (int i = 0; i < stepArray.length(); i++) {
                    StepQuestionInfo stepQuestion = new StepQuestionInfo(stepArray.getJSONObject(i));
                    // A later step with the same questionNo replaces an earlier one.
                    stepQuestions.put(stepQuestion.questionNo, stepQuestion);
                }
            } catch (Throwable e) {
            }
        }

    }

    /**
     * Empty stage and step collections are written as empty arrays rather than left out. Returns
     * null if building any part throws.
     */
    public JSONObject toJson() {
        try {
            JSONObject result = new JSONObject();
            result.put("routeCnt", routeCount);
            result.put("redoAnswerID", redoAnswerId);

            JSONArray stageArray = new JSONArray();
            if (stages != null && stages.size() > 0) {
                for (int i = 0; i < stages.size(); i++) {
                    stageArray.put(stages.get(i));
                }
            }

            result.put("stageInfo", stageArray);
            result.put("headQuestionNo", headQuestionNo);
            result.put("maxRightStage", maxRightStage);

            JSONArray stepArray = new JSONArray();
            if (stepQuestions != null && stepQuestions.size() > 0) {
                // Steps are emitted in HashMap key order, not in the order they were read.
                Iterator<Integer> iterator = stepQuestions.keySet().iterator();
                while (iterator.hasNext()) {
                    stepArray.put(stepQuestions.get(iterator.next()).toJson());
                }

            }
            result.put("stepQuestionList", stepArray);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
