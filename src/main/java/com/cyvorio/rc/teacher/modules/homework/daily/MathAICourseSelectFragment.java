/*
 * Screen where a teacher picks AI course lessons for a homework, or previews the lessons of an
 * existing one. A non-empty homework_id argument switches to preview mode: select buttons, bottom
 * bar and intro header are hidden and the homework's lessons are fetched by its id. Otherwise it
 * posts the section ids selected in the homework service, lists the returned lessons with select
 * buttons, and keeps the bottom bar current through the service's selection change listener.
 * Results arrive in onGet or onFail through the base fragment's loading flow; tapping a lesson
 * opens its player, and Next carries the choice on to class selection.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAICoursePackageInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.MathAICourseBasket;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;

import java.util.ArrayList;

public class MathAICourseSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    private TextView nextButton;
    private LoadMoreListView listView;
    private MathAICourseAdapter adapter;
    private HomeworkService homeworkService;
    private RelativeLayout bottomLayout;
    private TextView selectedNodeText;
    private TextView spendTimeText;
    /**
     * Filled from the arguments in onCreateImpl; without arguments source and homeworkId stay
     * null, which TextUtils.isEmpty treats as selection mode.
     */
    private int homeworkType;
    private String source;
    private String homeworkId;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        // Same named service the adapter uses; it supplies the selected section ids and reports
        // selection changes.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        if (getArguments() != null) {
            homeworkType = getArguments().getInt("homework_type");
            source = getArguments().getString("source", "");
            homeworkId = getArguments().getString("homework_id", "");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_ai_course_select, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        // The service calls this with the current lesson count and total duration, which
        // updateSelectionInfo shows in the bottom bar.
        homeworkService.setOnAICourseSelectChangeListener(new HomeworkService.OnAICourseSelectChangeListener() {
            @Override
            public void onCourseSelectionChanged(int selectNumber, int duration) {
                updateSelectionInfo(selectNumber, duration);
            }
        });
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        selectedNodeText = (TextView) view.findViewById(R.id.tv_selected_node);
        spendTimeText = (TextView) view.findViewById(R.id.tv_spend_time);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEventWithParams("hzxx873", null, true);
                // Reuses this fragment's own argument bundle when there is one, so the original
                // arguments travel on together with the assign type and a homework name joined
                // from the basket's categories.
                Bundle newBundle = getArguments() != null ? getArguments() : new Bundle();
                newBundle.putInt("homework_assign_type", homeworkType);
                newBundle.putString("homework_name", MathAICourseBasket.getInstance().getJoinedCategories());
                showFragment(SelectClassFragment.class, newBundle);
            }
        });
        listView = (LoadMoreListView) view.findViewById(R.id.ai_course_list);

        // The header opens the intro page; it is added to the list only in selection mode.
        LinearLayout headView = (LinearLayout) View.inflate(getActivity(), R.layout.layout_ai_course_select_head, null);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showIntroPage();
                BoxLogUtils.logEventWithParams("hzxx874", null, true);
            }
        });
        adapter = new MathAICourseAdapter(getActivity());
        adapter.setOnItemClickListener(new MathAICourseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineAICoursePackageInfo.NodeItem nodeItem) {
                showPlayPage(nodeItem);
                BoxLogUtils.logEventWithParams("hzxx876", null, true);
            }
        });
        listView.setAdapter(adapter);
        // Preview mode: lessons are listed without select buttons, bottom bar or header, under a
        // preview title.
        if (!TextUtils.isEmpty(homeworkId)) {
            adapter.setSelectVisible(false);
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
            getUIFragmentHelper().getTitleBar().setTitle("课程预览");
        } else {
            listView.addHeaderView(headView);
            adapter.setSelectVisible(true);
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
            getUIFragmentHelper().getTitleBar().setTitle("选择课时");
        }
        // Starts the bottom bar at zero: Next disabled and the duration line hidden until a
        // selection change arrives.
        updateSelectionInfo(0, 0);

        // Preview mode requests 100, the id onProcess answers with the homework's own info;
        // selection mode takes the default load, which onProcess answers with the section node
        // list.
        if (!TextUtils.isEmpty(homeworkId)) {
            this.loadData(100, 2);
        } else {
            this.loadDefaultData(1);
        }
    }

    /**
     * Next and the bottom bar are enabled only with at least one lesson chosen, and the duration
     * line is hidden at zero. For example, 3 lessons show 已选择3课 (3 lessons chosen) plus the
     * formatted duration.
     */
    private void updateSelectionInfo(int selectNumber, int duration) {
        bottomLayout.setEnabled(selectNumber != 0);
        nextButton.setEnabled(selectNumber != 0);
        selectedNodeText.setText("已选择" + selectNumber + "课");
        spendTimeText.setText("预计" + DateUtils.formatDuration(duration));
        int spendTimeVisibility = selectNumber == 0 ? View.GONE : View.VISIBLE;
        spendTimeText.setVisibility(spendTimeVisibility);
        VdsAgent.onSetViewVisibility(spendTimeText, spendTimeVisibility);
    }

    /**
     * Opens the AI help page in a web fragment on top of this screen.
     */
    private void showIntroPage() {
        WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.WEBURL, OnlineServices.getAIHelpHtmlUrl2(true));
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }

    private void showPlayPage(OnlineAICoursePackageInfo.NodeItem nodeItem) {
        PlayAILoadingFragment playAIClassFragment = newFragment(getActivity(), PlayAILoadingFragment.class);
        Bundle bundle = new Bundle();
        // The player screen receives only the lesson's nodeId.
        bundle.putString("nodeId", nodeItem.nodeId);
        playAIClassFragment.setArguments(bundle);
        showFragment(playAIClassFragment);
    }

    @Override
    public void loadDefaultData(int what, Object... objects) {
        super.loadDefaultData(what, objects);
    }

    @Override
    public void onPreAction(int actionType, int cacheType) {
        // For cacheType 2 only the list's own loading indicator is shown, in place of the base
        // fragment's default pre-load handling.
        if (cacheType == 2) {
            listView.setLoadStatus(true);
        } else {
            super.onPreAction(actionType, cacheType);
        }
    }

    @Override
    public BaseObject onProcess(int id, int cacheType, Object... objects) {
        // Builds the request for a load: id 100 fetches the homework by homeworkId; any other id
        // posts the common parameters plus courseSectionIds, the JSON of section ids currently
        // selected in the homework service.
        if (id == 100) {
            String url = OnlineServices.GET_HOMEWORK_INFO(homeworkId);
            return new DataAcquirer<OnlineAICoursePackageInfo>().get(url, new OnlineAICoursePackageInfo());
        }

        String url = OnlineServices.GET_AI_CLASS_SECTION_NODE_LIST();
        ArrayList<KeyValuePair> params = OnlineServices.buildCommonParams();
        params.add(new KeyValuePair("courseSectionIds", homeworkService.getSelectedSectionIdsJson()));
        return new DataAcquirer<OnlineAICoursePackageInfo>().post(url, params, new OnlineAICoursePackageInfo());
    }

    @Override
    public void onGet(int actionType, int cacheType, BaseObject bizData, Object... objects) {
        super.onGet(actionType, cacheType, bizData, objects);
        OnlineAICoursePackageInfo packageInfo = (OnlineAICoursePackageInfo) bizData;
        // A response with lessons fills the adapter, an empty one shows the empty view; in both
        // cases the list's loading state and footer are cleared afterwards.
        if (packageInfo.nodes.size() > 0) {
            adapter.setItems(packageInfo.nodes);
        } else {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.ai_course_empty, "暂无内容");
        }
        listView.setLoadStatus(false);
        listView.setLoadingFootVisible(false);
    }

    @Override
    public void onFail(int actionType, int cacheType, BaseObject bizData, Object... objects) {
        // A failed load clears the same loading indicators and shows the same empty view as an
        // empty result.
        super.onFail(actionType, cacheType, bizData, objects);
        listView.setLoadStatus(false);
        listView.setLoadingFootVisible(false);
        getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.ai_course_empty, "暂无内容");
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }
}
