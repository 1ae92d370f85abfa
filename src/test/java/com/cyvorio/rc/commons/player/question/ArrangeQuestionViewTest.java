/*
 * Builds an arrange question with two rows and two word choices, then answers it through key
 * presses and next(). The rows fill one at a time. next() returns true while a row is still empty
 * and false once both are filled. The answer JSON records the choice key placed in each row.
 */
package com.cyvorio.rc.commons.player.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * 连词成句：每行依次选词，未填满时停在本题并跳到空行
 */
@RunWith(RobolectricTestRunner.class)
public class ArrangeQuestionViewTest {

    private ArrangeQuestionView show() {
        ArrangeQuestionView.ArrangeQuestionInfo info = new ArrangeQuestionView.ArrangeQuestionInfo();
        info.title = "连词成句";
        // The drag entries list id 2 before id 1, yet the tests expect the first key pressed to
        // fill the row with drop_id 1.
        info.contentJson = "#{\"drag\":[{\"id\":2,\"content\":\"second\"},{\"id\":1,\"content\":\"first\"}]}#";
        // The expected answer gives each drop_id the choice key that belongs there: A in row 1, B
        // in row 2.
        info.answer = "[{\"drop_id\":1,\"result\":\"A\"},{\"drop_id\":2,\"result\":\"B\"}]";
        info.choices = new ArrayList<>();
        // Each pair is a choice key and its word. Keys are pressed by word, but the answer records
        // the key.
        String[][] choices = {{"A", "apple"}, {"B", "banana"}};
        for (String[] choice : choices) {
            ArrangeQuestionView.ChoiceInfo choiceInfo = new ArrangeQuestionView.ChoiceInfo();
            choiceInfo.key = choice[0];
            choiceInfo.text = choice[1];
            info.choices.add(choiceInfo);
        }
        ArrangeQuestionView view = new ArrangeQuestionView(RuntimeEnvironment.getApplication());
        // The listener ignores index changes; it is set before createView.
        view.setIndexChangeListener(new IQuestionView.IndexChangeListener() {
            @Override
            public void onIndexChanged(int mainIndex, int position, boolean completed) {
            }
        });
        view.createView(info);
        return view;
    }

    @Test
    public void rowsFilledInOrderAnswerTheQuestion() {
        ArrangeQuestionView view = show();
        view.onKeyDown("apple", false);
        // the second row is still empty: next() holds the question and selects that row
        assertTrue(view.next());
        view.onKeyDown("banana", false);
        // With both rows filled, next() no longer holds the question.
        assertFalse(view.next());
        assertTrue(view.isRight());
        assertTrue(view.getAnswer().contains("{\"drop_id\":1,\"result\":\"A\"}"));
        assertTrue(view.getAnswer().contains("{\"drop_id\":2,\"result\":\"B\"}"));
    }

    @Test
    public void swappedWordsAreWrong() {
        ArrangeQuestionView view = show();
        view.onKeyDown("banana", false);
        // next() moves to the still-empty second row, so "apple" lands there.
        view.next();
        view.onKeyDown("apple", false);
        assertFalse(view.isRight());
        // Splitting on "drop_id" gives one more piece than the number of matches, so 2 means both
        // rows are still reported even though the answer is wrong.
        assertEquals(2, view.getAnswer().split("drop_id").length - 1);
    }
}
