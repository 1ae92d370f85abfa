/*
 * Decrypts the string in the data field with the key, parses the result as a JSON array and hands
 * it to the parent parse wrapped as a data field, so the section grouping runs unchanged on the
 * plain questions.
 */
package com.cyvorio.rc.teacher.modules.beans;

import cn.cyvorio.scanthing.utils.EncryptUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCalculationAutonomousPreview extends OnlineCalculationPreview {
    // 解密 data 字段所用的密钥
    private String decryptKey = "CHANGEME";

    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject.has("data")) {
            String decrypt = EncryptUtils.decryptWithKey(decryptKey,jsonObject.optString("data")).toString();
            try {
                JSONArray jsonArray = new JSONArray(decrypt);
                JSONObject o = new JSONObject();
                o.put("data",jsonArray);
                super.parse(o);
            } catch (JSONException e) {
                // If the decrypted text is not a JSON array, nothing is added to the sections; a
                // response without data is ignored entirely.
                e.printStackTrace();
            }
        }
    }
}
