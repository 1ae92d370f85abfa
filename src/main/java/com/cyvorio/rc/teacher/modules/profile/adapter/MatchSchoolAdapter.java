/*
 * Binds recommended schools into a selectable RecyclerView list. Each row shows the school's name
 * and a select or normal icon that follows the item's selected flag. The list data goes to the
 * base adapter, which calls convert once per bound row with the item at that position.
 */
package com.cyvorio.rc.teacher.modules.profile.adapter;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.NationalPlatformMatchSchoolBean;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;

import java.util.List;

public class MatchSchoolAdapter extends BaseQuickAdapter<NationalPlatformMatchSchoolBean.RecommendSchool, BaseViewHolder> {

    public MatchSchoolAdapter(List<NationalPlatformMatchSchoolBean.RecommendSchool> data) {
        super(R.layout.item_national_match_school, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NationalPlatformMatchSchoolBean.RecommendSchool item) {
        helper.setText(R.id.tv_school_name, item.orgName);
        // The icon is set in both branches, so a recycled row never keeps the previous item's
        // selection mark.
        if (item.selected) {
            helper.setImageDrawable(R.id.iv_school_select, App.getAppContext().getResources().getDrawable(R.drawable.national_match_item_select));
        } else {
            helper.setImageDrawable(R.id.iv_school_select, App.getAppContext().getResources().getDrawable(R.drawable.national_match_item_normal));
        }
    }
}
