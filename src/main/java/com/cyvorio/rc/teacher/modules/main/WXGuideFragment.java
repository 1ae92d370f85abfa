/*
 * Shows a guide screen with a back button and a fixed title, and logs event wx11 when its view is
 * built. One text view launches WeChat when tapped. The tap first checks that WeChat is installed,
 * and shows a toast and stops if it is not. Otherwise it logs wx12 and starts the app's launcher
 * activity in a new task.
 */
package com.cyvorio.rc.teacher.modules.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 *
 *
 * 微信引导页面
 *
 */

public class WXGuideFragment extends BaseUIFragment<UIFragmentHelper> {
    private TextView openWechatView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params on the root view are ignored until the
        // framework attaches the view.
        return View.inflate(getActivity(), R.layout.fragment_wx_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("添加助教微信");

        // Logged each time the view is created, so re-creating the view logs the event again.
        BoxLogUtils.logEventWithParams("wx11", null, false);

        openWechatView = (TextView) contentView.findViewById(R.id.tv_open_wechat);
        openWechatView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The install check comes first, so wx12 is logged only when a launch is actually
                // attempted.
                if (!Utils.isWeChatInstalled(getContext())) {
                    ToastUtil.showToast(getContext(), "尊敬的老师您好，您尚未安装微信");
                    return;
                }

                BoxLogUtils.logEventWithParams("wx12", null, false);

                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK is needed because the target activity belongs to another
                // app and should run in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(comp);
                startActivity(intent);
            }
        });
    }
}
