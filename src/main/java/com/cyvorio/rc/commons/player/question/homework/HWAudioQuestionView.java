/*
 * Renders a homework speaking question together with its recorded audio and score feedback.
 * fillQuestion builds the question body in one of two ways: type 54 questions hold JSON text and
 * audio that parseTextAudio splits and re-wraps as core-text markup, while other types render the
 * question markup with centred blanks, BoxEditParagraphBlock paragraphs and ColorTextBlock text.
 * When fillAnswer is set, it then highlights the spoken answer, loads both audio players and shows
 * either a level-and-accuracy panel or an emotion icon, depending on answerType. setIsExam and
 * setIsFillAnswer only change fields that fillQuestion reads, so they must be called before it.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.widgets.MiniAudioView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;

import org.json.JSONObject;

public class HWAudioQuestionView extends FrameLayout implements IHWQuestionView {
    private View myAnswerView;
    private View chineseAnswerView;
    private QuestionTextView questionView;
    private MiniAudioView audioView;
    private MiniAudioView chineseAudioView;
    private TextView levelView;
    private TextView resultView;
    private ImageView emotionView;

    /**
     * Off by default; when on, fillQuestion overwrites the question's score with its exam score
     * and can hide the accuracy panel.
     */
    private boolean examMode;

    public HWAudioQuestionView( Context context, AttributeSet attrs) {
        super(context,attrs);
        // Inflation and child lookups happen here, so the fields are ready before fillQuestion
        // runs.
        initView();
    }

    boolean fillAnswer = true;

    public void setIsFillAnswer(boolean isFillAnswer) {
        fillAnswer = isFillAnswer;
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    protected void initView(){
        View contentView = View.inflate(getContext(), R.layout.hw_question_audio, null);
        addView(contentView);
        myAnswerView = findViewById(R.id.rl_hw_bottom_my_answer);
        chineseAnswerView = findViewById(R.id.ll_hw_bottom_chinese_answer);
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        audioView = (MiniAudioView)findViewById(R.id.miniAudioView);
        chineseAudioView = (MiniAudioView)findViewById(R.id.ch_miniAudioView);
        levelView = (TextView) findViewById(R.id.tv_level);
        resultView = (TextView) findViewById(R.id.tv_result);
        emotionView = (ImageView) findViewById(R.id.iv_emotion);
    }

    public void setIsExam(boolean isExam){
        examMode = isExam;
    }


    @Override
    public void fillQuestion(View rootView, QuestionInfo questionInfo, String showStatus) {
        try {
            // Type 54 wraps the parsed audio in a left-aligned paragraph with margin 24, followed
            // by the parsed text as a size-30 paragraph; both values are inserted into the markup
            // string as they are.
            if(questionInfo.questionType== 54) {
                KeyValuePair keyValuePair = parseTextAudio(questionInfo);
                String audioBlock = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#" +
                        "#{\"type\":\"audio\",\"src\":\""+keyValuePair.getValue()+"\"}#" +
                        "#{\"type\":\"para_end\"}#";
                String textBlock = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":30,\"align\": \"left\",\"color\":\"#333333\"}#" +
                        keyValuePair.getKey()+"#{\"type\":\"para_end\"}#";
                questionView.getPageBuilder(audioBlock+textBlock).build();
            }else {
                new VoiceQuestionView.QuestionStatus(
                        questionInfo.voiceAnswer, questionInfo.question);
                // This 16dp value is passed as the text size, not used as a margin.
                int topBottomMarginDp = 16;
                int top = Const.DP_1 * topBottomMarginDp;
                final int leftRightMarginDp = 20;
                final int spacing;
                // Line width is the screen width minus 20dp on each side; for example 1080px with
                // a DP_1 of 3 gives 1080 - 120 = 960.
                spacing = getContext().getResources().getDisplayMetrics().widthPixels - Const.DP_1 * leftRightMarginDp * 2;
                questionView.getPageBuilder(questionInfo.question).setTextSize(top).setEditable(false).setBlockMaker(
                        new CoreTextBlockBuilder() {

                            @Override
                            protected <T extends CYBlock> T createBlock(TextEnv env, String type, String data) {
                                // Blank handling matches HWAudioBlockBuilder: a blank alone on its
                                // line at x 0 is centred within the spacing.
                                if ("blank".equals(type)) {
                                    return (T) new BlankBlock(env, data) {
                                        @Override
                                        public void setX(int x) {
                                            // a block on its own line is centred
                                            if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                                x = (getTextEnv().getSpacing() - getWidth()) / 2;
                                            }
                                            super.setX(x);
                                        }
                                    };
                                } else if ("para_begin".equals(type)) {
                                    return (T) new BoxEditParagraphBlock(env, data);
                                }
                                return super.createBlock(env, type, data);
                            }

                            @Override
                            public CYTextBlock createTextBlock(TextEnv env, String data) {
                                // Text runs are drawn by ColorTextBlock instead of the plain
                                // block.
                                return new ColorTextBlock(env, data);
                            }
                        }).setSpacing(spacing).setEditable(true).build();
            }
            // When fillAnswer is false, none of the answer views are touched, so they keep the
            // state from the layout or from a previous fill.
            if (fillAnswer) {
                LogUtil.e("devuser",questionInfo.voiceAnswer);
                // Highlighting has its own catch, so a failure there still lets the audio and
                // score views be filled; answerType 2 is passed as false.
                try {
                    QuestionRenderHelper.highlightText(questionView, questionInfo.questionId, questionInfo.answerType != 2, questionInfo.voiceAnswer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioView.setData(questionInfo.audioUrl);
                chineseAudioView.setData(questionInfo.audioUrl);
                chineseAudioView.refreshBackground();
                // This writes into the caller's QuestionInfo, so the exam score replaces the
                // normal score for every later reader of that object, not only for this view.
                if(examMode){
                    questionInfo.score = questionInfo.examScore;
                }
                // answerType 1 shows the level and accuracy panel; any other value shows the
                // emotion icon chosen from the score.
                if (questionInfo.answerType == 1) {
                    myAnswerView.setVisibility(View.GONE);
                    chineseAnswerView.setVisibility(View.VISIBLE);
                    // In exam mode with no voice result the panel is hidden, but its level and
                    // accuracy text are still set below.
                    if (examMode && TextUtils.isEmpty(questionInfo.voiceResult)) {
                        chineseAnswerView.setVisibility(View.GONE);
                    }

                    levelView.setText(ScoreUtils.getScoreLevelText(questionInfo.score));
                    // The level colour follows isRight, not the score.
                    if (questionInfo.isRight) {
                        levelView.setTextColor(Color.parseColor("#149dfd"));
                    } else {
                        levelView.setTextColor(Color.parseColor("#f93a52"));
                    }
                    resultView.setText(ScoreUtils.getAccuracyDescription(
                            questionInfo.voiceResult));

                } else {

                    myAnswerView.setVisibility(View.VISIBLE);
                    chineseAnswerView.setVisibility(View.GONE);
                    int res = ScoreUtils.getHomeworkVoiceResultIcon(questionInfo.score);
                    emotionView.setImageResource(res);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reads the text and audio fields from the question JSON; org.json's optString gives an empty
     * string for a missing field, and a parse failure is printed and leaves the pair unset.
     */
    private KeyValuePair parseTextAudio(QuestionInfo info) {
        KeyValuePair jsonData = new KeyValuePair();
        try {
            JSONObject jsonObject = new JSONObject(info.question);
            if (jsonObject != null){
                jsonData.setKey( jsonObject.optString("text"));
                jsonData.setValue(jsonObject.optString("audio"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

}
