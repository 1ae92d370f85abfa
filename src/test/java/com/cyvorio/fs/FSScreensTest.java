package com.cyvorio.fs;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 家校模块的页面打开后, 它找的控件都在
 */
@RunWith(RobolectricTestRunner.class)
public class FSScreensTest {

    @Test
    public void picturePreviewOpens() {
        Bundle args = new Bundle();
        args.putString("path", "http://127.0.0.1:9/photo.jpg");
        FSPicPreviewFragment screen = open(FSPicPreviewFragment.class, args);
        assertFound(screen.getView(), R.id.picture, R.id.iv_save_picture);
    }
}
