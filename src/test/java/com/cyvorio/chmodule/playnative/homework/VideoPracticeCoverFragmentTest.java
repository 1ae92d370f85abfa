/*
 * Opens the video-practice cover screen with an empty bundle, so with no question info, and
 * requires only that its view was created.
 */
package com.cyvorio.chmodule.playnative.homework;

import static com.solsabex.framework.app.activity.Screens.open;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 视频练习封面: 参数里没有题目信息时页面照样建好
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPracticeCoverFragmentTest {

    @Test
    public void opensWithoutQuestionInfo() {
        VideoPracticeCoverFragment screen = open(VideoPracticeCoverFragment.class, new Bundle());
        assertNotNull(screen.getView());
    }
}
