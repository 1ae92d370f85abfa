/*
 * Holds a reading level range as two strings, built from JSON, from two values or from a Parcel,
 * and passes through both Parcel and Java serialization. equals and hashCode both use min and max
 * and handle nulls.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class StratifyReadPeriodL implements Parcelable, Serializable {
    public String min;
    public String max;

    /**
     * optString turns a missing min or max into "" rather than null.
     */
    public StratifyReadPeriodL(JSONObject jsonObject) {
        min = jsonObject.optString("min");
        max = jsonObject.optString("max");
    }

    public StratifyReadPeriodL(String min, String max) {
        this.min = min;
        this.max = max;
    }

    /**
     * A min of "500" and a max of "800" give "500-800 L".
     */
    public String getRange() {
        return min + "-" + max + " L";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor, which reads min and then max.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.min);
        dest.writeString(this.max);
    }

    protected StratifyReadPeriodL(Parcel in) {
        this.min = in.readString();
        this.max = in.readString();
    }

    public static final Creator<StratifyReadPeriodL> CREATOR = new Creator<StratifyReadPeriodL>() {
        @Override
        public StratifyReadPeriodL createFromParcel(Parcel source) {
            return new StratifyReadPeriodL(source);
        }

        @Override
        public StratifyReadPeriodL[] newArray(int size) {
            return new StratifyReadPeriodL[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StratifyReadPeriodL that = (StratifyReadPeriodL) o;

        if (min != null ? !min.equals(that.min) : that.min != null) return false;
        return max != null ? max.equals(that.max) : that.max == null;

    }

    @Override
    public int hashCode() {
        int result = min != null ? min.hashCode() : 0;
        result = 31 * result + (max != null ? max.hashCode() : 0);
        return result;
    }
}
