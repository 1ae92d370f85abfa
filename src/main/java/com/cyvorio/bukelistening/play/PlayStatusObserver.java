/*
 * Fans high-level playback events out to registered listeners: PlayManager calls one dispatch
 * method per event and each listener gets the matching callback, in registration order, on the
 * dispatching thread. A listener added twice is called once per registration.
 */
package com.cyvorio.bukelistening.play;

import java.util.ArrayList;
import java.util.List;

public class PlayStatusObserver {

    public interface OnPlayStatusListener{
        public void onPause();
        public void onPrepared();
        public void onPlay();
        public void onStop();
        public void onError();
        public void onComplete();
    }

    /**
     * A plain ArrayList with no locking, so adding or removing a listener from inside a callback
     * during dispatch makes the iteration throw ConcurrentModificationException.
     */
    private List<OnPlayStatusListener> listeners = new ArrayList<OnPlayStatusListener>();

    public void addListener(OnPlayStatusListener listener){
        if(listeners != null){
            this.listeners.add(listener);
        }
    }

    /**
     * Removes only the first occurrence; a listener that was never added is ignored.
     */
    public void removeListener(OnPlayStatusListener listener){
        if(listeners != null && listeners.contains(listener)){
            this.listeners.remove(listener);
        }
    }

    public void dispatchPause(){
        for(OnPlayStatusListener listener : listeners){
            listener.onPause();
        }
    }

    public void dispatchPrepared(){
        for(OnPlayStatusListener listener : listeners){
            listener.onPrepared();
        }
    }

    public void dispatchPlay(){
        for(OnPlayStatusListener listener : listeners){
            listener.onPlay();
        }
    }

    public void dispatchStop(){
        for(OnPlayStatusListener listener : listeners){
            listener.onStop();
        }
    }

    public void dispatchError(){
        for(OnPlayStatusListener listener : listeners){
            listener.onError();
        }
    }

    public void dispatchComplete(){
        for(OnPlayStatusListener listener : listeners){
            listener.onComplete();
        }
    }
}
