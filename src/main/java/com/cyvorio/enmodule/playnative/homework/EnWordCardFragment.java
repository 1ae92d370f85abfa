/*
 * Shows a homework's word cards in a ViewPager with previous and next buttons, plays each card's
 * voice clip through the shared player service, and reports exit or completion to a listener. Card
 * data comes from the fragment arguments or, when none is given and no challenge type is set, from
 * a request built in onProcess whose result onGet hands to bindData. A play-status listener is
 * registered in onViewCreatedImpl and removed in onDestroyViewImpl; it records the last reported
 * song and drives the tapped card's speaker animation on the UI thread. Completion is stored as a
 * preference keyed by homework id plus user id, which finish reads to choose ACTION_FINISH or
 * ACTION_EXIT.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.OnlineEnWordCardListInfo;
import com.cyvorio.enmodule.playnative.base.adapter.EnWordCardPagerAdapter;
import com.cyvorio.enmodule.playnative.dialog.EnWordCardImageDialog;
import com.cyvorio.enmodule.playnative.guide.EnglishWordCardGuide;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.video.VideoPlayerFragment;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

/**
 * 单词卡
 */
@Scene("EnWordCardFragment")
public class EnWordCardFragment extends EnBaseUIFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener, EnWordCardPagerAdapter.OnCardClickListener {

    /**
     * Request type passed to loadData and matched in onProcess and onGet.
     */
    private static final int GET_WORD_CARD_LIST = 1;

    private ViewPager mViewPager;
    private EnWordCardPagerAdapter mapPagerAdapter;
    private TextView playLastTextView;
    private TextView playNextTextView;
    /**
     * Must be set through setOnFragmentFinshListener before finish runs, because finish calls it
     * with no null check.
     */
    private OnFragmentFinishListener mOnFragmentFinshListener;
    private OnlineEnWordCardListInfo mOnlineEnWordCardListInfo;

    private final String SP_WORDS_CARD_GUIDE = "sp_words_card_guide";

    /**
     * Url of the card whose speaker was tapped last; status callbacks compare against it to decide
     * whether that card's animation plays.
     */
    private String voiceUrl;

    /**
     * Animation and image view of the last tapped speaker; updatePlayStatus does nothing until
     * onVoiceClick has set them.
     */
    private AnimationDrawable mAnimationDrawable;
    private ImageView voicePlayerView;
    /**
     * Page count taken from the adapter; jump and onPageSelected compare against it to spot the
     * last card.
     */
    private int cardSize;
    /**
     * Key prefix only; the stored key appends the homework id and the current user id, so
     * completion is tracked per homework and per user.
     */
    public static final String FLAG_COMPLETE_THE_EXERCISE = "complete_the_exercise";
    private String mHomeworkId;
    private PlayerBusService mPlayerBusService;
    /**
     * Stays -1 when the argument is absent, and only then is the card list requested from the
     * network.
     */
    private int mChallengeType = -1;

    /**
     * Last status seen for any song on the shared player; a voice click pauses only when it came
     * from the same url (playVoiceUrl).
     */
    private int playVoiceState;

    /**
     * Url of the song that reported playVoiceState.
     */
    private volatile String playVoiceUrl;


    @Override
    public void onCreateImpl(Bundle bundle) {
        setSlideable(false);
        super.onCreateImpl(bundle);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getUIFragmentHelper().getTitleBar().setTitleColor(Color.BLACK);
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.icon_sas_test_guide_back);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(Color.WHITE);
        if (getArguments() != null) {
            mHomeworkId = getArguments().getString("bundle_args_homeworkId");
            mChallengeType = getArguments().getInt("bundle_args_challenge_type", -1);
            // When this serialized list is present, no network request is made.
            mOnlineEnWordCardListInfo = (OnlineEnWordCardListInfo) getArguments().getSerializable("summer_holiday_homework_word_card_info");
        }
        return View.inflate(getActivity(), R.layout.layout_homework_en_word_card, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mViewPager = (ViewPager) view.findViewById(R.id.vp_word_card);
        playLastTextView = (TextView) view.findViewById(R.id.tv_play_last);
        playNextTextView = (TextView) view.findViewById(R.id.tv_play_next);

        playLastTextView.setOnClickListener(this);
        playNextTextView.setOnClickListener(this);

        //ViewPager左边和右边各有28dp,间隔12dp
        int width = UIUtils.getScreenWidth(getActivity()) - 2 * UIUtils.dip2px(28.0F);
        mViewPager.getLayoutParams().width = width;
        mViewPager.setPageMargin(UIUtils.dip2px(12.0F));

        mPlayerBusService = (PlayerBusService) getActivity().getSystemService("player_bus");
        // Paired with the removal in onDestroyViewImpl; the listener hears status changes for
        // every song on the shared player, not only this screen's.
        mPlayerBusService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        if (mOnlineEnWordCardListInfo != null) {
            // With cards supplied in the arguments, the course section id replaces the homework
            // id, so the completion key uses that id.
            mHomeworkId = getArguments().getString("bundle_args_course_section_id");
            bindData(mOnlineEnWordCardListInfo);
        } else {
            // With a challenge type but no card list, nothing is loaded and the pager stays
            // without an adapter.
            if(mChallengeType == -1) {
                loadData(GET_WORD_CARD_LIST, 1);
            }
        }
        if (EnUtils.isTeacherApp()) {
            // The teacher app clears the completion flag each time the screen opens.
            AppPreferences.setValue(FLAG_COMPLETE_THE_EXERCISE + mHomeworkId + Utils.getCurrentUserId(), false);
        }

    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... objects) {
        if (type == GET_WORD_CARD_LIST) {
            String url = EnOnlineServices.getHomeworkWordCardsUrl(mHomeworkId);
            return new DataAcquirer<OnlineEnWordCardListInfo>().get(url, new OnlineEnWordCardListInfo());
        }
        return null;
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... objects) {
        super.onGet(type, flag, baseObject, objects);
        if (type == GET_WORD_CARD_LIST) {
            bindData((OnlineEnWordCardListInfo) baseObject);
        }
    }

    private void bindData(OnlineEnWordCardListInfo onlineEnWordCardListInfo) {
        mOnlineEnWordCardListInfo = onlineEnWordCardListInfo;
        // A null response or a null wordCards list shows the empty view and clears the title
        // instead.
        if (mOnlineEnWordCardListInfo != null && mOnlineEnWordCardListInfo.wordCards != null) {
            getUIFragmentHelper().getTitleBar().setTitle("单词卡");
            mapPagerAdapter = new EnWordCardPagerAdapter(getActivity(), mOnlineEnWordCardListInfo);
            mapPagerAdapter.setCardClickListener(this);
            mViewPager.setAdapter(mapPagerAdapter);
            // Keeps two pages on each side alive, so neighbouring cards are not rebuilt while
            // swiping.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.addOnPageChangeListener(this);
            cardSize = mapPagerAdapter.getCount();
            // onPageSelected does not run for the initial page, so a single card needs the start
            // label set here.
            if (cardSize == 1) {
                playNextTextView.setText("开始练习");
            }

            // The guide appears once per user, because showGuide writes false to this same key.
            boolean isFirstEnter = AppPreferences.getBoolean("sp_words_card_guide" + Utils.getCurrentUserId(), true);
            if(isFirstEnter) {
                showGuide();
            }
        } else {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.empty_bg, "", "单词卡建设中，敬请期待", null, null);
            getUIFragmentHelper().getTitleBar().setTitle("");
        }
    }

    @Override
    public void onFail(int type, int flag, BaseObject baseObject, Object... objects) {
        super.onFail(type, flag, baseObject, objects);

    }

    private void showGuide() {
        new GuideBuilder(getActivity())
                .setTargetView( (View)null)
                .setAlpha(180)
                .setAutoDismiss(true)
                .addComponent(new EnglishWordCardGuide())
                .show(EnWordCardFragment.this);
        AppPreferences.setValue("sp_words_card_guide" + Utils.getCurrentUserId(), false);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int i = view.getId();//上一句、下一句切换,或完成本章节练习
        if (i == R.id.tv_play_last) {
            jump(false);

        } else if (i == R.id.tv_play_next) {
            jump(true);
        }
    }

    /**
     * With cardSize 3: next on page 0 moves to 1, previous on page 0 does nothing, and next on
     * page 2 stores completion and finishes.
     */
    private void jump(boolean isNext) {
        int pos = mViewPager.getCurrentItem();
        if (isNext && pos < cardSize - 1) {
            mViewPager.setCurrentItem(pos + 1);

        } else if (!isNext && pos > 0) {
            mViewPager.setCurrentItem(pos - 1);

        } else if (isNext && pos == cardSize - 1) {//练习完毕后-
            AppPreferences.setValue(FLAG_COMPLETE_THE_EXERCISE + mHomeworkId + Utils.getCurrentUserId(), true);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is false unless jump set it (or the teacher app reset it), which yields
        // ACTION_EXIT.
        if(!AppPreferences.getBoolean(FLAG_COMPLETE_THE_EXERCISE + mHomeworkId + Utils.getCurrentUserId(), false)) {
            mOnFragmentFinshListener.onFragmentFinish(ACTION_EXIT);
        } else {
            mOnFragmentFinshListener.onFragmentFinish(ACTION_FINISH);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mPlayerBusService != null) {
            // Pauses before unregistering, so a clip started here does not keep playing after the
            // view is gone.
            pauseVoice();
            mPlayerBusService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        }
    }

    public static final int ACTION_EXIT = 1;
    public static final int ACTION_FINISH = 2;
    public interface OnFragmentFinishListener {
        public void onFragmentFinish(int action);
    }

    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, final int status) {
            // Recorded for every song, so onVoiceClick can tell whether the tapped clip is the one
            // now playing.
            playVoiceState = status;
            playVoiceUrl = song.getUrl();
            // Status 4 starts the animation, statuses -1 and 5 to 8 stop it, and any other status
            // for the current url leaves it unchanged.
            if (song.getUrl() != null && song.getUrl().equals(voiceUrl)) {
                switch (status) {
                    case 4:
                        // Posted through UiThreadHandler so the view change runs on the UI thread.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayStatus(true);
                            }
                        });
                        break;
                    case -1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePlayStatus(false);
                            }
                        });
                        break;

                }
            } else {
                // Any status from a different song stops the current card's animation.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(false);
                    }
                });
            }

        }
    };

    private void updatePlayStatus(boolean isPlay) {
        if (isPlay) {
            if (mAnimationDrawable != null) {
                voicePlayerView.setImageDrawable(mAnimationDrawable);
                if (!mAnimationDrawable.isRunning())
                    mAnimationDrawable.start();
            }
        } else {
            if (mAnimationDrawable != null) {
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                // Swaps the running animation back to the static speaker icon.
                voicePlayerView.setImageResource(R.drawable.selector_english_voice_play_origin);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Changing page stops any clip left playing from the previous card.
        pauseVoice();
        // With cardSize 3, page index 2 gives 3 == 2 + 1, so the last card shows the
        // start-practice label.
        playNextTextView.setText(cardSize == i + 1 ? "开始练习" : "下一词");
        // The previous button is hidden on the first card, matching jump ignoring previous at
        // position 0.
        int visibility = i == 0 ? View.GONE : View.VISIBLE;
        playLastTextView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(playLastTextView, visibility);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onImageClick(String url) {
        EnWordCardImageDialog dialog = FrameDialog.createCenterDialog(getActivity(), EnWordCardImageDialog.class, 0);
        dialog.setAnimStyle(null);
        dialog.setImage(url);
        dialog.show(this);
    }

    @Override
    public void onVideoClick(String url) {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }
        Bundle args = new Bundle();
        args.putString(VideoPlayerFragment.BUNDLE_ARGS_PATH_URI, url);
        VideoPlayerFragment videoPlayerFragment = BaseUIFragment.newFragment(getActivity(), VideoPlayerFragment.class);
        videoPlayerFragment.setArguments(args);
        showFragment(videoPlayerFragment);
    }

    @Override
    public void onVoiceClick(ImageView mVoicePlayer, AnimationDrawable animationDrawable, String voice) {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }
        // Tapping a different card's speaker first resets the old view, before the fields below
        // point at the new one.
        if (voice == null || !voice.equals(voiceUrl)) {
            updatePlayStatus(false);
        }
        this.mAnimationDrawable = animationDrawable;
        this.voicePlayerView = mVoicePlayer;
        voiceUrl = voice;

        // 4: currently playing
        if (4 == playVoiceState && voice != null && voice.equals(playVoiceUrl)) {
            pauseVoice();
        } else {
            playNetSong(voice);
        }
    }

    private void playNetSong(String url) {
        // An empty or null url is ignored, and errors from the player are printed rather than
        // thrown.
        if (!TextUtils.isEmpty(url)) {
            Song song = new Song(true, url, "");
            try {
                mPlayerBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void pauseVoice() {
        if (mPlayerBusService != null) {
            try {
                mPlayerBusService.pause();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public void setOnFragmentFinshListener(OnFragmentFinishListener onFragmentFinshListener) {
        mOnFragmentFinshListener = onFragmentFinshListener;
    }


}
