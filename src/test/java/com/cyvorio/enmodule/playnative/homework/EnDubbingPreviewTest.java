/*
 * Runs a teacher's English dubbing trial through the UI and checks the preview it builds.
 * TimedExtractor gives each track a single frame at time 0. The test registers fake tracks for the
 * downloaded video, its split audio and, later, each recorded line, keyed by file path.
 * recordATone feeds a tone through the ShadowAudioRecord source so each line is recorded and
 * scored. The byte length of the merged video then shows which samples went into it. The
 * permission probe's sample rate and the audio source are changed along the way and restored in
 * the finally block.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingPreviewFragment;
import com.cyvorio.rc.commons.services.voxeval.CheckAudioPermissionUtils;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import com.cyvorio.rc.teacher.modules.homework.matches.KindsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * 英语配音试做后的配音预览. 一个类只这一个测试, 理由同 EnDubbingMatchPreviewTest (MultiAudioPlayServiceImpl:25 把 app 目录记在静态量里).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = EnDubbingPreviewTest.TimedExtractor.class)
public class EnDubbingPreviewTest {

    /** 宿主的MediaExtractor不给帧的时间 (getSampleTime 总是0, 读完了也是): 每轨只一帧, 在0秒, 过了它 (advance) 是-1, 同设备上 */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Indexes of tracks whose single frame has already been passed by advance.
         */
        private final java.util.Set<Integer> passed = new java.util.HashSet<>();
        /**
         * -1 means no track has been selected yet.
         */
        private int selected = -1;

        @Implementation
        @Override
        protected void selectTrack(int index) {
            super.selectTrack(index);
            // The index is stored only after the superclass has accepted the selection.
            selected = index;
        }

        @Implementation
        @Override
        protected boolean advance() {
            // Marks the current track as read before moving on, so later getSampleTime calls
            // report -1 for it.
            passed.add(selected);
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            // Returns 0 for the frame of a selected, unread track. It returns -1 once that frame
            // is passed or when no track is selected; MediaExtractor uses -1 to mean no more
            // samples.
            return selected < 0 || passed.contains(selected) ? -1 : 0;
        }
    }

    /** 录一句: 麦克风给2.5秒的一个音(220 Hz, 16 kHz单声道16位), 之后再没有声音; 读完了点停止 */
    private static void recordATone(KindsScreens screens) throws Exception {
        // 40000 samples at 16 kHz is 2.5 seconds. The one-element array lets the lambda and the
        // wait share one countdown.
        int[] left = {40000};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = 0;
                // Two bytes are written per sample while at least two bytes of room remain and
                // samples are left, so an odd trailing byte stays unwritten.
                for (; n + 1 < size && left[0] > 0; n += 2, left[0]--) {
                    // A 220 Hz sine scaled to 0.2 of the 16-bit full range, with the countdown
                    // value used as the sample index for the phase.
                    short value = (short) (0.2 * 32767 * Math.sin(2 * Math.PI * 220 * left[0] / 16000));
                    // Little-endian order: the low byte first, then the high byte.
                    data[offset + n] = (byte) value;
                    data[offset + n + 1] = (byte) (value >> 8);
                }
                // Once the countdown reaches 0, every read returns 0 bytes, which is the silence
                // after the tone.
                return n;
            }
        });
        tapShown(screens, com.cyvorio.rc.commons.R.id.btn_record);
        // Stop is tapped only after the whole tone has been read.
        Teacher.waitFor(() -> left[0] == 0);
        tapShown(screens, com.cyvorio.rc.commons.R.id.btn_stop_record);
        // Waits for the record button to be enabled again before the next line is recorded.
        Teacher.waitFor(() -> screens.top(com.cyvorio.rc.commons.R.id.btn_record).isEnabled());
    }

    private static void tapShown(KindsScreens screens, int id) throws Exception {
        // Waits until the top view with this id exists and KindsScreens.inWindow accepts it, then
        // taps it.
        Teacher.waitFor(() -> screens.top(id) != null && KindsScreens.inWindow(screens.top(id)));
        Touch.tap(screens.top(id));
    }

    /** 控件整个画在窗口里, 没被列表或页面裁掉 */
    public static void whole(View view) {
        Rect shown = new Rect();
        // The visible rect's height must equal the view's full height, so a view clipped at the
        // top or bottom fails.
        org.junit.Assert.assertTrue(view != null && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
    }

    /**
     * 英语配音 Hello Song 试做 (手机屏): 两句各录一遍, 第二句也整句显示; 预览配音打开配音预览: 两句和分, 修改配音回到配音页; 再预览, 完成 (老师不上传) 退出配音页
     */
    @Test
    public void aDubbingTrialIsRecordedAndPreviewed() throws Exception {
        // An empty anonymous subclass of KindsScreens, closed in the finally block.
        KindsScreens screens = new KindsScreens() {
        };
        try {
            screens.openAssignTab();
            MainActivity activity = screens.activity;
            // 宿主拆不开真的mp4 (见 EnDubbingMatchPreviewTest): 下好的视频和拆出的声音里有哪些轨, 由宿主的MediaExtractor告诉app
            String video = new File(activity.getFilesDir(), "dubbing/class_video.mp4").getAbsolutePath();
            // Tracks are keyed by the path the app will open. The class video gets a video and an
            // audio track and the split audio gets one audio track, each with a 64-byte frame.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 8, 8), new byte[64]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), new byte[64]);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(activity.getFilesDir(), "dubbing/9231_split_audio.mp4").getAbsolutePath()),
                    MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), new byte[64]);
            // Every media player reports a duration of 1500 ms and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
            // The permission probe records at 16 kHz during the run and is set back to 44100
            // afterwards.
            CheckAudioPermissionUtils.sampleRate = 16000;
            screens.tap(null, "英语配音");
            screens.tap(null, "Module 1");
            screens.tap(com.cyvorio.rc.teacher.R.id.tv_btn_next);
            screens.tap("Hello Song");
            screens.tap("试做");
            screens.tap("确定");
            screens.shows("Hello, hello, how are you?");
            screens.settle();
            recordATone(screens);
            // The first line is expected to score 100 after the tone.
            screens.shows("100分");
            // Tapping the second line's text makes it the current line before recording.
            Touch.tap(screens.shows("I'm fine, thank you."));
            screens.settle();
            recordATone(screens);
            Touch.screenshot(activity, "en_dubbing_second_line");
            // 第二句: 整句连同原音/录音/我的和预览配音都显示着, 它的分在蓝底上读得清, 页底没有手写键
            for (int id : new int[]{com.cyvorio.rc.commons.R.id.btn_play_origin, com.cyvorio.rc.commons.R.id.btn_record,
                    com.cyvorio.rc.commons.R.id.btn_play_record, com.cyvorio.rc.commons.R.id.tv_play_next}) {
                whole(screens.top(id));
            }
            TextView score = (TextView) screens.top(com.cyvorio.rc.commons.R.id.tv_score);
            // The badge bitmap is sampled at (16, 16) to get the colour behind the score text.
            int badge = ((BitmapDrawable) score.getBackground()).getBitmap().getPixel(16, 16);
            // The score text must reach a contrast ratio of at least 4.5 against that colour.
            org.junit.Assert.assertTrue(ColorUtils.calculateContrast(score.getCurrentTextColor(), badge) >= 4.5);
            org.junit.Assert.assertFalse(screens.top(com.cyvorio.rc.commons.R.id.tv_play_common_hwr).isShown());
            // 两句的录音编成了AAC, 放在各句的目录里; 宿主的MediaExtractor读它们时, 各给100字节的一帧
            for (String line : new String[]{"92311", "92312"}) {
                File dir = new File(activity.getFilesDir(), "dubbing/" + line);
                // Each line's directory must hold exactly one non-empty file before its track is
                // registered.
                Teacher.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
                // Each recording is registered as one 100-byte audio frame, so its share of the
                // merged file is known.
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(dir.listFiles()[0].getAbsolutePath()),
                        MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), new byte[100]);
            }
            View preview = screens.shows("预览配音");
            // Waits for the preview button to be enabled before tapping it.
            Teacher.waitFor(preview::isEnabled);
            Touch.tap(preview);
            screens.shown(EnDubbingPreviewFragment.class);
            screens.shows("配音预览");
            screens.shows("I'm fine, thank you.");
            // 合成的视频: 画面一帧(64字节), 两句的时段里是两句录音(各100字节), 两句之外没有原声 (原声只一帧, 在0秒)
            File out = new File(activity.getFilesDir(), "dubbing/replace_class_video.mp4");
            // 264 is 64 for the video frame plus 100 for each of the two recordings; the original
            // audio's single frame is not counted. The exact equality after the wait means any
            // extra bytes also fail.
            Teacher.waitFor(() -> out.length() >= 264);
            org.junit.Assert.assertEquals(264, out.length());
            screens.settle();
            Touch.screenshot(activity, "en_dubbing_preview");
            // 修改配音: 回到配音页
            Touch.tap(screens.shows("修改配音"));
            // Modify returns to the dubbing page, whose preview button is then tapped again.
            Teacher.waitFor(() -> !(activity.getTopFragment() instanceof EnDubbingPreviewFragment));
            Touch.tap(screens.shows("预览配音"));
            screens.shown(EnDubbingPreviewFragment.class);
            // 完成: 老师的试做不上传, 预览和配音页都关上
            Touch.tap(screens.shows("完成"));
            // Finish must close both the preview and the dubbing page, leaving the Hello Song
            // listing.
            Teacher.waitFor(() -> !(activity.getTopFragment() instanceof EnDubbingPreviewFragment)
                    && !(activity.getTopFragment() instanceof PlayDubbingFragment));
            screens.shows("Hello Song");
        } finally {
            // Restores the statics the run changed, so later tests in the same process see the
            // defaults.
            CheckAudioPermissionUtils.sampleRate = 44100;
            ShadowAudioRecord.clearSource();
            screens.close();
        }
    }
}
