/*
 * Survey detail screen built on CommunicationDetailBaseFragment: it fills the base's hooks with
 * the survey header, tab labels that carry participant counts, the reminder button text and the
 * results list fragment for the left tab. Each hook reads the inherited mDetailInfo field, not its
 * detailInfo parameter.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.OnlineSurveyDetailInfo;

/**********************************
 * 调查详情页
 *********************************/
@Scene("surveyDetail")
public class CommunicationDetailSurveyFragment extends CommunicationDetailBaseFragment<com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.OnlineSurveyDetailInfo> {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ((BaseUIFragment) this).getTitleBar().setTitle("调查");
    }

    @Override
    protected void configHeader(FSDetailFeedItemView header, OnlineSurveyDetailInfo detailInfo) {
        // The end time is formatted as a timestamp with a fixed suffix appended. Expanding the
        // content is enabled here, unlike the submitter rows.
        header.setHeadImage(mDetailInfo.headUrl).setTitle(mDetailInfo.teacherName).setSubTitle(mDetailInfo.className).setEndTime(FSDateUtils.formatTimestamp(mDetailInfo.endTime) + "截止", null).bind(mDetailInfo.contentInfo).setExpandEnabled(true);
    }

    @Override
    protected String configLeftTab(OnlineSurveyDetailInfo detailInfo) {
        // Label followed by the participant count in parentheses, for example 12 as "(12)".
        return "投票结果(" + mDetailInfo.partNum + ")";
    }

    @Override
    protected String configRightTab(OnlineSurveyDetailInfo detailInfo) {
        // Label followed by the count of non-participants, read from unPartNum.
        return "未投票(" + mDetailInfo.unPartNum + ")";
    }

    @Override
    protected BaseUIFragment configLeftFragment(OnlineSurveyDetailInfo detailInfo) {
        BaseUIFragment fragment = new CommunicationDetailSurveyListFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones CommunicationDetailSurveyListFragment reads in
        // onViewCreatedImpl.
        bundle.putSerializable("detail", mDetailInfo);
        bundle.putSerializable("options", mDetailInfo.options);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String configRemind() {
        return "一键提醒未投票";
    }
}
