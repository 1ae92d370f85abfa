/*
 * Renders a select-word homework question with the answer history below it. fillQuestion first
 * shows the choices, either as a keyboard tag list when questionType is 64 or as a tag group
 * otherwise. It then builds the question page and, when fillAnswer is true, fills the blanks with
 * the original or the current answers depending on redoTimes. The bottom panel appears only for
 * redone or flagged items: a redo adds the first answer, and a flag adds the right answers and the
 * analysis. Each answer becomes an EditableValue keyed by answerId, coloured by whether it matches
 * a right answer.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.utils.QuestionUtil;
import com.cyvorio.rc.commons.widgets.tag.TagGroupView;
import com.cyvorio.rc.commons.widgets.tag.TagListView;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HWSelectWordQuestionView extends FrameLayout implements IHWQuestionView {

    public void setIsFillAnswer(boolean fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    private QuestionTextView questionView;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private QuestionTextView firstAnswerView;
    private QuestionTextView rightAnswerView;
    private TagGroupView tagGroupView;
    private TextView choiceDescView;
    private TagListView keyboardTagList;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    /**
     * These ARGB colours are chosen per answer in createAnswerValue, depending on whether the
     * answer matches a right answer.
     */
    private int correctColor = 0xFF44CDFC;
    private int wrongColor = 0xFFFF6666;

    public HWSelectWordQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWSelectWordQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        View view = View.inflate(getContext(), R.layout.hw_question_select_word, null);
        this.addView(view);
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        choiceDescView = (TextView) findViewById(R.id.tv_choice_desc);
        tagGroupView = (TagGroupView) findViewById(R.id.tagGroupView);
        keyboardTagList = (TagListView) findViewById(R.id.keyboard_tag);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    boolean fillAnswer = true;

    @Override
    public void fillQuestion(View parentView, QuestionInfo info, String answerText) {
        try {
            if (info.questionType == 64) {
                tagGroupView.setVisibility(GONE);
                keyboardTagList.setVisibility(VISIBLE);
                if (info.choices != null && info.choices.size() > 0) {
                    choiceDescView.setVisibility(View.VISIBLE);
                    keyboardTagList.setVisibility(View.VISIBLE);

                    int size = info.choices.size();
                    ArrayList<String> answerList = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        // Keyboard choices pass through StringUtils.convert, while the tag-group
                        // branch below uses answerKey unchanged.
                        String strSpell = StringUtils.convert(info.choices.get(i).answerKey);
                        answerList.add(strSpell);
                    }
                    keyboardTagList.setBuildTags(answerList);
                } else {
                    choiceDescView.setVisibility(View.GONE);
                    keyboardTagList.setVisibility(View.GONE);
                }
            } else {
                tagGroupView.setVisibility(View.VISIBLE);
                keyboardTagList.setVisibility(GONE);
                if (info.choices != null && info.choices.size() > 0) {
                    choiceDescView.setVisibility(View.VISIBLE);
                    tagGroupView.setVisibility(View.VISIBLE);

                    int size = info.choices.size();
                    String[] temp = new String[size];
                    for (int i = 0; i < size; i++) {
                        temp[i] = info.choices.get(i).answerKey;
                    }
                    tagGroupView.setTags(temp);
                } else {
                    choiceDescView.setVisibility(View.GONE);
                    tagGroupView.setVisibility(View.GONE);
                }
            }

            questionView.a(parentView, answerText);
            // Every setting on env, including answers and pinyin size, is applied before
            // env.release() is called.
            TextEnv env = questionView.getPageBuilder(parentView, answerText, info.question).setTextSize(16 * Const.DENSITY);

            if (fillAnswer) {
                // When redoTimes is 0 or less, the blanks show originAnswers; above 0 they show
                // currentAnswers. For example, with redoTimes 1 the blanks show currentAnswers,
                // and originAnswers appear in the first-answer panel below.
                if (info.redoTimes <= 0) {
                    if (info.originAnswers != null) {
                        applyAnswers(questionView, env, info.originAnswers, info.rightAnswers, -1);
                    }
                } else {
                    if (info.currentAnswers != null) {
                        applyAnswers(questionView, env, info.currentAnswers, info.rightAnswers, -1);
                    }
                }
            }

            if (info.questionType == 64) {
                if (StringUtils.hasPinyin(info.question)) {
                    int pinyinSize = 500;
                    // The value 500 is stored under blank_pin_yin_size only when the question text
                    // contains pinyin.
                    env.setValueText(pinyinSize, "blank_pin_yin_size");
                }
            }

            env.release();

            // Both answer panels are reset to GONE before the flags decide what to show, so a
            // reused view does not keep panels from an earlier question.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            // For example, redoTimes 0 with no flag hides the panel, while redoTimes 2 with a flag
            // shows both the first-answer row and the right-answer row.
            if (info.redoTimes <= 0 && !info.isFlagged) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                //答案修改记录
                if (info.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    //第一次答案
                    if (info.originAnswers != null) {
                        // The first-answer and right-answer builders use shortQuestion, each with
                        // its own string made by prefixing answerText.
                        TextEnv env1 = firstAnswerView.getPageBuilder(parentView, "first-" + answerText, info.shortQuestion);
                        applyAnswers(firstAnswerView, env1, info.originAnswers, info.rightAnswers, 13);
                        if (info.questionType == 64) {
                            if (StringUtils.hasPinyin(info.question)) {
                                int pinyinSize = 500;
                                env1.setValueText(pinyinSize, "blank_pin_yin_size");
                            }
                        }
                        env1.release();
                    }
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }

                if (info.isFlagged) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    if (info.rightAnswers != null) {
                        TextEnv env2 = rightAnswerView.getPageBuilder(parentView, "right-" + answerText, info.shortQuestion);
                        // rightAnswers is passed as both lists, so every entry is compared against
                        // the list it comes from.
                        applyAnswers(rightAnswerView, env2, info.rightAnswers, info.rightAnswers, 13);
                        if (info.questionType == 64) {
                            if (StringUtils.hasPinyin(info.question)) {
                                int pinyinSize = 500;
                                env2.setValueText(pinyinSize, "blank_pin_yin_size");
                            }
                        }
                        env2.release();
                    }
                    // The analysis is shown only for flagged items.
                    setAnalysis(info.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any exception stops filling partway through and is only printed, so visibility
            // changes made before it stay in place.
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {
    }

    /**
     * The colour is stored through setPosition, and answerNote becomes the value's text.
     */
    public EditableValue createAnswerValue(AnswerInfo info, List<AnswerInfo> rightAnswers) {
        EditableValue editableValue = new EditableValue();
        if (QuestionUtil.containsSameItem(info, rightAnswers)) {
            editableValue.setPosition(correctColor);
        } else {
            editableValue.setPosition(wrongColor);
        }
        editableValue.setText(info.answerNote);
        return editableValue;
    }

    public void applyAnswers(QuestionTextView textView, TextEnv env, List<AnswerInfo> answerInfos, List<AnswerInfo> rightAnswers, int fixedFontSize) {
        // configureEnv runs first, so earlier editable values are cleared even when answerInfos is
        // null. A fixedFontSize of -1 keeps the builder's current size, while 13 sets 13 times
        // DENSITY, for example 39 when DENSITY is 3.
        configureEnv(textView, env);
        if (answerInfos == null) {
            return;
        }

        if (fixedFontSize > 0) {
            env.setTextSize(fixedFontSize * Const.DENSITY);
        }

        for (AnswerInfo info : answerInfos) {
            EditableValue editableValue = createAnswerValue(info, rightAnswers);
            env.putEditableValue(info.answerId, editableValue);
        }
    }

    public void configureEnv(QuestionTextView textView, TextEnv env) {
        // Previous values are removed so that only the answers applied next remain on the page.
        env.clearEditableValues();
        env.setAutoWrap(false);
    }

    private void setAnalysis(String text) {
        // Null or empty text hides only the analysis layout inside this view; the rest of the
        // panel is unaffected.
        if (TextUtils.isEmpty(text)) {
            analysisLayout.setVisibility(GONE);
        } else {
            analysisLayout.setVisibility(VISIBLE);
            analysisView.getPageBuilder(text).setAutoWrap(false)
                    .setTextSize(14 * Const.DENSITY)
                    .setTextColor(0xFF6D7887).release();
        }
    }

}
