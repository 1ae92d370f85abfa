/*
 * Drives the logged-in app through the resources tab into two list pages and checks that choosing
 * a grade, edition or unit swaps the listed items. Each test logs in and opens a page by tapping
 * its label. It then finds the page's fragment by searching the main fragment's child fragment
 * tree, because the page is nested inside it. The shared pickGrade helper opens the grade list,
 * taps the matching row and then one cell of the edition grid. The tests wait for expected text to
 * appear before asserting on the header label.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.login.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.modules.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 导学微课: 按年级和教材版本筛选, 列表换成所选单元的微课
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoCourseListTest {

    /**
     * AppDriver.text gives null when no view under root shows the text, so this turns that lookup
     * into the yes/no check used by the waits and asserts.
     */
    private static boolean hasText(View root, String text) {
        return AppDriver.text(root, text) != null;
    }

    /**
     * Depth-first search through fragments and their child managers. A fragment matches only once
     * its view exists, so one still being created is skipped, though its children are still
     * searched. Returns null when nothing matches, which the callers' waits treat as not ready
     * yet.
     */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
            // Searched even when this fragment is of another type, because the pages live inside
            // the main fragment's child managers.
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** 在年级列表里点这一年级, 再点版本格子里的第几个 */
    private static void pickGrade(View page, String grade, int version) throws InterruptedException {
        Touch.tap(page.findViewById(R.id.layout_select_grade));
        AbsListView grades = (AbsListView) page.findViewById(R.id.list_grade);
        // The grade rows fill in asynchronously, so the scan below would find nothing if it ran
        // before the wanted row exists.
        waitFor(() -> hasText(grades, grade));
        KindsScreens.settle(grades);
        for (int i = 0; i < grades.getChildCount(); i++) {
            if (hasText(grades.getChildAt(i), grade)) {
                // getChildAt counts on-screen rows while tapItem takes an adapter position, so the
                // first visible position is added; with first visible position 4, the third
                // on-screen row (i = 2) is item 6.
                Touch.tapItem(grades, grades.getFirstVisiblePosition() + i);
            }
        }
        GridView versions = (GridView) page.findViewById(R.id.grid_version);
        // The grid is tapped only once it shows exactly two edition cells, so version has to be 0
        // or 1 for these pages.
        waitFor(() -> versions.getChildCount() == 2);
        KindsScreens.settle(versions);
        Touch.tapItem(versions, version);
    }

    @Test
    public void microCoursesFollowTheChosenGradeAndEdition() throws Exception {
        AppDriver app = new AppDriver();
        app.logIn("13800000001", "teach123");
        app.shown(MainFragment.class);
        MainFragment main = (MainFragment) app.activity.getTopFragment();
        TeachResourceTest.tapText(main.getView(), "资源");
        waitFor(() -> hasText(main.getView(), "导学微课"));
        TeachResourceTest.tapText(main.getView(), "导学微课");
        TeachResourceTest.pageShown(main, 2);
        // Requires both the fragment and a non-empty grade label, so the page has shown its
        // default grade before pickGrade changes it.
        waitFor(() -> find(main.getChildFragmentManager(), VideoCourseListFragment.class) != null
                && !((TextView) find(main.getChildFragmentManager(), VideoCourseListFragment.class).getView().findViewById(R.id.text_grade)).getText().toString().isEmpty());
        View page = find(main.getChildFragmentManager(), VideoCourseListFragment.class).getView();

        pickGrade(page, "四年级上册", 0);
        waitFor(() -> hasText(page, "亿以内数的认识 微课"));
        // The header joins the chosen grade and the edition name with a middle dot.
        assertEquals("四年级上册 · 人教版", ((TextView) page.findViewById(R.id.text_grade)).getText().toString());

        pickGrade(page, "三年级上册", 1);
        waitFor(() -> hasText(page, "秒的认识 微课（北师大版）"));
        assertEquals("三年级上册 · 北师大版", ((TextView) page.findViewById(R.id.text_grade)).getText().toString());
        // Proves the earlier grade's items were replaced, not kept alongside the new ones.
        assertFalse(hasText(page, "亿以内数的认识 微课"));
    }

    /**
     * Same flow on the class-test page, plus choosing a unit from a second list; runs under
     * Robolectric's native graphics mode and saves a screenshot.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void courseTestsFollowTheChosenGradeAndUnit() throws Exception {
        AppDriver app = new AppDriver();
        app.logIn("13800000001", "teach123");
        app.shown(MainFragment.class);
        MainFragment main = (MainFragment) app.activity.getTopFragment();
        TeachResourceTest.tapText(main.getView(), "资源");
        waitFor(() -> hasText(main.getView(), "随堂测"));
        TeachResourceTest.tapText(main.getView(), "随堂测");
        TeachResourceTest.pageShown(main, 4);
        // This page counts as ready once its default list shows a known entry, not once a grade
        // label is filled.
        waitFor(() -> find(main.getChildFragmentManager(), CourseTestFragment.class) != null
                && hasText(find(main.getChildFragmentManager(), CourseTestFragment.class).getView(), "秒的认识 课件"));
        View page = find(main.getChildFragmentManager(), CourseTestFragment.class).getView();

        pickGrade(page, "四年级上册", 0);
        waitFor(() -> hasText(page, "亿以内数的认识 课件"));
        assertEquals("四年级上册 · 人教版", ((TextView) page.findViewById(R.id.text_grade)).getText().toString());

        Touch.tap(page.findViewById(R.id.layout_select_lession));
        AbsListView lessons = (AbsListView) page.findViewById(R.id.list_lession);
        waitFor(() -> hasText(lessons, "第二单元 公顷和平方千米"));
        KindsScreens.settle(lessons);
        // Adapter position 1 is the second unit; the header is then expected to show that unit's
        // name.
        Touch.tapItem(lessons, 1);
        waitFor(() -> hasText(page, "公顷 课件"));
        assertEquals("第二单元 公顷和平方千米", ((TextView) page.findViewById(R.id.text_lession)).getText().toString());
        Touch.screenshot(app.activity, "course_test_unit");
        // The earlier grade's item must be gone after switching units as well.
        assertFalse(hasText(page, "亿以内数的认识 课件"));
    }
}
