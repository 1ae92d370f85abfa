/*
 * Test helper for opening a framework screen on a NavigateActivity and checking that its views
 * exist. open binds the media service, builds the activity, creates the screen through
 * newFragment, sets its arguments and pushes it. It then advances the clock frame by frame until
 * the screen's view exists. assertFound checks a list of view ids under a root.
 */
package com.solsabex.framework.app.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.audio.MediaService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * 测试用: 在NavigateActivity上打开页面, 并查页面找的控件都在
 */
public final class Screens {

    private Screens() {
    }

    /** 框架的播放总线绑定MediaService, 由宿主交出它的binder */
    public static void bindMediaService() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers bindService for this component with the binder of a locally set up
        // MediaService instead of starting a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class),
                Robolectric.setupService(MediaService.class).onBind(null));
    }

    public static <T extends BaseSubFragment> T open(Class<T> screenClass, Bundle args) {
        bindMediaService();
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        T screen = BaseSubFragment.newFragment(activity, screenClass);
        screen.setArguments(args);
        activity.addSubFragment(screen);
        // 页面在下一帧才建立它的视图: 帧随时钟推进到来
        for (int frame = 0; frame < 50 && screen.getView() == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return screen;
    }

    public static void assertFound(View root, int... ids) {
        for (int id : ids) {
            // The id in hex is the failure message, naming which view was not found.
            assertNotNull(Integer.toHexString(id), root.findViewById(id));
        }
    }
}
