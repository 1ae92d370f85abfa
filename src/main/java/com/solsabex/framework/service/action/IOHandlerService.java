/*
 * Declares posting runnables now or after a millisecond delay, plus releaseAll.
 */
package com.solsabex.framework.service.action;

/**
 * 单线程顺序执行的 IO 任务
 */
public interface IOHandlerService {

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);

    void releaseAll();
}
