/*
 * Parses a paged favorites response into a more-pages flag and a list of favorite section entries.
 * parse lets the base class read the whole object first, then reads the nested "data" object and
 * turns each element of its "list" array into one FavoriteInfo. When "data" is absent no field
 * here changes, so favoriteList stays null on a fresh instance.
 */
package com.cyvorio.bukelistening.mine.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BukeListenFavoritInfos extends BaseObject {

    /**
     * True only when the server sends "hasMore" as the integer 1; a missing key or any other
     * number gives false.
     */
    public boolean hasMore;
    public List<FavoriteInfo> favoriteList;

    public class FavoriteInfo {
        public String collectionId;
        public String sectionId;
        public long totalTime;
        public String coverUrl;
        public String sectionName;
        public String sectionNumber;
        public String courseName;

        /**
         * Expects a non-null element; opt accessors turn missing keys into an empty string or 0
         * instead of throwing.
         */
        public FavoriteInfo(JSONObject jsonObject) {
            this.collectionId = jsonObject.optString("collectionId");
            this.sectionId = jsonObject.optString("sectionId");
            this.totalTime = jsonObject.optLong("totalTime");
            this.coverUrl = jsonObject.optString("coverUrl");
            this.sectionName = jsonObject.optString("sectionName");
            this.sectionNumber = jsonObject.optString("sectionNumber");
            this.courseName = jsonObject.optString("courseName");
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            int more = dataObject.optInt("hasMore");
            this.hasMore = (more == 1);

            JSONArray jsonArray = dataObject.optJSONArray("list");
            // Recreated on every parse that finds "data", so entries from an earlier parse are
            // dropped and a missing "list" array yields an empty list rather than null.
            this.favoriteList = new ArrayList<BukeListenFavoritInfos.FavoriteInfo>();
            if (jsonArray != null) {
                FavoriteInfo favoriteInfo;
                for (int i = 0; i < jsonArray.length(); i++) {
                    favoriteInfo = new FavoriteInfo(jsonArray.optJSONObject(i));
                    this.favoriteList.add(favoriteInfo);
                }
            }
        }
    }
}
