/*
 * Adapter for the customized practice list, using three view types. Type 1 is a fixed header, type
 * 2 is a stage title, and every other type is a practice row. Stage and practice rows read
 * homeworkList at the same position and cast the entry to OnlineEnVWPrewInfo.EnHomeWork. A
 * practice row in edit mode sends its click to selectClickListener to toggle its check; otherwise
 * the click goes to the item click listener.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.science;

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

/**
 * 假期作业清单列表适配器
 */
public class ScienceHolidayHomeworkListAdapter extends HolidayHomeworkDetailAdapter {

    public ScienceHolidayHomeworkListAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 inflates the header and 2 the stage title; every other value inflates a
        // practice row.
        if (viewType == 1) {
            return new EnHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summer_holiday_homework_item, parent, false));
        } else if (viewType == 2) {
            return new EnStageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_en_holiday_homework_stage, parent, false));
        } else {
            // Practice rows get the adapter's item click listener.
            return new ScienceHomeworkViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_science_holiday_homework_item, parent, false), homeworkItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header binds no list data. Stage and practice rows read homeworkList by raw
        // position, so the list must hold an entry at the header's position as well.
        if (holder instanceof ScienceHomeworkViewHolder) {
            ((ScienceHomeworkViewHolder) holder).bind(homeworkList.get(position));
        } else if (holder instanceof EnHeaderViewHolder) {
            EnHeaderViewHolder enHeaderViewHolder = (EnHeaderViewHolder) holder;
            // Fixed header text; the Tuesday/Thursday unlock wording matches the days counted when
            // the practices were sized.
            enHeaderViewHolder.setHintText("定制练习如下");
            enHeaderViewHolder.setSecondaryText("每周（二、四）解锁");
        } else if (holder instanceof EnStageViewHolder) {
            EnStageViewHolder enStageViewHolder = (EnStageViewHolder) holder;
            enStageViewHolder.bind(homeworkList.get(position));
        }
    }

    public class ScienceHomeworkViewHolder extends RecyclerView.ViewHolder {


        /**
         * Set by bind and read by the click listener, so a click always acts on the entry most
         * recently bound to this row.
         */
        OnlineHolidayHomeworkDetailInfo.HomeWork homework;
        TextView sectionView;
        TextView dateView;
        LinearLayout rootLayout;
        OnHomeworkItemClickListener clickListener;
        ImageView arrowView;
        ImageView selectView;

        public ScienceHomeworkViewHolder(View itemView, final OnHomeworkItemClickListener listener) {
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
                    // Clicks do nothing when the row was built without a listener, even in edit
                    // mode. In edit mode they go to the adapter's selectClickListener instead of
                    // the item listener.
                    if (listener != null) {
                        if (homework.editMode) {
                            selectClickListener.onSelectClick(homework);
                        } else {
                            listener.onHomeworkItemClick(homework);
                        }
                    }
                }
            });
        }

        public void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            // Every practice entry must be an EnHomeWork, because the cast fails otherwise.
            OnlineEnVWPrewInfo.EnHomeWork enHomework = (OnlineEnVWPrewInfo.EnHomeWork) homework;
            this.homework = homework;
            // Edit mode shows the check icon and hides the arrow. The icon's selected state
            // mirrors the entry's checked flag.
            selectView.setVisibility(homework.editMode ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(homework.editMode ? View.GONE : View.VISIBLE);
            selectView.setSelected(enHomework.checked);
            sectionView.setText(enHomework.name);
            // publishDate is in seconds. With "M.d" a date in July on the 15th shows as "7.15",
            // without leading zeros.
            dateView.setText(DateUtils.format(homework.publishDate * 1000L, "M.d"));
        }
    }


    /**
     * Shows a stage title's name and date text exactly as they arrive.
     */
    public static class EnStageViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView dateView;

        EnStageViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.stage_name);
            dateView = (TextView) itemView.findViewById(R.id.stage_date);
        }

        public void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            OnlineEnVWPrewInfo.EnHomeWork enHomework = (OnlineEnVWPrewInfo.EnHomeWork) homework;
            dateView.setText(enHomework.stageDate);
            nameView.setText(enHomework.stageName);
        }
    }

    /**
     * Header row whose two texts are set by onBindViewHolder, not read from the list.
     */
    public static class EnHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView hintView;
        TextView secondaryView;

        public EnHeaderViewHolder(View itemView) {
            super(itemView);
            hintView = (TextView) itemView.findViewById(R.id.tv_sh_holiday_hint);
            secondaryView = (TextView) itemView.findViewById(R.id.sh_holiday_secondary);
        }

        public void setHintText(String text) {
            hintView.setText(text);
        }

        public void setSecondaryText(String text) {
            secondaryView.setText(text);
        }
    }
}
