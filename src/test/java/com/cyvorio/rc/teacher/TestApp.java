package com.cyvorio.rc.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.MediaService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

/**
 * Robolectric starts this instead of App (its "Test" + application name rule): Robolectric binds
 * services with no binder unless told, so the player's MediaService is handed over as Android would.
 * The tests of a class share one JVM: nineoldandroids keeps its running animators in statics, which Robolectric
 * does not reset, and the clock starts anew in each test, so an earlier test's animators are dropped as a new
 * process would have none.
 * Frames come only as a test advances the clock (Touch.waitFor): Robolectric's unpaused Choreographer moves the clock on
 * by a frame at every vsync, so an endless animation (the listening home's floating head, the player's turning cover)
 * made each frame due at once: an idle never ended, and a played audio ran on faster than the test's own waits.
 * Robolectric destroys no activity at a test's end, so its pages stay added: a page's load still running in the
 * background handed its answer to the main looper after the test, and the next test ran it while it set up (a dubbing
 * page's onGet with no application). The loads end with the test, before Robolectric clears the looper.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        ValueAnimator.clearAllAnimations();
        ShadowChoreographer.setPaused(true);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MediaService.class),
                Robolectric.setupService(MediaService.class).onBind(null));
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        ThreadPoolExecutor loads = (ThreadPoolExecutor) new BaseUIFragment<>().getExecutor();
        for (long end = System.currentTimeMillis() + Touch.LIMIT; loads.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(20_000_000);
        }
        super.onTerminate();
    }
}
