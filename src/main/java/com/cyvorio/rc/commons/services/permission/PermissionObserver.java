/*
 * Holds permission listeners and sends rationale, granted and denied events to them in insertion
 * order. A listener may remove itself during its own callback without causing the next listener to
 * be skipped.
 */
package com.cyvorio.rc.commons.services.permission;

import java.util.ArrayList;

/**
 * description: 权限事件
 *
 *
 */
public class PermissionObserver {

    /**
     * Holds one entry per listener, because addListener checks contains (equals) before adding.
     */
    private ArrayList<PermissionRequestListener> listeners = new ArrayList<>();

    /**
     * description: 添加权限监听器
     *
     *
     * @param permissionRequestListener
     */
    public void addListener(PermissionRequestListener permissionRequestListener) {
        if (!listeners.contains(permissionRequestListener)) {
            listeners.add(permissionRequestListener);
        }
    }

    /**
     * description: 移除权限监听器
     *
     *
     * @param permissionRequestListener
     */
    public void removeListener(PermissionRequestListener permissionRequestListener) {
        listeners.remove(permissionRequestListener);
    }

    /**
     * description: 通知权限监听器弹出权限弹窗
     *
     *
     * @param permission 待申请权限
     */
    public void notifyRationale(String permission) {
        for (int i = 0; i < listeners.size(); i++) {
            PermissionRequestListener listener = listeners.get(i);
            listener.onRationale(permission);
            // Stops the next listener from being skipped when the current one removes itself. With
            // [A, B], A removes itself at i = 0 and the list becomes [B]; get(0) is B, not A, so i
            // drops to -1 and the loop's increment lands on B.
            if (i < listeners.size() && listeners.get(i) != listener) i--;
        }
    }

    /**
     * description: 通知权限监听器 权限允许
     *
     *
     * @param permission 待申请权限
     */
    public void notifyGranted(String permission) {
        for (int i = 0; i < listeners.size(); i++) {
            PermissionRequestListener listener = listeners.get(i);
            listener.onGranted(permission);
            if (i < listeners.size() && listeners.get(i) != listener) i--;
        }
    }

    /**
     * description: 通知权限监听器 权限禁止
     *
     *
     * @param permission 待申请权限
     */
    public void notifyDenied(String permission) {
        for (int i = 0; i < listeners.size(); i++) {
            PermissionRequestListener listener = listeners.get(i);
            listener.onDenied(permission);
            if (i < listeners.size() && listeners.get(i) != listener) i--;
        }
    }
}
