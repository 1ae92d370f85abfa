/*
 * Follows homework results into the app's other screens: unpublished homework, one student's
 * question, weak-question and knowledge-point analysis, targeted practice, weekly reports and
 * their sharing, classroom projection, paper oral checking, stepped, reading, listening, preview
 * and poem questions, and the recommend and assign pages. Each test opens the app as one teacher
 * through a ResultsScreens, taps views it finds by their text, checks which fragment is on top
 * with app.shown, and reads the server.Store tables the app wrote to. Several tests set
 * PreferencesController guide flags first so first-time guides do not cover the screens, and the
 * test that deletes a shared homework row puts it back at its end. drawn samples the colour at a
 * view's centre.
 */
package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.homework.detail.AwaitHomeworkListFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.DictationDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.GenericHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkAnalysisErrorOverviewForQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkAnalysisErrorOverviewForStudentFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkAnalysisErrorOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailAIFragment2;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.PCProjectionLoginFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.ProjectionFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.OcrStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentOfflineOralDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.SolvingQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.exam.ReadEssayFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentWorkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionUtil;
import com.cyvorio.rc.teacher.modules.homework.weeklyreport.WeeklyWrongReviewFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.OfflineOralHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.AwaitArticlesPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.WeakkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.EnglishQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.QuestionReadingStatisticsFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.MainShootFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.MainShootFragmentTest;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrCheckResultFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrPreviewQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.share.OcrHomeworkShareFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;


/**
 * 练习结果的其他去处: 待发布的练习, 学生的一道题, 课堂讲题, 考试和 AI 课的时间
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreResultsJobsTest {

    /** 钱程 (列表上有任务卡片) 的两份待发布练习: 卡片数出 2 次, 列表只列出这两份, 删掉一份后卡片是 1 次 */
    @Test
    public void unpublishedHomeworkIsListedAndOneDeleted() throws Exception {
        // Opens as teacher 10021, whose task card counts two unpublished homeworks; tapping that
        // count opens the waiting list.
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("2次"));
        s.app.shown(AwaitHomeworkListFragment.class);
        s.waitFor("小数的加法");
        Touch.screenshot(s.app.activity, "results_unpublished");
        // 待发布练习的练习概览列出它的两道题
        s.tap(s.waitFor("小数的加法"));
        // An unpublished homework opens HomeworkAnalyzeFragment, which lists its questions rather
        // than any results.
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.analyze.HomeworkAnalyzeFragment.class);
        s.waitFor("0.5+0.3=?");
        s.waitFor("1.2+0.4=?");
        Touch.screenshot(s.app.activity, "results_unpublished_questions");
        s.back();
        s.tap(s.waitFor("小数的减法"), R.id.homework_delete_btn);
        s.tap(s.waitFor("确定"));
        // Waiting until the deleted row's text is gone from the top fragment keeps the next
        // waitFor from finding the stale row.
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "小数的减法") == null);
        s.waitFor("小数的加法");
        s.back();
        // After going back, the card's count has dropped from 2 to 1.
        s.waitFor("1次");
        // The deleted homework's row is gone from the store, so the deletion reached the server
        // and not only the list.
        assertNull(server.Store.find("homeworks", "homeworkId", "60011"));
    }

    /**
     * 王芳的三份待发布练习: 纸质口算第2页的内容列出班级、老师、练习类型、练习册和页码、说明; 听写 (1 春夏秋冬) 列出播放次数、速度和
     * 所在课时的两个字; 情景对话 (Unit 3 In class) 预览对话的两句和角色
     */
    @Test
    public void unpublishedHomeworkShowsItsContent() throws Exception {
        ResultsScreens s = new ResultsScreens();
        // The default teacher has three unpublished homeworks, one of each kind checked below.
        s.tap(s.waitFor("3次"));
        s.app.shown(AwaitHomeworkListFragment.class);
        s.tap(s.waitFor("纸质口算 第2页"));
        s.app.shown(OfflineOralHomeworkFragment.class);
        s.waitFor("三年级1班");
        s.waitFor("王芳");
        s.waitFor("截止时间不限");
        s.waitFor("纸质口算");
        s.waitFor("口算天天练");
        s.waitFor("第2页");
        // slideTo brings the explanation into view under the given screenshot name, so every field
        // above it has also been laid out.
        s.slideTo(s.waitFor("做完第2页拍照上传"), "results_unpublished_paper_oral");
        s.back();
        s.tap(s.waitFor("1 春夏秋冬"));
        s.app.shown(DictationDetailFragment.class);
        s.waitFor("听写");
        s.waitFor("播放次数:2 次");
        s.waitFor("听写速度:快速");
        // 课时下的字画在标签格里 (不是文字视图): 有了标签, 格有高度
        View words = ResultsScreens.inRow(s.waitFor("1 春夏秋冬"), R.id.tg_view);
        Touch.waitFor(() -> words.getHeight() > 0);
        s.slideTo(words, "results_unpublished_dictation");
        s.back();
        s.tap(s.waitFor("Unit 3 In class"));
        s.app.shown(AwaitArticlesPreviewFragment.class);
        s.waitFor("Unit 3 In class");
        s.waitFor("In class");
        // The expected text joins two turns with a newline, so it matches one view that holds both
        // lines of the dialogue.
        s.slideTo(s.waitFor("Miss Li:Stand up, please.\nMike:Good morning, Miss Li."), "results_unpublished_role_reading");
    }

    /** 两位数加减法过了截止才交的张丽标着补交; 她报告里的第 2 题列出题目、选项, 她选的 C 和正确答案 B */
    @Test
    public void aStudentsQuestionShowsHerAnswerAndTheRightOne() throws Exception {
        // the teacher has seen the report's guides before
        PreferencesController.putBoolean("has_guide_report10001", true);
        PreferencesController.putBoolean("show_guide_question_tab10001", true);
        PreferencesController.putBoolean("show_guide_question_cell10001", true);
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("两位数加减法"), R.id.homework_content_layout);
        View late = s.waitFor("张丽");
        // The overtime tag is shown in the late student's row and hidden in the other student's
        // row.
        Touch.assertShown(ResultsScreens.inRow(late, R.id.rank_item_overtime_tag));
        assertFalse(ResultsScreens.inRow(s.waitFor("李明"), R.id.rank_item_overtime_tag).isShown());
        s.tap(late);
        s.app.shown(StudentWorkDetailFragment.class);
        s.waitFor("1/2道正确");
        GridView grid = (GridView) s.app.top(R.id.question_grid);
        // The grid has one cell per question, so two cells means both questions are there; the
        // second cell opens question 2.
        Touch.waitFor(() -> grid.getChildCount() == 2);
        s.tap(grid.getChildAt(1).findViewById(R.id.status));
        s.app.shown(StudentQuestionsDetailFragment.class);
        s.waitFor("张丽 题目详情");
        View question = s.waitFor("9-5=?");
        // the question and its choices are drawn
        Touch.assertShown(question);
        Touch.assertShown(s.waitFor("4"));
        Touch.screenshot(s.app.activity, "results_student_question");
        // The right answer is read from the same row as the question text, so it belongs to 9-5=?.
        assertEquals("B", ((TextView) ResultsScreens.inRow(question, R.id.tv_right_answer)).getText().toString());
    }

    /** 两位数加减法的薄弱题: 只有一半人答对的 9-5=? 归在十以内的减法下, 打开后列出这道题, 题号格里也是 50% */
    @Test
    public void weakQuestionsAreGroupedByKnowledge() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("两位数加减法"), R.id.homework_content_layout);
        s.tap(s.waitFor("薄弱题"));
        View point = s.waitFor("十以内的减法");
        s.waitFor("9-5=?");
        s.waitFor("50%");
        s.slideTo(point, "results_weak");
        // tv_open_orign inside the knowledge-point row opens that point's questions in
        // WeakkQuestionsDetailFragment.
        s.tap(point, R.id.tv_open_orign);
        s.app.shown(WeakkQuestionsDetailFragment.class);
        s.waitFor("平均正确率：50%");
        s.waitFor("9-5=?");
        Touch.assertShown(s.waitFor("50%"));
        Touch.screenshot(s.app.activity, "results_weak_detail");
        // 这道题的答题分布: 选对 B 的李明, 选 C 的张丽
        s.tap(s.waitFor("9-5=?"));
        s.app.shown(QuestionDetailFragment.class);
        s.waitFor("李明");
        GridView options = (GridView) s.app.top(R.id.answer_option_grid);
        // Three option cells are expected; tapItem at index 2 selects the third, C, and idle lets
        // the list reload before waiting for the student who picked it.
        assertEquals(3, options.getCount());
        Touch.screenshot(s.app.activity, "results_weak_question");
        Touch.tapItem(options, 2);
        s.idle();
        s.waitFor("张丽");
    }

    /** 钱程的纸质口算: 学情分析数出两个知识点, 孙悦错在退位减法; 打开这个知识点列出错的孙悦 (她错的题, 做错这题的人), 标题在上, 上一个知识点换到进位加法, 返回回到学情分析 */
    @Test
    public void paperOralAnalysisShowsWhoMissedAKnowledgePoint() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("纸质口算 第1页"), R.id.homework_content_layout);
        s.tap(s.waitFor("学情分析"));
        // Two knowledge points counted; the subtraction point is opened to see who missed it.
        s.waitFor("共2个知识点");
        View point = s.waitFor("20以内退位减法");
        s.slideTo(point, "results_paper_oral_analysis");
        s.tap(point);
        s.app.shown(HomeworkAnalysisErrorOverviewFragment.class);
        View student = s.waitFor("孙悦");
        // 错题统计的标题在它数的题之上
        View heading = s.waitFor("错题统计（共 1道）");
        // The heading's grandparent holds question_content, so the question compared is the one
        // this heading counts.
        View question = ((View) heading.getParent().getParent()).findViewById(R.id.question_content);
        int[] headingAt = new int[2];
        int[] questionAt = new int[2];
        heading.getLocationInWindow(headingAt);
        question.getLocationInWindow(questionAt);
        Touch.assertShown(question);
        // Compares window y positions: the heading's bottom (top plus height) must be at or above
        // the question's top.
        assertTrue(headingAt[1] + heading.getHeight() <= questionAt[1]);
        Touch.screenshot(s.app.activity, "results_paper_oral_point");
        // 她在这个知识点上错的题: 13-6= 她写了 8
        s.tap(student);
        s.app.shown(HomeworkAnalysisErrorOverviewForStudentFragment.class);
        s.waitFor("做错1道");
        Touch.screenshot(s.app.activity, "results_paper_oral_point_student");
        s.waitFor("13-6=");
        s.back();
        // 这道题: 做错它的孙悦
        s.tap(s.waitFor("1人做错"));
        s.app.shown(HomeworkAnalysisErrorOverviewForQuestionFragment.class);
        s.waitFor("1人做错");
        s.waitFor("孙悦");
        Touch.screenshot(s.app.activity, "results_paper_oral_point_question");
        s.back();
        // 知识点的名字在上面, 列表之上, 旁边是返回
        View page = s.app.activity.getTopFragment().getView();
        TextView title = page.findViewById(R.id.txt_title);
        Touch.assertShown(title);
        assertEquals("20以内退位减法", title.getText().toString());
        int[] titleAt = new int[2];
        int[] listAt = new int[2];
        title.getLocationInWindow(titleAt);
        page.findViewById(R.id.recycler_view).getLocationInWindow(listAt);
        // Same top-to-bottom check as above: the title must end at or above where the recycler
        // list starts.
        assertTrue(titleAt[1] + title.getHeight() <= listAt[1]);
        // 已是最后一个知识点: 下一个知识点不换页; 上一个知识点换到进位加法
        s.tap(s.waitFor("下一个知识点"));
        s.waitFor("孙悦");
        // The subtraction point is the last one, so tapping next leaves the same title in place.
        assertEquals("20以内退位减法", title.getText().toString());
        s.tap(s.waitFor("上一个知识点"));
        // The previous point loads after the tap, so the test waits for the title to change
        // instead of reading it at once.
        Touch.waitFor(() -> "20以内进位加法".equals(title.getText().toString()));
        Touch.screenshot(s.app.activity, "results_paper_oral_previous_point");
        Touch.tap(s.waitFor("返回"));
        // 返回 is tapped through Touch.tap, and the wait ends once the error overview is no longer
        // the top fragment.
        Touch.waitFor(() -> !(s.app.activity.getTopFragment() instanceof HomeworkAnalysisErrorOverviewFragment));
        s.waitFor("共2个知识点");
    }

    /**
     * 钱程的纸质口算, 学情分析的布置: 孙悦错在退位减法, 针对性练习列出题库里这个知识点的 3 道口算; 修改题量的滚轮往下拨一格选 2, 练习换成
     * 2 道; 布置带着这 2 道去选班级
     */
    @Test
    public void paperOralAnalysisAssignsAPracticeOfTheMissedPoint() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("纸质口算 第1页"), R.id.homework_content_layout);
        s.tap(s.waitFor("学情分析"));
        s.waitFor("共2个知识点");
        View assign = s.waitFor("针对学生的薄弱知识点，生成口算练习");
        s.slideTo(assign, "results_paper_oral_analysis_assign");
        // app.top finds a view by id on the top fragment; here it is the assign button of the
        // analysis page.
        s.tap(s.app.top(R.id.ocr_assign_btn));
        s.app.shown(OcrPreviewQuestionFragment.class);
        s.waitFor("纸质口算 第1页 针对性练习");
        s.waitFor("共3道题");
        // Waits until the loading animation is hidden so the screenshot shows the three questions.
        Touch.waitFor(() -> !s.app.top(R.id.layout_animation).isShown());
        Touch.screenshot(s.app.activity, "results_ocr_preview");
        s.tap(s.waitFor("修改题量"));
        // The wheel is looked up from the root view of the panel holding 取消, since the panel is
        // not part of the page's own views.
        View wheel = s.waitFor("取消").getRootView().findViewById(R.id.dialog_ocr_wheelview);
        // 面板从底下滑上来
        Touch.waitFor(() -> wheel.getGlobalVisibleRect(new Rect()));
        Touch.assertShown(wheel);
        Touch.screenshot(s.app.activity, "results_ocr_preview_count");
        // 手指在滚轮上往下拖一格 (一格为滚轮高的五分之一): 3 换成 2
        int[] at = new int[2];
        wheel.getLocationOnScreen(at);
        // The gesture starts at the wheel's centre on screen.
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and how many fifths of the wheel's height to move down: down at
        // 0, then move and up at 1; for a 500 px wheel that is 100 px, one step from 3 to 2.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), step[0], x,
                    y + step[1] * wheel.getHeight() / 5f, 0));
            // idle after each event lets the wheel handle it before the next one is injected.
            s.idle();
        }
        s.tap(s.waitFor("确定"));
        s.waitFor("共2道题");
        // 列表按新的 2 道排好
        Touch.waitFor(() -> !s.app.top(R.id.lv_question).isLayoutRequested());
        Touch.screenshot(s.app.activity, "results_ocr_preview_two");
        s.tap(s.app.top(R.id.pq_assign_tv));
        s.app.shown(SelectClassFragment.class);
        Touch.screenshot(s.app.activity, "results_ocr_preview_classes");
        // 默认截止: 21:00 前是今天 22:00, 21:00 起是明天 22:00; 确认框照写页面上的截止时间
        String deadline = ((TextView) s.app.top(R.id.tv_sec_panal_content_end)).getText().toString();
        // The default deadline depends on the time of day, so either value is accepted and the
        // deadline is carried into the next check.
        assertTrue(deadline, deadline.equals("今天 22:00") || deadline.equals("明天 22:00"));
        s.tap(s.waitFor("确认布置"));
        // The confirm dialog must repeat exactly the deadline read from the page.
        s.waitFor("习题将立即布置给学生,截止时间为" + deadline);
        s.tap(s.waitFor("确定"));
        // 发布的练习是五年级1班的这 2 道
        Touch.waitFor(() -> server.Store.find("homeworkQuestions", "questionId", "9802") != null);
        JSONObject published = server.Store.find("homeworks", "homeworkId", server.Store.find("homeworkQuestions", "questionId", "9802").getString("homeworkId"));
        // The homework is published to class 20021 with exactly two questions, and question 9803
        // was dropped with the third slot.
        assertEquals("20021", published.getString("classId"));
        assertEquals(2, server.Store.where("homeworkQuestions", "homeworkId", published.getString("homeworkId")).size());
        assertNull(server.Store.find("homeworkQuestions", "questionId", "9803"));
        Touch.screenshot(s.app.activity, "results_ocr_preview_published");
    }

    /**
     * 数学周报: 列表行写着三年级1班和这一周 (周一到周日); 周报页列出这周的练习, 张丽 (另交了表内乘法, 也错了) 交了 2 份错 2 题,
     * 点她的订正 (页面调用 App 的 Correct) 带来她做错的题, 错题展示从第一份练习起按练习列出: 1. 9-5=? 的选项 (她选的C标橙色) 和正确答案 B,
     * 2. 在表内乘法下, 她选的B标橙色
     */
    @Test
    public void weeklyReportShowsAStudentsWrongQuestion() throws Exception {
        server.StandInServer.start();
        // Adds a second answered homework for student 40002 with B on question 70003 before the
        // app loads, so the week holds two wrong answers for her.
        server.Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", "60002").put("studentId", "40002")
                .put("spendTime", 50).put("submitTime", 1765604200L).put("answers", new JSONObject().put("70003", "B")));
        ResultsScreens s = new ResultsScreens();
        View report = s.waitFor("数学练习周报");
        s.slideTo(report, "results_weekly_row");
        // The class and week labels are read from views in the report's own row.
        assertEquals("三年级1班", ((TextView) ResultsScreens.inRow(report, R.id.week_report_item_class)).getText().toString());
        assertEquals("12月08日 - 12月14日", ((TextView) ResultsScreens.inRow(report, R.id.week_report_item_data)).getText().toString());
        s.tap(report, R.id.homework_content_layout);
        s.app.shown(WebFragment.class);
        // loadPage returns the page content as a string, which the asserts and substring calls
        // below search.
        String page = s.loadPage();
        s.waitFor("数学练习周报");
        Touch.screenshot(s.app.activity, "results_weekly_page");
        assertTrue(page, page.contains("三年级1班 12月08日 - 12月14日 本周练习4份"));
        // Slicing from the student's name means the link found next is the correction link in her
        // line.
        String correct = page.substring(page.indexOf("张丽"));
        assertTrue(correct, correct.startsWith("张丽 交了2份, 错2题"));
        s.pageOpens(correct.substring(correct.indexOf("hybird://"), correct.indexOf("\">订正")));
        s.app.shown(WeeklyWrongReviewFragment.class);
        // 像用户一样等列表的行出来再看
        Touch.waitFor(() -> ((ListView) s.app.top(R.id.lv_weekly_wrong)).getChildCount() > 0);
        View question = s.waitFor("9-5=?");
        Touch.assertShown(ResultsScreens.inRow(question, R.id.index));
        // The first wrong question is numbered 1. in its own row.
        assertEquals("1.", ((TextView) ResultsScreens.inRow(question, R.id.index)).getText().toString());
        // 列表上面浮着的组名, 盖住列表顶上那一行的组名
        TextView header = (TextView) ((ViewGroup) s.app.top(R.id.lv_weekly_wrong).getParent()).getChildAt(1);
        assertEquals("两位数加减法", header.getText().toString());
        Touch.screenshot(s.app.activity, "results_weekly_wrong");
        assertEquals("B", ((TextView) ResultsScreens.inRow(question, R.id.tv_right_answer)).getText().toString());
        // 选项都画着, 她选的C (5) 是橙色
        TextView picked = (TextView) Touch.find(ResultsScreens.inRow(question, R.id.choice_content), "C");
        Touch.assertShown(picked);
        // The picked choice is drawn in QuestionUtil.orangeColor, while the right answer is shown
        // separately as B.
        assertEquals(QuestionUtil.orangeColor, picked.getCurrentTextColor());
        Touch.assertShown(Touch.find(ResultsScreens.inRow(question, R.id.choice_content), "A"));
        View second = s.waitFor("2.");
        // The second wrong question lies below the first, so it is brought into view before its
        // choices are checked.
        s.slideTo(second, "results_weekly_wrong_second");
        View multiply = s.waitFor("2×3=?");
        Touch.assertShown(s.waitFor("表内乘法"));
        // 她在这题选的B (5) 是橙色
        picked = (TextView) Touch.find(ResultsScreens.inRow(multiply, R.id.choice_content), "B");
        Touch.assertShown(picked);
        assertEquals(QuestionUtil.orangeColor, picked.getCurrentTextColor());
    }

    /** 替身的配置打开课堂讲题: 概览的课堂讲题第一次打开说明页, 再点扫电脑上的码, 确认后电脑登录讲这份练习 */
    @Test
    public void classroomProjectionLogsThePcInWithTheHomework() throws Exception {
        // Camera permission lets the scanning screen open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("两位数加减法"), R.id.homework_content_layout);
        s.app.shown(HomeworkDetailFragment.class);
        View projection = s.waitFor("课堂讲题");
        Touch.screenshot(s.app.activity, "results_projection_button");
        // The first tap opens an explanation page in a WebFragment; after going back, the second
        // tap goes straight to ProjectionFragment.
        s.tap(projection);
        s.app.shown(WebFragment.class);
        s.back();
        s.tap(s.waitFor("课堂讲题"));
        s.app.shown(ProjectionFragment.class);
        // 相机扫到电脑上的码 (扫码的替身认不出码, 由测试代它报出)
        ((ProjectionFragment) s.app.activity.getTopFragment()).onScanResult("cyvorio-pc-7001");
        s.app.shown(PCProjectionLoginFragment.class);
        Touch.screenshot(s.app.activity, "results_projection_login");
        s.tap(s.waitFor("确认登录"));
        s.app.shown(HomeworkDetailFragment.class);
        // The pcLogins row keyed by the scanned code holds homework 60001, the homework whose
        // overview was open.
        JSONObject login = server.Store.find("pcLogins", "uuid", "cyvorio-pc-7001");
        assertEquals("60001", login.getString("homeworkId"));
    }

    /** 作业页上的拍照检查: 拍照检查页写着分享可得的 5 金币, 分享到微信后得到 */
    @Test
    public void sharingThePhotoCheckEarnsItsCoins() throws Exception {
        ResultsScreens s = new ResultsScreens();
        View entry = s.waitFor("拍照检查");
        Touch.screenshot(s.app.activity, "results_ocr_entry");
        s.tap(entry);
        s.app.shown(MainShootFragment.class);
        s.waitFor("分享给老师，可得5金币");
        // The coin count is read before sharing; optInt gives 0 when the user row has no coin
        // field.
        int coins = server.Store.find("users", "userId", "10001").optInt("coin");
        s.tap(s.app.top(R.id.tv_share_to_teacher));
        s.app.shown(OcrHomeworkShareFragment.class);
        Touch.screenshot(s.app.activity, "results_ocr_share");
        s.tap(s.app.top(R.id.layout_share_wx));
        Touch.waitFor(() -> "分享成功，获得5金币".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the stored count is exactly 5 higher than before the share.
        assertEquals(coins + 5, server.Store.find("users", "userId", "10001").getInt("coin"));
    }

    /** 考试的列表行写答题限时 60 分钟; 没有截止时间的 AI 课练习写不限时间 */
    @Test
    public void examRowAndAiOverviewShowTheirTimes() throws Exception {
        ResultsScreens s = new ResultsScreens();
        // The exam's time limit is shown on the list row itself, without opening the exam.
        s.waitFor("答题限时：60分钟");
        s.tap(s.waitFor("AI课 古诗两首"), R.id.homework_content_layout);
        s.app.shown(HomeworkDetailAIFragment2.class);
        s.waitFor("不限时间");
    }

    /** AI课 古诗两首的练习概览: 还没人交, 提交率 0; 李明这时交了, 下拉这页, 提交率换成 50 (2 人交了 1 人) */
    @Test
    public void aiOverviewPulledDownShowsANewSubmission() throws Exception {
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("AI课 古诗两首"), R.id.homework_content_layout);
        s.app.shown(HomeworkDetailAIFragment2.class);
        TextView rate = (TextView) s.app.top(R.id.homework_detail_right_rate);
        // Waiting for 0 first means the later change can only come from the refresh.
        Touch.waitFor(() -> "0".equals(rate.getText().toString()));
        // The answer for student 40001 is added after the page has loaded, so only a pull-down
        // refresh can show it.
        server.Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", "60004").put("studentId", "40001")
                .put("spendTime", 50).put("submitTime", 1765664000L).put("answers", new JSONObject()));
        View page = s.app.top(R.id.viewpager);
        // Drags from 10 px below the pager's top down to 80% of its height, which pulls the
        // refresh open.
        Touch.drag(page, page.getWidth() / 2f, 10, page.getWidth() / 2f, page.getHeight() * 0.8f);
        // the spinner comes down as the screen draws its frames (a screenshot draws one), then the page asks again
        ViewGroup pulled = (ViewGroup) page.getParent();
        // The spinner is the pager's sibling in the same parent: index 1 when the pager comes
        // first, otherwise 0.
        View spinner = pulled.getChildAt(pulled.indexOfChild(page) == 0 ? 1 : 0);
        // At most 50 frames are drawn while the spinner still has an animation; each screenshot
        // draws one frame and idle runs the work that was posted.
        for (int frame = 0; frame < 50 && spinner.getAnimation() != null; frame++) {
            Touch.screenshot(s.app.activity, "results_ai_pulled_down");
            s.idle();
        }
        // One of two students submitted, so the rate becomes 50.
        Touch.waitFor(() -> "50".equals(rate.getText().toString()));
    }

    /**
     * 作业列表的任务卡片跟着两位数加减法: 三步整个显示; 关闭先问, 取消留下卡片; 点卡片打开任务页, 页上列出几步和提交进度;
     * 点 "查看提交" 打开练习总览, 名次列出交了的李明和张丽; 回到列表, 关闭后确定, 卡片不见了
     */
    @Test
    public void taskCardOpensTheHomeworkOverview() throws Exception {
        ResultsScreens s = new ResultsScreens();
        // The task card shows its submission progress as 2/2.
        s.waitFor("2/2");
        Touch.screenshot(s.app.activity, "results_task_card");
        // 三步整个显示在卡片里
        for (String step : new String[]{"布置练习", "查看提交", "提交率达80%"}) {
            View shown = s.waitFor(step);
            Rect whole = new Rect();
            // A step counts as whole only if its visible rectangle is as wide as the view, so
            // clipped text fails the step named in the message.
            assertTrue(step, shown.getGlobalVisibleRect(whole) && whole.width() == shown.getWidth());
        }
        // 卡片的关闭写着它是什么; 点它先问 (面板上有取消和确定), 取消留下卡片
        Touch.tap(s.waitFor("关闭"));
        View question = s.waitFor("关闭练习周任务提醒");
        s.waitFor("关闭练习周任务提醒后，您将无法及时看到任务进度提醒，确定关闭吗？");
        // The view three levels above the question is the dialog's container; full alpha means the
        // fade-in has finished.
        Touch.waitFor(() -> ((View) question.getParent().getParent().getParent()).getAlpha() == 1f);
        Touch.screenshot(s.app.activity, "results_task_close_question");
        s.waitFor("确定");
        s.tap(s.waitFor("取消"));
        s.waitFor("2/2");
        // 点卡片上的标题 (卡片中央是各步的横条)
        Touch.tap(s.waitFor("练习提交任务"));
        s.app.shown(WebFragment.class);
        String page = s.loadPage();
        s.waitFor("练习提交任务");
        Touch.screenshot(s.app.activity, "results_task_page");
        // The task page lists each step with its status in that order.
        assertTrue(page, page.contains("<li>布置练习 已完成</li><li>查看提交 2/2</li><li>提交率达80% 已完成</li>"));
        s.back();
        s.tap(s.waitFor("查看提交"));
        s.app.shown(GenericHomeworkDetailFragment.class);
        // The overview's denominator shows two students in the class.
        s.waitFor("/2");
        s.waitFor("李明");
        View ranked = s.waitFor("张丽");
        s.slideTo(ranked, "results_task_overview");
        // 回到列表关掉卡片: 确定后卡片不见了
        s.back();
        Touch.tap(s.waitFor("关闭"));
        s.tap(s.waitFor("确定"));
        // After confirming, the card's title is gone from the list.
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "练习提交任务") == null);
    }

    /** 钱程的纸质口算: 孙悦交的一页, 两题对一题 (正确率 50 %); 打开这页, 批改的框画在她的照片上; 错的一道改判为对, 重新打开时这页全对, 重新打开练习时她的正确率是 100% */
    @Test
    public void paperOralStudentShowsHerCheckedPage() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("纸质口算 第1页"), R.id.homework_content_layout);
        s.tap(s.waitFor("孙悦"));
        s.app.shown(StudentOfflineOralDetailFragment.class);
        s.waitFor("正确率 50 %");
        s.waitFor("共1页，对1题，错1题，漏0题");
        View page = s.waitFor("第1页");
        s.waitFor("/2道错题");
        // The page row is brought into view; its detail icon opens that page of her work.
        s.slideTo(page, "results_paper_oral_student");
        s.tap(ResultsScreens.inRow(page, R.id.iv_ocr_detail_icon));
        s.app.shown(OcrStudentDetailFragment.class);
        s.waitFor("1道对，1道可能有错");
        // 这页上两道题各一个框, 可能有错的一道标着
        s.waitFor("点击框查看批改详情");
        s.waitFor("第1页");
        // At least two children on the photo means the boxes for both questions have been added.
        Touch.waitFor(() -> ((ViewGroup) s.app.top(R.id.id_result_pic)).getChildCount() >= 2);
        Touch.screenshot(s.app.activity, "results_paper_oral_page");
        // 点掉第一次的引导, 点可能有错的框: 批改面板里够得着修改结果, 改判为对后这页全对
        s.tap(s.waitFor("点击框查看批改详情"));
        // MainShootFragmentTest.wrongBox picks the box marked as possibly wrong on the open page.
        s.tap(MainShootFragmentTest.wrongBox(s.app.activity.getTopFragment().getView()));
        s.app.shown(OcrCheckResultFragment.class);
        Touch.screenshot(s.app.activity, "results_paper_oral_box");
        s.tap(s.waitFor("修改结果"));
        s.tap(s.waitFor("确定"));
        s.waitFor("已改判");
        Touch.screenshot(s.app.activity, "results_paper_oral_changed");
        s.back();
        // Back on the page, both questions now count as right.
        s.waitFor("共2题，全部正确");
        // 重新打开她的作答: 改判存下了
        s.back();
        s.back();
        s.tap(s.waitFor("孙悦"));
        // Reopening the student from the list reads 2 right and 0 wrong, so the changed verdict
        // was stored.
        s.waitFor("共1页，对2题，错0题，漏0题");
        View changed = s.waitFor("第1页");
        s.slideTo(changed, "results_paper_oral_student_changed");
        s.tap(ResultsScreens.inRow(changed, R.id.iv_ocr_detail_icon));
        s.waitFor("共2题，全部正确");
        // 重新打开这份练习: 学生列表和她的作答的正确率也数着改判的框
        s.back();
        s.back();
        s.back();
        s.tap(s.waitFor("纸质口算 第1页"), R.id.homework_content_layout);
        TextView rate = (TextView) s.app.top(R.id.homework_detail_right_rate);
        // Reopening the homework recomputes her rate from the changed box: 2 of 2 right gives 100.
        Touch.waitFor(() -> "100".equals(rate.getText().toString()));
        s.slideTo(s.waitFor("100%正确"), "results_paper_oral_list_rate");
        s.tap(s.waitFor("孙悦"));
        s.waitFor("正确率 100 %");
        s.waitFor("共1页，对2题，错0题，漏0题");
        Touch.screenshot(s.app.activity, "results_paper_oral_student_rate");
    }

    /**
     * 吴倩的长方形的周长 (一道分步解题): 答题统计里这道题 50%, 题目概览列出题干和三步的名字; 点开答题详情: 整题答对 50% 的陈晨,
     * 分步出错 50% 页里第二步出错的刘洋
     */
    @Test
    public void steppedQuestionShowsWhoFailedWhichStep() throws Exception {
        // the teacher has seen the report's guides before
        PreferencesController.putBoolean("has_guide_report10066", true);
        PreferencesController.putBoolean("show_guide_question_tab10066", true);
        PreferencesController.putBoolean("show_guide_question_cell10066", true);
        ResultsScreens s = new ResultsScreens("10066");
        s.tap(s.waitFor("长方形的周长"), R.id.homework_content_layout);
        s.tap(s.waitFor("答题统计"));
        // The tap lands on rate_progress in the 50% row, which opens that question's overview.
        s.tap(s.waitFor("50%"), R.id.rate_progress);
        s.app.shown(WorkQuestionsDetailFragment.class);
        View question = s.waitFor("一个长方形长5米，宽3米，它的周长是多少米？");
        s.waitFor("列式");
        Touch.screenshot(s.app.activity, "results_stepped_question");
        s.tap(question);
        s.app.shown(SolvingQuestionDetailFragment.class);
        s.waitFor("1 .分步解题");
        // 忙碌的机器上正确率可能晚于题名写上
        Touch.waitFor(() -> "50%".equals(((TextView) s.app.top(R.id.right_rate)).getText().toString()));
        s.waitFor("以下同学顺利答对了整道大题");
        s.waitFor("陈晨");
        Touch.screenshot(s.app.activity, "results_stepped_right");
        s.tap(s.waitFor("分步出错"));
        View failed = s.waitFor("刘洋");
        s.slideTo(failed, "results_stepped_failed");
        // The failed student's row describes which step was missed, here the second.
        assertTrue(((TextView) ResultsScreens.inRow(failed, R.id.desc)).getText().toString().contains("人在第二步出错"));
    }

    /** 吴倩的语文练习荷花: 答题统计里的阅读题 (100%) 在题目概览上列在《阅读理解》下, 查看文章打开这篇短文荷花 */
    @Test
    public void chineseReadingQuestionOpensItsText() throws Exception {
        // the teacher has seen the report's guides before
        PreferencesController.putBoolean("has_guide_report10066", true);
        PreferencesController.putBoolean("show_guide_question_tab10066", true);
        PreferencesController.putBoolean("show_guide_question_cell10066", true);
        ResultsScreens s = new ResultsScreens("10066");
        s.tap(s.waitFor("荷花"), R.id.homework_content_layout);
        s.tap(s.waitFor("答题统计"));
        s.tap(s.waitFor("100%"), R.id.rate_progress);
        s.app.shown(WorkQuestionsDetailFragment.class);
        // 一组的第一题带着组名 (阅读理解)
        View reading = s.waitFor("《阅读理解》");
        Touch.screenshot(s.app.activity, "results_chinese_reading");
        // reading_more in the reading group's row opens the essay in ReadEssayFragment.
        s.tap(ResultsScreens.inRow(reading, R.id.reading_more));
        s.app.shown(ReadEssayFragment.class);
        s.waitFor("荷花");
        Touch.assertShown(s.waitFor("清早，我到公园去玩，一进门就闻到一阵清香。我赶紧往荷花池边跑去。"));
        Touch.screenshot(s.app.activity, "results_chinese_reading_text");
    }

    /** 吴倩的静夜思朗读: 刘洋的题目详情里有朗读题, 第一次打开先说一段朗读小贴士, 我知道了以后看到这道题; 再打开不再说 */
    @Test
    public void readingAloudQuestionShowsItsTipOnce() throws Exception {
        // Only the report guide is marked as seen, so the reading-aloud tip still shows on the
        // first open.
        PreferencesController.putBoolean("has_guide_report10066", true);
        ResultsScreens s = new ResultsScreens("10066");
        s.tap(s.waitFor("静夜思 朗读"), R.id.homework_content_layout);
        s.tap(s.waitFor("刘洋"));
        s.app.shown(StudentWorkDetailFragment.class);
        // idle runs inside the wait because the grid may be replaced while loading; its type and
        // single cell are checked on each pass.
        Touch.waitFor(() -> {
            s.idle();
            return s.app.top(R.id.question_grid) instanceof GridView && ((GridView) s.app.top(R.id.question_grid)).getChildCount() == 1;
        });
        GridView grid = (GridView) s.app.top(R.id.question_grid);
        s.tap(grid.getChildAt(0).findViewById(R.id.status));
        // 提示框在题目详情之上
        View confirm = s.waitFor("我知道了");
        // 弹框的进场动画走完
        Touch.waitFor(() -> {
            s.idle();
            // Walks from the button up through its parents; any ancestor with alpha or scaleX
            // below 1 means the enter animation is still running.
            for (View v = confirm; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getAlpha() < 1f || v.getScaleX() < 1f) {
                    return false;
                }
            }
            return true;
        });
        Touch.screenshot(s.app.activity, "results_read_tip");
        s.tap(confirm);
        s.app.shown(StudentQuestionsDetailFragment.class);
        s.waitFor("刘洋 题目详情");
        Touch.screenshot(s.app.activity, "results_read_question");
        s.back();
        s.tap(grid.getChildAt(0).findViewById(R.id.status));
        s.app.shown(StudentQuestionsDetailFragment.class);
        s.waitFor("刘洋 题目详情");
        // Ten idle passes give a tip time to appear; the top fragment staying the question detail
        // shows that no tip was pushed over it on the second open.
        for (int i = 0; i < 10; i++) {
            s.idle();
        }
        assertTrue(s.app.activity.getTopFragment() instanceof StudentQuestionsDetailFragment);
    }

    /** 吴倩的班级阅读小蝌蚪找妈妈: 答题统计列出这篇文章 (520L, 陈晨的阅读和答题用时) 和两道小题的正确率 100% 与 0% */
    @Test
    public void classReadingShowsEachArticlesQuestions() throws Exception {
        PreferencesController.putBoolean("has_guide_report10066", true);
        PreferencesController.putBoolean("show_guide_question_tab10066", true);
        PreferencesController.putBoolean("show_guide_question_cell10066", true);
        ResultsScreens s = new ResultsScreens("10066");
        s.tap(s.waitFor("班级阅读 小蝌蚪找妈妈"), R.id.homework_content_layout);
        s.tap(s.waitFor("答题统计"));
        View title = s.waitFor("《小蝌蚪找妈妈》");
        s.waitFor("综合难度：520L");
        s.waitFor("平均阅读时间：1分30秒");
        s.waitFor("平均答题时间：2分");
        // The grid is looked up within the article's row, so its cells are this article's two
        // questions.
        GridView grid = (GridView) ResultsScreens.inRow(title, R.id.question_grid);
        Touch.waitFor(() -> grid.getChildCount() == 2);
        s.slideTo(grid, "results_class_reading");
        // Cells are read by position: the first question at 100%, the second at 0%.
        assertEquals("100%", ((TextView) grid.getChildAt(0).findViewById(R.id.rate_txt)).getText().toString());
        assertEquals("0%", ((TextView) grid.getChildAt(1).findViewById(R.id.rate_txt)).getText().toString());
        // 没有电脑端二维码横幅时, 它的关闭按钮也不显示
        assertNull(Touch.find(s.app.activity.getWindow().getDecorView(), "关闭"));
    }

    /** 吴倩的听说练习: 答题统计的题目概览把题列在听说组下, 组名旁的说明打开听说练习的提示, 确定关上 */
    @Test
    public void listeningGroupExplainsItself() throws Exception {
        PreferencesController.putBoolean("has_guide_report10066", true);
        PreferencesController.putBoolean("show_guide_question_tab10066", true);
        PreferencesController.putBoolean("show_guide_question_cell10066", true);
        ResultsScreens s = new ResultsScreens("10066");
        s.tap(s.waitFor("听说 Unit 1 Hello"), R.id.homework_content_layout);
        s.tap(s.waitFor("答题统计"));
        s.tap(s.waitFor("100%"), R.id.rate_progress);
        s.app.shown(EnglishQuestionDetailFragment.class);
        View group = s.waitFor("听说");
        s.waitFor("1道");
        Touch.screenshot(s.app.activity, "results_listening_group");
        // tv_question_tips beside the group name opens the listening tips dialog.
        s.tap(ResultsScreens.inRow(group, R.id.tv_question_tips));
        View confirm = s.waitFor("确定");
        Touch.waitFor(() -> {
            s.idle();
            for (View v = confirm; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getAlpha() < 1f || v.getScaleX() < 1f) {
                    return false;
                }
            }
            return true;
        });
        s.waitFor("听说练习");
        Touch.screenshot(s.app.activity, "results_listening_tips");
        s.tap(confirm);
        // Confirming closes the tips and leaves the question overview on top.
        s.app.shown(EnglishQuestionDetailFragment.class);
    }

    /**
     * 陈静的任务卡片 (新学期第一份练习) 的一步点开场景 selectAssignType: 旧的布置页, 每科一页练习类型, 数学页下推荐题包;
     * 点题包看它的题, 加题把题数加 5
     */
    @Test
    public void taskCardSceneOpensTheAssignTypePage() throws Exception {
        ResultsScreens s = new ResultsScreens("10022");
        s.tap(s.waitFor("布置练习"));
        // 第一次打开先介绍科学 (有科学一页): 关掉
        s.app.shown(com.cyvorio.rc.teacher.modules.dialog.PopWindowDialog.class);
        s.tap(s.app.top(R.id.iv_close));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.assignew.SelectAssignTypeFragment.class);
        // 从场景打开的停在最后一科 (科学)
        s.waitFor("科学练习");
        s.tap(s.waitFor("数学"));
        s.slideTo(s.waitFor("基础训练"), "assign_type_scene");
        // Tapping the pack opens RecommendHomeworkDetailFragment with its reason and three
        // questions.
        s.tap(s.waitFor("两位数加法巩固"));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkDetailFragment.class);
        s.waitFor("推荐理由·上次加法进位正确率62%");
        s.waitFor("共3题");
        s.waitFor("选择题");
        Touch.screenshot(s.app.activity, "assign_type_recommend_detail");
        s.tap(s.waitFor("加题"));
        s.waitFor("题目数量");
        // The count panel starts at 3; one tap on the add icon raises it to 8, five more.
        s.tap(s.app.top(R.id.add_question_icon));
        s.waitFor("8");
        Touch.screenshot(s.app.activity, "assign_type_add_question_num");
        s.tap(s.waitFor("确定"));
        // Confirming carries the new count back to the pack page.
        s.waitFor("共8题");
    }

    /**
     * 周报页的 "分享到班群" (页面调 App 的 doShare, 平台 IMGroup): 王芳的班群 (沟通页读来的) 都勾着; 去掉三年级2班, 分享,
     * 发送框写着周报的标题和这一周, 留言后发送: 三年级1班收到周报的链接和留言, 提示分享成功
     */
    @Test
    public void weeklyReportIsSharedToAClassGroup() throws Exception {
        ResultsScreens s = new ResultsScreens();
        // The communication tab is opened first so the class groups are loaded before sharing, and
        // its guide is closed before returning to 作业.
        com.cyvorio.rc.teacher.Teacher.openTab(s.app.activity, "沟通");
        com.cyvorio.rc.teacher.Teacher.closeGuide(s.app.activity, "点这里发布通知、口语作业和调查");
        com.cyvorio.rc.teacher.Teacher.openTab(s.app.activity, "作业");
        View report = s.waitFor("数学练习周报");
        s.slideTo(report, "results_weekly_row");
        s.tap(report, R.id.homework_content_layout);
        s.app.shown(WebFragment.class);
        String page = s.loadPage();
        // The doShare link runs from its scheme up to the closing quote before the share label;
        // pageOpens hands it to the app.
        s.pageOpens(page.substring(page.indexOf("hybird://method/doShare"), page.indexOf("\">分享到班群")));
        s.app.shown(com.cyvorio.rc.teacher.modules.im.dialog.ShareIMGroupFragment.class);
        View second = s.waitFor("三年级2班");
        s.waitFor("三年级1班");
        Touch.screenshot(s.app.activity, "share_im_groups");
        s.tap(second);
        // Tapping the second class clears the selection mark in its own row.
        assertFalse(ResultsScreens.inRow(second, R.id.iv_selected).isSelected());
        s.tap(s.waitFor("分享"));
        s.app.shown(com.cyvorio.rc.teacher.modules.im.dialog.ShareIMGroupSendFragment.class);
        View to = s.waitFor("三年级1班 12月08日 - 12月14日");
        Touch.type(s.app.top(R.id.et_edit), "请家长看看这周的周报");
        // 框淡入放大 (200ms) 走完再看
        Touch.waitFor(() -> {
            // The parent walk ends at null, so the loop stops after the root view.
            for (View v = to; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getAlpha() < 1f || v.getScaleX() < 1f) {
                    return false;
                }
            }
            return true;
        });
        Touch.screenshot(s.app.activity, "share_im_group_send");
        s.tap(s.waitFor("发送"));
        Touch.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        s.app.shown(WebFragment.class);
        // 三年级1班的群收到周报 (网页消息, 类型 9) 和留言, 去掉的三年级2班没收到
        Touch.waitFor(() -> server.Store.where("imMessages", "groupId", "g20001").size() == 2);
        assertEquals("9", server.Store.where("imMessages", "groupId", "g20001").get(0).getString("type"));
        assertEquals("请家长看看这周的周报", server.Store.where("imMessages", "groupId", "g20001").get(1).getString("message"));
        // The class that was unticked receives nothing.
        assertTrue(server.Store.where("imMessages", "groupId", "g20002").isEmpty());
        // 回到列表删除这份周报: 提示删除成功, 行没了; 重新打开应用也不再列出 (之后放回, 别的测试还要看它)
        s.back();
        // The report's homework row is saved before deletion so it can be put back for other
        // tests.
        JSONObject stored = server.Store.find("homeworks", "weeklyReportId", "63001");
        s.tap(s.waitFor("12月08日 - 12月14日"), R.id.week_report_item_delete);
        s.tap(s.waitFor("确定"));
        Touch.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "12月08日 - 12月14日") == null);
        // The running activity is paused, stopped and destroyed, and a fresh AppDriver reopens the
        // app, so the list is reloaded from the store.
        com.cyvorio.rc.teacher.modules.login.AppDriver.started.pause().stop().destroy();
        com.cyvorio.rc.teacher.MainActivity again = new com.cyvorio.rc.teacher.modules.login.AppDriver().activity;
        // More than two list rows means the reloaded list has been filled, so a missing report row
        // is not just an empty list.
        Touch.waitFor(() -> again.findViewById(R.id.homework_list) != null && ((ListView) again.findViewById(R.id.homework_list)).getChildCount() > 2);
        Touch.screenshot(again, "results_weekly_deleted");
        assertNull(ResultsScreens.find(again.getTopFragment().getView(), "12月08日 - 12月14日"));
        // Puts back the saved row that the deletion removed from the store.
        server.Store.table("homeworks").add(stored);
    }

    /** 任务页尾的 "看看推荐练习" (页面调 App 的 openScene) 打开推荐页: 班里的推荐题包一批两个; 换一批换成下一个题包 */
    @Test
    public void taskPageSceneOpensTheRecommendPage() throws Exception {
        // 钱程的卡片 (王芳的在另一个测试里被关掉了, 关掉的记在本机)
        ResultsScreens s = new ResultsScreens("10021");
        Touch.tap(s.waitFor("练习提交任务"));
        s.app.shown(WebFragment.class);
        String page = s.loadPage();
        // The openScene link is cut out of the task page and handed to the app, which opens the
        // recommend page.
        s.pageOpens(page.substring(page.indexOf("hybird://method/openScene"), page.indexOf("\">看看推荐练习")));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.recommend.MainRecommendHomeworkFragment.class);
        s.waitFor("嗨，钱程老师");
        s.waitFor("认识图形");
        s.waitFor("两位数加法巩固");
        Touch.screenshot(s.app.activity, "main_recommend");
        s.tap(s.waitFor("换一批"));
        s.waitFor("比多少练习");
        // The next batch swaps in another pack, and the first batch's pack must be gone.
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "两位数加法巩固") == null);
        Touch.screenshot(s.app.activity, "main_recommend_next_batch");
        // 开始作业: 题包详情列出这个题包的题, 都已选上, 预览列出它们
        s.tap(s.waitFor("比多少练习"), R.id.tv_item_recommend_assign_btn);
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.daily.RecommendHomeworkDetailFragment.class);
        s.waitFor("推荐理由·本节刚学完");
        View row = s.waitFor("5比3多几？");
        s.waitFor("已选1道题");
        // 题的选中跟着作业篮 (这页的题行整行点选): 点这道题取消, 再点又选上
        Touch.waitFor(() -> s.app.activity.getTopFragment().getView().findViewById(R.id.tv_action).isSelected());
        // 题行的选中标记: 选上是蓝块, 取消是灰块
        assertEquals(0xFF01AFFD, drawn(s.app.activity.getTopFragment().getView().findViewById(R.id.tv_action)));
        Touch.screenshot(s.app.activity, "main_recommend_detail");
        s.tap(row);
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getTopFragment().getView(), "已选1道题") == null);
        assertEquals(0xFFC1C4C9, drawn(s.app.activity.getTopFragment().getView().findViewById(R.id.tv_action)));
        Touch.screenshot(s.app.activity, "main_recommend_detail_unchosen");
        s.tap(row);
        s.waitFor("已选1道题");
        s.tap(s.waitFor("预览"));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment.class);
        s.waitFor("5比3多几？");
        // 预览的底部读出选了几题、预计几分钟, 题包的头读出题数; 下一步去选班级
        s.waitFor("已选 1 题");
        s.waitFor("预计1分钟");
        s.waitFor("1题");
        // 题不再各带一个空的组题头 (0题)
        assertNull(Touch.find(s.app.activity.getWindow().getDecorView(), "0题"));
        Touch.screenshot(s.app.activity, "main_recommend_preview");
        s.tap(s.waitFor("下一步"));
        s.app.shown(SelectClassFragment.class);
        // 布置了它, 再开一个题包: 题包详情、预览和布置的都只有这个题包的3道题, 没有上一份的5比3多几？
        s.tap(s.app.top(R.id.tv_btn));
        s.tap(s.waitFor("确定"));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment.class);
        s.back();
        // Publishing shows the notification page; going back asks about leaving, and cancel
        // returns to the list.
        s.tap(s.waitFor("取消"));
        Touch.tap(s.waitFor("练习提交任务"));
        page = s.loadPage();
        // The task page is reloaded and its openScene link opened again to reach a second pack.
        s.pageOpens(page.substring(page.indexOf("hybird://method/openScene"), page.indexOf("\">看看推荐练习")));
        s.tap(s.waitFor("两位数加法巩固"), R.id.tv_item_recommend_assign_btn);
        s.waitFor("已选3道题");
        Touch.screenshot(s.app.activity, "main_recommend_second_detail");
        s.tap(s.waitFor("预览"));
        s.waitFor("已选 3 题");
        s.waitFor("3题");
        // The earlier pack's question is absent, so nothing carried over from the last homework.
        assertNull(ResultsScreens.find(s.app.activity.getTopFragment().getView(), "5比3多几？"));
        Touch.screenshot(s.app.activity, "main_recommend_second_preview");
        // 改题 → 删除 takes 38 + 46 = ? away: the head reads 2题, the foot 已选 2 题 预计2分钟, and the homework holds the other two
        s.tap(s.waitFor("38 + 46 = ?"), R.id.tv_revise);
        // The 改题 popup is read from the application's latest popup window, which must be open
        // before 删除 can be found in it.
        Touch.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        s.tap(Touch.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
        s.waitFor("已选 2 题");
        s.waitFor("预计2分钟");
        // Removing one of three leaves 2 in the head, 2 in the foot and about 2 minutes.
        s.waitFor("2题");
        Touch.screenshot(s.app.activity, "main_recommend_preview_deleted");
        s.tap(s.waitFor("下一步"));
        s.tap(s.app.top(R.id.tv_btn));
        s.tap(s.waitFor("确定"));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment.class);
        java.util.List<JSONObject> homeworks = server.Store.where("homeworks", "teacherId", "10021");
        // The newest homework of teacher 10021 is this pack, holding two questions and not the
        // deleted one.
        assertEquals("两位数加法巩固", homeworks.get(homeworks.size() - 1).getString("homeworkName"));
        java.util.List<JSONObject> published = server.Store.where("homeworkQuestions", "homeworkId", homeworks.get(homeworks.size() - 1).getString("homeworkId"));
        assertEquals(2, published.size());
        assertFalse(published.toString().contains("38 + 46 = ?"));
    }

    /** 看得见的控件中央画出的颜色 */
    private static int drawn(View view) {
        // Asserting the view is shown first means the width and height used for the bitmap belong
        // to a laid-out view.
        Touch.assertShown(view);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // The bitmap matches the view's size; the pixel read is at its centre, for example (40,
        // 20) for an 80 by 40 view.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * 吴倩的古诗文练习古诗二首: 题目概览里课文视频的查看视频打开这段视频 (标题是它的组名古诗视频); 答题统计和题目概览里课文动画春晓一行只有名字和观看动画, 观看动画全屏放这段动画, 返回回来;
     * 古诗朗读的查看文章打开原诗《静夜思》: 题目、作者李白和两句
     */
    @Test
    public void poemQuestionsOpenTheirVideosAndThePoem() throws Exception {
        PreferencesController.putBoolean("has_guide_report10066", true);
        PreferencesController.putBoolean("show_guide_question_tab10066", true);
        PreferencesController.putBoolean("show_guide_question_cell10066", true);
        ResultsScreens s = new ResultsScreens("10066");
        // 宿主的MediaPlayer不解码, 只按登记的时长放 (文件的地址在替身服务起来之后才有)
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                server.StandInServer.fileUrl("class_video.mp4")), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(65000, 0));
        s.tap(s.waitFor("古诗二首"), R.id.homework_content_layout);
        s.tap(s.waitFor("答题统计"));
        // 答题统计里课文动画春晓自成一行, 它的观看动画也打开这段动画, 返回回来
        s.waitFor("0%");
        s.waitFor("春晓");
        Touch.screenshot(s.app.activity, "results_poem_grid");
        s.tap(s.waitFor("观看动画 >"));
        // 确定 answers the mobile-network question before the video plays.
        s.tap(s.waitFor("确定"));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment.class);
        View bar = s.app.top(R.id.video_control_landscape);
        // The control bar may already have hidden itself; a tap on the bar shows its back button
        // again.
        if (!bar.findViewById(R.id.video_back).isShown()) {
            Touch.tap(bar);
        }
        s.tap(bar.findViewById(R.id.video_back));
        s.waitFor("春晓");
        s.tap(s.waitFor("0%"), R.id.rate_progress);
        s.app.shown(WorkQuestionsDetailFragment.class);
        s.waitFor("春晓");
        Touch.screenshot(s.app.activity, "results_poem_questions");
        // 观看动画: 语文的直接全屏放 (移动网络先问), 放着写着名字和时长; 缩小到竖屏, 返回回到题目概览
        s.tap(s.waitFor("观看动画 >"));
        s.tap(s.waitFor("确定"));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment.class);
        ViewGroup holder = (ViewGroup) s.app.top(R.id.video_holder_landscape);
        // Waits until the player in the landscape holder reports playing before the controls are
        // checked.
        Touch.waitFor(() -> ((com.cyvorio.base.video.ijkplayer.IjkVideoView) holder.getChildAt(0)).isPlaying());
        // 放着时控制条几秒后收起, 点一下画面又出来
        View control = s.app.top(R.id.video_control_landscape);
        Touch.tap(control);
        s.waitFor("01:05");
        s.waitFor("春晓");
        // While playing, the control bar shows the pause button.
        assertTrue(control.findViewById(R.id.pause).isShown());
        Touch.screenshot(s.app.activity, "results_poem_animation");
        // 缩小: 竖屏时视频在标题下的框里, 左上是返回
        s.tap(control.findViewById(R.id.zoom));
        // Zooming out shows the portrait video_layout under the title.
        Touch.assertShown(s.app.top(R.id.video_layout));
        s.waitFor("春晓");
        Touch.screenshot(s.app.activity, "results_poem_animation_portrait");
        s.tap(s.app.top(R.id.iv_video_back_btn));
        s.app.shown(WorkQuestionsDetailFragment.class);
        s.tap(s.waitFor("查看视频 >"));
        // 查看视频 opens PoemVideoFragment, titled with the video's group name.
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.poety.PoemVideoFragment.class);
        s.waitFor("古诗视频");
        Touch.screenshot(s.app.activity, "results_poem_video");
        s.back();
        s.tap(ResultsScreens.inRow(s.waitFor("《古诗朗读》"), R.id.reading_more));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.poety.OriginPoetyFragment.class);
        s.waitFor("李白");
        s.waitFor("举头望明月，低头思故乡。");
        Touch.screenshot(s.app.activity, "results_poem_text");
    }

    /** 吴倩的古诗朗读《静夜思》: 离开应用再回来, 点题目旁的喇叭, 题目读完接着读作者 (李白这一行亮起) */
    @Test
    public void poemReadsOnAfterTheAppComesBack() throws Exception {
        PreferencesController.putBoolean("has_guide_report10066", true);
        PreferencesController.putBoolean("show_guide_question_tab10066", true);
        PreferencesController.putBoolean("show_guide_question_cell10066", true);
        ResultsScreens s = new ResultsScreens("10066");
        // 宿主的MediaPlayer不解码, 只按登记的时长放
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                server.StandInServer.fileUrl("reading.wav")), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        s.tap(s.waitFor("古诗二首"), R.id.homework_content_layout);
        s.tap(s.waitFor("答题统计"));
        s.tap(s.waitFor("0%"), R.id.rate_progress);
        s.app.shown(WorkQuestionsDetailFragment.class);
        s.tap(ResultsScreens.inRow(s.waitFor("《古诗朗读》"), R.id.reading_more));
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.poety.OriginPoetyFragment.class);
        TextView author = (TextView) s.waitFor("李白");
        // Pauses, stops, restarts and resumes the activity, as leaving the app and coming back
        // would.
        com.cyvorio.rc.teacher.modules.login.AppDriver.started.pause().stop().restart().start().resume();
        // The speaker is the second child of the title's parent.
        s.tap(((ViewGroup) s.app.top(R.id.poety_text_title).getParent()).getChildAt(1));
        // The author line lights up in this colour once reading moves on from the title.
        Touch.waitFor(() -> author.getCurrentTextColor() == 0xFF5EBAFF);
    }

    /** 何琳的春夏秋冬预习: 马骏的题目详情里认读生字、认读拼音、课文点读各有标题 (1 / 1 道正确) 和它们的题: 春(chūn) 优秀、chūn fēng 良好、查看课文 */
    @Test
    public void previewQuestionsOfAStudentShowTheirGroups() throws Exception {
        // Only the report guide is marked as seen for teacher 10903.
        PreferencesController.putBoolean("has_guide_report10903", true);
        ResultsScreens s = new ResultsScreens("10903");
        s.tap(s.waitFor("春夏秋冬 预习"), R.id.homework_content_layout);
        s.tap(s.waitFor("马骏"));
        s.app.shown(StudentWorkDetailFragment.class);
        Touch.waitFor(() -> {
            s.idle();
            // Three cells, one per question group of the preview.
            return s.app.top(R.id.question_grid) instanceof GridView && ((GridView) s.app.top(R.id.question_grid)).getChildCount() == 3;
        });
        s.tap(((GridView) s.app.top(R.id.question_grid)).getChildAt(0).findViewById(R.id.status));
        s.app.shown(StudentQuestionsDetailFragment.class);
        s.waitFor("马骏 题目详情");
        Touch.assertShown(s.waitFor("认读生字"));
        Touch.assertShown(s.waitFor("1 / 1 道正确"));
        Touch.screenshot(s.app.activity, "results_student_preview_header");
        Touch.assertShown(s.waitFor("春"));
        Touch.assertShown(s.waitFor("chūn"));
        Touch.assertShown(s.waitFor("优秀"));
        Touch.assertShown(s.waitFor("查看生字"));
        Touch.screenshot(s.app.activity, "results_student_preview_word");
        Touch.assertShown(s.waitFor("认读拼音"));
        Touch.assertShown(s.waitFor("chūn fēng"));
        Touch.assertShown(s.waitFor("良好"));
        Touch.assertShown(s.waitFor("查看拼音"));
        Touch.screenshot(s.app.activity, "results_student_preview_pinyin");
        // 查看拼音: 这道题的拼音页
        s.tap(s.waitFor("查看拼音"));
        // 查看拼音 opens PinyinInfoFragment for this question's pinyin.
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.preview.PinyinInfoFragment.class);
        Touch.assertShown(s.waitFor("chūn fēng"));
        Touch.screenshot(s.app.activity, "results_student_pinyin_page");
        s.back();
        Touch.assertShown(s.waitFor("课文点读"));
        Touch.assertShown(s.waitFor("查看课文"));
        Touch.screenshot(s.app.activity, "results_student_preview_reading");
        // 查看课文: 课文的页和它的句子
        s.tap(s.waitFor("查看课文"));
        // 查看课文 opens ListenTextPreviewFragment with the text's sentences.
        s.app.shown(com.cyvorio.rc.teacher.modules.homework.preview.ListenTextPreviewFragment.class);
        Touch.assertShown(s.waitFor("听课文"));
        Touch.screenshot(s.app.activity, "results_student_text_page");
    }
}
