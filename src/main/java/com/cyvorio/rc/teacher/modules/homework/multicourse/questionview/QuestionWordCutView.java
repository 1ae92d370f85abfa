/*
 * Renders questions whose text contains numbered blanks in four places: the question page with
 * correct text pre-filled, a graded answer page, a homework detail view and a child question view.
 * Each text area is driven through a TextEnv taken from QuestionTextView.getPageBuilder. The env
 * is configured and values are put into numbered blanks. Type 64 content that hasPinyin accepts
 * also gets blank_pin_yin_size, and release is called after that. Type 64 choices become framed
 * QuestionTextViews in a MultiAutoBreakLayout, while other types use plain TextViews or a
 * TagGroupView. The two bind methods share fillAnswers, which clears the env and colours each
 * answer by whether QuestionUtil finds it among the right answers.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.ChoiceItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.TagGroupView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionWordCutView implements QuestionView {

    /**
     * Shows the question with each blank pre-filled with its correct text in blue, then lists the
     * choices. rightAnswerJson is read as a JSON array of objects carrying blank_id and combine,
     * and a null string returns before anything is drawn. The inner try means a JSON failure skips
     * the remaining blanks while the page is still released and the choices still built. The outer
     * try turns any other failure into a logged stack trace.
     */
    @Override
    public void showFillBlanks(OnlineBaseQuestions question, QuestionTextView questionTextView, String questionId, View space_top, ViewGroup contentView, View flQuestionOptionsContent) {
        try {
            String blanks = question.rightAnswerJson;
            if (blanks == null)
                return;

            CYSinglePageView.Builder builder = questionTextView.getPageBuilder(space_top, questionId, question.questionContent);
            // Auto-wrap is switched off before the text size is set, and the returned env is where
            // the blank values go.
            TextEnv textEnv = builder.setAutoWrap(false).setTextSize(16 * Const.DP_1);

            try {
                JSONArray blankArray = new JSONArray(blanks);
                if (blankArray.length() > 0) {
                    for (int i = 0; i < blankArray.length(); i++) {
                        JSONObject blank = blankArray.optJSONObject(i);
                        // Example: {"blank_id":2,"combine":"ab"} puts "ab" in blue into blank 2; a
                        // missing blank_id reads as 0 and a missing combine as an empty string.
                        int blankId = blank.optInt("blank_id");
                        String combine = blank.optString("combine");
                        EditableValue editableValue = new EditableValue(BaseApp.getAppContext().getResources().getColor(R.color.blue_default), combine);
                        textEnv.putEditableValue(blankId, editableValue);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only type 64 questions whose content hasPinyin accepts get the blank_pin_yin_size
            // value.
            if (question.questionType == 64 && StringUtils.hasPinyin(question.questionContent)) {
                textEnv.setValueText(500, "blank_pin_yin_size");
            }

            // release comes after every value is set; the choice list built below does not use
            // this env.
            textEnv.release();

            MultiAutoBreakLayout rootView = null;

            // Choices are drawn only when the supplied view is a MultiAutoBreakLayout; otherwise
            // rootView stays null and the whole option block is skipped.
            if (flQuestionOptionsContent instanceof MultiAutoBreakLayout) {
                rootView = (MultiAutoBreakLayout) flQuestionOptionsContent;
                rootView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(rootView, View.VISIBLE);
            }

            if (rootView != null) {
                // Children are 6dp apart, and old children are removed first so a repeated call
                // does not duplicate the options.
                rootView.setInterval(UIUtils.dip2px(6));
                rootView.removeAllViews();
                for (int i = 0; i < question.choiceList.size(); i++) {
                    ChoiceItem choiceItem = question.choiceList.get(i);
                    // Type 64 choices get a framed QuestionTextView from createOptionView; other
                    // types get a plain bordered TextView with 5dp padding showing the raw
                    // content.
                    if (question.questionType == 64) {
                        rootView.addView(createOptionView(choiceItem, question.questionType));
                    } else {
                        TextView option = new TextView(BaseApp.getAppContext());
                        option.setTextSize(UIUtils.dip2px(5));
                        option.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
                        option.setPadding(UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5));
                        option.setBackgroundResource(R.drawable.bg_corner_6_dfe3e6_stroke_1);
                        option.setText(choiceItem.content);
                        rootView.addView(option);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one choice in a FrameLayout with 5dp padding and the bordered background, holding a
     * QuestionTextView. That view's page is built from StringUtils.convert of the content at 17dp
     * in dark grey. The same type 64 and hasPinyin test used for the question text decides whether
     * blank_pin_yin_size is set. After release, the view's minimum width is taken from the env's
     * spacing.
     */
    @NonNull
    private FrameLayout createOptionView(ChoiceItem choiceItem, int questionType) {
        FrameLayout frameLayout = new FrameLayout(BaseApp.getAppContext());
        frameLayout.setPadding(UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5));
        frameLayout.setBackgroundResource(R.drawable.bg_corner_6_dfe3e6_stroke_1);
        QuestionTextView qtv = new QuestionTextView(BaseApp.getAppContext());
        TextEnv textEnv = qtv.getPageBuilder(StringUtils.convert(choiceItem.content));
        textEnv.setTextSize(UIUtils.dip2px(17)).setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
        if (questionType == 64 && StringUtils.hasPinyin(choiceItem.content)) {
            textEnv.setValueText(500, "blank_pin_yin_size");
        }
        textEnv.release();
        qtv.setMinimumWidth(textEnv.getSpacing());
        frameLayout.addView(qtv);
        return frameLayout;
    }

    /**
     * Shows the question with each blank holding the student's text, blue when it equals the
     * correct text and red otherwise. Both rightAnswerJson and userAnswerJson must be non-null.
     * Blanks and answers are paired by array position, and the blank id comes only from the
     * right-answer entry. The page id gets the answer- prefix so it differs from the id
     * showFillBlanks uses for the same question.
     */
    @Override
    public void showAnswer(OnlineBaseQuestions question, QuestionTextView questionTextView, String questionId, View tv_question_text, ViewGroup contentView) {
        try {
            String blanks = question.rightAnswerJson;
            String answers = question.userAnswerJson;

            if (blanks == null || answers == null)
                return;

            CYSinglePageView.Builder builder = questionTextView.getPageBuilder(tv_question_text, "answer-" + questionId, question.questionContent);
            TextEnv textEnv = builder.setAutoWrap(false).setTextSize(15 * Const.DP_1);

            JSONArray blankArray = new JSONArray(blanks);
            JSONArray answerArray = new JSONArray(answers);
            // Nothing is filled when either array is empty, yet release still runs, so the bare
            // question text is shown.
            if (blankArray.length() > 0 && answerArray.length() > 0) {
                for (int i = 0; i < blankArray.length(); i++) {
                    JSONObject blank = blankArray.optJSONObject(i);
                    JSONObject answer = answerArray.optJSONObject(i);
                    int blankId = blank.optInt("blank_id");
                    String blankString = blank.optString("combine");
                    String answerString = answer.optString("combine");
                    int textColorId = R.color.red_fail;
                    // Example: correct combine "ab" with student combine "ab" gives blue_default,
                    // while "ac" keeps red_fail.
                    if (TextUtils.equals(blankString, answerString)) {
                        textColorId = R.color.blue_default;
                    }
                    EditableValue editableValue = new EditableValue(BaseApp.getAppContext().getResources().getColor(textColorId), answerString);
                    textEnv.putEditableValue(blankId, editableValue);
                }
            }

            if (question.questionType == 64 && StringUtils.hasPinyin(question.questionContent)) {
                textEnv.setValueText(500, "blank_pin_yin_size");
            }

            textEnv.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 题目详情
     *
     * @param detailInfo
     */
    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo, String homeworkId,
                                        View space_top, View contentView) {
        // Every view below is looked up by id in contentView, so the layout passed in must hold
        // all of them.
        QuestionTextView question_content = (QuestionTextView) contentView.findViewById(R.id.question_content);
        LinearLayout ll_hw_bottom = (LinearLayout) contentView.findViewById(R.id.ll_hw_bottom);

        LinearLayout ll_hw_bottom_first_answer = (LinearLayout) contentView.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout ll_hw_bottom_right_answer = (LinearLayout) contentView.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView tv_first_answer = (QuestionTextView) contentView.findViewById(R.id.tv_first_answer);
        QuestionTextView tv_right_answer = (QuestionTextView) contentView.findViewById(R.id.tv_right_answer);

        TextView tv_choice_desc = (TextView) contentView.findViewById(R.id.tv_choice_desc);
        TagGroupView tagGroupView = (TagGroupView) contentView.findViewById(R.id.tagGroupView);
        MultiAutoBreakLayout multiAutoBreakLayout = (MultiAutoBreakLayout) contentView.findViewById(R.id.mb_options);

        // 汉字注音题的选项用MultiAutoBreakLayout展示，其他题型用TagGroupView
        if (detailInfo.questionType == 64) {
            // For type 64 the options layout is cleared and shown and the tag group hidden; with
            // no choices the description and the options layout are then hidden too.
            multiAutoBreakLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.VISIBLE);
            multiAutoBreakLayout.removeAllViews();
            tagGroupView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tagGroupView, View.GONE);
            if (detailInfo.choiceList != null && detailInfo.choiceList.size() > 0) {
                tv_choice_desc.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.VISIBLE);
                multiAutoBreakLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.VISIBLE);
                for (int i = 0; i < detailInfo.choiceList.size(); i++) {
                    ChoiceItem choiceItem = detailInfo.choiceList.get(i);
                    multiAutoBreakLayout.addView(createOptionView(choiceItem, detailInfo.questionType));
                }
            } else {
                tv_choice_desc.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.GONE);
                multiAutoBreakLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.GONE);
            }
        } else {
            // Other types use the tag group, fed the content strings of the choices in list order;
            // three choices give a three-element tag array.
            multiAutoBreakLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.GONE);
            tagGroupView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tagGroupView, View.VISIBLE);
            if (detailInfo.choiceList != null && detailInfo.choiceList.size() > 0) {
                tv_choice_desc.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.VISIBLE);
                tagGroupView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tagGroupView, View.VISIBLE);
                String[] strings = new String[detailInfo.choiceList.size()];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = detailInfo.choiceList.get(i).content;
                }
                tagGroupView.setTags(strings);
            } else {
                tv_choice_desc.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.GONE);
                tagGroupView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tagGroupView, View.GONE);
            }
        }


        // The main text shows studentAnswers when isOutOfRange holds and standardAnswers
        // otherwise, each coloured against rightAnswers by fillAnswers.
        TextEnv primaryEnv = question_content.getPageBuilder(space_top, "detail-" + homeworkId, detailInfo.questionContent).setTextSize(16 * Const.DP_1);
        if (isOutOfRange(detailInfo)) {
            fillAnswers(primaryEnv, detailInfo.studentAnswers, detailInfo.rightAnswers);
        } else {
            fillAnswers(primaryEnv, detailInfo.standardAnswers, detailInfo.rightAnswers);
        }

        if (detailInfo.questionType == 64 && StringUtils.hasPinyin(detailInfo.questionContent)) {
            primaryEnv.setValueText(500, "blank_pin_yin_size");
        }

        primaryEnv.release();

        // With no answer template, one blank token is generated per right answer with ids counting
        // from 1, so two right answers give blanks 1 and 2. The result is stored back on
        // detailInfo and is reused by later binds of the same object. fillAnswers places values
        // under each Answer's blankId.
        if (TextUtils.isEmpty(detailInfo.answerContent)) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < detailInfo.rightAnswers.size(); i++) {
                stringBuffer.append("#{\"type\":\"blank\",\"id\":" + (i + 1) + ",\"class\":\"fillin\",\"size\": 26\"}#");
            }
            detailInfo.answerContent = stringBuffer.toString();
        }

        boolean isShowFirstAnswer = false;
        // The first-answer panel appears only when isOutOfRange holds, and it shows
        // standardAnswers coloured against rightAnswers.
        if (isOutOfRange(detailInfo)) {
            TextEnv primaryAnswerEnv = tv_first_answer.getPageBuilder(space_top, "detail-first-" + homeworkId, detailInfo.answerContent).setTextSize(15 * Const.DP_1);
            fillAnswers(primaryAnswerEnv, detailInfo.standardAnswers, detailInfo.rightAnswers);

            if (detailInfo.questionType == 64 && StringUtils.hasPinyin(detailInfo.questionContent)) {
                primaryAnswerEnv.setValueText(500, "blank_pin_yin_size");
            }

            primaryAnswerEnv.release();
            isShowFirstAnswer = true;
            ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.VISIBLE);
        } else {
            ll_hw_bottom_first_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.GONE);
        }

        boolean isShowRigthAnswer = false;
        // A question not marked right also shows the right-answer panel, where rightAnswers is
        // passed as both the values and the list they are checked against.
        if (!detailInfo.isRight) {
            TextEnv secondAnswerEnv = tv_right_answer.getPageBuilder(space_top, "detail-right-" + homeworkId, detailInfo.answerContent).setTextSize(15 * Const.DP_1);
            fillAnswers(secondAnswerEnv, detailInfo.rightAnswers, detailInfo.rightAnswers);

            if (detailInfo.questionType == 64 && StringUtils.hasPinyin(detailInfo.questionContent)) {
                secondAnswerEnv.setValueText(500, "blank_pin_yin_size");
            }

            secondAnswerEnv.release();
            isShowRigthAnswer = true;
            ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.VISIBLE);
        } else {
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.GONE);
        }

        // The bottom container is hidden only when neither answer panel is shown.
        if (!isShowFirstAnswer && !isShowRigthAnswer) {
            ll_hw_bottom.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.GONE);
        } else {
            ll_hw_bottom.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.VISIBLE);
        }
    }

    /**
     * True when answerStatus lies outside -1..0: -2 and 1 give true, while -1 and 0 give false. It
     * decides both which answers the main text shows and whether the first-answer panel appears.
     */
    protected boolean isOutOfRange(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
        return -1 > detailInfo.answerStatus || detailInfo.answerStatus > 0;
    }

    /**
     * 子题信息
     *
     * @param childrenQuestion
     */
    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion childrenQuestion, String homeworkId,
                                     View space_top, View contentView) {
        // Follows bindMultiHomeworkDetail for a child question, except that the -1..0 status test
        // is written inline in its reversed form and the default template has one blank.
        QuestionTextView question_content = (QuestionTextView) contentView.findViewById(R.id.question_content);
        LinearLayout ll_hw_bottom = (LinearLayout) contentView.findViewById(R.id.ll_hw_bottom);

        LinearLayout ll_hw_bottom_first_answer = (LinearLayout) contentView.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout ll_hw_bottom_right_answer = (LinearLayout) contentView.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView tv_first_answer = (QuestionTextView) contentView.findViewById(R.id.tv_first_answer);
        QuestionTextView tv_right_answer = (QuestionTextView) contentView.findViewById(R.id.tv_right_answer);

        TextView tv_choice_desc = (TextView) contentView.findViewById(R.id.tv_choice_desc);
        TagGroupView tagGroupView = (TagGroupView) contentView.findViewById(R.id.tagGroupView);

        MultiAutoBreakLayout multiAutoBreakLayout = (MultiAutoBreakLayout) contentView.findViewById(R.id.mb_options);

        // 汉字注音题的选项用MultiAutoBreakLayout展示，其他题型用TagGroupView
        if (childrenQuestion.questionType == 64) {
            multiAutoBreakLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.VISIBLE);
            multiAutoBreakLayout.removeAllViews();
            tagGroupView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tagGroupView, View.GONE);
            if (childrenQuestion.choiceList != null && childrenQuestion.choiceList.size() > 0) {
                tv_choice_desc.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.VISIBLE);
                multiAutoBreakLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.VISIBLE);
                for (int i = 0; i < childrenQuestion.choiceList.size(); i++) {
                    ChoiceItem choiceItem = childrenQuestion.choiceList.get(i);
                    multiAutoBreakLayout.addView(createOptionView(choiceItem, childrenQuestion.questionType));
                }
            } else {
                tv_choice_desc.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.GONE);
                multiAutoBreakLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.GONE);
            }
        } else {
            multiAutoBreakLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(multiAutoBreakLayout, View.GONE);
            tagGroupView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tagGroupView, View.VISIBLE);
            if (childrenQuestion.choiceList != null && childrenQuestion.choiceList.size() > 0) {
                tv_choice_desc.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.VISIBLE);
                tagGroupView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tagGroupView, View.VISIBLE);
                String[] strings = new String[childrenQuestion.choiceList.size()];
                for (int i = 0; i < strings.length; i++) {
                    strings[i] = childrenQuestion.choiceList.get(i).content;
                }
                tagGroupView.setTags(strings);
            } else {
                tv_choice_desc.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_choice_desc, View.GONE);
                tagGroupView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tagGroupView, View.GONE);
            }
        }


        TextEnv primaryEnv = question_content.getPageBuilder(space_top, "detail-" + homeworkId, childrenQuestion.questionContent).setTextSize(16 * Const.DP_1);
        // Both branches fill studentAnswers, so the status does not change what the main question
        // shows.
        if (-1 <= childrenQuestion.answerStatus && childrenQuestion.answerStatus <= 0) {
            fillAnswers(primaryEnv, childrenQuestion.studentAnswers, childrenQuestion.rightAnswers);
        } else {
            fillAnswers(primaryEnv, childrenQuestion.studentAnswers, childrenQuestion.rightAnswers);
        }

        if (childrenQuestion.questionType == 64 && StringUtils.hasPinyin(childrenQuestion.questionContent)) {
            primaryEnv.setValueText(500, "blank_pin_yin_size");
        }

        primaryEnv.release();

        // An empty template becomes a single blank with id 1, whatever the number of right
        // answers, and is stored back on childrenQuestion.
        if (TextUtils.isEmpty(childrenQuestion.answerContent)) {
            childrenQuestion.answerContent = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";
        }

        boolean isShowFirstAnswer = false;
        // A status of -1..0 hides the first-answer panel; any other status shows it with
        // standardAnswers, the same split isOutOfRange makes in the parent method.
        if (-1 <= childrenQuestion.answerStatus && childrenQuestion.answerStatus <= 0) {
            ll_hw_bottom_first_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.GONE);
        } else {
            TextEnv primaryAnswerEnv = tv_first_answer.getPageBuilder(space_top, "detail-first-" + homeworkId, childrenQuestion.answerContent).setTextSize(15 * Const.DP_1);
            fillAnswers(primaryAnswerEnv, childrenQuestion.standardAnswers, childrenQuestion.rightAnswers);

            if (childrenQuestion.questionType == 64 && StringUtils.hasPinyin(childrenQuestion.questionContent)) {
                primaryAnswerEnv.setValueText(500, "blank_pin_yin_size");
            }

            primaryAnswerEnv.release();
            isShowFirstAnswer = true;
            ll_hw_bottom_first_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_first_answer, View.VISIBLE);
        }

        boolean isShowRigthAnswer = false;
        if (!childrenQuestion.isRight) {
            TextEnv secondAnswerEnv = tv_right_answer.getPageBuilder(space_top, "detail-right-" + homeworkId, childrenQuestion.answerContent).setTextSize(15 * Const.DP_1);
            fillAnswers(secondAnswerEnv, childrenQuestion.rightAnswers, childrenQuestion.rightAnswers);

            if (childrenQuestion.questionType == 64 && StringUtils.hasPinyin(childrenQuestion.questionContent)) {
                secondAnswerEnv.setValueText(500, "blank_pin_yin_size");
            }

            secondAnswerEnv.release();
            isShowRigthAnswer = true;
            ll_hw_bottom_right_answer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.VISIBLE);
        } else {
            ll_hw_bottom_right_answer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom_right_answer, View.GONE);
        }

        if (!isShowFirstAnswer && !isShowRigthAnswer) {
            ll_hw_bottom.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.GONE);
        } else {
            ll_hw_bottom.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_hw_bottom, View.VISIBLE);
        }
    }

    /**
     * Clears the env before checking the list, so a null or empty answers list leaves every blank
     * empty instead of keeping values from an earlier fill. Each answer is then put under its own
     * blankId.
     */
    private void fillAnswers(TextEnv primaryAnswerEnv, List<Answer> answers, List<Answer> correctAnswers) {
        resetEnv(primaryAnswerEnv);
        if (answers == null || answers.isEmpty()) {
            return;
        }
        for (Answer answer : answers) {
            EditableValue editableValue = buildEditableValue(answer, correctAnswers);
            primaryAnswerEnv.putEditableValue(answer.blankId, editableValue);
        }
    }

    /**
     * Besides clearing the values it turns auto-wrap off. The bind methods only set a text size on
     * their envs, so this leaves them unwrapped like the envs in showFillBlanks and showAnswer.
     */
    private void resetEnv(TextEnv env) {
        env.clearEditableValues();
        env.setAutoWrap(false);
    }

    /**
     * Picks QuestionUtil.blueColor when containsAnswerText finds the answer among correctAnswers
     * and orangeColor otherwise, passes it to setPosition, and sets the answer's content as the
     * text.
     */
    private EditableValue buildEditableValue(Answer answer, List<Answer> correctAnswers) {
        EditableValue editableValue = new EditableValue();
        if (QuestionUtil.containsAnswerText(answer, correctAnswers)) {
            editableValue.setPosition(QuestionUtil.blueColor);
        } else {
            editableValue.setPosition(QuestionUtil.orangeColor);
        }
        editableValue.setText(answer.content);
        return editableValue;
    }
}
