/*
 * Holds one named entry with a value and a type code, all as Strings, and makes it passable
 * between Android components as a Parcelable. The three fields are public, so the accessors add
 * nothing beyond direct access.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class EmerNumObj implements Parcelable {

    /**
     * The type codes are short numeric strings; an entry created with type "2" carries the same
     * text as EMER_NUM_TYPE_INFO.
     */
    public static String EMER_NUM_TYPE_EMERGENCY = "1";
    public static String EMER_NUM_TYPE_INFO = "2";
    public static String EMER_NUM_TYPE_EZPASS = "3";
    public static String EMER_NUM_TYPE_OTHER = "4";

    public String GetEmergencyListXMLDoc_op_value;
    public String GetEmergencyListXMLDoc_op_text;
    public String GetEmergencyListXMLDoc_op_type;

    /**
     * Leaves all three fields null.
     */
    public EmerNumObj (){

    }

    /**
     * Parameter order differs from field order: name goes to op_text and numbers to op_value, so
     * EmerNumObj("A", "B", t) yields op_text "A" and op_value "B".
     */
    public EmerNumObj (String name, String numbers, String type)
    {
        GetEmergencyListXMLDoc_op_value = numbers;
        GetEmergencyListXMLDoc_op_text = name;
        GetEmergencyListXMLDoc_op_type = type;
    }

    /**
     * Reads value, text, type in the exact order writeToParcel writes them; reordering either side
     * swaps the stored strings.
     */
    public EmerNumObj(Parcel in) {
            GetEmergencyListXMLDoc_op_value = in.readString();
            GetEmergencyListXMLDoc_op_text = in.readString();
            GetEmergencyListXMLDoc_op_type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GetEmergencyListXMLDoc_op_value);
        dest.writeString(GetEmergencyListXMLDoc_op_text);
        dest.writeString(GetEmergencyListXMLDoc_op_type);
    }

    /**
     * Android finds this static field by name and rebuilds each entry through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<EmerNumObj> CREATOR = new Parcelable.Creator<EmerNumObj>() {
        public EmerNumObj createFromParcel(Parcel in) {
            return new EmerNumObj(in);
        }

        public EmerNumObj[] newArray(int size) {
            return new EmerNumObj[size];
        }
    };

    public String getGetEmergencyListXMLDoc_op_value() {
        return GetEmergencyListXMLDoc_op_value;
    }

    public void setGetEmergencyListXMLDoc_op_value(String getEmergencyListXMLDoc_op_value) {
        GetEmergencyListXMLDoc_op_value = getEmergencyListXMLDoc_op_value;
    }

    public String getGetEmergencyListXMLDoc_op_text() {
        return GetEmergencyListXMLDoc_op_text;
    }

    public void setGetEmergencyListXMLDoc_op_text(String getEmergencyListXMLDoc_op_text) {
        GetEmergencyListXMLDoc_op_text = getEmergencyListXMLDoc_op_text;
    }

    public String getGetEmergencyListXMLDoc_op_type() {
        return GetEmergencyListXMLDoc_op_type;
    }

    public void setGetEmergencyListXMLDoc_op_type(String getEmergencyListXMLDoc_op_type) {
        GetEmergencyListXMLDoc_op_type = getEmergencyListXMLDoc_op_type;
    }
}
