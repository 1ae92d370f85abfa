/*
 * Shows a task page by copying the "url" argument into the WEBURL key before the parent web
 * fragment initializes, so the fragment must be given arguments.
 */
package com.cyvorio.rc.teacher.modules.webactivity;

import android.os.Bundle;

import com.cyvorio.rc.teacher.modules.main.WebFragment;

/**
 * 新手任务页: 参数 "url" 为任务页地址, 由网页展示
 */
public class NewTaskActivityFragment extends WebFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        getArguments().putString(WEBURL, getArguments().getString("url"));
        super.onCreateImpl(savedInstanceState);
    }
}
