/*
 * Lists subscribed courses one row per subscription, giving the last row a layout with an added
 * "more" area, and shows a single empty-state row when there are none. getItemViewType picks one
 * of three type codes from the position and list size, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills the title, the section line and an update-time label built
 * from openTime against serverTime. Taps on the cover, title, subtitle or play area report the
 * subscription and its position, while taps on the more area call onMoreClick. Subscription rows
 * exist only after setData has filled the list, and the same call sets the listener and server
 * time they use.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.rc.commons.xutils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 已订阅列表页
 */
public class BukeOrderAdapter extends RecyclerView.Adapter {

    /**
     * Never reassigned: setData clears and refills it, so the list passed there must not be null.
     */
    private List<BukeHomeInfo.Subscribe> subscribes = new ArrayList<>();
    private BukeOrderAdapterClickListener clickListener;

    /**
     * Epoch seconds as a string, used as "now" when labelling update times.
     */
    private String serverTime;

    public BukeOrderAdapter() {
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    class NormalOrderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView subtitleText;
        ImageView coverImage;
        View playLayout;
        TextView updateTimeText;

        public NormalOrderViewHolder(View view) {
            super(view);

            coverImage = view.findViewById(R.id.img_order_song_cover);
            titleText = view.findViewById(R.id.tv_order_song_title);
            subtitleText = view.findViewById(R.id.tv_order_song_subtitle);
            playLayout = view.findViewById(R.id.rl_order_song_play);

            updateTimeText = view.findViewById(R.id.tv_update_time);

        }
    }

    /**
     * Extends the normal holder, so the last row also passes the normal-row binding and gets the
     * more listener on top.
     */
    class MoreOrderViewHolder extends NormalOrderViewHolder {
        View moreLayout;

        public MoreOrderViewHolder(View view) {
            super(view);

            moreLayout = view.findViewById(R.id.rl_more_order_song);

        }
    }

    /**
     * Holds the empty-state layout, which needs no binding.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View view) {
            super(view);

        }
    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row, used for the empty state.
        if (subscribes != null && subscribes.size() > 0) {
            return subscribes.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {

        if (subscribes != null && subscribes.size() > 0) {
            // With 3 subscriptions, positions 0 and 1 get 0x1001 and position 2 gets 0x1002; with
            // none, the single row gets the third code.
            if (position == subscribes.size() - 1) {
                return 0x1002;
            }
            return 0x1001;
        }
        return 0x10013;

    }

    public void setData(List<BukeHomeInfo.Subscribe> subscribes, BukeOrderAdapterClickListener listener, String serverTime) {
        this.subscribes.clear();
        this.subscribes.addAll(subscribes);
        this.clickListener = listener;
        this.serverTime = serverTime;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        if (type == 0x1002) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_buke_home_tab_order_more, null);
            return new MoreOrderViewHolder(view);
        } else if (type == 0x1001) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_buke_home_tab_order, null);
            return new NormalOrderViewHolder(view);
        } else {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_buke_home_tab_order_empty, null);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        if (viewHolder instanceof NormalOrderViewHolder) {
            // Ignores positions past the end of the list.
            if (subscribes == null || i > subscribes.size() - 1) {
                return;
            }
            final BukeHomeInfo.Subscribe subscribe = subscribes.get(i);
            ((NormalOrderViewHolder) viewHolder).titleText.setText(subscribe.courseName);
            ((NormalOrderViewHolder) viewHolder).subtitleText.setText("第" + subscribe.sectionNumber + "期：" + subscribe.sectionName);
            ((NormalOrderViewHolder) viewHolder).updateTimeText.setText(formatUpdateTime(subscribe.openTime, serverTime));

            ImageFetcher.getInstance().loadImage(subscribe.coverUrl, ((NormalOrderViewHolder) viewHolder).coverImage, 0);

            ((NormalOrderViewHolder) viewHolder).playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        clickListener.onOrderClick(subscribe, i);
                    }
                }
            });
            ((NormalOrderViewHolder) viewHolder).subtitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        clickListener.onOrderClick(subscribe, i);
                    }
                }
            });

            ((NormalOrderViewHolder) viewHolder).titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        clickListener.onOrderClick(subscribe, i);
                    }
                }
            });

            ((NormalOrderViewHolder) viewHolder).coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        clickListener.onOrderClick(subscribe, i);
                    }
                }
            });

        }

        // Checked separately rather than with else, because a MoreOrderViewHolder has already been
        // bound by the block above.
        if (viewHolder instanceof MoreOrderViewHolder) {
            ((MoreOrderViewHolder) viewHolder).moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        clickListener.onMoreClick();
                    }
                }
            });
        }
    }

    /**
     * Gives 今日更新 for the server's day, 昨日更新 for the day before, and otherwise the month and day
     * without zero padding followed by 更新.
     */
    private String formatUpdateTime(String timestamp, String serverTimestamp) {
        long toParse = Long.parseLong(timestamp);
        long serverParse = Long.parseLong(serverTimestamp);
        Calendar serverCalendar = Calendar.getInstance();
        serverCalendar.setTime(new Date(serverParse * 1000));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月d日", Locale.getDefault());

        Date date = new Date(toParse * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        StringBuffer date_sb = new StringBuffer();
        // A server time of zero or less skips the relative labels and always uses the formatted
        // date.
        if (serverParse > 0 && DateUtil.isSameDay(serverCalendar, calendar)) {
            date_sb.append("今日更新");
        } else if (serverParse > 0 && DateUtil.isYesterday(serverCalendar, calendar)) {
            date_sb.append("昨日更新");
        } else {
            date_sb.append(simpleDateFormat.format(date) + "更新");
        }
        return date_sb.toString();
    }

    /**
     * onOrderClick receives the adapter position the row was bound at as index.
     */
    public interface BukeOrderAdapterClickListener {
        void onMoreClick();

        void onOrderClick(BukeHomeInfo.Subscribe subscribe, int index);
    }
}
