/*
 * Inflates the video layout, attaches its control view to an IjkVideoView, and plays a URL whose
 * length the shadow media player reports. The test checks that the video starts playing and that
 * the total time shows as minutes and seconds.
 */
package com.cyvorio.rc.commons.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.CommonServiceManager;
import com.cyvorio.rc.teacher.Touch;
import com.solsabex.framework.app.activity.Screens;
import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


/**
 * 视频控制条: 按播放后视频在播, 显示总时长
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoViewControlViewImplTest.CommonApp.class)
public class VideoViewControlViewImplTest {

    /** 公共模块的服务(其中有背景音服务, 播放视频前先停背景音) */
    public static class CommonApp extends BaseApp {
        @Override
        protected IServiceManager createServiceManager() {
            // The common service manager supplies the background-audio service used before video
            // playback.
            return new CommonServiceManager();
        }
    }

    @Test
    public void playStartsTheVideo() throws Exception {
        // The media service is bound before any player is created.
        Screens.bindMediaService();
        String url = "http://127.0.0.1:9/lesson.mp4";
        // The shadow player reports a length of 65000 ms for this URL, which is 65 s, or 1 minute
        // 5 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Application app = RuntimeEnvironment.getApplication();
        View layout = View.inflate(app, R.layout.play_ai_video_layout_m, null);
        VideoViewControlViewImpl controls = (VideoViewControlViewImpl) layout.findViewById(R.id.video_control);
        IjkVideoView video = new IjkVideoView(app);
        // The controls are linked to the video before the path is set.
        controls.setVideoView(video);
        video.setVideoPath(url);

        controls.play();
        // The test waits until the video is actually playing.
        Touch.waitFor(video::isPlaying);
        // 65 s appears as "01:05".
        assertEquals("01:05", ((TextView) controls.findViewById(R.id.time_total)).getText().toString());
    }
}
