/*
 * Serializable value holding one version prize entry, filled field by field from a JSON object.
 */
package com.cyvorio.rc.commons.services.update;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 功能：多版本奖品信息
 *
 */
public class VersionPrizeInfo implements Serializable {

    public int id;//	ID

    public int version;//	版本号
    public String info;
    public String prizeType;//	奖品类型
    public int prizeNum;//	奖品数量

    public String appStoreUrl;//app下载地址

    public VersionPrizeInfo(){}

    /**
     * The opt getters give 0 or an empty string for missing keys; a null object leaves the ints at
     * 0 and the strings null.
     */
    public VersionPrizeInfo(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
        this.id = jsonObject.optInt("id");
        this.version = jsonObject.optInt("version");
        this.info = jsonObject.optString("info");
        this.prizeType = jsonObject.optString("prizeType");
        this.prizeNum = jsonObject.optInt("prizeNum");
        this.appStoreUrl = jsonObject.optString("appStoreUrl");
    }

}
