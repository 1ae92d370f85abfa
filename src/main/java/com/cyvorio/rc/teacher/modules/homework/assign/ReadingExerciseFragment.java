/*
 * Shows one reading passage with its title, word count and estimated reading time, then moves on
 * to choosing questions for it. The passage object and subject arrive as arguments read in
 * onCreateViewImpl, and onViewCreatedImpl renders them. The next button passes the same passage,
 * the subject and the show_bottom flag to SelectReadingQuestionFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class ReadingExerciseFragment extends BaseUIFragment<UIFragmentHelper> {

    private String subjectType;

    private QuestionTextView questionView;

    private TextView titleView, infoView;

    private OnlineSectionReadingInfo.ReadingInfo readingInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments are read here, before the view is inflated, so readingInfo is set when
        // onViewCreatedImpl uses it; without a "reading_content" argument the later dereferences
        // fail.
        if (getArguments() != null) {
            readingInfo = (OnlineSectionReadingInfo.ReadingInfo) getArguments().getSerializable("reading_content");
            subjectType = getArguments().getString("subject_type");
        }
        View rootView = View.inflate(getActivity(), R.layout.fragment_homework_exercise_reading, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("阅读练习");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        questionView = (QuestionTextView) view.findViewById(R.id.tv_question);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        infoView = (TextView) view.findViewById(R.id.tv_info);
        titleView.setText("《" + readingInfo.title + "》");
        // The word count and minutes are set in blue through Html.fromHtml, for example "阅读 1200
        // 字，预计用时 8 分钟".
        infoView.setText(Html.fromHtml("阅读 <font color='#149dfd' size='20'>" + readingInfo.wordCount + "</font> 字，预计用时 <font color='#149dfd' size='30'>" + readingInfo.readMinutes + "</font> 分钟"));
        // Renders the passage read-only in the custom question view.
        questionView.getPageBuilder(readingInfo.content).setEditable(false).setTextSize(16 * Const.DP_1).build();
        view.findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("reading_question", readingInfo);
                bundle.putString("subject_type", subjectType);
                // show_bottom is passed through from this fragment's arguments and is false when
                // absent.
                bundle.putBoolean("show_bottom", getArguments().getBoolean("show_bottom"));
                SelectReadingQuestionFragment fragment = BaseUIFragment.newFragment(getActivity(), SelectReadingQuestionFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
    }
}
