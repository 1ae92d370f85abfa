/*
 * Reads a level-upgrade reward from JSON: the upgrade flag (true only when upgrade equals 1), the
 * new level's GradeID, the reward product id and count, and a message.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LevelUpgradeInfo implements Serializable {
    public boolean upgraded; // true 升级
    public String productId; // 奖品id
    public int productNum; // 奖品数量
    public int gradeId; // 等级id
    /**
     * The JSON constructor never assigns levelCode, so it stays -1 there.
     */
    public int levelCode = -1; //奖品code
    public String message;

    public LevelUpgradeInfo() {

    }

    public LevelUpgradeInfo(JSONObject json) {
        if (json != null) {
            //upgrade 是否升级 1升级
            upgraded = json.optInt("upgrade") == 1;
            //newIntegralLevel：升级后的等级
            JSONObject obj = json.optJSONObject("newIntegralLevel");
            if (obj != null) {
                gradeId = obj.optInt("GradeID");
            }
            //productId：奖品productId
            productId = json.optString("productId");
            message = json.optString("message");

            //productNum：奖品数量
            productNum = json.optInt("productNum");
        }
    }
}
