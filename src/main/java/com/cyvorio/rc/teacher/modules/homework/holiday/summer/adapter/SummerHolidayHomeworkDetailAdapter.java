/*
 * RecyclerView adapter for a homework detail list that mixes row types chosen by each HomeWork's
 * itemType: 2 is a stage heading, 1 is a header, and any other value is a homework row.
 * setHomeworks swaps in the list and the header count and refreshes. Homework rows send taps to
 * the select listener when the item is expanded and to the homework click listener otherwise. Rows
 * of type 3 show up to two question packs with cover images; other rows list comma-separated
 * section names as numbered lines. The homework listener is captured when a row holder is created,
 * while the select listener is read from the adapter at tap time.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter;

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

public class SummerHolidayHomeworkDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setHomeworks runs. getItemCount treats null as empty, but getItemViewType,
     * getItem and getHomework read it directly.
     */
    protected List<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworks;
    /**
     * Shown in the header title; it comes from the caller, not from counting rows.
     */
    protected int customizedCount;
    protected OnHomeworkItemClickListener homeworkClickListener;
    protected OnSelectClickListener selectClickListener;

    /**
     * Keeps the given list by reference and rebinds every row.
     */
    public void setHomeworks(int customizedCount, List<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworks) {
        this.homeworks = homeworks;
        this.customizedCount = customizedCount;
        notifyDataSetChanged();
    }




    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the data; onCreateViewHolder maps 2 and 1 to their own
        // holders and every other value to a homework row.
        return homeworks.get(position).itemType;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create ViewHolder

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView;
        RecyclerView.ViewHolder viewHolder;

        // e.g. itemType 3 or 0 falls through to the homework row layout.
        if (viewType == 2) {
            itemView = layoutInflater.inflate(R.layout.adapter_item_summer_holiday_homework_stage,
                    parent, false);
            viewHolder = new HSStageViewHolder(itemView);

        } else if (viewType == 1) {
            itemView = layoutInflater.inflate(R.layout.adapter_item_summer_holiday_homework_detail_header,
                    parent, false);
            viewHolder = new HeaderViewHolder(itemView);

        } else {
            itemView = layoutInflater.inflate(R.layout.adapter_item_summer_holiday_homework_item,
                    parent, false);
            // Passes the listener current at creation time; setting a new one later does not reach
            // holders that already exist.
            viewHolder = new HomeworkViewHolder(itemView, homeworkClickListener);
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type, so binding follows
        // whatever onCreateViewHolder built.
        if (holder instanceof HomeworkViewHolder) {
            HomeworkViewHolder viewHolder = (HomeworkViewHolder) holder;
            OnlineHolidayHomeworkDetailInfo.HomeWork homework=homeworks.get(position);
            viewHolder.bind(homework);
        } else if (holder instanceof HSStageViewHolder) {
            HSStageViewHolder viewHolder = (HSStageViewHolder) holder;
            viewHolder.bind(homeworks.get(position), position);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // The count comes from setHomeworks, and the header is given an empty cover URL.
            viewHolder.bind(customizedCount, "");

        }
    }

    @Override
    public int getItemCount() {
        return homeworks == null ? 0 : homeworks.size();
    }

    /**
     * Same lookup as getHomework.
     */
    public OnlineHolidayHomeworkDetailInfo.HomeWork getItem(int position) {
        return homeworks.get(position);
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView bgImage;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            bgImage = (ImageView) itemView.findViewById(R.id.image_header_bg);
        }

        void bind(int homeworkCount, String coverUrl) {
            // e.g. a count of 5 gives "已为您定制5份练习".
            titleView.setText("已为您定制" + homeworkCount + "份练习");
            ImageFetcher.getInstance().loadImage(coverUrl, bgImage, R.drawable.bg_default_course_header);
        }
    }

    protected class HSStageViewHolder extends RecyclerView.ViewHolder {
        TextView stageName;
        TextView questionType;
        View separateBar;

        HSStageViewHolder(View itemView) {
            super(itemView);
            stageName = (TextView) itemView.findViewById(R.id.stage_name);
            questionType = (TextView) itemView.findViewById(R.id.stage_question_type);
            separateBar = itemView.findViewById(R.id.layout_seperate_bar);
        }

        void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homework, int position) {
            stageName.setText(homework.stageName);
            questionType.setText(homework.stageDesc);
            // A stage row at adapter position 1, e.g. one right after a header at 0, hides its
            // separator bar; stage rows at any other position show it. Both branches run because
            // holders are recycled.
            if (position == 1) {
                separateBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(separateBar, View.GONE);
            } else {
                separateBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(separateBar, View.VISIBLE);
            }

        }
    }

    /**
     * Must be set before homework rows are created, since each holder copies the listener in its
     * constructor.
     */
    public void setOnHomeworkItemClickListener(OnHomeworkItemClickListener clickListener) {
        this.homeworkClickListener = clickListener;
    }


    protected class HomeworkViewHolder extends RecyclerView.ViewHolder {
        ImageView selectView, arrowView, videoPicView,videoPicView1;
        TextView sectionView, sectionDotView, dateView, setCountView, setCountView1,sectionView1;
        View sectionLayout1;
        LinearLayout rootLayout;

        OnHomeworkItemClickListener listener;
        /**
         * Set by bind and read by the click handler, so a tap acts on the item bound most
         * recently.
         */
        OnlineHolidayHomeworkDetailInfo.HomeWork homework;

        HomeworkViewHolder(View itemView, OnHomeworkItemClickListener clickListener) {
            super(itemView);
            listener = clickListener;
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            selectView = (ImageView) itemView.findViewById(R.id.tv_select);
            sectionView = (TextView) itemView.findViewById(R.id.homework_section);
            sectionDotView = (TextView) itemView.findViewById(R.id.homework_section_dot);
            sectionView1 = (TextView) itemView.findViewById(R.id.homework_section_1);
            sectionLayout1=itemView.findViewById(R.id.homework_section_layout_1);
            dateView = (TextView) itemView.findViewById(R.id.homework_date);
            setCountView = (TextView) itemView.findViewById(R.id.tv_set_count);
            setCountView1 = (TextView) itemView.findViewById(R.id.tv_set_count_1);
            videoPicView = (ImageView) itemView.findViewById(R.id.iv_video_pic);
            videoPicView1= (ImageView) itemView.findViewById(R.id.iv_video_pic_1);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // With no homework listener, taps do nothing, even on expanded rows. When one
                    // is set, expanded items go to selectClickListener and others to the homework
                    // listener.
                    if (listener != null) {
                        if (homework.expanded) {
                            selectClickListener.onSelect(homework);
                        } else {
                            listener.onHomeworkClick(homework);
                        }

                    }
                }
            });
        }

        protected void bind(OnlineHolidayHomeworkDetailInfo.HomeWork homework) {
            this.homework = homework;
            // Expanded items show the select indicator in place of the arrow, and its selected
            // state mirrors checked.
            selectView.setVisibility(homework.expanded ? View.VISIBLE : View.GONE);
            arrowView.setVisibility(homework.expanded ? View.GONE : View.VISIBLE);
            selectView.setSelected(homework.checked);
            // The multiplier 1000L makes the product a long, and the result is formatted with the
            // pattern "M.d".
            dateView.setText(DateUtils.format(homework.publishDate * 1000L, "M.d"));
            // type 3 shows up to two question sets with pictures; others list sections line by line
            if (homework.itemType == 3) {
                videoPicView.setVisibility(View.VISIBLE);
                videoPicView1.setVisibility(View.VISIBLE);
                // With no question sets, the first line's text is cleared and the default image is shown.
                if (!homework.spQuestions.isEmpty()) {
                    sectionView.setText(homework.spQuestions.get(0).packName);
                    ImageFetcher.getInstance().loadImage(homework.spQuestions.get(0).videoCover, videoPicView, R.drawable.icon_empty_default);
                    setCountView.setText("共" + homework.spQuestions.get(0).questionCount + "道");
                } else {
                    sectionView.setText("");
                    videoPicView.setImageResource(R.drawable.icon_empty_default);
                    setCountView.setText("");
                }
                // Keeps the first pack name on one line; the other branch switches this back to
                // multi-line.
                sectionView.setSingleLine(true);
                // One pack hides the second layout; three or more packs still show only the first
                // two.
                if(homework.spQuestions.size() >= 2){
                    sectionLayout1.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(sectionLayout1, View.VISIBLE);
                    sectionView1.setText(homework.spQuestions.get(1).packName);
                    ImageFetcher.getInstance().loadImage(homework.spQuestions.get(1).videoCover, videoPicView1, R.drawable.icon_empty_default);
                    setCountView1.setText("共" + homework.spQuestions.get(1).questionCount + "道");
                }else{
                    sectionLayout1.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(sectionLayout1, View.GONE);
                }

                sectionDotView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sectionDotView, View.GONE);
            } else {
                // Non-type-3 rows hide the pack layout, the pictures and both count views, leaving
                // the date and the numbered section text.
                sectionLayout1.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sectionLayout1, View.GONE);

                videoPicView.setVisibility(View.GONE);
                videoPicView1.setVisibility(View.GONE);
                setCountView1.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(setCountView1, View.GONE);
                setCountView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(setCountView, View.GONE);
                sectionView.setSingleLine(false);

                sectionDotView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(sectionDotView, View.VISIBLE);
                // Builds numbered lines, e.g. "a,b,c" gives "1.a\n2.b\n3.c". A null or empty
                // sectionName leaves the text empty. split drops trailing empty parts, so "a,b,"
                // gives two lines.
                StringBuffer sb = new StringBuffer();
                if (!TextUtils.isEmpty(homework.sectionName)) {
                    String[] strings = homework.sectionName.split(",");
                    for (int i = 0; i < strings.length; i++) {
                        sb.append((i + 1) + ".");
                        sb.append(strings[i]);
                        if (i != strings.length - 1) {
                            sb.append("\n");
                        }

                    }
                }

                sectionView.setText(sb.toString());
            }
        }
    }


    public OnlineHolidayHomeworkDetailInfo.HomeWork getHomework(int position) {
        return homeworks.get(position);
    }

    /**
     * Read at tap time, so setting it after rows exist still takes effect.
     */
    public void setOnSelectClickListener(OnSelectClickListener clickListener) {
        this.selectClickListener = clickListener;
    }

    /**
     * Receives taps on homework rows whose item is expanded.
     */
    public interface OnSelectClickListener {
        void onSelect(OnlineHolidayHomeworkDetailInfo.HomeWork homework);
    }

    /**
     * Receives taps on homework rows whose item is not expanded.
     */
    public interface OnHomeworkItemClickListener {
        void onHomeworkClick(OnlineHolidayHomeworkDetailInfo.HomeWork homework);
    }
}
