/*
 * Video player fragment that reads a path and playback options from its arguments. It plays on
 * view creation when auto-play is on and the network is up, and pauses when the fragment pauses.
 * Inside a ViewPager it hides the back button and starts or pauses playback from
 * setUserVisibleHint. When the view is destroyed, the full-screen flag set in onCreateImpl is
 * cleared, portrait is forced and the player is released.
 */
package com.cyvorio.fs;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.network.NetworkSensor;
import com.cyvorio.fs.widgets.FSGestureVideoView;
import com.cyvorio.fs.xutils.FSToastUtil;

public class FSGestureVideoFragment extends BaseUIFragment {

    @AttachViewStrId("video_view")
    private FSGestureVideoView videoView;

    @AttachViewStrId("iv_back")
    private ImageView backButton;

    //播放地址
    private String playPath;
    //是否默认全屏
    private boolean fullScreen;

    private boolean autoPlay;

    //是否在ViewPager中
    private boolean inViewPager;

    /**
     * This default survives only when there are no arguments; arguments without "play_path" turn
     * the path into an empty string.
     */
    public FSGestureVideoFragment() {
        // default video, replaced by the "play_path" argument
        playPath = "https://cdn.example/20181220/76ca9a35e12b43253bee97d07bcdd8cf";
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        // Without arguments the three booleans stay false, so there is no full-screen flag and no
        // auto-play.
        if (getArguments() != null) {
            playPath = getArguments().getString("play_path", "");
            fullScreen = getArguments().getBoolean("full_screen", true);
            autoPlay = getArguments().getBoolean("auto_play", true);
            inViewPager = getArguments().getBoolean("in_viewPager", false);
        }

        if (fullScreen) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fs_layout_gesture_player, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // In a pager the back button is hidden, and playback is driven by setUserVisibleHint
        // below.
        if(inViewPager){
            backButton.setVisibility(View.GONE);
        }

        if (!autoPlay) {
            return;
        }

        //播放视频
        NetworkSensor sensor = NetworkProvider.getInstance().getNetworkSensor();

        // Playback starts only when a network sensor exists and reports a connection; otherwise a
        // toast is shown and nothing plays until playVideo is called.
        if (sensor != null && sensor.isNetworkAvailable()) {
            videoView.play(playPath);
        } else {
            FSToastUtil.showShortToastFromContext(getContext(), "网络异常，请重试");
        }
    }

    public void playVideo(){
        videoView.play(playPath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches the player to full screen, and any other orientation switches it
        // back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.setFullScreen(true);
        } else {
            videoView.setFullScreen(false);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if(videoView != null){
            videoView.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(inViewPager){
            if(isVisibleToUser){
                // The hint can arrive before the view exists, so playback waits until both the
                // view and the player are present.
                if(getView() != null && videoView != null){
                    playVideo();
                }
            }else {
                if(videoView != null){
                    videoView.pause();
                }
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Undoes the window changes for this player even when fullScreen was false, leaving the
        // activity in portrait without the full-screen flag.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView.release();
    }
}
