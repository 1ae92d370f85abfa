/*
 * Contract for loading remote config in the background and exposing its observer, its notice info
 * and dialog-event reporting.
 */
package com.cyvorio.rc.teacher.modules.services.config;

import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeInfo;

public interface OnlineConfigService {

    public OnlineConfigServiceObserver getObserver();

    public void loadConfig2();

    public void postStatistics(String sid);

    public OnlineNoticeInfo getNoticeInfo();
}
