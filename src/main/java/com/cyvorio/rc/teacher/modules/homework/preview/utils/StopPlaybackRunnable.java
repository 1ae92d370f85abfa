/*
 * Runnable that stops the player service held by its manager field, printing any exception.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.utils;

class StopPlaybackRunnable implements Runnable {
    PlayAudioManager manager;

    @Override
    public void run() {
        try {
            manager.playerBus.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
