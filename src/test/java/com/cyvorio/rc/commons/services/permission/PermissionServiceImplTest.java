/*
 * Requests permissions through a PermissionServiceImpl in a real FragmentActivity. A listener
 * records each rationale, granted and denied callback as text in the order it arrives. A
 * permission already held is reported as granted and no request reaches the system. A missing one
 * is requested, and the system's refusal, fed back through the activity, is reported as denied.
 */
package com.cyvorio.rc.commons.services.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 申请权限：已有的权限直接通知允许，没有的向系统申请，并把系统的答复通知出去
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionServiceImplTest {

    /**
     * Each callback adds one line such as "granted <permission>", so the order of the calls can be
     * compared.
     */
    private final List<String> answers = new ArrayList<>();
    private FragmentActivity activity;
    private PermissionServiceImpl service;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // The service is created through an empty anonymous subclass.
        service = new PermissionServiceImpl() {
        };
        service.getObserver().addListener(new PermissionRequestListener() {
            @Override
            public void onRationale(String permission) {
                answers.add("rationale " + permission);
            }

            @Override
            public void onGranted(String permission) {
                answers.add("granted " + permission);
            }

            @Override
            public void onDenied(String permission) {
                answers.add("denied " + permission);
            }
        });
    }

    @Test
    public void heldPermissionIsGrantedWithoutAsking() {
        // The permission is granted on the shadow application before the request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        service.requestPermissions(activity, Manifest.permission.CAMERA);
        assertEquals(Collections.singletonList("granted " + Manifest.permission.CAMERA), answers);
        // No system permission request was made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void androidIsAskedAndItsRefusalReported() {
        // RECORD_AUDIO is not held, so the service asks the system for it.
        service.requestPermissions(activity, Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The system's refusal is delivered through the activity's result callback, using the same
        // request code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Only the denial is reported; there is no rationale and no grant.
        assertEquals(Collections.singletonList("denied " + Manifest.permission.RECORD_AUDIO), answers);
    }
}
