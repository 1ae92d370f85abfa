/*
 * Fills in the shared survey detail page for a multi-choice survey: the title, the header card,
 * the two tab labels, the results-tab fragment and the remind button text. Each override reads the
 * inherited mDetailInfo field.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiSurveyDetailInfoBase;

@Scene("MultilSurveyDetailFragment")
public class MultilSurveyDetailFragment extends MultiSurveyDetailBaseFragment<OnlineMultiSurveyDetailInfoBase> {
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("调查");
    }

    @Override
    protected void configHeader(FSDetailFeedItemView header, OnlineMultiSurveyDetailInfoBase base) {
        // The end time is formatted by FSDateUtils with the deadline word appended, and null is
        // passed as setEndTime's second argument.
        header.setHeadImage(mDetailInfo.headUrl).setTitle(mDetailInfo.teacherName)
                .setSubTitle(mDetailInfo.className)
                .setEndTime(FSDateUtils.formatTimestamp(mDetailInfo.endTime) + "截止", null)
                .bind(mDetailInfo.content)
                .setExpandEnabled(true);
    }

    @Override
    protected String configLeftTab(OnlineMultiSurveyDetailInfoBase base) {
        // The count goes in parentheses: partNum 12 yields the label "投票结果(12)".
        return "投票结果(" + mDetailInfo.partNum + ")";
    }

    @Override
    protected String configRightTab(OnlineMultiSurveyDetailInfoBase base) {
        return "未参与(" + mDetailInfo.unPartNum + ")";
    }

    @Override
    protected BaseUIFragment configLeftFragment(OnlineMultiSurveyDetailInfoBase base) {
        MultiSurveyDetailListFragment fragment = new MultiSurveyDetailListFragment();
        Bundle b = new Bundle();
        // The results list gets the whole detail object under the "detail" key, the same key the
        // unread list reads.
        b.putSerializable("detail", mDetailInfo);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected String configRemind() {
        return "一键提醒未投票";
    }
}
