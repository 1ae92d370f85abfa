/*
 * Hosts the neves puzzle question. It inflates a layout holding a CanvasPuzzle, a completed-count
 * label and a skip label, and turns the question content into the bean map the canvas draws. It
 * relays piece and puzzle completion to its own listeners, adding the elapsed time. bindExamInfo,
 * also reached through getView, must run before any piece completes, since the piece callback
 * writes to examInfo. setOnlineQuestionInfo must run before the skip label is clicked, since the
 * click handler reads its skip count. Most IQuestionView methods return fixed defaults.
 */
package com.cyvorio.rc.commons.player.question.neves;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.player.question.neves.beans.BasePuzzleBean;
import com.cyvorio.rc.commons.player.question.neves.beans.BgPuzzleBean;
import com.cyvorio.rc.commons.player.question.neves.beans.PuzzleBean;
import com.cyvorio.rc.commons.player.question.neves.beans.ResultBean;
import com.cyvorio.rc.commons.player.question.neves.paints.Points;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NevesView extends RelativeLayout implements IQuestionView {

    private CanvasPuzzle canvasPuzzle;
    private TextView finishCountView;
    private TextView skipView;

    private OnNevesCompleteListener nevesCompleteListener;
    private OnNevesOnePieceCompleteListener onePieceCompleteListener;
    private NextClickListener nextClickListener;

    /**
     * Set by bindExamInfo; its completedCount is refreshed on every piece completion.
     */
    private NevesExamInfo examInfo;
    private OnlineQuestionInfo onlineQuestionInfo;
    /**
     * Set by setOnlineQuestionInfo and by start; both completion and skip report the milliseconds
     * elapsed since then.
     */
    private long startTime;
    /**
     * Bridges canvas callbacks to this view's listeners, attaching the exam info and, for the
     * whole puzzle, the elapsed time.
     */
    private CanvasPuzzle.OnPuzzleCompleteListener puzzleCompleteListener = new CanvasPuzzle.OnPuzzleCompleteListener() {
        @Override
        public void onPuzzleComplete(List<ResultBean> resultBeans) {
            if (nevesCompleteListener != null) {
                // Elapsed time is measured from the last call to setOnlineQuestionInfo or start.
                long usedTime = System.currentTimeMillis() - startTime;
                nevesCompleteListener.onAllComplete(examInfo, usedTime, resultBeans);
            }
        }

        @Override
        public void onPieceComplete(ResultBean resultBean) {
            // Recounted from the canvas each time rather than incremented, so it matches the
            // pieces currently marked completed.
            examInfo.completedCount = canvasPuzzle.countComplete();
            if (onePieceCompleteListener != null) {
                onePieceCompleteListener.onPieceComplete(examInfo, resultBean);
            }

        }
    };

    public NevesView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflating into this view makes the layout's views children of this RelativeLayout, and
        // the returned root is this view.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_neves_exam, this);
        canvasPuzzle = rootView.findViewById(R.id.canvasPuzzle);
        canvasPuzzle.setOnPuzzleCompleteListener(puzzleCompleteListener);
        finishCountView = rootView.findViewById(R.id.text_finish_count);
        skipView = rootView.findViewById(R.id.text_skip);
        skipView.setOnClickListener(skipClickListener);
    }

    public View bindExamInfo(NevesExamInfo info) {
        examInfo = info;
        // buildPieceMap returns null when the content cannot be parsed; the canvas then keeps a
        // null map and builds no paints.
        canvasPuzzle.setData(NevesExamInfo.buildPieceMap(info));
        return this;
    }

    public void resetPuzzle() {
        // Only hides the first shown target hint; piece positions are not touched.
        canvasPuzzle.clearHint();
    }

    public void setConverShapeByColorName(String colorName) {
        canvasPuzzle.setConverShapeByColorName(colorName);
    }


    public void setOnNevesCompleteListener(OnNevesCompleteListener listener) {
        nevesCompleteListener = listener;
    }

    public void setOnNevesOnePieceCompleteListener(OnNevesOnePieceCompleteListener listener) {
        onePieceCompleteListener = listener;
    }

    /**
     * This question type supplies no page builder.
     */
    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {

    }

    @Override
    public void release() {
        // Empties the canvas, which also resets its ready flag. Dropping this listener means no
        // onAllComplete or onSkip reaches it afterwards.
        nevesCompleteListener = null;
        canvasPuzzle.clearPieces();
    }

    @Override
    public boolean next() {
        // Returns false; moving on is done by the skip handler through nextClickListener.
        return false;
    }

    @Override
    public void addKeyBoard(View kb) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;
    }

    @Override
    public void onKeyDown(String keyName, boolean isDown) {

    }

    @Override
    public boolean isRight() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public View getView(Object detailInfo) {
        // detailInfo must be a NevesExamInfo or null; any other type throws ClassCastException.
        return bindExamInfo((NevesExamInfo) detailInfo);
    }

    public void setOnlineQuestionInfo(OnlineQuestionInfo onlineQuestionInfo) {
        // Keeps the passed object itself, so the skip handler's decrement changes the caller's
        // skipNum as well.
        this.onlineQuestionInfo = onlineQuestionInfo;
        // Shows the integral count as the number completed, and the remaining skip count.
        finishCountView.setText("已完成 " + onlineQuestionInfo.integral + " 个");
        skipView.setText("跳过 x " + onlineQuestionInfo.skipNum);
        startTime = System.currentTimeMillis();
    }

    /**
     * Does nothing when no skips remain. Otherwise it uses one skip, reports the elapsed time
     * through onSkip, then asks to move to the next question.
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the VdsAgent instrumentation before handling it.
            VdsAgent.onClick(this, v);
            if (onlineQuestionInfo.skipNum > 0) {
                onlineQuestionInfo.skipNum--;
                if (nevesCompleteListener != null) {
                    long usedTime = System.currentTimeMillis() - startTime;
                    nevesCompleteListener.onSkip(examInfo, usedTime);
                }
                if (nextClickListener != null) {
                    nextClickListener.onNextClick();
                }
            }
        }
    };

    /**
     * Restarts the timer, so the used time counts from when the puzzle is shown to the player.
     */
    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void setSkipBtnVisible(boolean isVisible) {
        if (skipView != null) {
            // INVISIBLE keeps the label's space in the layout, so neighbouring views do not shift.
            int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
            skipView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(skipView, visibility);
        }
    }

    public interface OnNevesOnePieceCompleteListener {
        void onPieceComplete(NevesExamInfo info, ResultBean resultBean);
    }

    public interface OnNevesCompleteListener {
        void onSkip(NevesExamInfo info, long usedTime);
        void onAllComplete(NevesExamInfo info, long usedTime, List<ResultBean> resultBeans);
    }

    /**
     * Data for one question: content carries the puzzle geometry between "##" markers, and
     * pieceJson carries target positions.
     */
    public static class NevesExamInfo {
        public String examId;
        public int examType;

        public String content;
        public String pieceJson;
        public String imageUrl;
        public String pieceInfo;

        /**
         * Written by NevesView each time a piece completes.
         */
        public int completedCount;

        /**
         * The JSON body is taken from between the first and the last "##", e.g. "a##{...}##b"
         * gives "{...}". A null or empty content, or one without two "##", returns null.
         */
        public static Map<String, BasePuzzleBean> buildPieceMap(NevesExamInfo info) {
            if (info == null || TextUtils.isEmpty(info.content)) {
                return null;
            }

            String content = info.content;
            Map<String, BasePuzzleBean> result = new HashMap<>();
            try {
                String jsonBody = content.substring(content.indexOf("##") + 2, content.lastIndexOf("##"));
                JSONObject rootObj = new JSONObject(jsonBody);
                // frame_position is an array of polygons, each an array of [x, y] pairs. Each
                // polygon becomes a BgPuzzleBean keyed "frame" plus its index, e.g. frame0 and
                // frame1, which CanvasPuzzle.addFrames picks up.
                JSONArray frameArray = rootObj.optJSONArray("frame_position");
                if (frameArray != null) {
                    int size = frameArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONArray pointsArray = frameArray.optJSONArray(i);
                        if (pointsArray != null) {
                            int pointCount = pointsArray.length();
                            Points[] points = new Points[pointCount];
                            for (int j = 0; j < pointCount; j++) {
                                JSONArray point = pointsArray.optJSONArray(j);
                                points[j] = parsePoints(point);
                            }
                            BgPuzzleBean frameBean = new BgPuzzleBean("frame", points);
                            // The key uses the array index, so a non-array entry leaves a gap,
                            // e.g. frame0 followed by frame2.
                            result.put("frame" + i, frameBean);
                        }

                    }
                }

                // piece_position is an array of objects, each mapping a piece name to its polygon;
                // a name seen again replaces the earlier bean.
                JSONArray pieceArray = rootObj.optJSONArray("piece_position");
                if (pieceArray != null) {
                    int size = pieceArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = pieceArray.optJSONObject(i);
                        if (jsonObject != null) {
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONArray pointsArray = jsonObject.optJSONArray(key);
                                if (pointsArray != null) {
                                    int pointCount = pointsArray.length();
                                    Points[] points = new Points[pointCount];
                                    for (int j = 0; j < pointCount; j++) {
                                        JSONArray point = pointsArray.optJSONArray(j);
                                        points[j] = parsePoints(point);
                                    }
                                    PuzzleBean frameBean = new PuzzleBean(key, points);
                                    result.put(key, frameBean);
                                }
                            }
                        }
                    }
                }

                // pieceJson has the same shape and supplies target points only for names already
                // parsed as PuzzleBean entries; other names are ignored.
                if (!TextUtils.isEmpty(info.pieceJson)) {
                    JSONArray targetArray = new JSONArray(info.pieceJson);
                    int size = targetArray.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = targetArray.optJSONObject(i);
                        if (jsonObject != null) {
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONArray pointsArray = jsonObject.optJSONArray(key);
                                if (pointsArray != null) {
                                    int pointCount = pointsArray.length();
                                    Points[] points = new Points[pointCount];
                                    for (int j = 0; j < pointCount; j++) {
                                        JSONArray point = pointsArray.optJSONArray(j);
                                        points[j] = parsePoints(point);
                                    }
                                    BasePuzzleBean bean = result.get(key);
                                    if (bean instanceof PuzzleBean) {
                                        ((PuzzleBean) bean).setTargetPoints(points);
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure discards the whole map, even one in pieceJson after the geometry
                // parsed.
                return null;
            }
            return result;
        }

        /**
         * A non-array entry becomes a null point in the polygon. A pair missing a coordinate gets
         * NaN for it, from optDouble.
         */
        private static Points parsePoints(JSONArray jsonArray) {
            if (jsonArray != null) {
                double x = jsonArray.optDouble(0);
                double y = jsonArray.optDouble(1);
                return new Points(x, y);
            }
            return null;
        }
    }
}
