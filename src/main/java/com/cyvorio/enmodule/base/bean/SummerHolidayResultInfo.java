/*
 * Holds one exercise result read from a JSON response by parse: accuracy, time used, coin rewards,
 * welfare items and data on the fastest student. Most values come from the nested "data" object,
 * while the four welfare fields come from the top-level object. Keys that are missing leave 0, an
 * empty string or false, because every read uses an opt method.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummerHolidayResultInfo extends BaseObject implements Serializable {

    public int rightRate;// 正确率
    public int spendTime;// 用时
    public int coin;// 惊喜奖励
    public int homeworkCoin;//基础奖励学豆
    public int welfareStar;
    public String welfareImgUrl;
    public String welfareJumpUrl;
    public String welfareHeadFrame;//头像框
    /**
     * parse appends to this list without clearing it, so a second parse on the same object adds to
     * the entries already here.
     */
    public List<OnlineHomeworkResultInfo.CoinInfo> coinInfoList = new ArrayList<OnlineHomeworkResultInfo.CoinInfo>(); //学豆信息列表
    public boolean userTopChallenger;  //是否是全校最快
    public String topChallengerStudentId;  //全校最快的学生id
    public int topChallengerScore;  //全校最快学生的对题数
    public int topChallengerSpendTime;  //全校最快学生的答题时间

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A response without a "data" object is read as an empty data object.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        rightRate = data.optInt("rightRate");
        spendTime = data.optInt("spendTime");
        coin = data.optInt("coin");
        homeworkCoin=data.optInt("homeworkCoin");
        // These four fields are read from the top-level object, not from data, so a welfare key
        // nested inside data is ignored.
        welfareStar=jsonObject.optInt("welfareStar");
        welfareImgUrl=jsonObject.optString("welfareImgUrl");
        welfareJumpUrl=jsonObject.optString("welfareJumpUrl");
        welfareHeadFrame = jsonObject.optString("welfareHeadFrame");
        // A JSONException ends only the coin loop. For example, with coinInfo
        // [{"content":"x","coinNum":5}, 3], the first entry is added, getJSONObject(1) throws, and
        // the fastest-student fields below are still read.
        try {
            JSONArray coinsArr = data.optJSONArray("coinInfo");
            if (coinsArr != null) {
                for (int i = 0; i < coinsArr.length(); i++) {
                    OnlineHomeworkResultInfo.CoinInfo coinInfo = new OnlineHomeworkResultInfo.CoinInfo();
                    JSONObject jsonObj = coinsArr.getJSONObject(i);
                    if (jsonObj != null) {
                        coinInfo.content = jsonObj.optString("content");
                        coinInfo.coinNum = jsonObj.optInt("coinNum");
                        coinInfoList.add(coinInfo);
                    }
                }
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        userTopChallenger = data.optBoolean("isUserTopChallenger");
        topChallengerStudentId = data.optString("topChallengerStudentId");
        topChallengerScore = data.optInt("topChallengerScore");
        topChallengerSpendTime = data.optInt("topChallengerSpendTime");
    }
}
