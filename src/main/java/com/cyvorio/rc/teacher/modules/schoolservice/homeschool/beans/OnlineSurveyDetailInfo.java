/*
 * Adds an anonymity flag, a show flag, a count and a list of options to the notice detail parsing.
 * The options are parsed from the string under "detail", and the options with the largest count
 * are marked highlighted.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import com.cyvorio.rc.teacher.modules.beans.OnlineNoticeDetailInfoBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSurveyDetailInfo extends OnlineNoticeDetailInfoBase {

    public boolean anonymous; //是否匿名
    public boolean show;
    public int num;

    public ArrayList<ResearchOptionBean> options = new ArrayList<ResearchOptionBean>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }
        anonymous = (object.optInt("isAnonymous") == 1);
        show = (object.optInt("show") == 1);
        num = object.optInt("num");
        // If "detail" is not text holding a JSON array, the exception is printed before any option
        // is added, leaving options empty for a new object.
        try {
            String string = object.optString("detail");
            JSONArray jsonArray = new JSONArray(string);

            // Starts at 0 and ends as the largest option count. For example, counts 3, 7, 7 give
            // 7, so the second and third options are highlighted. If every count is 0, all options
            // are highlighted.
            int arithmax = 0; //筛选出数目最多的选项
            for (int i = 0; i < jsonArray.length(); i++) {
                // The anonymous flag is passed to each option's constructor.
                ResearchOptionBean optionBean = new ResearchOptionBean(jsonArray.optJSONObject(i), anonymous);
                if (optionBean.num > arithmax) {
                    arithmax = optionBean.num;
                }
                options.add(optionBean);
            }

            for (int i = 0; i < options.size(); i++) {
                ResearchOptionBean optionBean = options.get(i);
                optionBean.highlighted = optionBean.num == arithmax;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
