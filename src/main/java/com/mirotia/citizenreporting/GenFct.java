/*
 * Persists any serializable object in the app's private file storage and holds static state that
 * screens share while the process lives. saveObjectToFile writes one object per file name,
 * replacing earlier contents, and loadSettingsObject reads it back, returning null instead of
 * throwing on any failure. Popup's map dialog reads and writes the static report, location and map
 * fields, so a marker placement survives between openings of that dialog.
 */
package com.mirotia.citizenreporting;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.mirotia.citizenreporting.details.Detail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.time.DateTime;

/**
 * General functions for the program.
 *
 */
public class GenFct {

    /**
     * Name of the private file that ReportItemDetailFragment loads and casts to
     * ConnectionDefaults.
     */
    public static final String CONN_DEFAULTS_FILE = "baseValues.cd";

    /**
     * Report being built; Popup writes its lat and lon as strings when the map opens and after
     * each marker drag.
     */
    public static Detail currentReport = new Detail();
    //stores the id number of the previous report
    public static String lastReportNum = "";

    //stores the last known location from the location services
    public static Location lastLoc = null;
    //stores the time of the last location
    public static DateTime lastLocTime = null;
    /**
     * Last marker position from the map dialog; 0 means unset, and Popup reuses the pair only when
     * both are non-zero.
     */
    public static double lastMapLat = 0;
    public static double lastMapLon = 0;

    public static String PREFS_LOC = "CitRepPrefs";
    public static String PREFS_NAME = "CitRepPrefName";
    public static String PREFS_EMAIL = "CitRepPrefEmail";
    public static String PREFS_ID = "CitRepPrefId";

    public static void saveObjectToFile(Context con, Object inObj, String fileName) {
        ObjectOutputStream objectOut = null;
        FileOutputStream fileOut = null;
        try {
            Log.d("SAVING OBJECT", "NOW");

            // MODE_PRIVATE truncates any existing file of this name before the object is written.
            fileOut = con.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(inObj);
            fileOut.getFD().sync();
            objectOut.close();

            Log.d("SAVING HASHMAP", "DONE");
        } catch (Exception e) {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException eio) {
                    eio.printStackTrace();
                }
            } else if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException eio) {
                    eio.printStackTrace();
                }
            }
            Log.d("ERROR IN HASH SAVE", "ERROR IS:" + e.getMessage());
        }
    }

    public static Object loadSettingsObject(Context con, String fileName) {
        Log.d("LOADING OBJ", "NOW");
        try {
            ObjectInputStream in = null;
            FileInputStream fis = null;
            File testFile = con.getFileStreamPath(fileName);

            // A file of zero or one byte is treated as absent, so the method returns null for it.
            if (testFile.exists() && testFile.length() > 1) {

                try {
                    fis = con.openFileInput(fileName);
                    in = new ObjectInputStream(fis);
                    Object obj = in.readObject();
                    fis.getFD().sync();
                    in.close();
                    Log.d("LOADING OBJ", "GOOD");
                    return obj;

                } catch (Exception e) {
                    Log.d("LOADING OBJ", "ERROUTER ");
                    e.printStackTrace();

                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException eio) {
                            Log.d("LOADING OBJ", "ERR");
                            eio.printStackTrace();
                        }
                    } else if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException eio) {
                            Log.d("LOADING OBJ", "ERR");
                            eio.printStackTrace();
                        }
                    }
                }
            } else {
                Log.d("LOADING OBJ", "FILE DIDNT EXIST!!");
            }
        } catch (Exception e) {
            Log.d("ERROR IN OBJ LOAD", "ERROR IS:" + e.getMessage());
        }
        // Null covers a missing, too-short or unreadable file; callers must null-check before
        // casting.
        return null;
    }
}
