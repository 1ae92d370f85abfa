/*
 * Holds a lazily created list of card listeners, ignores a registration already present by equals,
 * and notifies listeners in registration order on the calling thread, skipping null entries.
 */
package com.cyvorio.rc.commons.services.card;

import java.util.ArrayList;
import java.util.List;

public class CardServiceObserver {

    private List<CardInfoUpdateListener> listeners;

    public void addListener(CardInfoUpdateListener listener){
        if(listeners == null){
            listeners = new ArrayList<CardInfoUpdateListener>();
        }
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    public void removeListener(CardInfoUpdateListener listener){
        // Removing before any add is a no-op, because the list does not exist yet.
        if(listeners != null){
            listeners.remove(listener);
        }
    }

    public void notifyCardInfoUpdated() {
        if(listeners != null && listeners.size() > 0){
            for(int i=0; i<listeners.size(); i++){
                CardInfoUpdateListener listener = listeners.get(i);
                if(listener != null){
                    listener.onCardInfoUpdated();
                }
            }
        }
    }

}
