/*
 * After the base view setup, makes the title bar visible with a fixed title and shows the base
 * class's empty view. No other content is added.
 */
package com.cyvorio.fs;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;

/**
 * 没有指定场景时打开的家校页面：标题和空页面
 */
public class FSDefaultFragment extends BaseUIFragment<BaseUIFragmentHelper> {

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("家校");
        getTitleBar().setVisibility(View.VISIBLE);
        getEmptyView().setVisibility(View.VISIBLE);
    }
}
