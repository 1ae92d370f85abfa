/*
 * Reads one page of users who liked something: a hasMore flag and a list of PraiseUserItem entries
 * taken from the "data" object. parse calls super.parse, then reads "data" only when the response
 * is non-null. praiseList is replaced by a new list whenever "list" is an array and otherwise
 * keeps its earlier value, which starts null.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  用户点赞数据
 */
public class OnlinePraiseUserInfo extends BaseObject {
    public ArrayList<String> items = new ArrayList<>();

    public List<PraiseUserItem> praiseList;

    public boolean hasMore;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject != null){
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if(dataJson != null){
                // hasMore is false when the key is missing or not a boolean.
                hasMore = dataJson.optBoolean("hasMore");
                JSONArray jsonArray = dataJson.optJSONArray("list");
                if(jsonArray != null){
                    praiseList = new ArrayList<PraiseUserItem>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        // Every position yields an item; a non-object entry gives an item with
                        // null strings, false and 0.
                        PraiseUserItem item = new PraiseUserItem(jsonArray.optJSONObject(i));
                        praiseList.add(item);
                    }
                }

            }
        }
    }


    /**
     * 点赞列表中的一条
     */
    public static class PraiseUserItem{
        public String userId;

        //点赞Id
        public String prizeId;
        //用户名称
        public String userName;
        //头像
        public String headPhoto;
        //是否作者
        public boolean isAuthor;
        //用户类型
        public int userType;
        public PraiseUserItem(){

        }
        public PraiseUserItem(JSONObject jsonObject){
            if(jsonObject != null){
                prizeId = jsonObject.optString("prizeId");
                userName = jsonObject.optString("userName");
                headPhoto = jsonObject.optString("headPhoto");
                isAuthor = jsonObject.optBoolean("isAuthor");
                userType = jsonObject.optInt("userType");
                userId = jsonObject.optString("userId");

            }
        }
    }
}
