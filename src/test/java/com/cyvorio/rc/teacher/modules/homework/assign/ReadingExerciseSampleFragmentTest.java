/*
 * Checks the reading sample page by feeding its recorder the samples of a generated WAV file and
 * reading back which score badge the page shows. A second test checks that stopping while offline
 * returns the voice keyboard to its start state. wav() writes the file, and open() points every
 * AudioRecord created afterwards at that file through ShadowAudioRecord's source provider, then
 * shows the page. record() runs one whole take: start, wait until the stream is drained, stop,
 * read the badge, leave. Each record() call installs its own provider, so each take reads only its
 * own file, and the page's view must be gone before the next take opens a new page.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.widgets.keyboard.CheckAudioPermissionUtils;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/**
 * 朗读示例: 录音取自一个WAV文件, 交评测服务器(替身)按长度和响度打分, 页面显示分数档
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingExerciseSampleFragmentTest {

    /** 16 kHz单声道16位的WAV: 一个音, 振幅 amplitude(0-1), 长 seconds 秒 */
    private static File wav(double seconds, double amplitude) throws Exception {
        // Sixteen thousand samples per second, truncated to an int: 18 seconds gives 288000
        // samples and 576000 data bytes.
        int samples = (int) (seconds * 16000);
        // The 44-byte RIFF header is followed by two bytes per mono 16-bit sample, all
        // little-endian as the WAV layout requires.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data length, which is the whole file minus its first 8
        // bytes. The fmt chunk reads PCM format 1, one channel, 16000 Hz, 32000 bytes per second
        // (16000 × 2), 2-byte frames and 16 bits, and the data chunk then gives its own length.
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 220 Hz sine at the given amplitude: 0.2 peaks near 6553. Amplitudes from 0 to 1
            // keep every sample inside the short range.
            wav.putShort((short) (amplitude * 32767 * Math.sin(2 * Math.PI * 220 * i / 16000)));
        }
        File file = File.createTempFile("reading", ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    /** 录音读的是这个WAV文件(跳过44字节的头); 打开朗读示例页 */
    private static ReadingExerciseSampleFragment open(MainActivity activity, InputStream in) throws Exception {
        // Skips the header so the recorder is handed only PCM samples, the same bytes that follow
        // offset 44 in the file.
        in.skip(44);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // At the end of the stream read returns -1, which becomes 0, so the recorder
                    // sees an empty read instead of a negative count; a read error also reads as 0
                    // bytes.
                    return Math.max(0, in.read(data, offset, size));
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        ReadingExerciseSampleFragment sample = BaseUIFragment.newFragment(activity, ReadingExerciseSampleFragment.class);
        activity.getTopFragment().showFragment(sample);
        // The view exists only after the fragment transaction has run, and the lookups that follow
        // need it.
        Teacher.waitFor(() -> sample.getView() != null);
        return sample;
    }

    private static int record(MainActivity activity, File wav) throws Exception {
        final InputStream in = new FileInputStream(wav);
        ReadingExerciseSampleFragment sample = open(activity, in);
        View keyboard = sample.getView().findViewById(R.id.voice_keyboard);
        Touch.tap(keyboard.findViewById(R.id.iv_keyboard_vox_start));
        // The wait ends once the whole file has been consumed; a failing available() also ends it,
        // so a closed stream cannot hold the wait open.
        Teacher.waitFor(() -> {
            try {
                return in.available() == 0;
            } catch (Exception e) {
                return true;
            }
        });
        // 读完停下(宿主的假时钟跳过200秒时, 页面自己停下录音)
        View stop = keyboard.findViewById(R.id.iv_keyboard_vox_recording_stop);
        // The stop view may no longer be in the keyboard at this point, so it is tapped only when
        // present.
        if (stop != null) {
            Touch.tap(stop);
        }
        ImageView score = sample.getView().findViewById(R.id.iv_homework_score_tips);
        Teacher.waitFor(() -> score.getDrawable() != null);
        // The resource id the badge drawable was created from; the caller compares it with the
        // score drawables.
        int shown = shadowOf(score.getDrawable()).getCreatedFromResId();
        // 左上的返回写着返回
        Touch.tap(Touch.find(sample.getView(), "返回"));
        // 像用户一样等这一页退出: 退出动画之后页面才销毁, 销毁时停下评测服务正在录的音(早开的下一页的录音也被停下)
        Teacher.waitFor(() -> sample.getView() == null);
        return shown;
    }

    @Test
    public void aReadingRecordedFromAWavFileIsScored() throws Exception {
        MainActivity activity = Teacher.start();
        // 宿主的AudioRecord给立体声的最小缓冲是单声道的(44100时22050字节, 不是整帧), 录音权限的探测改用16 kHz
        CheckAudioPermissionUtils.sampleRate = 16000;
        // 整段读完(18秒)且够响: 优秀; 只读了三分之一: 不及格
        assertEquals(R.drawable.bg_vox_score_excellent, record(activity, wav(18, 0.2)));
        // Six seconds is a third of the 18-second take above, at the same loudness.
        assertEquals(R.drawable.bg_vox_score_fail, record(activity, wav(6, 0.2)));
    }

    /** 录音时断了网点停: 键盘回到开始; 网又通了, 放着过200秒, 键盘还在开始, 没有自己停到评测中 */
    @Test
    public void aRecordingStoppedWithoutNetworkLeavesTheKeyboardReady() throws Exception {
        MainActivity activity = Teacher.start();
        CheckAudioPermissionUtils.sampleRate = 16000;
        // A 60-second file keeps the recording running well past the stop tap below.
        ReadingExerciseSampleFragment sample = open(activity, new FileInputStream(wav(60, 0.2)));
        View keyboard = sample.getView().findViewById(R.id.voice_keyboard);
        Touch.tap(keyboard.findViewById(R.id.iv_keyboard_vox_start));
        Teacher.waitFor(() -> keyboard.findViewById(R.id.iv_keyboard_vox_recording_stop) != null);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline stop.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Touch.tap(keyboard.findViewById(R.id.iv_keyboard_vox_recording_stop));
        Teacher.waitFor(() -> keyboard.findViewById(R.id.iv_keyboard_vox_start) != null);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // 201 seconds is just past the 200 seconds after which the page stops a recording on its
        // own, so any automatic stop would have happened by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201));
        assertNotNull(keyboard.findViewById(R.id.iv_keyboard_vox_start));
        Touch.tap(Touch.find(sample.getView(), "返回"));
        Teacher.waitFor(() -> sample.getView() == null);
    }
}
