/*
 * A filter-and-pick screen for math questions: a teacher narrows a paged question list by type,
 * difficulty and sort order, ticks questions, and confirms them into the homework service's cache.
 * Arguments read in onCreateImpl set authorization, the package and the type options. When
 * authorized, onViewCreatedImpl requests page 1 through loadData with the filter array
 * selectedSortValues. The service answers through previewListener, which replaces or appends the
 * adapter's data and stops paging through needLoad when a later page is empty or matches the shown
 * count. One shared popup serves every filter tab: sortAdapter's sortType picks the option list
 * shown, and a tapped option rewrites that tab's slot in selectedSortValues and reloads from page
 * 1.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import android.widget.Toast;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.homework.daily.MathQuestionPreviewRvAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MathGenericAutonomousSubQuestionSelectFragment extends BaseUIFragment<UIFragmentHelper> {
    private XRecyclerView recyclerView;
    private MathQuestionPreviewRvAdapter previewAdapter;
    private PopupWindow sortPopup;
    private LinearLayout sortContainer;
    private ListView popupList;
    private AutonomousSortAdapter sortAdapter;
    private RelativeLayout maskLayout;
    private RelativeLayout bottomLayout;

    private TextView typeView;
    private TextView difficultView;
    private TextView sortView;

    private TextView sureView;
    private TextView selectedCountView;
    private LinearLayout noAuthLayout;
    private LinearLayout noContentLayout;
    private static final String KEY_HAS_AUTH = "has_auth";

    private List<AutonomousSortInfo> questionTypeInfos = new ArrayList<>();
    private List<AutonomousSortInfo> difficultyInfos = new ArrayList<>();
    private List<AutonomousSortInfo> arrangeInfos = new ArrayList<>();
    /**
     * Template option arrays; difficultyInfos and sortInfos are filled with fresh copies of these,
     * so toggling selected on a list entry leaves the templates unchanged.
     */
    private AutonomousSortInfo[] difficultyOptions;
    private AutonomousSortInfo[] arrangeOptions;
    private AutonomousSortInfo[] sortOptions;
    private List<AutonomousSortInfo> sortInfos = new ArrayList<>();
    /**
     * Indexes into selectedSortValues and values of sortAdapter's sortType; they must stay within
     * 0..3 because selectedSortValues has four slots.
     */
    private final int tabQuestionType = 0;
    private final int tabDifficulty = 1;
    private final int tabArrange = 2;
    private final int tabSort = 3;

    /**
     * Current filter value per tab, indexed by the tab constants and passed whole to every load.
     * For example, {0, 2, 0, 1} means all types, difficulty 2, any arrange state and sort option
     * 1.
     */
    private int[] selectedSortValues = new int[4];

    private int homeworkType;
    private String source;
    private int type;
    private String packageId;
    private String packageName;

    /**
     * Copy of the passed type map; as a LinkedHashMap it keeps the order in which the passed map
     * iterated, and that order becomes the order of the type options.
     */
    private LinkedHashMap<String, Integer> questionTypes;

    private Drawable arrowUpPressed;
    private Drawable arrowDownPressed;
    private Drawable arrowDown;

    /**
     * 页码
     */
    private int page = 1;
    /**
     * 加载类型
     */
    private int loadType = 1;

    /**
     * Together with lastDismissTime, this lets clickListener drop taps that arrive within 500 ms
     * after the popup closes.
     */
    private boolean clickable = true;
    private long lastDismissTime = 0;

    /**
     * 1 allows loading and reloading; any other value shows noAuthLayout instead. Bundle.getInt
     * returns 0 for a missing key, so arguments without this key read as unauthorized.
     */
    private int hasAuth = 1;

    private String homeworkName = "自主选题";
    /**
     * Parsed with Integer.parseInt when the selection is cached, so it must stay a decimal integer
     * string.
     */
    private String stageCode = "0";
   
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        // Without arguments no type options are built, and the filter array keeps its zeros.
        if (getArguments() != null) {
            hasAuth = getArguments().getInt(KEY_HAS_AUTH);
            homeworkType = getArguments().getInt("homework_type");
            source = getArguments().getString("source", "");
            type = getArguments().getInt("type");
            packageId = getArguments().getString("packageId");
            packageName = getArguments().getString("packageName");
            // The cast is unchecked: a non-Map value fails with ClassCastException here, while
            // wrong key or value types fail only when the entries are read.
            Map<String, Integer> passedTypes = (Map<String, Integer>) getArguments().getSerializable("questionTypes");
            questionTypes = passedTypes != null ? new LinkedHashMap<>(passedTypes) : null;
            if (questionTypes != null) {
                // The first type option, value 0, stands for no type filter and starts selected;
                // the map's entries follow as the remaining options.
                AutonomousSortInfo unlimited = new AutonomousSortInfo("全部", 0, true);
                questionTypeInfos.add(unlimited);
                for (String key : questionTypes.keySet()) {
                    AutonomousSortInfo tempInfo = new AutonomousSortInfo(key, questionTypes.get(key), false);
                    questionTypeInfos.add(tempInfo);
                }
            }
        }

        difficultyOptions = new AutonomousSortInfo[]{new AutonomousSortInfo("全部", 0, true), new AutonomousSortInfo("基础巩固", 1, false),
                new AutonomousSortInfo("进阶提高", 2, false), new AutonomousSortInfo("能力扩展", 3, false)};
        arrangeOptions = new AutonomousSortInfo[]{new AutonomousSortInfo("全部", 0, true), new AutonomousSortInfo("未布置", -1, false),
                new AutonomousSortInfo("布置过", 1, false)};
        sortOptions = new AutonomousSortInfo[]{new AutonomousSortInfo("智能排序", 1, true), new AutonomousSortInfo("布置次数降序", 2, false),
                new AutonomousSortInfo("布置次数升序", 3, false), new AutonomousSortInfo("正确率降序", 4, false),
                new AutonomousSortInfo("正确率升序", 5, false)};
        for (int i = 0; i < difficultyOptions.length; i++) {
            AutonomousSortInfo info = new AutonomousSortInfo(difficultyOptions[i].name, difficultyOptions[i].value,
                    difficultyOptions[i].selected);
            difficultyInfos.add(info);
        }
        for (int i = 0; i < sortOptions.length; i++) {
            AutonomousSortInfo info = new AutonomousSortInfo(sortOptions[i].name, sortOptions[i].value, sortOptions[i].selected);
            sortInfos.add(info);
        }
        // Defaults come from the first entry of each list. This runs only when type options exist;
        // otherwise every slot keeps Java's zero.
        if (questionTypeInfos != null && questionTypeInfos.size() > 0) {
            selectedSortValues[tabQuestionType] = questionTypeInfos.get(0).value;
            selectedSortValues[tabDifficulty] = difficultyInfos.get(0).value;
            selectedSortValues[tabArrange] = 0;
            selectedSortValues[tabSort] = sortInfos.get(0).value;
        }
        // Preference value, default 100. onViewCreatedImpl later reduces it by the count the
        // service already holds.
        maxCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The service is looked up by name through the activity and cast to the implementation
        // class. Every later use, starting with onViewCreatedImpl, needs the hosting activity to
        // return it under that name.
        homeworkService = (HomeworkServiceImpl) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        return View.inflate(getActivity(), R.layout.fragment_autonomous_math_generatic_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("自主选题");

        recyclerView = (XRecyclerView) view.findViewById(R.id.autonomous_list);

        sortContainer = (LinearLayout) view.findViewById(R.id.sort_container);
        maskLayout = (RelativeLayout) view.findViewById(R.id.layout_mask);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.mRlBottom);

        sureView = (TextView) view.findViewById(R.id.text_sure);
        selectedCountView = (TextView) view.findViewById(R.id.text_select_question_num);
        View popupView = View.inflate(getActivity(), R.layout.layout_pop_select_sections, null);
        sortPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopup.setOutsideTouchable(true);
        sortPopup.setTouchable(true);
        // A background is set so that outside touches dismiss the popup on older platform
        // versions; color 0 keeps it transparent.
        sortPopup.setBackgroundDrawable(new ColorDrawable(0));
        popupList = (ListView) popupView.findViewById(R.id.list_pop);
        sortAdapter = new AutonomousSortAdapter(getActivity());
        // Starts on the type list; showSortPopup switches the list per tab before each show.
        sortAdapter.setSortType(0);
        popupList.setAdapter(sortAdapter);
        sortPopup.setOnDismissListener(dismissListener);

        Resources resources = getResources();
        // setCompoundDrawables uses each drawable's own bounds, so the bounds are fixed to the
        // minimum size here; without them the arrows would draw at zero size.
        arrowDown = resources.getDrawable(R.drawable.autonomous_sort_down);
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(),
                arrowDown.getMinimumHeight());
        arrowDownPressed = resources.getDrawable(R.drawable.autonomous_sort_pressed_down);
        arrowDownPressed.setBounds(0, 0, arrowDownPressed.getMinimumWidth(),
                arrowDownPressed.getMinimumHeight());
        arrowUpPressed = resources.getDrawable(R.drawable.autonomous_sort_pressed_up);
        arrowUpPressed.setBounds(0, 0, arrowUpPressed.getMinimumWidth(),
                arrowUpPressed.getMinimumHeight());
        typeView = (TextView) view.findViewById(R.id.txt_question_type);
        difficultView = (TextView) view.findViewById(R.id.txt_question_difficult_grade);
        sortView = (TextView) view.findViewById(R.id.txt_question_sort);
        noAuthLayout = (LinearLayout) view.findViewById(R.id.layout_has_no_auth);
        noContentLayout = (LinearLayout) view.findViewById(R.id.layout_has_no_content);

        sureView.setOnClickListener(clickListener);
        typeView.setOnClickListener(clickListener);
        difficultView.setOnClickListener(clickListener);
        sortView.setOnClickListener(clickListener);
        previewAdapter = new MathQuestionPreviewRvAdapter(getActivity());
        previewAdapter.setMode(3);
        previewAdapter.setShowHeader(false);
        previewAdapter.setSelectListener(selectClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(previewAdapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(loadingListener);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(false);
        // A new screen always starts with a first-page load, which previewListener treats as
        // replace mode rather than append.
        loadType = 1;
        page = 1;
        // Without authorization no request is sent. The tabs still open and update their labels,
        // but option taps never reload.
        if (hasAuth == 1) {
            loadData(ACTION_GET_PREVIEW_QUESTIONS, loadType, selectedSortValues, page);
        } else {
            BoxLogUtils.logEvent("600136");
            noAuthLayout.setVisibility(View.VISIBLE);
        }
        // maxCount becomes the number of questions still allowed; for example, a preference of 100
        // with 30 already held gives 70. This needs homeworkService, which onCreateViewImpl sets.
        maxCount = maxCount - homeworkService.getGenericCount();
    }

    private int maxCount;

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // PopupWindow.dismiss also runs dismissListener, which hides the mask and restyles the
        // tab.
        if (sortPopup != null) {
            sortPopup.dismiss();
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // The tag map is emptied and every row is rebound.
        if (previewAdapter != null) {
            clearPreviewTags();
            previewAdapter.notifyDataSetChanged();
        }

    }

    private ArrayList<MultiQuestionInfo> questionList;
    private static final int ACTION_GET_PREVIEW_QUESTIONS = 1;
    private HomeworkService homeworkService;

    /**
     * Action 1 is the only action value passed to loadData here, and it always re-enables needLoad
     * so a new first-page query is not blocked by an earlier end of list. The service receives the
     * action, the constant 3, previewListener and the extra objects unchanged.
     */
    @Override
    public BaseObject onProcess(int type, int action, Object... objects) {
        if (action == 1) {
            needLoad = true;
        }
        if (needLoad) {
            homeworkService.loadPreviewQuestions(action, 3, previewListener, objects);
        }
        return super.onProcess(type, action, objects);
    }


    /**
     * Load-more is ignored once needLoad is false. Otherwise the next page is requested in append
     * mode (loadType 2); for example, page 1 becomes 2.
     */
    private XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onLoadMore() {
            if (needLoad) {
                page = page + 1;
                loadType = 2;
                loadData(ACTION_GET_PREVIEW_QUESTIONS, loadType, selectedSortValues, page);
            }
        }

        // Pull-to-refresh is disabled in onViewCreatedImpl, so nothing is needed here.
        @Override
        public void onRefresh() {

        }
    };


    /**
     * The tab whose list was shown keeps a selected look with the up arrow. clickable is cleared
     * and the time is stored, so clickListener drops taps for the next 500 ms; the arrange state
     * has no tab view to restyle.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            maskLayout.setVisibility(View.GONE);
            clickable = false;
            lastDismissTime = System.currentTimeMillis();
            if (sortAdapter != null) {
                switch (sortAdapter.getSortType()) {
                    case tabQuestionType:
                        typeView.setSelected(true);
                        typeView.setCompoundDrawables(null, null, arrowUpPressed, null);
                        break;
                    case tabDifficulty:
                        difficultView.setSelected(true);
                        difficultView.setCompoundDrawables(null, null, arrowUpPressed, null);
                        break;
                    case tabArrange:

                        break;
                    case tabSort:
                        sortView.setSelected(true);
                        sortView.setCompoundDrawables(null, null, arrowUpPressed, null);
                        break;
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap within 500 ms of a dismissal is dropped, and the first later tap restores
            // clickable. As a result, the touch that closed the popup cannot reopen it at once.
            if (!clickable) {
                if (System.currentTimeMillis() - lastDismissTime > 500) {
                    clickable = true;
                } else {
                    return;
                }
            }
            // Every accepted tap first returns all three tabs to the plain down arrow, undoing the
            // look that dismissListener left.
            resetSortStyle();

            switch (v.getId()) {
                case R.id.text_sure:
                    UserItem userItem = Utils.getCurrentUser();
                    // The confirm quota is 99, or 149 when authenticationState is 2, minus the
                    // questions already in the service; for example, 99 - 20 = 79.
                    int availableCount = 99;
                    if (userItem.authenticationState == 2) {
                        availableCount = 149;
                    }
                    availableCount = availableCount - homeworkService.getGenericCount();
                    List<String> filterIds = homeworkService.getGenericQuestions(type, packageId, getSelectedKeys());
                    // Confirm goes through only when the quota is strictly larger than the list
                    // the service returns for these keys, so with a quota of 79 a list of 79 is
                    // refused.
                    if (availableCount > filterIds.size()) {
                        homeworkService.setTabName(type, packageId);
                        // Caches the selected keys with their count, the fixed homework name and
                        // the stage parsed from stageCode, then closes the screen.
                        homeworkService.cacheGenericQuestions(type, packageId, getSelectedKeys(), packageName, getSelectedKeys().size(), homeworkName, Integer.parseInt(stageCode));
                        finish();
                    } else {
                        Toast toast = Toast.makeText(v.getContext(), "题量选太多啦", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    break;
                case R.id.txt_question_type:
                    // Each tab tap marks its tab with a down arrow and toggles the popup on that
                    // tab's list; analytics events are logged only when authorized.
                    if (hasAuth == 1) {
                        BoxLogUtils.logEvent("600137");
                    }
                    typeView.setSelected(true);
                    typeView.setCompoundDrawables(null, null, arrowDownPressed, null);
                    showSortPopup(tabQuestionType);
                    break;
                case R.id.txt_question_difficult_grade:
                    if (hasAuth == 1) {
                        BoxLogUtils.logEvent("600139");
                    }
                    difficultView.setSelected(true);
                    difficultView.setCompoundDrawables(null, null, arrowDownPressed, null);
                    showSortPopup(tabDifficulty);
                    break;
                case R.id.txt_question_sort:
                    if (hasAuth == 1) {
                        BoxLogUtils.logEvent("600143");
                    }
                    sortView.setSelected(true);
                    sortView.setCompoundDrawables(null, null, arrowDownPressed, null);
                    showSortPopup(tabSort);
                    break;
            }
        }
    };

    private HomeworkService.OnLoadPreviewQuestionListener previewListener = new HomeworkService.OnLoadPreviewQuestionListener() {

        @Override
        public void onPreviewListLoaded(int action, ArrayList<MultiQuestionInfo> questionInfos, Object... objects) {
            showContent();
            clearPreviewTags();
            questionList = questionInfos;
            if (questionList != null && questionList.size() > 0) {
                noContentLayout.setVisibility(View.GONE);
                // A first-page load replaces the adapter data and re-enables paging; questions
                // already in the service cache come back ticked through markSelected.
                if (loadType == 1) {
                    needLoad = true;
                    markSelected();
                    updateSelectedCount();
                    previewAdapter.setData(questionList);
                } else {
                    // In append mode, a response whose size equals the number of rows already
                    // shown counts as the end of the list and appends nothing.
                    if (previewAdapter.getItemCount() == questionList.size()) {
                        needLoad = false;
                    } else {
                        // Otherwise, entries already shown are removed from the response by
                        // MultiQuestionInfo equality before the rest are appended, so no row
                        // appears twice.
                        List<MultiQuestionInfo> selectList = previewAdapter.getQuestions();
                        for (MultiQuestionInfo qu : selectList) {
                            if (questionList.contains(qu)) {
                                questionList.remove(qu);
                            }
                        }
                        markSelected();
                        updateSelectedCount();
                        previewAdapter.appendData(questionList);
                    }
                }
            } else if (loadType != 1) {
                needLoad = false;
            } else {
                //无结果调用
                BoxLogUtils.logEvent("600135");
                noContentLayout.setVisibility(View.VISIBLE);
                // A first page that comes back empty clears the list.
                previewAdapter.setData((ArrayList<MultiQuestionInfo>) null);
                updateSelectedCount();
            }
            // Runs on every path so the list's load-more footer always finishes.
            recyclerView.loadMoreComplete();
        }


        @Override
        public void onLoadStart() {
            // No spinner is shown once paging has ended; for first-page requests, onProcess sets
            // needLoad before calling the service.
            if (!needLoad) {
                return;
            }
            getLoadingView().showLoading("习题加载中...");
        }


        @Override
        public void onLoadFailed(String message) {

        }

        // Routes this result to the fragment's onFail and still finishes the load-more footer.
        @Override
        public void onPreviewLoaded(int what, BaseObject result, Object... objects) {
            showContent();
            MathGenericAutonomousSubQuestionSelectFragment.this.onFail(0, what, result, objects);
            recyclerView.loadMoreComplete();
        }
    };

    private void resetSortStyle() {
        sortView.setSelected(false);
        typeView.setSelected(false);
        difficultView.setSelected(false);
        sortView.setCompoundDrawables(null, null, arrowDown, null);
        typeView.setCompoundDrawables(null, null, arrowDown, null);
        difficultView.setCompoundDrawables(null, null, arrowDown, null);
    }

    private int currentTab = 0;

    /**
     * Toggles the popup. When it is hidden, it opens under the tab row with the mask and switches
     * the adapter to the tapped tab's list. When it is showing, any tab tap only closes it, so
     * opening another list takes a second tap.
     */
    private void showSortPopup(int tab) {
        if (sortAdapter != null && !sortPopup.isShowing()) {
            sortPopup.showAsDropDown(sortContainer);
            maskLayout.setVisibility(View.VISIBLE);
            currentTab = 0;
            sortAdapter.setSortType(tab);
            sortAdapter.notifyDataSetChanged();
        } else {
            sortPopup.dismiss();
        }
    }

    /**
     * Maps a tab constant to its option list; 0 and any unknown value fall back to the type list.
     */
    private List<AutonomousSortInfo> getSortInfos(int sortType) {
        synchronized (this) {
            if (sortType == tabDifficulty) {
                return difficultyInfos;
            } else if (sortType == tabArrange) {
                return arrangeInfos;
            } else if (sortType == tabSort) {
                return sortInfos;
            } else {
                return questionTypeInfos;
            }
        }
    }

    /**
     * One option: its display name, the value stored in selectedSortValues, and whether it is the
     * chosen entry of its list.
     */
    public class AutonomousSortInfo {
        private int value;
        private String name;
        boolean selected = false;

        public AutonomousSortInfo(String name, int value, boolean selected) {
            this.name = name;
            this.value = value;
            this.selected = selected;
        }
    }

    /**
     * Shows one tab's options at a time, chosen by sortType, and reads them live through
     * getSortInfos, so setSortType followed by notifyDataSetChanged is enough to switch lists.
     */
    private class AutonomousSortAdapter extends BaseAdapter {

        private Context context;

        private int sortType = tabQuestionType;

        public AutonomousSortAdapter(Context context) {
            this.context = context;
            this.sortType = tabQuestionType;
        }

        @Override
        public int getCount() {
            return getSortInfos(sortType).size();
        }

        @Override
        public Object getItem(int position) {
            return getSortInfos(sortType).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortViewHolder viewHolder = null;
            // Rows are inflated once and reused; the holder kept in the row's tag avoids repeated
            // view lookups.
            if (convertView == null) {
                viewHolder = new SortViewHolder();
                convertView = View.inflate(context, R.layout.layout_select_sections_sort_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_sort_name);
                viewHolder.dividerView = convertView.findViewById(R.id.view_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SortViewHolder) convertView.getTag();
            }

            AutonomousSortInfo info = getSortInfos(sortType).get(position);

            // The chosen option is shown through the pressed state.
            if (info.selected) {
                viewHolder.nameView.setPressed(true);
            } else {
                viewHolder.nameView.setPressed(false);
            }

            viewHolder.nameView.setText(info.name);
            // Both the option and its tab are stored on the view, so the single shared click
            // listener knows which list and which filter slot to update.
            viewHolder.nameView.setTag(R.id.tag_sections_sort_info, info);
            viewHolder.nameView.setTag(R.id.tag_sections_sort_type, sortType);
            viewHolder.nameView.setOnClickListener(itemClickListener);
            return convertView;
        }

        public int getSortType() {
            return sortType;
        }

        public void setSortType(int sortType) {
            this.sortType = sortType;
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every entry whose value equals the tapped one is marked chosen and the rest are
                // cleared; matching is by value, not by object.
                if (v.getTag(R.id.tag_sections_sort_info) != null
                        && v.getTag(R.id.tag_sections_sort_info) instanceof AutonomousSortInfo) {
                    if (v.getTag(R.id.tag_sections_sort_type) != null
                            && v.getTag(R.id.tag_sections_sort_type) instanceof Integer) {
                        int sortType = (int) v.getTag(R.id.tag_sections_sort_type);
                        AutonomousSortInfo tempSortInfo = (AutonomousSortInfo) v.getTag(R.id.tag_sections_sort_info);
                        for (int i = 0; i < getSortInfos(sortType).size(); i++) {
                            if (tempSortInfo.value == getSortInfos(sortType).get(i).value) {
                                getSortInfos(sortType).get(i).selected = true;
                            } else {
                                getSortInfos(sortType).get(i).selected = false;
                            }
                        }
                        // Only an authorized change to a different value reloads: the slot is
                        // updated and loading restarts at page 1 in replace mode. Tapping the
                        // current option, or any option without authorization, leaves the filter
                        // unchanged.
                        if (hasAuth == 1 && selectedSortValues[sortType] != tempSortInfo.value) {
                            selectedSortValues[sortType] = tempSortInfo.value;
                            loadType = 1;
                            page = 1;
                            HashMap<String, String> params = new HashMap<>();
                            switch (sortType) {
                                case tabQuestionType:
                                    params.put("questionTypesOption", tempSortInfo.name);
                                    BoxLogUtils.logEventWithParams("600138", params, false);
                                    break;
                                case tabDifficulty:
                                    params.put("difficultyOption", tempSortInfo.name);
                                    BoxLogUtils.logEventWithParams("600140", params, false);
                                    break;
                                case tabArrange:
                                    params.put("arrangeStateOption", tempSortInfo.name);
                                    BoxLogUtils.logEventWithParams("600142", params, false);
                                    break;
                                case tabSort:
                                    params.put("sortOption", tempSortInfo.name);
                                    BoxLogUtils.logEventWithParams("600144", params, false);
                                    break;
                            }
                            loadData(ACTION_GET_PREVIEW_QUESTIONS, loadType, selectedSortValues, page);
                        }
                        // Tab labels follow the tapped option even when nothing was reloaded; the
                        // arrange state has no tab label.
                        switch (sortType) {
                            case tabQuestionType:
                                typeView.setText(tempSortInfo.name);
                                break;
                            case tabDifficulty:
                                difficultView.setText(tempSortInfo.name);
                                break;
                            case tabArrange:
                                break;
                            case tabSort:
                                sortView.setText(tempSortInfo.name);
                                break;
                        }
                        AutonomousSortAdapter.this.notifyDataSetChanged();
                    }
                }
                // The popup closes after every option tap, whether or not the tags were valid.
                sortPopup.dismiss();
            }
        };
    }

    private class SortViewHolder {
        TextView nameView;
        View dividerView;
    }

    /**
     * Becomes false when a later page ends the list; onProcess resets it for action 1, and a
     * non-empty first page sets it again.
     */
    private boolean needLoad = true;
    private MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener selectClickListener = new MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener() {
        @Override
        public void onSelectBtnClick(MultiQuestionInfo questionInfo) {
            // Only a tick that turns a question on is checked: all ticked rows in the adapter are
            // counted, and above maxCount the tick is undone and the limit dialog shown. With
            // maxCount 70, the 71st tick is reverted. Unticks go straight to the count update.
            if (questionInfo.isSelected) {
                int selectedCount = 0;
                for (MultiQuestionInfo info : previewAdapter.getQuestions()) {
                    if (info.isSelected) {
                        selectedCount++;
                    }
                }
                if (selectedCount > maxCount) {
                    showLimitDialog();
                    //取消选中
                    questionInfo.isSelected = false;
                    previewAdapter.notifyDataSetChanged();
                    return;
                }
            }
            updateSelectedCount();
        }
    };

    /**
     * Empties, in place, the map kept on the list view's id_attached tag, if one was stored.
     */
    private void clearPreviewTags() {
        HashMap<String, Boolean> previewTag = (HashMap<String, Boolean>) recyclerView.getTag(R.id.id_attached);
        if (previewTag != null) {
            previewTag.clear();
        }
    }

    /**
     * Ticks each question in the latest response whose questionId appears among the service's
     * cached ids for this type and package; it never unticks.
     */
    private void markSelected() {
        MathGenericCacheBean cacheBean = homeworkService.getCacheBean(type, packageId);
        if (cacheBean != null && cacheBean.getQuestionIds().size() > 0) {
            Set<String> selectedKeys = cacheBean.getQuestionIds();
            for (MultiQuestionInfo info : questionList) {
                for (String key : selectedKeys) {
                    if (TextUtils.equals(key, info.questionId)) {
                        info.isSelected = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts ticked rows across everything the adapter holds. The bottom bar, confirm button and
     * label are enabled only when at least one row is ticked, so confirm cannot be tapped with
     * zero selected.
     */
    private void updateSelectedCount() {
        int selectedCount = 0;
        if (previewAdapter != null && previewAdapter.getQuestions() != null) {
            for (MultiQuestionInfo info : previewAdapter.getQuestions()) {
                if (info.isSelected) {
                    selectedCount++;
                }
            }
        }
        selectedCountView.setText("已选 " + selectedCount + " 题");
        bottomLayout.setEnabled(selectedCount > 0);
        sureView.setEnabled(selectedCount > 0);
        selectedCountView.setEnabled(selectedCount > 0);
    }

    /**
     * The message shows the remaining allowance maxCount, using the certified text when
     * authenticationState is 2, the same test the confirm quota uses.
     */
    protected void showLimitDialog() {
        String message = "";
        if (Utils.getCurrentUser().authenticationState == 2) {
            message = String.format(getContext().getString(R.string.once_assign_work_out_certified), maxCount);
        } else {
            message = String.format(getContext().getString(R.string.once_assign_work_out), maxCount);
        }
        DialogUtils.showMessageDialog(getContext(), "超出限制", "确定", null, message, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int requestCode) {
                frameDialog.dismiss();
            }
        }).show(this);
    }

    /**
     * Builds one key per ticked row as typeId, a bar, then questionId; for example, type 5 and
     * question "a1" give "5|a1". Keys follow the adapter's order.
     */
    private List<String> getSelectedKeys() {
        List<String> keysList = new ArrayList<>();
        if (previewAdapter != null && previewAdapter.getQuestions() != null) {
            for (int i = 0, count = previewAdapter.getQuestions().size(); i < count; i++) {
                MultiQuestionInfo info = previewAdapter.getQuestions().get(i);
                if (info.isSelected) {
                    keysList.add(info.typeId + "|" + info.questionId);
                }
            }
        }
        return keysList;
    }

    /**
     * Adds the costTime of ticked questions in questionList only, which is the latest response
     * rather than all rows shown; a null list gives 0.
     */
    private int getSelectedSum() {
        if (questionList == null) {
            return 0;
        }
        int sum = 0;
        for (int i = 0, count = questionList.size(); i < count; i++) {
            MultiQuestionInfo info = questionList.get(i);
            if (info.isSelected) {
                sum += info.costTime;
            }
        }
        return sum;
    }

    /**
     * Any key first closes an open popup, then goes to the base handling unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onGet(int type, int action, BaseObject result, Object... objects) {
    }

    @Override
    public void onFail(int type, int action, BaseObject result, Object... objects) {

    }
}
