/*
 * Declares only a setter for the player bus, beside the inherited releaseAll.
 */
package com.solsabex.framework.service.bus;

import com.solsabex.framework.service.BaseService;
import com.solsabex.framework.service.audio.PlayerBusService;

/**
 * 消息总线，持有播放器总线
 */
public interface BusService extends BaseService {
    void setPlayerBus(PlayerBusService playerBus);
}
