/*
 * A reward notice built from a NewUserTaskRewardInfo restored from saved state under
 * "dialog_info". It shows a title, a description and one button. The button opens a WebFragment
 * whose address carries the current user id as a token, then closes the dialog. The config service
 * fetched during view setup is used in onDestroyImpl to post the notice id as a statistic,
 * whichever way the dialog was closed.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class CreateClassRewardDialog extends FrameDialog {
    private OnlineDialogInfo.NewUserTaskRewardInfo rewardInfo;
    private OnlineConfigService configService;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // onViewCreatedImpl reads rewardInfo fields with no null check, so rewardInfo must be
            // set before the view is created.
            rewardInfo = (OnlineDialogInfo.NewUserTaskRewardInfo) savedInstanceState.getSerializable("dialog_info");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_create_class_reward, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        // Taps outside the dialog do not dismiss it; only the button or the close icon do.
        setCanceledOnTouchOutside(false);

        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(rewardInfo.title);

        TextView descText = (TextView) view.findViewById(R.id.tv_desc);
        descText.setText(rewardInfo.desc);

        TextView buttonText = (TextView) view.findViewById(R.id.tv_button);
        buttonText.setText(rewardInfo.buttonDesc);
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String url = rewardInfo.buttonUrl;
                Bundle bundle = new Bundle();
                // The title is always passed on, but "weburl" is added only for a non-empty
                // address. An empty address still opens the WebFragment, just without a page to
                // load.
                bundle.putString("title", rewardInfo.title);
                if (!TextUtils.isEmpty(url)) {
                    // append the user token as a query parameter
                    String weburl = url;
                    // Examples with user id 42: "/p" becomes "/p?token=42", "/p?a=1" becomes
                    // "/p?a=1&token=42", and "/p?" becomes "/p?token=42". The check for "="
                    // anywhere in the address decides whether "&" is needed.
                    if (weburl.contains("?")) {
                        if (weburl.contains("=")) {
                            weburl = weburl + "&token=" + Utils.getCurrentUserId();
                        } else {
                            weburl = weburl + "token=" + Utils.getCurrentUserId();
                        }
                    } else {
                        weburl = weburl + "?token=" + Utils.getCurrentUserId();
                    }
                    bundle.putString("weburl", weburl);
                }
                WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(),
                        WebFragment.class.getName(), bundle);
                showFragment(webFragment);
                // The web page is shown first and the dialog is closed afterwards.
                finish();
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fetched by a custom service name and cast. If it comes back null, onDestroyImpl skips
        // the statistics post.
        configService = (OnlineConfigService) getActivity().getSystemService("service_config");
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Runs on every destroy, including one caused by recreation, and converts the numeric
        // noticeId to a string.
        if (configService != null) {
            configService.postStatistics(String.valueOf(rewardInfo.noticeId));
        }
    }
}
