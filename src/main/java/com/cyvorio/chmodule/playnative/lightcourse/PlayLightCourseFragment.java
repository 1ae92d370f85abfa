/*
 * Submits a light-course exercise: it reuses the homework player it extends, builds the answer
 * JSON from the recorded answers and posts it, then passes the parsed result on. onViewCreatedImpl
 * first binds annotated public view fields by reflection, then runs the parent setup. onProcess
 * handles request type 0 by posting buildSubmitJson to the light-section submit URL and delegates
 * other types; onGet notifies friend scenes, shows content, forwards the result to notifyPlayData
 * and sends a refresh action.
 */
package com.cyvorio.chmodule.playnative.lightcourse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.chmodule.playnative.homework.PlayChHWFragment;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.player.question.IdiomQuestionView;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.CommonSceneIds;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：轻课练习提交
 */

public class PlayLightCourseFragment extends PlayChHWFragment {

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        // Runs before the parent setup so the annotated fields are already bound when that setup
        // runs.
        startCountDown();
        super.onViewCreatedImpl(view, bundle);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... objects) {
        if (type == 0) {
            String submitJson = buildSubmitJson(false);
            String url = ChOnlineServices.getLightSectionSubmitUrl();
            DataAcquirer dataAcquirer = new DataAcquirer();
            return (BaseObject) dataAcquirer.post(url, submitJson, new OnlineLightCourseExerciseResultInfo());
        } else {
            return super.onProcess(type, flag, objects);
        }
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... objects) {
        // Friends are notified twice: once plainly and once with the refresh-study-detail action,
        // after the result is handed to notifyPlayData.
        notifyFriendsDataChange();
        showContent();
        OnlineLightCourseExerciseResultInfo resultInfo = (OnlineLightCourseExerciseResultInfo) baseObject;
        notifyPlayData(resultInfo);
        Bundle bundle = new Bundle();
        bundle.putString(ActionUtils.friendAction, "action_refresh_lc_study_detail");
        notifyFriendsDataChange(bundle);
    }

    @Override
    protected String buildSubmitJson(boolean ignoreResult) {
        String answer = "";
        try {
            JSONObject submitJsonObj = ChOnlineServices.buildCommonJsonParams();

            JSONArray answerList = new JSONArray();

            if (homeworkInfo != null && homeworkInfo.questions != null) {
                // Each question yields zero, one or several answer items; skipped questions simply
                // add nothing.
                for (int i = 0; i < homeworkInfo.questions.size(); ++i) {

                    // When the first question is a group question, or its parent has type 76,
                    // appendGroupAnswers writes the whole list and the loop stops, so no
                    // per-question items are added.
                    if (i == 0 && (isGroupQuestion(homeworkInfo.questions.get(i)) ||
                            (homeworkInfo.questions.get(0).parentQuestion != null && homeworkInfo.questions.get(0).parentQuestion.type == 76))) {
                        appendGroupAnswers(answerList);
                        break;
                    }

                    QuestionInfo question = homeworkInfo.questions.get(i);

                    // These type/subType combinations never produce an answer item.
                    if ((question.type == 43 &&
                            question.subType == 3) ||
                            question.type == 47) {
                        continue;
                    }

                    if (isGroupQuestion(question) && TextUtils.isEmpty(question.questionId)) {
                        continue;
                    }

                    if (question.idiomInfo != null) {
                        // Idiom questions give one item per option: the answer is the option text
                        // only if it was selected, isRight is that same membership, and the
                        // option's own time is the spend time.
                        for (IdiomQuestionView.AnswerInfo ansInfo : question.idiomInfo.answers) {
                            JSONObject item = new JSONObject();
                            item.put("questionId", ansInfo.id);
                            item.put("questionID", ansInfo.id);

                            if (question.idiomInfo.selectedAnswers.contains(ansInfo)) {
                                item.put("answer", ansInfo.text);
                            } else {
                                item.put("answer", "");
                            }
                            item.put("spendTime", ansInfo.time);

                            item.put("isRight", question.idiomInfo.selectedAnswers.contains(ansInfo));

                            answerList.put(item);
                        }
                        continue;
                    }

                    String questionId = question.questionId;

                    // Answers and durations recorded this session are looked up by question id; a
                    // missing or empty answer falls back to the restored answer, which then
                    // replaces the duration too.
                    Long duration = mDurationMap.get(questionId);
                    String answer_ = mAnswerMap.get(questionId);

                    if (TextUtils.isEmpty(answer_) && restoreInfo != null) {
                        RestoreAnswerInfo restoreAnswerInfo = restoreInfo.findAnswer(questionId);
                        if (restoreAnswerInfo != null) {
                            answer_ = restoreAnswerInfo.answer;
                            duration = restoreAnswerInfo.spendTime;
                        }
                    }

                    // Except for type 21, a question with no answer or no duration is left out;
                    // for type 21 a null answer or duration is put anyway, and org.json's put
                    // drops a key whose value is null.
                    if (question.type != 21) {
                        if (answer_ == null || duration == null) {
                            continue;
                        }
                    }
                    if (question.parentQuestion != null) {
                        if (question.parentQuestion.type == 62 ||
                                question.parentQuestion.type == 66) {
                            // For parents of type 62 or 66 an empty parent answer is appended
                            // before the child's own item.
                            appendEmptyAnswer(question.parentQuestion, answerList);
                        }
                    }

                    JSONObject item = new JSONObject();

                    item.put("questionId", questionId);
                    item.put("questionID", questionId);

                    item.put("isAdapt", question.isAdapt ? 1 : 0);
                    // type starts as the question type but is overwritten below with 1 or 0.
                    item.put("type", question.type);


                    // For these types the stored answer is a JSON string: its audioUrl becomes the
                    // answer and its scores, appraisal, stage and step list are copied. A
                    // non-empty colorNote is prefixed with the MD5 of the question text with line
                    // breaks stripped.
                    if (question.type == 4
                            || question.type == 6
                            || question.type == 22
                            || (question.type == 43 && question.subType == 2)
                            || question.type == 54 || question.type == 49) {
                        item.put("analysis", "");
                        JSONObject json = new JSONObject(answer_);
                        String answer_audio = json.optString("audioUrl");
                        item.put("answer", answer_audio);
                        if (!TextUtils.isEmpty(json.optString("colorNote")))
                            item.put("colorNote", MD5Util.md5(QuestionInfo.stripLineBreaks(question.contentText)) + json.optString("colorNote"));
                        else
                            item.put("colorNote", "");
                        item.put("appraise", json.optString("appraise"));
                        item.put("answerStage", json.optInt("answerStage"));
                        // Score: the question's own score when non-zero, else audioScore; type 54
                        // always uses audioScore. E.g. score 0 and audioScore 85 give 85, score 10
                        // gives 10.
                        if (question.score == 0) {
                            item.put("score", json.optInt("audioScore"));
                        } else {
                            item.put("score", question.score);
                        }
                        if (question.type == 54)
                            item.put("score", json.optInt("audioScore"));
                        item.put("stepQuestionList", json.optJSONArray("stepQuestionList"));
                        item.put("type", 1);
                        // spellScore is sent as the string form of its JSON array, not as a nested
                        // array.
                        if (json.has("spellScore"))
                            item.put("spellScore", json.optJSONArray("spellScore").toString());
                    } else {
                        if (question.type == 49) {
                            JSONObject json = new JSONObject(answer_);
                            item.put("score", json.optInt("audioScore"));
                            item.put("answer", answer_);
                            item.put("type", 0);
                        } else {
                            item.put("answer", answer_);
                            item.put("type", 0);
                        }
                    }
                    // redoAnswerID is always present, empty when the question has none.
                    if (TextUtils.isEmpty(question.redoAnswerId)) {
                        item.put("redoAnswerID", "");
                    } else {
                        item.put("redoAnswerID", question.redoAnswerId);
                    }
                    item.put("spendTime", duration);
                    // 添加parentId
                    if (question.parentQuestion != null) {
                        // parentId is only attached for the parent types listed here or
                        // group-question parents.
                        if (question.parentQuestion.type == 13 ||
                                question.parentQuestion.type == 36 ||
                                question.parentQuestion.type == 44 ||
                                isGroupQuestion(question.parentQuestion) ||
                                question.parentQuestion.type == 43 ||
                                question.parentQuestion.type == 56 ||
                                question.parentQuestion.type == 62 ||
                                question.parentQuestion.type == 66 ||
                                question.parentQuestion.type == 76) {
                            item.put("parentId", question.parentId);
                        }
                    }

                    answerList.put(item);
                }
            }

            submitJsonObj.put("courseId", getArguments().getString("bundle_course_id"));
            submitJsonObj.put("blockId", getArguments().getString("bundle_block_id"));
            submitJsonObj.put("answerList", answerList);
            //添加app版本号字段
            submitJsonObj.put("version", VersionUtils.getVersionName(BaseApp.getAppContext()));
            // Any failure, including a JSONException from parsing an answer, is caught and leaves
            // the method returning an empty string instead of partial JSON.
            answer = submitJsonObj.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return answer;
    }

    @Override
    public String[] getFriendIds(Bundle hintData) {
        // Declares the course detail scene and the main teaching scene as friend ids.
        return new String[]{"LightCourseDetailFragment", CommonSceneIds.mainTeachingSceneId};
    }

    // 按注解把视图绑定到公开字段上
    private void startCountDown() {
        try {
            // getFields lists only public fields, including inherited ones, of the runtime class;
            // private annotated fields are not bound here.
            Field[] fields = this.getClass().getFields();
            if (fields == null) {
                return;
            }
            for (Field field : fields) {
                if (field.isAnnotationPresent(AttachViewId.class)) {
                    // Numeric ids are used only when positive; string ids are resolved to a
                    // resource id by name.
                    int resId = field.getAnnotation(AttachViewId.class).value();
                    if (resId > 0) {
                        field.setAccessible(true);
                        field.set(this, this.getView().findViewById(resId));
                    }
                }
                // A field with both annotations ends up holding the view found by the string id,
                // which is applied second.
                if (field.isAnnotationPresent(AttachViewStrId.class)) {
                    String resStrId = field.getAnnotation(AttachViewStrId.class).value();
                    if (!TextUtils.isEmpty(resStrId)) {
                        field.setAccessible(true);
                        field.set(this, this.getView().findViewById(ResourceUtils.getIdByName(this.getContext(), resStrId)));
                    }
                }
            }
        } catch (Exception e) {
            // One failing field ends the loop, so later fields stay unbound; the error is only
            // printed.
            e.printStackTrace();
        }
    }

}
