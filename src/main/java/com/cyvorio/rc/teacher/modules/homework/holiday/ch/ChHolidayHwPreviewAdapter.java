/*
 * Binds the question preview list of one holiday homework, with pinned section headers. Each
 * header shows the homework's publish date, the section's question count and its estimated
 * minutes. Item rows hide their feedback views, header panel, title and add tag. setHomeWork must
 * be called before any header is bound, because both header binders read homeWork.publishDate.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.List;

public class ChHolidayHwPreviewAdapter extends QuestionMathHeaderAdapter {
    private OnlineHolidayHomeworkDetailInfo.HomeWork homeWork;
    private boolean readingMode;

    public ChHolidayHwPreviewAdapter(Context context, List<MultiQuestionInfo> questionList,
                                     List<Integer> sectionList) {
        super(context, questionList, sectionList);
    }

    @Override
    public View createHeaderView() {
        return View.inflate(context, R.layout.layout_ch_holiday_hw_preview_section_header, null);
    }

    @Override
    public PinnedHeaderAdapter.ViewHolder createHeaderViewHolder(View itemView) {
        return new ChHeaderViewHolder(itemView);
    }

    @Override
    public void bindItemView(int parentPosition, PinnedHeaderAdapter.ViewHolder holder, View headerView) {
        super.bindItemView(parentPosition, holder, headerView);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.feedbackRightView.setVisibility(View.GONE);
        itemHolder.feedbackView.setVisibility(View.GONE);
        itemHolder.headerPanel.setVisibility(View.GONE);
    }

    @Override
    public void bindHeaderView(int section, PinnedHeaderAdapter.ViewHolder holder) {
        // Clamps an out-of-range section to the last question, so with 3 questions section 5
        // becomes 2. An empty list gives -1, and the lookup below then fails.
        section = section >= questionList.size() ? questionList.size() - 1 : section;
        int realIndex = section;
        ChHeaderViewHolder headerHolder = (ChHeaderViewHolder) holder;
        MultiQuestionInfo info = questionList.get(realIndex);
        // publishDate is multiplied by 1000L in long arithmetic before formatting.
        headerHolder.dateView.setText(DateUtils.formatDate(homeWork.publishDate * 1000L));
        // formatCount appends the question unit, so a count of 5 reads as "题目：共5题".
        headerHolder.titleView.setText("题目：" + "共" + formatCount(info.questionCount));
        headerHolder.countView.setText("预计用时：" + info.estimatedMinutes + "分钟");
        headerHolder.sectionTipView.setVisibility(View.GONE);
    }

    @Override
    public void updatePinnedHeader(View headerView, int section) {
        // The same clamp as in bindHeaderView, but here the value is then mapped through
        // getSectionPosition before lookup.
        section = section >= questionList.size() ? questionList.size() - 1 : section;
        // The pinned header view has no holder, so its child views are looked up on each update.
        TextView dateView = (TextView) headerView.findViewById(R.id.tv_section_date);
        TextView titleView = (TextView) headerView.findViewById(R.id.tv_section_title);
        TextView countView = (TextView) headerView.findViewById(R.id.tv_section_total_count);
        View sectionTipView = headerView.findViewById(R.id.tv_section_tip);
        int position = getSectionPosition(section);
        MultiQuestionInfo info = questionList.get(position);
        dateView.setText(DateUtils.formatDate(homeWork.publishDate * 1000L));
        titleView.setText("题目：" + "共" + formatCount(info.questionCount));
        countView.setText("预计用时：" + info.estimatedMinutes + "分钟");
        sectionTipView.setVisibility(View.GONE);
    }

    @Override
    protected int findSectionHeaderPosition(int position) {
        // Returns the first index sharing this item's sectionId: with ids [a,a,b,b], position 3
        // gives 2. The loop always reaches the item itself, so the fallback of 0 only covers an
        // empty scan.
        String sectionId = questionList.get(position).sectionId;
        int headCount = questionList.size();
        for (int i = 0; i < headCount; i++) {
            if (sectionId.equals(questionList.get(i).sectionId)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void bindItemTitle(ItemHolder holder, MultiQuestionInfo info) {
        holder.titleView.setVisibility(View.GONE);
    }

    @Override
    protected void bindItemTag(ItemHolder holder, MultiQuestionInfo info) {
        holder.addView.setVisibility(View.GONE);
    }

    @Override
    protected void hideDuplicateHeader(MultiQuestionInfo info, int position, ItemHolder holder) {
        // The title style and hidden circle are the same in both branches. Only the header-panel
        // hiding depends on the previous item, and bindItemView hides that panel for every row as
        // well.
        if (position != 0) {
            if (this.questionList.get(position).groupId == this.questionList.get(position - 1).groupId) {
                //与上一题同组时隐藏题头
                holder.headerPanel.setVisibility(View.GONE);
            }
            // This is a packed ARGB colour int for setTextColor, with the size given in sp.
            holder.titleView.setTextColor(-10722971);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            holder.panelCircle.setVisibility(View.GONE);
        } else {
            holder.titleView.setTextColor(-10722971);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            holder.panelCircle.setVisibility(View.GONE);
        }
    }

    @Override
    protected String formatCount(int count) {
        return count + "题";
    }

    /**
     * readingMode is set by an exact string match on homeworkType, which must not be null.
     */
    public void setHomeWork(OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
        this.homeWork = homeWork;
        this.readingMode = this.homeWork.homeworkType.equals("阅读练习");
    }

    /**
     * Extends the base header holder with the date view that this header layout adds.
     */
    public static class ChHeaderViewHolder extends HeaderViewHolder {

        TextView dateView;

        public ChHeaderViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.tv_section_date);
        }
    }
}
