/*
 * Shows a page with a tappable telephone number and places a phone call to that number when it is
 * tapped, asking for the call permission first if it is not held. onCreateImpl fetches the
 * permission service. The view setup then subscribes a listener to the service's observer, which
 * finishes the call once permission is granted or opens the settings dialog if it is denied.
 * onDestroyViewImpl drops the subscription, so the listener lives only as long as the view.
 */
package com.cyvorio.rc.teacher.modules.login.searchschool;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class CreateSchoolFragment extends BaseUIFragment<UIFragmentHelper> {

    private OnBaseClickListener callPhoneClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View view) {
            // With the permission already held, the call starts at once. Otherwise only the
            // request is made, and the result arrives later through permissionRequestListener,
            // which builds the same call intent.
            if (permissionService.checkPermission(CreateSchoolFragment.this, Manifest.permission.CALL_PHONE)) {
                Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.telephone_number)));
                getActivity().startActivity(phone);
            } else {
                permissionService.requestPermissions(CreateSchoolFragment.this, new String[]{Manifest.permission.CALL_PHONE});
            }
        }
    };

    private PermissionService permissionService;
    private PermissionRequestListener permissionRequestListener = new PermissionRequestListener() {
        @Override
        public void onRationale(String permission) {
        }

        @Override
        public void onGranted(String permission) {
            // The observer reports results for any permission, so results for other permissions
            // are ignored here.
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.telephone_number)));
                getActivity().startActivity(phone);
            }
        }

        @Override
        public void onDenied(String permission) {
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                // A denied call permission is answered with the settings dialog and no call is
                // made.
                permissionService.showPermissionSettingDialog(CreateSchoolFragment.this);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        // This must be fetched here, before onViewCreatedImpl, because both the view setup and the
        // click handler dereference it.
        permissionService = ((PermissionService) getSystemService("service_permission"));
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_create_school, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("创建学校");
        TextView tvTelephone = (TextView) view.findViewById(R.id.tv_telephone);
        // The number resource is formatted into the call_telephone_number string and the result is
        // parsed as HTML, so markup inside that string is rendered rather than shown as text.
        tvTelephone.setText(Html.fromHtml(String.format(getString(R.string.call_telephone_number), getString(R.string.telephone_number))));
        tvTelephone.setOnClickListener(callPhoneClickListener);
        // This is paired with the removal in onDestroyViewImpl; each created view adds the
        // listener once, and its destruction removes it.
        permissionService.getObserver().addListener(permissionRequestListener);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionRequestListener);
        }
    }
}
