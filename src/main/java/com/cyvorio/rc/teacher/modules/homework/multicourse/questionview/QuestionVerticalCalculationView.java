/*
 * Renders the content of a vertical-calculation question through a core text TextEnv page builder.
 * Each entry point takes a TextEnv from a QuestionTextView, fills editable blank values keyed by
 * blank id, calls setValueText(400, "0.64f") and then releases it. Blank content is cut at its
 * first "|" before it is shown. Student answers get blueColor when
 * QuestionUtil.matchesAnswerOption finds them among the right answers and orangeColor otherwise,
 * and fillAnswerList adds gray "( )" placeholders for unanswered blanks. The detail binders also
 * show or hide the first-answer and reference-answer panels. The questionType and childQuestion
 * fields are set by the bind and show calls before the value builders read them.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.ParagraphBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.beans.StudentQuestionDetail;
import com.cyvorio.rc.teacher.modules.utils.CoreTextBlockBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the last question type and child question it was bound with, so reusing it
 * changes which blanks later calls mark editable.
 */
public class QuestionVerticalCalculationView implements QuestionView{

    /**
     * Set by showAnswer and the multi-homework and student binders before they fill values. Read
     * by createAnswerValue, where type 15 or 69 makes a value editable.
     */
    private int questionType;
    /**
     * Assigned at the start of bindChildrenQuestion. Its questionType is read by
     * createChildAnswerValue, which runs only through fillChildAnswers from that method, after the
     * assignment.
     */
    private ProblemSolvingBeans.FbChildrenQuestion childQuestion;

    @Override
    public void showFillBlanks(OnlineBaseQuestions questions, QuestionTextView questionContentTv, String tag, View
            parentView, ViewGroup vg, View blankView) {
        // Returns without touching the view when blankAnswerJson is null. On a JSONException the
        // trace is printed and the remaining steps, including release, are skipped.
        try {
            String answerListStr = questions.blankAnswerJson;
            if (answerListStr == null) {
                return;
            }
            // The minimum width is the full screen width in pixels, and auto-wrap is turned off on
            // the next line.
            questionContentTv.setMinimumWidth(App.getApp().getResources().getDisplayMetrics().widthPixels);
            TextEnv textEnv = questionContentTv.getPageBuilder(parentView, tag, questions.questionContent).setAutoWrap(false)
                    .setTextSize(16 * Const.DP_1).setBlockMaker(new CoreTextBlockBuilder() {
                       // The override drops the incoming ParagraphStyle and builds every edit
                       // block with a null style. The same override appears in most builders here.
                       @Override
                       public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv
                               env, String text) {
                          return super.createEditParagraphBlock(null, env, text);
                       }
                    });
            JSONArray paramsArray = new JSONArray(answerListStr);
            if (paramsArray.length() > 0) {
                for (int i = 0; i < paramsArray.length(); i++) {
                    // Each array entry is expected to be an object with a "blank_id" and a
                    // "content" field.
                    JSONObject param = paramsArray.optJSONObject(i);
                    int blankId = param.optInt("blank_id");
                    String content = param.optString("content");
                    // The regex escapes the pipe, so "12|twelve" becomes "12". A content of just
                    // "|" splits into an empty array and so stays "|".
                    String[] contents = content.split("\\|");
                    if (contents != null && contents.length > 0) {
                        content = contents[0];
                    }
                    // The third argument is true only when the question type is 15 or 69.
                    textEnv.putEditableValue(blankId, new EditableValue(BaseApp.getAppContext()
                            .getResources().getColor(R.color.blue_default), content, questions.questionType == 15 || questions.questionType == 69));
                }
            }
            // Every render path in this class applies this same value-text call just before
            // release.
            textEnv.setValueText(400, "0.64f");
            // Release comes last, after all blank values have been put.
            textEnv.release();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showAnswer(OnlineBaseQuestions questions, QuestionTextView questionContentTv, String tag, View
            parentView, ViewGroup vg) {
        // The type is stored before fillAnswers, because createAnswerValue reads it from the
        // field.
        questionType = questions.questionType;
        // The null check is on answerJson, but the values come from studentAnswers and
        // rightAnswerList.
        if(questions.answerJson == null){
            return;
        }
        questionContentTv.setMinimumWidth(App.getApp().getResources().getDisplayMetrics().widthPixels);
        // The "answer-" prefix keeps this page apart from the one built with the bare tag in
        // showFillBlanks.
        TextEnv textEnv = questionContentTv.getPageBuilder(parentView, "answer-" + tag, questions.questionContent).setAutoWrap(false)
                .setTextSize(15 * Const.DP_1).setBlockMaker(new CoreTextBlockBuilder() {
                    @Override
                    public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv
                            env, String text) {
                        return super.createEditParagraphBlock(null, env, text);
                    }
                });
        fillAnswers(textEnv, questions.studentAnswers, questions.rightAnswerList);
        textEnv.setValueText(400, "0.64f");
        textEnv.release();
    }

    /**
     * 绑定多核详情
     *
     * @param detail
     */
    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail, String tag, View dialogView,
                                        View view) {
        questionType = detail.questionType;
        // Falls back to a lookup by tag when the layout has no question_content view.
        QuestionTextView questionContentTv = view.findViewById(R.id.question_content);
        if (questionContentTv == null) {
            questionContentTv = view.findViewWithTag(tag);
        }
        int width = App.getApp().getResources().getDisplayMetrics().widthPixels;
        questionContentTv.setMinimumWidth(width);

        LinearLayout mBottomLayout = view.findViewById(R.id.ll_hw_bottom);
        LinearLayout mFirstAnswer = view.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout mRightAnswer = view.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView questionFirstAnswer = view.findViewById(R.id.tv_first_answer);
        QuestionTextView questionRightAnswer = view.findViewById(R.id.tv_right_answer);
        TextView tv_first = view.findViewById(R.id.tv_first);
        questionFirstAnswer.setMinimumWidth(width);
        questionRightAnswer.setMinimumWidth(width);

        TextEnv detailTextEnv = questionContentTv.getPageBuilder(dialogView, "detail-" + tag, detail.questionContent).setTextSize(16
                * Const.DP_1).setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv env, String text) {
                return super.createEditParagraphBlock(null, env, text);
            }
        });
        if (isWrongMultiAnswer(detail)) {
            // fillAnswerList is used for the main content, so unanswered blanks show a gray "( )"
            // placeholder.
            fillAnswerList(detailTextEnv, detail.studentAnswers, detail.rightAnswerList);
        } else {
            fillAnswerList(detailTextEnv, detail.studentAnswers, detail.rightAnswerList);
        }
        detailTextEnv.setValueText(400, "0.64f");
        detailTextEnv.release();

        boolean showPerson = false;
        // 首次答案
        if (isWrongMultiAnswer(detail)) {
            mFirstAnswer.setVisibility(View.VISIBLE);
            questionFirstAnswer.setVisibility(View.VISIBLE);
            TextEnv firstAnswerEnv = questionFirstAnswer.getPageBuilder(dialogView, "first-" + tag, detail.questionContent).setBlockMaker
                    (new CoreTextBlockBuilder() {
                        @Override
                        public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv env, String text) {
                            return super.createEditParagraphBlock(null, env, text);
                        }
                    });
            fillAnswers(firstAnswerEnv, detail.studentAnswers, detail.rightAnswerList);
            firstAnswerEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.orangeColor).
                    setValueText(400, "0.64f");
            firstAnswerEnv.release();
            showPerson = true;
        } else {
            mFirstAnswer.setVisibility(View.GONE);
        }

        // 参考答案
        if (!detail.hideRightAnswer) {
            mRightAnswer.setVisibility(View.VISIBLE);
            questionRightAnswer.setVisibility(View.VISIBLE);
            TextEnv rightAnswerEnv = questionRightAnswer.getPageBuilder(dialogView, "right-" + tag, detail.questionContent).setBlockMaker(
                    new CoreTextBlockBuilder() {
                        @Override
                        public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv env, String text) {
                            return super.createEditParagraphBlock(null, env, text);
                        }
                    });
            fillAnswers(rightAnswerEnv, detail.rightAnswerList, detail.rightAnswerList);
            rightAnswerEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.blueColor).
                    setValueText(400, "0.64f");
            rightAnswerEnv.release();
            showPerson = true;
        } else {
            mRightAnswer.setVisibility(View.GONE);
        }

        // The bottom container is hidden only when neither the first-answer panel nor the
        // reference panel was shown.
        if (!showPerson) {
            mBottomLayout.setVisibility(View.GONE);
        }else{
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Wrong means a status below -1 or above 0. For example, -2 and 1 count as wrong, while -1 and
     * 0 do not.
     */
    protected boolean isWrongAnswer(StudentQuestionDetail detail) {
        return -1 > detail.correctStatus || detail.correctStatus > 0;
    }

    protected boolean isWrongMultiAnswer(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail) {
        return -1 > detail.correctStatus || detail.correctStatus > 0;
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion childrenQuestion, String tag, View dialogView, View view) {
        // Must be stored before any fillChildAnswers call, since createChildAnswerValue reads
        // childQuestion.questionType.
        this.childQuestion = childrenQuestion;
        // Unlike the multi-homework binders, there is no tag fallback when question_content is
        // missing.
        QuestionTextView questionContentTv = view.findViewById(R.id.question_content);
        LinearLayout mBottomLayout = view.findViewById(R.id.ll_hw_bottom);
        LinearLayout mFirstAnswer = view.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout mRightAnswer = view.findViewById(R.id.ll_hw_bottom_right_answer);
        QuestionTextView questionFirstAnswer = view.findViewById(R.id.tv_first_answer);
        QuestionTextView questionRightAnswer = view.findViewById(R.id.tv_right_answer);
        TextView tv_first = view.findViewById(R.id.tv_first);
        TextView tv_right = view.findViewById(R.id.tv_right);
        int width = App.getApp().getResources().getDisplayMetrics().widthPixels;
        questionContentTv.setMinimumWidth(width);
        questionFirstAnswer.setMinimumWidth(width);
        questionRightAnswer.setMinimumWidth(width);
        TextEnv detailTextEnv = questionContentTv.getPageBuilder(dialogView, "detail-" + tag, childrenQuestion.questionContent).setTextSize(16
                * Const.DP_1).setBlockMaker(new CoreTextBlockBuilder() {
            @Override
            public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv env, String text) {
                return super.createEditParagraphBlock(null, env, text);
            }
        });
        // The range -1 to 0 is the complement of isWrongMultiAnswer's test.
        if (-1 <= childrenQuestion.correctStatus && childrenQuestion.correctStatus <= 0) {
            fillChildAnswers(detailTextEnv, childrenQuestion.studentAnswers, childrenQuestion.rightAnswerList);
        } else {
            fillChildAnswers(detailTextEnv, childrenQuestion.studentAnswers, childrenQuestion.rightAnswerList);
        }
        detailTextEnv.setValueText(400, "0.64f");
        detailTextEnv.release();
        boolean showPerson = false;
        // 首次答案
        if (-1 <= childrenQuestion.correctStatus && childrenQuestion.correctStatus <= 0) {
            mFirstAnswer.setVisibility(View.GONE);
        } else {
            mFirstAnswer.setVisibility(View.VISIBLE);
            questionFirstAnswer.setVisibility(View.VISIBLE);
            TextEnv firstAnswerEnv = questionFirstAnswer.getPageBuilder(dialogView, "first-" + tag, childrenQuestion.questionContent).setBlockMaker
                    (new CoreTextBlockBuilder() {
                        @Override
                        public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv env, String text) {
                            return super.createEditParagraphBlock(null, env, text);
                        }
                    });
            fillChildAnswers(firstAnswerEnv, childrenQuestion.studentAnswers, childrenQuestion.rightAnswerList);
            firstAnswerEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.orangeColor).
                    setValueText(400, "0.64f");
            firstAnswerEnv.release();
            showPerson = true;
        }

        // 参考答案
        if (!childrenQuestion.hideRightAnswer) {
            mRightAnswer.setVisibility(View.VISIBLE);
            questionRightAnswer.setVisibility(View.VISIBLE);
            TextEnv rightAnswerEnv = questionRightAnswer.getPageBuilder(dialogView, "right-" + tag, childrenQuestion.questionContent).setBlockMaker(
                    new CoreTextBlockBuilder() {
                        @Override
                        public ParagraphBlock createEditParagraphBlock(ParagraphStyle style, TextEnv env, String text) {
                            return super.createEditParagraphBlock(null, env, text);
                        }
                    });
            // The right answers are given as the student list, so each shown value comes from the
            // reference list itself.
            fillChildAnswers(rightAnswerEnv, childrenQuestion.rightAnswerList, childrenQuestion.rightAnswerList);
            rightAnswerEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.blueColor).
                    setValueText(400, "0.64f");
            rightAnswerEnv.release();
            showPerson = true;
        } else {
            mRightAnswer.setVisibility(View.GONE);
        }
        if (!showPerson) {
            mBottomLayout.setVisibility(View.GONE);
        }else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
    }



    /**
     * 绑定学生详情
     *
     * @param detail
     */
    public void bindStudentDetail(StudentQuestionDetail detail, String tag, View dialogView, View view) {
        // Renders only the question content, with no answer panels. No block maker is set, so the
        // default edit paragraph blocks keep their style.
        questionType = detail.questionType;
        QuestionTextView questionContentTv = view.findViewById(R.id.question_content);
        if (questionContentTv == null) {
            questionContentTv = view.findViewWithTag(tag);
        }
        int width = App.getApp().getResources().getDisplayMetrics().widthPixels;
        questionContentTv.setMinimumWidth(width);

        TextEnv detailTextEnv = questionContentTv.getPageBuilder(dialogView, "detail-" + tag, detail.questionContent).setTextSize(16
                * Const.DP_1);
        if (isWrongAnswer(detail)) {
            fillAnswerList(detailTextEnv, detail.studentAnswers, detail.rightAnswerList);
        } else {
            fillAnswerList(detailTextEnv, detail.studentAnswers, detail.rightAnswerList);
        }
        detailTextEnv.setValueText(400, "0.64f");
        detailTextEnv.release();
    }

    /**
     * 绑定多核答案
     *
     * @param detail
     */
    public void bindMultiHomeworkAnswer(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail, String tag,
                                        View dialogView, View view) {
        // Same panel logic as bindMultiHomeworkDetail, but without the custom block maker and
        // without the tag fallback for question_content.
        questionType = detail.questionType;
        QuestionTextView questionContentTv = view.findViewById(R.id.question_content);
        int width = App.getApp().getResources().getDisplayMetrics().widthPixels;
        questionContentTv.setMinimumWidth(width);
        TextEnv detailTextEnv = questionContentTv.getPageBuilder(dialogView, "detail-" + tag, detail.questionContent).setTextSize(16
                * Const.DP_1);
        if (isWrongMultiAnswer(detail)) {
            fillAnswerList(detailTextEnv, detail.studentAnswers, detail.rightAnswerList);
        } else {
            fillAnswerList(detailTextEnv, detail.studentAnswers, detail.rightAnswerList);
        }
        detailTextEnv.setValueText(400, "0.64f");
        detailTextEnv.release();

        LinearLayout mBottomLayout = view.findViewById(R.id.ll_hw_bottom);
        LinearLayout mFirstAnswer = view.findViewById(R.id.ll_hw_bottom_first_answer);
        LinearLayout mRightAnswer = view.findViewById(R.id.ll_hw_bottom_right_answer);

        QuestionTextView questionFirstAnswer = view.findViewById(R.id.tv_first_answer);
        QuestionTextView questionRightAnswer = view.findViewById(R.id.tv_right_answer);
        questionFirstAnswer.setMinimumWidth(width);
        questionRightAnswer.setMinimumWidth(width);

        TextView tv_first = view.findViewById(R.id.tv_first);
        boolean showPerson = false;
        // 首次答案
        if (isWrongMultiAnswer(detail)) {
            mFirstAnswer.setVisibility(View.VISIBLE);
            questionFirstAnswer.setVisibility(View.VISIBLE);
            TextEnv firstAnswerEnv = questionFirstAnswer.getPageBuilder(dialogView, "first-" + tag, detail.questionContent);
            fillAnswers(firstAnswerEnv, detail.studentAnswers, detail.rightAnswerList);
            firstAnswerEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.orangeColor).
                    setValueText(400, "0.64f");
            firstAnswerEnv.release();
            showPerson = true;
        } else {
            mFirstAnswer.setVisibility(View.GONE);
        }

        // 参考答案
        if (!detail.hideRightAnswer) {
            mRightAnswer.setVisibility(View.VISIBLE);
            questionRightAnswer.setVisibility(View.VISIBLE);
            TextEnv rightAnswerEnv = questionRightAnswer.getPageBuilder(dialogView, "right-" + tag, detail.questionContent);
            fillAnswers(rightAnswerEnv, detail.rightAnswerList, detail.rightAnswerList);
            rightAnswerEnv.setTextSize(15 * Const.DP_1).setTextColor(QuestionUtil.blueColor).
                    setValueText(400, "0.64f");
            rightAnswerEnv.release();
            showPerson = true;
        } else {
            mRightAnswer.setVisibility(View.GONE);
        }
        if (!showPerson) {
            mBottomLayout.setVisibility(View.GONE);
        }else {
            mBottomLayout.setVisibility(View.VISIBLE);
        }

    }

    private void fillAnswers(TextEnv env, List<Answer> studentAnswers, List<Answer> rightAnswers) {
        // Clearing first keeps values from a reused TextEnv out of this render. A null student
        // list leaves the env cleared but empty.
        resetEnv(env);
        if (studentAnswers == null) {
            return;
        }
        // This writes the trimmed text back into the caller's Answer objects. Later readers of the
        // same list see only the first segment.
        for (int i = 0; i < studentAnswers.size(); i++) {
            String content = studentAnswers.get(i).content;
            String[] contents = content.split("\\|");
            if (contents != null && contents.length > 0) {
                studentAnswers.get(i).content = contents[0];
            }
        }

        for (Answer answer : studentAnswers) {
            EditableValue value = createAnswerValue(answer, rightAnswers);
            env.putEditableValue(answer.blankId, value);
        }

        // With no student answers, each right answer's blank gets an orange, editable two-space
        // value from createEmptyValue.
        if (studentAnswers.isEmpty()) {
            for (Answer answer : rightAnswers) {
                EditableValue value = createEmptyValue(rightAnswers);
                env.putEditableValue(answer.blankId, value);
            }
        }
    }

    /**
     * Same flow as fillAnswers, except values come from createChildAnswerValue, which takes its
     * editable flag from childQuestion.
     */
    private void fillChildAnswers(TextEnv env, List<Answer> studentAnswers, List<Answer> rightAnswers) {
        resetEnv(env);
        if (studentAnswers == null) {
            return;
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            String content = studentAnswers.get(i).content;
            String[] contents = content.split("\\|");
            if (contents != null && contents.length > 0) {
                studentAnswers.get(i).content = contents[0];
            }
        }

        for (Answer answer : studentAnswers) {
            EditableValue value = createChildAnswerValue(answer, rightAnswers);
            env.putEditableValue(answer.blankId, value);
        }

        if (studentAnswers.isEmpty()) {
            for (Answer answer : rightAnswers) {
                EditableValue value = createEmptyValue(rightAnswers);
                env.putEditableValue(answer.blankId, value);
            }
        }
    }


    /**
     * Runs at the start of every fill method, so auto-wrap is off even for builders that never set
     * it, such as bindMultiHomeworkDetail's.
     */
    private void resetEnv(TextEnv env) {
        env.clearEditableValues();
        env.setAutoWrap(false);
    }

    private EditableValue createAnswerValue(Answer answer, List<Answer> rightAnswers) {
        EditableValue value = new EditableValue();
        // With no right answers, a bare EditableValue is returned, with no text, color or editable
        // flag set.
        if (rightAnswers.isEmpty()) {
            return value;
        }
        String content = answer.content;
        // This repeats the trim done in fillAnswers. It has no further effect once content is
        // already cut.
        String[] contents = content.split("\\|");
        if (contents != null && contents.length > 0) {
            answer.content = contents[0];
        }
        // A match gives blueColor and a miss gives orangeColor, passed through setPosition.
        if (QuestionUtil.matchesAnswerOption(answer, rightAnswers)) {
            value.setPosition(QuestionUtil.blueColor);
        } else {
            value.setPosition(QuestionUtil.orangeColor);
        }
        value.setText(answer.content);
        value.setEditable(questionType == 15 || questionType == 69 ? true : false);
        return value;
    }


    private EditableValue createChildAnswerValue(Answer answer, List<Answer> rightAnswers) {
        EditableValue value = new EditableValue();
        if (rightAnswers.isEmpty()) {
            return value;
        }
        // Matching runs before the trim below. fillChildAnswers has already cut the content, so
        // the comparison sees the same first segment.
        if (QuestionUtil.matchesAnswerOption(answer, rightAnswers)) {
            value.setPosition(QuestionUtil.blueColor);
        } else {
            value.setPosition(QuestionUtil.orangeColor);
        }
        String content = answer.content;
        String[] contents = content.split("\\|");
        if (contents != null && contents.length > 0) {
            answer.content = contents[0];
        }
        value.setText(answer.content);
        value.setEditable(childQuestion.questionType == 15 || childQuestion.questionType == 69 ? true : false);
        return value;
    }
    /**
     * Only checks whether the list is empty. The returned value never depends on which answer it
     * is for.
     */
    private EditableValue createEmptyValue(List<Answer> rightAnswers) {
        EditableValue value = new EditableValue();
        if (rightAnswers.isEmpty()) {
            return value;
        }
        value.setPosition(QuestionUtil.orangeColor);
        value.setText("  ");
        value.setEditable(true);
        return value;
    }

    /**
     * 填充答案列表
     *
     * @param env
     * @param studentAnswers
     * @param rightAnswers
     */
    public void fillAnswerList(TextEnv env, List<Answer> studentAnswers, List<Answer> rightAnswers) {
        // A null student list becomes an empty list, so blanks can still be filled from the right
        // answers.
        resetEnv(env);
        if (studentAnswers == null) {
            studentAnswers = new ArrayList<Answer>();
        }

        List<Answer> answerList = new ArrayList<Answer>();
        List<Answer> tempRightAnswers = new ArrayList<Answer>();

        // 学生未作答的空用空内容占位
        if (rightAnswers != null && studentAnswers.size() < rightAnswers.size()) {
            for (int i = 0; i < rightAnswers.size(); i++) {
                Answer rightAnswer = rightAnswers.get(i);
                if (rightAnswer != null) {
                    // Working on copies means clearing content below leaves the caller's right
                    // answers intact.
                    Answer copy = new Answer();
                    copy.blankId = rightAnswer.blankId;
                    copy.content = rightAnswer.content;
                    tempRightAnswers.add(copy);
                }
            }

            Iterator<Answer> iterator = tempRightAnswers.iterator();
            while (iterator.hasNext()) {
                Answer rightAnswer = iterator.next();

                if (rightAnswer != null) {
                    for (int i = 0; i < studentAnswers.size(); i++) {
                        Answer studentAnswer = studentAnswers.get(i);
                        if (studentAnswer != null && studentAnswer.blankId == rightAnswer.blankId) {
                            // The iterator's remove() is used to drop blanks that were answered. It
                            // stops after the first match, so a duplicate student blankId removes
                            // the element only once.
                            iterator.remove();
                            break;
                        }
                    }
                }

            }

            // Example: right blanks 1, 2 and 3, with only blank 2 answered, leave copies 1 and 3.
            // Their content is set to "", so answerList becomes [1 "", 3 "", then 2 with the
            // student text].
            for (int i = 0; i < tempRightAnswers.size(); i++) {
                Answer answer = tempRightAnswers.get(i);
                if (answer != null) {
                    answer.content = "";
                    answerList.add(answer);
                }
            }
        }

        for (int i = 0; i < studentAnswers.size(); i++) {
            Answer answer = studentAnswers.get(i);
            if (answer != null) {
                // The student answers are copied too, and their content is kept whole here. The
                // "|" cut happens in createEditableValue.
                Answer copy = new Answer();
                copy.blankId = answer.blankId;
                copy.content = answer.content;
                answerList.add(copy);
            }
        }

        // Values are put in answerList order: placeholders first, then student answers.
        for (int i = 0; i < answerList.size(); i++) {
            Answer answer = answerList.get(i);
            EditableValue value = createEditableValue(answer, rightAnswers);
            env.putEditableValue(answer.blankId, value);
        }
    }

    public EditableValue createEditableValue(Answer answer, List<Answer> rightAnswers) {

        EditableValue value = new EditableValue();
        // Values built here are never editable.
        value.setEditable(false);
        // Null or empty content shows a gray "( )".
        if (TextUtils.isEmpty(answer.content)) {
            value.setPosition(QuestionUtil.grayColor);
            value.setText("( )");
        } else if (!TextUtils.isEmpty(answer.content)) {
            if (QuestionUtil.matchesAnswerOption(answer, rightAnswers)) {
                value.setPosition(QuestionUtil.blueColor);
            } else {
                value.setPosition(QuestionUtil.orangeColor);
            }
            // Only the first segment is shown, so "7|seven" displays "7".
            if (answer.content.contains("|")) {
                value.setText(answer.content.split("\\|")[0]);
            } else {
                value.setText(answer.content);
            }
        }
        return value;
    }

}
