/*
 * Same setup as the picture-book flow, then taps the seek bar inside the first sentence. The tap
 * must seek without turning the page, and the narration must still turn to the second page by
 * itself afterwards. The row is reached by climbing from its title to ll_contentPanel. text() and
 * waitFor match the helpers of ReadingSelectFragmentTest, with waitFor advancing the main looper
 * 100 ms per turn.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * 精选阅读的进度条: 在正显示的这页的句子里点进度条, 朗读回到这句开头, 翻页仍随句子走
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingSelectSeekBarTest {

    @Test
    public void aTapOnTheSeekBarWithinTheShownPageKeepsThePagesFollowing() throws Exception {
        // 朗读3秒, 第二句1.5秒起; Wi-Fi下不先询问就下载
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity activity = Teacher.start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The selection page takes subject_type "1" in its arguments before it is shown.
        BaseUIFragment<?> select = BaseUIFragment.newFragment(activity, SelectHomeworkReadingFragment.class);
        Bundle args = new Bundle();
        args.putString("subject_type", "1");
        select.setArguments(args);
        ((BaseUIFragment<?>) activity.getTopFragment()).showFragment(select);
        waitFor(() -> text(activity, "《小猫钓鱼》") != null);
        View row = text(activity, "《小猫钓鱼》");
        while (row.getId() != R.id.ll_contentPanel) {
            row = (View) row.getParent();
        }
        Touch.tap(row);
        waitFor(() -> activity.getTopFragment() instanceof ReadingSelectFragment
                && activity.getTopFragment().getView() != null
                && ((ViewPager) activity.getTopFragment().getView().findViewById(R.id.cartoon_reader_pager)).getAdapter() != null);
        View page = activity.getTopFragment().getView();
        TextView progress = page.findViewById(R.id.cartoon_reader_progress);
        assertEquals("1", progress.getText().toString());

        // 在第一句里点进度条 (第一页不变), 至多再过4秒, 到第二句翻到第二页
        Touch.tapAt(page.findViewById(R.id.cartoon_reader_seekbar), 0.1f, 0.5f);
        assertEquals("1", progress.getText().toString());
        // At most 40 turns of 100 ms looper time, 4 seconds in all: enough to play from the seek
        // point past 1.5 s, even if the seek moved playback back to the start of the sentence.
        for (int i = 0; i < 40 && !"2".equals(progress.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails if the page never turned within those 40 turns.
        assertEquals("2", progress.getText().toString());
    }

    /**
     * The first view under the top fragment that contains the text, or null while the fragment has
     * no view yet.
     */
    private static View text(MainActivity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        View root = activity.getTopFragment().getView();
        if (root != null) {
            root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return views.isEmpty() ? null : views.get(0);
    }

    /** 主线程按时钟前进(播放进度随之走), 等后台的下载与解压 */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls until done or until Touch.LIMIT ms of wall time have passed. Each turn sleeps 50
        // ms and advances the main looper 100 ms, so both background work and playback move.
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }
}
