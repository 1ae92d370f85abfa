/*
 * Hosts an IjkVideoView inside an inflated layout and switches that layout between a preview, a
 * playing and a download state. Annotated fields are filled by reflection from layout ids before
 * initView wires the player into the holder and the control view. A delegate supplies the download
 * manager, file path and download status, and the download task listener moves the view to the
 * playing, preview or download state once a download completes. Zooming works by removing the
 * player from the holder and adding it back.
 */
package com.cyvorio.enmodule.widgets.video;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class VideoPlayerView extends FrameLayout implements View.OnClickListener,
        IVideoViewControlView.IVideoViewControlAction {

    public static final String TAG = "VideoPlayerView";

    /**
     * 视频播放器内容容器
     */
    @AttachViewStrId(value = "video_holder")
    private FrameLayout holder;

    /**
     * 播放器预览和下载提示Banner
     */
    @AttachViewStrId(value = "video_download")
    public VideoDowloadView downloadView;
    /**
     * 下载进度Tips
     */
    @AttachViewStrId(value = "video_download_progress_tips")
    private TextView downloadProgressTips;
    /**
     * 视频播放控制器
     */
    @AttachViewStrId(value = "video_control")
    private IVideoViewControlView controlView;

    /**
     * 视频封面预览图
     */
    @AttachViewStrId(value = "video_preview")
    private ImageView preview;

    /**
     * 视频预览大的播放按钮
     */
    @AttachViewStrId(value = "video_play")
    private View playButton;

    /**
     * 视频播放器
     */
    public IjkVideoView videoView;

    /**
     * 视频播放器控制视图事件相应
     */
    private IVideoViewControlView.IVideoViewControlAction controlAction;

    /**
     * Must be set through setVideoPlayerDelegate before showDownloadState runs or any download
     * callback arrives, because both use it without a null check.
     */
    private VideoPlayerDelegate delegate;

    private Activity activity;

    /**
     * 视频的URL
     */
    private String videoUrl;
    /**
     * Read when a download completes successfully: true starts playback at once, false shows the
     * cover and the big play button.
     */
    public boolean autoPlay;

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view and injected first, because initView uses holder,
        // controlView, playButton and downloadView, which stay null until injectViews has set
        // them.
        injectViews(LayoutInflater.from(context).inflate(R.layout.en_play_video_layout_m, this));
        videoView = new IjkVideoView(context);
        initView();
    }

    private void injectViews(View root) {
        try {
            Field[] fields = getClass().getDeclaredFields();
            if (fields == null) {
                return;
            }
            for (Field f : fields) {
                if (!f.isAnnotationPresent(AttachViewStrId.class)) {
                    continue;
                }
                if (!f.isAnnotationPresent(AttachViewStrId.class)) {
                    continue;
                }
                AttachViewStrId annot = f.getAnnotation(AttachViewStrId.class);
                String name = annot.value();
                if (!TextUtils.isEmpty(name)) {
                    f.setAccessible(true);
                    f.set(this, root.findViewById(ResourceUtils.getIdByName(getContext(), name)));
                }
            }
        } catch (Exception e) {
            // Any reflection or lookup failure ends the loop, so the fields after the failing one
            // stay null and initView fails on them.
            e.printStackTrace();
        }
    }

    /**
     * Adds the player to the holder, hands it to the control view, starts in the IN zoom status
     * and passes a null title, which hides the control view's title text.
     */
    public void initView() {
        holder.addView(videoView);
        controlView.setVideoView(videoView);
        controlView.setZoomStatus(Status.IN);
        controlView.setup(null);
        playButton.setOnClickListener(this);
        downloadView.setOnClickListener(this);
    }

    public void setmActivity(Activity activity) {
        this.activity = activity;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * 设置视频播放器delegate
     */
    public void setVideoPlayerDelegate(VideoPlayerDelegate delegate) {
        this.delegate = delegate;
        // The shared taskListener is registered on the delegate's download manager, so delegate
        // must not be null here. Calling this again adds the listener again.
        this.delegate.getDownloadManager().addTaskListener(taskListener);
    }

    public VideoPlayerDelegate getmVideoPlayerDelegate() {
        return this.delegate;
    }

    /**
     * 播放视频
     */
    public void play() {
        controlView.start();
    }

    /**
     * 判断需要显示预览以及中央位置的播放器状态
     */
    public void showPreviewState() {
        downloadProgressTips.setVisibility(GONE);
        downloadView.setVisibility(GONE);
        playButton.setVisibility(VISIBLE);
        preview.setVisibility(VISIBLE);
        // The control view's own setVisibility override also hides its bars and stops its progress
        // refresh.
        controlView.setVisibility(GONE);
    }

    /**
     * 显示播放状态
     */
    public void showPlayingState() {
        downloadProgressTips.setVisibility(GONE);
        downloadView.setVisibility(GONE);
        playButton.setVisibility(GONE);
        preview.setVisibility(GONE);
        controlView.setVisibility(VISIBLE);
    }

    /**
     * 显示下载的状态
     */
    public void showDownloadState() {
        downloadProgressTips.setVisibility(VISIBLE);
        // The hint text depends on whether the delegate reports a download in progress.
        downloadProgressTips.setText(delegate.isDownloading() ? "继续下载" : "点击下载才能观看哦");
        downloadView.setVisibility(VISIBLE);
        playButton.setVisibility(GONE);
        preview.setVisibility(GONE);
        controlView.setVisibility(GONE);
        // Called after the download UI is shown, so any leftover partial file is cleared before
        // the next download starts.
        delegate.removeCorruptedFile();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_download) {// 下载
            delegate.playOrDownload();
        } else if (id == R.id.video_play) {// 播放
            playVideo();
        }
    }

    /**
     * showPlayingState makes the control view visible before play starts playback. controlAction
     * must already be set through setControlAction, because zoomOut is called on it without a null
     * check.
     */
    public void playVideo() {
        showPlayingState();
        play();
        controlAction.zoomOut();
    }

    /**
     * Shared by every download task of the delegate's manager. Each callback ignores a null task
     * and acts only when task.e() equals the string delegate.setUrl returns for videoUrl. UI work
     * is posted with UiThreadHandler.
     */
    private Task.TaskListener taskListener = new Task.TaskListener() {

        @Override
        public void onStart(Task task, long bytesWritten, long totalSize) {
            if (task == null) {
                return;
            }
            if (TextUtils.equals(task.e(), delegate.setUrl(videoUrl))) {
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        downloadProgressTips.setVisibility(VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onProgress(Task task, final long bytesWritten, final long totalSize) {
            if (task == null) {
                return;
            }
            if (TextUtils.equals(task.e(), delegate.setUrl(videoUrl))) {
                if (task.m()) {
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Multiplying before dividing keeps integer precision: 3,500,000 of
                            // 10,000,000 bytes gives 350,000,000 / 10,000,000 = 35, which is
                            // formatted into the progress string resource and parsed as HTML.
                            downloadProgressTips.setText(Html
                                    .fromHtml(String.format(
                                            getResources().getString(R.string.video_download_progress_tips),
                                            (int) (bytesWritten * 100 / totalSize))));
                        }
                    });
                }
            }
        }

        @Override
        public void onComplete(Task task, final int errorCode) {
            if (task == null) {
                return;
            }
            if (TextUtils.equals(task.e(), delegate.setUrl(videoUrl))) {
                LogUtil.d(TAG, "onComplete " + errorCode);
                downloadView.stop();
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Code 0 points the player at the delegate's file path and then plays or
                        // previews depending on autoPlay. Code 2 returns to the download state
                        // with no toast. Any other code is reported as an analytics event with its
                        // value as the reason, and a toast asks the user to download again.
                        if (errorCode == 0) {
                            videoView.setVideoPath(delegate.getFilePath());
                            if (autoPlay) {
                                playVideo();
                            } else {
                                showPreviewState();
                            }
                        } else if (errorCode == 2) {
                            downloadView.stop();
                            showDownloadState();
                        } else {
                            HashMap<String, String> eventMaterial = new HashMap<String, String>();
                            eventMaterial.put("reason", String.valueOf(errorCode));
                            UMengUtils.reportEventWithParams("t_dl_v_e_r", eventMaterial);
                            ToastUtils.showShortToast(getContext(), "下载失败,请重新下载!");
                            showDownloadState();
                        }
                    }
                });
            }
        }

        @Override
        public void onReady(Task task) {
        }
    };

    @Override
    public void zoomIn() {
        // Re-adds the player to the holder and binds it to the control view again, which also
        // re-registers the control view's completion and prepared listeners.
        holder.addView(videoView);
        controlView.setVisibility(VISIBLE);
        controlView.setVideoView(videoView);
    }

    @Override
    public void zoomOut() {
        // The player is only detached from the holder; playback state is left alone, and zoomIn
        // adds it back.
        holder.removeView(videoView);
    }

    @Override
    public void back() {
        // Going back does the same as zooming in.
        zoomIn();
    }

    /**
     * Stored here for playVideo and also passed to the control view, where its back, zoomIn and
     * zoomOut calls are made.
     */
    public void setControlAction(IVideoViewControlView.IVideoViewControlAction action) {
        this.controlAction = action;
        controlView.setControlAction(action);
    }
}
