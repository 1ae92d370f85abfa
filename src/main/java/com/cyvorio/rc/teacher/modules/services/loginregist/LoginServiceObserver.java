/*
 * Keeps the login and logout listeners and calls them in the order they were added, on whatever
 * thread raises the event.
 */
package com.cyvorio.rc.teacher.modules.services.loginregist;

import com.cyvorio.rc.teacher.modules.database.bean.UserItem;

import java.util.ArrayList;
import java.util.List;

public class LoginServiceObserver {

    private List<UserStateChangeListener> listeners = new ArrayList<UserStateChangeListener>();

    public void addListener(UserStateChangeListener l) {
        // Skips a listener that is already present (compared by equals), so adding it twice does
        // not double its callbacks.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(UserStateChangeListener l) {
        listeners.remove(l);
    }

    public void notifyUserLogout(UserItem user) {
        for (int i = 0; i < listeners.size(); i++) {
            UserStateChangeListener l = null;
            // A failed get is swallowed and that slot is skipped, so one bad index does not stop
            // the loop.
            try {
                l = listeners.get(i);
            } catch (Exception e) {
            }
            if (null != l) {
                l.onUserLogout(user);
            }
        }
    }

    public void notifyUserLogin(UserItem user) {
        for (int i = 0; i < listeners.size(); i++) {
            UserStateChangeListener l = listeners.get(i);
            if (null != l) {
                l.onUserLogin(user);
            }
        }
    }
}
