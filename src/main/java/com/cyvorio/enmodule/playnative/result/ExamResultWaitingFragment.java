/*
 * Shows a waiting screen after an exam answer is submitted. The result text passed in the
 * arguments replaces the layout text when present. A transparent BoxTitleBar is built in code and
 * added to a container. The title back arrow and the go-to button both call finish, which this
 * class extends to also call doExit.
 */
package com.cyvorio.enmodule.playnative.result;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.base.PlayResultFragment;
import com.cyvorio.rc.commons.bean.ExamResultInfo;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;

/**
 * 考试答题结果界面
 */
@Scene("ExamResultWaitingFragment")
public class ExamResultWaitingFragment extends PlayResultFragment {

    @AttachViewStrId("exam_txt")
    private TextView mExamTxt;
    @AttachViewStrId("title_bar_container")
    private ViewGroup mTitleBarContainer;

    private ExamResultInfo mExamResultInfo;

    private BoxTitleBar mTitleBar;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        Bundle bundle = getArguments();
        // The argument is read only when the bundle exists and holds a non-null entry under that
        // key; otherwise mExamResultInfo stays null.
        if (bundle != null && bundle.getSerializable("bundle_args_exam_result") != null) {
            mExamResultInfo = (ExamResultInfo) getArguments().getSerializable("bundle_args_exam_result");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.en_layout_exam_result_waiting, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A null result or an empty resultText leaves the text the layout defines.
        if (mExamResultInfo != null) {
            if (!TextUtils.isEmpty(mExamResultInfo.resultText)) {
                mExamTxt.setText(mExamResultInfo.resultText);
            }
        }
        // A new title bar is built each time the view is created and shows only once it is added
        // to mTitleBarContainer; its menu callback does nothing.
        mTitleBar = new BoxTitleBar(getActivity());
        mTitleBar.setTitle("答题结果");
        mTitleBar.setTitleBarListener(new TitleBar.TitleBarListener() {
            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onMenuItemClick(MenuItem item) {

            }
        });
        mTitleBarContainer.addView(mTitleBar);
        mTitleBar.setTitleBgColor(Color.TRANSPARENT);
        view.findViewById(R.id.go_to_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The base finish runs first and then doExit, so both the title back arrow and the go-to
        // button go through both steps.
        super.finish();
        doExit();
    }
}
