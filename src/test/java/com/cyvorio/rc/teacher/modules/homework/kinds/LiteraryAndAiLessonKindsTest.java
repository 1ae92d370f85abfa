/*
 * Robolectric UI tests that start on the teacher's assign tab and follow four homework kinds: the
 * Chinese riddle, literary and poem modules, and the maths AI lessons. Each kind is taken from its
 * tile to publishing, and its results are checked where the tests check them. The tests drive
 * screens through helpers inherited from KindsScreens and Touch. They assert on toasts, shown
 * text, top fragment classes and rows of the in-memory server Store. Some tests change Store
 * tables to set up a state, such as extra literary items, submitted answers or moved publish
 * times. The literary-module test undoes its own additions in a finally block.
 */
package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.commons.ai.PlayAiNativeFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathAICourseSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathAISelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * 其他作业类型：语文的汉语乐园、文学园地、诗词风韵和数学的AI课，从布置页的卡片到发布给两个班级，发布的练习出现在练习页
 */
@RunWith(RobolectricTestRunner.class)
public class LiteraryAndAiLessonKindsTest extends KindsScreens {

    /**
     * Publishing before any class is ticked must give the 请选择班级 toast. Once the first two rows of
     * the class list are ticked by position, publishAndFind completes the run.
     */
    @Test
    public void riddlesOfASectionAreRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "汉语乐园");
        tap(null, "元宵灯谜");
        tap(R.id.fl_next);
        shown(SelectClassFragment.class);
        shows("三年级2班");
        tap(R.id.tv_btn);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        ListView classes = listed(R.id.assign_select_class_listview);
        Touch.tapItem(classes, 0);
        Touch.tapItem(classes, 1);
        publishAndFind("元宵灯谜", true, 2, 2);
    }

    /** 文学园地: a module with no pieces yet shows none of the last module's; the next module still loads its second page */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyLiteraryModuleShowsNothingAndTheNextModuleLoadsAllPages() throws Exception {
        openAssignTab();
        // Cleanup at the finally block removes list index 2. That matches the appended 神话 module
        // only while this level's list starts with exactly two modules.
        JSONObject level = Store.find("literaryLevels", "levelName", "低年级");
        level.getJSONArray("list").put(new JSONObject().put("moduleName", "神话").put("moduleValue", "3"));
        // This adds 21 pieces with courseSectionIds 12001 to 12021 under module "2". Every id
        // starts with "120", which is the prefix the cleanup filter relies on.
        for (int i = 1; i <= 21; i++) {
            Store.table("literaryItems").add(new JSONObject().put("courseSectionId", String.valueOf(12000 + i)).put("module", "2")
                    .put("name", "寓言第" + i + "篇").put("coverUrl", "").put("background", ""));
        }
        // The try/finally restores the Store even when an assertion fails, so later tests see the
        // original level and item tables.
        try {
            tap(null, "文学园地");
            shows("小马过河");
            tap("低年级(童话)");
            tap("神话");
            shows("低年级(神话)");
            // An empty adapter proves the new module drops the previous module's pieces rather
            // than keeping them on screen.
            Touch.waitFor(() -> ((RecyclerView) top(R.id.gv)).getAdapter().getItemCount() == 0);
            tap("低年级(神话)");
            tap("寓言");
            shows("寓言第1篇");
            // 守株待兔 and 20 of the 21 come first; dragging up to the end loads the last (one drag
            // may ask for that page more than once)
            Touch.waitFor(() -> {
                RecyclerView grid = (RecyclerView) top(R.id.gv);
                // The target is 22 rows: the 21 added pieces plus 守株待兔. Each poll that is still
                // short drags from 90% down to 10% of the grid's height, an upward swipe that asks
                // for the next page, until the count is reached.
                if (grid.getAdapter().getItemCount() < 22) {
                    Touch.drag(grid, grid.getWidth() / 2f, grid.getHeight() * 0.9f, grid.getWidth() / 2f, grid.getHeight() * 0.1f);
                }
                return grid.getAdapter().getItemCount() >= 22;
            });
            shows("寓言第21篇");
        } finally {
            level.getJSONArray("list").remove(2);
            Store.table("literaryItems").removeIf(row -> row.optString("courseSectionId").startsWith("120"));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void literaryPieceIsPreviewedRefusedWithoutNameAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "文学园地");
        shows("低年级(童话)");
        shows("丑小鸭");
        tap(null, "小马过河");
        shows("小马过河");
        // each choice question draws its text and its options
        Touch.assertShown(written("小马最后是怎样过河的？"));
        Touch.assertShown(written("自己试着蹚过去"));
        Touch.assertShown(written("松鼠为什么说河水很深？"));
        Touch.screenshot(activity, "literary_piece_preview");
        tap(R.id.rl_bottom);
        shown(SelectClassFragment.class);
        shows("三年级2班");
        // The name field is taken from the top fragment's view, so typing into it changes the
        // value the publish button reads.
        EditText name = activity.getTopFragment().getView().findViewById(R.id.et_first_panal_content);
        // Emptying the name before tapping publish is what triggers the 请输入练习名称 toast; the real
        // name is typed only afterwards.
        Touch.type(name, "");
        tap(R.id.tv_btn);
        assertEquals("请输入练习名称", ShadowToast.getTextOfLatestToast());
        Touch.type(name, "小马过河阅读");
        publishAndFind("小马过河阅读", true, 2, 2, "文学园地", "2篇");
        // 三年级1班的李明交了 (第2题错): 他的页 小马过河 1/2道正确, 点第2格是他的题目详情; 答题统计第2题的环打开题目概览, 正确率 0%
        String id = Store.where("homeworks", "homeworkName", "小马过河阅读").stream()
                .filter(homework -> "20001".equals(homework.optString("classId"))).findFirst().get().getString("homeworkId");
        // submitTime is in seconds, hence the divide by 1000. Both questions 1111 and 1112 are
        // answered A.
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", id).put("studentId", "40001").put("spendTime", 60)
                .put("submitTime", System.currentTimeMillis() / 1000).put("answers", new JSONObject().put("1111", "A").put("1112", "A")));
        tap("三年级1班", "小马过河阅读");
        // 练习页头写它的篇数
        reads(R.id.homework_detail_question_total, "1篇");
        tap("李明");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.StudentWorkDetailFragment.class);
        shows("小马过河", "1/2道正确");
        settle();
        Touch.screenshot(activity, "literary_results_student");
        // Child 1 of question_grid is the second question's cell, the one answered wrong.
        Touch.tap(((android.view.ViewGroup) top(R.id.question_grid)).getChildAt(1).findViewById(R.id.status));
        shows("李明 题目详情");
        Touch.assertShown(written("松鼠为什么说河水很深？"));
        settle();
        Touch.screenshot(activity, "literary_results_question");
        // Two back presses leave the question detail and then the student page, returning to the
        // homework page that holds the 答题统计 tab.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("答题统计");
        settle();
        // 答题统计里它的题归在篇名下, 没有基础训练
        Touch.assertShown(shows("小马过河"));
        // A null result from find means no view anywhere in the top fragment shows 基础训练.
        assertEquals(null, find(activity.getTopFragment().getView(), "基础训练"));
        // 滚到它时页头跟着上移: 题格在标签下面, 不画在页头上
        android.graphics.Rect tabs = new android.graphics.Rect(), cells = new android.graphics.Rect();
        top(R.id.tab_r).getGlobalVisibleRect(tabs);
        top(R.id.question_grid).getGlobalVisibleRect(cells);
        // Both rects are in global screen coordinates, so the grid's top must sit at or below the
        // tab strip's bottom. The message prints both rects when this fails.
        assertTrue(tabs + " " + cells, cells.top >= tabs.bottom);
        Touch.screenshot(activity, "literary_results_grid");
        // Tapping the second cell's rate ring, rather than its status, opens the question
        // overview.
        Touch.tap(((android.view.ViewGroup) top(R.id.question_grid)).getChildAt(1).findViewById(R.id.rate_progress));
        Touch.assertShown(written("松鼠为什么说河水很深？"));
        settle();
        Touch.screenshot(activity, "literary_results_overview");
        shows("平均正确率：0%");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void poemModulesAreRefusedUnchosenAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "诗词风韵");
        shows("春晓");
        shows("静夜思");
        tap(null, "静夜思");
        shows("想一想");
        // the choice questions of the modules draw their text and their options
        Touch.assertShown(written("“床前明月光”的下一句是什么？"));
        Touch.assertShown(written("疑是地上霜"));
        Touch.assertShown(written("这首诗表达了怎样的感情？"));
        Touch.assertShown(written("思乡"));
        Touch.screenshot(activity, "poem_preview");
        // Publishing with nothing selected must give the 您还没有选择习题 toast before all_select ticks
        // every question.
        tap(R.id.tv_btn);
        assertEquals("您还没有选择习题", ShadowToast.getTextOfLatestToast());
        tap(R.id.all_select);
        tap(R.id.tv_btn);
        shown(SelectClassFragment.class);
        shows("三年级2班");
        publishAndFind("静夜思", true, 2, 3, "精选古诗", "1首");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aiLessonsOfAUnitAreRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        // before an AI homework is published the tile opens the guide page, whose link leads on to the lessons
        tap(null, "AI课");
        shown(WebFragment.class);
        pageOpens("hybird://method/openAiAssignPage");
        shown(MathAISelectSectionFragment.class);
        tap(null, "时、分、秒");
        // the units show one under the other at their own height, and the chosen unit's row is marked
        settle();
        RecyclerView units = (RecyclerView) top(R.id.rl_select_ai_section);
        View second = units.getLayoutManager().findViewByPosition(1);
        // findViewByPosition returns null for a row that is not laid out, so the null check comes
        // first. A bottom within the list's height means the second unit row is fully visible.
        assertTrue(second != null && find(second, "万以内的加法和减法") != null && second.getBottom() <= units.getHeight());
        ImageView check = units.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_check);
        Touch.assertShown(check);
        assertTrue(check.isSelected() && check.getDrawable() != null);
        Touch.screenshot(activity, "ai_unit_list");
        // 已选 1 单元 opens the chosen units' panel; 关闭 closes it
        tap("已选 1 单元");
        shows("已选单元");
        View panel = top(R.id.ll_selected_sections_panel);
        // This waits until the panel's bottom edge, y plus height, reaches the top of the bottom
        // bar, meaning the panel has finished moving into place.
        Touch.waitFor(() -> panel.getY() + panel.getHeight() <= top(R.id.rl_bottom).getY());
        settle();
        Touch.screenshot(activity, "ai_chosen_units_panel");
        tap("关闭");
        // After these two taps no class is ticked, as the toast below shows. The next two taps
        // tick both classes again.
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        tap("认识秒", "选入");
        tap("时间的计算", "选入");
        // a lesson's row opens its preview: the lesson's page, then its question; the answer is marked and the preview ends
        tap(null, "认识秒");
        shown(PlayAiNativeFragment.class);
        View player = activity.getTopFragment().getView();
        shows("预计学习时长：10分");
        shows("秒针走一小格是1秒");
        Touch.screenshot(activity, "ai_lesson_page");
        tap("开始学习");
        shows("A");
        settle();
        Touch.screenshot(activity, "ai_lesson_question");
        tap(null, "A");
        tap("提交");
        // A (1秒) is the right choice: marked right
        assertEquals(R.drawable.icon_ai_result_right, shadowOf(((ImageView) player.findViewById(R.id.iv_play_homework_result))
                .getDrawable()).getCreatedFromResId());
        shows("预览完成");
        shows("您已经完成预览,去布置本课程吧");
        settle();
        settle();
        Touch.screenshot(activity, "ai_lesson_previewed");
        tap("知道了");
        shown(MathAICourseSelectFragment.class);
        // another lesson's preview, left by 返回
        tap(null, "时间的计算");
        shown(PlayAiNativeFragment.class);
        shows("B");
        tap("返回");
        shown(MathAICourseSelectFragment.class);
        tap(R.id.tv_btn_next);
        shown(SelectClassFragment.class);
        // 发布时间明天: the notice names the kind and counts the lessons; 待发布's row of 三年级2班 previews the two lessons
        tap(null, "立即布置");
        turn(R.id.dialog_datepicker_datetime_date);
        tap(R.id.dialog_datepicker_datetime_done);
        tap("知道了");
        tap(R.id.tv_btn);
        tap("确定");
        waitForNotification();
        shows("AI助教");
        shows("2课");
        Touch.tap(find(activity.getTopFragment().getView(), "返回"));
        tap(null, "取消");
        Teacher.openTab(activity, "作业");
        tap(null, "5次");
        tap("时、分、秒", "三年级2班");
        shown(MathAICourseSelectFragment.class);
        shows("认识秒");
        shows("时间的计算");
        // a preview has no choosing bar (已选择0课, 下一步)
        assertFalse(top(R.id.tv_selected_node).isShown() || top(R.id.tv_btn_next).isShown());
        Touch.screenshot(activity, "ai_await_preview");
        // 到了发布时间 (替身服务器按它自己的钟): both classes' homework of 2 lessons are listed on the homework tab
        long past = System.currentTimeMillis() / 1000 - 60;
        // Each published row must count 2 lessons and end after its publish time. Moving pubTime
        // and startTime into the past makes the stub server treat it as published.
        for (JSONObject homework : Store.where("homeworks", "homeworkName", "时、分、秒")) {
            assertEquals(2, homework.getInt("questionNum"));
            assertTrue(homework.getLong("endTime") > homework.getLong("pubTime"));
            homework.put("pubTime", past).put("startTime", past);
        }
        homeworkTabShows("时、分、秒");
        // once one is published, the tile opens the lessons
        Teacher.openTab(activity, "布置");
        // With a published AI homework in the Store, the tile skips the guide page and opens unit
        // selection directly.
        tap(null, "AI课");
        shown(MathAISelectSectionFragment.class);
    }
}
