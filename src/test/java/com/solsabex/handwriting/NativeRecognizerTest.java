/*
 * Checks handwriting recognition against the templates in the gr/gr.js asset. setUp copies that
 * file into a temporary folder, points DirContext at the folder and loads the models. Each test
 * then feeds synthetic strokes and compares the tag of the first result.
 */
package com.solsabex.handwriting;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.solsabex.handwriting.utils.DirContext;
import com.solsabex.handwriting.utils.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 手写识别：笔迹与 assets 里 gr/gr.js 的模板比对，最好的结果在前
 */
@RunWith(RobolectricTestRunner.class)
public class NativeRecognizerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NativeRecognizer recognizer;

    @Before
    public void setUp() throws Exception {
        // 与手写键盘一样：把 gr/gr.js 复制到模板目录，再载入模板
        Context context = RuntimeEnvironment.getApplication();
        InputStream in = context.getAssets().open("gr/gr.js");
        FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "gr.js"));
        FileUtils.copy(in, out);
        out.close();
        in.close();
        // The template file must already be in the folder when the folder is set and the models
        // are loaded.
        DirContext.setDir(folder.getRoot());
        recognizer = NativeRecognizer.getInstance();
        recognizer.loadModels(context.getResources());
    }

    /** 折线上每段插入若干点，并带一点抖动，像手写的笔迹 */
    private static float[] stroke(float... corners) {
        // Each segment between consecutive corners gets 10 points, plus one for the final corner:
        // two corners give 22 floats, that is 11 points.
        float[] points = new float[(corners.length / 2 - 1) * 20 + 2];
        for (int i = 0; i < points.length / 2; i++) {
            // c is twice the segment index and t runs from 0 to 0.9 along the segment; min keeps
            // the last point on the final segment with t = 1, so it lands on the end corner.
            int c = Math.min(i / 10, corners.length / 2 - 2) * 2;
            float t = (i - c * 5) / 10f;
            // The jitter adds -1, 0 or 1 to x and 0 or 1 to y, cycling with the point index.
            points[2 * i] = corners[c] + t * (corners[c + 2] - corners[c]) + (i % 3) - 1;
            points[2 * i + 1] = corners[c + 1] + t * (corners[c + 3] - corners[c + 1]) + (i % 2);
        }
        return points;
    }

    private String recognize(float[]... strokes) {
        List<TResult> results = recognizer.recognizerNative(Arrays.asList(strokes));
        return results.get(0).tag;
    }

    @Test
    public void lineAndLoopAreToldApart() {
        assertEquals("1", recognize(stroke(210, 100, 205, 400)));
        float[] loop = new float[74];
        for (int i = 0; i < 37; i++) {
            // 37 points step 10 degrees from the top, so the last meets the first and closes an
            // ellipse around (200, 250) with radii 90 and 140.
            double angle = -Math.PI / 2 - i * Math.PI / 18;
            loop[2 * i] = (float) (200 + 90 * Math.cos(angle));
            loop[2 * i + 1] = (float) (250 + 140 * Math.sin(angle));
        }
        assertEquals("0", recognize(loop));
    }

    @Test
    public void strokeCountChoosesTheTemplates() {
        // 同一条折线，一笔写成是 z，两笔是等号
        assertEquals("(2|z)", recognize(stroke(100, 150, 300, 150, 100, 250, 300, 250)));
        assertEquals("=", recognize(stroke(100, 150, 300, 150), stroke(100, 250, 300, 250)));
    }
}
