/*
 * Normalizes a gesture in place. Its points are angle-snapped, reduced with DouglasPeukcerReducer,
 * resampled to 16 points, rotated in some cases, stretched into a 200 by 200 box and moved to the
 * origin. The reduced points are also stored on the gesture as alternate points. The gesture's
 * point list is then replaced by the normalized points, and the returned Polyline indexes all of
 * them.
 */
package com.solsabex.handwriting.reducer;

import android.graphics.RectF;
import android.util.Log;

import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.GestureUtils;
import com.solsabex.handwriting.Polyline;
import com.solsabex.handwriting.TPoint;

import java.util.ArrayList;
import java.util.List;

public class ResampleReducer implements Reducer {
	private static final int GESTURE_POINTS = 16;
	private static final int SIZE = 200;
	
	@Override
	public Polyline reduce(Gesture gesture) {
		GestureUtils.snapAngles(gesture.getPoints(), GESTURE_POINTS);

		Polyline polyline = new DouglasPeukcerReducer().reduce(gesture);
		
		// we now have a line-reduced gesture(pixel points)
		List<TPoint> lineGesture = polyline.getPoints();

		// A reduced shape of two or fewer points skips rotation alignment, so a snapped straight
		// line keeps its orientation.
		boolean isFew = (lineGesture.size() <= 2);
		gesture.setStrokeCount(lineGesture.size());
		gesture.setAlternatePoints(lineGesture);
		
		List<TPoint> resampled = GestureUtils.resample(lineGesture, GESTURE_POINTS);
		resampled = alignRotation(resampled, isFew);
		resampled = scaleToSize(resampled, SIZE);
		resampled = translateToOrigin(lineGesture, resampled);
		
		// replace the gesture's points with the normalized ones
		gesture.getPoints().clear();
		gesture.getPoints().addAll(resampled);

		List<Integer> indices = new ArrayList<Integer>(); 
		
		for(int x=0; x < resampled.size(); x++) {
			indices.add(x);
		}
		
		return new Polyline(gesture, indices);
	}

	private List<TPoint> translateToOrigin(List<TPoint> lineGesture,
			List<TPoint> gesturePoints) {
		List<TPoint> translated = new ArrayList<TPoint>();
		final RectF box = GestureUtils.getBoundingBox(gesturePoints);

		// shift all points so the bounding box starts at (0,0)
		for (int i = 0; i < gesturePoints.size(); i++) {
			float x = gesturePoints.get(i).x - box.left;
			float y = gesturePoints.get(i).y - box.top;
			translated.add(new TPoint(x, y));
		}
		
		return translated;
	}

	private List<TPoint> scaleToSize(List<TPoint> gesturePoints, float size) {
		final List<TPoint> translated = new ArrayList<TPoint>();
		final RectF box = GestureUtils.getBoundingBox(gesturePoints);
		float xSize = box.width();
		float ySize = box.height();
		
		// avoid dividing by zero for flat gestures
		if (xSize == 0) {
			// A flat gesture's points all sit at box.left or box.top, so that axis maps to 0
			// whatever divisor is used.
			xSize = 10;
		}

		if (ySize == 0) {
			ySize = 10;
		}

		// scale each point into a size x size box
		for (int i = 0; i < gesturePoints.size(); i++) {
			// The axes scale independently, so the aspect ratio is lost: a 100 by 50 box becomes
			// 200 by 200.
			float x = (gesturePoints.get(i).x - box.left) * size / xSize;
			float y = (gesturePoints.get(i).y - box.top) * size / ySize;
			translated.add(new TPoint(x, y));
		}

		return translated;
	}

	private List<TPoint> alignRotation(List<TPoint> gesturePoints, boolean isFew ) {

		RectF box = GestureUtils.getBoundingBox(gesturePoints);
		float xBox = box.width();
		float yBox = box.height();

		List<TPoint> translated = gesturePoints;

		// Rotation applies only when the box's sides are within a 5:1 ratio. A 100 by 15 box
		// (15/100 = 0.15) is left unrotated.
		if (!isFew && xBox != 0 && yBox != 0 && xBox / yBox >= .2F && yBox / xBox >= .2F) {
			TPoint centerPoint = GestureUtils.getCentroid(gesturePoints);

			// angle from the first point to the centroid
			TPoint firstPoint = gesturePoints.get(0);
			// Direction from the first point to the centroid, in radians from -π to π.
			double angleRotate = Math.atan2(centerPoint.y - firstPoint.y,
					centerPoint.x - firstPoint.x);
			
			Log.v("JNI", "java angle: " + angleRotate + ", first.x: "
					+ firstPoint.x + ", first.y: " + firstPoint.y
					+ ", centerPoint.x: " + centerPoint.x + ", centerPoint.y: "
					+ centerPoint.y);
			translated = rotate(gesturePoints, (float) -angleRotate);
		}

		return translated;
	}

	private List<TPoint> rotate(List<TPoint> gesturePoints, float angleRotate) {
		
		TPoint centerPoint = GestureUtils.getCentroid(gesturePoints);
		return GestureUtils.rotate(gesturePoints, centerPoint,
				angleRotate);
	}
}
