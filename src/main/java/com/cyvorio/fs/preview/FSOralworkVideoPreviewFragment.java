/*
 * Plays one video from the URL passed as "play_path" in a gesture-enabled video view. Playback
 * starts when the host calls play or the page becomes visible to the user. When the page is
 * hidden, it rewinds to 0 and pauses. Landscape switches the view to full screen and any other
 * orientation leaves it. Destroying the view restores a portrait, non-fullscreen activity window
 * and releases the player.
 */
package com.cyvorio.fs.preview;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FSGestureVideoView2;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

public class FSOralworkVideoPreviewFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    @AttachViewStrId("video_view")
    private FSGestureVideoView2 videoView;

    private String playPath; //播放的地址
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        if (getArguments() != null) {
            // Defaults to the empty string, which makes setUserVisibleHint skip both playing and
            // pausing.
            playPath = getArguments().getString("play_path","");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_oralwork_video_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    public void play() {
        videoView.playUrl(playPath);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        // Landscape enters full screen, and any other orientation leaves it.
        if (paramConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.videoView.setFullScreen(true);
            return;
        }
        videoView.setFullScreen(false);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager adapter may call this before the view is bound, so the hide branch checks
        // videoView for null.
        super.setUserVisibleHint(isVisibleToUser);
        if (TextUtils.isEmpty(playPath)){
            return;
        }
        if (isVisibleToUser) {
            play();
        } else {
            if (videoView != null) {
                // A hidden page is rewound to position 0 as well as paused.
                videoView.setSeekBarPosition(0);
                videoView.pause();
            }
        }
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Orientation and the fullscreen flag belong to the activity window and outlast this
        // fragment, so they are put back before the player is released.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView.release();
    }
}
