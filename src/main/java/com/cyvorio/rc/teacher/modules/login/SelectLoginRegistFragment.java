/*
 * Offers the login and registration choices on the entry screen, opening LoginFragment or
 * RegistStepAccountFragment as a sub-fragment. It reads an optional user id from the arguments
 * under "NPSS_USER_ID" and uses its presence to switch both button labels. It forwards the same id
 * unchanged to whichever fragment is opened, and pressing back closes the whole activity.
 */
package com.cyvorio.rc.teacher.modules.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.login.regist.RegistStepAccountFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

public class SelectLoginRegistFragment extends BaseSubFragment {
    private TextView loginButton;
    private TextView registButton;

    /**
     * Filled in updateButtonLabels from the arguments; it may be null or empty and is passed
     * unchanged to the next fragment.
     */
    private String userId;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_login_regist, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loginButton = (TextView) view.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(buttonClickListener);
        registButton = (TextView) view.findViewById(R.id.regist_btn);
        registButton.setOnClickListener(buttonClickListener);

        // Must run after the buttons are found above, since it sets their text.
        updateButtonLabels();

        BoxLogUtils.logEventWithParams("zcB1", null, true);
    }

    private void updateButtonLabels() {
        Bundle bundle  = getArguments();
        // Requires arguments to have been set on this fragment before its view is created.
        userId = bundle.getString("NPSS_USER_ID");
        // A non-empty id selects labels for binding an existing account or completing details for
        // a new one; null or empty falls back to the plain login and free-registration labels.
        if (!TextUtils.isEmpty(userId)) {
            loginButton.setText("已有星河教师账号,绑定");
            registButton.setText("新账号,完善信息");
        } else {
            loginButton.setText("登    录");
            registButton.setText("免费注册");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the hosting activity instead of popping this fragment; other keys return
        // false so default handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.regist_btn:
                    BoxLogUtils.logEvent("mfzc1");
                    BoxLogUtils.logEventWithParams("zcB2", null, true);
                    // Created through Fragment.instantiate with the class name, then given a new
                    // Bundle that carries the user id, even when the id is null.
                    RegistStepAccountFragment stepAccountFragment =
                            (RegistStepAccountFragment) Fragment.instantiate(getActivity(),
                                    RegistStepAccountFragment.class.getName());
                    Bundle bundle = new Bundle();
                    bundle.putString("NPSS_USER_ID", userId);
                    stepAccountFragment.setArguments(bundle);
                    showFragment(stepAccountFragment);
                    break;
                case R.id.login_btn:
                    BoxLogUtils.logEvent("djdl1");
                    BoxLogUtils.logEventWithParams("zcB3", null, true);
                    LoginFragment fragment = (LoginFragment)
                            Fragment.instantiate(getActivity(), LoginFragment.class.getName());
                    Bundle args = new Bundle();
                    args.putString("NPSS_USER_ID", userId);
                    fragment.setArguments(args);
                    // Gives LoginFragment a reference back to this fragment through its
                    // registFragment field.
                    fragment.registFragment = SelectLoginRegistFragment.this;
                    showFragment(fragment);
                    break;
            }
        }
    };
}
