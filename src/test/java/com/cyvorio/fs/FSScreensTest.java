/*
 * Opens screens of the home-school module and checks that the views they look up are present, and
 * that closing the image grid leaves the picker singleton holding no listeners.
 */
package com.cyvorio.fs;

import static com.solsabex.framework.app.activity.Screens.assertFound;
import static com.solsabex.framework.app.activity.Screens.open;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.cyvorio.fs.xutils.ImagePicker.FSImageGridFrameFragment;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePicker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 家校模块的页面打开后, 它找的控件都在; 关掉之后, 全局的选图单例不再拿着它
 */
@RunWith(RobolectricTestRunner.class)
public class FSScreensTest {

    @Test
    public void picturePreviewOpens() {
        Bundle args = new Bundle();
        args.putString("path", "http://127.0.0.1:9/photo.jpg");
        // Only the presence of the picture and save views is checked; the picture itself is not
        // waited for.
        FSPicPreviewFragment screen = open(FSPicPreviewFragment.class, args);
        assertFound(screen.getView(), R.id.picture, R.id.iv_save_picture);
    }

    @Test
    public void aClosedPictureGridIsLetGoByThePicker() throws Exception {
        FSImageGridFrameFragment screen = open(FSImageGridFrameFragment.class, new Bundle());
        // Time is advanced after finishing so the screen's teardown work queued on the main looper
        // runs before the check.
        screen.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 选图的全局单例不再拿着关掉的页面的监听
        Field listeners = FSImagePicker.class.getDeclaredField("selectedChangeListeners");
        listeners.setAccessible(true);
        assertTrue(((List<?>) listeners.get(FSImagePicker.getInstance())).isEmpty());
    }
}
