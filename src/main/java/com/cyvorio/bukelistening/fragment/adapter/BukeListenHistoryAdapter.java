/*
 * Lists listening history entries followed by one footer row that is shown only while more data is
 * loading. Entries are grouped by day: formatDate turns each entry's addTime into a label relative
 * to the server time, and lastDateMap remembers which sectionId was bound first under each label,
 * so later entries with that label hide the date header. setData replaces the list and resets the
 * map and footer, appendData adds a page at the end, and setFooterState switches the footer and
 * rebinds only the last position. addTime and serverTime are epoch seconds held as numeric
 * strings, and durations are second counts turned into text by formatDuration.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeListenHistoryListInfo;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 听课历史列表
 */
public class BukeListenHistoryAdapter extends RecyclerView.Adapter {

    private List<BukeListenHistoryListInfo.ListenHistory> histories = new ArrayList<>();
    /**
     * Keys are formatted date labels and values the sectionId that shows the header for that
     * label; it fills up during binding, so the result depends on bind order, and only setData
     * clears it.
     */
    private HashMap<String, String> lastDateMap = new HashMap<>();
    private BukeListenHistoryViewClickListener clickListener;
    /**
     * Epoch seconds as a string, used as the "now" for today and yesterday labels; appendData
     * replaces it with each page.
     */
    private String serverTime;

    /**
     * These two codes are the ones getItemViewType returns and onCreateViewHolder checks.
     */
    private final int itemTypeValue = 0x1;
    private final int footerTypeValue = 0x2;
    // 1 时显示底部加载视图，否则隐藏
    private int footerState = 2;

    public final int itemViewType = 0x1;
    public final int footerViewType = 0x2;

    public BukeListenHistoryAdapter() {
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    class BukeListenHistoryHolder extends RecyclerView.ViewHolder {

        View dividerLine;
        TextView dateText;

        TextView subtitleText;
        TextView titleText;
        ImageView coverImage;
        TextView durationText;
        View continuePlayLayout;
        View playFinishView;

        public BukeListenHistoryHolder(View view) {
            super(view);

            dividerLine = view.findViewById(R.id.divider_line);
            dateText = view.findViewById(R.id.tv_date);

            subtitleText = view.findViewById(R.id.tv_song_subtitle);
            titleText = view.findViewById(R.id.tv_song_title);
            coverImage = view.findViewById(R.id.img_song_cover);
            durationText = view.findViewById(R.id.tv_song_duration);
            continuePlayLayout = view.findViewById(R.id.rl_continue_play);
            playFinishView = view.findViewById(R.id.tv_play_finish);

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty history still has a count of 1, holding only
        // the footer.
        return histories.size() + 1;
    }

    /** 底部行的状态：加载中时显示，出错时隐藏 */
    public static final int LOADING = 1;
    /**
     * Binding compares footerState with 1, so LOADING shows the footer and ERROR, or any other
     * value, hides it.
     */
    public static final int ERROR = 2;

    public void setFooterState(int state) {
        this.footerState = state;
        // The footer always sits at position histories.size(), the last one, so only that row
        // rebinds.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries, positions 0 to 2 are entries and position 3 is the footer.
        if (position == histories.size()) {
            return footerTypeValue;
        }
        return itemTypeValue;
    }

    public void setData(List<BukeListenHistoryListInfo.ListenHistory> histories, BukeListenHistoryViewClickListener listener, String serverTime) {
        this.histories.clear();
        // Cleared so date headers are worked out afresh for the new list.
        this.lastDateMap.clear();
        this.histories.addAll(histories);
        this.clickListener = listener;
        this.serverTime = serverTime;

        // New data hides the footer.
        this.footerState = 2;
        notifyDataSetChanged();
    }


    /**
     * Keeps the listener and lastDateMap from setData, so labels already claimed on earlier pages
     * stay claimed.
     */
    public void appendData(List<BukeListenHistoryListInfo.ListenHistory> histories, String serverTime) {
        int start = this.histories.size();

        this.histories.addAll(histories);
        this.serverTime = serverTime;

        this.footerState = 2;
        // Marks as changed the run that starts at the old size, where the footer stood, and spans
        // the number of new entries; with 10 entries and 5 appended that is positions 10 to 14.
        notifyItemRangeChanged(start, histories.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == itemTypeValue) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_buke_listen_history, null);
            return new BukeListenHistoryHolder(view);
        } else if (type == footerTypeValue) {
            View inflate = View.inflate(viewGroup.getContext(), R.layout.recyleview_footer_more_view, null);
            return new FootViewHolder(inflate);
        }
        // Not reached from getItemViewType, which only returns the two codes above.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof BukeListenHistoryHolder) {
            // Ignores positions past the end of the list.
            if (i >= histories.size()) {
                return;
            }
            final BukeListenHistoryListInfo.ListenHistory history = histories.get(i);

            // Loads the cover with corners rounded to 4dp, passing the default cover drawable as
            // the image resource argument.
            ImageFetcher.getInstance().loadImage(history.coverUrl, new RoundedBitmapDisplayer(((BukeListenHistoryHolder) viewHolder).coverImage, UIUtils.dip2px(4.0F)), R.drawable.buke_default_song_cover_icon);
            ((BukeListenHistoryHolder) viewHolder).durationText.setText(formatDuration(history.totalTime));
            ((BukeListenHistoryHolder) viewHolder).titleText.setText("第" + history.sectionNumber + "期：" + history.sectionName);
            ((BukeListenHistoryHolder) viewHolder).subtitleText.setText(TextUtils.isEmpty(history.courseName) ? "" : history.courseName);

            // Finished entries show the finished marker and others the continue-play layout; both
            // views are set each time because holders are recycled.
            if (history.isFinish) {
                ((BukeListenHistoryHolder) viewHolder).playFinishView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).playFinishView, View.VISIBLE);
                ((BukeListenHistoryHolder) viewHolder).continuePlayLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).continuePlayLayout, View.GONE);
            } else {
                ((BukeListenHistoryHolder) viewHolder).playFinishView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).playFinishView, View.GONE);
                ((BukeListenHistoryHolder) viewHolder).continuePlayLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).continuePlayLayout, View.VISIBLE);
            }

            ((BukeListenHistoryHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The listener may be null, in which case row taps do nothing.
                    if (clickListener != null) {
                        clickListener.onHistoryClick(history);
                    }
                }
            });

            // 同一日期只在该日期的第一条记录上显示日期标题
            if (lastDateMap.containsKey(formatDate(history.addTime, serverTime)) && !TextUtils.equals(lastDateMap.get(formatDate(history.addTime, serverTime)), history.sectionId)) {
                ((BukeListenHistoryHolder) viewHolder).dateText.setVisibility(View.GONE);
                // The label was already claimed by a different sectionId, so this entry hides both
                // the date and the divider.
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).dateText, View.GONE);
                ((BukeListenHistoryHolder) viewHolder).dividerLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).dividerLine, View.GONE);
            } else {
                ((BukeListenHistoryHolder) viewHolder).dateText.setVisibility(View.VISIBLE);
                // Shown when no entry has claimed the label yet or this entry is the claimant;
                // e.g. with entries A and B both labelled 今天 and A bound first, A stores its
                // sectionId, B hides its header, and a later rebind of A still shows it.
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).dateText, View.VISIBLE);
                ((BukeListenHistoryHolder) viewHolder).dividerLine.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                // The first row never shows the divider above its date.
                VdsAgent.onSetViewVisibility(((BukeListenHistoryHolder) viewHolder).dividerLine, i == 0 ? View.GONE : View.VISIBLE);
                ((BukeListenHistoryHolder) viewHolder).dateText.setText(formatDate(history.addTime, serverTime));
                // Claims this label for the entry so later entries with the same label hide
                // theirs.
                lastDateMap.put(formatDate(history.addTime, serverTime), history.sectionId);
            }

        } else if (viewHolder instanceof FootViewHolder) {
            // Only state 1 shows the footer view.
            if (footerState == 1) {
                viewHolder.itemView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.itemView, View.VISIBLE);
            } else {
                viewHolder.itemView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.itemView, View.GONE);
            }
        }
    }

    private String formatDate(String timestamp, String serverTimestamp) {
        // Both strings must be numeric, or parseLong throws; they are seconds, so each is
        // multiplied by 1000 for Date.
        long toParse = Long.parseLong(timestamp);
        long serverParse = Long.parseLong(serverTimestamp);

        Calendar serverCalendar = Calendar.getInstance();
        serverCalendar.setTime(new Date(serverParse * 1000));

        Date date = new Date(toParse * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The year is shown only when the entry's year differs from the server's.
        String s = "yyyy年MM月dd日";
        if (calendar.get(Calendar.YEAR) == serverCalendar.get(Calendar.YEAR)) {
            s = "MM月dd日";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(s, Locale.getDefault());
        StringBuffer date_sb = new StringBuffer();

        // Today and yesterday labels need a server time above zero; otherwise, or for any other
        // day, the formatted date is used, and the DateUtil checks decide which day matches.
        if (serverParse > 0 && DateUtil.isSameDay(serverCalendar, calendar)) {
            date_sb.append("今天");
        } else if (serverParse > 0 && DateUtil.isYesterday(serverCalendar, calendar)) {
            date_sb.append("昨天");
        } else {
            date_sb.append(simpleDateFormat.format(date));
        }

        return date_sb.toString();
    }

    /**
     * Turns a seconds string into hours, minutes and seconds; 3725 gives 1 hour with 125 left,
     * then 2 minutes with 5 left, so "1时2分5秒", 65 gives "1分5秒", 5 gives "5秒", and 3605 gives
     * "1时0分5秒" because minutes are printed whenever hours are.
     */
    public static String formatDuration(String mDuration) {
        int tmp = Integer.parseInt(mDuration);
        int hour = tmp / 3600;
        tmp = tmp - hour * 3600;
        int minute = tmp / 60;
        tmp = tmp - minute * 60;
        int second = tmp;
        StringBuffer leftTime_sb = new StringBuffer();
        if (hour > 0) {
            leftTime_sb.append(hour + "时");
        }
        if (minute > 0 || hour > 0) {
            leftTime_sb.append(minute + "分");
        }
        leftTime_sb.append(second + "秒");

        return leftTime_sb.toString();
    }

    /**
     * Callback for taps on a history row.
     */
    public interface BukeListenHistoryViewClickListener {
        void onHistoryClick(BukeListenHistoryListInfo.ListenHistory history);
    }
}
