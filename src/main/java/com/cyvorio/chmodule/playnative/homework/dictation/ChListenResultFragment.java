/*
 * Shows the end screen of a dictation round. It plays a closing audio clip, lets the user try
 * again or move on to a photo page, and cleans up audio when it goes away. The homework id, the
 * clip and the homework info arrive through the arguments and are passed on to whichever page
 * comes next. While the clip plays, a listener on the player bus records each play status and maps
 * it to a playing or not-playing state on the UI thread. On destroy the listener is removed, audio
 * is stopped, and background music resumes unless a retry was started.
 */
package com.cyvorio.chmodule.playnative.homework.dictation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;

public class ChListenResultFragment extends ChBaseUIFragment {

    /**
     * Argument keys read in onCreateImpl; the homework info itself is expected under
     * "homeworkInfo".
     */
    public static String intentHomeworkId = "intent_homework_id";
    public static String intentAudioEnd = "intent_audio_end";

    private String homeworkId;
    private String audioEnd;
    /**
     * Set only by retryListen, and read in onDestroyImpl to decide whether background music comes
     * back.
     */
    private boolean prepareLaunched;
    protected OnlineHomeworkInfo.HomeworkInfo homeworkInfo;

    private TextView resultTitle;
    private TextView resultContent;
    private TextView gotoPhotoButton;
    protected TextView tryAgainButton;
    private PlayerBusService playerBus;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // With no arguments all three fields stay null, and retryListen then fails when it reads
        // the status.
        if (getArguments() != null) {
            homeworkId = getArguments().getString(intentHomeworkId);
            audioEnd = getArguments().getString(intentAudioEnd);
            homeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_ch_listen_result_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getBoxTitleBar().setTitle("听写");
        getUIFragmentHelper().getBoxTitleBar().setTitleColor(R.color.color_002332);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnResource(R.drawable.title_bar_back_dark);
        gotoPhotoButton = (TextView) view.findViewById(R.id.listen_goto_photo);
        tryAgainButton = (TextView) view.findViewById(R.id.listen_tryagain);
        resultTitle = (TextView) view.findViewById(R.id.dic_result_title);
        resultContent = (TextView) view.findViewById(R.id.dic_result_content);
        gotoPhotoButton.setOnClickListener(clickListener);
        tryAgainButton.setOnClickListener(clickListener);

        getUIFragmentHelper().pauseBgAudio();
        // Plays the closing audio once the view is ready, after the background music is paused.
        getUIFragmentHelper().playAudio(audioEnd);
        registerPlayListener();
    }

    protected void registerPlayListener() {
        // The listener is added here and removed in onDestroyImpl.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
    }


    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
    }


    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Stopping here means the clip does not keep playing once the screen leaves the
        // foreground.
        stopPlayback();
    }

    /**
     * Any exception from stop is caught and printed so onStopImpl still completes. The recorded
     * status is then reset to 0.
     */
    private void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playStatus = 0;
        updatePlayingState(false);
    }


    protected void gotoPhotoPage() {
        showShootPage();
    }

    /**
     * Opens CnShootFragment with the homework id and info, without animation, and closes this
     * page. prepareLaunched stays false on this path, so background music resumes on destroy.
     */
    protected void showShootPage()
    {
        CnShootFragment fragment =
                newFragment(getActivity(), CnShootFragment.class);

        getActivity().getApplicationContext();
        fragment.setAnimationType(AnimType.ANIM_NONE);
        Bundle args = new Bundle();
        args.putString(ListenPrepareFragment.INTENT_HOMEWORK_INFO_ID, homeworkId);
        args.putSerializable("homeworkInfo", homeworkInfo);
        fragment.setArguments(args);
        showFragment(fragment);
        finish();

    }

    /**
     * Opens ListenPrepareFragment with the homework info, id and status, then closes this page.
     * homeworkInfo must be non-null here because its status is read.
     */
    private void retryListen() {
        BaseUIFragment fragment = newFragment(getContext(), ListenPrepareFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkInfo", homeworkInfo);
        bundle.putString(ListenPrepareFragment.INTENT_HOMEWORK_INFO_ID, homeworkId);
        bundle.putInt(ListenPrepareFragment.INTENT_HOMEWORK_INFO_STATUS, homeworkInfo.status);
        fragment.setArguments(bundle);
        showFragment(fragment);
        // Must be set before finish so that onDestroyImpl sees it and leaves background music
        // paused.
        prepareLaunched = true;
        this.finish();
    }


    private void updatePlayingState(boolean playing) {
    }

    /**
     * Last status code seen by the listener, or 0 after stopPlayback.
     */
    private int playStatus;
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, int playStatus) {
            ChListenResultFragment.this.playStatus = playStatus;
            switch (playStatus) {
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChListenResultFragment.this.updatePlayingState(false);
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChListenResultFragment.this.updatePlayingState(true);
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChListenResultFragment.this.updatePlayingState(false);
                        }
                    });
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Only the two buttons use this listener; any other id does nothing.
            int nId = view.getId();
            if (nId == R.id.listen_tryagain) {
                retryListen();
            } else if (nId == R.id.listen_goto_photo) {
                gotoPhotoPage();
            }
        }
    };


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // playerBus is null if the view was never created, so the listener is removed only when it
        // was actually added.
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
        getUIFragmentHelper().stopAudio();
        // Resumes the background music only when leaving without retrying.
        if (!prepareLaunched) {
            getUIFragmentHelper().resumeBgAudio();
        }
    }
}
