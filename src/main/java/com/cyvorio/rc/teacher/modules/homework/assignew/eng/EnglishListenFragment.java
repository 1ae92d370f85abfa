/*
 * Shows the question types of one English tab, passed in as a serialized QuestionTab, with one
 * content page per type. onCreateImpl reads the tab, then onCreateViewImpl builds a content widget
 * for each type and places them in a pager that cannot be swiped, so the type widget above it is
 * the only way to change page. Picking a type moves the pager to that type's page and asks its
 * widget to load if it is empty. showDefaultType fills the type widget and selects the first entry
 * while no type has been chosen yet.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.MyViewPageAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.widget.EnglishQuestionContentWidget;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.widget.EnglishQuestionTypeWidget;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnglishListenFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Read once from the "info" argument; when it is absent, no content pages are built and no
     * show event is recorded.
     */
    private OnlineIntensiveInfo.QuestionTab questionTab;

    private EnglishQuestionTypeWidget typeWidget;
    /**
     * Last type chosen in the type widget; showDefaultType acts only while this is still null, and
     * the click handler ignores a repeat click on the same type.
     */
    private OnlineIntensiveInfo.QuestionType selectedType;
    private ForbidSlideViewPager viewPager;
    private MyViewPageAdapter pagerAdapter;
    private List<View> contentViews;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        loadArguments();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_english_listener, null);
        // Views are built here rather than in onViewCreatedImpl because initViews needs
        // questionTab, which onCreateImpl has already loaded.
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The null check is needed because both recording helpers read questionTab.tabName.
        if (questionTab != null) {
            recordUmengEvent(BoxLogUtils.EnglishHWLog.LISTEN_PAGE_SHOW);
            recordBoxLog(BoxLogUtils.EnglishHWLog.LISTEN_PAGE_SHOW);
        }
    }

    private void loadArguments() {
        if (getArguments() != null) {
            questionTab = (OnlineIntensiveInfo.QuestionTab) getArguments().getSerializable("info");
        }
    }

    public void showDefaultType() {
        if (selectedType == null && questionTab != null) {
            typeWidget.setData(questionTab.types);
            typeWidget.selectItem(0);
        }
    }

    private void initViews(View v) {
        contentViews = new ArrayList<>();
        // One widget is built per type, in the same order as questionTab.types, so a type's index
        // in that list is also its pager page.
        for (int i = 0; questionTab != null && i < questionTab.types.size(); i++) {
            contentViews.add(createContentWidget(questionTab.types.get(i)));
        }

        viewPager = (ForbidSlideViewPager) v.findViewById(R.id.view_pager);
        // Swiping is turned off, and up to two pages on each side of the current one stay attached
        // to the pager.
        viewPager.setScrollable(false);
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MyViewPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setViews(contentViews);

        typeWidget = (EnglishQuestionTypeWidget) v.findViewById(R.id.questionTypeWidget);
        typeWidget.setOnItemClickListener(new EnglishQuestionTypeWidget.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineIntensiveInfo.QuestionType type) {
                if (type != null && !type.equals(selectedType)) {
                    selectedType = type;
                    // The guard requires the index to be below the number of built content views
                    // before it switches page and refreshes that widget.
                    int index = questionTab.types.indexOf(selectedType);
                    if (contentViews.size() > index) {
                        viewPager.setCurrentItem(index);
                        EnglishQuestionContentWidget contentWidget = (EnglishQuestionContentWidget) contentViews.get(index);
                        contentWidget.refreshIfEmpty();
                    }
                }
            }
        });
    }

    private EnglishQuestionContentWidget createContentWidget(OnlineIntensiveInfo.QuestionType type) {
        EnglishQuestionContentWidget contentWidget = new EnglishQuestionContentWidget(this);
        contentWidget.setQuestionSource(questionTab, type);
        return contentWidget;
    }

    private void recordUmengEvent(String eventId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The type field is "0" when the tab name contains "听力" and "1" otherwise, and subject is
        // always "2".
        if (questionTab.tabName.contains("听力")) {
            map.put("type", "0");
        } else {
            map.put("type", "1");
        }
        map.put("subject", "2");
        UmengUtils.onEvent(eventId, map);
    }

    private void recordBoxLog(String eventId) {
        HashMap<String, String> map = new HashMap<>();
        if (questionTab.tabName.contains("听力")) {
            map.put("type", "0");
        } else {
            map.put("type", "1");
        }
        map.put("subject", "2");
        BoxLogUtils.logEventWithParams(eventId, map, false);
    }
}
