/*
 * Bundles eleven strings into one Parcelable object: a connection ID plus GPSCalc heading,
 * roadway, roadway name, mile post, mile post name, direction, direction bound, distance, average
 * speed and location details. All values are held as text, including fields whose names suggest
 * quantities, so no parsing happens here. The no-argument constructor sets every field to an empty
 * string. writeToParcel and the Parcel constructor share one fixed field order, and the accessors
 * read and replace single fields.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class WhereAmIUpdate implements Parcelable {

    /**
     * Eleven String fields, declared in the order used for parceling. A new field must be added to
     * both constructors and to writeToParcel at the same position, or later fields will read the
     * wrong values.
     */
    String ConnectionID, GPSCalcHeading, GPSCalcRoadway, GPSCalcRoadwayName, GPSCalcMilePost,
            GPSCalcMilePostName, GPSCalcDirection, GPSCalcDirectionBound, GPSCalcDistance,
            GPSCalcAvgSpeedMPH, GPSCalcLocationDetails;


    /**
     * Empty strings here mean callers get "" instead of null from any getter until its setter
     * runs.
     */
    public WhereAmIUpdate() {
        ConnectionID = "";
        GPSCalcHeading = "";
        GPSCalcRoadway = "";
        GPSCalcRoadwayName = "";
        GPSCalcMilePost = "";
        GPSCalcMilePostName = "";
        GPSCalcDirection = "";
        GPSCalcDirectionBound = "";
        GPSCalcDistance = "";
        GPSCalcAvgSpeedMPH = "";
        GPSCalcLocationDetails = "";
    }

    /**
     * Reads eleven strings by position, ConnectionID first and GPSCalcLocationDetails last,
     * matching writeToParcel. Inserting or reordering one read without the matching write would
     * shift every field after it.
     */
    public WhereAmIUpdate(Parcel in) {
        ConnectionID = in.readString();
        GPSCalcHeading = in.readString();
        GPSCalcRoadway = in.readString();
        GPSCalcRoadwayName = in.readString();
        GPSCalcMilePost = in.readString();
        GPSCalcMilePostName = in.readString();
        GPSCalcDirection = in.readString();
        GPSCalcDirectionBound = in.readString();
        GPSCalcDistance = in.readString();
        GPSCalcAvgSpeedMPH = in.readString();
        GPSCalcLocationDetails = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence defines the parcel layout, and the Parcel constructor expects exactly this
        // layout.
        dest.writeString(ConnectionID);
        dest.writeString(GPSCalcHeading);
        dest.writeString(GPSCalcRoadway);
        dest.writeString(GPSCalcRoadwayName);
        dest.writeString(GPSCalcMilePost);
        dest.writeString(GPSCalcMilePostName);
        dest.writeString(GPSCalcDirection);
        dest.writeString(GPSCalcDirectionBound);
        dest.writeString(GPSCalcDistance);
        dest.writeString(GPSCalcAvgSpeedMPH);
        dest.writeString(GPSCalcLocationDetails);
    }

    /**
     * Android unmarshals this class through this public static CREATOR field. createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<WhereAmIUpdate> CREATOR = new Parcelable.Creator<WhereAmIUpdate>() {
        @Override
        public WhereAmIUpdate createFromParcel(Parcel in) {
            return new WhereAmIUpdate(in);
        }

        @Override
        public WhereAmIUpdate[] newArray(int size) {
            return new WhereAmIUpdate[size];
        }
    };

    public String getConnectionID() {
        return ConnectionID;
    }

    /**
     * Setters store the given string as is, including null or an empty string, with no trimming or
     * checks. A null passes through writeToParcel and comes back as null.
     */
    public void setConnectionID(String connectionID) {
        ConnectionID = connectionID;
    }

    public String getGPSCalcHeading() {
        return GPSCalcHeading;
    }

    public void setGPSCalcHeading(String gPSCalcHeading) {
        GPSCalcHeading = gPSCalcHeading;
    }

    public String getGPSCalcAvgSpeedMPH() {
        return GPSCalcAvgSpeedMPH;
    }

    public void setGPSCalcAvgSpeedMPH(String gPSCalcAvgSpeedMPH) {
        GPSCalcAvgSpeedMPH = gPSCalcAvgSpeedMPH;
    }

    public String getGPSCalcRoadway() {
        return GPSCalcRoadway;
    }

    public void setGPSCalcRoadway(String GPSCalcRoadway) {
        this.GPSCalcRoadway = GPSCalcRoadway;
    }

    public String getGPSCalcRoadwayName() {
        return GPSCalcRoadwayName;
    }

    public void setGPSCalcRoadwayName(String GPSCalcRoadwayName) {
        this.GPSCalcRoadwayName = GPSCalcRoadwayName;
    }

    public String getGPSCalcMilePost() {
        return GPSCalcMilePost;
    }

    public void setGPSCalcMilePost(String GPSCalcMilePost) {
        this.GPSCalcMilePost = GPSCalcMilePost;
    }

    public String getGPSCalcMilePostName() {
        return GPSCalcMilePostName;
    }

    public void setGPSCalcMilePostName(String GPSCalcMilePostName) {
        this.GPSCalcMilePostName = GPSCalcMilePostName;
    }

    public String getGPSCalcDirection() {
        return GPSCalcDirection;
    }

    public void setGPSCalcDirection(String GPSCalcDirection) {
        this.GPSCalcDirection = GPSCalcDirection;
    }

    public String getGPSCalcDirectionBound() {
        return GPSCalcDirectionBound;
    }

    public void setGPSCalcDirectionBound(String GPSCalcDirectionBound) {
        this.GPSCalcDirectionBound = GPSCalcDirectionBound;
    }

    public String getGPSCalcDistance() {
        return GPSCalcDistance;
    }

    public void setGPSCalcDistance(String GPSCalcDistance) {
        this.GPSCalcDistance = GPSCalcDistance;
    }

    public String getGPSCalcLocationDetails() {
        return GPSCalcLocationDetails;
    }

    public void setGPSCalcLocationDetails(String gPSCalcLocationDetails) {
        GPSCalcLocationDetails = gPSCalcLocationDetails;
    }
}
