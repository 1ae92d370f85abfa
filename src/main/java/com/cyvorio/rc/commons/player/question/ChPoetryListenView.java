/*
 * Plays a poem verse by verse and highlights the verse being heard. bindInfo fills a VerseAdapter
 * from poetryInfo.items and starts item 0. Each playback-ended event (status 7) from the player
 * bus raises currentIndex and calls playVerse for the next item, until the index passes the end of
 * the list; the view then enables titleView and enters the finished state. playState and
 * currentIndex are shared by the tap handler, the status listener, the visibility handling and the
 * adapter, which reads them to pick the highlighted row. The status listener is registered in
 * initViews and removed in release, which runs on detach.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlinePoetryInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

import java.io.File;

/**
 * 古诗听功能
 */
public class ChPoetryListenView extends BaseChPoetryView {

    private TextView indexText;
    private ImageView voiceButton;
    private ImageView backgroundImage;
    private ListView verseList;

    private PlayerBusService playerBus;

    /**
     * Index into poetryInfo.items of the verse being played or to be played next; it goes back to
     * 0 whenever playback stops, fails or runs out of items.
     */
    private int currentIndex = 0;
    /**
     * Values for playState; stateFinished is set only when playVerse is asked for an index at or
     * past the end of the list.
     */
    private final int stateIdle = 0, statePlaying = 1, stateFinished = 2;
    private int playState = stateIdle;

    public ChPoetryListenView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        super(context, style);
        initViews();
        // voiceAnimation is assigned here, after initViews; setVoiceIcon checks it for null and
        // leaves the icon unchanged without it.
        voiceAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.icon_voice_origin_play_anim);
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.layout_question_chpoetry_listen, this);
        indexText = (TextView) findViewById(R.id.question_index);
        voiceButton = (ImageView) findViewById(R.id.question_voice);
        backgroundImage = (ImageView) findViewById(R.id.question_bg);
        verseList = (ListView) findViewById(R.id.question_content);

        playerBus = (PlayerBusService) activity.getSystemService("player_bus");

        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A tap while playing stops and rewinds to the first verse. A tap in any other
                // state, idle or finished, restarts from item 0, which playVerse lets through even
                // when idle.
                if (playState == statePlaying) {
                    try {
                        playerBus.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentIndex = 0;
                    scrollToVerse(currentIndex);
                    playState = stateIdle;
                    setVoiceIcon(false);
                } else {
                    currentIndex = 0;
                    playVerse(currentIndex);
                    setVoiceIcon(true);
                }
            }
        });

        // The listener is added only here, once per instance; release removes it.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public View bindInfo(BaseChPoetryView.ChPoetryInfo poetryInfo) {
        super.bindInfo(poetryInfo);
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }

        VerseAdapter adapter = new VerseAdapter(getContext());
        adapter.setItems(this.poetryInfo.items);
        verseList.setAdapter(adapter);

        indexText.setText("1、听古诗");
        int screenWidth = UIUtils.getWindowWidth(activity);
        // Keeps the background at a 375:246 shape; for example, a 750 px wide window gives 246 *
        // 750 / 375 = 492 px. Multiplying before dividing keeps integer precision.
        int imageHeight = 246 * screenWidth / 375;
        backgroundImage.getLayoutParams().height = imageHeight;
        ImageFetcher.getInstance().loadImage(this.poetryInfo.backgroundImg, backgroundImage, R.drawable.peotry_default_bg);

        // Auto-plays from currentIndex, which is 0 for a fresh view; playVerse accepts index 0
        // even in the idle state.
        playVerse(currentIndex);
        setVoiceIcon(true);
        return this;
    }

    /**
     * Switches the voice button between the running animation and the static selector; start and
     * stop are guarded by isRunning, so repeated calls don't restart or re-stop the animation.
     */
    private void setVoiceIcon(boolean isPlaying) {
        if (isPlaying) {
            if (voiceAnimation != null) {
                voiceButton.setImageDrawable(voiceAnimation);
                if (!voiceAnimation.isRunning()) {
                    voiceAnimation.start();
                }
            }
        } else {
            if (voiceAnimation != null) {
                if (voiceAnimation.isRunning()) {
                    voiceAnimation.stop();
                }
                voiceButton.setImageResource(R.drawable.selector_english_voice_play_origin);
            }
        }
    }

    /**
     * Plays the item at index, or ends the session once index reaches items.size(). The idle guard
     * drops requests for later verses after a stop: a completion event that arrives after the user
     * stopped at item 2 raises currentIndex to 3, but nothing plays, and that early return also
     * skips the scroll.
     */
    private void playVerse(int index) {
        if (index < this.poetryInfo.items.size()) {
            if (playState == stateIdle && index != 0) {
                return;
            }

            String voiceUrl = this.poetryInfo.items.get(index).audio;
            try {
                // The cache path is the MD5 of the audio URL plus ".mp3" inside the music
                // directory, so one URL always maps to one file name.
                File voiceFile = new File(MusicDir.getMusicDir(), MD5Util.md5(voiceUrl) + ".mp3");
                Song song = new Song(true, voiceUrl, voiceFile.getAbsolutePath());
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter highlights the row at currentIndex only while playState holds this
            // value.
            playState = statePlaying;
        } else {
            // Past the last item, every verse has played, so titleView is enabled and currentIndex
            // is rewound for the next tap.
            titleView.setEnabled(true);
            playState = stateFinished;
            currentIndex = 0;
            setVoiceIcon(false);
        }
        // Runs for both branches; after finishing, the refresh leaves no row highlighted because
        // playState is no longer playing.
        scrollToVerse(index);
    }

    private void scrollToVerse(int index) {
        ((VerseAdapter) verseList.getAdapter()).notifyDataSetChanged();
        verseList.smoothScrollToPosition(index);
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        // The parameter playState shadows the field, so the field is reached through
        // ChPoetryListenView.this. Status values other than 7 and -1 are ignored.
        @Override
        public void onStatusChange(Song s, int playState) {
            if (playState == 7) { //播放结束
                currentIndex++;
                playVerse(currentIndex);
            } else if (playState == -1) {
                ToastUtils.showShortToast(getContext(), "播放出错，请重新播放!");
                currentIndex = 0;
                scrollToVerse(currentIndex);
                ChPoetryListenView.this.playState = stateIdle;
                setVoiceIcon(false);
            }
        }
    };

    private AnimationDrawable voiceAnimation;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops audio and unregisters the status listener whenever the view leaves the window.
        release();
    }

    @Override
    public void release() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE resets state here, and it also stops the verse that is playing.
        if (visibility == View.GONE) {
            // playState is set to idle before stop is called, so a completion event that arrives
            // afterwards is dropped by the idle guard in playVerse.
            if (this.playState == statePlaying) {
                currentIndex = 0;
                scrollToVerse(currentIndex);
                this.playState = stateIdle;
                setVoiceIcon(false);
                try {
                    playerBus.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders one TextView per poem item, styled by item.kind, and colours the row at currentIndex
     * while playing.
     */
    class VerseAdapter extends SingleTypeAdapter<OnlinePoetryInfo.PoetryItem> {

        public VerseAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // Row recycling: the ViewHolder kept in the row's tag caches the TextView, so a reused
            // row needs no new lookup.
            if (convertView == null) {
                view = View.inflate(ChPoetryListenView.this.getContext(), R.layout.layout_poetry_listen_item, null);
                holder = new ViewHolder();
                holder.contentText = (TextView) view.findViewById(R.id.content_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            OnlinePoetryInfo.PoetryItem item = getItem(i);
            holder.contentText.setText(item.text);
            // The cast requires content_text's parent in the item layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
            // Each branch sets size, boldness and bottom margin, so a recycled row never keeps
            // another kind's style. Kind 0 is 20sp bold with a 10dp margin, kind 1 is 13sp with
            // 20dp, and any other kind is 20sp with 15dp.
            if (item.kind == 0) {
                holder.contentText.setTextSize(20);
                holder.contentText.getPaint().setFakeBoldText(true);
                params.bottomMargin = UIUtils.dip2px(10f);
            } else if (item.kind == 1) {
                holder.contentText.getPaint().setFakeBoldText(false);
                holder.contentText.setTextSize(13);
                params.bottomMargin = UIUtils.dip2px(20f);
            } else {
                holder.contentText.getPaint().setFakeBoldText(false);
                holder.contentText.setTextSize(20);
                params.bottomMargin = UIUtils.dip2px(15f);
            }

            // Highlights only the current verse and only while playing; in the idle and finished
            // states every row shows the default colour.
            if (ChPoetryListenView.this.currentIndex == i && ChPoetryListenView.this.playState == statePlaying) {
                holder.contentText.setTextColor(ChPoetryListenView.this.getResources().getColor(R.color.color_5ebaff));
            } else {
                holder.contentText.setTextColor(ChPoetryListenView.this.getResources().getColor(R.color.color_4f6171));
            }
            return view;
        }
    }

    class ViewHolder {
        public TextView contentText;
    }
}
