/*
 * Shows the waiting screen for an exam result. The ExamResultInfo is read from the fragment
 * arguments in onCreateImpl, so it must be there before onViewCreatedImpl shows its text. The
 * title bar is then built in code and placed over the layout with a transparent background. Both
 * its back action and the go-to button call finish(), which also runs doExit().
 */
package com.cyvorio.chmodule.playnative.exam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.base.PlayResultFragment;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;

public class ExamResultWaitingFragment extends PlayResultFragment {

    @AttachViewStrId("exam_txt")
    private TextView examText;
    @AttachViewStrId("title_bar_container")
    private ViewGroup titleBarContainer;
    private BoxTitleBar titleBar;

    private ExamResultInfo examResult;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        // The argument is optional. Without arguments or without this key, examResult stays null
        // and the layout's own text is kept.
        if (getArguments() != null && getArguments().getSerializable("bundle_args_exam_result") != null)
            examResult = (ExamResultInfo) getArguments().getSerializable("bundle_args_exam_result");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_exam_result_waiting, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A null or empty result text leaves the inflated text view unchanged.
        if (examResult != null && !TextUtils.isEmpty(examResult.resultText)) {
            examText.setText(examResult.resultText);
        }

        // The title bar is created here and added to the layout's container, so it exists only
        // after this method has run.
        titleBar = new BoxTitleBar(getActivity());
        titleBar.setTitle("答题结果");
        titleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            // Menu item clicks do nothing. Only the back action is handled.
            @Override
            public void onMenuItemClick(MenuItem item) {
            }

            @Override
            public void onBackClick(View view) {
                finish();
            }
        });
        titleBarContainer.addView(titleBar);
        // ARGB 0x00000000 is fully transparent, so the layout background shows through the bar.
        titleBar.setTitleBgColor(0x00000000);

        view.findViewById(R.id.go_to_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // The click is reported to the instrumentation agent before it is handled.
                VdsAgent.onClick(this, view);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // doExit() runs after the base finish on every exit path, including the back button and
        // the go-to button.
        super.finish();
        doExit();
    }
}
