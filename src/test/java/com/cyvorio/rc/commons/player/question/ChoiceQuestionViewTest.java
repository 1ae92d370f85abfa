/*
 * Binds a one-blank choice question whose right choice is B, then answers it by key press or by
 * restoring a saved answer. The tests check isRight, next() and the answer JSON.
 */
package com.cyvorio.rc.commons.player.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * 选择题：显示题目后由键盘按键作答
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceQuestionViewTest {

    private ChoiceQuestionView show() {
        ChoiceQuestionView.AnswerInfo right = new ChoiceQuestionView.AnswerInfo();
        right.blankId = 1;
        right.choice = "B";
        ChoiceQuestionView.ChoiceQuestionInfo info = new ChoiceQuestionView.ChoiceQuestionInfo();
        info.questionType = 1;
        info.content = "1 + 1 = ?";
        info.answers = Collections.singletonList(right);
        // The view is built with a null second argument.
        ChoiceQuestionView view = new ChoiceQuestionView(RuntimeEnvironment.getApplication(), null);
        view.bindQuestion(info);
        return view;
    }

    @Test
    public void theRightKeyAnswersTheQuestion() {
        ChoiceQuestionView view = show();
        // Before any answer, next() returns true and the question stays.
        assertTrue(view.next());
        view.onKeyDown("B", false);
        assertTrue(view.isRight());
        // Once the blank is answered, next() returns false.
        assertFalse(view.next());
        // blank_id is written as the string "1" even though blankId is the int 1.
        assertEquals("[{\"blank_id\":\"1\",\"choice\":\"B\"}]", view.getAnswer());
    }

    @Test
    public void aRestoredAnswerCountsAsGiven() {
        ChoiceQuestionView view = show();
        // The saved answer is restored in the same JSON form that getAnswer produces.
        view.setAnswer("[{\"blank_id\":\"1\",\"choice\":\"B\"}]");
        assertTrue(view.isRight());
        assertEquals("[{\"blank_id\":\"1\",\"choice\":\"B\"}]", view.getAnswer());
    }

    @Test
    public void anotherKeyIsWrong() {
        ChoiceQuestionView view = show();
        // An unanswered question is not right.
        assertFalse(view.isRight());
        view.onKeyDown("A", false);
        assertFalse(view.isRight());
    }
}
