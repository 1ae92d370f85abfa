/*
 * Wraps a single dynamic: after BaseObject.parse, the "data" object is handed to DynamicItem's
 * constructor, and dynamicItem keeps its previous value (null on a fresh object) when "data" is
 * missing.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;

import org.json.JSONObject;

public class OnlineDynamicDetail extends BaseObject {

    public DynamicItem dynamicItem;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        if(jsonObject1 != null){
            dynamicItem = new DynamicItem(jsonObject1);
        }
    }
}
