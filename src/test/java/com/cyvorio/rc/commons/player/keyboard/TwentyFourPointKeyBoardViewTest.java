/*
 * Builds a 24-point keyboard with four numbers, swaps in four new ones, and checks that only keys
 * for the new numbers remain.
 */
package com.cyvorio.rc.commons.player.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * 24点键盘: 换一组数字后只剩新数字的键
 */
@RunWith(RobolectricTestRunner.class)
public class TwentyFourPointKeyBoardViewTest {

    @Test
    public void newNumbersReplaceTheOldKeys() {
        TwentyFourPointKeyBoardView keyBoard = new TwentyFourPointKeyBoardView(RuntimeEnvironment.getApplication(),
                Arrays.asList("1", "2", "3", "4"));
        keyBoard.setData(Arrays.asList("5", "6", "7", "8"));
        // After setData there is still a single direct child, so the new keys replace the old ones
        // instead of being added next to them.
        assertEquals(1, keyBoard.getChildCount());
        assertNull(keyBoard.findViewWithTag("1"));
        // Keys are tagged with their number, so the first set's tags are gone and the second set's
        // are found.
        assertNotNull(keyBoard.findViewWithTag("5"));
    }
}
