/*
 * Decrypts the string in the "data" field and writes the parsed JSON object back into the caller's
 * object before the inherited rank parsing runs. If the decrypted text is not valid JSON, the
 * exception is printed and "data" keeps its original value.
 */
package com.cyvorio.rc.commons.bean;

import com.cyvorio.rc.commons.xutils.EncryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOcrRankInfo extends OnlineRankInfo {

    @Override
    public void parse(JSONObject jsonObject) {
        //解密data字段数据
        String decryptString = EncryptUtils.decryptString(jsonObject.optString("data"));
        try {
            jsonObject.putOpt("data", new JSONObject(decryptString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.parse(jsonObject);
    }
}
