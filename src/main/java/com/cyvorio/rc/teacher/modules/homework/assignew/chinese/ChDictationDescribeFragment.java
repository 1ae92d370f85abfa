/*
 * Shows a dictation description page whose title text is rendered from an HTML string resource,
 * with one button that opens ChOriginalAssignHomeworkFragment. The arguments this fragment
 * received are kept in onCreateImpl and given as the same Bundle to that next fragment, so
 * whatever the caller passed here reaches the assign screen.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;

/**
 * 小学 语文
 * 听写 说明页
 */

public class ChDictationDescribeFragment extends BaseUIFragment {
    protected View gotoAssignView;
    private TextView titleText;
    /**
     * Stays null when no arguments were given, and the next fragment then gets null arguments.
     */
    protected Bundle arguments;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if(getArguments()!=null){
            arguments = getArguments();
        }
    }
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.activity_cn_dic_describe, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        //gotoassign
        gotoAssignView = view.findViewById(R.id.cn_dic_gotoassign);
        gotoAssignView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                gotoAssign();
            }
        });
        //内容
        titleText = (TextView) view.findViewById(R.id.cn_dic_title_tv);
        // Html.fromHtml turns the markup in the string resource into styled text.
        titleText.setText(Html.fromHtml(getContext().getResources().getString(R.string.cn_dic_title)));
    }

    /**
     * 进入布置作业
     */
    protected void gotoAssign(){
        // Each tap creates a new fragment and pushes it with showFragment.
        ChOriginalAssignHomeworkFragment originalFragment = newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
        originalFragment.setArguments(arguments);
        showFragment(originalFragment);
    }

}
