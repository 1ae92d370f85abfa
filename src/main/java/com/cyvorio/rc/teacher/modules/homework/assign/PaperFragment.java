/*
 * Shows the available papers for one subject grouped by grade in an expandable list, and opens a
 * paper's detail screen when one is tapped. The subject, push flags and homework type come from
 * the arguments in onCreateImpl and are later forwarded unchanged to the detail fragment.
 * onViewCreatedImpl builds the adapter and calls loadData; onProcess fetches the paper list for
 * mSubject through DataAcquirer, and onGet takes the resulting OnlinePaper. onGet either shows the
 * empty view or groups the papers by grade and hands them to the adapter. It may also schedule a
 * one-time guide overlay per user.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaper;
import com.cyvorio.rc.teacher.modules.homework.adapter.PaperListAdapter;
import com.cyvorio.rc.teacher.modules.homework.guide.EngExamGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@Scene("mathAssignAbilityResearch")
public class PaperFragment extends BaseUIFragment<UIFragmentHelper> implements PaperListAdapter.OnItemClickListener {

    /**
     * Preference key prefix; the current user id is appended, so each user who signs in on the
     * device gets the guide once.
     */
    public static final String HAS_ENG_EXAM_GUIDE_SHOWED = "is_en_exam_guide_show";
    private PaperListAdapter mAdapter;
    private ExpandableListView mPaperListView;
    private View mRootView;

    private String mSubject;
    private String mExamPushType;
    private boolean mIsFromPush;
    /**
     * Grade name to the papers of that grade, rebuilt on each successful load; insertion order
     * decides group order in the list.
     */
    private LinkedHashMap<String, List<OnlinePaper.Paper>> mPaperMap;
    /**
     * Stays 0 when no arguments are supplied, and that 0 is what gets forwarded to the detail
     * screen.
     */
    private int homeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            mSubject = getArguments().getString("subject_type");
            mIsFromPush = getArguments().getBoolean("is_from_push");
            mExamPushType = getArguments().getString("exam_push_type");
            homeworkType = getArguments().getInt("homework_type");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_paper, null);
        super.onCreateViewImpl(savedInstanceState);
        return mRootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择试卷");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        mPaperListView = (ExpandableListView) view.findViewById(R.id.paper_list);
        mAdapter = new PaperListAdapter(this.getActivity(), mSubject);
        mAdapter.setOnItemClickListener(this);
        mPaperListView.setAdapter(mAdapter);

        loadData(0, 1);
        BoxLogUtils.logEventWithParams("8057", null, false);
    }

    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        DataAcquirer<OnlinePaper> dataAcquirer = new DataAcquirer<OnlinePaper>();
        // The URL depends only on mSubject, so the two int arguments of loadData do not change the
        // request.
        OnlinePaper paperResult = dataAcquirer.get(OnlineServices.getPaperListUrl(mSubject), new OnlinePaper());
        return paperResult;
    }

    @Override
    public void onGet(int what, int type, BaseObject object, Object... params) {
        super.onGet(what, type, object, params);
        List<OnlinePaper.Paper> paperList = ((OnlinePaper) object).papers;

        // An empty list shows the empty view and leaves the adapter without groups.
        if (paperList.size() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "暂无摸底评测试卷");
        } else {
            groupPaperData(paperList);
            mAdapter.setGroupedPapers(mPaperMap);
            // The guide is shown only when subject code "2" is loaded and this user's flag is not
            // yet set; group 0 is expanded first so the guide has a row to point at.
            if (!PreferencesController.getBoolean(HAS_ENG_EXAM_GUIDE_SHOWED + Utils.getCurrentUserId(), false) && mSubject.equals("2")) {
                mAdapter.onGroupExpanded(0);
                showGuide();
            }
        }

    }

    /**
     * Groups in the order grades first appear: papers with grades A, B, A give {A:[p1,p3],
     * B:[p2]}, with group A first. A null gradeName becomes its own key.
     */
    private void groupPaperData(List<OnlinePaper.Paper> paperList) {
        mPaperMap = new LinkedHashMap<>();
        for (OnlinePaper.Paper paper : paperList) {
            String gradeName = paper.gradeName;
            if (mPaperMap.containsKey(gradeName)) {
                mPaperMap.get(gradeName).add(paper);
            } else {
                List<OnlinePaper.Paper> papers = new ArrayList<>();
                papers.add(paper);
                mPaperMap.put(gradeName, papers);
            }
        }
    }

    @Override
    public void onItemClick(OnlinePaper.Paper paper) {
        // 友盟统计
        UmengUtils.onEvent(UmengUtils.EVENT_PAPER_ITEM_CLICK);
        // Carries the chosen paper id plus every value this fragment received, so the detail
        // screen sees the same subject, push and homework-type context.
        Bundle bundle = new Bundle();
        bundle.putString("paper_id", paper.paperId);
        bundle.putString("exam_push_type", mExamPushType);
        bundle.putBoolean("is_from_push", mIsFromPush);
        bundle.putString("subject_type", mSubject);
        bundle.putInt("homework_type", homeworkType);
        PaperDetailFragment fragment = (PaperDetailFragment) Fragment.instantiate(getActivity(), PaperDetailFragment.class.getName(), bundle);
        showFragment(fragment);
    }

    /**
     * The overlay is posted 300 ms later, which gives the list time to lay out rows before
     * getChildAt(0) is read as the highlight target. The runnable returns without showing anything
     * if the fragment has lost its activity by then.
     */
    public void showGuide() {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PaperFragment.this.getActivity() == null) {
                    return;
                }
                new GuideBuilder(PaperFragment.this.getActivity())
                        .setTargetView(PaperFragment.this.mPaperListView.getChildAt(0))
                        .setAlpha(180)
                        .setHighlightStyle(1)
                        .addComponent(new EngExamGuideComponent()).show(PaperFragment.this.getActivity());
            }
        }, 300);
        // The flag is stored at once, not inside the runnable, so it is set even if the delayed
        // runnable finds no activity and returns.
        PreferencesController.putBoolean(HAS_ENG_EXAM_GUIDE_SHOWED + Utils.getCurrentUserId(), true);
    }
}
