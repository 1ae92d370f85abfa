/*
 * Lets a teacher pick textbook lessons for Chinese homework, then moves on to the screen for the
 * current homework type. The book comes from a local cache through homeworkService, or else from a
 * network fetch (type 10) saved into that service. A book is chosen with selectBookWithTerm, and
 * section results come back through loadSectionsListener. They are copied into displayedSections,
 * which the expandable adapter shows, and the list scrolls to, and may auto-select, the lesson
 * after the last assigned one. Selection changes go through addSection/removeSection and come back
 * from the service in onSelectedSectionChanged.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkReadingFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.SelectChinesePackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.PreviewQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.SelectPreviewTypeFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChOriginalAssignHomeworkFragment extends BaseChAssignHomeworkFragment implements HomeworkService.OnSelectedSectionChangeListener {

    private ExpandableListView sectionListView;
    private ChineseSectionListAdapter sectionAdapter;
    private List<OnlineSectionInfo.SectionInfo> sections;

    /**
     * Backing list handed to the adapter in onViewCreatedImpl. showSections refills it in place
     * rather than replacing it.
     */
    private ArrayList<String> selectedSectionIds2 = new ArrayList<>();
    private ArrayList<OnlineSectionInfo.SectionInfo> displayedSections = new ArrayList<>();

    @Override
    public View createExtraView() {
        return View.inflate(getActivity(), R.layout.layout_ch_assign_general, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        sectionListView = (ExpandableListView) view.findViewById(R.id.sections_list);

        sectionAdapter = new ChineseSectionListAdapter(getContext(), homeworkType);
        sectionAdapter.setOnSectionSelectedListener(new ChineseSectionListAdapter.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(OnlineSectionInfo.SectionInfo section) {
                // Selecting a new lesson is refused once 8 are already selected. Deselecting is
                // always allowed.
                if (!section.selected && selectedSectionIds.size() >= 8) {
                    ToastUtil.showToast(getContext(), "选择的课时有点太多啦~");
                    return;
                }
                BoxLogUtils.logEvent("600108");
                // The flag is flipped before add or remove, so the adapter redraws the new state.
                section.selected =!section.selected;
                if (section.selected) {
                    addSection(section);
                } else {
                    removeSection(section);
                }
                sectionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSectionPreview(OnlineSectionInfo.SectionInfo section) {
                openPreview(section);
            }
        });
        sectionAdapter.setSections(displayedSections);
        sectionListView.setAdapter(sectionAdapter);

        // 添加listener
        homeworkService.setNewSectionsListener(loadSectionsListener);
        homeworkService.setOnSelectedSectionChangeListener(this);

        // With a cached book, selection starts at once (initial true). Without one, the book list
        // is fetched first and handled in onGet.
        BookItem bookItem = homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(homeworkType));
        if (bookItem != null) {
            // An empty volume defaults to "上" before the book is shown or selected.
            if (TextUtils.isEmpty(bookItem.volume)) {
                bookItem.volume = "上";
            }

            showSelectedBook(bookItem);
            onBookChanged(bookItem, true);
        } else {
            loadData(10, 2, true);
        }

        // For homework type 11, the bottom bar is hidden and the list's bottom margin cleared so
        // the list fills the space.
        if (homeworkType == 11) {
            RelativeLayout bottomLayout = getBottomLayout();
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionListView.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }
        BoxEmptyView boxEmptyView = new BoxEmptyView(getActivity());
        boxEmptyView.setEmptyContent(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
        sectionListView.setEmptyView(boxEmptyView);
    }


    protected void showSections(List<OnlineSectionInfo.SectionInfo> info) {
        // Refilled in place, keeping the same list object that was passed to the adapter's
        // setSections.
        displayedSections.clear();
        displayedSections.addAll(info);
        for (int i = 0; i < sectionAdapter.getGroupCount(); i++) {
            sectionListView.expandGroup(i);
        }
        sectionAdapter.notifyDataSetChanged();

        // pos holds the row to pre-select in [0..1] and the row to scroll to in [2..3]; see
        // findSelectedPosition.
        int[] pos = findSelectedPosition(info);
        // All zeros mostly means no assigned lesson was found, so the list just shows the first
        // group.
        if (pos[0] == 0 && pos[1] == 0) {
            sectionListView.setSelectedGroup(pos[0]);
        } else if (pos[2] == pos[0] && pos[3] == pos[1]) {
            sectionListView.setSelectedChild(pos[2], pos[3], true);
        } else {
            // Otherwise the section after the last assigned one is auto-selected. If that was the
            // final child of a group, the index points at the next group's first child, when that
            // group has one.
            OnlineSectionInfo.SectionInfo sectionInfo = displayedSections.get(pos[0]).children.get(pos[1]);
            sectionInfo.selected = true;
            sectionAdapter.notifyDataSetChanged();
            // A disabled lesson is still marked selected but is not added, and the count is
            // updated by 0 instead of 1.
            if (sectionInfo.enabled) {
                addSection(sectionInfo);
            }
            sectionListView.setSelectedChild(pos[2], pos[3], true);
            updateSelectedCount(sectionInfo.enabled ? 1 : 0);
        }
    }

    @Override
    public BaseObject onProcess(int type, int firstResult, Object... values) {
        // Type 10 fetches the textbook list for the current study mode. Other types go to the base
        // class.
        if (type == 10) { // 获取教材信息
            String url = OnlineServices.getJiaocaiByTypeUrl(GradeBookUtils.getStudyModeName(homeworkType));
            DataAcquirer<OnlineBookInfo> dataAcquirer = new DataAcquirer<OnlineBookInfo>();
            return dataAcquirer.get(url, new OnlineBookInfo());
        }

        return super.onProcess(type, firstResult, values);
    }

    @Override
    public void onBookChanged(BookItem bookItem, boolean initial) {
        // The term is keyed by the study-mode name derived from homeworkType, the same key used to
        // cache and look up books.
        homeworkService.selectBookWithTerm(bookItem, GradeBookUtils
                .getStudyModeName(homeworkType));
    }

    @Override
    public void onGet(int type, int firstResult, final BaseObject result, Object... values) {
        super.onGet(type, firstResult, result, values);
        showContent();
        if (type == 10) {
            OnlineBookInfo onlineBookInfo = (OnlineBookInfo) result;
            // The fetched books are cached under the study-mode key, then read back after a 500 ms
            // delay, so the lookup uses the saved copy.
            homeworkService.saveBooks(onlineBookInfo.bookItems, GradeBookUtils
                    .getStudyModeName(homeworkType));
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem bookItem = homeworkService.getBookByCode(GradeBookUtils
                            .getStudyModeName(homeworkType));
                    if (bookItem != null) {
                        if (TextUtils.isEmpty(bookItem.volume)) {
                            bookItem.volume = "上";
                        }

                        showSelectedBook(bookItem);
                        // Unlike the cached path in onViewCreatedImpl, this selection passes
                        // initial as false.
                        onBookChanged(bookItem, false);
                    }
                }
            }, 500);
        }
    }

    /**
     * Scans groups from the end backwards and returns at the first assigned child found, so the
     * position is taken from the last group, in list order, that contains an assigned child, using
     * that group's last assigned child. Example: the last assigned child is (1,2) and group 1 has 4
     * children, so the result is [1,3,1,2].
     */
    private int[] findSelectedPosition(List<OnlineSectionInfo.SectionInfo> info) {
        int[] position = new int[4];
        if (info == null || info.isEmpty()) {
            return position;
        }
        int lastGroup = info.size() - 1;
        for (int i = info.size() - 1; i >= 0; i--) {
            List<OnlineSectionInfo.SectionInfo> list = info.get(i).children;
            int lastChild = list.size() - 1;
            for (int j = list.size() - 1; j >= 0; j--) {
                if(list.get(j).assigned) {
                    // When the last assigned lesson ends its group, the next group is checked. If
                    // that group is empty, or there is none, the assigned lesson itself is kept.
                    if ((i == lastGroup || info.get(i + 1).children.isEmpty()) && j == lastChild) {
                        position[0] = i;
                        position[1] = j;
                    } else if (j == lastChild) {
                        position[0] = i + 1;
                        position[1] = 0;
                    } else {
                        position[0] = i;
                        position[1] = j + 1;
                    }
                    position[2] = i;
                    position[3] = j;
                    return position;
                }
            }
        }
        return position;
    }

    @Override
    public void onSelectedSectionChanged(int type) {
        updateSelectedCount(type);
        sectionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNextClicked() {
        HashMap<String, String> data = new HashMap<>();
        // Assign type 2 is logged as "练习册". Otherwise the title text is logged.
        String type = homeworkAssignType == 2 ? "练习册" : getTitleText();
        BoxLogUtils.logEventWithParams("hzxx073", BoxLogUtils.ChineseSubjectLog.buildParams(type), false);
        if (homeworkType == 22) {
            BoxLogUtils.logEvent("ywtx002");
        }

        super.onNextClicked();

        BaseUIFragment fragment;
        Bundle args = new Bundle();
        args.putString("subject_type", subjectType);
        args.putString("group_id", groupId);
        args.putString("group_name", groupName);
        args.putInt("homework_type", homeworkType);
        args.putSerializable("select_book", selectedBook);
        args.putInt("homework_assign_type", homeworkAssignType);
        // The next screen depends on homeworkType. 1 or 10 opens Chinese package selection, 22
        // opens dictation, and anything else opens reading selection.
        if (homeworkType == 1 || homeworkType == 10) {
            fragment = newFragment(getActivity(), SelectChinesePackageFragment.class);
        } else if (homeworkType == 22) {
            fragment = newFragment(getActivity(), ChDictationAssignFragment.class);
        } else {
            fragment = newFragment(getActivity(), SelectHomeworkReadingFragment.class);
        }
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void openPreview(OnlineSectionInfo.SectionInfo info) {
        // A preview needs at least one selected class in the service.
        if (homeworkService.getSelectedClassIds().isEmpty()) {
            ToastUtil.showToast(getContext(), "请选择班级");
            return;
        }
        // The section is put into this fragment's own arguments bundle, and that same bundle is
        // handed to the preview screen.
        Bundle args = getArguments();
        args.putSerializable("bundle_args_section_info", info);

        // Subject "1" opens question preview directly; any other subject first asks for a preview
        // type.
        if ("1".equals(subjectType)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("type", "课前预习");
            BoxLogUtils.logEventWithParams("hzxx073", data, false);
            PreviewQuestionFragment previewFragment = newFragment(getActivity(), PreviewQuestionFragment.class);
            previewFragment.setArguments(args);
            showFragment(previewFragment);
        } else {
            SelectPreviewTypeFragment typeFragment = newFragment(getActivity(), SelectPreviewTypeFragment.class);
            typeFragment.setArguments(args);
            showFragment(typeFragment);
        }
    }

    /**
     * 课时列表监听器
     */
    protected OnLoadSectionsListener loadSectionsListener = new OnLoadSectionsListener() {

        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.EVENT_SECTIONS_LOADING);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> info) {
            showContent();
            // A null result leaves the current sections displayed, but the selected book is still
            // refreshed.
            if (info != null) {
                sections = info;
                showSections(info);
            }
            showSelectedBook(homeworkService.getBookByCode(GradeBookUtils.getStudyModeName(homeworkType)));
        }

        @Override
        public void onLoadFailed(String err) {
            showContent();
            ToastUtil.showToast(getActivity(), err);
        }
    };
}
