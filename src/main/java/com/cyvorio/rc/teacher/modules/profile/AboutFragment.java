/*
 * Shows the version and two protocol links. The fragment is its own click listener: onClick picks
 * a title and URL by view id, puts them in a Bundle under WebFragment's TITLE and WEBURL keys, and
 * opens WebFragment.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 关于: 当前版本, 用户服务协议与用户隐私协议
 */
public class AboutFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_about, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("关于");
        ((TextView) view.findViewById(R.id.tv_about_version)).setText("版本 " + VersionUtils.getVersionName(getActivity()));
        // Both links share one listener, so onClick must tell them apart by id.
        view.findViewById(R.id.about_service_tip_text).setOnClickListener(this);
        view.findViewById(R.id.about_privacy_tip_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        if (v.getId() == R.id.about_service_tip_text) {
            bundle.putString(WebFragment.TITLE, "用户服务协议");
            bundle.putString(WebFragment.WEBURL, OnlineServices.getServiceProtocolUrl());
        } else {
            bundle.putString(WebFragment.TITLE, "用户隐私协议");
            bundle.putString(WebFragment.WEBURL, OnlineServices.getPrivacyProtocolUrl());
        }
        showFragment(WebFragment.class, bundle);
    }
}
