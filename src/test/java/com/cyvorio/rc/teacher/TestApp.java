package com.cyvorio.rc.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.solsabex.framework.audio.MediaService;

import org.robolectric.Robolectric;

/**
 * Robolectric starts this instead of App (its "Test" + application name rule): Robolectric binds
 * services with no binder unless told, so the player's MediaService is handed over as Android would.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MediaService.class),
                Robolectric.setupService(MediaService.class).onBind(null));
        super.onCreate();
    }
}
