/*
 * Orders paints by ascending order value, so the most recently touched paint sorts last, and
 * CanvasPuzzle then draws it on top.
 */
package com.cyvorio.rc.commons.player.question.neves;

import com.cyvorio.rc.commons.player.question.neves.paints.BasePathPaint;

import java.util.Comparator;

public class PaintCompare implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        BasePathPaint path1 = (BasePathPaint) o1;
        BasePathPaint path2 = (BasePathPaint) o2;
        return compareByTouchTime(path1, path2);
    }

    public int compareByTouchTime(BasePathPaint path1, BasePathPaint path2) {
        return path1.order > path2.order ? 1 : (path1.order < path2.order ? - 1 : 0);
    }

}
