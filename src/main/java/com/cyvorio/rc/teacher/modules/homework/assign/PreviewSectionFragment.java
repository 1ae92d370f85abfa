/*
 * Lists the sections that can be previewed for one homework type in an expandable list, with an
 * empty placeholder when there are none. The homework type comes from the arguments and picks
 * which HomeworkService loader runs once the view exists. mOnLoadSectionsListener drives the
 * screen state: a loading view on start, then content on success or failure, plus a toast on
 * failure. Sections go into SectionsVolumeListAdapter, and every top-level group is expanded.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.SectionsVolumeListAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.List;

public class PreviewSectionFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Argument key for the homework type; its values are the three int constants below.
     */
    public static final String HOMEWORK_TYPE = "homework_type";
    public static final int HOMEWORK_TYPE_CHNAT = 1;
    public static final int HOMEWORK_TYPE_BASIC = 2;
    public static final int HOMEWORK_TYPE_MATCHES = 3;

    protected HomeworkService mService;
    protected SectionsVolumeListAdapter mListAdapter;
    protected ExpandableListView mListView;
    private int mHomeworkType;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // The service is looked up through the activity by a custom name, so the hosting activity
        // must answer getSystemService for that name with a HomeworkService.
        mService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Without the argument, mHomeworkType stays 0, which matches no case in onViewCreatedImpl,
        // so nothing is loaded.
        if (getArguments() == null || !getArguments().containsKey(HOMEWORK_TYPE))
            return;
        mHomeworkType = getArguments().getInt(HOMEWORK_TYPE);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_preview_section, null);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean hint) {
        super.setUserVisibleHint(hint);
        // Refreshes rows when the page becomes visible; the adapter is null if this runs before
        // onViewCreatedImpl.
        if (hint && mListAdapter != null)
            mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        mListView = (ExpandableListView) view.findViewById(R.id.sections_list);
        // The empty view is added to the list's parent so setEmptyView can swap it in while the
        // adapter has no groups.
        BoxEmptyView emptyView = new BoxEmptyView(getActivity());
        emptyView.setEmptyContent(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        mListAdapter = new SectionsVolumeListAdapter(getActivity(), mHomeworkType);
        mListView.setAdapter(mListAdapter);

        // Basic homework uses loadBasicSections; both other known types share loadSections.
        switch (mHomeworkType){
            case HOMEWORK_TYPE_BASIC:
                mService.loadBasicSections(mOnLoadSectionsListener);
                break;
            case HOMEWORK_TYPE_CHNAT:
                mService.loadSections(mOnLoadSectionsListener);
                break;
            case HOMEWORK_TYPE_MATCHES:
                mService.loadSections(mOnLoadSectionsListener);
                break;
        }
    }

    protected OnLoadSectionsListener mOnLoadSectionsListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_PREVIEW_SECTION_LOAD);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> sectionInfoList) {
            if (sectionInfoList != null) {
                mListAdapter.setSections(sectionInfoList);
                // Expands each top-level group, one per returned section.
                for (int i = 0; i < sectionInfoList.size(); i++) {
                    mListView.expandGroup(i);
                }
                // For every child row, asks the adapter for a fresh view and, when that view is
                // itself an ExpandableListView, calls collapseGroup on its indices 0 to
                // sectionInfoList.size()-1.
                for (int x = 0; x < mListAdapter.getGroupCount(); x++) {
                    for (int y = 0; y < mListAdapter.getChildrenCount(x); y++) {
                        for (int collapseNum = 0; collapseNum < sectionInfoList.size(); collapseNum++) {
                            View afterView = mListAdapter.getChildView(x, y, false, null, null);
                            if (afterView instanceof ExpandableListView) {
                                ((ExpandableListView) afterView).collapseGroup(collapseNum);
                            }
                        }
                    }
                }
            }
            // Runs even for a null list, so the loading view is always dismissed after
            // onLoadStart.
            showContent();
        }

        @Override
        public void onLoadFailed(String s) {
            showContent();
            ToastUtil.showToast(getActivity(), s);
        }
    };

}
