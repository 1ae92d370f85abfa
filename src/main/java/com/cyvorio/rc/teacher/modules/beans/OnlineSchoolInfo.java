/*
 * Parses the school list. When isAvailable() is true and data is present, each element becomes a
 * SchoolItem, in order. SchoolItem can travel through a Parcel, with its fields written and read
 * in one fixed order, and two items are equal when both id and name match. schoolList is never
 * filled by parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取学校列表的数据结构
 */
public class OnlineSchoolInfo extends BaseObject implements Serializable {
    public ArrayList<String> schoolList = new ArrayList<>();

    
    /**
     * schools stays null unless the response is available and has a data key. It is rebuilt on
     * each such parse.
     */
    public List<SchoolItem> schools;
    
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        
        if (!isAvailable()) {
            return;
        }
        
        if (json.has("data")) {
            schools = new ArrayList<SchoolItem>();
            JSONArray pathJson = json.optJSONArray("data");
            for (int i = 0; i < pathJson.length(); i++) {
                SchoolItem paper = new SchoolItem();
                // fillFromJson returns early for a null element, so such an element still adds an
                // item whose fields are all null.
                paper.fillFromJson(pathJson.optJSONObject(i));
                schools.add(paper);
            }
        }
    }
    
    public static class SchoolItem implements Parcelable {

        public String schoolId;

        public String schoolName;

        public String pinYin;

        public String firstPinYin;
        
        public String firstLetter;
        
        /**
         * sortOrder is not read from JSON but is carried through the Parcel.
         */
        public int sortOrder = 0;
        
        public SchoolItem() {
            
        }
        
        /**
         * Reads the fields in the exact order writeToParcel writes them: schoolId, schoolName,
         * pinYin, firstPinYin, firstLetter, sortOrder. Adding a field means changing both methods
         * the same way.
         */
        protected SchoolItem(Parcel in) {

            schoolId = in.readString();
            schoolName = in.readString();
            pinYin = in.readString();
            firstPinYin = in.readString();
            firstLetter = in.readString();
            sortOrder = in.readInt();
        }
        
        public void fillFromJson(JSONObject json) {
            if (json == null)
                return;
            schoolId = json.optString("schoolId");
            schoolName = json.optString("schoolName");
            pinYin = json.optString("pinYin");
            firstPinYin = json.optString("firstPinYin");
            firstLetter = json.optString("firstLetter");
            // matches needs the whole string to be one ASCII letter. "b" and "B" are kept with
            // their case, while an empty string, "ab" or a Chinese character becomes "#".
            if (!firstLetter.matches("[a-zA-Z]")) {
                this.firstLetter = "#";
            }
        }
        
        public static final Creator<SchoolItem> CREATOR = new Creator<SchoolItem>() {
            @Override
            public SchoolItem createFromParcel(Parcel in) {
                return new SchoolItem(in);
            }

            @Override
            public SchoolItem[] newArray(int size) {
                return new SchoolItem[size];
            }
        };

        @Override
        public int describeContents() {
            // The parcel holds no file descriptors, so 0 is returned.
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            
            if (this == o) {
                return true;
            }
            
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            
            SchoolItem other = (SchoolItem)o;
            // An item whose id or name is null equals no other instance, not even one with the
            // same null fields.
            return schoolId != null && schoolId.equals(other.schoolId) && schoolName != null && schoolName.equals(other.schoolName);
        }

        @Override
        public int hashCode() {
            // A constant hash keeps hashCode consistent with equals for any field values.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            
            // Must stay in the same order as the fields read by the Parcel constructor.
            parcel.writeString(schoolId);
            parcel.writeString(schoolName);
            parcel.writeString(pinYin);
            parcel.writeString(firstPinYin);
            parcel.writeString(firstLetter);
            parcel.writeInt(sortOrder);
            
        }

    }

}
