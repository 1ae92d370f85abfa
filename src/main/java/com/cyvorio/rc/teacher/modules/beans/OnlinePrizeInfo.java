/*
 * Reads a list of prizes from a "data" array, each reduced to an int type and state. Parsing
 * happens only when isAvailable() is true after super.parse; prizeList is then replaced by a new
 * list, and it keeps its earlier value, null at first, when "data" is missing or not an array.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  奖品数据
 */
public class OnlinePrizeInfo extends BaseObject {
    public List<PrizeInfo> prizeList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (isAvailable()) {
            if (jsonObject.has("data")) {
                JSONArray dataJsonArray = jsonObject.optJSONArray("data");
                if (dataJsonArray == null) {
                    return;
                }
                prizeList = new ArrayList<PrizeInfo>();
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject itemJson = dataJsonArray.optJSONObject(i);
                    // Non-object entries are skipped, so the list can be shorter than the array.
                    if (itemJson != null) {
                        PrizeInfo info = new PrizeInfo();
                        info.type = itemJson.optInt("type");
                        info.state = itemJson.optInt("state");
                        prizeList.add(info);
                    }
                }
            }
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing OnlinePrizeInfo, which
     * parse provides implicitly.
     */
    public class PrizeInfo {
        //奖品类型
        public int type;
        //状态
        public int state;
    }
}
