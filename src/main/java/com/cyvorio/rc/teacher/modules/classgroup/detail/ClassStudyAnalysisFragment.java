/*
 * Shows a class's study statistics for one textbook: average submit and accuracy rates, a
 * knowledge-point count and a list of knowledge points with their accuracy. Textbooks arrive in
 * the fragment arguments. updateViews groups them by gradeName, selects the first one and calls
 * loadData, so onProcess fetches that textbook's statistics and onGet fills the header and builds
 * two PointAdapter instances. The list switches between an ungrouped adapter over sections1 and a
 * grouped adapter over sections2 with chapter header rows; both rely on the chapterTitles and
 * sortedPoints index built by groupPointsByChapter. A two-list popup lets the user pick another
 * grade and textbook, which reloads the data. chapterIndex and textbookIndex are shared by the
 * popup listeners, the TextAdapter rows and the reload request.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassStatusPoint;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTextbook;
import com.cyvorio.rc.teacher.modules.classgroup.settings.ClassSettingsFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassStudyAnalysisFragment extends BaseUIFragment<UIFragmentHelper>
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static int requestDefault;
    /**
     * Action code passed to loadData; onProcess and onGet act only when the action equals this
     * value.
     */
    private static int requestLoad = 1;

    private ShareService shareService;
    private ClassItem classItem;
    private OnlineClassTextbook textbookInfo;
    /**
     * Last statistics result from onGet. Both PointAdapter modes and the ungrouped click path read
     * it directly, so no adapter is set before it exists.
     */
    private OnlineClassStatusPoint statusPoints;
    private LinearLayout topPanelLayout;
    private TextView textbookSubstituteView;
    private TextView textbookView;
    private TextView averageAccuracyText;
    private TextView averageSubmitText;
    private TextView knowledgePointCountText;
    private ProgressCircleView accuracyProgressView;
    private ProgressCircleView submitProgressView;
    private ListView pointListView;
    private PointAdapter pointAdapter;
    private PointAdapter chapterAdapter;
    private View headerView;
    private View statusLayout;

    private PopupWindow textbookPopup;
    private PopupWindow secondaryPopup;
    private TextView showRuleView;
    private TextView showDetailView;
    private Drawable partRuleIcon;
    private Drawable allRuleIcon;

    /**
     * Grade and textbook indices captured when the popup opens, so that a grade switch without a
     * textbook choice can be rolled back on dismiss.
     */
    private int savedChapterIndex;
    private int savedSectionIndex;

    /**
     * Cached ascending array of chapterTitles keys for toPointIndex. It is reset to null whenever
     * the grouping is rebuilt, so it never goes stale.
     */
    private Object[] sortedPointKeys;
    /**
     * Maps a row position in the grouped list to the chapter title shown there. Keys are inserted
     * in ascending order, which toPointIndex depends on.
     */
    private Map<Integer, String> chapterTitles = new LinkedHashMap<Integer, String>();
    /**
     * Knowledge points from sections2 laid out chapter by chapter, in the same order as the
     * grouped list rows minus the header rows.
     */
    private List<OnlineClassStatusPoint.Point> sortedPoints = new LinkedList<OnlineClassStatusPoint.Point>();
    private List<String> chapterNames = new LinkedList<String>();
    private Map<String, List<OnlineClassTextbook.Textbook>> textbooksByChapter =
            new LinkedHashMap<String, List<OnlineClassTextbook.Textbook>>();
    private OnlineClassTextbook.Textbook selectedTextbook;
    /**
     * Index into chapterNames for the selected grade. textbookIndex indexes that grade's textbook
     * list and is set to -1 while a grade is chosen in the popup but no textbook is chosen yet.
     */
    private int chapterIndex = 0;
    private int textbookIndex = 0;
    private boolean isGroupedByChapter;
    private DecimalFormat twoDigitFormat;
    private String subjectType;
    private BoxEmptyView emptyView;
    /**
     * Set by onGet when the loaded textbook has no sections1. While it is true the popup is
     * anchored to the top panel label instead of the list header.
     */
    private boolean hasNoData;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Reads the class, the textbook list and the subject type from the arguments. updateViews
        // later dereferences textbookInfo, so the arguments must carry it.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("class_info")) {
            classItem = (ClassItem) bundle.getSerializable("class_info");
            textbookInfo = (OnlineClassTextbook) bundle.getSerializable("class_study_analysis");
            subjectType = bundle.getString("subject_type");
        }

        shareService = (ShareService) getActivity().getSystemService("service_share");
        twoDigitFormat = new DecimalFormat("00");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_class_detail_status, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        emptyView = getUIFragmentHelper().getBoxEmptyView();
        // setCompoundDrawables draws a drawable using its own bounds, so both icons get bounds
        // from their minimum size here; without this they would render with zero size.
        partRuleIcon = getResources().getDrawable(R.drawable.class_detail_show_rule_part_icon);
        partRuleIcon.setBounds(0, 0, partRuleIcon.getMinimumWidth(), partRuleIcon.getMinimumHeight());
        allRuleIcon = getResources().getDrawable(R.drawable.class_detail_show_rule_all_icon);
        allRuleIcon.setBounds(0, 0, allRuleIcon.getMinimumWidth(), allRuleIcon.getMinimumHeight());
        statusLayout = view.findViewById(R.id.status_layout);
        textbookSubstituteView = (TextView) view.findViewById(R.id.textbook_substitute);
        textbookSubstituteView.setOnClickListener(this);
        pointListView = (ListView) view.findViewById(R.id.part_point_list);
        pointListView.setOnItemClickListener(this);
        topPanelLayout = (LinearLayout) view.findViewById(R.id.ll_top_panel);
        // The header holds the averages, the progress circles, the textbook label and the mode
        // toggle. It scrolls with the list as row 0, which is why list clicks subtract one from
        // the position.
        headerView = View.inflate(getActivity(), R.layout.fragment_class_detail_status_head, null);
        submitProgressView = (ProgressCircleView) headerView.findViewById(R.id.pc_average_submit_progress);
        accuracyProgressView = (ProgressCircleView) headerView.findViewById(R.id.pc_average_accuracy_progress);
        textbookView = (TextView) headerView.findViewById(R.id.textbook);
        textbookView.setOnClickListener(this);
        showRuleView = (TextView) headerView.findViewById(R.id.show_rule);
        showRuleView.setOnClickListener(this);
        averageAccuracyText = (TextView) headerView.findViewById(R.id.average_accuracy_text);
        averageSubmitText = (TextView) headerView.findViewById(R.id.average_submit_text);
        knowledgePointCountText = (TextView) headerView.findViewById(R.id.knowledge_point_number);
        showDetailView = (TextView) headerView.findViewById(R.id.show_detail);
        showDetailView.setOnClickListener(this);
        // The header is added here, before onGet sets any adapter, because older ListView versions
        // accept header views only before setAdapter.
        pointListView.addHeaderView(headerView);
        // Runs last because it touches the views bound above and may start the first data load.
        updateViews();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // 添加一个 "班级管理" 按钮

        if (visibleToUser) {
            // Runs each time the page becomes visible and sets the parent's title bar right text
            // and listener again. The title bar belongs to the parent fragment, so it is
            // overwritten rather than added twice.
            addClassManageButton();
        }
    }

    private void addClassManageButton() {
        BaseSubFragment parent = getParent();
        // Only a parent that is a BaseUIFragment exposes the UIFragmentHelper that owns the title
        // bar; otherwise no button is set.
        if (parent != null && parent instanceof BaseUIFragment) {

            ((UIFragmentHelper) ((BaseUIFragment) parent).getUIFragmentHelper())
                    .getBoxTitleBar().setRightText("班级管理", new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Opens the class settings screen with the same ClassItem this fragment was
                    // given.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class_info", classItem);
                    ClassSettingsFragment fragment = (ClassSettingsFragment) Fragment
                            .instantiate(getActivity(),
                                    ClassSettingsFragment.class.getName(), bundle);
                    showFragment(fragment);
                }
            });
        }
    }

    /**
     * Chooses between an empty state and a data load based on whether any textbooks were supplied.
     */
    private void updateViews() {

        if (textbookInfo.textbooks == null || textbookInfo.textbooks.isEmpty()) {
            statusLayout.setBackgroundColor(getResources().getColor(R.color.color_no_data_bg));
            topPanelLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(topPanelLayout, View.GONE);

            // A subject type of "0" gets a plain no-data message; any other value, or none at all,
            // gets the two-line message with a secondary line.
            if (!TextUtils.isEmpty(subjectType) && subjectType.equals("0")){
                emptyView.showEmpty(R.drawable.class_analysis_no_data, "暂无学情");
            }else {
                emptyView.showEmpty(R.drawable.class_analysis_no_data, "开发工程师正在紧锣密鼓开发中", "敬请期待", null, null);
            }
            return;
        }

        statusLayout.setBackgroundColor(getResources().getColor(R.color.white));
        topPanelLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(topPanelLayout, View.VISIBLE);
        // Grouping must happen before the selection, because selectedTextbook is looked up through
        // chapterNames and textbooksByChapter with the current indices, which start at 0/0,
        // meaning the first textbook of the first grade.
        groupTextbooksByChapter();
        selectedTextbook = textbooksByChapter.get(chapterNames.get(chapterIndex)).get(textbookIndex);
        // The popup is built only once data exists, since its lists read chapterNames and
        // textbooksByChapter.
        textbookPopup = createTextbookPopup();
        loadData(requestLoad, 1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        if (action == requestLoad) {
            // Runs off the UI thread through loadData; the request uses the class and the
            // currently selected textbook and its type.
            String requestURL = OnlineServices.learningSituationStatisticsUrl(
                    classItem.classId, selectedTextbook.textbookId, selectedTextbook.type);
            DataAcquirer<OnlineClassStatusPoint> request = new DataAcquirer<OnlineClassStatusPoint>();
            return request.get(requestURL, new OnlineClassStatusPoint());
        }
        return super.onProcess(action, type, objects);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);

        // Empty sections1 counts as no data: the top panel with the textbook label and an empty
        // view is shown, and hasNoData makes clicks anchor the popup there.
        if (action == requestLoad && result != null && result instanceof OnlineClassStatusPoint) {
            statusPoints = (OnlineClassStatusPoint) result;
            if (statusPoints.sections1 == null || statusPoints.sections1.isEmpty()){
                hasNoData = true;
                statusLayout.setBackgroundColor(getResources().getColor(R.color.color_no_data_bg));
                topPanelLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(topPanelLayout, View.VISIBLE);
                textbookSubstituteView.setText(selectedTextbook.gradeName + "/" + selectedTextbook.textbookName);

                // With the top panel visible, the empty view is pushed 48dp down so that it sits
                // below the panel.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
                layoutParams.topMargin = UIUtils.dip2px(48);

                emptyView.showEmpty(R.drawable.class_detail_empty_icon, "本班同学没有做过该教材的练习哟");
                return;
            }

            // Data exists, so the standalone top panel is hidden; the textbook label and the
            // averages now live in the list header.
            hasNoData = false;
            statusLayout.setBackgroundColor(getResources().getColor(R.color.white));
            topPanelLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(topPanelLayout, View.GONE);

            textbookView.setText(selectedTextbook.gradeName + "/" + selectedTextbook.textbookName);
            averageAccuracyText.setText(statusPoints.avgRightRate + "");
            averageSubmitText.setText(statusPoints.avgCommitRate + "");
            // Each progress circle animates from 0 to its rate over 1000 ms. Values are truncated
            // to int on every frame, so a rate of 87.6 ends at 87 on the circle while the text
            // shows 87.6.
            ValueAnimator animator1 = ValueAnimator.ofFloat(0, statusPoints.avgCommitRate);
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    submitProgressView.setProgress(value.intValue());
                }
            });
            animator1.setDuration(1000);
            animator1.start();
            ValueAnimator animator2 = ValueAnimator.ofFloat(0, statusPoints.avgRightRate);
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    accuracyProgressView.setProgress(value.intValue());
                }
            });
            animator2.setDuration(1000);
            animator2.start();
            // The grouping has to be rebuilt before the grouped adapter is created, because that
            // adapter's count and rows read chapterTitles and sortedPoints.
            groupPointsByChapter();
            pointAdapter = new PointAdapter(getActivity().getApplicationContext(),
                    PointAdapter.MODE_UNGROUPED);
            chapterAdapter = new PointAdapter(getActivity().getApplicationContext(),
                    PointAdapter.MODE_GROUPED);
            pointListView.setAdapter(pointAdapter);
            // Every new result resets the list to ungrouped mode and the toggle to its matching
            // icon and label, whatever mode was shown before the reload.
            isGroupedByChapter = false;
            showRuleView.setCompoundDrawables(null, null, partRuleIcon, null);
            showRuleView.setText("按正确率展示知识点");
            pointListView.setAdapter(pointAdapter);
            // Shows the count as sections1 size over sections2 size, for example "12/30".
            knowledgePointCountText.setText(statusPoints.sections1.size() + "/"
                    + statusPoints.sections2.size());
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops any view animation and dismisses both popups, so that neither popup stays attached
        // to the window after the fragment is destroyed.
        if (submitProgressView != null) {
            submitProgressView.clearAnimation();
        }
        if (accuracyProgressView != null) {
            accuracyProgressView.clearAnimation();
        }
        if (textbookPopup != null) {
            textbookPopup.dismiss();
        }
        if (secondaryPopup != null) {
            secondaryPopup.dismiss();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.textbook_substitute:
            case R.id.textbook:
                // Snapshots the current selection before the popup opens; the popup's dismiss
                // listener restores it if the user switches grade but picks no textbook.
                savedChapterIndex = chapterIndex;
                savedSectionIndex = textbookIndex;
                DialogUtils.showPopupAsDropDown(getActivity(),
                        textbookPopup,
                        hasNoData ? textbookSubstituteView : textbookView);
                break;
            case R.id.show_rule:
                toggleRuleMode();
                break;
            case R.id.show_detail:
                UmengUtils.onEvent(UmengUtils.analysisRateDetail);
                ClassStudyAnalysisStudentRankFragment fragment =
                        BaseUIFragment.newFragment(getActivity(), ClassStudyAnalysisStudentRankFragment.class);
                // The rank screen receives this fragment's own arguments unchanged, including
                // class_info and class_study_analysis.
                fragment.setArguments(getArguments());
                showFragment(fragment);
                break;
            default:
                break;
        }
    }

    /**
     * Swaps between the two prebuilt adapters. Neither adapter is rebuilt, so switching keeps the
     * data from the last onGet.
     */
    private void toggleRuleMode() {
        if (isGroupedByChapter) {
            showRuleView.setCompoundDrawables(null, null, partRuleIcon, null);
            showRuleView.setText("按正确率展示知识点");
            pointListView.setAdapter(pointAdapter);
            isGroupedByChapter = false;
            UmengUtils.onEvent(UmengUtils.bClassStatisticsOrderAccuracy);
        } else {
            showRuleView.setText("按照章节展示知识点");
            showRuleView.setCompoundDrawables(null, null, allRuleIcon, null);
            pointListView.setAdapter(chapterAdapter);
            isGroupedByChapter = true;
            UmengUtils.onEvent(UmengUtils.bClassStatisticsOrderMeterial);
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Position 0 is the list header view, so adapter row = position - 1. In grouped mode, rows
        // that are keys in chapterTitles are chapter headers and do nothing when clicked.
        if (position < 1 || (isGroupedByChapter && chapterTitles.containsKey(position-1))) {
            return;
        }
        String pointId, pointName;
        if (isGroupedByChapter) {
            // Converts the grouped row to a sortedPoints index. For example, with chapter headers
            // at rows 0 and 3, row 4 maps to point index 2.
            pointId = sortedPoints.get(toPointIndex(position - 1)).courseSection3Id;
            pointName = sortedPoints.get(toPointIndex(position - 1)).courseSection3Name;

            // A negative avgRightRate marks a point with no questions yet; a toast is shown
            // instead of the detail screen.
            if (sortedPoints.get(toPointIndex(position-1)).avgRightRate < 0.0D) {
                ToastUtil.showToast(getActivity(), "该知识点未出题");
                return;
            }

        } else {
            // Ungrouped mode lists only sections1, so the adapter row maps straight to that list.
            pointId = statusPoints.sections1.get(position - 1).courseSection3Id;
            pointName = statusPoints.sections1.get(position - 1).courseSection3Name;
        }

        UmengUtils.onEvent(UmengUtils.bClassStatisticsKnowledgeDetails);
        // The detail screen gets the class plus the id and name of the knowledge point that was
        // clicked.
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_info", classItem);
        bundle.putString("section_id", pointId);
        bundle.putString("section_name", pointName);
        ClassStudyAnalysisPointFragment fragment = (ClassStudyAnalysisPointFragment)
                Fragment.instantiate(getActivity(), ClassStudyAnalysisPointFragment.class.getName(), bundle);
        fragment.setParent(getActivity(), null);
        showFragment(fragment);
    }

    private void groupTextbooksByChapter() {
        chapterNames.clear();
        textbooksByChapter.clear();
        // Textbooks are grouped by gradeName in first-seen order; chapterIndex and textbookIndex
        // index into chapterNames and then into that group's list.
        for (OnlineClassTextbook.Textbook textbook : textbookInfo.textbooks) {
            // Appends to an existing group, or starts a new one when the key is absent. A
            // LinkedHashMap keeps the groups in the order first seen.
            if (textbooksByChapter.containsKey(textbook.gradeName)) {
                List<OnlineClassTextbook.Textbook> textbooks =
                        textbooksByChapter.get(textbook.gradeName);
                if (textbooks == null) {
                    textbooks = new LinkedList<OnlineClassTextbook.Textbook>();
                    textbooks.add(textbook);
                    textbooksByChapter.put(textbook.gradeName, textbooks);
                } else {
                    textbooks.add(textbook);
                }
            } else {
                List<OnlineClassTextbook.Textbook> textbooks =
                        new LinkedList<OnlineClassTextbook.Textbook>();
                textbooks.add(textbook);
                textbooksByChapter.put(textbook.gradeName, textbooks);
            }
        }
        // chapterNames mirrors the map's key order, so an index in the popup's first list selects
        // the matching group.
        Set<String> chapterKeys = textbooksByChapter.keySet();
        for (String key : chapterKeys) {
            chapterNames.add(key);
        }
    }

    private void groupPointsByChapter() {
        chapterTitles.clear();
        sortedPoints.clear();
        // Clears the cached keys so that toPointIndex rebuilds them from the new chapterTitles.
        sortedPointKeys = null;
        // With no sections2, chapterTitles and sortedPoints stay empty and the grouped adapter
        // shows zero rows.
        if (statusPoints == null || statusPoints.sections2 == null) {
            return;
        }
        // LinkedHashMap keeps chapters in the order they first appear in sections2, which fixes
        // the order of headers and points in the grouped list.
        Map<String, List<OnlineClassStatusPoint.Point>> pointsMap =
                new LinkedHashMap<String, List<OnlineClassStatusPoint.Point>>();
        for (int i = 0; i < statusPoints.sections2.size(); ++i) {
            String chapter = statusPoints.sections2.get(i).courseSection2Name;
            if (pointsMap.containsKey(chapter)) {
                List<OnlineClassStatusPoint.Point> chapters = pointsMap.get(chapter);
                if (chapters == null) {
                    chapters = new LinkedList<OnlineClassStatusPoint.Point>();
                }
                chapters.add(statusPoints.sections2.get(i));
            } else {
                List<OnlineClassStatusPoint.Point> chapters = new LinkedList<OnlineClassStatusPoint.Point>();
                chapters.add(statusPoints.sections2.get(i));
                pointsMap.put(chapter, chapters);
            }
        }
        // Each chapter header takes one row ahead of its points. A chapter's key is the number of
        // points before it plus the number of headers before it. For chapters A with 2 points and
        // B with 3 points, A is at row 0 and B at row 3 (2 points + 1 header), giving 7 rows in
        // total.
        int offset = 0;
        Set<Map.Entry<String, List<OnlineClassStatusPoint.Point>>> entries = pointsMap.entrySet();
        for (Map.Entry<String, List<OnlineClassStatusPoint.Point>> entry : entries) {
            chapterTitles.put(offset + chapterTitles.size(), entry.getKey());
            offset += entry.getValue().size();
            sortedPoints.addAll(entry.getValue());
        }
    }

    // Maps a list position in the grouped view to an index in sortedPoints by skipping chapter headers
    private int toPointIndex(int index) {
        // The keys are ascending because groupPointsByChapter inserts them in increasing order.
        if (sortedPointKeys == null) {
            sortedPointKeys = chapterTitles.keySet().toArray();
        }
        // Scans headers from the last one down. The first header key below the index tells how
        // many headers come before that row, and the index is reduced by that count. For keys [0,
        // 3], row 4 is past 3, so 4 - 2 = 2; row 1 is past only 0, so 1 - 1 = 0.
        int offset = sortedPointKeys.length;
        for (; offset > 0; --offset) {
            if (index > (Integer) sortedPointKeys[offset - 1]) {
                return index - offset;
            }
        }
        // Reached only when no header lies below the index (for example row 0); the result is then
        // the index itself.
        return index - offset;
    }

    private PopupWindow createTextbookPopup() {
        View contentView = View.inflate(getActivity(), R.layout.dialog_popup_2_list, null);
        ListView popupList = (ListView) contentView.findViewById(R.id.dialog_popup_list1);
        // The first list shows grades and highlights chapterIndex. The second list shows the
        // current grade's textbooks and highlights textbookIndex.
        final TextAdapter chapterListAdapter = new TextAdapter(getActivity(), true, null);
        popupList.setAdapter(chapterListAdapter);
        final ListView textbookList = (ListView) contentView.findViewById(R.id.dialog_popup_list2);
        textbookList.setAdapter(new TextAdapter(getActivity(), false, chapterNames.get(chapterIndex)));
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                UmengUtils.onEvent(UmengUtils.analysisGradeSelection);
                // Picking a grade only previews it. textbookIndex becomes -1 so that no textbook
                // row is highlighted and the dismiss listener knows no textbook was confirmed.
                chapterIndex = position;
                chapterListAdapter.notifyDataSetChanged();
                textbookIndex = -1;
                // A new TextAdapter is set for the new grade, because each TextAdapter is bound to
                // one grade key.
                textbookList.setAdapter(new TextAdapter(getActivity(), false,
                        chapterNames.get(chapterIndex)));
            }
        });
        textbookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                UmengUtils.onEvent(UmengUtils.analysisGradeConfirmation);
                // Confirming a textbook commits both indices, requests that textbook's statistics
                // and closes the popup. Because textbookIndex is no longer -1, the dismiss
                // listener keeps the selection.
                textbookIndex = position;
                selectedTextbook = textbooksByChapter.get(chapterNames.get(chapterIndex)).get(textbookIndex);
                loadData(requestLoad, 1);
                textbookPopup.dismiss();
            }
        });
        PopupWindow popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setOutsideTouchable(true); // 点击其他区域，popup消失
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A grade was switched but no textbook chosen, so both indices revert to the
                // values saved when the popup opened, and the textbook list is rebuilt for the
                // restored grade.
                if (textbookIndex == -1) {
                    textbookIndex = savedSectionIndex;
                    chapterIndex = savedChapterIndex;
                    chapterListAdapter.notifyDataSetChanged();
                    textbookList.setAdapter(new TextAdapter(getActivity(), false,
                            chapterNames.get(chapterIndex)));
                }
            }
        });
        final PopupWindow windowRef = popup;
        // Touches that reach the content root, outside both lists, close the popup. Returning
        // false leaves the event unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                windowRef.dismiss();
                return false;
            }
        });

        return popup;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    /**
     * Row adapter for the knowledge-point list. The mode decides whether rows come straight from
     * sections1 or from the chapter-grouped sortedPoints with header rows mixed in.
     */
    private class PointAdapter extends BaseAdapter {

        public static final int MODE_UNGROUPED = 0;
        public static final int MODE_GROUPED = 1;

        private int mode;
        private Context context;

        public PointAdapter(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            if (mode == MODE_UNGROUPED) {
                return statusPoints.sections1.size();
            } else if (mode == MODE_GROUPED) {
                // In grouped mode, rows = points + one header per chapter, for example 5 points in
                // 2 chapters gives 7 rows.
                return sortedPoints.size() + chapterTitles.keySet().size();
            }
            return statusPoints.sections1.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.class_detail_status_point_item, null);
                holder = new ViewHolder();
                holder.chapterLayout = convertView.findViewById(R.id.chapter_layout);
                holder.chapterText = (TextView) convertView.findViewById(R.id.chapter);
                holder.pointLayout = convertView.findViewById(R.id.point_layout);
                holder.pointText = (TextView) convertView.findViewById(R.id.point);
                holder.accuracyText = (TextView) convertView.findViewById(R.id.accuracy);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled between header and point roles, so every branch sets both layouts'
            // visibility explicitly.
            if (mode == MODE_UNGROUPED) {
                holder.chapterLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.chapterLayout, View.GONE);
                holder.pointLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.pointLayout, View.VISIBLE);
                holder.pointText.setText(statusPoints.sections1.get(position).courseSection3Name);
                double point = statusPoints.sections1.get(position).avgRightRate;

                // Adding 0.5 and casting rounds non-negative rates to the nearest whole percent,
                // for example 72.5 becomes 73 and 72.4 becomes 72.
                int point2 = (int) (point + 0.5);
                holder.accuracyText.setText(String.valueOf(point2) + "%");
            } else if (mode == MODE_GROUPED) {
                if (chapterTitles.containsKey(position)) {
                    holder.chapterLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.chapterLayout, View.VISIBLE);
                    holder.pointLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.pointLayout, View.GONE);
                    holder.chapterText.setText(chapterTitles.get(position));
                } else {
                    holder.chapterLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.chapterLayout, View.GONE);
                    holder.pointLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.pointLayout, View.VISIBLE);
                    double percent = sortedPoints.get(toPointIndex(position)).avgRightRate;
                    holder.pointText.setText(sortedPoints.get(toPointIndex(position)).courseSection3Name);
                    // A negative rate means no questions have been set yet for this point: a gray
                    // tip is shown and the percentage is left blank.
                    if (percent < 0) {
                        holder.tipsText.setTextColor(
                                getResources().getColor(R.color.gray_c1c1c1));
                        holder.tipsText.setText("暂未出题");
                        holder.accuracyText.setText("");
                    } else {
                        holder.tipsText.setTextColor(
                                getResources().getColor(R.color.black_787878));
                        holder.tipsText.setText("正确");
                        holder.accuracyText.setText(String.valueOf((int) (percent + 0.5)) + "%");
                    }
                    // The last point before the next chapter header gets a 27dp bottom gap. The
                    // else branch resets the gap to 0, because a recycled row may still carry it.
                    if (chapterTitles.containsKey(position + 1)) {
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) holder.pointLayout.getLayoutParams();
                        layoutParams.bottomMargin = UIUtils.dip2px(27);
                    } else {
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) holder.pointLayout.getLayoutParams();
                        layoutParams.bottomMargin = 0;
                    }
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public View chapterLayout;
            public View pointLayout;
            public TextView chapterText;
            public TextView pointText;
            public TextView accuracyText;
            public TextView tipsText;
        }
    }

    /**
     * Backs both popup lists. The flag picks the grade list or the textbook list of one grade, and
     * the highlighted row follows the fragment's current indices.
     */
    private class TextAdapter extends BaseAdapter {
        private Context context;
        private boolean isChapterList;
        private String chapterKey;

        public TextAdapter(Context context, boolean isChapterList, String chapterKey) {
            this.context = context;
            this.isChapterList = isChapterList;
            this.chapterKey = chapterKey;
        }

        @Override
        public int getCount() {
            // The textbook list's count depends on chapterKey being one of the keys in
            // textbooksByChapter, which holds for keys taken from chapterNames.
            return isChapterList ? chapterNames.size() :
                    textbooksByChapter.get(chapterKey).size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.dialog_popup_list_textview_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (isChapterList) {
                holder.textView.setText(chapterNames.get(position));
                // Highlights the current grade in blue; every other row is reset to the default
                // color, since rows are recycled.
                if (position == chapterIndex) {
                    holder.textView.setTextColor(
                            getResources().getColor(R.color.blue_default));
                } else {
                    holder.textView.setTextColor(
                            getResources().getColor(R.color.black_333333));
                }
            } else {
                holder.textView.setText(textbooksByChapter.get(chapterKey).get(position).textbookName);
                // Matches textbookIndex without checking the grade, so the row at textbookIndex is
                // highlighted in whichever grade is shown; at -1 no row matches.
                if (position == textbookIndex) {
                    holder.textView.setTextColor(
                            getResources().getColor(R.color.blue_default));
                } else {
                    holder.textView.setTextColor(
                            getResources().getColor(R.color.black_333333));
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView textView;
        }
    }
}
