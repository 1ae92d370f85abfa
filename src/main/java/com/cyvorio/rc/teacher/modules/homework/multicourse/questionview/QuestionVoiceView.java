/*
 * Displays voice questions of types 43, 54 and 49, plus other types whose stored content is shown
 * as is, in a teacher's homework screens. For the three voice types, the JSON in `content` is
 * rewritten into the renderer's `#{...}#` markup: an audio paragraph followed by the text. That
 * markup is handed to a `QuestionTextView` page builder. The four entry points differ in page key,
 * text size and block maker. The two detail bindings also fill an audio player, a colored score
 * and, for multi-homework, an evaluation line built by the static helpers. No state is kept
 * between calls.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.utils.BoxBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.ColorTextBlock;
import com.cyvorio.rc.teacher.modules.utils.QuestionRenderHelper;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音类题目的展示；题型 43、54、49 的内容需从 JSON 中拼出音频段落与文本段落
 */
public class QuestionVoiceView implements QuestionView {

    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView questionTextView, String questionId, View context,
                               ViewGroup attachmentView, View questionAttachMentViewHolderView) {
        // Only the three voice types are converted; every other type renders its stored content
        // unchanged. A builder that hits a JSONException returns "", so the page renders empty
        // rather than showing raw JSON.
        String content = question.content;
        if (question.type == 43) {
            content = buildChineseReadHtml(question);
        } else if(question.type ==54){
            content = buildChineseAudioText(question);
        }else if(question.type ==49){
            content = buildAudioAndTextHtml(question);
        }


        // The page is keyed by the bare questionId, while showAnswer uses "answer-" and
        // bindChildrenQuestion uses "detail-" prefixes, so the three pages built for one question
        // never share a key.
        questionTextView
                .getPageBuilder(context, questionId, content)
                .setEditable(false)
                .setBlockMaker(new BoxBlockBuilder() {

                       @Override
                       public CYTextBlock createTextBlock(TextEnv env, String text) {
                           CYTextBlock textBlock = new CYTextBlock(env, text) {
                               @Override
                               protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
                                super.drawText(canvas, text, x, y, paint);
                               }
                           };
                           return textBlock;
                       }
                }).setTextSize(16 * Const.DP_UNIT)
                .build();



    }

    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView questionTextView, String questionId, View context, ViewGroup attachmentView) {
        String content = question.content;
        if (question.type == 43) {
            content = buildChineseReadHtml(question);
        } else if(question.type == 54){
            content=buildChineseAudioText(question);
        }else if(question.type ==49){
            content = buildAudioAndTextHtml(question);
        }

        // Unlike showFillBlanks, this sets no block maker and uses a 15 DP text size instead of
        // 16.
        questionTextView
                .getPageBuilder(context, "answer-" + questionId, content)
                .setEditable(false)
                .setTextSize(15 * Const.DP_UNIT)
                .build();
    }

    @Override
    public void bindMultiHomeworkDetail(final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionInfo, String questionId, View context, View attachmentView) {
        // findViewById returns null for an id absent from attachmentView; the resulting
        // NullPointerException is swallowed by the catch below.
        QuestionTextView ctvContent = (QuestionTextView) attachmentView.findViewById(R.id.question_content);
        MiniAudioView miniAudioView = (MiniAudioView) attachmentView.findViewById(R.id.ch_miniAudioView);
        TextView tvRight = (TextView) attachmentView.findViewById(R.id.tv_level);
        TextView tvResult = (TextView)attachmentView.findViewById(R.id.tv_result);
        // The single catch covers every step, so a failure partway through leaves the audio view,
        // score and result line untouched from any earlier binding.
        try {
            String content = questionInfo.content;
            if (questionInfo.type == 43) {
                content = buildChineseReadHtml((OnlineBaseQuestions)questionInfo);
            } else if(questionInfo.type == 54){
                content=buildChineseAudioText(questionInfo);
            }else if(questionInfo.type ==49){
                content = buildAudioAndTextHtml(questionInfo);
            }
            // This uses the one-argument getPageBuilder with no context or key, and ColorTextBlock
            // for text blocks.
            ctvContent.getPageBuilder(content)
                    .setEditable(false)
                    .setBlockMaker(new BoxBlockBuilder() {

                        @Override
                        public CYTextBlock createTextBlock(TextEnv env, String text) {
                            ColorTextBlock textBlock = new ColorTextBlock(env, text);
                            return textBlock;
                        }
                    })
                    .setTextSize(16 * Const.DP_UNIT)
                    .build();
            // Answer marks are drawn onto ctvContent after build(). The third argument is false
            // only when subjectType is "2".
            QuestionRenderHelper.highlightText(ctvContent, content, !TextUtils.equals("2", questionInfo.subjectType), questionInfo.showFlag);

            // Types 43 and 49 take their audio from getAudioSource, which uses audioUrl or else
            // fallbackAudio when audioUrl is empty; every other type passes audioUrl as it is.
            miniAudioView.bind((questionInfo.type == 43 || questionInfo.type == 49)?getAudioSource(questionInfo):questionInfo.audioUrl, questionInfo.score);
            tvRight.setText(questionInfo.score+"");
            // The color follows isCorrect, not the score value; bindChildrenQuestion instead
            // colors by a score threshold.
            if (questionInfo.isCorrect) {
                tvRight.setTextColor(Color.parseColor("#149dfd"));
            } else {
                tvRight.setTextColor(Color.parseColor("#f93a52"));
            }
            // A null or empty resultText hides the line; otherwise the comma-separated levels are
            // turned into text. Each visibility change is reported to VdsAgent right after it is
            // applied.
            if(TextUtils.isEmpty(questionInfo.resultText)){
                tvResult.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvResult, View.GONE);
            }else{
                tvResult.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvResult, View.VISIBLE);
                tvResult.setText(buildEvaluationText(questionInfo.resultText));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindChildrenQuestion(final ProblemSolvingBeans.FbChildrenQuestion questionInfo, String questionId, View context, View attachmentView) {
        QuestionTextView ctvContent = (QuestionTextView) attachmentView.findViewById(R.id.question_content);
        MiniAudioView miniAudioView = (MiniAudioView) attachmentView.findViewById(R.id.miniAudioView);
        TextView tvRight = (TextView) attachmentView.findViewById(R.id.tv_audio_score);

        try {
            // Child questions render their raw content with no type-based conversion, under a
            // "detail-" key.
            ctvContent.getPageBuilder(context, "detail-" + questionId, questionInfo.content).setEditable(false).setBlockMaker(new BoxBlockBuilder() {
                        @Override
                        public CYTextBlock createTextBlock(TextEnv env, String text) {
                            CYTextBlock textBlock = new CYTextBlock(env, text) {
                                @Override
                                protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
                                    super.drawText(canvas, text, x, y, paint);

                                }

                            };
                            return textBlock;
                        }
                    }).setTextSize(16 * Const.DP_UNIT)
                    .build();
            miniAudioView.setData(questionInfo.audioUrl);
            tvRight.setText(questionInfo.score + "");
            // With a threshold of 60, a score of 59 shows orange and a score of 60 shows blue.
            if (questionInfo.score < 60) {
                tvRight.setTextColor(QuestionUtil.orangeColor);
            } else {
                tvRight.setTextColor(QuestionUtil.blueColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class QuestionStatus {

    }

    /**
     * The result maps three comma-separated numbers to labels; for example, "85,60,40" gives
     * 准确度优秀，完整度良好，流利度较低.
     */
    public static  String buildEvaluationText(String resultText){
        if(TextUtils.isEmpty(resultText)){
            return "准确度较低，完整度较低，流利度较低";
        }
        String[] results =resultText.split(",");
        // String.split drops trailing empty parts, so "80,70," yields two parts and falls to the
        // default, as does any count other than three.
        if(results!=null&&results.length==3){
          return new StringBuffer().append("准确度").append(getScoreLevel(results[0])).append("，")
                    .append("完整度").append(getScoreLevel(results[1])).append("，")
                    .append("流利度").append(getScoreLevel(results[2])).toString();
        }
        return "准确度较低，完整度较低，流利度较低";
    }


    private static String getScoreLevel(String score){
        // Double.parseDouble throws NumberFormatException on a part that is not a number after
        // trimming; the only caller, bindMultiHomeworkDetail, swallows it in its catch, so tvResult
        // is left visible with its old text.
        double scoreNum = Double.parseDouble(score.trim());
       // Boundaries are exclusive at the low end of each band: 80 and 79.5 give 优秀, 79 and 57 give
       // 良好, and 56 or below gives 较低.
       if(scoreNum > 79){
           return "优秀";
       }else if(scoreNum > 56 && scoreNum <= 79){
           return "良好";
       }

       return "较低";
    }


    /**
     * Expects content like {"chinese_read":{"verses":...}}. Verses may be an array, whose first
     * element is used, or a single object. Either way the result is an audio paragraph followed by
     * a chinetext paragraph, size 34 and color #333333, holding the text.
     */
    private String buildChineseReadHtml(OnlineBaseQuestions question) {
        String articleHtmlStr="";
        String audioHtmlStr="";
        if (question.type == 43) {
            try {
                JSONObject jsonObject = new JSONObject(question.content);
                JSONObject chinese_read=jsonObject.getJSONObject("chinese_read");

                //verses 可能是 JSONArray，也可能是 JSONObject
                JSONArray verses = chinese_read.optJSONArray("verses");
                String content="";
                String currentAudioFile="";
                // An empty verses array matches neither branch and ends at return "".
                if(verses!=null&&verses.length()!=0){
                    // Only the first verse is used; later array elements are ignored.
                    content = verses.optJSONObject(0).optString("text");
                    currentAudioFile = verses.optJSONObject(0).optString("audio");

                    // The audio path is spliced into the directive string unchanged; an empty
                    // "audio" value yields an empty src.
                    audioHtmlStr= "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\"," +
                            "\"align\":\"left\",\"margin\":24}##{\"type\":\"audio\","
                            + "\"src\":\""+currentAudioFile+"\"}##{\"type\":\"para_end\"}#";

                    articleHtmlStr = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":34,\"align\": \"left\",\"color\":\"#333333\"}#"
                            + content + "#{\"type\":\"para_end\"}#";

                    return audioHtmlStr+articleHtmlStr;
                }else if(verses==null){
                    // If "verses" is missing altogether, getJSONObject throws a JSONException,
                    // which is caught below and leaves the result empty. The same holds when
                    // "chinese_read" is missing.
                    JSONObject verses2 = chinese_read.getJSONObject("verses");
                    content = verses2.optString("text");
                    currentAudioFile = verses2.optString("audio");
                    audioHtmlStr = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\"," +
                            "\"align\":\"left\",\"margin\":24}##{\"type\":\"audio\","
                            + "\"src\":\""+currentAudioFile+"\"}##{\"type\":\"para_end\"}#";



                    articleHtmlStr = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":34,\"align\": \"left\",\"color\":\"#333333\"}#"
                            + content + "#{\"type\":\"para_end\"}#";

                    return  audioHtmlStr+articleHtmlStr;

                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * For type 54, content is a flat {"text","audio"} object. The text is appended bare after the
     * audio paragraph, so it keeps whatever markup it carries, with no chinetext styling.
     */
    private String buildChineseAudioText(OnlineBaseQuestions question) {
        String answerContent = "";
        String content = "";
        String currentAudioFile2= "";
        if (question.type == 54) {
            try {
                // optString turns missing keys into "", so only content that is not a JSON object
                // throws. It does so before content is assigned, leaving the result "".
                JSONObject jsonObject = new JSONObject(question.content);
                answerContent = jsonObject.optString("text");
                currentAudioFile2 = jsonObject.optString("audio");
                content = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\"," +
                        "\"align\":\"left\",\"margin\":24}##{\"type\":\"audio\","
                        + "\"src\":\""+currentAudioFile2+"\"}##{\"type\":\"para_end\"}#";//音频
                content += answerContent;//文本

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return content;
        }
        return  "";
    }

    private String  buildAudioAndTextHtml(OnlineBaseQuestions question){

        String answerContent = "";
        String articleContent = "";
        String content = "";
        String currentAudioFile2= "";
        // This takes the same flat {"text","audio"} input as type 54, but wraps the text in the
        // same chinetext paragraph used for type 43.
        if (question.type == 49) {
            try {
                JSONObject jsonObject = new JSONObject(question.content);
                answerContent = jsonObject.optString("text");
                currentAudioFile2 = jsonObject.optString("audio");
                content = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\"," +
                        "\"align\":\"left\",\"margin\":24}##{\"type\":\"audio\","
                        + "\"src\":\""+currentAudioFile2+"\"}##{\"type\":\"para_end\"}#";

                articleContent = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":34,\"align\": \"left\",\"color\":\"#333333\"}#"
                        + answerContent + "#{\"type\":\"para_end\"}#";

                content += articleContent;//文本

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return content;
        }
        return "";
    }

    /**
     * audioUrl wins when non-empty. Other types get "", though the only caller already restricts
     * this to types 43 and 49.
     */
    private  String getAudioSource(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionInfo){
        if(questionInfo.type==43 || questionInfo.type == 49){
            if(TextUtils.isEmpty(questionInfo.audioUrl)){
                return questionInfo.fallbackAudio;
            }else{
                return questionInfo.audioUrl;
            }
        }
       return "";
    }


}
