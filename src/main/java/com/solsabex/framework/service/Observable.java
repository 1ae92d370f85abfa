package com.solsabex.framework.service;

import java.util.List;

public class Observable<T> {

    public interface Observer<T> {
        void onChanged(T t);
    }

    private List<Observer<T>> observers;

    /**
     * Calls observers in list order on the calling thread; nothing happens without a list.
     */
    public void notifyObservers(T t) {
        if (observers == null) {
            return;
        }
        for (Observer<T> tObserver : observers) {
            tObserver.onChanged(t);
        }
    }

    public void notifyChanged(T t) {
        notifyObservers(t);
    }
}
