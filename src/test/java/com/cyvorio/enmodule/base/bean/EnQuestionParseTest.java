/*
 * Feeds JSON replies to two English-homework parsers. Two questions sharing subGroupName A must
 * fold into one group entry that holds both as subItems. A role-play reply with one scored row and
 * one row with an empty answer and no score must list both rows.
 */
package com.cyvorio.enmodule.base.bean;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 英语作业的题目与角色扮演详情: 同组的题归到一个组题下, 没有分数的作答行也列出
 */
@RunWith(RobolectricTestRunner.class)
public class EnQuestionParseTest {

    @Test
    public void groupedQuestionsStayInTheList() throws Exception {
        OnlineNewEnQuestionInfo info = new OnlineNewEnQuestionInfo();
        info.parse(new JSONObject("{\"code\":\"0\",\"data\":{\"questionList\":[{\"list\":[{\"list\":["
                + "{\"questionId\":\"q1\",\"question\":\"Listen 1\",\"questionType\":19,\"subGroupName\":\"A\"},"
                + "{\"questionId\":\"q2\",\"question\":\"Listen 2\",\"questionType\":19,\"subGroupName\":\"A\"}]}]}]}}"));
        // The reply nests three levels: questionList, then list, then the list of questions.
        assertEquals(1, info.questions.size());
        assertEquals(2, info.questions.get(0).subItems.size());
    }

    @Test
    public void anUnscoredRolePlayRowIsListed() throws Exception {
        OnlineEngRoleStudentDetailsInfo info = new OnlineEngRoleStudentDetailsInfo();
        info.parse(new JSONObject("{\"code\":\"0\",\"data\":[{\"answer\":\"a.mp3\",\"score\":\"90\"},{\"answer\":\"\"}]}"));
        assertEquals(2, info.voiceQuestions.size());
        // The score arrives as the string "90" and is read as the number 90.
        assertEquals(90, info.voiceQuestions.get(0).score);
    }
}
