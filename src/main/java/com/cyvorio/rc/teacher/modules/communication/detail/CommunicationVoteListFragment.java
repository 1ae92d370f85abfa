/*
 * Shows a vertical list of the parents passed in the "list" argument, each row with a head image
 * and a name, under a title taken from the "option" argument. Each row only displays data: the row
 * layout's status, invite and remind controls are hidden on every bind.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.ParentUserInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;

/**
 * 选择某一选项的家长列表. 参数: "list" 家长, "option" 选项文字(作标题)
 */
public class CommunicationVoteListFragment extends BaseUIFragment<UIFragmentHelper> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_multi_survey_unread_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle(getArguments().getString("option"));
        // The cast checks only that the value under "list" is an ArrayList. The element type is
        // not checked here, so a list of the wrong type fails only when a row is bound in convert.
        ArrayList<ParentUserInfo> users = (ArrayList<ParentUserInfo>) getArguments().getSerializable("list");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        BaseQuickAdapter<ParentUserInfo, BaseViewHolder> adapter = new BaseQuickAdapter<ParentUserInfo, BaseViewHolder>(R.layout.item_notice_unread, users) {
            @Override
            protected void convert(BaseViewHolder helper, ParentUserInfo item) {
                ImageUtil.displayImage(item.photo, (ImageView) helper.getView(R.id.iv_headImage), 0);
                ((TextView) helper.getView(R.id.tv_name)).setText(item.name);
                // item_notice_unread is a shared row layout. Its status, invite-bind and remind
                // views do not apply to a parent who picked an option, so all three are hidden on
                // every bind.
                helper.getView(R.id.tv_status).setVisibility(View.GONE);
                helper.getView(R.id.tv_invite_bind).setVisibility(View.GONE);
                helper.getView(R.id.tv_remind).setVisibility(View.GONE);
            }
        };
        // The adapter is bound to this RecyclerView before setEmptyView is given a layout id. When
        // users holds no items, layout_empty_notice is shown in place of rows.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(adapter);
    }
}
