/*
 * Parses a parent survey detail from the object under "data": header fields, the answers already
 * chosen and the option list. Chosen answers go into resultMap first, so each option can be marked
 * selected by looking up its option key. Every option also gets the survey's show flag as its
 * showResult.
 */
package com.cyvorio.fs.bean.parent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长调查作业详情
 */
public class FS_OnlineParentSurveyDetailInfo extends FS_OnlineParentDetailInfoBase {
    public long endTime;
    public int num;
    public boolean isBind, show, isFinish;
    public int type;

    public ArrayList<FS_ParentSurveyOptionInfo> options = new ArrayList<FS_ParentSurveyOptionInfo>();
    /**
     * Holds only true values; the presence of a key is what marks an option as chosen.
     */
    public HashMap<String, Boolean> resultMap = new HashMap<String, Boolean>(); //选择后所有选项

    @Override
    public void parse(JSONObject jb) {
        super.parse(jb);
        JSONObject jsonObject = jb.optJSONObject("data");
        noticeId = jsonObject.optString("noticeId");
        status = jsonObject.optInt("status");
        content = new FS_ParentDetailContentInfo(jsonObject.optString("text"));
        classInfo = new FS_ParentClassBaseInfo();
        classInfo.className = jsonObject.optString("className");
        classInfo.masterName = jsonObject.optString("issuer");
        classInfo.headUrl = jsonObject.optString("headUrl");
        startTime = jsonObject.optLong("startTime");
        endTime = jsonObject.optLong("endTime");
        num = jsonObject.optInt("num");
        isBind = jsonObject.optInt("isBind") == 1;
        show = jsonObject.optInt("show") == 1;
        isFinish = jsonObject.optInt("isFinish") == 1;
        type = jsonObject.optInt("type");
        JSONArray array = jsonObject.optJSONArray("result");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String selecter = array.optString(i);
                // Empty strings are skipped, and a repeated answer just overwrites its own key.
                if (!TextUtils.isEmpty(selecter))
                    resultMap.put(selecter, true);
            }
        }
        // Must follow the result loop, since the selected marks read resultMap.
        JSONArray detail = jsonObject.optJSONArray("detail");
        if (detail != null) {
            for (int i = 0; i < detail.length(); i++) {
                FS_ParentSurveyOptionInfo optionInfo = new FS_ParentSurveyOptionInfo(detail.optJSONObject(i));
                // Example: result ["A","C"] and detail options A, B, C give selected true, false,
                // true.
                if (resultMap.containsKey(optionInfo.option))
                    optionInfo.selected = true;
                else
                    optionInfo.selected = false;
                optionInfo.showResult = show;
                options.add(optionInfo);

            }
        }
    }
}
