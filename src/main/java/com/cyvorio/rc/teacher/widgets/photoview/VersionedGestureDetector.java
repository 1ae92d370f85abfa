/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on an OnGestureListener,
 * choosing an implementation by platform level at run time. create builds the detector and
 * attaches the listener, and the owner then forwards each MotionEvent to onTouchEvent.
 * FroyoDetector passes each event to a ScaleGestureDetector and then to EclairDetector.
 * EclairDetector updates the tracked pointer and then hands over to CupcakeDetector, whose drag
 * and fling logic reads coordinates through getActiveX and getActiveY.
 */
package com.cyvorio.rc.teacher.widgets.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class VersionedGestureDetector{
/**
 * Assigned by create after construction; the subclasses call it with no null check.
 */
OnGestureListener listener;
	
	public static VersionedGestureDetector create(Context context, OnGestureListener listener){
		VersionedGestureDetector detector;
		
		// Levels 1 to 4 get CupcakeDetector, 5 to 7 get EclairDetector, and 8 or later get
		// FroyoDetector; for example, level 7 yields EclairDetector.
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < 5){
			detector = new CupcakeDetector(context);
		} else if (sdkVersion < 8){
			detector = new EclairDetector(context);
		} else {
			detector = new FroyoDetector(context);
		}
		
		detector.listener=listener;
		
		return detector;
	}
	
	public abstract boolean onTouchEvent(MotionEvent ev);
	
	/**
	 * True only while a pinch is under way; the level 1 to 7 detectors always return false.
	 */
	public abstract boolean isScaling();

	/**
	 * Tracks one pointer: movement counts as a drag only after it passes the touch slop, and on
	 * release a drag faster than the minimum fling speed is also reported as a fling.
	 */
	private static class CupcakeDetector extends VersionedGestureDetector{
		
		private boolean isDragging;
		/**
		 * Position of the last reported drag step, so each onDrag gets the change since then
		 * rather than since the down event.
		 */
		float lastX;
		float lastY;
		final float touchSlop;
		final float minFlingVelocity;
		/**
		 * Obtained on down, recycled and cleared on up or cancel; the null checks cover moves or
		 * ups that arrive without a preceding down.
		 */
		private VelocityTracker velocityTracker;
		
		public CupcakeDetector(Context context){
	        final ViewConfiguration configuration = ViewConfiguration.get(context);
	        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	        touchSlop = configuration.getScaledTouchSlop();
		}
		
		/**
		 * Overridden by EclairDetector to read the tracked pointer instead of the first one.
		 */
		float getActiveX(MotionEvent ev){
			return ev.getX();
		}
		
		float getActiveY(MotionEvent ev){
			return ev.getY();
		}
		
		public boolean isScaling(){
			return false;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);

                    this.lastX = getActiveX(event);
                    this.lastY = getActiveY(event);
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {

                    float x = getActiveX(event);
                    float y = getActiveY(event);

                    final float dx = x - lastX, dy = y - lastY;

                    // Example: dx 3 and dy 4 give a distance of 5, so with a slop of 8 no drag
                    // starts and lastX/lastY stay at the down point, letting small moves add up
                    // until the slop is crossed.
                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than
                        // touch slop
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }

                    // Once dragging, each move is added to the tracker and lastX/lastY advance, so
                    // the next delta is relative to this event.
                    if (isDragging) {
						listener.onDrag(dx, dy);
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(event);
                        }

                        lastX = x;
                        lastY = y;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // A fling needs a drag first; a tap only recycles the tracker.
                    if (isDragging && velocityTracker != null) {
                        lastX = getActiveX(event);
                        lastY = getActiveY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

                        // If the velocity is greater than minVelocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
							// Velocities are passed negated, and the start point is the release
							// position.
							listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }

                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // Recycle Velocity Tracker
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }
            // Every event is claimed, so the rest of the gesture keeps arriving.
            return true;
        }
		
	}
	
	/**
	 * Follows one pointer id across the gesture and, before each event reaches the base logic,
	 * converts that id to this event's index.
	 */
	@TargetApi(5)
	private static class EclairDetector extends CupcakeDetector{
		private int activePointerId = -1;
		private int activePointerIndex = 0;

		public EclairDetector(Context context) {		super(context);	}
		
	    @Override
	    float getActiveX(MotionEvent ev){
	    	// findPointerIndex returns -1 when the id is absent; reading with that index throws,
	    	// and the first pointer's value is used instead.
	    	try {
	    		return ev.getX(activePointerIndex);
	    	} catch (Exception e){
	    		return ev.getX();
	    	}
	    }
	    
	    @Override
	    float getActiveY(MotionEvent ev){
	    	try {
	    		return ev.getY(activePointerIndex);
	    	} catch (Exception e){
	    		return ev.getY();
	    	}
	    }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
        	int action = ev.getAction();
        	switch (action & MotionEvent.ACTION_MASK){
        	case MotionEvent.ACTION_DOWN:
        		activePointerId = ev.getPointerId(0);
        		break;
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_UP:
        		activePointerId = MotionEvent.INVALID_POINTER_ID;
        		break;
        	case MotionEvent.ACTION_POINTER_UP:
        		// Example: action 0x0106 carries index 1 in its upper byte, so the second finger
        		// went up.
        		int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        		int pointerId = ev.getPointerId(pointerIndex);
        		// Tracking moves only when the tracked finger lifts, to index 1 if index 0 lifted
        		// and otherwise to index 0; lastX/lastY are reset so the next move does not jump
        		// by the gap between fingers.
        		if (pointerId == activePointerId){
        			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
        			activePointerId = ev.getPointerId(newPointerIndex);
        			lastX = ev.getX(newPointerIndex);
        			lastY = ev.getY(newPointerIndex);
        		}
        		break;
        	}
        	// Runs before the base class for every action; with no tracked pointer it looks up id
        	// 0.
        	activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        	return super.onTouchEvent(ev);
        }

	}

	@TargetApi(8)
	private static class FroyoDetector extends EclairDetector{

        private final ScaleGestureDetector detector;

        public FroyoDetector(Context context) {
            super(context);

            ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                	// The factor is relative to the previous scale step, with the focus in view
                	// coordinates.
                	listener.onScale2(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                	return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            };
            detector = new ScaleGestureDetector(context, mScaleListener);
        }

        @Override
        public boolean isScaling() {
            return detector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector's result is ignored; the drag logic still runs during a pinch.
            detector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }

	}

	public interface OnGestureListener{
		public void onDrag(float dx, float dy);
		public void onFling(float startX, float startY, float velocityX, float velocityY);
		public void onScale2(float scaleFactor, float focusX, float focusY);
	}
}
