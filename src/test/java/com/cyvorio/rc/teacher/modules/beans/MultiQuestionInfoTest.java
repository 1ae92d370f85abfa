/*
 * Parses question JSON into MultiQuestionInfo, first directly and then through
 * OnlineFreeSelectQuestions. It checks the parsed fields, and checks that two separately parsed
 * copies of one question compare equal.
 */
package com.cyvorio.rc.teacher.modules.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 题目应答解析后，列表和详情读取的字段取得应答中的值
 */
@RunWith(RobolectricTestRunner.class)
public class MultiQuestionInfoTest {

    @Test
    public void answerFillsTheFieldsThatScreensRead() throws Exception {
        MultiQuestionInfo info = new MultiQuestionInfo(new JSONObject("{\"questionId\":\"q1\",\"questionType\":1,"
                + "\"grade\":\"3\",\"rightRate\":85,\"isRight\":1,\"spendTime\":42,\"courseSectionId\":\"cs9\","
                + "\"rightAnswer\":\"B\",\"questionItem\":[{\"itemCode\":\"A\",\"questionItem\":\"一\"},"
                + "{\"itemCode\":\"B\",\"questionItem\":\"二\"}]}"));

        assertEquals("q1", info.questionId);
        assertEquals("3", info.grade);
        assertEquals(85, info.rightRate);
        assertEquals(1, info.isRight);
        assertEquals(42L, info.spendTime);
        assertEquals("cs9", info.courseSectionId);
        assertEquals("B", info.rightAnswer);
        // Each object in the questionItem array becomes one choice item, in order, and its inner
        // questionItem text becomes content, so index 1 holds the second choice.
        assertEquals(2, info.choiceItems.size());
        assertEquals("二", info.choiceItems.get(1).content);
    }

    /** 再次读到的同一道题 (同一 questionKey) 与先前那份相等, 在 HashSet 里是一道 */
    @Test
    public void aQuestionReadAgainIsTheSameInASet() throws Exception {
        // The list sits under data.questionList next to a code of "0", which is the shape
        // OnlineFreeSelectQuestions.parse reads here.
        String answer = "{\"code\":\"0\",\"data\":{\"questionList\":[{\"questionId\":\"q1\"}]}}";
        OnlineFreeSelectQuestions first = new OnlineFreeSelectQuestions();
        first.parse(new JSONObject(answer));
        OnlineFreeSelectQuestions again = new OnlineFreeSelectQuestions();
        again.parse(new JSONObject(answer));

        // Both checks are needed, contains and then a size of 1 after add: the set finds the
        // second copy only if equals and hashCode agree across the two parses.
        Set<MultiQuestionInfo> chosen = new HashSet<>(first.questionList);
        assertTrue(chosen.contains(again.questionList.get(0)));
        chosen.add(again.questionList.get(0));
        assertEquals(1, chosen.size());
    }
}
