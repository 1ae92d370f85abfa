/*
 * Renders read-aloud and phonics-style voice questions into a caller-supplied VoiceView and fills
 * a detail panel with the student's recording and score. Question types 50 to 53 get special
 * handling. Types 51, 52 and 53 skip per-word highlighting and, in the detail panel, hide the
 * recorded-answer row. Type 50 colours the text by overall score instead of highlighting.
 * QuestionStatus turns a JSON score array into per-segment beans, and each visibility change is
 * mirrored to the VdsAgent hook right after it is applied.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionResults;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionEnVoiceView implements QuestionView {

    @Override
    public void showFillBlanks(OnlineBaseQuestions baseQuestions, QuestionTextView contentView, String audioPath, View scrollView, ViewGroup questionContentView, View answerSheeView) {
        // This is an unchecked cast, so questionContentView must be a VoiceView. Only the question
        // itself is bound on this path; no student answer or highlight is shown.
        VoiceView enVoiceView = (VoiceView) questionContentView;
        enVoiceView.bindQuestion(baseQuestions);
    }

    @Override
    public void showAnswer(OnlineBaseQuestions baseQuestions, QuestionTextView contentView, String audioPath, View scrollView, ViewGroup questionContentView) {
        /**
         * 展示学生作答视图
         */
        VoiceView enVoiceView = (VoiceView) questionContentView;
        enVoiceView.setShowTitle(true);
        enVoiceView.bindQuestion(baseQuestions);
        // Student audio and highlights need the result bean, so a plain OnlineBaseQuestions shows
        // only the bound question.
        if (baseQuestions instanceof OnlineQuestionResults.StudentQuestionResult) {
            OnlineQuestionResults.StudentQuestionResult result = (OnlineQuestionResults.StudentQuestionResult) baseQuestions;
            new QuestionStatus(result.scoreDetail);
            // Types 51, 52 and 53 are left out of highlighting, so for them only the student audio
            // is added.
            if(51 != baseQuestions.questionType &&
                    52 != baseQuestions.questionType &&
                    53 != baseQuestions.questionType){
                enVoiceView.showHighlight(result.scoreDetail);
            }
            enVoiceView.showStudentAudio(baseQuestions);

        }
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion childQuestion, String audioPath, View contentView, View bottomThree) {

    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo, String audioPath, View contentView, View bottomThree) {
        // bottomThree must contain views with these ids. findViewById returns null for a missing
        // one, and the later calls on it would then throw.
        VoiceView enVoiceView = (VoiceView) bottomThree.findViewById(R.id.ll_en_voice);
        enVoiceView.setShowTitle(true);
        MiniAudioView miniAudioView = (MiniAudioView) bottomThree.findViewById(R.id.miniAudioView);
        TextView tvAudioScore = (TextView) bottomThree.findViewById(R.id.tv_audio_score);
        TextView tv2 = (TextView) bottomThree.findViewById(R.id.tv_2);
        LinearLayout rl_hw_bottom_my_answer = (LinearLayout) bottomThree.findViewById(R.id.rl_hw_bottom_my_answer);
        //练拼读的读模式删掉录音作答页面
        if (51 == detailInfo.questionType ||
                52 == detailInfo.questionType ||
                53 == detailInfo.questionType) {
            rl_hw_bottom_my_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) rl_hw_bottom_my_answer, View.GONE);
        } else {
            rl_hw_bottom_my_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) rl_hw_bottom_my_answer, View.VISIBLE);
        }
        enVoiceView.bindQuestion(detailInfo);
        //展示高亮
        if (50 != detailInfo.questionType &&
                51 != detailInfo.questionType &&
                52 != detailInfo.questionType &&
                53 != detailInfo.questionType) {
            // This is reached for every type except 50 to 53; type 50 gets the whole-text score
            // colouring just below instead.
            enVoiceView.showHighlight(detailInfo.audioScoreDetail);
        }
        //学拼读展示颜色高亮
        if (50 == detailInfo.questionType) {
            enVoiceView.setEnContentColorByScore(detailInfo.score);
        }
        // A non-empty local audioPath is used first; otherwise the remote audioUrl is played.
        if (TextUtils.isEmpty(detailInfo.audioPath)) {
            miniAudioView.setData(detailInfo.audioUrl);
        } else {
            miniAudioView.setData(detailInfo.audioPath);
        }
        // For exam details the answered state depends only on audioUrl, so a local file alone
        // still shows as not answered.
        if (detailInfo instanceof OnlineMultiHomeworkDetailInfo.ExamDetailInfo) {
            if (TextUtils.isEmpty(detailInfo.audioUrl)) {
                miniAudioView.showNotAnswered();
            } else {
                miniAudioView.showAnswered();
            }
        }

        if (detailInfo instanceof OnlineMultiHomeworkDetailInfo.ExamDetailInfo) {
            // INVISIBLE rather than GONE keeps the score labels' space, so the layout does not
            // shift between exam and homework details.
            tvAudioScore.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility((View) tvAudioScore, View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility((View) tv2, View.INVISIBLE);
        } else {
            tvAudioScore.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) tvAudioScore, View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) tv2, View.VISIBLE);
            tvAudioScore.setText(detailInfo.score + "");
            // The threshold is strict: a score of 55 is shown orange, while 56 and above are shown
            // blue.
            if (detailInfo.score < 56) {
                tvAudioScore.setTextColor(QuestionUtil.orangeColor);
            } else {
                tvAudioScore.setTextColor(QuestionUtil.blueColor);
            }
        }

    }

    /**
     * Holds one scored span of the question text as parsed by QuestionStatus. The fields fall back
     * to 0 or an empty string when the JSON key is absent.
     */
    public static class EnScoreBean{
        public int beginIndex;
        public int endIndex;
        public int score;
        public String text;
    }
    public static class QuestionStatus{
        public List<EnScoreBean> scoreBeans = new ArrayList<EnScoreBean>();
        /**
         * Null or empty JSON leaves scoreBeans empty. A JSONException is only printed, and any
         * beans added before it was thrown are kept.
         */
        public QuestionStatus(String scoreJson) {
            if (!TextUtils.isEmpty(scoreJson)) {
                try {
                    JSONArray jsonArray = new JSONArray(scoreJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        EnScoreBean scoreBean = new EnScoreBean();
                        scoreBean.beginIndex = jsonObject.optInt("beginindex");
                        scoreBean.endIndex = jsonObject.optInt("endindex");
                        scoreBean.score = jsonObject.optInt("score");
                        // Segment text is taken from word, then char, then text, using the first
                        // non-empty one. optString gives an empty string for a missing key, so if
                        // all three are absent the text is "".
                        String word = jsonObject.optString("word");
                        if (TextUtils.isEmpty(word)) {
                            word = jsonObject.optString("char");
                        }
                        if (TextUtils.isEmpty(word)) {
                            word = jsonObject.optString("text");
                        }
                        scoreBean.text = word;
                        scoreBeans.add(scoreBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * 0为默认黑色
         */
        public int getScoreColor(int score){
            int color;
            if (score == 0){
                color = Color.parseColor("#262626");
            }else if (score == 1){
                color = Color.parseColor("#00b0ff");
            }else{
                color = Color.parseColor("#fd5464");
            }
            return color;
        }
    }
}
