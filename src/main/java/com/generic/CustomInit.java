/*
 * Applies one deployment's configuration by overwriting public static fields on Globals, including
 * fields it inherits through GlobalsBase, replacing the defaults declared there. initGlobals sets
 * flags, range and timeout strings, preference key and save-file names, user-facing texts and one
 * menu entry. It then rebuilds the license text from the newly assigned names. It keeps no state
 * of its own and all of its effect lives in Globals, so it has to run before code that reads those
 * fields; otherwise that code sees the defaults.
 */
package com.generic;

import android.content.Context;

import com.mirotia.Activities.BaseWebview;

/**
 * Declares only static methods and no fields; the only state it changes is on Globals.
 */
public class CustomInit
{
    /**
     * Assignments run top to bottom and each one replaces a field outright. Fields of Globals not
     * named here keep their declared defaults; for example, PREF_LBL_AUTOPLAY stays under its
     * default key while most other preference keys are renamed below. Calling this again repeats
     * the same assignments with the same values.
     */
    public static void initGlobals()
    {
        // This is the same value as the default in Globals, so the line only pins it; the same
        // holds for AD_PUBLISHER_ID and SHOW_GOOGLE_TRAFFIC further down.
        Globals.DEBUG_SHOW = false;
        // Timeouts and ranges are kept as decimal strings with three places, not as numbers, so
        // replacements must keep that text form. Here the advisory timeout drops from the default
        // 30.000 to 20.000, while the APA value stays at 60.000.
        Globals.ADV_TIMEOUT = "20.000";
        Globals.APA_TIMEOUT = "60.000";
        // Both range strings go from the default 10.000 to 5.000; the all-directions help text in
        // Globals calls this the selected mile range within which advisories are played.
        Globals.NON_INT_MILE_RANGE = "5.000";
        Globals.INT_MILE_RANGE = "5.000";
        Globals.AD_PUBLISHER_ID = "";
        // Replaces the empty default with a single state code.
        Globals.STATE_PREF = "TX";
        // These fields, and the WHERE_AM_I and not-driving fields below, are not declared in
        // Globals itself. They are static fields inherited through GlobalsBase and assigned here
        // through the subclass name.
        Globals.SC_CALL_BREAKTHROUGH_DEFAULT_ON = true;
        Globals.SC_ALL_DIRECTIONS_DEFAULT_ON = true;
        Globals.SHOW_GOOGLE_TRAFFIC = false;
        Globals.WHERE_AM_I_ENABLED = true;
        Globals.WHERE_AM_I_OFFROAD = "you do not currently appear to be on an XTA roadway.";
        Globals.WHERE_AM_I_ERROR = "You do not appear to be on an XTA roadway or your location is not available at this time.";
        Globals.HIDE_NOT_DRIV_WARNING_WHEN_STILL = true;
        Globals.USE_TEMP_NOT_DRIV_WARNING = true;
        Globals.SHOW_NOT_DRIVING_EVERYTIME = true;
        Globals.NOT_DRIVING_TITLE = "Caution!";
        Globals.NOT_DRIVING_MESSAGE = "Do not use these features while driving!";
        Globals.ADV_TYPES_DESC = "";
        // Replaces the default speed-reporting help text in Globals with this deployment's
        // wording.
        Globals.SETTINGS_SPEED_RPT_HELP = "Anonymous speed reporting permits the application to transmit information regarding your current speed to the server without any other identifying information.  This data will be used only for features which allow agencies to provide superior services regarding travel information.  For example, large numbers of anonymous slow speed reports permits agencies to quickly identify where an issue may be occurring without an official report of an incident.  This will let the app notify you and other drivers of possible travel delays or possible alternate routes.";
        // Flips three visibility defaults: the advisory-types button is shown (default false),
        // while historical play and the debug-mode setting are hidden (both default true).
        Globals.ADV_TYPES_BUTTON_VISIBLE = true;
        Globals.HISTORICAL_PLAY_VISIBLE = false;
        Globals.SETTINGS_DEBUG_MODE_VISIBLE = false;

        // This is a method call rather than an assignment, so a repeat does not simply overwrite
        // it. Each call to initGlobals calls addMenuItem once more with the same title,
        // description, activity class, drawer icon, page address and two true flags.
        Globals.addMenuItem("FAQ", "Frequently Asked Questions", BaseWebview.class, AndroidItems.getDrawerTollCalcIcon(), "http://www.vendor.example/appdev/trafficmate_android.aspx", true, true);
        // Each key and file name below replaces its GeoTalk-prefixed default, so values saved
        // earlier under a default name are not found under the new one. PREF_LBL_AUTOPLAY,
        // PREF_LBL_TMP_HELP, and the route and last-location keys, among others, are left with
        // their defaults.
        Globals.PREFS_NAME = "TMateGeoTalkPrefs";
        Globals.PREF_LBL_STATES = "TMateGeoTalkStatePref";
        Globals.PREF_LBL_ADV_TYPES = "TMateGeoTalkAdvTypes";
        Globals.PREF_LBL_NOTIFICATION = "TMateGeoTalkNotification";
        Globals.PREF_LBL_NON_INT_MILES = "TMateGeoTalkNonIntMiles";
        Globals.PREF_LBL_INT_MILES = "TMateGeoTalkIntMiles";
        Globals.PREF_LBL_ADV_REPLAY = "TMateGeoTalkAdvReplay";
        Globals.PREF_LBL_APA_REPLAY = "TMateGeoTalkAPAReplay";
        Globals.PREF_LBL_SPEED_RPT = "TMateGeoTalkSpeedRpt";
        Globals.PREF_LBL_DEBUG_CB = "TMateGeoTalkDebugPref";
        Globals.PREF_LBL_DEBUG_ID = "TMateGeoTalkDebugID";
        Globals.PREF_LBL_EULA = "TMateGeoTalkReadEULA";
        Globals.PREF_LBL_ALL_DIR = "TMateGeoTalkAllDir";
        Globals.PREF_LBL_PHONE_LIST = "TMateGeoTalkPhoneList";
        Globals.PREF_LBL_CALL_BREAKTHROUGH = "TMateGeoTalkCallBreakthrough";
        // Both save-file names keep the .gtk suffix used by the defaults.
        Globals.PREF_ADV_TYPE_HASH_SAVE_FILE = "TMateGeoTalkAdvTypesHash.gtk";
        Globals.PREF_STATES_HASH_SAVE_FILE = "TMateGeoTalkStatesPrefHash.gtk";

        // These two lines must stay above the EULAString assignment. That concatenation reads
        // agencyAbbr and appName at the moment it runs, so moving them after it would embed the
        // default names declared in Globals instead.
        Globals.agencyAbbr = "XTA";
        Globals.appName = "TrafficMate";

        // Rebuilt here because the EULAString initializer in Globals was evaluated once, when
        // Globals was loaded, using the default names. Assigning new agencyAbbr and appName values
        // above does not change that already-built string.
        Globals.EULAString = "End User License Agreement\n\n" +
        "The Product that is subject to this license (" + Globals.appName + " END USER AGREEMENT (Android)) is alternatively referred to in this license as the Licensed Application.\n\n" +
        "All services are rendered to and accessed by you by use of an applicable device (e.g., pc, mobile phone etc.) of your own choice. " + Globals.appName + " is designed to optimize a hands-free experience. " +
        "However, if you need to interact with the mobile device at any time, please follow local law and regulations regarding mobile device usage and please use these services responsibly.\n\n" +
        "THE INFORMATION, SERVICES AND LICENSED APPLICATION ARE PROVIDED WITHOUT ANY EXPRESS OR IMPLIED WARRANTY OF FITNESS FOR A PARTICULAR PURPOSE, INCLUDING WITHOUT LIMITATION AS TO CORRECTNESS OR COMPLETENESS, AND ALL SUCH WARRANTIES, TO THE FULLEST EXTENT PERMITTED BY LAW ARE EXPRESSLY DISCLAIMED HEREBY. " + Globals.agencyAbbr + " IS ENTITLED TO CHANGE, SUSPEND OR WITHDRAW THE CONTENTS OF OR ANY SERVICES OR PRODUCTS AT ANY TIME WITHOUT PRIOR NOTICE.\n\n" +
        Globals.agencyAbbr + " is not liable, under any circumstances, for any damages, accidents, and/or injuries that result from your use of the Licensed Application and you release " + Globals.agencyAbbr + " from any such liability. By using these services, you agree to use them responsibly and to not interact with mobile devices while driving in a manner that may distract you or take your attention away from driving. You agree and covenant that you will not sue or seek to hold " + Globals.agencyAbbr + " liable for any cost, damage, accident, or injury that arises from and/or is related to the use of the '" + Globals.appName + "' application or the traffic information it provides.\n\n" +
        Globals.agencyAbbr + " is not responsible for the content provided by any other Third Party sources that are accessed through the Licensed Application, and the Licensed Application is not provided by " + Globals.agencyAbbr + ". This Licensed Application is provided by the Licensed Application Provider, and all questions, complaints or concerns are to be directed to the Licensed Application Provider. In making " + Globals.agencyAbbr + " content available through the Licensed Application, " + Globals.agencyAbbr + " does not thereby endorse the Licensed Application Provider and/or any other Third Party content providers, and offers no warranties or assurances that the Licensed Application Provider has the most current complete and/or accurate information from " + Globals.agencyAbbr + " and/or any other Third Party content provider.\n\n" +
        "In making its data available through the GeoTalker application, " + Globals.agencyAbbr + " is not thereby endorsing the GeoTalker application and/or the Licensed Application Provider, or any provider of other Third Party content.\n\n" +
        Globals.agencyAbbr + " is not liable for any cost related to the use of the traffic information from the '" + Globals.appName + "' application.\n\n" +
        "No personally identifying information is transmitted to or stored on '" + Globals.appName + "' remote/hosting systems.\n\n" +
        "The Licensed Application will use your mobile device's built in GPS for location information so that information relevant to your location can be presented.  On the '" + Globals.appName + "' screen, this is called \ufffdLocation based Streaming Status\ufffd and you may deactivate this feature at any time by changing the green check to a red X.   If this is deactivated, the Licensed Application will not send location information to your device until the 'play' button is pressed.  At that point, the Licensed Application will try to estimate your location based on triangulation or GPS if enabled.\n\n" +
        "The Licensed Application will send your data back to " + Globals.agencyAbbr + " for reporting purposes unless you opt out.  This information will be sent back anonymously without personally identifying information. No user or phone identifying information is transmitted to or stored on \ufffd" + Globals.appName + "\ufffd remote/hosting systems.  General usage data may be used for reporting purposes and may, in aggregated form, be used or disclosed to third parties. No specific user identifiable data shall be stored by the Licensed Application or disclosed to third parties. " + Globals.agencyAbbr + " owns stored data and can use such information free of charge.\n\n" +
        Globals.agencyAbbr + " is entitled to revise these terms at any time and reserves the right, at its own discretion and without notice, to discontinue the service.\n\n" +
        Globals.agencyAbbr + " respects the privacy of users of '" + Globals.appName + "'. The privacy portion of this agreement tells you what is transmitted and how we may use it.\n\n" +
        "When you use the Licensed Application, certain data is transmitted to and/or stored by the '" + Globals.appName + "' hosting systems. This information will enable us to analyze traffic patterns, and to determine \ufffd" + Globals.appName + "\ufffd usage so that we may improve our services to you.  This data can include but is not limited to:\n\n" +
	    "- Your dynamic geographic location, based on GPS or triangulation\n" +
	    "- The sound files transmitted\n" +
	    "- The time of each broadcast sound file\n" +
	    "- Latitude and longitude\n" +
	    "- Altitude\n"+
	    "- '" + Globals.appName + "' settings/preferences\n" +
	    "- Speed\n" +
        "- Heading\n" +
        "- Measurement accuracies\n" +
	    "- GPS\n" +
	    "- Date\n" +
        "- The image files transmitted\n" +
        "- The time sent for each image file\n" +
        "We may from time to time need to change the privacy portion of this agreement.  For further information please visit www.vendor.example/appdev/TrafficMate.html\n";
    }

    public static void convertSettings(Context con)
    {
    }
}
