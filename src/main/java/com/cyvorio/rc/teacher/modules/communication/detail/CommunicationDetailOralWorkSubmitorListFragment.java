/*
 * Shows the submitters of an oral exercise as feed rows in a RecyclerView, reading the notice
 * detail and the submitter list from the fragment arguments. Each time the view is created it
 * marks the submitter who was first in the list on the previous visit, found through a per-notice
 * id kept in AppPreferences, and then stores the current first id for next time. The host drives
 * audio playback through the OnAudioStatusChangeListener callbacks, which change the playback
 * fields of the same Submitor objects the rows draw from and then refresh the rows. Media events
 * and footer taps go to listeners that the host sets.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class CommunicationDetailOralWorkSubmitorListFragment extends BaseUIFragment<UIFragmentHelper> implements OnAudioStatusChangeListener {

    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;
    /**
     * Its data list is the submitors field, so the audio callbacks below change the objects it
     * renders before they ask it to refresh.
     */
    private BaseQuickAdapter<OnlineOralWorkDetailInfo.Submitor, BaseViewHolder> adapter;
    private OnlineOralWorkDetailInfo detailInfo;
    private List<OnlineOralWorkDetailInfo.Submitor> submitors;
    private FSDetailFeedItemView.OnMediaEventListener mediaEventListener;
    /**
     * Oral detail id that was first in the list on the previous visit to this notice, or null if
     * none was stored.
     */
    private String previousId;
    private OnFooterClickListener footerClickListener;

    public void setOnFooterClickListener(OnFooterClickListener footerClickListener) {
        this.footerClickListener = footerClickListener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_communication_detail_notice_read_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both arguments must be present: detailInfo and submitors are dereferenced without a null
        // check on the lines that follow.
        detailInfo = (OnlineOralWorkDetailInfo) getArguments().getSerializable("detail");
        submitors = (ArrayList<OnlineOralWorkDetailInfo.Submitor>) getArguments().getSerializable("submitors");
        // The stored id has to be read before it is overwritten a few lines below; reversing the
        // order would always mark the current first row.
        previousId = AppPreferences.getString(detailInfo.noticeId+"_previousId", null);
        // Only the first match is marked. If previousId is null, equals never matches and no row
        // is marked.
        for(int i=0;i<submitors.size();i++){
            OnlineOralWorkDetailInfo.Submitor submitor=submitors.get(i);
            if(submitor.oralDetailId.equals(previousId)){
                submitor.isPrevious=true;
                break;
            }
        }
        // The current first id is saved for the next visit. An empty list leaves the stored id
        // unchanged.
        if(submitors.size()>0){
            AppPreferences.setValue(detailInfo.noticeId+"_previousId",submitors.get(0).oralDetailId);
        }
        adapter = new BaseQuickAdapter<OnlineOralWorkDetailInfo.Submitor, BaseViewHolder>(R.layout.item_oralwork, submitors) {
            @Override
            protected void convert(BaseViewHolder helper, final OnlineOralWorkDetailInfo.Submitor item) {
                LinearLayout previousIndex = (LinearLayout) helper.getView(R.id.ll_previousIndex);
                if(item.isPrevious){
                    // The marker is hidden on the first data row (adapter position equal to the
                    // header count) and whenever fewer than 5 data rows remain after header and
                    // footer counts are subtracted. For example, with one header, a marked item at
                    // position 1 gets no marker.
                    if (helper.getAdapterPosition() == (adapter.getHeaderLayoutCount() + 0) || (adapter.getItemCount() - adapter.getHeaderLayoutCount() - adapter.getFooterLayoutCount() < 5)){
                        previousIndex.setVisibility(View.GONE);
                        // Each visibility change is also reported to the tracking agent, so the
                        // two calls stay paired.
                        VdsAgent.onSetViewVisibility(previousIndex, View.GONE);
                    }
                    else{
                        previousIndex.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(previousIndex, View.VISIBLE);
                    }
                }
                else{
                    // The else branch is needed because view holders are recycled: a row that once
                    // showed the marker must have it hidden again.
                    previousIndex.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(previousIndex, View.GONE);
                }
                FSDetailFeedItemView noticeFeedItemView = (FSDetailFeedItemView) helper.getView(R.id.noticeFeedItemView);
                // The relative submission time gets a fixed suffix appended when the item is
                // flagged repaired.
                String date = item.repaired ? FSDateUtils.formatRelativeDate(item.homeworkTime, System.currentTimeMillis(), false) + "补交" : FSDateUtils.formatRelativeDate(item.homeworkTime, System.currentTimeMillis(), false);
                noticeFeedItemView.setDisplayMode(FSDetailFeedItemView.DisplayMode.FRIEND_CIRCLE).setExpandEnabled(false).setHeadImage(item.headPhoto).setTitle(item.name).setSubTitle(date).bind(item.content,6);
                // The listener is read when the row is bound, so rows bound before
                // setOnMediaEventListener is called keep the old value until they are rebound.
                noticeFeedItemView.setOnMediaEventListener(mediaEventListener);
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        View header = View.inflate(getActivity(), R.layout.layout_oralwork_submitor_header, null);
        TextView tip = (TextView) header.findViewById(R.id.tv_visible);
        // The header tip is shown only when the detail's show flag is set.
        if (detailInfo.show) {
            tip.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tip, View.VISIBLE);
            tip.setText("口头练习家长相互可见");
        } else {
            tip.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tip, View.GONE);
        }
        adapter.setHeaderAndEmpty(true);
        adapter.addHeaderView(header);
        adapter.setEmptyView(R.layout.layout_empty_notice);
        // The footer uses the same threshold of 5 as the marker rule, so a list short enough to
        // hide the marker also has no footer.
        if(submitors!=null&&submitors.size()>=5) {
            View footer = View.inflate(getActivity(), R.layout.layout_oralwork_submitor_footer, null);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Taps do nothing until setOnFooterClickListener has been called.
                    if (footerClickListener != null) {
                        footerClickListener.onFooterClick();
                    }
                }
            });
            adapter.addFooterView(footer);
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Change animations are turned off just before this, so the frequent notifyItemChanged
        // calls from progress updates redraw rows in place instead of cross-fading them. The cast
        // assumes the RecyclerView's default animator.
        recyclerView.setAdapter(adapter);
    }

    //audio status change listener interface

    @Override
    public void setPlayingId(String id) {
        // Exactly the rows whose audioUrl equals id become playing; all other rows stop and have
        // their progress reset to 0. The id must not be null.
        for (int i = 0; i < submitors.size(); i++) {
            OnlineOralWorkDetailInfo.Submitor submitor = submitors.get(i);
            if (id.equals(submitor.content.audioUrl)) {
                submitor.content.isPlaying = true;
            } else {
                submitor.content.isPlaying = false;
                submitor.content.audioProgress = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void resetPlayingState(String errorId) {
        // Clears the playing flag on every row but keeps progress and length.
        for (int i = 0; i < submitors.size(); i++) {
            OnlineOralWorkDetailInfo.Submitor submitor = submitors.get(i);
            submitor.content.isPlaying = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void resetAudioProgress(String id) {
        // Resets every row, whatever the id: playing off, progress 0, length 100.
        for (int i = 0; i < submitors.size(); i++) {
            OnlineOralWorkDetailInfo.Submitor submitor = submitors.get(i);
            submitor.content.isPlaying = false;
            submitor.content.audioProgress = 0;
            submitor.content.audioLength = 100;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateAudioProgress(String id, int progress, int duration) {
        int position = -1;
        // Only the first row whose audioUrl matches is updated. If none matches, no row is
        // refreshed.
        for (int i = 0; i < submitors.size(); i++) {
            OnlineOralWorkDetailInfo.Submitor submitor = submitors.get(i);
            if (id.equals(submitor.content.audioUrl)) {
                submitor.content.audioProgress = progress;
                submitor.content.audioLength = duration;
                position = i;
                break;
            }
        }
        if (position >= 0) {
            // The list index is offset by the header count to get the adapter position. For
            // example, with one header, index 2 refreshes position 3.
            adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
        }
    }

    public void setOnMediaEventListener(FSDetailFeedItemView.OnMediaEventListener mediaEventListener) {
        this.mediaEventListener = mediaEventListener;
    }

    public interface OnFooterClickListener {
        void onFooterClick();
    }
}
