/*
 * Opens the guide screen with no arguments and checks that each view id it uses is found in its
 * layout, covering the count-down, root, back button and guide views.
 */
package com.cyvorio.mathmodule.playnative.guide;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;

import com.cyvorio.mathmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 数学模块的页面打开后, 它找的控件都在
 */
@RunWith(RobolectricTestRunner.class)
public class MathScreensTest {

    @Test
    public void tangramGuideOpens() {
        NevesQuestionGuideFragment screen = open(NevesQuestionGuideFragment.class, null);
        assertFound(screen.getView(), R.id.rl_count_down, R.id.rl_view_root, R.id.iv_count_down_number, R.id.iv_back,
                R.id.view_guide_1, R.id.view_guide_2, R.id.tv_guide_text);
    }
}
