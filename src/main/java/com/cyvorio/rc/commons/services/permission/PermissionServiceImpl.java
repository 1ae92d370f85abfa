/*
 * Requests permissions through RxPermissions, where each requested name produces one Permission
 * result. Each result is sorted into one of three outcomes and sent through the single shared
 * PermissionObserver, so callers learn the outcome by registering a listener on getObserver()
 * before they request. The settings and check methods use the platform's application details
 * screen and PermissionChecker directly.
 */
package com.cyvorio.rc.commons.services.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * description 权限服务实现
 *
 */

public abstract class PermissionServiceImpl implements PermissionService {

    /**
     * One observer per service instance; releaseAll leaves its listeners in place.
     */
    private PermissionObserver observer = new PermissionObserver();

    @Override
    public void releaseAll() {

    }

    @Override
    public void requestPermissions(final Fragment fragment, final String... permissions) {
        if (fragment == null) {
            return;
        }

        // requestEach emits a separate result for each permission, so listeners get one event per
        // name in the array rather than one combined answer.
        RxPermissions rxPermissions = new RxPermissions(fragment);
        rxPermissions.requestEach(permissions).subscribe(new Observer<Permission>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Permission permission) {
                dispatch(permission);
            }

            // An error or completion produces no listener event, so listeners hear nothing for a
            // request that fails.
            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }

            /**
             * description 通知权限监听器
             *
             * @param permission 权限状态
             */
            public void dispatch(Permission permission) {
                // A grant is checked first. A refusal for which the system would show a rationale
                // is reported as rationale, and any other refusal is reported as denied.
                if (permission.granted) {
                    observer.notifyGranted(permission.name);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    observer.notifyRationale(permission.name);
                } else {
                    observer.notifyDenied(permission.name);
                }
            }

        });
    }

    @Override
    public void requestPermissions(final FragmentActivity fragmentActivity, final String... permissions) {
        if (fragmentActivity == null) {
            return;
        }

        // Same flow as the fragment overload, with the activity as the RxPermissions host.
        RxPermissions rxPermissions = new RxPermissions(fragmentActivity);
        rxPermissions.requestEach(permissions).subscribe(new Observer<Permission>() {

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Permission permission) {
                dispatch(permission);
            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }

            /**
             * description 通知权限监听器
             *
             * @param permission 权限状态
             */
            public void dispatch(Permission permission) {
                if (permission.granted) {
                    observer.notifyGranted(permission.name);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    observer.notifyRationale(permission.name);
                } else {
                    observer.notifyDenied(permission.name);
                }
            }

        });
    }

    @Override
    public void openAppSettings(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the application details screen at this app's own package name.
        intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
        fragment.getActivity().startActivity(intent);

    }

    @Override
    public void openAppSettings(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + fragmentActivity.getPackageName()));
        fragmentActivity.startActivity(intent);

    }

    @Override
    public boolean checkPermission(Fragment fragment, String permission) {
        if (fragment == null || fragment.getActivity() == null) {
            // A missing or detached fragment gives false, the same answer as a permission that is
            // not granted.
            return false;
        }
        // PermissionChecker also reports app-op denials, so this can return false even when the
        // manifest permission itself was granted.
        return PermissionChecker.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public PermissionObserver getObserver() {
        return observer;
    }

}
