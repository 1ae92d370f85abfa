/*
 * Base data for one polygon puzzle shape: an identifying label, its vertex array and a fill color,
 * which stays 0 until setColor is called.
 */
package com.cyvorio.rc.commons.player.question.neves.beans;

import com.cyvorio.rc.commons.player.question.neves.paints.Points;

/**
 * 多边形拼图对应的bean
 */
public abstract class BasePuzzleBean {

    /**
     * 多边形自带的标识
     */
    public String label;
    public Points[] points;
    public int color;

    public BasePuzzleBean(String label, Points[] points) {
        this.label = label;
        this.points = points;
    }

    public void setColor(int color) {
        this.color = color;
    }

}
