/*
 * Application subclass that records itself as the global context in onCreate and lazily builds a
 * service manager on first use. getSystemService asks that manager for a named service first and
 * falls back to the platform lookup, so framework services and system services share one lookup by
 * name.
 */
package com.solsabex.framework.utils;

import android.app.Application;
import android.content.Context;

import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.service.BaseServiceManager;
import com.solsabex.framework.service.IServiceManager;

/**
 * 应用基类: 持有全局Context与服务管理器, getSystemService先按名称查找服务
 */
public class BaseApp extends Application {
    private static BaseApp sApp;

    private IServiceManager mServiceManager;
    private boolean mCreatingServices;

    @Override
    public void onCreate() {
        // sApp is set, and the cache directory handed to FrameworkConfig, before super.onCreate,
        // so code running during startup can already reach the context.
        sApp = this;
        FrameworkConfig.getInstance().setCacheDir(getCacheDir());
        super.onCreate();
    }

    public static BaseApp getApp() {
        return sApp;
    }

    public static Context getAppContext() {
        return sApp;
    }

    /**
     * 创建服务管理器, 应用可覆盖以注册自己的服务
     */
    protected IServiceManager createServiceManager() {
        BaseServiceManager serviceManager = new BaseServiceManager();
        serviceManager.registerServices();
        return serviceManager;
    }

    /**
     * 服务管理器在onCreate之后首次使用时创建; 创建过程中为null
     */
    public synchronized IServiceManager getServiceManager() {
        // sApp == this limits creation to after onCreate; mCreatingServices stops re-entry,
        // because the lock is reentrant and createServiceManager may call getSystemService on this
        // thread, which then gets null and falls back to the platform.
        if (mServiceManager == null && sApp == this && !mCreatingServices) {
            mCreatingServices = true;
            try {
                mServiceManager = createServiceManager();
            } finally {
                // Reset in finally, so a failed creation leaves the manager null and the next call
                // tries again.
                mCreatingServices = false;
            }
        }
        return mServiceManager;
    }

    @Override
    public Object getSystemService(String name) {
        IServiceManager serviceManager = getServiceManager();
        Object service = serviceManager == null ? null : serviceManager.getService(name);
        if (service != null) {
            return service;
        }
        return super.getSystemService(name);
    }

    /**
     * 当前登录用户, 由应用提供(未登录时为null)
     */
    protected BasicUserInfo getCurrentUserInfo() {
        return null;
    }

    public static BasicUserInfo getUserInfo() {
        return sApp == null ? null : sApp.getCurrentUserInfo();
    }
}
