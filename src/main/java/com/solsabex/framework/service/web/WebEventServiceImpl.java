/*
 * Keeps interceptors in registration order and offers each event to them in turn until one returns
 * true.
 */
package com.solsabex.framework.service.web;

import com.solsabex.framework.app.fragment.BaseWebFragment;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebEventServiceImpl implements WebEventService {

    /**
     * Copy-on-write list: dispatch iterates a snapshot, so interceptors added or cleared during
     * dispatch do not disturb the running loop.
     */
    private final List<WebEventInterceptor> interceptors = new CopyOnWriteArrayList<WebEventInterceptor>();

    @Override
    public void addEventInterceptor(WebEventInterceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    @Override
    public boolean dispatchEvent(BaseWebFragment fragment, String method, Hashtable<String, String> params) {
        for (WebEventInterceptor interceptor : interceptors) {
            if (interceptor.interceptEvent(fragment, method, params)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void releaseAll() {
        // After clearing, dispatchEvent returns false for every event until interceptors are added
        // again.
        interceptors.clear();
    }
}
