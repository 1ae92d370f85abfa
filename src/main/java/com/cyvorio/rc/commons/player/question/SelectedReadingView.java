/*
 * Shows a downloaded picture book as swipeable page images kept in step with its narration audio
 * and a seek bar. Binding a question reads a download address from the question JSON, and the
 * download card fetches the package. On success, the page images, audio path and timed sentence
 * list are loaded, playback starts, and the last saved page is restored. Progress from the shared
 * player bus moves the pager to the page whose sentence covers the current time, while swipes and
 * seek-bar drags send a delayed seek back to the player through a main-looper handler. Page index
 * and reading seconds are saved in preferences under keys built from the download address and the
 * user id.
 */
package com.cyvorio.rc.commons.player.question;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.lyric.LyricController;
import com.cyvorio.rc.commons.lyric.bean.Lyric;
import com.cyvorio.rc.commons.lyric.bean.Sentence;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.selectedreading.ITitleVisibleListener;
import com.cyvorio.rc.commons.widgets.SelectedReadingDownloadCard;
import com.cyvorio.rc.commons.xutils.CartoonUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most IQuestionView methods here are empty or return fixed values (no answer, score 0, right, no
 * keyboard, no next step); only getView, release and setIndexChangeListener do real work for the
 * question flow.
 */
public class SelectedReadingView extends RelativeLayout implements IQuestionView {

    private QuestionInfo questionInfo;

    private View rootLayout;

    /**
     * Stays empty until loadBookPages sets it to the book's .mp3 inside the download folder;
     * playSong plays whatever path is here.
     */
    private String mediaPath = "";

    private ViewPager pager;

    private ImageView playIcon;

    private TextView bubbleText;

    private TextView progressText;

    private TextView maxText;

    private SeekBar seekBar;

    private ViewGroup footer;

    private SelectedReadingDownloadCard downloadCard;

    private SamplePagerAdapter pagerAdapter;

    private IndexChangeListener indexChangeListener;

    private AudioManager audioManager;

    /**
     * Tracks the state last requested or reported by the player, and the play button decides
     * between pause and resume from it rather than asking the player.
     */
    private boolean playing = false;

    private List<QuestionInfo> questionList;

    /**
     * True while the title and footer controls are shown; taps on a page image or on the download
     * card flip it through setControlsVisible.
     */
    private boolean moreVisible;

    /**
     * Page image files in reading order; a position here is both the pager position and the index
     * of the sentence in lyric that starts that page.
     */
    private ArrayList<String> pagePaths = new ArrayList<String>();

    /**
     * Sentences with start times in milliseconds; sentence i marks where page i begins in the
     * audio, which is how time and page are mapped both ways.
     */
    private Lyric lyric;

    private AudioServiceGraded gradedAudioService;

    private PlayerBusService playerBus;

    /**
     * Total audio length from the latest progress callback; findPageForTime uses it to accept
     * times after the last sentence start, and it stays 0 until the first callback.
     */
    private long duration;

    /**
     * thumbX is the bubble's horizontal offset, moved by how far the thumb's left bound has
     * shifted since lastThumbLeft at each indicator update.
     */
    private float thumbX = 0, lastThumbLeft = 0;

    /**
     * Page the reader is on, changed by onPageSelected and restoreProgress; progress, seek and
     * drag handlers compare new pages against it.
     */
    private int currentPage = 0;

    private boolean revising = false;

    /**
     * Start of the current timing window in milliseconds; saved time is the seconds since this
     * moment plus spendTime.
     */
    private long sessionStart = System.currentTimeMillis();

    /**
     * Seconds already spent on this book, -1 until restoreProgress loads the saved value and
     * clamps it to at least 0.
     */
    private long spendTime = -1;

    /**
     * Taken from the question JSON; it is part of every per-book preference key and the base of
     * the book's file paths.
     */
    private String resourceUrl;

    /**
     * Set when the pager moves because playback reached a new page, so the settle handler resumes
     * polling instead of seeking the audio back to the page start.
     */
    private boolean pageJumping = false;

    private ITitleVisibleListener titleVisibleListener;

    /**
     * True from the first scroll callback until a user scroll settles or a drag lands on the same
     * page; a pending MSG_SEEK_BAR is dropped while it is set.
     */
    private boolean pageScrolling;

    @Override
    public void setNextClickListener(NextClickListener listener) {
    }

    @Override
    public void addKeyBoard(View view) {
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void onKeyDown(String s, boolean delete) {
    }

    @Override
    public View getView(Object o) {
        // The argument must be a QuestionInfo; anything else fails the cast.
        return bindQuestion((QuestionInfo) o);
    }

    /**
     * Services are fetched before inflation because bindListeners and checkSilentMode, called from
     * inflateLayout, already use playerBus and audioManager.
     */
    public SelectedReadingView(Context context, ITitleVisibleListener iTitleVisibleListener) {
        super(context);
        titleVisibleListener = iTitleVisibleListener;
        initServices();
        inflateLayout(context);
    }

    public void setIsRevise(boolean isRevising) {
        this.revising = isRevising;
    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public boolean next() {
        return false;
    }

    private boolean initialized;

    public boolean isInitialized() {
        return initialized;
    }

    public void setIsInit(boolean isRevising) {
        this.initialized = isRevising;
    }

    @SuppressLint("WrongConstant")
    private void initServices() {
        // Custom service names are looked up on the application context, and the casts require
        // that context to return these exact types for them.
        gradedAudioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        audioManager = (AudioManager) BaseApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Leaving visibility stops the graded audio and pauses the player bus; nothing here
        // resumes playback when the window becomes visible again.
        if (visibility != VISIBLE) {
            if (gradedAudioService != null) {
                gradedAudioService.stopAudio();
            }
            stopPlayback();
        }
    }

    public View bindQuestion(QuestionInfo question) {
        questionInfo = question;
        if (indexChangeListener != null) {
            // Reports index -1 of 0 with the flag set before anything loads; what these arguments
            // mean is up to the listener.
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        // Loading continues asynchronously through the download card, so the view returned here
        // may still be showing the card.
        getResourceData();
        return this;
    }

    @Override
    public void release() {
        // Updates the app-wide reading totals first; the next two lines store this book's own time
        // and page.
        recordReadingTime();
        // Seconds since sessionStart are added to the restored spendTime. sessionStart is set
        // again when the saved progress is restored.
        AppPreferences.setValue("read_spend_time" + resourceUrl + BaseApp.getUserInfo().userId, (System.currentTimeMillis() - sessionStart) / 1000 + spendTime);
        // Saved so that restoreProgress can reopen the same page the next time this book is shown.
        AppPreferences.setValue("read_last_index" + resourceUrl + BaseApp.getUserInfo().userId, currentPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gradedAudioService != null) {
            gradedAudioService.stopAudio();
        }
        // Removing the adapter lets the pager destroy its page views, and destroyItem recycles
        // their bitmaps.
        pager.setAdapter(null);
        pager.addOnPageChangeListener(null);
        LyricController.getInstance().clearLyric();
        if (playerBus != null) {
            playerBus.getObserver().removeProgressChangeListener(progressListener);
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus.getObserver().removeSeekCompleteListener(mSeekCompletedListener);
        }
        // Clearing every message stops progress polling, any pending seek and the controls
        // auto-hide timer once the view is detached.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        unregisterVolumeReceiver();
        stopPlayback();
    }

    public void setQuestionList(List<QuestionInfo> questionList) {
        this.questionList = questionList;
    }

    private void getResourceData() {
        try {
            // The question text is JSON; on a parse failure resourceUrl keeps its earlier value
            // (null on a first bind) and the download card is still shown.
            JSONObject jsonObject = new JSONObject(questionInfo.question);
            resourceUrl = jsonObject.optString("downloadUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("mResourceUrl: ", resourceUrl + "e: " + e.toString());
        }
        downloadCard.setVisibility(VISIBLE);
        // On success any pending handler messages are cleared so an earlier seek or hide cannot
        // act on the new book, then pages load and the reader replaces the card.
        downloadCard.bindQuestions(questionList, new SelectedReadingDownloadCard.BookResourceDataInitSuccessListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // 下载回来了加载文件
                    handler.removeCallbacksAndMessages(null);
                    loadBookPages();
                    showReadingContent();
                }
            }
        });
    }

    private void inflateLayout(Context context) {
        // Inflating with this as parent makes the layout's views children of this view, so
        // findViews must run before any listener or visibility call.
        LayoutInflater.from(context).inflate(R.layout.view_selected_reading, this);
        findViews();
        registerVolumeReceiver();
        checkSilentMode();
        bindListeners();
    }


    private void bindListeners() {
        pager.setVisibility(VISIBLE);
        downloadCard.setVisibility(VISIBLE);

        playIcon.setOnClickListener(mPlayClickListener);
        updatePageIndicator(0, 1, "onCreate..");

        seekBar.setOnSeekBarChangeListener(mSeekbarChangeListener);

        // Keeps only one page on each side of the current one alive, which limits how many decoded
        // page bitmaps are held at once.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(mPageChangeListener);

        // Posted so the seek bar has been laid out and has a real window position; the bubble then
        // starts at the seek bar's left edge.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                seekBar.getLocationInWindow(location);
                thumbX = location[0];
                ViewHelper.setX(bubbleText, thumbX);
            }
        });

        playerBus.getObserver().addProgressChangeListener(progressListener);
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        playerBus.getObserver().addSeekCompleteListener(mSeekCompletedListener);

        // Current time in seconds, saved as the start time that recordReadingTime later subtracts
        // from its own end time.
        long endTime = System.currentTimeMillis() / 1000;
        AppPreferences.setValue("sp_reading_book_start_time" + BaseApp.getUserInfo().userId, endTime);
    }

    private void loadBookPages() {
        // 包内文件以书名命名: 地址中 "_" 前的部分
        final String bookName = FileUtils.parseNameParts(resourceUrl)[0].split("_")[0];
        // 音频文件路径
        mediaPath = FileUtils.getDownloadFilePathWithoutExt(resourceUrl) + "/" +
                bookName + ".mp3";

        // 获取图片预览地址列表
        pagePaths = CartoonUtils.listCartoonFiles(bookName + "-",
                new File(FileUtils.getDownloadFilePathWithoutExt(resourceUrl)));

        // 歌词文件解析
        File lyricFile = new File(FileUtils.getDownloadFilePathWithoutExt(resourceUrl) + "/" +
                bookName + ".txt");
        LyricController.getInstance().loadLyric(lyricFile);
        lyric = LyricController.getInstance().getLyric();
        // pager adapter
        pagerAdapter = new SamplePagerAdapter();
        // An empty or null list is listed once more right away before deciding how to set up the
        // adapter.
        if (pagePaths == null || pagePaths.size() == 0) {
            pagePaths = CartoonUtils.listCartoonFiles(bookName
                            + "-",
                    new File(FileUtils.getDownloadFilePathWithoutExt(resourceUrl)));
        }
        // If the list is still null, it is fetched once more after 100 ms on the UI thread.
        if (pagePaths == null) {
            // The delayed listing is used as returned; if it is still null, getCount reports 0
            // pages and the pager stays empty.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pagePaths = CartoonUtils.listCartoonFiles(bookName + "-",
                            new File(FileUtils.getDownloadFilePathWithoutExt
                                    (resourceUrl)));
                    LogUtil.d("BookPathList", mediaPath);
                    LogUtil.d("BookPathList", String.valueOf(pagePaths));
                    pagerAdapter.setImagePaths(pagePaths);
                    pager.setAdapter(pagerAdapter);
                }
            }, 100);
        } else {
            LogUtil.d("BookPathList", mediaPath);
            LogUtil.d("BookPathList", pagePaths.toString());
            pagerAdapter.setImagePaths(pagePaths);
            // Setting the adapter makes the pager create the first page and its neighbour within
            // the offscreen limit.
            pager.setAdapter(pagerAdapter);
        }
    }

    private void showReadingContent() {
        // 有本地数据可以阅读的时候，显示阅读控件
        pager.setVisibility(VISIBLE);
        footer.setVisibility(VISIBLE);
        downloadCard.setVisibility(INVISIBLE);

        playerBus.getObserver().addProgressChangeListener(progressListener);
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        playerBus.getObserver().addSeekCompleteListener(mSeekCompletedListener);

        // currentPage is still 0 here on a first open; the saved page is applied 100 ms later by
        // restoreProgress.
        updatePageIndicator(currentPage, pagePaths == null ? 0 : pagePaths.size(), "onSeekBarProgressChanged..");

        // Gives the card the same tap-to-toggle behaviour as the page images.
        downloadCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreVisible) {
                    setControlsVisible(false);
                } else {
                    setControlsVisible(true);
                }
            }
        });
        registerVolumeReceiver();
        // Audio starts from the beginning; when restoreProgress then scrolls to a saved page, the
        // settle handler seeks to that page's start.
        playSong();

        // 恢复阅读进度
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreProgress();
            }
        }, 100);
        setControlsVisible(true);
    }

    // 恢复阅读进度
    private void restoreProgress() {
        // 恢复阅读总耗时
        spendTime = AppPreferences.getLong("read_spend_time" + resourceUrl + BaseApp.getUserInfo().userId, 0L);
        if (spendTime < 0) {
            spendTime = 0;
        }
        // Counting starts afresh here because spendTime now already holds all earlier sessions for
        // this book.
        sessionStart = System.currentTimeMillis();
        currentPage = AppPreferences.getInt("read_last_index" + resourceUrl + BaseApp.getUserInfo().userId, 0);
        if (currentPage < 0) {
            currentPage = 0;
        }

        LogUtil.d("mCurrentIndex", "" + currentPage);
        if (pager != null) {
            // Passed as a non-jumping move so that, once the scroll settles, the audio seeks to
            // the restored page's start time.
            showPage(currentPage, false);
        }
    }

    private View.OnClickListener mPlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The root layout id is checked as well, but nothing is done for it.
            if (R.id.read_play_icon == v.getId()) {
                try {
                    // If pause or resume throws, setPlaying is skipped, so the flag and the icon
                    // keep their previous state.
                    if (playing) {
                        playerBus.pause();
                        setPlaying(false);
                    } else {
                        playerBus.resume();
                        setPlaying(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (R.id.rl_root_layout == v.getId()) {
            }
        }
    };

    private void findViews() {
        pager = (ViewPager) findViewById(R.id.view_pager);
        playIcon = (ImageView) findViewById(R.id.read_play_icon);
        bubbleText = (TextView) findViewById(R.id.read_bubble);
        progressText = (TextView) findViewById(R.id.cartoon_reader_progress);
        maxText = (TextView) findViewById(R.id.cartoon_reader_max);
        seekBar = (SeekBar) findViewById(R.id.cartoon_reader_seekbar);
        footer = (ViewGroup) findViewById(R.id.cartoon_reader_footer);
        downloadCard = (SelectedReadingDownloadCard) findViewById(R.id.download_card);
        rootLayout = findViewById(R.id.rl_root_layout);
    }

    // 记录阅读耗时
    public static void recordReadingTime() {
        // Times are in seconds. Example: saved start 1000, now 1300, saved total 50 gives a total
        // of 350, and the start becomes 1300 so the next call counts only from now; a stored total
        // of -1 counts as 0.
        long endTime = System.currentTimeMillis() / 1000;
        AppPreferences.setValue("sp_reading_book_end_time" + BaseApp.getUserInfo().userId, endTime);
        long startTime = AppPreferences.getLong("sp_reading_book_start_time" + BaseApp.getUserInfo().userId, 0L);
        //把本次阅读的endTime写入sp，作为下次的startTime
        AppPreferences.setValue("sp_reading_book_start_time" + BaseApp.getUserInfo().userId, endTime);
        long totalTime = AppPreferences.getLong("sp_reading_book_total_time" + BaseApp.getUserInfo().userId, 0L);
        if (totalTime == -1)
            totalTime = 0;
        totalTime += (endTime - startTime);
        AppPreferences.setValue("sp_reading_book_total_time" + BaseApp.getUserInfo().userId, totalTime);
    }

    private void scheduleSeek(int timestamp) {
        // Any pending seek is replaced, so during quick repeated drags or swipes only the last
        // position within 500 ms reaches the player.
        handler.removeMessages(MSG_SEEK_BAR);
        Message timeMsg = handler.obtainMessage(MSG_SEEK_BAR, timestamp, 132321);
        handler.sendMessageDelayed(timeMsg, 500);
    }

    // 页面跳转
    private void showPage(int index, boolean isJumping) {
        if (pager == null && index > 0) {
            return;
        }

        // Read by onPageScrollStateChanged once the scroll settles, to decide between seeking the
        // audio and resuming polling.
        pageJumping = isJumping;
        LogUtil.d("mCurrentIndex", "showPage " + index);
        pager.setCurrentItem(index, true);
        // Time and page are saved on each jump, so progress survives even if release never runs.
        AppPreferences.setValue("read_spend_time" + resourceUrl + BaseApp.getUserInfo().userId, (System.currentTimeMillis() - sessionStart) / 1000 + spendTime);
        AppPreferences.setValue("read_last_index" + resourceUrl + BaseApp.getUserInfo().userId, currentPage);
    }

    // 获取当前播放时间属于哪一页
    private int findPageForTime(long timeInMs) {
        // Example with starts 0, 4000 and 9000 ms and duration 15000: 5000 returns 1, 12000
        // returns 2 after the loop, 20000 returns -1, and a time before the first start returns 0.
        if (timeInMs == -1 || lyric == null || lyric.getSentences() == null) {
            return -1;
        }

        for (int i = 0; i < lyric.getSentences().size(); i++) {
            if (i == 0 && timeInMs < ((Sentence) lyric.getSentences().get(i)).getStartTime()) {
                return 0;
            }
            if (((Sentence) lyric.getSentences().get(i)).getStartTime() > timeInMs) {
                return i - 1;
            }
        }
        if (timeInMs > 0 && timeInMs <= duration) {
            return lyric.getSentences().size() - 1;
        }
        return -1;
    }

    // 获取当前的歌词开始时间
    private long getPageStartTime(int index) {
        // A missing lyric or an index past the sentence list gives 0, so such a page seeks to the
        // start of the audio.
        if (lyric == null || lyric.getSentences() == null || index >= lyric.getSentences().size()
                || lyric.getSentences().get(index) == null) {
            return 0;
        }

        return ((Sentence) lyric.getSentences().get(index)).getStartTime();
    }

    private SeekCompleteListener mSeekCompletedListener = new SeekCompleteListener() {
        @Override
        public void onSeekTo(long l) {

        }

        @Override
        public void onSeekComplete(boolean isStart) {
            // After a seek the bar is moved to the current page's start, polling restarts, and the
            // bubble hides unless the user is still holding the bar.
            updateSeekBar(getPageStartTime(currentPage), seekBar.getMax());
            updatePageIndicator(currentPage, pagePaths.size(), "onSeekComplete..");
            startProgressUpdates(false);
            if (!seekBar.isPressed()) {
                bubbleText.setVisibility(View.INVISIBLE);
            }
        }
    };

    private static final int MSG_STOP_UI = 5;

    private void updatePageIndicator(int newPage, int maxPage, String caller) {
        // Clamps to the last page, so with 8 pages and newPage 8 it shows 8/8.
        if (newPage > maxPage - 1 && maxPage > 0) {
            newPage = maxPage - 1;
        }
        bubbleText.setText("第" + (newPage + 1) + "页");
        progressText.setText("" + (newPage + 1));
        maxText.setText("/" + maxPage);
        // SeekBar.getThumb exists only from API 16, so on older devices the bubble is not moved.
        if (Build.VERSION.SDK_INT >= 16) {
            // 设置气泡位置
            Rect bounds = seekBar.getThumb().getBounds();
            // Example: thumbX 40 and the thumb's left bound moving from 0 to 120 give a bubble
            // offset of 160.
            thumbX += bounds.left - lastThumbLeft;
            ViewHelper.setTranslationX(bubbleText, thumbX);
            lastThumbLeft = bounds.left;
        }
    }

    //拖动seek bar重新计算位置
    private SeekBar.OnSeekBarChangeListener mSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            // Showing the bubble, cancelling auto-hide and stopping polling keep progress updates
            // from moving the thumb under the user's finger.
            bubbleText.setVisibility(View.VISIBLE);
            handler.removeMessages(MSG_STOP_UI);
            cancelProgressUpdates();
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            // 页面翻过去并且播放进度
            handler.sendEmptyMessageDelayed(MSG_STOP_UI, 5000);
            int timestamp = arg0.getProgress();
            final int newPage = findPageForTime(timestamp);
            // A drag within the current page (or with no matching page) seeks to the exact dragged
            // time; a drag onto another page only turns the page, and its settle seeks to that
            // page's start instead.
            if (newPage == currentPage || newPage == -1) {
                pageScrolling = false;
                scheduleSeek(timestamp);
            } else {
                showPage(newPage, false);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean arg2) {
            if (Build.VERSION.SDK_INT >= 16) {
                Rect bounds = seekBar.getThumb().getBounds();
                // Progress values are milliseconds, since max is the duration; the indicator only
                // updates once the thumb has moved more than 10 px since the last update.
                if (Math.abs(lastThumbLeft - bounds.left) > 10) {
                    // 拖动进度条更新进度
                    final int newPage = findPageForTime(progress);
                    if (newPage != -1 && newPage != currentPage) {
                        updatePageIndicator(newPage, pagePaths.size(),
                                "onSeekBarProgressChanged..");
                    } else {
                        updatePageIndicator(currentPage, pagePaths.size(),
                                "onSeekBarProgressChanged..");
                    }
                }
            }
        }
    };

    private void updateSeekBar(long currentPosition, long duration) {
        // Both values are milliseconds narrowed to int, so the bar's scale matches the lyric start
        // times used by findPageForTime.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) currentPosition);
    }

    private void setPlaying(final boolean isPlaying) {
        playing = isPlaying;
        // The icon change is posted to the UI thread so setPlaying can be called from any thread,
        // while the flag is set at once.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                playIcon.setImageResource(
                        isPlaying ? R.drawable.ic_selected_reading_pause :
                                R.drawable.ic_selected_reading_play);
            }
        });
    }

    private void setControlsVisible(boolean visible) {
        moreVisible = visible;
        if (visible) {
            // While the download card is showing, the footer and bubble stay hidden; otherwise the
            // footer shows and a fresh 5 second auto-hide timer is armed.
            titleVisibleListener.onTitleShown();
            RelativeLayout.LayoutParams downCardParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            downCardParams.bottomMargin = UIUtils.dip2px(-65);
            rootLayout.setLayoutParams(downCardParams);

            if (downloadCard.getVisibility() == VISIBLE) {
                LogUtil.d("showMore", "mDownloadCard VISIBLE");
                footer.setVisibility(INVISIBLE);
                bubbleText.setVisibility(INVISIBLE);
            } else {
                LogUtil.d("showMore", "mDownloadCard INVISIBLE");
                footer.setVisibility(VISIBLE);
                handler.removeMessages(MSG_STOP_UI);
                handler.sendEmptyMessageDelayed(MSG_STOP_UI, 5000);
            }
        } else {
            // Hiding also tells the listener to hide the title and resets the root layout's bottom
            // margin.
            titleVisibleListener.onTitleHidden();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.bottomMargin = UIUtils.dip2px(0);
            rootLayout.setLayoutParams(layoutParams);
            footer.setVisibility(INVISIBLE);
            bubbleText.setVisibility(INVISIBLE);
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Only -1 and 7 stop the player and bring the controls back; 5, 6 and 8 just switch
            // the icon, leaving progress polling running.
            switch (status) {
                // 音频异常关闭和完全播放完成
                case -1:
                case 7:
                    try {
                        cancelProgressUpdates();
                        playerBus.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setPlaying(false);
                    setControlsVisible(true);

                    break;
                // 音频播放
                case 4:
                    startProgressUpdates(false);
                    setPlaying(true);
                    break;
                // 音频播放结束，出现短暂中断、暂停
                case 5:
                case 6:
                case 8:
                    setPlaying(false);
                    break;
            }
        }
    };

    /**
     * Marks each page's image view so destroyItem can find it within the page layout.
     */
    private final int tagKey = 10001;

    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onProgressChange(final long currentPos, final long totalSize) {
            // Stored on the callback's thread and read later on the UI thread by findPageForTime.
            duration = totalSize;

            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Playback turns the page as a jump, so the settle handler resumes polling
                    // instead of seeking back to the page start.
                    final int newPage = findPageForTime(currentPos);
                    if (newPage != -1 && newPage != currentPage) {
                        showPage(newPage, true);
                        updatePageIndicator(newPage, pagePaths.size(), "onPlayProgressChange");
                    }
                    updateSeekBar(currentPos, totalSize);
                }
            });
        }
    };

    private static final int MSG_END_MEDIA_CHECK = 4;

    private static final int MSG_UPDATE_PROGRESS = 1;

    private static final int MSG_SEEK_BAR = 2;

    /**
     * Runs on the main looper: once-a-second progress polling, stopping graded audio, hiding the
     * controls, and sending the delayed seek from scheduleSeek.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    tickProgress();
                    // Each tick requests progress, which comes back through progressListener, then
                    // reschedules itself for one second later until the message is removed.
                    Message timeMsg = handler.obtainMessage(MSG_UPDATE_PROGRESS);
                    handler.sendMessageDelayed(timeMsg, 1000);
                    break;
                case MSG_END_MEDIA_CHECK:
                    if (gradedAudioService != null) {
                        gradedAudioService.stopAudio();
                    }
                    break;
                case MSG_STOP_UI:
                    setControlsVisible(false);
                    break;
                case MSG_SEEK_BAR:
                    try {
                        // A seek is dropped while a page scroll is under way; a user scroll that
                        // settles schedules its own seek.
                        if (!pageScrolling) {
                            LogUtil.d("OnPageChangeListener", "msg.arg1 " + msg.arg1);
                            playerBus.seekTo(msg.arg1);

                        }
                    } catch (Exception e) {
                        LogUtil.e("OnPageChangeListener", e.toString());
                    }
                    break;
            }
        }
    };

    private void startProgressUpdates(boolean delay) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        // A delay of one second is used when polling should resume at the next regular tick
        // instead of right away.
        if (delay) {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        } else {
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    private void cancelProgressUpdates() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    private void tickProgress() {
        try {
            playerBus.requestProgress(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playSong() {
        // Plays the book audio at mediaPath; if play throws, the error is logged and the icon
        // keeps its state.
        Song song = new Song(false, "", mediaPath);
        try {
            playerBus.play(song);
            setPlaying(true);
        } catch (Exception e) {
            LogUtil.e("playSong", e.toString());
        }
    }

    private void stopPlayback() {
        if (playerBus != null) {
            try {
                // Pausing rather than stopping keeps the player's position.
                playerBus.pause();
                setPlaying(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener changeLister) {
        indexChangeListener = changeLister;
    }


    class SamplePagerAdapter extends PagerAdapter {

        private List<String> imagePaths;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // A null list gives 0 pages, so the pager shows nothing until paths are set.
            return imagePaths == null ? 0 : imagePaths.size();
        }

        public View createPage(ViewGroup container, final int position) {
            final RelativeLayout relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

            final ImageView image = new ImageView(container.getContext());
            image.setTag(tagKey);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 0xffffffff is -1, which is RelativeLayout.TRUE; the width and height are then
            // widened to fill the page.
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT, 0xffffffff);
            relativeLayout.addView(image, rllp);

            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            relativeLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            relativeLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            image.setLayoutParams(relativeLayoutParams);

            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreVisible) {
                        setControlsVisible(false);
                    } else {
                        setControlsVisible(true);
                    }
                }
            });

            File file = new File(imagePaths.get(position));
            Uri uri = Uri.fromFile(file);
            // Loads by file URI; when no bitmap comes back, a default picture is shown centred on
            // white.
            ImageFetcher.getInstance().loadImage(uri.toString(), imagePaths.get(position), new ImageLoaderListener() {
                @Override
                public void onLoadComplete(String path, Bitmap bitmap, Object o) {
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                    } else {
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        image.setImageResource(R.drawable.cartoon_default);
                        image.setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public void onProgressUpdate(String s, View view, int i, int i1) {
                }
            });
            // The same layout is returned as the page key, matching the identity test in
            // isViewFromObject.
            container.addView(relativeLayout, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return relativeLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {
            // Removes the page view, recycles its bitmap if it is not recycled yet, and requests a
            // garbage collection; any Throwable is logged instead of thrown.
            ImageFetcher.getInstance();
            container.removeView((View) o);
            try {
                ImageView imageView = (ImageView) ((RelativeLayout) o).findViewWithTag(tagKey);
                if (imageView != null) {
                    ImageView image = (ImageView) (((RelativeLayout) o).getChildAt(0));
                    Drawable drawable = image.getDrawable();
                    image.setImageBitmap(null);
                    if (drawable instanceof BitmapDrawable) {
                        if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                            ((BitmapDrawable) drawable).getBitmap().recycle();
                        }
                    }
                }
            } catch (Throwable e) {
                LogUtil.error(e.toString());
            } finally {
                System.gc();
            }
        }

        public void setImagePaths(ArrayList<String> imagePaths) {
            // The list reference is kept, not copied, so getCount reflects later changes to that
            // same list.
            this.imagePaths = imagePaths;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int index) {
            // Each page change saves the index and the running time, so a reopen lands on this
            // page.
            currentPage = index;
            AppPreferences.setValue("read_spend_time" + resourceUrl + BaseApp.getUserInfo().userId, (System.currentTimeMillis() - sessionStart) / 1000 + spendTime);
            AppPreferences.setValue("read_last_index" + resourceUrl + BaseApp.getUserInfo().userId, currentPage);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll movement marks scrolling and halts polling, so progress ticks cannot turn
            // pages during a swipe.
            pageScrolling = true;
            cancelProgressUpdates();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When a user swipe settles, the audio seeks to the new page's start; when a
            // playback-driven turn settles, the flag is cleared and polling resumes.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (!pageJumping) {
                    pageScrolling = false;
                    scheduleSeek((int) getPageStartTime(currentPage));
                } else {
                    pageJumping = false;
                    startProgressUpdates(false);
                }
            }
        }
    };

    private class ReadVolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                final int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // silentWarningPending is shared with checkSilentMode, so the mute notice is shown
                // at most once for each view.
                if (silentWarningPending && streamVolume == 0) {
                    ToastUtils.showShortToast(getContext(), "静音模式");
                    silentWarningPending = false;
                }
            }
        }
    }

    private ReadVolumeReceiver volumeReceiver = new ReadVolumeReceiver();

    private boolean silentWarningPending = true;

    private void checkSilentMode() {
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume == 0 && silentWarningPending) {
            ToastUtils.showShortToast(getContext(), "静音模式");
            silentWarningPending = false;
        }
    }

    private void registerVolumeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // The receiver is registered on this view's context and is removed by
        // unregisterVolumeReceiver on detach.
        getContext().registerReceiver(volumeReceiver, filter);
    }

    /**
     * 卸载音量广播
     */
    private void unregisterVolumeReceiver() {
        if (volumeReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and ignored here.
                getContext().unregisterReceiver(volumeReceiver);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

}
