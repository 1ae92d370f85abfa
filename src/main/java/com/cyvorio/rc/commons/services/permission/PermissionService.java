/*
 * Contract for requesting runtime permissions from a fragment or an activity, checking a single
 * permission, opening the app's system settings page, and exposing the observer that carries the
 * results. The default method builds on openAppSettings to show a dialog once a permission has
 * been refused.
 */
package com.cyvorio.rc.commons.services.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.BaseService;

/**
 * description 权限服务
 *
 *
 */
public interface PermissionService extends BaseService {


    /**
     * description 申请权限
     *
     *
     * @param fragment    待申请权限的宿主
     * @param permissions 待申请权限列表
     */
    void requestPermissions(Fragment fragment, String... permissions);

     /**
     * description 申请权限
     *
     *
     * @param fragmentActivity    待申请权限的宿主
     * @param permissions 待申请权限列表
     */
    void requestPermissions(FragmentActivity fragmentActivity, String... permissions);

    /**
     * description 跳转到应用设置页面
     *
     *
     */
    void openAppSettings(Fragment fragment);

    /**
     * description 跳转到应用设置页面
     *
     *
     */
    void openAppSettings(FragmentActivity fragment);

    /**
     * description 检查权限是否开启
     *
     *
     * @param fragment   待检查权限的宿主
     * @param permission 待检查权限
     * @return 开启true，关闭false
     */
    boolean checkPermission(Fragment fragment, String permission);

    /**
     * description 权限事件
     *
     *
     * @return 权限事件
     */
    PermissionObserver getObserver();

    /**
     * description 权限被禁止后提示，点击去设置跳转到应用设置页面
     *
     * @param fragment 宿主
     */
    default void showPermissionSettingDialog(final Fragment fragment) {
        // Without an attached activity there is nothing to host the dialog, so the method returns
        // without showing anything.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        CommonDialogUtils.showCommonDialog(fragment.getActivity(), "权限提示", "去设置", "取消",
                "在使用前，我们需要您开启相应权限以确保应用正常使用",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(FrameDialog dialog, int which) {
                        // Every button click closes the dialog, and only a click reported with
                        // which == 0 goes on to the app settings page.
                        dialog.dismiss();
                        if (which == 0) {
                            openAppSettings(fragment);
                        }
                    }
                }).show(fragment instanceof BaseUIFragment ? (BaseUIFragment<?>) fragment : null);
    }
}
