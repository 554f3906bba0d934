/*
 * Holds three strings (value, text and selected) as a Parcelable, so Android can flatten an
 * instance into a Parcel and rebuild it elsewhere. The write order in writeToParcel is the order
 * the Parcel constructor reads back. The getters and setters read and replace the fields with no
 * checks.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class RadiusDefault implements Parcelable {

    String GetRadiusDefaultsXMLDoc_op_value;
    String GetRadiusDefaultsXMLDoc_op_text;
    String GetRadiusDefaultsXMLDoc_op_selected;

    /**
     * Leaves all three fields null. Parcel.writeString accepts null and readString returns it as
     * null, so an unset instance still round-trips.
     */
    public RadiusDefault() {

    }

    /**
     * Reads value, text, then selected, matching writeToParcel. Swapping two reads would put each
     * string in the wrong field without raising any error.
     */
    public RadiusDefault(Parcel in) {
        GetRadiusDefaultsXMLDoc_op_value = in.readString();
        GetRadiusDefaultsXMLDoc_op_text = in.readString();
        GetRadiusDefaultsXMLDoc_op_selected = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GetRadiusDefaultsXMLDoc_op_value);
        dest.writeString(GetRadiusDefaultsXMLDoc_op_text);
        dest.writeString(GetRadiusDefaultsXMLDoc_op_selected);
    }

    /**
     * Android looks up this public static field by its exact name to unmarshal instances.
     * createFromParcel hands off to the Parcel constructor.
     */
    public static final Parcelable.Creator<RadiusDefault> CREATOR = new Parcelable.Creator<RadiusDefault>() {
        @Override
        public RadiusDefault createFromParcel(Parcel in) {
            return new RadiusDefault(in);
        }

        @Override
        public RadiusDefault[] newArray(int size) {
            return new RadiusDefault[size];
        }
    };

    public String getGetRadiusDefaultsXMLDoc_op_value() {
        return GetRadiusDefaultsXMLDoc_op_value;
    }

    public void setGetRadiusDefaultsXMLDoc_op_value(String getRadiusDefaultsXMLDoc_op_value) {
        GetRadiusDefaultsXMLDoc_op_value = getRadiusDefaultsXMLDoc_op_value;
    }

    public String getGetRadiusDefaultsXMLDoc_op_text() {
        return GetRadiusDefaultsXMLDoc_op_text;
    }

    public void setGetRadiusDefaultsXMLDoc_op_text(String getRadiusDefaultsXMLDoc_op_text) {
        GetRadiusDefaultsXMLDoc_op_text = getRadiusDefaultsXMLDoc_op_text;
    }


    public String getGetRadiusDefaultsXMLDoc_op_selected() {
        return GetRadiusDefaultsXMLDoc_op_selected;
    }

    public void setGetRadiusDefaultsXMLDoc_op_selected(String getRadiusDefaultsXMLDoc_op_selected) {
        GetRadiusDefaultsXMLDoc_op_selected = getRadiusDefaultsXMLDoc_op_selected;
    }

}
