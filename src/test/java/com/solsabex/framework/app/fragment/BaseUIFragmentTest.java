/*
 * Tests the framework's screen base class on a NavigateActivity. It covers showing a screen on the
 * stack, running onProcess off the main thread, bringing results back to the UI and finishing, as
 * well as annotation-driven field injection, friend notifications and the failure path.
 * FeedbackScreen reuses the real feedback page but answers onProcess with a local success object
 * and records the calling thread. BoundScreen inflates the same layout, declares annotated fields
 * and its friend ids, and sets a flag in onFail. Tests idle the looper for UI work and poll with
 * waitFor for background results.
 */
package com.solsabex.framework.app.fragment;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.profile.SuggestionFragment;
import com.cyvorio.rc.teacher.modules.profile.SuggestionSuccessFragment;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.service.navigate.NavigateService;

import org.json.JSONObject;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 页面在NavigateActivity的栈上显示、后台加载数据、结果回到UI线程、关闭; 以及页面所依赖的注入与友元通知
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUIFragmentTest {

    /** 反馈页, 只把服务端的应答换成本地的成功应答 */
    public static class FeedbackScreen extends SuggestionFragment {
        /**
         * volatile because it is written on the background thread and read later by the test
         * thread.
         */
        volatile Thread processThread;

        @Override
        public BaseObject onProcess(int action, int type, Object... params) {
            processThread = Thread.currentThread();
            BaseObject result = new BaseObject();
            try {
                // A response with code "0" is what lets the submit go on to the success page in
                // the first test.
                result.parse(new JSONObject("{\"code\":\"0\"}"));
            } catch (Exception e) {
                // parse declares a checked exception; rethrowing it unchecked makes bad JSON fail
                // the test instead of being lost.
                throw new RuntimeException(e);
            }
            return result;
        }
    }

    /**
     * getFriendIds returns this same name, so the notifyFriendsDataChange call in the test reaches
     * this very screen.
     */
    @Scene("BoundScreen")
    public static class BoundScreen extends BaseUIFragment<BaseUIFragmentHelper> {
        /**
         * The test compares the injected fields with findViewById on the inflated view; one is
         * bound by numeric id, the other by id name.
         */
        @AttachViewId(R.id.suggestion_submit_btn)
        private View submit;
        @AttachViewStrId("suggestion_text")
        private EditText input;
        /**
         * The test expects the activity itself to be injected for this service name.
         */
        @SystemService("navigate_svs")
        private NavigateService navigateService;
        Intent friendData;
        boolean failed;

        @Override
        public View onCreateViewImpl(Bundle savedInstanceState) {
            return View.inflate(getActivity(), R.layout.fragment_suggestion, null);
        }

        @Override
        public String[] getFriendIds(Bundle args) {
            return new String[]{"BoundScreen"};
        }

        @Override
        public void onFriendsDataChange(Intent intent) {
            friendData = intent;
        }

        @Override
        public BaseObject onProcess(int action, int type, Object... params) {
            // An empty BaseObject, unlike FeedbackScreen's parsed one, leads to onFail, which the
            // failure test relies on.
            return new BaseObject();
        }

        @Override
        public void onFail(int action, int type, BaseObject result) {
            // super is called first so the base class's own failure handling still runs before the
            // flag is set.
            super.onFail(action, type, result);
            failed = true;
        }
    }

    private NavigateActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
    }

    private void idle() {
        // 300 ms of fake time lets posted UI work run; results from background threads need
        // waitFor instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Adapts assertion blocks to Touch.waitFor: an AssertionError means not yet, and the wait
     * retries until the block runs without one.
     */
    private void waitFor(Runnable check) throws InterruptedException {
        Touch.waitFor(() -> {
            try {
                check.run();
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
    }

    @Test
    public void screenIsShownLoadsInBackgroundAndFinishes() throws Exception {
        final FeedbackScreen screen = BaseUIFragment.newFragment(activity, FeedbackScreen.class);
        activity.addSubFragment(screen);
        idle();
        assertSame(screen, activity.getTopFragment());
        assertTrue(screen.isInited());
        assertEquals("反馈", screen.getTitleBar().getTitleText().getText().toString());

        Touch.type(((EditText) screen.getView().findViewById(R.id.suggestion_text)), "hello");
        Touch.tap(screen.getView().findViewById(R.id.suggestion_submit_btn));
        waitFor(new Runnable() {
            @Override
            public void run() {
                assertTrue(activity.getTopFragment() instanceof SuggestionSuccessFragment);
                // 反馈页退出的动画走完, 才从页面栈移除
                assertFalse(activity.getSubFragments().contains(screen));
            }
        });
        // onProcess must have run, and on a thread other than the main looper's.
        assertNotNull(screen.processThread);
        assertNotSame(Looper.getMainLooper().getThread(), screen.processThread);
        // The screen is finished, off the activity's stack and detached, not just covered by the
        // success page.
        assertTrue(screen.isFinished());
        assertFalse(activity.getSubFragments().contains(screen));
        assertFalse(screen.isAdded());
    }

    @Test
    public void viewsAndServicesAreInjectedAndFriendsNotified() {
        BoundScreen screen = BaseUIFragment.newFragment(activity, BoundScreen.class);
        activity.addSubFragment(screen);
        idle();
        assertSame(screen.getView().findViewById(R.id.suggestion_submit_btn), screen.submit);
        assertSame(screen.getView().findViewById(R.id.suggestion_text), screen.input);
        // Looking up the service by this name gives back the activity here.
        assertSame(activity, screen.navigateService);

        Bundle args = new Bundle();
        args.putString("friend_action", "refresh");
        // The bundle's entries arrive as extras of the intent delivered to onFriendsDataChange
        // once the looper is idled.
        screen.notifyFriendsDataChange(args);
        idle();
        assertEquals("refresh", screen.friendData.getStringExtra("friend_action"));
    }

    @Test
    public void failedPageLoadShowsErrorInsteadOfLoading() throws Exception {
        final BoundScreen screen = BaseUIFragment.newFragment(activity, BoundScreen.class);
        activity.addSubFragment(screen);
        idle();
        screen.loadDefaultData(1);
        // The loading view shows at once, before the background call has returned.
        assertEquals(View.VISIBLE, screen.getLoadingView().getVisibility());
        waitFor(new Runnable() {
            @Override
            public void run() {
                assertTrue(screen.failed);
            }
        });
        // Idles once more after the flag is set, then checks that loading is hidden and the empty
        // view is shown instead.
        idle();
        assertEquals(View.GONE, screen.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, screen.getEmptyView().getVisibility());
    }
}
