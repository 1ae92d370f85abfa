/*
 * Shows a student's dubbing answers in a list under a header that plays the homework's voice
 * recording through a shared player service. Homework info and the answer list come from the
 * arguments in onCreateImpl, and onViewCreatedImpl builds the header, attaches the list to the
 * outer scroller and fills the adapter. A status listener is registered in onCreateViewImpl and
 * removed in onDestroyImpl. Events for mVoiceUrl are posted to a handler, which sets isPlaying and
 * switches the header between its animation and its idle icon. Playback is paused when the
 * fragment stops or is hidden, and setOuterScroller lets a container hand in the shared scroller
 * and this page's index.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.dubbing.adapter.EnDubbingPreviewAdapter;
import com.cyvorio.enmodule.playnative.homework.dubbing.view.EnDubbingRespondHeaderView;
import com.cyvorio.enmodule.widgets.headviewpager.InnerListView;
import com.cyvorio.enmodule.widgets.headviewpager.InnerScroller;
import com.cyvorio.enmodule.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.enmodule.widgets.headviewpager.OuterScroller;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;

import java.io.File;
import java.util.List;

@Scene("EnDubbingAnswerFragment")
public class EnDubbingAnswerFragment extends EnBaseUIFragment implements InnerScrollerContainer {

    @AttachViewStrId("lv_dubbing_answer")
    private InnerListView mLvAnswer;

    @SystemService("player_bus")
    private PlayerBusService mPlayerService;

    /**
     * Set only by the handler from player status events, never by playSong, so after a play
     * request it stays false until the service reports status 4.
     */
    private boolean isPlaying;
    private EnDubbingRespondHeaderView mRespondHeaderView;

    /**
     * The index and outer scroller are kept by setOuterScroller, which can run before the list
     * exists, and onViewCreatedImpl applies them to the list.
     */
    private int mIndex;
    private OuterScroller mOuterScroller;

    private OnlineHomeworkInfo.HomeworkInfo mHomeworkInfo;
    private List<EnVoiceQuestionInfo> mQuesionList;
    /**
     * Copied from the homework info in onViewCreatedImpl and used both as the song to play and as
     * the filter for status events; while it is null or empty, playSong returns at once.
     */
    private String mVoiceUrl;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if(getArguments() != null){
            // A missing key gives null, and every later use is guarded against a null homework
            // info.
            mHomeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) (getArguments().getSerializable("homeworkInfo"));
            // Unchecked cast; a null or empty list leaves the list view without an adapter.
            mQuesionList = (List<EnVoiceQuestionInfo>) getArguments().getSerializable("answerList");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // This line assumes the player service field is already set, because it is dereferenced
        // without the null check that onDestroyImpl makes.
        mPlayerService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        return View.inflate(getContext(), R.layout.layout_en_dubbing_answer_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if(mHomeworkInfo != null){
            mVoiceUrl = mHomeworkInfo.voiceUrl;
        }
        mRespondHeaderView = new EnDubbingRespondHeaderView(getContext());

        mRespondHeaderView.setOnPlaySongListener(new EnDubbingRespondHeaderView.OnPlaySongListener() {
            @Override
            public void onCommentPanelClick() {
                // A tap only starts playback; while this fragment's voice is playing, the tap is
                // ignored, so playSong's pause branch is not reached from here.
                if(!isPlaying){
                    playSong();
                }
            }
        });

        // Uses whatever setOuterScroller stored; if it has not run yet, these are still null and
        // 0.
        mLvAnswer.attachOuterScroller(mOuterScroller, mIndex);
        mLvAnswer.setDividerHeight(0);
        // Added as a non-selectable header before setAdapter below.
        mLvAnswer.addHeaderView(mRespondHeaderView, null, false);
        if(mHomeworkInfo != null){
            // The second argument is the homework's top flag.
            mRespondHeaderView.bindInfo(mHomeworkInfo, mHomeworkInfo.top);
        }

        if(mQuesionList != null && mQuesionList.size() > 0){
            EnDubbingPreviewAdapter adapter = new EnDubbingPreviewAdapter(getContext());
            adapter.setItems(mQuesionList);
            mLvAnswer.setAdapter(adapter);
        }
    }


    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // The pause is gated on isPlaying, which only tracks this fragment's URL, so playback
        // started elsewhere on the shared service is left alone.
        if (isPlaying) {
            try {
                mPlayerService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(mPlayerService != null){
            mPlayerService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Same pause as in onStopImpl, but triggered when the page is hidden, for example when it
        // is paged away.
        if (!isVisibleToUser && isPlaying) {
            try {
                mPlayerService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int index) {
        // An identical scroller and index are ignored, so the list is not attached twice.
        if (outerScroller == mOuterScroller && index == mIndex)
            return;
        mOuterScroller = outerScroller;
        mIndex = index;
        // Before the view exists this is null, and the stored values are applied later in
        // onViewCreatedImpl.
        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(mOuterScroller, mIndex);
        }
    }

    public InnerScroller getInnerScroller() {
        return mLvAnswer;
    }

    /**
     * Toggles playback: pauses when the tracked state says this voice is playing, otherwise asks
     * the service to play the URL.
     */
    private void playSong() {
        if(TextUtils.isEmpty(mVoiceUrl)){
            return;
        }
        if(isPlaying){
            try {
                mPlayerService.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                // The local file name is the MD5 of the URL plus ".mp3" in the music directory, so
                // the same URL always maps to the same path.
                File file = new File(MusicDir.getMusicDir(), MD5Util.md5(mVoiceUrl) + ".mp3");
                mPlayerService.play(new Song(true, mVoiceUrl, file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int what) {
            // The player service is shared, so only events for this fragment's URL are forwarded,
            // whether or not it is shown, so that isPlaying follows the player.
            if(TextUtils.equals(mVoiceUrl, song.getUrl())){
                // Status events are handed to the handler so that the header view is updated on
                // the handler's thread, whatever thread the service calls back on.
                Message msg = new Message();
                msg.what = what;
                mHander.sendMessage(msg);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // status 4 starts playback; -1, 5, 6 and 7 end it; other statuses are ignored
            switch (msg.what){
                case 4:
                    isPlaying = true;
                    mRespondHeaderView.playSpeakAnimation();
                    break;
                case -1:
                case 5:
                case 6:
                case 7:
                    isPlaying = false;
                    mRespondHeaderView.resetCommentIcon();
                    break;
                default:
                    break;
            }
        }
    };
}
