/*
 * Holds a set of connection and feature settings, all kept as Strings, and lets them travel
 * between Android components as a Parcelable. A new object starts with every field set to the
 * empty string, and the setters replace values with no checks. writeToParcel and the Parcel
 * constructor share one fixed order of 31 strings, and CREATOR ties them together when the
 * platform unpacks the object. No value is parsed or validated here, so flags and numbers stay raw
 * text until a caller interprets them.
 */
package com.mirotia.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionInfo implements Parcelable {

    /**
     * Fields are package-private, so classes in the same package can read or write them directly
     * and bypass the accessors.
     */
    String ConnectionID;
    String DeviceID;
    String headerBanner;
    /**
     * Flag-like settings such as this one are Strings, not booleans; any text stored is kept as
     * is, and the default is empty rather than a true or false value.
     */
    String emergencyEnabled;
    String emergencyFunction;
    String customizeEnabled;
    String viewMapEnabled;
    String playBackControlsEnabled;
    String showDetailedStreamInfoEnabled;
    String defaultBannerAd;
    String locationBasedEnabled;
    String locationBasedChecked;
    String speedToggleEnabled;
    String speedToggleChecked;
    String customStatesRoadwaysFunction;
    String customRadiusFunction;
    String customWaitTimeFunction;
    String customDisplayNotificationChecked;
    String customSaveButtonIconUrl;
    String function_UrlRoots;
    String function_getPlayFileName;
    String function_logCustomerReport;
    String adMobEnabled;
    String adSponsorEnabled;
    String adRefreshRate;

    /**
     * Numeric settings are text as well, so turning them into numbers is left to callers; with the
     * empty default, a call such as Integer.parseInt("") throws NumberFormatException.
     */
    String cfg_sleepTimeoutSeconds;
    String cfg_maxIdleTimeoutMinutes;
    String cfg_maxHardResetMinutes;
    String cfg_monitorCheckTimeoutSeconds;
    String cfg_minGpsDistanceMovedMeters;
    String cfg_minGpsTimeMovedSeconds;


    /**
     * Empty strings instead of null mean getters on a freshly built object do not return null;
     * this holds only until a setter stores null.
     */
    public ConnectionInfo()
    {
        ConnectionID = "";
        DeviceID = "";
        headerBanner = "";
        emergencyEnabled = "";
        emergencyFunction = "";
        customizeEnabled = "";
        viewMapEnabled = "";
        playBackControlsEnabled = "";
        showDetailedStreamInfoEnabled = "";
        defaultBannerAd = "";
        locationBasedEnabled = "";
        locationBasedChecked = "";
        speedToggleEnabled = "";
        speedToggleChecked = "";
        customStatesRoadwaysFunction = "";
        customRadiusFunction = "";
        customWaitTimeFunction = "";
        customDisplayNotificationChecked = "";
        customSaveButtonIconUrl = "";
        function_UrlRoots = "";
        function_getPlayFileName = "";
        function_logCustomerReport = "";
        adMobEnabled = "";
        adSponsorEnabled = "";
        adRefreshRate = "";

        cfg_sleepTimeoutSeconds = "";
        cfg_maxIdleTimeoutMinutes = "";
        cfg_maxHardResetMinutes = "";
        cfg_monitorCheckTimeoutSeconds = "";
        cfg_minGpsDistanceMovedMeters = "";
        cfg_minGpsTimeMovedSeconds = "";
    }

    /**
     * Must read in exactly the order writeToParcel writes: all 31 strings.
     */
    public ConnectionInfo(Parcel in) {
        // readString returns null for a value written as null, so the empty-string default is not
        // restored here; a field set to null before writing comes back null.
        ConnectionID = in.readString();
        DeviceID = in.readString();
        headerBanner = in.readString();
        emergencyEnabled = in.readString();
        emergencyFunction = in.readString();
        customizeEnabled = in.readString();
        viewMapEnabled = in.readString();
        playBackControlsEnabled = in.readString();
        showDetailedStreamInfoEnabled = in.readString();
        defaultBannerAd = in.readString();
        // Position, not name, decides the target: the eleventh string read lands in
        // locationBasedEnabled because locationBasedEnabled is the eleventh string written.
        locationBasedEnabled = in.readString();
        locationBasedChecked = in.readString();
        speedToggleEnabled = in.readString();
        speedToggleChecked = in.readString();
        customStatesRoadwaysFunction = in.readString();
        customRadiusFunction = in.readString();
        customWaitTimeFunction = in.readString();
        customDisplayNotificationChecked = in.readString();
        customSaveButtonIconUrl = in.readString();
        function_UrlRoots = in.readString();
        function_getPlayFileName = in.readString();
        function_logCustomerReport = in.readString();
        adMobEnabled = in.readString();
        adSponsorEnabled = in.readString();
        adRefreshRate = in.readString();

        // The six cfg_ values come last, at positions 26 to 31; a new field must be added at the
        // same position both here and in writeToParcel.
        cfg_sleepTimeoutSeconds = in.readString();
        cfg_maxIdleTimeoutMinutes = in.readString();
        cfg_maxHardResetMinutes = in.readString();
        cfg_monitorCheckTimeoutSeconds = in.readString();
        cfg_minGpsDistanceMovedMeters = in.readString();
        cfg_minGpsTimeMovedSeconds = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format shared with the Parcel constructor. Keep both lists in
        // step.
        dest.writeString(ConnectionID);
        dest.writeString(DeviceID);
        dest.writeString(headerBanner);
        dest.writeString(emergencyEnabled);
        dest.writeString(emergencyFunction);
        dest.writeString(customizeEnabled);
        dest.writeString(viewMapEnabled);
        dest.writeString(playBackControlsEnabled);
        dest.writeString(showDetailedStreamInfoEnabled);
        dest.writeString(defaultBannerAd);
        dest.writeString(locationBasedEnabled);
        dest.writeString(locationBasedChecked);
        dest.writeString(speedToggleEnabled);
        dest.writeString(speedToggleChecked);
        dest.writeString(customStatesRoadwaysFunction);
        dest.writeString(customRadiusFunction);
        dest.writeString(customWaitTimeFunction);
        dest.writeString(customDisplayNotificationChecked);
        dest.writeString(customSaveButtonIconUrl);
        dest.writeString(function_UrlRoots);
        dest.writeString(function_getPlayFileName);
        dest.writeString(function_logCustomerReport);
        dest.writeString(adMobEnabled);
        dest.writeString(adSponsorEnabled);
        dest.writeString(adRefreshRate);

        // The cfg_ block is written after adRefreshRate so a reader expecting 31 strings finds it
        // at the end, where the Parcel constructor reads it.
        dest.writeString(cfg_sleepTimeoutSeconds);
        dest.writeString(cfg_maxIdleTimeoutMinutes);
        dest.writeString(cfg_maxHardResetMinutes);
        dest.writeString(cfg_monitorCheckTimeoutSeconds);
        dest.writeString(cfg_minGpsDistanceMovedMeters);
        dest.writeString(cfg_minGpsTimeMovedSeconds);
    }

    /**
     * Android finds this static field by name to unpack ConnectionInfo objects, routing each to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in);
        }

        // Allocates an array of the requested size with null entries, for the platform when it
        // restores arrays of this type.
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

    /**
     * The accessors below follow a different order from the parcel layout; their order has no
     * effect on the format, which writeToParcel and the Parcel constructor alone define.
     */
    public String getAdRefreshRate() {
        return adRefreshRate;
    }

    public void setAdRefreshRate(String adRefreshRate) {
        this.adRefreshRate = adRefreshRate;
    }

    public String getAdSponsorEnabled() {
        return adSponsorEnabled;
    }

    public void setAdSponsorEnabled(String adSponsorEnabled) {
        this.adSponsorEnabled = adSponsorEnabled;
    }

    public String getConnectionID() {
        return ConnectionID;
    }

    /**
     * Accepts null; a null stored here is written to the parcel as null and read back as null, not
     * as the empty default.
     */
    public void setConnectionID(String connectionID) {
        ConnectionID = connectionID;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getHeaderBanner() {
        return headerBanner;
    }

    public void setHeaderBanner(String headerBanner) {
        this.headerBanner = headerBanner;
    }

    public String getEmergencyEnabled() {
        return emergencyEnabled;
    }

    /**
     * Stores the text exactly, so a value such as "true" or "1" is kept as given and its meaning
     * is decided by whoever reads it.
     */
    public void setEmergencyEnabled(String emergencyEnabled) {
        this.emergencyEnabled = emergencyEnabled;
    }

    public String getEmergencyFunction() {
        return emergencyFunction;
    }

    public void setEmergencyFunction(String emergencyFunction) {
        this.emergencyFunction = emergencyFunction;
    }

    public String getCustomizeEnabled() {
        return customizeEnabled;
    }

    public void setCustomizeEnabled(String customizeEnabled) {
        this.customizeEnabled = customizeEnabled;
    }

    public String getViewMapEnabled() {
        return viewMapEnabled;
    }

    public void setViewMapEnabled(String viewMapEnabled) {
        this.viewMapEnabled = viewMapEnabled;
    }

    public String getPlayBackControlsEnabled() {
        return playBackControlsEnabled;
    }

    public void setPlayBackControlsEnabled(String playBackControlsEnabled) {
        this.playBackControlsEnabled = playBackControlsEnabled;
    }

    public String getShowDetailedStreamInfoEnabled() {
        return showDetailedStreamInfoEnabled;
    }

    public void setShowDetailedStreamInfoEnabled(String showDetailedStreamInfoEnabled) {
        this.showDetailedStreamInfoEnabled = showDetailedStreamInfoEnabled;
    }

    public String getDefaultBannerAd() {
        return defaultBannerAd;
    }

    public void setDefaultBannerAd(String defaultBannerAd) {
        this.defaultBannerAd = defaultBannerAd;
    }

    public String getLocationBasedEnabled() {
        return locationBasedEnabled;
    }

    public void setLocationBasedEnabled(String locationBasedEnabled) {
        this.locationBasedEnabled = locationBasedEnabled;
    }

    public String getLocationBasedChecked() {
        return locationBasedChecked;
    }

    public void setLocationBasedChecked(String locationBasedChecked) {
        this.locationBasedChecked = locationBasedChecked;
    }

    public String getSpeedToggleEnabled() {
        return speedToggleEnabled;
    }

    public void setSpeedToggleEnabled(String speedToggleEnabled) {
        this.speedToggleEnabled = speedToggleEnabled;
    }

    public String getSpeedToggleChecked() {
        return speedToggleChecked;
    }

    public void setSpeedToggleChecked(String speedToggleChecked) {
        this.speedToggleChecked = speedToggleChecked;
    }

    public String getCustomStatesRoadwaysFunction() {
        return customStatesRoadwaysFunction;
    }

    public void setCustomStatesRoadwaysFunction(String customStatesRoadwaysFunction) {
        this.customStatesRoadwaysFunction = customStatesRoadwaysFunction;
    }

    public String getCustomRadiusFunction() {
        return customRadiusFunction;
    }

    public void setCustomRadiusFunction(String customRadiusFunction) {
        this.customRadiusFunction = customRadiusFunction;
    }

    public String getCustomWaitTimeFunction() {
        return customWaitTimeFunction;
    }

    public void setCustomWaitTimeFunction(String customWaitTimeFunction) {
        this.customWaitTimeFunction = customWaitTimeFunction;
    }

    public String getCustomDisplayNotificationChecked() {
        return customDisplayNotificationChecked;
    }

    public void setCustomDisplayNotificationChecked(String customDisplayNotificationChecked) {
        this.customDisplayNotificationChecked = customDisplayNotificationChecked;
    }

    public String getCustomSaveButtonIconUrl() {
        return customSaveButtonIconUrl;
    }

    public void setCustomSaveButtonIconUrl(String customSaveButtonIconUrl) {
        this.customSaveButtonIconUrl = customSaveButtonIconUrl;
    }

    public String getFunction_UrlRoots() {
        return function_UrlRoots;
    }

    public void setFunction_UrlRoots(String function_UrlRoots) {
        this.function_UrlRoots = function_UrlRoots;
    }

    public String getFunction_getPlayFileName() {
        return function_getPlayFileName;
    }

    public void setFunction_getPlayFileName(String function_getPlayFileName) {
        this.function_getPlayFileName = function_getPlayFileName;
    }

    public String getFunction_logCustomerReport() {
        return function_logCustomerReport;
    }

    public void setFunction_logCustomerReport(String function_logCustomerReport) {
        this.function_logCustomerReport = function_logCustomerReport;
    }

    public String getAdMobEnabled() {
        return adMobEnabled;
    }

    public void setAdMobEnabled(String adMobEnabled) {
        this.adMobEnabled = adMobEnabled;
    }

    /**
     * Returns the stored text unparsed; on a default-constructed object it is "", which a caller
     * must handle before converting it to a number.
     */
    public String getCfg_sleepTimeoutSeconds() {
        return cfg_sleepTimeoutSeconds;
    }

    public void setCfg_sleepTimeoutSeconds(String cfg_sleepTimeoutSeconds) {
        this.cfg_sleepTimeoutSeconds = cfg_sleepTimeoutSeconds;
    }

    public String getCfg_maxIdleTimeoutMinutes() {
        return cfg_maxIdleTimeoutMinutes;
    }

    public void setCfg_maxIdleTimeoutMinutes(String cfg_maxIdleTimeoutMinutes) {
        this.cfg_maxIdleTimeoutMinutes = cfg_maxIdleTimeoutMinutes;
    }

    public String getCfg_maxHardResetMinutes() {
        return cfg_maxHardResetMinutes;
    }

    public void setCfg_maxHardResetMinutes(String cfg_maxHardResetMinutes) {
        this.cfg_maxHardResetMinutes = cfg_maxHardResetMinutes;
    }

    public String getCfg_monitorCheckTimeoutSeconds() {
        return cfg_monitorCheckTimeoutSeconds;
    }

    public void setCfg_monitorCheckTimeoutSeconds(String cfg_monitorCheckTimeoutSeconds) {
        this.cfg_monitorCheckTimeoutSeconds = cfg_monitorCheckTimeoutSeconds;
    }

    public String getCfg_minGpsDistanceMovedMeters() {
        return cfg_minGpsDistanceMovedMeters;
    }

    public void setCfg_minGpsDistanceMovedMeters(String cfg_minGpsDistanceMovedMeters) {
        this.cfg_minGpsDistanceMovedMeters = cfg_minGpsDistanceMovedMeters;
    }

    public String getCfg_minGpsTimeMovedSeconds() {
        return cfg_minGpsTimeMovedSeconds;
    }

    /**
     * As with every setter here, a value set after the object has been parceled does not reach a
     * copy already unpacked elsewhere.
     */
    public void setCfg_minGpsTimeMovedSeconds(String cfg_minGpsTimeMovedSeconds) {
        this.cfg_minGpsTimeMovedSeconds = cfg_minGpsTimeMovedSeconds;
    }
}
