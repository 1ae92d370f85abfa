/*
 * Shows a row of up to four lettered answer buttons for a question and reports taps to a listener.
 * The constructor inflates the layout into this view, looks up its children and routes the four
 * buttons' clicks to onClick. setBtns asks countOptions how many of the letters A to D have a
 * positive value in the question's answerMap. It then shows two, three or four buttons, labels
 * them with those letters in order, and highlights the one matching selectedAnswer, or else the
 * first. onClick passes the tapped button's label, together with index and selection, to the
 * ItemClickListener set through setBtnListener, which must be registered before any tap.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.StepQuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 解题控件
 */

public class ProblemSolvingView extends LinearLayout implements View.OnClickListener {
    private TextView stageText;
    private TextView questionIndexText;
    private LinearLayout choiceItems;
    private ImageView rightIcon;
    /**
     * The four option buttons. Which ones are visible depends on the option count, but whenever
     * the row is shown the first is its left end and the fourth its right end.
     */
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;
    private TextView fourthButton;
    private View dividerLine;
    private LinearLayout questionContainer;
    /**
     * The single receiver of button taps. onClick calls it directly, so setBtnListener has to be
     * called before the first tap.
     */
    private ItemClickListener itemClickListener;
    /**
     * Passed as the index argument of each onItemClick call.
     */
    private int index = 0;
    /**
     * Letter of the answer to highlight. setBtns compares it with each visible button's text, and
     * an empty value or one matching no button highlights the first button.
     */
    private String selectedAnswer = "";
    /**
     * Starts at -1 and is passed as the selection argument of each onItemClick call.
     */
    private int selection = -1;

    /**
     * Two-argument form used when the view is inflated from XML; it passes 0 as the default style
     * attribute.
     */
    public ProblemSolvingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProblemSolvingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this LinearLayout.
        // That is why the findViewById calls below can find them, so they must run after this
        // line.
        LayoutInflater.from(context).inflate(R.layout.layout_problrm_solvint_single, this);

        stageText = (TextView) findViewById(R.id.id_stage_tv);
        questionIndexText = (TextView) findViewById(R.id.id_question_index);
        choiceItems = (LinearLayout) findViewById(R.id.id_choice_items);
        rightIcon = (ImageView) findViewById(R.id.iv_icon_right);
        firstButton = (TextView) findViewById(R.id.id_btn_1);
        secondButton = (TextView) findViewById(R.id.id_btn_2);
        thirdButton = (TextView) findViewById(R.id.id_btn_3);
        fourthButton = (TextView) findViewById(R.id.id_btn_4);
        dividerLine = findViewById(R.id.id_line_divider);
        // All four buttons share this view as their click listener, and onClick tells them apart
        // by id.
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);

        questionContainer = (LinearLayout) findViewById(R.id.id_question_container);
    }

    /**
     * Stores the one listener that onClick notifies; a later call replaces the earlier one.
     */
    public void setBtnListener(ItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * Callback for a tapped option: btnTitle is the letter shown on the button, and index and
     * selection are this view's fields at the time of the tap.
     */
    public interface ItemClickListener{
        void onItemClick(String btnTitle,int index,int selection);
    }



    /**
     * 计算题目的选项个数
     */
    private int countOptions(StepQuestionInfo info) {
        // Counts how many of the keys A, B, C and D map to a value above zero. A missing key, a
        // null value or zero is not counted, and a null info or answerMap gives 0. For example,
        // A=1, B=0, C=2 and no D gives 2.
        if (info != null && info.answerMap != null) {
            int optionsCount = 0;
            Integer value = info.answerMap.get("A");
            if (value != null && value > 0) {
                optionsCount++;
            }
            value = info.answerMap.get("B");
            if (value != null && value > 0) {
                optionsCount++;
            }
            value = info.answerMap.get("C");
            if (value != null && value > 0) {
                optionsCount++;
            }
            value = info.answerMap.get("D");
            if (value != null && value > 0) {
                optionsCount++;
            }
            return optionsCount;
        }
        return 0;
    }

    /**
     * Lays out the buttons for the option count. A count of 2 shows the first and fourth buttons,
     * 3 shows the first, second and fourth, and 4 shows all of them, so a shown row always starts
     * with the left-end button and ends with the right-end one.
     */
    private void setBtns(StepQuestionInfo questionInfo) {
        // Fixed order in which letters are handed to the visible buttons.
        String[] options = {"A", "B", "C", "D"};
        switch (countOptions(questionInfo)) {
            case 2: {
                choiceItems.setVisibility(VISIBLE);
                // Each visibility change is reported to the GrowingIO agent right after it is
                // applied, here and in every case below.
                VdsAgent.onSetViewVisibility(choiceItems, VISIBLE);
                firstButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(firstButton, VISIBLE);
                secondButton.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(secondButton, GONE);
                thirdButton.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(thirdButton, GONE);
                fourthButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(fourthButton, VISIBLE);
                // Collects the letters with a positive value in A-to-D order, so the list holds as
                // many entries as countOptions counted and the get calls below stay in range. With
                // A=1, B=0, C=2 and D=0 the list is [A, C], giving A on the first button and C on
                // the fourth.
                List<String> strings = new ArrayList<String>();
                for (int i = 0; i < options.length; i++) {
                    int v = questionInfo.answerMap.get(options[i]);
                    if (v > 0) {
                        strings.add(options[i]);
                    }
                }

                firstButton.setText(strings.get(0));
                fourthButton.setText(strings.get(1));

                // The button whose text equals selectedAnswer gets the choose drawable and white
                // text, while the other gets the plain drawable and color_44cdfc text. An empty
                // selectedAnswer, or one matching neither button, falls back to highlighting the
                // first button.
                if (!TextUtils.isEmpty(selectedAnswer)) {
                    if (selectedAnswer.equals(firstButton.getText().toString())) {// 选择第一个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        firstButton.setTextColor(getResources().getColor(R.color.white));
                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else if (selectedAnswer.equals(fourthButton.getText().toString())) {// 选择第四个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        firstButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        firstButton.setTextColor(getResources().getColor(R.color.white));
                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }
                } else {
                    // No answer chosen yet, so the first button is drawn as the selected one.
                    firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    firstButton.setTextColor(getResources().getColor(R.color.white));
                    fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                }

            }
            break;
            case 3: {
                choiceItems.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(choiceItems, VISIBLE);
                firstButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(firstButton, VISIBLE);
                secondButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(secondButton, VISIBLE);
                thirdButton.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(thirdButton, GONE);
                fourthButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(fourthButton, VISIBLE);

                // Same letter collection as in the two-option case. With only B, C and D positive,
                // the buttons read B, C and D from left to right while the third button stays
                // hidden.
                List<String> strings = new ArrayList<String>();
                for (int i = 0; i < options.length; i++) {
                    int v = questionInfo.answerMap.get(options[i]);
                    if (v > 0) {
                        strings.add(options[i]);
                    }
                }

                firstButton.setText(strings.get(0));
                secondButton.setText(strings.get(1));
                fourthButton.setText(strings.get(2));

                // The second button always uses a middle drawable, so only the first and fourth
                // buttons carry the left and right end drawables.
                if (!TextUtils.isEmpty(selectedAnswer)) {
                    if (selectedAnswer.equals(firstButton.getText().toString())) { // 选择第一个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        firstButton.setTextColor(getResources().getColor(R.color.white));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else if (selectedAnswer.equals(secondButton.getText().toString())) { // 选择第二个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        firstButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.white));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else if (selectedAnswer.equals(fourthButton.getText().toString())) {// 选择第四个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        firstButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.white));
                    } else {                                                  //默认选择第一个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        firstButton.setTextColor(getResources().getColor(R.color.white));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }
                } else {                                                  //默认选择第一个按钮
                    firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    firstButton.setTextColor(getResources().getColor(R.color.white));
                    secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                    fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                }
            }
            break;
            case 4: {
                choiceItems.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(choiceItems, VISIBLE);
                firstButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(firstButton, VISIBLE);
                secondButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(secondButton, VISIBLE);
                thirdButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(thirdButton, VISIBLE);
                fourthButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(fourthButton, VISIBLE);

                // A count of 4 means every letter is positive, so the buttons always read A, B, C
                // and D in order.
                List<String> strings = new ArrayList<String>();
                for (int i = 0; i < options.length; i++) {
                    int v = questionInfo.answerMap.get(options[i]);
                    if (v > 0) {
                        strings.add(options[i]);
                    }
                }

                firstButton.setText(strings.get(0));
                secondButton.setText(strings.get(1));
                thirdButton.setText(strings.get(2));
                fourthButton.setText(strings.get(3));

                // Four-way form of the same rule: exactly one button gets a choose drawable and
                // white text, and the rest keep plain drawables and color_44cdfc. The first button
                // is chosen when selectedAnswer is empty or matches none.
                if (!TextUtils.isEmpty(selectedAnswer)) {
                    if (selectedAnswer.equals(firstButton.getText().toString())) { //  选择第一个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        firstButton.setTextColor(getResources().getColor(R.color.white));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        thirdButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        thirdButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else if (selectedAnswer.equals(secondButton.getText().toString())) { //  选择第二个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        firstButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.white));
                        thirdButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        thirdButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else if (selectedAnswer.equals(thirdButton.getText().toString())) { //  选择第三个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        firstButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        thirdButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_middle);
                        thirdButton.setTextColor(getResources().getColor(R.color.white));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    } else if (selectedAnswer.equals(fourthButton.getText().toString())) {//  选择第四个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_left);
                        firstButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        thirdButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        thirdButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.white));
                    } else {                                                      //  默认选择第一个按钮
                        firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                        firstButton.setTextColor(getResources().getColor(R.color.white));
                        secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                        thirdButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                        thirdButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                        fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                        fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    }
                } else {                                                      //  默认选择第一个按钮
                    firstButton.setBackgroundResource(R.drawable.bg_choice_btn_choose_left);
                    firstButton.setTextColor(getResources().getColor(R.color.white));
                    secondButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    secondButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                    thirdButton.setBackgroundResource(R.drawable.bg_choice_btn_middle);
                    thirdButton.setTextColor(getResources().getColor(R.color.color_44cdfc));

                    fourthButton.setBackgroundResource(R.drawable.bg_choice_btn_right);
                    fourthButton.setTextColor(getResources().getColor(R.color.color_44cdfc));
                }
            }
            break;
            // Reached for counts 0 and 1, since countOptions returns at most 4. The individual
            // button visibilities keep whatever an earlier call set; they are hidden only through
            // their parent row.
            default:
                choiceItems.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(choiceItems, GONE);
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the GrowingIO agent before it is handled.
        VdsAgent.onClick(this, v);
        // Only the four option buttons are forwarded; a click from any other view using this
        // listener is ignored.
        if (v.getId()==R.id.id_btn_1||v.getId()==R.id.id_btn_2||v.getId()==R.id.id_btn_3||v.getId()==R.id.id_btn_4){
            // The listener receives the button's current text, the letter setBtns assigned to it.
            // So the letter, not the button's position, identifies the choice; with two options,
            // the fourth button reports the second letter.
            itemClickListener.onItemClick(((TextView)v).getText().toString(),index,selection);
        }
    }


}
