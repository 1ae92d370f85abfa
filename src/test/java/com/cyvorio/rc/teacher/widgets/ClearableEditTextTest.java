/*
 * Shows the widget in a bare activity and checks the clear button and the user-name filter. show
 * attaches the widget and idles the main looper so layout is done before focus and typing. The
 * clear button is reached as the widget's third child.
 */
package com.cyvorio.rc.teacher.widgets;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 带清除按钮的输入框：有内容且有焦点时出现清除按钮，点它清空；用户名过滤只留汉字、字母和数字
 */
@RunWith(RobolectricTestRunner.class)
public class ClearableEditTextTest {

    private ClearableEditText show() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClearableEditText edit = new ClearableEditText(activity);
        activity.setContentView(edit);
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    @Test
    public void theClearButtonEmptiesTheText() {
        ClearableEditText edit = show();
        // Index 2 is taken as the clear button, so this lookup depends on the widget's child
        // order.
        View clearButton = edit.getChildAt(2);
        edit.getEditText().requestFocus();
        // Focus alone, with no text, keeps the button hidden.
        assertEquals(View.GONE, clearButton.getVisibility());

        Touch.type(edit, "13800000000");
        assertEquals(View.VISIBLE, clearButton.getVisibility());

        Touch.tap(clearButton);
        assertEquals("", edit.getText());
        assertEquals(View.GONE, clearButton.getVisibility());
    }

    @Test
    public void userNamesKeepOnlyLettersAndDigits() {
        ClearableEditText edit = show();
        edit.addFilter(new ClearableEditText.UserNameLoginFilter());
        edit.setMaxLength(6);
        Touch.type(edit, "三年2班 #Ab!cdef");
        // The filter drops the space, '#' and '!', and the 6-character limit keeps 三, 年, 2, 班, A,
        // b, cutting off the remaining letters.
        assertEquals("三年2班Ab", edit.getText());
    }
}
