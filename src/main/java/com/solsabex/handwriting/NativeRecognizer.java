/*
 * loadModels must run first; until then templates is empty and recognizerNative returns an empty
 * list. recognizerNative joins all strokes into one Gesture, reduces it, scores only the templates
 * whose names are in the NAMES group for the stroke count, and keeps the single best.
 */
package com.solsabex.handwriting;

import android.content.res.Resources;

import com.solsabex.handwriting.matcher.VectorMatcher;
import com.solsabex.handwriting.reducer.ResampleReducer;
import com.solsabex.handwriting.templates.TemplateManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 手写识别：把笔迹规整后与 DirContext 目录下 gr.js 的模板逐一比对
 */
public class NativeRecognizer {

    /** 模板字符，按笔画数分组：第 i 组为 i + 1 笔写成的字符，笔画更多的归入最后一组 */
    private static final String[][] NAMES = {
            {"0", "1", "/", "\\", "(2|z)", "3", "5", "6", "(7|>)", "8", "9", ".", "-", "<"},
            {"+", "=", "x", "4", "5"},
            {"÷"}};

    private static final int POINTS = 16;

    private static NativeRecognizer instance;

    private HashMap<String, List<Gesture>> templates = new HashMap<String, List<Gesture>>();
    private final VectorMatcher matcher = new VectorMatcher();

    public static synchronized NativeRecognizer getInstance() {
        if (instance == null) {
            instance = new NativeRecognizer();
        }
        return instance;
    }

    public void loadModels(Resources resources) {
        List<String> names = new ArrayList<String>();
        for (String[] group : NAMES) {
            names.addAll(Arrays.asList(group));
        }
        TemplateManager.setExtraNames(names);
        templates = new TemplateManager().getTemplates();
        for (List<Gesture> gestures : templates.values()) {
            for (Gesture gesture : gestures) {
                // Each template passes through ResampleReducer, as the input does in
                // recognizerNative; the returned value is not kept here.
                new ResampleReducer().reduce(gesture);
            }
        }
    }

    /** strokes: each stroke as x0, y0, x1, y1, ...; gives the best matching character */
    public List<TResult> recognizerNative(List<float[]> strokes) {
        List<TResult> results = new ArrayList<TResult>();
        Gesture gesture = new Gesture();
        for (float[] stroke : strokes) {
            // Values are read in x, y pairs; a trailing odd value is ignored, and strokes are
            // concatenated with no break between them.
            for (int i = 0; i + 1 < stroke.length; i += 2) {
                gesture.addPoint(new TPoint(stroke[i], stroke[i + 1]));
            }
        }
        // Also guards the group index below: with no strokes, size 0 would index NAMES[-1].
        if (gesture.getPoints().isEmpty()) {
            return results;
        }
        List<TPoint> points = new ResampleReducer().reduce(gesture).getPoints();
        TResult best = null;
        // With 5 strokes Math.min gives 3 and index 2, the {"÷"} group; "5" sits in both of the
        // first two groups.
        for (String name : NAMES[Math.min(strokes.size(), NAMES.length) - 1]) {
            List<Gesture> alternates = templates.get(name);
            for (int i = 0; alternates != null && i < alternates.size(); i++) {
                Gesture template = alternates.get(i);
                // 规整时已转正，方向由化简后的原折线再比一次
                float score = (matcher.match(points, template.getPoints()) + matcher.match(
                        GestureUtils.resample(gesture.getAlternatePoints(), POINTS),
                        GestureUtils.resample(template.getAlternatePoints(), POINTS))) / 2;
                // Higher scores win; on a tie the earlier template stays, and the list ends with
                // at most one result.
                if (best == null || score > best.score) {
                    best = new TResult(name, score);
                }
            }
        }
        if (best != null) {
            results.add(best);
        }
        return results;
    }
}
