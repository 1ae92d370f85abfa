/*
 * Pages through a list of students' reading-ability results using two StudentReadAbilityFragment
 * pages that trade places on each step. The arguments supply the list and the starting index. When
 * the view is created, both pages are added to a container, one is shown and the other hidden, and
 * the current student is loaded. Each prev or next tap swaps the two references, moves and clamps
 * the index, updates the buttons, and shows the new current page with a slide animation before
 * loading that student into it.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChClassReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 分层阅读 -- 查看学生能力
 *
 */

public class PreviewStudentReadFragment extends BaseUIFragment<UIFragmentHelper> {
    private FragmentManager fragmentManager;

    /**
     * Replaced in onCreateImpl by the list passed in the arguments, so the empty default only
     * lasts until then.
     */
    private List<ChClassReadAbilityInfo.AbilityStudentInfo> studentInfos = new ArrayList<>();
    private ChClassReadAbilityInfo.AbilityStudentInfo currentStudentInfo;
    /**
     * Position of the shown student in studentInfos; the click handler keeps it within 0 to size -
     * 1.
     */
    private int currentIndex;
    /**
     * currentFragment is the visible page and backFragment the hidden one; tempFragment only holds
     * a reference during the swap.
     */
    private StudentReadAbilityFragment currentFragment;
    private StudentReadAbilityFragment backFragment;
    private StudentReadAbilityFragment tempFragment;

    private TextView nextButton;
    private TextView prevButton;

    @Override
    public void onCreateImpl(Bundle arguments) {
        super.onCreateImpl(arguments);
        if (getArguments() != null) {
            currentIndex = getArguments().getInt("intent_preview_student_read_index");
            studentInfos = (ArrayList<ChClassReadAbilityInfo.AbilityStudentInfo>) getArguments().getSerializable("intent_preview_student_read_studentinfos");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_preview_student_read_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("阅读能力");
        prevButton = (TextView) view.findViewById(R.id.tv_btn_pre);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        // Sets the initial button state from the index. For example, with 5 students and index 4,
        // only next is disabled; with a single student, both are disabled.
        if (studentInfos.size() == 1) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
        } else if (currentIndex == 0) {
            prevButton.setEnabled(false);
        } else if (currentIndex == studentInfos.size() - 1) {
            nextButton.setEnabled(false);
        }
        fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Pages kept by the child manager from an earlier view are removed before new ones are added.
        List<Fragment> oldPages = fragmentManager.getFragments();
        if (oldPages != null) {
            for (Fragment page : oldPages) {
                if (page != null) {
                    transaction.remove(page);
                }
            }
        }
        // New page instances are created for each view, so they never clash with pages removed
        // just above.
        initFragments();
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.container_preview, currentFragment,
                transaction.add(R.id.container_preview, currentFragment));
        VdsAgent.onFragmentShow(transaction, currentFragment, transaction.show(currentFragment));
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.container_preview, backFragment,
                transaction.add(R.id.container_preview, backFragment));
        // The back page is added but hidden, so later taps only need show and hide calls, never
        // another add.
        transaction.hide(backFragment);
        // commitNow runs the transaction at once, so currentFragment is attached before
        // loadAbility is called on it below.
        transaction.commitNow();
        currentStudentInfo = studentInfos.get(currentIndex);
        currentFragment.loadAbility(currentIndex, currentStudentInfo);
    }

    private void initFragments() {
        currentFragment = new StudentReadAbilityFragment();
        backFragment = new StudentReadAbilityFragment();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The hidden page becomes the current one and gets the new student; the page that was
            // visible becomes the back page and is hidden.
            tempFragment = currentFragment;
            currentFragment = backFragment;
            backFragment = tempFragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (v.getId()) {
                case R.id.tv_btn_next:
                    currentIndex++;
                    // Clamps the index at the last student and disables next there. For example,
                    // with 3 students, going from 1 to 2 meets 2 >= 2, so the index stays 2 and
                    // next is turned off.
                    if (currentIndex >= studentInfos.size() - 1) {
                        currentIndex = studentInfos.size() - 1;
                        nextButton.setEnabled(false);
                    }
                    // After a forward step there is always an earlier student, so prev is turned
                    // back on.
                    if (!prevButton.isEnabled()) {
                        prevButton.setEnabled(true);
                    }
                    // Animations must be set before show and hide are added, or they won't apply
                    // to them.
                    transaction.setCustomAnimations(R.anim.hd_slide_in_from_right, R.anim.hd_slide_out_to_left);
                    break;
                case R.id.tv_btn_pre:
                    currentIndex--;
                    // Mirrors the next case: the index is clamped at 0, where prev is disabled,
                    // and next is turned back on.
                    if (currentIndex <= 0) {
                        currentIndex = 0;
                        prevButton.setEnabled(false);
                    }
                    if (!nextButton.isEnabled()) {
                        nextButton.setEnabled(true);
                    }
                    transaction.setCustomAnimations(R.anim.hd_slide_in_from_left, R.anim.hd_slide_out_to_right);
                    break;
                default:
                    break;
            }
            currentStudentInfo = studentInfos.get(currentIndex);
            VdsAgent.onFragmentShow(transaction, currentFragment, transaction.show(currentFragment));
            transaction.hide(backFragment);
            transaction.commitNow();
            // The student is loaded only after commitNow, once the page is visible.
            currentFragment.loadAbility(currentIndex, currentStudentInfo);
        }
    };

}
