/*
 * Lets the user pick the server environment the app talks to and, for the custom choice, type two
 * addresses by hand. On view creation it reads the current environment code from OnlineServices,
 * checks the matching radio button and, only for code 5, shows the address panel filled from the
 * service getters. Changing the selection switches the environment at once and refills both
 * inputs. The confirm button validates both inputs and saves them as web and API hosts.
 */
package com.cyvorio.rc.teacher.modules.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

public class DebugFragment extends BaseUIFragment<UIFragmentHelper> {
    private EditText phpUrlInput;
    private EditText htmlUrlInput;
    private RadioGroup envRadioGroup;
    private LinearLayout moreLayout;
    private TextView confirmView;
    /**
     * Environment code read when the view is built; codes 1 to 5 map to the radio group's first to
     * fifth child.
     */
    private int currentEnv;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_debug, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("切换环境");
        phpUrlInput = (EditText) view.findViewById(R.id.php_url);
        htmlUrlInput = (EditText) view.findViewById(R.id.html_url);
        envRadioGroup = (RadioGroup) view.findViewById(R.id.rg);
        moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        // The address panel starts hidden and is shown only while the custom environment is
        // selected.
        moreLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(moreLayout, View.GONE);
        currentEnv = OnlineServices.getEnvironment();
        // A code outside 1 to 5 leaves every button unchecked and the panel hidden.
        if (currentEnv == 1) {
            ((RadioButton) envRadioGroup.getChildAt(0)).setChecked(true);
        } else if (currentEnv == 2) {
            ((RadioButton) envRadioGroup.getChildAt(1)).setChecked(true);
        } else if (currentEnv == 3) {
            ((RadioButton) envRadioGroup.getChildAt(2)).setChecked(true);
        } else if (currentEnv == 4) {
            ((RadioButton) envRadioGroup.getChildAt(3)).setChecked(true);
        } else if (currentEnv == 5) {
            ((RadioButton) envRadioGroup.getChildAt(4)).setChecked(true);
            moreLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(moreLayout, View.VISIBLE);
            phpUrlInput.setText(OnlineServices.getUmengService());
            htmlUrlInput.setText(OnlineServices.getSecurityService());
        }
        // The listener is attached after the initial button is checked, so restoring the current
        // selection above does not call switchEnvironment again.
        envRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                // Hiding first and showing only in the rb_more branch keeps the panel visible for
                // exactly the custom choice.
                moreLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(moreLayout, View.GONE);
                // Each button switches immediately; codes 1 to 4 need no confirm press.
                if (checkedId == R.id.rb_debug) {
                    OnlineServices.switchEnvironment(1);
                } else if (checkedId == R.id.rb_preview) {
                    OnlineServices.switchEnvironment(2);
                } else if (checkedId == R.id.rb_release) {
                    OnlineServices.switchEnvironment(3);
                } else if (checkedId == R.id.rb_teaching_research) {
                    OnlineServices.switchEnvironment(4);
                } else if (checkedId == R.id.rb_more) {
                    moreLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(moreLayout, View.VISIBLE);
                    OnlineServices.switchEnvironment(5);
                }
                // Runs after the switch so the inputs reflect the newly selected environment, e.g.
                // choosing rb_preview calls switchEnvironment(2) and then refills both inputs from
                // the getters.
                phpUrlInput.setText(OnlineServices.getUmengService());
                htmlUrlInput.setText(OnlineServices.getSecurityService());
            }
        });
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The php input is checked first, so with both empty only its message is shown.
                if (TextUtils.isEmpty(phpUrlInput.getText().toString().trim())) {
                    ToastUtil.showToast(getActivity(), "php地址不能为空");
                } else if (TextUtils.isEmpty(htmlUrlInput.getText().toString().trim())) {
                    ToastUtil.showToast(getActivity(), "html地址不能为空");
                } else {
                    // Addresses are trimmed before saving, and the emptiness checks run on
                    // the trimmed text, so input of only spaces is refused.
                    OnlineServices.setWebHost(htmlUrlInput.getText().toString().trim());
                    // The php input becomes the API host and the html input the web host; the
                    // environment code itself is not changed here.
                    OnlineServices.setApiHost(phpUrlInput.getText().toString().trim());
                    ToastUtil.showToast(getActivity(), "设置地址成功!");
                }
            }
        });
    }

}
