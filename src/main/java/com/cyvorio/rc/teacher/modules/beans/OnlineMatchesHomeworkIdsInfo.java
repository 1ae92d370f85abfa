/*
 * Collects the values in data.homeworkIds into homeworkIds, in array order. homeworkIds stays null
 * when "data" or the array is missing or empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMatchesHomeworkIdsInfo extends BaseObject {

	public List<String> homeworkIds;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);

		if (json.has("data")) {
			JSONObject data = json.optJSONObject("data");
			if (data == null) {
				return;
			}
			JSONArray homeworks = data.optJSONArray("homeworkIds");
			if (homeworks != null && homeworks.length() > 0) {
				homeworkIds = new ArrayList<String>();
				for (int i = 0; i < homeworks.length(); i++) {
					// optString turns non-string elements into text; for example, the number 42
					// becomes "42".
					homeworkIds.add(homeworks.optString(i));
				}
			}
		}
	}
}
