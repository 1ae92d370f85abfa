/*
 * Renders one dot-read page and plays the audio of whichever item is tapped. bindQuestion or
 * setPageData stores the parsed page, prefetches the page mp3 into the audio cache on a background
 * thread, and loads the background image. Only when the image arrives does setData lay out one
 * HotAreaQuestionView per item, placed by that item's track fractions. A hot area calls
 * setCurrentItem, which fetches or reuses the item's cached audio. Then, on the UI thread, it
 * shows an optional translation bubble and starts the item's segment on the shared
 * PlayAudioManager. Bus events remove the bubble on completion and start continuous play from a
 * given item.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets.listentext;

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
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.DotReadPageInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.event.FinishContinueEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.event.PlayAudioCompletedEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.event.PlayAudioEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.event.PlayContinueEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.utils.DirContext;
import com.cyvorio.rc.teacher.modules.homework.preview.utils.PlayAudioManager;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.percent.PercentLayoutHelper;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.percent.PercentRelativeLayout;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenTextQuestionView extends RelativeLayout {
    private BaseUIFragment fragment;

    private ImageView backgroundImage;
    private TextView progressView;
    private PercentRelativeLayout dotReadLayout;
    private TextView translateView;

    /**
     * Set by setPageData; setData reads its items, and refreshTranslation reads its item count.
     */
    private DotReadPageInfo pageInfo;
    /**
     * Null until a hot area calls setCurrentItem; refreshTranslation dereferences it, so it may
     * only run after a selection.
     */
    private DotReadPageInfo.DotReadPageItemInfo currentItem;
    /**
     * Obtained from PlayAudioManager.getInstance in both constructors, the same call the hot-area
     * views use.
     */
    private PlayAudioManager audioManager;

    private int pageIndex; //页码

    /**
     * translateView is not part of the inflated layout; refreshTranslation creates it on demand.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_listen_text, this);
        backgroundImage = (ImageView) findViewById(R.id.iv_dot_read_bg);
        dotReadLayout = (PercentRelativeLayout) findViewById(R.id.prl_dot_read);
        progressView = (TextView) findViewById(R.id.tv_progress);
    }

    /**
     * Line breaks are stripped before parsing. If parsing throws, the exception is only printed,
     * and setPageData still runs with whatever pageInfo holds. Page 0 with count 0 hides the
     * progress label.
     */
    public void bindQuestion(OnlineHomeworkDetail.Question question, BaseUIFragment fragment) {
        DotReadPageInfo pageInfo = new DotReadPageInfo();
        try {
            pageInfo.parse(new JSONObject(question.question.replace("\n", "").replace("\r", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPageData(pageInfo, fragment, 0, 0);
        // This resets audioManager.isSongLoaded after binding. e is a field of the shared manager, so the
        // reset also affects other views that use it.
        audioManager.isSongLoaded = false;
    }

    public void setPageData(DotReadPageInfo pageInfo, BaseUIFragment fragment, int pageIndex, int perPageIndexCount) {
        // A nonzero count shows a one-based position: pageIndex 2 with count 5 reads "3/5".
        if (perPageIndexCount == 0) {
            progressView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(progressView, View.GONE);
        } else
            progressView.setText((pageIndex + 1) + "/" + perPageIndexCount);

        this.fragment = fragment;
        this.pageInfo = pageInfo;
        this.pageIndex = pageIndex;
        // The background load calls setData on success, so the hot areas exist only after the
        // image has loaded.
        loadBackground(backgroundImage, this.pageInfo.pageUrl);
        downloadAudio(this.pageInfo.mp3Url);
    }

    /**
     * Absolute path of the selected item's cached audio, handed to the manager in
     * refreshTranslation.
     */
    private String audioPath;
    private void downloadAudio(final String url) {
        if(TextUtils.isEmpty(url))
            return;
        // On a cache hit nothing is done; the page audio is only prefetched, never played from
        // here.
        final File cacheFile = DirContext.getAudioFile(url);
        if (!cacheFile.exists()) {
            final File tempFile = DirContext.getTempAudioFile(url);
            // Any leftover temp file is removed so the download starts from an empty file.
            if (tempFile.exists()) tempFile.delete();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    boolean ret = HttpHelper.download(url, tempFile.getAbsolutePath(), null);
                    if (ret) {
                        // Downloads are written under the temp name and renamed only on success,
                        // so the exists() check treats a file under the cache name as complete.
                        tempFile.renameTo(cacheFile);
                        // This only fetches the page-level audio into the cache. It leaves
                        // audioPath to the item selection.
                        DirContext.deleteTempFiles(url);
                    } else {
                        // pageAudio is true here, so the retry goes back through downloadAudio
                        // rather than loadAudio.
                        showAudioLoadError(url, "加载音频资源失败[2]", true);
                    }
                }
            }.start();
        }
    }

    /**
     * An empty URL shows an error in the fragment's empty view. A null bitmap shows a retry that
     * calls this method again with the same view and URL.
     */
    private void loadBackground(final ImageView imageView, final String url) {
        if (TextUtils.isEmpty(url)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.getEmptyView().showEmpty("", "加载资源失败[图片不存在]");
                }
            });
            return;
        }
        ImageFetcher.getInstance().loadImage(url, (String) null, new ImageLoaderListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {

            }

            @Override
            public void onLoadComplete(String s, Bitmap bitmap, Object o) {
                if (null != bitmap) {
                    try {
                        imageView.setImageBitmap(bitmap);
                        // Hot areas are built here, after the bitmap is set; any exception from
                        // setData is printed and leaves the page without them.
                        setData(pageInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fragment.getEmptyView().showEmpty("", "加载图片资源失败，点击重试");
                            fragment.getEmptyView().setOnClickListener(new OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View view) {
                                    VdsAgent.onClick(this, view);
                                    loadBackground(imageView, url);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * removeAllViews also drops any translation bubble and the previous hot areas. Each new area
     * receives the track fractions, for example trackLeft 0.1 and trackRight 0.4 give info.a 0.3,
     * while trackTop 0.2 and trackBottom 0.35 give info.b 0.15.
     */
    private void setData(DotReadPageInfo pageInfo) {
        dotReadLayout.removeAllViews();
        for (int i = 0; i < pageInfo.pageItems.size(); i++) {
            DotReadPageInfo.DotReadPageItemInfo itemInfo = pageInfo.pageItems.get(i);
            HotAreaQuestionView questionView = new HotAreaQuestionView(getContext(), this);
            questionView.setItemInfo(itemInfo, this.pageInfo.pageItems.size(), pageIndex);

            PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
            info.c = itemInfo.trackLeft;
            info.d = itemInfo.trackTop;
            info.b = itemInfo.trackBottom - itemInfo.trackTop;
            info.a = itemInfo.trackRight - itemInfo.trackLeft;
            lp.a = info;

            questionView.setLayoutParams(lp);
            dotReadLayout.addView(questionView);
        }
    }

    /**
     * Called by a hot area's tap when nothing is playing; the item stays current for
     * refreshTranslation.
     */
    public void setCurrentItem(DotReadPageInfo.DotReadPageItemInfo itemInfo) {
        this.currentItem = itemInfo;
        loadAudio(this.currentItem.mp3Url);
    }

    private void loadAudio(final String audioPath) {
        // An item without audio shows a toast, and nothing is played or highlighted back.
        if (TextUtils.isEmpty(audioPath)) {
            ToastUtil.showToast(getContext(), "加载资源失败[音频不存在]!");
            return;
        }
        final File cacheFile = DirContext.getAudioFile(audioPath);
        if (!cacheFile.exists()) {
            final File tempFile = DirContext.getTempAudioFile(audioPath);
            if (tempFile.exists()) tempFile.delete();
            // The loading view covers the page with a transparent background while the item audio
            // downloads.
            fragment.getLoadingView().setBackgroundColor(0);
            fragment.getLoadingView().showLoading("加载资源中");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    HttpHelper.download(audioPath, tempFile.getAbsolutePath(), new HttpHelper.ProgressListener() {
                        @Override
                        public void a(long progress) {

                        }

                        @Override
                        public void a(long current, long total) {
                            if (fragment.isInited())
                                return;
                        }

                        @Override
                        public void onComplete(boolean ret) {
                            if (ret) {
                                tempFile.renameTo(cacheFile);
                                ListenTextQuestionView.this.audioPath = cacheFile.getAbsolutePath();
                                if (ListenTextQuestionView.this.audioPath != null)
                                    UiThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment's content is shown again before
                                            // refreshTranslation starts playback.
                                            fragment.showContent();
                                            refreshTranslation();
                                        }
                                    });
                                else
                                    showAudioLoadError(audioPath, "加载音频资源失败[1]", false);
                                // Temp files for this URL are cleared only after a successful
                                // rename.
                                DirContext.deleteTempFiles(audioPath);
                            } else {
                                // pageAudio is false, so the retry reloads this same item audio
                                // through loadAudio.
                                showAudioLoadError(audioPath, "加载音频资源失败[2]", false);
                            }
                        }
                    });
                }
            }.start();
        } else {
            // Cache hit: there is no loading view, and playback starts from the posted
            // refreshTranslation.
            this.audioPath = cacheFile.getAbsolutePath();
            if (this.audioPath != null)
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTranslation();
                    }
                });
            else
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getContext(), "加载音频资源失败[3]");
                    }
                });
        }
    }

    /**
     * Called from download threads, so the UI work is posted. pageAudio chooses which loader the
     * retry repeats.
     */
    private void showAudioLoadError(final String audioPath, final String errorMsg, final boolean pageAudio) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error view offers a retry that loads this same audio again.
                fragment.getEmptyView().showEmpty("", errorMsg + ",点击重试");
                fragment.getEmptyView().setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (pageAudio) {
                            downloadAudio(audioPath);
                        } else {
                            loadAudio(audioPath);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the previous bubble first, so at most one translation shows at a time. Playback at the
     * end starts whether or not this item has a translation.
     */
    private void refreshTranslation() {
        dotReadLayout.removeView(translateView);

        if (!currentItem.trackTranslate.isEmpty()) {
            translateView = new TextView(getContext());
            translateView.setTextColor(getResources().getColor(R.color.white));
            translateView.setTextSize(UIUtils.dip2px(6.0f));
            translateView.setBackgroundResource(R.drawable.bg_translate);
            translateView.setGravity(Gravity.LEFT);
            translateView.setPadding(UIUtils.dip2px(5.0f), UIUtils.dip2px(5.0f),
                    UIUtils.dip2px(5.0f), UIUtils.dip2px(5.0f));

            translateView.setText(currentItem.trackTranslate);
            PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();
            info.c = currentItem.trackLeft;
            // Items in the lower half get a bubble anchored to the bottom and placed just above
            // the item: trackTop 0.7 gives info.f 0.3. Other items get a bubble that starts at the
            // item's trackBottom.
            if (currentItem.trackTop > 0.5) {
                lp.addRule(ALIGN_PARENT_BOTTOM);
                info.f = 1.0f - currentItem.trackTop;
            } else {
                info.d = currentItem.trackBottom;
            }
            info.a = currentItem.trackRight - currentItem.trackLeft;
            lp.a = info;

            translateView.setLayoutParams(lp);
            dotReadLayout.addView(translateView);
        }

        //播放
        audioManager.setAudioUrl(audioPath);
        // The item's audioStart, audioEnd and audioOffset select its segment of the file, together
        // with the page's item count, this page and the item's trackIndex.
        audioManager.play(new PlayAudioManager.IndexInfo(pageInfo.pageItems.size(), pageIndex, currentItem.trackIndex, currentItem.audioStart,currentItem.audioEnd,currentItem.audioOffset));
    }

    @Subscribe
    public void playAudioCompletedEvent(PlayAudioCompletedEvent event){
        // The bubble is removed only for completions on this page, and not while audioManager.suppressCompleted is
        // set.
        if (audioManager.suppressCompleted)
            return;
        // Completions from other pages are ignored, so only this page's bubble is removed.
        if (pageIndex != event.indexInfo.index)
            return;
        dotReadLayout.removeView(translateView);
    }

    @Subscribe
    public void playContinueEvent(PlayContinueEvent event) {
        // segment selects the page. With items, the PlayAudioEvent reaches the hot area whose
        // trackIndex equals event.index, and that area simulates a tap. An empty page shows a
        // toast and posts FinishContinueEvent to end continuous play.
        if (pageIndex == event.segment) {
            if (pageInfo.pageItems.size() > 0) {
                playAudio(event.index);
            } else {
                ToastUtil.showToast(getContext(), "本页没有可点读内容，请选择其它页");
                EventBus.getDefault().post(new FinishContinueEvent());
            }
        }
    }

    /**
     * Playback is started only indirectly, by broadcasting to the hot areas; this view never calls
     * the tap path itself.
     */
    private void playAudio(int indexOfPage) {
        EventBus.getDefault().post(new PlayAudioEvent(pageIndex, indexOfPage));
    }

    /**
     * This stops the shared manager via audioManager.stopPlayback() and unregisters this view from the bus.
     * Hot-area views unregister on their own when they are detached.
     */
    public void release() {
        audioManager.stopPlayback();
        EventBus.getDefault().unregister(this);
    }

    public ListenTextQuestionView(Context context) {
        super(context);
        // Views are inflated before audioManager is fetched and before registration, so bus events
        // never reach a view without its children.
        initViews();
        audioManager = PlayAudioManager.getInstance(context);
        EventBus.getDefault().register(this);
    }

    public ListenTextQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        audioManager = PlayAudioManager.getInstance(context);
        EventBus.getDefault().register(this);
    }
}
