/*
 * Shows a swipeable preview of English word cards for the word list passed in the "WORDS"
 * argument. Each card can open an image dialog, a video player, a voice clip or an error feedback
 * form. Loading runs in two steps: action 1 fetches the card list, and only after it succeeds does
 * action 2 fetch the feedback types. Voice clips play through the activity's shared player bus. A
 * status listener, registered when the view is created and removed when it is destroyed, starts or
 * stops the speaker animation of the card that was tapped most recently.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnWordCardListInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnWordCardPagerAdapter;
import com.cyvorio.rc.teacher.modules.homework.dialog.EnCardFeedbackTypes;
import com.cyvorio.rc.teacher.modules.homework.dialog.EnWordCardFeedbackDialog;
import com.cyvorio.rc.teacher.modules.homework.dialog.EnWordCardImageDialog;
import com.cyvorio.rc.teacher.modules.homework.guide.EnglishWordCardGuide;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.video.VideoPlayerFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class EnWordCardFragment extends BaseUIFragment<UIFragmentHelper>
        implements ViewPager.OnPageChangeListener, EnWordCardPagerAdapter.OnCardClickListener {
    private ViewPager wordCardPager;
    private EnWordCardPagerAdapter pagerAdapter;
    /**
     * Raw value of the "WORDS" argument, passed unchanged to OnlineServices.buildWordCardsUrl.
     */
    private String words;
    private OnlineEnWordCardListInfo cardListInfo;
    private PlayerBusService playerBus;

    private ImageView voiceImage;
    private AnimationDrawable voiceAnimation;
    /**
     * URL of the last tapped voice clip; the status listener compares each reported song with it
     * to decide whether the event concerns this fragment's card.
     */
    private String currentVoiceUrl;
    /**
     * Last status reported by the player for any song, not only this fragment's, so onVoiceClick
     * sees the most recent event on the shared player.
     */
    private int playStatus;
    /**
     * Stays null until action 2 succeeds, and is passed to the feedback dialog even then.
     */
    private EnCardFeedbackTypes feedbackTypes;
    private TextView titleText;

    /**
     * Prefix combined with the current user id, so the guide flag is stored per user.
     */
    private final String guideKey = "sp_words_card_guide";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreateImpl(savedInstanceState);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Read here so that onProcess has the word list when action 1 builds its URL.
        words = getArguments().getString("WORDS");
        return View.inflate(getActivity(), R.layout.layout_homework_english_word_card, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.tv_title_bar_title);
        view.findViewById(R.id.layout_title_bar).setBackgroundColor(getResources().getColor(R.color.white));
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        wordCardPager = (ViewPager) view.findViewById(R.id.vp_word_card);
        // Worked example: on a 1080 px wide screen where 28dp converts to 84 px, the page is 1080
        // - 168 = 912 px wide, with a 12dp gap between neighbouring pages.
        int pageW = UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(28.0F) * 2;
        wordCardPager.getLayoutParams().width = pageW;
        wordCardPager.setPageMargin(UIUtils.dip2px(12.0F));
        // The listener added here must be removed in onDestroyViewImpl, since the player bus
        // belongs to the activity and outlives this view.
        playerBus = (PlayerBusService) getActivity().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        // Starts action 1; onProcess fetches the data and onGet receives the result.
        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int action, int taskType, Object... objects) {
        // Action 1 builds the card list URL from the words, and action 2 fetches the feedback
        // types. Any other action returns null, which onGet ignores.
        if (action == 1) {
            String url = OnlineServices.buildWordCardsUrl(words);
            return new DataAcquirer<OnlineEnWordCardListInfo>().get(url, new OnlineEnWordCardListInfo());
        } else if (action == 2) {
            String url = OnlineServices.getEnCardFeedbackTypesUrl();
            return new DataAcquirer<EnCardFeedbackTypes>().get(url, new EnCardFeedbackTypes());
        }
        return null;
    }

    @Override
    public void onGet(int action, int taskType, BaseObject baseObject, Object... objects) {
        super.onGet(action, taskType, baseObject, objects);
        // A null result leaves the screen as it is, so a failed fetch shows neither cards nor the
        // empty state.
        if (baseObject == null) {
            return;
        }
        if (action == 1) {
            cardListInfo = (OnlineEnWordCardListInfo) baseObject;
            // Only a null wordCards shows the empty state; a non-null but empty list still goes to
            // the adapter.
            if (cardListInfo == null || cardListInfo.wordCards == null) {
                titleText.setText("");
                getUIFragmentHelper().getEmptyView().setTopMargin(UIUtils.dip2px(50.0F));
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_default, "", "单词卡建设中，敬请期待", null, null);
            } else {
                titleText.setText("单词卡预览");
                pagerAdapter = new EnWordCardPagerAdapter(getActivity(), cardListInfo);
                pagerAdapter.setOnCardClickListener(this);
                wordCardPager.setAdapter(pagerAdapter);
                // Keeps two pages on each side of the current one alive.
                wordCardPager.setOffscreenPageLimit(2);
                wordCardPager.addOnPageChangeListener(this);
                // Feedback types are requested only after the card list loads, so they stay null
                // whenever action 1 fails.
                loadData(2, 1);
                // Defaults to true, so a user with no stored value sees the guide; showGuide then
                // stores false.
                boolean needGuide = AppPreferences.getBoolean(guideKey + Utils.getCurrentUserId(), true);
                if (needGuide) {
                    showGuide();
                }
            }
        } else if (action == 2) {
            feedbackTypes = (EnCardFeedbackTypes) baseObject;
        }
    }

    @Override
    public void onFail(int action, int taskType, BaseObject baseObject, Object... objects) {
        super.onFail(action, taskType, baseObject, objects);
    }

    private void showGuide() {
        // No target view is set, the screen is dimmed with alpha 180, and the guide closes on its
        // own.
        new GuideBuilder(getActivity())
                .setTargetView((View) null)
                .setAlpha(180)
                .setAutoDismiss(true)
                .addComponent(new EnglishWordCardGuide())
                .show(this);
        // Written right after show is called, so the guide is not shown again to this user, even
        // if it is closed at once.
        AppPreferences.setValue(guideKey + Utils.getCurrentUserId(), false);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the current clip and unregisters the listener, so no more posts try to update this
        // destroyed view.
        if (playerBus != null) {
            stopPlayback();
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Turning to another page stops whatever clip is playing.
        stopPlayback();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPicClick(String imgUrl) {
        // Center dialog with its animation style cleared, loaded with the tapped card's image.
        EnWordCardImageDialog cardImageDialog = FrameDialog
                .createCenterDialog(getActivity(), EnWordCardImageDialog.class, 0, null);
        cardImageDialog.setAnimStyle(null);
        cardImageDialog.loadImage(imgUrl);
        cardImageDialog.show(this);
    }

    @Override
    public void onVideoClick(String url) {
        // With no network, a toast is shown and no video screen is opened.
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getContext(), "网络不好，请检查网络");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(VideoPlayerFragment.pathUriKey, url);
        VideoPlayerFragment videoPlayerFragment = newFragment(getActivity(), VideoPlayerFragment.class);
        videoPlayerFragment.setArguments(bundle);
        showFragment(videoPlayerFragment);
    }

    @Override
    public void onVoiceClick(ImageView voiceImg, AnimationDrawable animationDrawable, String voiceUrl) {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtil.showToast(getContext(), "网络不好，请检查网络");
            return;
        }
        // Computed before currentVoiceUrl is overwritten. If card A is playing (status 4) and A is
        // tapped again, sameVoice is true and playback stops. If card B is tapped instead, A's
        // icon is reset and B plays. If A is tapped after its clip has ended (status 5, say), A
        // plays again.
        boolean sameVoice = TextUtils.equals(voiceUrl, currentVoiceUrl);
        // Resets the previously tapped card's icon before the references below switch to the new
        // card.
        setVoicePlaying(false);
        voiceAnimation = animationDrawable;
        voiceImage = voiceImg;
        currentVoiceUrl = voiceUrl;
        // status 4 means the player is currently playing
        if (4 == playStatus && sameVoice) {
            stopPlayback();
        } else {
            playVoice(voiceUrl);
        }
    }

    @Override
    public void onErrorClick(String wordId, String word) {
        // Both analytics events are logged before the dialog opens.
        UmengUtils.onEvent(EventConsts.clickWordcardErrorReport);
        BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.WORD_CARD_FEEDBACK);
        Bundle bundle = new Bundle();
        bundle.putString("word", word);
        bundle.putString("word_id", wordId);
        // May be null if the feedback types have not arrived yet.
        bundle.putSerializable("en_feedback_types", feedbackTypes);
        EnWordCardFeedbackDialog feedback = newFragment(getActivity(), EnWordCardFeedbackDialog.class);
        feedback.setArguments(bundle);
        feedback.setAnimationType(AnimType.ANIM_NONE);
        showFragment(feedback);
    }

    private void playVoice(String voiceUrl) {
        // An empty or null URL is ignored, and the card's icon stays in its reset state.
        if (!TextUtils.isEmpty(voiceUrl)) {
            Song song = new Song(true, voiceUrl, "");
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayback() {
        if (playerBus != null) {
            try {
                // Also called from onPageSelected and onDestroyViewImpl; a failure there is
                // printed and swallowed so that neither callback is interrupted.
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When true, puts the card's animation drawable on its image view and starts it if it is not
     * already running. When false, stops the animation and restores the static speaker icon. Does
     * nothing before any voice icon has been tapped, while voiceAnimation is still null.
     */
    private void setVoicePlaying(boolean isPlaying) {
        if (isPlaying) {
            if (voiceAnimation != null) {
                voiceImage.setImageDrawable(voiceAnimation);
                if (!voiceAnimation.isRunning()) {
                    voiceAnimation.start();
                }
            }
        } else {
            if (voiceAnimation != null) {
                if (voiceAnimation.isRunning()) {
                    voiceAnimation.stop();
                }
                voiceImage.setImageResource(R.drawable.icon_voice_play_origin_useable);
            }
        }
    }

    /**
     * Stores every status before filtering by URL. The icon changes are posted to the UI thread
     * because they touch views.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            playStatus = status;
            // A song whose URL is null falls into the else branch below and resets the icon.
            if (song.getUrl() != null && song.getUrl().equals(currentVoiceUrl)) {
                // For a matching song, statuses not listed here (0 to 3, for example) leave the
                // icon unchanged.
                switch (status) {
                    // statuses in which playback is not running
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        UiThreadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                setVoicePlaying(false);
                            }

                        });
                        break;

                    // playing
                    case 4:
                        UiThreadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                setVoicePlaying(true);
                            }
                        });
                        break;

                }
            } else {
                // Posted to the UI thread like the branches above. It resets whatever card last
                // registered its icon, so a song started elsewhere stops the animation on this card.
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setVoicePlaying(false);
                    }
                });
            }
        }
    };
}
