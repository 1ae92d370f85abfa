package com.cyvorio.base;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The given R keeps the numbers of the original build; res/values/public.xml pins the made
 * resources to them, so a field of this R names the same resource as the app's own R.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void givenRNumbersReachTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("分享", res.getString(R.string.ssdk_oks_share));
        assertEquals("toast_background", res.getResourceEntryName(R.drawable.toast_background));
        assertEquals(com.cyvorio.rc.teacher.R.layout.layout_toast_custom, R.layout.layout_toast_custom);
    }
}
