/*
 * A RecyclerView adapter that draws a holiday homework detail list from one list of HomeWork
 * entries. Each entry's itemType picks its row: 2 gives a stage row, 1 gives a header that shows
 * customCount, and any other value gives a homework row. Type 3 homework rows show up to two video
 * question packs, while other homework rows show a numbered section list. The setters replace the
 * list and call notifyDataSetChanged. Clicking a homework row goes to the select listener in edit
 * mode and to the item listener otherwise.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

import java.util.List;

public class HolidayHomeworkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworkList;
    protected OnHomeworkItemClickListener homeworkItemClickListener;
    protected OnSelectClickListener selectClickListener;
    /**
     * Only the header row shows this value. setHomeworkListWithCount sets it, and setHomeworkList
     * leaves it as it was.
     */
    protected int customCount;

    /**
     * The list reference is stored as given, so later changes to that list appear only after
     * another notify call.
     */
    public void setHomeworkList(List<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworkList) {
        this.homeworkList = homeworkList;
        notifyDataSetChanged();
    }

    public void setHomeworkListWithCount(int count, List<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworkList) {
        this.homeworkList = homeworkList;
        this.customCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // This needs a non-null list. getItemCount returns 0 for a null list, so RecyclerView asks
        // for no position then.
        return homeworkList.get(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // For example, an entry with itemType 3 falls to the last branch and gets the homework
        // item layout.
        if (viewType == 2){
            return new HSStageViewHolder(inflater.inflate(R.layout.item_holiday_homework_stage, parent, false));
        } else if (viewType == 1) {
            //标题
            return new HeaderViewHolder(inflater.inflate(R.layout.layout_holiday_homework_detail_header, parent, false));
        } else {
            // The item listener is captured when the holder is built, so a later
            // setOnHomeworkItemClickListener call does not reach holders that already exist.
            return new HomeworkViewHolder(
                    inflater.inflate(R.layout.layout_holiday_homework_item, parent, false),
                    homeworkItemClickListener
            );
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class picks the bind. The header ignores its list entry and shows only
        // customCount.
        if (holder instanceof HomeworkViewHolder)
            ((HomeworkViewHolder) holder).bind(homeworkList.get(position));
        else if (holder instanceof HSStageViewHolder)
            ((HSStageViewHolder) holder).bind(homeworkList.get(position));
        else if (holder instanceof HeaderViewHolder){
            ((HeaderViewHolder) holder).setCustomizedCount(customCount);
        }
    }

    @Override
    public int getItemCount() {
        return homeworkList == null ? 0: homeworkList.size();
    }

    /**
     * There is no bounds check, so positions must be in the range 0 to getItemCount() - 1.
     */
    public OnlineHolidayHomeworkDetailInfo.HomeWork getHomeWork(int position) {
        return homeworkList.get(position);
    }

    public void setOnHomeworkItemClickListener(OnHomeworkItemClickListener listener) {
        this.homeworkItemClickListener = listener;
    }

    public void setOnSelectClickListener(OnSelectClickListener listener) {
        this.selectClickListener = listener;
    }

    protected class HomeworkViewHolder extends RecyclerView.ViewHolder {
        OnlineHolidayHomeworkDetailInfo.HomeWork homeWork;
        OnHomeworkItemClickListener clickListener;
        ImageView selectView;
        ImageView arrowView;
        TextView sectionView;
        TextView sectionDotView;
        TextView dateView;
        ImageView videoPicView;
        LinearLayout rootLayout;

        ImageView videoPic1View;
        TextView section1View;
        View sectionLayout1View;
        TextView setCountView;
        TextView setCount1View;

        HomeworkViewHolder(View itemView, OnHomeworkItemClickListener listener) {
            super(itemView);
            clickListener = listener;
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            selectView = (ImageView) itemView.findViewById(R.id.tv_select);
            sectionView = (TextView) itemView.findViewById(R.id.homework_section);
            sectionDotView = (TextView) itemView.findViewById(R.id.homework_section_dot);
            section1View = (TextView) itemView.findViewById(R.id.homework_section_1);
            sectionLayout1View = itemView.findViewById(R.id.homework_section_layout_1);
            dateView = (TextView) itemView.findViewById(R.id.homework_date);
            setCountView = (TextView) itemView.findViewById(R.id.tv_set_count);
            setCount1View = (TextView) itemView.findViewById(R.id.tv_set_count_1);
            videoPicView = (ImageView) itemView.findViewById(R.id.iv_video_pic);
            videoPic1View = (ImageView) itemView.findViewById(R.id.iv_video_pic_1);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            // The handler is set once per holder. It reads homeWork at click time, so it always
            // reports the entry bound last.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // With a null item listener a click does nothing, even in edit mode. In edit
                    // mode the select listener is called without a null check.
                    if (listener != null) {
                        if (homeWork.editMode) {
                            selectClickListener.onSelectClick(homeWork);
                        }else {
                            listener.onHomeworkItemClick(homeWork);
                        }
                    }
                }
            });
        }

        protected void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            homeWork = homework;
            // Edit mode shows the select icon in place of the arrow, and the two are never visible
            // together.
            selectView.setVisibility(homework.editMode ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(homework.editMode ? View.GONE : View.VISIBLE);

            selectView.setSelected(homework.checked);
            // publishDate is in seconds. Multiplying by 1000L gives milliseconds as a long, so
            // large values do not overflow int. "M.d" formats a date such as March 5 as "3.5".
            dateView.setText(DateUtils.format(homework.publishDate * 1000L, "M.d"));
            // Type 3 entries use spQuestions, one row per question pack, and never use
            // sectionName.
            if (homework.itemType == 3) {
                videoPicView.setVisibility(View.VISIBLE);
                videoPic1View.setVisibility(View.VISIBLE);
                // With an empty spQuestions, the first row's texts and image are not set, so it
                // keeps whatever a recycled holder showed before.
                if (!homework.spQuestions.isEmpty()) {
                    sectionView.setText(homework.spQuestions.get(0).packName);
                    ImageFetcher.getInstance().loadImage(homework.spQuestions.get(0).videoCover, videoPicView, R.drawable.icon_empty_default);
                    // With questionCount 12 the label reads "共12道".
                    setCountView.setText("共" + homework.spQuestions.get(0).questionCount + "道");
                }
                // In video mode the pack name stays on one line. The other branch turns multiline
                // back on, because holders are reused across types.
                sectionView.setSingleLine(true);
                // Only the first two packs are shown. With three or more packs, the packs after
                // the second get no row.
                if (homework.spQuestions.size() >= 2) {
                    sectionLayout1View.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(sectionLayout1View, View.VISIBLE);
                    section1View.setText(homework.spQuestions.get(1).packName);
                    ImageFetcher.getInstance().loadImage(homework.spQuestions.get(1).videoCover, videoPic1View, R.drawable.icon_empty_default);
                    setCount1View.setText("共" + homework.spQuestions.get(1).questionCount + "道");
                }else {
                    sectionLayout1View.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(sectionLayout1View, View.GONE);
                }
                sectionDotView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sectionDotView, View.GONE);
            } else {
                // For entries other than type 3, every video-pack view is hidden and the dot
                // marker is shown. This undoes what a recycled type 3 holder may have left
                // visible.
                sectionLayout1View.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sectionLayout1View, View.GONE);
                videoPicView.setVisibility(View.GONE);
                videoPic1View.setVisibility(View.GONE);
                setCount1View.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(setCount1View, View.GONE);
                setCountView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(setCountView, View.GONE);
                sectionView.setSingleLine(false);
                sectionDotView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(sectionDotView, View.VISIBLE);
                // The text is built so that each comma-separated section name gets its own
                // numbered line.
                StringBuffer stringBuffer = new StringBuffer("");
                // A null or empty sectionName leaves the builder empty, so the row shows blank
                // text.
                if (!TextUtils.isEmpty(homework.sectionName)){
                    // For example, "A,B" becomes "1.A\n2.B". split drops trailing empty pieces, so
                    // "A," gives only "1.A".
                    String[] names = homework.sectionName.split(",");
                    for (int i=0; i<names.length; i++) {//多个选题分行显示
                        stringBuffer.append((i+1)+".");
                        stringBuffer.append(names[i]);
                        if (i != names.length - 1) {
                            stringBuffer.append("\n");
                        }
                    }
                }
                sectionView.setText(stringBuffer.toString());
            }
        }
    }

    protected class HSStageViewHolder extends RecyclerView.ViewHolder {
        TextView homeworkCountView;
        TextView stageNameView;
        TextView stageQuestionTypeView;

        /**
         * Each view is looked up once here and reused on every bind.
         */
        HSStageViewHolder(View itemView) {
            super(itemView);
            homeworkCountView = (TextView) itemView.findViewById(R.id.homework_count);
            stageNameView = (TextView) itemView.findViewById(R.id.stage_name);
            stageQuestionTypeView = (TextView) itemView.findViewById(R.id.stage_question_type);
        }

        /**
         * Only the stage name and the question types are filled in from the entry.
         */
        void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            stageNameView.setText(homework.stageName);
            stageQuestionTypeView.setText(homework.questionTypes);
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        /**
         * The count is placed in a fixed sentence, so 5 gives "已为您定制5份练习".
         */
        void setCustomizedCount(int count) {
            titleView.setText("已为您定制" + count + "份练习");
        }
    }

    /**
     * The adapter calls this on a row click when the entry is not in edit mode.
     */
    public interface OnHomeworkItemClickListener {
        void onHomeworkItemClick(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork);
    }

    /**
     * The adapter calls this on a row click when the entry's editMode is true.
     */
    public interface OnSelectClickListener {
        void onSelectClick(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork);
    }
}
