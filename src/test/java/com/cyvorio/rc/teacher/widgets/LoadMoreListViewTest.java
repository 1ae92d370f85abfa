/*
 * Checks that the list asks for the next page only when scrolling stops with the last data row
 * visible. setUp fills the list with 50 rows, counts listener calls in requests and lays the list
 * out. The test then reports an idle scroll state by hand, first at the top and again after
 * jumping near the end.
 */
package com.cyvorio.rc.teacher.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载更多列表：滑到最后一项停下时请求下一页，没到最后不请求
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

    private LoadMoreListView listView;
    /**
     * Counts listener calls; the test class is new for each test, so it starts at 0.
     */
    private int requests;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new LoadMoreListView(activity);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            items.add("item " + i);
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                requests++;
            }
        });
        activity.setContentView(listView);
        layout();
    }

    /** 排版在下一帧: 推进时钟到列表排好 */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        // Advances in 16 ms frames until no layout is pending, capped at 50 frames so a list that
        // keeps requesting layout cannot hang the test.
        for (int frame = 0; frame < 50 && listView.isLayoutRequested(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private void stopScrolling() {
        // Calls the scroll callback directly, as the end of a real fling would, since the test
        // performs no touch scrolling.
        listView.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void asksForTheNextPageOnlyAtTheEnd() {
        stopScrolling();
        assertEquals(0, requests);

        // 最后一项数据，其后只有“加载中”的底部
        listView.setSelection(listView.getCount() - 2);
        // With the footer counted, getCount() - 2 selects the last data row; laying out again lets
        // the selection take effect before the idle check.
        layout();
        stopScrolling();
        assertEquals(1, requests);
    }
}
