/*
 * Parses an option's detail into option text, title, images and index from the data object, and
 * one User for each userList element.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineOptionDetail extends BaseObject implements Serializable {
    public int index;
    public String content;
    public String imageUrl;


    /**
     * option, title and img are read alongside index, content and imageUrl; both sets come from
     * the same data object.
     */
    public String option;
    public String title;
    public String img;
    /**
     * Appended to by parse and never cleared there.
     */
    public ArrayList<User> users = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        option = data.optString("option");
        title = data.optString("title");
        img = data.optString("img");
        index = data.optInt("index");
        content = data.optString("content");
        imageUrl = data.optString("imageUrl");
        JSONArray jsonArray = data.optJSONArray("userList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                User user = new User(jsonArray.optJSONObject(i));
                users.add(user);
            }
        }
    }


    public static final class User implements MultiItemEntity, Serializable {
        public String headPhoto;
        public String name;

        /**
         * A User carries two name-and-photo pairs, and the constructor fills both from their own
         * keys, so either pair may be empty depending on the response.
         */
        public String username;
        public String headUrl;

        public User(){}

        public User(JSONObject jsonObject) {
            username = jsonObject.optString("username");
            headUrl = jsonObject.optString("headUrl");
            headPhoto = jsonObject.optString("headPhoto");
            name = jsonObject.optString("name");
        }

        /**
         * Every User reports item type 0, so a multi-type adapter treats all of them as one kind.
         */
        @Override
        public int getItemType() {
            return 0;
        }
    }
}
