/*
 * Adapts the holiday-homework list for the customised flow. onCreateViewHolder maps view type 1 to
 * a public-info header row, type 3 to a stage row and every other type to a day row, each inflated
 * from its own layout. onBindViewHolder then picks its branch by the holder's class, not by the
 * view type. Each row gets its entry from homeworkList at that position, plus the practiceCount
 * and className held by VacationWorkAdapter. ChPublicInfoViewHolder adds a secondary text and a
 * collapsible container to the base header, and ChStageViewHolder keeps the base stage binding.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineVWPrewInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.VacationWorkAdapter;

public class ChCustomizedHolidayHomeworkAdapter extends VacationWorkAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_summer_holiday_public_item, parent, false);
            viewHolder = new ChPublicInfoViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_holiday_homework_stage, parent, false);
            viewHolder = new ChStageViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_holiday_homework_item, parent, false);
            // Only day rows receive the adapter's itemClickListener; header and stage rows are
            // created without a click callback.
            viewHolder = new HSDayViewHolder(v, itemClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HSDayViewHolder) {
        } else if (holder instanceof ChPublicInfoViewHolder) {
            ChPublicInfoViewHolder publicInfoViewHolder = (ChPublicInfoViewHolder) holder;
            publicInfoViewHolder.bind(homeworkList.get(position), practiceCount, className);
            // Whatever the base bind set, this header always ends with an empty secondary line and
            // a hidden class-selection container.
            publicInfoViewHolder.setSecondaryText("");
            publicInfoViewHolder.setContainerVisible(false);
        } else if (holder instanceof HSPrivateInfoViewHolder) {
            HSPrivateInfoViewHolder hsPrivateInfoViewHolder = (HSPrivateInfoViewHolder) holder;
            hsPrivateInfoViewHolder.bind(homeworkList.get(position));
        } else if (holder instanceof HSStageViewHolder) {
            HSStageViewHolder stageViewHolder = (HSStageViewHolder) holder;
            stageViewHolder.bind(homeworkList.get(position), practiceCount);
        }
    }

    public static class ChPublicInfoViewHolder extends HSPublicInfoViewHolder {
        LinearLayout containerLayout;
        TextView secondaryText;

        public ChPublicInfoViewHolder(View itemView) {
            super(itemView);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.container_holiday_select_class_item);
            secondaryText = (TextView) itemView.findViewById(R.id.sh_holiday_secondary);
        }

        public void setSecondaryText(String text) {
            secondaryText.setText(text);
        }

        /**
         * Visibility switches between VISIBLE and GONE, so a hidden container takes no layout
         * space. Each change is also reported to the GrowingIO VdsAgent, so its view tracking
         * matches what is on screen.
         */
        public void setContainerVisible(boolean isShow) {
            if (isShow) {
                containerLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) containerLayout, View.VISIBLE);
            } else {
                containerLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) containerLayout, View.GONE);
            }
        }
    }

    public static class ChStageViewHolder extends HSStageViewHolder {

        public ChStageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(OnlineVWPrewInfo.HomeWork homeWork, int practiceNum) {
            super.bind(homeWork, practiceNum);
        }
    }

}
