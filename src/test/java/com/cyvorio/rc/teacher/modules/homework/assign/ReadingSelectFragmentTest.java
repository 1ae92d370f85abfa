/*
 * Walks the picture-book flow. The reading list is opened with subject_type "1" and the row of one
 * book is tapped; once the reader page has its pager adapter, the test checks the unpacked book on
 * disk and that the page counter follows the narration. Every MediaPlayer reports 3000 ms, and the
 * active network is a connected Wi-Fi one; both are set before the activity starts. The local
 * waitFor sleeps in real time while background work downloads and unpacks the book, and advances
 * the main looper 100 ms per turn so playback progress moves.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * 精选阅读: 选短文页点一本绘本, 下载书籍包(校验后解压), 播放朗读, 随句子翻页
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingSelectFragmentTest {

    @Test
    public void aPictureBookIsDownloadedAndItsPagesFollowTheNarration() throws Exception {
        // 宿主的MediaPlayer: 朗读3秒; Wi-Fi下不先询问就下载
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity activity = Teacher.start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected TYPE_WIFI network, so the download starts without asking first.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        BaseUIFragment<?> select = BaseUIFragment.newFragment(activity, SelectHomeworkReadingFragment.class);
        Bundle args = new Bundle();
        args.putString("subject_type", "1");
        select.setArguments(args);
        from.showFragment(select);
        waitFor(() -> text(activity, "《小猫钓鱼》") != null);
        View row = text(activity, "《小猫钓鱼》");
        Touch.screenshot(activity, "reading_list");
        // Climbs from the title text to the row container with id ll_contentPanel, the view that
        // takes the tap. If no ancestor has that id, casting a parent that is not a View fails.
        while (row.getId() != R.id.ll_contentPanel) {
            row = (View) row.getParent();
        }
        Touch.tap(row);

        waitFor(() -> activity.getTopFragment() instanceof ReadingSelectFragment
                && activity.getTopFragment().getView() != null
                && ((ViewPager) activity.getTopFragment().getView().findViewById(R.id.cartoon_reader_pager)).getAdapter() != null);
        View page = activity.getTopFragment().getView();
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books");
        // The first subdirectory under files/books must hold kitten.txt; with no subdirectory,
        // indexing 0 throws.
        assertTrue(new File(book.listFiles(File::isDirectory)[0], "kitten.txt").isFile());
        TextView progress = page.findViewById(R.id.cartoon_reader_progress);
        assertEquals("1", progress.getText().toString());

        // 朗读到第二句(1.5秒起), 翻到第二页
        waitFor(() -> "2".equals(progress.getText().toString()));
        // The pager counts from zero, so item 1 is the second page, shown as "2".
        assertEquals(1, ((ViewPager) page.findViewById(R.id.cartoon_reader_pager)).getCurrentItem());
        assertEquals("/2", ((TextView) page.findViewById(R.id.cartoon_reader_max)).getText().toString());
        Touch.screenshot(activity, "reading_book");
    }

    /**
     * Returns the first view under the top fragment whose text contains the given text. Returns
     * null while the top fragment has no view or nothing matches.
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
        // Touch.LIMIT bounds the wait in wall-clock milliseconds. Each turn sleeps 50 ms and moves
        // looper time 100 ms, so reaching the second sentence at 1.5 s takes about 15 turns.
        long end = System.currentTimeMillis() + Touch.LIMIT;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more so that a timeout fails with an assertion instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }
}
