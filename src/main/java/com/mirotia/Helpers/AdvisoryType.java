/*
 * Carries one option's four text values (text, value, selected, type) and can move between
 * components in two ways. As an Android Parcelable it uses the explicit field order shared by
 * writeToParcel and the Parcel constructor. As Java Serializable it uses default serialization of
 * the same fields. The selected state is kept as a String, so no boolean parsing happens here.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/***
 * Advisory option object holding the option's text, value, selected flag and type.
 */
public class AdvisoryType implements Parcelable, Serializable{
    /**
     * A fixed id keeps Java deserialization matching streams written before compatible edits;
     * without it, an id computed from the class shape would change and older streams would be
     * rejected.
     */
    private static final long serialVersionUID = 3889109683743743347L;
    String GetStateOptionsXMLDoc_op_text;
    String GetStateOptionsXMLDoc_op_value;
    String GetStateOptionsXMLDoc_op_selected;
    String GetStateOptionsXMLDoc_op_type;


    /**
     * Leaves all four fields null until the setters run.
     */
    public AdvisoryType ()
    {

    }

    public AdvisoryType (Parcel in)
    {
        // Reads in the same order writeToParcel writes, which is text, value, selected, type;
        // changing one order without the other shifts values into the wrong fields.
        GetStateOptionsXMLDoc_op_text = in.readString();
        GetStateOptionsXMLDoc_op_value = in.readString();
        GetStateOptionsXMLDoc_op_selected = in.readString();
        GetStateOptionsXMLDoc_op_type = in.readString();
    }


    public String getGetStateOptionsXMLDoc_op_text() {
        return GetStateOptionsXMLDoc_op_text;
    }

    public void setGetStateOptionsXMLDoc_op_text(String getStateOptionsXMLDoc_op_text) {
        GetStateOptionsXMLDoc_op_text = getStateOptionsXMLDoc_op_text;
    }

    public String getGetStateOptionsXMLDoc_op_value() {
        return GetStateOptionsXMLDoc_op_value;
    }

    public void setGetStateOptionsXMLDoc_op_value(String getStateOptionsXMLDoc_op_value) {
        GetStateOptionsXMLDoc_op_value = getStateOptionsXMLDoc_op_value;
    }

    public String getGetStateOptionsXMLDoc_op_selected() {
        return GetStateOptionsXMLDoc_op_selected;
    }

    public void setGetStateOptionsXMLDoc_op_selected(String getStateOptionsXMLDoc_op_selected) {
        GetStateOptionsXMLDoc_op_selected = getStateOptionsXMLDoc_op_selected;
    }

    public String getGetStateOptionsXMLDoc_op_type() {
        return GetStateOptionsXMLDoc_op_type;
    }

    public void setGetStateOptionsXMLDoc_op_type(String getStateOptionsXMLDoc_op_type) {
        GetStateOptionsXMLDoc_op_type = getStateOptionsXMLDoc_op_type;
    }


    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, routing each
     * one to the Parcel constructor.
     */
    public static final Parcelable.Creator<AdvisoryType> CREATOR = new Parcelable.Creator<AdvisoryType>() {
        public AdvisoryType createFromParcel(Parcel in) {
            return new AdvisoryType(in);
        }

        @Override
        public AdvisoryType[] newArray(int i) {
            return new AdvisoryType[i];
        }
    };


    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null fields are allowed here, since writeString records a null that readString later
        // returns as null.
        parcel.writeString(GetStateOptionsXMLDoc_op_text);
        parcel.writeString(GetStateOptionsXMLDoc_op_value);
        parcel.writeString(GetStateOptionsXMLDoc_op_selected);
        parcel.writeString(GetStateOptionsXMLDoc_op_type);
    }


    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException{
        //always perform the default de-serialization first
        aInputStream.defaultReadObject();
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException{
        //perform the default serialization for all non-transient, non-static fields
        aOutputStream.defaultWriteObject();
    }
}
