/*
 * Shows a class notice as a read-only parent detail page. The shared detail base class builds the
 * page, and this subclass fills the header with the class head image, classInfo.masterName, the
 * publish time and the notice text. It also hides the submit button and supplies no bottom
 * section.
 */
package com.cyvorio.fs.teacher.detail.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.fs.bean.parent.FS_OnlineParentNoticeDetailInfo;
import com.cyvorio.fs.teacher.detail.FSParentDetailBaseFragment;
import com.cyvorio.fs.teacher.detail.IFSParentDetailBottom;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSDateUtils;

@Scene("FSParentNoticeDetailFragment")
public class FSParentNoticeDetailFragment extends FSParentDetailBaseFragment<FS_OnlineParentNoticeDetailInfo> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        type = 3;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The page title reads "notice details".
        mTvType.setText("通知详情");
    }

    @Override
    public void configHeader(FSDetailFeedItemView headerView, FS_OnlineParentNoticeDetailInfo detailInfo) {
        headerView.setHeadImage(detailInfo.classInfo.headUrl).setTitle(detailInfo.classInfo.masterName).setSubTitle(FSDateUtils.formatTimestamp(detailInfo.startTime) + "发布").bind(detailInfo.content, 99).setExpandEnabled(false).refreshExpandState();
    }

    @Override
    public void configSubmit(TextView tvSubmit, FS_OnlineParentNoticeDetailInfo detailInfo) {
        // A notice takes no submission, so the button is set to GONE and takes no layout space.
        tvSubmit.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvSubmit, View.GONE);
    }

    @Override
    public IFSParentDetailBottom configBottom(FrameLayout flFooter, FS_OnlineParentNoticeDetailInfo detailInfo) {
        // Returns null, so no footer view is provided for a notice.
        return null;
    }
}
