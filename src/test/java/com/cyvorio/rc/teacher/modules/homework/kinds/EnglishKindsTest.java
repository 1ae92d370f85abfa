/*
 * Drives the teacher app under Robolectric through the assign tab for several English homework
 * kinds: phonics lessons, local and online dictation, intensive packages and free picks, textbook
 * dialogues, lesson previews and a word-hero trial. Each flow taps by visible text or view id and
 * asserts what the screens show. Published homework is checked against the `server.Store` tables,
 * where each chosen class gets its own record with a `questionNum`. Some tests then add rows to
 * the `homeworkAnswers` table directly and walk back through the app to check that rates and
 * per-student results follow from those rows. The tests lean on the `KindsScreens` and `Touch`
 * helpers.
 */
package com.cyvorio.rc.teacher.modules.homework.kinds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectEnHomeworkIntensiveFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.ArticlesPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.EnPreviewDialog;
import com.cyvorio.rc.teacher.modules.homework.preview.EnQuestionPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.EnSelectPreviewTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.QuestionTypeIntroduceFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.SelectArticlesFragment;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * 英语的三种作业：自然拼读、口语默写和强化训练，从布置页的卡片走到发布，每种一次被代码拒绝的小错；发布的在作业页列出
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishKindsTest extends KindsScreens {
    /**
     * Phonics flow: a refused lesson, then a preview of the lesson's three questions, then
     * publishing to two classes, then correctness rates that change once answers exist.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void phonicsLessonIsRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "自然拼读");
        // the first level's units and lessons; with no class chosen a lesson is refused
        shows("Level 1");
        // The classes start out chosen, so these two taps clear them. That makes the next lesson
        // tap hit the no-class toast.
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(null, "Lesson 1 Aa Bb");
        assertEquals("请选择您要布置练习的班级", ShadowToast.getTextOfLatestToast());
        // Tapping the classes again chooses them once more, so the same lesson tap now opens the
        // preview instead of a toast.
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(null, "Lesson 1 Aa Bb");
        // the lesson's three questions are previewed and published to both classes
        android.widget.ListAdapter preview = ((ListView) listed(R.id.plv_questions)).getAdapter();
        int questions = 0;
        for (int i = 0; i < preview.getCount(); i++) {
            Object row = preview.getItem(i);
            // Only rows that are `MultiQuestionInfo` with this lesson's `courseSectionId` count,
            // so header rows or rows of other sections are skipped; the expected sum is 3.
            questions += row instanceof MultiQuestionInfo && "9712".equals(((MultiQuestionInfo) row).courseSectionId) ? 1 : 0;
        }
        assertEquals(3, questions);
        // the lesson's header counts them and names the lesson
        View count = shows("共3题");
        // The count label's parent is the lesson header, and the title is looked up inside it.
        // This ties the name to the same header that shows 共3题.
        TextView lesson = (TextView) ((View) count.getParent()).findViewById(R.id.tv_section_title);
        Touch.assertShown(lesson);
        assertEquals("Lesson 1 Aa Bb", lesson.getText().toString());
        // nobody has answered these questions yet
        shows("全国平均正确率0%");
        // each row draws its question and its options
        Touch.assertShown(written("听音，选出字母 Aa 的发音"));
        Touch.assertShown(written("/æ/"));
        Touch.screenshot(activity, "en_phonics_preview");
        Touch.assertShown(written("听音，选出以 /b/ 开头的单词"));
        Touch.assertShown(written("bag"));
        Touch.screenshot(activity, "en_phonics_preview_scrolled");
        // From the preview, 选择班级 leads to class selection, where `tv_btn` publishes and the test
        // waits for the notification that follows.
        tap(null, "选择班级");
        shown(EnSelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        tap(R.id.tv_btn);
        waitForNotification();

        List<JSONObject> published = Store.where("homeworks", "homeworkName", "Lesson 1 Aa Bb");
        // Two records, one for each chosen class. `questionNum` matches the three questions
        // counted in the preview.
        assertEquals(2, published.size());
        assertEquals(3, published.get(0).getInt("questionNum"));
        homeworkTabShows("Lesson 1 Aa Bb");

        // 三年级1班's 李明 and 张丽 answer it on their phones (Bb right by both, Aa and the word by one of them):
        // the lesson's preview now gives each question's share of right answers over all classes
        String homeworkId = Store.where("homeworks", "homeworkName", "Lesson 1 Aa Bb").stream()
                .filter(homework -> "20001".equals(homework.optString("classId"))).findFirst().get().getString("homeworkId");
        // Each row is a student id followed by the answers to the lesson's three question ids, in
        // order. Both rows give B for the second question and differ on the other two, so those
        // rates come out 2/2 = 100% and 1/2 = 50%.
        for (String[] answer : new String[][]{{"40001", "A", "B", "A"}, {"40002", "B", "B", "B"}}) {
            // The answers are written straight into the store against the homework id of the class
            // whose `classId` is 20001, bypassing any student screens.
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", homeworkId).put("studentId", answer[0])
                    .put("spendTime", 60).put("submitTime", System.currentTimeMillis() / 1000)
                    .put("answers", new JSONObject().put("9731", answer[1]).put("9732", answer[2]).put("9733", answer[3])));
        }
        // The assign tab is opened again so the preview is built after the answers exist and shows
        // the new rates instead of the 0% seen earlier.
        Teacher.openTab(activity, "布置");
        tap(null, "自然拼读");
        tap(null, "Lesson 1 Aa Bb");
        listed(R.id.plv_questions);
        shows("全国平均正确率50%");
        shows("全国平均正确率100%");
        Touch.screenshot(activity, "en_phonics_preview_rates");
    }

    /** 本地化口语默写: 头一回打开时先讲怎么做 (准备纸和笔, 听录音写单词), 我知道了后是教材的单元 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void localDictationFirstTellsHowItIsDone() throws Exception {
        openAssignTab();
        tap(null, "本地化口语默写");
        // On this path the guide fragment comes up before the unit list.
        shown(com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDictationGuideFragment.class);
        shows("口语默写这样做");
        shows("1. 请学生准备好纸和笔");
        shows("2. 听录音，写出单词");
        settle();
        Touch.screenshot(activity, "en_dictation_guide");
        tap("我知道了");
        shown(com.cyvorio.rc.teacher.modules.homework.assign.SelectEnDictationSectionFragment.class);
        shows("Unit 2 Colours");
    }

    /** 单词英雄: Unit 1 Hello 的单词和题型听音选词, 预览两题, 题目试做先是开场动画, 放完现出说明和开始挑战, 点了是第一题和它的两个选项 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wordHeroTrialStartsWithItsOpening() throws Exception {
        openAssignTab();
        tap("单词英雄");
        tap("Unit 1 Hello");
        // Picking Unit 1 Hello and pressing next opens the question selection for that unit.
        tap(R.id.tv_btn_next);
        // 选择习题页只有一页 (不显示标签), 是单词英雄的单词和题型
        shown(com.cyvorio.rc.teacher.modules.homework.assignew.EnSelectTypeFragment.class);
        // The type page is a child fragment added later than its host, so the test waits until the
        // host's child fragment manager holds a `TypeEnWordHeroFragment` before reading words.
        Touch.waitFor(() -> ((android.support.v4.app.Fragment) activity.getTopFragment()).getChildFragmentManager().getFragments()
                .stream().anyMatch(page -> page instanceof com.cyvorio.rc.teacher.modules.homework.assignew.type.TypeEnWordHeroFragment));
        shows("hello");
        shows("hi");
        settle();
        Touch.screenshot(activity, "en_word_hero_types");
        tap("听音选词");
        tap("点击预览习题");
        listed(R.id.plv_questions);
        Touch.assertShown(written("Listen and choose: hello"));
        settle();
        Touch.screenshot(activity, "en_word_hero_preview");
        tap("题目试做");
        // 开场动画放完, 才现出说明和开始挑战
        shown(com.cyvorio.enmodule.playnative.homework.EnWordHeroEnterFragment.class);
        // The start button exists before the opening animation ends, so the wait is on its being
        // shown, not on its presence.
        Touch.waitFor(() -> top(com.cyvorio.enmodule.R.id.tv_word_hero_start).isShown());
        shows("小伙伴被关进了笼子，答对单词救出它");
        settle();
        Touch.screenshot(activity, "en_word_hero_enter");
        tap("开始挑战");
        // 作答页 (EnWordHeroPlayFragment) 在英语模块的页里
        shown(com.cyvorio.enmodule.playnative.MainPlayFragment.class);
        // The play page sits inside `MainPlayFragment` as a child fragment, so the wait is on the
        // child list, as with the type page above.
        Touch.waitFor(() -> ((android.support.v4.app.Fragment) activity.getTopFragment()).getChildFragmentManager().getFragments()
                .stream().anyMatch(page -> page instanceof com.cyvorio.enmodule.playnative.homework.EnWordHeroPlayFragment));
        // Options are found by their tag; "A" appears only once the first question's options are
        // built.
        Touch.waitFor(() -> activity.getTopFragment().getView().findViewWithTag("A") != null);
        View first = activity.getTopFragment().getView().findViewWithTag("A");
        settle();
        Touch.screenshot(activity, "en_word_hero_question");
        // 选项在小伙伴落进笼子的动画放完后才能点; 答对 hello (A), 出笼的动画放完就是第二题 hi, 它的选项也能点, 选 B
        View question = top(com.cyvorio.enmodule.R.id.common_id_question);
        // Tapping before the option is enabled would be ignored, since options open only after the
        // cage animation.
        Touch.waitFor(first::isEnabled);
        Touch.tap(first);
        Touch.waitFor(() -> top(com.cyvorio.enmodule.R.id.common_id_question) != question);
        Touch.assertShown(written("Listen and choose: hi"));
        View second = activity.getTopFragment().getView().findViewWithTag("B");
        Touch.waitFor(second::isEnabled);
        settle();
        Touch.screenshot(activity, "en_word_hero_second_question");
        // 动画在题下面的笼子那块, 作答由动画带着往下走, 没有下一题按钮
        Touch.assertShown(top(com.cyvorio.enmodule.R.id.lav_word_hero_anim));
        // No next button is shown; moving to the next question is left to the animation.
        org.junit.Assert.assertFalse(top(com.cyvorio.enmodule.R.id.tv_play_common_next).isShown());
        Touch.tap(second);
        // 答了就不能再点, 直到下一段动画放完; 返回回到预览
        Touch.waitFor(() -> !second.isEnabled());
        Touch.tap(top(com.cyvorio.enmodule.R.id.iv_word_hero_back));
        shown(com.cyvorio.rc.teacher.modules.homework.assign.NewPreviewAndEditQuestionFragment.class);
    }

    /**
     * Dictation flow: two units refused without a class, then three words picked across them, the
     * kind switched to paper, and publishing to two classes.
     */
    @Test
    public void dictationWordsOfTwoUnitsAreRefusedWithoutClassAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "口语默写");
        // the book's units of the first term; with no class chosen the next step is refused
        tap(null, "Unit 2 Colours");
        tap(null, "Unit 3 Numbers");
        // As in the phonics test, these taps clear the classes that start out chosen, so pressing
        // next triggers the toast.
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        assertEquals("请选择您要布置练习的班级", ShadowToast.getTextOfLatestToast());
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        // the units' words; one of the first and both of the second are picked and published
        tap(null, "red");
        tap(null, "one");
        tap(null, "two");
        shows("已选 3个 单词");
        // the dictation is online; its label opens the two kinds, and paper is chosen
        reads(R.id.tv_dictation_type, "在线听写");
        // Tapping the type label opens the choice between online and paper dictation; the label
        // then reads the one chosen.
        tap(R.id.tv_dictation_type);
        tap("纸质听写");
        reads(R.id.tv_dictation_type, "纸质听写");
        tap(R.id.tv_btn_next);
        shown(EnSelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        tap(R.id.tv_btn);
        waitForNotification();

        // The homework name joins the two unit names with 、. Two records, one for each class, each
        // with the three chosen words as `questionNum`.
        List<JSONObject> published = Store.where("homeworks", "homeworkName", "Unit 2 Colours、Unit 3 Numbers");
        assertEquals(2, published.size());
        assertEquals(3, published.get(0).getInt("questionNum"));
        homeworkTabShows("Unit 2 Colours、Unit 3 Numbers");
    }

    /**
     * Intensive-training flow covering package choice, preview, publishing, and then per-student
     * and per-question results for one class.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void intensiveTrainingPackagesArePreviewedAndPublishedToTwoClasses() throws Exception {
        openAssignTab();
        tap(null, "强化训练");
        // two units; with no class chosen the next step is refused
        tap(null, "Unit 1 Hello");
        tap(null, "Unit 2 Colours");
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        assertEquals("请选择您要布置练习的班级", ShadowToast.getTextOfLatestToast());
        tap(null, "三年级1班");
        tap(null, "三年级2班");
        tap(R.id.tv_btn_next);
        // the packages of both units (a basic and an advanced one each): Unit 1's basic package whole, and the one
        // question of Unit 2's advanced package, chosen in its package
        shown(SelectEnHomeworkIntensiveFragment.class);
        // The first argument narrows the tap to the basic package's row, so its own 选择 button is
        // used and the whole package is taken.
        tap("基础题包", "选择");
        Touch.screenshot(activity, "en_intensive_packages");
        // The package list is tapped by position, so reordering its rows would change which
        // package is opened here.
        Touch.tapItem(listed(R.id.lv_type), 3);
        // The question is found by its rate text, then the loop climbs its parents until one holds
        // the `iv_check` box. That ancestor is the question's row, and its check box picks just
        // that question.
        View question = shows("全国平均正确率72%");
        while (question.findViewById(R.id.iv_check) == null) {
            question = (View) question.getParent();
        }
        Touch.tap(question.findViewById(R.id.iv_check));
        tap("完成");
        // Three questions in all: the basic package's two plus the single question checked above.
        shows("已选 3 题");
        tap("预览");
        // the three questions are previewed under their units and published to both classes
        shows("已选择3道习题");
        // each question draws its text and its options
        Touch.assertShown(written("Look and choose: (a wave)"));
        Touch.assertShown(written("hello"));
        Touch.screenshot(activity, "en_intensive_preview");
        Touch.assertShown(written("It's red."));
        shows("Unit 2 Colours");
        tap("确认布置");
        shown(EnSelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        // Publishing goes through the shared helper with the joined unit names and the counts
        // expected for two classes and three questions.
        publishAndFind("Unit 1 Hello、Unit 2 Colours", false, 2, 3, "3道", "强化训练");
        // the homework tab labels it by its kind
        shows("Unit 1 Hello、Unit 2 Colours", "强化训练");
        Touch.screenshot(activity, "en_intensive_homework_tab");
        // 三年级1班的李明 (第2题错) 和张丽 (第3题错) 交了: 李明的页按单元列出题包 (基础题包 1/2, 进阶题包 1/1), 点第2格是他的
        // 题目详情 (题和他的作答); 答题统计第2题的环打开题目概览, 两人中一人答对
        String id = Store.where("homeworks", "homeworkName", "Unit 1 Hello、Unit 2 Colours").stream()
                .filter(homework -> "20001".equals(homework.optString("classId"))).findFirst().get().getString("homeworkId");
        // Two submissions keyed by the three question ids. They differ on the second and third
        // questions, so each of those was answered right by one student of the two.
        for (String[] answer : new String[][]{{"40001", "A", "A", "B"}, {"40002", "A", "B", "A"}}) {
            Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", id).put("studentId", answer[0]).put("spendTime", 60)
                    .put("submitTime", System.currentTimeMillis() / 1000).put("answers", new JSONObject().put("1911", answer[1]).put("1912", answer[2]).put("1916", answer[3])));
        }
        // The homework tab row is picked by class name plus homework name, then one student's
        // result page is opened from it.
        tap("三年级1班", "Unit 1 Hello、Unit 2 Colours");
        tap("李明");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.StudentWorkDetailFragment.class);
        // The basic package shows one of its two questions right, matching the first student's
        // wrong second answer.
        shows("基础题包", "1/2道正确");
        settle();
        Touch.screenshot(activity, "en_intensive_results_student");
        shows("进阶题包", "1/1道正确");
        // The second cell of the question grid opens the detail of question 2 for that student.
        Touch.tap(((android.view.ViewGroup) top(R.id.question_grid)).getChildAt(1).findViewById(R.id.status));
        shows("李明 题目详情");
        listed(R.id.loadmore_listview);
        settle();
        // 题号条标的是点的第 2 题
        assertTrue(((android.view.ViewGroup) ((android.view.ViewGroup) top(R.id.index_scroll)).getChildAt(0)).getChildAt(1).isSelected());
        Touch.assertShown(written("Look and choose: (a hand up)"));
        settle();
        Touch.screenshot(activity, "en_intensive_results_question");
        // Two back presses return from the question detail through the student page to the class
        // view, where 答题统计 is found.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap("答题统计");
        settle();
        // The rate ring of the second grid cell opens the question overview at question 2.
        Touch.tap(((android.view.ViewGroup) top(R.id.question_grid)).getChildAt(1).findViewById(R.id.rate_progress));
        Touch.assertShown(written("Look and choose: (a hand up)"));
        // One right answer out of two submissions gives 1/2 = 50%.
        shows("平均正确率：50%");
        settle();
        // it opens at question 2: the index strip below holds each of the 3 questions once and marks the 2nd
        android.view.ViewGroup strip = (android.view.ViewGroup) top(R.id.id_question_total_rv);
        // Three children, one for each question of the homework; index 1 is the opened question.
        assertEquals(3, strip.getChildCount());
        assertTrue(strip.getChildAt(1).findViewById(R.id.nav).isSelected());
        Touch.screenshot(activity, "en_intensive_results_overview");
    }

    /** 强化训练: 选了的题包在预览关上回来后仍是选着的 (Unit 1 Hello 的基础题包 2 题) */
    @Test
    public void intensivePackagesStayChosenWhenThePreviewCloses() throws Exception {
        // Only one unit and one class are set here, so the basic package's two questions are the
        // whole selection.
        openAssignTab();
        tap(null, "强化训练");
        tap(null, "Unit 1 Hello");
        tap(null, "三年级1班");
        tap(R.id.tv_btn_next);
        shown(SelectEnHomeworkIntensiveFragment.class);
        tap("基础题包", "选择");
        shows("已选 2 题");
        tap("预览");
        shows("已选择2道习题");
        // The back key closes the preview; the check below shows the selection count survives the
        // return.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(SelectEnHomeworkIntensiveFragment.class);
        shows("已选 2 题");
    }

    /**
     * 强化训练 Unit 3 Numbers 的自由组题: 听力 part 1 按题型列题, 听音选词有 2 题; 勾一道, 底下写着已选1题; 换到听句选答再勾一道,
     * 已选2题; 确定回到题包页, 自由组题选了 2 题
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freeQuestionsOfTwoTypesArePickedInTheFreePackage() throws Exception {
        // The free package of Unit 3 Numbers lists its questions by type, with a running chosen
        // count for each type and one for all types.
        openAssignTab();
        tap(null, "强化训练");
        tap(null, "Unit 3 Numbers");
        tap(R.id.tv_btn_next);
        shown(SelectEnHomeworkIntensiveFragment.class);
        tap(null, "自由组题");
        shown(com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionFragment.class);
        shows("听力");
        shows("共 2 题，已选 0 题");
        View question = written("Listen and choose: (one)");
        // As in the intensive test, the loop climbs from the question text up to the row that
        // holds its `tv_select` button.
        while (question.findViewById(R.id.tv_select) == null) {
            question = (View) question.getParent();
        }
        Touch.tap(question.findViewById(R.id.tv_select));
        shows("已选1题");
        shows("共 2 题，已选 1 题");
        settle();
        Touch.screenshot(activity, "en_free_questions");
        // Switching type keeps the earlier pick, so the next pick brings the total to two.
        tap("听句选答");
        settle();
        View answer = written("Listen and answer: (How many?)");
        while (answer.findViewById(R.id.tv_select) == null) {
            answer = (View) answer.getParent();
        }
        Touch.tap(answer.findViewById(R.id.tv_select));
        shows("已选2题");
        tap("确定");
        shown(SelectEnHomeworkIntensiveFragment.class);
        settle();
        Touch.screenshot(activity, "en_free_questions_chosen");
    }

    /**
     * Textbook flow: two dialogues are chosen, one is removed again in the preview, and the
     * remaining one is published.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textbookDialoguesArePickedPreviewedAndPublished() throws Exception {
        openAssignTab();
        tap(null, "课文");
        tap(null, "Unit 1 Hello");
        tap(null, "Unit 2 Colours");
        tap(R.id.tv_btn_next);
        // each unit lists its dialogue, its lines by role; nothing chosen yet
        shown(SelectArticlesFragment.class);
        shows("Unit 1 Hello", "Hello, Amy!");
        shows("Amy:Hello, I'm Amy.\nSam:Hi, Amy! I'm Sam.");
        shows("请选择课文");
        Touch.screenshot(activity, "en_articles");
        // 题型介绍 tells what the students do with a dialogue
        tap(null, "题型介绍");
        shown(QuestionTypeIntroduceFragment.class);
        View introduce = shows("分角色朗读");
        // The introduction is screenshotted only once `inWindow` holds for its text.
        Touch.waitFor(() -> inWindow(introduce));
        Touch.screenshot(activity, "en_articles_introduce");
        // The introduction is left through its title bar's back button, which must return to the
        // dialogue list.
        Touch.tap(((QuestionTypeIntroduceFragment) activity.getTopFragment()).getUIFragmentHelper().getBoxTitleBar().getBackBtn());
        shown(SelectArticlesFragment.class);
        // both dialogues are chosen, and the preview takes one of them out again
        tap("Hello, Amy!", "选入");
        tap("What colour is it?", "选入");
        shows("已选2篇课文");
        // Once chosen, a dialogue's button reads 移除 instead of 选入.
        shows("What colour is it?", "移除");
        Touch.screenshot(activity, "en_articles_chosen");
        tap(null, "查看文章");
        shown(ArticlesPreviewFragment.class);
        shows("Ms Smart:What colour is it?\nLingling:It's red.");
        tap("What colour is it?", "移除");
        shows("已选1篇课文");
        // The removal is checked by waiting until the removed dialogue's title no longer appears
        // in the preview.
        Touch.waitFor(() -> find(activity.getTopFragment().getView(), "What colour is it?") == null);
        Touch.screenshot(activity, "en_articles_preview");
        tap(null, "确认");
        shown(EnSelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        // The store can already hold records with this name before publishing. They are taken now
        // so `removeAll` below leaves only the new ones.
        List<JSONObject> seeded = Store.where("homeworks", "homeworkName", "Unit 1 Hello");
        tap(R.id.tv_btn);
        waitForNotification();
        // the homework holds the dialogue's two lines, named after its unit
        List<JSONObject> published = Store.where("homeworks", "homeworkName", "Unit 1 Hello");
        published.removeAll(seeded);
        // Two new records, one per class; `questionNum` 2 is the two lines of the remaining
        // dialogue.
        assertEquals(2, published.size());
        assertEquals(2, published.get(0).getInt("questionNum"));
        homeworkTabShows("Unit 1 Hello");
    }

    /**
     * Lesson-preview flow: the first-visit dialog, content toggled off and on, a preview of
     * questions, publishing, removing the content on a second visit, and one student's result.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lessonPreviewIsChosenTriedAndPublished() throws Exception {
        openAssignTab();
        tap(null, "英语课前预习");
        tap(null, "Unit 1 Hello");
        // the first visit tells what a preview is
        shown(EnPreviewDialog.class);
        shows("我知道了");
        settle();
        Touch.screenshot(activity, "en_preview_dialog");
        tap("我知道了");
        // the lesson's preview content comes chosen with its questions; untaking it leaves nothing to preview
        shown(EnSelectPreviewTypeFragment.class);
        shows("句子预习");
        shows("已选择2道练习");
        Touch.screenshot(activity, "en_preview_types");
        // Tapping the content once unchooses it, leaving nothing picked; the second tap chooses it
        // again with its two questions.
        tap(null, "句子预习");
        shows("请选择习题");
        tap(null, "句子预习");
        shows("已选择2道练习");
        tap(null, "习题预览");
        shown(EnQuestionPreviewFragment.class);
        shows("共2题");
        shows("句子预习", "已选2题");
        shows("请翻至英语课本 第2页");
        Touch.screenshot(activity, "en_preview_questions");
        tap(null, "选择班级");
        shown(EnSelectClassFragment.class);
        listed(R.id.assign_select_class_listview);
        tap(R.id.tv_btn);
        waitForNotification();
        // a preview of two questions for each class, named after its lesson
        List<JSONObject> published = Store.where("homeworks", "questionType", "35");
        published.removeIf(homework -> !"10001".equals(homework.optString("teacherId")));
        assertEquals(2, published.size());
        assertEquals(2, published.get(0).getInt("questionNum"));
        assertEquals("Unit 1 Hello", published.get(0).getString("homeworkName"));
        homeworkTabShows("Unit 1 Hello");
        // once more: 修改 → 移除 takes 句子预习 out of the preview, and the counts follow
        Teacher.openTab(activity, "布置");
        tap(null, "英语课前预习");
        tap(null, "Unit 1 Hello");
        shown(EnSelectPreviewTypeFragment.class);
        tap(null, "习题预览");
        shown(EnQuestionPreviewFragment.class);
        shows("共2题");
        tap("句子预习", "修改");
        // The label is matched exactly, including its two spaces.
        tap("移  除");
        shows("请选择习题");
        shows("共0题");
        settle();
        Touch.screenshot(activity, "en_preview_section_removed");
        // 三年级1班的李明交了: 他的练习概览一题一格, 点第一格是他的题目详情 (题和他的作答)
        String id = published.stream().filter(homework -> "20001".equals(homework.optString("classId"))).findFirst().get().getString("homeworkId");
        // One submission with answers to the two question ids: B for the first and apple for the
        // second.
        Store.table("homeworkAnswers").add(new JSONObject().put("homeworkId", id).put("studentId", "40001").put("spendTime", 60)
                .put("submitTime", System.currentTimeMillis() / 1000).put("answers", new JSONObject().put("60001", "B").put("60002", "apple")));
        homeworkTabShows("Unit 1 Hello");
        tap("三年级1班", "Unit 1 Hello");
        tap("李明");
        shown(com.cyvorio.rc.teacher.modules.homework.detail.StudentWorkDetailFragment.class);
        // The grid is filled after the page appears, so the wait is until it exists and holds one
        // cell for each of the two questions.
        Touch.waitFor(() -> top(R.id.question_grid) != null && ((android.view.ViewGroup) top(R.id.question_grid)).getChildCount() == 2);
        // 他选对了第 1 题 (B is), 第 2 题填的 apple 不是 apples
        shows("1/2道正确");
        Touch.screenshot(activity, "en_preview_results_student");
        Touch.tap(((android.view.ViewGroup) top(R.id.question_grid)).getChildAt(0).findViewById(R.id.status));
        shown(com.cyvorio.rc.teacher.modules.homework.detail.StudentQuestionsDetailFragment.class);
        shows("李明 题目详情");
        listed(R.id.loadmore_listview);
        settle();
        // 题号条标的是列表上的第 1 题; 它的选项 (A am, B is, C are) 都在, 他选的 B 标成答对的蓝色
        assertTrue(((android.view.ViewGroup) ((android.view.ViewGroup) top(R.id.index_scroll)).getChildAt(0)).getChildAt(0).isSelected());
        Touch.assertShown(written("are"));
        // The second child of the choice list is option B's row, and its `choice` label holds the
        // letter.
        TextView chosen = (TextView) ((android.view.ViewGroup) top(R.id.choice_content)).getChildAt(1).findViewById(R.id.choice);
        Touch.assertShown(chosen);
        assertEquals("B", chosen.getText().toString());
        // The chosen option is drawn in `blue_default`, the colour this page uses for a right
        // answer.
        assertEquals(activity.getResources().getColor(R.color.blue_default), chosen.getCurrentTextColor());
        Touch.screenshot(activity, "en_preview_results_questions");
    }

    /** 单元列表 (口语默写等选单元的页) 的一节: 题数取自应答的 chantOrBasic */
    @Test
    public void aSectionKeepsItsQuestionCount() throws Exception {
        OnlineSectionInfo info = new OnlineSectionInfo();
        // One section whose `chantOrBasic` is 6; parsing must carry that value into
        // `questionCount`, so the assert expects 6.
        info.parse(new JSONObject("{\"code\":\"0\",\"data\":[{\"courseSectionId\":\"9801\",\"sectionName\":\"Unit 1\",\"chantOrBasic\":6}]}"));
        assertEquals(6, info.sections.get(0).questionCount);
    }
}
