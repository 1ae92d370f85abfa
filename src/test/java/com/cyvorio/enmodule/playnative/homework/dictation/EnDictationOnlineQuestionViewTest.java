/*
 * Checks how the dictation view marks a typed word right or wrong against one or more accepted
 * answers. Each case builds a fresh question and view through dictate, types the text into the
 * answer field, then reads isRight.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * 听写：写下的单词与正确答案比较时不计大小写、空格和连字符
 */
@RunWith(RobolectricTestRunner.class)
public class EnDictationOnlineQuestionViewTest {

    /**
     * Single-answer shortcut that wraps the word in a one-element array.
     */
    private EnDictationOnlineQuestionView dictate(String word, String written) {
        return dictate(new String[]{word}, written);
    }

    /**
     * Builds a question whose accepted answers are the given words, shows its view in a new
     * activity and types the written text, so the returned view already holds the entry.
     */
    private EnDictationOnlineQuestionView dictate(String[] words, String written) {
        List<AnswerInfo> answers = new ArrayList<>();
        for (String word : words) {
            AnswerInfo answer = new AnswerInfo();
            answer.content = word;
            answers.add(answer);
        }
        EnQuestionInfo questionInfo = new EnQuestionInfo();
        questionInfo.rightAnswers = answers;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnDictationOnlineQuestionView view = new EnDictationOnlineQuestionView(activity, null);
        // The question is bound and the view attached before the looper runs, so both are in place
        // before any typing.
        view.bindQuestion(questionInfo);
        activity.setContentView(view);
        // Running the main looper's queued work lets the bind and layout settle before the text is
        // typed.
        shadowOf(Looper.getMainLooper()).idle();
        Touch.type(((EditText) view.findViewById(R.id.question_et)), written);
        return view;
    }

    @Test
    public void writtenWordMatchesIgnoringCaseSpacesAndHyphens() {
        // With case, spaces and hyphens dropped, both "ice-cream" and "Ice cream" come down to
        // "icecream", so they match.
        assertTrue(dictate("ice-cream", "Ice cream").isRight());
        assertTrue(dictate("apple", "apple").isRight());
    }

    /** 有两种写法都对时, 写其中任一种都算对 */
    @Test
    public void eitherAcceptedSpellingIsRight() {
        assertTrue(dictate(new String[]{"colour", "color"}, "color").isRight());
        assertTrue(dictate(new String[]{"colour", "color"}, "Colour").isRight());
        // "colr" matches neither accepted spelling after normalising, so a near miss is still
        // wrong even when there are several answers.
        assertFalse(dictate(new String[]{"colour", "color"}, "colr").isRight());
    }

    @Test
    public void misspeltWordIsWrong() {
        assertFalse(dictate("apple", "aple").isRight());
        // An empty entry counts as wrong rather than matching on nothing.
        assertFalse(dictate("apple", "").isRight());
    }
}
