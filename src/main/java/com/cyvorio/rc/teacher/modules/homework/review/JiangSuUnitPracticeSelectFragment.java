/*
 * Hosts the question-selection screen: a NoScrollViewPager whose only page is a
 * JiangSuInSelectFragment, plus a bottom bar that summarises what has been picked. The inner page
 * gets max_count and open_selected copied from this fragment's own arguments. Its pack callbacks
 * drive the question count text and the select-all state. The bottom bar follows the
 * HomeworkService preview observer, which is registered in onViewCreatedImpl and removed in
 * onDestroyImpl. The next button opens PreviewAndEditQuestionFragment, and the select-all button
 * delegates to the inner page.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnBasketChangeListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class JiangSuUnitPracticeSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{

    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Pages backing the pager adapter, which reads this list directly.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private QuestionTypeAdapter pagerAdapter;
    private JiangSuInSelectFragment inSelectFragment;
    private TextView difficultyCountText;
    private TextView spendTimeText;
    private TextView selectAllView;
    private TextView selectedSectionText;
    private RelativeLayout bottomLayout;
    private TextView nextButton;
    private NoScrollViewPager viewPager;
    /**
     * Defaults to 0 when the arguments lack max_count; it is passed through unchanged to the inner
     * page.
     */
    private int maxCount;
    private boolean openSelected;

    private HomeworkService homeworkService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        if(getArguments() != null) {
            maxCount = getArguments().getInt("max_count");
            openSelected = getArguments().getBoolean("open_selected", false);
        }
        // Looked up from the activity under a custom service name; onViewCreatedImpl and the
        // listeners use it without a null check, so the activity must provide it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_jiangsu_unit_practice_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // 设置标题栏
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择题目");

        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_question_type);
        // Uses the child fragment manager so the inner page's lifecycle is tied to this fragment.
        pagerAdapter = new QuestionTypeAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        Bundle args = new Bundle();
        inSelectFragment = new JiangSuInSelectFragment();
        // The listener is attached before the page is added, so the inner page can report pack
        // changes from its first load.
        inSelectFragment.setPackChangedListener(packChangedListener);
        args.putInt("max_count", maxCount);
        args.putBoolean("open_selected", openSelected);
        inSelectFragment.setArguments(args);
        fragments.add(inSelectFragment);
        // The adapter reads the fragments list directly, so it must be notified after the page is
        // added.
        pagerAdapter.notifyDataSetChanged();

        difficultyCountText = (TextView) view.findViewById(R.id.tv_difficulty_count);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);
        selectedSectionText = (TextView) view.findViewById(R.id.tv_selected_section);
        spendTimeText = (TextView) view.findViewById(R.id.tv_spend_time);
        spendTimeText.setVisibility(View.VISIBLE);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setText("浏览习题");
        nextButton.setOnClickListener(this);

        view.findViewById(R.id.iv_icon_left).setVisibility(View.GONE);
        view.findViewById(R.id.iv_selected_section_arrow).setVisibility(View.GONE);

        // Registers the listener and then immediately draws the bar from the current selection, so
        // the bar is correct before any change event arrives.
        homeworkService.getPreviewObserver().addListener(basketChangeListener);
        updateBottomBar(homeworkService.getSelectedKeys().size(), homeworkService.getPreviewTotalDuration());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_next:
                BoxLogUtils.logEvent("600158");
                Bundle args = new Bundle();
                args.putString("homework_assign_type", "1");
                args.putString("homework_type", "homework_type_math_generic_new");
                args.putString("subject_type", "0");
                args.putBoolean("isSuJiao", true);
                PreviewAndEditQuestionFragment fragment = newFragment(getActivity(), PreviewAndEditQuestionFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
                break;
            case R.id.tv_select_all:
                AnimUtils.pulseView(v);
                // Passes the select-all view so the inner page can act on it.
                inSelectFragment.toggleSelected(selectAllView);
                break;
        }
    }

    /**
     * Only the total count is shown; the two difficulty counts are ignored.
     */
    JiangSuInSelectFragment.OnPackChangedListener packChangedListener = new JiangSuInSelectFragment.OnPackChangedListener() {
        @Override
        public void onPackChanged(int count, int appDifficultyCount, int commonDifficultyCount) {
            setCountText(difficultyCountText, count);
        }

        @Override
        public void onPackRefresh() {
            updateSelectAllState();
        }
    };

    protected void setCountText(TextView textView, int count) {
        // For example, a count of 5 produces "共 5 题".
        textView.setText("共 " + count + " 题");
    }

    private OnBasketChangeListener basketChangeListener = new OnBasketChangeListener() {
        @Override
        public void onBasketChanged(int appCount, int commonCount, int roundCount, int volumeCount, long lastSyncTime) {
            // The bar shows the sum of all four basket counts; the last argument is a duration in
            // milliseconds, matching getPreviewTotalDuration at setup.
            updateBottomBar(appCount + commonCount + roundCount + volumeCount, lastSyncTime);
        }
    };

    protected void updateSelectAllState() {
        // Select-all is marked only when every key from getPreviewCacheKeys(9) is already
        // selected. An empty key collection passes containsAll, so it also marks select-all.
        if(homeworkService.getSelectedKeys().containsAll(homeworkService.getPreviewCacheKeys(9))) {
            selectAllView.setSelected(true);
        } else {
            selectAllView.setSelected(false);
        }
    }

    protected void updateBottomBar(int selectCount, long lastSyncTime) {
        ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).bottomMargin = selectCount > 0 ?
                getResources().getDimensionPixelOffset(R.dimen.bottom_panel_height) : 0;
        bottomLayout.setVisibility(selectCount > 0 ? View.VISIBLE : View.GONE);
        bottomLayout.setEnabled(selectCount > 0);
        nextButton.setEnabled(selectCount > 0);
        selectedSectionText.setEnabled(selectCount > 0);
        // Converts milliseconds to whole minutes, rounding up any leftover seconds. 90000 ms gives
        // 90 s and 2 minutes, 120000 ms gives exactly 2, and 500 ms gives 0 s, which still rounds
        // up to 1 because it is non-zero; only 0 ms shows 0.
        long spendTime = 0l;
        long sec = lastSyncTime / 1000;
        if(sec % 60 != 0 || sec / 60 <= 0) {
            if(lastSyncTime != 0) {
                spendTime = sec / 60 + 1;
            }
        } else {
            spendTime = sec / 60;
        }
        spendTimeText.setText("预计" + spendTime + "分钟");
        // The count text is refreshed only when something is selected; otherwise the bar is hidden
        // and keeps its old text.
        if(selectCount > 0) {
            String countLabel = "已选 " + selectCount + " 道";
            SpannableString styledText = new SpannableString(countLabel);
            // The span starts after the "已选 " prefix and ends before the " 道" suffix. For "已选 12
            // 道", which has length 7, it covers indices 3 to 5, so only "12" is bold.
            styledText.setSpan(new StyleSpan(Typeface.BOLD), 3, countLabel.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedSectionText.setText(styledText);
        }
    }

    /**
     * Serves the pages straight from the enclosing fragment's fragments list.
     */
    private class QuestionTypeAdapter extends FragmentPagerAdapter {

        QuestionTypeAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onDestroyImpl() {
        // Removes the basket listener so the service stops calling back into this fragment's views
        // after it is destroyed.
        if(homeworkService != null) {
            homeworkService.getPreviewObserver().removeListener(basketChangeListener);
        }
        super.onDestroyImpl();
    }
}
