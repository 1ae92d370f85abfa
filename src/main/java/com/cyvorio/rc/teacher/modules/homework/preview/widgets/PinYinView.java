/*
 * A scrolling view that shows one pinyin entry from a list at a time: the word, an optional audio
 * control, an animated GIF or a text fallback in the main area, and a list below built from the
 * entry's image and sub-items. setPinyinData stores the list and position and passes the entry to
 * setWordInfo, which the left and right labels also go through after moving the index by one. A
 * GIF is taken from a cache file or downloaded on a background thread, and the result is posted to
 * the UI thread and applied only if that entry is still current. Child views are looked up in
 * onFinishInflate, so data must be set after inflation.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.SpellAudioView;
import com.cyvorio.rc.commons.widgets.SpellTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.PreviewPinYinInfo;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PinYinView extends NestedScrollView implements View.OnClickListener {

    private GifImageView gifImage;
    private ImageView gifBackground;
    private SpellAudioView audioView;
    private TextView spellText;
    private SpellTextView contentView;
    private RecyclerView recyclerView;

    private TextView leftTextView, rightTextView;

    private float contentTextSize;

    private Context context;

    /**
     * index is a position in infoList, and navigation reads infoList.get(index) directly;
     * updateNavButtons hides the left label at position 0 and the right label at the last
     * position, so the labels only move within the list.
     */
    private List<PreviewPinYinInfo> infoList;
    private int index;

    /**
     * Called at the end of each setWordInfo call, after the view has been updated, with the field
     * index and the entry now shown.
     */
    public interface OnPinyinChangedListener {
        void onPinyinChanged(int index, PreviewPinYinInfo info);
    }

    private OnPinyinChangedListener changedListener;

    public void setOnPinyinChangedListener(OnPinyinChangedListener listener) {
        this.changedListener = listener;
    }

    public PinYinView(Context context) {
        super(context);
        this.context = context;
    }

    public PinYinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PinYinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups fill the fields that setWordInfo, showGif and showText use, so the layout
        // must contain all of these ids.
        gifImage = findViewById(R.id.word_gif);
        audioView = findViewById(R.id.pinyin_audio);
        spellText = findViewById(R.id.word_spell);
        recyclerView = findViewById(R.id.rv_pinyin_sub_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);

        leftTextView = findViewById(R.id.left_text);
        rightTextView = findViewById(R.id.right_text);
        contentView = findViewById(R.id.word_content);
        gifBackground = findViewById(R.id.word_gif_bg);
        // Read once here in pixels, before any word can change it, so showText can restore it with
        // COMPLEX_UNIT_PX after a long word has switched the view to 30dp.
        contentTextSize = contentView.getTextSize();

        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    /**
     * The entry on screen; download callbacks compare the entry they captured against this by
     * reference to drop results for a word the user has already left.
     */
    private PreviewPinYinInfo currentInfo;

    /**
     * infoList must be non-null and index a valid position, or get throws. Example: a list of 3
     * with index 1 shows the middle entry and both neighbour labels.
     */
    public void setPinyinData(List<PreviewPinYinInfo> infoList, int index) {
        this.infoList = infoList;
        this.index = index;
        currentInfo = this.infoList.get(this.index);
        setWordInfo(currentInfo);
    }


    /**
     * Sets the word and audio, rebuilds the list below, picks GIF or text for the main area, then
     * updates the labels and tells the listener. When called directly, the field index is not
     * changed.
     */
    public void setWordInfo(final PreviewPinYinInfo info) {
        this.currentInfo = info;
        spellText.setText(info.word);
        if (TextUtils.isEmpty(info.audioUrl)) {
            audioView.setVisibility(GONE);
        } else {
            audioView.setVisibility(VISIBLE);
            audioView.setAudio(info.audioUrl, false);
        }

        // The entry itself goes first only when it has an image URL, followed by its sub-items;
        // the adapter picks each row's layout from the item's itemType field.
        List<PreviewPinYinInfo> list = new ArrayList<>();
        if (!TextUtils.isEmpty(currentInfo.imageUrl)) {
            list.add(currentInfo);
        }

        if (currentInfo.subItems != null && currentInfo.subItems.size() >= 0) {
            list.addAll(currentInfo.subItems);
        }

        if (list.size() >= 0) {
            // A new adapter is built for each entry, replacing the previous one.
            QuestionListAdapter mAdapter = new QuestionListAdapter(getContext(), list);
            recyclerView.setAdapter(mAdapter);
        }

        if (!TextUtils.isEmpty(info.gifUrl)) {
            // With no network the text is shown even if a cached GIF exists, because this test
            // comes before the cache check.
            if (!NetworkHelpers.isNetworkAvailable(BaseApp.getApp())) {
                showText();
            } else {
                final String url = info.gifUrl;
                // the gif is cached under the MD5 of its url
                final String path = DirContext.getGifCacheDir().getAbsolutePath() + File.separator + MD5Util.md5(url) + ".gif";
                if (new File(path).exists()) {
                    showGif(path);
                } else {
                    // The download runs off the UI thread; only the runnables posted through
                    // UiThreadHandler touch views.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            HttpHelper.download(url, path, new HttpHelper.ProgressListener() {
                                @Override
                                public void onStart(long total) {
                                }

                                @Override
                                public void onProgress(final long sofar, final long total) {
                                }

                                @Override
                                public void onFinish(boolean success) {
                                    if (success) {
                                        UiThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // info is the entry captured when the download
                                                // started. Example: a download starts for A, the
                                                // user moves to B, then A finishes; info is A but
                                                // currentInfo is B, so nothing changes.
                                                if (info == currentInfo) {
                                                    showGif(path);
                                                }
                                            }
                                        });
                                    } else {
                                        UiThreadHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (info == currentInfo) {
                                                    showText();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    };
                    thread.start();
                }
            }
        } else {
            showText();
        }

        // Labels and listener are updated at once, even while a GIF download is still running.
        updateNavButtons();
        if (changedListener != null) {
            changedListener.onPinyinChanged(index, currentInfo);
        }
    }

    /**
     * Shows the GIF area alone, hiding the background and text, and starts the animation decoded
     * from the cached file at path.
     */
    private void showGif(String path) {
        gifImage.setVisibility(VISIBLE);
        gifBackground.setVisibility(GONE);
        contentView.setVisibility(GONE);
        // If the file cannot be decoded, the word is shown as text instead.
        try {
            GifDrawable drawable = new GifDrawable(path);
            gifImage.setImageDrawable(drawable);
            drawable.start();
        } catch (IOException e) {
            e.printStackTrace();
            showText();
        }
    }

    /**
     * Shows the word as text in the main area, with the GIF and its background hidden.
     */
    private void showText() {
        gifImage.setVisibility(GONE);
        gifBackground.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        contentView.setText(currentInfo.word);
        // Words longer than 8 characters are shrunk to 30dp. Shorter words get the original size
        // back.
        if (currentInfo.word.length() > 8) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        } else {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        }
    }

    private void showNext() {
        // INVISIBLE keeps the layout space while the next entry loads; for an uncached GIF the
        // area stays blank until the download finishes and showGif or showText runs.
        gifImage.setVisibility(INVISIBLE);
        gifBackground.setVisibility(INVISIBLE);
        contentView.setVisibility(INVISIBLE);

        // The index moves before the entry is read so updateNavButtons and the listener see the
        // new position.
        index++;
        currentInfo = infoList.get(index);
        setWordInfo(currentInfo);
    }

    private void showPrevious() {
        gifImage.setVisibility(INVISIBLE);
        gifBackground.setVisibility(INVISIBLE);
        contentView.setVisibility(INVISIBLE);

        index--;
        currentInfo = infoList.get(index);
        setWordInfo(currentInfo);
    }

    /**
     * Example with 3 entries: at 0 only the right label shows, with the word at 1; at 2 only the
     * left label shows, with the word at 1; at 1 both show. A null list or one with fewer than 2
     * entries hides both.
     */
    private void updateNavButtons() {
        if (infoList == null || infoList.size() < 2) {
            leftTextView.setVisibility(GONE);
            rightTextView.setVisibility(GONE);
            return;
        }

        if (index == 0) {
            leftTextView.setVisibility(GONE);
            rightTextView.setVisibility(VISIBLE);

            PreviewPinYinInfo nextInfo = infoList.get(index + 1);
            rightTextView.setText(nextInfo.word);
        } else if (index == infoList.size() - 1) {
            rightTextView.setVisibility(GONE);
            leftTextView.setVisibility(VISIBLE);

            PreviewPinYinInfo preInfo = infoList.get(index - 1);
            leftTextView.setText(preInfo.word);
        } else {
            leftTextView.setVisibility(VISIBLE);
            rightTextView.setVisibility(VISIBLE);

            PreviewPinYinInfo preInfo = infoList.get(index - 1);
            PreviewPinYinInfo nextInfo = infoList.get(index + 1);

            leftTextView.setText(preInfo.word);
            rightTextView.setText(nextInfo.word);
        }
    }

    private void playAudio(String audioUrl) {
        // The player service is looked up by name, and the local file is named by the MD5 of the
        // URL with an .mp3 extension in the music directory.
        PlayerBusService playerBus = (PlayerBusService) BaseApp.getApp().getSystemService("player_bus");
        File file = new File(MusicDir.getMusicDir(), MD5Util.md5(audioUrl) + ".mp3");

        try {
            Song item = new Song(true, audioUrl, file.getAbsolutePath());
            playerBus.play(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The right label moves forward and the left label moves back, both through setWordInfo.
        switch (v.getId()) {
            case R.id.right_text:
                showNext();
                break;
            case R.id.left_text:
                showPrevious();
                break;
            case R.id.word_audio:
                playAudio(currentInfo.audioUrl);
                break;
        }
    }

    /**
     * Binds two row layouts: type 0 loads the item's image with a placeholder, and type 1 shows a
     * numbered tone title, the word and its audio.
     */
    public class QuestionListAdapter extends BaseMultiItemQuickAdapter<PreviewPinYinInfo, BaseViewHolder> {


        private Context mContext;

        /**
         * -1 means not yet measured; the first bound sub-item row records its layout text size in
         * pixels so later rows can reset a recycled view that a long word shrank.
         */
        private float wordTextSize = -1;

        public QuestionListAdapter(Context context, List<PreviewPinYinInfo> data) {
            super(data);
            addItemType(0, R.layout.layout_pinyin_detail_image_item);
            addItemType(1, R.layout.layout_pinyin_detail_sub_question_item);

            mContext = context;
        }

        @Override
        protected void convert(BaseViewHolder helper, PreviewPinYinInfo item) {
            if (item.itemType == 0) {
                ImageView view = helper.getView(R.id.iv_pinyin_pic);
                ImageFetcher.getInstance().loadImage(item.imageUrl, view, R.drawable.default_headphoto_img);
            } else {

                helper.setGone(R.id.detail_title, item.order == 1);

                TextView spell_pin_yin = helper.getView(R.id.tv_title);
                // Example: order 2 with tone "3" gives the title "2. 三声".
                spell_pin_yin.setText(item.order + ". " + toneToChinese(item.tone));

                SpellTextView tv_question = helper.getView(R.id.tv_content);
                tv_question.setText(item.word + "");
                // Long sub-item words are shrunk to 12dp; other words use the original size.
                if (wordTextSize < 0) {
                    wordTextSize = tv_question.getTextSize();
                }
                if (item.word.length() > 8) {
                    tv_question.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                } else {
                    tv_question.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSize);
                }
                SpellAudioView pinyin_audio = helper.getView(R.id.pinyin_audio);
                pinyin_audio.setAudio(item.audioUrl, false);
            }
        }
    }

    /**
     * Maps "1" to "4" to Chinese tone labels; null, empty or any other value gives an empty
     * string.
     */
    private String toneToChinese(String tone) {
        if (TextUtils.isEmpty(tone)) {
            return "";
        }
        switch (tone) {
            case "1":
                return "一声";
            case "2":
                return "二声";
            case "3":
                return "三声";
            case "4":
                return "四声";
        }
        return "";
    }

}
