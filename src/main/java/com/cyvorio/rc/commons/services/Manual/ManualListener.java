/*
 * Callback that receives a new manual value together with its current maximum.
 */
package com.cyvorio.rc.commons.services.Manual;

public interface ManualListener {

    void onManualValueChanged(int manualValue, int maxManualValue);

}
