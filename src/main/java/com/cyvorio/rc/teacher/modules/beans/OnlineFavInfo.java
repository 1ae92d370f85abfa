/*
 * Reads like state from the response's data: isFav comes from isLike and favCount comes from
 * likeNum.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineFavInfo extends BaseObject{
    public boolean isFav;
    public int favCount;

    /**
     * liked and likeCount are never touched by parse and keep their initial values.
     */
    public boolean liked = false;
    public int likeCount = 0;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);//{"errno":0,"error":"success","data":{"isLike":false,"likeNum":0}}
        JSONObject dataObject = jsonObject.optJSONObject("data");
        
        // Without data, isFav stays false and favCount stays 0.
        if(dataObject !=null){
        	isFav = dataObject.optBoolean("isLike");
        	favCount = dataObject.optInt("likeNum");
        }
    }
}
