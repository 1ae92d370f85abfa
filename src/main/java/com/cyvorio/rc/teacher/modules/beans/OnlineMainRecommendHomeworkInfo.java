/*
 * Builds items, a mixed list of BaseRecommendHomeworkInfo entries in a fixed order: banner,
 * diagnosis, recommended homework, an optional refresh entry, then one list of smart-position
 * cards. Homework entries also go into homeworkItems, and homeworkOffset records where they start
 * in items. classes and currentClass have to be set before parse, because the diagnosis entry
 * copies them while parsing. parse does not touch homeworkList, classItems, currentClassItem or
 * itemList.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineMainRecommendHomeworkInfo extends BaseObject {
    public int homeworkStartPosition;
    public ArrayList<String> homeworkList = new ArrayList<>();
    public String classItems;
    public ClassItem currentClassItem;
    public ArrayList<String> itemList = new ArrayList<>();


    public List<BaseRecommendHomeworkInfo> items;
    public List<BaseRecommendHomeworkInfo> homeworkItems;
    public ArrayList<ClassItem> classes;
    public ClassItem currentClass;
    //1表示显示， 0表示不显示
    public int showRefresh;

    public int homeworkOffset = 0;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // items and homeworkItems are created only when "data" exists, so otherwise they stay
        // null.
        if (json.has("data")) {
            items = new ArrayList<BaseRecommendHomeworkInfo>();
            homeworkItems = new ArrayList<BaseRecommendHomeworkInfo>();
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject.has("bannerList")) {
                JSONArray bannerArrays = jsonObject.optJSONArray("bannerList");
                if (bannerArrays != null && bannerArrays.length() > 0) {
                    RecommendBannerItemInfo recommendBannerItemInfo = new RecommendBannerItemInfo(bannerArrays);
                    items.add(recommendBannerItemInfo);
                }
            }
            // The key is matched exactly as it is spelled here.
            if (jsonObject.has("recopmmendDiagnosis")) {
                JSONObject diagnosisObject = jsonObject.optJSONObject("recopmmendDiagnosis");
                if (diagnosisObject != null) {
                    RecommendDiagnosisInfo recommendBannerItemInfo = new RecommendDiagnosisInfo(diagnosisObject);
                    // These are the references held at parse time. Assigning classes or
                    // currentClass afterwards does not reach this entry.
                    recommendBannerItemInfo.classes = classes;
                    recommendBannerItemInfo.classInfo = currentClass;
                    items.add(recommendBannerItemInfo);
                }
            }
            if (jsonObject.has("recommendHomeworkList")) {
                // homeworkOffset becomes the number of entries already added. For example, it is 2
                // when both a banner and a diagnosis exist, so homework entry i sits at items
                // index 2 + i.
                if (items.size() >= 0) {
                    homeworkOffset = items.size();
                }
                JSONArray recommendHomeworkListArrays = jsonObject.optJSONArray("recommendHomeworkList");
                if (recommendHomeworkListArrays != null && recommendHomeworkListArrays.length() > 0) {
                    for (int i = 0; i < recommendHomeworkListArrays.length(); i++) {
                        try {
                            // getJSONObject throws for an element that is not an object. That
                            // element is skipped and the loop continues, which moves later
                            // homework entries one index earlier.
                            RecommendHomeworkItem recommendHomeworkItem = new RecommendHomeworkItem(recommendHomeworkListArrays.getJSONObject(i));
                            items.add(recommendHomeworkItem);
                            homeworkItems.add(recommendHomeworkItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // homeworkStartPosition is read only when this key is present, and the refresh entry
            // is added only when the value is 1.
            if (jsonObject.has("isShowreFreshbtn")) {
                showRefresh = jsonObject.optInt("isShowreFreshbtn");
                homeworkStartPosition = jsonObject.optInt("homeworkStartPosition");
                if (showRefresh == 1) {
                    // 刷新
                    RcHomeworkChangeAndMoreItemInfo recommendBannerItemInfo = new RcHomeworkChangeAndMoreItemInfo();
                    items.add(recommendBannerItemInfo);
                }
            }
            if (jsonObject.has("recommendPositionCards")) {
                JSONArray recommendHomework = jsonObject.optJSONArray("recommendPositionCards");
                if (recommendHomework != null && recommendHomework.length() > 0) {
                    // All cards are wrapped in a single entry. It is added once the array is
                    // non-empty, even if every element fails to parse.
                    RcHomeworkSmartPositionListInfo rcHomeworkSmartPositionListInfo = new RcHomeworkSmartPositionListInfo();
                    for (int i = 0; i < recommendHomework.length(); i++) {
                        try {
                            RcHomeworkSmartPositionItemInfo rcHomeworkSmartPositionItemInfo = new RcHomeworkSmartPositionItemInfo(recommendHomework.getJSONObject(i));
                            rcHomeworkSmartPositionListInfo.items.add(rcHomeworkSmartPositionItemInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    items.add(rcHomeworkSmartPositionListInfo);
                }
            }
        }
    }
}
