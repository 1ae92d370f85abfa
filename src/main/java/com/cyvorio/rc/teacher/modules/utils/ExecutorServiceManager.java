/*
 * Keeps one lazily created, app-wide thread pool behind a double-checked singleton, and lets
 * callers submit tasks to it or shut it down.
 */
package com.cyvorio.rc.teacher.modules.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理
 */
public class ExecutorServiceManager {
    private static volatile ExecutorServiceManager instance;
    private ExecutorService executorService;

    private ExecutorServiceManager() {
        // With 10 core threads, a queue of 100 and a maximum of 50 threads, tasks beyond 10 queue
        // first, and new threads start only once 100 are waiting. With 150 tasks in flight, the
        // next one is rejected under the default policy.
        executorService = new ThreadPoolExecutor(10, 50, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<>(100));
    }

    public static ExecutorServiceManager getInstance() {
        if (instance == null) {
            synchronized (ExecutorServiceManager.class) {
                if (instance == null) {
                    instance = new ExecutorServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 提交runnable 到线程池
     */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            executorService.execute(runnable);
        }
    }

    /**
     * 关闭线程池
     */
    public void shutdown() {
        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
