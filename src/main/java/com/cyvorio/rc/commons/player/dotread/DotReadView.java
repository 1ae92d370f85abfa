/*
 * Shows one page of a tap-to-play reading book: a background page image with percent-positioned
 * tappable hot areas laid over it, each tied to a segment of an audio file. bindQuestion registers
 * a listener with the DotReadManager, loads the page image and pre-downloads the page audio. Once
 * the image arrives, setData builds the hot areas and may start playback. Taps and manager
 * callbacks go through highlightItem and loadAudio, which caches the item's audio on disk before
 * showItem hands the path and segment bounds to the manager. The manager's play status, dot-index
 * mode and start/pending range decide which drawables are used, which taps are accepted and when
 * the parent is asked to change page.
 */
package com.cyvorio.rc.commons.player.dotread;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.percent.PercentLayoutHelper;
import com.cyvorio.rc.commons.widgets.percent.PercentRelativeLayout;
import com.cyvorio.rc.commons.xutils.CommonDirContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bindQuestion must run before any tap, callback or highlightItem call, because those dereference
 * questionInfo and fragment without null checks.
 */
public class DotReadView extends RelativeLayout {
    private ImageView bgImage;
    private PercentRelativeLayout container;
    /**
     * Holds the playback state that this view reads and writes: play status, dot-index mode,
     * start/pending/current IndexInfo and the parent page listener.
     */
    DotReadManager manager;
    private BaseUIFragment fragment;
    private DotReadQuestionInfo questionInfo;
    /**
     * Path of the most recently cached audio file, shared by every item on the page; download
     * threads write it and showItem reads it on the UI thread.
     */
    private String audioPath;
    /**
     * At most one translation bubble exists; showItem removes the previous one before it may add a
     * new one.
     */
    private TextView translateView;
    /**
     * Start and end markers are replaced rather than moved, so each show call first removes the
     * old view.
     */
    private View startMarker;
    private View endMarker;

    /**
     * Zero-based, while manager IndexInfo.index and item trackIndex are one-based, so the code
     * converts with +1 and -1 throughout.
     */
    private int currentIndex;//当前点读的热区序号 index is from 0

    public DotReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = DotReadManager.getInstance(context);
        initViews();
    }

    public DotReadView(Context context) {
        super(context);
        manager = DotReadManager.getInstance(context);
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this view itself, so the two lookups below depend on ids in
        // layout_dotread_question_view.
        inflate(getContext(), R.layout.layout_dotread_question_view, this);
        bgImage = (ImageView) findViewById(R.id.iv_dot_read_bg);
        container = (PercentRelativeLayout) findViewById(R.id.prl_dot_read);
    }

    /**
     * questionInfo is stored before loadImage because the image callback calls
     * setData(questionInfo). The listener added here is removed only in onDetachedFromWindow.
     */
    public void bindQuestion(DotReadQuestionInfo questionInfo, BaseUIFragment fragment) {
        this.fragment = fragment;
        this.questionInfo = questionInfo;
        manager.getObserver().addListener(listener);
        loadImage(bgImage, this.questionInfo.pageUrl);
        preloadAudio(this.questionInfo.audioUrl);
    }

    //加载音频资源
    private void preloadAudio(final String url) {
        // An empty page-level URL just skips preloading, with no error shown, unlike loadAudio.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File cachedFile = CommonDirContext.getCachedAudioFile(url);
        // A file already at the cached path is treated as complete, because downloads go to a temp
        // file and are renamed only after success.
        if (!cachedFile.exists()) {
            final File tempFile = CommonDirContext.createTempAudioFile(url);
            // Deletes any leftover temp file so the download starts from an empty file.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // With a null listener, download runs synchronously on this thread and its
                    // boolean result decides between caching and the error screen.
                    boolean result = HttpHelper.download(url, tempFile.getAbsolutePath(), null);
                    if (result) {
                        tempFile.renameTo(cachedFile);
                        audioPath = cachedFile.getAbsolutePath();
                        CommonDirContext.deleteTempAudioFiles(url);
                    } else {
                        // showLoadError posts to the UI thread, so calling it from this background
                        // thread is fine.
                        showLoadError(url, "加载音频资源失败[2]");
                    }
                }

            }.start();
        }
    }

    //加载音频资源
    private void loadAudio(final String url, final int index) {
        // An item without its own audio URL cannot play, so the tap ends with a toast.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShortToast(getContext(), "加载资源失败[音频不存在]!");
            return;
        }
        final File cachedFile = CommonDirContext.getCachedAudioFile(url);
        if (!cachedFile.exists()) {
            final File tempFile = CommonDirContext.createTempAudioFile(url);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // The loading overlay appears only when a download is needed, with a transparent
            // background so the page stays visible. Cache hits skip it.
            fragment.getLoadingView().setBackgroundColor(0);
            fragment.getLoadingView().showLoading("加载资源中");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // onComplete does its UI work through UiThreadHandler.post instead of touching
                    // views directly.
                    HttpHelper.download(url, tempFile.getAbsolutePath(), new HttpHelper.ProgressListener() {
                        @Override
                        public void onProgress(long count, long current) {
                            if (!fragment.isInited()) {
                                return;
                            }
                        }

                        @Override
                        public void onComplete(boolean result) {
                            // On success the temp file becomes the cached file, then the overlay
                            // is cleared and the item plays. On failure the retry screen appears.
                            if (result) {
                                tempFile.renameTo(cachedFile);
                                audioPath = cachedFile.getAbsolutePath();
                                if (audioPath != null) {
                                    UiThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            fragment.showContent();
                                            showItem(index);
                                        }
                                    });
                                } else {
                                    showLoadError(url, "加载音频资源失败[1]");
                                }
                                // Removes the temp files for this URL once the cached copy exists.
                                CommonDirContext.deleteTempAudioFiles(url);
                            } else {
                                showLoadError(url, "加载音频资源失败[2]");
                            }
                        }

                        @Override
                        public void onStart(long current) {

                        }
                    });
                }
            }.start();
        } else {
            // On a cache hit showItem is still posted rather than called, so playback starts on a
            // later UI-thread turn, as in the download path.
            audioPath = cachedFile.getAbsolutePath();
            if (audioPath != null) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showItem(index);
                    }
                });
            } else {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(getContext(), "加载音频资源失败[3]");
                    }
                });
            }
        }
    }

    /**
     * Records the index, rebuilds the translation bubble, then points the manager at audioPath and
     * plays the item's segment. It relies on audioPath having just been set by loadAudio for this
     * item.
     */
    private void showItem(int index) {
        currentIndex = index;
        DotReadQuestionInfo.DotReadQuestionItemInfo itemInfo = questionInfo.items.get(index);
        container.removeView(translateView);
        boolean showTranslate = false;
        // With play status 2, the bubble also requires the pref_show_translate preference (default
        // true). Otherwise any non-empty translation is shown. optString gives "" for a missing
        // key, so isEmpty does not see null here.
        if (manager.getPlayStatus() == 2) {
            showTranslate = AppPreferences.getBoolean("pref_show_translate", true) && !itemInfo.translate.isEmpty();
        } else {
            showTranslate = !itemInfo.translate.isEmpty();
        }
        if (showTranslate) {
            translateView = new TextView(getContext());
            translateView.setTextColor(getResources().getColor(R.color.white));
            translateView.setTextSize(UIUtils.dip2px(6));
            translateView.setBackgroundResource(R.drawable.bg_translate);
            translateView.setGravity(Gravity.LEFT);
            int padding = UIUtils.dip2px(5);
            translateView.setPadding(padding, padding, padding, padding);
            translateView.setText(itemInfo.translate);
            PercentRelativeLayout.LayoutParams trackLayoutParams = new PercentRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = trackLayoutParams.getPercentLayoutInfo();
            info.leftMarginPercent = itemInfo.trackLeft;
            // A hot area in the lower half gets a bubble anchored to the bottom, ending at the
            // area's top edge. For example, trackTop 0.7 gives a bottom margin of 0.3. Otherwise
            // the bubble starts at the area's bottom edge: trackBottom 0.3 gives a top margin of
            // 30%.
            if (itemInfo.trackTop > 0.5) {
                trackLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
                info.bottomMarginPercent = 1 - itemInfo.trackTop;
            } else {
                info.topMarginPercent = itemInfo.trackBottom;
            }

            // The bubble is as wide as the hot area. For example, left 0.1 and right 0.6 give a
            // width of 50%.
            info.widthPercent = itemInfo.trackRight - itemInfo.trackLeft;
            translateView.setLayoutParams(trackLayoutParams);

            container.addView(translateView);
        }
        manager.setSongPath(audioPath);
        // The manager receives the page's item count, the page index, the one-based trackIndex and
        // the item's audio start, end and offset.
        manager.playFrom(new DotReadManager.IndexInfo(questionInfo.items.size(), questionInfo.pageIndex, itemInfo.trackIndex, itemInfo.audioStart, itemInfo.audioEnd, itemInfo.audioOffset));
    }

    //显示音频加载失败的文案
    private void showLoadError(final String audioUrl, final String errorDesc) {
        // Posted because callers include the download threads. The retry click downloads the same
        // URL again and then plays item 0.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadingView view = fragment.getLoadingView();
                view.setVisibility(GONE);
                // Each VdsAgent call reports the matching visibility change or click to the
                // GrowingIO instrumentation.
                VdsAgent.onSetViewVisibility(view, GONE);
                fragment.getEmptyView().showEmpty("", errorDesc + ",点击重试");
                fragment.getEmptyView().setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        loadAudio(audioUrl, 0);
                    }
                });
            }
        });
    }

    private void loadImage(final ImageView bgImage, final String url) {
        // A page with no image URL shows an empty state with no retry handler.
        if (TextUtils.isEmpty(url)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoadingView loadingView = fragment.getLoadingView();
                    loadingView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(loadingView, GONE);
                    fragment.getEmptyView().showEmpty("", "加载资源失败[图片不存在]");
                }
            });
            return;
        }
        ImageFetcher.getInstance().loadImage(url, null, new ImageLoaderListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i2) {
            }

            @Override
            public void onLoadComplete(String s, Bitmap bitmap, Object o) {
                // Only a non-null bitmap builds the hot areas. Exceptions from showContent,
                // setImageBitmap or setData are caught and printed, so a failing page does not
                // throw out of the loader callback.
                if (bitmap != null) {
                    try {
                        fragment.showContent();
                        bgImage.setImageBitmap(bitmap);
                        setData(questionInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingView loadingView = fragment.getLoadingView();
                            loadingView.setVisibility(GONE);
                            VdsAgent.onSetViewVisibility(loadingView, GONE);
                            fragment.getEmptyView().showEmpty("", "加载图片资源失败，点击重试");
                            fragment.getEmptyView().setOnClickListener(new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    // Retry calls loadImage again with the same URL. A further
                                    // failure sets up another retry the same way.
                                    loadImage(bgImage, url);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears every child of the container, including markers and any bubble, and rebuilds one hot
     * area per item in list order. Other methods index hotAreaViews by trackIndex - 1, so items
     * are expected to be ordered with track_index starting at 1.
     */
    private void setData(DotReadQuestionInfo stmContentItem) {
        container.removeAllViews();
        hotAreaViews.clear();
        for (int k = 0; k < stmContentItem.items.size(); k++) {
            final DotReadQuestionInfo.DotReadQuestionItemInfo itemInfo = stmContentItem.items.get(k);
            final View trackView = new View(getContext());
            trackView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    onHotAreaClicked(itemInfo);
                }
            });
            // Hot areas lose their background only with play status 2 and pref_show_hot_area
            // turned off. They stay tappable either way.
            if (manager.getPlayStatus() == 2 && !AppPreferences.getBoolean("pref_show_hot_area", true)) {
                trackView.setBackgroundResource(0);
            } else {
                trackView.setBackgroundResource(R.drawable.hot_area_unclicked);
            }
            hotAreaViews.add(trackView);
            PercentRelativeLayout.LayoutParams trackLayoutParams = new PercentRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = trackLayoutParams.getPercentLayoutInfo();
            info.leftMarginPercent = itemInfo.trackLeft;
            info.topMarginPercent = itemInfo.trackTop;
            // Geometry comes straight from the item's fractions. For example, top 0.2 and bottom
            // 0.3 give a height of 10% of the container.
            info.heightPercent = itemInfo.trackBottom - itemInfo.trackTop;
            info.widthPercent = itemInfo.trackRight - itemInfo.trackLeft;
            trackView.setLayoutParams(trackLayoutParams);
            container.addView(trackView);

            // In range mode 2, the stored start and end markers are redrawn when the range
            // boundary lies on this page, comparing the one-based IndexInfo.index with k + 1.
            if (manager.getDotIndex() == 2) {
                if (manager.getStartInfo().section == questionInfo.pageIndex
                        && manager.getStartInfo().index == k + 1) {
                    showStartMarker(itemInfo.trackLeft, itemInfo.trackTop);
                    trackView.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                }
                if (manager.getPendingInfo().section == questionInfo.pageIndex
                        && manager.getPendingInfo().index == k + 1) {
                    showEndMarker(itemInfo.trackLeft, itemInfo.trackTop);
                    trackView.setBackgroundResource(R.drawable.hot_area_select_end_position);
                }
            }
        }

        // Playback starts automatically only when this page is the manager's pending page and
        // either mode is 1, or mode is 2 and the page lies within the range's start and end
        // sections.
        if (questionInfo.pageIndex == manager.getPendingIndex()
                && (manager.getDotIndex() == 1
                || (manager.getDotIndex() == 2
                && questionInfo.pageIndex >= manager.getStartInfo().section
                && questionInfo.pageIndex <= manager.getPendingInfo().section))) {
            if (questionInfo.items.size() > 0) {//本页没有热区数据时，通知父页面切换到下一页
                // On the range's start page playback begins at the start item, and on later pages
                // at the first item. For example, a start index of 3 highlights list position 2.
                if (manager.getDotIndex() == 2
                        && manager.getStartInfo().section == questionInfo.pageIndex) {
                    highlightItem(manager.getStartInfo().index - 1);
                } else {
                    highlightItem(0);
                }
            } else {
                manager.getParentPageListener().onPageChanged(questionInfo.pageIndex + 1);
            }
        }
    }

    /**
     * Draws a 29dp square marker shifted 2% left and 2% up from the hot area's top-left corner, so
     * it overlaps the corner. For example, left 0.10 gives a margin of 0.08.
     */
    public void showStartMarker(float left, float top) {
        container.removeView(startMarker);
        startMarker = new View(getContext());
        startMarker.setBackgroundResource(R.drawable.ic_start);
        PercentRelativeLayout.LayoutParams markParams = new PercentRelativeLayout.LayoutParams(com.solsabex.framework.utils.UIUtils.dip2px(29), com.solsabex.framework.utils.UIUtils.dip2px(29));
        PercentLayoutHelper.PercentLayoutInfo info = markParams.getPercentLayoutInfo();
        info.leftMarginPercent = (float) (left - 0.02);
        info.topMarginPercent = (float) (top - 0.02);
        startMarker.setLayoutParams(markParams);
        container.addView(startMarker);
    }

    /**
     * Same placement as showStartMarker, using the end icon and the endMarker field.
     */
    public void showEndMarker(float left, float top) {
        container.removeView(endMarker);
        endMarker = new View(getContext());
        endMarker.setBackgroundResource(R.drawable.ic_end);
        PercentRelativeLayout.LayoutParams markParams = new PercentRelativeLayout.LayoutParams(com.solsabex.framework.utils.UIUtils.dip2px(29), com.solsabex.framework.utils.UIUtils.dip2px(29));
        PercentLayoutHelper.PercentLayoutInfo info = markParams.getPercentLayoutInfo();
        info.leftMarginPercent = (float) (left - 0.02);
        info.topMarginPercent = (float) (top - 0.02);
        endMarker.setLayoutParams(markParams);
        container.addView(endMarker);
    }

    /**
     * Tap handling depends on the manager's mode. In mode 3 the tap picks the range start and
     * switches to mode 4. In mode 4 the tap picks the range end and notifies the parent, without
     * changing mode here. Any other mode plays the tapped item, subject to the range check.
     */
    private void onHotAreaClicked(DotReadQuestionInfo.DotReadQuestionItemInfo itemInfo) {
        // Taps are refused while play status is 0 and mode is 1.
        if (manager.getPlayStatus() == 0
                && manager.getDotIndex() == 1) {
            ToastUtils.showShortToast(getContext(), "连读结束后才可以点读哦！");
            return;
        }
        if (manager.getDotIndex() == 3) {
            hotAreaViews.get(itemInfo.trackIndex - 1).setBackgroundResource(R.drawable.hot_area_select_start_positon);
            showStartMarker(itemInfo.trackLeft, itemInfo.trackTop);
            manager.setStartInfo(new DotReadManager.IndexInfo(itemInfo.pageIndex, itemInfo.trackIndex));
            manager.setDotIndex(4);
            manager.getParentPageListener().onPageStart();
        } else if (manager.getDotIndex() == 4) {
            hotAreaViews.get(itemInfo.trackIndex - 1).setBackgroundResource(R.drawable.hot_area_select_end_position);
            showEndMarker(itemInfo.trackLeft, itemInfo.trackTop);
            manager.setPendingInfo(new DotReadManager.IndexInfo(itemInfo.pageIndex, itemInfo.trackIndex));
            manager.getParentPageListener().onPageFinish();
        } else {
            DotReadManager.IndexInfo start = manager.getStartInfo();
            DotReadManager.IndexInfo end = manager.getPendingInfo();
            // In mode 2, taps outside the stored range are rejected, comparing page first and then
            // track. For example, with start (2,3) and end (4,1), page 2 track 1 is rejected, any
            // track on page 3 is accepted, and page 4 track 2 is rejected.
            if (manager.getDotIndex() == 2 &&
                    (itemInfo.pageIndex < start.section ||
                            itemInfo.pageIndex > end.section ||
                            (itemInfo.pageIndex == start.section && itemInfo.trackIndex < start.index) ||
                            (itemInfo.pageIndex == end.section && itemInfo.trackIndex > end.index))
                    ) {
                ToastUtils.showShortToast(getContext(), "该点读热区不在复读区域内");
                return;
            }

            //处于随读暂停状态点读时，取消计时器
            if (manager.isInterrupted()) {
                manager.cancelTimer();
                // The previously playing item, addressed by its one-based current index, goes back
                // to the normal look, or no background when pref_show_hot_area is off.
                if (manager.getCurrentInfo() != null) {
                    int trackIndex = manager.getCurrentInfo().index;
                    if(AppPreferences.getBoolean("pref_show_hot_area",true)){
                        hotAreaViews.get(trackIndex - 1).setBackgroundResource(R.drawable.hot_area_unclicked);
                    }else{
                        hotAreaViews.get(trackIndex-1).setBackgroundResource(0);
                    }
                }
            }

            // Converts the one-based trackIndex to the zero-based list position.
            highlightItem(itemInfo.trackIndex - 1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops manager callbacks from reaching a detached view. Nothing re-adds the listener
        // except bindQuestion, so a reattached view must be bound again.
        if (manager.getObserver() != null) {
            manager.getObserver().removeListener(listener);
        }
    }

    /**
     * Reacts only to callbacks whose section equals this page's pageIndex. Several pages may be
     * listening at once, so the check keeps other pages' views untouched.
     */
    private DotReadManager.DotReadListener listener = new DotReadManager.DotReadListener() {

        @Override
        public void onIndexStart(DotReadManager.IndexInfo info) {
            // On each start callback the bubble is removed and the item at currentIndex gets its
            // resting drawable. In modes 1 and 2 the view then advances to the next item or asks
            // the parent to change page.
            if (questionInfo != null && info != null && info.section == questionInfo.pageIndex) {
                container.removeView(translateView);
                if (manager.getPlayStatus() == 2) {
                    if (!manager.isPaused()) {
                        DotReadManager.IndexInfo start = manager.getStartInfo();
                        DotReadManager.IndexInfo end = manager.getPendingInfo();
                        // The range start and end items keep their special drawables instead of
                        // the plain unclicked one.
                        if(manager.getDotIndex() == 2 && start.section == info.section && start.index-1==currentIndex){
                            // 点读选择起始之区域
                            hotAreaViews.get(currentIndex).setBackgroundResource(R.drawable.hot_area_select_start_positon);
                        }else if(manager.getDotIndex() == 2 && end.section == info.section && end.index-1==currentIndex){
                            // 点读选择终点区域
                            hotAreaViews.get(currentIndex).setBackgroundResource(R.drawable.hot_area_select_end_position);
                        }else{
                            // In mode 0 the manager's current info is cleared here.
                            if(manager.getDotIndex() == 0){
                                manager.setCurrentInfo(null);
                            }
                            if(AppPreferences.getBoolean("pref_show_hot_area",true)){
                                hotAreaViews.get(currentIndex).setBackgroundResource(R.drawable.hot_area_unclicked);
                            }else{
                                hotAreaViews.get(currentIndex).setBackgroundResource(0);
                            }
                        }

                        if (manager.getDotIndex() == 1) {
                            if (!manager.isPaused() && !manager.stopped) {
                                // Continues while the next one-based index is within info.order.
                                // For example, order 5 and index 5 give 6 > 5, so the parent is
                                // asked for the next page.
                                if (info.index + 1 <= info.order) {
                                    currentIndex++;
                                    highlightItem(currentIndex);
                                } else {
                                    manager.getParentPageListener().onPageChanged(questionInfo.pageIndex + 1);
                                }
                            }
                        } else if (manager.getDotIndex() == 2) {
                            if (!manager.isPaused() && !manager.stopped) {
                                // When the range ends on a later page, the view advances like mode
                                // 1. On the range's end page it stops after the pending index and
                                // calls onPageBack instead. For example, pending index 3 and index
                                // 3 give 4 > 3.
                                if (manager.getPendingInfo().section > info.section) {
                                    if (info.index + 1 <= info.order) {
                                        currentIndex++;
                                        highlightItem(currentIndex);
                                    } else {
                                        manager.getParentPageListener().onPageChanged(questionInfo.pageIndex + 1);
                                    }
                                } else {
                                    if (info.index + 1 <= manager.getPendingInfo().index) {
                                        currentIndex++;
                                        highlightItem(currentIndex);
                                    } else {
                                        manager.getParentPageListener().onPageBack();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Outside play status 2 the item is reset to unclicked whatever the
                    // preference. Only mode 1 advances, and it is bounded by the item count rather
                    // than info.order.
                    hotAreaViews.get(currentIndex).setBackgroundResource(R.drawable.hot_area_unclicked);
                    if (manager.getDotIndex() == 1) {
                        if (currentIndex < questionInfo.items.size() - 1) {
                            currentIndex++;
                            highlightItem(currentIndex);
                        } else {
                            manager.getParentPageListener().onPageChanged(questionInfo.pageIndex + 1);
                        }
                    }
                }
            }
        }

        @Override
        public void onIndexEnd(DotReadManager.IndexInfo info) {
            // Highlights the item whose one-based index was reported, or moves on to the next page
            // when this page has no items.
            if (questionInfo != null && info.section == questionInfo.pageIndex) {
                if (questionInfo.items.size() > 0) {
                    highlightItem(info.index - 1);
                } else {
                    manager.getParentPageListener().onPageChanged(questionInfo.pageIndex + 1);
                }
            }
        }
    };
    /**
     * Resets the look of the hot area at a one-based index, leaving the mode-2 start and end items
     * as they are.
     */
    private void setShowHotArea(int index){
        DotReadManager.IndexInfo start = manager.getStartInfo();
        DotReadManager.IndexInfo end = manager.getPendingInfo();
        if(manager.getDotIndex() == 2 && ((start.section == questionInfo.pageIndex && start.index == index)
                || (end.section == questionInfo.pageIndex && end.index == index))){
            return;
        }

        if(AppPreferences.getBoolean("pref_show_hot_area",true)){
            hotAreaViews.get(index - 1).setBackgroundResource(R.drawable.hot_area_unclicked);
        }else{
            hotAreaViews.get(index - 1).setBackgroundResource(0);
        }
    }

    /**
     * Position k holds the view for items.get(k). The list is cleared and refilled on each
     * setData.
     */
    List<View> hotAreaViews = new ArrayList<>();

    /**
     * Out-of-range indexes are ignored, which covers -1 and advancing past the last item. The
     * drawable changes at once while the audio may still be downloading. Playback begins when
     * loadAudio reaches showItem.
     */
    public void highlightItem(int index) {
        LogUtil.d("pageIndex:" + questionInfo.pageIndex + ",playIndex:" + index + "," + System.currentTimeMillis());
        if (index < 0 || index >= hotAreaViews.size()) {
            return;
        }
        final String audioUrl = questionInfo.items.get(index).audioUrl;
        loadAudio(audioUrl, index);
        // In mode 2 the range start and end items use clicked variants of their marker drawables.
        // Other items use the plain clicked drawable.
        if (manager.getDotIndex() == 2
                && manager.getStartInfo().section == questionInfo.pageIndex
                && manager.getStartInfo().index == index + 1) {
            hotAreaViews.get(index).setBackgroundResource(R.drawable.hot_area_select_start_positon_clicked);
        } else if (manager.getDotIndex() == 2
                && manager.getPendingInfo().section == questionInfo.pageIndex
                && manager.getPendingInfo().index == index + 1) {
            hotAreaViews.get(index).setBackgroundResource(R.drawable.hot_area_select_end_position_clicked);
        } else {
            hotAreaViews.get(index).setBackgroundResource(R.drawable.hot_area_clicked);
        }
    }

    /**
     * Page data parsed from JSON: image URL, page audio URL and the list of hot-area items.
     */
    public static class DotReadQuestionInfo extends BaseObject {
        /**
         * 对应接口的 page
         */
        public int page;

        public int pageIndex;

        public int itemCount;
        public String pageUrl;

        public String audioUrl;

        public List<DotReadQuestionItemInfo> items = new ArrayList<>();

        @Override
        public void parse(JSONObject response) {
            // Accepts the page either wrapped in a "data" object or at the top level.
            if (response.optJSONObject("data") != null) {
                response = response.optJSONObject("data");
            }
            page = response.optInt("page");
            pageIndex = response.optInt("page_index");
            pageUrl = response.optString("page_url");
            audioUrl = response.optString("mp3_url");

            // parse appends to items without clearing them, so itemCount matches items.size() only
            // when parse runs once on a fresh instance.
            if (response.has("pageDetail")) {
                JSONArray jsonPageDetail = response.optJSONArray("pageDetail");
                for (int i = 0; i < jsonPageDetail.length(); i++) {
                    DotReadQuestionItemInfo trackItemInfo = new DotReadQuestionItemInfo();
                    trackItemInfo.parseItem(jsonPageDetail.optJSONObject(i));
                    items.add(trackItemInfo);
                    itemCount++;
                }
            }

        }

        /**
         * 题目项的数据
         */
        public class DotReadQuestionItemInfo {

            /**
             * A non-static inner class, so each item needs an enclosing DotReadQuestionInfo, as in
             * parse. trackIndex is the one-based position used to index hotAreaViews.
             */
            public int trackIndex;
            public String audioUrl;

            /**
             * 对应接口的 page
             */
            public int page;

            public int pageIndex;
            /**
             * The four track values are fractions of the container, used as percent margins.
             * Height and width come from subtracting them, so bottom should exceed top and right
             * exceed left.
             */
            public float trackTop;
            public float trackBottom;
            public float trackRight;
            public float trackLeft;
            /**
             * Passed unchanged to the manager's IndexInfo in showItem.
             */
            public double audioStart;
            public double audioEnd;
            public double audioOffset;
            public String translate;


            /**
             * Missing integer keys become 0 and missing strings become "". Missing numeric keys
             * give NaN from optDouble, which stays NaN after the float cast.
             */
            public void parseItem(org.json.JSONObject data) {
                page = data.optInt("page");
                pageIndex = data.optInt("page_index");
                audioUrl = data.optString("mp3_url");
                trackIndex = data.optInt("track_index");
                audioEnd = data.optDouble("audio_end");
                audioStart = data.optDouble("audio_start");
                audioOffset = data.optDouble("audio_offset");
                trackBottom = (float) data.optDouble("track_bottom");
                trackLeft = (float) data.optDouble("track_left");
                trackRight = (float) data.optDouble("track_right");
                trackTop = (float) data.optDouble("track_top");
                translate = data.optString("track_translate");
            }
        }
    }

}
