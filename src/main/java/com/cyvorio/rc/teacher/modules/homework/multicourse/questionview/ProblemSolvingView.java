/*
 * Renders one child question of a problem-solving item as a view and reports taps on it. The
 * constructor inflates a fixed layout and wires four option buttons plus the root view to onClick.
 * bindQuestion then fills the header, average-rate text, type hint, correctness icon, question
 * body and option row from a FbChildrenQuestion. It also saves the item index, selected answer,
 * position, question and bean in fields, which setBtns reads while building the row and onClick
 * later hands to the two listeners. setRateVisible takes effect only if called before
 * bindQuestion.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click listener: onClick tells the buttons from the root view by view id, so a
 * new clickable child needs both a setOnClickListener(this) call and a case there.
 */
public class ProblemSolvingView extends LinearLayout implements View.OnClickListener {

    /**
     * View references found once in the constructor; bindQuestion and setBtns only change their
     * visibility, text, images and backgrounds.
     */
    private TextView stageText;
    private TextView questionIndexText;
    private LinearLayout choiceContainer;
    private ImageView rightIcon;
    private TextView rightRateText;
    private View lineDivider;
    private View rootView;

    /**
     * questionContainer receives the inflated question body in bindQuestion, and questionDescView
     * shows the multi-select or multi-solution hint.
     */
    private LinearLayout questionContainer;
    private TextView questionDescView;

    /**
     * Four fixed option slots, with slot 1 at the left end and slot 4 at the right end. Two
     * options use slots 1 and 4, three use 1, 2 and 4, and four use all of them.
     */
    private TextView choiceBtn1;
    private TextView choiceBtn2;
    private TextView choiceBtn3;
    private TextView choiceBtn4;

    /**
     * Snapshot of the last bindQuestion arguments. selectedAnswer starts empty, which setBtns
     * treats as no selection. questionPosition starts at -1, and that is what onClick reports if a
     * button is tapped before any bind.
     */
    private int itemIndex = 0;
    private String selectedAnswer = "";
    private int questionPosition = -1;
    /**
     * Read only inside bindQuestion when contentType is 1, so a change shows up on the next bind.
     */
    private boolean rateVisible = true;

    /**
     * Either listener may stay null, because onClick checks before calling. problemBeans and
     * question are kept only to be passed back through ViewClickListener.
     */
    private ItemClickListener itemClickListener;
    private ViewClickListener viewClickListener;
    private ProblemSolvingBeans problemBeans;
    private ProblemSolvingBeans.FbChildrenQuestion question;

    /**
     * Called when one of the four option buttons is tapped. It receives the button's current
     * letter text and the itemIndex and questionPosition saved by the last bindQuestion.
     */
    public interface ItemClickListener {
        void onItemClick(String text, int index, int questionPosition);
    }

    /**
     * Called when the root view is tapped, with the bean and question from the last bindQuestion;
     * both are null if none has run.
     */
    public interface ViewClickListener {
        void onQuestionClick(ProblemSolvingBeans problemSolvingBeans, ProblemSolvingBeans.FbChildrenQuestion question);
    }

    /**
     * Delegates with no attributes, so inflation and wiring happen only in the two-argument
     * constructor.
     */
    public ProblemSolvingView(Context context) {
        this(context, null);
    }

    public ProblemSolvingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflates with this view as the root, so the layout's views become children of this
        // LinearLayout and the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_question_application_single, this);
        stageText = (TextView) findViewById(R.id.id_stage_tv);
        questionIndexText = (TextView) findViewById(R.id.id_question_index);
        choiceContainer = (LinearLayout) findViewById(R.id.id_choice_items);
        rightIcon = (ImageView) findViewById(R.id.iv_icon_right);

        choiceBtn1 = (TextView) findViewById(R.id.id_btn_1);
        choiceBtn2 = (TextView) findViewById(R.id.id_btn_2);
        choiceBtn3 = (TextView) findViewById(R.id.id_btn_3);
        choiceBtn4 = (TextView) findViewById(R.id.id_btn_4);
        rootView = findViewById(R.id.id_root_view);
        lineDivider = findViewById(R.id.id_line_divider);

        // Registering this view as the listener routes all five kinds of tap through onClick,
        // which tells them apart by id.
        choiceBtn1.setOnClickListener(this);
        choiceBtn2.setOnClickListener(this);
        choiceBtn3.setOnClickListener(this);
        choiceBtn4.setOnClickListener(this);
        rootView.setOnClickListener(this);

        questionContainer = (LinearLayout) findViewById(R.id.id_question_container);
        questionDescView = (TextView) findViewById(R.id.tv_question_desc);
        rightRateText = (TextView) findViewById(R.id.tv_question_right_rate);
    }

    /**
     * Replaces both callbacks at once; passing null for one turns off that kind of notification.
     */
    public void setListeners(ItemClickListener itemClickListener, ViewClickListener viewClickListener) {
        this.itemClickListener = itemClickListener;
        this.viewClickListener = viewClickListener;
    }

    /**
     * Binds in a fixed order: rate text, type hint, saved state, correctness icon, header, body,
     * divider and option row. A null question returns before any field is changed, so the earlier
     * bound state stays. contentType 2 selects the student answer layout and shows the correctness
     * icon. Other values use the normal question layout, and 1 also shows the rate text.
     * clientAnswers is read only when neither showChoices nor showAll is set and the question is
     * right.
     */
    public void bindQuestion(int contentType, ProblemSolvingBeans.FbChildrenQuestion question, String questionAnaly,
                             View closeBtn, int questionNumber,  boolean showTitle, String title,
                             boolean hideAll, int itemIndex, String answer,
                             HashMap<Integer, ProblemSolvingBeans.FbChildrenQuestion> clientAnswers,
                             int questionPosition, boolean showAll, ProblemSolvingBeans problemBeans) {
        if (question == null) {
            return;
        }

        this.problemBeans = problemBeans;
        this.question = question;

        // A negative rightRate selects the text 暂无提交. Otherwise the number is embedded, so 85
        // becomes 平均正确率85%.
        if (contentType == 1) {
            rightRateText.setVisibility(rateVisible ? VISIBLE : GONE);
            String rightRate;
            if (question.rightRate < 0) {
                rightRate = "暂无提交";
            } else {
                rightRate = "平均正确率" + question.rightRate + "%";
            }
            rightRateText.setText(rightRate);
        }

        // For type 7 the hint lists each character of the first right answer, joined by 、, so ACD
        // becomes (多选题 A、C、D）. With no right answers, the hint view keeps its current visibility
        // and text.
        if (question.questionType == 7) {
            if (question.rightAnswers != null && question.rightAnswers.size() > 0) {
                questionDescView.setVisibility(View.VISIBLE);
                String strAnswer = question.rightAnswers.get(0).text;
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("(多选题 ");
                for (int i = 0; i < strAnswer.length(); i++) {
                    if (i != 0) {
                        stringBuffer.append("、");
                    }
                    stringBuffer.append(strAnswer.charAt(i));
                }
                stringBuffer.append("）");
                questionDescView.setText(stringBuffer.toString());
            }
        } else if (question.questionType == 1 && !question.isSingleSolution) {
            questionDescView.setVisibility(View.VISIBLE);
            StringBuffer stringBuffer = new StringBuffer();
            if (question.answerMap.containsKey("A") && question.answerMap.get("A") > 0) {
                stringBuffer.append("A");
            }
            if (question.answerMap.containsKey("B") && question.answerMap.get("B") > 0) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("或");
                }
                stringBuffer.append("B");
            }
            if (question.answerMap.containsKey("C") && question.answerMap.get("C") > 0) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("或");
                }
                stringBuffer.append("C");
            }
            if (question.answerMap.containsKey("D") && question.answerMap.get("D") > 0) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append("或");
                }
                stringBuffer.append("D");
            }
            questionDescView.setText("(一题多解 " + stringBuffer.toString() + "）");
        }

        // These are stored before the option row is built. setBtns reads selectedAnswer to pick
        // the highlighted button, and onClick later reports itemIndex and questionPosition.
        this.itemIndex = itemIndex;
        this.selectedAnswer = answer;
        this.questionPosition = questionPosition;

        // The icon is visible only for contentType 2. The setImageResource calls below do not
        // change visibility, so other types keep it hidden whatever image is chosen.
        rightIcon.setVisibility(contentType == 2 ? View.VISIBLE : View.GONE);
        // isAnswered is false for reviseStatus -1 or 0. In that case a right question gets the
        // round right image, and a wrong one with submitted answers gets the round wrong image. A
        // wrong one with nothing submitted hides the icon. Other reviseStatus values pick
        // homework_detail_icon_dingdui or homework_detail_icon_dingcuo by isRight.
        if (!isAnswered(question)) {
            if (question.isRight) {
                rightIcon.setImageResource(R.drawable.homework_detail_round_right);
            } else {
                if (question.submitAnswers != null && question.submitAnswers.size() > 0) {
                    rightIcon.setImageResource(R.drawable.homework_detail_round_wrong);
                } else {
                    rightIcon.setVisibility(GONE);
                }
            }
        } else if (question.isRight) {
            rightIcon.setImageResource(R.drawable.homework_detail_icon_dingdui);
        } else {
            rightIcon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
        }

        stageText.setVisibility(showTitle ? VISIBLE : GONE);
        stageText.setText(title);

        // Example: questionNumber 3 on a type 7 question gives 问题3：(多选题), while types without a
        // tip give just 问题3.
        questionIndexText.setText("问题" + questionNumber + getTypeTip(question));
        // contentType 2 inflates the student item layout, shows only the answer widget matching
        // questionType and lets QuestionFactory fill it. The fill is keyed by questionAnaly
        // followed by the question id. An unmapped type leaves every widget hidden and skips the
        // dispatch, but the item is still added.
        if (contentType == 2) {
            View choiceItem = View.inflate(getContext(), R.layout.layout_student_problem_solving_item_content, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.blankView = choiceItem.findViewById(R.id.hw_question_blank);
            viewHolder.judgeView = choiceItem.findViewById(R.id.hw_question_judge);
            viewHolder.choiceView = choiceItem.findViewById(R.id.hw_question_choice);
            viewHolder.selectWordView = choiceItem.findViewById(R.id.hw_question_select_word);
            viewHolder.connectWordView = choiceItem.findViewById(R.id.hw_question_connect_word);
            viewHolder.audioView = choiceItem.findViewById(R.id.hw_question_audio);
            viewHolder.arrangeView = choiceItem.findViewById(R.id.hw_question_arrange);
            viewHolder.matchView = choiceItem.findViewById(R.id.hw_question_match);
            viewHolder.verticalView = choiceItem.findViewById(R.id.hw_question_vertical);
            View itemView = showQuestionTypeView(viewHolder, question.questionType);
            if (itemView != null) {
                QuestionFactory.dispatchChildQuestion(question, questionAnaly + question.questionId, closeBtn, itemView);
            }
            questionContainer.addView(choiceItem);
        } else {
            // Any other contentType renders the stem into a QuestionTextView and passes the
            // selection container to QuestionFactory to fill as a sub view.
            View choiceItem = View.inflate(getContext(), R.layout.layout_normal_question, null);
            QuestionTextView qtv = (QuestionTextView) choiceItem.findViewById(R.id.qtv);
            LinearLayout contentContainer = (LinearLayout) choiceItem.findViewById(R.id.ll_question_select);
            QuestionFactory.dispatchQuestionWithSubView(question, qtv, questionAnaly + question.questionId, closeBtn, contentContainer, null);
            questionContainer.addView(choiceItem);
        }

        // hideAll shows this divider, and in the showChoices and showAll branches below it also
        // hides the option row.
        lineDivider.setVisibility(hideAll ? VISIBLE : GONE);

        // The choice row follows this rule. If showChoices or showAll is set, it is hidden when
        // hideAll is true and built from answerMap otherwise. If neither is set, only a correct
        // answer with a matching client answer keeps a single button.
        if (question.showChoices) {
            if (hideAll) {
                choiceContainer.setVisibility(GONE);
            } else {
                choiceContainer.setVisibility(VISIBLE);
                setBtns(question);
            }
        } else {
            if (showAll) {
                if (hideAll) {
                    choiceContainer.setVisibility(GONE);
                } else {
                    choiceContainer.setVisibility(VISIBLE);
                    setBtns(question);
                }
            } else {
                // In this fallback a wrong question hides the row. A right one leaves the row's
                // visibility as the layout or a previous bind set it in two cases: it has no user
                // answers, or its first user answer has no positive answerMap entry.
                if (question.isRight) {
                    if (question.userAnswers != null && question.userAnswers.size() > 0) {
                        // the chosen option letter maps to the key of its follow-up child question
                        Integer optionCount = question.answerMap.get(question.userAnswers.get(0).text);
                        if (optionCount != null && optionCount > 0) {
                            // Example: a first user answer of B with answerMap B=2 looks up
                            // clientAnswers key 2. A hit shows button 1 alone, styled as chosen,
                            // with the letter B, and a miss hides the row.
                            ProblemSolvingBeans.FbChildrenQuestion clientAnswer = clientAnswers.get(optionCount);
                            if (clientAnswer != null) {
                                choiceBtn1.setVisibility(VISIBLE);
                                choiceBtn2.setVisibility(GONE);
                                choiceBtn3.setVisibility(GONE);
                                choiceBtn4.setVisibility(GONE);
                                choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                                choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                                choiceBtn1.setText(question.userAnswers.get(0).text);
                            } else {
                                choiceContainer.setVisibility(GONE);
                            }
                        }
                    }
                } else {
                    choiceContainer.setVisibility(GONE);
                }
            }
        }

    }

    /**
     * Builds the suffix for the header line: multi-select for type 7, multi-solution for type 1
     * not marked single-solution, and empty otherwise. The conditions mirror the hint branches in
     * bindQuestion.
     */
    private String getTypeTip(ProblemSolvingBeans.FbChildrenQuestion question) {
        String tip = "";
        if (question.questionType == 7) {
            tip = "：(多选题)";
        } else if (question.questionType == 1 && !question.isSingleSolution) {
            tip = "：(多解题)";
        }
        return tip;
    }

    /**
     * Counts the letters A to D whose answerMap value is positive. It returns 0 for a null
     * question or map, so setBtns hides the row.
     */
    private int countOptions(ProblemSolvingBeans.FbChildrenQuestion question) {
        if (question == null || question.answerMap == null) {
            return 0;
        }

        // Example: answerMap A=1, B=0, C=3 and no D counts 2. The null and positive checks match
        // the filter in setBtns, which keeps each option list exactly as long as this count.
        int count = 0;
        if (question.answerMap.get("A") != null && question.answerMap.get("A") > 0) {
            count++;
        }
        if (question.answerMap.get("B") != null && question.answerMap.get("B") > 0) {
            count++;
        }
        if (question.answerMap.get("C") != null && question.answerMap.get("C") > 0) {
            count++;
        }
        if (question.answerMap.get("D") != null && question.answerMap.get("D") > 0) {
            count++;
        }
        return count;
    }

    /**
     * Builds the option row from the count of positive letters, placing them on buttons in A-to-D
     * order. Any count other than 2, 3 or 4 hides the row. The button whose text equals
     * selectedAnswer gets the chosen background and white text, and the rest get plain backgrounds
     * with color_b2e7fe text. If selectedAnswer is empty or matches no button, button 1 is styled
     * as chosen.
     */
    private void setBtns(ProblemSolvingBeans.FbChildrenQuestion question) {
        final String[] answers = new String[]{"A", "B", "C", "D"};

        int countOption = countOptions(question);
        switch (countOption) {
            case 2:
                choiceContainer.setVisibility(VISIBLE);
                choiceBtn1.setVisibility(VISIBLE);
                choiceBtn2.setVisibility(GONE);
                choiceBtn3.setVisibility(GONE);
                choiceBtn4.setVisibility(VISIBLE);
                // Collects the same letters countOptions counted, so exactly two entries exist and
                // both get calls below are in range.
                List<String> optionList2 = new ArrayList<>();
                for (int i = 0; i < answers.length; i++) {
                    Integer value = question.answerMap.get(answers[i]);
                    if (value != null && value > 0) {
                        optionList2.add(answers[i]);
                    }
                }
                // Example: answerMap A=1, C=4 puts A on button 1 and C on button 4, and
                // selectedAnswer C highlights button 4.
                choiceBtn1.setText(optionList2.get(0));
                choiceBtn4.setText(optionList2.get(1));
                if (!TextUtils.isEmpty(selectedAnswer)) {
                    if (selectedAnswer.equals(choiceBtn1.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    } else if (selectedAnswer.equals(choiceBtn4.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        // A selectedAnswer matching neither letter falls back to highlighting
                        // button 1, the same as no selection.
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    }
                } else {
                    choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                    choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                }
                break;
            // Button 3 stays hidden, so three options sit in the left, middle and right slots. For
            // B, C and D the texts land on buttons 1, 2 and 4.
            case 3:
                choiceContainer.setVisibility(VISIBLE);
                choiceBtn1.setVisibility(VISIBLE);
                choiceBtn2.setVisibility(VISIBLE);
                choiceBtn3.setVisibility(GONE);
                choiceBtn4.setVisibility(VISIBLE);
                List<String> optionList = new ArrayList<>();
                for (int i = 0; i < answers.length; i++) {
                    Integer value = question.answerMap.get(answers[i]);
                    if (value != null && value > 0) {
                        optionList.add(answers[i]);
                    }
                }
                choiceBtn1.setText(optionList.get(0));
                choiceBtn2.setText(optionList.get(1));
                choiceBtn4.setText(optionList.get(2));
                if (!TextUtils.isEmpty(selectedAnswer)) {
                    if (selectedAnswer.equals(choiceBtn1.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    } else if (selectedAnswer.equals(choiceBtn2.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    } else if (selectedAnswer.equals(choiceBtn4.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    }
                } else {
                    choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                    choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                }
                break;
            // All four letters have positive counts, so the buttons read A, B, C, D in order and
            // the two middle ones share the middle background.
            case 4:
                choiceContainer.setVisibility(VISIBLE);
                choiceBtn1.setVisibility(VISIBLE);
                choiceBtn2.setVisibility(VISIBLE);
                choiceBtn3.setVisibility(VISIBLE);
                choiceBtn4.setVisibility(VISIBLE);
                List<String> optionList4 = new ArrayList<>();
                for (int i = 0; i < answers.length; i++) {
                    Integer value = question.answerMap.get(answers[i]);
                    if (value != null && value > 0) {
                        optionList4.add(answers[i]);
                    }
                }
                choiceBtn1.setText(optionList4.get(0));
                choiceBtn2.setText(optionList4.get(1));
                choiceBtn3.setText(optionList4.get(2));
                choiceBtn4.setText(optionList4.get(3));
                if (!TextUtils.isEmpty(selectedAnswer)) {
                    if (selectedAnswer.equals(choiceBtn1.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn3.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    } else if (selectedAnswer.equals(choiceBtn2.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn3.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    } else if (selectedAnswer.equals(choiceBtn3.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn3.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        choiceBtn3.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    } else if (selectedAnswer.equals(choiceBtn4.getText().toString())) {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn3.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                        choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        choiceBtn3.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                        choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    }
                } else {
                    choiceBtn1.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    choiceBtn1.setTextColor(getResources().getColor(R.color.white));
                    choiceBtn2.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    choiceBtn2.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    choiceBtn3.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    choiceBtn3.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                    choiceBtn4.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    choiceBtn4.setTextColor(getResources().getColor(R.color.color_b2e7fe));
                }
                break;
            // Zero or one positive letter hides the whole row; this includes the 0 that
            // countOptions returns for a null question or map.
            default:
                choiceContainer.setVisibility(GONE);
                break;
        }
    }

    /**
     * An option button passes its current letter with the saved itemIndex and questionPosition.
     * The root view passes the saved bean and question. Each callback is skipped while its
     * listener is null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.id_btn_1:
            case R.id.id_btn_2:
            case R.id.id_btn_3:
            case R.id.id_btn_4:
                // The cast holds because these four ids belong to the TextView fields wired in the
                // constructor.
                TextView textView = (TextView) v;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(textView.getText().toString(), itemIndex, questionPosition);
                }
                break;
            case R.id.id_root_view:
                if (viewClickListener != null) {
                    viewClickListener.onQuestionClick(problemBeans, question);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the nine answer widgets of one inflated student item, so showQuestionTypeView can hide
     * all but one.
     */
    private static final class ViewHolder {
        View blankView;
        View judgeView;
        View choiceView;
        View selectWordView;
        View connectWordView;
        View audioView;
        View arrangeView;
        View matchView;
        View verticalView;
    }

    /**
     * Maps questionType to one widget: 0 and 8 blank, 1 and 7 choice, 4 and 6 audio, 3 connect
     * word, 5 judge, 2 select word, 11 match, 12 arrange, 15 vertical. The chosen widget is shown
     * and every other one hidden. An unknown type is logged and returns null, which bindQuestion
     * uses to skip filling.
     */
    private View showQuestionTypeView(ViewHolder viewHolder, int type) {
        Set<View> set = new HashSet<View>();
        View answerView = null;
        set.add(viewHolder.blankView);
        set.add(viewHolder.judgeView);
        set.add(viewHolder.choiceView);
        set.add(viewHolder.connectWordView);
        set.add(viewHolder.selectWordView);
        set.add(viewHolder.audioView);
        set.add(viewHolder.arrangeView);
        set.add(viewHolder.matchView);
        set.add(viewHolder.verticalView);
        switch (type) {
            case 0:
            case 8:
                answerView = viewHolder.blankView;
                break;
            case 1:
            case 7:
                answerView = viewHolder.choiceView;
                break;
            case 4:
            case 6:
                answerView = viewHolder.audioView;
                break;
            case 3:
                answerView = viewHolder.connectWordView;
                break;
            case 5:
                answerView = viewHolder.judgeView;
                break;
            case 2:
                answerView = viewHolder.selectWordView;
                break;
            case 11:
                answerView = viewHolder.matchView;
                break;
            case 12:
                answerView = viewHolder.arrangeView;
                break;
            case 15:
                answerView = viewHolder.verticalView;
                break;
            default:
                LogUtil.d(getClass().getSimpleName() + ":invalid questionType " + type);
                break;
        }
        // Removing the chosen view leaves only the views to hide. For an unknown type answerView
        // is null, nothing is removed, and all nine are hidden.
        set.remove(answerView);
        for (View temp : set) {
            temp.setVisibility(View.GONE);
        }
        if (answerView != null) {
            answerView.setVisibility(View.VISIBLE);
        }
        return answerView;
    }

    /**
     * Example: reviseStatus -2 or 1 counts as answered, while -1 and 0 do not. The result decides
     * which icon set bindQuestion uses, and being protected it can be overridden.
     */
    protected boolean isAnswered(ProblemSolvingBeans.FbChildrenQuestion question) {
        return question.reviseStatus < -1 || question.reviseStatus > 0;
    }

    /**
     * Only stored here; it affects the rate text on the next bindQuestion with contentType 1.
     */
    public void setRateVisible(boolean visible) {
        this.rateVisible = visible;
    }
}
