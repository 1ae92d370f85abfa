/*
 * Shows one tappable hot area for a dot-read item and drives its audio through the shared
 * PlayAudioManager and the EventBus. The page view creates it and calls setItemInfo, and it stays
 * subscribed from construction until it is detached. A tap, whether real or simulated by a
 * matching PlayAudioEvent or PlayNextAudioEvent, does one of two things. If audio is already
 * playing, it queues this item behind that audio. Otherwise it highlights the area and hands the
 * item to the page view, which loads and plays it. On a matching completion it clears the
 * highlight, then starts the queued item or, when playIndex is 1, the next item or the next page.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets.listentext;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.DotReadPageInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.event.ChangePageEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.event.PlayAudioCompletedEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.event.PlayAudioEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.event.PlayNextAudioEvent;
import com.cyvorio.rc.teacher.modules.homework.preview.utils.PlayAudioManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HotAreaQuestionView extends LinearLayout {
    private static final String TAG = "HotAreaQuestionView";

    /**
     * The owning page view; a tap that starts playback goes through its setCurrentItem.
     */
    private final ListenTextQuestionView questionView;
    private DotReadPageInfo.DotReadPageItemInfo itemInfo;
    private int pageIndex; //所在页
    private int itemCount; //总共有多少视图项

    private View hotAreaView;

    public HotAreaQuestionView(Context context, ListenTextQuestionView questionView) {
        super(context);
        this.questionView = questionView;
        initView();
        EventBus.getDefault().register(this);
    }

    public void initView() {
        hotAreaView = inflate(getContext(), R.layout.layout_hot_area_question, this).findViewById(R.id.v_hot_area);
        hotAreaView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // When audioManager.suppressCompleted is set, taps and bus-driven clicks are ignored.
            if(audioManager.suppressCompleted)
                return;
            // While audio is playing, a tap does not switch items. It stores this item as the next
            // one to play, then calls audioManager.finishPreAudio(). The completion handler later turns that
            // stored item into a PlayNextAudioEvent.
            if(audioManager.isPlaying()) {
                LogUtil.d(TAG, "isPlaying:true");
                //播放完后下一个语音播放的标记
                audioManager.setPendingIndexInfo(new PlayAudioManager.IndexInfo(itemCount, pageIndex, itemInfo.trackIndex, itemInfo.audioStart,itemInfo.audioEnd,itemInfo.audioOffset));
                audioManager.finishPreAudio();
            }else {
                //单页点读
                view.setBackgroundResource(R.drawable.hot_area_clicked);
                questionView.setCurrentItem(itemInfo);
            }
        }
    };

    @Subscribe
    public void playNextAudioEvent(PlayNextAudioEvent event) {
        // The page index and itemInfo.trackIndex must both match, so exactly one view on one page handles
        // the event.
        if(pageIndex == event.index && itemInfo.trackIndex == event.count)
            clickListener.onClick(hotAreaView);
    }

    @Subscribe
    public void playAudioCompletedEvent(PlayAudioCompletedEvent event) {
        // Only the view whose page and trackIndex match the finished clip reacts; every other hot
        // area on the bus ignores the event.
        if (pageIndex==event.indexInfo.index && itemInfo.trackIndex == event.indexInfo.subIndex) {
            if(audioManager.suppressCompleted)
                return;
            audioManager.finishPreAudio();
            audioManager.stopRefresh();
            hotAreaView.setBackgroundResource(R.drawable.hot_area_unclicked);
            // A queued item takes priority over sequential play. Clearing it after posting keeps
            // it from firing again on the next completion.
            PlayAudioManager.IndexInfo info = audioManager.getPendingIndexInfo();
            if(info != null) {
                EventBus.getDefault().post(new PlayNextAudioEvent(info.index, info.subIndex));
                audioManager.setPendingIndexInfo(null);
                return;
            }

            //循环播放所有
            if (audioManager.playIndex == 1) {
                if(audioManager.suppressCompleted || audioManager.isFinished)
                    return;
                //下一个
                if (event.indexInfo.subIndex + 1 <= event.indexInfo.pageIndex) {
                    EventBus.getDefault().post(new PlayAudioEvent(event.indexInfo.index, event.indexInfo.subIndex + 1));
                } else {
                    //下一页
                    EventBus.getDefault().post(new ChangePageEvent(event.indexInfo.index + 1, ChangePageEvent.Source.FROM_PLAY_AUDIO));
                }
            }
        }
    }
    @Subscribe
    public void playAudioEvent(PlayAudioEvent event) {
        // PlayAudioEvent carries the page in segment and the item in index, as the page view's
        // playAudio posts it. A match replays the tap path, so the playing check there still
        // applies.
        if (event.segment == pageIndex && event.index == itemInfo.trackIndex)
            clickListener.onClick(hotAreaView);
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so getContext()
     * is usable here and audioManager is set before the view registers or can be tapped.
     */
    private PlayAudioManager audioManager = PlayAudioManager.getInstance(getContext());

    public void setItemInfo(DotReadPageInfo.DotReadPageItemInfo itemInfo, int perPageIndex, int pageIndex) {
        // The page view passes its item count as perPageIndex, and it only feeds the first
        // IndexInfo argument when an item is queued. This must run before any tap or event, since
        // both read itemInfo.
        this.itemCount = perPageIndex;
        this.itemInfo = itemInfo;
        this.pageIndex = pageIndex;
    }

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// When the page view's setData removes these views from an attached page, they are
    	// detached, which ends their subscriptions.
    	EventBus.getDefault().unregister(this);
    }
}
