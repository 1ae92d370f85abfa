/*
 * Keeps one parsed ChStudentReadAbilityInfo per grade id, creating the map on the first add, so
 * clear does nothing before that.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.util.SparseArray;

import com.cyvorio.rc.teacher.modules.beans.ChStudentReadAbilityInfo;

import org.json.JSONObject;

public class ChStudentReadAbilityBasket {
    public SparseArray<ChStudentReadAbilityInfo> infos;

    public void clear() {
        if (infos != null){
            infos.clear();
        }
    }

    public void addInfo(int gradeId, JSONObject options){
        ChStudentReadAbilityInfo mInfo = new ChStudentReadAbilityInfo();
        mInfo.parse(options);
        if (infos == null){
            infos = new SparseArray<>();
        }
        // A second add for the same grade replaces the earlier info.
        infos.put(gradeId, mInfo);
    }
}
