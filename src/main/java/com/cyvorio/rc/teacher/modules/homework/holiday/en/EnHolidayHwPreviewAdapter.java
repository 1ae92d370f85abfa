/*
 * Previews an English holiday homework as a pinned-header question list built on the math header
 * adapter. Each item row shows its question type name with the add control hidden, and items with
 * the same type as the row before hide their header panel. Section headers, both bound and pinned,
 * show the homework's publish date, a question count and the estimated minutes of the section's
 * first item. setHomeWork must be called before any header is drawn, because both header paths
 * read homeWork.publishDate. Section starts are found by questionKey, while header hiding compares
 * questionType.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.List;

public class EnHolidayHwPreviewAdapter extends QuestionMathHeaderAdapter{

    /**
     * Supplies the publish date for every section header; null until setHomeWork is called.
     */
    protected OnlineHolidayHomeworkDetailInfo.HomeWork homeWork;

    public EnHolidayHwPreviewAdapter(Context context, List list, List<Integer> sectionIndex) {
        super(context, list, sectionIndex);
    }

    public void setHomeWork(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
        this.homeWork = homeWork;
    }

    @Override
    public View createHeaderView() {
        return View.inflate(context, R.layout.layout_en_holiday_hw_preview_section_header, null);
    }

    @Override
    public PinnedHeaderAdapter.ViewHolder createHeaderViewHolder(View headerView) {
        return new EnHeaderViewHolder(headerView);
    }

    @Override
    protected String formatCount(int count) {
        // Shared by both header paths, so a count of 5 becomes "共 5 道" inside "题目：共 5 道".
        return "共 " + count + " 道";
    }

    @Override
    protected void bindItemTitle(QuestionMathHeaderAdapter.ItemHolder view, MultiQuestionInfo item) {
        view.titleView.setText(QuestionFactory.getQuestionTypeName(item.questionType));
    }

    @Override
    protected void bindItemTag(QuestionMathHeaderAdapter.ItemHolder view, MultiQuestionInfo item) {
        // Every item hides its add control; the VdsAgent call mirrors the same visibility change
        // to the tracking SDK.
        view.addView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view.addView, View.GONE);
    }

    @Override
    protected void hideDuplicateHeader(MultiQuestionInfo item, int position, ItemHolder view) {
        // Compares with the previous item only, so types A, A, A, B keep headers at 0 and 3 and
        // hide them at 1 and 2; position 0 always keeps its header.
        if (position != 0 && questionList.get(position).questionType == questionList.get(position - 1).questionType) {
            LinearLayout headerPanel = view.headerPanel;
            headerPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(headerPanel, View.GONE);
        }
        // This styling runs whether or not the panel was hidden above.
        view.headerPanel.setBackgroundColor(Color.WHITE);
        view.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.titleView.setTextColor(context.getResources().getColor(R.color.color_333333));
        view.panelCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_corner_2_00ccbf));
    }

    @Override
    public void bindItemView(int sectionIndex, PinnedHeaderAdapter.ViewHolder viewHolder, View headerView) {
        // The base binding runs first, so the feedback views it sets up are hidden afterwards for
        // this preview.
        super.bindItemView(sectionIndex, viewHolder, headerView);

        ItemHolder holder = (ItemHolder) viewHolder;
        holder.feedbackRightView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.feedbackRightView, View.GONE);
        holder.feedbackView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.feedbackView, View.GONE);
        holder.contentText.reset();
        holder.contentText.refresh();
    }

    @Override
    public void bindHeaderView(int sectionIndex, PinnedHeaderAdapter.ViewHolder viewHolder) {
        // An index past the end is clamped to the last item, e.g. 7 with 5 questions becomes 4.
        if(sectionIndex >= questionList.size()) {
            sectionIndex = questionList.size()-1;
        }
        EnHeaderViewHolder holder = (EnHeaderViewHolder) viewHolder;
        MultiQuestionInfo item = questionList.get(sectionIndex);
        // Reads homeWork, so setHomeWork must have run before headers bind.
        holder.dateView.setText(DateUtils.formatMonthDay(homeWork.publishDate));
        holder.titleView.setText("题目：" + formatCount(item.questionCount));
        holder.countView.setText("预计用时：" +item.estimatedMinutes + "分钟");
        holder.sectionTipView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.sectionTipView, View.GONE);
    }

    @Override
    public void updatePinnedHeader(View headerView, int position) {
        // Same clamp as bindHeaderView; the clamped position is then mapped to its section's first
        // item, whose count and minutes fill the pinned header.
        if(position >= questionList.size()) {
            position = questionList.size()-1;
        }
        // Views are looked up by id on each call, since the pinned header view is passed in
        // without a holder.
        TextView dateView = headerView.findViewById(R.id.tv_section_date);
        TextView titleView = headerView.findViewById(R.id.tv_section_title);
        TextView countView = headerView.findViewById(R.id.tv_section_total_count);
        View sectionrTipView = headerView.findViewById(R.id.tv_section_tip);

        int sectionIndex = getSectionPosition(position);
        MultiQuestionInfo item = questionList.get(sectionIndex);

        dateView.setText(DateUtils.formatMonthDay(homeWork.publishDate));
        titleView.setText("题目：" + formatCount(item.questionCount));
        countView.setText("预计用时：" +item.estimatedMinutes + "分钟");

        sectionrTipView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(sectionrTipView, View.GONE);
    }

    @Override
    protected int findSectionHeaderPosition(int itemIndex) {
        // Returns the first index whose questionKey matches the given item's; the item matches
        // itself, so keys A, A, B, B give 2 for index 3.
        String questionKey = questionList.get(itemIndex).questionKey;
        int size = questionList.size();
        for (int i = 0; i < size; i++) {
            if (questionKey.equals(questionList.get(i).questionKey)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Adds the date view, found by id in the inflated header layout, to the fields of the base
     * header holder.
     */
    public static class EnHeaderViewHolder extends HeaderViewHolder {
        TextView dateView;
        public EnHeaderViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_section_date);
        }
    }

}
