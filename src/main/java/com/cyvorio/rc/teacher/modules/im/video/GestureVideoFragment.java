/*
 * Plays one video in a GestureVideoView inside a fragment, configured from the arguments bundle
 * (path, window full-screen, auto-play, ViewPager-page mode), which must be set before creation
 * because onCreateImpl reads it once. onCreateImpl may set the window full-screen flag, and
 * onViewCreatedImpl wires the back button and starts playback only when auto-play is on and the
 * network is available. Afterwards playback follows the lifecycle: it pauses in onPauseImpl, plays
 * or pauses as a ViewPager page becomes visible or hidden, and switches layout on rotation.
 * onDestroyViewImpl restores portrait, clears full-screen and releases the player.
 */
package com.cyvorio.rc.teacher.modules.im.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.network.NetworkSensor;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.GestureVideoView;

/**
 * 自定义视频播放页面
 */

public class GestureVideoFragment extends BaseUIFragment {

    /**
     * Used only when there is no arguments bundle; with a bundle that lacks "play_path" the path
     * becomes "" instead.
     */
    private String playPath = "https://video.example/20181220/76ca9a35e12b43253bee97d07bcdd8cf";// 播放路径

    @AttachViewId(R.id.video_view)
    private GestureVideoView videoView;

    @AttachViewId(R.id.iv_back)
    private ImageView backButton;

    private boolean fullScreen;//是全屏播放
    private boolean autoPlay;//是自动播放
    private boolean inViewPager;//放在ViewPager中当一个page，使用时注意屏蔽父view左右滑动事件

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            playPath = getArguments().getString("play_path", "");
            // Missing keys fall back to full screen on, auto-play on and ViewPager mode off.
            fullScreen = getArguments().getBoolean("full_screen", true);
            autoPlay = getArguments().getBoolean("auto_play", true);
            inViewPager = getArguments().getBoolean("in_viewPager", false);
        }
        if (fullScreen) {
            // The flag is set on the hosting activity's window, so it affects the whole activity
            // until onDestroyViewImpl clears it.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_gesture_player, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GestureVideoFragment.this.finish();
            }
        });
        //在ViewPager中隐藏返回按钮
        if (inViewPager) {
            backButton.setVisibility(View.GONE);
        }

        if (!autoPlay) {
            return;
        }
        //自动播放
        NetworkSensor sensor = NetworkProvider.getInstance().getNetworkSensor();
        // A null sensor is treated like no network: a toast is shown and nothing plays.
        if (sensor != null && sensor.isNetworkAvailable()) {
            videoView.play(playPath);
        } else {
            ToastUtil.showToast(getContext(), "网络异常，请重试");
        }
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        videoView.play(playPath);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        //手机横竖屏变化，切换播放界面
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape turns on full-screen layout; portrait and every other orientation
            // value turn it off.
            videoView.setFullScreen(true);
        } else {
            videoView.setFullScreen(false);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        //Fragment停止，切换后台时，暂停当前视频播放
        if (videoView != null) {
            // Pausing here also covers the app going to the background.
            videoView.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //放在ViewPager中，滑动时停止播放，准备播放
        if (inViewPager) {
            if (isVisibleToUser) { //isVisibleToUser这个boolean值表示:该Fragment的UI 用户是否可见
                // playVideo() does not null-check videoView, so it is only called while the view
                // exists.
                if (getView() != null && videoView != null) {
                    playVideo();
                }
            } else {
                if (videoView != null) {
                    // Pausing when the page is swiped away stops pages that are off screen from
                    // playing.
                    videoView.pause();
                }
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Runs whatever fullScreen was, resetting the activity to portrait and non-full-screen
        // before the player is released.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView.release();
    }
}
