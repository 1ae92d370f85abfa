/*
 * Renders the English holiday practice list with three row kinds chosen by view type: 1 is a
 * header with fixed hint texts, 2 is a stage row with a name and date, and any other value is a
 * homework row. Stage and homework rows read homeworkList at the same adapter position and cast
 * the entry to the English homework type. A homework row's behaviour follows the item's editMode.
 * In edit mode, a tap goes to the select listener and a check image shows; otherwise, the tap goes
 * to the item click listener and an arrow shows.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnVWPrewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class EnHolidayHomeworkListAdapter extends HolidayHomeworkDetailAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new EnHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summer_holiday_homework_item, parent, false));
        } else if (viewType == 2){
            return new EnStageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_en_holiday_homework_stage, parent, false));
        } else {
            return new EnHomeworkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_en_holiday_homework_item, parent, false), homeworkItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class built in onCreateViewHolder. The header row takes no data
        // from the list.
        if (holder instanceof EnHomeworkViewHolder) {
            ((EnHomeworkViewHolder) holder).bind(homeworkList.get(position));
        } else if (holder instanceof EnHeaderViewHolder){
            ((EnHeaderViewHolder) holder).setHint("定制练习如下");
            ((EnHeaderViewHolder) holder).setSecondaryHint("每周（一、三、五、日）解锁");
        } else if (holder instanceof EnStageViewHolder) {
            ((EnStageViewHolder)holder).bind(homeworkList.get(position));
        }
    }

    public static class EnStageViewHolder extends RecyclerView.ViewHolder{

        TextView stageNameView;
        TextView stageDateView;

        EnStageViewHolder(View itemView) {
            super(itemView);
            stageNameView = (TextView) itemView.findViewById(R.id.stage_name);
            stageDateView = (TextView) itemView.findViewById(R.id.stage_date);
        }

        public void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
            // The cast requires the entry at a stage position to be an EnHomeWork; any other
            // HomeWork subtype throws ClassCastException here.
            OnlineEnVWPrewInfo.EnHomeWork homework = (OnlineEnVWPrewInfo.EnHomeWork) homeWork;
            stageDateView.setText(homework.stageDate);
            stageNameView.setText(homework.stageName);
        }
    }

    /**
     * Not static, so the click handler can reach the adapter's selectClickListener.
     */
    public class EnHomeworkViewHolder extends RecyclerView.ViewHolder {

        TextView dateView;
        TextView sectionView;
        ImageView selectView;
        ImageView arrowView;
        LinearLayout rootView;

        /**
         * The item last bound to this holder. The click handler reads it at tap time, so a
         * recycled holder acts on its current item.
         */
        OnlineHolidayHomeworkDetailInfo.HomeWork selectedWork;
        OnHomeworkItemClickListener clickListener;

        public EnHomeworkViewHolder(View itemView, final OnHomeworkItemClickListener listener) {
            super(itemView);
            clickListener = listener;
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            selectView = (ImageView) itemView.findViewById(R.id.tv_select);
            sectionView = (TextView) itemView.findViewById(R.id.homework_section);
            dateView = (TextView) itemView.findViewById(R.id.homework_date);
            rootView = (LinearLayout) itemView.findViewById(R.id.ll_root);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // A null item listener disables taps entirely, including edit-mode taps that
                    // would go to the select listener.
                    if (listener != null) {
                        if (selectedWork.editMode) {
                            selectClickListener.onSelectClick(selectedWork);
                        } else {
                            listener.onHomeworkItemClick(selectedWork);
                        }
                    }
                }
            });
        }

        public void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
            OnlineEnVWPrewInfo.EnHomeWork homework = (OnlineEnVWPrewInfo.EnHomeWork) homeWork;
            //选择的作业
            selectedWork = homework;
            //批量处理操作
            selectView.setVisibility(homeWork.editMode ? View.VISIBLE : View.GONE);
            //跳转
            arrowView.setVisibility(!homeWork.editMode ? View.VISIBLE : View.GONE);
            selectView.setSelected(homework.checked);
            sectionView.setText(homework.name);
            // publishDate is treated as seconds and multiplied by 1000 to get milliseconds. It is
            // then formatted without leading zeros, so month 3, day 9 shows as 3.9.
            dateView.setText(DateUtils.format(homeWork.publishDate * 1000L, "M.d"));
        }
    }


    /**
     * Header row holder with two text slots, which onBindViewHolder fills on every bind through
     * setHint and setSecondaryHint.
     */
    public static class EnHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView hintView;
        TextView secondaryView;

        public EnHeaderViewHolder(View itemView) {
            super(itemView);
            hintView = (TextView) itemView.findViewById(R.id.tv_sh_holiday_hint);
            secondaryView = (TextView) itemView.findViewById(R.id.sh_holiday_secondary);
        }

        public void setHint(String hint){
            hintView.setText(hint);
        }

        public void setSecondaryHint(String secondaryHint) {
            secondaryView.setText(secondaryHint);
        }
    }
}
