/*
 * Plays a class video from the class dynamics feed and checks the player state. The test opens the
 * classes tab and registers a 65-second length for the video's URL with ShadowMediaPlayer. It then
 * opens a class's dynamics, finds the post by its text and taps its play button, accepting the
 * mobile-data prompt if one appears. It waits for the player fragment with pause visible and
 * checks the total-time label. A volume key is then sent to confirm playback reports no result and
 * the player stays on top. The @After hook closes the app after each test.
 */
package com.cyvorio.rc.teacher.modules.video;

import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.dynamics.DynamicsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放: 登录后在三年级1班的班级动态里点视频动态的播放键, 播放页放起视频, 显示时长和暂停键
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerFragmentTest {

    @After
    public void closeApp() {
        // Runs after each test whether it passed or failed, so the app is closed even when an
        // assertion throws.
        ClassJobs.close();
    }

    @Test
    public void aClassVideoPlays() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // 宿主的MediaPlayer不解码, 只按登记的时长放
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.StandInServer.fileUrl("class_video.mp4")),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_trends));
        waitFor(() -> top(activity) instanceof DynamicsFragment && findText(top(activity).getView(), "运动会的接力赛") != null);
        // The post's text view sits directly in the item layout, so its parent holds the time
        // label and the play button of the same post.
        View post = (View) findText(top(activity).getView(), "运动会的接力赛").getParent();
        assertEquals("1分5秒", ((TextView) post.findViewById(R.id.tv_dynamics_item_video_time)).getText().toString());
        Touch.screenshot(activity, "video_dynamic");
        Touch.tap(post.findViewById(R.id.iv_dynamics_item_video_play));
        // 不在Wi-Fi下先问是否用流量播放
        if (!(top(activity) instanceof VideoPlayerFragment)) {
            // Waits until the confirm button is actually on screen, not just present in the view
            // tree, before tapping it.
            waitFor(() -> findText(top(activity).getView(), "是") != null
                    && findText(top(activity).getView(), "是").getGlobalVisibleRect(new android.graphics.Rect()));
            Touch.screenshot(activity, "video_mobile_network");
            Touch.tap(findText(top(activity).getView(), "是"));
        }
        waitFor(() -> top(activity) instanceof VideoPlayerFragment
                && top(activity).getView().findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        View player = top(activity).getView();
        // While playing, the play button is hidden and pause is shown.
        assertEquals(View.GONE, player.findViewById(R.id.play).getVisibility());
        waitFor(() -> "01:05".equals(((TextView) player.findViewById(R.id.time_total)).getText().toString()));
        Touch.screenshot(activity, "video_playing");
        List<Boolean> results = new ArrayList<>();
        ((VideoPlayerFragment) top(activity)).setPlayResultCallBack(results::add);
        // 放着视频按音量键: 视频接着放, 不报没看完
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(results.isEmpty());
        assertTrue(top(activity) instanceof VideoPlayerFragment);
    }
}
