/*
 * Scrollable card that shows one word from a list: its spell text, an audio button, a key-value
 * detail list, and either an animated GIF or the word's first letter. showWords or the left and
 * right labels pick the word, and setWordInfo redraws every part. updateNavButtons then labels the
 * neighbouring words by their first letters, and the change listener is told the index. GIFs come
 * from a local cache named by the URL's MD5 and are downloaded on a background thread when absent.
 * The result is posted back to the UI thread and dropped if another word is shown by then.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.PreviewNewWordInfo;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewWordView extends ScrollView implements View.OnClickListener {

    private GifImageView gifView;
    private WordPlayView audioPlayView;
    private TextView spellView;
    private AccuracListView detailList;
    private TextView leftView;
    private TextView rightView;
    private TextView contentView;
    private ImageView gifBackground;
    /**
     * Word on screen; the download callbacks compare their URL with its gifUrl to discard stale
     * results.
     */
    private PreviewNewWordInfo wordInfo;
    private List<PreviewNewWordInfo> wordList;
    /**
     * Position of wordInfo in wordList; changed only by showWords, nextWord and previousWord.
     */
    private int wordIndex;
    private OnWordChangedListener changeListener;

    public NewWordView(Context context) {
        super(context);
    }

    public NewWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the child views of the inflated layout and routes the left and right labels to this
     * view's onClick. If loading the typeface fails, the error is printed and the default font
     * stays.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gifView = (GifImageView) findViewById(R.id.word_gif);
        audioPlayView = (WordPlayView) findViewById(R.id.word_audio);
        spellView = (TextView) findViewById(R.id.word_spell);
        detailList = (AccuracListView) findViewById(R.id.word_detail);
        leftView = (TextView) findViewById(R.id.left_text);
        rightView = (TextView) findViewById(R.id.right_text);
        contentView = (TextView) findViewById(R.id.word_content);
        gifBackground = (ImageView) findViewById(R.id.word_gif_bg);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        try {
            contentView.setTypeface(TypefaceUtils.getTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wordList must be non-null and wordIndex within its range, or get throws before anything is
     * drawn.
     */
    public void showWords(List<PreviewNewWordInfo> wordList, int wordIndex) {
        this.wordList = wordList;
        this.wordIndex = wordIndex;
        wordInfo = this.wordList.get(this.wordIndex);
        setWordInfo(wordInfo);
    }

    /**
     * May be called directly with a word that is not in wordList; wordIndex then stays unchanged,
     * and the nav labels and the listener use that stored index.
     */
    public void setWordInfo(PreviewNewWordInfo info) {
        wordInfo = info;
        spellView.setText(info.spell);
        if (TextUtils.isEmpty(info.audioUrl)) {
            audioPlayView.setVisibility(GONE);
        } else {
            audioPlayView.setVisibility(VISIBLE);
            audioPlayView.setAudioUrl(info.audioUrl);
        }
        // When details is null, the list is cleared.
        if (info.details != null) {
            WordDetailAdapter adapter = new WordDetailAdapter(getContext());
            adapter.setItems(info.details);
            detailList.setAdapter(adapter);
        } else {
            detailList.setAdapter(null);
        }


        if (!TextUtils.isEmpty(info.gifUrl)) {
            // Without a network the first letter is shown, even when a cached GIF file already
            // exists.
            if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
                showText();
            } else {
                String url =  info.gifUrl;
                // The cache name is the MD5 of the URL plus .gif in the image directory, so a URL
                // is downloaded again only if its file is missing.
                String path = DirContext.getImageDir().getAbsolutePath() + File.separator + MD5Util.md5(url) + ".gif";
                if (new File(path).exists()) {
                    showGif(path);
                } else {
                    // Each uncached word starts its own thread, and nothing cancels it when the
                    // word changes; that is why the UI callbacks below check the URL again.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            HttpHelper.download(url, path, new HttpHelper.ProgressListener() {
                                @Override
                                public void onStart(long totalLength) {

                                }

                                @Override
                                public void onComplete(boolean success) {
                                    if(success){
                                        UiThreadHandler.postOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The user may have moved to another word during the
                                                // download; only a word whose gifUrl still matches
                                                // gets the result.
                                                if (!url.equals(wordInfo.gifUrl)) {
                                                    return;
                                                }
                                                showGif(path);
                                            }
                                        });
                                    }else{
                                        UiThreadHandler.postOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!url.equals(wordInfo.gifUrl)) {
                                                    return;
                                                }
                                                showText();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onProgress(long curLength, long totalLength) {

                                }
                            });
                        }
                    }.start();
                }
            }

        } else {
            showText();
        }
        // Runs before any download finishes, so the nav labels and the listener never wait on the
        // network.
        updateNavButtons();

        if (changeListener != null) {
            changeListener.onWordChanged(wordIndex, wordInfo);
        }
    }

    /**
     * Hides the letter and shows the GIF with its background; the VdsAgent calls report each
     * visibility change to that SDK.
     */
    private void showGif(String path) {
        gifView.setVisibility(VISIBLE);
        gifBackground.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) contentView, GONE);
        try {
            // On IOException the cached file is removed and the first letter is shown instead.
            GifDrawable drawable = new GifDrawable(path);
            gifView.setImageDrawable(drawable);
            drawable.start();

        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            showText();
        }
    }
    /**
     * Inverse of showGif. It reads wordInfo, so a late callback still shows the current word's
     * letter.
     */
    private void showText() {
        gifView.setVisibility(GONE);
        gifBackground.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) contentView, VISIBLE);
        contentView.setText(wordInfo.firstLetter);
    }

    /**
     * Does no bounds check; it relies on updateNavButtons hiding the right label on the last word.
     */
    private void nextWord() {
        wordIndex = wordIndex + 1;
        wordInfo = wordList.get(wordIndex);
        setWordInfo(wordInfo);
    }

    /**
     * Does no bounds check; it relies on updateNavButtons hiding the left label on the first word.
     */
    private void previousWord() {
        wordIndex = wordIndex - 1;
        wordInfo = wordList.get(wordIndex);
        setWordInfo(wordInfo);
    }

    /**
     * Example with three words: index 0 hides the left label and sets the right one to word 1's
     * letter. Index 2 hides the right label and sets the left one to word 1's letter. Index 1
     * shows both. A null list, or one with fewer than two words, hides both.
     */
    private void updateNavButtons() {
        PreviewNewWordInfo preWord;
        PreviewNewWordInfo nextWord;
        if (wordList == null || wordList.size() < 2) {
            leftView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility((View) leftView, GONE);
            rightView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility((View) rightView, GONE);
            return;
        }
        if (wordIndex == 0) {
            leftView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility((View) leftView, GONE);
            rightView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility((View) rightView, VISIBLE);
            nextWord = wordList.get(wordIndex + 1);
            rightView.setText(nextWord.firstLetter);
        } else if (wordIndex == wordList.size() - 1) {
            rightView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility((View) rightView, GONE);
            leftView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility((View) leftView, VISIBLE);
            preWord = wordList.get(wordIndex - 1);
            leftView.setText(preWord.firstLetter);
        } else {
            leftView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility((View) leftView, VISIBLE);
            rightView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility((View) rightView, VISIBLE);
            preWord = wordList.get(wordIndex - 1);
            nextWord = wordList.get(wordIndex + 1);
            leftView.setText(preWord.firstLetter);
            rightView.setText(nextWord.firstLetter);
        }
    }

    /**
     * Uses the player service directly rather than PlayAudioManager, passing the URL and a file
     * named by the URL's MD5 plus .mp3 in MusicDir. Exceptions are printed and ignored.
     */
    private void playAudio(String url) {
        PlayerBusService playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        File f = new File(MusicDir.getMusicDir(), MD5Util.md5(url) + ".mp3");
        try {
            playerBus.play(new Song(true, url, f.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id to the audio button, the previous word or the next word.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.word_audio:
                playAudio(wordInfo.audioUrl);
                break;
            case R.id.left_text:
                previousWord();
                break;
            case R.id.right_text:
                nextWord();
                break;
        }
    }

    /**
     * Caches a detail row's two text views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView textView;
    }

    class WordDetailAdapter extends SingleTypeAdapter<KeyValuePair> {

        public WordDetailAdapter(Context contetxt) {
            super(contetxt);
        }

        /**
         * Rows are recycled, and each convertView's tag holds its ViewHolder. Each row reads key,
         * a full-width colon, then value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parnt) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(NewWordView.this.getContext(), R.layout.layou_newword_detail_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.detail_title);
                holder.textView = (TextView) convertView.findViewById(R.id.detail_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            KeyValuePair info = getItem(position);
            holder.titleView.setText(info.getKey() + "：");
            holder.textView.setText(info.getValue());
            return convertView;
        }
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and null turns
     * notifications off.
     */
    public void setOnWordChangedListener(OnWordChangedListener listener) {
        changeListener = listener;
    }

    public interface OnWordChangedListener {
        void onWordChanged(int index, PreviewNewWordInfo wordInfo);
    }
}
