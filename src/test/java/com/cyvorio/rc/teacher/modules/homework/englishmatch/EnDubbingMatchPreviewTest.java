/*
 * A single end-to-end Robolectric test of one English dubbing-match level, driven through
 * KindsScreens from the assign tab. The host cannot decode real media or capture sound, so before
 * each step the test scripts Robolectric shadows: MediaExtractor tracks for the downloaded video,
 * the split audio and each recorded line; a fixed MediaPlayer duration; and an AudioRecord source
 * that gives either no data or a tone. It then records both lines, opens the preview, goes back,
 * previews again and waits for the timed upload, and it captures the upload dialog through a
 * fragment lifecycle callback. The static state it changes (the permission probe's sample rate and
 * the audio source) is restored in the finally block.
 */
package com.cyvorio.rc.teacher.modules.homework.englishmatch;

import android.media.MediaFormat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingMatchPreviewFragment;
import com.cyvorio.enmodule.playnative.match.checkpoint.EnCheckpointMatchMapFragment;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.commons.xutils.ProgressBarDialog;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 英语配音大赛的配音预览. 一个类只这一个测试: 配音的多路播放服务进程里只建一次, 把 app 目录记在静态量里
 * (MultiAudioPlayServiceImpl:25); 宿主给每个测试一个新目录, 同一进程里后跑的测试的声音文件它当作 asset, 打不开, 播放器没有音源,
 * 宿主的播放器这时在 getDuration/seekTo 里空指针 (设备上是报错). 每个测试类在自己的进程里跑, 这里它就是第一个.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp", shadows = com.cyvorio.enmodule.playnative.homework.EnDubbingPreviewTest.TimedExtractor.class)
public class EnDubbingMatchPreviewTest {

    /** 录一句: 麦克风给2.5秒的一个音(220 Hz, 16 kHz单声道16位), 之后再没有声音; 读完了点停止 */
    private static void recordATone(KindsScreens screens) throws Exception {
        // Counts the samples still to be given: 40000 samples at 16 kHz makes the 2.5 seconds. It
        // is an array so that the anonymous source can change the count and the wait below can
        // read it.
        int[] left = {40000};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = 0;
                // Writes one 16-bit sample per two bytes, low byte first, and counts left down;
                // the n + 1 < size test never writes half a sample. For a 4096-byte read, 2048
                // samples go out and left drops from 40000 to 37952. Once left reaches 0, each
                // read returns 0 bytes.
                for (; n + 1 < size && left[0] > 0; n += 2, left[0]--) {
                    // The amplitude is 0.2 of full 16-bit scale, and the phase is taken from the
                    // remaining count.
                    short value = (short) (0.2 * 32767 * Math.sin(2 * Math.PI * 220 * left[0] / 16000));
                    data[offset + n] = (byte) value;
                    data[offset + n + 1] = (byte) (value >> 8);
                }
                return n;
            }
        });
        // 评分的星星层留在窗口里 (KindsScreens.tap 会当它是引导去点): 直接点
        tapShown(screens, com.cyvorio.rc.commons.R.id.btn_record);
        // Stop is tapped only after the whole tone has been read, so the recording holds all 2.5
        // seconds.
        Teacher.waitFor(() -> left[0] == 0);
        tapShown(screens, com.cyvorio.rc.commons.R.id.btn_stop_record);
    }

    private static void tapShown(KindsScreens screens, int id) throws Exception {
        // Waits until the view exists in the top screen and is attached to the window, then taps
        // it directly.
        Teacher.waitFor(() -> screens.top(id) != null && KindsScreens.inWindow(screens.top(id)));
        Touch.tap(screens.top(id));
    }

    /**
     * 英语配音大赛第1关 (手机屏): 下好的视频拆成画面和声音, 两句各录一遍, 各得100分, 第二句也整句显示; 预览配音打开比赛的配音预览: 两句和分,
     * 比赛的时间接着倒数; 修改配音回到配音页
     */
    @Test
    public void aDubbingMatchLevelIsRecordedAndPreviewed() throws Exception {
        KindsScreens screens = new KindsScreens() {
        };
        // All the steps run inside try, so the finally block restores the static settings even
        // when a step fails.
        try {
            screens.openAssignTab();
            MainActivity activity = screens.activity;
            // 宿主拆不开真的mp4: 下好的视频里有什么 (一条画面、一条声音), 拆出的声音文件里有什么, 由宿主的MediaExtractor告诉app;
            // 宿主的播放器要先知道文件多长; 录音权限的探测用16 kHz (宿主的AudioRecord给立体声的最小缓冲不是整帧)
            String video = new File(activity.getFilesDir(), "dubbing/class_video.mp4").getAbsolutePath();
            // The downloaded video gets one video track and one audio track, each with a small
            // fixed byte block as its sample data.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 8, 8), new byte[64]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), new byte[64]);
            // The split audio file that the app writes gets a single mono 16 kHz audio track.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(activity.getFilesDir(), "dubbing/66201_split_audio.mp4").getAbsolutePath()),
                    MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), new byte[64]);
            // Each source the shadow player opens reports a duration of 1500 ms and prepares with
            // no delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
            CheckAudioPermissionUtils.sampleRate = 16000;
            screens.tap(null, "英语比赛");
            screens.tap("英语配音大赛", "加入");
            screens.tap("题目试做");
            // The map and its level view come up asynchronously, so the test waits for level 1 to
            // exist before tapping it.
            Teacher.waitFor(() -> activity.getTopFragment() instanceof EnCheckpointMatchMapFragment && activity.getTopFragment().getView() != null
                    && EnMatchSelectClassFragmentTest.level(activity.getTopFragment().getView(), "1") != null);
            Touch.tap(EnMatchSelectClassFragmentTest.level(activity.getTopFragment().getView(), "1"));
            screens.tap("确定");
            screens.shows("Good morning, Miss Li.");
            screens.settle();
            // 先录一遍麦克风没给声音的: 录音出错, 点确定 (评测换了引擎); 再录的这句照样留下
            ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    return 0;
                }
            });
            tapShown(screens, com.cyvorio.rc.commons.R.id.btn_record);
            tapShown(screens, com.cyvorio.rc.commons.R.id.btn_stop_record);
            screens.shows("抱歉，录音好像出了点问题，请重新录音[400]");
            screens.settle();
            // 提示框的面板画成淡入放大完的样子 (同下面的上传框)
            View tips = (View) screens.shows("确定").getParent().getParent();
            tips.setAlpha(1f);
            tips.setScaleX(1f);
            tips.setScaleY(1f);
            Touch.screenshot(activity, "en_dubbing_match_record_error");
            screens.tap("确定");
            // 第一句录完, 评测给了分, 这句标上100分; 点第二句, 列表滚到它, 再录
            recordATone(screens);
            screens.shows("100分");
            Touch.tap(screens.shows("Good morning, boys and girls."));
            screens.settle();
            Touch.screenshot(activity, "en_dubbing_match_second_line");
            // 第二句录完: 等它的分来了 (录音键回来) 再去看列表下面; 评测时滚走这一行, 这一行就不要这个分了 (EnBaseVoiceView:84)
            recordATone(screens);
            Teacher.waitFor(() -> screens.top(com.cyvorio.rc.commons.R.id.btn_record).isEnabled());
            screens.reads(com.cyvorio.rc.commons.R.id.tv_score, "100分");
            // 第二句整句连同原音/录音/我的和预览配音都显示着, 页底没有手写键
            for (int id : new int[]{R.id.btn_play_origin, R.id.btn_record, R.id.btn_play_record, R.id.tv_play_next}) {
                com.cyvorio.enmodule.playnative.homework.EnDubbingPreviewTest.whole(screens.top(id));
            }
            org.junit.Assert.assertFalse(screens.top(R.id.tv_play_common_hwr).isShown());
            // 两句的录音编成的AAC: 宿主的MediaExtractor读它们时各给一帧 (预览把它们合进视频)
            for (String line : new String[]{"662011", "662012"}) {
                File dir = new File(activity.getFilesDir(), "dubbing/" + line);
                Teacher.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(dir.listFiles()[0].getAbsolutePath()),
                        MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), new byte[100]);
            }
            // 两句都配了: 预览配音可点
            View preview = screens.shows("预览配音");
            // The preview button becomes enabled asynchronously, so the test waits for it before
            // tapping.
            Teacher.waitFor(preview::isEnabled);
            Touch.tap(preview);
            screens.shown(EnDubbingMatchPreviewFragment.class);
            screens.shows("配音预览");
            screens.shows("Good morning, boys and girls.");
            TextView left = (TextView) screens.top(R.id.tv_play_homework_cost_time);
            // Waits for the match's remaining time to read 02: at its start, which shows that the
            // countdown is running on the preview page.
            Teacher.waitFor(() -> left.getText().toString().startsWith("02:"));
            screens.settle();
            Touch.screenshot(activity, "en_dubbing_match_preview");
            // 修改配音: 回到配音页
            Touch.tap(screens.shows("修改配音"));
            // Going back is asynchronous, so the test waits until the preview fragment is no
            // longer on top.
            Teacher.waitFor(() -> !(activity.getTopFragment() instanceof EnDubbingMatchPreviewFragment));
            screens.shows("预览配音");
            // 再预览, 等比赛的时间用完: 自动上传配音, 上传框写着正在上传配音数据 (框一显示就看它, 面板画成淡入完的样子)
            List<String> uploading = new ArrayList<>();
            // Registered before the second preview so that the dialog is caught as soon as it
            // resumes; false limits it to this fragment manager and leaves out child managers.
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                    if (fragment instanceof ProgressBarDialog) {
                        // The dialog's panel is the first child of its root view.
                        View panel = ((ProgressBarDialog) fragment).getRootView().getChildAt(0);
                        panel.setAlpha(1f);
                        panel.setScaleX(1f);
                        panel.setScaleY(1f);
                        uploading.add(((TextView) panel.findViewById(com.cyvorio.rc.commons.R.id.dialog_progress_title)).getText().toString());
                        // The decor view is measured and laid out at its current size so that the
                        // newly added dialog has a layout before the screenshot.
                        View window = activity.getWindow().getDecorView();
                        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
                        window.layout(0, 0, window.getWidth(), window.getHeight());
                        try {
                            Touch.screenshot(activity, "en_dubbing_match_uploading");
                        } catch (Exception e) {
                            // The callback cannot throw checked exceptions, so a failed screenshot
                            // is rethrown as an AssertionError.
                            throw new AssertionError(e);
                        }
                    }
                }
            }, false);
            Touch.tap(screens.shows("预览配音"));
            screens.shown(EnDubbingMatchPreviewFragment.class);
            Teacher.waitFor(() -> !uploading.isEmpty());
            // Only the first captured title is checked.
            org.junit.Assert.assertEquals("正在上传配音数据", uploading.get(0));
            // 上传完: 上传框关上, 配音页退出, 回到比赛的关卡图
            Teacher.waitFor(() -> activity.getTopFragment() instanceof EnCheckpointMatchMapFragment);
            screens.settle();
            Touch.screenshot(activity, "en_dubbing_match_uploaded");
        } finally {
            // Sets the probe back to 44100, clears the audio source and closes the screens, so
            // later tests in this process start without this test's settings.
            CheckAudioPermissionUtils.sampleRate = 44100;
            ShadowAudioRecord.clearSource();
            screens.close();
        }
    }
}
