/*
 * Shows one section of dubbing content in one of two forms, chosen by section_type in the
 * arguments. Type 0 shows a list of recommended questions in a ListView, and any other type shows
 * a grid of albums in a GridView. onCreateImpl sets only the content object for that type.
 * onViewCreatedImpl then hides the other view, binds the matching adapter and wires its clicks.
 * Tapping a question opens EnDubbingVideoDetailFragment, and tapping an album opens
 * DubbingPackageDetailFragment with the album id.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnDubbingDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnDubbingPackageAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

/**
 * Description:专辑类别(推荐或专辑)
 */

public class DubbingPackageFragment extends BaseUIFragment<UIFragmentHelper> {

    private ListView listView;
    private GridView gridView;

    private EnDubbingDetailAdapter detailAdapter;
    private EnDubbingPackageAdapter packageAdapter;

    private OnlinePackageSectionInfo.PackageContent packageContent;
    private OnlinePackageSectionInfo.RecommendContent recommendContent;

    private HomeworkService homeworkService;

    private int sectionType;
    private String subjectType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);

        if (getArguments() != null) {
            // With no arguments, sectionType stays 0 and recommendContent stays null, so the list
            // branch in onViewCreatedImpl has no items to read.
            sectionType = getArguments().getInt("section_type");
            subjectType = getArguments().getString("subject_type");
            if (sectionType == 0) {
                // The same "subject_data" key holds a different serializable type per section, so
                // the cast must agree with section_type.
                recommendContent = (OnlinePackageSectionInfo.RecommendContent) getArguments().getSerializable("subject_data");
            } else {
                packageContent = (OnlinePackageSectionInfo.PackageContent) getArguments().getSerializable("subject_data");
            }
        }

        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_en_dubbing_package, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.lv_type);
        gridView = (GridView) view.findViewById(R.id.gv_type);

        // This branch must mirror the one in onCreateImpl, because only the content object chosen
        // there is non-null.
        if (sectionType == 0) {
            gridView.setVisibility(View.GONE);
            // Each visibility change is also reported to the analytics agent alongside the real
            // setVisibility call.
            VdsAgent.onSetViewVisibility((View) gridView, View.GONE);

            detailAdapter = new EnDubbingDetailAdapter(BaseApp.getAppContext());
            detailAdapter.setItems(recommendContent.items);
            listView.setAdapter(detailAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.U);

                    // The ListView gets no header views here, so the click position indexes
                    // recommendContent.items directly.
                    openRecommendQuestion(position);
                }
            });

            detailAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) listView, View.GONE);

            packageAdapter = new EnDubbingPackageAdapter(BaseApp.getAppContext());
            packageAdapter.setItems(packageContent.packages);
            gridView.setAdapter(packageAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.V);

                    openPackageDetail(position);
                }
            });

            packageAdapter.notifyDataSetChanged();
        }
    }

    private void openRecommendQuestion(int position) {
        Bundle bundle = new Bundle();
        // Builds the same three keys as DubbingPackageDetailFragment.openQuestion, with
        // question_ids joined as "fourthSectionId|questionId".
        bundle.putString("question_Id", String.valueOf(recommendContent.items.get(position).questionId));
        bundle.putString("question_ids", String.valueOf(recommendContent.items.get(position).fourthSectionId + "|" + recommendContent.items.get(position).questionId));
        bundle.putString("course_section_id", recommendContent.items.get(position).fourthSectionId);

        EnDubbingVideoDetailFragment detailFragment = newFragment(getContext(), EnDubbingVideoDetailFragment.class);
        detailFragment.setArguments(bundle);
        showFragment(detailFragment);
    }

    private void openPackageDetail(int position) {
        Bundle bundle = new Bundle();
        // Sets only "subject_data", so the detail page keeps its default and shows its back
        // button.
        bundle.putInt("subject_data", packageContent.packages.get(position).packageId);
        DubbingPackageDetailFragment detailFragment = newFragment(getActivity(), DubbingPackageDetailFragment.class);
        detailFragment.setArguments(bundle);
        showFragment(detailFragment);
    }
}
