/*
 * Counts down whole seconds on a java.util.Timer and reports each step to a TimeChangeListener.
 * Call setTotalSeconds and setTimeChangeListener before start. start fires onStart, then onTick
 * once a second, and stop ends the countdown with onFinish. Each tick is handed to
 * UiThreadHandler.post, and remainingSeconds is read and lowered only inside that posted Runnable.
 */
package com.cyvorio.rc.commons.widgets;

import com.solsabex.framework.utils.UiThreadHandler;

import java.util.Timer;
import java.util.TimerTask;

public class AdvanceTimer {
    private int remainingSeconds;
    private Timer timer;
    private TimeChangeListener timeChangeListener;
    private boolean running;

    public AdvanceTimer(){
        timer = new Timer();
    }

    public void setTotalSeconds(int remainingSeconds){
        this.remainingSeconds = remainingSeconds;
    }

    public void setTimeChangeListener(TimeChangeListener timeChangeListener){
        this.timeChangeListener = timeChangeListener;
    }

    public void start(){
        running = true;
        if (timeChangeListener != null){
            timeChangeListener.onStart(remainingSeconds);
        }
        // The first tick fires at once, then one every 1000 ms. With 3 seconds set, onTick
        // receives 3, 2, 1 and 0; the fifth tick finds -1 and calls stop, so onFinish receives -1.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (remainingSeconds >= 0) {
                            if (timeChangeListener != null) {
                                timeChangeListener.onTick(remainingSeconds);
                            }
                            remainingSeconds--;
                        } else {
                            stop();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    public boolean isRunning(){
        return running;
    }

    public void stop(){
        timer.cancel();
        running = false;
        if (timeChangeListener != null){
            timeChangeListener.onFinish(remainingSeconds);
        }
    }

    public void release(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public interface TimeChangeListener {

        void onStart(int totalSeconds);

        void onTick(int remainingSeconds);

        void onFinish(int remainingSeconds);
    }
}
