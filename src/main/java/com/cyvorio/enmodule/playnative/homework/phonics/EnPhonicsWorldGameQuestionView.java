/*
 * Presents a phonics word-game question as a grid of choice cards, plays a guide clip and then the
 * question audio, and lets the child tap cards. A tap flips the card. If its code is contained in
 * the right answer, the code is appended to a builder and the card stays flipped and highlighted;
 * otherwise it flips back. Once the collected codes equal the right answer, in stored or reversed
 * order, the next-button listener is enabled. Audio goes through a shared player service. Its
 * status listener records the state, chains the guide clip to the question audio and drives the
 * play-button animation. getView must run before any audio call, and release() pauses playback and
 * unregisters the status listener.
 */
package com.cyvorio.enmodule.playnative.homework.phonics;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.ScreenUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.List;

@Scene("EnPhonicsWorldGameQuestionView")
public class EnPhonicsWorldGameQuestionView extends LinearLayout implements View.OnClickListener, IQuestionView<EnQuestionInfo> {

    /**
     * Told (-1, 0, true) at the start of getView.
     */
    private IQuestionView.IndexChangeListener mIndexChangeListener;
    private AnimationDrawable mAnimationDrawable;

    private EnQuestionInfo questionInfo;
    private Context mContext;

    private List<EnQuestionInfo.PhonicsChoiceInfo> mPhonicsChoiceInfo;

    private EnQuestionInfo.PhonicsInfo mPhonicsInfo;
    private ImageView mIvVoicePlay;
    private GridView choiceGV;
    private String mRightAnswer;

    private OnNextBtnEnableChangeListener onNextBtnEnableChangeListener;

    private PlayerBusService mPlayBusService;
    private boolean isPlayVoiceGuide;
    /**
     * Last status reported by the player: 4 while playing, reset to 0 on pause.
     */
    private int playVoiceState;

    /**
     * Codes of correctly tapped cards, appended in tap order.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Cell size set by setGridViewUI and applied by the adapter to each new card.
     */
    private int itemWidth, itemHeitht;
    /**
     * Set just before a right or wrong feedback sound. It makes the next updatePlayStatus call
     * return early once, so that call leaves the play button alone.
     */
    private boolean isAnsweredAudio;

    public EnPhonicsWorldGameQuestionView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void addKeyBoard(View keyboard) {

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public View getView(EnQuestionInfo questionInfo) {
        if (this.mIndexChangeListener != null) {
            this.mIndexChangeListener.onIndexChanged(-1, 0, true);
        }
        mAnimationDrawable = (AnimationDrawable) mContext.getResources()
                .getDrawable(R.drawable.phonics_voice_play_anim);
        // The player service is looked up by name. Its status listener is registered here and
        // removed in release().
        mPlayBusService = (PlayerBusService) BaseApp.getAppContext()
                .getSystemService("player_bus");
        mPlayBusService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        // Inflates into this view as the root, so rootView is this layout itself.
        View rootView = View.inflate(mContext, R.layout.layout_question_en_phonics_word_games, this);
        mIvVoicePlay = rootView.findViewById(R.id.btn_phonics_play_question);
        choiceGV = rootView.findViewById(R.id.gridview);
        playVoiceState = 0;

        mRightAnswer = questionInfo.rightAnswer;
        mPhonicsInfo = questionInfo.phonicsInfo;
        mPhonicsChoiceInfo = questionInfo.choiceList;

        mIvVoicePlay.setOnClickListener(this);

        this.questionInfo = questionInfo;

        // With a null or empty choice list there is no grid and no audio, but the next button is
        // still disabled below.
        if (mPhonicsChoiceInfo != null && !mPhonicsChoiceInfo.isEmpty()) {
            setGridViewUI(mPhonicsChoiceInfo.size());
            ChoiceAdapter choiceAdapter = new ChoiceAdapter(mContext);
            choiceAdapter.addItems(mPhonicsChoiceInfo);
            choiceGV.setAdapter(choiceAdapter);
            // phonicsInfo is dereferenced here without a check, so a non-empty choice list
            // requires it to be present.
            isPlayVoiceGuide = mPhonicsInfo.hasItemList;
            // 播放引导语音
            String voiceGuideUrl = null;
            // Only 2, 3 or 4 choices have a guide clip; any other count leaves the URL null, so the
            // question audio plays directly.
            switch (mPhonicsChoiceInfo.size()) {
                case 2:
                    voiceGuideUrl = "https://audio.example/ss/enAudio/phonics_two_selection_one_guide_audio.mp3";
                    break;
                case 3:
                    voiceGuideUrl = "https://audio.example/ss/enAudio/phonics_three_selection_one_guide_audio.mp3";
                    break;
                case 4:
                    voiceGuideUrl = "https://audio.example/ss/enAudio/phonics_four_selection_two_guide_audio.mp3";
                    break;
            }
            if (voiceGuideUrl == null) {
                isPlayVoiceGuide = false;
            }
            // Example: 3 choices with hasItemList true play the guide clip first. When it stops
            // (status 7), the status listener plays the question audio and clears the flag. With
            // hasItemList false, the question audio plays directly.
            final String tempVoiceUrl = !isPlayVoiceGuide ? mPhonicsInfo.audioUrl : voiceGuideUrl;
            // Starts audio 500 ms after the layout is built.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVoice(tempVoiceUrl);
                }
            }, 500);
        }
        // The next button stays disabled until the full answer is assembled. The listener must be
        // set before getView for this to take effect.
        if (onNextBtnEnableChangeListener != null) {
            onNextBtnEnableChangeListener.onNextBtnEnableChanged(false);
        }
        return rootView;
    }

    /**
     * Example for more than 3 choices: if dip2px(36) is 108, dip2px(15) is 45 and the screen is
     * 1080 px wide, the grid is 972 px wide and each item is (972 - 45) / 2 = 463 px wide. Its
     * height is 463 * 112 / 162 = 320 px. With 2 choices each item is 235 dp wide, and with 3
     * choices 162 dp, in a single column.
     */
    private void setGridViewUI(int size) {
        choiceGV.setNumColumns(size > 3 ? 2 : 1);
        if (size > 3) {
            choiceGV.setNumColumns(2);
            int wSpace = ScreenUtils.getScreenWidth(mContext) - UIUtils.dip2px(18 * 2);
            choiceGV.getLayoutParams().width = wSpace;
            choiceGV.setVerticalSpacing(UIUtils.dip2px(15));
            choiceGV.setHorizontalSpacing(UIUtils.dip2px(15));
            itemWidth = (wSpace - UIUtils.dip2px(15)) / 2;
        } else {
            choiceGV.setNumColumns(1);
            itemWidth = UIUtils.dip2px(size == 2 ? 235 : 162);
            choiceGV.setVerticalSpacing(UIUtils.dip2px(10));
        }
        itemHeitht = itemWidth * 112 / 162;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    public void clearAnswer() {

    }

    @Override
    public void onKeyDown(String key, boolean result) {

    }

    /**
     * Returns the expected answer from the question, not the cards that were tapped.
     */
    @Override
    public String getAnswer() {
        if (this.questionInfo != null) {
            return this.questionInfo.rightAnswer;
        }
        return null;
    }

    /**
     * If isAnsweredAudio is still set, the first updatePlayStatus call only clears it. pauseVoice
     * then restores the idle button.
     */
    @Override
    public void release() {
        updatePlayStatus(false);
        if (mPlayBusService != null) {
            pauseVoice();
            mPlayBusService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        }
    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener changeListener) {
        this.mIndexChangeListener = changeListener;
    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener listener) {

    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Ignored until getView has stored phonicsInfo.
        if (view.getId() == R.id.btn_phonics_play_question && mPhonicsInfo != null) {
            onPlayOriginClick();
        }
    }

    private void onPlayOriginClick() {
        // 4: playing
        if (4 == playVoiceState) {
            pauseVoice();
        } else {
            playVoice(mPhonicsInfo.audioUrl);
        }
    }

    /**
     * A null or empty URL is ignored. A cached file is played from its local path, and anything
     * else is played as a stream. Exceptions from the player are printed, not rethrown. Requires
     * mPlayBusService, which getView sets.
     */
    public void playVoice(String url) {
        if (!TextUtils.isEmpty(url)) {
            Song mp3Song;
            if (EnAudioDownloadHelper.getInstance().isAudioCached(url)) {
                LogUtil.d("StatusCode", "AudioExist in local file");
                mp3Song = new Song(false, url, FileUtils.getCacheFilePath(url));
            } else {
                mp3Song = new Song(true, url, "");
            }
            try {
                mPlayBusService.play(mp3Song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseVoice() {
        if (this.mPlayBusService != null) {
            try {
                this.mPlayBusService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // State and button are reset even if the pause call threw.
        this.playVoiceState = 0;
        updatePlayStatus(false);
    }

    /**
     * Swaps the play button between the running frame animation and the idle image.
     */
    protected void updatePlayStatus(boolean isPlaying) {
        if (isAnsweredAudio) {
            isAnsweredAudio = false;
            return;
        }

        if (isPlaying) {
            this.mIvVoicePlay.setImageDrawable(this.mAnimationDrawable);
            if (!this.mAnimationDrawable.isRunning()) {
                this.mAnimationDrawable.start();
            }
        } else {
            if (this.mAnimationDrawable != null && this.mAnimationDrawable.isRunning()) {
                this.mAnimationDrawable.stop();
            }
            this.mIvVoicePlay.setImageResource(R.drawable.phonics_voice_play_question_2);
        }
    }

    /**
     * Records every status immediately, but posts all view changes to the UI thread handler.
     */
    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song mp3Song, int status) {
            playVoiceState = status;
            switch (status) {
                // -1: error, 7: stopped
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPlayVoiceGuide) {
                                if (mPhonicsInfo != null) {
                                    playVoice(mPhonicsInfo.audioUrl);
                                }
                                isPlayVoiceGuide = false;
                            }
                            updatePlayStatus(false);
                        }
                    });
                    break;
                // 4: playing
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayStatus(true);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Cached views of one card, stored as the convertView tag.
     */
    public static class ViewHolder {
        private RelativeLayout container;
        private ImageView image;
        private TextView word;
    }

    /**
     * Binds choice cards and handles every card's click.
     */
    public class ChoiceAdapter extends SingleTypeAdapter<EnQuestionInfo.PhonicsChoiceInfo> implements View.OnClickListener {

        public ChoiceAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell takes its size from itemWidth and itemHeitht, so setGridViewUI must run
            // before the adapter is set, as getView does.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_question_en_phonics_games_item, null);
                holder.container = convertView.findViewById(R.id.rl_container);
                holder.image = convertView.findViewById(R.id.iv_image);
                holder.word = convertView.findViewById(R.id.tv_word);

                holder.word.setTypeface(TypefaceUtils.getSecondaryTypeface());

                holder.container.setOnClickListener(this);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemHeitht);
                holder.container.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EnQuestionInfo.PhonicsChoiceInfo phonicsChoiceInfo = getItem(position);
            holder.word.setText(phonicsChoiceInfo.text);
            // The URL is kept on the image view so the highlight step can reload it with a smaller
            // corner radius.
            holder.image.setTag(phonicsChoiceInfo.imageUrl);
            ImageFetcher.getInstance().loadImage(phonicsChoiceInfo.imageUrl, new RoundedBitmapDisplayer(holder.image, UIUtils.dip2px(19)), R.color.transparent);
            // The visibility of both word and image is set on every bind, so recycled cells show
            // the right face. Type "text" shows the word, and any other type shows the image.
            if (TextUtils.equals(phonicsChoiceInfo.type, "text")) {
                holder.word.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.word, View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            } else {
                holder.word.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.word, View.GONE);
                holder.image.setVisibility(View.VISIBLE);
            }
            // The code is stored under the container's id key, and both onClick and the flip end
            // read it back from there.
            holder.container.setTag(holder.container.getId(), phonicsChoiceInfo.code);
            return convertView;
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            String code = (String) v.getTag(v.getId());
            // A substring test: with right answer "ab", a card coded "a" counts as right and a
            // card coded "c" as wrong.
            boolean isRight = mRightAnswer.contains(code);
            if (isRight) {
                stringBuilder.append(code);
            }
            // Disabling the card during the flip stops a second tap from appending the same code
            // again.
            v.setEnabled(false);
            flipCard((ViewGroup) v, !isRight, 90, -90);

            isAnsweredAudio = true;

            playVoice(isRight ? "https://audio.example/ss/enAudio/phonics_right_audio.mp3" : "https://audio.example/ss/enAudio/phonics_wrong_audio.mp3");
        }

        /**
         * Rotates the card from 0 to `degree` over 300 ms and toggles each child's visibility at
         * the edge-on point. It then turns from `reverseDegree` back to 0 with overshoot. Example
         * for a wrong tap: 0→90, swap, -90→0, then a second call with -90 and 90 that swaps back,
         * so the original face shows again. A right tap flips once and keeps the other face.
         */
        private void flipCard(final ViewGroup card, final boolean isReset, float degree, float reverseDegree) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(card, "rotationY", 0f, degree);
            final ObjectAnimator backAnimator = ObjectAnimator.ofFloat(card, "rotationY", reverseDegree, 0f);
            backAnimator.setInterpolator(new OvershootInterpolator(2));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    for (int i = 0; i < card.getChildCount(); i++) {
                        // Any child that is not VISIBLE, including INVISIBLE, becomes VISIBLE, and
                        // VISIBLE children become GONE.
                        int tempV = card.getChildAt(i).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                        card.getChildAt(i).setVisibility(tempV);
                        VdsAgent.onSetViewVisibility((View) card.getChildAt(i), tempV);
                    }
                    backAnimator.setDuration(300).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            backAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isReset) {
                        flipCard(card, false, -90, 90);
                    } else {
                        // Wrong cards become tappable again. Right cards are disabled again below,
                        // after highlighting.
                        card.setEnabled(true);
                        if (mRightAnswer.contains((String) card.getTag(card.getId()))) {
                            for (int i = 0; i < card.getChildCount(); i++) {
                                View chileView = card.getChildAt(i);
                                if (chileView.getVisibility() == View.VISIBLE) {
                                    chileView.setBackgroundResource(R.drawable.phonics_card_shadow_checked);
                                    if (chileView instanceof ImageView) {
                                        chileView.setPadding(UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(5), UIUtils.dip2px(8));
                                        String url = (String) chileView.getTag();
                                        ImageFetcher.getInstance().loadImage(url, new RoundedBitmapDisplayer((ImageView) chileView, UIUtils.dip2px(17)), R.color.transparent);
                                    }
                                }
                            }
                            card.setEnabled(false);
                        }

                        String optionStr = stringBuilder.toString();
                        // reverse() also reverses the builder itself, not only the returned
                        // string. Example with codes "a" then "b": optionStr is "ab" and the
                        // reversed string is "ba", so a right answer of either "ab" or "ba"
                        // matches.
                        String reverseOptionStr = stringBuilder.reverse().toString();
                        if (TextUtils.equals(optionStr, mRightAnswer) || TextUtils.equals(reverseOptionStr, mRightAnswer)) {
                            // Called without a null check, so a listener must be registered before
                            // a full answer can be reached.
                            onNextBtnEnableChangeListener.onNextBtnEnableChanged(true);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.setDuration(300).start();
        }
    }

    public void setOnNextBtnEnableChangeListener(OnNextBtnEnableChangeListener onNextBtnEnableChangeListener) {
        this.onNextBtnEnableChangeListener = onNextBtnEnableChangeListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Pauses audio and resets the button once the window is gone.
        if (visibility == View.GONE) {
            pauseVoice();
        }
    }
}
