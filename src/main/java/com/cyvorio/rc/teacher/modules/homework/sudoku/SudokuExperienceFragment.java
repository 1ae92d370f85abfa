/*
 * Lets a teacher try out a sudoku match from one or two arenas, each of which opens a play screen
 * with a fixed set of question types. onCreateImpl reads the match type from the arguments.
 * onViewCreatedImpl uses that type to decide whether arena 1 is shown and clickable. onClick then
 * hands a JSON query to startMatch, which builds the argument Bundle and shows a MainPlayFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.sudoku;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.cyvorio.mathmodule.playnative.MainPlayFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class SudokuExperienceFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @AttachViewId(R.id.id_arena_1)
    View arena1;
    @AttachViewId(R.id.id_arena_2)
    View arena2;
    @AttachViewId(R.id.id_sting_left_1)
    View stingLeft1;
    @AttachViewId(R.id.id_sting_right_1)
    View stingRight1;

    /**
     * Stays 0 when no arguments arrive. SudokuSetFragment passes 1 when its practice switch is off
     * and 0 when it is on.
     */
    private int matchType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            matchType = getArguments().getInt("TYPE_MATCH");
        }
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View  view = View.inflate(getActivity(), R.layout.layout_match_sudoku_experience_choose, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("数独比赛");
        // For matchType 1, arena 1 and both of its side views are removed and arena 1 gets no
        // click listener, so only arena 2 can start a match.
        if (matchType == 1) {
            arena1.setVisibility(View.GONE);
            // Each visibility change is reported to the GrowingIO VdsAgent, so its view tracking
            // matches what is on screen.
            VdsAgent.onSetViewVisibility(arena1, View.GONE);
            stingLeft1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(stingLeft1, View.GONE);
            stingRight1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(stingRight1, View.GONE);
        } else {
            arena1.setOnClickListener(this);
        }
        arena2.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.id_arena_1:
                // A JSON array with one object holding a type and a difficulty. startMatch passes
                // it unchanged as the assigned question types.
                String query1 = "[{\"type\":4,\"difficulty\":1}]";
                startMatch(query1);
                break;
            case R.id.id_arena_2:
                // This array holds two type and difficulty objects, so the play screen receives
                // both question types in this order.
                String query2 = "[{\"type\":6,\"difficulty\":1},{\"type\":9,\"difficulty\":1}]";
                startMatch(query2);
                break;
            default:
                break;
        }
    }

    /**
     * Both arenas share every other argument, so the query string is the only thing that differs
     * between them.
     */
    private void startMatch(String query) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_args_scene", 1);
        bundle.putString("bundle_args_from", "params_from_homework");
        bundle.putInt("bundle_args_subject_type", 0);
        bundle.putInt("bundle_args_question_mode", 1);
        bundle.putInt("bundle_args_homework_ssmatch_type", 2);
        bundle.putInt("bundle_args_homework_rematch", 0);
        bundle.putInt("bundle_args_homework_type", 3001);
        bundle.putString("bundle_args_sudo_assignquestiontypes", query);
        MainPlayFragment mainPlayFragment =
                BaseUIFragment.newFragment(getActivity(), MainPlayFragment.class);
        mainPlayFragment.setArguments(bundle);
        mainPlayFragment.setAnimationType(AnimType.ANIM_NONE);
        // All three slide callbacks are empty, so sliding the play panel has no effect in this
        // fragment.
        mainPlayFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelOpened(View panel) {

            }

            @Override
            public void onPanelClosed(View panel) {

            }
        });
        // The play screen opens with no transition animation, as set by ANIM_NONE above.
        showFragment(mainPlayFragment);
    }
}
