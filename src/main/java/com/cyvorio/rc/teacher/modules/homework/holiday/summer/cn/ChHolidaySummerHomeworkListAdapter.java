/*
 * Adapts the summer-holiday homework list for three kinds of rows: a header with a count hint,
 * stage rows that show a period name and date, and homework rows that show a section name and
 * publish date. onCreateViewHolder picks the layout and holder from the view type, and
 * onBindViewHolder picks the binding by the holder's class, reading the inherited homeworks list
 * by adapter position. Homework rows cast each item to ChHomeWork and send clicks to one of two
 * inherited listeners, depending on whether the item is in expanded (selectable) state.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.cn;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.OnlineChVWPrewInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.SummerHolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class ChHolidaySummerHomeworkListAdapter extends SummerHolidayHomeworkDetailAdapter{


    /**
     * View type 1 inflates the header layout and view type 2 the stage layout; every other value
     * is treated as a homework row and gets the inherited homeworkClickListener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: header, 2: stage, otherwise: homework item
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_inner_summer_holiday_homework_item, parent, false);
            return new EnHeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summer_holiday_homework_stage, parent, false);
            return new EnStageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_en_summer_holiday_homework_item, parent, false);
            return new EnHomeworkViewHolder(view, homeworkClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type, decides the binding, so each branch must match
        // the holder created in onCreateViewHolder for that position.
        if (holder instanceof EnHomeworkViewHolder) {
            ((EnHomeworkViewHolder) holder).bindWork(homeworks.get(position));
        } else if (holder instanceof EnHeaderViewHolder) {
            EnHeaderViewHolder headerViewHolder = (EnHeaderViewHolder) holder;
            // The hint embeds the inherited customizedCount, so the header text is only as current
            // as that count when this row is rebound.
            headerViewHolder.setHint("已为您定制" + customizedCount + "份练习");
            headerViewHolder.setSecondary("每周（一、三、五、日）解锁四份练习");
            headerViewHolder.loadBackground("");
        } else if (holder instanceof EnStageViewHolder) {
            EnStageViewHolder stageViewHolder = (EnStageViewHolder) holder;
            stageViewHolder.bindStage(homeworks.get(position),position);
        }
    }

    /**
     * Stage rows expect the bound item to be a ChHomeWork whose periodTime and periodName fill the
     * two text views; any other HomeWork subtype fails the cast.
     */
    public static class EnStageViewHolder extends RecyclerView.ViewHolder {

        TextView stageNameView;
        TextView stageDateView;
        View separateBar;

        EnStageViewHolder(View itemView) {
            super(itemView);
            stageNameView = (TextView) itemView.findViewById(R.id.stage_name);
            stageDateView = (TextView) itemView.findViewById(R.id.stage_date);
            separateBar = itemView.findViewById(R.id.layout_seperate_bar);
        }

        public void bindStage(OnlineHolidayHomeworkDetailInfo.HomeWork work,int position) {
            OnlineChVWPrewInfo.ChHomeWork stage = (OnlineChVWPrewInfo.ChHomeWork) work;
            stageDateView.setText(stage.periodTime);
            stageNameView.setText(stage.periodName);
            // Only the row at adapter position 1 hides its separator bar; every other stage row
            // shows it, and each change is also reported to VdsAgent.
            if (position == 1){
                separateBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(separateBar, View.GONE);
            }else {
                separateBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(separateBar, View.VISIBLE);
            }
        }
    }

    /**
     * Declared non-static so its click handler can reach the adapter's inherited
     * selectClickListener.
     */
    public class EnHomeworkViewHolder extends RecyclerView.ViewHolder {

        TextView sectionView;
        TextView dateView;
        ImageView arrowView;
        ImageView selectView;
        LinearLayout rootLayout;
        com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.SummerHolidayHomeworkDetailAdapter.OnHomeworkItemClickListener clickListener;

        OnlineHolidayHomeworkDetailInfo.HomeWork homeWork;


        public EnHomeworkViewHolder(View itemView, final com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.SummerHolidayHomeworkDetailAdapter.OnHomeworkItemClickListener listener) {
            super(itemView);
            clickListener = listener;

            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            selectView = (ImageView) itemView.findViewById(R.id.tv_select);
            sectionView = (TextView) itemView.findViewById(R.id.homework_section);
            dateView = (TextView) itemView.findViewById(R.id.homework_date);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // An expanded item is in selection mode, so a click toggles it through
                    // selectClickListener; otherwise the click opens the homework through the
                    // listener passed in.
                    if (listener != null) {
                        if (homeWork.expanded) {
                            selectClickListener.onSelect(homeWork);
                        } else {
                            listener.onHomeworkClick(homeWork);
                        }
                    }
                }
            });
        }

        public void bindWork(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            OnlineChVWPrewInfo.ChHomeWork chHomework = (OnlineChVWPrewInfo.ChHomeWork) homework;
            // Stores the bound item so the click handler, created once in the constructor, always
            // acts on whichever homework this recycled holder currently shows.
            homeWork = chHomework;
            selectView.setVisibility(homework.expanded ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(homework.expanded ? View.GONE : View.VISIBLE);
            selectView.setSelected(chHomework.checked);
            sectionView.setText(chHomework.sectionName);
            // publishDate is taken as seconds and scaled to milliseconds before formatting, e.g.
            // 1000 becomes 1000000, then formatted with the pattern "M.d".
            String dateStr = DateUtils.format(homework.publishDate * 1000L, "M.d");
            dateView.setText(dateStr);

        }
    }

    /**
     * Holds the header's hint text, secondary text and background image; the adapter sets all
     * three on every bind.
     */
    public static class EnHeaderViewHolder extends RecyclerView.ViewHolder {
       TextView hintView;
       TextView secondaryView;
       ImageView backgroundView;

        public EnHeaderViewHolder(View itemView) {
            super(itemView);
            hintView = (TextView) itemView.findViewById(R.id.tv_sh_holiday_hint);
            secondaryView = (TextView) itemView.findViewById(R.id.sh_holiday_secondary);
            backgroundView = (ImageView) itemView.findViewById(R.id.image_header_bg);
        }

        public void setHint(String hint) {
            hintView.setText(hint);
        }

        public void setSecondary(String secondary) {
            secondaryView.setText(secondary);
        }

        public void loadBackground(String backgroundUrl) {
            ImageFetcher.getInstance().loadImage(backgroundUrl, backgroundView, R.drawable.bg_ch_default_course_header);
        }
    }
}
