/*
 * Parses one research detail from a reply's "data" object: content, issuer, times, counts, flags,
 * share fields and a list of options. Options come from "detail", which is used directly if it is
 * a JSON array and otherwise parsed from its string form. Each element becomes a
 * ResearchOptionBean given the singleChoice flag. Without "data", the fields keep their defaults
 * and options stays null.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineResearchBean extends BaseObject {

    public String noticeId;
    public DetailContentBean content;
    public String headUrl;
    public String issuer;
    public String unReadNum;
    public long startTime;
    public long endTime;
    public boolean singleChoice;//true为单选
    public int unPartNum;
    public int allStudentNum; //班级所有人数
    public boolean show;
    public int num;
    public List<ResearchOptionBean> options;
    public String shareUrl;
    public String shareHeading;    //分享标题
    public String shareSubheading; //分享文本

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        noticeId = data.optString("noticeId");
        String text = data.optString("text");
        content = new DetailContentBean(text);
        issuer = data.optString("issuer");
        headUrl = data.optString("headUrl");
        startTime = data.optLong("startTime") * 1000;
        endTime = data.optLong("endTime") * 1000;
        unReadNum = data.optString("unReadNum");
        unPartNum = data.optInt("unPartNum");
        allStudentNum = data.optInt("allStudentNum");
        show = (data.optInt("show") == 1);
        // A type of 0, or a missing type because optInt then gives 0, means single choice; any
        // other value gives false.
        singleChoice = (data.optInt("type") == 0);
        // The explicit default 0 covers a missing or non-numeric "num".
        num = data.optInt("num", 0);
        JSONArray detail = data.optJSONArray("detail");
        if (detail == null) {
            // "detail" may also arrive as a JSON string
            String string = data.optString("detail");
            // If the string does not parse as a JSON array, for instance an absent key giving "",
            // the exception is printed and options stays null for a new object. The share fields
            // below are still read afterwards.
            try {
                JSONArray jsonArray = new JSONArray(string);
                options = new ArrayList<ResearchOptionBean>(0);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for non-object elements, and that null is passed
                    // on, so options has one entry per array element.
                    JSONObject object = jsonArray.optJSONObject(i);
                    ResearchOptionBean researchOptionBean = new ResearchOptionBean(object, singleChoice);
                    options.add(researchOptionBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            options = new ArrayList<ResearchOptionBean>(0);
            for (int i = 0; i < detail.length(); i++) {
                JSONObject object = detail.optJSONObject(i);
                ResearchOptionBean researchOptionBean = new ResearchOptionBean(object, singleChoice);
                options.add(researchOptionBean);
            }
        }
        shareUrl = data.optString("shareUrl");
        shareHeading = data.optString("shareHeading");
        shareSubheading = data.optString("shareSubheading");
    }

}
