/*
 * Delivery that runs the result callback, then the extra runnable, on whatever thread the given
 * Handler belongs to. UploadQueue builds it with the main-looper Handler, so toasts raised by the
 * dispatcher thread show on the UI thread.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics.upload;

import android.os.Handler;

import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;

import java.util.concurrent.Executor;

public class ExecutorDelivery implements Delivery {
    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        // The Executor only posts to the Handler, so execution order follows that Handler's
        // message queue.
        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void deliver(final DynamicItem item, Delivery.Result result, Runnable runnable) {
        executor.execute(new DeliveryRunnable(item, result, runnable));
    }

    private class DeliveryRunnable implements Runnable {
        private final DynamicItem item;
        private final Delivery.Result result;
        private final Runnable callback;

        DeliveryRunnable(DynamicItem item, Delivery.Result result, Runnable callback) {
            this.item = item;
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (result != null)
                result.onResult(item);
            if (callback != null)
                callback.run();
        }
    }
}
