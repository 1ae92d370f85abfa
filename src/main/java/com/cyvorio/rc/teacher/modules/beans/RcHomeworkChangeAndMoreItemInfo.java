/*
 * Recommendation-list entry that carries no data; its only role is the fixed type code 1001.
 */
package com.cyvorio.rc.teacher.modules.beans;

/**
 * 换一批 + 查看更多
 */
public class RcHomeworkChangeAndMoreItemInfo extends BaseRecommendHomeworkInfo {

    @Override
    public int getType() {
        return 1001;
    }
}
