/*
 * Binds each ClassItem to one row of a BaseQuickAdapter list. It shows the class name and uses the
 * item's isSelected flag to pick the row background and the text color.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;

import java.util.List;

public class RecommendHomeworkClassListAdapter extends BaseQuickAdapter<ClassItem, BaseViewHolder> {
    public RecommendHomeworkClassListAdapter(List<ClassItem> classList){
        super(R.layout.item_recommend_homework_class_list, classList);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassItem item) {
        helper.setText(R.id.tv_item_recommend_class_name, item.className);
        // Both branches set the background and the text color, so a recycled row that showed a
        // selected class loses that look when it is bound to an unselected one.
        if (item.isSelected){
            helper.itemView.setBackgroundResource(R.drawable.item_recommend_homework_bg_selected);
            helper.setTextColor(R.id.tv_item_recommend_class_name, App.getAppContext().getResources().getColor(R.color.white));
        } else {
            helper.itemView.setBackgroundResource(R.drawable.item_recommend_homework_bg_default);
            helper.setTextColor(R.id.tv_item_recommend_class_name, App.getAppContext().getResources().getColor(R.color.color_c1c4c8));
        }
    }
}
