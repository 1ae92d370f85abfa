package com.cyvorio.rc.teacher.modules.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the group list from the response's data.list. parse appends to groupInfos without clearing
 * it, so parsing twice keeps the earlier entries.
 */
public class OcrGroupInfos extends BaseObject {
    public ArrayList<String> groupInfoList = new ArrayList<>();

    public List<OcrGroupInfo> groupInfos = new ArrayList<>();
    private String defaultJson = "{\"data\": {\"list\": [{\"groupId\": 1,\"groupName\": \"一年级三班\",\"lastPage\": 1},{\"groupId\": 2,\"groupName\": \"二年级二班\",\"lastPage\": 2}]}}";

    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);
        int optInt;
        if (jSONObject != null) {
            try {
                // getJSONObject throws if "data" is missing. The catch below then leaves
                // groupInfos as it was.
                JSONObject optJSONObject = jSONObject.getJSONObject("data");
                if (optJSONObject != null) {
                    JSONArray optJSONArray = optJSONObject.optJSONArray("list");
                    if (optJSONArray != null && optJSONArray.length() > 0) {
                        for (int i = 0; i < optJSONArray.length(); i++) {
                            // getJSONObject throws on a non-object entry. That ends the loop, but
                            // entries added before it are kept.
                            JSONObject jSONObject2 = optJSONArray.getJSONObject(i);
                            if (jSONObject2 != null) {
                                optInt = jSONObject2.optInt("groupId");
                                String optString = jSONObject2.optString("groupName");
                                int optInt2 = jSONObject2.optInt("lastPage");
                                // A key that is absent becomes 0 through optInt, so missing
                                // lastPage or maxPage reads as page 0.
                                int optInt3 = jSONObject2.optInt("maxPage");
                                OcrGroupInfo instance = new OcrGroupInfo(optInt, optString, optInt2, optInt3);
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

    /**
     * A single group that can travel in an Intent or Bundle through Parcelable.
     */
    public static class OcrGroupInfo extends BaseObject implements Parcelable {
        public String name;

        public static final Parcelable.Creator<OcrGroupInfo> CREATOR = new Parcelable.Creator<OcrGroupInfo>() {

            @Override
            public OcrGroupInfo[] newArray(int size) {
                return new OcrGroupInfo[size];
            }

            @Override
            public OcrGroupInfo createFromParcel(Parcel parcel) {
                // The reads must follow the same order as writeToParcel: groupId, groupName,
                // lastPage, maxPage. Reordering either side shifts the values into the wrong
                // fields.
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

        /**
         * The arguments are, in order, groupId, groupName, lastPage and maxPage.
         */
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
            parcel.writeInt(this.groupId);
            parcel.writeString(this.groupName);
            parcel.writeInt(this.lastPage);
            parcel.writeInt(this.maxPage);
        }

        @Override
        public void parse(JSONObject jSONObject) {
            super.parse(jSONObject);
            if (jSONObject != null) {
                try {
                    JSONObject optJSONObject = jSONObject.getJSONObject("data");
                    if (optJSONObject != null) {
                        this.groupId = optJSONObject.optInt("groupId");
                        this.groupName = optJSONObject.optString("groupName");
                        this.lastPage = optJSONObject.optInt("lastPage");
                        this.maxPage = optJSONObject.optInt("maxPage");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
