/*
 * Lets a teacher page through the exercise questions attached to one reading passage and confirm
 * the choice. onCreateImpl reads the passage from the arguments and subscribes to the homework
 * service's reading-selection events. onViewCreatedImpl sets up the bottom bar and starts a load,
 * which onProcess answers with the passage's question package. onGet turns each question into a
 * tab title and a ReadingQuestionFragment page and binds both to the pager and indicator.
 * Selection changes arrive through selectListener and refresh the count text and indicator until
 * onDestroyImpl removes it.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.ReadingSelectLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectReadingQuestionFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.vp_reading_pager)
    private ViewPager viewPager;

    @AttachViewId(R.id.ml_indicator)
    private ReadingSelectLayout selectLayout;

    /**
     * Comes from the "reading_question" argument; its readingId builds the request URL in
     * onProcess.
     */
    private OnlineSectionReadingInfo.ReadingInfo readingInfo;
    private MultiAdapter pagerAdapter;
    /**
     * Filled in step with titleInfos in onGet, one entry each per question, so index i of both
     * lists refers to the same question.
     */
    private List<BaseUIFragment> fragments = new ArrayList<>();
    private List<ReadingSelectLayout.TitleInfo> titleInfos = new ArrayList<>();
    private HomeworkService homeworkService;
    private TextView nextButton;
    private TextView sectionText;
    private ImageView leftIcon;
    private ImageView sectionArrow;
    private RelativeLayout bottomLayout;
    private String subjectType;
    /**
     * Set from the "show_bottom" argument; when false, onViewCreatedImpl hides the bottom bar.
     */
    private boolean showBottom = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // getArguments is used without a null check, so this fragment must be created with
        // arguments.
        readingInfo = (OnlineSectionReadingInfo.ReadingInfo) getArguments().getSerializable("reading_question");
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Registered here and removed in onDestroyImpl, so it lasts across view recreation.
        homeworkService.addOnReadingSelectListener(selectListener);
        subjectType = getArguments().getString("subject_type");
        showBottom = getArguments().getBoolean("show_bottom", true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_reading_question_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        leftIcon = (ImageView) view.findViewById(R.id.iv_icon_left);
        sectionText = (TextView) view.findViewById(R.id.tv_selected_section);
        sectionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);
        sectionArrow.setVisibility(View.INVISIBLE);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setText("确定");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Confirming closes the parent fragment first, when one exists, and then this one.
                if (getParent() != null) {
                    getParent().finish();
                }
                finish();
            }
        });
        getUIFragmentHelper().getTitleBar().setTitle("选择配套习题");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        pagerAdapter = new MultiAdapter(this.getChildFragmentManager());
        // Seeds the bottom bar from the service's current reading count, or from 0 when no service
        // was found.
        if (homeworkService != null) {
            updateSelectedCount(homeworkService.getReadingCount());
        } else {
            updateSelectedCount(0);
        }
        if (!showBottom) {
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) bottomLayout, View.GONE);
        }
        // Pages and titles appear only after onGet has handled the result of this load.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int id, int what, Object... params) {
        DataAcquirer<OnlineReadingQuestions> dataAcquirer = new DataAcquirer<OnlineReadingQuestions>();
        // Each call fetches the package for this one passage, whatever id or what are passed.
        String url = OnlineServices.GET_READING_PACKAGE(String.valueOf(readingInfo.readingId));
        OnlineReadingQuestions questions = new OnlineReadingQuestions(subjectType);
        return dataAcquirer.get(url, questions);
    }

    @Override
    public void onGet(int id, int what, BaseObject result, Object... params) {
        super.onGet(id, what, result, params);
        // Cast without a type check, relying on onProcess always returning OnlineReadingQuestions.
        OnlineReadingQuestions questions = (OnlineReadingQuestions) result;
        // Clears the lists first, so a second successful load replaces every page and title.
        titleInfos.clear();
        fragments.clear();
        for (OnlineReadingQuestionInfo info : questions.questionList) {
            ReadingSelectLayout.TitleInfo titleInfo = new ReadingSelectLayout.TitleInfo();
            titleInfo.title = info.title;
            titleInfo.taskId = String.valueOf(info.questionId);
            titleInfos.add(titleInfo);

            Bundle bundle = new Bundle();
            bundle.putSerializable("question_info", info);
            ReadingQuestionFragment readingFragment = newFragment(getActivity(), ReadingQuestionFragment.class);
            readingFragment.setArguments(bundle);
            // Pages are created with no animation since they live inside the pager.
            readingFragment.setAnimationType(AnimType.ANIM_NONE);
            fragments.add(readingFragment);
        }
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // Titles are passed in the same order as the pages, so indicator entry i labels page i.
        selectLayout.bindViewPager(viewPager, titleInfos);
    }

    public static class MultiAdapter extends SimplePagerAdapter {

        public MultiAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Adds nothing and returns the base adapter's page unchanged.
            return super.getItem(position);
        }

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Detaches the page-change listener when the view goes away, because the viewPager field
        // outlives the view.
        viewPager.setOnPageChangeListener(null);
    }

    /**
     * Bottom-bar controls are enabled only for a positive count. With 0 the bar, button, text and
     * icon are disabled and the text reads "已选 0篇阅读练习"; with 3 they are all enabled. The arrow
     * stays invisible in both cases.
     */
    protected void updateSelectedCount(int count) {
        bottomLayout.setEnabled(count > 0);
        nextButton.setEnabled(count > 0);
        sectionText.setEnabled(count > 0);
        sectionText.setText("已选 " + count + "篇阅读练习");
        leftIcon.setEnabled(count > 0);
        sectionArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Initialised with the instance, so it is non-null when onCreateImpl registers it, and the
     * same object is removed later.
     */
    private HomeworkService.OnReadingSelectListener selectListener = new HomeworkService.OnReadingSelectListener() {

        @Override
        public void onReadingSelected(int checkedCount) {
            // The service reports the new total of checked readings, which feeds both the bottom
            // text and a redraw of the indicator's selection state.
            updateSelectedCount(checkedCount);
            selectLayout.updateSelection();
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Matches the registration in onCreateImpl; a listener left behind would keep this
        // fragment reachable and still update its views.
        homeworkService.removeOnReadingSelectListener(selectListener);
    }

}
