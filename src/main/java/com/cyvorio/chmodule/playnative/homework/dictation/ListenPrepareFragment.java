/*
 * Prepares a dictation exercise: onCreateImpl reads the homework id, status and homework info from
 * the arguments and registers a play-status listener on the shared player service.
 * onViewCreatedImpl pauses background audio and sets up the title bar. onProcess then fetches the
 * question list for mHomeWorkId, and onGet passes it to setData, which fills the guide text and
 * plays the intro audio. Either button releases the player and opens the homework scene. When that
 * scene closes with a result, a result fragment receives the homework id, end audio and homework
 * info, and this fragment finishes. Background audio is resumed on destroy only if no result
 * screen was shown.
 */
package com.cyvorio.chmodule.playnative.homework.dictation;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.ChUIFragmentHelper;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;

@Scene("ListenPrepareFragment")
public class ListenPrepareFragment extends ChBaseUIFragment {
    /**
     * Argument keys read in onCreateImpl; callers put the homework id and status under these.
     */
    public static String INTENT_HOMEWORK_INFO_ID = "intent_homework_info_id";
    public static String INTENT_HOMEWORK_INFO_STATUS = "intent_homework_info_status";

    private String mHomeWorkId;
    private int mStatus;
    private TextView tvDesTop;
    private TextView tvDesBottom;
    private ImageView ivPlay;
    private TextView tvLeftBt;
    private TextView tvRightBt;
    private OnlineQuestionInfo mQuestionInfo;
    private PlayerBusService mPlayerBusService;
    private AnimationDrawable mDrawableAnim;
    /**
     * Set when the result fragment is opened, so onDestroyImpl skips resuming background audio.
     */
    private boolean isShowResult;

    protected OnlineHomeworkInfo.HomeworkInfo mHomeworkInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The listener is registered here and removed in releasePlayerBus, which runs before the
        // scene opens and again on destroy.
        mPlayerBusService = (PlayerBusService) getSystemService("player_bus");
        mPlayerBusService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        // Without arguments, mHomeWorkId stays null and is still passed to the URL builder in
        // onProcess.
        if (getArguments() != null) {
            mHomeWorkId = getArguments().getString(INTENT_HOMEWORK_INFO_ID);
            mStatus = getArguments().getInt(INTENT_HOMEWORK_INFO_STATUS);
            mHomeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_listen_prepare_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().pauseBgAudio();
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitle("听写");
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_002332));
        getUIFragmentHelper().getTitleBar().setBackBtnResource(R.drawable.title_bar_back_dark);

        tvDesTop = (TextView) view.findViewById(R.id.tv_des_top);
        tvDesBottom = (TextView) view.findViewById(R.id.tv_des_bottom);
        ivPlay = (ImageView) view.findViewById(R.id.iv_play);
        tvLeftBt = (TextView) view.findViewById(R.id.tv_left_bt);
        tvRightBt = (TextView) view.findViewById(R.id.tv_right_bt);

        tvLeftBt.setOnClickListener(mOnClickListener);
        tvRightBt.setOnClickListener(mOnClickListener);

        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... pParams) {
        // The action and type are ignored: every load on this fragment requests the same question
        // list for mHomeWorkId.
        String url = ChOnlineServices.getChineseHomeworkQuestionListUrl(mHomeWorkId);
        DataAcquirer<OnlineQuestionInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineQuestionInfo());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... pArgs) {
        super.onGet(action, type, result, pArgs);
        // The cast assumes the result is the OnlineQuestionInfo built in onProcess.
        setData((OnlineQuestionInfo) result);
    }

    private void setData(OnlineQuestionInfo result) {
        this.mQuestionInfo = result;
        // Only the right button stays visible, labelled to start dictation, and the bottom
        // description is hidden.
        tvLeftBt.setVisibility(View.GONE);
        tvRightBt.setText("开始听写");
        tvDesBottom.setVisibility(View.GONE);
        // The guide string gets the repeat count and a speed label. For example, gapTime 3 gives
        // the fast label, and an unlisted value such as 4 falls to the medium label.
        tvDesTop.setText(getString(R.string.dictation_guide, result.repeatTimes, getDurMode(result.gapTime)));

        playNetSong(result.audioUrl);
        // ivPlay's drawable must be an AnimationDrawable or this cast throws; the animation runs
        // until the listener sees state 7 or the fragment is destroyed.
        mDrawableAnim = (AnimationDrawable) ivPlay.getDrawable();
        if (!mDrawableAnim.isRunning()) {
            mDrawableAnim.start();
        }
    }

    private void playNetSong(String path) {
        // An empty path only shows a toast and returns, so no Song is built and play is not
        // attempted.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showShortToast(getContext(), "音频内容为空");
            return;
        }
        Song song = new Song(true, path, "");
        // Play is wrapped so that an exception from the player only prints the stack trace and
        // shows a failure toast.
        try {
            mPlayerBusService.play(song);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast(getContext(), "音频播放失败");
        }
    }


    private void showPlayScene() {
        // Stopping playback and unregistering the listener first keeps the intro audio and its
        // animation updates from running while the homework scene is open.
        releasePlayerBus();

        // -1 is passed when no homework info came in the arguments.
        int segid = -1;
        if (mHomeworkInfo != null)
            segid = mHomeworkInfo.homeworkType;
        getUIFragmentHelper().openHomework(mHomeWorkId, 1, "params_from_homework", segid, "48", new ChUIFragmentHelper.SceneCloseListener() {
            @Override
            public void onSceneClosed(BaseObject result) {
                // A scene closing without a result just finishes this fragment; otherwise the
                // result screen replaces it.
                if (null != result) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ChListenResultFragment.intentHomeworkId, mHomeWorkId);
                    // mQuestionInfo is set only once the load has succeeded; if the question list
                    // has not arrived before the scene closed, no end audio is passed.
                    bundle.putString(ChListenResultFragment.intentAudioEnd, mQuestionInfo != null ? mQuestionInfo.endAudioUrl : null);
                    bundle.putSerializable("homeworkInfo", mHomeworkInfo);
                    BaseUIFragment fragment = newFragment(getActivity(), ChListenResultFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    // Set before finish, so when onDestroyImpl runs it leaves background audio
                    // paused.
                    isShowResult = true;
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both buttons open the same scene; once setData has run, only the right one is
            // visible.
            if (id == R.id.tv_left_bt) {
                showPlayScene();
            } else if (id == R.id.tv_right_bt) { // 开始听写
                showPlayScene();
            }
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // This can be the second release, since showPlayScene also calls releasePlayerBus before
        // opening the scene.
        releasePlayerBus();
        if (mDrawableAnim != null) {
            if (mDrawableAnim.isRunning()) {
                mDrawableAnim.stop();
            }
            mDrawableAnim = null;
        }

        // Background audio paused in onViewCreatedImpl is resumed only when leaving without
        // reaching the result screen.
        if (!isShowResult) {
            getUIFragmentHelper().resumeBgAudio();
        }
    }

    /**
     * 释放播放组件
     */
    private void releasePlayerBus() {
        if (mPlayerBusService != null) {
            // stop is wrapped so that an exception there still lets the listener be removed.
            try {
                mPlayerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayerBusService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        }
    }

    /**
     * Maps the gap time to a speed label: 7 is slow, 3 is fast, -1 is manual next question, and 5
     * or any other value is medium.
     */
    private String getDurMode(int result) {
        String dur = "";
        switch (result) {
            case 7:
                dur = "慢速";
                break;

            case -1:
                dur = "手动下一题";
                break;
            case 3:
                dur = "快速";
                break;
            case 5:
            default:
                dur = "中速";
                break;
        }
        return dur;
    }

    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int state) {
            // 7: playback stopped
            if (state == 7) {
                if (mDrawableAnim.isRunning()) {
                    mDrawableAnim.stop();
                }
                ivPlay.setImageResource(R.drawable.ic_play_listen_three);
            }
        }
    };

}
