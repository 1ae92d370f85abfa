/*
 * Maps numeric question types to display names and to the QuestionView renderer that draws them.
 * Each of the four dispatch methods reads the question's type and looks it up in a static cache
 * shared by all of them. On a miss, each walks its own if-else chain to create a renderer, then
 * calls the matching QuestionView method. The chains differ per method, and two of them never
 * cache the QuestionDefaultView fallback, so the renderer a type gets can depend on which dispatch
 * ran first. putQuestionView lets callers preload the cache, and a preloaded entry overrides every
 * chain.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

import java.util.HashMap;

public class QuestionFactory {
    /**
     * Display names keyed by type. Several types share a name, such as 6 and 20, and some types,
     * such as 31 or 65, have no entry at all.
     */
    private static HashMap<Integer, String> questionTypeNames;

    /**
     * A static, process-wide renderer cache keyed by type and shared by every dispatch method, so
     * one renderer instance serves all questions of that type.
     */
    public static HashMap<Integer, QuestionView> questionViews;

    static {
        // Both maps are filled once in the static initializer. Nothing else ever adds names, so
        // the name table stays fixed after class loading.
        questionTypeNames = new HashMap<>();
        questionTypeNames.put(0, "填空题");
        questionTypeNames.put(1, "选择题");
        questionTypeNames.put(2, "选词填空题");
        questionTypeNames.put(3, "连词成句题");
        questionTypeNames.put(4, "口语题");
        questionTypeNames.put(5, "判断题");
        questionTypeNames.put(6, "背诵题");
        questionTypeNames.put(7, "多选题");
        questionTypeNames.put(8, "图片挖空题");
        questionTypeNames.put(10, "应用题");
        questionTypeNames.put(11, "连线题");
        questionTypeNames.put(12, "分类题");
        questionTypeNames.put(13, "阅读理解题");
        questionTypeNames.put(15, "数学竖式题");
        questionTypeNames.put(16, "排序题");
        questionTypeNames.put(17, "听力理解题");
        questionTypeNames.put(18, "跟读题");
        questionTypeNames.put(19, "朗读题");
        questionTypeNames.put(20, "背诵题");
        questionTypeNames.put(21, "点读题");
        questionTypeNames.put(22, "认读生字题");
        questionTypeNames.put(23, "听力填空题");
        questionTypeNames.put(24, "听力选择题");
        questionTypeNames.put(25, "听力排序题");
        questionTypeNames.put(26, "听力连线题");
        questionTypeNames.put(27, "听力判断题");
        questionTypeNames.put(28, "听力选词填空题");
        questionTypeNames.put(30, "阅读理解题");
        questionTypeNames.put(34, "猜字谜");
        questionTypeNames.put(33, "情景对话");
        questionTypeNames.put(32, "24点比赛");
        questionTypeNames.put(37, "单词朗读");
        questionTypeNames.put(38, "句子跟读");
        questionTypeNames.put(39, "短文朗读");
        questionTypeNames.put(40, "情景问答");
        questionTypeNames.put(43, "古诗词");
        questionTypeNames.put(49, "精选古诗");
        questionTypeNames.put(56, "分级阅读");
        questionTypeNames.put(57, "选择题");
        questionTypeNames.put(54, "语文跟读题");

        questionTypeNames.put(50, "学拼读");
        questionTypeNames.put(51, "练拼读 - 选词");
        questionTypeNames.put(52, "练拼读 - 排序");
        questionTypeNames.put(53,"闯关");

        questionTypeNames.put(63, "选择题");
        questionTypeNames.put(64, "选词填空题");
        questionTypeNames.put(60, "材料填空题");
        questionTypeNames.put(61, "选句填空题");
        questionTypeNames.put(69, "数学竖式题");
        questionTypeNames.put(74, "连词成句题");
        questionTypeNames.put(73, "排序题");
        questionTypeNames.put(36, "阅读理解题");
        questionTypeNames.put(44, "阅读理解题");
        questionTypeNames.put(75, "判断题");
        questionTypeNames.put(72, "分类题");
        questionTypeNames.put(71, "连线题");
        questionTypeNames.put(115,"认读拼音题");
        questionTypeNames.put(116,"认读拼音题");

        questionViews = new HashMap<>();
    }

    /**
     * An unknown type gives an empty string rather than null; for example, getQuestionTypeName(31)
     * returns "" because 31 is never put in the map.
     */
    public static String getQuestionTypeName(int type) {
        String string = questionTypeNames.get(type);
        if (string == null) {
            string = "";
        }
        return string;
    }

    /**
     * Renders a question's blank-filling view. Sid, filllBlankParent, subjectContainer and
     * answerSheela are passed positionally to showFillBlanks after the question and content view.
     */
    public static void dispatchQuestionWithSubView(OnlineBaseQuestions baseQuestions,QuestionTextView contentView, String sid, View filllBlankParent, ViewGroup subjectContainer, View answerSheela) {

        // A null baseQuestions throws NullPointerException here, before any lookup.
        int type = baseQuestions.questionType;
        // The cache is checked first, so a renderer registered by putQuestionView or created by
        // another dispatch method takes precedence over the chain below.
        QuestionView fillBlanksView = questionViews.get(type);
        if (null == fillBlanksView) {
            if (type == 1 ||
                    type == 63 ||
                    type == 7 ||
                    type == 24) {
                fillBlanksView = new QuestionSelectView();
            } else if (type == 2 || type == 28 || type == 64) {
                fillBlanksView = new QuestionWordCutView();
            } else if (type == 3 || type == 74) {
                fillBlanksView = new QuestionMakeSentencesView();
            } else if (type == 4 || type == 6 || type == 43 || type == 49 || type == 54) {
                fillBlanksView = new QuestionVoiceView();
            } else if (type == 5 || type == 27 || type == 75) {
                fillBlanksView = new QuestionJudgeView();
            } else if (type == 0 || type == 8 || type == 23) {
                fillBlanksView = new QuestionBlanksView();
            } else if (type == 31) {
                // Type 31 is absent from dispatchQuestion's chain, so there it gets a
                // QuestionSudokuView only if another dispatch method cached one first.
                fillBlanksView = new QuestionSudokuView();
            } else if (type == 15 || type == 69) {
                fillBlanksView = new QuestionVerticalCalculationView();
            } else if (type == 11 || type == 26 || type == 71) {
                fillBlanksView = new QuestionMatchView();
            } else if (type == 12 || type == 72) {
                fillBlanksView = new QuestionArrangeView();
            } else if (type == 16 || type == 25 || type == 73) {
                fillBlanksView = new QuestionListeningSortView();
            } else if (type == 22) {
                fillBlanksView = new QuestionNewWordView();
            } //朗读,背诵
            else if (type == 18 || type == 19 || type == 20 || type == 50 || type == 51 || type == 52 || type == 53) {
                // Types 50 to 53 share the English voice renderer with 18 to 20; that renderer
                // tells them apart by questionType.
                fillBlanksView = new QuestionEnVoiceView();
            } else if (type == 29 || type == 70) {
                fillBlanksView = new QuestionTuoShiView();
            } else if (type == 34){
                fillBlanksView = new QuestionRiddlesView();
            } else if (type == 60){
                fillBlanksView = new QuestionEnEssayView();
            } else if (type == 61){
                fillBlanksView = new QuestionSentenceBlanksView();
            } else if (type == 65){
                fillBlanksView = new QuestionEnDictationVoiceView();
            } else if (type == 68){
                // Type 68 is also absent from the chains of dispatchQuestion and
                // dispatchChildQuestion, which rely on an earlier cached entry for it.
                fillBlanksView = new QuestionLiteraryKnowledgeView();
            } else if (type == 32){
                fillBlanksView = new QuestionTwentyFourView();
            }else if (type == 116){
                fillBlanksView = new QuestionPinyinSubView();
            } else {
                fillBlanksView = new QuestionDefaultView();
            }
            // This method caches even the QuestionDefaultView fallback, so later calls for that
            // type reuse it from any dispatch method without walking a chain.
            questionViews.put(type, fillBlanksView);
        }
        // A renderer always exists by this point, so showFillBlanks is reached for every type; an
        // unmapped type gets the default renderer's behaviour.
        fillBlanksView.showFillBlanks(baseQuestions,contentView, sid, filllBlankParent, subjectContainer, answerSheela);
    }

    /**
     * Renders the student's answer for a question by calling showAnswer with the arguments in the
     * same order.
     */
    public static void dispatchQuestion(OnlineBaseQuestions baseQuestions,QuestionTextView contentView, String audioPath, View scrollView, ViewGroup questionContentView) {
        int type = baseQuestions.questionType;
        QuestionView fillBlanksView = questionViews.get(type);
        if (null == fillBlanksView) {
            //选择和多选
            if (type == 1 ||
                    type == 63 ||
                    type == 7 ||
                    type == 24) {
                fillBlanksView = new QuestionSelectView();
            } else if (type == 2 || type == 28 || type == 64) {
                fillBlanksView = new QuestionWordCutView();
            } else if (type == 3 || type == 74) {
                fillBlanksView = new QuestionMakeSentencesView();
            } else if (type == 4 || type == 6 || type == 43 || type == 49 || type == 54) {
                fillBlanksView = new QuestionVoiceView();
            } else if (type == 5 || type == 27 || type == 75) {
                fillBlanksView = new QuestionJudgeView();
            } else if (type == 0 || type == 8 || type == 23) {
                fillBlanksView = new QuestionBlanksView();
            } else if (type == 15 || type == 69) {
                fillBlanksView = new QuestionVerticalCalculationView();
            } else if (type == 11 || type == 26 || type == 71) {
                fillBlanksView = new QuestionMatchView();
            } else if (type == 12 || type == 72) {
                fillBlanksView = new QuestionArrangeView();
            } else if (type == 16 || type == 25 || type == 73) {
                fillBlanksView = new QuestionListeningSortView();
            } else if (type == 22) {
                fillBlanksView = new QuestionNewWordView();
            } //朗读,背诵
            else if (type == 18 || type == 19 || type == 20 || type == 50 || type == 51 || type == 52 || type == 53) {
                fillBlanksView = new QuestionEnVoiceView();
            } else if (type == 29 || type == 70) {
                fillBlanksView = new QuestionTuoShiView();
            } else if (type == 34){
                fillBlanksView = new QuestionRiddlesView();
            } else if (type == 60){
                fillBlanksView = new QuestionEnEssayView();
            } else if (type == 61){
                fillBlanksView = new QuestionSentenceBlanksView();
            } else if (type == 65){
                fillBlanksView = new QuestionEnDictationVoiceView();
            } else if (type == 32){
                fillBlanksView = new QuestionTwentyFourView();
            } else if (type == 116){
                fillBlanksView = new QuestionPinyinSubView();
            } else {
                fillBlanksView = new QuestionDefaultView();
            }
            // The default renderer is not cached here, so an unmapped type builds a fresh
            // QuestionDefaultView on every call. A default already cached by
            // dispatchQuestionWithSubView or dispatchDetailInfo is still reused, because the cache
            // is checked first.
            if (!(fillBlanksView instanceof QuestionDefaultView)) {
                questionViews.put(type, fillBlanksView);
            }
        }
        fillBlanksView.showAnswer(baseQuestions, contentView, audioPath, scrollView, questionContentView);
    }

    /**
     * Fills a homework detail panel. The string passed as comment reaches bindMultiHomeworkDetail
     * in its audioPath position.
     */
    public static void dispatchDetailInfo(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo bean, String comment, View contentView, View bottomThree){
        int type = bean.questionType;
        QuestionView fillBlanksView = questionViews.get(type);
        if (null == fillBlanksView) {
            if (type == 1 ||
                    type == 63 ||
                    type == 7 ||
                    type == 24) {
                fillBlanksView = new QuestionSelectView();
            } else if (type == 2 || type == 28 || type == 64) {
                fillBlanksView = new QuestionWordCutView();
            } else if (type == 3 || type == 74) {
                fillBlanksView = new QuestionMakeSentencesView();
            } else if (type == 4 || type == 6 || type == 43 || type == 49 || type == 54) {
                fillBlanksView = new QuestionVoiceView();
            } else if (type == 5 || type == 27 || type == 75) {
                fillBlanksView = new QuestionJudgeView();
            } else if (type == 0 || type == 8 || type == 23) {
                fillBlanksView = new QuestionBlanksView();
            } else if (type == 15 || type == 69) {
                fillBlanksView = new QuestionVerticalCalculationView();
            } else if (type == 11 || type == 26 || type == 71) {
                fillBlanksView = new QuestionMatchView();
            } else if (type == 12 || type == 72) {
                fillBlanksView = new QuestionArrangeView();
            } else if (type == 16 || type == 25 || type == 73) {
                fillBlanksView = new QuestionListeningSortView();
            } else if (type == 22) {
                fillBlanksView = new QuestionNewWordView();
            } //朗读,背诵
            else if (type == 18 || type == 19 || type == 20 || type == 50 || type == 51 || type == 52 || type == 53) {
                fillBlanksView = new QuestionEnVoiceView();
            } else if (type == 29 || type == 70) {
                fillBlanksView = new QuestionTuoShiView();
            } else if (type == 34) {
                fillBlanksView = new QuestionRiddlesView();
            } else if (type == 60) {
                fillBlanksView = new QuestionEnEssayView();
            } else if (type == 61) {
                fillBlanksView = new QuestionSentenceBlanksView();
            } else if (type == 65) {
                fillBlanksView = new QuestionEnDictationVoiceView();
            } else if (type == 68) {
                fillBlanksView = new QuestionLiteraryKnowledgeView();
            } else if (type == 32) {
                fillBlanksView = new QuestionTwentyFourView();
            } else if (type == 31) {
                fillBlanksView = new QuestionSudokuView();
            } else if (type == 116) {
                fillBlanksView = new QuestionPinyinSubView();
            } else {
                fillBlanksView = new QuestionDefaultView();
            }
            // Like dispatchQuestionWithSubView, this caches whatever was chosen, including the
            // default.
            questionViews.put(type, fillBlanksView);
        }
        fillBlanksView.bindMultiHomeworkDetail(bean,comment,contentView,bottomThree);
    }

    /**
     * Renders a child question of a problem-solving item through bindChildrenQuestion. Its chain
     * is the narrowest of the four. Types 43 and 49, 16, 25 and 73, 18 to 20 and 50 to 53, and 29,
     * 32, 65, 68, 70 and 116 all fall to the default unless another method cached them. Type 60,
     * and 18 to 20 or 50 to 53 when cached elsewhere, reach renderers whose bindChildrenQuestion
     * is empty, so they draw nothing here.
     */
    public static void dispatchChildQuestion(ProblemSolvingBeans.FbChildrenQuestion childQuestion, String sid, View headerView, View rootView) {
        int type = childQuestion.questionType;
        QuestionView fillBlanksView = questionViews.get(type);
        if (null == fillBlanksView) {
            if (type == 1 ||
                    type == 63 ||
                    type == 7 ||
                    type == 24) {
                fillBlanksView = new QuestionSelectView();
            } else if (type == 2 || type == 28 || type == 64) {
                fillBlanksView = new QuestionWordCutView();
            } else if (type == 3 || type == 74) {
                fillBlanksView = new QuestionMakeSentencesView();
            } else if (type == 4 || type == 6 || type == 54) {
                fillBlanksView = new QuestionVoiceView();
            } else if (type == 5 || type == 27 || type == 75) {
                fillBlanksView = new QuestionJudgeView();
            } else if (type == 0 || type == 8 || type == 23) {
                fillBlanksView = new QuestionBlanksView();
            } else if (type == 15 || type == 69) {
                fillBlanksView = new QuestionVerticalCalculationView();
            } else if (type == 11 || type == 26 || type == 71) {
                fillBlanksView = new QuestionMatchView();
            } else if (type == 12 || type == 72) {
                fillBlanksView = new QuestionArrangeView();
            } else if (type == 22) {
                fillBlanksView = new QuestionNewWordView();
            } else if (type == 34) {
                fillBlanksView = new QuestionRiddlesView();
            } else if (type == 60) {
                fillBlanksView = new QuestionEnEssayView();
            } else if (type == 61) {
                fillBlanksView = new QuestionSentenceBlanksView();
            } else if (type == 31) {
                fillBlanksView = new QuestionSudokuView();
            } else {
                fillBlanksView = new QuestionDefaultView();
            }
            // This follows the same no-cache rule for the default as dispatchQuestion, so a type
            // first seen here does not pin the default for the other methods.
            if (!(fillBlanksView instanceof QuestionDefaultView)) {
                questionViews.put(type, fillBlanksView);
            }
        }
        fillBlanksView.bindChildrenQuestion(childQuestion, sid, headerView, rootView);
    }

    /**
     * Returns null for a type that no dispatch has cached yet; it never creates a renderer.
     */
    public static QuestionView getQuestionView(int type){
        return questionViews.get(type);
    }

    /**
     * Replaces any cached renderer for the type. Because each dispatch checks the cache before its
     * chain, the registered view is used by all four methods.
     */
    public static void putQuestionView(int type, QuestionView questionView) {
        questionViews.put(type, questionView);
    }
}
