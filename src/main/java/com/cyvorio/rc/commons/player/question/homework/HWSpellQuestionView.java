/*
 * Shows a read-only spelling or pinyin answer: the score label and color, a player for the
 * recorded answer, and the word and its audio parsed from the question JSON. fillQuestion stores
 * the question and the userName string, then binds the views. A tap on the detail text hands both
 * to the listener given to setOnItemClickListener, which must be set before that tap.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.widgets.SpellAudioView;
import com.cyvorio.rc.commons.widgets.SpellTextView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼音、 单词 标清
 */
public class HWSpellQuestionView extends FrameLayout implements IHWQuestionView {

    /**
     * Null until fillQuestion runs; the detail click passes whatever is stored at that moment.
     */
    private QuestionInfo questionInfo;

    /**
     * 是否已作答
     */
    boolean isFillAnswer = true;

    // 拼音题
    private SpellTextView spellContent;// 内容
    private SpellAudioView spellAudio;// 音频
    private MiniAudioView audioView;
    private TextView detailView;
    private TextView scoreView;// 作答时的分数结果
    /**
     * Holds the userName given to fillQuestion; the detail click sends it as the answer argument.
     */
    private String userAnswer;

    // 点击事件
    private HWAdapterClickListener clickListener;

    public HWSpellQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;

    }

    @Subscribe
    private void initView() {
        View itemView = View.inflate(getContext(), R.layout.hw_question_spell, null);
        addView(itemView);

        spellContent = (SpellTextView) itemView.findViewById(R.id.spell_content);
        spellAudio = (SpellAudioView) itemView.findViewById(R.id.spell_audio);
        audioView = (MiniAudioView) itemView.findViewById(R.id.miniAudioView);
        detailView = (TextView) itemView.findViewById(R.id.word_detail);
        scoreView = (TextView) itemView.findViewById(R.id.answer_score);

        detailView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // There is no null check, so a click before setOnItemClickListener throws.
                clickListener.onItemClick(questionInfo, userAnswer);
            }
        });
    }

    @Override
    public void fillQuestion(View mParent, QuestionInfo questionInfo, String userName) {
        userAnswer = userName;
        this.questionInfo = questionInfo;
        bindQuestion(questionInfo);
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {
        clickListener = listener;
    }


    private void bindQuestion(QuestionInfo questionInfo) {
        //分数以及对应颜色
        scoreView.setText(ScoreUtils.getScoreLevelLabel(questionInfo.score));
        scoreView.setTextColor(ScoreUtils.getScoreColor(questionInfo.score));

        // The score and the recorded answer are set before parsing, so they still show when the
        // question string is not valid JSON.
        audioView.setData(questionInfo.currentAnswerText);

        try {
            JSONObject json = new JSONObject(questionInfo.question);
            //题目
            String content = json.optString("content");
            // optString gives an empty string for a missing key, so a question without content
            // shows no text rather than failing.
            spellContent.setText(json.optString("content"));
            //设置声音
            spellAudio.setAudio(json.optString("audio"), false);
            //内容不少于5个字符时字号设为16dp
            if (!TextUtils.isEmpty(content) && content.length() >= 5) {
                // E.g. a five-letter word is raised to 16dp; shorter content keeps the size the
                // view already has, since this method never sets it back.
                spellContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            }
            spellAudio.setAnimation(R.drawable.icon_voice_spell_play_anim_s, R.drawable.icon_spell_voice_small_3);
        } catch (JSONException e) {
            // A parse failure is only logged; content, audio and animation keep their earlier
            // state.
            e.printStackTrace();
        }
    }

}
