/*
 * Pages through a list of holiday homework entries one day at a time, using two content fragments
 * that take turns being on screen. The arguments give the list and, optionally, the entry to start
 * from. Once the view exists, both content fragments are added to the same container with one of
 * them hidden, and the current entry is loaded. Each previous or next click swaps the two
 * references, shows the new current fragment with a slide in the direction of travel, hides the
 * other, refreshes the buttons and loads the new entry. currentIndex is the state that the click
 * handler, updateButtons and showCurrent all read.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.HolidayHomeworkContentFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 假期作业预览：逐天翻看作业题目。两个内容页轮流使用，翻页时交换并加载新一天的题目
 */
public class PreviewHolidayHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Points at the fragment on screen; after each page turn it points at the one that was hidden
     * before, so neither instance is recreated while paging.
     */
    protected HolidayHomeworkContentFragment currentFragment;
    protected HolidayHomeworkContentFragment nextFragment;

    private FragmentManager fragmentManager;
    private List<OnlineHolidayHomeworkDetailInfo.HomeWork> homeworkList = new ArrayList<>();
    /**
     * Stays 0 unless the start entry is found in the list. The click handler only moves it to an
     * index inside the list; with an empty list it stays 0 and nothing is loaded.
     */
    private int currentIndex;

    private TextView nextButton;
    private TextView prevButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            Serializable list = getArguments().getSerializable("holiday_homework_list");
            if (list instanceof List) {
                // Only the container type is checked here; the elements are assumed to be HomeWork
                // entries.
                homeworkList = (List<OnlineHolidayHomeworkDetailInfo.HomeWork>) list;
            }
            // 从某一天进入时从那一天开始预览
            Serializable single = getArguments().getSerializable("holiday_single_homework");
            // contains and indexOf compare with HomeWork's equals; if the entry is not in the
            // list, the preview starts at the first day.
            if (single instanceof OnlineHolidayHomeworkDetailInfo.HomeWork && homeworkList.contains(single)) {
                currentIndex = homeworkList.indexOf(single);
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_preview_student_read_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("作业预览");
        prevButton = (TextView) view.findViewById(R.id.tv_btn_pre);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        // Both buttons must be found before this call. Example: with 3 entries at index 2, next is
        // disabled because 2 < 2 is false; with an empty list both are disabled.
        updateButtons();

        fragmentManager = getChildFragmentManager();
        createFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container_preview, currentFragment);
        transaction.add(R.id.container_preview, nextFragment);
        transaction.hide(nextFragment);
        // commitNow runs the adds at once, so both fragments are already in the manager when
        // showCurrent loads the first entry.
        transaction.commitNow();
        showCurrent();
    }

    /**
     * 子类换成各学科的内容页
     */
    protected void createFragments() {
        // An override must set both fields, since both are added to the container right after this
        // call.
        currentFragment = new HolidayHomeworkContentFragment();
        nextFragment = new HolidayHomeworkContentFragment();
    }

    private void showCurrent() {
        // Guards against an empty list, where index 0 is out of range.
        if (currentIndex >= 0 && currentIndex < homeworkList.size()) {
            currentFragment.loadHomework(currentIndex, homeworkList.get(currentIndex));
        }
    }

    private void updateButtons() {
        prevButton.setEnabled(currentIndex > 0);
        nextButton.setEnabled(currentIndex < homeworkList.size() - 1);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any clicked view other than the next button counts as previous.
            int index = v.getId() == R.id.tv_btn_next ? currentIndex + 1 : currentIndex - 1;
            if (index < 0 || index >= homeworkList.size()) {
                return;
            }
            boolean forward = index > currentIndex;
            currentIndex = index;
            // Swap first, then show the new current fragment and hide the old one in the same
            // transaction.
            HolidayHomeworkContentFragment temp = currentFragment;
            currentFragment = nextFragment;
            nextFragment = temp;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Forward slides the new page in from the right and the old one out to the left;
            // backward mirrors this.
            if (forward) {
                transaction.setCustomAnimations(R.anim.hd_slide_in_from_right, R.anim.hd_slide_out_to_left);
            } else {
                transaction.setCustomAnimations(R.anim.hd_slide_in_from_left, R.anim.hd_slide_out_to_right);
            }
            transaction.show(currentFragment);
            transaction.hide(nextFragment);
            transaction.commitNow();
            updateButtons();
            // showCurrent reads the already swapped currentFragment, so the new day's questions go
            // into the fragment just shown.
            showCurrent();
        }
    };
}
