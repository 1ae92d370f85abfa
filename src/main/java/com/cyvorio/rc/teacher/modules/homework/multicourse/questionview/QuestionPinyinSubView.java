/*
 * Shows pinyin sub-questions whose questionContent is a JSON object carrying content text and an
 * audio source. The preview path writes the text and audio into spell views found in the container
 * and shrinks long text. The multi-homework detail path also shows the student's score label and
 * colour from ScoreUtils, and plays the student's recording in MiniAudioView.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.widgets.SpellAudioView;
import com.cyvorio.rc.commons.widgets.SpellTextView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPinyinSubView implements QuestionView {

    @Override
    public void showFillBlanks(OnlineBaseQuestions mJBQuestions, QuestionTextView questionContent, String bookEntity, View baseLayout, ViewGroup containers, View rootView) {
        // The view with id question_content must be a SpellTextView here, and the passed
        // questionContent parameter is not used.
        SpellTextView tv_pinyin_sub_text = (SpellTextView) containers.findViewById(R.id.question_content);
        SpellAudioView tv_pinyin_sub_audio = (SpellAudioView) containers.findViewById(R.id.tv_pinyin_sub_audio);
        try {
            JSONObject jsonObject = new JSONObject(mJBQuestions.questionContent);

            if (jsonObject != null) {
                String content = jsonObject.optString("content");
                tv_pinyin_sub_text.setText(content);
                // Text longer than 8 characters drops to 12dip, while shorter text keeps the
                // layout's size.
                if (content.length() > 8) {
                    tv_pinyin_sub_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                }
                tv_pinyin_sub_audio.setAudio(jsonObject.optString("audio"), false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showAnswer(OnlineBaseQuestions mJBQuestions, QuestionTextView questionContent, String bookEntity, View baseLayout, ViewGroup containers) {

    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo fbHomeWorkQuestionInfoSub, String bookEntity, View baseLayout, View containers) {
        SpellTextView spell_content = (SpellTextView) containers.findViewById(R.id.spell_content);
        SpellAudioView spell_audio = (SpellAudioView) containers.findViewById(R.id.spell_audio);
        MiniAudioView miniAudioView = (MiniAudioView) containers.findViewById(R.id.miniAudioView);
        TextView word_detail = (TextView) containers.findViewById(R.id.word_detail);
        TextView tv_audio_score = (TextView) containers.findViewById(R.id.tv_audio_score);
        // The score and recording are set before the JSON parse, so they still appear when
        // questionContent fails to parse.
        tv_audio_score.setText(ScoreUtils.getScoreLevelLabel(fbHomeWorkQuestionInfoSub.score));
        tv_audio_score.setTextColor(ScoreUtils.getScoreColor(fbHomeWorkQuestionInfoSub.score));
        // firstAnswer is handed to MiniAudioView as the student's recording.
        miniAudioView.setData(fbHomeWorkQuestionInfoSub.firstAnswer);
        try {
            JSONObject jsonObject = new JSONObject(fbHomeWorkQuestionInfoSub.questionContent);
            spell_content.setText(jsonObject.optString("content"));
            String text = jsonObject.optString("content");
            // Here the threshold is 5 or more characters and the reduced size is 16dip, unlike the
            // preview's 8 characters and 12dip.
            if (!TextUtils.isEmpty(text) && text.length() >= 5) {
                spell_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f);
            }
            spell_audio.setAudio(jsonObject.optString("audio"), false);
            // Sets the two small drawables that the spell audio button uses.
            spell_audio.setAnimation(R.drawable.icon_voice_spell_play_anim_s,R.drawable.icon_spell_voice_small_3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion mChildrenQuestion, String bookEntity, View baseLayout, View containers) {

    }



}
