/*
 * Shows a paged list of preview questions that a teacher can pick for homework, filtered by four
 * dropdown tabs: question type, difficulty, assigned state and sort order. All four tabs open one
 * shared PopupWindow, whose list adapter switches between four option lists. Picking a row updates
 * that tab's entry in sortSelections and, when authorized, restarts loading from page 1. Requests
 * go through loadData to onProcess, which calls the homework service, and results come back to
 * loadListener, which replaces or appends adapter data depending on loadMode and hasMore. Ticking
 * a question adds it to or removes it from the service's preview set.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AutonomousSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Indices into sortSelections and the sortType values the popup adapter uses. They are final
     * ints with constant initializers, which makes them constant variables, and that is what lets
     * the switch statements use them as case labels.
     */
    private final int typeIndex = 0;
    private final int difficultIndex = 1;
    private final int assignedIndex = 2;
    private final int sortIndex = 3;

    private XRecyclerView questionList;

    private LinearLayout sortContainer;
    private TextView typeText;
    private TextView difficultText;
    private TextView assignedText;
    private TextView sortText;
    private Drawable downDrawable;
    private Drawable pressedUpDrawable;
    private Drawable pressedDownDrawable;
    private RelativeLayout maskLayout;

    private PopupWindow sortPopup;
    private ListView popListView;

    /**
     * Holds the current value of each filter, indexed by typeIndex through sortIndex. The whole
     * array is passed to every loadData call, so each request carries all four filters.
     */
    private int[] sortSelections = new int[4];
    private MathQuestionPreviewRvAdapter questionAdapter;

    private HomeworkService homeworkService;

    private int homeworkType;

    /**
     * Template options. onCreateImpl copies each one into a fresh AutonomousSortInfo in the
     * matching list below, so toggling selected flags in the lists leaves these arrays unchanged.
     */
    private AutonomousSortInfo[] difficultyOptions;
    private AutonomousSortInfo[] arrangeStateOptions;
    private AutonomousSortInfo[] sortOptions;

    private LinearLayout noAuthLayout;
    private LinearLayout noContentLayout;
    private String source;

    private int popupPosition = 0;

    /**
     * Option lists shown in the popup, one per tab. getSortList picks among them by tab index, and
     * their selected flags drive the pressed state of popup rows.
     */
    private List<AutonomousSortInfo> allTypeSorts = new ArrayList<>();
    private List<AutonomousSortInfo> difficultSorts = new ArrayList<AutonomousSortInfo>();
    private List<AutonomousSortInfo> assignedSorts = new ArrayList<AutonomousSortInfo>();
    private List<AutonomousSortInfo> sortSorts = new ArrayList<AutonomousSortInfo>();


    /**
     * pageIndex counts pages from 1. loadMode is 1 for a fresh first-page load that replaces the
     * list and 2 for load-more, which appends.
     */
    private int pageIndex = 1;
    private int loadMode = 1;

    private AutonomousSortAdapter sortAdapter;
    /**
     * canClick and lastDismissTime form a short lockout after the popup closes, which
     * tabClickListener checks.
     */
    private boolean canClick = true;
    private long lastDismissTime = 0;
    /**
     * 1 means the teacher has access. Any other value, including the 0 that getInt returns when
     * the key is missing, shows noAuthLayout and skips loading.
     */
    private int authState = 1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        // Arguments are optional. Without them authState keeps 1, source stays null and no type
        // options are built.
        if (getArguments() != null) {
            authState = getArguments().getInt("has_auth");
            homeworkType = getArguments().getInt("homework_type");
            source = getArguments().getString("source", "");
            // The map is copied into a LinkedHashMap so the type rows keep the passed map's
            // iteration order. A leading 全部 row with value 0 starts selected; after it, each key
            // becomes a row label and its mapped value becomes the filter value.
            Map<String, Integer> passedTypes = (Map<String, Integer>) getArguments().getSerializable("questionTypes");
            questionTypes = passedTypes != null ? new LinkedHashMap<>(passedTypes) : null;
            if (questionTypes != null) {
                AutonomousSortInfo defaultInfo = new AutonomousSortInfo("全部", 0, true);
                allTypeSorts.add(defaultInfo);
                Iterator<String> iterator = questionTypes.keySet().iterator();
                while (iterator.hasNext()) {
                    String typeName = iterator.next();
                    AutonomousSortInfo info = new AutonomousSortInfo(typeName, questionTypes.get(typeName), false);
                    allTypeSorts.add(info);
                }
            }
        }
        difficultyOptions = new AutonomousSortInfo[]{
                new AutonomousSortInfo("全部", 0, true),
                new AutonomousSortInfo("基础巩固", 1, false),
                new AutonomousSortInfo("进阶提高", 2, false),
                new AutonomousSortInfo("能力扩展", 3, false)
        };
        arrangeStateOptions = new AutonomousSortInfo[]{
                new AutonomousSortInfo("全部", 0, true),
                new AutonomousSortInfo("未布置", -1, false),
                new AutonomousSortInfo("布置过", 1, false)
        };
        sortOptions = new AutonomousSortInfo[]{
                new AutonomousSortInfo("智能排序", 1, true),
                new AutonomousSortInfo("布置次数降序", 2, false),
                new AutonomousSortInfo("布置次数升序", 3, false),
                new AutonomousSortInfo("正确率降序", 4, false),
                new AutonomousSortInfo("正确率升序", 5, false)
        };
        for (int i = 0; i < difficultyOptions.length; i++) {
            AutonomousSortInfo difficultInfo = new AutonomousSortInfo(difficultyOptions[i].name, difficultyOptions[i].value, difficultyOptions[i].selected);
            difficultSorts.add(difficultInfo);
        }
        for (int i = 0; i < arrangeStateOptions.length; i++) {
            AutonomousSortInfo assignedInfo = new AutonomousSortInfo(arrangeStateOptions[i].name, arrangeStateOptions[i].value, arrangeStateOptions[i].selected);
            assignedSorts.add(assignedInfo);
        }
        for (int i = 0; i < sortOptions.length; i++) {
            AutonomousSortInfo sortInfo = new AutonomousSortInfo(sortOptions[i].name, sortOptions[i].value, sortOptions[i].selected);
            sortSorts.add(sortInfo);
        }
        // allTypeSorts is never null here, so this test only checks that it is non-empty. When no
        // question types were passed, the block is skipped: every sortSelections entry keeps its
        // default 0 and the assigned list keeps its first row selected.
        if (allTypeSorts != null && allTypeSorts.size() > 0) {
            sortSelections[typeIndex] = allTypeSorts.get(0).value;
            sortSelections[difficultIndex] = difficultSorts.get(0).value;
            // The assigned filter starts at index 1 ("未布置", value -1), and its list marks that
            // row as selected, so the popup highlights the filter the first request uses.
            sortSelections[assignedIndex] = assignedSorts.get(1).value;
            assignedSorts.get(1).selected = true;
            assignedSorts.get(0).selected = false;
            sortSelections[sortIndex] = sortSorts.get(0).value;
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The service is looked up by name through the activity's getSystemService and cast to the
        // concrete implementation. It must be in place before loadData, which runs at the end of
        // onViewCreatedImpl.
        homeworkService = (HomeworkServiceImpl) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        View view = View.inflate(getActivity(), R.layout.fragment_autonomous_select, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        questionList = (XRecyclerView) view.findViewById(R.id.autonomous_list);
        sortContainer = (LinearLayout) view.findViewById(R.id.sort_container);
        maskLayout = (RelativeLayout) view.findViewById(R.id.layout_mask);

        View popSections = View.inflate(getActivity(), R.layout.layout_pop_select_sections, null);
        // A single popup serves all four tabs; only the adapter's sortType changes between
        // openings.
        sortPopup = new PopupWindow(popSections, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setTouchable(true);
        // A background drawable, here fully transparent, is what lets PopupWindow close on outside
        // touches on older platform versions, together with setOutsideTouchable.
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));
        popListView = (ListView) popSections.findViewById(R.id.list_pop);
        sortAdapter = new AutonomousSortAdapter(getActivity());
        sortAdapter.setSortType(typeIndex);
        popListView.setAdapter(sortAdapter);
        Resources resource = getResources();
        // setCompoundDrawables draws each drawable at its own bounds, so bounds are set once here
        // from the minimum size. Without them the arrows would have zero size.
        downDrawable = resource.getDrawable(R.drawable.autonomous_sort_down);
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(),
                downDrawable.getMinimumHeight());
        pressedDownDrawable = resource.getDrawable(R.drawable.autonomous_sort_pressed_down);
        pressedDownDrawable.setBounds(0, 0, pressedDownDrawable.getMinimumWidth(),
                pressedDownDrawable.getMinimumHeight());
        pressedUpDrawable = resource.getDrawable(R.drawable.autonomous_sort_pressed_up);
        pressedUpDrawable.setBounds(0, 0, pressedUpDrawable.getMinimumWidth(),
                pressedUpDrawable.getMinimumHeight());

        typeText = (TextView) view.findViewById(R.id.txt_question_type);
        difficultText = (TextView) view.findViewById(R.id.txt_question_difficult_grade);
        assignedText = (TextView) view.findViewById(R.id.txt_question_assigned);
        sortText = (TextView) view.findViewById(R.id.txt_question_sort);
        noAuthLayout = (LinearLayout) view.findViewById(R.id.layout_has_no_auth);
        noContentLayout = (LinearLayout) view.findViewById(R.id.layout_has_no_content);

        typeText.setOnClickListener(tabClickListener);
        difficultText.setOnClickListener(tabClickListener);
        assignedText.setOnClickListener(tabClickListener);
        sortText.setOnClickListener(tabClickListener);
        questionAdapter = new MathQuestionPreviewRvAdapter(getActivity());
        // Mode 3 matches the mode passed to the homework service when loading, adding and removing
        // preview questions.
        questionAdapter.setMode(3);
        questionAdapter.setShowHeader(false);
        questionAdapter.setSelectListener(questionSelectListener);
        questionList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        questionList.setAdapter(questionAdapter);
        questionList.setLoadingMoreEnabled(true);
        questionList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more advances pageIndex and switches to append mode only while hasMore
                // holds. Otherwise it just ends the footer's loading state so the list does not
                // stay in loading.
                if (hasMore) {
                    pageIndex++;
                    loadMode = 2;
                    loadData(1, loadMode, sortSelections, pageIndex);
                } else {
                    questionList.loadMoreComplete();
                }
            }
        });
        questionList.setLoadingMoreEnabled(true);
        questionList.setPullRefreshEnabled(false);
        // Runs on every dismiss, including those from onPause, a key press or an item tap. The
        // mask hides, the click lockout starts, and the tab whose list was last shown is restyled
        // as selected with the up arrow.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                maskLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(maskLayout, View.GONE);
                canClick = false;
                lastDismissTime = System.currentTimeMillis();
                if (sortAdapter != null) {
                    switch (sortAdapter.getSortType()) {
                        case typeIndex:
                            typeText.setSelected(true);
                            typeText.setCompoundDrawables(null, null, pressedUpDrawable, null);
                            break;
                        case difficultIndex:
                            difficultText.setSelected(true);
                            difficultText.setCompoundDrawables(null, null, pressedUpDrawable, null);
                            break;
                        case assignedIndex:
                            assignedText.setSelected(true);
                            assignedText.setCompoundDrawables(null, null, pressedUpDrawable, null);
                            break;
                        case sortIndex:
                            sortText.setSelected(true);
                            sortText.setCompoundDrawables(null, null, pressedUpDrawable, null);
                            break;
                    }
                }
            }
        });
        // The first load always starts at page 1 in replace mode, and runs only when authorized.
        loadMode = 1;
        pageIndex = 1;
        if (authState == 1) {
            loadData(1, loadMode, sortSelections, pageIndex);
        } else {
            BoxLogUtils.logEvent("600136");
            noAuthLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(noAuthLayout, View.VISIBLE);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Closing the popup on pause keeps it from outliving the visible fragment and runs the
        // dismiss listener's restyling.
        if (sortPopup != null) {
            sortPopup.dismiss();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (questionAdapter != null) {
            // The attached-view tag map is emptied before the adapter redraws, as loadListener
            // also does before each data change.
            clearRecyclerTag();
            questionAdapter.notifyDataSetChanged();
        }
    }

    private LinkedHashMap<String, Integer> questionTypes;

    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        // Type 1 resets hasMore, so that request always proceeds even after an earlier page
        // reported no more data. Other types reach the service only while hasMore is true. The
        // request uses mode 3 with the given params, and the results arrive in loadListener.
        if (type == 1) {
            hasMore = true;
        }
        if (hasMore) {
            homeworkService.loadPreviewQuestions(type, 3, loadListener, params);
        }
        return super.onProcess(what, type, params);
    }

    /**
     * Returns all four tabs to unselected with the down arrow, so only the tab that a click then
     * marks stays highlighted.
     */
    private void resetSortTabs() {
        sortText.setSelected(false);
        assignedText.setSelected(false);
        typeText.setSelected(false);
        difficultText.setSelected(false);
        sortText.setCompoundDrawables(null, null, downDrawable, null);
        assignedText.setCompoundDrawables(null, null, downDrawable, null);
        typeText.setCompoundDrawables(null, null, downDrawable, null);
        difficultText.setCompoundDrawables(null, null, downDrawable, null);
    }

    /**
     * Acts as a toggle. When the popup is closed, it drops below the tab row, shows the dim mask
     * and switches the adapter to the requested list. When it is already open, it is dismissed
     * instead, whichever tab was tapped.
     */
    private void showSortPopup(int type) {
        if (sortAdapter != null && !sortPopup.isShowing()) {
            sortPopup.showAsDropDown(sortContainer);
            VdsAgent.showAsDropDown(sortPopup, sortContainer);
            maskLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(maskLayout, View.VISIBLE);
            popupPosition = 0;
            sortAdapter.setSortType(type);
            sortAdapter.notifyDataSetChanged();
        } else {
            sortPopup.dismiss();
        }
    }

    /**
     * Maps a tab index to its option list. Any value other than difficultIndex, assignedIndex or
     * sortIndex, including typeIndex, yields allTypeSorts.
     */
    private synchronized List<AutonomousSortInfo> getSortList(int type) {
        if (type == difficultIndex) {
            return difficultSorts;
        } else if (type == assignedIndex) {
            return assignedSorts;
        } else if (type == sortIndex) {
            return sortSorts;
        }
        return allTypeSorts;
    }

    @Override
    public void onGet(int index, int type, BaseObject returnObj, Object... params) {
    }

    @Override
    public void onFail(int index, int type, BaseObject baseObject, Object... params) {

    }

    /**
     * Closes an open popup on any key, then still passes the key to the base class, so the popup
     * does not consume it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Caches a row's views in the row's tag so getView skips repeated lookups when a row view is
     * reused.
     */
    private class SortViewHolder {
        TextView nameText;
        View divider;
    }

    /**
     * Lists the options of the tab named by sortType. Count, items and rows are all read through
     * getSortList on every call, so setSortType followed by notifyDataSetChanged is enough to
     * switch lists.
     */
    private class AutonomousSortAdapter extends BaseAdapter {
        private Context context;

        private int sortType = typeIndex;


        public AutonomousSortAdapter(Context context) {
            this.context = context;
            sortType = typeIndex;
        }

        @Override
        public int getCount() {
            return getSortList(sortType).size();
        }

        @Override
        public Object getItem(int position) {
            return getSortList(sortType).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new SortViewHolder();
                convertView = View.inflate(context, R.layout.layout_select_sections_sort_item, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_sort_name);
                viewHolder.divider = convertView.findViewById(R.id.view_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SortViewHolder) convertView.getTag();
            }
            AutonomousSortInfo sortInfo = getSortList(sortType).get(position);
            // Pressed state stands for selection, so each row whose option is marked selected is
            // drawn pressed.
            if (sortInfo.selected) {
                viewHolder.nameText.setPressed(true);
            } else {
                viewHolder.nameText.setPressed(false);
            }
            viewHolder.nameText.setText(sortInfo.name);
            // The option and the tab index at bind time ride on the view's tags, so the single
            // shared click listener knows which list the row came from.
            viewHolder.nameText.setTag(R.id.tag_sections_sort_info, sortInfo);
            viewHolder.nameText.setTag(R.id.tag_sections_sort_type, sortType);
            viewHolder.nameText.setOnClickListener(itemClickListener);
            return convertView;
        }

        public void setSortType(int sortType) {
            this.sortType = sortType;
        }

        public int getSortType() {
            return sortType;
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (v.getTag(R.id.tag_sections_sort_info) != null &&
                        v.getTag(R.id.tag_sections_sort_info) instanceof AutonomousSortInfo &&
                        v.getTag(R.id.tag_sections_sort_type) != null &&
                        v.getTag(R.id.tag_sections_sort_type) instanceof Integer) {
                    int sortType = (int) v.getTag(R.id.tag_sections_sort_type);
                    AutonomousSortInfo sortInfo = (AutonomousSortInfo) v.getTag(R.id.tag_sections_sort_info);
                    // Selection goes by value: every row whose value equals the tapped one is
                    // marked and all others are cleared. For example, tapping 进阶提高 (value 2) in
                    // the difficulty list leaves only that row selected.
                    for (int i = 0; i < getSortList(sortType).size(); i++) {
                        if (sortInfo.value == getSortList(sortType).get(i).value) {
                            getSortList(sortType).get(i).selected = true;
                        } else {
                            getSortList(sortType).get(i).selected = false;
                        }
                    }
                    if (authState == 1) {
                        // Reloads only when authorized and the value actually changed, so
                        // re-tapping the current option just closes the popup. A change resets to
                        // page 1 in replace mode, logs the new option per tab, and requests with
                        // all four current filters.
                        if (sortSelections[sortType] != sortInfo.value) {
                            sortSelections[sortType] = sortInfo.value;
                            loadMode = 1;
                            pageIndex = 1;
                            HashMap<String, String> adData = new HashMap<String, String>();
                            switch (sortType) {
                                case typeIndex:
                                    adData.put("questionTypesOption", sortInfo.name);
                                    BoxLogUtils.logEventWithParams("600138", adData, false);
                                    break;
                                case difficultIndex:
                                    adData.put("difficultyOption", sortInfo.name);
                                    BoxLogUtils.logEventWithParams("600140", adData, false);
                                    break;
                                case assignedIndex:
                                    adData.put("arrangeStateOption", sortInfo.name);
                                    BoxLogUtils.logEventWithParams("600142", adData, false);
                                    break;
                                case sortIndex:
                                    adData.put("sortOption", sortInfo.name);
                                    BoxLogUtils.logEventWithParams("600144", adData, false);
                                    break;
                            }
                            loadData(1, loadMode, sortSelections, pageIndex);
                        }
                    }
                    // The tab label follows the pick even without authorization, although no data
                    // load happens then.
                    switch (sortType) {
                        case typeIndex:
                            typeText.setText(sortInfo.name);
                            break;
                        case difficultIndex:
                            difficultText.setText(sortInfo.name);
                            break;
                        case assignedIndex:
                            assignedText.setText(sortInfo.name);
                            break;
                        case sortIndex:
                            sortText.setText(sortInfo.name);
                            break;
                    }
                    notifyDataSetChanged();
                }

                // The popup closes on every tap, including one whose tags are missing.
                sortPopup.dismiss();
            }
        };
    }

    /**
     * Receives service results. It branches on the fragment's loadMode field rather than on the
     * mode argument, so loadMode must be set before each loadData call.
     */
    HomeworkService.OnLoadPreviewQuestionListener loadListener = new HomeworkService.OnLoadPreviewQuestionListener() {
        @Override
        public void onLoadStart() {
            // The loading indicator appears only when hasMore is true, the same condition under
            // which onProcess sends a request.
            if (!hasMore) {
                return;
            }
            getLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onPreviewListLoaded(int mode, ArrayList<MultiQuestionInfo> questionGroups, Object... params) {
            showContent();
            clearRecyclerTag();
            if (questionGroups != null && questionGroups.size() > 0) {
                noContentLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(noContentLayout, View.GONE);
                // Replace mode swaps in the new list and re-enables further pages.
                if (loadMode == 1) {
                    hasMore = true;
                    questionAdapter.setData(questionGroups);
                } else {
                    // In append mode, a response as long as the current list means nothing new
                    // arrived, so paging stops. When the response is longer, as many leading items
                    // as the adapter holds are removed and the rest are appended: with 10 shown
                    // and 15 returned, the first 10 are dropped and 5 appended. A shorter,
                    // non-empty response is appended whole.
                    int itemSize = questionAdapter.getItemCount();
                    if (itemSize == questionGroups.size()) {
                        hasMore = false;
                    } else {
                        if (questionAdapter.getItemCount() > 0 && questionAdapter.getItemCount() < questionGroups.size()) {
                            // drop the leading items that the adapter already shows
                            Iterator<MultiQuestionInfo> iterator = questionGroups.iterator();
                            int i = 0;
                            while (iterator.hasNext() && i < questionAdapter.getItemCount()) {
                                i++;
                                MultiQuestionInfo questionInfo = iterator.next();
                                if (questionGroups.contains(questionInfo)) {
                                    iterator.remove();
                                }
                            }
                        }
                        questionAdapter.appendData(questionGroups);
                    }
                }
            } else if (loadMode != 1) {
                hasMore = false;
            } else {
                BoxLogUtils.logEvent("600135");
                noContentLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(noContentLayout, View.VISIBLE);
                questionAdapter.setData(null);
            }
            // Ends the footer's loading state in every branch.
            questionList.loadMoreComplete();
        }

        @Override
        public void onPreviewLoaded(int mode, BaseObject result, Object... params) {
            // A result object that arrives instead of a question list is shown as content and
            // passed to onFail, then the footer's loading state is ended.
            showContent();
            onFail(0, mode, result, params);
            questionList.loadMoreComplete();
        }

        @Override
        public void onLoadFailed(String message) {

        }
    };


    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // ignore taps right after the popup was dismissed
            if (!canClick) {
                // A tab tap within 500 ms of a dismiss is dropped. For example, a tap on a tab
                // while the popup is open first dismisses it as an outside touch, and without this
                // window the same tap would reopen it. Once 500 ms have passed, the lockout clears
                // until the next dismiss.
                if (System.currentTimeMillis() - lastDismissTime <= 500) {
                    return;
                } else {
                    canClick = true;
                }
            }
            // All tabs are reset first, then the tapped one gets the pressed down arrow. If the
            // popup was already open, showSortPopup dismisses it, and the dismiss listener then
            // gives the previously shown tab the up arrow.
            resetSortTabs();
            switch (v.getId()) {
                case R.id.txt_question_type:
                    if (authState == 1) {
                        BoxLogUtils.logEvent("600137");
                    }
                    typeText.setSelected(true);
                    typeText.setCompoundDrawables(null, null, pressedDownDrawable, null);
                    showSortPopup(typeIndex);
                    break;
                case R.id.txt_question_difficult_grade:
                    if (authState == 1) {
                        BoxLogUtils.logEvent("600139");
                    }
                    difficultText.setSelected(true);
                    difficultText.setCompoundDrawables(null, null, pressedDownDrawable, null);
                    showSortPopup(difficultIndex);
                    break;
                case R.id.txt_question_assigned:
                    if (authState == 1) {
                        BoxLogUtils.logEvent("600141");
                    }
                    assignedText.setSelected(true);
                    assignedText.setCompoundDrawables(null, null, pressedDownDrawable, null);
                    showSortPopup(assignedIndex);
                    break;
                case R.id.txt_question_sort:
                    if (authState == 1) {
                        BoxLogUtils.logEvent("600143");
                    }
                    sortText.setSelected(true);
                    sortText.setCompoundDrawables(null, null, pressedDownDrawable, null);
                    showSortPopup(sortIndex);
                    break;
            }
        }
    };

    /**
     * Empties the map of attached views that the list stores under the id_attached tag, if one is
     * present. It is called before each redraw or data change.
     */
    private void clearRecyclerTag() {
        HashMap<Object, View> mAttachedScraps = (HashMap<Object, View>) questionList.getTag(R.id.id_attached);
        if (mAttachedScraps != null)
            mAttachedScraps.clear();
    }

    /**
     * True while further pages may exist. onProcess sets it for type 1 and replace mode sets it
     * again; it is cleared when load-more returns no new items.
     */
    private boolean hasMore = true;

    /**
     * Logs the tap with 1 for a selected group and 2 otherwise, plus a source-specific event. It
     * then mirrors the group's selected flag into the service's preview set for mode 3.
     */
    MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener questionSelectListener = new MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener() {
        @Override
        public void onSelectBtnClick(MultiQuestionInfo groupInfo) {

            HashMap<String, String> adData = new HashMap<String, String>();
            adData.put("freestyle", groupInfo.selected ? "1" : "2");
            BoxLogUtils.logEventWithParams("600145", adData, false);
            if ("source_assign_gather".equals(source)) {
                BoxLogUtils.logEvent("hzxx172");
            }
            if(TextUtils.equals(source, "source_assign_generic")){
                BoxLogUtils.logEvent("hzxx239");
            }
            if (groupInfo.selected) {
                homeworkService.addPreviewQuestion(3, groupInfo);
            } else {
                homeworkService.removePreviewQuestion(3, groupInfo);
            }
        }
    };

    /**
     * One option row. name is the label shown in the popup and on the tab, value goes into
     * sortSelections, and selected marks the highlighted row. value also identifies a row during
     * selection, so two rows of one list with equal values are selected together.
     */
    public class AutonomousSortInfo {
        private String name;
        private int value;
        boolean selected = false;

        public AutonomousSortInfo(String name, int value, boolean selected) {
            this.name = name;
            this.value = value;
            this.selected = selected;
        }
    }
}
