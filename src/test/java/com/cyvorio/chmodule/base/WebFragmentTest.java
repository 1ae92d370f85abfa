package com.cyvorio.chmodule.base;

import static com.solsabex.framework.app.activity.Screens.open;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 语文网页页: 没带参数打开时不建网页, 页面照样走到前台
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void opensWithoutArgumentsAndResumes() {
        WebFragment screen = open(WebFragment.class, null);
        assertTrue(screen.isResumed());
    }
}
