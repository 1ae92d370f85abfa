/*
 * reload fetches an OnlineConfigInfo on a background thread from the URL CommonOnlineServices
 * supplies, then hands it to the UI thread. The UI thread stores it, calls the subclass hook
 * onConfigLoaded and notifies listeners through the single observer. getConfigInfo and hasSettings
 * read the stored instance, so both reflect the latest successful reload.
 */
package com.cyvorio.rc.commons.services.config;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

public abstract class OnlineConfigServiceImpl implements OnlineConfigService {

    private OnlineConfigServiceObserver observer = new OnlineConfigServiceObserver();

    @Override
    public OnlineConfigServiceObserver getObserver() {
        return observer;
    }

    /**
     * 获取在线参数
     */
    @Override
    public OnlineConfigInfo getConfigInfo() {
        // Null until reload has loaded the config once.
        return configInfo;
    }

    private OnlineConfigInfo configInfo;

    @Override
    public boolean hasSettings() {
        return configInfo != null && configInfo.getSettings() != null && !configInfo.getSettings().isEmpty();
    }

    /**
     * 在线参数加载完成后调用（UI 线程）
     */
    public abstract void onConfigLoaded();

    /**
     * 后台重新拉取在线参数，成功后在 UI 线程保存并通知监听：首次为 LOADED，之后为 UPDATED
     */
    @Override
    public void reload() {
        new Thread() {
            @Override
            public void run() {
                final OnlineConfigInfo info = new DataAcquirer<OnlineConfigInfo>().get(
                        CommonOnlineServices.getOnlineConfigUrl(), new OnlineConfigInfo());
                // A failed or unavailable fetch returns silently: nothing is posted, the stored
                // config is kept and listeners hear nothing.
                if (info == null || !info.isAvailable()) {
                    return;
                }
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The mode must be chosen before the assignment below, or a first load
                        // would already see a non-null configInfo and report UPDATED. The
                        // assignment in turn precedes onConfigLoaded and the listeners, so
                        // getConfigInfo returns the new info inside them.
                        ConfigChangesObserver.Mode mode = configInfo == null
                                ? ConfigChangesObserver.Mode.LOADED : ConfigChangesObserver.Mode.UPDATED;
                        configInfo = info;
                        onConfigLoaded();
                        observer.notifyConfigChanged(mode, info);
                    }
                });
            }
        }.start();
    }


}
