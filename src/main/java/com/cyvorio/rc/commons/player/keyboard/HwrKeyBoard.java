/*
 * Provides a handwriting keyboard. The constructor first makes sure the recognizer's asset file is
 * on disk and loads the native models, then inflates the writing pad. When a gesture on the
 * overlay ends, its strokes become interleaved x,y float arrays, are recognized, and the result
 * tags are joined into one string sent to the KeyDownListener. Optional listeners hear when a
 * gesture starts and when the overlay reports it performed. normalizeSymbol is a separate step
 * callers can use to keep only symbols valid for an input type.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStroke;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.NativeRecognizer;
import com.solsabex.handwriting.TPoint;
import com.solsabex.handwriting.TResult;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HwrKeyBoard implements IKeyBoardView {

    private LinearLayout rootView;
    private RelativeLayout container;
    private ImageView backgroundImage;
    private TextView tipView;
    private GestureOverlayView gestureOverlay;

    private KeyDownListener keyDownListener;
    private OnGestureStartListener gestureStartListener;
    private OnGesturePerformedListener gesturePerformedListener;

    /**
     * Reused buffer of the latest gesture's strokes; cleared and refilled at every gesture end.
     */
    private List<Gesture> strokes = new ArrayList<Gesture>();
    private NativeRecognizer recognizer;
    private Context context;

    public interface OnGestureStartListener {
        void onGestureStart();
    }

    public interface OnGesturePerformedListener {
        void onGesturePerformed2();
    }

    protected HwrKeyBoard(Context context) {
        this.context = context;
        // The recognizer must be ready before the views exist, because the overlay's gesture
        // callbacks call into it.
        loadRecognizer();
        initViews();
    }

    private void loadRecognizer() {
        File grJsFile = DirContext.getGrJsFile();
        // The asset is copied only when the file is absent; later constructions reuse the file
        // already on disk.
        if (!grJsFile.exists()) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open("gr/gr.js");
                fos = new FileOutputStream(DirContext.getGrJsFile());
                FileUtils.copyStream(is, fos);
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting a partly written file means the existence check fails next time, so the
                // copy is attempted again.
                grJsFile.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs even when the copy failed; the handwriting library is pointed at the directory
        // before the shared instance loads its models.
        com.solsabex.handwriting.utils.DirContext.setDir(DirContext.getGrDir());
        recognizer = NativeRecognizer.getInstance();
        recognizer.loadModels(context.getResources());
    }

    private void initViews() {
        rootView = (LinearLayout) View.inflate(context, R.layout.homework_hwr_keyboard, null);
        container = (RelativeLayout) rootView.findViewById(R.id.id_container);
        backgroundImage = (ImageView) container.findViewById(R.id.id_background);
        tipView = (TextView) container.findViewById(R.id.id_content_tip);
        gestureOverlay = (GestureOverlayView) container.findViewById(R.id.gesture);
        // In multiple-stroke mode the overlay keeps strokes together as one gesture and waits 1000
        // ms after the last one before fading, leaving time for multi-stroke characters.
        gestureOverlay.setFadeOffset(1000);
        gestureOverlay.setGestureColor(Color.BLACK);
        gestureOverlay.setUncertainGestureColor(Color.BLACK);
        gestureOverlay.setGestureStrokeType(GestureOverlayView.GESTURE_STROKE_TYPE_MULTIPLE);
        gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, android.gesture.Gesture gesture) {
                if (gesturePerformedListener != null) {
                    gesturePerformedListener.onGesturePerformed2();
                }
            }
        });
        gestureOverlay.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                if (gestureStartListener != null) {
                    gestureStartListener.onGestureStart();
                }
            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) { }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                LogUtil.d("kbdev", "onGestureEnded");
                // Rebuilt from the overlay's whole current gesture, not just the newest stroke, so
                // every stroke of a multi-stroke character reaches the recognizer.
                strokes.clear();
                for (GestureStroke stoke : overlay.getGesture().getStrokes()) {
                    Gesture stoke2 = new Gesture();
                    // GestureStroke.points interleaves coordinates, so pairs are read two at a
                    // time: {10, 20, 30, 40} becomes TPoint(10, 20) and TPoint(30, 40).
                    for (int i = 0; i < stoke.points.length; i += 2) {
                        stoke2.addPoint(new TPoint(stoke.points[i], stoke.points[i+1]));
                    }
                    strokes.add(stoke2);
                }
                recognizeGesture(strokes);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) { }
        });
    }

    private void recognizeGesture(List<Gesture> gesture) {
        // An empty gesture produces no key event at all.
        if (gesture == null || gesture.isEmpty()) {
            return;
        }
        List<float[]> strokeList = new ArrayList<>();
        for (int i = 0; i < gesture.size(); i++) {
            List<TPoint> list = gesture.get(i).getPoints();
            // Flattened back into the same interleaved layout, two floats per point and one array
            // per stroke.
            float floats[] = new float[list.size() * 2];
            for (int j = 0; j < list.size(); j++) {
                floats[2 * j]  = list.get(j).x;
                floats[2 * j + 1]  = list.get(j).y;
            }
            strokeList.add(floats);
        }

        StringBuffer string = null;

            string = new StringBuffer();

            List<TResult> results = recognizer.recognizerNative(strokeList);
            // Tags are joined in result order, e.g. "a" and "b" give "ab"; no results give an
            // empty string, which is still delivered.
            for (int i = 0; i < results.size(); i++) {
                string.append(results.get(i).tag);
            }

        if (keyDownListener != null) {
            keyDownListener.onKeyDown(string.toString());
        }
    }

    // Maps ambiguous recognizer output to the symbols allowed for the given input type
    public String normalizeSymbol(String string, int type) {
        // Types other than 3, 4 and 5 return the input unchanged.
        switch (type) {
            case 3:
                // The recognizer's text "(7|>)" is read as '>' here; the result must then be
                // exactly one of '>', '<' or '=', otherwise "" is returned.
                if (string.contains("(7|>)")) {
                    string = string.replaceAll("\\(7\\|>\\)", ">");
                }
                if (!string.matches("^[><=]{1}$")) {
                    return "";
                }
                break;
            case 4:
                // A lowercase x is read as a times sign, so "x" becomes "×"; only a single +, -, ×
                // or ÷ is kept.
                if (string.contains("x")) {
                    string = string.replaceAll("x", "×");
                }
                if (!string.matches("^[+\\-×÷]{1}$")) {
                    return "";
                }
                break;
            case 5:
                // For numbers, ambiguous readings resolve to digits and slashes to 1, e.g.
                // "(2|z)/" becomes "21"; any run of digits and dots, even an empty one, is
                // accepted.
                if (string.contains("(7|>)")) {
                    string = string.replaceAll("\\(7\\|>\\)", "7");
                }
                if (string.contains("(2|z)")) {
                    string = string.replaceAll("\\(2\\|z\\)", "2");
                }
                if (string.contains("/")) {
                    string = string.replaceAll("/", "1");
                }
                if (string.contains("\\")) {
                    string = string.replaceAll("\\\\", "1");
                }
                if (!string.matches("^[0-9.]*$")) {
                    return "";
                }
                break;
        }
        return string;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setKeyDownListener(KeyDownListener listener) {
        keyDownListener = listener;
    }

    public void clearGesture() {
        LogUtil.d("kbdev", "clearGesture");
        // Removes the current strokes without the fade animation.
        gestureOverlay.clear(false);
    }

    public void setGesturePerformedListener(OnGesturePerformedListener listener) {
        gesturePerformedListener = listener;
    }
}
