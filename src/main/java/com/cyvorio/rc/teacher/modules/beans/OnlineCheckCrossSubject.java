/*
 * Reads two 1/0 flags from the data object into booleans; any value other than 1, including a
 * missing key, gives false, and without data both flags keep their previous values.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineCheckCrossSubject extends BaseObject {
    public boolean isCrossSubject; // 是否是多学科用户，true是，false不是
    public boolean isShowScience;  // 是否显示理科统计按钮，true显示，false不显示

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject obj = jsonObject.optJSONObject("data");
        if (obj != null) {
            // 是否是多学科用户，1是，0不是
            int isCrossSubject = obj.optInt("isCrossSubject");
            this.isCrossSubject = (isCrossSubject == 1);
            // 是否显示理科统计按钮，1显示，0不显示
            int isShowScience = obj.optInt("isShowScience");
            this.isShowScience = (isShowScience == 1);
        }
    }
}
