/*
 * Binds the same sectioned MathEntry rows as LiteratureListAdapter, but tints the header titles
 * blue_default. The add and remove icons change questionNum within 0 to totalCount, redraw the
 * whole list and pass the changed entry to homeworkService.updateMathEntry.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseSectionQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.SectionEntity;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.List;

public class LiteratureSearchListAdapter extends BaseSectionQuickAdapter {
    HomeworkService homeworkService;

    @Override
    protected void convertItem(BaseViewHolder baseViewHolder, Object o) {
        bindItem(baseViewHolder, (SectionEntity) o);
    }

    public LiteratureSearchListAdapter(List<SectionEntity> data, HomeworkService homeworkService) {
        super(R.layout.layout_literature_sentence_item, R.layout.layout_literature_title, data);
        this.homeworkService = homeworkService;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        // The only difference from LiteratureListAdapter is this header text color, set again on
        // each bind.
        helper.setText(R.id.level0_title,item.header).setTextColor(R.id.level0_title,mContext.getResources().getColor(R.color.blue_default));
    }

    protected void bindItem(BaseViewHolder helper, SectionEntity item) {
        final MathEntry mathEntry = (MathEntry) item.data;
        // At questionNum 0 the count text and the remove icon are both hidden, leaving only the
        // add icon. The dot is always hidden and the content background is white.
        helper.setText(R.id.volumelist_item_name, mathEntry.name)
                .setText(R.id.question_count_text, "" + mathEntry.questionNum)
                .setVisible(R.id.remove_question_icon, mathEntry.questionNum != 0).setVisible(R.id.question_count_text, mathEntry.questionNum != 0)
                .setOnClickListener(R.id.add_question_icon, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Adding stops at totalCount. With totalCount 5 and questionNum 5, only
                        // the toast appears; at 4 the count becomes 5 and the list redraws before
                        // the service is told.
                        if (mathEntry.questionNum < mathEntry.totalCount) {
                            mathEntry.questionNum++;
                            notifyDataSetChanged();
                            homeworkService.updateMathEntry(mathEntry);
                        } else {
                            ToastUtil.showToast(App.getAppContext(), "已添加该章节下全部题目");
                        }
                    }
                }).setOnClickListener(R.id.remove_question_icon, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Removing stops at 0, where the icon is already hidden. Each step down redraws
                // the list and updates the service.
                if (mathEntry.questionNum > 0) {
                    mathEntry.questionNum--;
                    notifyDataSetChanged();
                    homeworkService.updateMathEntry(mathEntry);
                }
            }
        }).setVisible(R.id.dot_view, false).setBackgroundColor(R.id.layout_content, mContext.getResources().getColor(R.color.white));
    }

}
