/*
 * Binds leaderboard rows in a RecyclerView. Each RankInfo shows a rank, an avatar, a name, a
 * listening time split into hours and minutes, and a prize count. Ranks "1" to "3" get a medal
 * image and the rest get a number. displayMode is fixed at construction; it decides whether the
 * prize area is shown and moves the time block's right margin to match. Row, prize and avatar taps
 * go to three listeners set through the setters. The click handlers read those fields when a tap
 * happens, so the listeners may be set after rows are bound.
 */
package com.cyvorio.bukelistening.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.service.Observable;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.RankListInfo;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

/**
 * 排行榜列表
 */

public class RankListItemAdapter extends SingleRecycleViewAdapter<RankListInfo.RankInfo> {
    /**
     * Receives the whole RankInfo of a tapped row; while it is null, row taps do nothing.
     */
    private Observable.Observer<RankListInfo.RankInfo> itemClickListener;
    /**
     * Receives the row's userId when the prize area is tapped and that row is not yet prized.
     */
    private PrizeListener prizeListener;
    /**
     * Receives the row's userId when the avatar is tapped.
     */
    private ListenRecordListener listenRecordListener;
    // 为0时隐藏奖励区域
    private int displayMode;

    /**
     * displayMode 0 hides the prize area; any other value shows it.
     */
    public RankListItemAdapter(Context context, int displayMode) {
        super(context);
        this.displayMode = displayMode;
    }

    @Override
    public HashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.rank_list_item, null);
        HashViewHolder viewHolder = new HashViewHolder(view);
        // Asks the holder once for each child id that onBindViewHolder later fetches; the returned
        // views are not used here.
        viewHolder.getView(R.id.tv_rank);
        viewHolder.getView(R.id.iv_rank);
        viewHolder.getView(R.id.iv_head_photo);
        viewHolder.getView(R.id.tv_user_name);
        viewHolder.getView(R.id.tv_listen_time_hour);
        viewHolder.getView(R.id.tv_listen_time_hour_unit);
        viewHolder.getView(R.id.tv_listen_time_minutes);
        viewHolder.getView(R.id.iv_prize);
        viewHolder.getView(R.id.tv_prize_count);
        viewHolder.getView(R.id.ll_prize);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(HashViewHolder holder, int position) {
        // Declared final so the click handlers created below can capture this row's item.
        final RankListInfo.RankInfo rankInfo = getItem(position);
        TextView rankTV = (TextView) holder.getView(R.id.tv_rank);
        ImageView rankIV = (ImageView) holder.getView(R.id.iv_rank);
        ImageView headPhoto = (ImageView) holder.getView(R.id.iv_head_photo);
        TextView userName = (TextView) holder.getView(R.id.tv_user_name);
        TextView hourTV = (TextView) holder.getView(R.id.tv_listen_time_hour);
        TextView hourUnitTV = (TextView) holder.getView(R.id.tv_listen_time_hour_unit);
        TextView minuteTV = (TextView) holder.getView(R.id.tv_listen_time_minutes);
        final ImageView prizeIV = (ImageView) holder.getView(R.id.iv_prize);
        TextView prizeTV = (TextView) holder.getView(R.id.tv_prize_count);
        LinearLayout prizeLL = (LinearLayout) holder.getView(R.id.ll_prize);
        // StringUtils splits listenTime into an hours part and a minutes part; the minutes part is
        // written directly.
        minuteTV.setText(StringUtils.getMinutesPart(rankInfo.listenTime));
        minuteTV.setTypeface(TypefaceUtils.getSecondaryTypeface());
        hourTV.setTypeface(TypefaceUtils.getSecondaryTypeface());
        // Both branches leave the hour number and its unit visible. An hours part of "0" is
        // written as the literal "0"; any other part, such as "2", is written as returned.
        if ("0".equals(StringUtils.getHoursPart(rankInfo.listenTime))) {
            hourTV.setText("0");
            hourTV.setVisibility(View.VISIBLE);
            hourUnitTV.setVisibility(View.VISIBLE);
        } else {
            hourTV.setVisibility(View.VISIBLE);
            hourTV.setText(StringUtils.getHoursPart(rankInfo.listenTime));
            hourUnitTV.setVisibility(View.VISIBLE);
        }
        // userRank is compared as a string. Every branch sets the visibility of both rankIV and
        // rankTV and the avatar background, because a reused holder may still show another row's
        // rank style.
        switch (rankInfo.userRank) {
            case "1":
                rankIV.setVisibility(View.VISIBLE);
                rankTV.setVisibility(View.GONE);
                rankIV.setImageResource(R.drawable.buke_home_rank_1);
                headPhoto.setBackgroundResource(R.drawable.circle_ffdd3c);
                break;
            case "2":
                rankIV.setVisibility(View.VISIBLE);
                rankTV.setVisibility(View.GONE);
                rankIV.setImageResource(R.drawable.buke_home_rank_2);
                headPhoto.setBackgroundResource(R.drawable.circle_5cafff);
                break;
            case "3":
                rankIV.setVisibility(View.VISIBLE);
                rankTV.setVisibility(View.GONE);
                rankIV.setImageResource(R.drawable.buke_home_rank_3);
                headPhoto.setBackgroundResource(R.drawable.circle_ff7733);
                break;
            default:
                rankIV.setVisibility((View.GONE));
                rankTV.setVisibility(View.VISIBLE);
                rankTV.setText(rankInfo.userRank);
                headPhoto.setBackgroundResource(R.drawable.circle_deebff);
                // The rank is parsed as an int only to size the text: "100" and above uses size 9,
                // and "4" to "99" uses size 11, so three digits fit the badge.
                int rank = Integer.parseInt(rankInfo.userRank);
                if (rank > 99) {
                    rankTV.setTextSize(9);
                } else {
                    rankTV.setTextSize(11);
                }
                break;
        }
        // The avatar image is fetched through ImageFetcher and drawn rounded by
        // RoundedBitmapDisplayer at 20dp converted to pixels.
        ImageFetcher.getInstance().loadImage(rankInfo.headPhoto, new RoundedBitmapDisplayer(headPhoto, UIUtils.dip2px(20F)), 0);
        userName.setText(rankInfo.userName);
        userName.setTypeface(TypefaceUtils.getSecondaryTypeface());
        rankTV.setTypeface(TypefaceUtils.getSecondaryTypeface());
        // The selected state records whether the prize was given (isPrized == 1). It then picks
        // the count colour, #ffb70b when selected and #b6c7d6 otherwise, and blocks repeat prize
        // taps.
        prizeIV.setSelected(rankInfo.isPrized == 1);
        prizeTV.setText(rankInfo.prizeCount);
        prizeTV.setTextColor(Color.parseColor(prizeIV.isSelected() ? "#ffb70b" : "#b6c7d6"));
        // Mode 0 hides the prize icon's parent and sets the time block's right margin to 26dp.
        // Other modes show it and use 84dp, which leaves room for the prize area.
        if (displayMode == 0) {
            ((View) prizeIV.getParent()).setVisibility(View.GONE);
            RelativeLayout.LayoutParams minuteParams = (RelativeLayout.LayoutParams) ((View) minuteTV.getParent()).getLayoutParams();
            minuteParams.rightMargin = UIUtils.dip2px(26F);
        } else {
            ((View) prizeIV.getParent()).setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams minuteParams = (RelativeLayout.LayoutParams) ((View) minuteTV.getParent()).getLayoutParams();
            minuteParams.rightMargin = UIUtils.dip2px(84F);
        }
        // New listeners are set on every bind, replacing the ones left from the item this holder
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onChanged(rankInfo);
                }
            }
        });
        prizeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is already prized ignores prize taps, so onPrizeClick fires only for
                // unprized rows.
                if (prizeIV.isSelected()) {
                    return;
                }
                prizeListener.onPrizeClick(rankInfo.userId);
            }
        });
        headPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenRecordListener.onListenRecordClick(rankInfo.userId);
            }
        });
    }

    /**
     * Replaces the row-tap observer; passing null turns row taps off.
     */
    public void setItemClickListener(Observable.Observer<RankListInfo.RankInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPrizeListener(PrizeListener prizeListener) {
        this.prizeListener = prizeListener;
    }

    public void setListenRecordListener(ListenRecordListener listenRecordListener) {
        this.listenRecordListener = listenRecordListener;
    }

    /**
     * Callback for a prize request, given the target user's id.
     */
    public interface PrizeListener {
        void onPrizeClick(String targetUserId);
    }

    /**
     * Callback for opening a user's listening record, given that user's id.
     */
    public interface ListenRecordListener {
        void onListenRecordClick(String targetUserId);
    }
}
