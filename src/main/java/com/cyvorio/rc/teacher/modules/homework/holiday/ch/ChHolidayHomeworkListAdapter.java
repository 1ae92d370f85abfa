/*
 * Renders the customised holiday homework list. View type 2 becomes a stage row, type 1 a fixed
 * header and any other type a homework row, each with its own layout. Binding picks its branch by
 * holder class and reads homeworkList by position. Stage and homework rows cast their entry to
 * OnlineChVWPrewInfo.ChHomeWork, so those entries must be of that subtype. Homework rows show a
 * tick in edit mode and an arrow otherwise, and their taps go to selectClickListener or to the
 * item listener to match.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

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
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.holiday.HolidayHomeworkDetailAdapter;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class ChHolidayHomeworkListAdapter extends HolidayHomeworkDetailAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_en_holiday_homework_stage, parent, false);
            viewHolder = new EnStageViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_summer_holiday_homework_item, parent, false);
            viewHolder = new EnHeaderViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_en_holiday_homework_item, parent, false);
            // Only homework rows receive homeworkItemClickListener; header and stage rows get no
            // click handling here.
            viewHolder = new EnHomeworkViewHolder(v, homeworkItemClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EnHomeworkViewHolder) {
            EnHomeworkViewHolder dayViewHolder = (EnHomeworkViewHolder) holder;
            dayViewHolder.bind(homeworkList.get(position));
        } else if (holder instanceof EnHeaderViewHolder) {
            EnHeaderViewHolder headerViewHolder = (EnHeaderViewHolder) holder;
            // The header ignores homeworkList and always shows the same two fixed lines.
            headerViewHolder.setHintText("定制练习如下");
            headerViewHolder.setSecondaryText("每周（一、三、五、日）解锁");
        } else if (holder instanceof EnStageViewHolder) {
            EnStageViewHolder stageViewHolder = (EnStageViewHolder) holder;
            stageViewHolder.bind(homeworkList.get(position));
        }
    }

    public static class EnHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView hintText;
        TextView secondaryText;

        public EnHeaderViewHolder(View itemView) {
            super(itemView);
            hintText = (TextView) itemView.findViewById(R.id.tv_sh_holiday_hint);
            secondaryText = (TextView) itemView.findViewById(R.id.sh_holiday_secondary);
        }

        public void setHintText(String text) {
            hintText.setText(text);
        }

        public void setSecondaryText(String text) {
            secondaryText.setText(text);
        }
    }

    /**
     * Non-static, because clicks on selectable items go to the outer adapter's
     * selectClickListener.
     */
    public class EnHomeworkViewHolder extends RecyclerView.ViewHolder {

        TextView sectionText;
        TextView dateText;
        ImageView arrowIcon;
        ImageView selectIcon;
        LinearLayout rootLayout;
        /**
         * If this is null, the row ignores taps in both modes.
         */
        OnHomeworkItemClickListener itemClickListener;
        /**
         * The entry bound last. The click handler reads it, so after recycling a tap acts on the
         * row's current entry.
         */
        OnlineHolidayHomeworkDetailInfo.HomeWork homework;

        public EnHomeworkViewHolder(View itemView, final OnHomeworkItemClickListener listener) {
            super(itemView);
            itemClickListener = listener;
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);
            selectIcon = (ImageView) itemView.findViewById(R.id.tv_select);
            sectionText = (TextView) itemView.findViewById(R.id.homework_section);
            dateText = (TextView) itemView.findViewById(R.id.homework_date);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // editMode is read at tap time. In edit mode the tap goes to
                    // selectClickListener; otherwise it goes to the item listener.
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

        public void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
            // An entry that is not a ChHomeWork throws ClassCastException here.
            OnlineChVWPrewInfo.ChHomeWork chHomeWork = (OnlineChVWPrewInfo.ChHomeWork) homeWork;
            this.homework = chHomeWork;
            // Exactly one icon is visible: the select tick in edit mode and the arrow otherwise.
            // The tick's selected state mirrors checked.
            selectIcon.setVisibility(homeWork.editMode ? View.VISIBLE : View.GONE);
            arrowIcon.setVisibility(homeWork.editMode ? View.GONE : View.VISIBLE);
            selectIcon.setSelected(chHomeWork.checked);
            sectionText.setText(chHomeWork.sectionName);
            // publishDate is in seconds, so it is scaled to milliseconds. The "M.d" pattern prints
            // month then day without padding; for example, a timestamp on 5 March prints 3.5.
            dateText.setText(DateUtils.format(homeWork.publishDate * 1000L, "M.d"));
        }
    }

    public static class EnStageViewHolder extends RecyclerView.ViewHolder {

        TextView stageNameText;
        TextView stageDateText;

        EnStageViewHolder(View itemView) {
            super(itemView);
            stageNameText = (TextView) itemView.findViewById(R.id.stage_name);
            stageDateText = (TextView) itemView.findViewById(R.id.stage_date);
        }

        public void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
            // Stage rows show periodName and periodTime exactly as received; an entry that is not
            // a ChHomeWork throws here.
            OnlineChVWPrewInfo.ChHomeWork chHomeWork = (OnlineChVWPrewInfo.ChHomeWork) homeWork;
            stageDateText.setText(chHomeWork.periodTime);
            stageNameText.setText(chHomeWork.periodName);
        }
    }
}
