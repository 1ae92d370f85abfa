/*
 * Forwards a manual value change to each listener in list order, skipping null entries; the list
 * is read by index at dispatch time.
 */
package com.cyvorio.rc.commons.services.Manual;

import java.util.ArrayList;
import java.util.List;

public class ManualObserver {

    private List<ManualListener> listeners = new ArrayList<>();

    public void dispatchManualValueChanged(int manualValue, int maxManualValue){
        ManualListener listener;
        for(int i=0; i<listeners.size(); i++){
            listener = listeners.get(i);
            if(listener != null){
                listener.onManualValueChanged(manualValue, maxManualValue);
            }
        }
    }

}
