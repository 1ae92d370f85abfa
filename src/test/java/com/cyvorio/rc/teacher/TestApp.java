package com.cyvorio.rc.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.audio.MediaService;

import org.robolectric.Robolectric;

/**
 * Robolectric starts this instead of App (its "Test" + application name rule): Robolectric binds
 * services with no binder unless told, so the player's MediaService is handed over as Android would.
 * The tests of a class share one JVM: nineoldandroids keeps its running animators in statics, which Robolectric
 * does not reset, and the clock starts anew in each test, so an earlier test's animators are dropped as a new
 * process would have none.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        ValueAnimator.clearAllAnimations();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MediaService.class),
                Robolectric.setupService(MediaService.class).onBind(null));
        super.onCreate();
    }
}
