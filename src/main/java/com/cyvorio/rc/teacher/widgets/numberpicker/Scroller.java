package com.cyvorio.rc.teacher.widgets.numberpicker;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Computes the offsets of a programmatic scroll or of a fling, keeping the
 * fling positions inside the given bounds.
 */
public class Scroller {

    /*
     * Scroll modes.
     */
    private final static int SCROLL_MODE_PROGRAMMATIC = 0;
    /**
     * Fling mode: positions follow splineCurve and are clamped to the min/max bounds.
     */
    private final static int SCROLL_MODE_TOUCH = 1;
    /**
     * Interpolator
     */
    private Interpolator interpolator;
    /**
     * Value at which the curve switches from viscous fluid formula to linear formula.
     */
    private static float viscousFluidScale = 8.0f;
    /**
     * Normalization constant for the viscous fluid formula.
     */
    private static float splineNormalization = 1.0f;
    /**
     * Start time of the scroll.
     */
    private long startTime;
    /**
     * Current value of the scroll. This property holds the current offset
     * value on the vertical based on the current scroll progress.
     */
    private int currY;
    /**
     * Start offset on the horizontal axis of the current scroll.
     */
    private int startX;
    /**
     * Start offset on the vertical axis of the current scroll.
     */
    private int startY;
    /**
     * Final offset on the horizontal axis of the current scroll.
     */
    private int finalX;
    /**
     * Final offset on the vertical axis of the current scroll.
     */
    private int finalY;
    /**
     * Lower bound on the horizontal axis for the current scroll.
     */
    private int minX;
    /**
     * Upper bound on the horizontal axis for the current scroll.
     */
    private int maxX;
    /**
     * Lower bound on the vertical axis for the current scroll.
     */
    private int minY;
    /**
     * Upper bound on the vertical axis for the current scroll.
     */
    private int maxY;
    /**
     * Current offset on the horizontal axis of the current scroll.
     */
    private int currX;
    /**
     * Whether the current scroll has finished.
     */
    private boolean finished = true;
    /**
     * Screen density times the 160 dpi baseline, so the fling deceleration is in pixels.
     */
    private final float pixelsPerInch;

    /**
     * Deceleration of the scroll in pixels per second
     */
    private float flingDeceleration;

    /**
     * A fling at 2000 px/s lasts 1000 ms and covers exactly this many pixels (800).
     */
    private static float flingBaseVelocity = 800;
    private static float inflexionRatio = 0.4f;
    /**
     * Approximately 2.7305; every fling duration and distance formula divides by (decelerationRate
     * - 1).
     */
    private static float decelerationRate =
            (float) (Math.log(0.75) / Math.log(0.9));

    private static float inflexionComplement = 1.0f - inflexionRatio;

    /*
     * Variables holding the spline tuning information.
     */
    private static final float[] splineCurve = new float[101];

    static {
        // The lower bound of the search is kept from one sample to the next.
        float tMin = 0;
        // The static block runs after the fields above it, so inflexionRatio and
        // inflexionComplement are already set. The curve is increasing in tGuess, so the root for
        // a larger p is never below the previous one.
        for (int i = 0; i <= 100; i++) {
            float p = i / 100.0f;
            float tMax = 1.0f;
            float tGuess;
            float coordinate;

            do {
                tGuess = tMin + ((tMax - tMin) / 2.0f);

                float oneMinusTGuess = 1.0f - tGuess;
                float coef = 3.0f * tGuess * oneMinusTGuess;
                float tCube = tGuess * tGuess * tGuess;

                // Cubic Bezier with control points 0, inflexionRatio, inflexionComplement and 1;
                // it is solved for the tGuess where it equals the time fraction p.
                coordinate = (oneMinusTGuess * inflexionRatio + inflexionComplement
                        * tGuess) * coef + tCube;

                float diff = coordinate - p;

                if (Math.abs(diff) < 1e-05) {
                    // The stored value is the distance fraction reached at time fraction p.
                    splineCurve[i] = coef + tCube;
                    break;
                } else if (diff > 0) {
                    tMax = tGuess;
                } else {
                    tMin = tGuess;
                }
            } while (true);
        }
        // Pinned so the last interval of the table ends exactly at the full distance.
        splineCurve[100] = 1.0f;

        // Normalize so that viscousFluid(1) equals 1.
        splineNormalization = 1.0f / viscousFluid(1.0f);
    }

    /**
     * Duration of the scroll in milliseconds.
     */
    private int duration;
    /**
     * Reciprocal of the scroll duration.
     */
    private float durationReciprocal;
    /**
     * Total distance travelled on the horizontal axis during the scroll.
     */
    private float deltaX;
    /**
     * Total distance travelled on the vertical axis during the scroll.
     */
    private float deltaY;
    /**
     * Current state of the animation. One of {@link #SCROLL_MODE_TOUCH} or
     * {@link #SCROLL_MODE_PROGRAMMATIC}.
     */
    private int scrollMode;
    private boolean flywheel;
    private float currVelocity;

    /**
     * Create a Scroller using the specified interpolator. If the interpolator
     * is null, the default (viscous) interpolator will be used. Specify whether
     * or not to support progressive "flywheel" behavior in flinging.
     */
    public Scroller(Context context, Interpolator interpolator, boolean flywheel) {
        this.interpolator = interpolator;

        pixelsPerInch = context.getResources().getDisplayMetrics().density * 160.0f;
        // 386.0878 is g in inches/s^2, so the deceleration is in pixels per second squared.
        flingDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());

        this.flywheel = flywheel;
    }

    public Scroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    private float computeDeceleration(float friction) {
        return 386.0878f               // g (m/s^2) * inch/meter
                * pixelsPerInch        // pixels per inch
                * friction;
    }

    /**
     * Returns whether the scroller has finished scrolling.
     *
     * @return True if the scroller has finished scrolling, false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns the current Y offset in the scroll.
     *
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final int getCurrY() {
        return currY;
    }

    /**
     * @return The original velocity less the deceleration. Result may be
     *         negative.
     */
    public float getCurrVelocity() {
        // After 500 ms this subtracts flingDeceleration * 0.25.
        return currVelocity - flingDeceleration * timePassed() / 2000.0f;
    }

    /**
     * Returns the start Y offset in the scroll.
     *
     * @return The start Y offset as an absolute distance from the origin.
     */
    public final int getStartY() {
        return startY;
    }

    /**
     * Returns where the scroll will end. Valid only for "fling" scrolls.
     *
     * @return The final Y offset as an absolute distance from the origin.
     */
    public final int getFinalY() {
        return finalY;
    }

    /**
     * Call this when you want to know the new location. If it returns true, the
     * animation is not yet finished. loc will be altered to provide the new
     * location.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        // Both times are truncated to int; only their difference is used.
        int systemClock = (int) AnimationUtils.currentAnimationTimeMillis();
        int timePassed = systemClock - (int) startTime;

        // A zero duration skips straight to the final position.
        if (timePassed < duration) {
            switch (scrollMode) {
                case SCROLL_MODE_PROGRAMMATIC:

                    // Lies in [0, 1) here, because timePassed < duration.
                    float x = timePassed * durationReciprocal;

                    if (interpolator == null) {
                        x = viscousFluid(x);
                    } else {
                        x = interpolator.getInterpolation(x);
                    }

                    currX = startX + Math.round(x * deltaX);
                    currY = startY + Math.round(x * deltaY);
                    break;

                case SCROLL_MODE_TOUCH:
                    // Example: duration 400 and 123 ms elapsed give t = 0.3075, so index 30 and a
                    // blend 75% of the way from splineCurve[30] to splineCurve[31]. Since t < 1,
                    // index + 1 never exceeds 100.
                    float t = (float) timePassed / duration;
                    int index = (int) (100.0f * t);
                    float tInf = index / 100.0f;
                    float tSup = (index + 1) / 100.0f;
                    float dInf = splineCurve[index];
                    float dSup = splineCurve[index + 1];
                    t = dInf + ((t - tInf) / (tSup - tInf)) * (dSup - dInf);

                    currX = startX + Math.round(t * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);
                    currY = startY + Math.round(t * (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // Clamping can reach the end before the duration runs out; the scroll then
                    // finishes early.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        // Also true on the call that reaches the end, so the caller draws the final position once.
        // Only the next call returns false.
        return true;
    }

    /**
     * Start scrolling by providing a starting point and the distance to travel.
     *
     * @param startX   Starting horizontal scroll offset in pixels. Positive
     *                 numbers will scroll the content to the left.
     * @param startY   Starting vertical scroll offset in pixels. Positive numbers
     *                 will scroll the content up.
     * @param dx       Horizontal distance to travel. Positive numbers will scroll the
     *                 content to the left.
     * @param dy       Vertical distance to travel. Positive numbers will scroll the
     *                 content up.
     * @param duration Duration of the scroll in milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        scrollMode = SCROLL_MODE_PROGRAMMATIC;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / this.duration;
    }

    /**
     * Start scrolling based on a fling gesture. The distance travelled will
     * depend on the initial velocity of the fling.
     *
     * @param startX Starting X coordinate
     * @param startY Starting Y coordinate
     * @param minX   Minimum valid X value
     * @param maxX   Maximum valid X value
     * @param minY   Minimum valid Y value
     * @param maxY   Maximum valid Y value
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
                      int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // The old velocity and direction must be read before startX, startY and the finals are
            // replaced below.
            float oldVel = getCurrVelocity();

            float dx = (finalX - this.startX);
            float dy = (finalY - this.startY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelX = ndx * oldVel;
            float oldVelY = ndy * oldVel;
            // Momentum is only added when the new fling points the same way on both axes.
            if (Math.signum(velocityX) == Math.signum(oldVelX) &&
                    Math.signum(velocityY) == Math.signum(oldVelY)) {
                velocityX += oldVelX;
                velocityY += oldVelY;
            }
        }
        scrollMode = SCROLL_MODE_TOUCH;
        finished = false;

        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        currVelocity = velocity;

        // Zero velocity gives log(0) = -infinity, so both duration and distance become 0 and the
        // fling ends at the start.
        final double l = Math.log(inflexionRatio * velocity / flingBaseVelocity);
        // Example: 4000 px/s gives l = ln 2, duration about 1492 ms and distance about 2388 px.
        duration = (int) (1000.0 * Math.exp(l / (decelerationRate - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        int totalDistance =
                (int) (flingBaseVelocity * Math.exp(decelerationRate / (decelerationRate - 1.0) * l));

        // Kept because computeScrollOffset clamps every intermediate position to these bounds.
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * coeffX);
        // Pin to minX <= finalX <= maxX
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        // Pin to minY <= finalY <= maxY
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    /**
     * Both branches give 1/e at x = 1, so the curve is continuous. viscousFluid(1) is about
     * 0.99943 before normalization.
     */
    static float viscousFluid(float x) {
        x *= viscousFluidScale;
        if (x < 1.0f) {
            x -= 1.0f - (float) Math.exp(-x);
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= splineNormalization;
        return x;
    }

    /**
     * Returns the time elapsed since the beginning of the scrolling.
     *
     * @return The elapsed time in milliseconds.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
