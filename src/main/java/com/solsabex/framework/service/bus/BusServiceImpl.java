/*
 * Holds the player bus given through setPlayerBus and releases it when this service is released.
 */
package com.solsabex.framework.service.bus;

import android.content.Context;

import com.solsabex.framework.service.audio.PlayerBusService;

public class BusServiceImpl implements BusService {

    /**
     * Null until setPlayerBus is called; releaseAll skips it while null.
     */
    private PlayerBusService playerBus;

    public BusServiceImpl(Context context) {
    }

    @Override
    public void setPlayerBus(PlayerBusService playerBus) {
        this.playerBus = playerBus;
    }

    /** 释放时一并停止播放器总线 */
    @Override
    public void releaseAll() {
        if (playerBus != null) {
            playerBus.releaseAll();
        }
    }
}
