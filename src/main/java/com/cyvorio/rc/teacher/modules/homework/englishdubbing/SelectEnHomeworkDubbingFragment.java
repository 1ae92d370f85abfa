/*
 * Shows the English dubbing package picker as pages in a ViewPager with a tab indicator above
 * them. onCreateViewImpl copies the arguments into fields, and onViewCreatedImpl builds the pager
 * and adapter before it starts loading. onProcess fetches an OnlinePackageSectionInfo for
 * courseSectionIds. onGet turns that result into up to two DubbingPackageFragment pages in the
 * shared fragments list, which the adapter reads. When the indicator has a "自由组题" tab, a one-time
 * guide is anchored to it once per user, tracked in AppPreferences.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageSectionInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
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
 * 选择配音
 */
public class SelectEnHomeworkDubbingFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Argument key that is read in both onCreateImpl and onViewCreatedImpl. A missing key or
     * missing arguments counts as true, which enables sliding and shows the back button.
     */
    public static String slidableKey = "slidable";
    private MultiClassLayout subjectIndicator;
    private OnlinePackageSectionInfo sectionInfo;
    /**
     * The page list shared with AssignTypeFragmentAdapter, which returns its size and items
     * directly. onGet clears and refills it. Index order is the page order.
     */
    private ArrayList<BaseSubFragment> fragments;
    private ViewPager viewPager;
    private AssignTypeFragmentAdapter assignTypeAdapter;
    private HomeworkService homeworkService;

    private String subjectType;
    private String groupId;
    private String groupName;
    private String courseSectionIds;
    private BookItem selectedBook;

    /**
     * Copied from the arguments with getInt, so it is 0 when the key is absent.
     */
    private int homeworkAssignType;
    private View bottomLayout;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Defaults to true so that a fragment opened without arguments can still be slid away.
        boolean isSlidable = true;
        if (getArguments() != null) {
            isSlidable = getArguments().getBoolean(slidableKey, true);
        }
        setSlideable(isSlidable);
        // Looks up the assignment service by name through the hosting activity and casts it, so
        // the activity must supply a HomeworkService under this name.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The argument fields are filled here, before onViewCreatedImpl and onProcess read them.
        // Without arguments they stay null, and courseSectionIds then goes into the request URL as
        // null.
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            courseSectionIds = getArguments().getString("course_section_ids");
            selectedBook = (BookItem) getArguments().getSerializable("select_book");
            homeworkAssignType = getArguments().getInt("homework_assign_type");
        }

        return View.inflate(getActivity(), R.layout.fragment_select_intensive, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        boolean isSlidable = true;
        if (getArguments() != null) {
            isSlidable = getArguments().getBoolean(slidableKey, true);
        }
        // The back button follows the same slidable flag as setSlideable in onCreateImpl, so a
        // fragment that cannot slide also hides its back button.
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(isSlidable);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择配音");

        subjectIndicator = (MultiClassLayout) view.findViewById(R.id.indicator_subject);
        // The list must exist before the adapter is created on the next lines, because getCount
        // reads it as soon as the pager asks.
        fragments = new ArrayList<>();
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_assign_type);

        View line = view.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        bottomLayout = view.findViewById(R.id.rl_select_question_package_bottom);
        assignTypeAdapter = new AssignTypeFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(assignTypeAdapter);
        // onGet builds at most two pages, so a limit of 2 keeps every page alive while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(2);
        bottomLayout.setVisibility(View.GONE);
        BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.selectDubbingShow);
        // The load starts last, once the fields, the pager and the adapter all exist, because
        // onGet touches every one of them.
        loadDefaultData(1);
    }

    @Override
    public void onPanelOpened(View panelView) {
        super.onPanelOpened(panelView);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // The dubbing section request is keyed only by courseSectionIds from the arguments. The
        // other argument fields are passed to the child pages instead.
        String url = OnlineServices.buildDubbingSectionMoreUrl(courseSectionIds);
        DataAcquirer<OnlinePackageSectionInfo> dataAcquirer = new DataAcquirer<OnlinePackageSectionInfo>();
        // dataAcquirer.get fills a new OnlinePackageSectionInfo from the response at this URL, and
        // that object is returned.
        return dataAcquirer.get(url, new OnlinePackageSectionInfo());
    }

    @Override
    public void onGet(int action, int type, BaseObject data, Object... objects) {
        super.onGet(action, type, data, objects);
        sectionInfo = (OnlinePackageSectionInfo) data;
        // The list is cleared before it is rebuilt, so a repeated delivery replaces the pages
        // instead of appending duplicates.
        fragments.clear();
        // Recommended content becomes the first page (section_type 0) only when it has items. If
        // it is empty, the package page lands at index 0 instead.
        if (sectionInfo.recommendContent != null && sectionInfo.recommendContent.items.size() > 0) {
            Bundle args = new Bundle();
            args.putSerializable("subject_data", sectionInfo.recommendContent);
            args.putInt("section_type", 0);
            args.putString("subject_type", subjectType);
            DubbingPackageFragment packageFragment = newFragment(getActivity(), DubbingPackageFragment.class);
            packageFragment.setArguments(args);
            // Links the child page to the activity and to this fragment.
            packageFragment.setParent(getActivity(),this);
            fragments.add(packageFragment);
        }
        // The self-combined packages are appended as the next page (section_type 1). The adapter
        // refresh and the indicator setup run when any page was added; otherwise the empty view
        // is shown.
        if (sectionInfo.packageContent != null && sectionInfo.packageContent.packages.size() > 0) {
            Bundle args = new Bundle();
            args.putSerializable("subject_data", sectionInfo.packageContent);
            args.putInt("section_type", 1);
            args.putString("subject_type", subjectType);
            DubbingPackageFragment packageFragment = newFragment(getActivity(), DubbingPackageFragment.class);
            packageFragment.setArguments(args);
            packageFragment.setParent(getActivity(),this);
            fragments.add(packageFragment);
        }
        if (!fragments.isEmpty()) {
            // Makes the pager re-read getCount after the list changes.
            assignTypeAdapter.notifyDataSetChanged();


            if (sectionInfo.tabs != null && sectionInfo.tabs.size() > 0) {
                // 初始化引导和友盟日志
                for (String sectionName : sectionInfo.tabs) {
                    logUmengEvent(EventConsts.intensiveSelectTypeActive, sectionName);
                    logBoxEvent(BoxLogUtils.EnglishHWLog.selectDubbingTypeActive, sectionName);
                }
                subjectIndicator.setVisibility(View.VISIBLE);
                subjectIndicator.setAutoFit(true);
                // The indicator draws its line only for several tabs. For example, two tabs get a
                // line and one tab gets none.
                if (sectionInfo.tabs.size() > 1) {
                    subjectIndicator.setHasLine(true);
                } else {
                    subjectIndicator.setHasLine(false);
                }
                subjectIndicator.setHasDivider(true);
                subjectIndicator.bindViewPager(viewPager, sectionInfo.tabs);

                // The title views exist only after bindViewPager has created them from the tabs.
                final List<TextView> titles = subjectIndicator.getTitleContainer();

                for (int i = 0; i < titles.size(); i++) {
                    final TextView textView = titles.get(i);
                    // Only the first tab titled "自由组题" gets the guide listener. The break stops
                    // the search there.
                    if (TextUtils.equals(textView.getText(), "自由组题")) {
                        // The guide is deferred until layout so the tab has its final position
                        // before it is highlighted. The listener removes itself on its first call,
                        // so the check runs once per binding.
                        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The preference key is made per user and defaults to true, so
                                // each user sees the guide until showSelfCombineGuide clears the
                                // flag.
                                if (AppPreferences.getBoolean("show_self_combine_guide" + Utils.getCurrentUserId(), true)) {
                                    showSelfCombineGuide(textView);
                                }
                                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                        break;
                    }
                }
            }

        } else {
            // Reached when neither the recommended section nor the package section had content.
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
        }
    }

    /**
     * Posts to the UI thread with no delay, so the guide is built after the current layout
     * callback returns. It then clears the user's flag so the guide is not shown again.
     */
    private void showSelfCombineGuide(final View view) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(view)
                        .setAlpha(204)
                        .setHighTargetPadding(0)
                        .addComponent(new SelfCombineQuestionGuideComponent())
                        .show(getActivity());

                AppPreferences.setValue("show_self_combine_guide" + Utils.getCurrentUserId(), false);
            }
        }, 0);
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions that have no fragment added yet, so a
     * page already created at an index is kept even if the list entry at that index changes.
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
     * Sends the event with the fragment's subject type as its single parameter.
     */
    private void logUmengEvent(String event, String sectionTitle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        UmengUtils.logEvent(event, map);
    }

    private void logBoxEvent(String event, String sectionTitle) {
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subjectType);
        BoxLogUtils.logEventWithParams(event, map, false);
    }
}
