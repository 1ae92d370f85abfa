/*
 * Shows the confirmation screen after a certificate upload. The title bar back button is hidden,
 * so the right-hand confirm text is the title bar's only way out, and a tap on it finishes the
 * fragment.
 */
package com.cyvorio.rc.teacher.modules.profile.authentic;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class UploadSuccessFragment extends BaseUIFragment<UIFragmentHelper> {


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_profile_authentication_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("上传成功");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(false);
        getUIFragmentHelper().getBoxTitleBar().setRightText("确定", new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
               finish();
            }
        });
    }
}
