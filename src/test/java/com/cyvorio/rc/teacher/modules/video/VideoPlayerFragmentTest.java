package com.cyvorio.rc.teacher.modules.video;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * 视频播放: 像班级动态点视频那样打开播放页, 视频放起来, 显示时长和暂停键
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {

    @Test
    public void aVideoPlays() throws Exception {
        MainActivity activity = Teacher.start();
        String url = server.StandInServer.fileUrl("class_video.mp4");
        // 宿主的MediaPlayer不解码, 只按登记的时长放
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(65000, 0));
        Bundle bundle = new Bundle();
        bundle.putString(VideoPlayerFragment.pathUriKey, url);
        VideoPlayerFragment fragment = BaseUIFragment.newFragment(activity, VideoPlayerFragment.class);
        bundle.putBoolean(VideoPlayerFragment.landscapeExtraKey, true);
        fragment.setArguments(bundle);
        activity.getTopFragment().showFragment(fragment);
        Teacher.waitFor(() -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.pause).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.play).getVisibility());
        Teacher.waitFor(() -> "01:05".equals(((TextView) fragment.getView().findViewById(R.id.time_total)).getText().toString()));
    }
}
