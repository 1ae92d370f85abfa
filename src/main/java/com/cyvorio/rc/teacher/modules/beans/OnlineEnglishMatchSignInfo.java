/*
 * Parses a match sign-up response: the ids of joined classes, the class list with its names, a map
 * of share links, and match details from "matchInfo". Nothing is read unless the response has
 * "data".
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEnglishMatchSignInfo extends BaseObject implements Serializable {
    public ArrayList<String> classNames = new ArrayList<>();
    public int questionCount;
    public String teacherName;
    public ArrayList<ClassItem> classList = new ArrayList<>();
    public long signTime;
    public ArrayList<String> classIds = new ArrayList<>();

    public ArrayList<String> joinedClasses = new ArrayList<>();
    public ArrayList<ClassItem> classes = new ArrayList<>();//班级
    public HashMap<String,String> shareUrls;
    public String shareUrl;//分享连接
    public String userName;
    public int topicNum;
    public String matchName;
    public long startTime;
    public long addTime;
    public long endTime;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")){
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray jsonArray = data.optJSONArray("joinClassList");
            if (jsonArray!=null){
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns numeric ids into their string form.
                    classIds.add(jsonArray.optString(i));
                }
            }
            JSONArray classArray = data.optJSONArray("classList");

            if(classArray != null&&classArray.length() > 0){
                for (int i = 0; i < classArray.length(); i++) {
                    JSONObject jb = classArray.optJSONObject(i);
                    if(jb!=null){
                        ClassItem item = new ClassItem(jb);
                        item.transferState = "1";
                        item.transferMode = 1;
                        // Each class is inserted at the front, so classList and classNames end up
                        // in reverse JSON order. For example, classes A, B, C give C, B, A. Both
                        // lists use the same insert, so index k still matches in each.
                        classList.add(0,item);
                        classNames.add(0,item.className);
                    }
                }
            }
            JSONObject shareUrlJbo = data.optJSONObject("shareUrlList");
            if(null != shareUrlJbo){
                // shareUrls stays null when "shareUrlList" is absent, so readers must check it. A
                // present but empty object gives an empty map.
                shareUrls = new HashMap<>();
                Iterator iterator = shareUrlJbo.keys();
                while (iterator.hasNext()){
                    String k = (String) iterator.next();
                    // Each value is stored as text, and optString converts any non-string value.
                    String value = shareUrlJbo.optString(k);
                    shareUrls.put(k,value);
                }
            }

            userName = data.optString("userName");
            JSONObject matchJob = data.optJSONObject("matchInfo");
            matchName = matchJob.optString("matchName");
            startTime = matchJob.optLong("startTime");
            addTime = matchJob.optLong("addTime");
            endTime = matchJob.optLong("endTime");
            // shareUrl is a single link read from matchInfo, separate from the shareUrls map.
            shareUrl = matchJob.optString("shareUrl");
            topicNum = matchJob.optInt("topicNum");
            questionCount = matchJob.optInt("questionCount");
            teacherName = matchJob.optString("teacherName");
            signTime = matchJob.optLong("signTime");
        }
    }

}
