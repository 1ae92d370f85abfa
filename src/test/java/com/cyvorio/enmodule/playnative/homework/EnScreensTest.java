/*
 * Opens the full-window guide screen with no arguments and checks that the view pager it looks up
 * is in its view.
 */
package com.cyvorio.enmodule.playnative.homework;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;

import com.cyvorio.enmodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 英语模块的页面打开后, 它找的控件都在
 */
@RunWith(RobolectricTestRunner.class)
public class EnScreensTest {

    @Test
    public void guideOpens() {
        FullWindowGuideFragment screen = open(FullWindowGuideFragment.class, null);
        assertFound(screen.getView(), R.id.view_pager_match_guide);
    }
}
