/*
 * Lazily creates one shared instance using double-checked locking on a volatile field, and holds
 * an Engine handed in through setEngine.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import android.app.Activity;

import com.chivox.core.Engine;

public class ChiVoxEngineHelper {

    private volatile static ChiVoxEngineHelper instance;
    private Engine engine;

    private ChiVoxEngineHelper(Activity activity) {

    }

    /**
     * The activity is used only on the first call, and the constructor ignores it.
     */
    public static ChiVoxEngineHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ChiVoxEngineHelper.class) {
                if (instance == null) {
                    instance = new ChiVoxEngineHelper(activity);
                }
            }
        }
        return instance;
    }

    public void setEngine(Engine engine) {
        this.engine = engine;
    }

}
