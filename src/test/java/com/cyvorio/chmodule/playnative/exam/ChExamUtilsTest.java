/*
 * Checks how ChExamUtils.isAnswered splits questions into finished and unfinished for the exam
 * overview. blanks builds a fill-in question with a chosen type and chosen counts of blanks,
 * answers and preset blanks. countAnswered tallies the questions that isAnswered accepts, and the
 * unfinished count is the rest of the list.
 */
package com.cyvorio.chmodule.playnative.exam;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 试卷总览把题目分成已完成与未完成：填空题要每个空都有答案，题型 15 不算预置的空
 */
@RunWith(RobolectricTestRunner.class)
public class ChExamUtilsTest {

    private QuestionInfo blanks(int type, int blankCount, int answerCount, int presetCount) {
        QuestionInfo info = new QuestionInfo();
        info.questionType = type;
        // The blank entries are null because only the length of the list matters here.
        info.blankList = new ArrayList<>(Collections.nCopies(blankCount, null));
        info.answerList = new ArrayList<>();
        for (int i = 0; i < answerCount; i++) {
            // The answers are empty AnswerInfo objects; only how many there are changes between
            // cases.
            info.answerList.add(new AnswerInfo());
        }
        info.presetBlankCount = presetCount;
        return info;
    }

    private int countAnswered(List<QuestionInfo> questions) {
        int answered = 0;
        for (QuestionInfo info : questions) {
            if (ChExamUtils.isAnswered(info)) {
                answered++;
            }
        }
        return answered;
    }

    @Test
    public void overviewCountsFinishedAndUnfinishedQuestions() {
        QuestionInfo written = new QuestionInfo();
        written.questionType = 5;
        written.textAnswer = "春眠不觉晓";
        QuestionInfo notWritten = new QuestionInfo();
        notWritten.questionType = 5;
        // Type 99 with one blank and one answer is expected to count as unfinished.
        QuestionInfo unknownType = blanks(99, 1, 1, 0);

        List<QuestionInfo> questions = Arrays.asList(
                blanks(0, 3, 3, 0),   // 每个空都填了
                blanks(0, 3, 2, 0),   // 少填一个空
                blanks(15, 5, 3, 2),  // 5 个空中 2 个预置，填了其余 3 个
                blanks(15, 5, 5, 2),  // 连预置的空也算上就不对了
                written, notWritten, unknownType);

        // Three are finished: the fully filled type 0, the type 15 whose 3 answers cover its 5
        // blanks minus 2 preset, and the written type 5. The other 4 of the 7 are unfinished.
        assertEquals(3, countAnswered(questions));
        assertEquals(4, questions.size() - countAnswered(questions));
    }
}
