/*
 * A view that animates rotating bitmaps falling from the top edge. startSnow posts a tick runnable
 * that reposts itself every 30 ms while running is set. Every sixth tick spawns a batch of density
 * flakes, and each tick moves and spins every flake, drops any flake below the bottom edge and
 * redraws. setSnowRes must supply bitmaps before startSnow, because spawn adds nothing while the
 * list of pieces is empty. stopSnow and detaching from the window end the loop; releaseSnow also
 * recycles the bitmaps.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 撒花：从顶部不断落下旋转的碎片图片，直到停止
 */
public class SnowFall extends View {

    /**
     * Milliseconds between ticks, roughly 33 frames per second if ticks arrive on time.
     */
    private static final long FRAME_DELAY = 30;
    /** 每隔多少帧放出一批碎片 */
    private static final int SPAWN_FRAMES = 6;

    /**
     * Decoded here and owned by this view; releaseSnow recycles them.
     */
    private final List<Bitmap> pieces = new ArrayList<>();
    private final List<Flake> flakes = new ArrayList<>();
    private final Random random = new Random();
    private final Matrix matrix = new Matrix();
    private boolean running;
    private int density;
    private int frame;

    /**
     * Position and speed are in pixels, with speed counted per tick; angle and spin are in
     * degrees, with spin counted per tick.
     */
    private static class Flake {
        Bitmap bitmap;
        float x, y, speed, angle, spin;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // frame starts at 0, so the first tick spawns at once; after that a batch comes about
            // every 180 ms.
            if (frame++ % SPAWN_FRAMES == 0) {
                spawn();
            }
            Iterator<Flake> it = flakes.iterator();
            while (it.hasNext()) {
                Flake flake = it.next();
                flake.y += flake.speed;
                flake.angle += flake.spin;
                // y is the bitmap's top edge, so a flake is removed only once it is fully below
                // the view.
                if (flake.y > getHeight()) {
                    it.remove();
                }
            }
            invalidate();
            // Reposts itself until stopSnow or detaching clears running and removes the queued
            // callback.
            postDelayed(this, FRAME_DELAY);
        }
    };

    public SnowFall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 碎片图片 */
    public void setSnowRes(int[] resIds) {
        // Stops any running animation and recycles the previous bitmaps, so startSnow must be
        // called again afterwards.
        releaseSnow();
        for (int resId : resIds) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            // Resources that fail to decode are skipped.
            if (bitmap != null) {
                pieces.add(bitmap);
            }
        }
    }

    /**
     * 开始落下
     *
     * @param density 每批放出的碎片数
     */
    public void startSnow(int density) {
        this.density = density;
        // A call while already running only changes the batch size.
        if (!running) {
            running = true;
            frame = 0;
            post(tick);
        }
    }

    /** 停止并清除所有碎片 */
    public void stopSnow() {
        running = false;
        removeCallbacks(tick);
        flakes.clear();
        invalidate();
    }

    /** 释放碎片图片 */
    public void releaseSnow() {
        // Flakes hold these bitmaps, so they are cleared by stopSnow before the recycling.
        stopSnow();
        for (Bitmap bitmap : pieces) {
            bitmap.recycle();
        }
        pieces.clear();
    }

    private void spawn() {
        // Before layout the width is 0, and Random.nextInt(0) would throw.
        if (pieces.isEmpty() || getWidth() == 0) {
            return;
        }
        for (int i = 0; i < density; i++) {
            Flake flake = new Flake();
            flake.bitmap = pieces.get(random.nextInt(pieces.size()));
            flake.x = random.nextInt(getWidth());
            // Starts each flake a full bitmap height above the top edge.
            flake.y = -flake.bitmap.getHeight();
            // Speed is 4 to 11 pixels per tick, the start angle 0 to 359, and spin -5 to 5 degrees
            // per tick.
            flake.speed = 4 + random.nextInt(8);
            flake.angle = random.nextInt(360);
            flake.spin = random.nextInt(11) - 5;
            flakes.add(flake);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Flake flake : flakes) {
            // setRotate resets the shared matrix and turns the bitmap about its own centre, then
            // the translation moves it to the flake's position.
            matrix.setRotate(flake.angle, flake.bitmap.getWidth() / 2f, flake.bitmap.getHeight() / 2f);
            matrix.postTranslate(flake.x, flake.y);
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop but keeps the flakes; a later startSnow resumes them.
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
