/*
 * Renders the summary of a pair-connecting question: the question text, the student's connected
 * answer in blue or red, the choice tags, and a bottom section with the first attempt and the
 * right answer. The constructors inflate the layout and look up the child views once, and
 * fillQuestion then drives all display from one QuestionInfo. fillAnswer must be set before
 * fillQuestion, because when it is false only the question text is drawn. Each answer is shown by
 * filling the first answer entry's pairContent into the blank of shortQuestion.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.tag.TagGroupView;
import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.util.ArrayList;

/**
 * Description:连连看 题目作答小结
 */
public class HWConnectWordQuestionView extends FrameLayout implements IHWQuestionView{
    private  com.cyvorio.base.coretext.QuestionTextView questionText;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private com.cyvorio.base.coretext.QuestionTextView firstAnswerView;
    private com.cyvorio.base.coretext.QuestionTextView rightAnswerView;
    //学生作答
    private com.cyvorio.base.coretext.QuestionTextView myAnswerView;

    //分析
    private HWQuestionAnalysisView analysisView;
    private TextView choiceDescView;
    private TagGroupView tagGroup;
    private TagListView tagList;
    /**
     * ARGB colours. Blue is used for a correct student answer and for the right-answer row; red is
     * used for a wrong student answer and always for the first-attempt row.
     */
    private int correctColor = 0xff44cdfc;
    private int wrongColor = 0xffff6666;
    /**
     * Defaults to true, so a caller that never calls setIsFillAnswer gets the full answer display.
     */
    boolean fillAnswer = true;

    public HWConnectWordQuestionView(Context context) {
        super(context);
        initViews();

    }

    public HWConnectWordQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.fillAnswer = isFillAnswer;
    }

    protected void initViews() {
        // The layout is inflated without a root and then added, so its root becomes a child of
        // this FrameLayout. The findViewById calls below depend on this running first.
        addView(View.inflate(getContext(), R.layout.hw_question_connect_word, null));
        questionText = (com.cyvorio.base.coretext.QuestionTextView) findViewById(R.id.question_content);
        myAnswerView = (com.cyvorio.base.coretext.QuestionTextView) findViewById(R.id.tv_my_answer);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (com.cyvorio.base.coretext.QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (com.cyvorio.base.coretext.QuestionTextView) findViewById(R.id.tv_right_answer);
        choiceDescView = (TextView) findViewById(R.id.tv_choice_desc);
        tagGroup = (TagGroupView) findViewById(R.id.tagGroupView);
        tagList = (TagListView) findViewById(R.id.tagListView);
        analysisView = (HWQuestionAnalysisView) findViewById(R.id.ll_hw_bottom_analysis);
    }

    @Override
    public void fillQuestion(View parent, QuestionInfo questionInfo, String prefix) {
        try {
            // The question is always drawn at 16dp under the caller's prefix, whatever fillAnswer
            // says. Everything else below runs only when fillAnswer is true.
            questionText.a(parent, prefix);
            questionText.getPageBuilder(parent, prefix, questionInfo.question).setTextSize(16 * Const.DP_1).build();

            if (fillAnswer) {
                // With no redo the student's answer is the original one; after a redo it is the
                // current one. Only the first entry is used; with no answer the short question is
                // shown unfilled. "|" in the pair content is shown
                // as a space.
                String myAnswer = questionInfo.redoTimes <= 0
                        ? (questionInfo.originAnswers == null || questionInfo.originAnswers.isEmpty()
                        ? questionInfo.shortQuestion
                        : QuestionTextUtils.fillBlank(questionInfo.shortQuestion, questionInfo.originAnswers.get(0).blankId + "",
                        questionInfo.originAnswers.get(0).pairContent.replace("|", " ")))
                        : (questionInfo.currentAnswers == null || questionInfo.currentAnswers.isEmpty()
                        ? questionInfo.shortQuestion
                        : QuestionTextUtils.fillBlank(questionInfo.shortQuestion, questionInfo.currentAnswers.get(0).blankId + "",
                        questionInfo.currentAnswers.get(0).pairContent.replace("|", " ")));
                // The answer view is keyed with "connect-" + prefix, and the bottom rows use
                // "first-" and "right-" variants, so each view in the same parent gets its own
                // key. Its text is blue when isRight and red otherwise.
                myAnswerView.a(parent, "connect-" + prefix);
                TextEnv env = myAnswerView.getPageBuilder(parent, "connect-" + prefix, myAnswer);
                if(questionInfo.isRight){
                    env.setTextColor(correctColor);
                }else{
                    env.setTextColor(wrongColor);
                }
                env.build();
                // Type 74 shows the choices in tagList after passing each content through
                // StringUtils.formatText; every other type shows the raw contents in tagGroup. In
                // both branches, a null or empty choice list hides the choice description and the
                // tag view.
                if (questionInfo.questionType == 74) {
                    tagList.setVisibility(View.VISIBLE);
                    tagGroup.setVisibility(View.GONE);
                    if (questionInfo.choices != null && questionInfo.choices.size() > 0) {
                        choiceDescView.setVisibility(View.VISIBLE);
                        tagList.setVisibility(View.VISIBLE);
                        int length = questionInfo.choices.size();
                        ArrayList<String> choiceList = new ArrayList<String>();
                        for (int i = 0; i < length; i++) {
                            String choiceItem = questionInfo.choices.get(i).content;
                            choiceItem = StringUtils.formatText(choiceItem);
                            choiceList.add(choiceItem);
                        }
                        tagList.setBuildTags(choiceList);
                    } else {
                        choiceDescView.setVisibility(View.GONE);
                        tagList.setVisibility(View.GONE);
                    }
                } else {
                    tagGroup.setVisibility(View.VISIBLE);
                    tagList.setVisibility(View.GONE);
                    if (questionInfo.choices != null && questionInfo.choices.size() > 0) {
                        choiceDescView.setVisibility(View.VISIBLE);
                        tagGroup.setVisibility(View.VISIBLE);
                        int length = questionInfo.choices.size();
                        String[] tags = new String[length];
                        for (int i = 0; i < length; i++) {
                            tags[i] = questionInfo.choices.get(i).content;
                        }
                        tagGroup.setTags(tags);
                    } else {
                        choiceDescView.setVisibility(View.GONE);
                        tagGroup.setVisibility(View.GONE);
                    }
                }

                // All three bottom areas are reset first, so a view filled before keeps no rows
                // from its last question. The checks below then reopen only what applies.
                bottomLayout.setVisibility(VISIBLE);
                rightAnswerLayout.setVisibility(GONE);
                firstAnswerLayout.setVisibility(GONE);
                // Example: redoTimes 1 with isFlagged false shows the bottom section with only the
                // first-answer row. redoTimes 0 with isFlagged true shows only the right-answer
                // row and the analysis. redoTimes 0 with isFlagged false hides the whole section.
                if (questionInfo.redoTimes > 0 || questionInfo.isFlagged) {
                    bottomLayout.setVisibility(VISIBLE);
                    if (questionInfo.redoTimes > 0) {
                        firstAnswerLayout.setVisibility(VISIBLE);
                        // Skipped when originAnswers is null or empty.
                        if (questionInfo.originAnswers != null && !questionInfo.originAnswers.isEmpty()) {
                            String answer = QuestionTextUtils.fillBlank(questionInfo.shortQuestion, questionInfo.originAnswers.get(0).blankId + "",
                                    questionInfo.originAnswers.get(0).pairContent.replace("|", " "));
                            // The first attempt is drawn at 13dp and always in red, whatever
                            // isRight says.
                            firstAnswerView.getPageBuilder(parent, "first-" + prefix, answer).setTextSize(13 * Const.DP_1).setTextColor(wrongColor).build();
                        }
                    } else {
                        firstAnswerLayout.setVisibility(GONE);
                    }

                    if (questionInfo.isFlagged) {
                        rightAnswerLayout.setVisibility(VISIBLE);
                        // Only the first right-answer entry is filled in. The analysis text is set
                        // whenever the question is flagged, even if rightAnswers is null.
                        if (questionInfo.rightAnswers != null) {
                            String answer = QuestionTextUtils.fillBlank(questionInfo.shortQuestion, questionInfo.rightAnswers.get(0).blankId + "",
                                    questionInfo.rightAnswers.get(0).pairContent.replace("|", " "));
                            rightAnswerView.getPageBuilder(parent, "right-" + prefix, answer).setTextSize(13 * Const.DP_1).setTextColor(correctColor).build();
                        }

                        analysisView.setAnalysisText(questionInfo.answerExplain);
                    } else {
                        rightAnswerLayout.setVisibility(GONE);
                    }
                } else {
                    bottomLayout.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, so a failure partway leaves the views changed before
            // it as they are and the later ones untouched.
            e.printStackTrace();
        }
    }


    public void setOnItemClickListener(HWAdapterClickListener l) {

    }
}
