/*
 * Runs a phonics read-along exercise made of an image split into segments, a grid of phoneme
 * choices and a replay button. createView builds the layout, wires the grid and button, registers
 * playStatusListener with the shared player service and loads the choices. About 500 ms later it
 * plays either a guide clip or the first answer's prompt. Grid taps are checked in order against
 * answerList, and answerIndex advances once per correct tap to drive the mask segment, the final
 * animation and the next-button callback. Player status events come back through
 * playStatusListener, which updates the voice icon and chains the next prompt after the guide or
 * the right-answer sound; release stops audio and unregisters that listener.
 */
package com.cyvorio.enmodule.playnative.homework.phonics;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.phonics.widgets.MaskImageView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;
import com.cyvorio.rc.commons.xutils.UiHelper;

import java.util.List;

public class EnPhonicsExerciseReadQuestionView extends RelativeLayout implements View.OnClickListener, IEnQuestionView {
    private PlayerBusService playerBusService;
    private EnQuestionInfo questionInfo;
    private EnQuestionInfo.PhonicsInfo phonicsInfo;
    private List<EnQuestionInfo.PhonicsAnswerInfo> answerList;
    private Context context;
    private ChoicesAdapter choicesAdapter;

    private ImageView playOriginButton;
    private MaskImageView maskImage;
    private GridView phonemeGrid;
    private AnimationDrawable voiceAnimation;
    /**
     * Last status reported by the player service, reset to 0 by createView and stopAudio; while it
     * is 4 the icon animates and a replay tap stops playback instead of starting it.
     */
    private int playStatus;

    /**
     * True while the guide clip is the pending sound; when a clip ends the listener then plays the
     * first prompt and clears this flag, so later end events don't chain again unless the
     * right-answer sound ended.
     */
    private boolean isGuidePlaying;
    /**
     * Position in answerList of the next expected answer, from 0 up to answerList.size(); reaching
     * the size means every answer has been tapped.
     */
    private int answerIndex;
    private LottieAnimationView rightAnswerAnim;
    private OnNextBtnEnableChangeListener nextBtnListener;
    /**
     * Set just before a feedback sound is played so the next updateVoiceIcon call is swallowed and
     * then cleared.
     */
    private boolean skipVoiceAnim;

    /**
     * Casts the argument to EnQuestionInfo, so any other type throws ClassCastException.
     */
    @Override
    public View getView(Object object) {
        return createView((EnQuestionInfo) object);
    }

    private IQuestionView.IndexChangeListener indexChangeListener;

    /**
     * Renders each PhonicsAnswerInfo as a pill whose style depends on its selected flag, which the
     * grid tap handler sets on correct answers.
     */
    public class ChoicesAdapter extends SingleTypeAdapter<EnQuestionInfo.PhonicsAnswerInfo> {

        public ChoicesAdapter(Context context) {
            super(context);
        }

        @Override

        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a fresh row is inflated and tagged only when convertView is
            // null, otherwise the tagged holder is read back.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.phonics_exercise_read_choice_item, null);
                holder = new ViewHolder();
                holder.choiceLayout = (LinearLayout) convertView.findViewById(R.id.ll_choice);
                holder.choiceText = (TextView) convertView.findViewById(R.id.tv_choice_content);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.choiceText.setTypeface(TypefaceUtils.getSecondaryTypeface());

            // With more than 3 choices the grid has two columns, so even positions (left column)
            // hug the right edge and odd positions the left, pulling each pair toward the centre;
            // for example with 4 choices, position 0 aligns right and position 1 aligns left.
            if (getCount() > 3) {
                holder.choiceLayout.setGravity(position % 2 == 0 ? Gravity.RIGHT : Gravity.LEFT);
            }else {
                holder.choiceLayout.setGravity(Gravity.CENTER);
            }

            EnQuestionInfo.PhonicsAnswerInfo itemInfo = (EnQuestionInfo.PhonicsAnswerInfo) getItem(position);

            holder.choiceText.setText(itemInfo.text);
            // Selected choices get the filled grey style with white text; unselected ones keep the
            // card style with the accent text colour.
            if (itemInfo.selected) {
                holder.choiceText.setBackgroundResource(R.drawable.bg_stroke_b3b3b3_solid_cccccc_corners_50);
                holder.choiceText.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                holder.choiceText.setBackgroundResource(R.drawable.phonics_card_shadow_3dp_corner_21dp);
                holder.choiceText.setTextColor(context.getResources().getColor(R.color.color_f7785b));
            }

            return convertView;
        }

        class ViewHolder {
            public LinearLayout choiceLayout;
            public TextView choiceText;
        }
    }

    /**
     * Only stores the context; no child views exist until createView inflates them.
     */
    public EnPhonicsExerciseReadQuestionView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Requires answerList to be non-empty when no guide plays, because the prompt URL is read at
     * answerIndex 0. The layout is inflated into this view, so rootView is this layout itself.
     */
    public View createView(EnQuestionInfo object) {
        // Signals the index listener with -1, 0 and true before any view is built.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_question_en_phonics_exercise_read, this);
        rightAnswerAnim = (LottieAnimationView) rootView.findViewById(R.id.lav_phonics_answer_right);
        playOriginButton = (ImageView) rootView.findViewById(R.id.btn_play_origin);
        maskImage = (MaskImageView) rootView.findViewById(R.id.iv_image);
        phonemeGrid = (GridView) rootView.findViewById(R.id.gv_phoneme);

        phonemeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                VdsAgent.onItemClick(this, parent, view, pos, id);
                // Taps at a position past the end of answerList are ignored, and so are taps on
                // choices already marked selected.
                if (answerList == null || answerList.size() < pos + 1) return;
                EnQuestionInfo.PhonicsAnswerInfo pressedItem = phonicsInfo.phonicsList.get(pos);
                if (pressedItem.selected) return;

                // The expected choice is answerList[answerIndex], matched by text, so answers must
                // be tapped in list order; with answers b, a, t, tapping a first fails against b
                // and shakes the cell.
                EnQuestionInfo.PhonicsAnswerInfo targetItem = answerList.get(answerIndex);
                if (TextUtils.equals(pressedItem.text, targetItem.text)) {
                    pressedItem.selected = true;
                    choicesAdapter.notifyDataSetChanged();
                    // Increments first, so the mask reveals one segment per correct answer; with
                    // three answers, the second correct tap sets segment 2.
                    answerIndex++;
                    maskImage.setCurrentSegment(answerIndex);

                    // After the last correct tap answerIndex equals the list size, which shows the
                    // Lottie animation and enables the next button once.
                    if (answerIndex == answerList.size()) {
                        rightAnswerAnim.setVisibility(VISIBLE);
                        rightAnswerAnim.playAnimation();

                        if (nextBtnListener != null) nextBtnListener.onNextBtnEnableChanged(true);
                    }

                    // Swallows the icon update caused by this clip starting, so the replay icon
                    // does not animate for feedback sounds.
                    skipVoiceAnim = true;
                    playAudio("https://audio.example/ss/enAudio/phonics_right_audio.mp3");
                }else {
                    UiHelper.shakeView(view);
                    skipVoiceAnim = true;
                    playAudio("https://audio.example/ss/enAudio/phonics_wrong_audio.mp3");
                }
            }
        });

        // The listener added here is removed in release, and playerBusService must be set before
        // playAudio is called.
        playOriginButton.setOnClickListener(this);
        playStatus = 0;
        voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.phonics_voice_play_anim);
        playerBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBusService.getObserver().addPlayStatusChangeListener(playStatusListener);

        // Resets progress for the new question; selected flags on the choices themselves are not
        // cleared here.
        answerIndex = 0;
        questionInfo = object;
        phonicsInfo = questionInfo.phonicsInfo;
        answerList = questionInfo.answerList;
        // Without phonicsInfo no adapter is set, so the grid stays empty and no mask segments are
        // configured.
        if (phonicsInfo != null) {
            ImageFetcher.getInstance().loadImage(phonicsInfo.imageUrl, new RoundedBitmapDisplayer(maskImage, UIUtils.dip2px(16f)), R.color.transparent);
            choicesAdapter = new ChoicesAdapter(context);
            choicesAdapter.setItems(phonicsInfo.phonicsList);
            phonemeGrid.setAdapter(choicesAdapter);

            // One mask segment per choice, and the column count (2 above 3 choices, else 1)
            // matches the gravity rule in ChoicesAdapter.
            maskImage.setSegmentCount(choicesAdapter.getCount());
            phonemeGrid.setNumColumns(choicesAdapter.getCount() > 3 ? 2 : 1);
        }
        
        // Without phonicsInfo there is no guide. When hasItemList is false,
        // answerList must hold at least one item.
        isGuidePlaying = phonicsInfo != null && phonicsInfo.hasItemList;
        // Captured as final for the delayed Runnable; the guide URL wins when a guide is due,
        // otherwise the first answer's prompt.
        final String audioUrl = isGuidePlaying ? "https://audio.example/ss/enAudio/phonics_alphabet_combination_guide_audio.mp3" : answerList.get(answerIndex).audioUrl;
        // The first clip starts 500 ms after layout rather than immediately.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playAudio(audioUrl);
            }
        }, 500);

        // The next button starts disabled and is only re-enabled by the final correct tap.
        if (nextBtnListener != null) nextBtnListener.onNextBtnEnableChanged(false);
        return rootView;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void addKeyBoard(View view) {

    }

    @Override
    public void setAnswer(String s) {

    }

    /**
     * Returns the question's rightAnswer, or null before createView has stored a question.
     */
    @Override
    public String getAnswer() {
        return questionInfo != null ? questionInfo.rightAnswer : null;
    }

    @Override
    public String getItemJson(int i) {
        return null;
    }

    @Override
    public void onKeyDown(String s, boolean b) {

    }

    @Override
    public boolean isRight() { return true; }

    @Override
    public boolean canProceed() {
        return false;
    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener nextClickListener) {

    }

    public void setQuestionStatusChangeListener(IEnQuestionView.QuestionStatusChangeListener questionStatusChangeListener) {

    }

    @Override
    public void setSubIndexChangeListener(IEnQuestionView.SubIndexChangeListener subIndexChangeListener) {

    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {

    }

    /**
     * Resets the icon and, when createView has obtained the player service, stops playback and
     * unregisters playStatusListener so the service stops calling this view.
     */
    @Override
    public void release() {
        updateVoiceIcon(false);
        if (playerBusService != null) {
            stopAudio();
            playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Ignores clicks from other views and clicks before answers are loaded.
        if (v.getId() != R.id.btn_play_origin || answerList == null) {
            return;
        }
        // Acts as a toggle: while status is 4 a tap stops playback, otherwise it replays the
        // current prompt.
        if (4 == playStatus) {
            stopAudio();
        } else {
            // Once all answers are done answerIndex equals the size, so it is clamped to the last
            // item; with 3 answers, index 3 becomes 2.
            int index = answerIndex == answerList.size() ? answerIndex - 1 : answerIndex;
            playAudio(answerList.get(index).audioUrl);
        }
    }

    /**
     * Null or empty URLs are ignored. A cached URL is played from its local cache file, otherwise
     * the Song is built for streaming with an empty local path. Exceptions from play are printed,
     * not rethrown.
     */
    public void playAudio(String url) {
        if (!TextUtils.isEmpty(url)) {
            Song song;
            if (EnAudioDownloadHelper.getInstance().isAudioCached(url)) {
                song = new Song(false, url, FileUtils.getCacheFilePath(url));
            } else {
                song = new Song(true, url, "");
            }
            try {
                playerBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets playStatus and the icon even when no player service exists, so the next replay tap
     * starts playback.
     */
    public void stopAudio() {
        if (playerBusService != null) {
            try {
                playerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playStatus = 0;
        updateVoiceIcon(false);
    }

    /**
     * Playing swaps in the animation drawable and starts it; stopping halts it and restores the
     * static icon, which replaces the animation drawable.
     */
    protected void updateVoiceIcon(boolean play) {
        // Feedback sounds leave the icon untouched for one update
        if (skipVoiceAnim) {
            skipVoiceAnim = false;
            return;
        }

        if (play) {
            playOriginButton.setImageDrawable(voiceAnimation);
            if (!voiceAnimation.isRunning()) {
                voiceAnimation.start();
            }
        } else {
            if (null != voiceAnimation && voiceAnimation.isRunning()) {
                voiceAnimation.stop();
            }
            playOriginButton.setImageResource(R.drawable.phonics_voice_play_question_2);
        }
    }

    /**
     * Only GONE stops audio; INVISIBLE leaves playback running.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == GONE) {
            stopAudio();
        }
    }

    /**
     * Called by the player service. playStatus is stored at once, while icon changes and chained
     * playback are posted to the UI thread through UiThreadHandler.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(final Song song, final int status) {
            playStatus = status;
            switch (status) {
                // Both -1 and 7 are handled as the end of a clip: the icon resets and the next
                // prompt may be chained.
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateVoiceIcon(false);
                            // Chains only after the guide or the right-answer sound, never after
                            // the wrong-answer sound. For example, after the first correct tap
                            // answerIndex is 1, so the end of the right sound plays answer 1's
                            // prompt.
                            if (isGuidePlaying || "https://audio.example/ss/enAudio/phonics_right_audio.mp3".equals(song.getUrl())) {
                                // After the final answer, answerIndex equals the size of the list,
                                // so no further prompt plays then.
                                if (answerList != null && answerIndex < answerList.size()) {
                                    isGuidePlaying = false;
                                    playAudio(answerList.get(answerIndex).audioUrl);
                                }
                            }
                        }
                    });

                    break;
                // Status 4 starts the icon animation unless skipVoiceAnim swallows this update.
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateVoiceIcon(true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * createView sends false and the final correct tap sends true, so the listener must be set
     * before createView to receive the initial false.
     */
    public void setOnNextBtnEnableChangeListener(OnNextBtnEnableChangeListener nextBtnListener) {
        this.nextBtnListener = nextBtnListener;
    }
}
