package com.cyvorio.rc.commons.services.permission;

/**
 * description: 权限请求监听器
 *
 *
 */
public interface PermissionRequestListener {


    /**
     * description 弹出权限弹窗
     *
     *
     * @param permission 待申请权限
     */
    void onRationale(String permission);

    /**
     * description 允许权限
     *
     *
     * @param permission 待申请权限
     */
    void onGranted(String permission);

    /**
     * description 拒绝权限
     *
     *
     * @param permission 待申请权限
     */
    void onDenied(String permission);
}
