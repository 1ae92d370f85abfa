/*
 * Shows readings grouped by section for the service's current book, opens a reading's detail page
 * when one is tapped, and keeps a bottom bar plus a slide-up panel of the readings already
 * selected. The HomeworkService fetched in onCreateImpl holds the selections and calls
 * selectListener on each change, which refreshes the bar, the panel and both adapters. onProcess
 * fetches the data and onGet builds the pinned-header list from it, so headerAdapter exists only
 * after a non-empty load. The panel's positions depend on contentHeight, which is read after
 * layout and only used when preparePanel runs at expand time.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.SectionReadingHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectedReadingAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectHomeworkReadingFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener
{
    private NewPinnedHeaderListView readingList;
    private View shadowView;
    private View emptyView;
    private TextView selectedSectionText;
    private ImageView selectedSectionArrow;
    private RelativeLayout bottomLayout;
    private TextView nextButton;
    private ImageView iconLeft;

    private ListView selectedListView;

    private View selectedPanel;

    private String subjectType;

    private SelectedReadingAdapter selectedAdapter;
    private SectionReadingHeaderAdapter headerAdapter;

    private OnlineSectionReadingInfo readingInfo;
    private HomeworkService homeworkService;
    /**
     * Both positions are computed in preparePanel: the collapsed one sits on top of the bottom
     * bar, and the expanded one is raised by the list height plus the panel head.
     */
    private float collapsedPanelY;
    private float expandedPanelY;
    /**
     * Set only by expandPanel and collapsePanel; selectListener and setVisibleToUser read it to
     * decide whether to resize or close the panel.
     */
    private boolean panelExpanded;

    /**
     * Stays 0 until the posted runnable in onViewCreatedImpl runs after the first layout.
     */
    private int contentHeight;

    @Override
    public void onCreateImpl(Bundle savedInstanceState)
    {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The service is looked up by name on the activity and cast. The listener registered here
        // is removed in onDestroyImpl.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.addOnReadingSelectListener(selectListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState)
    {
        // Stays null without arguments; it is passed to every detail page and to
        // addReadingSection.
        if (null != getArguments()) {
            subjectType = getArguments().getString("subject_type");
        }
        View view = View.inflate(getActivity(), R.layout.fragment_select_homework_reading, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState)
    {
        super.onViewCreatedImpl(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_title_bar_title)).setText("选择短文");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        readingList = (NewPinnedHeaderListView) view.findViewById(R.id.reading_list);
        shadowView = view.findViewById(R.id.bg_shadow);
        emptyView = view.findViewById(R.id.fl_empty);
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        selectedListView = (ListView) view.findViewById(R.id.lv_selected_sections);
        selectedPanel = view.findViewById(R.id.ll_selected_sections_panel);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        iconLeft = (ImageView) view.findViewById(R.id.iv_icon_left);
        selectedSectionText = (TextView) view.findViewById(R.id.tv_selected_section);
        selectedSectionText.setOnClickListener(this);
        selectedSectionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);

        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setText("确认布置");


        nextButton.setOnClickListener(this);

        selectedAdapter = new SelectedReadingAdapter(getContext());
        selectedListView.setAdapter(selectedAdapter);


        final View contentView = getContentView();
        // Reading the height directly would give 0 before measurement, so the read is posted to
        // run after layout.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });

        if (null != homeworkService) {
            // Pruning runs before counting, so the bar shows only readings whose section is still
            // selected.
            pruneUnselectedReadings();

            updateBottomPanel(homeworkService.getReadingCount());
        } else {
            updateBottomPanel(0);
        }

        // 加载默认数据
        loadDefaultData(LOAD_DATA_LOAD_DEFAULT_DATA);
    }

    /**
     * Removes each entry from the map returned by getSelectedReadings whose numeric sectionId
     * matches no selected section's string id. For example, with sections "12" and "15" selected,
     * a reading with sectionId 20 is dropped. The removal goes through iterator.remove because
     * removing from the map while iterating its key set fails on standard maps. If
     * getSelectedSections returns null, nothing is pruned.
     */
    private void pruneUnselectedReadings() {
        List<OnlineSectionInfo.SectionInfo> sectionInfos = homeworkService.getSelectedSections();
        if (sectionInfos != null) {
            Map<String, OnlineSectionReadingInfo.ReadingInfo> selectedReadings = homeworkService.getSelectedReadings();
            Iterator<String> iterator = selectedReadings.keySet().iterator();
            while (iterator.hasNext()) {
                String readingName = iterator.next();
                OnlineSectionReadingInfo.ReadingInfo readingInfo = selectedReadings.get(readingName);
                boolean contain = false;
                for (OnlineSectionInfo.SectionInfo sectionInfo : sectionInfos) {
                    if (TextUtils.equals(sectionInfo.sectionId, String.valueOf(readingInfo.sectionId))) {
                        contain = true;
                    }
                }
                if (!contain) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Runs on every selection change. headerAdapter is null until onGet has built it, and a
     * failed or empty load never builds it.
     */
    private HomeworkService.OnReadingSelectListener selectListener = new HomeworkService.OnReadingSelectListener()
    {
        @Override
        public void onReadingSelected(int readingCount) {
            updateBottomPanel(readingCount);

            /*
                根据选择的短文，自适应该Panel（短文列表）高度
             */
            if (panelExpanded) {
                // Below five readings, the list shrinks to one 49dp row per reading, for example 3
                // readings give 147dp. This matches the five-row cap used in preparePanel.
                if (readingCount < 5) {
                    ViewGroup.LayoutParams layoutParams = selectedListView.getLayoutParams();
                    layoutParams.height = readingCount * UIUtils.dip2px(49);
                    selectedListView.setLayoutParams(layoutParams);
                    // Each call shifts the expanded position down by one row height and applies it
                    // at once with setY rather than through an animation.
                    expandedPanelY +=   UIUtils.dip2px(49);
                    ViewHelper.setY(selectedPanel, expandedPanelY);
                }

                // When the last reading is deselected while the panel is open, the panel closes.
                if (readingCount == 0 && panelExpanded)
                    collapsePanel();
            }
            // Null-checked because only a successful, non-empty onGet builds headerAdapter.
            if (null != headerAdapter)
                headerAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }
    };

    private static final int LOAD_DATA_LOAD_DEFAULT_DATA = 1;


    @Override
    public BaseObject onProcess(int loadDataType, int sourceType, Object... ext) {
        // The URL depends only on the service's current book id; loadDataType and ext are ignored.
        String url = OnlineServices.GET_HOMEWORK_QUESTION_READING(homeworkService.getCurrentBookId());
        BaseObject baseObject = new DataAcquirer<OnlineSectionReadingInfo>().get(
                url,
                new OnlineSectionReadingInfo());
        return baseObject;
    }

    @Override
    public void onGet(int loadDataType, int sourceType, BaseObject bObj,
                      Object... ext) {

        super.onGet(loadDataType, sourceType, bObj, ext);

        readingInfo  = (OnlineSectionReadingInfo) bObj;
        // A null result or an empty sections list shows the empty view and leaves the list without
        // an adapter.
        if (null == readingInfo || null == readingInfo.sections || readingInfo.sections.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // The loaded sections are registered with the service before the adapter that lets the
            // user select from them is created.
            homeworkService.addReadingSection(readingInfo, subjectType);
            // The adapter starts with empty lists and is filled by setData only after it is
            // attached to readingList.
            headerAdapter = new SectionReadingHeaderAdapter(getContext(), new ArrayList<>(), new ArrayList<>(), new SectionReadingHeaderAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(OnlineSectionReadingInfo.ReadingInfo reading) {
                    // 按短文类型打开对应的页面
                    if (reading.readingType == 3) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reading_content", reading);
                        bundle.putString("show_type", "mode_assign_work");
                        bundle.putString("subject_type", subjectType);
                        ReadingSelectFragment fragment = BaseUIFragment.newFragment(
                                getActivity(), ReadingSelectFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);

                    } else if (reading.readingType == 4) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reading_content", reading);
                        bundle.putString("subject_type", subjectType);
                        ReadingPoetryFragment fragment = BaseUIFragment.newFragment(
                                getActivity(), ReadingPoetryFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reading_content", reading);
                        bundle.putString("subject_type", subjectType);
                        ReadingExerciseFragment fragment = BaseUIFragment.newFragment(
                                getActivity(), ReadingExerciseFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                }
            });

            View headerView = View.inflate(getActivity(), R.layout.layout_reading_header, null);
            // The pinned header gets the fixed section_reading_height so it lines up with the
            // section rows.
            headerView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.section_reading_height)));
            readingList.setPinnedHeaderView(headerView);
            readingList.setAdapter(headerAdapter);
            // The same adapter also serves as the list's scroll listener.
            readingList.setOnScrollListener(headerAdapter);
            headerAdapter.setData(readingInfo.readings, readingInfo.readingStartIndexes);
        }
    }

    @Override
    public void onFail(int loadDataType, int sourceType, BaseObject bObj,
                       Object... ext) {
        super.onFail(loadDataType, sourceType, bObj, ext);
        // A failed load shows the same empty view as an empty result.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setVisibleToUser(final boolean visible) {
        super.setVisibleToUser(visible);

        // Whenever the page becomes visible again with the panel open, the panel is closed.
        if (visible && panelExpanded)
            collapsePanel();
    }

    /**
     * Controls are enabled only for a positive count, while the text always shows the count, for
     * example "已选 0篇阅读练习". INVISIBLE, rather than GONE, keeps the arrow's space in the layout.
     */
    protected void updateBottomPanel(int readingCount) {
        boolean selected = readingCount > 0;

        bottomLayout.setEnabled(selected);
        nextButton.setEnabled(selected);
        selectedSectionText.setEnabled(selected);
        selectedSectionText.setText("已选 " + readingCount + "篇" + "阅读练习");
        iconLeft.setEnabled(selected);
        selectedSectionArrow.setVisibility(readingCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void expandPanel() {
        ViewCompat.animate(selectedSectionArrow)
                .rotation(180);

        // preparePanel must run first: it computes expandedPanelY and snaps the panel to the
        // collapsed position that the animation starts from.
        preparePanel();
        ViewCompat.animate(shadowView)
                .alpha(1);
        ViewCompat.animate(selectedPanel)
                .translationY(expandedPanelY);
        panelExpanded = true;
    }

    /**
     * headerAdapter is refreshed so the list reflects any changes made while the panel was open.
     * The shadow is set GONE right after its fade-out animation starts.
     */
    public void collapsePanel()
    {
        if (null != headerAdapter)
            headerAdapter.notifyDataSetChanged();
        ViewCompat.animate(selectedSectionArrow)
                .rotation(0);
        ViewCompat.animate(shadowView)
                .alpha(0);
        ViewCompat.animate(selectedPanel)
                .translationY(collapsedPanelY);
        panelExpanded = false;
        shadowView.setVisibility(View.GONE);
    }

    /*
        更新Panel（短文列表）
     */
    protected void preparePanel() {
        // Sizes the selected list to at most five 49dp rows and derives both panel positions. For
        // example, with contentHeight 1800px, a 150px bottom bar, 3 rows of 147px and a 120px
        // head, collapsedPanelY is 1650 and expandedPanelY is 1650 − 441 − 120 = 1089.
        Map<String, OnlineSectionReadingInfo.ReadingInfo> readingInfos = homeworkService.getSelectedReadings();

        int maxPanelItems = readingInfos.size() <= 5 ? readingInfos.size() : 5;

        ViewGroup.LayoutParams layoutParams = selectedListView.getLayoutParams();
        layoutParams.height = maxPanelItems * UIUtils.dip2px(49);
        selectedListView.setLayoutParams(layoutParams);


        selectedAdapter.setReadingInfos(readingInfos);


        // The + .0F turns the int difference into the float that setY and translationY take.
        collapsedPanelY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + .0F;
        expandedPanelY = collapsedPanelY - layoutParams.height - getResources().getDimension(R.dimen.selected_section_dialog_head);



        // The panel is placed at the collapsed position with a transparent shadow before being
        // made visible, so expanding slides it up from the bar.
        ViewHelper.setY(selectedPanel, collapsedPanelY);
        ViewHelper.setAlpha(shadowView, 0);

        selectedPanel.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_title_bar_back:
                finish();
                break;

            case R.id.iv_close:
                collapsePanel();
                break;

            case R.id.tv_selected_section:
                if (panelExpanded)
                    collapsePanel();
                else
                    expandPanel();
                break;

            case R.id.tv_btn_next:
                // An open panel is closed before the class-selection page is pushed.
                if (panelExpanded)
                    collapsePanel();
                Bundle bundle = new Bundle();
                bundle.putString("from", "homework_type_reading");
                bundle.putString("homework_type", "homework_type_reading");
                bundle.putString("subject_type", subjectType);
                if (getArguments() != null) {
                    // The assign type is read from the int argument "homework_type", and
                    // select_book is forwarded unchanged; both are skipped without arguments.
                    bundle.putInt("homework_assign_type", getArguments().getInt("homework_type"));
                    bundle.putSerializable("select_book", getArguments().getSerializable("select_book"));
                }
                SelectClassFragment selectClassFragment = newFragment(getActivity(), SelectClassFragment.class);
                selectClassFragment.setArguments(bundle);

                showFragment(selectClassFragment);
                        break;
        }
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the listener added in onCreateImpl so the service no longer calls into this
        // destroyed fragment.
        homeworkService.removeOnReadingSelectListener(selectListener);
    }
}
