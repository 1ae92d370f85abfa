/*
 * Shows the English special-training question packages for the chosen course sections and lets the
 * teacher pick questions from them for homework. The course section ids, subject, book and assign
 * type come from the fragment arguments. After the view is built, the fetched data is turned into
 * one IntensivePackageFragment page per intensive item inside a ViewPager, with a tab strip when
 * section names exist. The shared HomeworkService holds the selection: a count listener keeps the
 * bottom bar in step with it, and refreshPackageSelection copies its state onto the loaded package
 * objects and writes it back. The preview button opens the preview page, which re-syncs the
 * selection when it closes.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.IntensivePackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EngStrongTrainingPreviewNewFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.SelfCombineQuestionGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.MultiClassLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 英语作业页面 专项训练
 * 
 */
public class SelectEnHomeworkIntensiveFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener, HomeworkService.OnSectionBasketChangedListener {

    /**
     * Argument key used twice: in onCreateImpl for slide-to-close and in onViewCreatedImpl for the
     * back button, defaulting to true when there are no arguments or the key is absent.
     */
    public static String slidableKey = "slidable";

    /**
     * 学科类型
     */
    private String subjectType;
    private String groupId;

    private String groupName;
    private MultiClassLayout subjectIndicator;

    private String courseSectionIds;

    /**
     * Pages for the pager, one per intensive item, built in onGet; the adapter reads this list
     * directly.
     */
    private ArrayList<BaseSubFragment> fragments;

    private AssignTypeFragmentAdapter adapter;

    private ViewPager viewPager;

    /**
     * 底部布局
     */
    private RelativeLayout bottomLayout;

    /**
     * 已选习题数量的文本
     */
    private TextView selectedNumText;

    private Drawable iconDrawable;
    /**
     * 选择题包的按钮
     */
    private TextView selectButton;

    /**
     * 预览的按钮
     */
    private TextView nextButton;

    /**
     * 加载到的专项训练数据
     */
    private OnlineIntensiveInfo intensiveInfo;

    /**
     * 记录已经选择的习题数量
     */
    private int selectedCount;

    /**
     * Obtained once in onCreateImpl from the activity by a service name; every selection read and
     * write in this fragment goes through it.
     */
    private HomeworkService homeworkService;

    private BookItem selectedBook;

    private int assignType;

    /**
     * Registered in onViewCreatedImpl and removed in onDestroyImpl, so the bottom bar tracks the
     * selected count for as long as the view lives.
     */
    private HomeworkService.OnCountChangedListener countListener = new HomeworkService.OnCountChangedListener() {

        @Override
        public void onCountChanged(int count) {
            refreshBottomBar();
        }
    };

    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // With no arguments, or no value under slidableKey, the fragment stays slideable.
        setSlideable(getArguments() != null ? getArguments().getBoolean(slidableKey, true) : true);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    public View onCreateViewImpl(Bundle bundle) {
        // All of these fields stay null or 0 when no arguments were passed; courseSectionIds is
        // later put into the request URL as it stands.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            courseSectionIds = getArguments().getString("course_section_ids");
            selectedBook = (BookItem) getArguments().getSerializable("select_book");
            assignType = getArguments().getInt("homework_assign_type");
        }
        return View.inflate(getActivity(), R.layout.fragment_select_intensive, null);
    }

    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar()
                .setBackBtnVisible(getArguments() != null ? getArguments().getBoolean(slidableKey, true) : true);
        getUIFragmentHelper().getTitleBar().setTitle("选择习题");

        subjectIndicator = (MultiClassLayout) view.findViewById(R.id.indicator_subject);
        fragments = new ArrayList<BaseSubFragment>();
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_assign_type);
        adapter = new AssignTypeFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild nearby package lists.
        viewPager.setOffscreenPageLimit(3);

        //底部布局
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_select_question_package_bottom);
        //已经选择的习题数量
        selectedNumText = (TextView) view.findViewById(R.id.tv_selected_num);

        iconDrawable = getResources().getDrawable(R.drawable.selector_selected_section_left_icon);
        // Bounds must be set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws nothing for a drawable with empty bounds.
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        selectedNumText.setCompoundDrawables(iconDrawable, null, null, null);
        selectedNumText.setCompoundDrawablePadding(UIUtils.dip2px(10.0f));

        //选择按钮
        selectButton = (TextView) view.findViewById(R.id.tv_btn);
        selectButton.setText(R.string.intensive_package_bottom_select_btn);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setText(R.string.intensive_package_bottom_pre_btn);
        nextButton.setOnClickListener(this);
        // Registered before the load starts, so count changes made while data is loading still
        // reach the bottom bar.
        homeworkService.addOnCountChangedListener(countListener);

        sendUmengEvent(EventConsts.intensiveSelectActive,"");
        sendBoxLog(BoxLogUtils.EnglishHWLog.intensiveSelectActive,"");

        // Starts the framework load whose result reaches onGet as the OnlineIntensiveInfo built in
        // onProcess.
        loadDefaultData(1);
    }

    @Override
    public void onPanelOpened(View panel) {
        super.onPanelOpened(panel);
    }


    public BaseObject onProcess(int type, int id, Object... objects) {
        // Builds the request from the comma-joined section ids taken from the arguments and
        // fetches it into a fresh OnlineIntensiveInfo.
        String url = OnlineServices.buildStrongTrainingSectionMoreUrl(courseSectionIds);
        DataAcquirer<OnlineIntensiveInfo> dataAcquirer = new DataAcquirer<OnlineIntensiveInfo>();
        OnlineIntensiveInfo intensiveInfo = dataAcquirer.get(url, new OnlineIntensiveInfo());
        return intensiveInfo;
    }

    public void onGet(int type, int id, BaseObject baseObject, Object... objects) {
        super.onGet(type, id, baseObject, objects);

        intensiveInfo = (OnlineIntensiveInfo) baseObject;

        // When the list is empty, the empty view is shown and the method returns before any page
        // is built or the bottom bar is refreshed, so the pager stays empty.
        if (intensiveInfo.intensiveItems.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }

        fragments.clear();

        // Runs after fragments.clear(), so its final refreshAdapter loop finds no pages; it is
        // called here only to sync package state with the service before new pages receive that
        // data.
        refreshPackageSelection();

        OnlineIntensiveInfo.IntensiveItemInfo itemInfo;
        Bundle bundle;
        IntensivePackageFragment fragment;
        for (int i = 0; i < intensiveInfo.intensiveItems.size(); i++) {
            itemInfo = intensiveInfo.intensiveItems.get(i);
            bundle = new Bundle();
            bundle.putSerializable("subject_data", itemInfo);
            bundle.putString("subject_type", subjectType);
            // Each page gets its item's data and the subject type, and has this fragment set as
            // its parent.
            fragment = newFragment(getActivity(), IntensivePackageFragment.class);
            fragment.setArguments(bundle);
            fragment.setParent(getActivity(), this);
            fragments.add(fragment);
        }
        // The adapter reads the fragments list, so it must be told the list changed before the
        // pager shows the new pages.
        adapter.notifyDataSetChanged();
        //选择了习题包，刷新一下
        refreshBottomBar();

        // Reports one analytics event per section name, then binds the tab strip to the pager;
        // without names the indicator keeps its layout visibility.
        if (intensiveInfo.fourthLevelSectionNames != null && intensiveInfo.fourthLevelSectionNames.size() > 0) {
            for (String type2 : intensiveInfo.fourthLevelSectionNames) {
                sendUmengEvent(EventConsts.intensiveSelectTypeActive, type2);
                sendBoxLog(BoxLogUtils.EnglishHWLog.intensiveSelectTypeActive,type2);
            }

            subjectIndicator.setVisibility(View.VISIBLE);
            subjectIndicator.setHasLine(true);
            subjectIndicator.bindViewPager(viewPager, intensiveInfo.fourthLevelSectionNames);

            //判断如果有题号类型为自由组题，需要显示 新功能引导：自由组题
            List<TextView> titles = subjectIndicator.getTitleContainer();
            for (int i = 0; i < titles.size(); i++) {
                final TextView tab = titles.get(i);
                // Only the first tab titled as the free-combine section gets the guide, because of
                // the break below.
                if (TextUtils.equals(tab.getText(), "自由组题")) {
                    // Waits for a layout pass so the tab has a size and position for the guide to
                    // highlight; the listener removes itself after the first callback, so the
                    // check runs once.
                    tab.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The flag is stored per user id and defaults to true, so each
                                    // user sees the guide until showSelfCombineGuide clears it.
                                    if (AppPreferences.getBoolean("show_self_combine_guide" + Utils.getCurrentUserId(), true)) {
                                        showSelfCombineGuide(tab);
                                    }
                                    tab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the preview button is wired to this listener in this class.
        if (view.getId() == R.id.tv_btn_next) {
            Bundle bundle = new Bundle();
            bundle.putString("subject_type", subjectType);
            bundle.putString("homework_type", "homework_type_normal");
            bundle.putInt("homework_assign_type", assignType);

            EngStrongTrainingPreviewNewFragment fragment = newFragment(getActivity(),
                    EngStrongTrainingPreviewNewFragment.class);
            // When the preview page finishes, the package objects and child lists are synced again
            // with the service state.
            fragment.setOnPageFinishListener(new OnPageFinishListener() {
                @Override
                public void onPageFinish(String value, String value1, String value2) {
                    //预览页关闭后刷新选择
                    refreshPackageSelection();
                }
            });
            fragment.setArguments(bundle);
            showFragment(fragment);

            sendUmengEvent(EventConsts.intensivePreviewClick,"");
            sendBoxLog(BoxLogUtils.EnglishHWLog.intensivePreviewClick,"");
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        homeworkService.removeOnCountChangedListener(countListener);
    }

    /**
     * Reads the count from the service rather than counting locally; for example, 3 shows "已选 3 题"
     * with the preview button, and 0 hides both and shows the select button with the bottom layout
     * disabled.
     */
    private void refreshBottomBar() {
        selectedCount = homeworkService.getSelectedCount();

        //判断是否有选择题包的数量
        if (selectedCount > 0) {
            bottomLayout.setEnabled(true);
            selectButton.setVisibility(View.GONE);
            selectedNumText.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            //设置选择题包的数量

            selectedNumText.setText("已选 " + selectedCount + " 题");
        } else {
            selectButton.setVisibility(View.VISIBLE);
            bottomLayout.setEnabled(false);
            selectedNumText.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSectionBasketChanged() {
    }

    /**
     * 显示自由选题的TIPS新手引导
     *
     * @param view 引导指向的标签
     */
    private void showSelfCombineGuide(final View view) {
        // A zero delay still queues the guide after the current layout callback instead of showing
        // it inside it.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity())
                        .setTargetView(view)
                        .setAlpha(204)
                        .setHighTargetCorner(0)
                        .addComponent(new SelfCombineQuestionGuideComponent());
                builder.show(getActivity());
                // Cleared right after showing, so the guide appears once per user.
                AppPreferences.setValue("show_self_combine_guide" + Utils.getCurrentUserId(), false);
            }
        }, 0);
    }


    /**
     * 发送有盟事件，精选题包的类型记为1，其余为2
     */
    private void sendUmengEvent(String umengEvent,String type) {
        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(type)){
            if(type.equals("精选题包")){
                params.put("type", "1");
            }else{
                params.put("type","2");
            }                        }
        params.put("subject",subjectType);
        UmengUtils.logEvent(umengEvent, params);
    }

    /**
     * 发送Box日志，精选题包的类型记为1，其余为2
     */
    private void sendBoxLog(String boxLogEvent,String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", subjectType);
        if(!TextUtils.isEmpty(type)){
            if(type.equals("精选题包")){
                params.put("type", "1");
            }else{
                params.put("type","2");
            }                        }
        // Uses the same type mapping as sendUmengEvent and passes false as the last logging flag.
        BoxLogUtils.logEventWithParams(boxLogEvent, params, false);
    }

    /**
     * Returns the prebuilt pages by index; the page count equals the size of the fragments list.
     */
    private class AssignTypeFragmentAdapter extends FragmentPagerAdapter {

        public AssignTypeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 用已保存的选择更新题包数据，再把有选择的题包重新存入作业服务
     */
    private void refreshPackageSelection() {
        OnlineCourseTree.Course.SelectionPackage tmp;
        for (OnlineIntensiveInfo.IntensiveItemInfo itemInfo : intensiveInfo.intensiveItems) {
            if (itemInfo == null || itemInfo.packages == null) {
                continue;
            }

            for (OnlineIntensiveInfo.IntensivePackageInfo packageInfo : itemInfo.packages) {
                tmp = homeworkService.getSelectionPackage(packageInfo.uniqueKey);
                if (tmp != null) {
                    packageInfo.selectedCount = tmp.selectedCount;
                    packageInfo.selectedQuestionIds.clear();
                    // A saved entry with count 0 leaves the package's id list empty even if the
                    // entry still holds ids.
                    if(tmp.selectedCount>0){
                        packageInfo.selectedQuestionIds.addAll(tmp.questionIds);
                    }
                } else {
                    packageInfo.selectedCount = 0;
                    packageInfo.selectedQuestionIds.clear();
                }
            }
        }

        // After this, the service holds only the packages re-added in the loop below; zero-count
        // packages drop out.
        homeworkService.clearPackages();

        for (OnlineIntensiveInfo.IntensiveItemInfo itemInfo : intensiveInfo.intensiveItems) {
            if (itemInfo == null || itemInfo.packages == null) {
                continue;
            }
            for(OnlineIntensiveInfo.IntensivePackageInfo packageInfo : itemInfo.packages){
                if(packageInfo != null && packageInfo.selectedCount > 0){
                    saveSelectionPackage(packageInfo);
                }
            }
        }

        if (null != fragments) {
            // Every page is cast to IntensivePackageFragment, which holds because onGet builds
            // only that type.
            for (int i = 0; i < fragments.size(); i++) {
                ((IntensivePackageFragment) fragments.get(i)).refreshAdapter();
            }
        }
    }

    /**
     * Reuses the service's existing package for this key when there is one, otherwise makes a new
     * one. It copies name, type, ids, section, course, counts and tag from the loaded package, and
     * copies question ids only when the count is above 0. The filled package is then passed to the
     * service's clearSelectionPackage.
     */
    private OnlineCourseTree.Course.SelectionPackage saveSelectionPackage(OnlineIntensiveInfo.IntensivePackageInfo packageInfo) {
        OnlineCourseTree.Course.SelectionPackage selectionPackage = homeworkService
                .getSelectionPackage(packageInfo.uniqueKey);
        if(selectionPackage == null){
            selectionPackage = new OnlineCourseTree.Course.SelectionPackage();
        }

        selectionPackage.packageName = packageInfo.packageName;
        selectionPackage.type = packageInfo.type;
        selectionPackage.packageId = packageInfo.uniqueKey;
        selectionPackage.courseSectionId = packageInfo.fourthLevelSectionId;
        selectionPackage.courseId = packageInfo.courseId;
        selectionPackage.selectedCount = packageInfo.selectedCount;
        selectionPackage.questionNum = packageInfo.totalCount;
        selectionPackage.packageTag = packageInfo.packageTag;
        selectionPackage.questionIds.clear();
        if(selectionPackage.selectedCount>0){
            selectionPackage.questionIds.addAll(packageInfo.selectedQuestionIds);
        }

        homeworkService.clearSelectionPackage(selectionPackage);

        return selectionPackage;
    }

}
