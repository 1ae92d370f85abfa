/*
 * Shows a ranked list of EnChallengeRankUserInfo entries as rows and lets the user pick one of
 * them. setPartners swaps in the list and refreshes. bindPartnerHolder fills each row's avatar,
 * name, score, medal or rank number, and takes its highlight from the entry's isMe flag. A row
 * click moves the highlight by clearing isMe on the entry at selectedPosition, setting it on the
 * clicked entry, and then calling the choose listener. The audition view hands its entry to the
 * preview listener. setRecyclerView has to be called before any row is clicked, because the click
 * handler looks up the previously selected holder through it.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.enmodule.base.bean.EnShChallengeRankInfo;
import com.cyvorio.rc.teacher.R;

import java.util.List;

public class EnSHSpokenPartnerAdapter extends RecyclerView.Adapter<EnSHSpokenPartnerAdapter.SpokenPartnerHolder> {

    private Context context;

    /**
     * The caller's list is kept by reference, not copied; the click handler writes isMe into these
     * entries and bindPartnerHolder reads it back, so the flags are the lasting record of the
     * selection.
     */
    private List<EnShChallengeRankInfo.EnChallengeRankUserInfo> partners;

    private RecyclerView recyclerView;
    /**
     * Layout position of the highlighted row, which the fragment reads when start is pressed; it
     * starts at 0 and only a row click changes it.
     */
    private int selectedPosition;

    private OnPreviewClickListener previewClickListener;
    private OnChoosePartnerListener choosePartnerListener;

    public EnSHSpokenPartnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and rebinds every row; passing null is allowed because getItemCount
     * then reports no rows.
     */
    public void setPartners(List<EnShChallengeRankInfo.EnChallengeRankUserInfo> partners) {
        this.partners = partners;
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public SpokenPartnerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPartnerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull SpokenPartnerHolder holder, int position) {
        bindPartnerHolder(holder, position);
    }

    @NonNull
    public SpokenPartnerHolder createPartnerHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, so the row picks up the parent's layout
        // params while the RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_en_hw_sh_challenge_rank, parent, false);
        return new SpokenPartnerHolder(view);
    }

    public void bindPartnerHolder(@NonNull SpokenPartnerHolder holder, int position) {
        final EnShChallengeRankInfo.EnChallengeRankUserInfo info = partners.get(position);
        //头像
        if (TextUtils.equals(info.studentId, "-1")) {
            ImageFetcher.getInstance().loadImage(info.headPhoto, new RoundDisplayer(holder.avatarView), R.drawable.default_student);
            holder.scoreView.setText("-- ");
        } else {
            ImageFetcher.getInstance().loadImage(info.headPhoto, new RoundDisplayer(holder.avatarView), R.drawable.default_student_knowboxboy);
            holder.scoreView.setText(context.getString(R.string.hw_en_spoken_contest_score, info.rightRate));
        }
        holder.nameView.setText(info.username);
        //提示
        if (position == 0) {
            holder.promptLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.promptLayout, View.VISIBLE);
        } else {
            holder.promptLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.promptLayout, View.GONE);
        }
        // The highlight follows the entry's isMe flag, so a recycled row is repainted to match its
        // own data rather than the row it last showed.
        setHolderSelected(holder, info.isMe);
        //前三名显示奖牌，其余显示名次
        holder.medalView.setVisibility(holder.getAdapterPosition() <= 2 ? View.VISIBLE : View.INVISIBLE);
        int indexVisibility = holder.getAdapterPosition() <= 2 ? View.INVISIBLE : View.VISIBLE;
        holder.indexView.setVisibility(indexVisibility);
        VdsAgent.onSetViewVisibility(holder.indexView, indexVisibility);
        switch (holder.getAdapterPosition()) {
            case 0:
                holder.medalView.setImageResource(R.drawable.hw_sh_en_challenge_rank_first);
                break;
            case 1:
                holder.medalView.setImageResource(R.drawable.hw_sh_en_challenge_rank_second);
                break;
            case 2:
                holder.medalView.setImageResource(R.drawable.hw_sh_en_challenge_rank_third);
                break;
            default:
                // The rank is one-based, so the row at position 5 shows "6".
                holder.indexView.setText(String.valueOf(position + 1));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //取消之前选中的item
                SpokenPartnerHolder previousHolder = (SpokenPartnerHolder) recyclerView.findViewHolderForLayoutPosition(selectedPosition);
                if (previousHolder != null) {
                    setHolderSelected(previousHolder, false);
                } else {
                    notifyItemChanged(selectedPosition);
                }
                // The flags are flipped before any rebind can run, so a row rebound through
                // notifyItemChanged reads the new values.
                partners.get(selectedPosition).isMe = false;
                //更新选中位置
                selectedPosition = holder.getLayoutPosition();
                partners.get(selectedPosition).isMe = true;
                //更新选中item
                setHolderSelected(holder, true);
                if (choosePartnerListener != null) {
                    choosePartnerListener.onPartnerChosen();
                }
            }
        });
        holder.auditionView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // info is the entry captured when this row was bound, so the preview always refers
                // to the entry shown at that moment.
                previewClickListener.onPreviewClick(info);
            }
        });
    }

    /**
     * Sets every styled view in both branches (panel, the four text colours, the head ring), so
     * switching a row on or off leaves no styling from its previous state. Selected means a blue
     * panel, white text and a visible ring; unselected means a white panel, grey text, blue
     * audition text and no ring.
     */
    private void setHolderSelected(SpokenPartnerHolder holder, boolean selected) {
        if (selected) {
            holder.panelLayout.setBackgroundResource(R.color.color_5ebaff);
            holder.nameView.setTextColor(Color.WHITE);
            holder.indexView.setTextColor(Color.WHITE);
            holder.scoreView.setTextColor(Color.WHITE);
            holder.auditionView.setTextColor(Color.WHITE);
            holder.headRingView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.headRingView, View.VISIBLE);
        } else {
            holder.panelLayout.setBackgroundColor(Color.WHITE);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_899fb3));
            holder.indexView.setTextColor(ContextCompat.getColor(context, R.color.color_b6c6d4));
            holder.scoreView.setTextColor(ContextCompat.getColor(context, R.color.color_899fb3));
            holder.auditionView.setTextColor(ContextCompat.getColor(context, R.color.color_5ebaff));
            holder.headRingView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.headRingView, View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet (null) yields zero rows instead of failing.
        return partners != null ? partners.size() : 0;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener previewClickListener) {
        this.previewClickListener = previewClickListener;
    }

    public void setOnChoosePartnerListener(OnChoosePartnerListener choosePartnerListener) {
        this.choosePartnerListener = choosePartnerListener;
    }

    /**
     * Finds each child view once per inflated row, so rebinding does not repeat the lookups.
     */
    public class SpokenPartnerHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView scoreView;
        private TextView indexView;
        private ImageView medalView;
        private TextView auditionView;
        private LinearLayout promptLayout;
        private RelativeLayout panelLayout;
        private View headRingView;

        public SpokenPartnerHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_hw_sh_spoken_rank_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_hw_sh_spoken_rank_name);
            scoreView = (TextView) itemView.findViewById(R.id.tv_hw_sh_spoken_rank_score);
            indexView = (TextView) itemView.findViewById(R.id.tv_hw_sh_spoken_rank_index);
            medalView = (ImageView) itemView.findViewById(R.id.iv_hw_sh_spoken_rank_medal);
            auditionView = (TextView) itemView.findViewById(R.id.tv_hw_sh_spoken_audition);
            promptLayout = (LinearLayout) itemView.findViewById(R.id.ll_hw_sh_spoken_prompt);
            panelLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hw_sh_spoken_panel);
            headRingView = itemView.findViewById(R.id.v_hw_sh_spoken_head_ring);
        }
    }

    public interface OnPreviewClickListener {

        void onPreviewClick(EnShChallengeRankInfo.EnChallengeRankUserInfo info);
    }

    public interface OnChoosePartnerListener {

        void onPartnerChosen();
    }

}
