/*
 * Shows a downloaded picture book as swipeable pages kept in step with an audio track and a lyric
 * file, where sentence i belongs to page i. When the view is created, the fragment opens the book
 * if its cache directory exists; otherwise it prompts for or starts a download, and opens the book
 * once the download succeeds. openBook loads the images and the lyric, then hands the mp3 to the
 * player bus. Playback progress picks a sentence index and moves the pager. Page swipes and seek
 * bar drags go the other way, seeking the player to a sentence start through one main-looper
 * handler. That handler also polls progress, hides controls and relays download progress, while
 * reading time and the last page are saved to preferences.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.audio.lyric.LyricController;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Lyric;
import com.cyvorio.rc.teacher.modules.audio.lyric.bean.Sentence;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.reading.CartoonUtils;
import com.cyvorio.rc.teacher.modules.homework.assign.reading.FileUtils;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.audio.AudioService;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ReadingDownLoadBar;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingSelectFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Holds the mode from the arguments. "mode_assign_work" shows the top title bar and the next
     * button, "mode_check_detail" hides both, and setControlsVisible only toggles the bars in
     * assign mode.
     */
    private String showType;
    /**
     * Handler message 4, sent 100 ms after each resume, pauses this service. onDestroyViewImpl
     * resumes it again.
     */
    @SystemService(value = "srv_bg_audio")
    private AudioService audioService;
    /**
     * Plays the book's mp3. Every call on it is wrapped in try/catch, and its three listeners are
     * added in onViewCreatedImpl and removed in onDestroyViewImpl.
     */
    @SystemService(value = "player_bus")
    private PlayerBusService playerBus;
    //进度条
    @AttachViewId(R.id.cartoon_reader_seekbar)
    private SeekBar seekBar;
    //大图阅读
    @AttachViewId(R.id.cartoon_reader_pager)
    private ViewPager viewPager;
    //当前页
    @AttachViewId(R.id.cartoon_reader_progress)
    private TextView progressText;
    //总页数
    @AttachViewId(R.id.cartoon_reader_max)
    private TextView maxText;
    //下载提示信息
    @AttachViewId(R.id.tv_download_info)
    private TextView downloadInfoText;
    //底部工具栏
    @AttachViewId(R.id.ll_bottom_bar)
    private View bottomBar;
    //mp3
    private String audioPath = "";
    /**
     * Stays null until loadBookContent builds it. touchListener reads its page count when a finger
     * lifts.
     */
    private SamplePagerAdapter pagerAdapter;
    //歌词
    private Lyric lyric;
    //缓存文件
    private ArrayList<String> imagePaths;
    //计时
    private long sessionStartTime;
    /**
     * Seconds of reading gathered over earlier visible sessions. onStopImpl adds the seconds
     * elapsed since sessionStartTime and restarts that clock, so a stop 90 s after a resume adds
     * 90.
     */
    private long savedSpendTime;
    /**
     * Set by scrollToPage. True means the page change came from playback, so the next idle scroll
     * state only restarts progress polling instead of seeking the player back to the sentence
     * start.
     */
    private boolean skipNextPageCallback = false;
    //当前页
    private int currentIndex = 0;
    //音频总时长
    private long durationMs = 0;
    //当前触点id
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Latest position and offset from onPageScrolled, and -1 until the first scroll.
     * shouldChangePage uses both to judge slow drags.
     */
    private int pagePosition = -1;
    private float pageOffset = -1;
    //点击坐标
    private float touchDownX;
    //快速移动
    private VelocityTracker velocityTracker;
    /**
     * Upper bound, in pixels per second, passed to computeCurrentVelocity when a finger lifts.
     */
    private int maxFlingVelocity;

    //音量广播接收者
    private ReadVolumeReceiver volumeReceiver = new ReadVolumeReceiver();
    /**
     * Registered between onViewCreatedImpl and onDestroyViewImpl. It shares silentWarningPending
     * with checkSilentMode, so the silent-mode toast appears at most once for each fragment
     * instance.
     */
    private class ReadVolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the broadcast to VdsAgent before handling it, the same pattern the click and
            // visibility calls in this fragment follow.
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                // Only the music stream is checked, because that is the stream the book audio is
                // compared against here.
                int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (silentWarningPending && currVolume == 0) {
                    ToastUtil.showToast(getContext(), "静音模式");
                    silentWarningPending = false;
                }
            }
        }
    }

    //音量管理服务
    @SystemService(value = "audio")
    private AudioManager audioManager;
    /**
     * Starts true and turns false after the first silent toast, whether the startup check or a
     * later volume change shows it.
     */
    private boolean silentWarningPending = true;
    /**
     * Copied from isPlaying in onStopImpl. onResumeImpl and setVisibleToUser(true) restart audio
     * only when it was playing at the stop.
     */
    private boolean resumeAfterStop = false;
    //歌曲是否播放
    private boolean isPlaying = false;
    /**
     * Toggled by a tap on a page image, and false at first, so the first tap shows the bars.
     * Handler message 5 sets it back to false five seconds after a seek bar drag ends.
     */
    private boolean controlsVisible;
    //播放按钮
    @AttachViewId(R.id.read_play_icon)
    private ImageView playIcon;
    //书名
    @AttachViewId(R.id.tv_title)
    private TextView titleText;
    //阅读信息
    @AttachViewId(R.id.tv_info)
    private TextView infoText;
    //下载状态
    @AttachViewId(R.id.ll_down_status)
    private View downStatusLayout;
    @AttachViewId(R.id.tv_continue)
    private View continueButton;
    @AttachViewId(R.id.tv_start)
    private View startButton;
    @AttachViewId(R.id.tv_next)
    private View nextButton;
    @AttachViewId(R.id.seek_bar_layout)
    private View seekBarLayout;
    @AttachViewId(R.id.ll_top_title)
    private View topTitleBar;
    /**
     * Supplies the book name, word count, minutes, readSource JSON and the ids that preference
     * keys are built from.
     */
    private OnlineSectionReadingInfo.ReadingInfo readingInfo;

    //下载进度条
    @AttachViewId(R.id.download_bar)
    private ReadingDownLoadBar downloadBar;
    private DownloadManager downloadManager;
    private Task downloadTask;
    /**
     * Parsed from readSource. Every cache path used here (directory, archive file, mp3, txt and
     * images) is derived from it through FileUtils.
     */
    private String downloadUrl = "";
    /**
     * Taken from getTaskId in startDownload and reused when the continue button or the resume
     * dialog re-adds the task.
     */
    private String downloadId;
    /**
     * Parsed from readSource; 0 if absent. The download dialogs show it through formatSize.
     */
    private int bookSize;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The task listener added here is removed in onDestroyViewImpl, or earlier, as soon as a
        // download completes successfully.
        downloadManager = DownloadManager.getInstance();
        downloadManager.addTaskListener(taskListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Reads the "reading_content" and "show_type" arguments. If readSource is malformed JSON,
        // the stack trace is printed and downloadUrl keeps its empty default.
        if (getArguments() != null) {
            readingInfo = (OnlineSectionReadingInfo.ReadingInfo) getArguments().getSerializable("reading_content");
            showType = getArguments().getString("show_type");
            if (readingInfo != null && !TextUtils.isEmpty(readingInfo.readSource)) {
                try {
                    JSONObject readSourceData = new JSONObject(readingInfo.readSource);
                    // optString and optInt return "" and 0 for missing keys instead of throwing.
                    downloadUrl = readSourceData.optString("downloadUrl");
                    bookSize = readSourceData.optInt("bookSize");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return View.inflate(getActivity(), R.layout.fragment_homework_select_reading, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("阅读练习");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);

        titleText.setText("《" + readingInfo.bookName + "》");
        // The info line is hidden only when both numbers are zero; otherwise both are shown
        // highlighted through HTML font tags.
        if (readingInfo.wordCount == 0 && readingInfo.readMinutes == 0) {
            infoText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(infoText, View.GONE);
        } else {
            infoText.setText(Html.fromHtml("阅读 <font color='#149dfd' size='20'>" + readingInfo.wordCount + "</font> 字，预计用时 <font color='#149dfd' size='30'>" + readingInfo.readMinutes + "</font> 分钟"));
        }
        // The receiver is registered before the first silent check, so a later volume drop to zero
        // can still raise the one warning.
        registerVolumeReceiver();
        checkSilentMode();
        // If the cache directory exists the book opens at once. Otherwise prepareBook shows the
        // download state, and it re-checks the same directory itself.
        File f = new File(FileUtils.getCachedDirPath(downloadUrl));
        if (f.exists()) {
            openBook();
        } else {
            prepareBook();
        }
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // When no images are loaded yet the indicator reads "1/1"; with 12 images it reads "1/12".
        if (imagePaths == null || imagePaths.isEmpty()) {
            updatePageIndicator(0, 1, "onCreate..");
        } else {
            updatePageIndicator(0, imagePaths.size(), "onCreate..");
        }
        // Keeps one page on each side alive. Pages farther away pass through destroyItem, which
        // recycles their bitmaps.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Needed before touchListener runs, since ACTION_UP caps the computed velocity with this
        // value.
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
        viewPager.setOnTouchListener(touchListener);
        // These listeners drive page sync (progress), the play icon and polling (status), and the
        // post-seek refresh. They are removed in onDestroyViewImpl.
        if (playerBus != null) {
            //进度
            playerBus.getObserver().addProgressChangeListener(progressListener);
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().addSeekCompleteListener(seekCompleteListener);
        }
        // Deferred to the view's queue so that restoring the saved page runs after this method has
        // finished and the adapter set by openBook is in place.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                restoreReadingState();
            }
        });
        // Seconds since the epoch, stored per user as the session start that recordReadingTime
        // subtracts from.
        long currentTimeMills = System.currentTimeMillis() / 1000;
        AppPreferences.setValue("sp_reading_book_start_time" + Utils.getCurrentUserId(), currentTimeMills);
        // Chooses pause or resume from isPlaying. The icon itself changes only when
        // playStatusListener reports the new status.
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (isPlaying) {
                    try {
                        playerBus.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        playerBus.resume();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // Starts with the play image and isPlaying false until the player reports status 4.
        updatePlayIcon(false);
        // Any other showType value leaves both views as the layout defines them.
        if (TextUtils.equals(showType, "mode_assign_work")) {
            topTitleBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(topTitleBar, View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(nextButton, View.VISIBLE);
        } else if (TextUtils.equals(showType, "mode_check_detail")) {
            topTitleBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(topTitleBar, View.GONE);
            nextButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nextButton, View.GONE);
        }
        // Forwards the reading info and the incoming show_bottom flag to the question fragment.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putSerializable("reading_question", readingInfo);
                bundle.putBoolean("show_bottom", getArguments().getBoolean("show_bottom"));
                SelectReadingQuestionFragment f = BaseUIFragment.newFragment(getActivity(), SelectReadingQuestionFragment.class);
                f.setArguments(bundle);
                showFragment(f);
            }
        });
    }


    /**
     * Message 4 pauses the background audio service 100 ms later, and the session clock restarts,
     * so time spent stopped is not counted.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        progressHandler.sendEmptyMessageDelayed(4, 100L);
        if (resumeAfterStop) {
            resumePlayback();
        }
        sessionStartTime = System.currentTimeMillis();
    }

    /**
     * Hiding always pauses. Showing resumes only if audio was playing when the fragment last
     * stopped.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        try {
            if (isVisibleToUser) {
                if (resumeAfterStop) {
                    resumePlayback();
                }
            } else {
                pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resumeAfterStop must be captured before pausePlayback, because the pause leads to a status
     * callback that clears isPlaying. The session time is banked, so a stop 30 s after resume adds
     * 30 to savedSpendTime.
     */
    @Override
    public void onStopImpl() {
        super.onStopImpl();
        resumeAfterStop = isPlaying;
        savedSpendTime += (System.currentTimeMillis() - sessionStartTime) / 1000;
        sessionStartTime = System.currentTimeMillis();
        stopProgressUpdates();
        pausePlayback();
    }

    /**
     * Saves the spend time and last page under keys built from readingId and the user id, the same
     * keys restoreReadingState reads. For example, 120 saved seconds plus a 30 s session stores
     * 150.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        recordReadingTime();
        AppPreferences.getInstance().getPreferences().edit()
                .putLong("read_spend_time" + readingInfo.readingId + Utils.getCurrentUserId(),
                        (System.currentTimeMillis() - sessionStartTime) / 1000 + savedSpendTime)
                .commit();
        AppPreferences.getInstance().getPreferences().edit()
                .putInt("read_last_index" + readingInfo.readingId + Utils.getCurrentUserId(),
                        currentIndex)
                .commit();
        // Undoes the pause that handler message 4 applied on resume.
        if (audioService != null) {
            audioService.resume();
        }
        // Detaches the adapter and the page listener so that no page callbacks reach this fragment
        // after its view is gone.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.setOnPageChangeListener(null);
        }
        LyricController.getInstance().clearLyric();

        if (playerBus != null) {
            playerBus.getObserver().removeProgressChangeListener(progressListener);
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().removeSeekCompleteListener(seekCompleteListener);
        }

        // Drops pending polls, delayed seeks, the control hide and download-progress messages, so
        // none of them runs against the destroyed view.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        if (downloadTask != null) {
            downloadTask.cancel();
        }
        downloadManager.removeTaskListener(taskListener);
        unregisterVolumeReceiver();
    }

    /**
     * Adds the seconds between the stored start and now to a per-user running total, then stores
     * now as both the end and the new start, so a second call only adds the time since the first.
     * For example, start 1000, now 1300 and total 50 gives 350. A stored total of -1 counts as 0.
     */
    public void recordReadingTime() {
        long currentTimeMills = System.currentTimeMillis() / 1000;
        AppPreferences.setValue("sp_reading_book_end_time" + Utils.getCurrentUserId(), currentTimeMills);
        long startTime = AppPreferences.getLong("sp_reading_book_start_time" + Utils.getCurrentUserId(), 0L);
        AppPreferences.setValue("sp_reading_book_start_time" + Utils.getCurrentUserId(), currentTimeMills);
        long totalTime = AppPreferences.getLong("sp_reading_book_total_time" + Utils.getCurrentUserId(), 0L);
        if (totalTime == -1) {
            totalTime = 0;
        }
        totalTime = totalTime + (currentTimeMills - startTime);
        AppPreferences.setValue("sp_reading_book_total_time" + Utils.getCurrentUserId(), totalTime);
    }

    /**
     * Tolerates a missing player bus and prints, rather than rethrows, player errors;
     * resumePlayback below follows the same rules.
     */
    private void pausePlayback() {
        if (playerBus != null) {
            try {
                playerBus.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resumePlayback() {
        if (playerBus != null) {
            try {
                playerBus.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Negative stored values are clamped to 0. The scroll uses skip=false, so the idle callback
     * then seeks the player to the restored page's sentence start.
     */
    private void restoreReadingState() {
        savedSpendTime = AppPreferences.getInstance().getPreferences()
                .getLong("read_spend_time" + readingInfo.readingId + Utils.getCurrentUserId(), 0);
        if (savedSpendTime < 0)
            savedSpendTime = 0;
        currentIndex = AppPreferences.getInstance().getPreferences()
                .getInt("read_last_index" + readingInfo.readingId + Utils.getCurrentUserId(), 0);
        if (currentIndex < 0)
            currentIndex = 0;
        if (viewPager != null)
            scrollToPage(currentIndex, false);
    }

    // 歌曲播放回调
    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        // The duration is stored at once for findSentenceIndex's last-sentence check, and the UI
        // work is posted to the main thread. With sentences starting at 0, 4000 and 9000, position
        // 5000 gives index 1. If page 1 is not shown, the pager moves with skip=true so that
        // arriving does not seek back.
        @Override
        public void onPlayProgressChange(final long position, final long duration) {
            durationMs = duration;
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    int index = findSentenceIndex(position);
                    if (index != currentIndex) {
                        scrollToPage(index, true);
                        updatePageIndicator(index, imagePaths.size(), "onPlayProgressChange");
                    }
                    updateSeekBar(position, duration);
                }
            });
        }
    };

    // 播放状态改变监听事件
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Statuses -1 and 7 stop the player and polling and call onReadingFinished. Status 4
            // starts immediate polling and shows the pause icon. Statuses 5, 6 and 8 show the play
            // icon, and any other status is ignored.
            switch (status) {
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            updatePlayIcon(false);
                        }
                    });

                    // Polling stops before the player does, so no progress request follows the
                    // stop.
                    try {
                        stopProgressUpdates();
                        playerBus.stop();
                        onReadingFinished();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Sends message 1 now; it then reschedules itself every second until stopped.
                    startProgressUpdates(false);
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            updatePlayIcon(true);
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            updatePlayIcon(false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The only place isPlaying is written, so the flag follows the player's reported status and
     * not the button taps.
     */
    private void updatePlayIcon(boolean isPlay) {
        isPlaying = isPlay;
        playIcon.setImageResource(isPlay ? R.drawable.icon_read_pause : R.drawable.icon_read_play);
    }

    // Seek监听事件
    private SeekCompleteListener seekCompleteListener = new SeekCompleteListener() {
        // Moves the thumb to the current page's sentence start, keeping the existing max,
        // refreshes the indicator, and restarts the polling that the drag or page scroll had
        // stopped.
        @Override
        public void onSeekComplete(boolean success) {
            updateSeekBar(getSentenceStartTime(currentIndex), seekBar.getMax());
            updatePageIndicator(currentIndex, imagePaths.size(), "onSeekComplete..");
            startProgressUpdates(false);
        }

        @Override
        public void onSeekPositionChange(long progress) {
        }
    };

    /**
     * Both values share the player's time unit, so findSentenceIndex can map a thumb position
     * straight back to a sentence.
     */
    private void updateSeekBar(long progress, long max) {
        seekBar.setMax((int) max);
        seekBar.setProgress((int) progress);
    }

    /**
     * Tracks every touch event's movement. When a finger lifts, it measures the horizontal
     * velocity and the drag distance from touchDownX, which the page image records on ACTION_DOWN.
     * Returning false leaves the ViewPager's own swiping intact.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            // Re-read on each event from the action index, so on ACTION_UP it names the pointer
            // being lifted.
            activePointerId = event.getPointerId(MotionEventCompat.getActionIndex(event));

            velocityTracker.addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:

                    final VelocityTracker velocityTracker = ReadingSelectFragment.this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity in either
                    // direction.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(
                            velocityTracker, activePointerId);
                    // A finger down at x=600 and up at x=300 gives a delta of -300.
                    int totalDelta = (int) (event.getX(event.findPointerIndex(activePointerId)) - touchDownX);

                    swipedToEnd = shouldChangePage(initialVelocity, totalDelta);
                    if (swipedToEnd) {
                        // Negative velocity means the finger moved left, toward a later page, so
                        // this fires only on a forward swipe from the last index.
                        if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1 && initialVelocity < 0) {
                            onReadingFinished();
                        }
                    }
                    break;
            }
            return false;
        }
    };

    //结束
    private boolean swipedToEnd;

    // 读到最后一页时的回调，目前无操作
    private void onReadingFinished() {
    }

    /**
     * A swipe counts as fast when it exceeds 400 dp/s and 25 dp; at density 2, a velocity of -900
     * and a delta of -300 pass 800 and 50. Otherwise the scroll position is rounded with a 0.40
     * threshold forward or 0.60 backward. On page 2 with pagePosition 2, an offset of 0.65 gives
     * 2+(int)1.05=3, a change, while 0.5 gives 2, none. From page 3, pagePosition 2 at offset 0.3
     * gives 2, a change.
     */
    private boolean shouldChangePage(int velocity, int delta) {
        float mDensity = getContext().getResources().getDisplayMetrics().density;
        final boolean dragFastEnough = Math.abs(velocity) > (int) (400 * mDensity);
        final boolean dragOffsetMathces = Math.abs(delta) > (int) (25 * mDensity);
        boolean result = dragOffsetMathces && dragFastEnough;
        if (result == false) {
            float f = 0.60f;
            if (pagePosition >= currentIndex) {
                f = 0.40f;
            }
            final int offsetYXScrolledPages = pagePosition + (int) (pageOffset + f);
            result = Math.abs((int) (offsetYXScrolledPages) - currentIndex) > 0;
        }
        LogUtil.d("ReadingSelect", "mInitialMotionX = " + touchDownX + ", result = " + result);
        return result;
    }

    //ViewPager选择监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Keeps currentIndex on the selected page, which the idle callback uses to pick the
        // sentence to seek to.
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
        }

        // Any page movement stops polling and marks scrolling, so a delayed seek message that
        // arrives mid-scroll is ignored.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            pagePosition = position;
            pageOffset = positionOffset;
            isPageScrolling = true;
            stopProgressUpdates();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // For swipes and skip=false scrolls, this clears the scrolling flag, schedules a seek
            // to the new page's sentence start 500 ms later and hides the top bar. For
            // playback-driven scrolls it just consumes the skip flag and resumes polling, since
            // the player is already at that sentence.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (!skipNextPageCallback) {
                    isPageScrolling = false;
                    seekToDelayed((int) getSentenceStartTime(currentIndex));
                    topTitleBar.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(topTitleBar, View.GONE);
                } else {
                    skipNextPageCallback = false;
                    startProgressUpdates(false);
                }
            }
        }

    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        @Instrumented
        public void onStopTrackingTouch(SeekBar bar) {
            VdsAgent.onStopTrackingTouch(this, bar);
            // Message 5 hides the bars five seconds after the drag ends; onStartTrackingTouch
            // removes it, so a new drag keeps them visible.
            progressHandler.sendEmptyMessageDelayed(5, 5000L);
            int progress = bar.getProgress();
            // The seek goes to the sentence start, not to the exact thumb position: on another page
            // through the page change (scrollToPage with skip=false lets the idle callback seek),
            // on the page shown directly, as no page change comes.
            int index = findSentenceIndex((long) progress);
            if (index == currentIndex) {
                // Cleared here because handler message 2 drops the seek while isPageScrolling is
                // true.
                isPageScrolling = false;
                seekToDelayed((int) getSentenceStartTime(index));
            } else {
                scrollToPage(index, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Polling stops so that progress callbacks do not move the thumb or the page while the
            // user is dragging.
            progressHandler.removeMessages(5);
            stopProgressUpdates();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }
    };


    /**
     * True from the first onPageScrolled until the idle state of a user or restore scroll. While
     * it is true, handler message 2 skips its seek.
     */
    private boolean isPageScrolling;

    /**
     * Returns 0 when the lyric or its sentence list is missing, when the index is past the end, or
     * when the sentence is null; with 5 sentences, index 5 gives 0.
     */
    private long getSentenceStartTime(int index) {
        if (lyric == null || lyric.getSentences() == null || index >= lyric.getSentences().size()
                || lyric.getSentences().get(index) == null) {
            return 0;
        }
        return ((Sentence) lyric.getSentences().get(index)).getStartTime();
    }

    /**
     * Removing the pending message first debounces the seek: several requests within 500 ms end in
     * a single seek to the last position. The handler reads only arg1.
     */
    private void seekToDelayed(int position) {
        progressHandler.removeMessages(2);
        Message m = progressHandler.obtainMessage(2, position, 132321);
        progressHandler.sendMessageDelayed(m, 500);
    }

    /**
     * Removing pending message 1 first keeps a single polling chain. slow=true waits one second
     * before the first poll; otherwise it polls at once.
     */
    private void startProgressUpdates(boolean slow) {
        if (progressHandler == null) return;
        progressHandler.removeMessages(1);
        if (slow) {
            progressHandler.sendEmptyMessageDelayed(1, 1000);
        } else {
            progressHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Paths come from the cache directory and N, the first element of splitNameParts(downloadUrl):
     * the audio is N.mp3, the lyric is N.txt, and the images are the files starting with "N-", as
     * listed by CartoonUtils. Checks run only when getEnvironment() is 1; each failure toasts a
     * code and finishes the fragment. Otherwise the adapter is built from whatever was found.
     */
    private void loadBookContent() {
        audioPath = FileUtils.getCachedDirPath(downloadUrl) + "/" + FileUtils.splitNameParts(downloadUrl)[0] + ".mp3";
        //获取解压目录中的图片列表
        imagePaths = CartoonUtils.listSortedFiles(FileUtils.splitNameParts(downloadUrl)[0] + "-", new File(FileUtils.getCachedDirPath(downloadUrl)));
        //获取歌词
        File lyricFile = new File(FileUtils.getCachedDirPath(downloadUrl) + "/" + FileUtils.splitNameParts(downloadUrl)[0] + ".txt");
        // The lyric lives in the shared LyricController, which onDestroyViewImpl clears.
        LyricController.getInstance().loadLyric(lyricFile);
        lyric = LyricController.getInstance().getLyric();
        if (OnlineServices.getEnvironment() == 1) {
            if (getContext() == null) {
                return;
            }
            if (!lyricFile.exists()) {
                ToastUtil.showToast(getContext(), "error_90001");
                finish();
                return;
            }
            if (imagePaths == null) {
                ToastUtil.showToast(getContext(), "error_90002");
                finish();
                return;
            }
            if (imagePaths != null && imagePaths.size() == 0) {
                ToastUtil.showToast(getContext(), "error_90002");
                finish();
                return;
            }
            if (lyric == null || lyric.getSentences() == null || lyric.getSentences().size() == 0) {
                ToastUtil.showToast(getContext(), "error_90003");
                finish();
                return;
            }
            if (lyric != null && lyric.getSentences() != null && lyric.getSentences().size() == 0) {
                ToastUtil.showToast(getContext(), "error_90003");
                finish();
                return;
            }
            // Page i shows sentence i, so the two counts must match for page and audio sync to
            // line up.
            if (lyric.getSentences().size() != imagePaths.size()) {
                ToastUtil.showToast(getContext(), "error_90004");
                finish();
                return;
            }
        }
        // The adapter shares the imagePaths list rather than taking a copy.
        pagerAdapter = new SamplePagerAdapter();
        pagerAdapter.setImagePaths(imagePaths);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Smooth-scrolls to the page, records whether the resulting idle state should skip its seek,
     * and saves spend time and the current index under keys built from sectionId and the user id.
     */
    private void scrollToPage(int position, boolean skip) {
        if (viewPager == null && position > 0) return;
        skipNextPageCallback = skip;
        viewPager.setCurrentItem(position, true);
        AppPreferences.getInstance().getPreferences().edit()
                .putLong("read_spend_time" + readingInfo.sectionId + Utils.getCurrentUserId(),
                        (System.currentTimeMillis() - sessionStartTime) / 1000 + savedSpendTime)
                .commit();
        AppPreferences.getInstance().getPreferences().edit()
                .putInt("read_last_index" + readingInfo.sectionId + Utils.getCurrentUserId(),
                        currentIndex)
                .commit();
    }

    //根据时间获取歌词中的对应句子
    private int findSentenceIndex(long time) {
        // A linear scan returns the last sentence whose start is not after time, and 0 when time
        // precedes the first start. With starts 0, 4000 and 9000 and a duration of 12000: 3000
        // gives 0, 9500 gives 2 once the loop ends, and 13000 gives -1. An input of -1 or a
        // missing lyric also gives -1.
        if (time == -1) return -1;
        if (lyric == null || lyric.getSentences() == null) {
            return -1;
        }
        for (int i = 0; i < lyric.getSentences().size(); i++) {
            if (i == 0 && time < ((Sentence) lyric.getSentences().get(i)).getStartTime()) {
                return 0;
            }
            if (((Sentence) lyric.getSentences().get(i)).getStartTime() > time) {
                return i - 1;
            }
        }
        if (time > 0 && time <= durationMs) {
            return lyric.getSentences().size() - 1;
        }
        return -1;
    }

    /**
     * Removing message 1 breaks the self-rescheduling chain started by startProgressUpdates.
     */
    private void stopProgressUpdates() {
        if (progressHandler == null) return;
        progressHandler.removeMessages(1);
    }

    /**
     * Shows the index 1-based: index 0 with a max of 12 gives "1" and "/12". An index above max is
     * clamped to max first.
     */
    private void updatePageIndicator(int currentIndex, int max, String from) {
        if (currentIndex > max) currentIndex = max;
        String progressTxt = "" + (currentIndex + 1);
        progressText.setText(progressTxt);
        maxText.setText("/" + max);
    }

    /**
     * One page per image path. Each page is a RelativeLayout holding a full-size ImageView that
     * loads its bitmap asynchronously.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private List<String> imagePaths;

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            if (imagePaths == null) {
                return 0;
            }
            return this.imagePaths.size();
        }

        /**
         * The image's touch listener only records touchDownX on ACTION_DOWN and returns false, so
         * click handling and the pager's swiping still receive the event. A click toggles the
         * bars.
         */
        public View createItemView(ViewGroup viewGroup, int position) {
            final RelativeLayout relativeLayout = new RelativeLayout(viewGroup.getContext());
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
            final ImageView imageView = new ImageView(viewGroup.getContext());
            imageView.setId(R.id.img);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            relativeLayout.addView(imageView, layoutParams);

            // The params are read back after addView so that the centred child can be set to fill
            // the parent.
            layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(layoutParams);

            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = event.getX();
                    }
                    return false;
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (controlsVisible) {
                        setControlsVisible(false);
                    } else {
                        setControlsVisible(true);
                    }
                }
            });
            File f = new File(imagePaths.get(position));
            // Loads from a file URI built from the cached path. A null bitmap shows the default
            // image centred on a background of -1, which is opaque white as an ARGB int.
            ImageFetcher.getInstance().loadImage(Uri.fromFile(f).toString(), imagePaths.get(position), new ImageLoaderListener() {
                @Override
                public void onLoadComplete(String imageUrl, Bitmap bitmap, Object obj) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setImageResource(R.drawable.default_campaign_bg);
                        imageView.setBackgroundColor(-1);
                    }
                }

                @Override
                public void onProgressUpdate(String imageUrl, View target, int current, int max) {
                }
            });
            // The page view itself is returned as the key object, which isViewFromObject relies
            // on.
            viewGroup.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return relativeLayout;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            return createItemView(viewGroup, position);
        }

        /**
         * Removes the page, clears its image and recycles the bitmap unless it is already
         * recycled, limiting memory as pages leave the offscreen window.
         */
        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            ImageFetcher.getInstance();
            viewGroup.removeView((View) object);
            try {
                ImageView imageView = (ImageView) ((RelativeLayout) object).findViewById(R.id.img);
                if (imageView instanceof ImageView) {
                    // The ImageView is the layout's only child, so index 0 is the same view found
                    // by id.
                    ImageView img = (ImageView) ((RelativeLayout) object).getChildAt(0);
                    Drawable d = img.getDrawable();
                    img.setImageBitmap(null);
                    if (d instanceof BitmapDrawable && !((BitmapDrawable) d).getBitmap().isRecycled()) {
                        ((BitmapDrawable) d).getBitmap().recycle();
                    }
                }
            } catch (Throwable e) {
                // 回收图片失败时忽略
            } finally {
                System.gc();
            }
        }

        /**
         * Keeps a reference to the given list, so getCount follows its current size.
         */
        public void setImagePaths(ArrayList<String> paths) {
            this.imagePaths = paths;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the view the pager reports as the current page.
            currentPageView = (ViewGroup) object;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A match by identity works because instantiateItem returns the page view as its key.
            return view == object;
        }
    }

    private ViewGroup currentPageView;

    /**
     * Runs on the main looper, so every message may touch views. Message 1 polls progress each
     * second, 2 seeks to arg1 unless a page is scrolling, 4 pauses the background audio service, 5
     * hides the bars, and 6 shows download progress from arg1 of arg2.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // After a poll request, the reply arrives through progressListener and the next
                // poll is queued one second later.
                case 1:
                    refreshPlayProgress();
                    Message m = progressHandler.obtainMessage(1);
                    progressHandler.sendMessageDelayed(m, 1000);
                    break;
                case 2:
                    try {
                        if (!isPageScrolling) playerBus.seekTo(msg.arg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    if (audioService != null) audioService.pause();
                    break;
                case 5:
                    setControlsVisible(false);
                    break;
                case 6:
                    updateDownloadProgress(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Swaps the pager and seek bar for the download status. A cached book opens; with no network a
     * toast is shown; on mobile data the user is asked; on other networks an empty address is
     * reported, or a download starts unless one is already running.
     */
    private void prepareBook() {
        if (readingInfo == null) return;
        viewPager.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewPager, View.GONE);
        downStatusLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(downStatusLayout, View.VISIBLE);
        seekBarLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(seekBarLayout, View.GONE);
        File f = new File(FileUtils.getCachedDirPath(downloadUrl));
        if (f.exists()) {
            openBook();
        } else {
            if (NetworkHelpers.isNetworkAvailable(getActivity())) {
                if (NetworkHelpers.isMobileNetwork(getActivity())) {
                    showDownloadPrompt();
                } else {
                    if (TextUtils.isEmpty(downloadUrl)) {
                        ToastUtil.showToast(getActivity(), "书籍地址为空");
                        return;
                    }
                    if (!isDownloading()) {
                        startDownload();
                    } else {
                        ToastUtil.showToast(getContext(), "正在下载...");
                    }
                }
            } else {
                ToastUtil.showToast(getActivity(), "网络不可用");
            }
        }
    }

    /**
     * Shows the pager, loads images and lyric, then plays the mp3 from the same cache directory
     * that loadBookContent used.
     */
    private void openBook() {
        viewPager.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewPager, View.VISIBLE);
        downStatusLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(downStatusLayout, View.GONE);
        seekBarLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(seekBarLayout, View.VISIBLE);
        loadBookContent();
        String audioFile = FileUtils.getCachedDirPath(downloadUrl) + "/" + FileUtils.splitNameParts(downloadUrl)[0] + ".mp3";
        Song mSong = new Song(false, "", audioFile);
        try {
            playerBus.play(mSong);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes any archive file at the cache path when the directory exists, shows the progress
     * bar, then derives the task id from the URL and adds the task under the "read_book_task" tag.
     * Any exception is printed.
     */
    private void startDownload() {
        try {
            File f = new File(FileUtils.getCachedDirPath(downloadUrl));
            if (f.exists()) {
                FileUtils.deleteFile(FileUtils.getCachedFilePath(downloadUrl));
            }
            downloadBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(downloadBar, View.VISIBLE);
            String tag = "read_book_task";
            downloadId = downloadManager.getTaskId(downloadUrl);
            downloadTask = downloadManager.getTask(downloadId);
            downloadTask = downloadManager.addTask(downloadId, tag, downloadUrl, FileUtils.getCachedFilePath(downloadUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when a task exists and its status is 4, 1 or 2. Callers use it to avoid adding
     * a second task.
     */
    private boolean isDownloading() {
        if (downloadTask != null) {
            int status = downloadTask.c();
            if (status == 4 || status == 1 || status == 2) {
                return true;
            }
        }
        return false;
    }

    private Task.TaskListener taskListener = new Task.TaskListener() {
        @Override
        public void onTaskStarted(Task task, long downloadSize, long totalSize) {

        }

        // Posts to the main thread. Code 0 stops listening, clears every handler message, opens
        // the book and shows a success toast. Codes 1 and 3 show the failure state, and other
        // codes are ignored.
        @Override
        public void onTaskComplete(Task task, int errorCode) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (errorCode) {
                        case 0:
                            downloadManager.removeTaskListener(taskListener);
                            // Clearing here drops download progress messages still queued, so the
                            // bar gets no updates after the book has opened.
                            progressHandler.removeCallbacksAndMessages(null);
                            openBook();
                            ToastUtil.showToast(getContext().getApplicationContext(), "下载成功");
                            break;
                        case 1:
                        case 3:
                            ToastUtil.showToast(getContext().getApplicationContext(), "下载失败");
                            onDownloadFailed(task);
                            break;
                    }
                }
            });

        }

        @Override
        public void onTaskReady(Task task) {

        }

        @Override
        public void onTaskProgress(Task task, long downloadSize, long totalSize) {
            // Sizes are cast to int for the message arguments, and progress is reported only while
            // the task reports itself as downloading.
            if (task.isDownloading()) {
                progressHandler.obtainMessage(6, (int) downloadSize, (int) totalSize).sendToTarget();
            }

        }
    };

    /**
     * 弹出下载确认框
     */
    public void showDownloadPrompt() {
        // Hides the bar and shows a start button that reruns prepareBook, which on mobile data
        // asks again. Confirming with button 0 starts the download unless one is running; every
        // answer dismisses the dialog.
        downloadBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(downloadBar, View.GONE);
        downloadInfoText.setText("精选内容需要完成下载后才可以查看哦~");
        startButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(startButton, View.VISIBLE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    prepareBook();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The header shows bookSize formatted by FileUtils, so 0 appears when readSource lacked
        // the key.
        DialogUtils.showHeaderDialog(getActivity(), "当前非Wi-Fi环境，是否下载精选阅读资源？", "确定", "取消", "该图书资源大小（" + FileUtils.formatSize(bookSize) + "）", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int position) {
                if (position == 0) {
                    startButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(startButton, View.GONE);
                    if (TextUtils.isEmpty(downloadUrl)) {
                        ToastUtil.showToast(getActivity(), "书籍地址为空");
                        return;
                    }
                    if (!isDownloading()) {
                        startDownload();
                        downloadInfoText.setText("下载中…");
                    } else {
                        ToastUtil.showToast(getContext(), "正在下载...");
                    }
                }
                dialog.dismiss();
            }
        }).show(this);
    }

    private void onDownloadFailed(Task task) {
        // Shows a continue button. On mobile data it asks through showResumeDownloadDialog;
        // otherwise it re-adds the task with the saved downloadId and the same target path and
        // shows the bar.
        downloadInfoText.setText("网络好像出了点问题，下载暂停");
        continueButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(continueButton, View.VISIBLE);
        downloadBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(downloadBar, View.GONE);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    if (NetworkHelpers.isMobileNetwork(getActivity())) {
                        showResumeDownloadDialog();
                    } else {
                        downloadTask = downloadManager.addTask(downloadId, "read_book_task", downloadUrl, FileUtils.getCachedFilePath(downloadUrl));
                        continueButton.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(continueButton, View.GONE);
                        downloadBar.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(downloadBar, View.VISIBLE);
                        downloadInfoText.setText("下载中…");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        task.a(0);
        task.a(0);
        task.b(0);
        // Deletes the archive file at the cache path after the task calls above.
        FileUtils.deleteFile(FileUtils.getCachedFilePath(downloadUrl));
    }

    /**
     * 移动网络下载确认框
     */
    public void showResumeDownloadDialog() {
        // Same dialog as showDownloadPrompt, but confirming re-adds the task under the existing
        // downloadId instead of calling startDownload, then hides the continue button and shows
        // the bar.
        DialogUtils.showHeaderDialog(getActivity(), "当前非Wi-Fi环境，是否下载精选阅读资源？", "确定", "取消", "该图书资源大小（" + FileUtils.formatSize(bookSize) + "）", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int position) {
                if (position == 0) {
                    startButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(startButton, View.GONE);
                    if (TextUtils.isEmpty(downloadUrl)) {
                        ToastUtil.showToast(getActivity(), "书籍地址为空");
                        return;
                    }
                    if (!isDownloading()) {
                        try {
                            String tag = "read_book_task";
                            downloadTask = downloadManager.addTask(downloadId, tag, downloadUrl, FileUtils.getCachedFilePath(downloadUrl));
                            continueButton.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(continueButton, View.GONE);
                            downloadBar.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(downloadBar, View.VISIBLE);
                            downloadInfoText.setText("下载中…");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showToast(getContext(), "正在下载...");
                    }
                }
                dialog.dismiss();
            }
        }).show(this);
    }

    /**
     * 下载进度条
     */
    private void updateDownloadProgress(int downloadSize, int totalSize) {
        // Percent from 0 to 100; skipped when the total size is unknown.
        if (totalSize > 0) {
            // The long cast prevents int overflow: 30,000,000 of 60,000,000 bytes gives
            // 3,000,000,000/60,000,000 = 50, while the same product in int would exceed
            // 2,147,483,647.
            downloadBar.setProcess((int) ((long) downloadSize * 100 / totalSize));
        }
    }

    private void refreshPlayProgress() {
        try {
            // Only asks for progress; the reply arrives through
            // progressListener.onPlayProgressChange.
            playerBus.requestProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setControlsVisible(boolean show) {
        // The flag is recorded in every mode, but the bars change only in assign mode.
        controlsVisible = show;
        if (TextUtils.equals(showType, "mode_assign_work")) {
            if (show) {
                topTitleBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(topTitleBar, View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
            } else {
                topTitleBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(topTitleBar, View.GONE);
                bottomBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(bottomBar, View.GONE);
            }
        }
    }

    /**
     * Registered on the activity, so onDestroyViewImpl must unregister through the same activity.
     */
    private void registerVolumeReceiver() {
        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(volumeReceiver, volumeFilter);
    }

    private void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            getActivity().unregisterReceiver(volumeReceiver);
        }

    }

    private void checkSilentMode() {
        // The startup counterpart of the receiver check; it shares silentWarningPending, so only
        // one warning is ever shown.
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currVolume == 0) {
            if (silentWarningPending) {
                ToastUtil.showToast(getContext(), "静音模式");
                silentWarningPending = false;
            }
        }
    }

}
