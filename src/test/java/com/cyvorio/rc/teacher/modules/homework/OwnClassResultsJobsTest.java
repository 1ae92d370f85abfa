/*
 * Drives the logged-in teacher app through the results screens of several homework types and
 * reward flows, checking both what each screen shows and what the stub server store records. Each
 * test builds a ResultsScreens, which logs in a seeded user and waits on the homework list. It
 * then taps views found by their visible text, asserts which fragment is on top with app.shown,
 * and reads server.Store tables to confirm side effects such as coin totals, status codes and
 * removed students. Screenshots are taken once each state has settled. The fixed 360x640 dp screen
 * and native graphics let ViewPager slides and screenshots render. The store outlives a single
 * test, so a test that adds a homework copy deletes it again.
 */
package com.cyvorio.rc.teacher.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo.HomeworkItem;
import com.cyvorio.rc.teacher.modules.campaign.CampaignOpenRedEnvelopeFragment;
import com.cyvorio.rc.teacher.modules.dialog.DuplicateNameDialog;
import com.cyvorio.rc.teacher.modules.homework.detail.CnDicHkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.CnDicStudentWorkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.EnRoleHwDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.EnRoleStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentEnglishDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingStudentOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;

import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 钱程老师 (10021) 五年级1班的各种练习: 孙悦交了, 周杰没交
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnClassResultsJobsTest {

    /** 英语配音: 没交的周杰点了不打开; 孙悦两句配音 95、89 分, 平均 92 分, 置顶后概览里她排在最上 */
    @Test
    public void dubbingStudentStuckOnTop() throws Exception {
        // Constructing the helper logs this teacher in and returns only once the main fragment
        // with the homework list is on top.
        ResultsScreens s = new ResultsScreens("10021");
        // The two-argument tap climbs from the title text to the nearest ancestor holding
        // homework_content_layout and taps that view in the same row.
        s.tap(s.waitFor("配音 Hello Song"), R.id.homework_content_layout);
        s.app.shown(EnDubbingOverviewFragment.class);
        // Tapping the student who has not submitted must leave the overview on top, so the same
        // fragment is asserted again afterwards.
        s.tap(s.waitFor("周杰"));
        s.app.shown(EnDubbingOverviewFragment.class);
        s.tap(s.waitFor("孙悦"));
        s.app.shown(EnDubbingStudentOverviewFragment.class);
        s.waitFor("平均分数 92分");
        s.waitFor("95分");
        // 句子照原样写着, 每个词按她交的得分着色: thank 红, are 黑, 别的蓝
        Spanned sentence = (Spanned) ((TextView) s.waitFor("I'm fine, thank you.")).getText();
        assertEquals(Color.parseColor("#fd5464"), sentence.getSpans(10, 15, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.parseColor("#00b0ff"), sentence.getSpans(4, 8, ForegroundColorSpan.class)[0].getForegroundColor());
        // In "Hello, hello, how are you?" characters 18 to 21 are "are".
        assertEquals(Color.parseColor("#262626"), ((Spanned) ((TextView) s.waitFor("Hello, hello, how are you?")).getText())
                .getSpans(18, 21, ForegroundColorSpan.class)[0].getForegroundColor());
        Touch.screenshot(s.app.activity, "phone_dubbing_student");
        s.tap(s.waitFor("置顶"));
        s.waitFor("取消置顶");
        // Pinning is stored as the pinned student's id in the homework record's stickStudentId
        // field.
        assertEquals("40021", server.Store.find("homeworks", "homeworkId", "60006").optString("stickStudentId"));
        // 回到概览: 它重新加载了名次, 孙悦那行是置顶的标记
        s.back();
        // The condition is polled because the overview reloads after back. Each pass looks up the
        // current top fragment and climbs from the name to the icon_top view in the same row.
        Touch.waitFor(() -> {
            View name = ResultsScreens.find(s.app.activity.getTopFragment().getView(), "孙悦");
            return name != null && ResultsScreens.inRow(name, R.id.icon_top).getVisibility() == View.VISIBLE;
        });
    }

    /** 语文听写: 概览显示布置时的听写设置 (每词播 2 次, 间隔 5 秒 = 中速) 和交了的孙悦; 她的作答列出听写的词和她的听写纸 */
    @Test
    public void chineseDictationShowsItsSettings() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("听写 秋天的雨"), R.id.homework_content_layout);
        s.app.shown(CnDicHkDetailFragment.class);
        s.waitFor("播放次数:2 次");
        s.waitFor("听写速度:中速");
        View student = s.waitFor("孙悦");
        Touch.screenshot(s.app.activity, "phone_dictation_overview");
        // 她的作答: 听写的两个词和她交的听写纸照片
        s.tap(student);
        s.app.shown(CnDicStudentWorkDetailFragment.class);
        s.waitFor("听写内容");
        s.waitFor("秋天");
        s.waitFor("邮票");
        // inRow climbs from the answer-details label to the first ancestor containing the paper
        // image, so the image in that section is the one checked.
        View paper = ResultsScreens.inRow(s.waitFor("作答详情"), R.id.cn_dic_student_work_iv);
        // slideTo takes a screenshot on every poll, because drawing is what moves the pager, and
        // scrolls the image into the window.
        s.slideTo(paper, "phone_dictation_student");
        // 照片 (宽是高的两倍) 换下了占位图
        Touch.waitFor(() -> ((android.widget.ImageView) paper).getDrawable().getIntrinsicWidth() == 2 * ((android.widget.ImageView) paper).getDrawable().getIntrinsicHeight());
        Touch.screenshot(s.app.activity, "phone_dictation_student");
    }

    /** 配音练习布置得的 20 金币: 领取后显示得到的金币, 进了老师的金币, 概览改为已领取; 再点提示已经领取 */
    @Test
    public void dubbingCoinReceived() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        // The coin balance is read before anything is tapped, so the later check is relative: the
        // balance plus 20.
        int coins = server.Store.find("users", "userId", "10021").optInt("coin");
        s.tap(s.waitFor("配音 Hello Song"), R.id.homework_content_layout);
        s.app.shown(EnDubbingOverviewFragment.class);
        Touch.screenshot(s.app.activity, "phone_dubbing_overview");
        assertFalse(s.app.activity.findViewById(R.id.tv_no_commit).isShown());
        s.tap(s.waitFor("领取"));
        s.waitFor("金币 + 20");
        // Receiving the coins moves the homework's assignHomeworkCoinStatus to 2 in the store.
        assertEquals(2, server.Store.find("homeworks", "homeworkId", "60006").optInt("assignHomeworkCoinStatus"));
        assertEquals(coins + 20, server.Store.find("users", "userId", "10021").optInt("coin"));
        s.back();
        s.app.shown(EnDubbingOverviewFragment.class);
        s.tap(s.waitFor("已领取"));
        Touch.screenshot(s.app.activity, "phone_dubbing_coin_received");
        // The toast is read after tapping the already-received label, so it must be the message
        // from that tap.
        assertEquals("金币已经领取", getTextOfLatestToast());
        // 再次布置给 (选好了的) 五年级1班: 存下新的一份, 带着它的配音题, 作业页列出两份
        s.tap(s.waitFor("再次布置"));
        s.tap(s.waitFor("确认布置"));
        s.app.shown(HomeworkNotificationFragment.class);
        s.waitFor("五年级1班");
        // Back from the notification page leaves a dialog up; its cancel button returns the app to
        // the main list.
        s.back();
        s.tap(s.app.top(R.id.dialog_cancel));
        s.app.shown(MainFragment.class);
        ListView list = (ListView) s.app.top(R.id.homework_list);
        // Only HomeworkItem entries with this exact name count; other kinds of list items are
        // skipped before the cast.
        IntPredicate dubbing = i -> list.getItemAtPosition(i) instanceof HomeworkItem
                && "配音 Hello Song".equals(((HomeworkItem) list.getItemAtPosition(i)).homeworkName);
        // Two matches means the original and the newly assigned copy are both listed.
        Touch.waitFor(() -> IntStream.range(0, list.getCount()).filter(dubbing).count() == 2);
        // 新的一份在最上面 (像用户一样滚回去看)
        list.setSelection(IntStream.range(0, list.getCount()).filter(dubbing).findFirst().getAsInt());
        s.idle();
        Touch.screenshot(s.app.activity, "phone_dubbing_assigned_again");
        // The last match is taken as the copy just stored, so the class and question checks apply
        // to it and not to the original.
        List<JSONObject> copies = server.Store.where("homeworks", "homeworkName", "配音 Hello Song");
        assertEquals("20021", copies.get(copies.size() - 1).getString("classId"));
        // Exactly one question row must reference the new copy's homeworkId.
        assertEquals(1, server.Store.where("homeworkQuestions", "homeworkId", copies.get(copies.size() - 1).getString("homeworkId")).size());
        // 别的测试点列表里的配音 Hello Song, 要的是有人交了的那份
        server.Store.table("homeworks").remove(copies.get(copies.size() - 1));
    }

    /**
     * 五年级2班有两个林静 (重名) 和没确认的李雷: 概览先弹重名, 行里读账号数; 取消关掉弹框, 谁也没移除; 再打开, 取消勾选后移除按钮不能点,
     * 移除后多出的一个林静出了班; 再打开弹没确认的李雷, 提醒后记下
     */
    @Test
    public void duplicateNamesRemovedThenUnconfirmedNoticed() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("分数的意义"), R.id.homework_content_layout);
        s.app.shown(HomeworkDetailFragment.class);
        // inDialog polls until the duplicate-name dialog is attached and shows this name.
        View first = inDialog(s, "林静");
        assertEquals("(2个账号)", ((TextView) ResultsScreens.inRow(first, R.id.tv_item_class_num)).getText().toString());
        Touch.screenshot(s.app.activity, "phone_duplicate_names");
        s.tap(first.getRootView().findViewById(R.id.tv_dialog_cancel));
        // Cancel must detach the dialog without removing anyone: the class still has 3 students.
        s.app.waitFor(() -> !first.isAttachedToWindow());
        Touch.screenshot(s.app.activity, "phone_duplicate_names_cancelled");
        assertEquals(3, server.Store.where("students", "classId", "20023").size());

        s.back();
        s.tap(s.waitFor("分数的意义"), R.id.homework_content_layout);
        View name = inDialog(s, "林静");
        TextView confirm = (TextView) name.getRootView().findViewById(R.id.tv_dialog_confirm);
        // The confirm label carries the number of selected accounts, so one account is
        // preselected.
        assertEquals("移除（1）", confirm.getText().toString());
        // Tapping the row toggles its selection: deselecting leaves 0 selected and disables
        // remove, and tapping again restores it.
        s.tap(name, R.id.rl_item_dialog_root);
        assertFalse(confirm.isEnabled());
        s.tap(name, R.id.rl_item_dialog_root);
        assertTrue(confirm.isEnabled());
        s.tap(confirm);
        s.app.waitFor(() -> "删除成功".equals(getTextOfLatestToast()));
        // Removing one of the duplicate accounts takes the class from 3 students to 2.
        assertEquals(2, server.Store.where("students", "classId", "20023").size());

        s.back();
        s.tap(s.waitFor("分数的意义"), R.id.homework_content_layout);
        // With the duplicate gone, the third opening of the dialog lists the unconfirmed student
        // instead.
        name = inDialog(s, "李雷");
        assertEquals("(1个账号)", ((TextView) ResultsScreens.inRow(name, R.id.tv_item_class_num)).getText().toString());
        Touch.screenshot(s.app.activity, "phone_unconfirmed_name");
        s.tap(name.getRootView().findViewById(R.id.tv_dialog_confirm));
        s.app.waitFor(() -> "提示成功".equals(getTextOfLatestToast()));
        // Confirming a notice sets the student's noticed flag in the store.
        assertTrue(server.Store.find("students", "studentId", "40025").optBoolean("noticed"));
    }

    /** The view showing this text in the duplicate-name dialog over the top screen. */
    private static View inDialog(ResultsScreens s, String text) throws Exception {
        // A one-element array lets the polling lambda store the view it finds.
        View[] found = new View[1];
        s.app.waitFor(() -> {
            // Idling inside each poll gives the dialog time to attach between checks.
            s.idle();
            // The dialog is looked up among the fragments of the top fragment's manager. The
            // conditional keeps the first match, and a later fragment does not overwrite it.
            for (Fragment fragment : s.app.activity.getTopFragment().getFragmentManager().getFragments()) {
                found[0] = fragment instanceof DuplicateNameDialog && found[0] == null
                        ? ResultsScreens.find(fragment.getView(), text) : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * 配音 Good Morning 没全交, 只能先领 10 金币 (全交可得 20): 领取先问, 再等等留着不领, 现在领取后进了老师的金币;
     * 配音 Colors 的金币过了领取期限 (已过期), 点它说明已失效
     */
    @Test
    public void dubbingCoinAskedFirstOrExpired() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        int coins = server.Store.find("users", "userId", "10021").optInt("coin");
        s.tap(s.waitFor("配音 Good Morning"), R.id.homework_content_layout);
        s.app.shown(EnDubbingOverviewFragment.class);
        // The first tap on receive only asks for confirmation, because not everyone has submitted.
        s.tap(s.waitFor("领取"));
        s.waitFor("金币10");
        Touch.screenshot(s.app.activity, "phone_dubbing_coin_ask");
        s.tap(s.waitFor("再等等"));
        // The whole window is searched, not just the top fragment, until the wait-button is gone.
        // The store must still hold status 1 at that point.
        Touch.waitFor(() -> ResultsScreens.find(s.app.activity.getWindow().getDecorView().getRootView(), "再等等") == null);
        assertEquals(1, server.Store.find("homeworks", "homeworkId", "60013").optInt("assignHomeworkCoinStatus"));
        s.tap(s.waitFor("领取"));
        s.tap(s.waitFor("现在领取"));
        s.waitFor("金币 + 10");
        assertEquals(coins + 10, server.Store.find("users", "userId", "10021").optInt("coin"));
        s.back();
        s.app.shown(EnDubbingOverviewFragment.class);
        // The second back leaves the overview. The test waits until it is off the top so the next
        // title is looked up on the homework list.
        s.back();
        Touch.waitFor(() -> !(s.app.activity.getTopFragment() instanceof EnDubbingOverviewFragment));
        s.tap(s.waitFor("配音 Colors"), R.id.homework_content_layout);
        s.app.shown(EnDubbingOverviewFragment.class);
        s.tap(s.waitFor("已过期"));
        s.waitFor("金币已失效");
        Touch.screenshot(s.app.activity, "phone_dubbing_coin_invalid");
        s.tap(s.waitFor("知道了"));
        // Tapping the expired label and dismissing the notice sets the status to 3.
        assertEquals(3, server.Store.find("homeworks", "homeworkId", "60014").optInt("assignHomeworkCoinStatus"));
    }

    /**
     * 情景对话 At school: 概览是交了的孙悦的平均分 85; 她的报告列出这段对话 85 分和两个角色, 点角色 Amy 列出对话的两句,
     * 她读的 Amy 那句 90 分
     */
    @Test
    public void roleReadingShowsAStudentsRole() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        s.tap(s.waitFor("情景对话 At school"), R.id.homework_content_layout);
        s.app.shown(EnRoleHwDetailFragment.class);
        s.waitFor("平均分");
        s.waitFor("85");
        View student = s.waitFor("孙悦");
        // The student row may sit below the visible part of a paged view, so it is slid into the
        // window before it is tapped.
        s.slideTo(student, "phone_role_reading_overview");
        s.tap(student);
        s.app.shown(StudentEnglishDetailFragment.class);
        s.waitFor("At school");
        s.waitFor("85分");
        Touch.screenshot(s.app.activity, "phone_role_reading_student");
        s.tap(s.waitFor("角色:Amy"));
        s.app.shown(EnRoleStudentDetailFragment.class);
        s.waitFor("Hi, Amy! I'm Tom.");
        s.waitFor("90分");
        Touch.screenshot(s.app.activity, "phone_role_reading_role");
    }

    /** 钱程的奖励卡片: 先是提交奖励, 打开得 30 金币; 关了它列表换成超级奖励, 打开得 100 金币; 两份都记为领过 */
    @Test
    public void prizesAreOpenedOneAfterAnother() throws Exception {
        ResultsScreens s = new ResultsScreens("10021");
        int coins = server.Store.find("users", "userId", "10021").optInt("coin");
        s.tap(s.waitFor("红包"));
        View desc = s.waitFor("全班按时提交了练习，送你一份奖励");
        // 弹框的进场动画走完 (面板从透明到不透明)
        Touch.waitFor(() -> {
            s.idle();
            // The walk climbs from the description through every View ancestor. Any ancestor with
            // alpha or scale below 1 means the entry animation is still running.
            for (View v = desc; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getAlpha() < 1f || v.getScaleX() < 1f) {
                    return false;
                }
            }
            return true;
        });
        Touch.screenshot(s.app.activity, "phone_prize_normal");
        // The tap goes to the iv_open_prize view in the row of the open label, not to the label
        // itself.
        s.tap(ResultsScreens.inRow(s.waitFor("打开"), R.id.iv_open_prize));
        View opened = s.waitFor("30金币");
        // 翻开的动画转完
        View panel = ResultsScreens.inRow(opened, R.id.rl_content_panel);
        Touch.waitFor(() -> {
            s.idle();
            // The flip is done when scale is back to 1 and rotationY is a whole turn, such as 0 or
            // 360.
            return panel.getScaleX() == 1f && panel.getRotationY() % 360 == 0;
        });
        Touch.screenshot(s.app.activity, "phone_prize_normal_open");
        assertEquals(coins + 30, server.Store.find("users", "userId", "10021").optInt("coin"));
        s.tap(s.waitFor("关闭"));
        // After closing the first prize, tapping the reward entry again must show the second
        // prize.
        s.tap(s.waitFor("红包"));
        s.waitFor("连续一周布置练习的超级奖励");
        s.tap(ResultsScreens.inRow(s.waitFor("打开"), R.id.iv_open_prize));
        View superPanel = ResultsScreens.inRow(s.waitFor("100金币"), R.id.rl_content_panel);
        Touch.waitFor(() -> {
            s.idle();
            return superPanel.getScaleX() == 1f && superPanel.getRotationY() % 360 == 0;
        });
        Touch.screenshot(s.app.activity, "phone_prize_super_open");
        // Both prizes are counted: 30 plus 100 gives coins + 130.
        assertEquals(coins + 130, server.Store.find("users", "userId", "10021").optInt("coin"));
        assertTrue(server.Store.find("prizes", "activityPrizeId", 85002).optBoolean("opened"));
    }

    /** 陈静的拼手气红包 (50 金币 3 份, 钱程已领 20): 总奖励50, 拆开后她分得 15 (金币加 15), 列出钱程 (手气最佳) 和她, 2个红包已领取 */
    @Test
    public void redEnvelopeIsOpenedAndSharedOut() throws Exception {
        // Logs in as a different seeded user, the one who opens the shared red envelope.
        ResultsScreens s = new ResultsScreens("10851");
        int coins = server.Store.find("users", "userId", "10851").optInt("coin");
        s.tap(s.waitFor("红包"));
        s.app.shown(CampaignOpenRedEnvelopeFragment.class);
        s.waitFor("总奖励50");
        Touch.screenshot(s.app.activity, "phone_red_envelope");
        s.tap(s.app.top(R.id.iv_campaign_open_red_envelope_open_btn));
        s.waitFor("2个红包已领取");
        s.waitFor("15");
        // 两半红包分开滑走后, 记录露出来
        View envelope = s.app.top(R.id.rl_campaign_open_red_envelope_top_panel);
        // The two halves of the envelope slide away; the wait ends once the top panel is no longer
        // shown and the records underneath can be captured.
        Touch.waitFor(() -> {
            s.idle();
            return !envelope.isShown();
        });
        Touch.screenshot(s.app.activity, "phone_red_envelope_open");
        // Only the earlier claimant's row shows the best-luck badge; the opener's row must keep it
        // hidden.
        View winner = ResultsScreens.inRow(s.waitFor("钱程"), R.id.tv_campaign_red_envelope_item_winner);
        Touch.assertShown(winner);
        assertFalse(ResultsScreens.inRow(s.waitFor("陈静"), R.id.tv_campaign_red_envelope_item_winner).isShown());
        s.waitFor("取消");
        // The opener's balance rises by exactly the 15-coin share.
        assertEquals(coins + 15, server.Store.find("users", "userId", "10851").optInt("coin"));
    }
}
