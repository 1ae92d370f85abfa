/*
 * Shows the readers of a notice as a vertical list, taken from the "readers" argument set by the
 * notice detail fragment. Each row shows an avatar and a name, and the divider under the last row
 * is hidden. When the list has no rows, an empty-state layout is shown instead. The adapter is
 * built and bound once, in onViewCreatedImpl.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfoBase;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class CommunicationDetailNoticeReadListFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;

    private BaseQuickAdapter<OnlineNoticeDetailInfoBase.Reader, BaseViewHolder> readerAdapter;

    private List<OnlineNoticeDetailInfoBase.Reader> readers;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // No transition animation is used for this fragment.
        setAnimationType(AnimType.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_communication_detail_notice_read_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This cast is unchecked. getArguments() must already be set, as configLeftFragment in the
        // notice detail does; otherwise this line throws NullPointerException.
        readers = (List<OnlineNoticeDetailInfoBase.Reader>) getArguments().getSerializable("readers");
        readerAdapter = new BaseQuickAdapter<OnlineNoticeDetailInfoBase.Reader, BaseViewHolder>(R.layout.item_notice_read, readers) {
            @Override
            protected void convert(BaseViewHolder helper, OnlineNoticeDetailInfoBase.Reader item) {
                ImageView imageView = (ImageView) helper.getView(R.id.iv_headImage);
                // The avatar goes through ImageUtil, unlike the ImageFetcher path used for choice
                // submitters.
                ImageUtil.displayImage(item.headPhoto, imageView, 0);
                ((TextView) helper.getView(R.id.tv_name)).setText(item.name);
                // the last row has no divider line
                if (helper.getAdapterPosition() == readers.size() - 1) {
                    // Visibility is set on both branches because recycled rows would otherwise
                    // keep a stale divider state. Each change is also reported to VdsAgent with
                    // the same value.
                    View lineView = helper.getView(R.id.view_line);
                    lineView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(lineView, View.GONE);
                } else {
                    View lineView = helper.getView(R.id.view_line);
                    lineView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(lineView, View.VISIBLE);
                }
            }
        };
        readerAdapter.bindToRecyclerView(recyclerView);
        // With no readers, layout_empty_notice is shown in place of rows.
        readerAdapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(readerAdapter);
    }


    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
    }
}
