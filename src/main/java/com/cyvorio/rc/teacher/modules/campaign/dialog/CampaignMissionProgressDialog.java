/*
 * Shows a dialog with an icon, title and content text taken from the argument bundle, plus an
 * optional link button. onCreateView stores the bundle and inflates the layout, and
 * onViewCreatedImpl later reads that stored bundle, so it depends on onCreateView having run
 * first. The button appears only when dialog_type is "type_look_up". Its label and its click
 * action depend on the "finished" flag and on the static activity title and URL in
 * OnlineConfigSettingsInfo. When all three conditions hold, a click opens a WebFragment with that
 * title and URL, and any click then dismisses the dialog.
 */
package com.cyvorio.rc.teacher.modules.campaign.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class CampaignMissionProgressDialog extends FrameDialog {

    private ImageView icon;
    private TextView title;
    private TextView content;
    private TextView lookupView;

    /**
     * Kept from onCreateView so that onViewCreatedImpl and the click listener can read the same
     * arguments later.
     */
    private Bundle dialogArgs;

    @Override
    public View onCreateView(Bundle bundle) {

        this.dialogArgs = bundle;
        return View.inflate(getActivityIn(), R.layout.dialog_campaign_mission_progress, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        title = (TextView) view.findViewById(R.id.tv_campaign_dialog_title);
        icon = (ImageView) view.findViewById(R.id.iv_campaign_dialog_icon);
        content = (TextView) view.findViewById(R.id.tv_campaign_dialog_content);
        lookupView = (TextView) view.findViewById(R.id.tv_lookup);

        String type = dialogArgs.getString("dialog_type");

        // "finished" defaults to true, so a missing flag counts as finished and leaves the label
        // text unchanged. The detail label needs an unfinished campaign and both config values
        // non-empty.
        if (!dialogArgs.getBoolean("finished", true) && !TextUtils.isEmpty(OnlineConfigSettingsInfo.activityButtonTitle) && !TextUtils.isEmpty(OnlineConfigSettingsInfo.activityUrl)) {
            lookupView.setText("查看活动详情");
        }


        // Only "type_look_up" shows the button; "type_none" and any other or missing type hide it.
        if ("type_look_up".equals(type)) {
            lookupView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(lookupView, View.VISIBLE);


            lookupView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);

                    // The same test is repeated when the button is clicked, so the config values
                    // are read again at that moment; if the test fails, the click only dismisses
                    // the dialog.
                    if (!dialogArgs.getBoolean("finished", true) && !TextUtils.isEmpty(OnlineConfigSettingsInfo.activityButtonTitle) && !TextUtils.isEmpty(OnlineConfigSettingsInfo.activityUrl)) {
                        Bundle b = new Bundle();
                        b.putString(WebFragment.TITLE, OnlineConfigSettingsInfo.activityButtonTitle);
                        b.putString(WebFragment.WEBURL, OnlineConfigSettingsInfo.activityUrl);
                        // The title and URL reach WebFragment through its arguments bundle, under
                        // its TITLE and WEBURL keys.
                        WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), b);
                        showFragment(webFragment);
                    }
                    // dismiss runs on every click, after showFragment when the page is opened.
                    dismiss();
                }
            });

        } else if ("type_none".equals(type)) {
            lookupView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lookupView, View.GONE);
        } else {
            lookupView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lookupView, View.GONE);

        }

        // The icon URL, title and content come straight from the bundle; a missing key makes
        // getString return null.
        ImageUtil.displayImage(dialogArgs.getString("icon"), icon, R.drawable.default_headphoto_img);
        title.setText(dialogArgs.getString("title"));
        content.setText(dialogArgs.getString("content"));
    }

}
