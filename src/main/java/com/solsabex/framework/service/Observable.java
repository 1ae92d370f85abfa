/*
 * Holds a list of observers and passes each value to every one of them in list order; when there
 * is no list, notifying does nothing.
 */
package com.solsabex.framework.service;

import java.util.List;

public class Observable<T> {

    public interface Observer<T> {
        /** 覆盖 onChanged 或同义的 a 之一 */
        default void onChanged(T t) {
            a(t);
        }

        default void a(T t) {
        }
    }

    private List<Observer<T>> observers;

    public void notifyObservers(T t) {
        if (observers == null) {
            return;
        }
        for (Observer<T> tObserver : observers) {
            tObserver.onChanged(t);
        }
    }
}
