/*
 * Service contract for reading, setting and server-syncing a manual value that is bounded by a
 * maximum.
 */
package com.cyvorio.rc.commons.services.Manual;

import com.solsabex.framework.service.BaseService;

public interface ManualService extends BaseService {

    void syncManual();

    void setManualValue(int value);

    int getManualValue();

    int getMaxManualValue();

}
