/*
 * Shows a catalogue of phonics words before study starts and plays a guide clip over it.
 * onCreateImpl reads the skill list from the arguments. onViewCreatedImpl wires the three buttons,
 * registers playStatusListener with the UI fragment helper, starts the guide and builds one large
 * TextView per word with the main phonics letters coloured. The first word's mainPhonics is added
 * ahead of the words. Player status events drive the voice icon, and releaseAudio stops playback
 * and unregisters the listener on stop and on view destruction. Leaving through the back button or
 * key calls onExit, while the start button calls onStudyStart, each after finish().
 */
package com.cyvorio.enmodule.playnative.homework.phonics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.List;

public class EnPhonicsSkillCatalogueFragment extends EnBaseUIFragment implements View.OnClickListener {

    @AttachViewStrId("iv_phonics_back")
    private ImageView backButton;

    @AttachViewStrId("tv_phonics_title")
    private TextView titleView;

    @AttachViewStrId("tv_phonics_study_start")
    private TextView studyStartView;

    @AttachViewStrId("iv_phonics_play_question")
    private ImageView playQuestionView;

    @AttachViewStrId("ll_phonics_word_catalogue")
    private LinearLayout wordCatalogueLayout;

    /**
     * Each entry is cast to EnQuestionInfo when the words are built, so any other QuestionInfo
     * type throws ClassCastException.
     */
    private List<QuestionInfo> skillList;
    private Context context;
    private AnimationDrawable voiceAnimation;

    /**
     * Last status from the player, reset to 0 when the view is created and in releaseAudio; 4
     * makes the play and start buttons stop the audio.
     */
    private int playStatus;

    private OnFragmentFinishListener finishListener;

    /**
     * Statuses -1, 5, 6, 7 and 8 reset the icon and 4 animates it, each posted to the UI thread;
     * other statuses only update playStatus.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onPlayStatusChange(final Song song, final int status) {
            playStatus = status;

            switch (status) {
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 播放停止
                            updateVoiceIcon(false);
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 播放开始
                            updateVoiceIcon(true);
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateVoiceIcon(false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setTitleStyle(1);
        setSlideable(false);

        // Without arguments skillList stays null and no words are added to the catalogue.
        if (getArguments() != null) {
            skillList = (List<QuestionInfo>) getArguments().getSerializable("bundle_args_phonics_skill_list");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // Captured here because onViewCreatedImpl and addCharView build TextViews from this
        // context.
        context = getContext();
        return View.inflate(getContext(), R.layout.layout_phonics_skill_catalogue, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        titleView.setText(R.string.en_phonics_skill_ch);
        backButton.setOnClickListener(this);
        studyStartView.setOnClickListener(this);
        playQuestionView.setOnClickListener(this);

        playStatus = 0;
        // Reuses the ImageView's layout drawable, so the layout must give it an AnimationDrawable
        // or this cast throws ClassCastException.
        voiceAnimation = (AnimationDrawable) playQuestionView.getDrawable();
        // Registering before playing lets the listener see the guide's start event.
        getUIFragmentHelper().addPlayStatusListener(playStatusListener);
        getUIFragmentHelper().playAudio("https://audio.example/ss/enAudio/phonics_word_guide_audio.mp3");

        if (skillList != null && skillList.size() > 0) {
            for (int i = 0; i < skillList.size(); i++) {
                EnQuestionInfo.PhonicsInfo phonicsInfo = ((EnQuestionInfo) skillList.get(i)).phonicsInfo;
                SpannableString spannableString = new SpannableString(phonicsInfo.text);

                // A null position list counts as 0, so the word is shown without any highlight.
                int positionCount = phonicsInfo.mainPhonicsPosition != null ? phonicsInfo.mainPhonicsPosition.size() : 0;
                for (int j = 0; j < positionCount; j++) {
                    // The mainPhonics view is added once, before the first word, and only when
                    // that word has at least one position.
                    if (i == 0 && j == 0) {
                        addCharView(phonicsInfo.mainPhonics);
                    }

                    // Positions are 1-based: the span runs from index-1 to index. For example, in
                    // cat, position 2 colours the a, and position 0 would make the start -1, which
                    // setSpan rejects with IndexOutOfBoundsException.
                    int index = phonicsInfo.mainPhonicsPosition.get(j);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fadc59)),
                            index - 1, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                // Same size, typeface and shadow as addCharView, but white with the coloured spans
                // on top.
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 62);
                textView.setTypeface(TypefaceUtils.getSecondaryTypeface());
                textView.setTextColor(Color.WHITE);
                textView.setText(spannableString);
                textView.setShadowLayer(3.0f, 0.0f, 3.0f, Color.parseColor("#5b975a"));

                wordCatalogueLayout.addView(textView);
            }
        }
    }

    /**
     * releaseAudio runs here and again in onDestroyViewImpl, so a stopped screen is silent and
     * unregistered before its view is torn down.
     */
    @Override
    public void onStopImpl() {
        super.onStopImpl();
        releaseAudio();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        releaseAudio();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Back finishes the fragment and then reports onExit; the listener may be absent.
        if (id == R.id.iv_phonics_back) {
            finish();
            if (finishListener != null) finishListener.onExit();
        } else if (id == R.id.tv_phonics_study_start) {
            // Start does nothing without a finish listener. Otherwise it stops any playing guide
            // before finishing and reporting onStudyStart.
            if (finishListener != null) {
                if (4 == playStatus) getUIFragmentHelper().stopAudio();
                finish();
                finishListener.onStudyStart();
            }
        } else if (id == R.id.iv_phonics_play_question) {
            // Toggle: while status is 4 a tap stops the guide. Otherwise the listener is
            // re-registered, since releaseAudio may have removed it, and the guide replays.
            if (4 == playStatus) {
                getUIFragmentHelper().stopAudio();
            } else {
                getUIFragmentHelper().addPlayStatusListener(playStatusListener);
                getUIFragmentHelper().playAudio("https://audio.example/ss/enAudio/phonics_word_guide_audio.mp3");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed, with the same effect as the back button;
        // other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            if (finishListener != null) finishListener.onExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setFinishListener(OnFragmentFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Implemented by the host to learn whether the user left the catalogue or chose to start
     * studying.
     */
    public interface OnFragmentFinishListener {
        void onExit();
        void onStudyStart();
    }

    /**
     * Adds a single large word view in the highlight colour, used for the first word's mainPhonics
     * header.
     */
    private void addCharView(String text) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 62);
        textView.setTypeface(TypefaceUtils.getSecondaryTypeface());
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_fadc59));
        textView.setText(text);
        textView.setShadowLayer(3.0f, 0.0f, 3.0f, Color.parseColor("#5b975a"));

        wordCatalogueLayout.addView(textView);
    }

    /**
     * Restores voiceAnimation as the drawable before starting it, because stopping replaces it
     * with the static icon.
     */
    protected void updateVoiceIcon(boolean play) {
        if (play) {
            playQuestionView.setImageDrawable(voiceAnimation);
            if (!voiceAnimation.isRunning()) {
                voiceAnimation.start();
            }
        } else {
            if (null != voiceAnimation && voiceAnimation.isRunning()) {
                voiceAnimation.stop();
            }
            playQuestionView.setImageResource(R.drawable.phonics_voice_play_question_2);
        }
    }

    /**
     * Stops audio and resets the icon before removing the listener, then clears playStatus so the
     * next play tap starts playback.
     */
    private void releaseAudio() {
        getUIFragmentHelper().stopAudio();
        updateVoiceIcon(false);
        getUIFragmentHelper().removePlayStatusListener(playStatusListener);
        playStatus = 0;
    }
}
