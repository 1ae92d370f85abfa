/*
 * Shows a fixed account-closing layout under the title 注销账号 and opens HelpAssistantFragment when
 * its apply button is tapped. The fragment keeps no state of its own and can be closed by sliding.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 注销账号: 说明注销的后果, 注销申请交由客服小助手办理
 */
public class DestroyAccountFragment extends BaseUIFragment<UIFragmentHelper> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_destroy_account, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("注销账号");
        // The apply button only pushes a new HelpAssistantFragment, made with newFragment for the
        // current activity; no account data is read or changed in this class.
        view.findViewById(R.id.tv_destroy_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(newFragment(getActivity(), HelpAssistantFragment.class));
            }
        });
    }
}
