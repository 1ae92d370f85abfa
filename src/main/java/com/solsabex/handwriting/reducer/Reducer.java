/*
 * Contract for turning a Gesture into a Polyline over its points.
 */
package com.solsabex.handwriting.reducer;

import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.Polyline;

public interface Reducer {
	public Polyline reduce(Gesture gesture);
}
