/*
 * Lists radio episodes followed by one extra footer row that serves as a load-more indicator.
 * setData replaces the episodes and resets both the per-date bookkeeping and the footer.
 * appendData adds to the end and keeps that bookkeeping, and setFootState shows or hides the
 * footer. Each episode row shows a date label computed from its openTime against the latest
 * serverTime. Through lastSectionIds, only the first episode bound for a given label shows its
 * date and dot. Taps go to the listener passed to setData.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.rc.commons.xutils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BukeRadioAdapter extends RecyclerView.Adapter {

    private List<BukeHomeInfo.Radio> radios = new ArrayList<>();
    private BukeRadioViewClickListener clickListener;

    // item类型
    private final int itemType;

    // 脚布局的类型
    private final int footType;

    /**
     * Public copies of itemType and footType, set once in the constructor to 1 and 2.
     */
    public final int ITEM_TYPE;/**数据项类型*/

    public final int FOOT_TYPE;/**底部的类型*/

    // 脚布局的状态
    private int footState;

    /**
     * Maps a formatted date label to the sectionId of the episode allowed to display it. It is
     * cleared by setData but not by appendData.
     */
    private HashMap<String, String> lastSectionIds = new HashMap<>();

    /**
     * The footer starts in state 2, which onBindViewHolder treats as hidden; only state 1 shows
     * it.
     */
    public BukeRadioAdapter() {
        this.itemType = 1;
        this.footType = 2;
        this.footState = 2;

        ITEM_TYPE = itemType;
        FOOT_TYPE = footType;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still reports one item, the footer at
        // position 0.
        return radios.size()+1 /*已加入脚布局*/;
    }

    /**
     * The footer is always the last position, so only that row is rebound.
     */
    public void setFootState(int footState) {
        this.footState = footState;
        notifyItemChanged(getItemCount() - 1);           //调用notifyItemChanged去更新状态
    }

    @Override
    public int getItemViewType(int position) {
        // Position radios.size() is one past the data, which is where the footer sits.
        if (position == radios.size()) {
            return FOOT_TYPE;
        }
        // 还是数据项
        return ITEM_TYPE ;
    }

    /**
     * Server time in seconds, held as a numeric string and parsed by formatDate. With an empty
     * list only the footer binds, so nothing reads it before setData.
     */
    private String serverTime;

    /**
     * Setting footState back to 2 hides the footer again when a new first page arrives.
     */
    public void setData(List<BukeHomeInfo.Radio> radios, BukeRadioViewClickListener clickListener, String serverTime){
        this.radios.clear();
        this.radios.addAll(radios);
        this.clickListener = clickListener;
        this.lastSectionIds.clear();
        this.serverTime = serverTime;
        footState = 2;
        notifyDataSetChanged();
    }

    /**
     * Keeps the existing date owners. The inserted range starts at the old size and spans the
     * appended count; the footer after it is rebound to its hidden state.
     */
    public void appendData(List<BukeHomeInfo.Radio> radios, String serverTime){
        int insertPos = this.radios.size();
        this.radios.addAll(radios);
        this.serverTime = serverTime;
        footState = 2;
        // Example: with 10 episodes and 5 appended, positions 10 to 14 are inserted and the footer
        // moves to position 15, which the next line rebinds.
        notifyItemRangeInserted(insertPos, radios.size());
        notifyItemChanged(getItemCount() - 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // getItemViewType only yields these two types, so this adapter's own positions never reach
        // the null fallback.
        if (viewType == ITEM_TYPE) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_buke_radio_list, null);
            holder =  new BukeRadioViewHolder(view);
        } else if (viewType == FOOT_TYPE) {
            View view = View.inflate(viewGroup.getContext(), R.layout.recyleview_footer_more_view, null);
            holder =  new FootViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof BukeRadioViewHolder) {
            if(position<radios.size()){
                final BukeHomeInfo.Radio radio = radios.get(position);
                final BukeRadioViewHolder holder = (BukeRadioViewHolder) viewHolder;
                holder.titleText.setText("第"+radio.sectionNumber+"期："+radio.sectionName);

                // The prefix "已有 " is three characters long, so the span from 3 to 3 plus the
                // listenCount length covers exactly the count. For example, "128" is colored over
                // indices 3 to 6.
                SpannableString spanString = new SpannableString("已有 "+radio.listenCount+" 位同学学习");
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#728ca3"));
                spanString.setSpan(span,3,radio.listenCount.length()+3,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.subtitleText.setText(spanString);

                String openTime = radio.openTime;

                // If a different section already owns this label, the row's date and dot are made
                // INVISIBLE, which keeps their space. The owner itself, or a row whose label is
                // not yet recorded, shows them and claims the label. Ownership follows bind order,
                // so the first row bound for a date keeps it when the user scrolls back to it.
                if(lastSectionIds.containsKey(formatDate(openTime, serverTime)) && !TextUtils.equals(lastSectionIds.get(formatDate(openTime, serverTime)), radio.sectionId)){
                    holder.dateText.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(holder.dateText, View.INVISIBLE);
                    holder.datePoint.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(holder.datePoint, View.INVISIBLE);
                }else{
                    holder.dateText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.dateText, View.VISIBLE);
                    holder.datePoint.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.datePoint, View.VISIBLE);
                    lastSectionIds.put(formatDate(openTime, serverTime), radio.sectionId);
                }

                holder.dateText.setText(formatDate(openTime, serverTime));
                // Only the captured radio is passed on; taps are ignored until a listener is set.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if(clickListener!=null){
                            clickListener.onRadioClick(radio);
                        }
                    }
                });
            }
        } else if (viewHolder instanceof FootViewHolder) {
            // Any state other than 1 removes the footer with GONE, so it takes no space.
            if (footState == 1) {
                viewHolder.itemView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.itemView, View.VISIBLE);
            } else {
                viewHolder.itemView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.itemView, View.GONE);
            }
        }
    }

    /**
     * Both arguments are Unix times in seconds held as strings. A non-numeric or null value makes
     * Long.parseLong throw NumberFormatException.
     */
    private String formatDate(String openTime, String nowTime){
        long openLong = Long.parseLong(openTime);
        long nowLong = Long.parseLong(nowTime);

        Calendar nowCal = Calendar.getInstance();
        Date nowDate = new Date(nowLong*1000);
        nowCal.setTime(nowDate);


        Date openDate = new Date(openLong*1000);
        Calendar openCal = Calendar.getInstance();
        openCal.setTime(openDate);
        String format;
        // The year is shown only when the opening year differs from the current one: a different
        // year gives yyyy.MM.dd and the same year gives MM.dd.
        if(openCal.get(Calendar.YEAR)!=nowCal.get(Calendar.YEAR)){
            format = "yyyy.MM.dd";
        }else{
            format = "MM.dd";
        }
        SimpleDateFormat myfmt2=new SimpleDateFormat(format, Locale.getDefault());

        StringBuffer buffer = new StringBuffer();
        // The 今天 and 昨天 labels need a positive server time; otherwise the formatted date is used.
        // Calendar and SimpleDateFormat use the device's default time zone and locale.
        if(nowLong>0 && DateUtil.isSameDay(nowCal, openCal)){
            buffer.append("今天");
        }else if(nowLong>0 && DateUtil.isYesterday(nowCal, openCal)){
            buffer.append("昨天");
        }else{
            buffer.append(myfmt2.format(openDate));
        }

        return buffer.toString();
    }



    class BukeRadioViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        View datePoint;
        TextView titleText;
        TextView subtitleText;
        View playView;

        public BukeRadioViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
            datePoint = itemView.findViewById(R.id.date_point_view);
            titleText = itemView.findViewById(R.id.tv_radio_title);
            subtitleText = itemView.findViewById(R.id.tv_radio_subtitle);
            playView = itemView.findViewById(R.id.img_song_play);
        }

    }

    /**
     * Receives the episode whose row was tapped.
     */
    public interface BukeRadioViewClickListener{
        void onRadioClick(BukeHomeInfo.Radio radio);
    }
}
