package com.cyvorio.rc.teacher.modules.beans;

import static org.junit.Assert.assertEquals;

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
        assertEquals(2, info.choiceItems.size());
        assertEquals("二", info.choiceItems.get(1).content);
    }
}
