/*
 * Fills the shared detail screen for a notice. The title bar reads 通知, and the header shows the
 * publishing teacher, the class, the publish time and the content. The two tabs show read and
 * unread counts. Only the left tab gets a fragment here: a read list that receives the readers
 * through its arguments.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfo;

@Scene("noticeDetail")
public class CommunicationDetailNoticeFragment extends CommunicationDetailBaseFragment<OnlineNoticeDetailInfo> {
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("通知");
    }

    @Override
    protected void configHeader(FSDetailFeedItemView headerView, OnlineNoticeDetailInfo detailInfo) {
        // A notice has no deadline, so the header time is startTime followed by 发布 (published).
        headerView.setHeadImage(mDetailInfo.headUrl).setTitle(mDetailInfo.teacherName)
                .setSubTitle(mDetailInfo.className)
                .setEndTime(FSDateUtils.formatTimestamp(mDetailInfo.startTime) + "发布", null)
                .bind(mDetailInfo.contentInfo)
                .setExpandEnabled(true);
    }

    @Override
    protected String configLeftTab(OnlineNoticeDetailInfo detailInfo) {
        return "已读(" + mDetailInfo.partNum + ")";
    }

    @Override
    protected String configRightTab(OnlineNoticeDetailInfo detailInfo) {
        return "未读(" + mDetailInfo.unPartNum + ")";
    }

    @Override
    protected BaseUIFragment configLeftFragment(OnlineNoticeDetailInfo detailInfo) {
        CommunicationDetailNoticeReadListFragment fragment = new CommunicationDetailNoticeReadListFragment();
        Bundle bundle = new Bundle();
        // The key "readers" must match the one CommunicationDetailNoticeReadListFragment reads in
        // onViewCreatedImpl. putSerializable requires the list to be Serializable.
        bundle.putSerializable("readers", mDetailInfo.readers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String configRemind() {
        // Label for the remind action: remind everyone who has not read the notice.
        return "一键提醒未读";
    }
}
