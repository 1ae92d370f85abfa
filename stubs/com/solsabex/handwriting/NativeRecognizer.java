// Stand-in for the handwriting recognizer's native library and models, which cannot be had here:
// it loads nothing and recognizes no strokes, so the handwriting keyboard runs and types nothing.
package com.solsabex.handwriting;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class NativeRecognizer {

    private static NativeRecognizer instance;

    public static synchronized NativeRecognizer getInstance() {
        if (instance == null) {
            instance = new NativeRecognizer();
        }
        return instance;
    }

    public void loadModels(Resources resources) {
    }

    /** strokes: each stroke as x0, y0, x1, y1, ... */
    public List<TResult> recognizerNative(List<float[]> strokes) {
        return new ArrayList<TResult>();
    }
}
