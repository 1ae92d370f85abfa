/*
 * Shows an English cloze question where the blanks are filled with sentences: a passage that can
 * be collapsed or expanded, the lettered sentence choices below it, and the right answers when the
 * student was wrong. fillQuestion renders the passage through QuestionTextView's TextEnv.
 * bindBlanks then puts one coloured EditableValue per blank into that env, built by
 * createBlankValue. It then lays out the choices, reusing child TextViews across fills. isExpanded
 * survives refills, and updateExpandState reapplies it to the passage container.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.utils.QuestionUtil;
import com.cyvorio.rc.commons.widgets.ScaleTextView;

import java.util.List;

/**
 * 英语完型-选择句子填空
 */
public class HWEnSelectSentenceBlankQuestionView extends LinearLayout implements IHWQuestionView {

    private View rootView;
    private QuestionTextView titleView;
    private ScaleTextView readMoreView;
    private TextView rightAnswerView;
    float textSize;
    private LinearLayout contentLayout, itemsLayout;
    private View rightLayout;
    private TextView spaceView;
    boolean isFillAnswer = true;

    private boolean isExpanded = false;
    /**
     * Both colours are ARGB ints passed to EditableValue.setPosition: the first for blanks whose
     * answer matches a right answer, the second for the rest.
     */
    private int correctColor = 0xff44cdfc;
    private int wrongColor = 0xffff6666;

    private LinearLayout.LayoutParams expandedParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Its height starts at 0 and is set to 321dp on each fill, so the collapsed passage is clipped
     * to that height.
     */
    private LinearLayout.LayoutParams collapsedParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0);


    public HWEnSelectSentenceBlankQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_quesiton_select_sent_blank, this);
        titleView = (QuestionTextView) rootView.findViewById(R.id.question_select_sent_blank_title);
        readMoreView = (ScaleTextView) rootView.findViewById(R.id.question_select_sent_blank_reading_more);
        rightAnswerView = (TextView) rootView.findViewById(R.id.question_select_sent_blank_right_aw);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.question_select_sent_blank_ll);
        itemsLayout = (LinearLayout) rootView.findViewById(R.id.question_select_sent_blank_items_ll);
        spaceView = (TextView) rootView.findViewById(R.id.question_select_sent_blank_space);
        rightLayout = rootView.findViewById(R.id.question_select_sent_blank_right_ll);
        textSize = spaceView.getTextSize();
        readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling keeps the state on the view, so a later fillQuestion keeps the passage
                // expanded or collapsed as the user left it.
                isExpanded = !isExpanded;
                updateExpandState();
            }
        });
    }

    void updateExpandState() {
        if (isExpanded) {
            readMoreView.setText("收起全文");
            Drawable upDrawable = getResources().getDrawable(R.drawable.homework_knowledge_map_arrow);
            readMoreView.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
            // The passage container switches between wrap-content height and the fixed collapsed
            // height; the arrow drawable and text swap with it.
            contentLayout.setLayoutParams(expandedParams);
        } else {
            readMoreView.setText("查看全文");
            Drawable downDrawable = getResources().getDrawable(R.drawable.down_arrow);
            readMoreView.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
            contentLayout.setLayoutParams(collapsedParams);
        }
    }

    @Override
    public void fillQuestion(View innerView, QuestionInfo questionInfo, String relativePath) {
        titleView.getPageBuilder(innerView, relativePath, questionInfo.question)
                .setTextSize(Const.DP_1 * 15)
                .setAutoWrap(false).release();
        // The pixel height comes from the density at fill time, so a fill must come before the
        // collapsed state is shown.
        collapsedParams.height = UIUtils.dip2px(321.0F);
        titleView.a(innerView, "english_read_" + relativePath);
        // This env is keyed by the "english_read_" prefix, and it is the one whose blanks are
        // filled below.
        TextEnv envTitle = titleView.getPageBuilder(innerView, "english_read_" + relativePath, questionInfo.question)
                .setTextSize(Const.DP_1 * 15)
                .setAutoWrap(false);
        // A text size of -1 keeps the 15dp size already set on the env.
        bindBlanks(titleView, envTitle, questionInfo.originAnswers, questionInfo.rightAnswers, -1);
        // The env is released only after the blanks are in place.
        envTitle.release();
        updateExpandState();
        showChoices(questionInfo);

        // For a wrong answer every right answer key is joined with a leading space, so keys A and
        // C show as " A C".
        if (!questionInfo.isRight) {
            rightLayout.setVisibility(VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (AnswerInfo info : questionInfo.rightAnswers) {
                sb.append(" " + info.answerKey);
            }
            rightAnswerView.setText(sb.toString());
        } else {
            rightLayout.setVisibility(GONE);
        }
    }


    private void showChoices(QuestionInfo parent) {
        // 为每个选项填充对应的文本
        for (int i = 0; i < parent.choices.size(); i++) {
            ChoiceInfo subQuestion = parent.choices.get(i);
            // Children are matched to choices by index, so a view that was filled before keeps its
            // TextViews and only their text changes.
            View stemView = itemsLayout.getChildAt(i);
            if (stemView == null) {
                TextView stemTextView = new TextView(getContext());
                stemTextView.setTextColor(getResources().getColor(R.color.color_8d969f));
                stemTextView.setTextSize(14);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                // Converts 5dp to pixels with rounding; at density 2 this is (int)(10 + 0.5) = 10.
                int paddingTop = (int) (5 * getResources().getDisplayMetrics().density + 0.5);
                lp.topMargin = paddingTop;
                String text = subQuestion.choiceCode + "." + subQuestion.choiceImage;
                stemTextView.setText(text + "");
                // 开始填充题干
                itemsLayout.addView(stemTextView, lp);
            } else if (stemView instanceof TextView) {
                // 复用
                ((TextView) stemView).setText(subQuestion.choiceCode + "." + subQuestion.choiceImage);
            }
        }
        // 清空多余 item 的文本
        int i = parent.choices.size();
        while (true) {
            View view = itemsLayout.getChildAt(i);
            if (view != null) {
                if (view instanceof TextView) {
                    ((TextView) view).setText("");
                }
                i++;
            } else {
                break;
            }
        }
    }


    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    public void bindBlanks(QuestionTextView textView, TextEnv env, List<AnswerInfo> originAnswers,
                           List<AnswerInfo> rightAnswers, int textSize) {
        // The env is cleared first, so a refill never keeps the blanks of the previous question,
        // even when originAnswers is null.
        prepareEnv(textView, env);

        if (originAnswers == null) {
            return;
        }
        if (textSize > 0) {
            env.setTextSize(textSize * Const.DP_1);
        }

        // Blanks are keyed by answerId: the student's answers when any exist, otherwise one
        // neutral placeholder per right answer.
        if (originAnswers.size() > 0) {
            for (AnswerInfo originAnswer : originAnswers) {
                EditableValue value = createBlankValue(originAnswer, rightAnswers);
                env.putEditableValue(originAnswer.answerId, value);
            }
        } else {
            for (AnswerInfo rightAnswer : rightAnswers) {
                EditableValue value = createBlankValue(null, rightAnswers);
                env.putEditableValue(rightAnswer.answerId, value);
            }
        }
    }

    public EditableValue createBlankValue(AnswerInfo originAnswer, List<AnswerInfo> rightAnswers) {
        EditableValue value = new EditableValue();
        if (originAnswer != null) {
            // Colour depends on QuestionUtil.containsAnswer matching this answer against the right
            // answers.
            if (QuestionUtil.containsAnswer(originAnswer, rightAnswers)) {
                value.setPosition(correctColor);
            } else {
                value.setPosition(wrongColor);
            }
            if (!TextUtils.isEmpty(originAnswer.answerKey)) {
                // Only the part before the first pipe is shown; "A|B" displays as "A". The pipe is
                // escaped because split takes a regular expression.
                if (originAnswer.answerKey.contains("|")) {
                    value.setText(originAnswer.answerKey.split("\\|")[0]);
                } else {
                    value.setText(originAnswer.answerKey);
                }
            }
        } else {
            // Without a student answer the blank shows two spaces in the correct colour, which
            // keeps it visible as an empty slot.
            value.setPosition(correctColor);
            value.setText("  ");
        }
        return value;
    }

    /**
     * 准备好TextEnv的基本属性
     *
     * @param textView 要显示的TextView
     * @param env      TextEnv
     */
    public void prepareEnv(QuestionTextView textView, TextEnv env) {
        // Clearing values and turning off auto wrap is all the preparation done; the textView
        // argument is not used.
        env.clearEditableValues();
        env.setAutoWrap(false);
    }



}
