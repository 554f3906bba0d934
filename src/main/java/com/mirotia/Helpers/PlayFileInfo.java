/*
 * Holds the string values that describe a file to play: connection and event ids, the URL and file
 * location, a file type, an ad image with its size and click URL, debug and version text, and
 * several GPS-derived location values. It lets Android pass these values between components as a
 * Parcelable. writeToParcel writes every field as a string in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The rest of the class
 * is plain getters and setters that neither check nor convert anything.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayFileInfo implements Parcelable {
	
	/**
	 * Every field starts as an empty string, so an instance built with the no-argument constructor
	 * returns "" from each getter until a setter stores something else, null included.
	 */
	String ConnectionID 		= "";
	String EvtID 				= "";
	String UrlPath 				= "";
	String FileName 			= "";
	String FilePath 			= ""; 
	/**
	 * FileType alone is public, so other code can read or assign it directly as well as through
	 * getFileType and setFileType.
	 */
	public String FileType		= "";
	String AdImgUrl 			= "";
	/**
	 * The ad image width and height are kept as text; nothing in this class parses them as
	 * numbers.
	 */
	String AdImgWidth 			= "";
	String AdImgHeight 			= ""; 
	String AdImgClickUrl 		= "";
	String Debug 				= "";
	String appVerNum 			= "";
	String GPSCalcRoadway 		= "";
	String GPSCalcRoadwayName 	= "";
	String GPSCalcMilePost 		= "";
	String GPSCalcMilePostName 	= "";
	String GPSCalcDirection 	= "";
	String GPSCalcDistance 		= "";
	String GPSCalcHeading 		= "";
	String GPSCalcSpeedMPH 		= "";
	String gpsPassed 			= "";
	String GPSCalcLocationDetails 	= "";
	
    /**
     * Android finds this static CREATOR field by name when it rebuilds instances from a Parcel;
     * createFromParcel just hands the parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<PlayFileInfo> CREATOR = new Parcelable.Creator<PlayFileInfo>()
    {
         @Override
        public PlayFileInfo createFromParcel(Parcel in)
         {
            return new PlayFileInfo(in);     
        }
        
         @Override
        public PlayFileInfo[] newArray(int size)
         {
            // Returns an array of the requested size holding only nulls; the caller fills it.
            return new PlayFileInfo[size];
        }
    };

    /**
     * Leaves all 22 fields at their empty-string defaults.
     */
    public PlayFileInfo( ) {
        super();
    }

    /**
     * Consumes exactly 22 strings, one per field. Adding, removing or moving a line here without
     * the same change in writeToParcel shifts every later value into the wrong field.
     */
    public PlayFileInfo( Parcel in )
    {
    	// Read order must match writeToParcel
    	this.ConnectionID = in.readString();
    	this.UrlPath = in.readString();
    	this.FileName = in.readString();
    	this.FilePath = in.readString();
    	this.FileType = in.readString(); 
    	this.AdImgUrl = in.readString();
    	this.AdImgWidth = in.readString();
    	this.AdImgHeight = in.readString(); 
    	this.AdImgClickUrl = in.readString();
    	this.Debug = in.readString();
    	this.appVerNum = in.readString();
    	this.GPSCalcRoadway = in.readString();
    	this.GPSCalcRoadwayName = in.readString();
    	this.GPSCalcMilePost = in.readString();
    	this.GPSCalcMilePostName = in.readString();
    	this.GPSCalcDirection = in.readString();
    	this.GPSCalcDistance = in.readString();
    	this.GPSCalcHeading = in.readString();
    	this.GPSCalcSpeedMPH = in.readString();
    	this.gpsPassed = in.readString();
    	this.GPSCalcLocationDetails = in.readString();
    	// EvtID is declared second but travels last, which matches its final position in
    	// writeToParcel.
    	this.EvtID = in.readString();

    }
    @Override
    public int describeContents()
    {
        // **Not needed, just return 0**
        return 0;
    }
     
     @Override
     public void writeToParcel( Parcel dest, int flags )
    {
          dest.writeString(this.ConnectionID);
          dest.writeString(this.UrlPath);
          dest.writeString(this.FileName);
          dest.writeString(this.FilePath);
          dest.writeString(this.FileType);
          dest.writeString(this.AdImgUrl);
          dest.writeString(this.AdImgWidth);
          dest.writeString(this.AdImgHeight);
          dest.writeString(this.AdImgClickUrl);
          dest.writeString(this.Debug);
          dest.writeString(this.appVerNum);
          dest.writeString(this.GPSCalcRoadway);
          dest.writeString(this.GPSCalcRoadwayName);
          dest.writeString(this.GPSCalcMilePost);
          dest.writeString(this.GPSCalcMilePostName);
          dest.writeString(this.GPSCalcDirection);
          dest.writeString(this.GPSCalcDistance);
          dest.writeString(this.GPSCalcHeading);
          dest.writeString(this.GPSCalcSpeedMPH);
          dest.writeString(this.gpsPassed);
          dest.writeString(this.GPSCalcLocationDetails);
          dest.writeString(this.EvtID);
         }


	/**
	 * This getter and setter, like all that follow, store and return the value exactly as given,
	 * with no trimming, validation or null check.
	 */
	public String getGpsPassed() {
		return gpsPassed;
	}

	public void setGpsPassed(String gpsPassed) {
		this.gpsPassed = gpsPassed;
	}


	public String getConnectionID() {
		return ConnectionID;
	}

	public void setConnectionID(String connectionID) {
		ConnectionID = connectionID;
	}

	public String getUrlPath() {
		return UrlPath;
	}

	public void setUrlPath(String urlPath) {
		UrlPath = urlPath;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String fileType) {
		FileType = fileType;
	}

	public String getAdImgUrl() {
		return AdImgUrl;
	}

	public void setAdImgUrl(String adImgUrl) {
		AdImgUrl = adImgUrl;
	}

	public String getAdImgWidth() {
		return AdImgWidth;
	}

	public void setAdImgWidth(String adImgWidth) {
		AdImgWidth = adImgWidth;
	}

	public String getAdImgHeight() {
		return AdImgHeight;
	}

	public void setAdImgHeight(String adImgHeight) {
		AdImgHeight = adImgHeight;
	}

	public String getAdImgClickUrl() {
		return AdImgClickUrl;
	}

	public void setAdImgClickUrl(String adImgClickUrl) {
		AdImgClickUrl = adImgClickUrl;
	}

	public String getDebug() {
		return Debug;
	}

	public void setDebug(String debug) {
		Debug = debug;
	}

	public String getAppVerNum() {
		return appVerNum;
	}

	public void setAppVerNum(String appVerNum) {
		this.appVerNum = appVerNum;
	}

	public String getGPSCalcRoadway() {
		return GPSCalcRoadway;
	}

	public void setGPSCalcRoadway(String gPSCalcRoadway) {
		GPSCalcRoadway = gPSCalcRoadway;
	}

	public String getGPSCalcRoadwayName() {
		return GPSCalcRoadwayName;
	}

	public void setGPSCalcRoadwayName(String gPSCalcRoadwayName) {
		GPSCalcRoadwayName = gPSCalcRoadwayName;
	}

	public String getGPSCalcMilePost() {
		return GPSCalcMilePost;
	}

	public void setGPSCalcMilePost(String gPSCalcMilePost) {
		GPSCalcMilePost = gPSCalcMilePost;
	}

	public String getGPSCalcMilePostName() {
		return GPSCalcMilePostName;
	}

	public void setGPSCalcMilePostName(String gPSCalcMilePostName) {
		GPSCalcMilePostName = gPSCalcMilePostName;
	}

	public String getGPSCalcDirection() {
		return GPSCalcDirection;
	}

	public void setGPSCalcDirection(String gPSCalcDirection) {
		GPSCalcDirection = gPSCalcDirection;
	}

	public String getGPSCalcDistance() {
		return GPSCalcDistance;
	}

	public void setGPSCalcDistance(String gPSCalcDistance) {
		GPSCalcDistance = gPSCalcDistance;
	}

	public String getGPSCalcHeading() {
		return GPSCalcHeading;
	}

	public void setGPSCalcHeading(String gPSCalcHeading) {
		GPSCalcHeading = gPSCalcHeading;
	}

	public String getGPSCalcSpeedMPH() {
		return GPSCalcSpeedMPH;
	}

	public void setGPSCalcSpeedMPH(String gPSCalcSpeedMPH) {
		GPSCalcSpeedMPH = gPSCalcSpeedMPH;
	}

	public String getGPSCalcLocationDetails() {
		return GPSCalcLocationDetails;
	}

	public void setGPSCalcLocationDetails(String gPSCalcLocationDetails) {
		GPSCalcLocationDetails = gPSCalcLocationDetails;
	}

	public String getEvtID() {
		return EvtID;
	}

	public void setEvtID(String evtID) {
		EvtID = evtID;
	}

	
}
