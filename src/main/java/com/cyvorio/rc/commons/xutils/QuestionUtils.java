/*
 * Static, stateless converters that turn the shared QuestionInfo bean into the info object each
 * question view renders. Most of them copy scalar fields and rebuild answer and choice lists one
 * element at a time, in source order. They map AnswerInfo's blankId, choice, combine and content,
 * and ChoiceInfo's code, content, choiceAudio, choiceIndex and choiceLabel, onto that view's own
 * field names. A null source list usually yields an empty target list. A few pass the raw question
 * JSON to the view's own parser instead (dot read, listen). The voice converter recurses into
 * sub-questions.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.StepQuestionInfo;
import com.cyvorio.rc.commons.player.dotread.DotReadView;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.player.question.AudioReadView;
import com.cyvorio.rc.commons.player.question.BaseChPoetryView;
import com.cyvorio.rc.commons.player.question.BasicQuestionView;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.ListenQuestionView;
import com.cyvorio.rc.commons.player.question.MatchQuestionView;
import com.cyvorio.rc.commons.player.question.ReadingArticleBrowseView;
import com.cyvorio.rc.commons.player.question.RiddleQuestionView;
import com.cyvorio.rc.commons.player.question.SelectWordsQuestionView;
import com.cyvorio.rc.commons.player.question.SentenceQuestionView;
import com.cyvorio.rc.commons.player.question.SolveQuestionView;
import com.cyvorio.rc.commons.player.question.VerticalCalculationQuestionView;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView;
import com.cyvorio.rc.commons.player.question.neves.NevesView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUtils {


    /**
     * Copies the reading-article header fields one to one. questionCount is the size of
     * subQuestions, so that list must be non-null: for example, three sub-questions give
     * questionCount 3.
     */
    public static ReadingArticleBrowseView.ReadingArticleBrowseInfo toReadingArticleBrowseInfo(QuestionInfo questionInfo){
        ReadingArticleBrowseView.ReadingArticleBrowseInfo readingArticleBrowseInfo = new ReadingArticleBrowseView.ReadingArticleBrowseInfo();
        readingArticleBrowseInfo.questionCount = questionInfo.subQuestions.size();
        readingArticleBrowseInfo.title = questionInfo.readingTitle;
        readingArticleBrowseInfo.type = questionInfo.readingTag;
        readingArticleBrowseInfo.subtitle = questionInfo.readingSummary;
        readingArticleBrowseInfo.imageUrl = questionInfo.readingPicture;
        readingArticleBrowseInfo.index = questionInfo.extraType;
        readingArticleBrowseInfo.content = questionInfo.question;

        return readingArticleBrowseInfo;
    }

    /**
     * The question JSON is both the poem content and the data the views parse. Nested lists are
     * not carried over.
     */
    public static BaseChPoetryView.ChPoetryInfo toChPoetryInfo(QuestionInfo questionInfo){
        BaseChPoetryView.ChPoetryInfo chPoetryInfo = new BaseChPoetryView.ChPoetryInfo();

        chPoetryInfo.content = questionInfo.question;
        chPoetryInfo.jsonData = questionInfo.question;
        chPoetryInfo.questionType = questionInfo.questionType;
        chPoetryInfo.sentenceId = questionInfo.questionId;
        return chPoetryInfo;
    }

    /**
     * The title comes from question and the layout JSON from shortQuestion. Choices are rebuilt in
     * source order, a null choice list gives an empty list, and rightAnswer is passed through
     * unchanged as the answer.
     */
    public static ArrangeQuestionView.ArrangeQuestionInfo toArrangeQuestionInfo(QuestionInfo questionInfo) {
        ArrangeQuestionView.ArrangeQuestionInfo arrangeQuestionInfo = new ArrangeQuestionView.ArrangeQuestionInfo();

        arrangeQuestionInfo.title = questionInfo.question;
        arrangeQuestionInfo.contentJson = questionInfo.shortQuestion;

        arrangeQuestionInfo.choices = new ArrayList<>();
        if (questionInfo.choices != null) {
            for (int i = 0; i < questionInfo.choices.size(); i++) {
                ChoiceInfo choiceInfo = questionInfo.choices.get(i);
                ArrangeQuestionView.ChoiceInfo choiceInfo1 = new ArrangeQuestionView.ChoiceInfo();
                choiceInfo1.key = choiceInfo.code;
                choiceInfo1.text = choiceInfo.content;
                // The text must contain both substrings; text with "big_image" but no "size" is
                // left alone. String.replace changes every occurrence, so a text holding two
                // big_image tags gets both renamed.
                if (!TextUtils.isEmpty(choiceInfo1.text) && choiceInfo1.text.contains("size") && choiceInfo1.text.contains("big_image")) {
                    //带尺寸的 big_image 替换为 big_match_image
                    choiceInfo1.text = choiceInfo1.text.replace("big_image", "big_match_image");
                }
                // The fields are copied across as the view's names ask: choiceAudio feeds
                // imageUrl, choiceIndex feeds order, and choiceLabel feeds audioUrl.
                choiceInfo1.imageUrl = choiceInfo.choiceAudio;
                choiceInfo1.order = choiceInfo.choiceIndex;
                choiceInfo1.audioUrl = choiceInfo.choiceLabel;
                arrangeQuestionInfo.choices.add(choiceInfo1);
            }
        }

        arrangeQuestionInfo.answer = questionInfo.rightAnswer;

        return arrangeQuestionInfo;
    }

    /**
     * subjectCode takes homeworkQuestionType and questionType takes subject. Each right answer
     * keeps its blankId and choice, while combine becomes label and content becomes answerContent.
     */
    public static ChoiceQuestionView.ChoiceQuestionInfo toChoiceQuestionInfo(QuestionInfo questionInfo){
        ChoiceQuestionView.ChoiceQuestionInfo choiceQuestionInfo = new ChoiceQuestionView.ChoiceQuestionInfo();

        choiceQuestionInfo.content = questionInfo.question;
        choiceQuestionInfo.subjectCode = questionInfo.homeworkQuestionType;
        choiceQuestionInfo.questionType = questionInfo.subject;

        choiceQuestionInfo.answers = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                ChoiceQuestionView.AnswerInfo answerInfo1 = new ChoiceQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.choice = answerInfo.choice;
                answerInfo1.label = answerInfo.combine;
                answerInfo1.answerContent = answerInfo.content;
                choiceQuestionInfo.answers.add(answerInfo1);
            }
        }

        // Only a parent whose questionType is 48 sets hasAudio. With no parent, or a parent of any
        // other type, the flag keeps the value the new info object started with.
        if (questionInfo.parentQuestion != null && questionInfo.parentQuestion.questionType == 48){
            choiceQuestionInfo.hasAudio = true;
        }
        return  choiceQuestionInfo;
    }

    /**
     * Answers keep only blankId, and the choice text becomes answer; combine and content are
     * dropped. Choices carry code as value, content as text, and the source's selected state.
     */
    public static RiddleQuestionView.RiddleQuestionInfo toRiddleQuestionInfo(QuestionInfo questionInfo){
        RiddleQuestionView.RiddleQuestionInfo riddleQuestionInfo = new RiddleQuestionView.RiddleQuestionInfo();

        riddleQuestionInfo.title = questionInfo.question;
        riddleQuestionInfo.answers = new ArrayList<>();

        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                RiddleQuestionView.AnswerInfo answerInfo1 = new RiddleQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.answer = answerInfo.choice;
                riddleQuestionInfo.answers.add(answerInfo1);
            }
        }

        // The target choices list is not created in this method. Adding to it relies on
        // RiddleQuestionInfo starting with a non-null list, unlike answers, which is created just
        // above.
        if (questionInfo.choices != null){
            for (int i = 0; i < questionInfo.choices.size(); i++){
                ChoiceInfo choiceInfo = questionInfo.choices.get(i);
                RiddleQuestionView.ChoiceInfo choiceInfo1 = new RiddleQuestionView.ChoiceInfo();
                choiceInfo1.value = choiceInfo.code;
                choiceInfo1.text = choiceInfo.content;
                choiceInfo1.selected = choiceInfo.selected;
                riddleQuestionInfo.choices.add(choiceInfo1);
            }
        }
        return riddleQuestionInfo;
    }

    /**
     * Each right answer keeps blankId, with choice becoming label, combine becoming type, and
     * content copied as content. A null rightAnswers gives an empty list.
     */
    public static MatchQuestionView.MatchQuestionInfo toMatchQuestionInfo(QuestionInfo questionInfo){
        MatchQuestionView.MatchQuestionInfo matchQuestionInfo = new MatchQuestionView.MatchQuestionInfo();

        matchQuestionInfo.text = questionInfo.question;

        matchQuestionInfo.answers = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                MatchQuestionView.AnswerInfo answerInfo1 = new MatchQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.label = answerInfo.choice;
                answerInfo1.type = answerInfo.combine;
                answerInfo1.content = answerInfo.content;
                matchQuestionInfo.answers.add(answerInfo1);
            }
        }
        return matchQuestionInfo;
    }

    /**
     * Each answer maps choice to answerText, combine to maxLength and content to answerValue.
     */
    public static VerticalCalculationQuestionView.VerticalCalculationQuestionInfo toVerticalCalculationQuestionInfo(QuestionInfo questionInfo){
        VerticalCalculationQuestionView.VerticalCalculationQuestionInfo verticalCalculationQuestionInfo =
                new VerticalCalculationQuestionView.VerticalCalculationQuestionInfo();
        verticalCalculationQuestionInfo.content = questionInfo.question;
        verticalCalculationQuestionInfo.answerList = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                VerticalCalculationQuestionView.AnswerInfo answerInfo1 = new VerticalCalculationQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.answerText = answerInfo.choice;
                answerInfo1.maxLength = answerInfo.combine;
                answerInfo1.answerValue = answerInfo.content;
                verticalCalculationQuestionInfo.answerList.add(answerInfo1);
            }
        }
        return verticalCalculationQuestionInfo;
    }

    /**
     * Choices, originAnswers (as userAnswers) and rightAnswers (as blanks) are each copied into a
     * new, never-null list, field for field. Empty or null sources give empty lists.
     */
    public static SelectWordsQuestionView.SelectWordsQuestionInfo toSelectWordsQuestionInfo(QuestionInfo questionInfo){
        SelectWordsQuestionView.SelectWordsQuestionInfo selectWordsQuestionInfo = new SelectWordsQuestionView.SelectWordsQuestionInfo();
        selectWordsQuestionInfo.subjectCode = questionInfo.homeworkQuestionType;
        selectWordsQuestionInfo.choices = new ArrayList<>();

        // Each choice keeps code as key and content as text; choiceAudio and choiceLabel go into
        // the generic extraA and extraB slots, and choiceIndex becomes index.
        if (questionInfo.choices != null){
            for (int i = 0; i < questionInfo.choices.size(); i++){
                ChoiceInfo choiceInfo = questionInfo.choices.get(i);
                SelectWordsQuestionView.ChoiceInfo choiceInfo1 = new SelectWordsQuestionView.ChoiceInfo();
                choiceInfo1.key = choiceInfo.code;
                choiceInfo1.text = choiceInfo.content;
                choiceInfo1.extraA = choiceInfo.choiceAudio;
                choiceInfo1.index = choiceInfo.choiceIndex;
                choiceInfo1.extraB = choiceInfo.choiceLabel;
                selectWordsQuestionInfo.choices.add(choiceInfo1);
            }
        }
        selectWordsQuestionInfo.title = questionInfo.question;
        selectWordsQuestionInfo.userAnswers = new ArrayList<>();
        if (questionInfo.originAnswers != null){
            for (int i = 0; i < questionInfo.originAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.originAnswers.get(i);
                SelectWordsQuestionView.AnswerInfo answerInfo1 = new SelectWordsQuestionView.AnswerInfo();
                answerInfo1.blankId =answerInfo.blankId;
                answerInfo1.value = answerInfo.choice;
                answerInfo1.combine = answerInfo.combine;
                answerInfo1.key = answerInfo.content;
                selectWordsQuestionInfo.userAnswers.add(answerInfo1);
            }
        }
        selectWordsQuestionInfo.blanks = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i =0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                SelectWordsQuestionView.AnswerInfo answerInfo1 = new SelectWordsQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.value = answerInfo.choice;
                answerInfo1.combine = answerInfo.combine;
                answerInfo1.key = answerInfo.content;
                selectWordsQuestionInfo.blanks.add(answerInfo1);
            }
        }
        // contentType takes questionType, while subjectCode at the top took homeworkQuestionType.
        // The two type fields therefore come from different source fields.
        selectWordsQuestionInfo.contentType = questionInfo.questionType;
        return selectWordsQuestionInfo;
    }

    /**
     * Choices map code to id, choiceAudio to audioUrl and choiceLabel to imageUrl. The right
     * answers become blanks and the original answers become answers, both mapped the same way:
     * choice to label, combine to combinedAnswer, and content to key.
     */
    public static SentenceQuestionView.SentenceQuestionInfo toSentenceQuestionInfo(QuestionInfo questionInfo){
        SentenceQuestionView.SentenceQuestionInfo sentenceQuestionInfo = new SentenceQuestionView.SentenceQuestionInfo();
        sentenceQuestionInfo.type = questionInfo.questionType;
        sentenceQuestionInfo.content = questionInfo.question;

        sentenceQuestionInfo.choices = new ArrayList<>();
        if (questionInfo.choices != null){
            for (int i = 0; i < questionInfo.choices.size(); i++){
                ChoiceInfo choiceInfo = questionInfo.choices.get(i);
                SentenceQuestionView.ChoiceInfo choiceInfo1 = new SentenceQuestionView.ChoiceInfo();
                choiceInfo1.id = choiceInfo.code;
                choiceInfo1.text = choiceInfo.content;
                choiceInfo1.audioUrl = choiceInfo.choiceAudio;
                choiceInfo1.index = choiceInfo.choiceIndex;
                choiceInfo1.imageUrl = choiceInfo.choiceLabel;
                sentenceQuestionInfo.choices.add(choiceInfo1);
            }
        }

        sentenceQuestionInfo.blanks = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                SentenceQuestionView.AnswerInfo answerInfo1 = new SentenceQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.label = answerInfo.choice;
                answerInfo1.combinedAnswer = answerInfo.combine;
                answerInfo1.key = answerInfo.content;
                sentenceQuestionInfo.blanks.add(answerInfo1);
            }
        }

        sentenceQuestionInfo.answers = new ArrayList<>();
        if (questionInfo.originAnswers != null){
            for (int i = 0; i < questionInfo.originAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.originAnswers.get(i);
                SentenceQuestionView.AnswerInfo answerInfo1 = new SentenceQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.label = answerInfo.choice;
                answerInfo1.combinedAnswer = answerInfo.combine;
                answerInfo1.key = answerInfo.content;
                sentenceQuestionInfo.answers.add(answerInfo1);
            }
        }

        return sentenceQuestionInfo;
    }

    /**
     * Copies the scoring, text and media fields, then converts sub-questions recursively. A
     * question tree of any depth therefore becomes a VoiceQuestionInfo tree of the same shape.
     * Answers map blankId to order, choice to content, combine to answerAudio, and content to
     * answerKey.
     */
    public static VoiceQuestionView.VoiceQuestionInfo toVoiceQuestionInfo(QuestionInfo questionInfo){
        VoiceQuestionView.VoiceQuestionInfo voiceQuestionInfo = new VoiceQuestionView.VoiceQuestionInfo();
        voiceQuestionInfo.appraise = questionInfo.appraise;
        voiceQuestionInfo.evalNote = questionInfo.analysis;
        voiceQuestionInfo.audioScore = questionInfo.score;
        voiceQuestionInfo.questionText = questionInfo.question;
        voiceQuestionInfo.questionKey = questionInfo.questionId;
        voiceQuestionInfo.questionIndex = questionInfo.questionType;
        voiceQuestionInfo.extraInfo = questionInfo.sectionName;

        voiceQuestionInfo.answers = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                VoiceQuestionView.AnswerInfo answerInfo1 = new VoiceQuestionView.AnswerInfo();
                answerInfo1.order = answerInfo.blankId;
                answerInfo1.content = answerInfo.choice;
                answerInfo1.answerAudio = answerInfo.combine;
                answerInfo1.answerKey = answerInfo.content;

                voiceQuestionInfo.answers.add(answerInfo1);
            }
        }

        // The recorded audio address comes from currentAnswerText. renderData takes shortQuestion,
        // and sortOrder takes vowelType.
        voiceQuestionInfo.audioUrl = questionInfo.currentAnswerText;
        voiceQuestionInfo.colorNote = questionInfo.colorNote;
        voiceQuestionInfo.questionType = questionInfo.subject;
        voiceQuestionInfo.renderData = questionInfo.shortQuestion;
        voiceQuestionInfo.sortOrder = questionInfo.vowelType;

        // subQuestions is only created when there is at least one child. A leaf question keeps
        // whatever default the view info object has, rather than getting an empty list.
        if (questionInfo.subQuestions != null && questionInfo.subQuestions.size() > 0){
            voiceQuestionInfo.subQuestions = new ArrayList<>();
            for (int i = 0; i < questionInfo.subQuestions.size(); i++){
                voiceQuestionInfo.subQuestions.add(toVoiceQuestionInfo(questionInfo.subQuestions.get(i)));
            }
        }
        return voiceQuestionInfo;
    }

    /**
     * finished takes isRight. Without problemSolvingInfo, only finished and questionId are set and
     * all step data keeps its defaults. Otherwise, the stage, route and redo fields are copied,
     * and every entry of stepQuestions is converted and stored in steps under the same integer
     * key.
     */
    public static SolveQuestionView.SolveQuestionInfo toSolveQuestionInfo(QuestionInfo questionInfo){
        SolveQuestionView.SolveQuestionInfo solveQuestionInfo = new SolveQuestionView.SolveQuestionInfo();
        solveQuestionInfo.finished = questionInfo.isRight;
        solveQuestionInfo.questionId = questionInfo.question;
        if (questionInfo.problemSolvingInfo != null){
            solveQuestionInfo.rootStage = questionInfo.problemSolvingInfo.maxRightStage;
            // stepIds are appended to the view info's existing list. This needs that list to be
            // initialised and problemSolvingInfo.stages to be non-null.
            solveQuestionInfo.stepIds.addAll(questionInfo.problemSolvingInfo.stages);
            solveQuestionInfo.currentStepId = questionInfo.problemSolvingInfo.headQuestionNo;
            solveQuestionInfo.stepCount = questionInfo.problemSolvingInfo.routeCount;
            solveQuestionInfo.label = questionInfo.problemSolvingInfo.redoAnswerId;

            // Each key is unboxed to int in the loop and boxed again for get. So stepQuestions
            // must be non-null, hold no null key, and map each key to a non-null step, whose
            // fields are read directly.
            Set<Integer> keys = questionInfo.problemSolvingInfo.stepQuestions.keySet();
            for (int key : keys){
                StepQuestionInfo stepQuestionInfo = questionInfo.problemSolvingInfo.stepQuestions.get(key);
                SolveQuestionView.StepQuestionInfo stepQuestionInfo1 = new SolveQuestionView.StepQuestionInfo();
                // The step fields are copied one to one under the view's names. For example,
                // questionNo becomes stepId, formerQuestionNo becomes parentStepId, isEnd becomes
                // isLastStep, and score and faceScore go to blankCount and blankIndex.
                stepQuestionInfo1.questionId = stepQuestionInfo.questionId;
                stepQuestionInfo1.stepId = stepQuestionInfo.questionNo;
                stepQuestionInfo1.stage = stepQuestionInfo.stage;
                stepQuestionInfo1.isAdapted = stepQuestionInfo.isAdapt;
                stepQuestionInfo1.orderIndex = stepQuestionInfo.redoTimes;
                stepQuestionInfo1.remark = stepQuestionInfo.shortQuestion;
                stepQuestionInfo1.fullAnswer = stepQuestionInfo.answerDisplay;

                stepQuestionInfo1.text = stepQuestionInfo.question;
                stepQuestionInfo1.type = stepQuestionInfo.questionType;

                stepQuestionInfo1.extraInfo = stepQuestionInfo.sectionName;

                stepQuestionInfo1.isOptional = stepQuestionInfo.isAssist;
                stepQuestionInfo1.parentStepId = stepQuestionInfo.formerQuestionNo;
                stepQuestionInfo1.isLastStep = stepQuestionInfo.isEnd;
                stepQuestionInfo1.needSubmit = stepQuestionInfo.isRight;
                stepQuestionInfo1.isDone = stepQuestionInfo.firstRight;
                stepQuestionInfo1.usesSingleAnswer = stepQuestionInfo.hasSingleAnswer;
                stepQuestionInfo1.hint = stepQuestionInfo.rightAnswer;
                stepQuestionInfo1.imageUrl = stepQuestionInfo.questionItem;
                stepQuestionInfo1.audioUrl = stepQuestionInfo.originAnswer;
                stepQuestionInfo1.videoUrl = stepQuestionInfo.currentAnswer;
                stepQuestionInfo1.remarkText = stepQuestionInfo.plainAnswer;
                stepQuestionInfo1.tip = stepQuestionInfo.analysis;
                stepQuestionInfo1.blankCount = stepQuestionInfo.score;
                stepQuestionInfo1.blankIndex = stepQuestionInfo.faceScore;
                stepQuestionInfo1.hintText = stepQuestionInfo.firstAnswer;
                stepQuestionInfo1.explanation = stepQuestionInfo.latestAnswer;
                stepQuestionInfo1.inputAnswer = stepQuestionInfo.rightAnswerText;
                stepQuestionInfo1.redoAnswerId = stepQuestionInfo.redoAnswerId;
                stepQuestionInfo1.isLocked = stepQuestionInfo.hasDetail;

                // A null or empty choiceList adds nothing. Otherwise each choice is appended to
                // the step's existing choices list, which StepQuestionInfo must already have
                // created.
                if (stepQuestionInfo.choiceList != null && stepQuestionInfo.choiceList.size() > 0){
                    for (int i = 0; i < stepQuestionInfo.choiceList.size(); i++){
                        ChoiceInfo choiceInfo = stepQuestionInfo.choiceList.get(i);
                        SolveQuestionView.ChoiceInfo choiceInfo1 = new SolveQuestionView.ChoiceInfo();
                        choiceInfo1.choiceId = choiceInfo.code;
                        choiceInfo1.choiceText = choiceInfo.content;
                        choiceInfo1.choiceImage = choiceInfo.choiceAudio;
                        choiceInfo1.choiceOrder = choiceInfo.choiceIndex;
                        choiceInfo1.choiceLabel = choiceInfo.choiceLabel;

                        stepQuestionInfo1.choices.add(choiceInfo1);
                    }
                }

                // The three answer lists map by role: originAnswerList goes to blankAnswers,
                // currentAnswerList to altAnswers, and rightAnswerList to answerList. In each,
                // choice becomes choices, combine becomes answerExtra and content becomes
                // answerText. Every target list is appended to rather than created.
                if (stepQuestionInfo.originAnswerList != null && stepQuestionInfo.originAnswerList.size() > 0){
                    for (int i = 0; i < stepQuestionInfo.originAnswerList.size(); i++){
                        AnswerInfo answerInfo = stepQuestionInfo.originAnswerList.get(i);
                        SolveQuestionView.AnswerInfo answerInfo1 = new SolveQuestionView.AnswerInfo();
                        answerInfo1.blankId = answerInfo.blankId;
                        answerInfo1.choices = answerInfo.choice;
                        answerInfo1.answerExtra = answerInfo.combine;
                        answerInfo1.answerText = answerInfo.content;

                        stepQuestionInfo1.blankAnswers.add(answerInfo1);
                    }
                }

                if (stepQuestionInfo.currentAnswerList != null && stepQuestionInfo.currentAnswerList.size() > 0){
                    for (int i = 0; i < stepQuestionInfo.currentAnswerList.size(); i++){
                        AnswerInfo answerInfo = stepQuestionInfo.currentAnswerList.get(i);
                        SolveQuestionView.AnswerInfo answerInfo1 = new SolveQuestionView.AnswerInfo();
                        answerInfo1.blankId = answerInfo.blankId;
                        answerInfo1.choices = answerInfo.choice;
                        answerInfo1.answerExtra = answerInfo.combine;
                        answerInfo1.answerText = answerInfo.content;

                        stepQuestionInfo1.altAnswers.add(answerInfo1);
                    }
                }

                if (stepQuestionInfo.rightAnswerList != null && stepQuestionInfo.rightAnswerList.size() > 0){
                    for (int i = 0; i < stepQuestionInfo.rightAnswerList.size(); i++){
                        AnswerInfo answerInfo = stepQuestionInfo.rightAnswerList.get(i);
                        SolveQuestionView.AnswerInfo answerInfo1 = new SolveQuestionView.AnswerInfo();
                        answerInfo1.blankId = answerInfo.blankId;
                        answerInfo1.choices = answerInfo.choice;
                        answerInfo1.answerExtra = answerInfo.combine;
                        answerInfo1.answerText = answerInfo.content;

                        stepQuestionInfo1.answerList.add(answerInfo1);
                    }
                }

                // answerMap must be non-null, since keySet is called on it. Each entry is copied
                // into choiceToStep under the same string key, so an empty map leaves choiceToStep
                // as it was.
                Set<String> keys1 = stepQuestionInfo.answerMap.keySet();
                for (String key1 : keys1){
                    stepQuestionInfo1.choiceToStep.put(key1, stepQuestionInfo.answerMap.get(key1));
                }

                // Keys in the source map are unique, so each source step lands in steps exactly
                // once, under its original key.
                solveQuestionInfo.steps.put(key, stepQuestionInfo1);
            }
        }

        return solveQuestionInfo;
    }
    /**
     * Starts from a new EnVoiceQuestionInfo and lets addSubQuestions read the question. The result
     * is that same instance after the call.
     */
    public static EnVoiceQuestionInfo toEnVoiceQuestionInfo(QuestionInfo questionInfo){
        EnVoiceQuestionInfo enVoiceQuestionInfo = new EnVoiceQuestionInfo();
        enVoiceQuestionInfo.addSubQuestions(questionInfo);
        return enVoiceQuestionInfo;
    }

    /**
     * Calls fillFrom on a new instance and returns whatever fillFrom returns. This differs from
     * toEnVoiceQuestionInfo, which uses addSubQuestions and always returns the instance it
     * created.
     */
    public static EnVoiceQuestionInfo buildEnVoiceQuestionInfo(QuestionInfo questionInfo){
        return new EnVoiceQuestionInfo().fillFrom(questionInfo);
    }

    /**
     * layoutType takes subject and templateCode takes homeworkQuestionType. Each right answer maps
     * choice to title, combine to hint and content to answerText.
     */
    public static BasicQuestionView.BasicQuestionInfo toBasicQuestionInfo(QuestionInfo questionInfo){
        BasicQuestionView.BasicQuestionInfo basicQuestionInfo = new BasicQuestionView.BasicQuestionInfo();
        basicQuestionInfo.questionType = questionInfo.questionType;
        basicQuestionInfo.layoutType = questionInfo.subject;
        basicQuestionInfo.templateCode = questionInfo.homeworkQuestionType;
        basicQuestionInfo.correctAnswer = questionInfo.rightAnswerText;
        basicQuestionInfo.content = questionInfo.question;
        basicQuestionInfo.answers = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                BasicQuestionView.AnswerInfo answerInfo1 = new BasicQuestionView.AnswerInfo();
                answerInfo1.blankId = answerInfo.blankId;
                answerInfo1.title = answerInfo.choice;
                answerInfo1.hint = answerInfo.combine;
                answerInfo1.answerText = answerInfo.content;

                basicQuestionInfo.answers.add(answerInfo1);
            }
        }
        return basicQuestionInfo;
    }

    /**
     * The list must be non-null. Each element's question text is parsed as a JSON object by the
     * view info's own parse method.
     */
    public static List<DotReadView.DotReadQuestionInfo> toDotReadQuestionInfos (List<QuestionInfo> questionInfoList){
        List<DotReadView.DotReadQuestionInfo> dotReadQuestionInfos = new ArrayList<>();
        for (int i = 0; i < questionInfoList.size(); i++){
            DotReadView.DotReadQuestionInfo dotReadQuestionInfo = new DotReadView.DotReadQuestionInfo();

            try {
                dotReadQuestionInfo.parse(new JSONObject(questionInfoList.get(i).question));
            } catch (JSONException e){
                e.printStackTrace();
            }

            dotReadQuestionInfos.add(dotReadQuestionInfo);
        }
        return  dotReadQuestionInfos;
    }

    public static ListenQuestionView.ListenQuestionInfo toListenQuestionInfo(QuestionInfo questionInfo, int total, int index, OnlineQuestionInfo onlineQuestionInfo){
        ListenQuestionView.ListenQuestionInfo listenQuestionInfo = new ListenQuestionView.ListenQuestionInfo();
        // The listen info parses the question text itself. total and index are stored as given,
        // without checking them against each other.
        listenQuestionInfo.parseInfo(questionInfo.question);
        listenQuestionInfo.total = total;
        listenQuestionInfo.index = index;
        // onlineQuestionInfo must be non-null, since repeatTimes and gapTime are read from it.
        listenQuestionInfo.maxPlays = onlineQuestionInfo.repeatTimes;
        listenQuestionInfo.duration = onlineQuestionInfo.gapTime != -1 ? questionInfo.gapTime : -1;

        return listenQuestionInfo;
    }

    /**
     * Uses the same answer mapping as the voice question. description takes analysis and
     * evalText takes sectionName.
     */
    public static AudioReadView.AudioReadQuestionInfo toAudioReadQuestionInfo(QuestionInfo questionInfo){
        AudioReadView.AudioReadQuestionInfo audioReadQuestionInfo = new AudioReadView.AudioReadQuestionInfo();
        audioReadQuestionInfo.appraise = questionInfo.appraise;
        audioReadQuestionInfo.description = questionInfo.analysis;
        audioReadQuestionInfo.score = questionInfo.score;
        audioReadQuestionInfo.content = questionInfo.question;
        audioReadQuestionInfo.questionId = questionInfo.questionId;
        audioReadQuestionInfo.questionType = questionInfo.questionType;
        audioReadQuestionInfo.evalText = questionInfo.sectionName;

        audioReadQuestionInfo.answerList = new ArrayList<>();
        if (questionInfo.rightAnswers != null){
            for (int i = 0; i < questionInfo.rightAnswers.size(); i++){
                AnswerInfo answerInfo = questionInfo.rightAnswers.get(i);
                // The answers reuse VoiceQuestionView.AnswerInfo, so a change to that type's
                // fields affects both the voice and audio-read conversions.
                VoiceQuestionView.AnswerInfo answerInfo1 = new VoiceQuestionView.AnswerInfo();
                answerInfo1.order = answerInfo.blankId;
                answerInfo1.content = answerInfo.choice;
                answerInfo1.answerAudio = answerInfo.combine;
                answerInfo1.answerKey = answerInfo.content;
                audioReadQuestionInfo.answerList.add(answerInfo1);
            }
        }

        // As in the voice conversion, the audio address comes from currentAnswerText. textType
        // takes subject.
        audioReadQuestionInfo.audioUrl = questionInfo.currentAnswerText;
        audioReadQuestionInfo.colorNote = questionInfo.colorNote;
        audioReadQuestionInfo.textType = questionInfo.subject;

        return audioReadQuestionInfo;
    }

    /**
     * The question text holds the pieces, the right answer their targets; the question id and type
     * name the exam.
     */
    public static NevesView.NevesExamInfo toNevesExamInfo(QuestionInfo nevesQuestion){
        NevesView.NevesExamInfo nevesExamInfo = new NevesView.NevesExamInfo();
        nevesExamInfo.content = nevesQuestion.question;
        nevesExamInfo.pieceJson= nevesQuestion.rightAnswer;
        nevesExamInfo.examId = nevesQuestion.questionId;
        nevesExamInfo.examType = nevesQuestion.questionType;
        return nevesExamInfo;
    }
}
