/*
 * Holds the treasure-box prompt data read from one JSON object: the box type, the user's key count
 * and the details of a double-discount offer, with a readable toString.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TreasureBoxInfo implements Serializable {
    /**
     * 开宝箱类型
     */
    public int type;
    /**
     * 是否首次开宝箱
     */
    public int isFirst;
    /**
     * 提示文案
     */
    public String desc;
    /**
     * 优惠截止时间
     */
    public String discountExpireTime;
    /**
     * 原因
     */
    public String reason;
    /**
     * 用户钥匙数
     */
    public int keyCount;
    /**
     * 双倍优惠的产品id
     */
    public int productId;
    /**
     * 双倍优惠的折扣
     */
    public int discount;
    /**
     * 双倍优惠的会员天数
     */
    public int vipDays;

    /**
     * 双倍优惠套餐类型
     */
    public int productType;
    /**
     * 双倍优惠短期班id
     */
    public int sectionId;
    /**
     * 是否不跳转
     */
    public int noJump;
    /**
     * 分类图片
     */
    public String categoryImg;


    /**
     * A null json leaves every field at its default: 0 for numbers and null for strings. With a
     * non-null json, missing keys give 0 for numbers and an empty string for strings.
     */
    public TreasureBoxInfo(JSONObject json) {
        if (json != null) {
            type = json.optInt("type");
            isFirst = json.optInt("isFirst");
            desc = json.optString("desc");
            discountExpireTime = json.optString("discountExpireTime");
            reason = json.optString("reason");
            keyCount = json.optInt("keyCount");
            productId = json.optInt("productId");
            discount = json.optInt("discount");
            vipDays = json.optInt("vipDays");
            productType = json.optInt("productType");
            sectionId = json.optInt("sectionId");
            noJump = json.optInt("noJump");
            categoryImg = json.optString("categoryImg");
        }
    }

    @Override
    public String toString() {
        // discountExpireTime and reason are not included in this text.
        return "TreasureBoxInfo{" +
                "type=" + type +
                ", isFirst=" + isFirst +
                ", desc='" + desc + '\'' +
                ", keyCount=" + keyCount +
                ", productId=" + productId +
                ", discount=" + discount +
                ", vipDays=" + vipDays +
                ", productType=" + productType +
                ", sectionId=" + sectionId +
                ", noJump=" + noJump +
                ", categoryImg=" + categoryImg +
                '}';
    }
}
