/*
 * Declares an app integrity check and a lookup of the distribution channel.
 */
package com.cyvorio.rc.commons.services;

import android.content.Context;

import com.solsabex.framework.service.BaseService;

public interface SecurityService extends BaseService {
    public boolean isValid();

    public String getChannel(Context context);
}
