/*
 * Feeds a RecyclerView with a holiday homework list of mixed rows, picking each row's layout and
 * holder from the item's itemType. Callers set the list and practice count through
 * setHomeworkData, and may also set a class name and a click listener. getItemViewType,
 * onCreateViewHolder and onBindViewHolder then read the same list by position. Type 1 rows show
 * shared question counts with the class name, type 2 rows show personal counts, type 3 rows are
 * stage headers, and any other type is a clickable day row that reports its HomeWork to the
 * listener.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineVWPrewInfo;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

import java.util.List;

public class VacationWorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty string so the public info row can build its sentence even if setClassName
     * is never called.
     */
    protected String className = "";

    /**
     * Null until setHomeworkData is called; getItemCount reports 0 then, so RecyclerView never
     * asks for a position in a null list.
     */
    protected List<OnlineVWPrewInfo.HomeWork> homeworkList;

    /**
     * Shared by the public info row's hint and the first stage header, not stored per item.
     */
    protected int practiceCount;

    /**
     * Handed to day holders only when they are created, so it must be set before rows are first
     * laid out; holders already built keep the listener they were given.
     */
    protected OnHomeworkItemClickListener itemClickListener;

    /**
     * 设置数据
     */
    public void setHomeworkData(List<OnlineVWPrewInfo.HomeWork> homeworkList, int practiceCount) {
        // Stores the references without notifying observers, so the caller must call
        // notifyDataSetChanged or the list keeps showing the old rows.
        this.homeworkList = homeworkList;
        this.practiceCount = practiceCount;
    }

    public void setClassName(String className) {
        this.className = className;
    }


    @Override
    public int getItemViewType(int position) {
        // The returned itemType goes straight to onCreateViewHolder, so both must use the same
        // numbers.
        return homeworkList.get(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any itemType other than 1, 2 or 3, including 0 or a negative value, falls through to the
        // day row, which is the only layout wired to the click listener.
        if (viewType == 1) {
            return new HSPublicInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summer_holiday_public_item, parent, false));
        } else if (viewType == 2) {
            return new HSPrivateInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summer_holiday_private_item, parent, false));
        } else if (viewType == 3) {
            return new HSStageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_homework_stage, parent, false));
        } else {
            return new HSDayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_holiday_homework_item, parent, false), itemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by itemType, so each holder is bound with the
        // fields its own layout shows.
        if (holder instanceof HSDayViewHolder) {
            ((HSDayViewHolder) holder).bind(homeworkList.get(position));
        } else if (holder instanceof HSPublicInfoViewHolder) {
            ((HSPublicInfoViewHolder) holder).bind(homeworkList.get(position), practiceCount, className);
        } else if (holder instanceof HSPrivateInfoViewHolder) {
            ((HSPrivateInfoViewHolder) holder).bind(homeworkList.get(position));
        } else if (holder instanceof HSStageViewHolder) {
            ((HSStageViewHolder) holder).bind(homeworkList.get(position), practiceCount);
        }
    }

    @Override
    public int getItemCount() {
        if (homeworkList == null) {
            return 0;
        }
        return homeworkList.size();
    }

    public void setOnHomeworkItemClickListener(OnHomeworkItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnHomeworkItemClickListener {
        void onHomeworkClick(OnlineVWPrewInfo.HomeWork homeWork);
    }

    /**
     * Keeps the last bound HomeWork so the click handler, set up once in the constructor, reports
     * whichever item the recycled view currently shows.
     */
    public static class HSDayViewHolder extends RecyclerView.ViewHolder {

        TextView sectionView;

        TextView dateView;

        LinearLayout rootLayout;

        OnlineVWPrewInfo.HomeWork homework;

        OnHomeworkItemClickListener listener;

        public HSDayViewHolder(View itemView, OnHomeworkItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.sectionView = (TextView) itemView.findViewById(R.id.homework_section);
            this.dateView = (TextView) itemView.findViewById(R.id.homework_date);
            this.rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            this.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener turns taps into no-ops; a tap before the first bind would
                    // report a null homework.
                    if (listener != null) {
                        listener.onHomeworkClick(homework);
                    }
                }
            });
        }

        public void bind(OnlineVWPrewInfo.HomeWork homework) {
            this.homework = homework;
            // A null knowledgePoint is concatenated as the text null rather than throwing.
            sectionView.setText("知识点：" + homework.knowledgePoint);
            // Multiplying by 1000L makes the product a long before it is passed to the formatter
            // with the M.d pattern.
            dateView.setText(DateUtils.format(homework.date * 1000L, "M.d"));
        }
    }

    public static class HSPublicInfoViewHolder extends RecyclerView.ViewHolder {

        TextView interestingView;
        View interestingLayout;
        TextView commonQuestionView;
        TextView hintView;
        TextView classNameView;

        public HSPublicInfoViewHolder(View itemView) {
            super(itemView);
            this.interestingView = (TextView) itemView.findViewById(R.id.tv_interesting);
            this.interestingLayout = itemView.findViewById(R.id.ll_interesting);
            this.commonQuestionView = (TextView) itemView.findViewById(R.id.tv_common_question);
            this.hintView = (TextView) itemView.findViewById(R.id.tv_sh_holiday_hint);
            this.classNameView = (TextView) itemView.findViewById(R.id.class_name);
        }

        public void bind(OnlineVWPrewInfo.HomeWork homeWork, int practiceCount, String className) {
            // The layout is hidden when the count is 0 and shown again for a non-zero count,
            // so a reused holder does not keep a hidden layout.
            if (homeWork.publicQuestionNum.interestingNum == 0) {
                interestingLayout.setVisibility(View.GONE);
            } else {
                interestingLayout.setVisibility(View.VISIBLE);
                interestingView.setText(homeWork.publicQuestionNum.interestingNum + " 道");
            }
            // Rewritten on every bind, so a class name set later appears once rows are rebound.
            classNameView.setText("根据" + className + "全学期情况定制，全班题目相同");

            hintView.setText("已为您定制 " + practiceCount + " 份假期练习");
            // Type 1 items must carry publicQuestionNum, which is dereferenced for every count; if
            // ksNum and jcNum are numbers, left-to-right evaluation adds them before the suffix,
            // so 3 and 4 display as 7 道, not 34 道.
            commonQuestionView.setText(homeWork.publicQuestionNum.ksNum + homeWork.publicQuestionNum.jcNum + " 道");
        }
    }

    public static class HSPrivateInfoViewHolder extends RecyclerView.ViewHolder {

        TextView questionView;

        public HSPrivateInfoViewHolder(View itemView) {
            super(itemView);
            this.questionView = (TextView) itemView.findViewById(R.id.tv_personal_question);
        }

        public void bind(OnlineVWPrewInfo.HomeWork homeWork) {
            // Reads personalQuestionNum without a null check, so every type 2 item must carry it.
            this.questionView.setText(homeWork.personalQuestionNum.personalNum + " 道");
        }
    }

    /**
     * 分阶段布置
     */
    public static class HSStageViewHolder extends RecyclerView.ViewHolder {

        TextView countView;
        TextView stageNameView;

        public HSStageViewHolder(View itemView) {
            super(itemView);
            this.countView = (TextView) itemView.findViewById(R.id.homework_count);
            this.stageNameView = (TextView) itemView.findViewById(R.id.stage_name);
        }

        public void bind(OnlineVWPrewInfo.HomeWork homeWork, int practiceCount) {
            this.stageNameView.setText(homeWork.stageName);
            // Only stage 1 with a positive count gets the heading; for example, stageIndex 1 with
            // practiceCount 5 shows 5份练习布置展示如下, while stageIndex 2 or a count of 0 takes the else
            // branch.
            if (homeWork.stageIndex == 1 && practiceCount > 0) {
                countView.setText(practiceCount + "份练习布置展示如下");
            } else {
                // Clearing the text matters because holders are recycled; without it a later stage
                // could keep the first stage's heading.
                countView.setText("");
            }
        }
    }
}
