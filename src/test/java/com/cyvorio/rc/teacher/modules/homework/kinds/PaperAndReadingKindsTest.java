package com.cyvorio.rc.teacher.modules.homework.kinds;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EnPaperTestPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EnSelectPaperTestUnitFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.EnSelectPaperTestFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentWorkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;
import com.solsabex.framework.network.DefaultNetworkSensor;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.ClassReadAbilityFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.PreviewStudentReadFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadExamIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadSelectArticleFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import server.Store;

/**
 * 其他作业类型：英语的期中复习预览 (题型行计数)、试做 (一对一错) 后发布给选好的两个班级，语文的班级阅读、个性阅读发布给一个班级；发布的练习出现在练习页
 */
@RunWith(RobolectricTestRunner.class)
public class PaperAndReadingKindsTest extends KindsScreens {

    /**
     * 语文 阅读练习: 选一个课时 (3 江南) 下一步, 短文列表里点《秋天的雨》: 写着字数和用时、短文; 下一步是配套习题, 题包读懂短文共2题,
     * 列出两道题; 勾上它, 回到短文列表, 底下写着已选 1篇阅读练习
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReadingExerciseIsReadAndItsQuestionsChosen() throws Exception {
        openAssignTab();
        tap("阅读练习");
        tap("3 江南");
        tap(R.id.tv_btn_next);
        tap("《秋天的雨》");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.ReadingExerciseFragment.class);
        shows("阅读 46 字，预计用时 3 分钟");
        Touch.assertShown(written("秋天的雨，是一把钥匙。它带着清凉和温柔，轻轻地，轻轻地，趁你没留意，把秋天的大门打开了。"));
        settle();
        Touch.screenshot(activity, "ch_reading_exercise");
        tap("下一步");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectReadingQuestionFragment.class);
        shows("读懂短文");
        View status = shows("共2题，预计3分钟");
        Touch.assertShown(written("秋天的雨像什么？"));
        View check = ((View) status.getParent()).findViewById(R.id.iv_check);
        Touch.tap(check);
        Touch.waitFor(check::isSelected);
        settle();
        Touch.screenshot(activity, "ch_reading_questions");
        // 回到短文列表: 底下写着选了这一篇
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkReadingFragment.class);
        shows("已选 1篇阅读练习");
    }

    /**
     * 语文 阅读练习: 勾上《秋天的雨》的题包, 回到短文列表, 点底下的已选 1篇阅读练习: 已选的面板打开, 页面还在
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChosenReadingsPanelOpens() throws Exception {
        openAssignTab();
        tap("阅读练习");
        tap("3 江南");
        tap(R.id.tv_btn_next);
        tap("《秋天的雨》");
        tap("下一步");
        View status = shows("共2题，预计3分钟");
        View check = ((View) status.getParent()).findViewById(R.id.iv_check);
        Touch.tap(check);
        Touch.waitFor(check::isSelected);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkReadingFragment.class);
        tap("已选 1篇阅读练习");
        settle();
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkReadingFragment.class);
        shows("已选 1篇阅读练习");
    }

    /**
     * 语文 阅读练习的诗词 (readingType 4): 短文列表里点《静夜思》: 诗的题目、作者、四句, 展开后的作者简介, 配套的一道题;
     * 选入 → 移除, 回到短文列表底下写着已选 1篇阅读练习
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPoemOfTheReadingListShowsItsLinesNotesAndQuestion() throws Exception {
        openAssignTab();
        tap("阅读练习");
        tap("3 江南");
        tap(R.id.tv_btn_next);
        tap("《静夜思》");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.ReadingPoetryFragment.class);
        Touch.assertShown(shows("床前明月光，"));
        Touch.assertShown(shows("[唐] 李白"));
        tap("展开");
        shows("收起");
        Touch.assertShown(shows("李白，唐代诗人，字太白。"));
        written("诗人看到的“霜”其实是什么？");
        settle();
        Touch.screenshot(activity, "ch_reading_poetry");
        tap("选入");
        shows("移除");
        tap("返回");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectHomeworkReadingFragment.class);
        shows("已选 1篇阅读练习");
    }

    /**
     * 移动网络下打开精选绘本: 先问是否下载 (HeaderDialog, 写着图书资源的大小); 取消后页上有开始, 点开始再问, 确定就下载并打开绘本
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureBookAsksBeforeDownloadingOnMobileData() throws Exception {
        openAssignTab();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED));
        tap("阅读练习");
        tap("3 江南");
        tap(R.id.tv_btn_next);
        tap("《小猫钓鱼》");
        shows("当前非Wi-Fi环境，是否下载精选阅读资源？");
        assertTrue(((android.widget.TextView) top(R.id.tv_dialog_msg)).getText().toString().matches("该图书资源大小（\\d+ bytes）"));
        settle();
        Touch.screenshot(activity, "reading_book_mobile_prompt");
        tap("取消");
        shows("精选内容需要完成下载后才可以查看哦~");
        tap("开始");
        tap("确定");
        Touch.waitFor(() -> ((android.support.v4.view.ViewPager) activity.getTopFragment().getView().findViewById(R.id.cartoon_reader_pager)).getAdapter() != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void termPaperIsPreviewedTriedAndPublishedToTheChosenClasses() throws Exception {
        openAssignTab();
        tap(null, "期中复习");
        // a kind of test that is not open yet does nothing when tapped
        tap(null, "期末测试");
        assertTrue(activity.getTopFragment() instanceof EnSelectPaperTestFragment);
        tap(null, "期中测试");
        shows("期中测试卷（二）");
        tap(null, "期中测试卷（一）");
        shows("共2道题");
        // its two questions are of one type: one type row counts both
        shows("单项选择", "2道");
        shows("单项选择", "全国平均正确率82%");
        // each question draws its text and its options
        guidesGo();
        Touch.assertShown(written("What colour is the apple?"));
        Touch.assertShown(written("black"));
        Touch.assertShown(written("How are you?"));
        Touch.screenshot(activity, "en_paper_preview");
        // the trial: the first question answered right (A), the second wrong (A, not B); the marks show one of each,
        // and the trial ends on the preview
        tap("题目试做");
        shows("C");
        Touch.assertShown(written("What colour is the apple?"));
        tap("A");
        Touch.screenshot(activity, "en_paper_trial_right");
        tap(com.cyvorio.enmodule.R.id.tv_play_common_next);
        tap("A");
        Touch.screenshot(activity, "en_paper_trial");
        View marks = top(com.cyvorio.enmodule.R.id.sib_play_homework_progress);
        tap(com.cyvorio.enmodule.R.id.tv_play_common_next);
        shown(EnPaperTestPreviewFragment.class);
        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        assertEquals(marks.getResources().getColor(com.cyvorio.enmodule.R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
        tap(R.id.tv_btn_next);
        shown(EnSelectClassFragment.class);
        shows("确认布置");
        publishAndFind("期中测试卷（一）", false, 2, 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unitPaperOfAModuleIsPreviewedAndPublished() throws Exception {
        openAssignTab();
        tap(null, "期中复习");
        tap(null, "单元测试");
        // the book's units, each with its unit papers under it
        shown(EnSelectPaperTestUnitFragment.class);
        shows("Module 1");
        settle();
        Touch.screenshot(activity, "en_unit_papers");
        tap(null, "Module 1 单元测试");
        shown(EnPaperTestPreviewFragment.class);
        shows("共1道题");
        Touch.assertShown(written("Which one is a greeting?"));
        Touch.screenshot(activity, "en_unit_paper_preview");
        tap(R.id.tv_btn_next);
        shown(EnSelectClassFragment.class);
        shows("确认布置");
        publishAndFind("Module 1 单元测试", false, 2, 1);
    }

    /** Ticks the article's box in its row. */
    private void tick(String article) throws Exception {
        View row = shows(article);
        while (row.findViewById(R.id.stratify_read_article_item_selector) == null) {
            row = (View) row.getParent();
        }
        Touch.tap(row.findViewById(R.id.stratify_read_article_item_selector));
    }

    /** The mark of the one question of the article's row on a student's page: right, wrong or not done. */
    private int mark(String article) throws Exception {
        return shadowOf(((ImageView) cell(article).findViewById(R.id.status)).getDrawable()).getCreatedFromResId();
    }

    /** The cell of the one question of the article's row on a student's page. */
    private View cell(String article) throws Exception {
        View row = shows(article);
        while (row.findViewById(R.id.question_grid) == null) {
            row = (View) row.getParent();
        }
        ViewGroup grid = row.findViewById(R.id.question_grid);
        Touch.waitFor(() -> grid.getChildCount() == 1);
        return grid.getChildAt(0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classReadingTakesAtMostThreeArticlesAndIsPublishedToItsClass() throws Exception {
        openAssignTab();
        tap(null, "班级阅读");
        tap(null, "三年级1班");
        shows("520 L");
        tick("小猫钓鱼");
        tick("乌鸦喝水");
        tick("龟兔赛跑");
        tick("狐狸和葡萄");
        assertEquals("每次最多选择3篇文章", ShadowToast.getTextOfLatestToast());
        tap(R.id.tv_btn_next);
        shown(SelectClassFragment.class);
        // the tap on publish asks first; the name shows the first nine characters of the titles
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        // the notice names the kind and counts the articles
        shows("班级阅读");
        shows("3篇");
        List<JSONObject> homeworks = Store.where("homeworks", "homeworkName", "小猫钓鱼、乌鸦喝水...");
        assertEquals(1, homeworks.size());
        assertEquals("20001", homeworks.get(0).getString("classId"));
        assertEquals(3, homeworks.get(0).getInt("questionNum"));
        // 李明 hands it in, right on 小猫钓鱼's question only: his rate counts the articles' three questions
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homeworks.get(0).getString("homeworkId")).put("studentId", "40001")
                .put("submitTime", homeworks.get(0).getLong("pubTime")).put("answers", new JSONObject().put("27111", "B").put("27121", "B").put("27131", "B")));
        // 张丽 too, wrong on 龟兔赛跑's only: 66%
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homeworks.get(0).getString("homeworkId")).put("studentId", "40002")
                .put("submitTime", homeworks.get(0).getLong("pubTime")).put("answers", new JSONObject().put("27111", "B").put("27121", "A").put("27131", "B")));
        homeworkTabShows("小猫钓鱼、乌鸦喝水...");
        // its range counts the three articles, the figure under it is the class's rate (33 and 66); its 答题统计 shows each
        // one's title, level and its question's rate
        tap(null, "小猫钓鱼、乌鸦喝水...");
        reads(R.id.homework_detail_question_total, "3篇");
        reads(R.id.homework_detail_right_rate, "49");
        settle();
        Touch.screenshot(activity, "class_reading_published_detail");
        Touch.scrollIntoView(shows("李明", "33%正确"));
        settle();
        Touch.screenshot(activity, "class_reading_student_rate");
        // 李明's page: 班级阅读, 1/3道正确, each article with its question, right on 小猫钓鱼's only
        tap("李明", "33%正确");
        shown(StudentWorkDetailFragment.class);
        shows("班级阅读");
        shows("1/3道正确");
        assertEquals(R.drawable.icon_student_question_right, mark("《小猫钓鱼》"));
        settle();
        Touch.screenshot(activity, "class_reading_student_page");
        assertEquals(R.drawable.icon_student_question_error, mark("《乌鸦喝水》"));
        assertEquals(R.drawable.icon_student_question_error, mark("《龟兔赛跑》"));
        // 龟兔赛跑's question opens his 题目详情 under 班级阅读, at that question (the third article's): his B wrong, A right;
        // the index bar's 第二篇 goes to the second article
        Touch.scrollIntoView(cell("《龟兔赛跑》"));
        settle();
        Touch.tap(cell("《龟兔赛跑》"));
        shown(StudentQuestionsDetailFragment.class);
        ListView list = listed(R.id.loadmore_listview);
        Touch.waitFor(() -> list.getFirstVisiblePosition() == 6);
        settle();
        Touch.screenshot(activity, "class_reading_student_question");
        View question = list.getChildAt(0);
        assertEquals("A", ((TextView) question.findViewById(R.id.hw_question_choice).findViewById(R.id.tv_right_answer)).getText().toString());
        assertEquals(R.drawable.homework_detail_round_wrong, shadowOf(((ImageView) question.findViewById(R.id.iv_icon_right)).getDrawable()).getCreatedFromResId());
        shows("班级阅读");
        tap("第二篇");
        settle();
        assertEquals(3, list.getFirstVisiblePosition());
        shows("第二篇 《乌鸦喝水》");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(StudentWorkDetailFragment.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(HomeworkDetailFragment.class);
        tap("答题统计");
        shows("《龟兔赛跑》", "0%");
        shows("《龟兔赛跑》", "综合难度：520L");
        settle();
        Touch.screenshot(activity, "class_reading_published_statistics");
        // 乌鸦喝水's cell opens 题目概览 under 班级阅读 at that article's question, which half the class got right
        Touch.scrollIntoView(cell("《乌鸦喝水》"));
        settle();
        Touch.tap(cell("《乌鸦喝水》"));
        shown(WorkQuestionsDetailFragment.class);
        ListView questions = listed(R.id.loadmore_listview);
        Touch.waitFor(() -> questions.getFirstVisiblePosition() == 4);
        settle();
        Touch.screenshot(activity, "class_reading_question_overview");
        assertEquals("平均正确率：50%", ((TextView) questions.getChildAt(0).findViewById(R.id.reading_question_rate)).getText().toString());
        shows("班级阅读");
        shows("第三篇 《龟兔赛跑》");
        // the index strip's first cell takes the list to the first article, below the list's header
        android.support.v7.widget.RecyclerView strip = (android.support.v7.widget.RecyclerView) top(R.id.id_question_total_rv);
        strip.scrollToPosition(0);
        settle();
        Touch.tap(strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.question_index));
        Touch.waitFor(() -> questions.getFirstVisiblePosition() == 1);
    }

    /**
     * 班级阅读 → 能力评测: each class's reading exams under their term, with their state; the exam waiting to be seen opens
     * the class's reading ability and is seen afterwards; the one to be taken is set to the class and listed on the homework tab.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingExamsAreListedByClassAndOneIsSeen() throws Exception {
        openAssignTab();
        tap(null, "班级阅读");
        tap("能力评测");
        shown(com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadExamListFragment.class);
        shows("三年级上学期");
        shows("三年级期末阅读测评", "立即评测");
        shows("三年级阅读能力测评", "待查看");
        settle();
        Touch.screenshot(activity, "reading_exam_list");
        tap("三年级阅读能力测评");
        shown(ClassReadAbilityFragment.class);
        shows("三年级1班  520L");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadExamListFragment.class);
        shows("三年级阅读能力测评", "已查看");
        // the exam to be taken: its page names it, its dates and the class; 布置评测 sets it to the class
        tap("三年级期末阅读测评");
        shown(com.cyvorio.rc.teacher.modules.homework.satifiedread.StratifyReadExamIntroduceContentFragment.class);
        shows("三年级期末阅读测评");
        shows("2027-01-04");
        shows("三年级1班");
        settle();
        Touch.screenshot(activity, "reading_exam_content");
        tap("布置评测");
        waitForNotification();
        assertEquals("布置评测成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Store.find("readingExams", "examId", "2703").getInt("examStatus"));
        assertEquals("三年级1班", Store.find("homeworks", "examId", "2703").getString("className"));
        homeworkTabShows("三年级期末阅读测评");
    }

    /** 班级阅读: an article's page shows its text, level and questions, and takes it; a fourth is refused. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classReadingArticleIsReadAndTakenFromItsPage() throws Exception {
        openAssignTab();
        tap(null, "班级阅读");
        tap(null, "三年级1班");
        // the class's reading ability: its level, its tested students ranked by theirs
        tap("详情");
        shown(ClassReadAbilityFragment.class);
        shows("三年级1班  520L");
        shows("李明", "540L");
        shows("张丽", "500L");
        settle();
        Touch.screenshot(activity, "class_read_ability");
        // a student's: her rank among the tested, her range and her dimensions; the next student follows
        tap("李明", "查看");
        shown(PreviewStudentReadFragment.class);
        shows("能找全文中写明的信息");
        shows("490-640");
        settle();
        Touch.screenshot(activity, "student_read_ability");
        tap("下一步");
        shows("张丽");
        shows("450-600");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(ClassReadAbilityFragment.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(StratifyReadSelectArticleFragment.class);
        tap(null, "小猫钓鱼");
        shown(StratifyReadPreviewFragment.class);
        shows("小猫钓鱼");
        shows("500L");
        shows("# 童话故事");
        written("猫妈妈带着小猫在河边钓鱼。一只蜻蜓飞来了，小猫放下钓鱼竿去捉蜻蜓；一只蝴蝶飞来了，小猫又去捉蝴蝶。猫妈妈钓到了一条大鱼，小猫一条也没钓着。后来小猫一心一意地钓鱼，终于钓到了一条大鱼。");
        written("小猫开始为什么钓不着鱼？");
        settle();
        Touch.screenshot(activity, "class_reading_article");
        tap("选入");
        shows("移除");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(StratifyReadSelectArticleFragment.class);
        tick("龟兔赛跑");
        tick("狐狸和葡萄");
        // three are taken: 已选 3 文章 opens their panel, 关闭 closes it; the second article's page takes no more
        tap("已选 3 文章");
        shows("已选文章");
        View panel = top(R.id.ll_selected_sections_panel);
        Touch.waitFor(() -> panel.getY() + panel.getHeight() <= top(R.id.rl_bottom).getY());
        settle();
        Touch.screenshot(activity, "class_reading_chosen_panel");
        tap("关闭");
        tap(null, "乌鸦喝水");
        shown(StratifyReadPreviewFragment.class);
        written("乌鸦用什么办法喝着了水？");
        tap("选入");
        assertEquals("每次最多选择3篇文章", ShadowToast.getTextOfLatestToast());
        shows("选入");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // every offered article opens with its text and question: the ticked 龟兔赛跑, 科普短文's 月亮的脸
        tap(null, "龟兔赛跑");
        written("兔子为什么输了比赛？");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(R.id.stratify_read_assign_fragment_change);
        tap(null, "科普短文");
        tap(null, "月亮的脸");
        written("月亮为什么看起来有时圆有时弯？");
        settle();
        Touch.screenshot(activity, "class_reading_science_article");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(R.id.tv_btn_next);
        shown(SelectClassFragment.class);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        assertEquals(1, Store.where("homeworks", "homeworkName", "小猫钓鱼、龟兔赛跑...").size());
    }

    /** 钱程的班级阅读列出他自己的班, 还没测评的班写着能力评测 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classReadingListsTheTeachersOwnClasses() throws Exception {
        activity = Teacher.logIn("10021");
        Teacher.openTab(activity, "布置");
        tap(null, "班级阅读");
        shows("五年级1班");
        shows("五年级2班", "能力评测");
        // 没测评的班写着能力评测, 不写年级的阅读水平
        assertNull(find(activity.getTopFragment().getView(), "730L"));
        settle();
        Touch.screenshot(activity, "class_reading_own_classes");
        // 没测评的班: 阅读能力评测的页面说评测是什么; 跳过, 班级按五年级的阅读水平打开它的文章
        tap(null, "五年级2班");
        shown(StratifyReadExamIntroduceFragment.class);
        WebView page = (WebView) top(R.id.webview);
        String url = new DefaultNetworkSensor().buildRequestUrl(true, shadowOf(page).getLastLoadedUrl(), null);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("阅读能力评测是一份在线的阅读测试"));
        }
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        settle();
        Touch.screenshot(activity, "reading_exam_introduce");
        tap(null, "跳过");
        shown(StratifyReadSelectArticleFragment.class);
        shows("730 L");
        shows("小猫钓鱼");
        settle();
        Touch.screenshot(activity, "class_reading_exam_skipped");
        assertEquals(3, Store.find("readingClasses", "classId", "20023").getInt("status"));
        // 五年级1班 没有自己的评测: 立即评测 → 五年级的评测, 布置评测后班级评测中
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(null, "五年级1班");
        tap("立即评测");
        shows("五年级阅读能力测评");
        shows("2027-01-04");
        settle();
        Touch.screenshot(activity, "reading_exam_of_untested_class");
        tap("布置评测");
        waitForNotification();
        // the notice names the reading test's kind and counts its articles
        shows("类型", "能力评测");
        shows("题量", "3篇");
        settle();
        Touch.screenshot(activity, "reading_exam_assigned_notice");
        assertEquals(0, Store.find("readingExams", "classId", "20021").getInt("examStatus"));
        assertEquals(2, Store.find("readingClasses", "classId", "20021").getInt("status"));
    }

    /** 韩梅的一年级2班 (一年级不测评): 行上写着一年级的阅读水平, 打开它的文章 (没有暂无内容), 选一篇发布给这个班 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFirstGradeClassReadsAtItsGradesLevel() throws Exception {
        activity = Teacher.logIn("10905");
        Teacher.openTab(activity, "布置");
        tap(null, "班级阅读");
        shows("一年级2班", "250L");
        tap(null, "一年级2班");
        shown(StratifyReadSelectArticleFragment.class);
        shows("250 L");
        tick("小猫钓鱼");
        assertFalse(top(R.id.empty_hint).isShown());
        settle();
        Touch.screenshot(activity, "class_reading_first_grade");
        tap(R.id.tv_btn_next);
        shown(SelectClassFragment.class);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        assertEquals("209050", Store.find("homeworks", "homeworkName", "小猫钓鱼").getString("classId"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalReadingOfTwoArticlesIsPublishedToItsClass() throws Exception {
        openAssignTab();
        tap(null, "个性阅读");
        tap(null, "三年级2班");
        shows("400-550 L");
        // one to three articles: at one the count can't go down, at three it can't go up
        View screen = activity.getTopFragment().getView();
        assertFalse(screen.findViewById(R.id.reduce).isEnabled());
        tap(R.id.add);
        tap(R.id.add);
        assertFalse(screen.findViewById(R.id.add).isEnabled());
        tap(R.id.reduce);
        tap(R.id.next);
        shown(SelectClassFragment.class);
        tap(R.id.tv_btn);
        tap(null, "确定");
        waitForNotification();
        // two articles for each student of the class
        shows("2篇");
        List<JSONObject> homeworks = Store.where("homeworks", "questionType", "1001");
        assertEquals(1, homeworks.size());
        assertEquals("20002", homeworks.get(0).getString("classId"));
        assertEquals("个性阅读", homeworks.get(0).getString("homeworkName"));
        assertEquals(2, homeworks.get(0).getInt("questionNum"));
        // 赵强 hands in 小猫钓鱼 and 龟兔赛跑, right on the first only; 陈静 乌鸦喝水 and 狐狸和葡萄, right on both
        String homeworkId = homeworks.get(0).getString("homeworkId");
        JSONObject his = new JSONObject().put("27111", "B").put("27131", "B");
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homeworkId).put("studentId", "40003")
                .put("submitTime", homeworks.get(0).getLong("pubTime")).put("answers", his));
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homeworkId).put("studentId", "40004")
                .put("submitTime", homeworks.get(0).getLong("pubTime")).put("answers", new JSONObject().put("27121", "A").put("27141", "B")));
        homeworkTabShows("个性阅读");
        // its overview counts the articles and rates each student by the articles she read
        tap(null, "个性阅读");
        shown(HomeworkDetailFragment.class);
        reads(R.id.homework_detail_question_total, "2篇");
        reads(R.id.homework_detail_right_rate, "75");
        shows("陈静", "100%正确");
        settle();
        Touch.screenshot(activity, "personal_reading_detail");
        Touch.scrollIntoView(shows("赵强", "50%正确"));
        settle();
        Touch.screenshot(activity, "personal_reading_students");
        // 赵强's page: 个性阅读, 1/2道正确, the two articles he read, right on 小猫钓鱼's question only
        tap("赵强", "50%正确");
        shown(StudentWorkDetailFragment.class);
        shows("个性阅读");
        shows("1/2道正确");
        assertEquals(R.drawable.icon_student_question_right, mark("《小猫钓鱼》"));
        assertEquals(R.drawable.icon_student_question_error, mark("《龟兔赛跑》"));
        assertNull(find(activity.getTopFragment().getView(), "《乌鸦喝水》"));
        settle();
        Touch.screenshot(activity, "personal_reading_student_page");
        // 龟兔赛跑's question opens his 题目详情 at that question (the second article's): his B wrong, A right
        Touch.tap(cell("《龟兔赛跑》"));
        shown(StudentQuestionsDetailFragment.class);
        ListView list = listed(R.id.loadmore_listview);
        Touch.waitFor(() -> list.getFirstVisiblePosition() == 4);
        settle();
        Touch.screenshot(activity, "personal_reading_student_question");
        View question = list.getChildAt(0);
        assertEquals("A", ((TextView) question.findViewById(R.id.hw_question_choice).findViewById(R.id.tv_right_answer)).getText().toString());
        assertEquals(R.drawable.homework_detail_round_wrong, shadowOf(((ImageView) question.findViewById(R.id.iv_icon_right)).getDrawable()).getCreatedFromResId());
        shows("个性阅读");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(StudentWorkDetailFragment.class);
        // he does 龟兔赛跑's question again, right now: pulling the page down shows it right
        his.put("27131", "A");
        ListView page = (ListView) top(R.id.homework_list);
        Object before = page.getAdapter();
        while (page.canScrollVertically(-1)) {
            Touch.drag(page, page.getWidth() / 2f, 10, page.getWidth() / 2f, page.getHeight() * 0.8f);
            settle();
        }
        Touch.drag(page, page.getWidth() / 2f, 10, page.getWidth() / 2f, page.getHeight() * 0.8f);
        // the spinner comes down as the screen draws its frames (a screenshot draws one), then the page asks again
        ViewGroup pulled = (ViewGroup) page.getParent();
        View spinner = pulled.getChildAt(pulled.indexOfChild(page) == 0 ? 1 : 0);
        for (int frame = 0; frame < 50 && spinner.getAnimation() != null; frame++) {
            Touch.screenshot(activity, "personal_reading_pulled_down");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Touch.waitFor(() -> page.getAdapter() != before);
        settle();
        assertEquals(R.drawable.icon_student_question_right, mark("《龟兔赛跑》"));
        Touch.scrollIntoView(cell("《龟兔赛跑》"));
        settle();
        Touch.screenshot(activity, "personal_reading_student_page_pulled");
    }
}
