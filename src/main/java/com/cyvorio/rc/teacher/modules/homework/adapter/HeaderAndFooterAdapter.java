/*
 * Fills one recommended-homework row: a star rating from recommendStar, plus the scene, package
 * title, category description and recommendation reason, each in its own text view of
 * item_recommend_homework.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.widgets.CustomRatingBar;

import java.util.List;

public class HeaderAndFooterAdapter extends
        BaseQuickAdapter<RecommendHomeworkItem, BaseViewHolder> {

    public HeaderAndFooterAdapter(List<RecommendHomeworkItem> data) {
        super(R.layout.item_recommend_homework, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, RecommendHomeworkItem item) {
        CustomRatingBar item_rb = (CustomRatingBar) helper.itemView.findViewById(R.id.rb_item_recommend);
        // Clicks on the rating bar are disabled before its star value is set from the item.
        item_rb.setClickable(false);
        item_rb.setStar(item.recommendStar);

        helper.setText(R.id.tv_item_recommend_label, item.scene);
        helper.setText(R.id.tv_item_recommend_title, item.packageTitle);
        helper.setText(R.id.tv_item_recommend_knowledge_point, item.categoryDesc);
        helper.setText(R.id.tv_item_recommend_desc, item.recommendReason);
    }
}
