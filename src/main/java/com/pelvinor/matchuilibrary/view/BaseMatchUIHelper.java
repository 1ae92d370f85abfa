/*
 * Contract for helpers that turn a view's incoming width and height measure specs into new ones.
 */
package com.pelvinor.matchuilibrary.view;

public abstract class BaseMatchUIHelper {
    public abstract int[] computeMeasureSpecs(int widthMeasureSpec, int heightMeasureSpec);
}
