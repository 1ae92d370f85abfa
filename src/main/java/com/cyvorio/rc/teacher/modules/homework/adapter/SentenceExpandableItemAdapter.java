/*
 * Renders a two-level list of sentence practice sections. Type 0 rows are expandable headers, and
 * type 1 rows are sections whose question count the teacher raises or lowers. A header tap expands
 * or collapses that header's children through the base adapter. Each count change edits the
 * section object in place, refreshes the whole list and then passes the same object to
 * HomeworkService.updateMathEntry, so the list and the service work on one mutable entry.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.SentencePracticeListFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.MultiItemEntity;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.List;

/**
 * 造句多级列表
 */
public class SentenceExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity,BaseViewHolder> {
    /**
     * Receives each section after its count is edited; supplied by the caller at construction.
     */
    HomeworkService homeworkService;
    public SentenceExpandableItemAdapter(List<MultiItemEntity> data, HomeworkService homeworkService) {
        super(data);
        // View types 0 and 1 must match what each item reports, since convert casts by the
        // holder's view type: type 0 items must be Level0Item and type 1 items SectionInfo.
        addItemType(0,R.layout.layout_sentence_title);
        addItemType(1,R.layout.layout_literature_sentence_item);
        this.homeworkService = homeworkService;
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                final SentencePracticeListFragment.Level0Item lv0item = (SentencePracticeListFragment.Level0Item) item;
                helper.setText(R.id.level0_title, lv0item.title);
                // The position is read at click time, so expand and collapse act on the
                // position the header has when it is tapped.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        int position = helper.getAdapterPosition();
                        if (lv0item.isExpanded())
                            collapse(position);
                        else
                            expand(position);
                    }
                });
                break;
            case 1:
                final OnlineSectionInfo.SectionInfo questionInfo = (OnlineSectionInfo.SectionInfo) item;

                // The count text and the remove icon are hidden while questionNum is 0, so a
                // section with no questions shows only the add icon.
                helper.setText(R.id.volumelist_item_name, questionInfo.sectionName)
                        .setText(R.id.question_count_text, questionInfo.questionNum + "")
                        .setVisible(R.id.remove_question_icon, questionInfo.questionNum != 0)
                        .setVisible(R.id.question_count_text, questionInfo.questionNum != 0)
                        .setOnClickListener(R.id.add_question_icon, new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                // The count is capped at maxQuestionCount. For example, with
                                // maxQuestionCount 5 and questionNum 5, a further add only shows a
                                // toast and changes nothing.
                                if (questionInfo.questionNum >= questionInfo.maxQuestionCount) {
                                    ToastUtil.showToast(App.getAppContext(), "已添加该章节下全部题目");
                                    return;
                                }
                                // The count changes before the refresh so the rebound row shows
                                // the new value. The section is then cast to MathEntry, so type 1
                                // items must also be MathEntry instances.
                                questionInfo.questionNum++;
                                notifyDataSetChanged();
                                homeworkService.updateMathEntry((MathEntry) questionInfo);
                            }
                        })
                        .setOnClickListener(R.id.remove_question_icon, new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                // Removal stops at zero: with questionNum 0, a tap returns before
                                // any refresh or service call.
                                if (questionInfo.questionNum <= 0) return;
                                questionInfo.questionNum--;
                                notifyDataSetChanged();
                                homeworkService.updateMathEntry((MathEntry) questionInfo);
                            }
                        })
                        .setVisible(R.id.dot_view, false)
                        .setBackgroundColor(R.id.layout_content, mContext.getResources().getColor(R.color.transparent));

                break;
        }
    }
}
