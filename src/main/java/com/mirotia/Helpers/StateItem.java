/*
 * Carries four strings (appid, abbr, selected and text) as a Parcelable value object, so Android
 * can write it into a Parcel and rebuild it later. The no-argument constructor starts every field
 * as an empty string. The Parcel constructor and writeToParcel must agree on one field order. The
 * accessors get and set single fields without validation.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class StateItem implements Parcelable {

    private String GetStateDefaultsXMLDoc_appid;
    private String GetStateDefaultsXMLDoc_abbr;
    private String GetStateDefaultsXMLDoc_op_selected;
    private String GetStateDefaultsXMLDoc_op_text;

    /**
     * Because fields start as empty strings rather than null, each getter on a fresh instance
     * returns "" until its setter runs. A setter may still store null, which writeString and
     * readString carry through unchanged.
     */
    public StateItem() {
        GetStateDefaultsXMLDoc_appid = "";
        GetStateDefaultsXMLDoc_abbr = "";
        GetStateDefaultsXMLDoc_op_selected = "";
        GetStateDefaultsXMLDoc_op_text = "";
    }

    /**
     * Order matters: appid, abbr, selected, then text, as in writeToParcel. A Parcel stores
     * strings by position, so a mismatch shifts values between fields with no error.
     */
    public StateItem(Parcel in) {
        GetStateDefaultsXMLDoc_appid = in.readString();
        GetStateDefaultsXMLDoc_abbr = in.readString();
        GetStateDefaultsXMLDoc_op_selected = in.readString();
        GetStateDefaultsXMLDoc_op_text = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the returned flags value is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(GetStateDefaultsXMLDoc_appid);
        dest.writeString(GetStateDefaultsXMLDoc_abbr);
        dest.writeString(GetStateDefaultsXMLDoc_op_selected);
        dest.writeString(GetStateDefaultsXMLDoc_op_text);
    }

    /**
     * The Parcelable contract requires this field under exactly this name. createFromParcel
     * delegates to the Parcel constructor, and newArray allocates a typed array of the given size
     * whose slots start as null.
     */
    public static final Parcelable.Creator<StateItem> CREATOR = new Parcelable.Creator<StateItem>() {
        @Override
        public StateItem createFromParcel(Parcel in) {
            return new StateItem(in);
        }

        @Override
        public StateItem[] newArray(int size) {
            return new StateItem[size];
        }
    };

    public String getGetStateDefaultsXMLDoc_appid() {
        return GetStateDefaultsXMLDoc_appid;
    }

    public void setGetStateDefaultsXMLDoc_appid(String getStateDefaultsXMLDoc_appid) {
        GetStateDefaultsXMLDoc_appid = getStateDefaultsXMLDoc_appid;
    }

    public String getGetStateDefaultsXMLDoc_abbr() {
        return GetStateDefaultsXMLDoc_abbr;
    }

    public void setGetStateDefaultsXMLDoc_abbr(String getStateDefaultsXMLDoc_abbr) {
        GetStateDefaultsXMLDoc_abbr = getStateDefaultsXMLDoc_abbr;
    }

    public String getGetStateDefaultsXMLDoc_op_selected() {
        return GetStateDefaultsXMLDoc_op_selected;
    }

    public void setGetStateDefaultsXMLDoc_op_selected(String getStateDefaultsXMLDoc_op_selected) {
        GetStateDefaultsXMLDoc_op_selected = getStateDefaultsXMLDoc_op_selected;
    }

    public String getGetStateDefaultsXMLDoc_op_text() {
        return GetStateDefaultsXMLDoc_op_text;
    }

    public void setGetStateDefaultsXMLDoc_op_text(String getStateDefaultsXMLDoc_op_text) {
        GetStateDefaultsXMLDoc_op_text = getStateDefaultsXMLDoc_op_text;
    }

}
