/*
 * Abstract base fragment for a parent-side detail page about one notice. It reads noticeId from
 * the arguments and loads the detail through onProcess and onGet under request code 0. The value
 * of type selects both the endpoint and the bean class, and the result is cast to T. refreshData
 * then fills the top bar and hands the header, the bottom area and the submit button to the
 * subclass hooks. The fragment also drives audio through the shared player service. Header clicks
 * play, pause and seek the audio, and a status listener starts and stops a Handler that polls
 * progress. A progress listener writes the playback position into mDetailInfo.content. Listeners
 * registered in onViewCreatedImpl are removed in onDestroyImpl.
 */
package com.cyvorio.fs.teacher.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.fs.FSGestureVideoFragment;
import com.cyvorio.fs.FSPicPreviewListFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.parent.FS_OnlineParentDetailInfoBase;
import com.cyvorio.fs.bean.parent.FS_OnlineParentNoticeDetailInfo;
import com.cyvorio.fs.bean.parent.FS_OnlineParentOralworkDetailInfo;
import com.cyvorio.fs.bean.parent.FS_OnlineParentSurveyDetailInfo;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 家长端详情介绍
 */


public abstract class FSParentDetailBaseFragment<T extends FS_OnlineParentDetailInfoBase>
        extends BaseUIFragment<CommonUIFragmentHelper> {

    protected FSDetailFeedItemView headerView;
    protected FrameLayout flBottomContainer;
    protected TextView tvSubmit;

    protected ImageView mIvBack;
    protected TextView mTvType;
    protected TextView mTvClass;
    protected TextView mTvStatus;

    protected String noticeId;
    /**
     * Subclasses must set this before the load runs: onProcess returns null for any value other
     * than 1, 2 or 3. The value also decides in refreshData whether the status badge is shown.
     */
    protected int type;  //1语音作业，2问卷调查，3通知详情

    protected T mDetailInfo;

    private static final int MSG_FETCH_AUDIO_POSITION = 1;
    /**
     * Each MSG_FETCH_AUDIO_POSITION message asks the service for progress and then schedules the
     * next one 200 ms later. Polling therefore continues until the messages are removed by a stop
     * or end status or by onDestroyImpl.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FETCH_AUDIO_POSITION) {
                try {
                    mPlayBusService.requestProgress(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The next poll is scheduled even when requestProgress throws, so one failure does
                // not end polling.
                mHander.sendEmptyMessageDelayed(MSG_FETCH_AUDIO_POSITION, 200);
            }
        }
    };
    @SystemService("player_bus")
    protected PlayerBusService mPlayBusService;
    /**
     * An empty string means no audio from this page is known to be playing. onAudioClick compares
     * against it to choose pause or play, and the progress listener compares against it to decide
     * whether the position belongs to this detail.
     */
    protected String playingAudioUrl = "";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public final View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
        }
        return View.inflate(getContext(), R.layout.fs_fragment_parent_detail_base, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setTitleStyle(1);
        findViews(view);

        // The service must be in place before the listeners are added below and before any header
        // media click can reach it.
        mPlayBusService = (PlayerBusService) getSystemService("player_bus");
        mPlayBusService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        mPlayBusService.getObserver().addProgressChangeListener(mProgressChangeListener);

        headerView.setMediaScaleVisible(false);
        headerView.setOnMediaEventListener(new FSDetailFeedItemView.OnMediaEventListener() {
            @Override
            public void onImageClick(List<String> list, int position) {
                FSPicPreviewListFragment previewListFragment = newFragment(getActivity(), FSPicPreviewListFragment.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("path_list", (ArrayList) list);
                bundle.putInt("path_def_position", position);
                previewListFragment.setArguments(bundle);
                showFragment(previewListFragment);
            }

            @Override
            public void onAudioClick(String audioUrl, boolean isSubmit) {
                // When isSubmit is true the click stops all playback instead of toggling it.
                if (isSubmit) {
                    try {
                        mPlayBusService.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Song song = new Song(true, audioUrl, "");
                    try {
                        // Clicking the URL that is currently playing pauses it; any other URL
                        // starts that song. For example, with "a.mp3" playing, clicking "a.mp3"
                        // pauses and clicking "b.mp3" plays b.
                        if (playingAudioUrl.equals(audioUrl)) {
                            mPlayBusService.pause();
                        } else {
                            mPlayBusService.play(song);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMediaScaleClick(String audioUrl, boolean isSubmit) {
            }

            @Override
            public void onSeekTo(String audioUrl, long curTime, long totalTime) {
                try {
                    mPlayBusService.seekTo(curTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoClick(String videoUrl, String coverUrl) {
                FSGestureVideoFragment videoFragment = newFragment(getActivity(), FSGestureVideoFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("play_path", videoUrl);
                videoFragment.setArguments(bundle);
                showFragment(videoFragment);
            }
        });

        // Starts the detail load; the request is handled by onProcess and the result by onGet.
        loadDefaultData(1);
    }

    private void findViews(View view) {
        mIvBack = view.findViewById(R.id.iv_top_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        mTvType = view.findViewById(R.id.tv_top_type);
        mTvStatus = view.findViewById(R.id.tv_top_status);
        mTvClass = view.findViewById(R.id.tv_top_class);

        headerView = view.findViewById(R.id.headView);
        flBottomContainer = view.findViewById(R.id.fl_bottom_container);
        tvSubmit = view.findViewById(R.id.tv_submit);
    }

    @Override
    public BaseObject onProcess(int what, int pageNo, Object... objects) {
        // Only request code 0 is served; every other code, or an unknown type, yields null.
        if (what == 0) {
            switch (type) {
                case 1:
                    // Each case pairs an endpoint with its bean class; the bean class must match
                    // the subclass's T, because onGet casts the result to T without a check.
                    String oralworkDetailUrl = FSOnlineServices.buildUrl("/parent/oral/oral-info", new KeyValuePair("noticeId", noticeId));
                    DataAcquirer dataAcquirer = new DataAcquirer();
                    return dataAcquirer.get(oralworkDetailUrl, new FS_OnlineParentOralworkDetailInfo());
                case 2:
                    String surveyDetailUrl = FSOnlineServices.buildUrl("/parent/survey/survey-detail", new KeyValuePair("noticeId", noticeId));
                    DataAcquirer dataAcquirer2 = new DataAcquirer();
                    return dataAcquirer2.get(surveyDetailUrl, new FS_OnlineParentSurveyDetailInfo());
                case 3:
                    String noticeUrl = FSOnlineServices.buildUrl("/parent/normal-notice/detail", new KeyValuePair("noticeId", noticeId));
                    DataAcquirer dataAcquirer3 = new DataAcquirer();
                    return dataAcquirer3.get(noticeUrl, new FS_OnlineParentNoticeDetailInfo());
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public void onGet(int what, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(what, pageNo, baseObject, objects);
        if (what == 0) {
            // An unchecked cast: a mismatch between T and the bean chosen in onProcess only
            // surfaces later, where the subclass uses the bean's specific fields.
            mDetailInfo = (T) baseObject;
            refreshData(mDetailInfo);
            // A refresh broadcast goes out after every successful detail load, not only the first
            // one.
            MsgCenter.sendLocalBroadcast(new Intent("acion.parent_fresh_studycenter")); //通知学习中心刷新
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        try {
            // Playback stops whenever the fragment leaves the foreground, so audio does not keep
            // running behind other screens.
            mPlayBusService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        mPlayBusService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        mPlayBusService.getObserver().removeProgressChangeListener(mProgressChangeListener);
        // Pending polls are dropped before the handler is cleared; the status listener checks
        // mHander for null so that late callbacks do not touch it.
        mHander.removeCallbacksAndMessages(null);
        mHander = null;
    }

    private void refreshData(T bean) {
        mTvClass.setText(bean.classInfo.className);

        // Notices (type 3) hide the badge. For other types a status of 0, 1 or 2 picks the badge's
        // text and colors; any other value leaves the badge as it was.
        if (type == 3) {
            mTvStatus.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTvStatus, View.GONE);
        } else {
            mTvStatus.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mTvStatus, View.VISIBLE);
            switch (bean.status) {
                case 0:
                    mTvStatus.setBackgroundResource(R.drawable.bg_corner_8_e8e8e8);
                    mTvStatus.setTextColor(0xFF919294);
                    mTvStatus.setText("未开始");
                    break;
                case 1:
                    mTvStatus.setBackgroundResource(R.drawable.bg_corner_8_e7f9c8);
                    mTvStatus.setTextColor(0xFF6DB032);
                    mTvStatus.setText("进行中");
                    break;
                case 2:
                    mTvStatus.setBackgroundResource(R.drawable.bg_corner_8_e8e8e8);
                    mTvStatus.setTextColor(0xFF919294);
                    mTvStatus.setText("已结束");
                    break;
            }
        }

        configHeader(headerView, bean);

        IFSParentDetailBottom bottomView = configBottom(flBottomContainer, bean);
        // The bottom container is replaced only when the subclass returns a view; a null result
        // leaves its current children in place.
        if (bottomView != null) {
            flBottomContainer.removeAllViews();
            flBottomContainer.addView(bottomView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        configSubmit(tvSubmit, bean);
    }

    public abstract void configHeader(FSDetailFeedItemView header, T bean);

    public abstract IFSParentDetailBottom configBottom(FrameLayout bottom, T bean);

    public abstract void configSubmit(TextView tvSubmit, T bean);

    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(Song song, int newStatus) {
            String url = song.getUrl();
            // Events are ignored until a detail with an audio URL has loaded.
            if (mDetailInfo != null && mDetailInfo.content != null && mDetailInfo.content.audioUrl != null) {
                String audioUrl = mDetailInfo.content.audioUrl;

                // 4: 开始播放并轮询进度；5、6: 停止轮询；-1、7、8: 播放结束，重置进度
                switch (newStatus) {
                    case -1:
                    case 7:
                    case 8:
                        // End-type statuses clear the playing URL and reset the header to 0 of 100
                        // before stopping the poll.
                        playingAudioUrl = "";
                        mDetailInfo.content.isPlaying = false;
                        mDetailInfo.content.audioProgress = 0;
                        headerView.setAudioPlaying(mDetailInfo.content.isPlaying);
                        headerView.setAudioProgress(0, 100);
                        onCompleteAudio(url);
                        if (mHander != null) {
                            mHander.removeMessages(MSG_FETCH_AUDIO_POSITION);
                        }
                        break;

                    case 4:
                        playingAudioUrl = url;
                        // The header shows playing only when the started song is this detail's
                        // audio. When another URL starts, the stored progress resets to 0 of 100
                        // so that this detail's bar does not keep a stale position.
                        mDetailInfo.content.isPlaying = url.equals(audioUrl);
                        headerView.setAudioPlaying(mDetailInfo.content.isPlaying);
                        if (!url.equals(mDetailInfo.content.audioUrl)) {
                            mDetailInfo.content.audioProgress = 0;
                            mDetailInfo.content.audioDuration = 100;
                            headerView.setAudioProgress(mDetailInfo.content.audioProgress, mDetailInfo.content.audioDuration);
                        }
                        onPlayAudio(url);
                        if (mHander != null) {
                            // Removing queued messages before sending one keeps a single poll
                            // chain running, even when status 4 arrives repeatedly.
                            mHander.removeMessages(MSG_FETCH_AUDIO_POSITION);
                            mHander.sendEmptyMessage(MSG_FETCH_AUDIO_POSITION);
                        }
                        break;

                    case 5:
                    case 6:
                        mDetailInfo.content.isPlaying = false;
                        headerView.setAudioPlaying(mDetailInfo.content.isPlaying);
                        onStopAudio(url);
                        if (mHander != null) {
                            mHander.removeMessages(MSG_FETCH_AUDIO_POSITION);
                        }
                        break;
                }
            }
        }
    };

    private ProgressChangeListener mProgressChangeListener = new ProgressChangeListener() {
        @Override
        public void onPlayProgressChange(long curPos, long duration) {
            // A non-positive duration is ignored so that the header never receives a zero or
            // negative total.
            if (duration <= 0) {
                return;
            }

            // Progress is stored only when the playing URL is this detail's audio, but onSeekAudio
            // below receives every tick, whichever URL is playing.
            if (mDetailInfo != null && mDetailInfo.content != null && playingAudioUrl.equals(mDetailInfo.content.audioUrl)) {
                // The long positions are narrowed to int for the header and the content bean.
                mDetailInfo.content.audioProgress = (int) curPos;
                mDetailInfo.content.audioDuration = (int)duration;
                headerView.setAudioProgress(mDetailInfo.content.audioProgress, mDetailInfo.content.audioDuration);
            }

            onSeekAudio(playingAudioUrl, (int) curPos, (int) duration);
        }
    };

    /**
     * These empty hooks let subclasses react to play, stop, completion and progress events after
     * the header has been updated.
     */
    public void onPlayAudio(String audioUrl) {
    }

    public void onStopAudio(String audioUrl) {
    }

    public void onCompleteAudio(String audioUrl) {
    }

    public void onSeekAudio(String audioUrl, int currentTime, int duration) {
    }
}
