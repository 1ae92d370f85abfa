/*
 * Checks that OnlineConfigServiceObserver hands a reset notification to a registered listener's
 * reset callback. A dynamic proxy implements the listener interface and records every method
 * invoked on it, so the final string proves one call, to onConfigReset, and no other listener
 * method.
 */
package com.cyvorio.rc.teacher.modules.services.config;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 配置重置的通知交给监听者的重置回调
 */
public class OnlineConfigServiceObserverTest {

    @Test
    public void configResetReachesTheResetCallback() {
        List<String> calls = new ArrayList<>();
        OnlineConfigServiceObserver observer = new OnlineConfigServiceObserver();
        observer.addListener((OnlineConfigChangeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{OnlineConfigChangeListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Returning null is fine for void callbacks.
                    return null;
                }));
        observer.notifyConfigReset();
        assertEquals("[onConfigReset]", calls.toString());
    }
}
