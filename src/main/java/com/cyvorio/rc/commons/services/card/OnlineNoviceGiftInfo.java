/*
 * Parses the novice-gift response into display flags, study-card counts kept as strings, a product
 * description and an optional pop-up description. parse reads everything from the nested "data"
 * object, builds a ProductBean in every case, and builds a Pop only when the "pop" key is present.
 */
package com.cyvorio.rc.commons.services.card;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineNoviceGiftInfo extends BaseObject implements Serializable {

    public boolean showStudyCardReceive;
    public boolean showNoviceGiftPacks;
    public boolean newActivity;

    public String studyCards;   //学习卡总数
    public String cardGiveNum;  //赠送的学习卡数量
    public String cardBuyNum;   //购买的学习卡数量

    public ProductBean product;
    public Pop pop;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // The response must carry a "data" object, because it is dereferenced below without a null
        // check.
        JSONObject data = jsonObject.optJSONObject("data");
        // Each flag is true only for the integer 1; a missing key reads as 0 and gives false.
        showStudyCardReceive = data.optInt("isShowReceiveStudyCard") == 1;
        showNoviceGiftPacks = data.optInt("isShowNoviceGiftPacks") == 1;
        newActivity = data.optInt("newActivity") == 1;

        // Counts stay as text; a missing key yields an empty string.
        studyCards = data.optString("studyCards");
        cardGiveNum = data.optString("cardGiveNum");
        cardBuyNum = data.optString("cardBuyNum");

        JSONObject product = data.optJSONObject("product");
        // If "product" is absent, an empty object is parsed in its place.
        this.product = new ProductBean(product != null ? product : new JSONObject());

        // pop stays null unless the key exists.
        if (data.has("pop")){
            JSONObject pop = data.optJSONObject("pop");
            this.pop = new Pop(pop);
        }

    }

    public static class ProductBean implements Serializable {
        public boolean withDiscount;
        public String productId;
        public String title;
        public String subTitle;
        public String productDesc;
        public String vipPrice;
        public String couponPrice;
        public String applePrice;
        public String discountPrice;

        public AwardBean awardList;
        /**
         * Fields other than productId are filled only when productId is non-empty, so an empty
         * object leaves the strings null, withDiscount false and awardList null.
         */
        public ProductBean(JSONObject product){
            this.productId = product.optString("productId");
            if (!TextUtils.isEmpty(productId)){
                this.title = product.optString("title");
                this.subTitle = product.optString("subTitle");
                this.productDesc = product.optString("productDesc");
                // Any value other than "0" counts as a discount, including a missing key, which
                // optString returns as an empty string.
                this.withDiscount = !"0".equals(product.optString("withDiscount"));
                this.vipPrice = product.optString("vipPrice");
                this.couponPrice = product.optString("couponPrice");
                this.applePrice = product.optString("applePrice");
                this.discountPrice = product.optString("discountPrice");
                JSONObject award = product.optJSONObject("awardList");
                if (award != null) {
                    this.awardList = new AwardBean(award);
                }
            }
        }

        public static class AwardBean implements Serializable {
            public int day;
            public int count;

            /**
             * A missing day or count reads as 0.
             */
            public AwardBean(JSONObject awardList) {
                this.day = awardList.optInt("day");
                this.count = awardList.optInt("count");
            }
        }
    }

    /**
     * Inner rather than static, so each Pop holds a reference to its enclosing
     * OnlineNoviceGiftInfo.
     */
    public class Pop implements Serializable {
        public boolean isShow;//是否弹窗
        public String background;//弹窗背景
        public String title;//弹窗的标题
        public String text;//弹窗内文本
        public String buttonText;//按钮文本
        public int redirectType;//跳转类型
        public String nativeRedirect;//native跳转参数
        public String h5Redirect;//h5跳转参数
        public String unityRedirect;//unity跳转参数

        public Pop(JSONObject pop) {
            // isShow is true only for "1", whether it is sent as text or as the number 1, which
            // optString renders as "1".
            this.isShow = "1".equals(pop.optString("isShow"));
            this.background = pop.optString("backgroud");
            this.title = pop.optString("title");
            this.text = pop.optString("text");
            this.buttonText = pop.optString("buttonText");
            // redirectType reads as 0 when the key is missing.
            this.redirectType = pop.optInt("redirectType");
            this.nativeRedirect = pop.optString("nativeRedirect");
            this.h5Redirect = pop.optString("h5Redirect");
            this.unityRedirect = pop.optString("unityRedirect");
        }
    }

}
