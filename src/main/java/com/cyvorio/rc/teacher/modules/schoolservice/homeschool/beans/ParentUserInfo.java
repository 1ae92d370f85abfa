/*
 * Holds a parent's name and photo, built from JSON or restored from a Parcel, and is also
 * Serializable. writeToParcel and the Parcel constructor must keep the same field order, name then
 * photo, or the two values swap on restore.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 家长用户信息
 */
public class ParentUserInfo implements Parcelable, Serializable {


    public String name;
    public String photo;

    /**
     * A null object leaves both fields null; missing keys give empty strings.
     */
    public ParentUserInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        name = jsonObject.optString("name");
        photo = jsonObject.optString("photo");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.photo);
    }

    protected ParentUserInfo(Parcel in) {
        this.name = in.readString();
        this.photo = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ParentUserInfo> CREATOR = new Creator<ParentUserInfo>() {
        @Override
        public ParentUserInfo createFromParcel(Parcel source) {
            return new ParentUserInfo(source);
        }

        @Override
        public ParentUserInfo[] newArray(int size) {
            return new ParentUserInfo[size];
        }
    };
}
