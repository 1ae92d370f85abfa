/*
 * Renders new-word reading questions: an audio clip, the word text and the bracket text, with
 * student results coloured by score. showFillBlanks writes all three as #{...}# tag segments into
 * one read-only QuestionTextView page. The two bind methods put only the audio tag in that page
 * and show the word and bracket text in plain TextViews. The bind methods colour the word and
 * score label by the overall score, colour each syllable of the bracket text by its own score, and
 * pass the student's recording to MiniAudioView. showAnswer hands student results to the container
 * cast to VoiceView.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionResults;
import com.cyvorio.rc.teacher.modules.beans.PreviewNewWordInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.utils.BoxBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.VowelUtils;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

public class QuestionNewWordView implements QuestionView {

    @Override
    public void showFillBlanks(OnlineBaseQuestions mJBQuestions, QuestionTextView questionContent, String bookEntity, View baseLayout, ViewGroup containers, View rootView) {
        PreviewNewWordInfo mWordInfo = new PreviewNewWordInfo();
        mWordInfo.parseJson(mJBQuestions.questionContent);
        StringBuffer buffer = new StringBuffer();
        // Each paragraph opens with para_begin and closes with para_end, and the audio tag sits
        // inside the first paragraph.
        buffer.append("#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#");
        buffer.append("#{\"type\":\"audio\",\"src\":\"");
        // audioUrl, firstLetter and bracketText are inserted without escaping; a quote or # in them would
        // break the surrounding tag markup.
        buffer.append(mWordInfo.audioUrl);
        buffer.append("\"}#");
        buffer.append("#{\"type\":\"para_end\"}#");
        // The word is drawn at size 34 in dark grey, and the bracket text below it at size 24 in a
        // lighter grey.
        buffer.append("#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":34,\"align\": \"left\",\"color\":\"#333333\"}#");
        buffer.append(mWordInfo.firstLetter);
        buffer.append("#{\"type\":\"para_end\"}#");
        buffer.append("#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":24,\"align\": \"left\",\"color\":\"#9d9ea1\"}#");
        buffer.append(mWordInfo.bracketText);
        buffer.append("#{\"type\":\"para_end\"}#");
        // The block maker supplies CYTextBlock instances whose drawText draws just as the base
        // class does.
        questionContent.getPageBuilder(baseLayout, bookEntity, buffer.toString()).setEditable(false).setBlockMaker(new BoxBlockBuilder() {
            @Override
            public CYTextBlock buildTextBlock(TextEnv textEnv, String s) {
                return new CYTextBlock(textEnv, s) {
                    @Override
                    protected void drawText(Canvas canvas, String output, float x,
                                            float y, Paint paint) {
                        super.drawText(canvas, output, x, y, paint);
                    }
                };
            }
        }).build();
    }

    @Override
    public void showAnswer(OnlineBaseQuestions mJBQuestions, QuestionTextView questionContent, String bookEntity, View baseLayout, ViewGroup containers) {
        // The cast happens before the type check, so containers must be a VoiceView on every call.
        // Only StudentQuestionResult data is then passed on.
        final VoiceView voiceView = (VoiceView) containers;
        if (mJBQuestions instanceof OnlineQuestionResults.StudentQuestionResult) {
            voiceView.showStudentAnswer(mJBQuestions);
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo fbHomeWorkQuestionInfoSub, String bookEntity, View baseLayout, View containers) {
        QuestionTextView questionContent = (QuestionTextView) containers.findViewById(R.id.question_content);
        MiniAudioView miniAudioView = (MiniAudioView) containers.findViewById(R.id.miniAudioView);
        TextView word_spell = (TextView) containers.findViewById(R.id.word_spell);
        TextView word_content = (TextView) containers.findViewById(R.id.word_content);
        TextView tv_audio_score = (TextView) containers.findViewById(R.id.tv_audio_score);
        PreviewNewWordInfo mWordInfo = new PreviewNewWordInfo();
        mWordInfo.parseJson(fbHomeWorkQuestionInfoSub.questionContent);
        // fillResult copies the student's result onto mWordInfo, which supplies the score,
        // syllable scores and recording used below.
        mWordInfo.fillResult(fbHomeWorkQuestionInfoSub);

        StringBuffer buffer = new StringBuffer();
        buffer.append("#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#");
        buffer.append("#{\"type\":\"audio\",\"src\":\"");
        buffer.append(mWordInfo.audioUrl);
        buffer.append("\"}#");
        buffer.append("#{\"type\":\"para_end\"}#");

        // Only the audio paragraph goes into the page, while the word and bracket text are set on
        // separate views.
        questionContent.getPageBuilder(baseLayout, bookEntity, buffer.toString()).build();
        word_content.setText(mWordInfo.firstLetter);
        word_content.setTextColor(getColorForScore(mWordInfo.score));
        tv_audio_score.setText(getScoreLabel(mWordInfo.score));
        tv_audio_score.setTextColor(getColorForScore(mWordInfo.score));
        if (mWordInfo.syllableScores != null) {
            SpannableString ss = new SpannableString(mWordInfo.bracketText);
            // Offsets are searched in a tone-free copy but applied to the original text. The spans
            // line up only while removeToneMarks keeps each character at the same position.
            String str = VowelUtils.getInstance().removeToneMarks(mWordInfo.bracketText);
            int from = 0;
            for (int index = 0; index < mWordInfo.syllableScores.size(); index++) {
                KeyValuePair keyValuePair =  mWordInfo.syllableScores.get(index);
                String string = keyValuePair.getKey();
                // Each value must be an integer string, or parseInt throws.
                int sc = Integer.parseInt(keyValuePair.getValue());
                // Example: syllables ni=90 and hao=40 in "ni hao" find ni at 0 and colour 0..2
                // blue, then move from to 2. Next they find hao at 3 and colour 3..6 red. A
                // syllable that is not found is skipped, and from stays where it was.
                int start = str.indexOf(string, from);
                if (start >= 0) {
                    // Each syllable is searched after the previous match, so a syllable repeated
                    // within the word colours each occurrence with its own score.
                    ss.setSpan(new ForegroundColorSpan(getColorForScore(sc)), start, start + string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    from = start + string.length();
                }
            }
            word_spell.setText(ss);
        } else {
            word_spell.setText(mWordInfo.bracketText);
        }
        miniAudioView.setData(mWordInfo.userAudio);
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion mChildrenQuestion, String bookEntity, View baseLayout, View containers) {
        QuestionTextView questionContent = (QuestionTextView) containers.findViewById(R.id.question_content);
        MiniAudioView miniAudioView = (MiniAudioView) containers.findViewById(R.id.miniAudioView);
        TextView word_spell = (TextView) containers.findViewById(R.id.word_spell);
        TextView word_content = (TextView) containers.findViewById(R.id.word_content);
        TextView tv_audio_score = (TextView) containers.findViewById(R.id.tv_audio_score);
        PreviewNewWordInfo mWordInfo = new PreviewNewWordInfo();
        // There is no fillResult step here, so score, syllableScores and userAudio hold only what
        // parseJson set from questionContent.
        mWordInfo.parseJson(mChildrenQuestion.questionContent);

        StringBuffer buffer = new StringBuffer();
        buffer.append("#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#");
        buffer.append("#{\"type\":\"audio\",\"src\":\"");
        buffer.append(mWordInfo.audioUrl);
        buffer.append("\"}#");
        buffer.append("#{\"type\":\"para_end\"}#");

        questionContent.getPageBuilder(baseLayout, bookEntity, buffer.toString()).build();
        word_content.setText(mWordInfo.firstLetter);
        word_content.setTextColor(getColorForScore(mWordInfo.score));
        tv_audio_score.setText(getScoreLabel(mWordInfo.score));
        tv_audio_score.setTextColor(getColorForScore(mWordInfo.score));
        if (mWordInfo.syllableScores != null) {
            SpannableString ss = new SpannableString(mWordInfo.bracketText);
            String str = VowelUtils.getInstance().removeToneMarks(mWordInfo.bracketText);
            int from = 0;
            for (int index = 0; index < mWordInfo.syllableScores.size(); index++) {
                KeyValuePair keyValuePair =  mWordInfo.syllableScores.get(index);
                String string = keyValuePair.getKey();
                int sc = Integer.parseInt(keyValuePair.getValue());
                int start = str.indexOf(string, from);
                if (start >= 0) {
                    ss.setSpan(new ForegroundColorSpan(getColorForScore(sc)), start, start + string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    from = start + string.length();
                }
            }
            word_spell.setText(ss);
        } else {
            word_spell.setText(mWordInfo.bracketText);
        }
        miniAudioView.setData(mWordInfo.userAudio);
    }

    /**
     * The thresholds are exclusive: 81 and above is blue, 54 and below is red, and 55 through 80
     * is near-black. For example, 80 gives near-black and 81 gives blue.
     */
    public int getColorForScore(int score) {
        if (score > 80) {
            return Color.parseColor("#00b0ff");
        } else if (score < 55) {
            return Color.parseColor("#fd5464");
        } else {
            return Color.parseColor("#262626");
        }
    }

    /**
     * There are four bands from the top: above 90, 81 to 90, 56 to 80, and everything else,
     * including 55 and negative scores. For example, 85 gives the second label and 55 gives the
     * last.
     */
    public static String getScoreLabel(int score) {
        String level;
        if (score > 90) {
            level = "优秀";
        } else if (score > 80 && score <= 90) {
            level = "良好";
        } else if (score > 55 && score <= 80) {
            level = "达标";
        } else {
            level = "未达标";
        }
        return level;
    }
}
