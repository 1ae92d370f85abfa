/*
 * Checks that calling showPhotos twice on the same view with two photo URLs leaves two child views
 * rather than four, so showing again replaces the avatars instead of adding to them. The view is
 * placed in a FrameLayout first so it has a parent.
 */
package com.cyvorio.rc.teacher.widgets;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 头像叠放：同一个视图再显示一次，只留这次的头像
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPhotoTest {

    @Test
    public void showingThePhotosAgainKeepsOneAvatarPerPhoto() {
        FrameLayout row = new FrameLayout(RuntimeEnvironment.getApplication());
        MultiPhoto photos = new MultiPhoto(RuntimeEnvironment.getApplication());
        row.addView(photos);
        photos.setPhotoUrls(new ArrayList<>(Arrays.asList("", ""))).showPhotos();
        photos.showPhotos();
        assertEquals(2, photos.getChildCount());
    }
}
