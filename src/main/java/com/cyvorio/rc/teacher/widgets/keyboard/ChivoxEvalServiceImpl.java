/*
 * Wraps the parent's recording so each non-null result gets a unique recordId and a WAV copy of
 * its audio before the caller's listener is told. The raw PCM file is prefixed with a 44-byte WAV
 * header and written to the path FileUtils derives from the recordId.
 */
package com.cyvorio.rc.teacher.widgets.keyboard;

import android.content.Context;
import android.os.SystemClock;

import com.cyvorio.enmodule.base.service.oral.OralEvalServiceImpl;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 教师端注册为 "vox_eval_srv" 与扩展引擎 "vox_eval_extend_srv" 的语音评测服务：即 OralEvalServiceImpl 的录音、评分和回放。
 * 每次评测的结果带一个录音号 (recordId)，录音存为 WAV：FileUtils.getRecordWavPath(context, recordId)（配音读它回放、合成）
 */
public class ChivoxEvalServiceImpl extends OralEvalServiceImpl {

    @Override
    public void startRecord(final Context context, VoxType voxType, long timeout, String refText, final VoxEvalRecordListener listener) {
        // Volume and start events pass straight through. Only the end event adds work.
        super.startRecord(context, voxType, timeout, refText, new VoxEvalRecordListener() {
            @Override
            public void onRecordVolume(int volList) {
                listener.onRecordVolume(volList);
            }

            @Override
            public void onRecordStart() {
                listener.onRecordStart();
            }

            @Override
            public void onRecordEnd(int errorId, boolean auto, String recordPath, VoxResult result) {
                // A null result gets no recordId and no WAV, but the listener is still called.
                if (result != null) {
                    // The audio path plus uptime keeps ids apart when the same path is recorded
                    // again, for example name and 52000 ms give name_52000.
                    result.recordId = result.audioPath + "_" + SystemClock.uptimeMillis();
                    // The WAV is written on the calling thread before onRecordEnd is forwarded.
                    saveWav(new File(FileUtils.getRecordFilePath(context, result.audioPath)),
                            new File(FileUtils.getRecordWavPath(context, result.recordId)));
                }
                listener.onRecordEnd(errorId, auto, recordPath, result);
            }
        });
    }

    /** 录下的 PCM（16 kHz 单声道 16 位）加上 WAV 头 */
    private static void saveWav(File pcm, File wav) {
        try (InputStream in = new FileInputStream(pcm); OutputStream out = new FileOutputStream(wav)) {
            int length = (int) pcm.length();
            // Standard PCM header fields: the RIFF size is the data length plus 36, the fmt chunk
            // is 16 bytes, format 1, one channel, 16000 Hz, a byte rate of 16000 × 2 = 32000,
            // block align 2 and 16 bits. One second of audio (32000 bytes) gives a RIFF size of
            // 32036.
            out.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + length)
                    .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(length).array());
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Errors are printed and swallowed, so onRecordEnd still runs.
            e.printStackTrace();
        }
    }
}
