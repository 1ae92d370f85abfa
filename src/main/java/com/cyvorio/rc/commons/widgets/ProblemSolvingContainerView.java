/*
 * Inflates a question layout into this LinearLayout and keeps references to its four question
 * containers, a fifth view and a no-answer tip. Answers are kept per group in nested sparse
 * arrays, keyed first by group id and then by position. When an item is clicked, the listener
 * stores the answer at that position, blanks every later position in the same group and asks the
 * adapter to redraw, so choosing an earlier step resets the steps after it. getCurrentContainer
 * returns the deepest container whose earlier containers are all visible.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.question.ProblemSolvingView;

public class ProblemSolvingContainerView extends LinearLayout {
    private LinearLayout container1;
    private LinearLayout container2;
    private LinearLayout container3;
    private LinearLayout container4;
    private View container5;
    private View noAnswerTip;
    /**
     * Outer key is a group id; inner key is a position within that group, mapped to its answer
     * text, with an empty string for a cleared position.
     */
    private SparseArray<SparseArray<String>> answers;
    private BaseAdapter adapter;


    public ProblemSolvingContainerView(Context context) {
        this(context, null);
    }

    public ProblemSolvingContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProblemSolvingContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_problem_solving_container, this);
        container1 = (LinearLayout) findViewById(R.id.id_question_container1);
        container2 = (LinearLayout) findViewById(R.id.id_question_container2);
        container3 = (LinearLayout) findViewById(R.id.id_question_container3);
        container4 = (LinearLayout) findViewById(R.id.id_question_container4);
        container5 = findViewById(R.id.id_question_container5);
        noAnswerTip = findViewById(R.id.id_no_answer_tip);
    }

    private ProblemSolvingView.ItemClickListener itemClickListener = new ProblemSolvingView.ItemClickListener() {
        @Override
        public void onItemClick(String old, int pos, int groupId) {
            // The group must already have an entry, because SparseArray.get returns null for an
            // unknown key and put is called on the result. Storing, then clearing later positions,
            // then notifying lets the adapter see both changes in one refresh.
            answers.get(groupId).put(pos, old);
            clearAnswersAfter(pos, groupId);
            adapter.notifyDataSetChanged();
        }
    };

    private void clearAnswersAfter(int pos, int groupId) {
        SparseArray<String> strings = answers.get(groupId);
        if (strings != null && strings.size() > 0) {
            // Keys are read as positions 0 to size-1: with four stored positions and pos 1,
            // positions 2 and 3 become empty strings while 0 and 1 keep their answers.
            for (int i = pos + 1; i < strings.size(); i++) {
                strings.put(i, "");
            }
        }
    }

    private LinearLayout getCurrentContainer() {
        // A container that was not found counts as GONE, so it can never select a deeper
        // container.
        int container2State = View.GONE;
        int container3State = View.GONE;
        int container4State = View.GONE;
        if (container2 != null) {
            container2State = container2.getVisibility();
        }
        if (container3 != null) {
            container3State = container3.getVisibility();
        }
        if (container4 != null) {
            container4State = container4.getVisibility();
        }

        // Containers 2, 3 and 4 are tested as a chain: only 2 visible gives container2, 2 and 3
        // visible gives container3, all three visible gives container4; any other mix, such as 2
        // hidden, falls back to container1.
        if (container2State == View.VISIBLE && container3State != View.VISIBLE && container4State != View.VISIBLE) {
            return container2;
        }

        if (container2State == View.VISIBLE && container3State == View.VISIBLE && container4State != View.VISIBLE) {
            return container3;
        }

        if (container2State == View.VISIBLE && container3State == View.VISIBLE && container4State == View.VISIBLE) {
            return container4;
        }

        return container1;

    }

}
