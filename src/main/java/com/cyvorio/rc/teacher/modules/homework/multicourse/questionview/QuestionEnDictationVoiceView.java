/*
 * Shows dictation questions through a DictationVoiceView, which is either passed in as llOption or
 * found in the layout. Each method hands the question to setQuestion. The answer and detail
 * methods then build an HTML line of the student's answers and pass it to setChoiceTips.
 * showAnswer pairs student and right answers by array position, while bindMultiHomeworkDetail
 * colours each answer by whether isAnswerInList finds it among the right answers' alternatives.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.app.coretext.Html;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionEnDictationVoiceView implements QuestionView {

    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView tvContent, String formatReqId,
                               View v, ViewGroup llOption, View llErr) {
        // llOption must be a DictationVoiceView, or the cast throws ClassCastException.
        DictationVoiceView dictationVoiceView = (DictationVoiceView) llOption;
        dictationVoiceView.setQuestion(question, formatReqId);
    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView tvContent,
                           String formatReqId, View v, ViewGroup llOption) {
        DictationVoiceView dictationVoiceView = (DictationVoiceView) llOption;
        dictationVoiceView.setQuestion(question, formatReqId);

        // Hides the play button and the English content view inside the dictation view before the
        // tips are set.
        View viewVoice = dictationVoiceView.findViewById(R.id.voice_play_btn);
        viewVoice.setVisibility(View.GONE);

        View vContent = dictationVoiceView.findViewById(R.id.voice_en_content);
        vContent.setVisibility(View.GONE);

        try {
            StringBuffer buffer = new StringBuffer();
            String resultColor = "#ff6666";
            // 所有子空都未作答的情况
            if (TextUtils.isEmpty(question.studentAnswer)) {
                buffer.append(String.format("<font color=\"" + resultColor + "\">%s</font>", "未作答"));
            } else {
                JSONArray stuAnswerJsonArray = new JSONArray(question.studentAnswer);
                JSONArray stdAnswerJsonArray = new JSONArray(question.rightAnswer);
                if (stdAnswerJsonArray.length() > 0) {
                    // Loops over the right-answer slots, not the student ones. With 3 right
                    // answers and 2 student entries, the third slot prints the unanswered text,
                    // and student entries past the third are ignored. Every entry uses
                    // resultColor, whether right or wrong.
                    for (int i = 0, len = stdAnswerJsonArray.length(); i < len; i++) {
                        JSONObject stdAnswerJson = stdAnswerJsonArray.optJSONObject(i);
                        JSONObject stuAnswerJson = stuAnswerJsonArray.optJSONObject(i);

                        // optJSONObject returns null for an index past the end or for an entry
                        // that is not an object; both print the unanswered text.
                        if (stuAnswerJson != null && JSONObject.NULL != stuAnswerJson) {
                            String result = stuAnswerJson.optString("content");
                            buffer.append(String.format("<font color=\"" + resultColor + "\">%s</font>", result));
                        } else {
                            buffer.append(String.format("<font color=\"" + resultColor + "\">%s</font>", "未作答"));
                        }
                    }
                }
            }

            // Runs even when buffer is empty, for example when rightAnswer is an empty array.
            dictationVoiceView.setChoiceTips(Html.fromHtml(buffer.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetail, String reqId, View v, View view) {
        DictationVoiceView dictationVoiceView = (DictationVoiceView) view.findViewById(R.id.ll_en_dictation_voice);
        dictationVoiceView.setQuestion(homeworkDetail, reqId);

        StringBuffer buffer = new StringBuffer();
        buffer.append("<font color=\"#4f6171\">学生作答：</font>");
        if (homeworkDetail.answerList.size() == 0) {
            // 本次作答：显示红色 未作答
            String color = "#ff6666";
            buffer.append(String.format("<font color=\"" + color + "\">%s</font>", "未作答"));
            buffer.append("&nbsp;");
        } else {
            for (Answer stuAnswer : homeworkDetail.answerList) {
                String result;
                String color;
                String content = stuAnswer.content;
                if (content.contains("|")) {    // 如果答案有关联答案以|分割，则取第一个答案做显示
                    content = content.trim().split("\\|")[0];
                }

                // An empty result after cutting shows the unanswered text for that entry; for
                // example, "|x" trims and splits to "" as its first part.
                if (!TextUtils.isEmpty(content)) {
                    // The whole answer is passed, not the cut-down content, so a student answer
                    // holding "|" is compared in full.
                    if (isAnswerInList(stuAnswer, homeworkDetail.rightAnswerList)) {
                        color = "#01affe";  // 蓝色
                    } else {
                        color = "#ff6666";
                    }
                    result = content;
                } else {
                    // 本次作答：显示红色 未作答
                    color = "#ff6666";
                    result = "未作答";
                }
                buffer.append(String.format("<font color=\"" + color + "\">%s</font>", result));
                buffer.append("&nbsp;");
            }
        }

        dictationVoiceView.setChoiceTips(Html.fromHtml(buffer.toString()));
    }

    /**
     * Trims each right answer, splits it on "|", and checks whether the student content equals one
     * of the parts exactly. A right answer of "cat|kitten" matches "kitten" but not " kitten" or
     * "cat|kitten". An empty list returns false.
     */
    public static boolean isAnswerInList(Answer stuAnswer, List<Answer> stdAnswerList) {
        for (Answer stdAnswer : stdAnswerList) {
            String key = stdAnswer.content;
            if (Arrays.asList(key.trim().split("\\|")).contains(stuAnswer.content)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String reqId, View v, View view) {

    }
}
