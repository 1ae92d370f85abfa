/*
 * Turns a server reply into a list of OCR groups, each with an id, a name, a last page and a max
 * page, and lets a single group travel between Android components as a Parcelable. The outer parse
 * walks data.list and appends one OcrGroupInfo per object entry. The nested class can also fill
 * itself from a reply whose data object describes one group. The parcel write and read use the
 * same field order, so the two must change together.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OcrGroupInfos extends BaseObject {
    public ArrayList<String> groupInfoList = new ArrayList<>();

    /**
     * Filled by parse in reply order. parse only appends, so parsing a second reply into the same
     * object adds its groups after the first.
     */
    public List<OcrGroupInfo> groupInfos = new ArrayList<>();
    private String defaultJson = "{\"data\": {\"list\": [{\"groupId\": 1,\"groupName\": \"一年级三班\",\"lastPage\": 1},{\"groupId\": 2,\"groupName\": \"二年级二班\",\"lastPage\": 2}]}}";

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        int groupId;
        if (json != null) {
            try {
                // getJSONObject throws when data is missing or is not an object, and the catch
                // below then leaves groupInfos unchanged. A failing list.getJSONObject(i) stops
                // the loop but keeps the groups already added.
                JSONObject data = json.getJSONObject("data");
                if (data != null) {
                    JSONArray list = data.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            if (item != null) {
                                // optInt gives 0 for a missing or non-numeric key, so an absent id
                                // or page reads as 0.
                                groupId = item.optInt("groupId");
                                String groupName = item.optString("groupName");
                                int lastPage = item.optInt("lastPage");
                                int maxPage = item.optInt("maxPage");
                                OcrGroupInfo instance = new OcrGroupInfo(groupId, groupName, lastPage, maxPage);
                                this.groupInfos.add(instance);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class OcrGroupInfo extends BaseObject implements Parcelable {
        public String name;

        /**
         * Arguments are evaluated left to right, so the reads run int, string, int, int, matching
         * writeToParcel.
         */
        public static final Parcelable.Creator<OcrGroupInfo> CREATOR = new Parcelable.Creator<OcrGroupInfo>() {

            @Override
            public OcrGroupInfo[] newArray(int size) {
                return new OcrGroupInfo[size];
            }

            @Override
            public OcrGroupInfo createFromParcel(Parcel parcel) {
                return new OcrGroupInfo(parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readInt());
            }
        };
        public int groupId;
        public String groupName;
        public int lastPage;
        public int maxPage;

        @Override
        public int describeContents() {
            return 0;
        }

        public OcrGroupInfo(int groupId, String groupName, int lastPage, int maxPage) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.lastPage = lastPage;
            this.maxPage = maxPage;
        }

        public OcrGroupInfo() {
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // This order is the contract with CREATOR: adding or moving a field means changing
            // both, or later fields are read from the wrong slots.
            parcel.writeInt(this.groupId);
            parcel.writeString(this.groupName);
            parcel.writeInt(this.lastPage);
            parcel.writeInt(this.maxPage);
        }

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            if (json != null) {
                try {
                    // Unlike the outer parse, data here is one group object, not a list. A missing
                    // data object throws and is caught, leaving the fields unchanged.
                    JSONObject data = json.getJSONObject("data");
                    if (data != null) {
                        this.groupId = data.optInt("groupId");
                        this.groupName = data.optString("groupName");
                        this.lastPage = data.optInt("lastPage");
                        this.maxPage = data.optInt("maxPage");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
