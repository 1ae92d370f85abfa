/*
 * Binds ranking entries to rows, each showing a round head photo, a shortened user name and a rank
 * badge. setData copies the list, stores the click listener and whether the first entry is a
 * header, then rebinds everything. getItemViewType tags position 0 as the header type only when
 * that flag is set, and onCreateViewHolder uses that type to give header rows a wider fixed width
 * and onBindViewHolder to show their divider. Ranks "1" to "3" use dedicated drawables, other
 * ranks show their number as text, and taps on the head photo go to the listener.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜适配器
 */
public class BukeHomeRankListAdapter extends RecyclerView.Adapter {

    private List<BukeHomeInfo.RankList> ranks = new ArrayList<>();
    /**
     * Set only by setData; while false, every position uses the normal type.
     */
    private boolean hasHeader = false;
    /**
     * The two type codes only need to differ from each other; they are compared in
     * getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private int headerViewType = 0x1001;
    private int normalViewType = 0x1002;

    private BukeHomeRankListClickListener clickListener;

    public BukeHomeRankListAdapter() {
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    class RankListViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage;
        ImageView rankNumImage;
        TextView rankNumText;
        View rankNumLayout;
        TextView nameText;
        View dividerLine;

        public RankListViewHolder(View view) {
            super(view);
            headImage = view.findViewById(R.id.img_head);
            rankNumImage = view.findViewById(R.id.img_rank_num);
            rankNumText = view.findViewById(R.id.tv_rank_num);
            nameText = view.findViewById(R.id.tv_name);
            rankNumLayout = view.findViewById(R.id.rl_rank_num_more3);
            dividerLine = view.findViewById(R.id.divider_line);
        }
    }

    @Override
    public int getItemCount() {
        // The header is one of the ranks rather than an extra row, so the count is just the list
        // size.
        return ranks.size();
    }

    @Override
    public int getItemViewType(int position) {

        // With hasHeader true, position 0 is the header and position 1 onward are normal; with it
        // false, position 0 is normal too.
        if (hasHeader && position == 0) {
            return headerViewType;
        } else {
            return normalViewType;
        }

    }

    public void setData(List<BukeHomeInfo.RankList> ranks, BukeHomeRankListClickListener listener, boolean hasHeader) {
        this.ranks.clear();
        this.ranks.addAll(ranks);

        this.hasHeader = hasHeader;
        this.clickListener = listener;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating without a parent drops the layout root's own layout params, so a width is set
        // explicitly below.
        View view = View.inflate(viewGroup.getContext(), R.layout.item_buke_home_rank_list, null);
        // Normal rows are 66dp wide and header rows 86dp, each converted to pixels by
        // UIUtils.dip2px; height wraps the content.
        int defWidth = UIUtils.dip2px(66.0F);
        int width = defWidth;
        if (i == headerViewType) {
            width = UIUtils.dip2px(86.0F);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        view.setLayoutParams(layoutParams);

        return new RankListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // Ignores positions past the end of the list.
        if (i >= ranks.size()) {
            return;
        }

        if (viewHolder instanceof RankListViewHolder) {
            final BukeHomeInfo.RankList rank = ranks.get(i);
            // Loads the head photo through a RoundDisplayer, passing the default user head
            // drawable as the image resource argument.
            ImageFetcher.getInstance().loadImage(rank.headPhoto, new RoundDisplayer(((RankListViewHolder) viewHolder).headImage), R.drawable.buke_default_user_head_icon);

            String name = rank.userName;
            // Names longer than five characters keep their first four plus "...", so a 7-character
            // name becomes 4 characters and "..."; a name of exactly five characters is shown
            // whole, and an empty or null name is set as it is.
            if (!TextUtils.isEmpty(name) && name.length() > 5) {
                name = name.substring(0, 4) + "...";
            }
            ((RankListViewHolder) viewHolder).nameText.setText(name);
            // Each branch sets both the number layout and the rank image, because a recycled
            // holder may still show the other one from an earlier rank.
            switch (rank.rankNumber) {
                case "1":
                    ((RankListViewHolder) viewHolder).rankNumLayout.setVisibility(View.GONE);
                    // Mirrors the visibility change to the GrowingIO agent; the same call follows
                    // each visibility change below.
                    VdsAgent.onSetViewVisibility(((RankListViewHolder) viewHolder).rankNumLayout, View.GONE);
                    ((RankListViewHolder) viewHolder).rankNumImage.setVisibility(View.VISIBLE);
                    ((RankListViewHolder) viewHolder).rankNumImage.setImageResource(R.drawable.buke_home_rank_1);
                    break;
                case "2":
                    ((RankListViewHolder) viewHolder).rankNumLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(((RankListViewHolder) viewHolder).rankNumLayout, View.GONE);
                    ((RankListViewHolder) viewHolder).rankNumImage.setVisibility(View.VISIBLE);
                    ((RankListViewHolder) viewHolder).rankNumImage.setImageResource(R.drawable.buke_home_rank_2);
                    break;
                case "3":
                    ((RankListViewHolder) viewHolder).rankNumLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(((RankListViewHolder) viewHolder).rankNumLayout, View.GONE);
                    ((RankListViewHolder) viewHolder).rankNumImage.setVisibility(View.VISIBLE);
                    ((RankListViewHolder) viewHolder).rankNumImage.setImageResource(R.drawable.buke_home_rank_3);
                    break;
                default:
                    ((RankListViewHolder) viewHolder).rankNumLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(((RankListViewHolder) viewHolder).rankNumLayout, View.VISIBLE);
                    ((RankListViewHolder) viewHolder).rankNumImage.setVisibility(View.GONE);
                    // rankNumber must be an integer string here or parseInt throws; "0" or a
                    // negative value shows "-", while "12" shows "12".
                    if (Integer.parseInt(rank.rankNumber) <= 0) {
                        ((RankListViewHolder) viewHolder).rankNumText.setText("-");
                    } else {
                        ((RankListViewHolder) viewHolder).rankNumText.setText(rank.rankNumber);
                    }
                    break;
            }

            // Only the header row shows the divider line; others hide it, again because holders
            // are recycled.
            if (getItemViewType(i) == headerViewType) {
                ((RankListViewHolder) viewHolder).dividerLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(((RankListViewHolder) viewHolder).dividerLine, View.VISIBLE);
            } else {
                ((RankListViewHolder) viewHolder).dividerLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(((RankListViewHolder) viewHolder).dividerLine, View.GONE);
            }

            ((RankListViewHolder) viewHolder).headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The listener may be null, in which case taps on the head photo do nothing.
                    if (clickListener != null) {
                        clickListener.onRankClick(rank);
                    }
                }
            });
        }

    }

    /**
     * Callback for taps on a ranked user's head photo.
     */
    public interface BukeHomeRankListClickListener {
        void onRankClick(BukeHomeInfo.RankList rank);
    }
}
