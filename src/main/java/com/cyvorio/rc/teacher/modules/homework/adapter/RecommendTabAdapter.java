/*
 * Binds recommendation tabs. Each tab shows its name in a highlight or default color, an underline
 * when selected, and a badge counting basket questions tagged with the tab's type. The count is
 * read from the RecommendHomeworkBasket singleton at bind time, so badges change only when the
 * adapter redraws.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineRecommendDetailResult;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecommendTabAdapter extends BaseQuickAdapter<OnlineRecommendDetailResult.TabInfo, BaseViewHolder> {

    public RecommendTabAdapter(List<OnlineRecommendDetailResult.TabInfo> tabList){
        super(R.layout.item_recommend_tab_new, tabList);
    }

    @Override
    protected void convert(BaseViewHolder helper, OnlineRecommendDetailResult.TabInfo item) {
        if (item.selected){
            helper.setTextColor(R.id.tv_tab_name, App.getAppContext().getResources().getColor(R.color.color_01affe));
        } else {
            helper.setTextColor(R.id.tv_tab_name, App.getAppContext().getResources().getColor(R.color.color_b2b6bd));
        }
        helper.setText(R.id.tv_tab_name, item.tabName);
        helper.setVisible(R.id.view_line_select, item.selected);
        // Counts the basket questions whose tagIds contain tabType; for example, three such
        // questions give a badge of "3". A null or empty basket gives 0 and hides the badge. The
        // count is also written to item.questionIndex.
        int selectCount = 0;
        ArrayList<MultiQuestionInfo> questionInfoList = RecommendHomeworkBasket.getInstance().getQuestions();
        if (questionInfoList != null && questionInfoList.size() > 0){
            for (int i = 0; i < questionInfoList.size(); i++) {
                if (questionInfoList.get(i).tagIds.contains(item.tabType)){
                    selectCount++;
                }
            }
        }
        item.questionIndex = selectCount;
        helper.setVisible(R.id.tv_select_count, selectCount > 0);
        helper.setText(R.id.tv_select_count, selectCount+"");
    }
}
