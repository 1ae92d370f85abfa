/*
 * Opens the parent notice detail screen and makes the player report progress straight away, before
 * the detail has loaded; the test passes if nothing throws.
 */
package com.cyvorio.fs.teacher.detail;

import static com.solsabex.framework.app.activity.Screens.open;

import android.os.Bundle;

import com.cyvorio.fs.teacher.detail.notice.FSParentNoticeDetailFragment;
import com.solsabex.framework.service.audio.PlayerBusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 家长端的详情页
 */
@RunWith(RobolectricTestRunner.class)
public class FSParentDetailTest {

    /** 别处在放的音频报进度时, 详情还没读到: 页面不崩 */
    @Test
    public void playerProgressBeforeTheDetailLoads() {
        Bundle args = new Bundle();
        args.putString("noticeId", "60001");
        FSParentNoticeDetailFragment screen = open(FSParentNoticeDetailFragment.class, args);
        // The player is fetched from the activity under the "player_bus" service name, and its
        // observer is given progress values 1000 and 5000 right after opening.
        PlayerBusService player = (PlayerBusService) screen.getActivity().getSystemService("player_bus");
        player.getObserver().notifyProgressChange(1000, 5000);
    }
}
