/*
 * Background polygon whose scale multiplies each vertex in place, so the Points objects passed to
 * the constructor change too.
 */
package com.cyvorio.rc.commons.player.question.neves.beans;

import com.cyvorio.rc.commons.player.question.neves.paints.Points;

public class BgPuzzleBean extends BasePuzzleBean {

    public BgPuzzleBean(String label, Points[] points) {
        super(label, points);
    }

    public void scale(float sx, float sy) {
        for (Points point : points) {
            point.scale(sx, sy);
        }
    }
}
