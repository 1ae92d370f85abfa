package com.cyvorio.rc.commons.services.permission;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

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
}
