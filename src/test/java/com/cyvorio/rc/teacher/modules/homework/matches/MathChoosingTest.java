package com.cyvorio.rc.teacher.modules.homework.matches;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.dialog.ApplicationIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectComposingFactorFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkNumFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MoreTypesAutonomousSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.math.MathOptDailyHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.MathGenericAutonomousSubQuestionSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.MathGenericCommSubQuestionSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.MathBasicGuideDialog;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.solsabex.coretext.CYPageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import server.Store;

/**
 * 数学选题：基础训练的一个题包里挑题，改难度和题量换一批题；旧版布置流程按题型定题数，再选场景和难度组题
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathChoosingTest extends KindsScreens {

    /** Ticks the question of the shown row that draws the stem. */
    private void choose(String stem) throws Exception {
        View row = written(stem);
        while (row.findViewById(R.id.tv_btn_select) == null) {
            row = (View) row.getParent();
        }
        Touch.tap(row.findViewById(R.id.tv_btn_select));
        assertTrue(row.findViewById(R.id.tv_btn_select).isSelected());
    }

    /** 基础训练 of the section 2 比多少, past the first visit's guide */
    private void openBasicTraining() throws Exception {
        openAssignTab();
        tap("基础训练");
        tap("2 比多少");
        tap(R.id.tv_btn_next);
        // the first visit's guide tells of 基础训练's 自主选题; after three seconds a finger beside it closes it
        shown(MathBasicGuideDialog.class);
        shows("新增自主选题：根据题型、难度，自由选题");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Touch.screenshot(activity, "math_basic_guide");
        Touch.tapAt(((MathBasicGuideDialog) activity.getTopFragment()).getRootView(), 0.5f, 0.9f);
        shown(MathOptDailyHomeworkFragment.class);
        tap("基础训练");
    }

    @Test
    public void aPackagesQuestionsAreChangedByDifficultyAndChosen() throws Exception {
        openBasicTraining();
        // the package's own two questions
        tap("比多少 基础");
        shown(MathGenericCommSubQuestionSelectFragment.class);
        shows("共2题");
        shows("难度低");
        written("哪一组的花多？");
        written("5个比3个多2个。");
        settle();
        Touch.screenshot(activity, "math_package_questions");
        // another batch: fewer than five can't be taken away; a middle difficulty and five more
        tap("修改");
        shows("修改难度及题量");
        tap(R.id.remove_question_icon);
        assertEquals("再减就没有题啦", ShadowToast.getTextOfLatestToast());
        Touch.tap(shows("难度中"));
        tap(R.id.add_question_icon);
        shows("7");
        Touch.screenshot(activity, "math_difficulty_and_count");
        tap("确定");
        // the section's middle questions, but those just shown
        shows("难度中");
        shows("共2题");
        written("7个比4个多几个？");
        choose("小红有6朵花，小明有4朵，谁的多？");
        shows("已选 1 题");
        settle();
        Touch.screenshot(activity, "math_package_other_questions");
        tap("确定");
        shown(MathOptDailyHomeworkFragment.class);
        shows("已选 1 道");
        // 已选 1 道 opens the chosen packages' panel; 关闭 closes it
        tap("已选 1 道");
        shows("共 1 道");
        View panel = top(R.id.ll_selected_sections_panel);
        Touch.waitFor(() -> panel.getY() + panel.getHeight() <= top(R.id.rl_bottom).getY());
        settle();
        Touch.screenshot(activity, "math_chosen_questions_panel");
        tap("关闭");
    }
    /** 题包改成中等难度后再改一次: 刚列出的两题不再选回, 只剩这一节中等难度的另一题 */
    @Test
    public void aPackagesSecondChangeLeavesOutTheQuestionsJustShown() throws Exception {
        openBasicTraining();
        tap("比多少 基础");
        shown(MathGenericCommSubQuestionSelectFragment.class);
        tap("修改");
        tap(R.id.add_question_icon);
        Touch.tap(shows("难度中"));
        tap("确定");
        written("7个比4个多几个？");
        tap("修改");
        tap("确定");
        shows("共1题");
        written("5个比3个多2个。");
    }

    /**
     * 自主选题: 基础训练最后一行去选题, 列出所选小节的题; 难度选进阶提高只剩这个难度的两题;
     * 选一题确定, 回到基础训练, 自主选题一行和页底都写着选了一题
     */
    @Test
    public void questionsAreChosenByDifficultyOnTheirOwn() throws Exception {
        openBasicTraining();
        tap("自主选题", "去选题");
        shown(MathGenericAutonomousSubQuestionSelectFragment.class);
        written("哪一组的花多？");
        shows("已选 0 题");
        tap("难度");
        shows("能力扩展");
        settle();
        Touch.screenshot(activity, "math_autonomous_difficulty");
        tap("进阶提高");
        shows("进阶提高");
        written("7个比4个多几个？");
        assertEquals(null, written(activity.getTopFragment().getView(), "哪一组的花多？"));
        choose("小红有6朵花，小明有4朵，谁的多？");
        shows("已选 1 题");
        settle();
        Touch.screenshot(activity, "math_autonomous_questions");
        // the page takes no tap for half a second (by the wall clock) after its option list closed
        Thread.sleep(600);
        tap("确定");
        shown(MathOptDailyHomeworkFragment.class);
        shows("自主选题", "已选 1 题");
        shows("已选 1 道");
    }

    /**
     * 周宁's config asks the old assign flow (flowType 1): after the sections come 智能组题's counts of each kind (the
     * first visit tells of 分步解题, which 2 比多少 has), then the scene and the difficulty, the preview and the classes
     */
    @Test
    public void oldFlowChoosesCountsOfEachKindAndPublishes() throws Exception {
        activity = Teacher.logIn("10907");
        Teacher.openTab(activity, "布置");
        tap("基础训练");
        shows("一年级上(人教版)");
        tap("2 比多少");
        // 已选 1 课时 opens the chosen sections' panel over the page; 关闭 closes it
        tap("已选 1 课时");
        shows("已选课时");
        View panel = top(R.id.ll_selected_sections_panel);
        Touch.waitFor(() -> panel.getY() + panel.getHeight() <= top(R.id.rl_bottom).getY());
        settle();
        Touch.screenshot(activity, "math_chosen_sections_panel");
        tap("关闭");
        tap("下一步");
        shown(ApplicationIntroduceDialog.class);
        shows("新题型：分步解题");
        settle();
        Touch.screenshot(activity, "old_flow_step_introduce");
        tap("我知道了");
        shown(SelectHomeworkNumFragment.class);
        // nothing chosen yet: no bar at the bottom; 基础训练 has two questions, so five asked give two
        shows("2 比多少");
        shows("分步解题");
        assertTrue(!top(R.id.rl_bottom).isShown());
        settle();
        Touch.screenshot(activity, "old_flow_counts");
        // 自主选题 lists the section's questions not yet assigned, to look through in this flow; back to the counts
        tap("自主选题");
        shown(MoreTypesAutonomousSelectFragment.class);
        shows("基础训练");
        written("哪一组的花多？");
        written("5个比3个多2个。");
        settle();
        Touch.screenshot(activity, "old_flow_autonomous");
        // 分类 lists each kind's own questions: 2 比多少 has no 口算练习, its 分步解题 one
        tap(R.id.txt_classification);
        tap("口算练习");
        shows("暂无符合条件的题目");
        Thread.sleep(600);
        tap(R.id.txt_classification);
        tap("分步解题");
        written("小明有5个苹果，小红比小明少2个，小红有几个？");
        // 如别的预览, 题干下写着它有几种解法
        shows("1种解法");
        settle();
        Touch.screenshot(activity, "old_flow_autonomous_step");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(SelectHomeworkNumFragment.class);
        tap("基础训练", "加");
        tap("确定");
        assertEquals("已添加该章节下全部题目", ShadowToast.getTextOfLatestToast());
        shows("基础训练", "2");
        tap("分步解题", "加");
        tap("确定");
        shows("分步解题", "1");
        shows("已选3道");
        settle();
        Touch.screenshot(activity, "old_flow_counts_chosen");
        tap("组题");
        shown(SelectComposingFactorFragment.class);
        shows("练习场景：", "课堂练习");
        settle();
        Touch.tap(shows("提升练习"));
        shows("练习场景：", "提升练习");
        Touch.tap(shows("提高"));
        shows("难度：", "提高");
        settle();
        Touch.screenshot(activity, "old_flow_factor");
        tap("完成");
        // the two questions of the section's 基础训练 and its 分步解题, numbered
        shown(PreviewAndEditQuestionFragment.class);
        shows("基础训练", "2题");
        shows("已选 3 题");
        // 两道题各 60 秒，分步解题 120 秒
        shows("预计4分钟");
        written("哪一组的花多？");
        written("5个比3个多2个。");
        // the 分步解题 stem wraps within its row, beside its number
        CYPageView stem = (CYPageView) written("小明有5个苹果，小红比小明少2个，小红有几个？");
        assertTrue(stem.getPageBlock().getTextEnv().getUsedWidth() <= stem.getWidth());
        settle();
        Touch.screenshot(activity, "old_flow_preview");
        // 改题 names its five choices; 提高难度 puts the section's harder question in the place of 哪一组的花多？
        View row = written("哪一组的花多？");
        while (row.findViewById(R.id.tv_revise) == null) {
            row = (View) row.getParent();
        }
        Touch.tap(row.findViewById(R.id.tv_revise));
        shows("提高难度");
        shows("降低难度");
        shows("换题");
        shows("删除");
        shows("纠错");
        settle();
        Touch.screenshot(activity, "old_flow_revise");
        tap("提高难度");
        written("7个比4个多几个？");
        settle();
        Touch.screenshot(activity, "old_flow_improved");
        shows("已选 3 题");
        // 改题 → 删除 takes 5个比3个多2个。 away: 基础训练 reads 1题, the foot 已选 2 题, 预计3分钟 (60 + 120 seconds); the 分步解题
        // question is now the second
        row = written("5个比3个多2个。");
        while (row.findViewById(R.id.tv_revise) == null) {
            row = (View) row.getParent();
        }
        Touch.tap(row.findViewById(R.id.tv_revise));
        tap("删除");
        reads(R.id.tv_selected_num, "已选 2 题");
        reads(R.id.tv_spend_time, "预计3分钟");
        settle();
        Touch.screenshot(activity, "old_flow_deleted");
        View kind = (View) shows("基础训练").getParent();
        assertEquals("1题", ((TextView) kind.findViewById(R.id.tv_section_total_count)).getText().toString());
        View step = written("小明有5个苹果，小红比小明少2个，小红有几个？");
        while (step.findViewById(R.id.tv_application_index) == null) {
            step = (View) step.getParent();
        }
        assertEquals("2. ", ((TextView) step.findViewById(R.id.tv_application_index)).getText().toString());
        tap("下一步");
        shown(SelectClassFragment.class);
        tap("确认布置");
        tap("确定");
        waitForNotification();
        shows("一年级1班,一年级2班");
        List<JSONObject> homeworks = Store.where("homeworks", "teacherId", "10907");
        assertEquals(2, homeworks.size());
        for (JSONObject homework : homeworks) {
            assertEquals("2 比多少", homework.getString("homeworkName"));
            assertEquals(2, homework.getInt("questionNum"));
            assertTrue(Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId")).stream()
                    .anyMatch(question -> "779700".equals(question.optString("questionId"))));
            assertTrue(Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId")).stream()
                    .noneMatch(question -> "904".equals(question.optString("questionId"))));
        }
        // 1 数一数's 口算练习 and 基础训练: the 口算 row draws its sum, the 选择题 rows their choices' words
        homeworkTabShows("2 比多少");
        Teacher.openTab(activity, "布置");
        tap("基础训练");
        tap("1 数一数");
        // the published homework's lessons and counts are gone: this one holds 1 数一数 alone
        shows("已选 1 课时");
        Touch.screenshot(activity, "old_flow_second_sections");
        tap("下一步");
        shown(SelectHomeworkNumFragment.class);
        tap("口算练习", "加");
        tap("确定");
        tap("基础训练", "加");
        tap("确定");
        tap("组题");
        tap("完成");
        shown(PreviewAndEditQuestionFragment.class);
        written("3 + 4 = #{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\":\"line\"}#");
        written("3个");
        written("5只");
        settle();
        Touch.screenshot(activity, "old_flow_preview_oral");
        shows("已选 3 题");
        tap("下一步");
        publishAndFind("1 数一数", true, 2, 3);
        for (JSONObject homework : Store.where("homeworks", "homeworkName", "1 数一数")) {
            assertTrue(Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId")).stream()
                    .noneMatch(question -> "779700".equals(question.optString("questionId"))));
        }
        // 2 比多少's 分步解题 alone: named after its section too, its cards listed above 1 数一数's
        Teacher.openTab(activity, "布置");
        tap("基础训练");
        tap("2 比多少");
        tap("下一步");
        shown(SelectHomeworkNumFragment.class);
        tap("分步解题", "加");
        tap("确定");
        tap("组题");
        tap("完成");
        shown(PreviewAndEditQuestionFragment.class);
        shows("已选 1 题");
        tap("下一步");
        shown(SelectClassFragment.class);
        tap("确认布置");
        tap("确定");
        waitForNotification();
        homeworkTabShows("2 比多少");
        View main = activity.getSubFragments().stream().filter(screen -> screen instanceof MainFragment).findFirst().get().getView();
        ListView homeworkList = main.findViewById(R.id.homework_list);
        int older = homeworkList.getPositionForView(find(homeworkList, "1 数一数"));
        assertTrue(homeworkList.getPositionForView(find(homeworkList, "2 比多少")) < older);
        assertEquals(4, Store.where("homeworks", "homeworkName", "2 比多少").size());
        settle();
        Touch.screenshot(activity, "old_flow_step_homework_listed");
        // 1 数一数 (口算练习 1, 基础训练 2) and 2 比多少 (基础训练 2, 分步解题 1): under 基础训练 4题 each section has one head over its rows
        Teacher.openTab(activity, "布置");
        tap("基础训练");
        tap("1 数一数");
        tap("2 比多少");
        tap("下一步");
        shown(SelectHomeworkNumFragment.class);
        tap("口算练习", "加");
        tap("确定");
        tap("基础训练", "加");
        tap("确定");
        // 1 数一数 folded, the kinds shown are 2 比多少's
        tap("1 数一数");
        tap("基础训练", "加");
        tap("确定");
        tap("分步解题", "加");
        tap("确定");
        tap("组题");
        tap("完成");
        shown(PreviewAndEditQuestionFragment.class);
        shows("已选 6 题");
        shows("基础训练", "4题");
        assertEquals("1 数一数", headerOver(written("图中有几个苹果？")));
        assertNull(headerOver(written("数一数，有几只小鸟？")));
        settle();
        Touch.screenshot(activity, "old_flow_two_sections_preview");
        assertEquals("2 比多少", headerOver(written("哪一组的花多？")));
        assertNull(headerOver(written("5个比3个多2个。")));
    }
}
