/*
 * Wraps three strings (value, text and selected) in a Parcelable, so Android can write them into a
 * Parcel and later rebuild an object with the same values. writeToParcel fixes the field order,
 * and the Parcel constructor reads the fields back in that same order. The getters and setters
 * simply expose each field.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeoutDefault implements Parcelable {

    String GetWaitTimeDefaultsXMLDoc_op_value;
    String GetWaitTimeDefaultsXMLDoc_op_text;
    String GetWaitTimeDefaultsXMLDoc_op_selected;

    /**
     * The fields stay null here. A null string survives writeToParcel and comes back as null from
     * the Parcel constructor.
     */
    public TimeoutDefault() {

    }

    /**
     * Must read value, text, then selected, in exactly the order writeToParcel writes them, since
     * a Parcel keeps strings by position, not by name.
     */
    public TimeoutDefault(Parcel in) {
        GetWaitTimeDefaultsXMLDoc_op_value = in.readString();
        GetWaitTimeDefaultsXMLDoc_op_text = in.readString();
        GetWaitTimeDefaultsXMLDoc_op_selected = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns zero because no file descriptors are among the written values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GetWaitTimeDefaultsXMLDoc_op_value);
        dest.writeString(GetWaitTimeDefaultsXMLDoc_op_text);
        dest.writeString(GetWaitTimeDefaultsXMLDoc_op_selected);
    }

    /**
     * Android finds this field by the name CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray returns a null-filled array of the requested size.
     */
    public static final Parcelable.Creator<TimeoutDefault> CREATOR = new Parcelable.Creator<TimeoutDefault>() {
        @Override
        public TimeoutDefault createFromParcel(Parcel in) {
            return new TimeoutDefault(in);
        }

        @Override
        public TimeoutDefault[] newArray(int size) {
            return new TimeoutDefault[size];
        }
    };

    public String getGetWaitTimeDefaultsXMLDoc_op_value() {
        return GetWaitTimeDefaultsXMLDoc_op_value;
    }

    public void setGetWaitTimeDefaultsXMLDoc_op_value(String getWaitTimeDefaultsXMLDoc_op_value) {
        GetWaitTimeDefaultsXMLDoc_op_value = getWaitTimeDefaultsXMLDoc_op_value;
    }

    public String getGetWaitTimeDefaultsXMLDoc_op_text() {
        return GetWaitTimeDefaultsXMLDoc_op_text;
    }

    public void setGetWaitTimeDefaultsXMLDoc_op_text(String getWaitTimeDefaultsXMLDoc_op_text) {
        GetWaitTimeDefaultsXMLDoc_op_text = getWaitTimeDefaultsXMLDoc_op_text;
    }


    public String getGetWaitTimeDefaultsXMLDoc_op_selected() {
        return GetWaitTimeDefaultsXMLDoc_op_selected;
    }

    public void setGetWaitTimeDefaultsXMLDoc_op_selected(String getWaitTimeDefaultsXMLDoc_op_selected) {
        GetWaitTimeDefaultsXMLDoc_op_selected = getWaitTimeDefaultsXMLDoc_op_selected;
    }

}
