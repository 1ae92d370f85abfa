/*
 * Lists picture-writing question packages grouped by course section and lets a teacher add or
 * remove whole packages. onViewCreatedImpl turns course.sectionInfos into group names and
 * per-group package lists for the inherited selection adapter. It then expands every group and
 * re-adds the service's fixed packages. Each child row, drawn by createChildView, takes its
 * selected state from the service's free-package copy when one exists. Toggling a row, or closing
 * its detail screen, calls refreshGroup for that row's group.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.PackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeChBasicInfoFragment;
import com.cyvorio.rc.teacher.widgets.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 看图写话套题界面
 */
public class ChPictureWritingFragment extends BaseAssignPackageFragment {
    private List<OnlineCourseTree.Course.ChiSectionInfo> chSections;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // With no sections, only the empty view is shown and no adapter is set.
        chSections = course.sectionInfos;
        if (chSections == null || chSections.size() == 0){
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }

        ArrayList<String> times = new ArrayList<>();
        List<List<OnlineCourseTree.Course.SelectionPackage>> packages = new ArrayList<>();
        // times and packages are filled in the same order, so group i's name and packages share
        // index i.
        for (int i = 0; i < chSections.size(); i++) {
            times.add(chSections.get(i).sectionName);
            packages.add(chSections.get(i).packageList);
        }
        selectionAdapter.updateData(times, packages);

        wrapperAdapter = new WrapperExpandableListAdapter(selectionAdapter);
        listView.setAdapter(wrapperAdapter);
        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        restoreSelections();

    }

    private void restoreSelections() {
        // Every fixed package held by the service is added again as a selection each time the view
        // is created.
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> map = homeworkService.getFixedPackageMap();
        if (map.size() > 0) {
            for (String key : map.keySet()) {
                OnlineCourseTree.Course.SelectionPackage selectionPackage = map.get(key);
                homeworkService.addSelectionPackage(selectionPackage);
            }
        }
    }

    @Override
    public View createChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.layout_ch_picture_writing, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.selectView = (TextView) convertView.findViewById(R.id.select);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Child positions index straight into chSections, which matches the group and child order
        // given to the adapter.
        final OnlineCourseTree.Course.SelectionPackage selectionPackage = chSections.get(groupPosition).packageList.get(childPosition);
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> recommendPackage = homeworkService.getFreePackageMap();
        final OnlineCourseTree.Course.SelectionPackage pkg;
        // The service's copy is preferred, so the row shows the selectedCount and question state
        // the service tracks.
        if (recommendPackage.containsKey(selectionPackage.packageId)) {
            pkg = recommendPackage.get(selectionPackage.packageId);
        } else {
            pkg = selectionPackage;
        }
        holder.titleView.setText(pkg.packageName);
        holder.selectView.setText(pkg.selectedCount > 0 ? "移除" : "选入");
        holder.selectView.setTextColor(pkg.selectedCount > 0 ? getResources().getColor(R.color.blue_default) : getResources().getColor(R.color.white));
        holder.selectView.setBackgroundResource(pkg.selectedCount > 0 ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
        holder.selectView.setSelected(pkg.selectedCount > 0);
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (pkg.selectedCount > 0) {
                    pkg.questions.clear();
                    pkg.rightCount = 0;
                } else {
                    if (pkg.selectedCount == 0) {
                        // Selecting sets rightCount to the package's full question number, so all
                        // of its questions are chosen.
                        pkg.rightCount = pkg.questionNum;
                    }
                }
                // The service takes the count from rightCount, and keeps the package while it is above 0.
                homeworkService.addSelectionPackage(pkg);
                refreshGroup(groupPosition);
            }
        });
        final ViewHolder finalHolder = holder;
        // The tag ties this ImageView to the package, so a late image load for a recycled row can
        // be recognised.
        finalHolder.imageView.setTag(pkg);
        ImageFetcher.getInstance().loadImage(pkg.image, (String) null, new ImageLoaderListener() {
            @Override
            public void onLoadComplete(String url, Bitmap bitmap, Object obj) {
                // The image is applied only if the view is still tagged with this package. Height
                // is kept at 137/345 of the width, for example 690 px wide gives 274 px, by
                // integer arithmetic.
                if (bitmap != null && finalHolder.imageView.getTag() == pkg) {
                    int minHeight = finalHolder.imageView.getWidth() * 137 / 345;

                    finalHolder.imageView.setMinimumHeight(minHeight);
                    finalHolder.imageView.setImageBitmap(bitmap);
                }

            }

            @Override
            public void onProgressUpdate(String url, View view, int current, int count) {

            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                TypeChBasicInfoFragment infoFragment = newFragment(getActivity(), TypeChBasicInfoFragment.class);
                // The detail screen gets the package with its description copied from text, plus
                // the subject type and course.
                pkg.description = pkg.text;
                pkg.packageName = pkg.packageName;
                infoFragment.selectionPackage = pkg;
                infoFragment.subjectType = subjectType;
                infoFragment.course = course;
                infoFragment.setOnFinishListener(new PackageInfoFragment.OnFragmentFinishListener() {
                    @Override
                    public void onFragmentFinish() {
                        // Redraws the group when the detail screen closes, since a selection may
                        // have changed there.
                        refreshGroup(groupPosition);
                    }
                });
                showFragment(infoFragment);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView titleView;
        public TextView selectView;
        public ImageView imageView;
    }
}
