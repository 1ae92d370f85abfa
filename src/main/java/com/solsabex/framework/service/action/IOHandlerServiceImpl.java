/*
 * Gives each instance its own named background HandlerThread. post and postDelayed queue Runnables
 * that run one at a time, in order, on that thread until releaseAll quits its looper.
 */
package com.solsabex.framework.service.action;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class IOHandlerServiceImpl implements IOHandlerService {

    private Handler handler;

    public IOHandlerServiceImpl(String name) {
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that has not been started.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onMessage(msg);
            }
        };
    }

    private void onMessage(Message msg) {
    }

    @Override
    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    @Override
    public void releaseAll() {
        if (handler != null) {
            // Quitting stops the looper, so the thread handles no further queued work after this.
            handler.getLooper().quit();
        }
    }
}
