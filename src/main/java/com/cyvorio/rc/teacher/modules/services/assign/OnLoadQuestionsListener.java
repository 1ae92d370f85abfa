/*
 * Load callbacks whose success delivers a JSONObject.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import org.json.JSONObject;

/**
 * 加载作业题目借口
 */

public interface OnLoadQuestionsListener extends OnLoadListener {
    void onLoadSuccess(JSONObject jsonObject);
}
