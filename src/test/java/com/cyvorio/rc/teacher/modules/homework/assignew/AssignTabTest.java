/*
 * Robolectric tests that drive the teacher app's assign tab through an AssignHomeworkTest helper,
 * which holds the activity and supplies the tap, shown and shows steps used here. Each test opens
 * the tab, acts on one part of it (the usual-types editor, the banner, the notice row, the type
 * search or the exercise books) and checks which fragment comes up. Where a step saves data, the
 * test polls server.Store until the record appears or disappears, because the save finishes
 * asynchronously. The two private helpers find views inside the top fragment, one by text and one
 * by type.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.search.AssignTypeSearchFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * 布置页：活动横幅，通知，编辑"常用"题型，搜索布置类型，练习册
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssignTabTest {

    /**
     * JUnit makes a new instance of this class for each test, so each test starts with a fresh
     * helper.
     */
    private final AssignHomeworkTest app = new AssignHomeworkTest();

    /** The row of the assign tab (or of the edit screen) headed by the title. */
    private View row(String title) {
        // Starts at the view that shows the title and climbs its parents until one also contains
        // the text 英语基础练习, or until the top of the hierarchy if none does. The title must be on
        // screen; otherwise the first step yields null and the loop fails at getParent.
        View view = AssignHomeworkTest.find(app.activity.getTopFragment().getView(), title);
        while (view.getParent() instanceof View && AssignHomeworkTest.find(view, "英语基础练习") == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first list in the view. */
    private static ListView list(View view) {
        // Searches depth-first with children in order and stops at the first hit, so a nested list
        // is returned before a later sibling; returns null when the tree holds no ListView.
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            found = list(((android.view.ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    @Test
    public void usualTypesAreEditedAndKept() throws Exception {
        app.openAssignTab();
        app.tap("编辑");
        app.shown(SetUsuallyAssignFragment.class);
        // the tab lists the usual types after the maths ones; the editor shows them first: dictation is added,
        // the maths basics are taken out
        app.tap("听写默写");
        app.tap("基础训练");
        app.tap(R.id.confirm);

        app.shown(MainFragment.class);
        // The save is asynchronous, so the test polls the Store for this teacher's record before
        // reading it.
        Touch.waitFor(() -> Store.find("usuallyAssign", "teacherId", "10001") != null);
        // The stored value is compared as one whole string, so both the chosen types and their
        // order must match.
        assertEquals("3,205,4", Store.find("usuallyAssign", "teacherId", "10001").getString("selectedTypes"));
        app.shows("听写默写");
        // 常用一行在保存的回答回来后重新排 (听写默写也在语文一行里)
        Touch.waitFor(() -> AssignHomeworkTest.find(app.activity.getTopFragment().getView(), "常用") != null
                && AssignHomeworkTest.find(row("常用"), "听写默写") != null);
        // This is checked only after the wait above has seen the new contents of the row.
        assertNull(AssignHomeworkTest.find(row("常用"), "基础训练"));
    }

    @Test
    public void bannerOpensItsPage() throws Exception {
        app.openAssignTab();
        View root = app.activity.getTopFragment().getView().findViewById(R.id.banner_root);
        // The banner shows only after its data has loaded, so the test waits for it before it
        // looks at the pager.
        Touch.waitFor(() -> root.isShown());
        // the page the banner's pager shows
        ViewGroup pager = (ViewGroup) ((ViewGroup) app.activity.getTopFragment().getView().findViewById(R.id.banner)).getChildAt(0);
        // Pages are added after loading; a tap made before one exists would find no child to tap.
        Touch.waitFor(() -> pager.getChildCount() > 0);
        Touch.tap(pager.getChildAt(0));
        app.shown(WebFragment.class);
        // Only the end of the URL is checked, so the host part of the address does not matter.
        assertTrue(app.activity.getTopFragment().getArguments().getString(WebFragment.WEBURL).endsWith("/share/activity/4001"));
    }

    /** 配置打开通知: 布置页的通知行写着寒假作业已上线, 点它打开这条通知的页面 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noticeRowOpensItsNotice() throws Exception {
        app.openAssignTab();
        app.shows("寒假作业已上线");
        // The screenshot is taken before the tap, while the notice row is still on the assign tab.
        Touch.screenshot(app.activity, "assign_notice_row");
        app.tap("寒假作业已上线");
        app.shown(WebFragment.class);
        assertTrue(app.activity.getTopFragment().getArguments().getString(WebFragment.WEBURL).endsWith("/share/notice/4002"));
    }

    @Test
    public void assignTypesAreSearched() throws Exception {
        app.openAssignTab();
        app.shows("基础训练");
        app.tap(R.id.assign_search_btn);
        app.shown(AssignTypeSearchFragment.class);
        EditText input = app.activity.getTopFragment().getView().findViewById(R.id.edit_text_edt);
        // A word that matches no type makes the empty-result view show.
        Touch.type(input, "口算");
        View empty = app.activity.getTopFragment().getView().findViewById(R.id.assign_search_empty);
        Touch.waitFor(() -> empty.isShown());
        // a word of two types lists both in one row
        Touch.type(input, "阅读");
        app.shows("个性阅读");
        app.shows("班级阅读");
        Touch.screenshot(app.activity, "assign_search_reading");
        // Tapping this search result opens the same section picker that the tab's own
        // exercise-book entry opens.
        Touch.type(input, "练习册");
        app.tap("精选练习册");
        app.shown(SelectGatherSectionFragment.class);
    }

    @Test
    public void exerciseBooksAreCreatedAndDeleted() throws Exception {
        app.openAssignTab();
        app.tap("精选练习册");
        app.shown(SelectGatherSectionFragment.class);
        app.shows("口算天天练");

        // a one-letter name is refused, a proper one creates the book and opens its sections
        app.tap(R.id.header_view);
        ClearableEditText name = app.activity.getTopFragment().getView().findViewById(R.id.result_text);
        Touch.type(name, "a");
        app.tap("布置练习");
        // The refusal shows only as a toast and the screen stays put, so the same field is typed
        // into again next.
        assertEquals("名称至少2个字符", ShadowToast.getTextOfLatestToast());
        Touch.type(name, "周末练习");
        app.tap("布置练习");
        app.shown(MathDailySelectSectionFragment.class);
        app.shows("1 数一数");
        // Creation is checked in the Store as well as on screen.
        assertNotNull(Store.find("homeworkGroups", "groupName", "周末练习"));
        Touch.tap(Touch.find(app.activity.getTopFragment().getView(), "返回"));
        app.shown(SelectGatherSectionFragment.class);
        app.shows("周末练习");

        // the older book is deleted from its long-press menu
        View older = app.shows("口算天天练");
        // Settling first lets the list finish its layout, so the long press lands on the row.
        app.settle();
        Touch.longTap(older);
        app.shows("删除");
        // The long-press menu is taken to be the first ListView under the top fragment, and its
        // first item is tapped as the delete entry.
        ListView menu = list(app.activity.getTopFragment().getView());
        Touch.tapItem(menu, 0);
        // The test waits until both the Store record and the on-screen row are gone, because the
        // delete reaches the store and the list refreshes after it.
        Touch.waitFor(() -> Store.find("homeworkGroups", "groupName", "口算天天练") == null
                && AssignHomeworkTest.find(app.activity.getTopFragment().getView(), "口算天天练") == null);
    }
}
