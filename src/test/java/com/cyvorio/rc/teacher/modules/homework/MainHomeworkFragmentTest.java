/*
 * Drives the teacher app under Robolectric from the homework list into one homework's results and
 * back, checking the screens, the toasts and the rows that server.Store holds afterwards. Each
 * test builds a ResultsScreens; its waitFor is handed the text to look for and returns the view to
 * act on, and tap, slideTo and back act on the top fragment. Steps therefore run strictly in
 * screen order, and each waitFor must find its text before the next tap can target it. The first
 * test walks the list, a reminder, the overview, the question statistics, error feedback, a
 * student report with a voice comment, and deletion. The second rewrites a mission row and follows
 * the invite share into the QQ intent.
 */
package com.cyvorio.rc.teacher.modules.homework;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 练习列表到报告: 种子里班级 20001 的两份练习, 两名学生都交了"两位数加减法", "表内乘法"只有一人交
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainHomeworkFragmentTest {

    @Test
    public void publishedHomeworkShowsItsResultsAndIsDeleted() throws Exception {
        // 语音评语要用麦克风; 老师已登录
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The no-argument ResultsScreens opens the default teacher's list (other tests pass a
        // teacher id string), and its app.activity is the MainActivity that every later lookup and
        // screenshot reads from.
        ResultsScreens s = new ResultsScreens();
        MainActivity activity = s.app.activity;

        // 列表: 每份练习的名字和 交/总 人数
        View later = s.waitFor("表内乘法");
        s.waitFor("两位数加减法");
        Touch.screenshot(activity, "phone_homework_list");
        // Passing a view id makes the tap land on that child of the row, the content area here,
        // rather than the delete button used at the end of the test.
        s.tap(later, R.id.homework_content_layout);
        s.tap(s.waitFor("一键提醒提交"));
        s.back();
        s.tap(s.waitFor("表内乘法"), R.id.homework_content_layout);
        // Reopening the overview and finding the reminded state shows that the reminder outlived
        // leaving and re-entering the screen.
        s.waitFor("已提醒");
        s.back();

        s.tap(s.waitFor("两位数加减法"), R.id.homework_content_layout);
        s.waitFor("75");
        Touch.screenshot(activity, "phone_homework_overview");

        // 答题统计: 第2题两人中一人答对
        s.tap(s.waitFor("答题统计"));
        // inRow looks up rate_progress in the same row as the 50% text, so the tap opens that
        // question's overview and not some other row's.
        View rate = ResultsScreens.inRow(s.waitFor("50%"), R.id.rate_progress);
        s.slideTo(rate, "results_question_grid");
        s.tap(rate);
        // 题目概览: 每道题的题干和选项
        s.waitFor("9-5=?");
        Touch.assertShown(s.waitFor("4"));
        Touch.screenshot(activity, "results_question_overview");
        s.tap(s.waitFor("平均正确率：50%"));
        s.waitFor("平均正确率50%");
        ViewGroup choices = activity.getTopFragment().getView().findViewById(R.id.ll_qs_container);
        // count reads the tally of each choice row by position, so "0人 1人 1人" means nobody chose
        // the first option and each of the two students chose one of the other two.
        assertEquals("0人 1人 1人", count(choices, 0) + " " + count(choices, 1) + " " + count(choices, 2));
        // 报错: 不选错误类型、描述不到10个字都不收; 选两种、写明后提交, 反馈留下, 回到答题详情
        s.tap(s.waitFor("报错"));
        s.tap(s.waitFor("提交"));
        // Submitting with no error type selected is refused first, before the description length
        // is even checked.
        assertEquals("请选择相应的错题类型", ShadowToast.getTextOfLatestToast());
        Touch.tap(s.waitFor("题干错误"));
        Touch.tap(s.waitFor("答案错误"));
        Touch.type(activity.getTopFragment().getView().findViewById(R.id.et_feedback), "答案不对");
        s.tap(s.waitFor("提交"));
        // The four-character description is under the ten-character minimum, so the second refusal
        // is about length.
        assertEquals("描述至少需要10个字", ShadowToast.getTextOfLatestToast());
        Touch.type(activity.getTopFragment().getView().findViewById(R.id.et_feedback), "第2题的答案应是4，选项标错了");
        Touch.screenshot(activity, "results_question_feedback");
        s.tap(s.waitFor("提交"));
        Touch.assertShown(s.waitFor("反馈成功"));
        Touch.screenshot(activity, "results_question_feedback_sent");
        s.waitFor("平均正确率50%");
        // The first questionFeedbacks row is the one just sent; its type holds both chosen kinds
        // as a single comma-joined string.
        JSONObject feedback = server.Store.table("questionFeedbacks").get(0);
        assertEquals("1,2", feedback.getString("type"));
        assertEquals("第2题的答案应是4，选项标错了", feedback.getString("detail"));
        s.back();
        s.back();

        s.tap(s.waitFor("学生"));
        View student = s.waitFor("张丽");
        s.slideTo(student, "results_student_list");
        s.tap(student);
        s.waitFor("基础训练");
        Touch.screenshot(activity, "phone_student_report");
        s.waitFor("1/2道正确");

        // 语音评语: 录两秒 (麦克风录下的声音写进录音文件), 发表
        s.tap(activity.getTopFragment().getView().findViewById(R.id.rl_bottom));
        // The recording is started here; the newest file in the record directory is then filled
        // with a few fixed bytes so it has content when recording stops.
        s.tap(activity.getTopFragment().getView().findViewById(R.id.recorder_control));
        File[] recordings = DirContext.getRecordDir().listFiles();
        Files.write(recordings[recordings.length - 1].toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0x3c});
        // 录音的时长按墙上时钟计 (SoundRecorder 记下开始的时刻): 屏幕上没有可等的条件, 像用户一样按住两秒
        Thread.sleep(2100);
        s.tap(activity.getTopFragment().getView().findViewById(R.id.recorder_control));
        s.tap(activity.getTopFragment().getView().findViewById(R.id.add_comment_icon_publish));
        s.tap(s.waitFor("确认"));
        // 评语的时长 (秒) 按墙上时钟, 忙碌的机器上可能多一秒
        Touch.waitFor(() -> {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            activity.getTopFragment().getView().findViewsWithText(found, "\"", View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(view -> view.isShown() && ((TextView) view).getText().toString().matches("[2-9]\""));
        });
        s.back();
        s.back();

        // 删除后列表里只剩另一份练习
        s.tap(s.waitFor("表内乘法"), R.id.homework_delete_btn);
        s.tap(s.waitFor("确定"));
        // The row is gone from the top fragment before the toast is checked, so the toast read is
        // the one from this deletion.
        Touch.waitFor(() -> ResultsScreens.find(activity.getTopFragment().getView(), "表内乘法") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        s.waitFor("两位数加减法");
    }

    /** 邀请学生的任务: 点任务这一步打开分享框, 分享到 QQ 的话里带着邀请加入三年级1班的链接 */
    @Test
    public void inviteTaskSharesTheClassInviteLinkToQQ() throws Exception {
        // Started before ResultsScreens so the mission row can be edited before the app loads its
        // task card.
        server.StandInServer.start();
        // Mission 80001 becomes type 7 with no homework, and its scene url carries the class code
        // and class name that the invite link must keep.
        server.Store.find("missions", "missionId", "80001").put("type", 7).put("homeworkId", "").put("title", "邀请学生任务")
                .put("sceneUrl", "sstTask_inviteStudent?classCode=K20001&studentNum=2&className=三年级1班");
        ResultsScreens s = new ResultsScreens();
        s.tap(s.waitFor("布置练习"));
        s.app.shown(NewShareDialog.class);
        s.tap(s.waitFor("QQ"));
        // The QQ tap starts an activity whose intent wraps another intent under EXTRA_INTENT; the
        // shared message is that inner intent's EXTRA_TEXT.
        String shared = shadowOf(s.app.activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is passed as the assertion message so a failure prints what was actually
        // sent.
        assertTrue(shared, shared.contains("/h5/invite/student?") && shared.contains("classCode=K20001")
                && shared.contains("sharePlatform=qq"));
    }

    /**
     * Returns the tv_count text of the choice row at position i inside the container, such as
     * "1人".
     */
    private static String count(ViewGroup choices, int i) {
        return ((TextView) choices.getChildAt(i).findViewById(R.id.tv_count)).getText().toString();
    }
}
