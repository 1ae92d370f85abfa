/*
 * Shows a Chinese reading-comprehension course as an expandable list of sections, with reading
 * packages as children, and lets the teacher open or pick each package. When the view is created,
 * the course's sections feed the list adapter. buildReadingInfo then flattens them into one
 * reading list for homeworkService, and syncSelectedState copies the service's selection onto
 * every package. The listener registered in onCreateImpl and removed in onDestroyImpl reruns that
 * sync whenever the service reports a reading selection. Each child row draws a normal or a poetry
 * layout from the package's tag, and routes clicks to a detail fragment or to the service's
 * selection calls.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.ReadingSelectStatusAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingExerciseFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingPoetryFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 语文英语阅读理解包组件
 *
 */
public class ChReadingPackageFragment extends BaseAssignPackageFragment {

    /**
     * Sections of the current course, in adapter group order. It stays null when course is null,
     * so the helpers that check it do nothing then.
     */
    private List<OnlineCourseTree.Course.ChiSectionInfo> sectionList;
    /**
     * Ignores the index it receives: every reported selection resyncs all packages, and only group
     * 0 is redrawn afterwards.
     */
    private HomeworkService.OnReadingSelectListener readingSelectListener
            = new HomeworkService.OnReadingSelectListener() {
        @Override
        public void onReadingSelected(int i) {
            syncSelectedState();
            refreshGroup(0);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Registered before the view exists, so a callback can arrive while sectionList is still
        // null; syncSelectedState's null check covers that case.
        homeworkService.addOnReadingSelectListener(readingSelectListener);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A missing course and an empty section list end the same way: the empty view is shown, no
        // adapter is set, and no reading info is built.
        if (course == null) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }

        sectionList = course.sectionInfos;
        if (sectionList == null || sectionList.size() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }

        // Kept in step, so index i in both lists refers to section i, the same position
        // createChildView later uses to index sectionList.
        List<String> sectionNames = new ArrayList<>();
        List<List<OnlineCourseTree.Course.SelectionPackage>> sectionPackages = new ArrayList<>();
        for (int i = 0; i < sectionList.size(); i++) {
            sectionNames.add(sectionList.get(i).sectionName);
            sectionPackages.add(sectionList.get(i).packageList);
        }
        selectionAdapter.updateData(sectionNames, sectionPackages);
        // The wrapper is built over the filled adapter, and then every group is expanded so all
        // packages show at once.
        wrapperAdapter = new WrapperExpandableListAdapter(selectionAdapter);
        listView.setAdapter(wrapperAdapter);
        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }

        // 建立阅读理解组合结构
        buildReadingInfo();

        // 同步所有已选状态
        syncSelectedState();
    }

    /**
     * 建立阅读理解组合结构
     */
    private void buildReadingInfo() {
        if (sectionList != null) {
            OnlineSectionReadingInfo readingInfo = new OnlineSectionReadingInfo();
            readingInfo.sections = new ArrayList<>();
            for (int i = 0; i < sectionList.size(); i++) {
                OnlineCourseTree.Course.ChiSectionInfo sectionInfo = sectionList.get(i);
                List<OnlineCourseTree.Course.SelectionPackage> selectionList = sectionInfo.packageList;
                OnlineSectionReadingInfo.SectionReadingInfo sectionReadingInfo
                        = new OnlineSectionReadingInfo.SectionReadingInfo();
                sectionReadingInfo.sectionId = sectionInfo.sectionId;
                sectionReadingInfo.sectionName = sectionInfo.sectionName;
                sectionReadingInfo.questions = new ArrayList<>();
                // A section whose packageList is null is left out of readingInfo.sections
                // entirely, so section indexes there can differ from sectionList positions.
                if (selectionList != null) {
                    for (int j = 0; j < selectionList.size(); j++) {
                        OnlineSectionReadingInfo.ReadingInfo reading
                                = selectionList.get(j).readingInfo;
                        sectionReadingInfo.questions.add(reading);
                    }
                    readingInfo.sections.add(sectionReadingInfo);
                }
            }
            // 组装阅读理解
            for (int i = 0; i < readingInfo.sections.size(); i++) {
                // Records where each section starts in the flat readings list, pointing at its
                // header entry. With sections A (2 readings) and B (3 readings), readings becomes
                // [headerA, a1, a2, headerB, b1, b2, b3] and the start indexes are [0, 3].
                readingInfo.readingStartIndexes.add(readingInfo.readings.size());
                OnlineSectionReadingInfo.ReadingInfo readingInfoTemp
                        = new OnlineSectionReadingInfo.ReadingInfo();
                readingInfoTemp.sectionName = readingInfo.sections.get(i).sectionName;
                // Header entries carry only a section name and this flag; they hold no package
                // data.
                readingInfoTemp.isSectionHeader = true;
                readingInfo.readings.add(readingInfoTemp);

                readingInfo.readings.addAll(readingInfo.sections.get(i).questions);
            }
            // The flattened structure is handed to the service together with subjectType.
            homeworkService.addReadingSection(readingInfo, subjectType);
        }
    }

    /**
     * 同步所有已选状态（主要为界面切换后）
     */
    private void syncSelectedState() {
        if (sectionList != null) {
            for (int i = 0; i < sectionList.size(); i++) {
                List<OnlineCourseTree.Course.SelectionPackage> selectionList = sectionList.get(i).packageList;
                if (selectionList != null) {
                    for (int j = 0; j < selectionList.size(); j++) {
                        OnlineCourseTree.Course.SelectionPackage selectionPackage = selectionList.get(j);
                        OnlineSectionReadingInfo.ReadingInfo reading = selectionPackage.readingInfo;
                        // Sums questionCount over the selected package infos only. With counts 4,
                        // 6 and 5 where the first and third are selected, rightCount becomes 9.
                        int count = 0;
                        // Readings without package infos are skipped, so their rightCount keeps
                        // its previous value and they are not passed to the service.
                        if (reading != null && reading.packageInfos != null) {
                            for (int k = 0; k < reading.packageInfos.size(); k++) {
                                String id = String.valueOf(reading.packageInfos.get(k).packageId);
                                if (homeworkService.isTabSelected(id)) {
                                    // isSelected mirrors the service's current selection state.
                                    reading.packageInfos.get(k).isSelected = true;
                                    count += reading.packageInfos.get(k).questionCount;
                                } else {
                                    reading.packageInfos.get(k).isSelected = false;
                                }
                            }
                            selectionPackage.rightCount = (count);
                            // After rightCount is set, the package goes to addSelectionPackage and
                            // then to unselectPackage, in that order, once per sync.
                            homeworkService.addSelectionPackage(selectionPackage);
                            homeworkService.unselectPackage(selectionPackage);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View createChildView(int groupPosition, int childPosition,
                                boolean isLastChild, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getActivity(), R.layout.layout_reading_title_item, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Rows index sectionList by adapter position, which relies on the order built in
        // onViewCreatedImpl.
        OnlineCourseTree.Course.SelectionPackage selectionPackage = sectionList.get(groupPosition)
                .packageList.get(childPosition);

        // 如果有替换包则展示替换包的信息
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> recommend
                = homeworkService.getFreePackageMap();
        // The map is keyed by packageId. On a hit, every field drawn below, including the click
        // target and the select key, comes from the replacement package.
        if (recommend.containsKey(selectionPackage.packageId)) {
            selectionPackage = recommend.get(selectionPackage.packageId);
        }

        final OnlineSectionReadingInfo.ReadingInfo info = selectionPackage.readingInfo;

        // Titles that are already wrapped are shown as given; otherwise brackets are added, so 春晓
        // is shown as 《春晓》.
        if (info.title.startsWith("《") && info.title.endsWith("》")) {
            holder.titleView.setText(info.title);
            holder.poetryTitleView.setText(info.title);
        } else {
            holder.titleView.setText("《" + info.title + "》");
            holder.poetryTitleView.setText("《" + info.title + "》");
        }
        holder.infoView.setText(info.summary);
        ImageUtil.displayRoundedImage(info.picture, 5, holder.imageView,
                R.drawable.image_previewer_book);
        // Tags 1 to 4 each map to a flag drawable; any other tag leaves resourceId at 0.
        int resourceId = 0;
        switch (info.tag) {
            case 1:
                resourceId = R.drawable.reading_statistics_flag_synchro;
                break;
            case 2:
                resourceId = R.drawable.reading_statistics_flag_out_of_class;
                break;
            case 3:
                resourceId = R.drawable.reading_statistics_flag_selection;
                break;
            case 4:
                resourceId = R.drawable.reading_statistics_flag_poetry;
                break;
        }
        holder.flagView.setImageResource(resourceId);
        holder.poetryInfoView.setText(info.summary);
        holder.poetryAuthorView.setText(info.author);
        // Tag 4 shows the poetry block and hides the normal block; every other tag does the
        // reverse.
        if (info.tag == 4) {
            holder.poetryContent.setVisibility(View.VISIBLE);
            holder.normalContent.setVisibility(View.GONE);
        } else {
            holder.poetryContent.setVisibility(View.GONE);
            holder.normalContent.setVisibility(View.VISIBLE);
        }

        // A new layout manager and adapter are created on every bind, so a recycled row never
        // keeps the previous package's status list.
        holder.selectList.setLayoutManager(new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ReadingSelectStatusAdapter adapter = new ReadingSelectStatusAdapter(getActivity());
        holder.selectList.setAdapter(adapter);
        adapter.setReadingInfo(info);

        // The first package info's id serves as the key for the whole reading, both for the button
        // state and for clicks.
        final String packageKey = String.valueOf(info.packageInfos.get(0).packageId);
        holder.contentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReadingPage(info);
            }
        });

        // 判断是否选入
        updateSelectButton(holder.poetrySelectView, packageKey);

        // When the key is not selected, the click calls isReadingSelected with a null second
        // argument; otherwise it calls selectTab. The button is then redrawn from the service's
        // state right after.
        holder.poetrySelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!homeworkService.isTabSelected(packageKey)) {
                    homeworkService.isReadingSelected(packageKey, null);
                } else {
                    homeworkService.selectTab("" + packageKey);
                }
                updateSelectButton((TextView) v, packageKey);
            }
        });

        return convertView;
    }

    /**
     * 更新选入/移除按钮状态
     */
    private void updateSelectButton(TextView buttonView, String packageKey) {
        // Without a service the button is left as it was.
        if (homeworkService != null) {
            // A selected key draws the button unselected, with blue text and 移除 (remove). An
            // unselected key draws it selected, with white text and 选入 (add).
            if (homeworkService.isTabSelected(String.valueOf(packageKey))) {
                buttonView.setSelected(false);
                buttonView.setTextColor(buttonView.getContext().getResources()
                        .getColor(R.color.blue_default));
                buttonView.setText("移除");
            } else {
                buttonView.setSelected(true);
                buttonView.setTextColor(buttonView.getContext().getResources()
                        .getColor(R.color.white));
                buttonView.setText("选入");
            }
        }
    }

    /**
     * 跳转到阅读理解界面
     */
    private void openReadingPage(OnlineSectionReadingInfo.ReadingInfo info) {
        // Tag 3 opens ReadingSelectFragment in assign mode, and tag 4 opens ReadingPoetryFragment
        // without the show_bottom flag. Every other tag opens ReadingExerciseFragment. All three
        // get the reading under reading_content, plus subjectType.
        if (info.tag == 3) {
            Bundle args = new Bundle();
            args.putSerializable("reading_content", info);
            args.putString("show_type", "mode_assign_work");
            args.putString("subject_type", subjectType);
            args.putBoolean("show_bottom", false);
            ReadingSelectFragment f = newFragment(getActivity(),
                    ReadingSelectFragment.class);
            f.setArguments(args);
            showFragment(f);
        } else if (info.tag == 4) {
            Bundle args = new Bundle();
            args.putSerializable("reading_content", info);
            args.putString("subject_type", subjectType);
            ReadingPoetryFragment f = newFragment(getActivity(),
                    ReadingPoetryFragment.class);
            f.setArguments(args);
            showFragment(f);
        } else {
            Bundle args = new Bundle();
            args.putSerializable("reading_content", info);
            args.putString("subject_type", subjectType);
            args.putBoolean("show_bottom", false);
            ReadingExerciseFragment f = newFragment(getActivity(),
                    ReadingExerciseFragment.class);
            f.setArguments(args);
            showFragment(f);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Paired with the registration in onCreateImpl, so the service stops calling into this
        // fragment after it is destroyed.
        homeworkService.removeOnReadingSelectListener(readingSelectListener);
    }

    /**
     * Caches the views of one reading row and is stored as the row's tag, so recycled rows skip
     * findViewById. It holds both the normal and the poetry views, and createChildView toggles
     * which block is visible.
     */
    public static class ItemHolder {
        public FrameLayout contentPanel;
        public View normalContent;
        public TextView titleView;
        public TextView infoView;
        public ImageView imageView;
        public ImageView flagView;
        public RecyclerView selectList;
        public View poetryContent;
        public TextView poetryTitleView;
        public TextView poetryAuthorView;
        public TextView poetryInfoView;
        public TextView poetrySelectView;

        public ItemHolder(View itemView) {
            contentPanel = (FrameLayout) itemView.findViewById(R.id.ll_contentPanel);
            normalContent = itemView.findViewById(R.id.ll_content_normal);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            flagView = (ImageView) itemView.findViewById(R.id.iv_flag);
            selectList = (RecyclerView) itemView.findViewById(R.id.rv_select);

            poetryContent = itemView.findViewById(R.id.ll_content_poetry);
            poetryTitleView = (TextView) itemView.findViewById(R.id.tv_title_poetry);
            poetryAuthorView = (TextView) itemView.findViewById(R.id.tv_author_poetry);
            poetryInfoView = (TextView) itemView.findViewById(R.id.tv_info_poetry);
            poetrySelectView = (TextView) itemView.findViewById(R.id.tv_select_poetry);
        }
    }
}
