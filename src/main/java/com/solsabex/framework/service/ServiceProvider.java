/*
 * Process-wide holder for one IServiceManager: getInstance lazily creates the single
 * ServiceProvider under a class lock, and the manager stays null until setServiceManager is
 * called.
 */
package com.solsabex.framework.service;

/**
 * 持有应用的服务管理器，供模块注册服务
 */
public class ServiceProvider {

    private static ServiceProvider instance;

    private IServiceManager serviceManager;

    public static synchronized ServiceProvider getInstance() {
        if (instance == null) {
            instance = new ServiceProvider();
        }
        return instance;
    }

    public IServiceManager getServiceManager() {
        return serviceManager;
    }

    public void setServiceManager(IServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }
}
