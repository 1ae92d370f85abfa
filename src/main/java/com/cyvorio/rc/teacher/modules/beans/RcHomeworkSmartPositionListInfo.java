/*
 * Recommendation-list entry with type code 1002 that carries cards; items starts empty and is
 * filled by callers.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;
import java.util.List;

public class RcHomeworkSmartPositionListInfo extends BaseRecommendHomeworkInfo {
    public List<RcHomeworkSmartPositionItemInfo> items = new ArrayList<>();

    @Override
    public int getType() {
        return 1002;
    }
}
