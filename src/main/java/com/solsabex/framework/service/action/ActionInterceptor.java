package com.solsabex.framework.service.action;

import android.os.Bundle;

/**
 * Action 拦截器，返回 true 时后面的拦截器不再收到
 */
public interface ActionInterceptor {
    boolean onAction(String action, Bundle extra);
}
