/*
 * Holds the program's shared configuration as public, mutable static fields with default values:
 * feature and visibility flags, preference key and save-file names, range and timeout strings,
 * help texts and the license text. Extending GlobalsBase lets callers reach both the inherited
 * settings and these through the one name Globals. Nothing here is final or synchronized, so any
 * code can overwrite a field at any time. CustomInit.initGlobals replaces a subset, and every
 * field it leaves alone keeps the default written here. Values are set during class loading in
 * declaration order, which matters for EULAString.
 */
package com.generic;

import com.mirotia.GeoTalkCommon.GlobalsBase;
import com.mirotia.Helpers.LocalSound;

import java.util.TreeSet;

import org.joda.time.DateTime;

/**
 * Declares only static fields, with no methods or instance state.
 */
public class Globals extends GlobalsBase
{
    public static boolean DEBUG_SHOW = false;
    public static String AD_PUBLISHER_ID = "";
    public static String AD_CODE_ID = "";
    /**
     * Stays null until some code assigns a set, so readers have to check for null. Once set, a
     * TreeSet keeps LocalSound entries sorted and drops any entry that compares equal to one
     * already present.
     */
    public static TreeSet<LocalSound> LOCAL_SOUNDS = null;
    public static int LS_DOWNLOAD_WAIT_TIME = 10;
    /**
     * Boxed so that it can hold null, its default; unboxing it to int while it is null throws
     * NullPointerException.
     */
    public static Integer FOOTER_RESOURCE = null;
    public static boolean SHOW_EULA = true; 

    public static boolean REQUIRES_GPS = false;
    public static boolean FWD_TO_SETTINGS = false; 
    //SHOW_INRIX_DATA - Set to true to allow functionality and links to the INRIX Web Service to be shown.
    public static boolean SHOW_INRIX_DATA = false;
    //Indicates whether to use the default INRIX quadkey-zoom based MapWrap.
    public static boolean USE_INRIX_QUADKEY = true;
    //Indicates whether to use Google traffic or use "Inrix" traffic
    public static boolean SHOW_GOOGLE_TRAFFIC = false;

    public static boolean USE_CITREP = false;
    
  	//Preferences
  	public static  String PREFS_NAME = "GeoTalkPrefs";
  	/**
  	 * Not reassigned by CustomInit.initGlobals, so it keeps this default key even while most other
  	 * keys get new names there.
  	 */
  	public static String PREF_LBL_AUTOPLAY = "GeoTalkAutoplay";
  	public static String PREF_LBL_STATES = "GeoTalkStatePref";
  	public static String PREF_LBL_ADV_TYPES = "GeoTalkAdvTypes";
  	public static String PREF_LBL_NOTIFICATION = "GeoTalkNotification";
    
  	public static String PREF_LBL_NON_INT_MILES = "GeoTalkNonIntMiles";
  	public static String PREF_LBL_INT_MILES = "GeoTalkIntMiles";
  	public static String PREF_LBL_ADV_REPLAY = "GeoTalkAdvReplay";
  	public static String PREF_LBL_APA_REPLAY = "GeoTalkAPAReplay";
  	public static String PREF_LBL_SPEED_RPT = "GeoTalkSpeedRpt";
  	
  	public static String PREF_LBL_DEBUG_CB = "GeoTalkDebugPref";
  	public static String PREF_LBL_DEBUG_ID = "GeoTalkDebugID";

  	public static String PREF_LBL_EULA = "GeoTalkReadEULA";  
  	public static String PREF_LBL_TMP_HELP = "GeoTalkTmpHelpBanner";
  	public static String PREF_LBL_ALL_DIR = "GeoTalkAllDir"; 
  	public static String PREF_LBL_PHONE_LIST = "GeoTalkPhoneList"; 


  	public static String PREF_LBL_CALL_BREAKTHROUGH = "GeoTalkCallBreakthrough";
  	/**
  	 * Save-file names share the .gtk suffix. CustomInit replaces these two but not
  	 * PREF_GPS_LOGS_SAVE_FILE or PREF_LOCAL_SOUNDS_SAVE_FILE below.
  	 */
  	public static String PREF_ADV_TYPE_HASH_SAVE_FILE = "GeoTalkAdvTypesHash.gtk";
  	public static String PREF_STATES_HASH_SAVE_FILE = "GeoTalkStatesPrefHash.gtk";
  	// INRIX specific
  	public static String PREF_LBL_INRIX_REG_TOKEN = "GeoTalkINRIXRegToken";
  	public static String PREF_LBL_INRIX_HW_ID  = "GeoTalkINRIXHWID";
  	// Stores persistent connection id
  	public static String PREF_LBL_PERSIST_CONN_ID  = "GeoTalkConnIDPersist";
  	// Stores the id of the last selected inrix route 
  	public static String PREF_LBL_ROUTE_ID  = "GeoTalkRouteID";
  	/**
  	 * Keys are matched as exact strings, including case, so editing any of these texts leaves
  	 * values already stored under the old text unread.
  	 */
  	public static String PREF_LBL_ROUTE_NAME_BEGIN = "GeoTalkRouteNameBegin";
  	public static String PREF_LBL_ROUTE_NAME_END = "GeoTalkRouteNameENd";
  	public static String PREF_LBL_ROUTE_ENCODED_POLY = "GeoTalkRouteEncodedPoly";
  	public static String PREF_LAST_LOC_DATA = "GeoTalkWhereAmILoc";
  	public static String PREF_LAST_LOC_DATETIME = "GeoTalkWhereAmIDateTime";
  	public static String PREF_GPS_LOGS_SAVE_FILE = "GPSLogs.gtk";
  	public static String PREF_LOCAL_SOUNDS_SAVE_FILE = "LocalSounds.gtk";
  	// Map overlay type stored in preferences
  	public static String PREF_LAST_MAP_OVERLAY = "GeoTalkMapOverlay";
  	
  	/**
  	 * By default no description is configured, since ADV_TYPES_DESC is empty and
  	 * ADV_TYPES_DESC_VISIBLE is false. CustomInit sets the description to empty again and leaves
  	 * the visibility flag alone.
  	 */
  	public static String ADV_TYPES_DESC = "";
  	public static boolean ADV_TYPES_DESC_VISIBLE = false; 
  	/**
  	 * Defaults for UI visibility. CustomInit inverts ADV_TYPES_BUTTON_VISIBLE,
  	 * HISTORICAL_PLAY_VISIBLE and SETTINGS_DEBUG_MODE_VISIBLE, while MAIN_MAP_BTN_VISIBLE keeps
  	 * false.
  	 */
  	public static boolean ADV_TYPES_BUTTON_VISIBLE = false;
    public static boolean HISTORICAL_PLAY_VISIBLE = true;
    public static boolean MAIN_MAP_BTN_VISIBLE = false;

  	public static boolean SETTINGS_DEBUG_MODE_VISIBLE = true;
  	
  	/**
  	 * Default help text for the speed-reporting setting; a deployment that assigns its own text,
  	 * as CustomInit does, replaces it whole.
  	 */
  	public static String SETTINGS_SPEED_RPT_HELP = "Anonymous speed reporting allows the app to communicate the device speed and related information back to " +
            "a data repository without sending any personal information or anything that could identify who you are.  It is anonymous information.  This data may eventually be used for analysis " +
            "which would allow an agency to provide improved services to travelers.\n\nFor example, a number of anonymous slow speed reports can give an early warning of a developing problem so " +
            "that travelers can be notified of the problem before it impacts their trip.   When the problem is confirmed, the app can notify you and other drivers of the travel delays and you can " +
            "decide if you want to take an alternate route.";
  	
  	/**
  	 * Help text for the all-directions setting. Off plays only advisories being approached; on
  	 * plays every advisory inside the mile range, whichever side it lies on. The setting's default
  	 * comes from SC_ALL_DIRECTIONS_DEFAULT_ON, inherited through GlobalsBase, which CustomInit
  	 * sets to true.
  	 */
  	public static String SETTINGS_ALL_DIR_HELP = "Leaving this setting in the 'Off' position will make the app play advisories which you are approaching, " +
            "and not play advisories which you are getting farther away from.\n\nTurning this setting to the 'On' position will make the app play all advisories within your selected " +
            "mile range, whether they are ahead of you or behind you";

  	// INRIX specific
  	
  	public static String INRIX_STATE_ID = "212";
  	
  	public static String INRIX_VENDOR_ID = "YOUR_INRIX_VENDOR_ID";
  	public static String INRIX_MOBILE_TOKEN = "YOUR_INRIX_MOBILE_TOKEN";
  	public static String INRIX_MOBILE_DEVICE_TOKEN = "";
    public static String INRIX_MOBILE_DEVICE_TOKEN_DEBUG_URL = "";
  	public static String INRIX_MOBILE_SEC_TOKEN = "";
    public static String INRIX_MOBILE_SEC_TOKEN_DEBUG_URL = "";
  	public static String INRIX_MOBILE_SPEED_LAYER_DEBUG_URL = "";
  	/**
  	 * A Joda-Time DateTime that is null until a value is assigned, so any comparison or arithmetic
  	 * on it needs a null check first.
  	 */
  	public static DateTime INRIX_MOBILE_SEC_TOKEN_ORIG = null;
  	public static String INRIX_TILE_ROOT_URL = "";
  	public static String INRIX_MOBILE_HW_ID = "";
  	
  //application dependent variables
  	
  	public static String NON_INT_MILE_RANGE = "10.000";         
  	/**
  	 * Ranges and timeouts are decimal strings, not numbers, so any new value must keep the same
  	 * text form. CustomInit lowers both ranges to 5.000 and the advisory timeout to 20.000.
  	 */
  	public static String INT_MILE_RANGE = "10.000";              
  	public static String ADV_TIMEOUT = "30.000";                
  	public static String APA_TIMEOUT = "60.000";   
      
  	public static String SOUNDS_DL_DIR = "GeoSounds";
  	/**
  	 * Stays empty until a deployment such as CustomInit assigns a state code.
  	 */
  	public static String STATE_PREF = "";  
    /**
     * Must stay declared above EULAString. Static initializers run in textual order, and reading
     * these fields by simple name from an earlier initializer is an illegal forward reference that
     * does not compile.
     */
    public static String agencyAbbr = "Example Vendor";
    public static String appName = "Geotalker";

    /**
     * Built once during class initialization from the values agencyAbbr and appName hold at that
     * moment. Reassigning either name later leaves this text unchanged, so code that changes the
     * names must rebuild it, as CustomInit.initGlobals does.
     */
    public static String EULAString = "End User License Agreement\n\nYou must read and accept these terms and conditions for the use of all services rendered to you by " +
    agencyAbbr + " mobile phone application  '" + appName + "'. \n\n" + 
    "All services are rendered to and accessed by you by use of an applicable device  (pc, mobile phone etc.) of your own choice.  " + 
    "This application is designed to optimize a hands-free experience.  However, if you need to interact with the mobile device at any  " +
    "time, please follow local law and regulations regarding mobile device usage and please  use these services responsibly.  \n\n" + 
    "The information, services and application is provided without any express or implied warranty of its correctness or completeness. " + 
    agencyAbbr + " is  also entitled to change, suspend or withdraw the contents of or any services, products any time without prior notice. \n\n " + 
    agencyAbbr + " cannot in any event be held liable in damages for any use of the application. " +
    "Please use these services responsibly and do not interact with mobile devices while driving.  " + 
    "Please do not text, email or use any device or materials that will distract you or take your attention away from driving, " + agencyAbbr + " is not liable for any cost related to the use of the traffic information from the " + 
    appName + " application. \n\n No personal information is transmitted to or stored on '" + appName + "' remote/hosting systems. \n\n" +
    "The application will use your mobile device's built in GPS for location information so that information relevant to your location can be presented.  On the " + 
    appName + " screen, this is called 'Location based Streaming Status' and you may deactivate this feature at any time by changing the " + 
    "'Main Switch' to the 'off' position.   If this is deactivated, the application will not send location information to your device until the switch is " +
    "moved back to the 'On' position.  At that point, the application will try to estimate of your location based on triangulation or GPS if enabled. " +
    "\n\nThe application will send your data back to " + agencyAbbr + " for reporting purposes unless you opt out.  " +
    "This information will be sent back anonymously.  No user or phone identifying information is transmitted to or stored on '" + appName + "' remote/hosting " +
    " systems.   General usage data may be used for reporting purposes and may,  in aggregated form, be used or disclosed to third parties. No specific user identifiable  " +
    "data shall be stored by the application or disclosed to third parties. " + agencyAbbr + "  owns stored data and can use such information free of charge. \n\n" +
    agencyAbbr + " is entitled to revise this EULA at any time and reserves the right, at its own discretion and without notice, to discontinue the service. " +
    "\n\nPRIVACY \n\n" + agencyAbbr + " respects the privacy of users of the mobile application '" + appName + "' and takes great care to protect your privacy. " +
    "This privacy policy tells you what is transmitted and how we may use it.\n\n" +
    " When you use the application, certain data is transmitted to and/or stored by the '" + appName + "' hosting systems. " +
    "This information can will enable us to analyse traffic patterns, " +
    "and to determine '" + appName + "' usage so that we may improve our services to you.  This data includes: \n\n" +
    "\t- Your dynamic geographic location, based on GPS or triangulation \n" +
    "\t- The sound files transmitted \n" + 
    "\t- The time of each broadcast sound file\n" +
    "\t- Latitude and longitude \n" +
    "\t- Altitude\n"+
    "\t- " + appName + " settings/preferences \n" +
    "\t- Speed \n\n" +
    "No user or phone identifying information is transmitted to or stored on '" + appName + "' remote/hosting systems. \n\n" +
    "We may from time to time need to change this Privacy Policy. \n\n";
}
