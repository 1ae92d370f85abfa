/*
 * Works like the older class list adapter but uses the newer row layout and its own drawables. It
 * shows the class name, and isSelected picks the select or default background with white or dark
 * text.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;

import java.util.List;

public class RecommendHomeworkClassListAdapterNew extends BaseQuickAdapter<ClassItem, BaseViewHolder> {
    public RecommendHomeworkClassListAdapterNew(List<ClassItem> classList){
        super(R.layout.item_recommend_homework_class_list_new, classList);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassItem item) {
        helper.setText(R.id.tv_item_recommend_class_name, item.className);
        // Each branch resets both the background and the text color, so recycled rows never keep a
        // stale selected style. Selection is only read here and is never changed.
        if (item.isSelected){
            helper.itemView.setBackgroundResource(R.drawable.item_recommend_class_bg_select);
            helper.setTextColor(R.id.tv_item_recommend_class_name, App.getAppContext().getResources().getColor(R.color.white));
        } else {
            helper.itemView.setBackgroundResource(R.drawable.item_recommend_class_bg_default);
            helper.setTextColor(R.id.tv_item_recommend_class_name, App.getAppContext().getResources().getColor(R.color.black_333333));
        }
    }
}
