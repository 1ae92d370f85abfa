/*
 * Renders the bottom half of an oral-practice detail page: a header row with the list label, a
 * mutual-visibility note and a must-submit notice, then a RecyclerView with one feed row per
 * commitor. setData must run first, because it stores detailInfo and builds the adapter that every
 * later call uses. The audio methods change the playing, progress and duration fields on the
 * commitor objects themselves and then ask the adapter to redraw, so play state lives in the data
 * rather than in the views. publishSuccess and publishFail update row 0, where the owning fragment
 * inserts the parent's own pending submission.
 */
package com.cyvorio.fs.teacher.detail.oralwork;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.parent.FS_OnlineParentOralworkDetailInfo;
import com.cyvorio.fs.teacher.detail.FSOnAudioStatusChangeListener;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.widgets.recyclerviewadapter.FSBaseQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.FSBaseViewHolder;
import com.cyvorio.fs.xutils.FSDateUtils;

public class FSParentOralworkDetailBottomView extends RelativeLayout implements FSOnAudioStatusChangeListener, IFSParentOralworkBottom {

    private View viewSpace;
    private View labelLayout;

    private TextView labelText;
    private TextView visibleText;
    private TextView needSubmitText;
    private RecyclerView recyclerView;

    /**
     * Held by reference, and the audio and publish methods change its commitors in place.
     */
    private FS_OnlineParentOralworkDetailInfo detailInfo;
    /**
     * Rebuilt on each setData call over detailInfo.commitors.
     */
    private com.cyvorio.fs.widgets.recyclerviewadapter.FSBaseQuickAdapter<FS_OnlineParentOralworkDetailInfo.Commitor, FSBaseViewHolder> adapter;
    /**
     * Handed to each row when it binds, so a value assigned after rows are bound reaches only rows
     * bound later.
     */
    private FSDetailFeedItemView.OnMediaEventListener mediaEventListener;
    /**
     * Read when a row's end button is clicked, not when the row is bound, so a later assignment
     * still applies to existing rows.
     */
    private OnRightBottomClickListener rightBottomClickListener;

    public FSParentOralworkDetailBottomView(Context context) {
        super(context);
        initView();
    }

    public FSParentOralworkDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FSParentOralworkDetailBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates with no parent, so the XML root's layout params are dropped; the explicit
     * MATCH_PARENT by WRAP_CONTENT params below replace them.
     */
    private void initView() {
        View view = View.inflate(getContext(), R.layout.fs_parent_oralwork_detail_bottom, null);
        viewSpace = view.findViewById(R.id.view_space);
        labelLayout = view.findViewById(R.id.rl_label);
        labelText = view.findViewById(R.id.tv_label);
        visibleText = view.findViewById(R.id.tv_visible);
        recyclerView = view.findViewById(R.id.recycleView);
        needSubmitText = view.findViewById(R.id.tv_needSubmit);
        // Change animations are switched off on the next line, so the frequent single-row
        // refreshes from seekAudio redraw in place instead of cross-fading.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);
    }


    @Override
    public void setData(FS_OnlineParentOralworkDetailInfo detailInfo) {
        this.detailInfo = detailInfo;

        /**
         * 练习列表
         */
        if (detailInfo.isCommit) {
            labelText.setText("练习列表");
        } else {
            labelText.setText("练习列表");
        }

        /**
         * 互相可见
         */
        if (detailInfo.isShow) {
            visibleText.setText("本次练习互相可见");
        } else {
            visibleText.setText("");
        }

        /**
         * 需要提交
         */
        if (detailInfo.isNotSpecialType) {
            // The must-submit notice is shown only when isNotSpecialType is false.
            needSubmitText.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(needSubmitText, GONE);
        } else {
            needSubmitText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(needSubmitText, VISIBLE);
        }


        /**
         * 学生列表
         */
        if (detailInfo.commitors.size() > 0) {
            // The spacer and the label row appear only when there is at least one commitor; an
            // empty list collapses both with GONE.
            viewSpace.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(viewSpace, VISIBLE);
            labelLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(labelLayout, VISIBLE);
        } else {
            viewSpace.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(viewSpace, GONE);
            labelLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(labelLayout, GONE);
        }
        // A new adapter is made on every call, so calling setData again, as the fragment does
        // after a resubmit, rebinds the whole list.
        adapter = new FSBaseQuickAdapter<FS_OnlineParentOralworkDetailInfo.Commitor, FSBaseViewHolder>(R.layout.fs_parent_item_oralwork, detailInfo.commitors) {
            @Override
            protected void convert(FSBaseViewHolder helper, final FS_OnlineParentOralworkDetailInfo.Commitor item) {
                FSDetailFeedItemView feedView = (FSDetailFeedItemView) helper.getView(R.id.noticeFeedItemView);
                feedView.setExpandEnabled(false);
                // Subtitle by status: -1 shows the failure text, 0 the time since createTime, 1
                // the in-progress text, and 2 a relative date computed from the current time
                // against itself; any other value leaves it empty.
                String labelText = "";
                if (item.status == -1) {
                    labelText = "提交失败";
                } else {
                    if (item.status == 0) {
                        labelText = FSDateUtils.formatRelativeDate(item.createTime, System.currentTimeMillis(), false);
                    } else if (item.status == 1) {
                        labelText = "提交中";
                    } else if (item.status == 2) {
                        labelText = FSDateUtils.formatRelativeDate(System.currentTimeMillis(), System.currentTimeMillis(), false);
                    }
                }
                // Only the parent's own row gets a button label: status -1 offers resubmit and
                // status 0 offers withdraw, while every other row passes an empty label.
                String rightButtonText = "";
                if (item.isSelf) {
                    if (item.status == -1) {
                        rightButtonText = "重新提交";
                    } else if (item.status == 0) {
                        rightButtonText = "撤回";
                    }
                }
                // Rows flagged isRepair get the make-up tag. The click handler forwards the bound
                // item, so the fragment receives the commitor object itself.
                feedView.setHeadImage(item.headPic).setTitle(item.parentName).setTag(item.isRepair ? "补交练习" : "").setSubTitle(labelText).bind(item.content, 6).setEndTime(rightButtonText, new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (rightBottomClickListener != null) {
                            rightBottomClickListener.onRightBottomClick(item);
                        }
                    }
                }).refreshExpandState();
                feedView.setOnMediaEventListener(mediaEventListener);
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Marks each row whose content.audioUrl equals audioUrl as playing, and stops all others with
     * their progress reset to 0. For example, with three rows where only the second matches, rows
     * one and three become stopped at 0 and row two plays. The whole list is then redrawn.
     */
    @Override
    public void playAudio(String audioUrl) {
        for (int i = 0; i < detailInfo.commitors.size(); i++) {
            FS_OnlineParentOralworkDetailInfo.Commitor item = detailInfo.commitors.get(i);
            if (audioUrl.equals(item.content.audioUrl)) {
                item.content.isPlaying = true;
            } else {
                item.content.isPlaying = false;
                item.content.audioProgress = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears isPlaying on every row whatever audioUrl is, but keeps each row's progress.
     */
    @Override
    public void stopAudio(String audioUrl) {
        for (int i = 0; i < detailInfo.commitors.size(); i++) {
            FS_OnlineParentOralworkDetailInfo.Commitor item = detailInfo.commitors.get(i);
            item.content.isPlaying = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets every row to stopped, with progress 0 and duration 100.
     */
    @Override
    public void completeAudio(String audioUrl) {
        for (int i = 0; i < detailInfo.commitors.size(); i++) {
            FS_OnlineParentOralworkDetailInfo.Commitor item = detailInfo.commitors.get(i);
            item.content.isPlaying = false;
            item.content.audioProgress = 0;
            item.content.audioDuration = 100;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates only the first row whose audioUrl matches. That single row is refreshed unless its
     * content.isSeeking is set, so a row in the middle of a seek is not redrawn; when nothing
     * matches, nothing changes.
     */
    @Override
    public void seekAudio(String audioUrl, int localProgress, int localDuration) {
        int pos = -1;
        for (int i = 0; i < detailInfo.commitors.size(); i++) {
            FS_OnlineParentOralworkDetailInfo.Commitor item = detailInfo.commitors.get(i);
            if (audioUrl.equals(item.content.audioUrl)) {
                pos = i;
                item.content.audioProgress = localProgress;
                item.content.audioDuration = localDuration;
                break;
            }
        }
        if (pos >= 0) {
            if (!detailInfo.commitors.get(pos).content.isSeeking) {
                adapter.notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void setOnMediaEventListener(FSDetailFeedItemView.OnMediaEventListener mediaEventListener) {
        this.mediaEventListener = mediaEventListener;
    }

    @Override
    public void setRightBottomClickListener(OnRightBottomClickListener rightBottomClickListener) {
        this.rightBottomClickListener = rightBottomClickListener;
    }

    /**
     * Compares against detailInfo.noticeId and updates row 0, relying on the pending own
     * submission sitting first. Status 0 with createTime set to now makes the row show a relative
     * time and the withdraw button.
     */
    @Override
    public void publishSuccess(String commitId) {
        if (commitId.equals(detailInfo.noticeId)) {
            adapter.getData().get(0).status = 0;
            adapter.getData().get(0).createTime = System.currentTimeMillis();
            adapter.notifyItemChanged(0);
        }
    }

    /**
     * Status -1 turns row 0's subtitle into the failure text and its button into resubmit.
     */
    @Override
    public void publishFail(String commitId) {
        if (commitId.equals(detailInfo.noticeId)) {
            adapter.getData().get(0).status = -1;
            adapter.notifyItemChanged(0);
        }
    }
}
