/*
 * Shows the ranked dubbing users passed in the fragment arguments, as one page inside an outer
 * scrolling container. Tapping a row logs one of two events, depending on whether the row is
 * sticky, and opens EnDubbingPersonalFragment with the homework ID and that student's ID and name.
 * The outer scroller and page index can arrive before or after the list view exists.
 * setOuterScroller stores them and attaches them at once only if the list exists, and
 * onViewCreatedImpl attaches whatever values are stored.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.dubbing.adapter.EnDubbingOverviewAnsweredAdapter;
import com.cyvorio.enmodule.widgets.headviewpager.InnerListView;
import com.cyvorio.enmodule.widgets.headviewpager.InnerScroller;
import com.cyvorio.enmodule.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.enmodule.widgets.headviewpager.OuterScroller;
import com.cyvorio.rc.commons.bean.OnlineRankInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;

import java.util.List;

@Scene("EnDubbingRankFragment")
public class EnDubbingRankFragment extends EnBaseUIFragment implements InnerScrollerContainer {

    @AttachViewStrId("lv_dubbing_answer")
    private InnerListView mLvAnswer;

    private EnDubbingOverviewAnsweredAdapter mAdapter;
    private List<OnlineRankInfo.RankUserInfo> mRankUserList;
    private OuterScroller mOuterScroller;
    /**
     * This is the page index within the outer scroller. It defaults to 0 until setOuterScroller
     * supplies another value.
     */
    private int mIndex = 0;

    private String mHomeworkId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            mHomeworkId = getArguments().getString("bundle_args_homeworkId");
            // This is an unchecked cast of the serialized list, which may be null. If it is null,
            // no adapter is set and a tap on a row would fail.
            mRankUserList = (List<OnlineRankInfo.RankUserInfo>) getArguments().getSerializable("rankUserList");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_en_dubbing_answer_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The stored scroller is attached here, and it may still be null if setOuterScroller has
        // not been called yet.
        mLvAnswer.attachOuterScroller(mOuterScroller, mIndex);
        mLvAnswer.setDividerHeight(0);
        // An adapter is installed only for a non-empty list. Otherwise the list view is left
        // without an adapter.
        if (mRankUserList != null && mRankUserList.size() > 0) {
            mAdapter = new EnDubbingOverviewAnsweredAdapter(getContext());
            mAdapter.setItems(mRankUserList);
            mLvAnswer.setAdapter(mAdapter);
        }
        mLvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The first list position is not treated as a rank item. Position 1 maps to index
                // 0 of mRankUserList, position 2 to index 1, and so on.
                OnlineRankInfo.RankUserInfo info = mRankUserList.get(position - 1);
                if (info != null) {
                    if (info.sticky) {
                        BoxLogUtils.logEventWithParams("8072", null, false);
                    } else {
                        BoxLogUtils.logEventWithParams("8075", null, false);
                    }
                    Bundle args = new Bundle();
                    args.putString("bundle_args_homeworkId", mHomeworkId);
                    args.putString("bundle_args_student_id", info.studentId);
                    args.putString("bundle_args_student_name", info.userName);
                    EnDubbingPersonalFragment mPersonalFragment = BaseUIFragment.newFragment(getContext(), EnDubbingPersonalFragment.class);
                    mPersonalFragment.setArguments(args);
                    showFragment(mPersonalFragment);
                }
            }
        });
    }

    @Override
    public void setOuterScroller(OuterScroller scroller, int index) {
        // The call is a no-op when the same scroller and index are passed again, which avoids
        // reattaching.
        if (scroller == mOuterScroller && index == mIndex) {
            return;
        }
        mOuterScroller = scroller;
        mIndex = index;
        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(mOuterScroller, mIndex);
        }
    }

    /**
     * The list view itself serves as this page's InnerScroller. It is null until the views are
     * injected.
     */
    public InnerScroller getInnerScroller() {
        return mLvAnswer;
    }
}
