package com.cyvorio.rc.commons.services.config;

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
        // Null until configInfo is assigned; no assignment appears in this class.
        return configInfo;
    }

    private OnlineConfigInfo configInfo;

    @Override
    public boolean hasSettings() {
        // True only when at least one setting exists; the h5Url entry parse always adds is enough.
        return configInfo != null && configInfo.getSettings() != null && !configInfo.getSettings().isEmpty();
    }


}
