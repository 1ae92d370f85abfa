/*
 * Drives English answering screens from the teacher app. Two tests open the player by different
 * routes: module-manager arguments like those of the question-trial preview, and
 * UIFragmentHelper.openEnPlayScene like a holiday level. Both then run
 * answerChoiceRightAndFillInWrong, which answers a choice right and a fill-in wrong on the
 * on-screen keyboard and checks the score bar colours. Two more use KindsScreens. One walks a
 * phonics lesson trial in which empty recordings are rejected, and the other walks a dubbing trial
 * that asks about mobile data before downloading its video. Static state they change is reset in
 * finally blocks.
 */
package com.cyvorio.enmodule.playnative.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.player.dialog.VoxErrorTipsDialog;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.commons.xutils.ProgressBarDialog;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsSkillCatalogueFragment;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsTransitionFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 英语题目试做: 按教师预览"题目试做"的参数(及假期关卡页的参数)打开英语作答页, 选择题答对, 填空题答错, 得分条一格对一格错
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayEnHWFragmentTest {

    /**
     * findViewsWithText matches any view whose text contains the letter, ignoring case. The exact
     * text is compared to pick the right key, and an AssertionError is thrown when none matches.
     */
    private static void tapKey(View page, String letter) {
        ArrayList<View> keys = new ArrayList<>();
        page.findViewsWithText(keys, letter, View.FIND_VIEWS_WITH_TEXT);
        for (View key : keys) {
            if (letter.equals(((TextView) key).getText().toString())) {
                Touch.tap(key);
                return;
            }
        }
        throw new AssertionError("no key " + letter);
    }

    @Test
    public void aTrialOfTwoQuestionTypesShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        // 与预览页"题目试做"(EnPreviewQuestionFragment)交给英语模块的参数相同
        Bundle args = new Bundle();
        // The arguments use the keys the module reads; the question ids are passed as a JSON array
        // in a string.
        args.putString("bundle_args_client", "teacher");
        args.putInt("bundle_args_subject_type", 2);
        args.putString("bundle_args_questionIds", "[\"7101|60001\",\"7101|60002\"]");
        args.putString("bundle_args_question_type", "2");
        args.putInt("bundle_args_scene", 1);
        // The player is opened over the current top fragment.
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        ((ModuleManager) activity.getSystemService("com.cyvorio.module_manager"))
                .showModuleWithArg(from, "enmodule", "MainPlayFragment", args);
        // Both entry points finish with the same answering steps.
        answerChoiceRightAndFillInWrong(activity);
    }

    @Test
    public void aHolidayLevelTrialShowsItsMarks() throws Exception {
        MainActivity activity = Teacher.start();
        // 与假期关卡页(ExpandHomeworkDetailItemFragment.openLevel)打开英语关卡相同
        BaseUIFragment<?> from = (BaseUIFragment<?>) activity.getTopFragment();
        ((UIFragmentHelper) from.getUIFragmentHelper()).openEnPlayScene("8201", 2, "params_from_holiday",
                "question_type_en_holiday_outdoor_teacher", "", 3, 0, "", null);
        answerChoiceRightAndFillInWrong(activity);
    }

    /**
     * 自然拼读 Lesson 3 Ee Ff 的两道拼读技巧题试做: 先是写着 Phonics Skill 的转场页, 点一下进技能目录, 列着 egg 和 fan;
     * 开始学习后第一题的字母一个个显出, 再现出整词 egg 和录音的按钮, 点返回离开
     */
    @Test
    public void aPhonicsLessonTrialShowsItsSkillCatalogue() throws Exception {
        // An empty anonymous subclass of KindsScreens that drives the UI from the assign tab and
        // is closed in the finally block.
        KindsScreens s = new KindsScreens() {
        };
        try {
            s.openAssignTab();
            s.tap("自然拼读");
            s.tap("Lesson 3 Ee Ff");
            // Waits for the question list before tapping the trial button.
            s.listed(com.cyvorio.rc.teacher.R.id.plv_questions);
            s.tap("题目试做");
            s.shown(EnPhonicsTransitionFragment.class);
            s.shows("Phonics Skill");
            s.settle();
            Touch.screenshot(s.activity, "en_phonics_transition");
            s.tap("Phonics Skill");
            s.shown(EnPhonicsSkillCatalogueFragment.class);
            s.shows("egg");
            s.shows("fan");
            s.settle();
            Touch.screenshot(s.activity, "en_phonics_catalogue");
            s.tap("开始学习");
            // 字母一个个显出, 再现出整词 egg 和原音、录音、我的
            Teacher.waitFor(() -> s.top(R.id.tv_phonics_word).isShown());
            s.reads(R.id.tv_phonics_word, "egg");
            s.shows("自然拼读技巧");
            s.shows("录音");
            s.settle();
            Touch.screenshot(s.activity, "en_phonics_skill_question");
            Object player = s.activity.getTopFragment();
            // 麦克风什么也没录到: 录音, 停止; 评测服务收到空的录音, 拒绝(400), 提示框说录音出了问题, 点确定关上
            ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    return 0;
                }
            });
            // 宿主的AudioRecord给立体声的最小缓冲按单声道算(44100时22050字节, 不是整帧): 录音权限的探测改用16 kHz
            CheckAudioPermissionUtils.sampleRate = 16000;
            s.tap(R.id.iv_phonics_voice_record);
            s.tap(R.id.btn_stop_record);
            s.shown(VoxErrorTipsDialog.class);
            s.shows("抱歉，录音好像出了点问题，请重新录音[400]");
            // 提示框的面板淡入放大完
            View ok = s.shows("确定");
            // The dialog panel is the OK button's grandparent. Its alpha reaching 1 means the
            // fade-in has ended, so the screenshot shows the finished panel.
            Touch.waitFor(() -> ((View) ok.getParent().getParent()).getAlpha() == 1f);
            Touch.screenshot(s.activity, "en_vox_error_tips");
            s.tap("确定");
            // Closing the dialog must bring the player back to the top.
            Teacher.waitFor(() -> s.activity.getTopFragment() == player);
            // 确定后又能录: 再点录音, 录着时的停止键显出
            s.tap(R.id.iv_phonics_voice_record);
            Touch.waitFor(() -> s.top(R.id.btn_stop_record).isShown());
            Touch.screenshot(s.activity, "en_vox_record_again");
            // 引擎已换过, 这回的空录音只提示一句
            s.tap(R.id.btn_stop_record);
            // ShadowToast keeps the text of the newest toast, and the wait passes once it matches.
            Teacher.waitFor(() -> "被恐龙袭击了，请再试试".equals(ShadowToast.getTextOfLatestToast()));
            s.tap("返回");
            Teacher.waitFor(() -> s.activity.getTopFragment() != player);
        } finally {
            CheckAudioPermissionUtils.sampleRate = 44100;
            ShadowAudioRecord.clearSource();
            // Puts isEngineSwitched back to false after the run.
            OralEvalServiceHelper.getInstance().isEngineSwitched = false;
            s.close();
        }
    }

    /**
     * 英语配音 Colour Song 的视频详情点试做: 用着手机网络先问流量, 确定后配音页下载视频, 下载时显示视频下载中和进度; 下完后进度框关上, 列出要配的第一句
     */
    @Test
    public void aDubbingTrialDownloadsItsVideoFirst() throws Exception {
        KindsScreens s = new KindsScreens() {
        };
        try {
            s.openAssignTab();
            s.tap("英语配音");
            s.tap("Module 1");
            s.tap(com.cyvorio.rc.teacher.R.id.tv_btn_next);
            s.tap("Colour Song");
            s.shows("I can sing a rainbow.");
            s.tap("试做");
            // 用着手机网络, 先问流量, 点确定才下载
            s.shows("当前网络为 2/3/4G，播放视频会耗费流量，是否继续?");
            // 下载本机上一眨眼就完: 在进度框显示出来的那一刻看它
            List<String> downloading = new ArrayList<>();
            // Registered before confirm is tapped, so the resumed callback catches the progress
            // dialog when it first appears. false means fragments nested inside other fragments
            // are not reported.
            s.activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                    if (fragment instanceof ProgressBarDialog) {
                        try {
                            // 面板 200ms 淡入放大: 画它淡入完的样子
                            java.lang.reflect.Field field = com.solsabex.framework.app.fragment.DialogFragment.class.getDeclaredField("mContentPanel");
                            field.setAccessible(true);
                            View panel = (View) field.get(fragment);
                            panel.setAlpha(1f);
                            panel.setScaleX(1f);
                            panel.setScaleY(1f);
                        } catch (ReflectiveOperationException e) {
                            throw new AssertionError(e);
                        }
                        // Measures and lays out the whole window at its current size, so the
                        // dialog is drawn in the screenshot.
                        View window = s.activity.getWindow().getDecorView();
                        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
                        window.layout(0, 0, window.getWidth(), window.getHeight());
                        View title = Touch.find(fragment.getView(), "视频下载中");
                        // Stores the title text, or an empty string when no such view is found, so
                        // the assertion below reports what was there.
                        downloading.add(title == null ? "" : ((TextView) title).getText().toString());
                        try {
                            Touch.screenshot(s.activity, "en_dubbing_video_download");
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }, false);
            s.tap("确定");
            Teacher.waitFor(() -> !downloading.isEmpty());
            // The first progress dialog that resumes must carry the downloading title.
            assertEquals("视频下载中", downloading.get(0));
            // 下完后进度框关上, 配音页列出第一句
            s.shows("Red and yellow and pink and green.");
            // The progress dialog must be gone from the top once the first line shows.
            Teacher.waitFor(() -> !(s.activity.getTopFragment() instanceof ProgressBarDialog));
        } finally {
            s.close();
        }
    }

    private static void answerChoiceRightAndFillInWrong(MainActivity activity) throws Exception {
        // The option tagged B appearing means the first question has rendered.
        Teacher.waitFor(() -> activity.getTopFragment().getView() != null
                && activity.getTopFragment().getView().findViewWithTag("B") != null);
        View page = activity.getTopFragment().getView();
        ScoreInfoBar marks = page.findViewById(R.id.sib_play_homework_progress);

        // 选择题 She __ a student.: 选B(is), 对
        Touch.tap(page.findViewWithTag("B"));
        Touch.tap(page.findViewById(R.id.tv_play_common_next));
        // 填空题 I like __ (apple).: 填apple(应为apples), 错
        Teacher.waitFor(() -> {
            ArrayList<View> keys = new ArrayList<>();
            page.findViewsWithText(keys, "q", View.FIND_VIEWS_WITH_TEXT);
            return !keys.isEmpty();
        });
        // 键盘的删除键写着删除: 误按x, 删掉
        for (String letter : "applx".split("")) {
            tapKey(page, letter);
        }
        // Deleting the x and then typing e leaves apple, the wrong answer.
        tapKey(page, "删除");
        tapKey(page, "e");
        // 大写键写着大写: 按下, 字母键变大写; 再按, 回到小写
        Touch.tap(Touch.find(page, "大写"));
        // A key labelled Q appearing confirms that the letter keys switched to upper case.
        Teacher.waitFor(() -> Touch.find(page, "Q") != null);
        Touch.screenshot(activity, "en_letter_keys_upper");
        Touch.tap(Touch.find(page, "大写"));
        Teacher.waitFor(() -> Touch.find(page, "q") != null);
        Touch.screenshot(activity, "en_letter_keys");
        // 数字键盘的删除键也写着删除
        tapKey(page, "123");
        Touch.assertShown(Touch.find(page, "删除"));
        Touch.screenshot(activity, "en_digit_keys");
        tapKey(page, "abc");
        Touch.tap(page.findViewById(R.id.tv_play_common_next));

        Bitmap drawn = Bitmap.createBitmap(marks.getWidth(), marks.getHeight(), Bitmap.Config.ARGB_8888);
        marks.draw(new Canvas(drawn));
        // With two marks, the quarter point lies in the choice's segment and the three-quarter
        // point in the fill-in's. The first must be the main colour and the second the colour
        // asserted for a wrong answer.
        assertEquals(page.getResources().getColor(R.color.color_main), drawn.getPixel(marks.getWidth() / 4, 0));
        assertEquals(0xFFFF6666, drawn.getPixel(marks.getWidth() * 3 / 4, 0));
        // 左上的返回写着返回 (听写的标题栏和它的返回只在听写作答页), 点了离开作答页
        assertEquals(null, page.findViewById(R.id.iv_dictation_back));
        // The top fragment is kept before tapping back, so the wait can spot when a different one
        // is on top.
        Object player = activity.getTopFragment();
        Touch.tap(Touch.find(page, "返回"));
        Teacher.waitFor(() -> activity.getTopFragment() != player);
    }
}
