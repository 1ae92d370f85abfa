/*
 * Holds server share settings for an OCR homework share, parsed from a JSON reply and passed to
 * OcrHomeworkShareFragment as a Serializable argument under share_content. parse reads the flags
 * from the nested data object and the texts from data.shareContent.
 */
package com.cyvorio.rc.teacher.modules.share;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OcrShareInfo extends BaseObject implements Serializable {

    public int wxShareType;
    public String shareText;
    public String title;
    public String subTitle;
    public String miniAppUserName;
    public String miniAppPath;
    public String h5ShareUrl;
    public String urlImage;
    public String miniAppImageUrl;
    public String h5ImageUrl;
    public int canGetCoin;
    public int redirectType;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // optInt and optString give 0 and an empty string for missing keys. So a missing
        // canGetCoin means no coin request, and a missing shareText hides the hint.
        if (jsonObject != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            wxShareType = data.optInt("wxShareType");
            shareText = data.optString("shareText");
            redirectType = data.optInt("redirectType");
            canGetCoin = data.optInt("canGetCoin");
            JSONObject shareContent = data.optJSONObject("shareContent");
            title = shareContent.optString("title");
            subTitle = shareContent.optString("subTitle");
            miniAppUserName = shareContent.optString("miniAppUserName");
            miniAppPath = shareContent.optString("miniAppPath");
            h5ShareUrl = shareContent.optString("h5ShareUrl");
            urlImage = shareContent.optString("urlImage");
            miniAppImageUrl = shareContent.optString("miniAppImageUrl");
            h5ImageUrl = shareContent.optString("h5ImageUrl");
        }
    }
}
