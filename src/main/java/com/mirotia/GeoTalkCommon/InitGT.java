/*
 * Runs one of several named background jobs on an Android AsyncTask, chosen by the string in
 * params[0]. The jobs are SOAP calls to the app's server, downloads of sound files and images,
 * map-layer XML fetches, and device registration and authentication against a remote traffic
 * gateway. Most branches read and write static state in Globals, such as the connection ID, the
 * last GPS fix, the preference lists, the bitmap cache and the stored local sounds. Because of
 * that, one job's results shape later ones: getConnectionIDxml sets CURRENT_CONN_INFO, which
 * getPlayFileName needs before it sends anything. Each branch returns its own kind of result (a
 * parsed object, a list, a Bitmap, a string, an integer code or null), and most failures are
 * logged and turned into null or -1.
 */
package com.mirotia.GeoTalkCommon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.generic.Globals;
import com.google.api.client.util.Key;
import com.mirotia.Helpers.AdvisoryType;
import com.mirotia.Helpers.ConnectionInfo;
import com.mirotia.Helpers.DirectionsRouteGSVC;
import com.mirotia.Helpers.EmerNumObj;
import com.mirotia.Helpers.GLogItem;
import com.mirotia.Helpers.GetPlayFilenameXML;
import com.mirotia.Helpers.LocalSound;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MapLayerLoad;
import com.mirotia.Helpers.PlayFileInfo;
import com.mirotia.Helpers.RadiusDefault;
import com.mirotia.Helpers.StateItem;
import com.mirotia.Helpers.TimeoutDefault;
import com.mirotia.Helpers.WhereAmIUpdate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AsyncTask typed with Object parameters, String progress values and an Object result, so every
 * branch of doInBackground can take and return whatever its job needs. An AsyncTask instance can
 * be executed only once, so each job needs a new InitGT.
 */
public class InitGT extends AsyncTask<Object, String, Object> {
	
	/**
	 * Created on the UI thread in onPreExecute and queried in onPostExecute; doInBackground never
	 * touches it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Used for shared preferences, the device ID, the package manager and the sound download
	 * folder; it is set once in the constructor.
	 */
	private Context context;
	
	/**
	 * Filled by the getPlayFileName branch from the server reply and returned as that job's
	 * result.
	 */
	private PlayFileInfo pfn;
	/**
	 * Reused for each emergency-list row while the connection response is parsed, then set back to
	 * null at the end of that parse.
	 */
	private EmerNumObj enItem;
	/**
	 * Rebuilt from scratch on every getMapAdvisories run and also returned, so the caller and this
	 * field share the same list.
	 */
	public ArrayList<MapAdvisory> siArr;
	/**
	 * Holds the last row parsed from the connection response; the config overrides read it, and
	 * getConnectionIDxml returns it.
	 */
	private ConnectionInfo connInfo;
	
	public Context getContext() {
		return context;
	}

	/**
	 * The argument is cast straight to Context, so passing anything else throws ClassCastException
	 * here rather than later in the background thread.
	 */
	public InitGT(Object c) {

		context = (Context) c;
		
	}
	
	/**
	 * AsyncTask runs this on the UI thread before doInBackground starts, which is why the
	 * ProgressDialog is built here and not in the constructor or background code.
	 */
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		
        super.onPreExecute();
    }
	
	
	public static class DirectionsResult {
	    @Key("routes") public List<Route> routes;
	}

	public static class Route {
	    @Key("overview_polyline") public OverviewPolyLine overviewPolyLine;
	}

	public static class OverviewPolyLine {
	    @Key("points") public String points;
	}
	
	/**
	 * Turns the sticky-prompt items in a play-file reply into LocalSound objects and merges them
	 * into the shared Globals.LOCAL_SOUNDS set. The merge first reads the distances already stored
	 * for each event ID, then replaces matching entries. It ends by marking which sounds are
	 * downloaded and tidying the download folder. getPlayFileName calls it with the same reply
	 * text it has just parsed into pfn.
	 */
	protected void loadLocalSoundsFromPFN(String strResult)
	{
		// A reply with no sticky-prompt marker leaves pfnLS and LOCAL_SOUNDS exactly as they were.
		if (strResult.indexOf("StickyPrompts_item") != -1) {
			// Splitting on the item marker leaves the text before the first item at index 0. For
			// example, "head StickyPrompts_item=anyType{a} StickyPrompts_item=anyType{b}" gives
			// three pieces, and only pieces 1 and 2 are items, so the loop below starts at 1.
			String[] promptItems = strResult.split("StickyPrompts_item\\=anyType\\{");
			// pfnLS is replaced on every call, so it only ever holds the sounds from the latest
			// reply.
			pfnLS = new ArrayList<LocalSound>();
			 // Maps each event ID to the distance the server just sent. The merge below uses it to
			 // restore the fresh distance after a stored entry is replaced.
			 ConcurrentHashMap<String, String> newDist = new ConcurrentHashMap<String,String>();  
			
			Globals.logIt("LSRESP", "LOOP BEGIN WITH " + strResult);
			for (int t = 1; t < promptItems.length; t++)
			{
				Globals.logIt("LSRESP", "LOOP ATTEMPT");
				
				LocalSound tryIt = new LocalSound();
				try
				{
					// A parse failure is only logged. The object may be partly filled, and the
					// null and zero checks below then decide whether it is kept.
					KSoapParser.parseClass(promptItems[t], tryIt);
				}
				catch (Exception e)
				{
					Globals.logIt("ERROR LOCALSOUNDPARSE", e.getMessage().toString());
				}
				
				Globals.logIt("LSRESP", "LOOP PARSED");
				
				// All three fields must be present before the equals calls below, which would
				// otherwise throw on null.
				if (tryIt.getEvtLatitude() != null && tryIt.getEvtLongitude() != null && tryIt.getUrlPath() != null)
				{
					Globals.logIt("LSRESP", "MAINS LOOK OK " + tryIt.getEvtLongitude());
					
					
					// BigDecimal.equals also compares scale, so this rejects a zero only when it
					// has scale 0; a coordinate parsed as 0.0 is not equal to new BigDecimal(0).
					if (!tryIt.getEvtLatitude().equals(new BigDecimal(0)) &&
							!tryIt.getEvtLongitude().equals(new BigDecimal(0)) &&
							!tryIt.getUrlPath().equalsIgnoreCase("")
							)
					{
						pfnLS.add(tryIt);
						// ConcurrentHashMap rejects null keys and values, so a kept sound with a
						// null event ID or distance throws NullPointerException here and ends the
						// method; getPlayFileName catches that. If two items share an ID, the
						// later one's distance wins.
						newDist.put(new String(tryIt.getEvtID()), new String(tryIt.getEvtDistance())); 
						Globals.logIt("LSRESP"
								,"1 FOR " + tryIt.getEvtID() + " WE SAVED " + 
								newDist.get(tryIt.getEvtID())
								);
						
						Globals.logIt("LSRESP"
								,"2 FOR " + tryIt.getEvtID() + " WE SAVED " + 
								tryIt.getEvtDistance()
								);
						
						Globals.logIt("LSRESP", "VALID LS " + tryIt.getUrlPath() + " AND " + tryIt.getEvtLatitude());				
					}
				}
				else
				{
					Globals.logIt("LSRESP", "DIDNT HAPPEN");
				}
				
			}	
			
			
			// After this step the set is never null, so the following check always passes.
			if (Globals.LOCAL_SOUNDS == null)
			{
				Globals.LOCAL_SOUNDS = new TreeSet<LocalSound>();
			}
			if (Globals.LOCAL_SOUNDS != null)
			{
				try
				{
					// Snapshot of the stored sounds keyed by event ID, taken before anything is
					// changed, so stored distances and key fields can be copied onto the new
					// items.
					ConcurrentHashMap<String, LocalSound> oldDist = new ConcurrentHashMap<String,LocalSound>();
					Iterator<LocalSound> iterator = Globals.LOCAL_SOUNDS.iterator();
					
					// Tracks IDs already seen in the stored set. The scan stops at the first
					// repeated ID, and oldDist keeps only the entries read before that point.
					ArrayList<String> dupeCheck = new ArrayList<String>();
					boolean hasDupe = false;
					while (iterator.hasNext()) {
						LocalSound ls = iterator.next();
						oldDist.put(ls.getEvtID(), ls);
						if (dupeCheck.contains(ls.getEvtID()))
						{
							hasDupe = true;
							break;
						}
						else
						{
							dupeCheck.add(ls.getEvtID());
						}
					}  
					
					// A repeated ID discards the whole stored set and saves the empty set, so
					// every new item below is treated as never seen. oldDist can still supply
					// distances for IDs read before the break.
					if (hasDupe)
					{
						Globals.logIt("LOCALSOUNDS", "CLEARED BECAUSE OF DUPES");
						Globals.LOCAL_SOUNDS = new TreeSet<LocalSound>();
						Globals.saveLocalSoundsToLocal(context);
					}
					
					// Each new sound is merged in reply order and always ends up in the set.
					for (int t = 0; t < pfnLS.size(); t++)
					{
						Globals.logIt("LSRESP", "CHECK IF CONTAINS " + pfnLS.get(t).getUrlPath() + " " + 
								pfnLS.get(t).getEvtID() + " WITH HASH "+ String.valueOf(pfnLS.get(t).hashCode()) + " DST  " 
								+ pfnLS.get(t).getEvtDistance()
								);
						
						
						
						// A stored sound with the same event ID lends its distance. For example,
						// stored "5" and new "7" give 5 here. If the set also contains the item,
						// the step below puts 7 back; otherwise 5 stays.
						if (oldDist.get(pfnLS.get(t).getEvtID()) != null)
						{
							Globals.logIt("LSRESP", "HAD DIST FOR " + pfnLS.get(t).getEvtID() + " WE SEE OLD DIST " + oldDist.get(pfnLS.get(t).getEvtID()).getEvtDistance());
							Globals.logIt("LSRESP", "HAD DIST FOR " + pfnLS.get(t).getEvtID() + " WE SEE NEW DIST " + newDist.get(pfnLS.get(t).getEvtID()));
							
							pfnLS.get(t).setEvtDistance(oldDist.get(pfnLS.get(t).getEvtID()).getEvtDistance());
							Globals.logIt("LSRESP", "DIST IS NOW " + pfnLS.get(t).getEvtDistance());
						}
						else
						{
							Globals.logIt("LSRESP", "HAD NO OLD DIST FOR " + pfnLS.get(t).getEvtID() + " SO IT IS " + pfnLS.get(t).getEvtDistance());
						}
							
						
						
						// a stored item is replaced: the new one takes the fresh distance
						// and keeps the key fields of the stored one
						if (Globals.LOCAL_SOUNDS.contains(pfnLS.get(t)))
						{
							
							Globals.logIt("LSRESP", "DID CONTAIN " + pfnLS.get(t).getEvtID());
							
							Globals.LOCAL_SOUNDS.remove(pfnLS.get(t));
							pfnLS.get(t).setEvtDistance(newDist.get(pfnLS.get(t).getEvtID()));
							Globals.logIt("LSRESP", "BEFORE UPDATE " + 
									pfnLS.get(t).getLastPlayed() + " LOCALFILEPATH IS " + pfnLS.get(t).getLocalFilePath() +
									" AND " + (pfnLS.get(t).isDownloaded() ? "IS" : "ISNT") + " DOWNL");
							
							// Copies the stored item's kept fields onto the new item after its
							// distance is set, so the log lines before and after show what the
							// copy changed.
							pfnLS.get(t).copyKeyFields(oldDist.get(pfnLS.get(t).getEvtID()));
							Globals.logIt("LSRESP", "AFTER UPDATE " + 
									pfnLS.get(t).getLastPlayed() + " LOCALFILEPATH IS " + pfnLS.get(t).getLocalFilePath() +
									" AND " + (pfnLS.get(t).isDownloaded() ? "IS" : "ISNT") + " DOWNL");
						}
						else
						{
							Globals.logIt("LSRESP", "DIDNT CONTAIN " + pfnLS.get(t).getEvtID() + " DST  " 
									+ pfnLS.get(t).getEvtDistance());
						}
						// Adding after the remove above means the new object takes the stored
						// one's place; without the remove, TreeSet.add would keep the old element
						// and drop this one.
						Globals.LOCAL_SOUNDS.add(pfnLS.get(t));
					}
				}
				catch (Exception e) 
				{
					Globals.logIt("LSRESP", "EXC WAS " + e.getMessage());	
					e.printStackTrace();
				}
			
				
				// Runs after every merge attempt. It re-marks downloaded sounds across the whole
				// set and then cleans the sound download folder recursively.
				Globals.checkAndMarkForDownloadedLSSet(context);
				Globals.cleanupDownloadedSoundsRecur(Globals.getSoundsDownloadDir(context));
			}
		}			
	}
	
	/**
	 * Sounds kept from the most recent reply; replaced on each loadLocalSoundsFromPFN call that
	 * finds the item marker.
	 */
	public ArrayList<LocalSound> pfnLS;
	
	
	
	/**
	 * Dispatches on params[0], compared ignoring case, with the remaining params depending on the
	 * job. A name that matches no branch falls through to the end and returns the initial response
	 * value of 1. params[0] must be non-null because toString is called on it first.
	 */
	@Override
	protected Object doInBackground(Object... params) {

		Object response = 1;
		
		Boolean isForcedRun = false;
		
		
		// The marker is removed from params[0] in the caller's array. For example,
		// "getConnectionIDxml|FORCE|" becomes "getConnectionIDxml" with isForcedRun true, and only
		// getConnectionIDxml reads that flag.
		if (params[0].toString().indexOf("|FORCE|") > -1)
		{
			isForcedRun = true;
			params[0] = params[0].toString().replace("|FORCE|", "");
		}
		
		// This job does nothing in the background and returns null.
		if (params[0].toString().equalsIgnoreCase("dirCalc"))
		{
			return null;
		}
		else if (params[0].toString().equalsIgnoreCase("fileDownload"))
		{
			
			 // params[1] must be the LocalSound to fetch. Its URL is streamed into the sounds
			 // download folder under the sound's file name, and the sound is returned on success
			 // or null on failure.
			 try {
				 
				 Log.e("LOCALSOUND INITGT", "ATTEMPT LOCALFILE DOWNLOAD");
				 
				LocalSound lSound = (LocalSound) params[1];
				 
				 Log.e("LOCALSOUND INITGT", "ATTEMPT LOCALFILE DOWNLOAD FOR " +  lSound.getUrlPath());
				 
				File cacheDir = Globals.getSoundsDownloadDir(getContext());
				 
				File soundFile =  new File(cacheDir,  lSound.getFileName());
				
				// The file name comes with the sound data, so it is resolved and checked against
				// the download folder before anything is written; a name such as "../x" is refused
				// with an IOException.
				if (!isWithinDir(cacheDir, soundFile))
				{
					throw new IOException("Sound file name outside download folder: " + lSound.getFileName());
				}
				 
				 URL url = new URL(lSound.getUrlPath());
				
				 // try-with-resources closes both streams even when reading or writing throws, so
				 // a failed download does not leave the file handle open.
				 try (InputStream input = new BufferedInputStream(url.openStream());
				 
			     OutputStream output = new FileOutputStream(soundFile)) {
				 
			     // Copies in 1 KB chunks and writes only count bytes each time, because the last
			     // read usually fills only part of the buffer.
			     byte data[] = new byte[1024];
			     
			     long total = 0;
	
			     int count = 0;
			     while ((count = input.read(data)) != -1) {
	        		 total++;
	                 
	                 output.write(data, 0, count);
	             }
	
	             output.flush();
				 }
	             
	             // The local path is set only after the whole stream has been copied, so a sound
	             // whose download threw never gets a path.
	             lSound.setLocalFilePath(soundFile.getAbsolutePath());
				
				Globals.checkAndMarkForDownloadedLS(lSound, getContext());
				
				Log.e("LOCALSOUND INITGT", "RETURN SOUND FOUND");
	             
				return lSound;
			 } catch (Exception e) {
				 LocalSound nSound = (LocalSound) params[1];
				 nSound.setLastDLAttempt(new DateTime());
				
				Log.e("INITGT", "ERROR DOWNLOADING" + e.getMessage());
				Globals.modifyLocalSound(nSound, context);	
		        e.printStackTrace();
		        return null;
		    }
		}
		else if (params[0].toString().equalsIgnoreCase("sendComments"))
		{
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("DeviceID",Globals.getDeviceID(context) == null ? "" : Globals.getDeviceID(context)); 
			ht.put("ConnectionID",Globals.CONNECTION_ID);
			ht.put("strName",params[1].toString());
			ht.put("strEmail",params[2].toString());
			ht.put("strIType",params[3] == null ? "" : params[3].toString());
			ht.put("strText",params[4].toString());
			
			// The server answers with a number: any value above 0 returns 1, and 0, a negative
			// value or an empty reply returns -1.
			response = SOAPFcts.sendSOAPRequest(Globals.soapSendCustomerReport, ht, SoapEnvelope.VER11, true);
			
			Globals.logIt("COMMENTS RES IS:", response.toString());
			
			if (!response.toString().equalsIgnoreCase(""))
			{
				if (Integer.valueOf(response.toString()) > 0)
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
			else
			{
				return -1;
			}
		}
		else if (params[0].toString().equalsIgnoreCase("getDirectionsRoute"))
		{
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("origin", params[1].toString());
			ht.put("destination", params[2].toString());
			
			Globals.logIt("GDR", "SEND REQ " + params[1].toString() + " TO " + params[2].toString());
			
			Object resp1 = SOAPFcts.sendSOAPRequest(Globals.soapGetDirectionsRoute, ht, SoapEnvelope.VER11, true);
			String strResult = "";
			String[] rows = null;
			DirectionsRouteGSVC rtItem = null;
			if (resp1 instanceof SoapObject)
			{
				SoapObject so = (SoapObject)resp1;
				strResult = so.getProperty(0).toString();
				
				Globals.logIt("GDR", "SOAP RESULT IS:" + strResult);
				
			     // Server-side errors are reported through publishProgress with "-1" and the
			     // extracted message, and the job returns null.
			     if (strResult.indexOf("ErrorMessage=") > -1) {
			    	 publishProgress("-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv(strResult, "ErrorMessage"));
			    	 return null;
			     }
				 
				 rows = strResult.split("row\\=anyType\\{");
				
				// Every piece is parsed into a new object, including the text before the first row
				// marker, so rtItem ends up holding whichever piece came last. With three pieces
				// it is the third.
				for (int t = 0; t < rows.length; t++)
				{
					rtItem = new DirectionsRouteGSVC();
					
					try {
						KSoapParser.parseClass(rows[t], rtItem);
					} catch (IllegalAccessException e) {

						Globals.logIt("ERROR101", e.getMessage().toString());
					}	
				}
			}
				
			// The route endpoints are stored globally only for a usable route: non-empty encoded
			// polyline and status "ok", compared ignoring case. An empty origin is stored as "-1".
			if (rtItem != null && !rtItem.getG_polyline_enc().equalsIgnoreCase("") && rtItem.getG_status().equalsIgnoreCase("ok"))
			{
				Globals.GMAP_ROUTE_BEGIN = params[1].toString().equalsIgnoreCase("") ? "-1" : params[1].toString();
				Globals.GMAP_ROUTE_END = params[2].toString();
			}
			return rtItem;
		}
		else if (params[0].toString().equalsIgnoreCase("waiUpdate"))
		{
			// Sends the last known GPS fix under the current connection ID. When the speed-report
			// preference is off (it defaults to on), the speed is sent as -999.0.
			SharedPreferences settings = context.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("ConnectionID",Globals.CONNECTION_ID); 
			ht.put("Latitude",String.valueOf(Globals.LAST_LAT));
			ht.put("Longitude",String.valueOf(Globals.LAST_LNG));
			ht.put("Accuracy",String.valueOf(Globals.LAST_ACCURACY));
			ht.put("Altitude",String.valueOf(Globals.LAST_ALTITUDE));
			ht.put("Heading",String.valueOf(Globals.LAST_HEADING));
			ht.put("Speed",String.valueOf(settings.getBoolean(Globals.PREF_LBL_SPEED_RPT, true) ? Globals.LAST_SPEED : -999.0F));
				
			ht.put("gpsDate",String.valueOf(Globals.LAST_GPS_DATE));
						
			Object resp1 = SOAPFcts.sendSOAPRequest(Globals.soapWhereAmIFunction, ht, SoapEnvelope.VER11, true);
			  
			 String strResult = "";
			 String[] rows = null;
			 WhereAmIUpdate wai = null;
			
			 if (resp1 instanceof SoapObject) {
			
			     SoapObject so = (SoapObject)resp1;
			     
			     strResult = so.getProperty(0).toString();
			
			     Globals.logIt("WHEREAMI", "SOAP RESULT IS:" + strResult);
			     if (strResult.indexOf("ErrorMessage=") > -1) {
			    	 publishProgress("-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv(strResult, "ErrorMessage"));
			    	 return null;
			     }
				 
				 rows = strResult.split("row\\=anyType\\{");
				 
				 // As in the other row loops, each piece replaces wai, so the returned object is
				 // the last row parsed. It is null only when the reply was not a SoapObject.
				 for (int t = 0; t < rows.length; t++)
				 {
					wai = new WhereAmIUpdate();
					 
					try {
						KSoapParser.parseClass(rows[t], wai);
						
					} catch (IllegalAccessException e) {
						
						Globals.logIt("ERROR101", e.getMessage().toString());
					}
				 }	
			 }
			
			return wai;
		}
		else if (params[0].toString().equalsIgnoreCase("initInrixData"))
		{	
			// params[1] is a Context, and params[2] and params[3] are the map's north-east
			// latitude and longitude when the job was started. The job makes sure a hardware ID, a
			// registered device token and a fresh auth token exist, then checks whether the map
			// has moved. It returns 1 when ready, -1 on auth failure or a stale map, and 0 when
			// registration setup throws.
			Globals.logIt("INRIX LOAD", "BEGIN");
			
			Context c = (Context) params[1];
			
			Globals.logIt("INRIX MHID", "IS: " + Globals.INRIX_MOBILE_HW_ID);
			
			// The hardware ID is derived once from the lower-cased connection ID and saved to
			// preferences. Any failure sets it to "ERROR-103", which then goes into every later
			// request.
			if (Globals.INRIX_MOBILE_HW_ID.equalsIgnoreCase(""))
			{
				String inrixHardwareId = "";
				try {
					Globals.logIt("INRIX", Globals.CONNECTION_ID);
					inrixHardwareId = Globals.CONNECTION_ID.toLowerCase();
					Globals.INRIX_MOBILE_HW_ID = inrixHardwareId;	
					
					SharedPreferences settings = c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					
					try
					{
						 editor.putString(Globals.PREF_LBL_INRIX_HW_ID, Globals.INRIX_MOBILE_HW_ID);
					}
					catch (Exception e)
					{
						 Globals.INRIX_MOBILE_HW_ID = "ERROR-103";
					}
					
					// Commit the edits!
					editor.commit();
				} catch (Exception e) {
					Globals.INRIX_MOBILE_HW_ID = "ERROR-103";
					e.printStackTrace();
				}

			}
			
			// Registration runs only while no device token is stored; once the gateway returns one
			// it is saved and reused on later runs.
			if (Globals.INRIX_MOBILE_DEVICE_TOKEN.equalsIgnoreCase("")) // if we dont have a DEVICEID
			{
				Globals.logIt("INRIX STATUS", "THIS DEVICE HAS NEVER BEEN REGISTERED OR RESET WAS MADE");
				
				try {
					
					// Each value is URL-encoded, lower-cased and stripped of anything not
					// alphanumeric. For example, manufacturer "Maker" and model "Z 1" give "MakerZ
					// 1", then "MakerZ+1", then "makerz+1", then "makerz1".
					String deviceModel = URLEncoder.encode(android.os.Build.MANUFACTURER + android.os.Build.MODEL, "UTF-8").toLowerCase().replaceAll("[^A-Za-z0-9]", "");
					String systemVersion = URLEncoder.encode(String.valueOf(context.getPackageManager()
							   .getPackageInfo(context.getPackageName(), 0).versionCode).replaceAll("[^A-Za-z0-9]", ""), "UTF-8").toLowerCase();
					String appVersion = URLEncoder.encode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.replaceAll("[^A-Za-z0-9]", ""), "UTF-8").toLowerCase();
					
					// The pipe-joined fields are hashed with Globals.SHA1 and sent as the token,
					// so their order here must match what the gateway expects.
					String tokenInput = Globals.INRIX_VENDOR_ID + "|" +
							Globals.INRIX_MOBILE_HW_ID + "|" +
							appVersion + "|" +
							deviceModel + "|" +
							systemVersion + "|" +
							Globals.INRIX_MOBILE_TOKEN;
					
					String shaToken = URLEncoder.encode(Globals.SHA1(tokenInput), "UTF-8").toLowerCase();					
					String urlToReq = "http://api.mobile.inrix.com/MobileGateway/Mobile.ashx?Action=Mobile.Device.Register&HardwareId=" + 
							Globals.INRIX_MOBILE_HW_ID + "&VendorID=" + Globals.INRIX_VENDOR_ID + "&DeviceModel=" + deviceModel +
					"&SystemVersion=" + systemVersion + "&AppVersion=" + appVersion + "&token=" + shaToken;
					
					Globals.INRIX_MOBILE_DEVICE_TOKEN_DEBUG_URL = urlToReq;
					
					Globals.logIt("INRIX STATUS DB1", "VID:" + Globals.INRIX_VENDOR_ID + " MHWID: " +  Globals.INRIX_MOBILE_HW_ID);
					
					Globals.logIt("INRIX STATUS DB1", "REGISTER WITH URL: " + urlToReq);
					
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						// The first DeviceId element becomes the device token. If the element is
						// missing or the request fails, the inner catch leaves the token empty and
						// the job goes on to the auth step.
						Document doc = db.parse(new URL(urlToReq).openStream());
						Globals.INRIX_MOBILE_DEVICE_TOKEN = doc.getElementsByTagName("DeviceId").item(0).getTextContent().trim();
						Globals.logIt("INRIX DEVICE ID IS", "FROM XML: " + Globals.INRIX_MOBILE_DEVICE_TOKEN);		
						
						SharedPreferences settings = c.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						
						try
						{
							 editor.putString(Globals.PREF_LBL_INRIX_REG_TOKEN, Globals.INRIX_MOBILE_DEVICE_TOKEN);
						}
						catch (Exception e)
						{
							 Globals.INRIX_MOBILE_DEVICE_TOKEN = "ERROR-104";
						}
						
						// Commit the edits!
						editor.commit();
					
					} catch (Exception e) {
						e.printStackTrace();
					}
									
					
				} catch (Exception e) {
					// Failures while building the request, such as a package-info lookup error,
					// end the whole job with 0.
					e.printStackTrace();
					return 0;
				}
			}
			else
			{
				Globals.logIt("INRIX STATUS", "WE HAVE AN ID IT IS " + Globals.INRIX_MOBILE_DEVICE_TOKEN);
			}
			
			// Authentication:
			// request a new security token if there is none or it is older than 3 minutes
			
			if (Globals.INRIX_MOBILE_SEC_TOKEN != null && Globals.INRIX_MOBILE_SEC_TOKEN.equalsIgnoreCase(""))
			{
				// An empty or missing security token clears its timestamp, which forces the
				// refresh below.
				Globals.INRIX_MOBILE_SEC_TOKEN_ORIG = null;
			}
			else if (Globals.INRIX_MOBILE_SEC_TOKEN == null)
			{
				Globals.INRIX_MOBILE_SEC_TOKEN_ORIG = null;
			}
			
			
			if (Globals.INRIX_MOBILE_SEC_TOKEN_ORIG != null)
			{
				Globals.logIt("TIME FROM INRIX", "LAST LOAD IS " + 
						String.valueOf(Minutes.minutesBetween(Globals.INRIX_MOBILE_SEC_TOKEN_ORIG, DateTime.now(DateTimeZone.UTC)).getMinutes()) +
						" LOGGED AS " + Globals.INRIX_MOBILE_SEC_TOKEN_ORIG.toString());
			}
			
			// minutesBetween counts whole minutes, so a token obtained 3 minutes 59 seconds ago
			// reads as 3 and is kept, while one 4 minutes old reads as 4 and is replaced.
			if (Globals.INRIX_MOBILE_SEC_TOKEN_ORIG == null || Minutes.minutesBetween(Globals.INRIX_MOBILE_SEC_TOKEN_ORIG, DateTime.now(DateTimeZone.UTC)).getMinutes() > 3)
			{
				
				try
				{
					// The auth hash input is the lower-cased vendor ID, the lower-cased device
					// token and the hardware ID, joined by pipes.
					String tokenInput = Globals.INRIX_VENDOR_ID.toLowerCase() + "|" +
							Globals.INRIX_MOBILE_DEVICE_TOKEN.toLowerCase() + "|" +
							Globals.INRIX_MOBILE_HW_ID;
					
					String shaToken = URLEncoder.encode(Globals.SHA1(tokenInput), "UTF-8").toLowerCase();					
					String urlToReq = "http://api.mobile.inrix.com/MobileGateway/Mobile.ashx?Action=Mobile.Device.Auth&vendorId=" + 
							Globals.INRIX_VENDOR_ID + "&deviceID=" + URLEncoder.encode(Globals.INRIX_MOBILE_DEVICE_TOKEN, "UTF-8") +
					"&token=" + shaToken;
					
					Globals.logIt("INRIX ATTEMPT SEC CODE URL DB1", "OF: " + urlToReq);
					
					Globals.INRIX_MOBILE_SEC_TOKEN_DEBUG_URL = urlToReq;
					
					try {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						Document doc = db.parse(new URL(urlToReq).openStream());
						Globals.INRIX_MOBILE_SEC_TOKEN = doc.getElementsByTagName("AuthToken").item(0).getTextContent().trim();
						
						Globals.logIt("INRIX SEC TOKEN", "RECEIVED FROM XML");	
						
						// The timestamp is set only after an AuthToken was read, so a failed auth
						// leaves the next run asking again.
						Globals.INRIX_MOBILE_SEC_TOKEN_ORIG = DateTime.now(DateTimeZone.UTC);
						
						// The tile root URL is chosen once: the first ServerPath whose text
						// contains "tile.ashx" and whose type attribute is "TTS", ignoring case.
						// An element that has attributes but no type attribute throws here, and
						// the job returns -1 even though the new token was already stored.
						if (Globals.INRIX_TILE_ROOT_URL.equalsIgnoreCase(""))
						{
							NodeList nl = doc.getElementsByTagName("ServerPath");
							for (int g = 0; g < nl.getLength(); g++ )
							{
								Globals.logIt(String.valueOf(g) + " LAYER ELE HAS INRIX ", "VAL OF:" + nl.item(g).getTextContent());
								
								if (nl.item(g).getTextContent().toLowerCase().indexOf("tile.ashx") > -1)
								{
									Globals.logIt("INRIX TAG HAS", "VALUES? " + String.valueOf(nl.item(g).hasAttributes()));
									if (nl.item(g).getAttributes().getLength() > 0)
									{
										if (nl.item(g).getAttributes().getNamedItem("type").getTextContent().equalsIgnoreCase("TTS"))
										{
											Globals.logIt("FOUND TILE URL INRIX ", "AND MAKING IT: " + nl.item(g).getTextContent());
											Globals.INRIX_TILE_ROOT_URL = nl.item(g).getTextContent();
											
											break;
										}
									}
								}
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						return -1; // no security token
					} 
				
				}
				catch (Exception e)
				{
					e.printStackTrace();	
					
					return -1; // cant get inrix creds
				}
			}
			
			try {
				Globals.logIt("INCHECK", "SLEEP FOR A MOMENT");
				// After a one-second pause the current map corner is compared with the one passed
				// in. Because && binds tighter than ||, the job continues when both coordinates
				// still match or when USE_INRIX_QUADKEY is set. If the sleep is interrupted, the
				// check is skipped and 1 is returned.
				Thread.sleep(1000);
				if (
						Globals.mapProjNELat == Double.parseDouble(String.valueOf(params[2])) &&
						Globals.mapProjNELng == Double.parseDouble(String.valueOf(params[3]))
						
						|| Globals.USE_INRIX_QUADKEY
						)
				{
					Globals.logIt("INCHECK", "ALL CLEAR");
				}
				else
				{
					Globals.logIt("INCHECK", "NO LONGER RELEVANT");
					return -1;	
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return 1;
		}
		else if (params[0].toString().equalsIgnoreCase("createDeviceId"))
		{
			// Asks the server for a new device ID for this application and returns the reply text,
			// or null when the reply is empty.
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("AppID",Globals.APPLICATION_ID); 
			response = SOAPFcts.sendSOAPRequest(Globals.soapCreateDeviceId, ht, SoapEnvelope.VER11, true);

			
			Globals.logIt("CREATE DEVICE ID", "RES: " + response.toString());
			
			if (!response.toString().equalsIgnoreCase(""))
			{
				return response.toString();
			}
			else
			{
				return null;
			}
			
		}
		else if (params[0].toString().equalsIgnoreCase("clearDeviceData"))
		{
			Hashtable<String, String> ht = new Hashtable<String, String>();
			// Sends Globals.DEBUG_DEVICE_ID, not the ID from getDeviceID. The reply text is
			// returned, or null when it is empty.
			ht.put("DeviceID",Globals.DEBUG_DEVICE_ID); 
			
			response = SOAPFcts.sendSOAPRequest(Globals.soapClearDeviceData, ht, SoapEnvelope.VER11, true);

			if (!response.toString().equalsIgnoreCase(""))
			{
				return response.toString();
			}
			else
			{
				return null;
			}
			
		}
		else if (params[0].toString().equalsIgnoreCase("getConnectionIDxml"))
		{
			// Runs only when forced or when MASTER_SWITCH is 1; otherwise it returns 1 without any
			// request. A successful run replaces the connection ID, the GPS timing config and the
			// state, radius, wait-time, emergency-number and advisory-type lists in Globals.
			if (isForcedRun || Globals.MASTER_SWITCH == 1)
			{
				Hashtable<String, String> ht = new Hashtable<String, String>();
				
				Globals.logIt("APP ID SENDING:", Globals.APPLICATION_ID);
				
				ht.put("ApplicationID",Globals.APPLICATION_ID); 
				
				response = SOAPFcts.sendSOAPRequest(Globals.soapGetConnIDXmlFunction, ht, SoapEnvelope.VER11, true);
					
				String strResult = "";
				  String[] rows = null;
				
				 if (response instanceof SoapObject)
				 {
				     SoapObject so = (SoapObject)response;
				     
				     strResult = so.getProperty(0).toString();
				
				     if (strResult.indexOf("ErrorMessage=") > -1) {
				    	 publishProgress("-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv(strResult, "ErrorMessage"));
				    	 return null;
				     }
					 
					 rows = strResult.split("row\\=anyType\\{");
					 
					 // Each parsed piece, including the text before the first row, overwrites
					 // CURRENT_CONN_INFO and CONNECTION_ID, so the last row decides the connection
					 // used by every later job.
					 for (int t = 0; t < rows.length; t++)
					 {
						connInfo = new ConnectionInfo();
						 
						try {
							KSoapParser.parseClass(rows[t], connInfo);
							
							Globals.CURRENT_CONN_INFO = connInfo;
							Globals.CONNECTION_ID = connInfo.getConnectionID();
						} catch (IllegalAccessException e) {
							
							Globals.logIt("ERROR101", e.getMessage().toString());
						}
					 }
					 
					 
					 
					 try
					 {
						 // A blank config value keeps the current setting. Two values are given in
						 // seconds and stored in milliseconds, so a monitor check of "30" becomes
						 // 30000. A value that fails to parse silently stops the remaining
						 // assignments, and the ones set before it keep their new values.
						 Globals.GPS_RPT_FREQ = connInfo.getCfg_sleepTimeoutSeconds().equalsIgnoreCase("") ? Globals.GPS_RPT_FREQ : Integer.parseInt(connInfo.getCfg_sleepTimeoutSeconds());
					     Globals.GPS_MONITOR_MAX_MIN = connInfo.getCfg_maxIdleTimeoutMinutes().equalsIgnoreCase("") ? Globals.GPS_MONITOR_MAX_MIN : Integer.parseInt(connInfo.getCfg_maxIdleTimeoutMinutes());
					     Globals.GPS_MONITOR_RESET = connInfo.getCfg_maxHardResetMinutes().equalsIgnoreCase("") ? Globals.GPS_MONITOR_RESET : Integer.parseInt(connInfo.getCfg_maxHardResetMinutes());
					     Globals.GPS_MONITOR_INTERVAL = connInfo.getCfg_monitorCheckTimeoutSeconds().equalsIgnoreCase("") ? Globals.GPS_MONITOR_INTERVAL : Integer.parseInt(connInfo.getCfg_monitorCheckTimeoutSeconds()) * 1000;

					     Globals.GPS_REPORT_MIN_DIST = connInfo.getCfg_minGpsDistanceMovedMeters().equalsIgnoreCase("") ? Globals.GPS_REPORT_MIN_DIST : Integer.parseInt(connInfo.getCfg_minGpsDistanceMovedMeters());
					     Globals.GPS_REPORT_MIN_TIME = connInfo.getCfg_minGpsTimeMovedSeconds().equalsIgnoreCase("") ? Globals.GPS_REPORT_MIN_TIME : Integer.parseInt(connInfo.getCfg_minGpsTimeMovedSeconds()) * 1000;
					 } 
					 catch (Exception e) {
					 }
					 
					 
					 
					ArrayList<StateItem> stItems = new ArrayList<StateItem>();
					 
					 // state defaults are part of the connection response
					 String[] stateLoad = strResult.split("GetStateDefaultsXMLDoc_item\\=anyType\\{");
					 
					 for (int t = 0; t < stateLoad.length; t++)
					 {
						StateItem tmpStateItem = new StateItem();
						 
						try {
							KSoapParser.parseClass(stateLoad[t], tmpStateItem);
							
							Globals.logIt("STATE SEEN", "IS:" + tmpStateItem.getGetStateDefaultsXMLDoc_abbr());
							
							if (tmpStateItem.getGetStateDefaultsXMLDoc_abbr() != null)
							{
								if (!tmpStateItem.getGetStateDefaultsXMLDoc_abbr().equalsIgnoreCase(""))
								{
									stItems.add(tmpStateItem);
								}
							}
							
						} catch (IllegalAccessException e) {
							
							Globals.logIt("ERROR101STATES", e.getMessage().toString());
						}
					 }
					 
					 // Copies the kept items into a typed StateItem array in reply order.
					 Globals.STATES_LIST = Arrays.asList(stItems.toArray()).toArray(new StateItem[stItems.toArray().length]);
					 
					 Globals.logIt("STATES", "GTLENGTH IS " + String.valueOf(Globals.STATES_LIST.length));
					 
					 
					 
					 // radius defaults
					 ArrayList<String> radItems = new ArrayList<String>();
					 Hashtable<String,String> radiusMapping = new Hashtable<String,String>();
					 String[] radiusLoad = strResult.split("GetRadiusDefaultsXMLDoc_item\\=anyType\\{");
					 
					 for (int t = 0; t < radiusLoad.length; t++)
					 {
						 RadiusDefault radItem = new RadiusDefault();
						 
						 try {
							 KSoapParser.parseClass(radiusLoad[t], radItem);
								
							 Globals.logIt("RADIUS SEEN", "IS:" + radItem.getGetRadiusDefaultsXMLDoc_op_value());
							 if (radItem.getGetRadiusDefaultsXMLDoc_op_value() != null && radItem.getGetRadiusDefaultsXMLDoc_op_text() != null)
							 {
								if (!radItem.getGetRadiusDefaultsXMLDoc_op_value().equalsIgnoreCase(""))
								{
									radItems.add(radItem.getGetRadiusDefaultsXMLDoc_op_text());
									
									radiusMapping.put(radItem.getGetRadiusDefaultsXMLDoc_op_text(), radItem.getGetRadiusDefaultsXMLDoc_op_value());
									
									if (radItem.getGetRadiusDefaultsXMLDoc_op_selected().equalsIgnoreCase("1"))
									{
										Globals.logIt("SAW RADIUS DEFAULT", "AS: " + radItem.getGetRadiusDefaultsXMLDoc_op_value());
										Globals.RADIUS_DEFAULT = radItem.getGetRadiusDefaultsXMLDoc_op_value();
									}
								}	
							 }							 
						} catch (IllegalAccessException e) {
								
							Globals.logIt("ERROR101RADII", e.getMessage().toString());
						}
					}
					 
					 Globals.RADIUS_LIST = Arrays.asList(radItems.toArray()).toArray(new String[radItems.toArray().length]);
					 Globals.RADIUS_MAPPING = radiusMapping;
					 
					 // Built the same way as the radius lists: labels in reply order, a
					 // label-to-value map, and the last entry marked selected "1" becomes
					 // TIMEOUT_DEFAULT.
					 ArrayList<String> timeoutItems = new ArrayList<String>();
					 Hashtable<String,String> timeoutMapping = new Hashtable<String,String>();
					 String[] timeoutLoad = strResult.split("GetWaitTimeDefaultsXMLDoc_item\\=anyType\\{");
					 
					 
					 for (int t = 0; t < timeoutLoad.length; t++)
					 {
						 TimeoutDefault timeoutItem = new TimeoutDefault();
						 
						 try {
							 KSoapParser.parseClass(timeoutLoad[t], timeoutItem);
								
							 Globals.logIt("TIMEOUT SEEN", "IS:" + timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_value());
							 if (timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_value() != null && timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_text() != null)
							 {
								if (!timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_value().equalsIgnoreCase(""))
								{
									timeoutItems.add(timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_text());
									timeoutMapping.put(timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_text(), timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_value());
									
									if (timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_selected().equalsIgnoreCase("1"))
									{
										Globals.logIt("SAW TIMEOUT DEFAULT", "AS: " + timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_value());
										Globals.TIMEOUT_DEFAULT = timeoutItem.getGetWaitTimeDefaultsXMLDoc_op_value();
									}
								}								
							 }			 
						 } catch (IllegalAccessException e) {
								
							 Globals.logIt("ERROR101TIMEOUT", e.getMessage().toString());
						 }					 
					 }
					 
					 Globals.TIMEOUT_LIST = Arrays.asList(timeoutItems.toArray()).toArray(new String[timeoutItems.toArray().length]);
					 Globals.TIMEOUT_MAPPING = timeoutMapping;
					 
					 // emergency phone list
					 ArrayList<EmerNumObj> enItems = new ArrayList<EmerNumObj>();
					 String[] enLoad = strResult.split("GetEmergencyListXMLDoc_item\\=anyType\\{");
					 
					 // Saved form of the emergency list: type|text|value for each piece joined by
					 // "::". For example, two entries give "t1|n1|v1::t2|n2|v2".
					 String phoneListCSV = "";
					 
					 for (int t = 0; t < enLoad.length; t++)
					 {
						enItem = new EmerNumObj();
						 
						try {
							KSoapParser.parseClass(enLoad[t], enItem);
							
							if (enItem.getGetEmergencyListXMLDoc_op_value() != null && enItem.getGetEmergencyListXMLDoc_op_text() != null)
							{
								// The number is Uri-encoded before the item is kept, and the CSV
								// line below then records the encoded value.
								enItem.setGetEmergencyListXMLDoc_op_value(Uri.encode(enItem.GetEmergencyListXMLDoc_op_value));
								enItems.add(enItem);
							}
							
							// The CSV grows for every parsed piece, including ones that failed the
							// null check above, and string concatenation writes any missing field
							// as "null".
							if (phoneListCSV.equalsIgnoreCase(""))
							{
								phoneListCSV = enItem.GetEmergencyListXMLDoc_op_type + "|" + enItem.GetEmergencyListXMLDoc_op_text + "|" + enItem.GetEmergencyListXMLDoc_op_value;
							}
							else
							{
								phoneListCSV += "::" + enItem.GetEmergencyListXMLDoc_op_type + "|" + enItem.GetEmergencyListXMLDoc_op_text + "|" + enItem.GetEmergencyListXMLDoc_op_value;
							}
						} catch (IllegalAccessException e) {
							Globals.logIt("ERROR101EMERNUM", e.getMessage().toString());
						}
					 }
					 
					 // With no kept entries, PHONE_LIST and the saved preference keep their
					 // previous values.
					 if (enItems.size() > 0)
					 {

						 Globals.PHONE_LIST = Arrays.asList(enItems.toArray()).toArray(new EmerNumObj[enItems.toArray().length]);
				
						 
						 try
						 {
							SharedPreferences settings = context.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString(Globals.PREF_LBL_PHONE_LIST, phoneListCSV);						

							editor.commit();
						 }
						 catch (Exception e)
						 {
							 
						 }
					 }
					 
					 
					 // advisory types
					 ArrayList<AdvisoryType> advTypeItems = new ArrayList<AdvisoryType>();
					 // Advisory types are kept when their text is present; the array replaces
					 // ADV_TYPES in reply order.
					 String[] advTypeLoad = strResult.split("GetStateOptionsXMLDoc_item\\=anyType\\{");
					 
					 for (int t = 0; t < advTypeLoad.length; t++)
					 {
						AdvisoryType advTypeItem = new AdvisoryType();
						 
						try {
							KSoapParser.parseClass(advTypeLoad[t], advTypeItem);
							
							if (advTypeItem.getGetStateOptionsXMLDoc_op_text() != null)
							{ 		
								advTypeItems.add(advTypeItem);
							}
						} catch (IllegalAccessException e) {
						
							Log.d("ERROR101ADVTYPES", e.getMessage().toString());
						}
					 }
					 
					 Globals.ADV_TYPES = Arrays.asList(advTypeItems.toArray()).toArray(new AdvisoryType[advTypeItems.toArray().length]);
					 
					 enItem = null;
				 }
				 else
				 {
					 // A reply that is not a SoapObject returns null and leaves all the connection
					 // globals unchanged.
					 return null;
				 }
			}
			else
			{
				return 1;
			}
			
			// Returns the last parsed ConnectionInfo; the loop always runs at least once, so this
			// is not null after a SoapObject reply.
			return connInfo;
		}
		else if (params[0].toString().equalsIgnoreCase("getPlayFileName"))
		{
			// Reports the current fix and asks the server for the next advisory. The reply is
			// parsed into pfn and its sticky prompts are merged into the local sounds. With XML
			// batching, the pending GPS records are sent and restored if the server did not take
			// them. When MASTER_SWITCH is not 1, it returns 1 without a request.
			if (Globals.MASTER_SWITCH == 1)
			{
				publishProgress("0", "Getting Next Advisory", "Requesting Advisory Info...");
				
				boolean usingXMLBatches = false;
				
				if (Globals.CURRENT_CONN_INFO != null)
				{
					// Batching is chosen by the server-assigned function name: any name containing
					// "XML" switches to the GPS-log payload.
					if (Globals.CURRENT_CONN_INFO.getFunction_getPlayFileName().indexOf("XML") > -1)
					{
						usingXMLBatches = true;
					}
					else
					{
						usingXMLBatches = false;
					}
				}
				
				pfn = new PlayFileInfo();
				Hashtable<String, String> ht = new Hashtable<String, String>();
				
				SharedPreferences settings = context.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
				
				// Snapshot of the pending GPS records taken before the list is cleared below;
				// every failure path adds it back so no records are lost.
				ArrayList<GLogItem> tmpGLogs = new ArrayList<GLogItem>();
				
				if (tmpGLogs != null && Globals.gpsRecordObjs != null)
				{
					tmpGLogs.addAll(Globals.gpsRecordObjs);
				}
				
				String xtra = "N/A";
				
				try
				{
					xtra = "phoneWidth::" + Globals.PHONE_WIDTH + 
							"|phoneHeight::" + Globals.PHONE_HEIGHT + 
							"|osVersion::" + Build.VERSION.RELEASE + 
							"|screenDensity::" + Globals.PHONE_DENSITY;
				}
				catch (Exception e) {}
				
				if (usingXMLBatches)
				{	
					// The request object receives the shared record list now, and toXmlString is
					// called only after a fresh row may have been appended below.
					GetPlayFilenameXML pslogs = new GetPlayFilenameXML(
							DateTime.now(DateTimeZone.UTC),
							Globals.getDeviceID(context),
							Globals.CONNECTION_ID,
							Globals.lastFilesPlayedToXmlString(),
							String.valueOf(Globals.INT_MILE_RANGE),
							String.valueOf(Globals.ADV_TIMEOUT),
							String.valueOf(Globals.APA_TIMEOUT),
							"",
							Globals.STATE_PREF,
							settings.getBoolean(Globals.PREF_LBL_ALL_DIR, false),
							Globals.ADV_TYPES_PREF,
							xtra,
							Globals.gpsRecordObjs
							);		
					
					int seconds = 0;
					
					if (Globals.gpsRecordObjs.size() > 0)
					{
						// Seconds since the newest queued record. More than 119, for example 150,
						// counts as stale and a row for the current fix is added; 119 or less adds
						// nothing.
						seconds = Seconds.secondsBetween(Globals.gpsRecordObjs.get(Globals.gpsRecordObjs.size() - 1).getTimestamp(), new DateTime(new Date())).getSeconds();
					}
					
					if (Globals.gpsRecordObjs.size() == 0 || seconds > 119)
					{
						Globals.logIt("BATCH","SAW NO ROWS OR LAST ROW IS OLD, ADD ONE");
						
						Globals.gpsRecordObjs.add(new GLogItem(
								DateTime.now(DateTimeZone.UTC),
								String.valueOf(Globals.LAST_LAT),
								String.valueOf(Globals.LAST_LNG),
								String.valueOf(Globals.LAST_ACCURACY),
								String.valueOf(Globals.LAST_ALTITUDE),
								String.valueOf(-1),
								String.valueOf(Globals.LAST_HEADING),
								String.valueOf(settings.getBoolean(Globals.PREF_LBL_SPEED_RPT, true) ? Globals.LAST_SPEED : -999.0F),
								DateTime.parse(Globals.LAST_GPS_REALTIME_DATE, DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss"))
								)
						);
					}
					
					ht.put("ConnectionGpsLogXMLString", pslogs.toXmlString());
					
					// The queue is emptied before the send, because the records now travel in the
					// request; the snapshot brings them back if the send fails.
					Globals.gpsRecordObjs.clear();
				}
				else
				{		
					// Without batching, the fix and preferences are sent as separate fields. An
					// exception while filling them is swallowed, so the request can go out with
					// only the fields set before it.
					try
					{
						ht.put("ConnectionID",Globals.CONNECTION_ID); 
						ht.put("DeviceID",Globals.getDeviceID(context));
						ht.put("Latitude",Globals.LAST_LAT.toString());
						ht.put("Longitude",Globals.LAST_LNG.toString());
						ht.put("Accuracy",String.valueOf(Globals.LAST_ACCURACY));
						ht.put("Altitude",String.valueOf(Globals.LAST_ALTITUDE));
						ht.put("Heading",String.valueOf(Globals.LAST_HEADING));
						ht.put("Speed",String.valueOf(settings.getBoolean(Globals.PREF_LBL_SPEED_RPT, true) ? Globals.LAST_SPEED : -999.0F));
							
						ht.put("gpsDate",String.valueOf(Globals.LAST_GPS_DATE));
						ht.put("lastFilePlayed",Globals.lastFilesPlayedToXmlString());
						   
						Globals.logIt("PLAYEDFILES", Globals.lastFilesPlayedToXmlString());
						   
						ht.put("MileRange",String.valueOf(Globals.INT_MILE_RANGE));
						ht.put("NonIntMileRange",String.valueOf(Globals.NON_INT_MILE_RANGE));
						Globals.logIt("RADIUS BEING SENT:", String.valueOf(Globals.INT_MILE_RANGE) + " " + String.valueOf(Globals.NON_INT_MILE_RANGE));
						ht.put("TimeOutMinutes1",String.valueOf(Globals.ADV_TIMEOUT));
						Globals.logIt("ADV TIMEOUT BEING SENT:", String.valueOf(Globals.ADV_TIMEOUT));
						ht.put("TimeOutMinutes2",String.valueOf(Globals.APA_TIMEOUT));
						Globals.logIt("APA TIMEOUT BEING SENT:", String.valueOf(Globals.APA_TIMEOUT));
						ht.put("Roadways","");
						ht.put("AdvisoryTypes",Globals.ADV_TYPES_PREF);
						
						Globals.logIt("ADV TYPES", "ARE:" + Globals.ADV_TYPES_PREF);
						
						ht.put("DeviceType", String.valueOf(Globals.DEVICE_TYPE)); 
						ht.put("States", Globals.STATE_PREF);
						
						Globals.logIt("STATES LISTING:", String.valueOf(Globals.STATE_PREF));
						
						ht.put("DirectionalCalc", settings.getBoolean(Globals.PREF_LBL_ALL_DIR, false) ? "1" : "0");
						
						Globals.logIt("SENDIN", "DIR CALC:" + (settings.getBoolean(Globals.PREF_LBL_ALL_DIR, false) ? "1" : "0"));
						
						try
						{
							ht.put("xtraParam",xtra);
						}
						catch (Exception e)
						{
							ht.put("xtraParam", "N/A");
						}		
						Globals.logIt("PHONE", "WIDTH:" + Globals.PHONE_WIDTH);
						Globals.logIt("NEW LOC REPORTED", "NEW LOCATION:" + String.valueOf(Globals.LAST_LAT) + " : " + String.valueOf(Globals.LAST_LNG));
					} catch (Exception e) {
					}
				}
				
				// Without connection info there is no function name to call, so nothing is sent.
				if (Globals.CURRENT_CONN_INFO == null)
				{
					if (usingXMLBatches) Globals.gpsRecordObjs.addAll(tmpGLogs); // not sent, keep them
					return null;
				}
				else
				{	
					response = SOAPFcts.sendSOAPRequest(Globals.CURRENT_CONN_INFO.getFunction_getPlayFileName(), ht, SoapEnvelope.VER11, true);
					
					String strResult = "";
					 
					if (response instanceof SoapObject)
					{
						SoapObject so = (SoapObject)response;					 
						strResult = so.getProperty(0).toString();
						
						if (strResult.indexOf("ErrorMessage=") > -1) { 
							if (usingXMLBatches) Globals.gpsRecordObjs.addAll(tmpGLogs); // not taken, keep them
							return null;
						} else {
							try
							{
								if (Globals.CURRENT_RESP == null)
								{
									// CURRENT_RESP is created if absent, but the parsed reply goes
									// into pfn.
									Globals.CURRENT_RESP = new PlayFileInfo();
								}
								KSoapParser.parseClass(strResult, pfn);
								
								Globals.logIt("GET URL FROM", "STR: " + response.toString());
								Globals.logIt("PULLED URL AS", "VAL: " + Globals.CURRENT_RESP.getAdImgClickUrl());
								// The played-file list is cleared only when the reply parsed
								// without throwing.
								Globals.LAST_FILE_PLAYED_LIST = "";								
							} catch (IllegalAccessException e) {
								Globals.logIt("ERROR in GPFN:", e.getMessage());
							}
							
							try
							{
								loadLocalSoundsFromPFN(strResult);
							}
							 catch (Exception e)
							{
								Globals.logIt("ERROR in GPFN GLS:", e.getMessage());
							}
							
							if (usingXMLBatches)
							{
								Globals.logIt("BATCH", "USE BATCHES");
								
								if (pfn != null)
								{
									Globals.logIt("BATCH", "RESP NOT NULL");
									if (pfn.getGpsPassed() != null)
									{
										Globals.logIt("BATCH", "CHECK PFN PASSED OUTPUT");
										// Only an explicit "0" from the server restores the
										// snapshot. Any other value, or no value, counts as
										// accepted, and the records are dropped.
										if (pfn.getGpsPassed().equalsIgnoreCase("0"))
										{
											Globals.logIt("BATCH", "GPSPASSED WAS 0");					
											Globals.gpsRecordObjs.addAll(tmpGLogs);
										}
										else
										{
											Globals.logIt("BATCH", "GPSPASSED WAS 1");
										}
									}
									else
									{
										Globals.logIt("BATCH", "GPS LOGGED IS NULL");
									}
								}
								
								// Persists whatever is left in the queue, so records restored
								// above survive a restart.
								Globals.saveGPSLogsToLocal(context);
							}
							
							return pfn;
						}
					}
					else
					{
						if (usingXMLBatches) Globals.gpsRecordObjs.addAll(tmpGLogs); // not sent, keep them
						return null;
					}
				}
			}
			else
			{
				return 1;
			}
		}
		else if (params[0].toString().equalsIgnoreCase("tryConnection")) 
		{
			// Returns "1" immediately when online. Otherwise the 15-second wait happens on the
			// background thread before "0" is returned.
			if (Globals.isOnline(context))
			{
				return "1";
			}
			else
			{
				// sleep 15 secs if no internet access
				try {
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e) {
					Log.e("ERROR THREAD", e.getMessage());
				}
				
				return "0";
			}
		}
		else if (params[0].toString().equalsIgnoreCase("loadMapLayer"))
		{
			try
			{
				Globals.logIt("MAP LAYER", "LOAD");
				
				// params[1] is a MapLayerLoad giving the URL template and the XML element names
				// for each marker's parts. The job returns a list of MapAdvisory markers, or null
				// on any failure.
				MapLayerLoad item = (MapLayerLoad)params[1];
				ArrayList<MapAdvisory> maList = new ArrayList<MapAdvisory>();
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
		
				float limitRadius = 999999;
				
				// With no radius limit, 999999 is used. Otherwise the smaller of the limit and
				// INT_MILE_RANGE is used: a limit of "50" with a range of "25" gives 25.0, so
				// "[CURRENT_RADIUS]" becomes "25.0".
				if (!item.getRadiusLimit().equalsIgnoreCase(""))
				{
					limitRadius = Float.parseFloat(item.getRadiusLimit());
					if (Float.parseFloat(Globals.INT_MILE_RANGE)  < limitRadius){
						limitRadius = Float.parseFloat(Globals.INT_MILE_RANGE);
					}
				}
				
				String urlToUse = item.getUrl();
				
				urlToUse = urlToUse.replace("[CURRENT_LATITUDE]", String.valueOf(Globals.LAST_LAT));
				urlToUse = urlToUse.replace("[CURRENT_LONGITUDE]", String.valueOf(Globals.LAST_LNG));
				urlToUse = urlToUse.replace("[CURRENT_RADIUS]", String.valueOf(limitRadius));
				
				Globals.logIt("URL FOR CAMERAS IS", "NOW:" + urlToUse);
				
				Document doc = db.parse(new URL(urlToUse).openStream());
				
				NodeList nl = doc.getElementsByTagName(item.getParentEle());
				
				Globals.logIt("URL BROUGHT US", "CAMERS # OF" + String.valueOf(nl.getLength()));
				
				int incrNum = 1;
				
				// thin out very large layers
				if (nl.getLength() > 1000)
				{
					incrNum = 5;
				}
				
				for (int g = 0; g < nl.getLength(); g+=incrNum)
				{
					Element e = (Element)nl.item(g);
					Node n;
					
					Globals.logIt("DESC ELE IS", "NEXT");
					if (item.getDescEle() == null)
					{
						Globals.logIt("DESC ELE IS", "VAL: NULL");
					}
					else
					{
						Globals.logIt("DESC ELE IS", "VAL: " + item.getDescEle());
					}
					
					// A missing sub-element leaves its field as an empty string, so every parent
					// element still produces a marker.
					String lat = ""; String lng = ""; String title = ""; String desc = ""; String imgUrl = "";
					
					n = e.getElementsByTagName(item.getLatEle()).item(0);
					if (n != null)
					{
						lat =  n.getTextContent().trim();
					}
					n = e.getElementsByTagName(item.getLngEle()).item(0);
					if (n != null)
					{
						lng = n.getTextContent().trim();
					}
					
					n = e.getElementsByTagName(item.getTitleEle()).item(0);
					if (n != null)
					{
						title = n.getTextContent().trim();
					}
					
					n = e.getElementsByTagName(item.getDescEle()).item(0);
					if (n != null)
					{
						desc = n.getTextContent().trim();
					}
					
					n = e.getElementsByTagName(item.getImgUrlEle()).item(0);
					if (n != null)
					{
						imgUrl = n.getTextContent().trim();
					}
					
					
					String icon = item.getIconToUse();
					
					// The MapAdvisory constructor takes latitude, longitude, description, icon,
					// title and image URL, in that order.
					maList.add(new MapAdvisory(lat, lng, desc, icon, title, imgUrl));
				}
				
			
				return maList;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		else if (params[0].toString().equalsIgnoreCase("getAdImg"))
		{
			// params[1] is the image URL, and the optional params[2] is "0" or "1" for cacheMe.
			// The job returns the Bitmap, or null when loading or decoding fails.
			Bitmap b = null;
			
			try
			{
				if (Globals.bitmapCache == null)
				{
					Globals.bitmapCache = new ConcurrentHashMap<String,Bitmap>();
				}
				
				// 0 skips the cache lookup, 1 stores the loaded image
				int cacheMe = 1;
				
				if (params.length >= 3)
				{
					cacheMe = Integer.valueOf(params[2].toString());
				}
				
				Globals.logIt("LOAD IMAGE DB1", "URL: " + params[1].toString());
				
				// URLs containing that gateway's name are kept in
				// INRIX_MOBILE_SPEED_LAYER_DEBUG_URL for diagnostics.
				if (params[1].toString().indexOf("inrix") > -1)
				{
					Globals.INRIX_MOBILE_SPEED_LAYER_DEBUG_URL = params[1].toString();
				}
								
				if (Globals.bitmapCache.get(params[1]) == null || cacheMe == 0)
				{
					Globals.logIt("CACHE BITMAP", "MISS OR FORCED: " + String.valueOf(cacheMe) + " SO LOAD " + params[1].toString());
					
					b = loadBitmap(params[1].toString());
					
					if (params[1] != null) {
						// A null bitmap is never cached, so a failed load is retried on the next
						// request for that URL.
						if (b != null)
						{
							if (cacheMe == 1) {
								Globals.logIt("CACHE IMAGE", "URL: " + params[1].toString());
								Globals.bitmapCache.put(params[1].toString(), b);
							}
						}
					}
				}
				else
				{
					Globals.logIt("CACHE BITMAP", "HIT");
					b = Globals.bitmapCache.get(params[1]);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				b = null;
			}
			
			return b;	
		}
		else if (params[0].toString().equalsIgnoreCase("getMapAdvisories"))
		{
			// Requests the advisories around the last fix within INT_MILE_RANGE. Exceptions while
			// filling the request are swallowed, so it may go out with only some fields.
			Hashtable<String, String> ht = new Hashtable<String, String>();
			
			try
			{
				ht.put("ConnectionID",Globals.CONNECTION_ID);  
			}
			catch (Exception e)
			{
				try {
					ht.put("ConnectionID",""); 
				} catch (Exception e2) {
				}
			}
			try
			{
				ht.put("Latitude",Globals.LAST_LAT.toString());
				ht.put("Longitude",Globals.LAST_LNG.toString());
				ht.put("states",Globals.STATE_PREF);
				ht.put("AdvisoryTypes",Globals.ADV_TYPES_PREF);
				
				ht.put("Accuracy",String.valueOf(Globals.LAST_ACCURACY));
				ht.put("range",String.valueOf(Globals.INT_MILE_RANGE));
				
				Globals.logIt("SENDIG FOR MAP", Globals.LAST_LAT.toString() + ", " + Globals.LAST_LNG.toString() + " " + Globals.INT_MILE_RANGE);
			}
			catch (Exception e)
			{
	
			}
								
			response = SOAPFcts.sendSOAPRequest(Globals.soapGetGetMapAdvFunction, ht, SoapEnvelope.VER11, true);
			
			String strResult = "";
			String[] siArrLoad = null;
			
			 if (response instanceof SoapObject)
			{
				 SoapObject so = (SoapObject)response;
				     
				 strResult = so.getProperty(0).toString();
				 
				 if (strResult.indexOf("ErrorMessage=") > -1) {
				   	 publishProgress("-1", "An error occurred: " + KSoapParser.pullTagFromSoapEnv(strResult, "ErrorMessage"));
					 return null;
			     } else {
			    	 siArrLoad = strResult.split("row\\=anyType\\{");
			    	 
			    	 siArr = new ArrayList<MapAdvisory>();
			    	 
			    	 ArrayList<String> checkLocs = new ArrayList<String>();
			    	 
			    	 for (int t = 0; t < siArrLoad.length; t++)
						{
			    		 	MapAdvisory tryIt = new MapAdvisory();
							
							try {
								KSoapParser.parseClass(siArrLoad[t], tryIt);
							} catch (IllegalAccessException e) {
								
								Globals.logIt("ERROR101", e.getMessage().toString());
							}
							
							// Rows need a description, latitude and longitude. Locations are
							// compared as the exact text "lat,lng", so "40.0,-75.0" and "40,-75"
							// count as different places.
							if (tryIt.getDesc() != null && tryIt.getLat() != null && tryIt.getLng() != null)
							{	
								// shift advisories sharing a location so they don't overlap
								while (checkLocs.contains(tryIt.getLat() + "," + tryIt.getLng()))
								{
									// Each clash moves the marker 0.01 east until it is free. For
									// example, a third advisory at "40.0,-75.0" first hits
									// "-74.99", which the second one already took, and ends near
									// -74.98.
									tryIt.setLng(Double.valueOf(Double.parseDouble(tryIt.getLng()) + .01).toString());
								}
								
								siArr.add(tryIt);
								
								checkLocs.add(tryIt.getLat() + "," + tryIt.getLng());
							}						
						}
			    	 return siArr;
			     }
			 }
			 else
			 {
				 return null;
			 }
		}
		
		// Reached only when no job name matched, returning the initial value 1.
		return response;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the prefix test. The added
	 * separator stops a sibling such as "/data/sounds2/x" from passing as inside "/data/sounds". A
	 * null dir is treated as the current working directory.
	 */
	private static boolean isWithinDir(File dir, File file) throws IOException
	{
		String base = (dir == null ? new File("") : dir).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Opens an HTTP connection, decodes the body with BitmapFactory and returns the bitmap. It
	 * returns null when the connection or stream fails, or when the data cannot be decoded. The
	 * stream is closed and the connection disconnected in every case.
	 */
	public Bitmap loadBitmap(String url)
	{
	    Bitmap bitmap = null;
	    InputStream in = null;
	    HttpURLConnection connection = null;
	    try {
	    	URL imgUrl = new URL(url);
	        connection = (HttpURLConnection) imgUrl.openConnection();
	        
	        connection.setDoInput(true);
	        connection.setRequestProperty("Referer", "http://images.example");
	        connection.connect();
	        in = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(in);
	        
	    } catch (Exception e) {
 			Log.e("IMG LOAD ERROR", "Could not load Bitmap from: " + url);
	        e.printStackTrace();
	    } finally {
	        try { if (in != null) in.close(); } catch (IOException e) {}
	        if (connection != null) connection.disconnect();
	    }
	    return bitmap;
	}
	
	/**
	 * Receives ("-1", message) from the error branches and ("0", title, text) from
	 * getPlayFileName; it only passes them to the superclass.
	 */
	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
	
	
	/**
	 * Runs on the UI thread with the object doInBackground returned. progressDialog was created in
	 * onPreExecute, so it is non-null here.
	 */
	protected void onPostExecute(Object response) {
		
        super.onPostExecute(response);
        
		if (progressDialog.isShowing())
		{
		}
    }

}
