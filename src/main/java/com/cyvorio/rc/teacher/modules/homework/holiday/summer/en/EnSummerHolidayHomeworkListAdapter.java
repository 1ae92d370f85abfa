/*
 * Adapter for the English summer-holiday homework list, with three row layouts chosen by viewType:
 * 1 is a header, 2 a stage heading, and any other value a homework row. onBindViewHolder picks the
 * binder by holder class and reads homeworks at the row's own position. Homework rows send taps to
 * homeworkClickListener, or, once an item is expanded, to the select listener instead. The
 * homework and stage binders cast items to OnlineEnVWPrewInfo.EnHomeWork, so the list must hold
 * that subtype.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.en;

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
import com.cyvorio.rc.teacher.modules.beans.OnlineEnVWPrewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.SummerHolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class EnSummerHolidayHomeworkListAdapter extends SummerHolidayHomeworkDetailAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any viewType other than 1 or 2 falls through to the homework row, the only one given the
        // shared click listener.
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_inner_summer_holiday_homework_item, parent, false);
            return new EnHeaderViewHolder(view);
        }else if(viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summer_holiday_homework_stage, parent, false);
            return new EnStageViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_en_summer_holiday_homework_item, parent, false);
            return new EnHomeworkViewHolder(view, homeworkClickListener);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row type reads homeworks at the same position, so the list must hold a
        // placeholder entry for the header and stage rows too.
        if(holder instanceof EnHomeworkViewHolder){
            ((EnHomeworkViewHolder) holder).bindHomework(homeworks.get(position));
        }else if(holder instanceof EnHeaderViewHolder){
            ((EnHeaderViewHolder) holder).setHint("\u5df2\u4e3a\u60a8\u5b9a\u5236" + customizedCount + "\u4efd\u7ec3\u4e60");
            ((EnHeaderViewHolder) holder).setSecondary("\u6bcf\u5468\uff08\u4e00\u3001\u4e09\u3001\u4e94\u3001\u65e5\uff09\u89e3\u9501\u56db\u4efd\u7ec3\u4e60");
            OnlineHolidayHomeworkDetailInfo.HomeWork homeWork = homeworks.get(position);
            ((EnHeaderViewHolder) holder).setBackground("");
        }else if(holder instanceof EnStageViewHolder){
            ((EnStageViewHolder) holder).bindStage(homeworks.get(position), position);
        }
    }

    public static class EnHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView hintView, secondaryView;
        ImageView bgView;
        public EnHeaderViewHolder(View itemView) {
            super(itemView);
            hintView = (TextView)itemView.findViewById(R.id.tv_sh_holiday_hint);
            secondaryView = (TextView)itemView.findViewById(R.id.sh_holiday_secondary);
            bgView = (ImageView)itemView.findViewById(R.id.image_header_bg);
        }

        public void setHint(String hint) {
            hintView.setText(hint);
        }

        public void setSecondary(String secondary) {
            secondaryView.setText(secondary);
        }

        public void setBackground(String bg) {
            ImageFetcher.getInstance().loadImage(bg, bgView, R.drawable.bg_en_default_course_header);
        }
    }

    /**
     * Not static because its click handler reads selectClickListener from the enclosing adapter.
     */
    public class EnHomeworkViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView sectionText;
        TextView dateText;
        ImageView arrowView, selectView;
        OnlineHolidayHomeworkDetailInfo.HomeWork homework;
        SummerHolidayHomeworkDetailAdapter.OnHomeworkItemClickListener clickListener;

        public EnHomeworkViewHolder(View itemView, SummerHolidayHomeworkDetailAdapter.OnHomeworkItemClickListener listener) {
            super(itemView);
            clickListener = listener;
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            selectView = (ImageView)itemView.findViewById(R.id.tv_select);
            sectionText = (TextView)itemView.findViewById(R.id.homework_section);
            dateText = (TextView)itemView.findViewById(R.id.homework_date);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Taps are ignored when no homework click listener was passed, even in
                    // expanded mode where the select listener does the work.
                    if (listener != null) {
                        // An expanded item toggles its selection through selectClickListener;
                        // otherwise the tap opens the homework through the item listener.
                        if(homework.expanded){
                            selectClickListener.onSelect(homework);
                        }else{
                            listener.onHomeworkClick(homework);
                        }
                    }
                }
            });
        }

        public void bindHomework(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            // Keeps the same object cast to EnHomeWork; a plain HomeWork would throw
            // ClassCastException here.
            this.homework = (OnlineEnVWPrewInfo.EnHomeWork)homework;
            // Expanded items show the select image and hide the arrow; collapsed items show the
            // reverse.
            selectView.setVisibility(homework.expanded ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(homework.expanded ? View.GONE : View.VISIBLE);
            selectView.setSelected(homework.checked);
            sectionText.setText(homework.name);
            // publishDate holds seconds; the long literal makes the product a long, so 1500000000
            // * 1000L does not overflow int. "M.d" yields text such as "7.15".
            dateText.setText(DateUtils.format(homework.publishDate * 1000L, "M.d"));
        }
    }

    public static class EnStageViewHolder extends RecyclerView.ViewHolder{

        TextView nameView, dateView;
        View separatorView;

        EnStageViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.stage_name);
            dateView = (TextView) itemView.findViewById(R.id.stage_date);
            separatorView = itemView.findViewById(R.id.layout_seperate_bar);
        }

        public void bindStage(OnlineHolidayHomeworkDetailInfo.HomeWork homework, int pos) {
            OnlineEnVWPrewInfo.EnHomeWork homeWork = (OnlineEnVWPrewInfo.EnHomeWork) homework;
            dateView.setText(homeWork.stageDate);
            nameView.setText(homeWork.stageName);
            // The stage row at position 1 hides its separator; a stage at any other position shows
            // it.
            if(pos == 1){
                separatorView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(separatorView, View.GONE);
            }else{
                separatorView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(separatorView, View.VISIBLE);
            }
        }
    }
}
