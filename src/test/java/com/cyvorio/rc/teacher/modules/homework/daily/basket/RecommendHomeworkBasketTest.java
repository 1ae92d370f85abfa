/*
 * Unit tests of the RecommendHomeworkBasket singleton: questions are added one by one or by tab,
 * then read back by tab, as category names and as JSON. Each test clears the basket first, because
 * getInstance returns shared state that would otherwise carry over from the other test.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 推荐作业篮：同一道题出现在多个标签页时只存一份，按标签页取题时各自都能取到
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendHomeworkBasketTest {

    private static MultiQuestionInfo question(String id) {
        MultiQuestionInfo info = new MultiQuestionInfo();
        info.questionId = id;
        return info;
    }

    @Test
    public void aQuestionSharedByTwoTabsIsListedUnderEachTab() {
        RecommendHomeworkBasket basket = RecommendHomeworkBasket.getInstance();
        basket.clear();
        // q2 goes in under tab 1 and again under tab 2.
        basket.addGroup(new ArrayList<>(Arrays.asList(question("q1"), question("q2"))), 1);
        basket.addGroup(new ArrayList<>(Arrays.asList(question("q2"), question("q3"))), 2);

        assertTrue(basket.containsGroup(1));
        assertEquals(2, basket.getGroupQuestions(1).size());
        ArrayList<MultiQuestionInfo> second = basket.getGroupQuestions(2);
        assertEquals(2, second.size());
        assertEquals("q2", second.get(0).questionId);
        // A question read back for a tab carries that tab's number as its groupId, stored as a
        // string.
        assertEquals("2", second.get(0).groupId);
        // A tab that was never added gives an empty list, not null.
        assertEquals(0, basket.getGroupQuestions(3).size());
    }

    @Test
    public void theCategoryJsonIsMadeWhenAQuestionHasNoCategory() {
        RecommendHomeworkBasket basket = RecommendHomeworkBasket.getInstance();
        basket.clear();
        MultiQuestionInfo named = question("q1");
        named.category = "计算";
        basket.addQuestion(named);
        basket.addQuestion(question("q2"));

        // The question that has no category adds no name, so 计算 is the only name listed, with no
        // separator.
        assertEquals("计算", basket.getCategoryNames());
        assertTrue(basket.getCategoryJson().contains("{\"name\":\"计算\",\"items\":[\"计算\"]"));
    }
}
