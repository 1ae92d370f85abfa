/*
 * Opens the level-upgrade fragment with no arguments and checks that each view id it looks up is
 * present in its view.
 */
package com.cyvorio.rc.commons.dialog;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;

import com.cyvorio.rc.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 公共模块的页面打开后, 它找的控件都在
 */
@RunWith(RobolectricTestRunner.class)
public class CommonsScreensTest {

    @Test
    public void levelUpgradeOpens() {
        // Opened with null arguments; assertFound then checks every listed id in the created view.
        LevelUpgradeFragment screen = open(LevelUpgradeFragment.class, null);
        assertFound(screen.getView(), R.id.root_view, R.id.old_level_img, R.id.new_level_img, R.id.level_img_bg,
                R.id.level_prize_text, R.id.spill_flower_view, R.id.enter_btn);
    }
}
