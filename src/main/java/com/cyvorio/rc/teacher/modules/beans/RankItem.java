/*
 * Serializable holder for one ranking entry with no parsing logic; callers set its public fields
 * directly.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

/**
 * 排行榜信息
 */
public class RankItem implements Serializable {
    public String userName;
    public String headPhoto;
    public int value;
    public int rank;

    public int rankPosition;
    public int rankScore;
    public String rankTitle;
    public String rankSubtitle;

}
