/*
 * Shows one word from a list of voice questions. setWordInfo parses the question text into the
 * shared wordInfo and fills the spelling, audio button and detail list. It then shows either an
 * animated GIF or a text fallback, refreshes the left and right neighbour hints and notifies the
 * listener. The child views are bound in onFinishInflate, so every other method assumes inflation
 * has finished. Clicking a hint moves currentIndex and runs setWordInfo again for that question,
 * and setQuestionResult later recolours the spelling by evaluation score.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;
import com.cyvorio.rc.commons.player.question.VoiceQuestionView.VoiceQuestionInfo;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;
import com.cyvorio.rc.commons.xutils.VowelUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 识词View
 */
public class NewWordView extends ScrollView implements View.OnClickListener {

    /**
     * 动画
     */
    private GifImageView gifView;
    /**
     * 音标
     */
    private WordPlayView audioView;
    /**
     * 识词内容
     */
    private TextView spellView;
    /**
     * 拼读详情
     */
    private AccuracListView detailList;

    /**
     * 左侧单词提示
     */
    private TextView leftView;

    /**
     * 右侧单词提示
     */
    private TextView rightView;

    /**
     * 降级时显示的文本
     */
    private TextView contentView;

    /**
     * Shown and hidden together with gifView, and hidden whenever the text fallback is used.
     */
    private ImageView gifBackground;

    /**
     * Question currently shown; set by setWordInfo and reassigned by the navigation methods.
     */
    private VoiceQuestionInfo currentQuestion;

    /**
     * Words stepped through with the left and right hints; currentIndex points into this list.
     */
    private List<VoiceQuestionInfo> questionList;
    /**
     * 当前索引
     */
    private int currentIndex;

    /**
     * One instance reused for every word. setWordInfo refills it, and the download callbacks
     * compare their URL against it to notice a word change.
     */
    private PreviewNewWordInfo wordInfo = new PreviewNewWordInfo();

    private OnWordChangedListener wordChangedListener;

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
     * Binds the child views by id from the inflated layout. The layout must contain all eight ids,
     * because click listeners are set right after binding and a missing view would throw. A
     * failure to load the typeface is only logged, and the fallback text then keeps its default
     * font.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gifView = (GifImageView) findViewById(R.id.word_gif);
        audioView = (WordPlayView) findViewById(R.id.word_audio);
        spellView = (TextView) findViewById(R.id.word_spell);
        detailList = (AccuracListView) findViewById(R.id.word_detail);
        leftView = (TextView) findViewById(R.id.left_text);
        rightView = (TextView) findViewById(R.id.right_text);
        contentView = (TextView) findViewById(R.id.word_content);
        gifBackground = (ImageView) findViewById(R.id.word_gif_bg);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        audioView.setOnClickListener(this);

        try {
            contentView.setTypeface(TypefaceUtils.getPrimaryTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the spelling's base text colour; setWordInfo calls it each time a word is shown.
     */
    public void setSpellDefaultColor() {
        spellView.setTextColor(Color.parseColor("#4f6372"));
    }

    /**
     * Colours the spelling from an evaluation result. The first initial.length() characters take
     * the colour of the overall score, then each phone score colours its own stretch. It reads the
     * wordInfo of the word currently shown, so call it after setWordInfo for the same word.
     * initial must be no longer than spell, or setSpan throws.
     */
    public void setQuestionResult(VoxResult voxResult) {
        SpannableString spString = new SpannableString(wordInfo.spell);
        String initial = wordInfo.initial;

        ForegroundColorSpan scoreColorSpan = new ForegroundColorSpan(ScoreUtils.getScoreColor(voxResult.overall));

        spString.setSpan(scoreColorSpan, 0, initial.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (voxResult.phoneScores != null) {
            String toValue = VowelUtils.getInstance().convert(wordInfo.spell);
            // Each phone score colours the first occurrence of its key after the previously
            // coloured one, and keys that are not found are skipped. Those positions are applied
            // to the spelling, so both strings must line up character for character.
            int searchFrom = 0;
            for (int k = 0; k < voxResult.phoneScores.size(); k++) {
                KeyValuePair keyValuePair = voxResult.phoneScores.get(k);
                String key = keyValuePair.getKey();
                // The score arrives as a string; a non-numeric value throws NumberFormatException
                // and aborts the colouring before setText runs.
                int score = Integer.parseInt(keyValuePair.getValue());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ScoreUtils.getScoreColor(score)); // 评测分数

                // Example: if toValue is "abab" and the keys are "b" then "a", "b" is found at 1
                // and searchFrom becomes 2, so "a" is then found at 2 rather than 0.
                int start = toValue.indexOf(key, searchFrom);
                if (start >= 0) {
                    spString.setSpan(colorSpan, start, start + key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    searchFrom = start + key.length();
                }
            }
        }

        spellView.setText(spString);
    }

    /**
     * Shows the given question as the current word. wordInfo is one object reused for every word,
     * so the listener receives the same instance each time and must copy any values it wants to
     * keep.
     */
    public void setWordInfo(VoiceQuestionInfo voiceQuestionInfo) {
        this.currentQuestion = voiceQuestionInfo;

        wordInfo.parseJson(this.currentQuestion.questionText);
        spellView.setText(wordInfo.spell);
        setSpellDefaultColor();
        // Without an audio URL the play button is hidden, so onClick cannot reach playAudio for
        // this word.
        if (TextUtils.isEmpty(wordInfo.audioUrl)) {
            audioView.setVisibility(GONE);
        } else {
            audioView.setVisibility(VISIBLE);
            audioView.setAudioUrl(wordInfo.audioUrl);
        }

        // When wordDetails is null, the list is cleared.
        if (wordInfo.word_desails != null) {
            WordDetailAdapter detailAdapter = new WordDetailAdapter(getContext());
            detailAdapter.setItems(wordInfo.word_desails);
            detailList.setAdapter(detailAdapter);
        } else {
            detailList.setAdapter(null);
        }

        // With no GIF URL, or with no network, the initial is shown as text. Offline the text is
        // shown even if a cached file exists, because the network check comes before the cache
        // check.
        if (!TextUtils.isEmpty(wordInfo.gifUrl)) {
            if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
                showText();
            } else {
                final String gifUrl = wordInfo.gifUrl;
                // The cache file is named by the MD5 of the URL inside the temp directory, so the
                // same URL maps to the same file and a later visit to the word skips the download.
                final String gifPath = DirContext.getTmpDir().getAbsolutePath() + File.separator + MD5Util.md5(gifUrl) + ".gif";
                if (new File(gifPath).exists()) {
                    showGif(gifPath);
                } else {
                    // Downloads off the UI thread; the views are only touched from runnables
                    // posted back to the UI thread.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();

                            HttpHelper.download(gifUrl, gifPath, new HttpHelper.ProgressListener() {
                                @Override
                                public void onAdvance(long doneBytes) {

                                }

                                @Override
                                public void onProgress(long doneBytes, long totalBytes) {

                                }

                                @Override
                                public void onComplete(boolean isSuccessed) {
                                    if (isSuccessed) {
                                        UiThreadHandler.postOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The user may have moved to another word while the
                                                // download ran. If the shown word's GIF URL has
                                                // changed, this result belongs to an older word and
                                                // is dropped.
                                                if (!gifUrl.equals(wordInfo.gifUrl)) {
                                                    return;
                                                }
                                                showGif(gifPath);
                                            }
                                        });
                                    } else {
                                        UiThreadHandler.postOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same check for a stale result; a failed download
                                                // for the current word falls back to text.
                                                if (!gifUrl.equals(wordInfo.gifUrl)) {
                                                    return;
                                                }
                                                showText();
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }.start();
                }
            }
        } else {
            showText();
        }
        // The hints and the listener are updated right away, while a GIF download may still be
        // running.
        updateNavigation();

        if (wordChangedListener != null) {
            wordChangedListener.onWordChanged(currentIndex, wordInfo);
        }
    }

    /**
     * Switches to the animated view and plays the GIF from the file at path. An IOException while
     * reading the file falls back to showText.
     */
    private void showGif(String path) {
        gifView.setVisibility(VISIBLE);
        gifBackground.setVisibility(VISIBLE);
        contentView.setVisibility(GONE);
        try {
            GifDrawable gifDrawable = new GifDrawable(path);
            gifDrawable.setCornerRadius(UIUtils.dip2px(23.0F));
            gifView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
            showText();
        }
    }

    /**
     * Fallback when there is no GIF: hides both GIF views and shows the word's initial in
     * contentView.
     */
    private void showText() {
        gifView.setVisibility(GONE);
        gifBackground.setVisibility(GONE);
        contentView.setVisibility(VISIBLE);
        contentView.setText(wordInfo.initial);
    }

    /**
     * 下一个单词
     */
    private void nextWord() {
        // Reached only from the right hint, which updateNavigation hides on the last word, so the
        // new index stays inside questionList.
        currentIndex++;
        currentQuestion = questionList.get(currentIndex);
        setWordInfo(currentQuestion);

    }

    /**
     * 上一个单词
     */
    private void previousWord() {
        // Reached only from the left hint, which is hidden on the first word, so the index never
        // drops below 0.
        currentIndex--;
        currentQuestion = questionList.get(currentIndex);
        setWordInfo(currentQuestion);
    }

    /**
     * Hides both hints when the list is null or has fewer than two items. On the first word only
     * the right hint shows, on the last word only the left, and both show in between. Each
     * neighbour is parsed into its own PreviewNewWordInfo so the shared wordInfo is not
     * overwritten. Example: with three words and currentIndex 2, only the left hint shows,
     * carrying the initial of word 1.
     */
    private void updateNavigation() {
        if (questionList == null || questionList.size() < 2) {
            leftView.setVisibility(GONE);
            rightView.setVisibility(GONE);
            return;
        }

        if (currentIndex == 0) {
            //第一个
            leftView.setVisibility(GONE);
            rightView.setVisibility(VISIBLE);
            VoiceQuestionInfo questionInfo = questionList.get(currentIndex + 1);
            PreviewNewWordInfo previewWordInfo = new PreviewNewWordInfo();
            previewWordInfo.parseJson(questionInfo.questionText);
            rightView.setText(previewWordInfo.initial);
        } else if (currentIndex == questionList.size() - 1) {
            //最后一个
            rightView.setVisibility(GONE);
            leftView.setVisibility(VISIBLE);
            VoiceQuestionInfo questionInfo = questionList.get(currentIndex - 1);
            PreviewNewWordInfo previewWordInfo = new PreviewNewWordInfo();
            previewWordInfo.parseJson(questionInfo.questionText);
            leftView.setText(previewWordInfo.initial);
        } else {
            //中间
            leftView.setVisibility(VISIBLE);
            rightView.setVisibility(VISIBLE);

            VoiceQuestionInfo questionInfo = questionList.get(currentIndex + 1);
            PreviewNewWordInfo previewWordInfo = new PreviewNewWordInfo();
            previewWordInfo.parseJson(questionInfo.questionText);
            rightView.setText(previewWordInfo.initial);

            questionInfo = questionList.get(currentIndex - 1);
            previewWordInfo = new PreviewNewWordInfo();
            previewWordInfo.parseJson(questionInfo.questionText);
            leftView.setText(previewWordInfo.initial);
        }
    }

    /**
     * Cached references to a detail row's two text views, stored as the row's tag so that recycled
     * rows skip findViewById.
     */
    class ViewHolder {
        public TextView title;
        public TextView text;
    }

    /**
     * Adapter for the word detail list. Each KeyValuePair becomes one row, with the key plus a
     * full-width colon as the title and the value as the text.
     */
    class WordDetailAdapter extends SingleTypeAdapter<KeyValuePair> {

        public WordDetailAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;

            // A recycled row already carries its holder as its tag, so only new rows are inflated
            // and bound.
            if (convertView == null) {
                view = View.inflate(NewWordView.this.getContext(), R.layout.layou_newword_detail_item, null);
                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.detail_title);
                holder.text = (TextView) view.findViewById(R.id.detail_text);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            KeyValuePair keyValuePair = getItem(position);
            holder.title.setText(keyValuePair.getKey() + "：");
            holder.text.setText(keyValuePair.getValue());
            return view;
        }
    }

    /**
     * Plays url through the player bus service and passes a local MP3 path in the music directory,
     * named by the MD5 of the URL so the same URL always maps to the same file. Any exception is
     * only logged, including the NullPointerException thrown if the service lookup returns null.
     */
    private void playAudio(String url) {
        PlayerBusService service = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        final File file = new File(MusicDir.getMusicDir(), MD5Util.md5(url) + ".mp3");
        try {
            service.play(new Song(true, url, file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Dispatch by view id: the hints step to the neighbouring word, and the audio view plays
        // the current word's audio again.
        if (v.getId() == R.id.left_text) {
            previousWord();
        } else if (v.getId() == R.id.right_text) {
            nextWord();
        } else if (v.getId() == R.id.word_audio) {
            playAudio(wordInfo.audioUrl);
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null turns notification
     * off.
     */
    public void setOnWordChangedListener(OnWordChangedListener listener) {
        this.wordChangedListener = listener;
    }

    /**
     * Called at the end of every setWordInfo with the current index and the shared wordInfo
     * instance.
     */
    public interface OnWordChangedListener {
        void onWordChanged(int index, PreviewNewWordInfo wordInfo);
    }
}
