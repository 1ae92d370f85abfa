/*
 * Reads holiday homework settings from the "data" object of an answer and passes them between
 * Android components as a Parcelable. parse fills the image, count, time and flag fields, then
 * appends the non-empty strings from "undoHomeworkDates" and "subject". A Parcel carries no field
 * names, so writeToParcel and the Parcel constructor must keep exactly the same order and types.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolidayConfigInfo extends BaseObject implements Parcelable {

    public ArrayList<String> undoHomeworkDates = new ArrayList<>();
    public ArrayList<String> subjects = new ArrayList<>(); //学科
    public String headerImage;
    public String footerImage;
    public int maxHomeworkCount;
    public int minHomeworkCount;
    public int defaultHomeworkCount;
    public long startHolidayTime;
    public long endHolidayTime;
    public String descriptionUrl;
    public String headerDesc;
    public boolean canAssignment;
    public int hasLiveLesson;

    public HolidayConfigInfo() {
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        jsonObject = jsonObject.optJSONObject("data");
        if (jsonObject != null) {
            this.headerImage = jsonObject.optString("headerImg");
            this.footerImage = jsonObject.optString("footerImg");
            this.maxHomeworkCount = jsonObject.optInt("maxHomeworkCount");
            this.minHomeworkCount = jsonObject.optInt("minHomeworkCount");
            this.defaultHomeworkCount = jsonObject.optInt("defaultHomeworkCount");
            this.startHolidayTime = jsonObject.optLong("startHolidayTime");
            this.endHolidayTime = jsonObject.optLong("endHolidayTime");
            this.descriptionUrl = jsonObject.optString("descriptionUrl");
            this.headerDesc = jsonObject.optString("headerDesc");
            // optBoolean also accepts the strings "true" and "false"; a missing key gives false.
            this.canAssignment = jsonObject.optBoolean("canAssignment");
            this.hasLiveLesson = jsonObject.optInt("hasLiveLesson");

            // Empty dates are dropped. Entries are appended to the existing list, so parsing twice
            // into one object lists each date twice.
            if(jsonObject.has("undoHomeworkDates")){
                JSONArray jsonArray = jsonObject.optJSONArray("undoHomeworkDates");
                for(int i=0; i < jsonArray.length(); i++){
                    String day = jsonArray.optString(i);
                    if(!TextUtils.isEmpty(day)) {
                        this.undoHomeworkDates.add(day);
                    }
                }
            }

            // The JSON key is "subject", singular, while the list it fills is subjects.
            if(jsonObject.has("subject")){
                JSONArray array = jsonObject.optJSONArray("subject");
                for(int i = 0; i < array.length(); i++){
                    String subject = array.optString(i);
                    if(!TextUtils.isEmpty(subject)) {
                        subjects.add(subject);
                    }
                }
            }
        }
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerImage);
        dest.writeString(footerImage);
        dest.writeInt(maxHomeworkCount);
        dest.writeInt(minHomeworkCount);
        dest.writeInt(defaultHomeworkCount);
        dest.writeLong(startHolidayTime);
        dest.writeLong(endHolidayTime);
        dest.writeString(descriptionUrl);
        dest.writeString(headerDesc);
        // The boolean is written as an int, 1 for true; the constructor turns it back with == 1.
        dest.writeInt(canAssignment?1:0);
        dest.writeInt(hasLiveLesson);
        // The two string lists go last, and the constructor reads them last in the same order.
        dest.writeStringList(undoHomeworkDates);
        dest.writeStringList(subjects);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, so a new field has to be added
     * at the same position in both. readStringList fills lists that already exist, which is why
     * both lists are created where they are declared.
     */
    protected HolidayConfigInfo(Parcel in) {
        this.headerImage = in.readString();
        this.footerImage = in.readString();
        this.maxHomeworkCount = in.readInt();
        this.minHomeworkCount = in.readInt();
        this.defaultHomeworkCount = in.readInt();
        this.startHolidayTime = in.readLong();
        this.endHolidayTime = in.readLong();
        this.descriptionUrl = in.readString();
        this.headerDesc = in.readString();
        this.canAssignment = in.readInt() == 1;
        this.hasLiveLesson = in.readInt();
        in.readStringList(this.undoHomeworkDates);
        in.readStringList(this.subjects);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<HolidayConfigInfo> CREATOR = new Creator<HolidayConfigInfo>() {
        @Override
        public HolidayConfigInfo createFromParcel(Parcel in) {
            return new HolidayConfigInfo(in);
        }

        @Override
        public HolidayConfigInfo[] newArray(int size) {
            return new HolidayConfigInfo[size];
        }
    };
}
