/*
 * Keeps the application's shared configuration and runtime state as static fields, and supplies
 * static helpers that read and change that state. The helpers cover drawer menu building,
 * downloaded advisory sounds, the played-file log, preference loading and object persistence. Most
 * helpers go through Globals, reading collections such as Globals.LOCAL_SOUNDS and
 * Globals.ADDITIONAL_ITEMS and writing results back to static fields. loadPreferences reads
 * SharedPreferences and serialized files, restores the local sound set and reconciles it with the
 * files on storage through checkAndMarkForDownloadedLSSet. getLocalSoundFileToDownload then picks
 * the next file to fetch, and checkLocalFiles picks the next one to play by time window, distance
 * and heading.
 */
package com.mirotia.GeoTalkCommon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.maps.android.PolyUtil;
import com.mirotia.Activities.ContactUs;
import com.mirotia.Activities.EmergencyNumbers;
import com.mirotia.Activities.GMap;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.SettingsScreen;
import com.mirotia.Activities.ShellActivity;
import com.mirotia.Helpers.AdditionalMenuItem;
import com.mirotia.Helpers.AdvisoryType;
import com.mirotia.Helpers.ConnectionInfo;
import com.mirotia.Helpers.EmerNumObj;
import com.mirotia.Helpers.GLogItem;
import com.mirotia.Helpers.GMapLayer;
import com.mirotia.Helpers.LegendIcon;
import com.mirotia.Helpers.LocalSound;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.PlayFileInfo;
import com.mirotia.Helpers.Popup;
import com.mirotia.Helpers.StateItem;
import com.mirotia.Helpers.TrafficCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GlobalsBase {
    /* main launch class */
    public static Class launchClass = InitLogin.class;
    /**
     * Layout resource ids are resolved once, when the class initialises, from AndroidItems.
     */
    public static int homeLayout = AndroidItems.getMainLayoutID();
    public static int settingsLayout = AndroidItems.getSettingsLayoutID();

    public static boolean use511Footer = false;
    public static boolean useAltLayouts = false;
    public static String footPhoneNum = "";

    /**
     * ADDITIONAL_ITEMS and setAdditlItemsToDefault read this flag for the Emergency Numbers entry.
     * Because it is declared above ADDITIONAL_ITEMS, its value is already set when that array is
     * initialised.
     */
    private static boolean emerNumInMenus = true;

    public static String SHARED_INTENT_IDENTIFIER = "strIntentData";

    public static String MENU_ITEM_HOME = "Home";
    public static String MENU_ITEM_HOME_SUB = "Return to Home";

    public static String MENU_ITEM_AUD_CTRL = "Audio Controls";
    public static String MENU_ITEM_AUD_CTRL_SUB = "Access advisory controls";

    public static String MENU_ITEM_SETTINGS = "Settings";
    public static String MENU_ITEM_SETTINGS_SUB = "Customize your advisories";

    public static String MENU_ITEM_ADV_MAP = "Advisory Map";
    public static String MENU_ITEM_ADV_MAP_SUB = "View an advisory Google map";

    public static String MENU_ITEM_EMER_NUM = "Emergency Numbers";
    public static String MENU_ITEM_EMER_NUM_SUB = "List of emergency numbers";

    public static String MENU_ITEM_FEEDBACK = "Feedback";
    public static String MENU_ITEM_FEEDBACK_SUB = "Tell us what you think!";


    /**
     * The BASE_MENU_*_DEF arrays are parallel: index i of the names, subtitles, icons, activities
     * and user-info arrays describes the same entry, in the same order. An entry added or removed
     * in one array must be matched in the others; removeElement has overloads for the String, int
     * and Class arrays.
     */
    public static String[] BASE_MENU_ITEMS_DEF = new String[] {
            MENU_ITEM_HOME,
            MENU_ITEM_AUD_CTRL,
            MENU_ITEM_SETTINGS,
            MENU_ITEM_ADV_MAP,
            MENU_ITEM_EMER_NUM,
            MENU_ITEM_FEEDBACK,
    };
    /**
     * This field is assigned the same array object, not a copy. Writing an element through either
     * name changes both, until one of the two fields is reassigned.
     */
    public static String[] BASE_MENU_ITEMS = BASE_MENU_ITEMS_DEF;

    public static String[] BASE_MENU_ITEMS_SUB_DEF = new String[] {
            MENU_ITEM_HOME_SUB,
            MENU_ITEM_AUD_CTRL_SUB,
            MENU_ITEM_SETTINGS_SUB,
            MENU_ITEM_ADV_MAP_SUB,
            MENU_ITEM_EMER_NUM_SUB,
            MENU_ITEM_FEEDBACK_SUB

    };
    public static String[] BASE_MENU_ITEMS_SUB = BASE_MENU_ITEMS_SUB_DEF;


    /**
     * The Home entry uses the toll-calculator drawer icon, the same icon ADDITIONAL_ITEMS gives
     * Home.
     */
    public static int[] BASE_MENU_ICONS_DEF = new int[] {

            AndroidItems.getDrawerTollCalcIcon(),
            AndroidItems.getDrawerAudioIcon(),
            AndroidItems.getDrawerSettingsIcon(),
            AndroidItems.getDrawerMapIcon(),
            AndroidItems.getDrawerEmerNumIcon(),
            AndroidItems.getDrawerFeedbackIcon(),

    };
    public static int[] BASE_MENU_ICONS = BASE_MENU_ICONS_DEF;


    /**
     * Home opens Globals.launchClass as it stands when this class initialises, and Audio Controls
     * opens InitLogin.
     */
    public static Class[] BASE_MENU_ACTIVITIES_DEF = new Class[] {
        Globals.launchClass,
        com.mirotia.Activities.InitLogin.class,
        com.mirotia.Activities.SettingsScreen.class,
        com.mirotia.Activities.GMap.class,
        com.mirotia.Activities.EmergencyNumbers.class,
        com.mirotia.Activities.ContactUs.class,
    };
    public static Class[] BASE_MENU_ACTIVITIES = BASE_MENU_ACTIVITIES_DEF;

    /**
     * Six empty strings, one for each base menu entry.
     */
    public static String[] BASE_MENU_USERINFO_DEF = new String[] {"", "", "", "", "", ""};
    public static String[] BASE_MENU_USERINFO = BASE_MENU_USERINFO_DEF;



    /**
     * Holds the same six entries that setAdditlItemsToDefault builds. The two trailing booleans of
     * each constructor call line up with addMenuItem's isAdditionalActivity and isDrawerItem
     * parameters.
     */
    public static AdditionalMenuItem[] ADDITIONAL_ITEMS = new AdditionalMenuItem[] {
            new AdditionalMenuItem("Home", "Return to Home", Globals.launchClass, AndroidItems.getDrawerTollCalcIcon(), "", false, true),
            new AdditionalMenuItem("Audio Controls", "Access advisory controls", com.mirotia.Activities.InitLogin.class, AndroidItems.getDrawerAudioIcon(), "", false, true),
            new AdditionalMenuItem("Settings", "Customize your settings", com.mirotia.Activities.SettingsScreen.class, AndroidItems.getDrawerSettingsIcon(), "", false, true),
            new AdditionalMenuItem("Advisory Map", "View an advisory Google Map", com.mirotia.Activities.GMap.class, AndroidItems.getDrawerMapIcon(), "", false, true),
            new AdditionalMenuItem("Emergency Numbers", "List of emergency numbers", com.mirotia.Activities.EmergencyNumbers.class, AndroidItems.getDrawerEmerNumIcon(), "", emerNumInMenus, emerNumInMenus),
            new AdditionalMenuItem("Feedback", "Tell us what you think!", com.mirotia.Activities.ContactUs.class, AndroidItems.getDrawerFeedbackIcon(), "", true, true),
    };


    /**
     * Degrees of tolerance for checkLocalFiles. An advisory that has a heading plays only if one
     * of the two computed differences from LAST_HEADING is below this value.
     */
    public static int headingWidth = 40;
    /**
     * getLocalSoundFileToDownload sets this flag when free space falls below LS_MIN_SPACE
     * megabytes. While it is true, checkLocalFiles also accepts entries that were never
     * downloaded.
     */
    public static boolean LS_INSUFFICIENT_SPACE = false;
    public static int LS_MIN_SPACE = 20;
    public static Location AD_LOCATION;
    /**
     * Set to 100 milliseconds after the epoch, so any elapsed-time check against it sees a very
     * long gap until the field is replaced.
     */
    public static Date AD_LAST = new Date(100);

    /**
     * Fixed request code used with the fine-location permission request.
     */
    public static final int PERM_REQ_FINE_LOCATION = 100;

    public static int LOC_PERM_TRIES = 0;

    public static Context globalContext = null;


    public static boolean useManualRoutes = false;

    public static int prefMapBackground = AndroidItems.getMapBackgroundResource();

    public static boolean SC_NOTIFICATION_DEFAULT_ON = true;
    public static boolean SC_SPEED_RPT_DEFAULT_ON = true;
    public static boolean SC_CALL_BREAKTHROUGH_DEFAULT_ON = false;
    public static boolean SC_ALL_DIRECTIONS_DEFAULT_ON = false;
    public static int AD_MIN_REQ_TIME = 45;
    public static String AD_PUBLISHER_ID = "";
    public static String[] ADV_TYPE_CONV_CHECK = new String[] {};
    public static String[] ADV_TYPE_CONV_SWTCH = new String[] {};


       /**
        * Service endpoints. SVC_URL_ARRAY starts as this same array object, and
        * SVC_LAST_GOOD_SERVER starts at -1, which is not a valid index into it.
        */
       public static final String[] SVC_URL_ARRAY_DEFAULT = new String[] {
               "http://www.live.advisoryapp.example/gtalksvc/GeoTalkSvcX.asmx",
               "http://www2.advisoryapp.example/gtalksvc/GeoTalkSvcX.asmx",
       };

       /**
        * The _DEFAULT names keep the starting function names so a possibly changed name can be
        * compared with them; lastFilesPlayedToXmlString does this.
        */
       private static String soapGetPFNFunction_DEFAULT = "getPlayFileName2";
       private static String soapSendCustomerReport_DEFAULT = "logCustomerReport";
       private static String soapGetStateDefaults_DEFAULT = "GetStateDefaultsXMLDoc";
       public static String[] SVC_URL_ARRAY = SVC_URL_ARRAY_DEFAULT;
       public static int SVC_LAST_GOOD_SERVER = -1;
       public static int SVC_URL_FAILURES = 0;
       public static String REMOTE_LAUNCH_PKG = "";
       public static String GOOGLE_MAPS_PKG_ID = "com.google.android.apps.maps";
       public static boolean MAINTAIN_CONN_ID = false;

    public static int iconNum = 0;
    public static boolean HAS_AGREED_NOT_DRIVING = false;
    public static boolean SHOW_NOT_DRIVING_EVERYTIME = true;
    public static boolean USE_TEMP_NOT_DRIV_WARNING = false;
    public static boolean HIDE_NOT_DRIV_WARNING_WHEN_STILL = false;
    public static String NOT_DRIVING_TITLE = "I'm Not Driving";
    public static String NOT_DRIVING_MESSAGE = "These features are intended for use by persons who are not currently driving.  By pressing 'OK' you confirm that you are not the driver of a moving vehicle.";
    public static boolean DRIVE_WARNING_ONLOAD = false;

    public static final int BAD_MAP_ADV_SIZE = 250;

    /**
     * The token embedded in this name is exactly UPDATE_URL_REPLACE_STRING.
     */
    public static final String UPDATE_FILE_NAME = "GeotalkerUpgrade-//!!\\.apk";
    public static final String UPDATE_URL =
            "http://files.live.advisoryapp.example/download/";
    public static final String UPDATE_URL_REPLACE_STRING = "//!!\\";

    /**
     * Not created here; it stays null until something assigns it.
     */
    public static ConcurrentHashMap<String, Bitmap> bitmapCache;
    /**
     * logIt appends every logged line here with a timestamp, and nothing in this class ever trims
     * it.
     */
    public static String logBuffer = "";

    /**
     * Message codes for UI updates. Where a payload travels with a code, its Bundle key is
     * declared beside it.
     */
    public static final int UI_SET_AD_IMG = 1101;
    public static final String UI_AD_IMG_BUNDLE = "uiAdBundle";
    public static final int UI_SET_STATUS = 1102;
    public static final String UI_STATUS_BUNDLE = "statusBundle";


    public static final int UI_SET_MEDIA_CONTROLS = 1112;
    public static final String UI_MEDIA_CONTROLS_BUNDLE = "uiMediaControlsSet";
    public static final int UI_SHOW_NETWORK_ERROR_POPUP = 1113;
    public static final int UI_SHOW_NETWORK_ERROR_INLINE = 1114;
    public static final int UI_LAUNCH_MAP = 1115;
    public static final int UI_SHOW_LOC_UNAVAIL = 1116;
    public static final int UI_MAP_ADV_TOO_LARGE = 1117;
    public static final int UI_SHOW_SOMETHING = 1118;
    public static final String UI_SHOW_BUNDLE = "showBundle";
    public static final int UI_HIDE_SOMETHING = 1119;
    public static final String UI_HIDE_BUNDLE = "hideBundle";
    public static final int UI_MASTER_STATUS = 1120;
    public static final String UI_MASTER_STATUS_BUNDLE = "masterStatusBundle";
    public static final int UI_SHOW_LOADER = 1121;
    public static final String UI_SHOW_LOADER_BUNDLE = "loaderBundle";
    public static final int UI_HIDE_LOADER = 1122;
    public static final int UI_MENU_UPDATE = 1123;
    public static final int UI_RELOAD_MAP = 1124;
    public static final int UI_SET_WHERE_AM_I = 1125;
    public static final String UI_SET_WHERE_AM_I_BUNDLE = "whereAmIBundle";
    public static final int UI_INITIAL_LOAD_ERROR = 1126;
    public static final int UI_SERVICE_DYING = 1127;

    public static final String PUBLISH_ERROR = "-1";
    public static final String PUBLISH_UPDATE = "0";



    public static MapLayerLoad[] mapLayers = new MapLayerLoad[] {};
    public static ArrayList<GMapLayer> mapOverlays = new ArrayList<GMapLayer>();
    public static int GMAP_ACTIVE_OVERLAY_ARRAY_POS = -1;
    public static int GMAP_LAST_OVERLAY_SHOWN = -1;
    public static ArrayList<LegendIcon> legendIcons = new ArrayList<LegendIcon>();
    public static boolean usesDirectionsOnDrivMode = false;
    public static Polyline lastPolyline = null;


    // KEY COMMANDS


// COMMANDS VIA HANDLER OF SERVICE
    public static final int SVC_CMD_GET_CONN_ID = 510;
    /**
     * Integer command codes for the service handler. Each value is distinct, so a switch over them
     * can tell every command apart.
     */
    public static final int SVC_CMD_GET_CONN_ID_HALT = 511;
    public static final int SVC_CMD_GET_PFN = 520;
    public static final int SVC_CMD_CONTINUE_PLAYLIST = 530;
    public static final int SVC_DEREGISTER_CLIENT = 550;
    public static final int SVC_REGISTER_CLIENT = 540;
    public static final int SVC_CMD_GET_MAP_ADV = 560;
    public static final int SVC_CMD_RESET_LOC_SUB = 570;
    public static final int SVC_CMD_STOP_SELF = 590;
    public static final int SVC_MASTER_SWITCH_ON = 600;
    public static final int SVC_MASTER_SWITCH_OFF = 610;
    public static final int SVC_REQ_MASTER_STATUS = 620;
    public static final int SVC_CMD_RELOAD_MAP_ADV = 630;
    public static final int SVC_CMD_PLAY_NOW = 640;
    public static final int SVC_CMD_BEGIN_SHUTDOWN = 650;


    /**
     * String command names, separate from the integer codes above.
     */
    public static final String CMD_TEST_NETWORK = "tryConnection";
    public static final String CMD_GET_CONN_ID_XML = "getConnectionIDxml";
    /**
     * This is a compile-time constant, so CMD_FORCE_KEYWORD, although declared later, is inlined
     * here. The resulting value is getConnectionIDxml followed by |FORCE|.
     */
    public static final String CMD_GET_CONN_ID_XML_FORCED = CMD_GET_CONN_ID_XML + GlobalsBase.CMD_FORCE_KEYWORD;
    public static final String CMD_WAI_UPDATE = "waiUpdate";
    public static final String CMD_GET_AD_IMG = "getAdImg";
    public static final String CMD_DIRECTIONS_CALC = "dirCalc";
    public static final String CMD_GET_PFN = "getPlayFileName";
    public static final String CMD_SEND_COMMENTS = "sendComments";
    public static final String CMD_DOWNLOAD_FILE = "fileDownload";
    public static final String CMD_GET_TOLL_INTERCHANGES = "getTollInterchanges";
    public static final String CMD_CALC_TOLL_AMOUNT = "calcTollAmt";
    public static final String CMD_LOAD_MAP_LAYER = "loadMapLayer";
    public static final String CMD_LOAD_INIT_INRIX_DATA = "initInrixData";
    public static final String CMD_GET_MAP_ADV = "getMapAdvisories";
    public static final String CMD_CREATE_DEVICE_ID= "createDeviceId";
    public static final String CMD_CLEAR_DEVICE_DATA= "clearDeviceData";
    public static final String CMD_GET_DIRECTIONS_ROUTE= "getDirectionsRoute";


    public static final String UI_CURR_FILE_BUNDLE = "uiCurrFilePlaying";
    public static final int UI_SET_PLAYING_FILE = 1111;
    // END KEY COMMANDS
    public static int GPS_RPT_FREQ = 120;

    public static int GPS_MONITOR_MAX_MIN = 5;
    public static int GPS_MONITOR_RESET = 10;
    public static int GPS_MONITOR_INTERVAL = 100000;
    public static String APPLICATION_ID = "";

    /**
     * Screen metrics kept as strings; each reads -1 until it is measured.
     */
    public static String PHONE_WIDTH = "-1";
    public static String PHONE_HEIGHT = "-1";
    public static String PHONE_DENSITY = "-1";

    /**
     * A single shared player. getMediaPlayer creates it lazily and setMediaPlayerNull releases it.
     */
    public static MediaPlayer mMediaPlayer = null;


    public static String CONNECTION_ID = "";

    /**
     * The last known fix. checkLocalFiles measures every advisory distance from LAST_LAT/LAST_LNG,
     * so before the first fix those distances are measured from 0,0.
     */
    public static Double LAST_LAT = 0.0;
    public static Double LAST_LNG = 0.0;
    public static float LAST_ACCURACY = 0;
    public static Double LAST_ALTITUDE = 0.0;

    /**
     * checkLocalFiles compares this with each advisory's heading.
     */
    public static float LAST_HEADING = 0f;
    public static boolean HAS_SPEED = false;
    public static float LAST_SPEED = 0F;
    public static Date LAST_GPS_DATE = new Date();
    public static String LAST_GPS_REALTIME_DATE = "N/A";


    /**
     * checkLocalFiles treats the value -1 as a return from silence and hands back the intro file.
     * lastFilesPlayedToXmlString sends this raw value while the default play-file function is in
     * use.
     */
    public static String LAST_FILE_PLAYED = "";
    /**
     * Comma-separated entries of the form file|id|downloadTime|timestamp. addLastFilePlayedInfo
     * appends them, and lastFilesPlayedToXmlDocument turns them into pLogItem elements.
     */
    public static String LAST_FILE_PLAYED_LIST = "";
    public static String LAST_ID_PLAYED = "";

    public static double LAST_DOWNLOAD_TIME = -1;
    public static DateTime BEGIN_DOWNLOAD_TIME = null;
    public static String LAST_FILE_TYPE = "";
    public static String LAST_WHERE_AM_I = "Your location has not yet been initialized.";
    public static boolean WHERE_AM_I_ENABLED = false;
    public static String WHERE_AM_I_OFFROAD = "";
    public static String WHERE_AM_I_ERROR = "Your location is not available at this time.";



    public static int DEVICE_TYPE = 3;
    public static String ADV_TYPES_PREF = "";
    /**
     * When true, loadPreferences switches off every advisory type missing from the old comma list
     * instead of giving it its op_selected default.
     */
    public static boolean TRUST_OLD_ADV_TYPE_SETTINGS = false;
    public static Hashtable<String, Boolean> ADV_TYPES_PREF_MAP_DEFAULTS = new Hashtable<String, Boolean>();

    public static ConnectionInfo CURRENT_CONN_INFO = null;
    public static PlayFileInfo CURRENT_RESP = null;

    public static Date GPS_LAST_REPORTED = new Date();

    public static String DISPLAY_DETAILED_INFO = "0";
    public static String DISPLAY_VIEW_MAP = "0";
    public static String DISPLAY_EMER_NUMS = "0";

    public static String LAST_AD_URL = "";

    public static boolean AD_MOB_ENABLED = false;
    public static boolean AD_SPONSOR_ENABLED = false;


    /* UI Components */
    public static String LAST_UI_STATUS = "";
    public static boolean[] UI_MEDIA_CONTROLS_VAL = new boolean[] {false, false, false, false, false};

    public static ArrayList<MapAdvisory> alMapAdv = null;
    public static double mapProjNELat = 0;
    public static double mapProjNELng = 0;
    public static ArrayList<TrafficCamera> trafficCameras = null;
    public static Hashtable<Marker, String> markerPictures = null;
    public static Marker lastOpenMarker = null;
    public static String DEBUG_DEVICE_ID = "";
    public static int MASTER_SWITCH = 1;
    public static int AUTOPLAY_LOCATION_AUDIO = 1;
    public static int ALWAYS_REQ_LOC = 0;

    public static boolean HAS_READ_EULA = false;
    public static boolean ALLOW_CALL_BREAKTHROUGH = false;
    public static boolean PHONE_RINGING = false;
    public static boolean PHONE_OFF_HOOK = false;

    /**
     * loadPreferences decodes this from the saved encoded polyline. It is null only when no
     * polyline string is stored at all.
     */
    public static ArrayList<LatLng> ROUTE_POINTS = null;
    public static int GMAP_ROUTE_LINE_THICKNESS = 7;
    public static int GMAP_ROUTE_LINE_COLOR = Color.RED;
    public static String GMAP_ROUTE_BEGIN = "";
    public static String GMAP_ROUTE_END = "";

    public static boolean HAS_LOADED_STATES = false;
    public static boolean IS_LOADING_STATES = false;
    public static boolean IS_LOADING_CONN_ID = false;

    public static boolean STS_SUSPENDED = false;
    public static boolean STS_USER_SUSPENDED = false;
    public static boolean STS_SYSTEM_SUSPENDED = false;


// MEDIA CONTROL CONST
    public static final int MEDIA_PLAY = 100;
    /**
     * The media command codes step by ten from MEDIA_PLAY at 100.
     */
    public static final int MEDIA_STOP = 110;
    public static final int MEDIA_LOAD = 120;
    public static final int MEDIA_PAUSE = 130;
    public static final int MEDIA_SKIP = 140;
    public static final int MEDIA_RELOAD = 150;
    public static final int MEDIA_REQ_BTN_STATUS = 160;
    public static final int MEDIA_REQ_TXT_STATUS = 170;
    public static final int MEDIA_REQ_LAST_AD = 180;


    // MEDIA CONTROL INITIAL VALUES
    public static final boolean STS_PLAY_BUTTON = false;
    public static final boolean STS_STOP_BUTTON = false;
    public static final boolean STS_REPLAY_BUTTON = false;
    public static final boolean STS_PAUSE_BUTTON = false;
    public static final boolean STS_SKIP_BUTTON = false;

    public static boolean STS_PROCESSING = false;
    public static boolean STS_PREPPING_AUDIO = false;
    public static boolean STS_ADSCREEN_HAS_FOCUS = false;


    /* earth radius in km */
    public static final double R = 6372.8;





    /**
     * isMyServiceRunning compares this full class name with each running service.
     */
    public static final String SVC_NAME = "com.mirotia.GeoTalkCommon.GeoTalkService";
    public static final String SVC_XMLNS = "geotalker_voicenet_GeoTalkSvcX";
    public static final String SVC_PREFIX = SVC_XMLNS + "/";

    /**
     * Appended to a command name to mark its forced variant, as in CMD_GET_CONN_ID_XML_FORCED.
     */
    public static final String CMD_FORCE_KEYWORD = "|FORCE|";




    public static boolean LOCAL_INPROG = false;

    /**
     * Hides the first entry whose title matches, ignoring case, rather than deleting it. The array
     * keeps its length, and any later entries with the same title stay visible.
     */
    public static void removeMenuItemByName(String name) {
        Globals.logIt("REMOVAL", "CHECK FOR REMOVING " + name);
        for (int g = 0; g < Globals.ADDITIONAL_ITEMS.length; g++) {
            if (Globals.ADDITIONAL_ITEMS[g].getTitle().equalsIgnoreCase(name)) {
                Globals.logIt("FOUND REMOVAL NAME", "REMOVING " + name);
                Globals.ADDITIONAL_ITEMS[g].setInDrawer(false);
                break;
            }
        }
    }

    /**
     * Replaces the whole array with the six stock entries. Items appended by addMenuItem are
     * dropped, and every hidden flag returns to its stock value. Home points again at
     * Globals.launchClass as it stands when this is called.
     */
    public static void setAdditlItemsToDefault() {
        ArrayList<AdditionalMenuItem> ai = new ArrayList<AdditionalMenuItem>();
        ai.add(new AdditionalMenuItem("Home", "Return to Home", Globals.launchClass, AndroidItems.getDrawerTollCalcIcon(), "", false, true));
        ai.add(new AdditionalMenuItem("Audio Controls", "Access advisory controls", InitLogin.class, AndroidItems.getDrawerAudioIcon(), "", false, true));
        ai.add(new AdditionalMenuItem("Settings", "Customize your settings", SettingsScreen.class, AndroidItems.getDrawerSettingsIcon(), "", false, true));
        ai.add(new AdditionalMenuItem("Advisory Map", "View an advisory Google Map", GMap.class, AndroidItems.getDrawerMapIcon(), "", false, true));
        ai.add(new AdditionalMenuItem("Emergency Numbers", "List of emergency numbers", EmergencyNumbers.class, AndroidItems.getDrawerEmerNumIcon(), "", emerNumInMenus, emerNumInMenus));
        ai.add(new AdditionalMenuItem("Feedback", "Tell us what you think!", ContactUs.class, AndroidItems.getDrawerFeedbackIcon(), "", true, true));
        AdditionalMenuItem[] stockArr = new AdditionalMenuItem[ai.size()];
        Globals.ADDITIONAL_ITEMS = ai.toArray(stockArr);
    }

    /**
     * Assumes the array is not empty and that entry 0 is Home, as both default builders arrange.
     * The target is rewritten only when it differs from launchClass.
     */
    public static void resetLaunchClass() {
        if (!Globals.launchClass.equals(Globals.ADDITIONAL_ITEMS[0].getIntentClass())) {
            Globals.ADDITIONAL_ITEMS[0].setIntentClass(Globals.launchClass);
        }
    }

    /**
     * Looks up a colour resource by name at run time. getIdentifier returns 0 for an unknown name,
     * and in that case the view keeps its current background.
     */
    public static void setItemBackgroundToColorRes(String resString, View v, Context c) {
        int colorResId = c.getResources().getIdentifier(resString, "color", c.getPackageName());
        Globals.logIt("RES COLOR ID", "WAS " + String.valueOf(colorResId));
        if (colorResId != 0) {
            v.setBackgroundResource(colorResId);
        }
    }

    /* great-circle distance in miles */
    public static double haversine(double lat1, double lon1, double lat2, double lon2) {
        // Inputs are in degrees. R is in kilometres, so dividing by 1.60934 gives miles. Example:
        // points one degree of latitude apart give c ≈ 0.017453 rad; 6372.8 × 0.017453 ≈ 111.23
        // km, which is about 69.11 miles.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        // a is the haversine term. Taking the asin of its square root keeps c between 0 and π.
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.pow(Math.sin(dLon / 2), 2) * Math.cos(lat1Rad) * Math.cos(lat2Rad);
        double c = 2 * Math.asin(Math.sqrt(a));
        return R * c / 1.60934;
    }

    /**
     * Returns the first entry of Globals.LOCAL_SOUNDS, in the set's iteration order, that is
     * usable now, past its replay timeout, inside its radius and pointing the right way, and
     * stamps its play time. Returns null when no entry qualifies, when the set is null, or when
     * anything throws, such as an unparsable date, radius or coordinate string.
     */
    public static LocalSound checkLocalFiles(Context con) {
        try {
            Globals.logIt("LOCALSOUND", "CHECK LOCAL FILES");
            if (Globals.LOCAL_SOUNDS != null) {
                Iterator<LocalSound> iterator = Globals.LOCAL_SOUNDS.iterator();
                LocalSound ls;
                LocalSound toPlay = null;
                Globals.logIt("LOCALSOUND", "BEGIN LOCAL ITER FOR SIZE " + String.valueOf(Globals.LOCAL_SOUNDS.size()));
                while (iterator.hasNext()) {
                    ls = iterator.next();
                    Globals.logIt("LOCALSOUNDFILE", "PATH IS " + ls.getLocalFilePath() + " AND ID IS " + ls.getEvtID());
                    DateTime dtNowUTC = new DateTime(DateTimeZone.UTC);
                    // Usability gate, all parts required. The entry must be downloaded, or storage
                    // must be short. It must have a local path or a URL. Now must not be after its
                    // expiry or before its valid-from time, both parsed with LocalSound.formatter
                    // and compared in UTC.
                    if ((ls.isDownloaded() || Globals.LS_INSUFFICIENT_SPACE) &&
                            !(ls.getLocalFilePath().equalsIgnoreCase("") && ls.getUrlPath().equalsIgnoreCase(""))
                            && !DateTime.parse(ls.getFileExpires(), LocalSound.formatter)
                            .isBefore(dtNowUTC) &&
                            !DateTime.parse(ls.getFileValid(), LocalSound.formatter)
                            .isAfter(dtNowUTC)) {

                        // Whole minutes since the entry last played, measured against the current
                        // UTC time.
                        int minutes = Minutes.minutesBetween(new DateTime(ls.getLastPlayed()), DateTime.now(DateTimeZone.UTC)).getMinutes();
                        Globals.logIt("LOCALSOUNDTIME", "WE SEE " + String.valueOf(minutes) + " FOR " + ls.getLastPlayed().toString() + " FROM NOW WHICH IS " + new DateTime(new Date()).toString());

                        // A limited radius other than -1 is used as it is. Otherwise the event
                        // radius is widened by INT_MILE_RANGE. Example: radius -1 with range 20
                        // gives 20 miles; radius 2 with range 20 gives 22.
                        double theRadius = Double.parseDouble(ls.getEvtLimitedRadius());

                        if (theRadius == -1) {
                            if (ls.getEvtRadius().trim().equalsIgnoreCase("-1")) {
                                theRadius = Double.parseDouble(Globals.INT_MILE_RANGE);
                            } else {
                                theRadius = Double.parseDouble(ls.getEvtRadius()) + Double.parseDouble(Globals.INT_MILE_RANGE);
                            }
                        }
                        double dist = haversine(Globals.LAST_LAT,
                                Globals.LAST_LNG, Double.parseDouble(ls.getEvtLatitude()),
                                Double.parseDouble(ls.getEvtLongitude()));

                        // Both values stay -1, which passes any headingWidth test, when the entry
                        // has no heading. Example: with LAST_HEADING 350 and heading 10, the raw
                        // difference is 340, so calcHeadingDiffAlt is 340 and calcHeadingDiff is
                        // 360 − 340 = 20. With headingWidth 40, the 20 passes, which covers
                        // headings on either side of north.
                        float calcHeadingDiff = -1;
                        float calcHeadingDiffAlt = -1;
                        if (ls.getHeading() != null && !ls.getHeading().equalsIgnoreCase("")) {
                            calcHeadingDiff = 360 - Math.abs(Globals.LAST_HEADING - Float.parseFloat(ls.getHeading())) % 360;
                            calcHeadingDiffAlt = Math.abs(Globals.LAST_HEADING - Float.parseFloat(ls.getHeading())) % 360;
                        }
                        // -1 marks an entry without a heading, so the direction test is skipped. A
                        // heading that is not a whole number makes parseInt throw, and the method
                        // then returns null.
                        Integer checkHeading = -1;
                        if (ls.getHeading() != null && !ls.getHeading().equalsIgnoreCase("")) {
                            checkHeading = Integer.parseInt(ls.getHeading());
                        }
                        // A positive per-entry timeout wins. Zero or less falls back to the global
                        // ADV_TIMEOUT, in minutes.
                        double timeoutCheck;
                        if (ls.getTimeoutMinutes().intValue()>0) {
                             timeoutCheck = ls.getTimeoutMinutes().intValue();
                        } else {
                             timeoutCheck = Double.parseDouble(Globals.ADV_TIMEOUT);
                        }

                            Globals.logIt("LOCALSOUND", "CHECK HOW LONG ITS BEEN " + ls.getLocalFilePath() + " " + ls.getLastPlayed());
                        Globals.logIt("LOCALSOUND", "CHECK HOW LONG ITS BEEN " + String.valueOf(minutes) + " AND NEEDS TO BE " + String.valueOf(timeoutCheck));
                        Globals.logIt("LOCALSOUND", "CHECK DIST " + String.valueOf(dist) + " AND NEEDS TO BE " + String.valueOf(theRadius));

                        // All four conditions must hold: the timeout has elapsed, the distance is
                        // strictly inside the radius, the file is usable, and the heading is
                        // within tolerance or absent. Example: last played 30 minutes ago with a
                        // timeout of 20, at 5 miles with a radius of 22, qualifies.
                        if ((minutes >= timeoutCheck && dist < theRadius) && (ls.isDownloaded() || Globals.LS_INSUFFICIENT_SPACE)
                                && (calcHeadingDiff < Globals.headingWidth || calcHeadingDiffAlt < Globals.headingWidth || checkHeading == -1)) {
                            // A -1 in LAST_FILE_PLAYED returns a fresh intro entry instead of the
                            // matching advisory. That advisory's play time is left untouched, so
                            // it can still qualify on a later call.
                            if (Globals.LAST_FILE_PLAYED.equalsIgnoreCase("-1")) {
                                toPlay = new LocalSound();
                                toPlay.setLocalFilePath("1");
                                toPlay.setFileName("intro.mp3");
                                Globals.logIt("LOCALSOUND INTRO", "RETURN THE INTRO FILE SINCE WE ARE COMING BACK FROM SILENCE");
                                return toPlay;
                            }
                            Globals.logIt("LOCALSOUND LOCALSOUNDTIME", "WE ARE GOOD TO PLAY " + ls.getLocalFilePath());
                            toPlay = ls;
                            // updateLocalFilePlayedTime removes and re-adds the entry in
                            // Globals.LOCAL_SOUNDS. The break that follows stops this iterator
                            // from being advanced after that change, which a fail-fast iterator
                            // would answer with ConcurrentModificationException.
                            updateLocalFilePlayedTime(ls.getEvtID(), con);
                            break;
                        }

                    } else {
                        // This branch only logs which condition failed; nothing is removed here.
                        if (DateTime.parse(ls.getFileExpires(), LocalSound.formatter)
                                .isBefore(dtNowUTC)) {
                            Globals.logIt("LOCALSOUND", "EXPIRED");
                        }
                        if (!ls.isDownloaded())
                            Globals.logIt("LOCALSOUND", "NOT DL");
                        if (Globals.LS_INSUFFICIENT_SPACE)
                            Globals.logIt("LOCALSOUND", "INSFF SPACE");

                        if (DateTime.parse(ls.getFileValid(), LocalSound.formatter)
                                .isAfter(dtNowUTC)) {
                            Globals.logIt("LOCALSOUND", "FTURISTIC " + DateTime.parse(ls.getFileValid(), LocalSound.formatter).toString() + " CMP TO " + dtNowUTC.toString());
                        }

                        if (!DateTime.parse(ls.getFileValid(), LocalSound.formatter)
                                .isAfter(dtNowUTC)) {
                            Globals.logIt("LOCALSOUND", "GOODTOGO " + DateTime.parse(ls.getFileValid(), LocalSound.formatter).toString() + " CMP TO " + dtNowUTC.toString());

                        }
                        Globals.logIt("LOCALSOUND", "NOT DL OR EXPIRED MOVING ON");
                    }
                }
                if (toPlay != null) {
                    Globals.logIt("LOCALSOUND", "RETURN THIS " + toPlay.getLocalFilePath());

                } else {
                    Globals.logIt("LOCALSOUND", "RETURN NULL FOM LOCAL CHECK");


                }
                return toPlay;
            } else {
                return null;
            }
        }catch(Exception e) {
            if (Globals.DEBUG_SHOW) {
                Globals.logIt("LOCALSOUND", "EXCEPTION HIT IN LS CHECK " + e.getMessage() +
                        " AND WILL RETURN NULL");
                e.printStackTrace();

            }
            return null;
        }
    }

    /**
     * Builds a Geotracker document holding ConnectionID, CurrentTimestamp in UTC as MM/dd/yyyy
     * HH:mm:ss, and PlayLogs. PlayLogs gets one pLogItem per comma-separated LAST_FILE_PLAYED_LIST
     * entry, with field 0 mapped to FileName, 1 to EvtID, 2 to FileDtimeMilliSecs and 3 to
     * Timestamp. Any exception yields null.
     */
    private static Document lastFilesPlayedToXmlDocument() {
        Document doc = null;
        try {
            String[] lfpParents = Globals.LAST_FILE_PLAYED_LIST.split(",");
            Globals.logIt("LFP", "IN TOXMLDOC LIST IS " + Globals.LAST_FILE_PLAYED_LIST);
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root element
            doc = docBuilder.newDocument();
            Element gtElement = doc.createElement("Geotracker");

            Element cidElement = doc.createElement("ConnectionID");
            cidElement.appendChild(doc.createTextNode(Globals.CONNECTION_ID));
            gtElement.appendChild(cidElement);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            String str = fmt.print(DateTime.now(DateTimeZone.UTC));

            Element ctElement = doc.createElement("CurrentTimestamp");
            ctElement.appendChild(doc.createTextNode(str));
            gtElement.appendChild(ctElement);

            Element logsElement = doc.createElement("PlayLogs");
            // The loop test checks the field count of the entry split just before it, starting
            // with entry 0. If entry 0 has fewer than four fields, as an empty list does, PlayLogs
            // stays empty. A later entry with fewer than four fields throws on its missing field,
            // and the method returns null.
            String[] lfpChildren = lfpParents[0].split("\\|");
            for (int b = 0; (b < lfpParents.length && lfpChildren.length >= 4); b++) {
                lfpChildren = lfpParents[b].split("\\|");
                Element logElement = doc.createElement("pLogItem");
                Element evtIdElement = doc.createElement("EvtID");

                evtIdElement.appendChild(doc.createTextNode(lfpChildren[1]));
                logElement.appendChild(evtIdElement);

                Element fileNameElement = doc.createElement("FileName");
                fileNameElement.appendChild(doc.createTextNode(lfpChildren[0]));
                logElement.appendChild(fileNameElement);

                Element fileDtimeElement = doc.createElement("FileDtimeMilliSecs");
                fileDtimeElement.appendChild(doc.createTextNode(lfpChildren[2]));
                logElement.appendChild(fileDtimeElement);

                Element timestampElement = doc.createElement("Timestamp");
                timestampElement.appendChild(doc.createTextNode(lfpChildren[3]));
                logElement.appendChild(timestampElement);

                logsElement.appendChild(logElement);
            }
            gtElement.appendChild(logsElement);
            doc.appendChild(gtElement);
        } catch (Exception e) {
            Globals.logIt("LFP", "EXC;" + e.getMessage());
            e.printStackTrace();
            doc = null;
        }
        return doc;
    }




    /**
     * Finds the first entry whose event id matches, ignoring case, and replaces it with a copy
     * whose last-played time is now minus five seconds, in UTC. If no id matches, the set is left
     * unchanged.
     */
    public static void updateLocalFilePlayedTime(String evtId, Context con) {
        try {
            LocalSound ls = null;
            Iterator<LocalSound> iterator = Globals.LOCAL_SOUNDS.iterator();
            while (iterator.hasNext()) {
                ls = iterator.next();

                // ls is reset on each miss, so after the loop it is non-null only when a match was
                // found.
                if (!ls.getEvtID().equalsIgnoreCase(evtId)) {
                    ls = null;
                } else {
                    Globals.logIt("LFP", "UPDATE LAST PLAYED SINCE WE FOUND " + evtId);
                    // The copy is made before iterator.remove, so the old entry is dropped only
                    // through the iterator and the copy is added after the loop has ended.
                    ls = new LocalSound(ls);
                    ls.setLastPlayed(DateTime.now(DateTimeZone.UTC).minusSeconds(5));

                    iterator.remove();
                    break;
                }
            }
            if (ls != null) {
                Globals.LOCAL_SOUNDS.add(ls);
                Globals.logIt("LOCALSOUND DATEUPD", "UPDATING LS FILE SUCCESS WITH " + ls.getLastPlayed());

            } else {
                Globals.logIt("LOCALSOUND DATEUPD", "UPDATE CALLED BUT NOT FOUND");

            }
        } catch (Exception e) {
            Globals.logIt("LOCALSOUND DATEUPD", "EXC UPDATING LS FILE HEARD DATE " + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Deletes every file under dir, recursing into subdirectories, whose name is not a substring
     * of the joined file names in Globals.LOCAL_SOUNDS. Directories themselves are kept. Any
     * exception, such as a null set, is printed and ends the sweep.
     */
    public static void cleanupDownloadedSoundsRecur(File dir) {
        String checkList = "";
        try {
            Iterator<LocalSound> iter = Globals.LOCAL_SOUNDS.iterator();
            while (iter.hasNext()) {
                LocalSound ls = iter.next();
                // Names are joined with no separator, so the later test is a plain substring
                // match. Example: a.mp3 and b.mp3 give a.mp3b.mp3, and files named a.mp3 or b.mp3
                // are both kept.
                checkList += ls.getFileName();
            }
            cleanupDownloadedSoundsRecurPart(dir, checkList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void cleanupDownloadedSoundsRecurPart(File dir, String checkList) {
        if (dir.exists()) {
            Globals.logIt("LOCALSOUND", "CHECKLSIT FOR DEL CHECK IS " + checkList);
            // listFiles returns null when dir cannot be listed. The loop then throws, and the
            // catch in cleanupDownloadedSoundsRecur absorbs it.
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    // Recursing through the public method rebuilds the name list for each
                    // subdirectory rather than passing checkList down.
                    cleanupDownloadedSoundsRecur(file);
                } else {
                    Globals.logIt("LOCALSOUND", "CHECK IF SHOULD DELETE " + file.getName());

                    boolean hasMatch = false;
                    if (checkList.indexOf(file.getName()) > -1) {
                        Globals.logIt("LOCALSOUND", "FOUND VALID LS FOR " + file.getName());

                        hasMatch = true;
                    }
                    if (!hasMatch) {

                        Globals.logIt("LOCALSOUND", "DELETION OCCURRING FOR " + file.getName());
                        file.delete();
                    }
                }
            }
        }
    }



    /**
     * While soapGetPFNFunction is still at its default, the raw LAST_FILE_PLAYED value is
     * returned. Any other function name gets the play log as an XML string without a declaration,
     * URL-encoded in UTF-8. A failed build or transform leaves the XML empty, so the result is an
     * empty string.
     */
    public static String lastFilesPlayedToXmlString() {
        String s = "";
        if (Globals.soapGetPFNFunction.equalsIgnoreCase(soapGetPFNFunction_DEFAULT)) {
            s = Globals.LAST_FILE_PLAYED;
        } else {
            String xmlBuild = "";
            try {
                Document doc = lastFilesPlayedToXmlDocument();

                // write the content into a string
                DOMSource domSource = new DOMSource(doc);
                StringWriter writer = new StringWriter();
                StreamResult result = new StreamResult(writer);
                TransformerFactory tf = TransformerFactory.newInstance();
                Transformer transformer = tf.newTransformer();
                // Without a declaration, the string starts directly at the Geotracker element.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

                transformer.transform(domSource, result);
                StringBuffer sb = writer.getBuffer();

                Globals.logIt("LFP", "XML LASTFILEPLAYED LOG ITEM: " + sb.toString());
                xmlBuild = sb.toString();
            } catch (Exception pce) {
                Globals.logIt("LFP", "EXCCC:" + pce.getMessage());

                pce.printStackTrace();
            }

            try {
                s = URLEncoder.encode(xmlBuild, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Appends file|id|downloadTime|UTC time to LAST_FILE_PLAYED_LIST unless file|id already occurs
     * as a substring of the list. Example: a.mp3, 12 and 1.5 add "a.mp3|12|1.5|" followed by the
     * time as MM/dd/yyyy HH:mm:ss. A second call with a.mp3 and 12 adds nothing.
     */
    public static void addLastFilePlayedInfo(String lfp, String id, double downloadTime) {
        String searchPath = lfp + "|" + id;
        if (Globals.LAST_FILE_PLAYED_LIST.indexOf(searchPath) <= -1) {
            DateTime dt = new DateTime(DateTimeZone.UTC);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
            String str = fmt.print(dt);
            // A comma goes before every entry after the first, so the list never starts or ends
            // with a comma.
            if (!Globals.LAST_FILE_PLAYED_LIST.equalsIgnoreCase("")) {
                Globals.LAST_FILE_PLAYED_LIST += ",";
            }
            Globals.LAST_FILE_PLAYED_LIST += searchPath + "|" + String.valueOf(downloadTime) + "|" + str;
        }
    }

    /**
     * Returns SOUNDS_DL_DIR inside the app's external files directory, creating it on first use. A
     * failed mkdirs is not reported, so the returned path may not exist.
     */
    public static File getSoundsDownloadDir(Context c) {
        // External sdcard location
        File cacheDir = new File(c.getExternalFilesDir(null),  Globals.SOUNDS_DL_DIR);

        if (!cacheDir.exists())
            cacheDir.mkdirs();
        return cacheDir;
    }

    /**
     * Reconciles each unexpired entry's downloaded flag with whether its file exists in the
     * download directory, fixing one mismatch per pass. It then drops expired entries and saves
     * the set. Each pass walks a fresh TreeSet copy, so the fixes, which remove and re-add entries
     * in Globals.LOCAL_SOUNDS, never touch the collection being iterated. Passes repeat until one
     * finds no mismatch.
     */
    public static void checkAndMarkForDownloadedLSSet(Context con) {
        try {
            DateTime dtNowUTC = new DateTime(DateTimeZone.UTC);
            ArrayList<LocalSound> remItems = new ArrayList<LocalSound>();
            boolean changed = true;
            while (changed) {
                changed = false;
                Globals.logIt("LOCALSOUND CHECK TO DL", "OUTER LOOP");
                TreeSet<LocalSound> lSet = new TreeSet<LocalSound>();
                lSet.addAll(Globals.LOCAL_SOUNDS);
                Iterator<LocalSound> iterator = lSet.iterator();
                LocalSound ls = null;
                while (iterator.hasNext()) {
                    Globals.logIt("LOCALSOUND CHECK TO DL", "INNER LOOP");
                    ls = iterator.next();
                    if (DateTime.parse(ls.getFileExpires(), LocalSound.formatter)
                            .isBefore(dtNowUTC)) {
                        Globals.logIt( "LSDEL", "ADD TO REMOVAL LIST " + ls.getEvtID());
                        // remItems lives across passes, so an expired entry may be listed more
                        // than once. Removing it a second time finds nothing and changes nothing.
                        remItems.add(ls);
                    } else {

                        File cacheDir = Globals.getSoundsDownloadDir(con);
                        File eCheck = new File(cacheDir, ls.getFileName());
                        // A mismatch can go either way: the file is present but the flag is false,
                        // or the flag is true but the file is gone.
                        if ((eCheck.exists() && !ls.isDownloaded()) || (!eCheck.exists() && ls.isDownloaded())) {
                            Globals.logIt("LOCALSOUND CHECK TO DL", "FAIL " + ls.getEvtID());
                            changed = true;
                            break;
                        } else {
                            Globals.logIt("LOCALSOUND CHECK TO DL", "NOT CHANGED " + ls.getEvtID());
                        }
                    }
                }
                if (changed) {
                    // A copy is passed, so the fix does not alter the snapshot element.
                    // modifyLocalSound then swaps the copy into Globals.LOCAL_SOUNDS.
                    checkAndMarkForDownloadedLS(new LocalSound(ls), con);
                }
            }
            Globals.logIt("LOCALSOUND CHECK TO DL", "OUTER DONE");
            for (int g = 0; g < remItems.size(); g++) {
                Globals.logIt( "LSDEL", "REMOVE FROM LS ARRAY " + remItems.get(g).getEvtID());
                Globals.LOCAL_SOUNDS.remove(remItems.get(g));
            }
            // The set is saved even when nothing changed.
            Globals.saveLocalSoundsToLocal(con);
        } catch(Exception e) {
            Globals.logIt("LS MARKING", "MARKING HAD AN ISSUE" + e.getMessage());
            e.printStackTrace();
        }
        Globals.logIt("LOCALSOUND CHECK TO DL", "COMPLETED FUNCTION" );
    }

    /**
     * Three cases. Flagged and present: left alone. Present but unflagged: records the absolute
     * path, marks it downloaded and returns true. Otherwise: sets the flag false and returns
     * false. Each change goes through modifyLocalSound, which also writes the set to storage.
     */
    public static boolean checkAndMarkForDownloadedLS(LocalSound ls, Context con) {
        boolean modded = false;
        File cacheDir = Globals.getSoundsDownloadDir(con);
        File eCheck = new File(cacheDir, ls.getFileName());
        if (ls.isDownloaded() && eCheck.exists()) {
            Globals.logIt("LOCALSOUND", "ALREADY DOWNLOADED, AND MARKED AS SUCH");
        } else {
            if (eCheck.exists() && !ls.isDownloaded()) {
                Globals.logIt("LOCALSOUND", "ALREADY DOWNLOADED, MARK IT");

                ls.setLocalFilePath(eCheck.getAbsolutePath());
                ls.setDownloaded(true);
                modifyLocalSound(ls, con);
                modded = true;
            } else {
                Globals.logIt("LOCALSOUND", "NOT DOWNLOADED");
                ls.setDownloaded(false);
                modifyLocalSound(ls, con);
            }
        }
        return modded;
    }

    /**
     * Replaces the set element equal to newLS with newLS itself, then saves. remove must come
     * first, because Set.add keeps an existing equal element and would discard the new values.
     * Returns false on every path; when no equal element exists, nothing is saved.
     */
    public static boolean modifyLocalSound(LocalSound newLS, Context con) {
        boolean error = false;
        if (!Globals.LOCAL_SOUNDS.contains(newLS)) {
            Globals.logIt("LOCALSOUND ARRAY", "DIDNT FIND LS FOR UPDATE");
        } else {
            Globals.logIt("LOCALSOUND ARRAY", "BEFOREMOD SIZE " + String.valueOf(Globals.LOCAL_SOUNDS.size()));

            Globals.LOCAL_SOUNDS.remove(newLS);
            Globals.LOCAL_SOUNDS.add(newLS);
            Globals.logIt("LOCALSOUND ARRAY", "AFTER SIZE " + String.valueOf(Globals.LOCAL_SOUNDS.size()));

            Globals.saveLocalSoundsToLocal(con);
            Globals.logIt("LOCALSOUND ARRAY", "AFTER SAVE SIZE " + String.valueOf(Globals.LOCAL_SOUNDS.size()));
        }
        return error;
    }

    /**
     * Reconciles flags and requires at least LS_MIN_SPACE megabytes free on external storage. It
     * then returns the first entry, in iteration order, that is neither downloaded nor expired and
     * whose last download attempt is at least LS_DOWNLOAD_WAIT_TIME minutes old. That entry's
     * attempt time is set to now and saved before it is returned. Returns null when nothing
     * qualifies or on any exception.
     */
    public static LocalSound getLocalSoundFileToDownload(Context con) {
        try {
            if (Globals.LOCAL_SOUNDS == null) {
                return null;
            }

            checkAndMarkForDownloadedLSSet(con);

            if (con == null) {
                return null;
            }

            if (con.getExternalFilesDir(null) == null) {
                return null;
            }
            StatFs stat = new StatFs(con.getExternalFilesDir(null).getPath());
        /* SPACE CHECK FIRST */
            if (stat == null) {
                return null;
            }

            // Casting the block size to long before multiplying keeps large storage from
            // overflowing int. Example: 4096-byte blocks × 10240 free blocks = 41,943,040 bytes =
            // 40 MB, which passes the starting minimum of 20.
            long megAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1024 / 1024;
            Globals.logIt("LOCALSOUND", "SPACE IS " + String.valueOf(megAvailable));

            if (megAvailable < Globals.LS_MIN_SPACE) {
                Globals.logIt("LOCALSOUND", "NOT ENOUGH SPACE TO DOWNLOAD");
                // checkLocalFiles reads this flag and, while it is set, also accepts entries
                // without a downloaded file.
                Globals.LS_INSUFFICIENT_SPACE = true;
                return null;
            }

            Globals.LS_INSUFFICIENT_SPACE = false;

            if (Globals.LOCAL_SOUNDS == null) {
                return null;
            }

            Iterator<LocalSound> iterator = Globals.LOCAL_SOUNDS.iterator();
            LocalSound ls = null;
            while (iterator.hasNext()) {
                ls = iterator.next();

                // A never-attempted entry gets this large sentinel, so it always passes the
                // wait-time test.
                int minDLAtt = 99999999;
                if (ls.getLastDLAttempt() != null) {
                    minDLAtt = Minutes.minutesBetween(new DateTime(ls.getLastDLAttempt()),
                            new DateTime(new Date())).getMinutes();
                }
                Globals.logIt("LOCALSOUND INITGT MIN SINCE DL ATT", "IS " + String.valueOf(minDLAtt));

                if (minDLAtt < Globals.LS_DOWNLOAD_WAIT_TIME) {
                    Globals.logIt("LOCALSOUND INITGT LS CHECK TO DL", "FAIL");
                    // ls is cleared on every rejection, so a loop that ends without a break leaves
                    // null.
                    ls = null;
                } else {
                    Globals.logIt("LOCALSOUND INITGT LS CHECK TO DL", "TIME SUCCESS");
                    DateTime dtNowUTC = new DateTime(DateTimeZone.UTC);
                    if (ls.isDownloaded() || DateTime.parse(ls.getFileExpires(), LocalSound.formatter)
                            .isBefore(dtNowUTC)) {
                        Globals.logIt("LOCALSOUND INITGT LS CHECK FLAG TO DL", "DONT NEED TO DL");
                        ls = null;
                    } else {
                        break;
                    }
                }
            }
            if (ls != null) {
                Globals.logIt("LOCALSOUND INITGT LS CHECK FLAG TO DL", "SUCCESS");
                ls.setLastDLAttempt(DateTime.now(DateTimeZone.UTC));
                modifyLocalSound(ls, con);
                return ls;
            }
            return null;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Lists the titles of entries flagged for the drawer, in array order. The subtitle, icon,
     * class and intent-info helpers apply the same filter, so index i of each result describes the
     * same drawer row.
     */
    public static String[] buildAdditionalItemDrawerNames() {
        ArrayList<String> dItems = new ArrayList<String>();
        for (int r = 0; r < Globals.ADDITIONAL_ITEMS.length; r++) {
            if (Globals.ADDITIONAL_ITEMS[r].isInDrawer()) {
                dItems.add(Globals.ADDITIONAL_ITEMS[r].getTitle());
            }
        }
        return dItems.toArray(new String[dItems.size()]);
    }

    public static String[] buildAdditionalItemDrawerSubTitles() {
        ArrayList<String> dItems = new ArrayList<String>();
        for (int r = 0; r < Globals.ADDITIONAL_ITEMS.length; r++) {
            if (Globals.ADDITIONAL_ITEMS[r].isInDrawer()) {
                dItems.add(Globals.ADDITIONAL_ITEMS[r].getSubTitle());
            }
        }
        return dItems.toArray(new String[dItems.size()]);
    }

    public static Integer[] buildAdditionalItemDrawerIcons() {
        ArrayList<Integer> dItems = new ArrayList<Integer>();
        for (int r = 0; r < Globals.ADDITIONAL_ITEMS.length; r++) {
            if (Globals.ADDITIONAL_ITEMS[r].isInDrawer()) {
                dItems.add(Globals.ADDITIONAL_ITEMS[r].getIconId());
            }
        }
        return dItems.toArray(new Integer[dItems.size()]);
    }

    /**
     * Maps a drawer row to its array entry by counting only visible entries. Example: with entry 1
     * hidden, row 1 is array entry 2. Returns null for a row past the last visible entry.
     */
    public static Class getClassForDrawerPosition(int pos) {
        int b = 0;
        for (int r = 0; r < Globals.ADDITIONAL_ITEMS.length; r++) {
            if (Globals.ADDITIONAL_ITEMS[r].isInDrawer()) {
                if (b == pos) {
                    return Globals.ADDITIONAL_ITEMS[r].getIntentClass();
                }
                b++;
            }
        }
        return null;
    }

    /**
     * Uses the same counting as getClassForDrawerPosition and returns the entry's intent info.
     */
    public static String getIntentInfoForDrawerPosition(int pos) {
        int b = 0;
        for (int r = 0; r < Globals.ADDITIONAL_ITEMS.length; r++) {
            if (Globals.ADDITIONAL_ITEMS[r].isInDrawer()) {
                if (b == pos) {
                    return Globals.ADDITIONAL_ITEMS[r].getIntentInfo();
                }
                b++;
            }
        }
        return null;
    }


    /**
     * Works like removeMenuItemByName, but the target class must also match. This tells apart
     * entries that share a title but open different activities. Only the first match is hidden.
     */
    public static void hideMenuItemInDrawer(String menuTitle, Class className) {
        for (int g = 0; g < Globals.ADDITIONAL_ITEMS.length; g++) {
            if (Globals.ADDITIONAL_ITEMS[g].getTitle().equalsIgnoreCase(menuTitle) &&
                    Globals.ADDITIONAL_ITEMS[g].getIntentClass().equals(className)) {
                Globals.ADDITIONAL_ITEMS[g].setInDrawer(false);
                break;
            }
        }
    }


    /**
     * Appends an entry at the end, so it shows last in the drawer. Nothing is added if an entry
     * with the same title, ignoring case, and the same class already exists, hidden or not. The
     * field is replaced by an array one slot longer, so a reference still held to the old array
     * does not see the new item.
     */
    public static void addMenuItem(String menuTitle, String menuSubTitle, Class className,
                            int iconId, String userInfo, boolean isAdditionalActivity, boolean isDrawerItem) {

        /* SEE IF ITS ALREADY DISPLAYED AND EXIT IF SO */
        for (int g = 0; g < Globals.ADDITIONAL_ITEMS.length; g++) {
            if (Globals.ADDITIONAL_ITEMS[g].getTitle().equalsIgnoreCase(menuTitle) &&
                    Globals.ADDITIONAL_ITEMS[g].getIntentClass().equals(className)) {
                return;
            }
        }

        if (Globals.ADDITIONAL_ITEMS == null) {
            Globals.ADDITIONAL_ITEMS = new AdditionalMenuItem[1];
        } else {
            AdditionalMenuItem[] tmpAI;
            tmpAI = new AdditionalMenuItem[Globals.ADDITIONAL_ITEMS.length];
            // The contents go to a temporary array first because the field is then reassigned to
            // the larger array, and the contents are copied back into it.
            System.arraycopy(Globals.ADDITIONAL_ITEMS, 0, tmpAI, 0, Globals.ADDITIONAL_ITEMS.length);
            Globals.ADDITIONAL_ITEMS = new AdditionalMenuItem[Globals.ADDITIONAL_ITEMS.length + 1];
            System.arraycopy(tmpAI, 0, Globals.ADDITIONAL_ITEMS, 0, tmpAI.length);
        }
        Globals.ADDITIONAL_ITEMS[Globals.ADDITIONAL_ITEMS.length - 1] = new AdditionalMenuItem(
                menuTitle, menuSubTitle, className, iconId, userInfo, isAdditionalActivity, isDrawerItem);
        Globals.logIt("ADD IN MENU", "ITEM " + menuTitle);
    }

    /**
     * Rebuilds the subtitle array from the current MENU_ITEM_*_SUB strings. Only the _DEF field
     * receives the new array; BASE_MENU_ITEMS_SUB keeps whichever array it held before.
     */
    public static void refreshMenuLabels() {
        BASE_MENU_ITEMS_SUB_DEF = new String[]{MENU_ITEM_HOME_SUB, MENU_ITEM_AUD_CTRL_SUB,
                MENU_ITEM_SETTINGS_SUB, MENU_ITEM_ADV_MAP_SUB, MENU_ITEM_EMER_NUM_SUB, MENU_ITEM_FEEDBACK_SUB};
    }

    /**
     * Creates the shared player on the first call and returns that same instance until
     * setMediaPlayerNull clears it.
     */
    public static MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            return mMediaPlayer;
        } else {
            return mMediaPlayer;
        }
    }

    /**
     * The exception from calling release on a null or failing player is swallowed. The field is
     * cleared either way, so the next getMediaPlayer builds a new player.
     */
    public static void setMediaPlayerNull() {
        try {
            mMediaPlayer.release();
        } catch (Exception e) {
        }
        mMediaPlayer = null;
    }


    /**
     * Shows the dialog with no button listeners.
     */
    public static void showMsgDialog(String title, String msg, FragmentActivity fa, int type) {
        try {
            showMsgDialog(title, msg, fa, type, null, null);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Shows a Popup tagged popup_msg through the activity's support fragment manager. An
     * IllegalStateException, such as a commit after the activity has saved its state, is
     * swallowed, and no dialog appears.
     */
    public static void showMsgDialog(String title, String msg, FragmentActivity fa, int type,
                                     DialogInterface.OnClickListener posOCL,
                                     DialogInterface.OnClickListener negOCL) {
        try {
            FragmentManager fm = fa.getSupportFragmentManager();
            Popup.newPopup(title, msg, type, posOCL, negOCL).show(fm, "popup_msg");
        } catch (IllegalStateException e) {
        }
    }




    /**
     * GPS log items; saveGPSLogsToLocal persists them and loadGPSLogsFromLocal restores them,
     * substituting an empty list when nothing loads.
     */
    public static ArrayList<GLogItem> gpsRecordObjs = new ArrayList<GLogItem>();

    /**
     * Serializes the whole set to PREF_LOCAL_SOUNDS_SAVE_FILE, then logs every entry.
     */
    public static void saveLocalSoundsToLocal(Context con) {
        Globals.saveObjectToFile(con, Globals.LOCAL_SOUNDS, Globals.PREF_LOCAL_SOUNDS_SAVE_FILE);
        Globals.logIt("LOCALSOUND", "SAVED LIST OF " + String.valueOf(Globals.LOCAL_SOUNDS.size() + " LS"));

        Iterator<LocalSound> iterator = Globals.LOCAL_SOUNDS.iterator();
        LocalSound ls;
        while (iterator.hasNext()) {
            ls = iterator.next();
            Globals.logIt("LOCALSOUNDFILE SAVING LIST", "PATH IS " + ls.getLocalFilePath() + " AND ID IS " + ls.getEvtID()
                            + " LAST PLAYED " + ls.getLastPlayed() + " DST  " + ls.getEvtDistance());
        }

    }


    /**
     * Restores the set from storage and reconciles each entry with the files on storage. A
     * missing, one-byte or unreadable file gives a new empty TreeSet instead, so the field is not
     * left null.
     */
    public static void loadLocalSoundsFromLocal(Context con) {
        Globals.logIt("LOCALSOUNDS", "LOAD FROM FILE");
        Globals.LOCAL_SOUNDS = (TreeSet<LocalSound>) loadSettingsObject(con, Globals.PREF_LOCAL_SOUNDS_SAVE_FILE);
        if (Globals.LOCAL_SOUNDS != null) {
            Globals.logIt("LOCALSOUNDS", "WE SEE WE LOADED " + String.valueOf(Globals.LOCAL_SOUNDS.size()) + " LOCALSOUNDS");
            Globals.checkAndMarkForDownloadedLSSet(con);

        } else {
            Globals.logIt("LOCALSOUNDS", "LOADED NULL");
            Globals.LOCAL_SOUNDS = new TreeSet<LocalSound>();
        }
    }

    public static void saveGPSLogsToLocal(Context con) {
        Globals.logIt("GPS", "SAVE TO FILE");
        Globals.saveObjectToFile(con, Globals.gpsRecordObjs, Globals.PREF_GPS_LOGS_SAVE_FILE);
    }


    public static void loadGPSLogsFromLocal(Context con) {
        Globals.logIt("GPS", "LOAD FROM FILE");
        Globals.gpsRecordObjs = (ArrayList<GLogItem>) loadSettingsObject(con, Globals.PREF_GPS_LOGS_SAVE_FILE);
        if (Globals.gpsRecordObjs != null) {
            Globals.logIt("GPS", "WE SEE WE LOADED " + String.valueOf(Globals.gpsRecordObjs.size()) + " LOGS");
        } else {
            Globals.gpsRecordObjs = new ArrayList<GLogItem>();
        }
    }

    /**
     * Current local time, in the default locale's date-time format.
     */
    public static String getDateTimeString() {
        return DateFormat.getDateTimeInstance().format(new Date());
    }

    /**
     * Returns true when the package manager knows the package name; getPackageInfo throws
     * NameNotFoundException otherwise.
     */
    public static boolean appInstalledOrNot(String uri, Context con) {
        PackageManager pm = con.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Defaults to true when the notification preference has never been saved.
     */
    public static boolean getNotificationSetting(Context con) {
        SharedPreferences settings = con.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(Globals.PREF_LBL_NOTIFICATION, true);
    }

    /**
     * Scans all running services for SVC_NAME. A match counts only when it runs in a process named
     * after this package, so a copy in any other process is ignored.
     */
    public static boolean isMyServiceRunning(Context con) {
        boolean svcRun = false;
        ActivityManager manager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SVC_NAME.equals(service.service.getClassName())) {
                if (service.process.equalsIgnoreCase(con.getPackageName())) {
                    svcRun = true;
                    break;
                }
            }
        }
        if (!svcRun) {
            Globals.logIt("SERVICE", "NOT RUNNING");
        }
        return svcRun;
    }

    /**
     * Returns false for a null context, a missing connectivity service or no active network.
     * Otherwise it reports whether the active network is connected or connecting.
     */
    public static boolean isOnline(Context con) {
        if (con != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (cm.getActiveNetworkInfo() != null) {
                    return cm.getActiveNetworkInfo().isConnectedOrConnecting();
                }
            }
        }
        return false;
    }


    /**
     * Reads only the debug device id and the EULA flag, two of the values loadPreferences also
     * sets.
     */
    public static void preLoadedPreferences(Context con) {
        SharedPreferences settings = con.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        Globals.DEBUG_DEVICE_ID = settings.getString(Globals.PREF_LBL_DEBUG_ID, "");
        Globals.HAS_READ_EULA = settings.getBoolean(Globals.PREF_LBL_EULA, false);
        Globals.logIt("HAS READ", "EULA?: " + String.valueOf(Globals.HAS_READ_EULA));

    }

    /**
     * Calls the static method convertSettings(Context) on com.generic.CustomInit by reflection, so
     * the class need not exist at compile time. A missing class or method, or a failure inside it,
     * is logged. That same exception also skips the Report Conditions item that USE_CITREP would
     * otherwise add.
     */
    public static void convertOldSettingsCustom(Context con) {
        try {

            Log.d("CUSTOM INIT", "SETTINGS");

            Class<?> c = Class.forName("com.generic.CustomInit");
            Method m = c.getDeclaredMethod("convertSettings", Context.class);

            // Invoking with a null target works only because convertSettings is static.
            m.invoke(null, con);
            if (Globals.USE_CITREP) {
                Globals.addMenuItem("Report Conditions", "Report issues you see!", ShellActivity.class, AndroidItems.getDrawerTollCalcIcon(), "1", true, true);
            }
        } catch (Exception e) {
            Log.d("INIT", "FAILURE" + e.getMessage());
            e.printStackTrace();

        }
    }


    /* load user saved preferences */
    public static void loadPreferences(Context con) {
        // Loads radius, timeout, device and route settings from SharedPreferences and restores the
        // local sounds. It then builds the state and advisory-type selections from their saved
        // hash files; when those are absent, it uses the old comma lists or each item's
        // op_selected default. Finally it applies the advisory-type conversions.
        Globals.logIt("LOAD", "SETTINGS");


        SharedPreferences settings = con.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        try {
            Globals.logIt("ADV RADIUS", "iS:" + settings.getString(Globals.PREF_LBL_INT_MILES, Globals.RADIUS_DEFAULT));
            Globals.logIt("GBL ADV RADIUS", "iS:" + Globals.INT_MILE_RANGE);

        } catch (Exception e) {
        }
        try {
            // getString throws ClassCastException when the key was stored as an int, so the catch
            // rereads it with getInt and keeps it as a string; a stored int 15 becomes "15". The
            // int fallback defaults are 20 and 5 for the ranges, and 20 and 60 for the timeouts.
            Globals.INT_MILE_RANGE = settings.getString(Globals.PREF_LBL_INT_MILES, Globals.RADIUS_DEFAULT);
        } catch (Exception e) {
            Globals.INT_MILE_RANGE = String.valueOf(settings.getInt(Globals.PREF_LBL_INT_MILES, 20));
        }

        try {
            Globals.logIt("ADV RADIUS", "iS:" + settings.getString(Globals.PREF_LBL_INT_MILES, Globals.RADIUS_DEFAULT));
            Globals.logIt("GBL ADV RADIUS", "iS:" + Globals.INT_MILE_RANGE);

        } catch (Exception e) {
        }


        try {
            Globals.NON_INT_MILE_RANGE = settings.getString(Globals.PREF_LBL_NON_INT_MILES, Globals.RADIUS_DEFAULT);
        } catch (Exception e) {
            Globals.NON_INT_MILE_RANGE = String.valueOf(settings.getInt(Globals.PREF_LBL_NON_INT_MILES, 5));
        }

        try {
            Globals.ADV_TIMEOUT = settings.getString(Globals.PREF_LBL_ADV_REPLAY, Globals.TIMEOUT_DEFAULT);
        } catch (Exception e) {
            Globals.ADV_TIMEOUT = String.valueOf(settings.getInt(Globals.PREF_LBL_ADV_REPLAY, 20));
        }

        try {
            Globals.APA_TIMEOUT = settings.getString(Globals.PREF_LBL_APA_REPLAY, Globals.TIMEOUT_DEFAULT);
        } catch (Exception e) {
            Globals.APA_TIMEOUT = String.valueOf(settings.getInt(Globals.PREF_LBL_APA_REPLAY, 60));
        }

        try {
            Globals.INRIX_MOBILE_HW_ID = settings.getString(Globals.PREF_LBL_INRIX_HW_ID, "");
        } catch (Exception e) {
        }
        Globals.logIt("INRIX LOAD HW ID IF EXISTS", "AS " + Globals.INRIX_MOBILE_HW_ID);

        try {
            Globals.INRIX_MOBILE_DEVICE_TOKEN = settings.getString(Globals.PREF_LBL_INRIX_REG_TOKEN, "");
        } catch (Exception e) {
        }
        Globals.logIt("INRIX LOAD TOKEN IF EXISTS", "AS " + Globals.INRIX_MOBILE_DEVICE_TOKEN);
        Globals.DEBUG_DEVICE_ID = settings.getString(Globals.PREF_LBL_DEBUG_ID, "");
        Globals.ALLOW_CALL_BREAKTHROUGH = settings.getBoolean(Globals.PREF_LBL_CALL_BREAKTHROUGH, false);
        Globals.HAS_READ_EULA = settings.getBoolean(Globals.PREF_LBL_EULA, false);
        // clearRouteInfo stores empty strings, not null. After a clear this branch still runs and
        // decodes an empty string, rather than leaving ROUTE_POINTS null.
        if (settings.getString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, null) != null) {
            Globals.ROUTE_POINTS = (ArrayList<LatLng>) PolyUtil.decode(settings.getString(
                    Globals.PREF_LBL_ROUTE_ENCODED_POLY, null));
        } else {
            Globals.ROUTE_POINTS = null;
        }
        Globals.GMAP_ROUTE_BEGIN = settings.getString(Globals.PREF_LBL_ROUTE_NAME_BEGIN, "No Route Selected.");
        Globals.GMAP_ROUTE_END = settings.getString(Globals.PREF_LBL_ROUTE_NAME_END, "No Route Selected.");

        /* LOAD LOCALSOUNDS */
        loadLocalSoundsFromLocal(con);

        if (Globals.LOCAL_SOUNDS.size() == 0) {

        }
        Globals.logIt("INITGT", "LS LOADED WITH " + String.valueOf(Globals.LOCAL_SOUNDS.size()));

        /* LOAD FRESH STATE STATES INTO HASH FROM LOCAL FILE */
        Hashtable<String, Boolean> yourStatePrefHash;
        // A saved hash is used as it is; only when no hash file loads is a new one built and
        // written back.
        yourStatePrefHash = (Hashtable<String, Boolean>) loadSettingsObject(con, Globals.PREF_STATES_HASH_SAVE_FILE);
        Globals.STATE_PREF = "";
        String yourStatePref = settings.getString(Globals.PREF_LBL_STATES, "");
        if (yourStatePrefHash == null) {
            yourStatePrefHash = new Hashtable<String, Boolean>();
            if (!yourStatePref.equalsIgnoreCase("")) {
                /* THIS MEANS THEY WEREN'T NEW USERS, HAD CHOSEN THEIR STATES FROM OLD SETTINGS */
                Globals.logIt("STATE LOAD", "YOU HAD OLD SETTINGS:" + yourStatePref);
                // With an old comma list, each listed abbreviation is selected and every other
                // state takes its default, where an op_selected of 1 or empty means selected.
                // Example: old list A,C over states A, B, C, with B defaulting to 0, gives A=true,
                // B=false, C=true.
                for (int g = 0; g < Globals.STATES_LIST.length; g++) {
                    for (int f = 0; f < yourStatePref.split(",").length; f++) {
                        Globals.logIt("STATE COMPARE", "FOR:" + yourStatePref.split(",")[f] +
                                "---" + Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr());
                        if (Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase
                                (yourStatePref.split(",")[f])) {
                            Globals.logIt("STATE PUT TRUE", "FOR:" + yourStatePref.split(",")[f] +
                                    "---" + Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr());
                            yourStatePrefHash.put(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr(), true);
                            break;
                        }
                    }
                    if (yourStatePrefHash.get(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr()) == null) {
                        yourStatePrefHash.put(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr(),
                                Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_selected().equalsIgnoreCase("1") ||
                                        Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_selected().equalsIgnoreCase(""));
                    }
                }
            } else {
                /* THIS MEANS THEY WERE NEW USERS, SELECT BY CMS VALUE */
                Globals.logIt("STATE LOAD", "YOU ARE NEW:" + Globals.STATES_LIST);
                // New users: every state takes its default, and an empty op_selected counts as
                // selected.
                for (int g = 0; g < Globals.STATES_LIST.length; g++) {
                    Globals.logIt("STATE LOAD LOOP", "VAL:" + Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr());
                    yourStatePrefHash.put(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr(),
                            Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_selected().equalsIgnoreCase("1") ||
                                    Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_selected().equalsIgnoreCase(""));
                }
            }
            if (yourStatePrefHash != null) {
                Globals.saveObjectToFile(con, yourStatePrefHash, Globals.PREF_STATES_HASH_SAVE_FILE);
            }
        }



    /* BUILD STATE PREF STRING */
        loadStatePrefFromHashmap(yourStatePrefHash);


    /* LOAD FRESH ADV TYPES STATES INTO HASH FROM LOCAL FILE */
        Hashtable<String, Boolean> yourAdvTypePrefHash;
        yourAdvTypePrefHash = (Hashtable<String, Boolean>) loadSettingsObject(con, Globals.PREF_ADV_TYPE_HASH_SAVE_FILE);
        Globals.ADV_TYPES_PREF = "";
        String yourAdvPref = settings.getString(Globals.PREF_LBL_ADV_TYPES, "");

        if (yourAdvTypePrefHash == null) {
            yourAdvTypePrefHash = new Hashtable<String, Boolean>();
            // Unlike states, only an op_selected of 1 counts as selected here; empty means off.
            if (!yourAdvPref.equalsIgnoreCase("")) {
                Globals.logIt("ADV TYPE LOAD", "YOU HAD OLD SETTINGS:" + yourAdvPref);
                for (int g = 0; g < Globals.ADV_TYPES.length; g++) {
                    for (int f = 0; f < yourAdvPref.split(",").length; f++) {
                        Globals.logIt("ADV TYPE LOAD", "DOES YOUR VAL OF " + yourAdvPref.split(",")[f] + " MATCH " + Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value());
                        if (Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value().equalsIgnoreCase(
                                yourAdvPref.split(",")[f])) {
                            Globals.logIt("ADV TYPE LOAD", "MATCHED " + yourAdvPref.split(",")[f]);
                            yourAdvTypePrefHash.put(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value(), true);

                            break;
                        }
                    }
                    if (yourAdvTypePrefHash.get(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value()) == null) {
                        Globals.logIt("ADV TYPE LOAD", "STORING NULL FOR " + Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value());
                        // TRUST_OLD_ADV_TYPE_SETTINGS set to true switches off types missing from
                        // the old list instead of giving them their defaults.
                        if (!Globals.TRUST_OLD_ADV_TYPE_SETTINGS) {
                            yourAdvTypePrefHash.put(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value(),
                                    Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_selected().equalsIgnoreCase("1"));
                        } else {
                            yourAdvTypePrefHash.put(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value(), false);
                        }
                    }

                }
            } else {
                Globals.logIt("ADV TYPE LOAD", "YOU ARE NEW:" + Globals.ADV_TYPES);
                for (int g = 0; g < Globals.ADV_TYPES.length; g++) {
                    Globals.logIt("ADV TYPE LOAD LOOP", "VAL:" + Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value());
                    yourAdvTypePrefHash.put(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value(),
                            Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_selected().equalsIgnoreCase("1"));
                }


            }

            if (yourAdvTypePrefHash != null) {
                Globals.logIt("ADV TYPE LOAD", "WRITING YOUR HASHMAP TO FILE");
                Globals.saveObjectToFile(con, yourAdvTypePrefHash, Globals.PREF_ADV_TYPE_HASH_SAVE_FILE);
            }
        }
        loadAdvTypeFromHashmap(yourAdvTypePrefHash);

        /* CHECK FOR ADVISORY RESET */
        boolean changed = false;
        // ADV_TYPE_CONV_CHECK and ADV_TYPE_CONV_SWTCH are parallel: a selected CHECK[v] is turned
        // off and SWTCH[v] is turned on. Each CHECK value must be a key of the hash, because
        // unboxing a missing key's null throws. After loadAdvTypeFromHashmap, every ADV_TYPES
        // value is a key.
        for (int v = 0; v < Globals.ADV_TYPE_CONV_CHECK.length; v++) {
            Globals.logIt("CHECK ADV TYPES FOR", "VALUE " + Globals.ADV_TYPE_CONV_CHECK[v] + " AND IT WAS " + String.valueOf(yourAdvTypePrefHash.get(Globals.ADV_TYPE_CONV_CHECK[v])));
            if (yourAdvTypePrefHash.get(Globals.ADV_TYPE_CONV_CHECK[v])) {
                /* AND THE CHECK ITEM IS ON */

                // REMOVING OLD AND CONVERTING TO NEW
                Globals.logIt("REMOVE ADV TYPES FOR", "VALUE " + Globals.ADV_TYPE_CONV_CHECK[v] + " WITH " + Globals.ADV_TYPE_CONV_SWTCH[v]);
                yourAdvTypePrefHash.put(Globals.ADV_TYPE_CONV_CHECK[v], false);
                // TURNING ON REPLACEMENT ITEM
                yourAdvTypePrefHash.put(Globals.ADV_TYPE_CONV_SWTCH[v], true);
                changed = true;
            }
        }
        // Only a conversion triggers a resave and a rebuild of ADV_TYPES_PREF.
        if (changed) {
            Globals.logIt("ADV TYPES CHANGED", "RESAVE IT");
            Globals.saveObjectToFile(con, yourAdvTypePrefHash, Globals.PREF_ADV_TYPE_HASH_SAVE_FILE);
            loadAdvTypeFromHashmap(yourAdvTypePrefHash);
        }
    }


    /**
     * Stores the route endpoint names from GMAP_ROUTE_BEGIN and GMAP_ROUTE_END, plus the encoded
     * polyline, with a synchronous commit. On an exception, the catch still commits whatever puts
     * had succeeded and returns false.
     */
    public static boolean saveRouteInfo(Context context, String encodedPoints) {
        boolean success = false;
        // We need an Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.putString(Globals.PREF_LBL_ROUTE_NAME_BEGIN, Globals.GMAP_ROUTE_BEGIN);
            editor.putString(Globals.PREF_LBL_ROUTE_NAME_END, Globals.GMAP_ROUTE_END);
            editor.putString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, encodedPoints);

            editor.commit();
            success = true;

        } catch (Exception e) {
            editor.commit();
            success = false;
        }
        return success;
    }


    /**
     * Writes empty strings rather than removing the keys, which loadPreferences reads back as a
     * present but empty route.
     */
    public static boolean clearRouteInfo(Context context) {
        boolean success = false;
        // We need an Editor object to make preference changes.
        SharedPreferences settings = context.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        try {
            editor.putString(Globals.PREF_LBL_ROUTE_NAME_BEGIN, "");
            editor.putString(Globals.PREF_LBL_ROUTE_NAME_END, "");
            editor.putString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, "");
            editor.commit();
            success = true;

        } catch (Exception e) {
            editor.commit();
            success = false;
        }
        return success;
    }




    /**
     * Deserializes one object from the app's private file. Returns null when the file is missing,
     * holds at most one byte, or cannot be opened or read; errors are never rethrown.
     */
    private static Object loadSettingsObject(Context con, String fileName) {
        Globals.logIt("LOADING HASHMAP", "NOW");
        ObjectInputStream in = null;
        try {
            // check file existence
            File testFile = con.getFileStreamPath(fileName);
            if (!testFile.exists()) {
                return null;
            }

            // Check KIND of null, file had at least 1 char?
            if (testFile.length() <= 1) {
                return null;
            }
        } catch (Exception e) {
            Globals.logIt("ERROR IN HASH LOAD", "ERROR IS:" + e.getMessage());
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = con.openFileInput(fileName);
            in = new ObjectInputStream(fis);

            Object loaded = in.readObject();
            fis.getFD().sync();
            in.close();
            return loaded;
        } catch (Exception e) {
            // Closing the object stream also closes the file stream. The file stream is closed
            // directly only when the object stream was never built.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                }
            }
            return null;
        }
    }


    /**
     * Overwrites the private file with one serialized object, syncs the file descriptor, then
     * closes the streams. Failures, including a non-Serializable object, are logged and not
     * reported to the caller.
     */
    public static void saveObjectToFile(Context con, Object toSave, String fileName) {
        ObjectOutputStream objectOut = null;
        FileOutputStream fileOut = null;
        try {
            fileOut = con.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(toSave);
            fileOut.getFD().sync();
            objectOut.close();
        } catch (Exception e) {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e1) {
                }
            } else if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e1) {
                }
            }
            Globals.logIt("ERROR IN OBJ SAVE", "ERROR IS:" + e.getMessage());
        }
    }

    /**
     * Rebuilds ADV_TYPES_PREF as the comma-joined values of the selected advisory types, in
     * ADV_TYPES order. A type missing from the hash is added to it with its op_selected default,
     * where only 1 counts as selected. This changes the caller's hash but does not save it.
     */
    private static void loadAdvTypeFromHashmap(Hashtable<String, Boolean> yourPrefHash) {
        Enumeration<String> e = yourPrefHash.keys();

        while (e.hasMoreElements()) {
            String ele = e.nextElement();
            Boolean b = yourPrefHash.get(ele);
            Globals.logIt("ADV TYPE LOAD", "KEY " + ele + " HAS ELE " + b.toString());

        }

        Globals.logIt("LOADING HASHMAP", "NOW");
        String lastAdvTypeId = "";
        Globals.ADV_TYPES_PREF = "";

        for (int g = 0; g < Globals.ADV_TYPES.length; g++) {
            // lastAdvTypeId is never reassigned, so this test only skips types whose value is
            // empty.
            if (!lastAdvTypeId.equalsIgnoreCase(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value())) {

                ArrayList<String> advTypeIds = new ArrayList<String>();
                if (yourPrefHash.get(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value()) == null) {
                    if (Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_selected().equalsIgnoreCase("1")) {
                        yourPrefHash.put(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value(), true);
                        Globals.ADV_TYPES_PREF =
                                Globals.ADV_TYPES_PREF.equalsIgnoreCase("") ?
                                        Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value() :
                                        Globals.ADV_TYPES_PREF + "," + Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value();
                    } else {
                        yourPrefHash.put(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value(), false);
                    }
                } else if (yourPrefHash.get(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value())) {
                    // Example: values 1, 2 and 3, with 1 and 3 selected, give 1,3.
                    Globals.ADV_TYPES_PREF =
                            Globals.ADV_TYPES_PREF.equalsIgnoreCase("") ?
                                    Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value() :
                                    Globals.ADV_TYPES_PREF + "," + Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value();
                }
                advTypeIds.add(Globals.ADV_TYPES[g].getGetStateOptionsXMLDoc_op_value());
            }
        }
        Globals.logIt("LOADING HASHMAP", "DONE WITH RES " + Globals.ADV_TYPES_PREF);
    }

    /**
     * Makes the same pass over STATES_LIST, building STATE_PREF from the selected abbreviations. A
     * state missing from the hash is added as selected when its op_selected is 1 or empty.
     */
    private static void loadStatePrefFromHashmap(Hashtable<String, Boolean> aStatePrefHash) {
        String lastStateId = "";
        Globals.STATE_PREF = "";
        for (int g = 0; g < Globals.STATES_LIST.length; g++) {
            if (!lastStateId.equalsIgnoreCase(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr())) {

                ArrayList<String> stateIds = new ArrayList<String>();
                if (aStatePrefHash.get(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr()) == null) {
                    if (Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_selected().equalsIgnoreCase("1") ||
                            Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_op_selected().equalsIgnoreCase("")) {
                        aStatePrefHash.put(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr(), true);
                        Globals.STATE_PREF =
                                Globals.STATE_PREF.equalsIgnoreCase("") ?
                                        Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr() :
                                        Globals.STATE_PREF + "," + Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr();
                    } else {
                        aStatePrefHash.put(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr(), false);
                    }
                } else if (aStatePrefHash.get(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr())) {
                    Globals.STATE_PREF =
                            Globals.STATE_PREF.equalsIgnoreCase("") ?
                                    Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr() :
                                    Globals.STATE_PREF + "," + Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr();
                }
                stateIds.add(Globals.STATES_LIST[g].getGetStateDefaultsXMLDoc_abbr());
            }
        }
    }

    /**
     * Joins the package name and version code with an underscore; package pkg at version 42 gives
     * pkg_42. Any lookup failure leaves an empty id.
     */
    public static void setApplicationID(Context context) {
        try {
            APPLICATION_ID = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName + "_"
                    + String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            logIt("WHATS MY CONN ID:", APPLICATION_ID);
        } catch (Exception e) {
            APPLICATION_ID = "";
        }
    }

    /**
     * Returns the debug device id only while the debug checkbox preference is set, and an empty
     * string otherwise.
     */
    public static String getDeviceID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(Globals.PREF_LBL_DEBUG_CB, false) ? Globals.DEBUG_DEVICE_ID : "";
    }

    /**
     * Returns a copy one element shorter with index incIndex left out; [a, b, c] with 1 gives [a,
     * c]. Elements before the index copy straight across, and later ones shift down by one. An
     * index outside 0 to length − 2 drops the last element, and an empty input throws
     * NegativeArraySizeException.
     */
    public static String[] removeElement(String[] input, int incIndex) {
        Globals.logIt("REMOVE FROM STR ARR", "LENGTH:" + String.valueOf(input.length));
        String[] newArr = new String[(input.length - 1)];
        boolean rem = false;
        for (int y = 0; (y + 1) < input.length; y++) {
            if (y == incIndex) {
                rem = true;
            }
            if (rem) {
                newArr[y] = input[y + 1];
            } else {
                newArr[y] = input[y];
            }
        }
        Globals.logIt("NEW REMOVED ARR ACTION", "LENGTH:" + String.valueOf(newArr.length));
        return newArr;
    }


    /**
     * Performs the same removal as the String overload, on int arrays.
     */
    public static int[] removeElement(int[] input, int incIndex) {
        int[] newArr = new int[(input.length - 1)];
        boolean rem = false;
        for (int y = 0; (y + 1) < input.length; y++) {
            if (y == incIndex) {
                rem = true;
            }
            if (rem) {
                newArr[y] = input[y + 1];
            } else {
                newArr[y] = input[y];
            }
        }
        return newArr;
    }


    /**
     * Performs the same removal as the String overload, on Class arrays.
     */
    public static Class[] removeElement(Class[] input, int incIndex) {
        Class[] newArr = new Class[(input.length - 1)];
        boolean rem = false;
        for (int y = 0; (y + 1) < input.length; y++) {
            if (y == incIndex) {
                rem = true;
            }
            if (rem) {
                newArr[y] = input[y + 1];
            } else {
                newArr[y] = input[y];
            }
        }
        return newArr;
    }
    /**
     * Writes two lowercase hex digits per byte, high nibble first; 0x3F becomes 3f. The do-while
     * runs exactly twice for each byte.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // b is sign-extended to int before the shift, so the mask keeps only the top nibble; a
            // byte of -1 gives 15, written as f.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }


    /**
     * Hashes the ISO-8859-1 bytes of text, one byte per char, so text.length() equals the byte
     * count. Returns the 20-byte digest as 40 hex characters.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        return convertToHex(md.digest());
    }



    /**
     * Does nothing unless Globals.DEBUG_SHOW is on and msg is non-empty. Otherwise it logs to
     * logcat, appends to logBuffer and appends to manualDebug.txt in the external files directory.
     * The file is opened and closed on every call, and file errors are logged rather than thrown.
     */
    public static void logIt(String tag, String msg) {
        if (msg != null && msg.length() != 0) {
            if (Globals.DEBUG_SHOW && !msg.equalsIgnoreCase("")) {
                Log.d(tag, msg);
                logBuffer += new Timestamp(System.currentTimeMillis()) + " : " + tag + " -- " + msg + "\n\n";
                try {
                    if (Globals.globalContext != null) {
                        String filename = "manualDebug.txt";

                        // globalContext is needed to reach the external files directory, so
                        // messages logged before it is set go only to logcat and logBuffer.
                        File debugFile = new File(Globals.globalContext.getExternalFilesDir(null), filename);
                        FileWriter fw = new FileWriter(debugFile, true);
                        fw.write(new Timestamp(System.currentTimeMillis()) + " : " + tag + " -- " + msg + "\r\n\r\n");
                        fw.close();

                    } else {
                        Log.d("DEBUGMSG", "CONTEXT NULL");
                    }
                } catch (Exception e) {
                    Log.d("DEBUGMSG", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }


    /* START VARIABLES THE USER SEES */
    public static StateItem[] STATES_LIST = new StateItem[] {};
    /**
     * These lists, like STATES_LIST, start empty, so loadPreferences run before they are filled
     * builds empty STATE_PREF and ADV_TYPES_PREF selections.
     */
    public static String[] RADIUS_LIST = new String[] {};
    public static String[] TIMEOUT_LIST = new String[] {};
    public static AdvisoryType[] ADV_TYPES = new AdvisoryType[] {};
    public static EmerNumObj[] PHONE_LIST = new EmerNumObj[] {};
    /**
     * These mappings stay null until assigned, unlike the empty arrays above.
     */
    public static Hashtable<String, String> RADIUS_MAPPING = null;
    public static String RADIUS_DEFAULT = "";
    public static Hashtable<String, String> TIMEOUT_MAPPING = null;
    public static String TIMEOUT_DEFAULT = "";
    public static final String[] EMPTY_STRING_ARRAY = new String[]{};



    public static PlayFileInfo[] LAST_HEARD_ADVS = new PlayFileInfo[] {};

    public static boolean PLAYING_HISTORICAL = false;
    public static int GPS_REPORT_MIN_DIST = 500;
    public static int GPS_REPORT_MIN_TIME = 15000;
    public static int ACTIVITY_DETECTION_INTERVAL = 10000;
    public static int ACTIVITY_DETECTION_CONFIDENCE_MIN = 50;
    public static boolean HAS_GOOGLE_PLAY_SVC = true;
    public static boolean isMoving = true;

    /**
     * One HTTP transport and one JSON factory, created when the class initialises and shared
     * through static fields.
     */
    public static final HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();

    public static String LAST_WEBVIEW_URL = "";
    public static String soapGetConnIDFunction = "getConnectionID";
    public static String soapGetConnIDXmlFunction = "getConnectionIDxml";
    /**
     * lastFilesPlayedToXmlString compares this name with its default to choose between the raw
     * LAST_FILE_PLAYED value and the XML play log.
     */
    public static String soapGetPFNFunction = soapGetPFNFunction_DEFAULT;
    public static String soapWhereAmIFunction = "WhereAmIxml";
    public static String soapGetDirectionsRoute = "getDirectionsRoute";
    public static String soapSendCustomerReport = soapSendCustomerReport_DEFAULT;
    public static String soapGetGetMapAdvFunction = "GetAllAdvWithinLatLngRadTypes";
    public static String soapGetStateDefaults = soapGetStateDefaults_DEFAULT;
    public static String soapCreateDeviceId = "createDeviceID";
    public static String soapClearDeviceData = "clearDeviceData";


}
