/*
 * Callback contract for handing a finished upload item and a follow-up action to another thread.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics.upload;

import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;

public interface Delivery {
    public void deliver(final DynamicItem item, Result result, Runnable runnable);

    public static interface Result {
        public void onResult(DynamicItem item);
    }
}
