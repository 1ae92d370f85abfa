/*
 * Owns the blocking queue of items waiting for upload and the single UploadDispatcher thread that
 * drains it. start replaces any running dispatcher; add and addAll feed the queue from any thread.
 * Failed items collect in pendingItems, which the dispatcher receives as its failed list.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 动态上传队列
 */
public class UploadQueue {
    /**
     * 执行动态发布类
     */
    private UploadDispatcher dispatcher;
    /**
     * 动态队列
     */
    private final LinkedBlockingQueue<DynamicItem> queue = new
            LinkedBlockingQueue<DynamicItem>();

    /**
     * Passed to the dispatcher, which appends items whose upload or publish failed.
     */
    private final List<DynamicItem> pendingItems = new ArrayList<DynamicItem>();

    private final Delivery delivery;

    public UploadQueue(Delivery delivery) {
        this.delivery = delivery;
    }

    /**
     * The default delivery posts onto the main looper, so dispatcher callbacks run on the UI
     * thread.
     */
    public UploadQueue() {
        this(new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    public void start(Context context) {
        // Stopping first keeps at most one dispatcher started from this queue; the old thread
        // exits after its interrupt.
        stop();
        dispatcher = new UploadDispatcher(context, queue, pendingItems, delivery);
        dispatcher.start();
    }

    public void stop() {
        if (dispatcher != null) {
            dispatcher.shutdown();
        }
    }

    public void add(DynamicItem item) {
        // LinkedBlockingQueue is already thread-safe; the extra lock on the queue only serializes
        // add with addAll.
        synchronized (queue) {
            queue.add(item);
        }
    }

    public void addAll(Collection<? extends DynamicItem> items) {
        synchronized (queue) {
            queue.addAll(items);
        }
    }
}
