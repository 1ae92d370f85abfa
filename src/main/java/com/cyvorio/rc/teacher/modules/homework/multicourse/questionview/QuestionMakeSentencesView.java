/*
 * Renders a sentence-building question from its model: the stem, the answer text, the word tiles
 * and, on result screens, the submitted, first and right answers, all through the coretext page
 * builders of QuestionTextView. JSON strings on the model (blanksJson, answersJson) are parsed
 * with org.json, and each blank's combine field holds words joined by "|" that become spaces when
 * shown. Several methods overwrite the caller's answerTemplate field on the model before building,
 * so that field is changed as a side effect. Page keys are qIndex prefixed with "answer-",
 * "detail-", "first-" or "right-", which keeps the different pages for one question apart.
 * Question type 74 takes its own paths for the template, the answer text and the tile widgets.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.QuestionTextUtils;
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
import com.cyvorio.rc.teacher.widgets.TagLayOut;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 连词成句习题
 */
public class QuestionMakeSentencesView implements QuestionView{

    /**
     * Draws the stem into qContent, the answer into answersContainer (which must be a
     * QuestionTextView) and one tile per choice into optionItems. Nothing is drawn when blanksJson
     * is null, and the answer and tiles are drawn only when the blank array has at least one
     * entry.
     */
    @Override
    public void showFillBlanks(OnlineBaseQuestions model, QuestionTextView qContent, String qIndex, View fillBlankContainer, ViewGroup optionItems, View answersContainer) {
        // Stays null when optionItems is some other ViewGroup, and then the tile step is skipped
        // while the stem and answer are still drawn.
        MultiAutoBreakLayout makeSentenceLayout = null;
        if(optionItems instanceof MultiAutoBreakLayout){
            makeSentenceLayout = (MultiAutoBreakLayout) optionItems;
        }
        // Everything runs in one try block, so a JSON parse error, a bad cast or a null list ends
        // the method at the failing step, and the views built before it stay on screen.
        try {
            String blankjson = model.blanksJson;
            if (blankjson == null) {
                return;
            }

            //显示题干
            CYSinglePageView.Builder quesitionBuilder = qContent.getPageBuilder(fillBlankContainer, qIndex, model.questionContent);
            // The stem is read-only at 16dp, one step larger than the 15dp used for answer text in
            // this class.
            quesitionBuilder.setEditable(false).setTextSize(Const.DP_1 * 16).build();

            //显示答案
            JSONArray blankArry = new JSONArray(blankjson);
            List<ChoiceItem> choiceItems = model.choiceItems;
            // An empty array such as "[]" leaves only the stem on screen, with no answer and no
            // tiles.
            if(blankArry != null && blankArry.length() > 0) {
                // A cast failure here throws ClassCastException, which the outer catch absorbs
                // after the stem is already built.
                QuestionTextView answerTextView = (QuestionTextView) answersContainer;
                // Type 74 builds the answer by filling a blank in the template, while every other
                // type builds underlined text straight from the combine strings.
                if (model.questionType == 74) {
                    // The literal text "null" in any letter case counts as no template, and a
                    // generated one then replaces it on the model so later calls reuse it.
                    if (TextUtils.isEmpty(model.answerTemplate) || "null".equalsIgnoreCase(model.answerTemplate)) {
                        model.answerTemplate = buildBlankPlaceholders(blankArry);
                    }
                    String combine = QuestionTextUtils.fillBlank(model.answerTemplate, blankArry.optJSONObject(0).optInt("blank_id") + "", blankArry.optJSONObject(0).optString("combine").replace("|", " "));
                    answerTextView.getPageBuilder(combine.toString()).setEditable(false).setTextSize(Const.DP_1 * 15).setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default)).build();
                } else {
                    if(TextUtils.isEmpty(model.answerTemplate)) {
                        model.answerTemplate = "#{\"type\":\"latex\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";
                    }
                    // Collects the pieces of every blank's combine field in array order, each
                    // wrapped in an under_begin/under_end token pair.
                    StringBuilder combine = new StringBuilder();
                    for(int i = 0; i < blankArry.length(); i++) {
                        JSONObject blankJson = blankArry.optJSONObject(i);
                        int index = blankJson.optInt("blank_id");
                        String item = blankJson.optString("combine");
                        if(!TextUtils.isEmpty(item)){
                            String[] combineArry = item.split("|");
                            for(int j = 0; j < combineArry.length; j++){
                                if(combineArry[j].contains("|")){
                                    combine.append("#{\"type\":\"under_begin\"}#" + combineArry[j].replace("|", "") +"#{\"type\":\"under_end\"}# ");
                                }else {
                                    combine.append("#{\"type\":\"under_begin\"}#" + combineArry[j].replace("|", "") +"#{\"type\":\"under_end\"}#");
                                }
                            }
                        }
                    }
                    // The answer page goes to the same answersContainer with the same 15dp size
                    // and blue color as the type 74 branch.
                    answerTextView.getPageBuilder(combine.toString()).setEditable(false).setTextSize(Const.DP_1 * 15).setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.blue_default)).build();
                }
                // Tiles are rebuilt from scratch on each call. The 6dp gap is set and the old
                // children are removed first, so a repeated call replaces the tiles and does not
                // add to them.
                if(makeSentenceLayout != null){
                    makeSentenceLayout.setInterval(UIUtils.dip2px(6));
                    makeSentenceLayout.removeAllViews();
                    // A null choiceItems list throws here and is caught below, which leaves the
                    // stem and answer drawn but no tiles.
                    for(int i = 0; i < choiceItems.size(); i++) {
                        ChoiceItem choiceItem = choiceItems.get(i);
                        // Type 74 uses TagLayOut tiles whose text first passes through
                        // StringUtils.formatTagText. Other types use plain bordered TextViews with
                        // the raw text.
                        if(model.questionType == 74) {
                                TagLayOut tagLayOut = new TagLayOut(BaseApp.getAppContext());
                                tagLayOut.setData(StringUtils.formatTagText(choiceItem.text));
                                makeSentenceLayout.addView(tagLayOut);
                        }else {
                            TextView barLayout = new TextView(BaseApp.getAppContext());
                            barLayout.setTextSize(UIUtils.dip2px(5));
                            barLayout.setTextColor(BaseApp.getAppContext().getResources().getColor(R.color.black_333333));
                            barLayout.setPadding(UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5));
                            barLayout.setBackgroundResource(R.drawable.bg_corner_6_dfe3e6_stroke_1);
                            barLayout.setText(choiceItem.text);
                            makeSentenceLayout.addView(barLayout);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The failure is only printed, and the caller gets no signal that rendering stopped
            // early.
            e.printStackTrace();
        }
    }

    /**
     * Makes one blank token per array element, numbered from 1. For example, three elements give
     * the ids 1, 2 and 3 in that order. A null or empty array gives an empty string.
     */
    private String buildBlankPlaceholders(JSONArray combineArry) {
        if (combineArry == null || combineArry.length() == 0) {
            return "";
        }
        StringBuilder combine = new StringBuilder();
        // The ids come from the loop position and not from each element's blank_id, so the tokens
        // are always numbered 1 to n.
        for (int i = 0, size = combineArry.length(); i < size; i++) {
            combine.append("#{\"type\":\"blank\",\"id\":" + (i + 1) + ",\"class\":\"fillin\",\"size\": 26\"}#");
        }
        return combine.toString();
    }

    /**
     * Shows the recorded answer in red inside a single-blank template. Nothing is built when
     * answersJson is null or parses to an empty array.
     */
    @Override
    public void showAnswer(OnlineBaseQuestions model, QuestionTextView mAnswerView, String qIndex, View answerContainer, ViewGroup answerItems) {
        try {
            String answerArry = model.answersJson;
            if(answerArry == null) {
                return;
            }

            // Overwrites the model's template with one blank of id 1 on every call, whatever value
            // it held before.
            model.answerTemplate = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";

            // The "answer-" prefix keeps this page's key apart from the stem page built for the
            // same qIndex.
            CYSinglePageView.Builder quesitionBuilder = mAnswerView.getPageBuilder(answerContainer, "answer-" + qIndex, model.answerTemplate);
            TextEnv env = quesitionBuilder.setEditable(false).setTextSize(Const.DP_1 * 15);
            // Parse errors land in the catch below, after the builder has been created but before
            // build is called.
            JSONArray answers = new JSONArray(answerArry);
            if(answers != null && answers.length() > 0) {
                for(int i = 0; i < answers.length(); i++) {
                    JSONObject blankJson = answers.optJSONObject(i);
                    int index = blankJson.optInt("blank_id");
                    String item = blankJson.optString("combine");
                    // Entries with an empty combine put no value, so their blank stays unfilled.
                    if(!TextUtils.isEmpty(item)) {
                        item = item.replace("|", " ");
                        // Each value is keyed by the entry's blank_id, and the "|" separators are
                        // already spaces, so "go|home" shows as "go home".
                        env.putEditableValue(index, new EditableValue(
                                BaseApp.getAppContext().getResources().getColor(R.color.red_fail),
                                item));
                    }
                }
                // Build runs once, after every value has been put, and it runs only when the array
                // had at least one entry.
                env.build();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a result-detail card from the views found inside answerContainer: the stem, a main
     * answer, the choice list and an optional bottom area with a first-answer row and a
     * right-answer row. Every layout id looked up here must exist in answerContainer, or a later
     * call on the missing view throws, because nothing here catches it.
     */
    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo, String qIndex, View fillBlankContainer, View answerContainer) {
        QuestionTextView qContent = (QuestionTextView) answerContainer.findViewById(R.id.question_content);
        QuestionTextView mQuestionContent = (QuestionTextView) answerContainer.findViewById(R.id.question_content_for_cw);
        LinearLayout mBottomLayout = (LinearLayout) answerContainer.findViewById(R.id.ll_hw_bottom);
        LinearLayout mWrongLayout = (LinearLayout) answerContainer.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout mRightLayout = (LinearLayout) answerContainer.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView mWrongContent = (QuestionTextView) answerContainer.findViewById(R.id.tv_first_answer);
        QuestionTextView mRightContent = (QuestionTextView) answerContainer.findViewById(R.id.tv_right_answer);
        TextView mChoiceTitle = (TextView) answerContainer.findViewById(R.id.tv_choice_desc);
        TagGroupView choiceGroupView = (TagGroupView) answerContainer.findViewById(R.id.tagGroupView);
        MultiAutoBreakLayout optionsLayout = (MultiAutoBreakLayout) answerContainer.findViewById(R.id.mb_options);

        // The stem goes into question_content_for_cw at 16dp. Editing is not switched off here,
        // unlike the stem in showFillBlanks.
        CYSinglePageView.Builder quesitionBuilder = mQuestionContent.getPageBuilder(fillBlankContainer, "detail-" + qIndex, homeworkDetailInfo.questionContent);
        quesitionBuilder.setTextSize(Const.DP_1 * 16).build();


        // When needsFirstAnswer holds, the main answer is the first student answer, and otherwise
        // it is the first standard answer. A null or empty list leaves qContent untouched.
        if (needsFirstAnswer(homeworkDetailInfo)) {
            if (homeworkDetailInfo.studentAnswers != null && !homeworkDetailInfo.studentAnswers.isEmpty()) {
                fillAnswerBlank(qContent, homeworkDetailInfo.studentAnswers.get(0), homeworkDetailInfo, qIndex, fillBlankContainer);
            }
        } else {
            if (homeworkDetailInfo.standardAnswers != null && !homeworkDetailInfo.standardAnswers.isEmpty()) {
                fillAnswerBlank(qContent, homeworkDetailInfo.standardAnswers.get(0), homeworkDetailInfo, qIndex, fillBlankContainer);
            }
        }

        // Type 74 lists its choices as TagLayOut tiles in mb_options with the raw text, without
        // the formatTagText step used in showFillBlanks. Other types use the TagGroupView, and in
        // each case the widget not used is hidden.
        if(homeworkDetailInfo.questionType == 74){
            optionsLayout.setVisibility(View.VISIBLE);
            optionsLayout.removeAllViews();
            choiceGroupView.setVisibility(View.GONE);
            // The choice title is shown only when there are choices to list, and it is hidden
            // together with the list otherwise.
            if (homeworkDetailInfo.choiceItems != null && homeworkDetailInfo.choiceItems.size() > 0) {
                mChoiceTitle.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < homeworkDetailInfo.choiceItems.size(); i++) {
                    ChoiceItem choiceItem = homeworkDetailInfo.choiceItems.get(i);
                    TagLayOut tagLayOut = new TagLayOut(BaseApp.getAppContext());
                    tagLayOut.setData(choiceItem.text);
                    optionsLayout.addView(tagLayOut);
                }
            } else {
                mChoiceTitle.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
            }
        }else {
            optionsLayout.setVisibility(View.GONE);
            choiceGroupView.setVisibility(View.VISIBLE);
            if (homeworkDetailInfo.choiceItems != null && homeworkDetailInfo.choiceItems.size() > 0) {
                mChoiceTitle.setVisibility(View.VISIBLE);
                choiceGroupView.setVisibility(View.VISIBLE);
                // Copies the text of each choice in order into the array that the tag group takes.
                String[] tags = new String[homeworkDetailInfo.choiceItems.size()];
                for (int i = 0; i < tags.length; i++) {
                    tags[i] = homeworkDetailInfo.choiceItems.get(i).text;
                }
                choiceGroupView.setTags(tags);
            } else {
                mChoiceTitle.setVisibility(View.GONE);
                choiceGroupView.setVisibility(View.GONE);
            }
        }

        boolean showFirstAnswer = false;
        // This row is filled from standardAnswers, passed with isRight false, so it is drawn in
        // the orange color.
        if (needsFirstAnswer(homeworkDetailInfo)) {
            mWrongLayout.setVisibility(View.VISIBLE);
            mWrongContent.setVisibility(View.VISIBLE);
            fillAnswerList(mWrongContent, homeworkDetailInfo.standardAnswers, homeworkDetailInfo, false, "first-" + qIndex, fillBlankContainer);
            showFirstAnswer = true;
        } else {
            mWrongLayout.setVisibility(View.GONE);
        }

        boolean showRightAnswer = false;
        // The right-answer row appears only when the answer was not right, and it is drawn from
        // rightAnswers in blue.
        if (!homeworkDetailInfo.isRight) {
            mRightLayout.setVisibility(View.VISIBLE);
            mRightContent.setVisibility(View.VISIBLE);
            fillAnswerList(mRightContent, homeworkDetailInfo.rightAnswers, homeworkDetailInfo, true, "right-" + qIndex, fillBlankContainer);
            showRightAnswer = true;
        } else {
            mRightLayout.setVisibility(View.GONE);
        }

        // The bottom container stays visible while either row is shown, and it is hidden when both
        // are hidden.
        if (showFirstAnswer || showRightAnswer) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * True for any state below -1 or above 0, so only the values -1 and 0 give false. For example,
     * 1 and -2 both give true.
     */
    protected boolean needsFirstAnswer(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo resultDetail) {
        return -1 > resultDetail.firstAnswerState || resultDetail.firstAnswerState > 0;
    }

    /**
     * Does the same work as bindMultiHomeworkDetail for a child question, except that it has no
     * type 74 branch and always lists choices in the TagGroupView.
     */
    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion homeworkDetailInfo, String qIndex, View fillBlankContainer, View answerContainer) {
        QuestionTextView qContent = (QuestionTextView) answerContainer.findViewById(R.id.question_content);
        QuestionTextView mQuestionContent = (QuestionTextView) answerContainer.findViewById(R.id.question_content_for_cw);
        LinearLayout mBottomLayout = (LinearLayout) answerContainer.findViewById(R.id.ll_hw_bottom);
        LinearLayout mWrongLayout = (LinearLayout) answerContainer.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout mRightLayout = (LinearLayout) answerContainer.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView mWrongContent = (QuestionTextView) answerContainer.findViewById(R.id.tv_first_answer);
        QuestionTextView mRightContent = (QuestionTextView) answerContainer.findViewById(R.id.tv_right_answer);
        TextView mChoiceTitle = (TextView) answerContainer.findViewById(R.id.tv_choice_desc);
        TagGroupView choiceGroupView = (TagGroupView) answerContainer.findViewById(R.id.tagGroupView);

        CYSinglePageView.Builder quesitionBuilder = mQuestionContent.getPageBuilder(fillBlankContainer, "detail-" + qIndex, homeworkDetailInfo.questionContent);
        quesitionBuilder.setTextSize(Const.DP_1 * 16).build();


        // Written out inline as the negation of needsFirstAnswer, because that helper takes the
        // multi-homework type. A state of -1 or 0 selects the standard answer here.
        if (-1 <= homeworkDetailInfo.firstAnswerState && homeworkDetailInfo.firstAnswerState <= 0) {
                if (homeworkDetailInfo.standardAnswers != null && !homeworkDetailInfo.standardAnswers.isEmpty()) {
                fillChildAnswerBlank(qContent, homeworkDetailInfo.standardAnswers.get(0), homeworkDetailInfo, qIndex, fillBlankContainer);
            }
        } else {
            if (homeworkDetailInfo.studentAnswers != null && !homeworkDetailInfo.studentAnswers.isEmpty()) {
                fillChildAnswerBlank(qContent, homeworkDetailInfo.studentAnswers.get(0), homeworkDetailInfo, qIndex, fillBlankContainer);
            }
        }

        if (homeworkDetailInfo.choiceItems != null && homeworkDetailInfo.choiceItems.size() > 0) {
            mChoiceTitle.setVisibility(View.VISIBLE);
            choiceGroupView.setVisibility(View.VISIBLE);
            String[] tags = new String[homeworkDetailInfo.choiceItems.size()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = homeworkDetailInfo.choiceItems.get(i).text;
            }
            choiceGroupView.setTags(tags);
        } else {
            mChoiceTitle.setVisibility(View.GONE);
            choiceGroupView.setVisibility(View.GONE);
        }

        boolean showFirstAnswer = false;
        // The same -1 to 0 range hides the first-answer row, and every other state fills that row
        // from standardAnswers in orange.
        if (-1 <= homeworkDetailInfo.firstAnswerState && homeworkDetailInfo.firstAnswerState <= 0) {
            mWrongLayout.setVisibility(View.GONE);
        } else {
            mWrongLayout.setVisibility(View.VISIBLE);
            mWrongContent.setVisibility(View.VISIBLE);
            fillChildAnswerList(mWrongContent, homeworkDetailInfo.standardAnswers, homeworkDetailInfo, false, "first-" + qIndex, fillBlankContainer);
            showFirstAnswer = true;
        }

        boolean showRightAnswer = false;
        // The right-answer row follows the same rule as in bindMultiHomeworkDetail.
        if (!homeworkDetailInfo.isRight) {
            mRightLayout.setVisibility(View.VISIBLE);
            mRightContent.setVisibility(View.VISIBLE);
            fillChildAnswerList(mRightContent, homeworkDetailInfo.rightAnswers, homeworkDetailInfo, true, "right-" + qIndex, fillBlankContainer);
            showRightAnswer = true;
        } else {
            mRightLayout.setVisibility(View.GONE);
        }

        if (showFirstAnswer || showRightAnswer) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Puts one answer into a single-blank template with id 1 and colors it blue when the question
     * is right and orange when it is not.
     */
    private void fillAnswerBlank(QuestionTextView mTextView, Answer answer, OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo contentModel, String aQues, View aQuestionContainer) {
        // This template string also becomes the model's answerTemplate, which changes it for
        // anyone who reads the model afterwards.
        contentModel.answerTemplate = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";
        // answer.blankId is read while the argument list is built, so a null answer fails on this
        // line. A null content fills the blank with an empty string.
        CYSinglePageView.Builder quesitionBuilder = mTextView.getPageBuilder(aQuestionContainer, "answer-" + aQues, QuestionTextUtils.fillBlank(contentModel.answerTemplate, answer.blankId + "", answer.content == null ? "" : answer.content.replace("|", " ")));
        TextEnv env = quesitionBuilder;
        // The builder returned by getPageBuilder is used as the TextEnv, and resetTextEnv runs on
        // it before the color and size are set.
        resetTextEnv(env);
        // When the content is empty, build is never called, so no answer page is produced.
        if (answer != null && !TextUtils.isEmpty(answer.content)) {
            env.setTextColor(contentModel.isRight ? QuestionUtil.blueColor : QuestionUtil.orangeColor).setTextSize(Const.DP_1 * 15).build();
        }
    }

    /**
     * Does the same work as fillAnswerBlank for the child-question model, including the overwrite
     * of its answerTemplate.
     */
    private void fillChildAnswerBlank(QuestionTextView mTextView, Answer answer, ProblemSolvingBeans.FbChildrenQuestion contentModel, String aQues, View aQuestionContainer){
        contentModel.answerTemplate = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";
        CYSinglePageView.Builder quesitionBuilder = mTextView.getPageBuilder(aQuestionContainer, "answer-" + aQues, QuestionTextUtils.fillBlank(contentModel.answerTemplate, answer.blankId + "", answer.content == null ? "" : answer.content.replace("|", " ")));
        TextEnv env = quesitionBuilder;
        resetTextEnv(env);
        if (answer != null && !TextUtils.isEmpty(answer.content)) {
            env.setTextColor(contentModel.isRight ? QuestionUtil.blueColor : QuestionUtil.orangeColor).setTextSize(Const.DP_1 * 15).build();
        }
    }

    /**
     * Builds one line from a list of answers, blue when isRight is true and orange otherwise. A
     * null or empty list returns before any page is built.
     */
    private void fillAnswerList(QuestionTextView mTextView, List<Answer> answer, OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo answerContent, boolean isRight, String aQues, View aQuestionContainer) {
        if (answer == null || answer.isEmpty()) {
            return;
        }

        String answerStr = "";
        // Each answer with content replaces answerStr, so only the last one with content is shown.
        // For example, answers with the contents "a|b" and "c" show "c", while "a|b" followed by
        // an empty one shows "a b".
        for (Answer answer1 : answer) {
            if (!TextUtils.isEmpty(answer1.content)) {
                answerContent.answerTemplate = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";
                answerStr = QuestionTextUtils.fillBlank(answerContent.answerTemplate, answer1.blankId + "", answer1.content.replace("|", " "));
            }
        }

        // When no answer has content, answerStr is still empty, and an empty page is built under
        // the given key.
        CYSinglePageView.Builder quesitionBuilder = mTextView.getPageBuilder(aQuestionContainer, aQues, answerStr);
        // In this method the color and size are set on the builder before resetTextEnv is called
        // on it.
        TextEnv env = quesitionBuilder.setTextColor(isRight ? QuestionUtil.blueColor : QuestionUtil.orangeColor).setTextSize(Const.DP_1 * 15);
        resetTextEnv(env);
        env.build();
    }

    /**
     * Does the same work as fillAnswerList for child questions, with the same last-answer-wins
     * loop and the same empty-list return.
     */
    private void fillChildAnswerList(QuestionTextView mTextView, List<Answer> answer, ProblemSolvingBeans.FbChildrenQuestion answerContent, boolean isRight, String aQues, View aQuestionContainer) {
        if (answer == null || answer.isEmpty()) {
            return;
        }

        String answerStr = "";
        for (Answer answer1 : answer) {
            if (!TextUtils.isEmpty(answer1.content)) {
                answerContent.answerTemplate = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";
                answerStr = QuestionTextUtils.fillBlank(answerContent.answerTemplate, answer1.blankId + "", answer1.content.replace("|", " "));
            }
        }

        CYSinglePageView.Builder quesitionBuilder = mTextView.getPageBuilder(aQuestionContainer, aQues, answerStr);
        TextEnv env = quesitionBuilder.setTextColor(isRight ? QuestionUtil.blueColor : QuestionUtil.orangeColor).setTextSize(Const.DP_1 * 15);
        resetTextEnv(env);
        env.build();
    }

    /**
     * Calls reset on the environment and then makes it read-only. Every answer helper in this
     * class calls it before build.
     */
    private void resetTextEnv(TextEnv env) {
        env.reset();
        env.setEditable(false);
    }
}
