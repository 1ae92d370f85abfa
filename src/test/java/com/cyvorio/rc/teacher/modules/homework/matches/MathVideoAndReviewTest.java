package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.math.MathOptDailyHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.practice.ReviewPackageDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.review.AssignReviewHomeworkFragment;
import com.solsabex.coretext.CYPageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * 数学的同步视频与复习课：从布置页的卡片走到发布，每种一次被代码拒绝的小错；发布的在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathVideoAndReviewTest extends KindsScreens {

    @Test
    public void videoSyncShowsOnlyItsVideoTabAndIsPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "同步视频");
        tap(null, "3 分一分");
        // both classes are chosen at first; with none chosen the next step is refused
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(null, "下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(null, "下一步");
        // the config names the video tab for this section, the only tab of this kind: it titles the page
        shows("同步视频");
        tap(null, "分一分 微课");
        // the host's network is a mobile one: the video plays once the teacher agrees
        shows("当前网络为 2/3/4G，播放视频会耗费流量，是否继续?");
        tap(null, "确定");
        shows("共 3 题");
        // the first and the last question are chosen from their rows, each showing its stem and options
        choose("按颜色分，红色的有几个？");
        choose("按大小分，大的有几个？");
        shows("已选 2 题");
        settle();
        Touch.screenshot(activity, "math_video_questions");
        tap(R.id.text_sure);
        // back on the video tab, both questions counted
        shown(MathOptDailyHomeworkFragment.class);
        shows("已选 2 道");
        tap(R.id.tv_btn_next);
        shown(PreviewAndEditQuestionFragment.class);
        listed(R.id.plv_questions);
        tap(R.id.tv_btn_next);
        shown(SelectClassFragment.class);
        tap(null, "确认布置");
        tap(null, "确定");
        waitForNotification();
        // 分享到微信: 两个班都可加入, 先选班 (不选不让确定), 分享的链接是选的班的
        tap("微信");
        Dialog chooser = ShadowDialog.getLatestDialog();
        Touch.waitFor(() -> chooser.isShowing() && find(chooser.getWindow().getDecorView(), "三年级2班") != null);
        Touch.tap(find(chooser.getWindow().getDecorView(), "确定"));
        assertEquals("请选择一个班级", ShadowToast.getTextOfLatestToast());
        Touch.tap(find(chooser.getWindow().getDecorView(), "三年级2班"));
        settle();
        Touch.screenshot(activity, "math_video_share_class");
        Touch.tap(find(chooser.getWindow().getDecorView(), "确定"));
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains("/share/homework/") && link.contains("&classId=20002&isJoin=true"));
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "3 分一分");
        assertEquals(2, homeworks.size());
        assertEquals(2, homeworks.get(0).getInt("questionNum"));
        List<String> chosen = new ArrayList<>();
        for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", homeworks.get(0).getString("homeworkId"))) {
            chosen.add(question.getString("questionId"));
        }
        assertEquals(Arrays.asList("907", "909"), chosen);
        homeworkTabShows("3 分一分");
    }

    /** Taps 选择 in the row of the video's question that shows the stem, scrolled to as a user does. */
    private void choose(String stem) throws Exception {
        View row = written(stem);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        Touch.tap(row.findViewById(R.id.tv_btn_select));
        assertTrue(row.findViewById(R.id.tv_btn_select).isSelected());
    }

    /** Whether a row now in the list shows the stem wholly inside the list's visible rect, without scrolling. */
    private static boolean stemInList(ListView list, String stem) {
        Rect shown = new Rect();
        list.getGlobalVisibleRect(shown);
        for (int i = 0; i < list.getChildCount(); i++) {
            View page = list.getChildAt(i).findViewById(R.id.qtv);
            Rect rect = new Rect();
            if (page instanceof CYPageView && ((CYPageView) page).getPageBlock() != null
                    && stem.equals(((CYPageView) page).getPageBlock().getTextEnv().getText())
                    && page.isShown() && page.getGlobalVisibleRect(rect) && shown.contains(rect)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void unitReviewIsRefusedWithoutClassAndIsPublishedFromTwoPackages() throws Exception {
        openAssignTab();
        // the review opens on the teacher's first-grade book
        tap(null, "复习课");
        tap(null, "单元复习");
        tap(null, "下一步");
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap(null, "三年级1班");
        // 换教材 opens the grade and book choice under its row; a tap below the lists closes it
        tap("换教材");
        PopupWindow books = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(books.isShowing());
        settle();
        Touch.screenshot(activity, "unit_review_books");
        Touch.tapAt(books.getContentView(), 0.5f, 0.95f);
        assertFalse(books.isShowing());
        // 未选单元 and 下一步 (off) read in the bar at the page's foot, then 已选单元 1 and 下一步 (on)
        footHolds(R.id.rl_bottom, R.id.tv_selected_section, R.id.tv_btn_next);
        tap(null, "第一单元 数一数");
        shows("已选单元 1");
        readable((TextView) top(R.id.tv_btn_next));
        settle();
        Touch.screenshot(activity, "unit_review_unit_chosen");
        tap(R.id.tv_btn_next);
        shows("单元题包");
        // a package's page lists its questions: both are ticked there, then the second is unticked
        tap(null, "重难点突破");
        shown(ReviewPackageDetailFragment.class);
        written("图中有几个苹果？");
        written("哪一组的花多？");
        // each row is numbered with its question's type
        shows("2. 选择题");
        Touch.tapItem(listed(R.id.plv_questions), 0);
        Touch.tapItem(listed(R.id.plv_questions), 1);
        shows("已选 2 道");
        Touch.tapItem(listed(R.id.plv_questions), 1);
        shows("已选 1 道");
        settle();
        Touch.screenshot(activity, "math_unit_review_package");
        tap(R.id.tv_btn_next);
        shows("已选 1 题");
        // the chosen package's 移除 and the other's 选入 read on their shapes, 已选 1 题 and 浏览习题 in the foot bar
        readable((TextView) shows("重难点突破", "移除"));
        readable((TextView) shows("易错题巩固", "选入"));
        footHolds(R.id.rl_bottom, R.id.tv_selected_num, R.id.tv_btn);
        settle();
        Touch.screenshot(activity, "unit_review_packages");
        // 选入 takes the whole package
        tap("易错题巩固", "选入");
        shows("已选 3 题");
        tap(R.id.tv_btn);
        shown(PreviewAndEditQuestionFragment.class);
        // the bottom tells what it counts: 3 questions of a minute each
        reads(R.id.tv_selected_num, "已选 3 题");
        reads(R.id.tv_spend_time, "预计3分钟");
        // the preview lists the ticked question and the chosen package's, each numbered with its type, under its section's name and count
        listed(R.id.plv_questions);
        shows("1. 选择题");
        shows("1 数一数", "2题");
        shows("2 比多少", "1题");
        written("数一数，有几只小鸟？");
        Touch.screenshot(activity, "math_unit_review_preview");
        // a row is no taller than its question: the first two questions show at once, within the list
        for (String stem : new String[]{"数一数，有几只小鸟？", "图中有几个苹果？"}) {
            assertTrue(stem + "\n" + Touch.dump(top(R.id.plv_questions)), stemInList(listed(R.id.plv_questions), stem));
        }
        // the list takes the room down to the bottom bar, which holds the count and the expected time beside 下一步;
        // the edit bar (提高难度, 换一换, 降低难度, 删除) is not shown while the preview is not being edited
        assertEquals(top(R.id.rl_bottom).getTop(), top(R.id.plv_questions).getBottom());
        for (String edit : new String[]{"提高难度", "换一换", "降低难度", "删除"}) {
            assertNull(edit, find(activity.getTopFragment().getView(), edit));
        }
        Touch.assertShown(top(R.id.tv_spend_time));
        assertEquals(top(R.id.rl_bottom), top(R.id.tv_spend_time).getParent().getParent());
        // back (the back key) to the packages and 浏览习题 again: still the same 3 questions
        ClassJobs.back(activity);
        shows("单元题包");
        reads(R.id.tv_selected_num, "已选 3 题");
        tap(R.id.tv_btn);
        shown(PreviewAndEditQuestionFragment.class);
        reads(R.id.tv_selected_num, "已选 3 题");
        listed(R.id.plv_questions);
        written("数一数，有几只小鸟？");
        settle();
        Touch.screenshot(activity, "math_unit_review_preview_again");
        tap(R.id.tv_btn_next);
        shown(AssignReviewHomeworkFragment.class);
        listed(R.id.assign_select_class_listview);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "第一单元 数一数单元复习");
        assertEquals(1, homeworks.size());
        assertEquals(3, homeworks.get(0).getInt("questionNum"));
        List<String> stored = new ArrayList<>();
        for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", homeworks.get(0).getString("homeworkId"))) {
            stored.add(question.getString("questionId"));
        }
        assertTrue(stored.toString(), stored.contains("901") && !stored.contains("903") && stored.size() == 3);
        homeworkTabShows("第一单元 数一数单元复习");
    }
}
