package com.mirotia.Helpers;

import com.generic.Globals;

import java.io.Serializable;
import java.math.BigInteger;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Equality, hashing and ordering all key on EvtID; compareTo returns 0 only when EvtIDs match
 * ignoring case, and otherwise orders by EvtDistance.
 */
public class LocalSound implements Comparable<LocalSound>, Serializable {

	/**
	 * Keep this constant so instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 3821105583743742647L;

	// lastUpdate is the update date of the event this sound belongs to
	private String lastUpdate;

	// lastPlayed is when the sound was last played
	private DateTime lastPlayed;

	// EvtLatitude and EvtLongitude represent the location of the event that
	// this sound belongs to
	private String EvtLatitude, EvtLongitude;

	private String GPSCalcDirection;

	private String heading;

	private Integer timeoutMinutes;

	// EvtRadius is the geofencing radius allowed to limit sounds to those within
	// the proximity of their event
	private String EvtRadius;

	// EvtLimitedRadius limits the geofencing radius to those within
	// the proximity of their event
	private String EvtLimitedRadius;

	// distance is used to do dynamic ordering
	private String EvtDistance;

	// downloaded shows if a sound file is downloaded
	private boolean downloaded;

	// localFilePath is the event sound file location on the device
	private String localFilePath;

	// FileName is the event sound file name (without file path)
	private String FileName;

	// lastDLAttempt is the time of the last download attempt
	private DateTime lastDLAttempt;

	// expireDate will have a value of 2999-01-01 if no expiration exists otherwise the programmed value
	private String FileExpires;

	// eventID is the unique ID for each event
	private String EvtID;

	// file valid date if set (will be 1/1/1900 if none set)
	private String FileValid;

	private String UrlPath;

	private String FileUpdated;

	private String FilePath;

	// constructor
	public LocalSound(String _evtID,
					  String _lastUpdate,
					  DateTime _lastPlayed,
					  String _expireDate,
					  String _lat,
					  String _lng,
					  String _evtDistance,
					  String calcDirection,
					  String _heading,
					  Integer _timeoutMinutes,
					  String _radius,
					  String _limRadius,
					  String _filePath,
					  String _name,
					  String _url,
					  String _fileValid) {

		this.EvtID = _evtID;
		this.lastUpdate = _lastUpdate;
		this.lastPlayed = _lastPlayed;
		this.FileExpires = _expireDate;
		this.EvtLatitude = _lat;
		this.EvtLongitude = _lng;
		this.GPSCalcDirection = calcDirection;
		this.heading = _heading;
		this.timeoutMinutes = _timeoutMinutes;
		this.EvtRadius = _radius;
		this.EvtLimitedRadius = _limRadius;
		this.EvtDistance = _evtDistance;
		this.downloaded = false;
		this.localFilePath = _filePath;
		this.FileName = _name;
		this.UrlPath = _url;
		this.FilePath = _url;
		this.lastDLAttempt = null;
		this.FileValid = _fileValid;
		this.FileUpdated = "";

	}

	// constructor 2 assigns the value of all the internal fields of
	// a LocalSound object to the same object from inLS
	public LocalSound(LocalSound inLS) {

		// getUrlPath() returns FilePath, so this copies inLS's FilePath into UrlPath, not inLS's
		// UrlPath.
		this.UrlPath = inLS.getUrlPath();
		this.FileName = inLS.getFileName();
		this.EvtLatitude = inLS.EvtLatitude;
		this.EvtLongitude = inLS.EvtLongitude;
		this.GPSCalcDirection = inLS.GPSCalcDirection;
		this.heading = inLS.heading;
		this.timeoutMinutes = inLS.timeoutMinutes;
		this.EvtRadius = inLS.EvtRadius;
		this.EvtLimitedRadius = inLS.EvtLimitedRadius;
		this.EvtDistance = inLS.EvtDistance;
		this.lastUpdate = inLS.lastUpdate;
		this.FileUpdated = inLS.FileUpdated;
		this.lastPlayed = inLS.lastPlayed;
		this.FileExpires = inLS.FileExpires;
		this.lastDLAttempt = inLS.lastDLAttempt;
		if (!this.FileName.equalsIgnoreCase(inLS.getFileName())) {
			this.downloaded = false;
		} else {
			this.downloaded = inLS.downloaded;
		}
		this.FilePath = inLS.FilePath;
		this.localFilePath = inLS.localFilePath;
		this.EvtID = inLS.EvtID;
		this.FileValid = inLS.FileValid;

	}

	// constructor 3 --- this is the barebones object that will mostly be used for compare purposes
	public LocalSound() {

		// "-1" marks "no value" for distance and radius; compareTo sorts entries whose distance is
		// "-1" after those that have one.
		this.lastUpdate = null;
		this.lastPlayed = null;
		this.UrlPath = "";
		this.EvtLatitude = "";
		this.EvtLongitude = "";
		this.GPSCalcDirection = "";
		this.heading = "-1";
		this.timeoutMinutes = -1;
		this.EvtRadius = "-1";
		this.EvtLimitedRadius = "-1";
		this.EvtDistance = "-1";
		this.downloaded = false;
		this.localFilePath = "";
		this.FileName = "";
		this.lastDLAttempt = null;
		this.FileExpires = "2999-01-01";
		this.EvtID = "";
		this.FileValid = "1/1/1900 12:00:00";
		this.FileUpdated = "";

	}

	// this function is used to copy non-updated fields from the given
	// localsound object when event id and file name match
	public void copyKeyFields(LocalSound ls) {

		// Copies nothing unless both EvtID and FileName match ignoring case, so download state
		// only carries over for the same file.
		if ( (this.getEvtID().equalsIgnoreCase(ls.getEvtID())
					&& this.FileName.equalsIgnoreCase(ls.FileName))) {

			this.lastDLAttempt = ls.lastDLAttempt;
			this.lastPlayed = ls.lastPlayed;
			this.downloaded = ls.downloaded;
			this.localFilePath = ls.localFilePath;

		}

	}

	// update LS takes the current information from an updated sound object
	// other necessary fields are updated by copyKeyFields
	public void updateLS(LocalSound updatedLS) {

		// The getters used here normalize as they read: an empty FileExpires arrives as
		// "12/31/2999 11:59:59 PM -0000".
		this.lastUpdate = updatedLS.getLastUpdate();
		this.FileExpires = updatedLS.getFileExpires();
		this.EvtLatitude = updatedLS.getEvtLatitude();
		this.EvtLongitude = updatedLS.getEvtLongitude();
		this.GPSCalcDirection = updatedLS.getGPSCalcDirection();
		this.heading = updatedLS.getHeading();
		this.timeoutMinutes = updatedLS.getTimeoutMinutes();
		this.EvtRadius = updatedLS.getEvtRadius();
		this.EvtLimitedRadius = updatedLS.getEvtLimitedRadius();
		this.EvtDistance = updatedLS.getEvtDistance();
		// a changed file name means the file must be downloaded again
		if (!this.FileName.equalsIgnoreCase(updatedLS.getFileName())) {
			this.downloaded = false;
		}
		// FileName must be overwritten only after the comparison above; otherwise the names always
		// look equal and downloaded is never cleared.
		this.FileName = updatedLS.getFileName();
		this.setUrlPath(updatedLS.getUrlPath());
		this.FileValid = updatedLS.getFileValid();
		Globals.logIt("LSUPDATE","EXPIRE IS NOW " + this.getFileExpires() + " FOR " + this.getEvtID() );

	}

	// this returns a hashcode based on the event id
	@Override
	public int hashCode() {

		// Only EvtID feeds the hash, the same field equals compares; HashCodeBuilder needs odd
		// seed and multiplier values, here 11 and 37.
		return new HashCodeBuilder(11, 37).
				append(this.EvtID).toHashCode();

	}

	// overload that delegates to equals(Object)
	public boolean equals(LocalSound obj) {

		return equals((Object) obj);

	}

	// this method overrides the equals inherited from super-class (Object)
	@Override
	public boolean equals(Object obj) {

		// True only for an object of exactly this class with the same EvtID ignoring case; every
		// other field is ignored.
		boolean result = false;
		Globals.logIt("LOCALSOUND","COMPARE OBJS EQUALS");

		// check that both objects are of the same class
		if (obj != null && getClass() == obj.getClass()) {

			LocalSound ls = (LocalSound) obj;

			// evaluate the two event id's if they are the same
			if (ls.getEvtID().equalsIgnoreCase(this.getEvtID())) {

				result = true;

			}

		}

		return result;

	}

	@Override
	public int compareTo(LocalSound other) {

		// Order: an entry with a distance comes before one with "-1"; two "-1" entries go by
		// numeric EvtID, smallest first ("7" before "12"); two distances go nearest first ("2.5"
		// before "10"), and equal distances by EvtID.
		int result = 1;
		Globals.logIt("LOCALSOUND","COMPARE OBJS CTO");

		if (other.getEvtID().equalsIgnoreCase(this.getEvtID())) {

			// exact match
			result = 0;
			Globals.logIt("LOCALSOUND","== COMPARE OBJS CTO " + other.getEvtID() + " AND THIS IS " + this.getEvtID());

		} else {

			Globals.logIt("LOCALSOUND","!= COMPARE OBJS CTO " + other.getEvtID() + " AND THIS IS " + this.getEvtID());

			// case where this is -1 and other has a distance
			if (!other.getEvtDistance().equalsIgnoreCase("-1")
					&& this.getEvtDistance().equalsIgnoreCase("-1")) {
				result = 1;
			} else if (other.getEvtDistance().equalsIgnoreCase("-1")
					&& !this.getEvtDistance().equalsIgnoreCase("-1")) {
				// case where other is -1 and this has a distance
				result = -1;
			} else if (other.getEvtDistance().equalsIgnoreCase("-1")
					&& this.getEvtDistance().equalsIgnoreCase("-1")) {
				// case where they are both -1
				BigInteger otherId = new BigInteger(other.getEvtID());
				BigInteger thisId = new BigInteger(this.getEvtID());

				if (otherId.compareTo(thisId) == 1) {
					result = -1;
				}

			} else {

				// case where they both have a distance
				if (Double.parseDouble(other.getEvtDistance()) < Double
						.parseDouble(this.getEvtDistance())) {
					// other is closer
					result = 1;
				} else if (Double.parseDouble(other.getEvtDistance()) > Double
						.parseDouble(this.getEvtDistance())) {
					result = -1;
				} else if (new BigInteger(other.getEvtID()).compareTo(new BigInteger(this.getEvtID())) == 1) {
					// equal distances go by numeric EvtID, as two "-1" entries do
					result = -1;
				}

			}

		}

		return result;

	}

	public String getFileValid() {

		if ( FileValid.equalsIgnoreCase("") ) { FileValid = "12/31/2000 11:59:59 PM"; }
		if ( FileValid.indexOf("-") == -1 ) { FileValid = FileValid + " -0000";}

		return FileValid;

	}

	public void setFileValid(String fileValid) { FileValid = fileValid; }

	public String getEvtLimitedRadius() {

		// An empty value is replaced by "-1" and stored back, so later reads see "-1".
		if ( EvtLimitedRadius.equalsIgnoreCase("") ) { EvtLimitedRadius = "-1"; }
		return EvtLimitedRadius;

	}

	public void setEvtLimitedRadius(String evtLimitedRadius) {
		EvtLimitedRadius = evtLimitedRadius;
	}

	public String getEvtLatitude() {

		// An empty value is stored back as "0".
		if ( EvtLatitude.equalsIgnoreCase("") ) { EvtLatitude = "0"; }
		return EvtLatitude;

	}

	public void setEvtLatitude(String evtLatitude) {
		EvtLatitude = evtLatitude;
	}

	public String getEvtLongitude() {

		if ( EvtLongitude.equalsIgnoreCase("") ) { EvtLongitude = "0"; }
		return EvtLongitude;

	}

	public void setEvtLongitude(String evtLongitude) {
		EvtLongitude = evtLongitude;
	}

	public String getGPSCalcDirection() { return GPSCalcDirection; }

	public void setGPSCalcDirection(String gPSCalcDirection) {
		GPSCalcDirection = gPSCalcDirection;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public String getLastUpdate() { return this.lastUpdate; }

	public void setLastUpdate(String lastUpdate) { this.lastUpdate = lastUpdate; }

	public String getFileUpdated() {

		// Same normalization as getFileValid, with its own default.
		if ( FileUpdated.equalsIgnoreCase("") ) { FileUpdated = "12/31/1900 11:59:59 PM"; }
		if ( FileUpdated.indexOf("-") == -1 ) { FileUpdated = FileUpdated + " -0000";}
		return FileUpdated;

	}

	public void setFileUpdated(String fileUpdated) {
		FileUpdated = fileUpdated;
	}

	public String getFileExpires() {

		// "2999-01-01" already contains '-', so it is returned without the suffix.
		if ( FileExpires.equalsIgnoreCase("") ) { FileExpires = "12/31/2999 11:59:59 PM"; }
		if ( FileExpires.indexOf("-") == -1 ) { FileExpires = FileExpires + " -0000";}
		return FileExpires;

	}

	public void setFileExpires(String fileExpires) { FileExpires = fileExpires; }

	public String getEvtID() {
		return EvtID;
	}

	public void setEvtID(String evtID) {
		EvtID = evtID;
	}

	public DateTime getLastDLAttempt() {
		return lastDLAttempt;
	}

	public void setLastDLAttempt(DateTime _lastDLAttempt) { this.lastDLAttempt = _lastDLAttempt; }

	public String getUrlPath() {

		// The server sends the URL as FilePath, which setUrlPath and the full constructor also
		// set, so UrlPath is refreshed from it on every call.
		UrlPath = FilePath;

		return UrlPath;

	}

	public void setUrlPath(String _UrlPath) {
		this.UrlPath = _UrlPath;
		this.FilePath = _UrlPath;
	}

	public String getFileName() {
		return this.FileName;
	}

	public void setFileName(String _FileName) {
		this.FileName = _FileName;
	}

	public String getEvtRadius() {
			
		if ( EvtRadius.equalsIgnoreCase("") ) { EvtRadius = "-1"; }
		return this.EvtRadius;
		
	}

	public void setEvtRadius(String _EvtRadius) {
		this.EvtRadius = _EvtRadius;
	}

	public String getLocalFilePath() { return this.localFilePath; }

	public void setLocalFilePath(String filePath) {
		this.localFilePath = filePath;
	}

	public boolean isDownloaded() {
		return this.downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public Integer getTimeoutMinutes() {
		return timeoutMinutes;
	}

	public void setTimeoutMinutes(Integer timeoutMinutes) {
		this.timeoutMinutes = timeoutMinutes;
	}

	public DateTime getLastPlayed() {

		if ( this.lastPlayed == null ) {
			// A sound never played gets the start of 1900 in the default time zone, stored back,
			// so it always counts as the oldest play.
			this.lastPlayed = DateTime.parse("1900-01-01");
		}

		return lastPlayed;
	}

	public void setLastPlayed(DateTime lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public String getEvtDistance() {
		return EvtDistance;
	}

	public void setEvtDistance(String evtDistance) {
		EvtDistance = evtDistance;
	}

	/**
	 * Z expects an offset such as -0000, which is why the date getters append one: "12/31/2999
	 * 11:59:59 PM -0000".
	 */
	private static String dtFormat = "MM/dd/yyyy hh:mm:ss a Z";
	public static DateTimeFormatter formatter = DateTimeFormat.forPattern(dtFormat);

}
