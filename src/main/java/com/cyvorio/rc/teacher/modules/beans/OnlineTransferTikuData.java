/*
 * Reads dataTime and startTime from the "data" object; both keep their previous values, null at
 * first, when "data" is missing or is not an object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineTransferTikuData extends BaseObject {
    public String startTime;


	public String dataTime;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		JSONObject dataObject = jsonObject.optJSONObject("data");
		if(dataObject != null){
			dataTime = dataObject.optString("dataTime");
			startTime = dataObject.optString("startTime");
		}
	}

}
