/*
 * Runs as a bound Android service that follows the device's location and plays audio advisories
 * chosen by a remote service. It talks to UI clients only through Messenger messages. A location
 * fix goes to newLocationAvailable, which can start continuePlaylist. That method either plays a
 * pending local sound or calls getConnectionID, then getNextPlayInfo, then checkNPIValidity, then
 * playMedia. From there MediaPlayer calls onPrepared, which calls playFile, and the completion
 * listener loops back to continuePlaylist. A repeating alarm checks how long it has been since the
 * last report and either resubscribes to location or reloads everything. Nearly all state is kept
 * in static Globals fields, and onStartCommand must run first because it creates the audio,
 * telephony and monitor objects the rest relies on.
 */
package com.mirotia.GeoTalkCommon;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Helpers.GLogItem;
import com.mirotia.Helpers.LocalSound;
import com.mirotia.Helpers.NotificationHandler;
import com.mirotia.Helpers.PlayFileInfo;

import java.io.File;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Seconds;

/**
 * The service registers itself as the MediaPlayer prepared listener and as the GoogleApiClient
 * connection callback, so onPrepared, onConnected, onConnectionSuspended and onConnectionFailed
 * are invoked by those libraries rather than by this class.
 */
public class GeoTalkService extends Service implements MediaPlayer.OnPreparedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The Handler is created without a Looper, so it uses the looper of the thread that constructs
     * the service. Every client command therefore runs on that thread, one at a time, in
     * IncomingHandler.handleMessage.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Assigned only in initLocation, so it stays null until a client sends SVC_CMD_RESET_LOC_SUB.
     * Until then, resetLocationSubscription and masterSwitchOff skip their location work.
     */
    LocationManager locationManager = null;
    AudioManager am = null;
    CountDownTimer countDownTimer = null;
    TelephonyManager mgr = null;
    PhoneStateListener psListener = null;

    /**
     * A flag indicating in what mode the request code should operate,
     * i.e: to connect GAC and start or stop updates.
     */
    public enum REQUEST_TYPE {START, STOP}

    /**
     * Set just before a connect by connectForActivityUpdates or stopUpdates, and read in
     * onConnected to decide whether activity updates are requested or removed.
     */
    private REQUEST_TYPE mRequestType;
    private GoogleApiClient mActivityRecognitionClient;
    private PendingIntent mActivityRecognitionPendingIntent;
    /**
     * These three fields make up the monitor. A non-null alarmmgr means the repeating alarm is
     * armed, and startMonitor refuses to create a second one while it is set.
     */
    BroadcastReceiver br = null;
    AlarmManager alarmmgr = null;
    PendingIntent pi = null;
    /**
     * True while a GoogleApiClient connect is pending. onConnected, onConnectionSuspended and
     * onConnectionFailed clear it, and a second request that arrives while it is set disconnects
     * and starts over.
     */
    boolean checkingActivityState = false;

    /**
     * Cancels the alarm and unregisters the receiver, then nulls alarmmgr so that a later
     * startMonitor builds a new one. All exceptions are swallowed, for example the
     * IllegalArgumentException thrown when unregistering a receiver that is not registered. br
     * itself is left set.
     */
    private void stopMonitor() {
        try {
            if (alarmmgr != null) {
                alarmmgr.cancel(pi);
                if (br != null)
                    unregisterReceiver(br);
                alarmmgr = null;
            }
        } catch (IllegalArgumentException ex) {
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing while a monitor already exists or while the main switch is off, so calling it
     * again from masterSwitchOn or onStartCommand never stacks alarms.
     */
    private void startMonitor() {
        Globals.logIt("MONITOR", "BEGINN");
        if (alarmmgr == null && Globals.MASTER_SWITCH == 1) {
            Globals.logIt("MONITOR", "MAKE NEW");
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    Globals.logIt("AM-test 1", "Timer tick1");
                    Minutes m;
                    // Counts whole minutes since the last report. For example, a GPS_LAST_REPORTED
                    // of 12 minutes 50 seconds ago gives 12.
                    m = Minutes.minutesBetween(new DateTime(Globals.GPS_LAST_REPORTED), new DateTime(new Date()));

                    boolean isPlaying = false;

                    // The player may be null or released; any exception leaves isPlaying false, so
                    // the tick treats playback as idle.
                    try {
                        isPlaying = Globals.getMediaPlayer().isPlaying();
                    } catch (Exception ex) {
                    }

                    // The reset threshold is tested first, so once both thresholds are reached
                    // only the full reload runs. Both escalations are held back while playback is
                    // suspended or playing, and during a ringing or active call unless call
                    // breakthrough is allowed.
                    if (m.getMinutes() >= Globals.GPS_MONITOR_RESET && !Globals.STS_SUSPENDED && !isPlaying && (!Globals.PHONE_RINGING || Globals.ALLOW_CALL_BREAKTHROUGH) && (!Globals.PHONE_OFF_HOOK || Globals.ALLOW_CALL_BREAKTHROUGH)) {
                        Globals.logIt("MONITOR TICK KICK", "RELOAD ENTIRETY");
                        reload();
                    } else if (m.getMinutes() >= Globals.GPS_MONITOR_MAX_MIN && !Globals.STS_SUSPENDED && !isPlaying && (!Globals.PHONE_RINGING || Globals.ALLOW_CALL_BREAKTHROUGH) && (!Globals.PHONE_OFF_HOOK || Globals.ALLOW_CALL_BREAKTHROUGH)) {
                        Globals.logIt("MONITOR TICK KICK", "RESETLOCSUBSCRIPTION");
                        resetLocationSubscription();
                    } else {
                        Globals.logIt("MONITOR TICK KICK", "NORMAL TICK");
                        Globals.logIt("SVC", "EVERYTHING LOOKS OK FROM MONITOR");
                        Globals.logIt("SVC", "CHECK FOR TIME TO DOWNLOAD A FILE");
                        // On a tick with nothing stale, at most one pending local sound is handed
                        // to a background InitGT task for download. This happens only when no play
                        // request is in flight and the main switch is on.
                        if ((!Globals.STS_PROCESSING) && Globals.MASTER_SWITCH == 1) {
                            LocalSound toGet = Globals.getLocalSoundFileToDownload(context);
                            if (toGet != null) {
                                // The anonymous subclass only logs the outcome; the download work
                                // itself is done by InitGT with the "fileDownload" command.
                                InitGT sc = new InitGT(GeoTalkService.this) {
                                    protected void onPostExecute(Object res) {
                                        super.onPostExecute(res);
                                        if (res != null) {
                                            Globals.logIt("INITGT", "CALL DONE FOR FILE DOWNLOAD AND NOT NULL");
                                        } else {
                                            Globals.logIt("INITGT", "CALL DONE FOR FILE DOWNLOAD AND NULL");
                                        }
                                    }
                                };
                                sc.execute("fileDownload", toGet);
                            }
                        } else {
                            Globals.logIt("SVC", "DONT CHECK BECAUSE PROC OR MAIN SWITCH NOT ON");
                        }
                    }
                }
            };
            // The receiver listens for the same custom action that the PendingIntent below
            // broadcasts, which is how each alarm reaches br.
            registerReceiver(br, new IntentFilter("com.mirotia.GeotalkerLibraryAlarm"));
            alarmmgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            pi = PendingIntent.getBroadcast(this, 0, new Intent("com.mirotia.GeotalkerLibraryAlarm"), 0);

            Globals.logIt("MONITOR INTERVAL", "IS " + String.valueOf(Globals.GPS_MONITOR_INTERVAL));
            // ELAPSED_REALTIME_WAKEUP wakes the device for each tick. The first trigger time is
            // now, so a tick fires right away and then repeats every GPS_MONITOR_INTERVAL
            // milliseconds.
            alarmmgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                    Globals.GPS_MONITOR_INTERVAL,
                    pi);
        }
    }

    /**
     * Picks a status message for the UI and subscribes to location only when a usable provider
     * exists. Fine accuracy is requested, and only enabled providers are considered by
     * getBestProvider.
     */
    public void resetLocationSubscription() {
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_FINE);

        // This branch needs both a location manager and a granted fine-location permission.
        // Without permission, the next branch reports the denial; otherwise the last branch
        // reports a missing manager.
        if (locationManager != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Globals.logIt("SVC", "EXISTS AND GRANTED");
            // Treated as "no provider" when no enabled provider matches, or when both GPS and
            // network are off and GPS is not required. For example, GPS off, network off and
            // REQUIRES_GPS false leads here, and no subscription is made.
            if (locationManager.getBestProvider(crit, true) == null || (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) && !(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) && !Globals.REQUIRES_GPS)) {
                Globals.logIt("SVC", "There was no provider");
                // These three checks only log which condition caused the "no provider" case.
                if (locationManager.getBestProvider(crit, true) == null) {
                    Globals.logIt("SVC", "There was no provider11");
                }
                if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                    Globals.logIt("SVC", "There was no provider22");
                }
                if (!(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                    Globals.logIt("SVC", "There was no provider33");
                }

                sendMessageToUI(Globals.UI_SET_STATUS, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
                sendMessageToUI(Globals.UI_SHOW_LOC_UNAVAIL, "");
            } else {
                // When GPS is required but off, the service waits and does not subscribe, even if
                // the network provider is on.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && Globals.REQUIRES_GPS) {
                    Globals.logIt("SVC", "GPS is required and not enabled");
                    sendMessageToUI(Globals.UI_SET_STATUS, "Waiting for location services... if this message persists, try moving to a location with a clear view of the sky (for GPS).");
                    sendMessageToUI(Globals.UI_SHOW_LOC_UNAVAIL, "");
                } else {
                    // GPS on with network off still subscribes; it only adds the wireless-networks
                    // hint to the status.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Globals.logIt("SVC", "GPSNONET");
                        sendMessageToUI(Globals.UI_SET_STATUS, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
                    } else {
                        Globals.logIt("SVC", "ALLUP");
                        sendMessageToUI(Globals.UI_SET_STATUS, "Waiting for location services to start and initial information...");
                    }

                    Globals.logIt("SVC", "GOOD RESET");
                    goodResetLocation(crit);
                }
            }
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sendMessageToUI(Globals.UI_SET_STATUS, "You have disallowed this application from accessing your location - please allow access before utilizing this function of the app.");
            sendMessageToUI(Globals.UI_SHOW_LOC_UNAVAIL, "");
        } else {
            Globals.logIt("SVC", "There was no locationmanager object");
            sendMessageToUI(Globals.UI_SET_STATUS, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
            sendMessageToUI(Globals.UI_SHOW_LOC_UNAVAIL, "");
        }
    }

    /**
     * Replaces any current subscription. The listener is removed first, so switching between GPS
     * and another provider leaves only the new request active.
     */
    public void goodResetLocation(Criteria crit) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Globals.logIt("SVC", "GOOD PERM CHECK");
            locationManager.removeUpdates(locationListener);

            Globals.logIt("CRITERIA FIND", locationManager.getBestProvider(crit, true));
            Globals.logIt("CRITERIA FIND", String.valueOf(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)));
            Globals.logIt("CRITERIA FIND", String.valueOf(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
            Globals.logIt("LOC MONITOR MANAGER ", "TIME IS " + String.valueOf(Globals.GPS_REPORT_MIN_TIME) + " AND DIST IS " + String.valueOf(Globals.GPS_REPORT_MIN_DIST));

            // IF IT ACTUALLY HAS GPS, THEN USE IT REGARDLESS IF THERE IS NETWORK AS WELL
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Globals.GPS_REPORT_MIN_TIME, Globals.GPS_REPORT_MIN_DIST, locationListener);
                // Pushes the last known GPS fix through the listener at once. That fix may be
                // null, and newLocationAvailable ignores null.
                locationListener.onLocationChanged(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));

                // ALSO REPORT THE LAST NETWORK LOCATION IF THERE IS ONE
                if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    // Runs after the GPS fix, so a stored network fix, when present, becomes the
                    // final AD_LOCATION and is reported a second time.
                    Globals.AD_LOCATION = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    newLocationAvailable(Globals.AD_LOCATION);
                }
            } else {
                // NO GPS, USE THE BEST ENABLED PROVIDER
                locationManager.requestLocationUpdates(locationManager.getBestProvider(crit, true), Globals.GPS_REPORT_MIN_TIME, Globals.GPS_REPORT_MIN_DIST, locationListener);
                locationListener.onLocationChanged(locationManager.getLastKnownLocation(locationManager.getBestProvider(crit, true)));
            }
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            sendMessageToUI(Globals.UI_SET_STATUS, "You have disallowed this application from accessing your location - please allow access before utilizing this function of the app.");
        } else {
            Globals.logIt("SVC", "FAILED PERM CHECK");
            sendMessageToUI(Globals.UI_SET_STATUS, "Waiting for location services... if this message persists, try turning on \"Wireless Networks\" in location settings, or move to a location with a clear view of the sky (for GPS).");
            sendMessageToUI(Globals.UI_SHOW_LOC_UNAVAIL, "");
        }
    }

    /**
     * This is the only place locationManager is assigned, and it must happen before
     * resetLocationSubscription can subscribe.
     */
    public void initLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        resetLocationSubscription();
    }

    /**
     * Clients receive the Messenger's binder, not LocalBinder, so every interaction goes through
     * IncomingHandler messages.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /**
     * Gives direct access to the service instance, but onBind does not return it.
     */
    public class LocalBinder extends Binder {
        GeoTalkService getService() {
            return GeoTalkService.this;
        }
    }

    /**
     * Sets up activity recognition, audio focus, call monitoring, the alarm monitor and the
     * notification, then resets playback state and loads the saved logs. START_NOT_STICKY means
     * the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Globals.logIt("GTALKSVC", "SVC STARTED");
        // Cleared first so that connectForActivityUpdates starts a fresh connect rather than
        // taking its disconnect-and-retry path.
        checkingActivityState = false;

        // A new client is built on every start, replacing any earlier one, including one nulled by
        // onConnectionSuspended.
        buildGoogleApiClient();

        Intent actIntent = new Intent(this, ActivityRecognitionIntentService.class);
        // FLAG_UPDATE_CURRENT reuses one PendingIntent to ActivityRecognitionIntentService across
        // starts, updating its extras instead of creating a second intent.
        mActivityRecognitionPendingIntent = PendingIntent.getService(this, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        connectForActivityUpdates();

        try {
            Log.d("CUSTOM INIT", "BEGIN FROM SVC");
            // Looks up com.generic.CustomInit by name and invokes its static initGlobals with no
            // instance. A missing class or method only logs a failure, and startup continues.
            Class.forName("com.generic.CustomInit").getDeclaredMethod("initGlobals").invoke(null);
        } catch (Exception ex) {
            Log.d("INIT", "FAILURE" + ex.getMessage());
        }

        // The focus listener is recreated on each start and routes every focus change to
        // controlAudio. The same object must be passed when abandoning focus for the abandon to
        // match.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                controlAudio(focusChange);
            }
        };
        am = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Clears the in-flight flag so that the first continuePlaylist after a start is not
        // blocked by a request left over from before.
        Globals.STS_PROCESSING = false;
        Globals.LOC_PERM_TRIES = 0;

        mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // PAUSE ON RINGING / OFF HOOK, RESUME WHEN THE CALL IS OVER
        // A listener from an earlier start is unregistered first, so only one acts on calls.
        if (psListener != null) {
            mgr.listen(psListener, PhoneStateListener.LISTEN_NONE);
        }
        psListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Both call flags are cleared on every state change, so the idle state always
                // leaves both false and only the current state sets one.
                Globals.PHONE_OFF_HOOK = false;
                Globals.PHONE_RINGING = false;

                Globals.logIt("PHONE EVENT", state + "---1---2");
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) { // RINGING OR OFF HOOK
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        Globals.PHONE_RINGING = true;
                    } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        Globals.PHONE_OFF_HOOK = true;
                    }
                    try {
                        Globals.logIt("RINGING", "PAUSING?" + String.valueOf(Globals.ALLOW_CALL_BREAKTHROUGH));
                        // A call pauses playback only when call breakthrough is off and something
                        // is actually playing. STS_SYSTEM_SUSPENDED records that the pause came
                        // from a call.
                        if (!Globals.ALLOW_CALL_BREAKTHROUGH && Globals.mMediaPlayer.isPlaying()) {
                            Globals.STS_SYSTEM_SUSPENDED = true;
                            pauseFile();
                        }
                    } catch (Exception ex) {
                        Globals.logIt("PHONE RING ERROR", ex.getMessage());
                    }
                } else {
                    // When the call ends, playback resumes only if a call caused the pause and the
                    // user did not also suspend it. The system flag is then cleared either way.
                    if (!Globals.STS_USER_SUSPENDED && !Globals.ALLOW_CALL_BREAKTHROUGH && Globals.STS_SYSTEM_SUSPENDED) {
                        playFile();
                    }
                    Globals.STS_SYSTEM_SUSPENDED = false;
                }
            }
        };
        mgr.listen(psListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Arms the repeating monitor; it does nothing if one is already running or the main switch
        // is off.
        startMonitor();

        NotificationHandler nh = new NotificationHandler(getApplicationContext(), Globals.launchClass);
        // The user's notification setting decides whether the ongoing notification is shown or
        // removed. A failure to remove it is ignored.
        if (Globals.getNotificationSetting(getApplicationContext()) == true) {
            nh.createOngoingNotification();
        } else {
            try {
                nh.killOngoingNotification();
            } catch (Exception ex) {
            }
        }

        // With LAST_FILE_PLAYED empty, the first location fix after a start meets the trigger in
        // newLocationAvailable without waiting GPS_RPT_FREQ seconds.
        Globals.LAST_FILE_PLAYED = "";
        Globals.LAST_FILE_PLAYED_LIST="";
        Globals.STS_SUSPENDED = false;
        Globals.STS_USER_SUSPENDED = false;
        Globals.CURRENT_RESP = null;
        Globals.bitmapCache = new ConcurrentHashMap<>();

        // LOAD ALL LOC LOG OBJS
        Globals.loadGPSLogsFromLocal(this);
        // LOAD ALL LOCAL SOUND OBJS
        Globals.loadLocalSoundsFromLocal(this);

        // The saved GPS logs and local sounds are loaded only after the state above is reset, so
        // later fixes append to the loaded list.
        return START_NOT_STICKY;
    }

    // called when the service is no longer used and is being destroyed
    @Override
    public void onDestroy() {
        Globals.logIt("GTALKSVC", "SERVICE WAS DESTROYED");
        // Clients are told the service is dying before anything is torn down, while mClients still
        // holds them.
        sendMessageToUI(Globals.UI_SERVICE_DYING, "");

        // The alarm is stopped first so that no tick can call reload while the player and location
        // objects are being released.
        stopMonitor();
        stopUpdates();
        // stop and release are wrapped separately, so a player in a state where stop throws is
        // still released and the shared reference cleared.
        if (Globals.getMediaPlayer() != null) {
            try {
                Globals.getMediaPlayer().stop();
            } // STOP IT JIC
            catch (Exception ex) {
            }
            try {
                Globals.getMediaPlayer().release();
                Globals.setMediaPlayerNull();
            } // STOP IT JIC
            catch (Exception ex) {
            }
        }

        // Unregistering the call listener stops it from pausing or resuming a player that no
        // longer exists.
        if (mgr != null && psListener != null) {
            try {
                mgr.listen(psListener, android.telephony.PhoneStateListener.LISTEN_NONE);
            } catch (Exception ex) {
                if (ex != null) {
                    Log.e("PSL ERROR", "Err:" + ex.getMessage());
                }
            }
        }
        mgr = null;

        try {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationManager = null;
        } catch (Exception ex) {
        }

        // Removes the ongoing notification through a handler built with InitLogin; any failure is
        // ignored.
        NotificationHandler nh = null;
        try {
            if (this.getApplicationContext() != null) {
                nh = new NotificationHandler(this.getApplicationContext(), InitLogin.class);
            }
            if (nh != null) {
                nh.killOngoingNotification();
            }
        } catch (Exception ex1) {
        }

        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception cancelE) {
                Log.e("timer cancel exc", cancelE.getMessage());
            }
        }

        // Puts the shared Globals back to start-up values so a later service start begins fresh.
        // This includes turning the main switch back on and restoring the default server URL list.
        Globals.CONNECTION_ID = "";
        Globals.CURRENT_CONN_INFO = null;
        Globals.LAST_FILE_PLAYED = "";
        Globals.STS_SUSPENDED = false;
        Globals.STS_USER_SUSPENDED = false;
        Globals.STS_SYSTEM_SUSPENDED = false;
        Globals.HAS_LOADED_STATES = false;
        Globals.IS_LOADING_STATES = false;
        Globals.IS_LOADING_CONN_ID = false;
        Globals.SVC_LAST_GOOD_SERVER = -1;
        Globals.SVC_URL_FAILURES = 0;
        Globals.SVC_URL_ARRAY = Globals.SVC_URL_ARRAY_DEFAULT;
        Globals.MASTER_SWITCH = 1;
        Globals.STS_PREPPING_AUDIO = false;
        Globals.CURRENT_RESP = null;
        Globals.LAST_FILE_PLAYED = "";
        Globals.LAST_FILE_PLAYED_LIST="";
        Globals.LAST_HEARD_ADVS = new PlayFileInfo[0];
        Globals.PLAYING_HISTORICAL = false;
        Globals.PHONE_OFF_HOOK = false;
        Globals.PHONE_RINGING = false;

        Globals.logIt("LIFE CYCLE", "SHUTDOWN MODE OFF");

        // Each cached bitmap is recycled before the cache is cleared and set to null;
        // onStartCommand creates a new map.
        if (Globals.bitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : Globals.bitmapCache.entrySet()) {
                Bitmap val = entry.getValue();
                val.recycle();
            }
            Globals.bitmapCache.clear();
        }

        Globals.bitmapCache = null;

        if (Globals.gpsRecordObjs != null) {
            Globals.gpsRecordObjs.clear();
            Globals.gpsRecordObjs = null;
        }

        super.onDestroy();
    }

    /**
     * Maps each command code from a client to one service method. Unknown codes go to the base
     * Handler, and a null message is ignored.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                Globals.logIt("GTALKSVC", "GOT A MSG: " + String.valueOf(msg.what));
                switch (msg.what) {
                    case Globals.MEDIA_PLAY:
                        playFile();
                        break;
                    case Globals.MEDIA_STOP:
                        stopFile();
                        break;
                    case Globals.MEDIA_PAUSE:
                        pauseFile();
                        break;
                    case Globals.MEDIA_SKIP:
                        skipFile();
                        break;
                    case Globals.MEDIA_RELOAD:
                        reload();
                        break;
                    case Globals.MEDIA_REQ_BTN_STATUS:
                        Globals.logIt("INCOMING REQ BTN STATUS", "0");
                        // Passing null makes setMediaCtrlBoolArray resend the stored control
                        // states instead of setting new ones.
                        setMediaCtrlBoolArray(null);
                        break;
                    case Globals.MEDIA_REQ_TXT_STATUS:
                        Globals.logIt("INCOMING REQ TXT", "1");
                        sendMessageToUI(Globals.UI_SET_STATUS, Globals.LAST_UI_STATUS);
                        break;
                    case Globals.MEDIA_REQ_LAST_AD:
                        Globals.logIt("INCOMING REQ AD", "2");
                        sendMessageToUI(Globals.UI_SET_AD_IMG, Globals.LAST_AD_URL);
                        break;
                    case Globals.SVC_CMD_STOP_SELF:
                        Globals.logIt("INCOMING REQ AD", "I WAS TOLD TO STOP MYSELF");
                        stopSelf();
                        break;
                    case Globals.SVC_CMD_GET_CONN_ID:
                        // Both commands force a new connection ID. The HALT form passes
                        // autoContinue false, which sends the FORCE request and does not go on to
                        // fetch the next file.
                        getConnectionID(true);
                        break;
                    case Globals.SVC_CMD_GET_CONN_ID_HALT:
                        getConnectionID(true, false);
                        break;
                    case Globals.SVC_CMD_CONTINUE_PLAYLIST:
                        Globals.logIt("GTALKSVC", "CONTINUING PLAYLIST");
                        continuePlaylist();
                        break;
                    // The client's replyTo Messenger is added as given; every later
                    // sendMessageToUI reaches each entry in mClients.
                    case Globals.SVC_REGISTER_CLIENT:
                        if (msg != null) {
                            if (mClients != null) {
                                try {
                                    mClients.add(msg.replyTo);
                                    for (int g = 0; g < mClients.size(); g++) {
                                        Globals.logIt("CLIENT " + String.valueOf(g), msg.replyTo.toString());
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    case Globals.SVC_DEREGISTER_CLIENT:
                        Globals.logIt("LIFE GTALKSVC", "REMOVE RECEIVED");
                        if (msg != null) {
                            if (mClients != null) {
                                try {
                                    // Removes the first entry equal to replyTo, so a client that
                                    // stops receiving is also removed by sendClientMsg when a send
                                    // fails.
                                    mClients.remove(msg.replyTo);
                                    Globals.logIt("GTALKSVC", "REMOVE RECEIVED");
                                    for (int g = 0; g < mClients.size(); g++) {
                                        Globals.logIt("CLIENT " + String.valueOf(g), msg.replyTo.toString());
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                        break;
                    case Globals.SVC_CMD_GET_MAP_ADV:
                        getMapAdvisories();
                        break;
                    case Globals.SVC_CMD_RESET_LOC_SUB:
                        initLocation();
                        break;
                    case Globals.SVC_MASTER_SWITCH_ON:
                        masterSwitchOn();
                        break;
                    case Globals.SVC_MASTER_SWITCH_OFF:
                        masterSwitchOff();
                        break;
                    case Globals.SVC_REQ_MASTER_STATUS:
                        sendMessageToUI(Globals.UI_MASTER_STATUS, String.valueOf(Globals.MASTER_SWITCH));
                        break;
                    case Globals.SVC_CMD_RELOAD_MAP_ADV:
                        reloadMapAdvisories();
                        break;
                    case Globals.SVC_CMD_PLAY_NOW:
                        // Replays the current response from the start; see playHistoricalFile.
                        playHistoricalFile();
                        break;
                    case Globals.SVC_CMD_BEGIN_SHUTDOWN:
                        Globals.logIt("LIFE CYCLE SVC", "GOT SHUTDOWN MSG");
                        // Only tells the clients that the service is dying; the service keeps
                        // running until stopSelf or unbinding ends it.
                        sendMessageToUI(Globals.UI_SERVICE_DYING, "");
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }

    }

    /**
     * Every fix, including the immediate ones fed by goodResetLocation, is stored in AD_LOCATION
     * and passed on. Provider status callbacks are ignored.
     */
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Globals.AD_LOCATION = location;
            newLocationAvailable(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Copies a fix into the shared LAST_* fields, logs it, and may start the playlist. A null
     * location does nothing.
     */
    private void newLocationAvailable(Location loc) {
        if (loc != null) {
            Globals.logIt("NEW LOC REPORTED GTALKSVC", "NEW LOCATION INC:" + String.valueOf(loc.getLatitude()) + " : " + String.valueOf(loc.getLongitude()));

            if (isParsableToDouble(loc.getLatitude())) {
                Globals.LAST_LAT = loc.getLatitude();
            }
            if (isParsableToDouble(loc.getLongitude())) {
                Globals.LAST_LNG = loc.getLongitude();
            }

            if (isParsableToDouble(loc.getAccuracy())) {
                Globals.LAST_ACCURACY = loc.getAccuracy();
            }
            if (isParsableToDouble(loc.getAltitude())) {
                Globals.LAST_ALTITUDE = loc.getAltitude();
            }
            if (isParsableToDouble(loc.getBearing())) {
                Globals.LAST_HEADING = loc.getBearing();
            }

            // HAS_SPEED mirrors hasSpeed, and LAST_SPEED gets -2 when the fix carries no speed.
            if (isParsableToDouble(loc.getSpeed())) {
                Globals.HAS_SPEED = loc.hasSpeed();
                if (!loc.hasSpeed()) {
                    Globals.LAST_SPEED = (float) -2.00; // IF THERE WAS NO SPEED OBJECT
                } else {
                    Globals.LAST_SPEED = loc.getSpeed();
                }
            }

            if (isParsableToDouble(loc.getTime())) {
                Globals.LAST_GPS_DATE = new Date(loc.getTime());
            }
            // The wall-clock time of receipt, not the fix time, is what checkNPIValidity later
            // puts into the where-am-I sentence.
            Globals.LAST_GPS_REALTIME_DATE = new DateTime().toString("MM/dd/yyyy HH:mm:ss");

            if (Globals.WHERE_AM_I_ENABLED) {
                Globals.logIt("WHEREAMI", "SEND NEW COORDS NOTIF");
                sendMessageToUI(Globals.UI_SET_WHERE_AM_I, "");
            }

            if (isParsableToDouble(loc.getLatitude()) && isParsableToDouble(loc.getLongitude())) {
                DateFormat.getDateInstance();
                sendMessageToUI(Globals.UI_SET_STATUS, "GPS Coordinates Updated (" + new DateTime().toString("MM/dd/yyyy hh:mm:ss") + ") ...");
            }

            try {
                // Appends a log entry with -1 in the sixth field, and -999 for speed when the
                // speed-report preference is off. Any exception, for example while gpsRecordObjs
                // is null after onDestroy or while saving, is swallowed so the trigger check below
                // still runs.
                Globals.gpsRecordObjs.add(new GLogItem(DateTime.now(DateTimeZone.UTC), String.valueOf(Globals.LAST_LAT), String.valueOf(Globals.LAST_LNG), String.valueOf(Globals.LAST_ACCURACY), String.valueOf(Globals.LAST_ALTITUDE), String.valueOf(-1), String.valueOf(Globals.LAST_HEADING), String.valueOf(getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE).getBoolean(Globals.PREF_LBL_SPEED_RPT, true) ? Globals.LAST_SPEED : -999.0F), DateTime.now(DateTimeZone.UTC)));
                Globals.saveGPSLogsToLocal(this);
            } catch (Exception ex) {

            }

            // For example, a GPS_LAST_REPORTED of 75 seconds ago gives 75, which meets a
            // GPS_RPT_FREQ of 60.
            int secondsElapsed = Seconds.secondsBetween(new DateTime(Globals.GPS_LAST_REPORTED),
                    new DateTime(new Date())).getSeconds();

            boolean isPlaying = false;
            if (Globals.getMediaPlayer() == null) {
                isPlaying = false;
            } else {
                try {
                    if (Globals.getMediaPlayer().isPlaying()) {
                        isPlaying = true;
                    } else {
                        isPlaying = false;
                    }
                } catch (Exception ex) {
                    // ON FAILURE ASSUME IT IS NOT PLAYING
                    isPlaying = false;
                }
            }

            Globals.logIt("INITGT SECONDS IS:", String.valueOf(secondsElapsed));
            Globals.logIt("ISPLAYING:", String.valueOf(isPlaying));
            Globals.logIt("STS SUSPENDED:", String.valueOf(Globals.STS_SUSPENDED));

            // Guards the equalsIgnoreCase call in the trigger below against a null value.
            if (Globals.LAST_FILE_PLAYED == null) {
                Globals.LAST_FILE_PLAYED = "";
            }

            // A LOCAL SOUND WAITING TO PLAY ALSO ALLOWS THE PLAYLIST TO CONTINUE
            LocalSound ftc = null;
            ftc = Globals.checkLocalFiles(this);

            // Starts the playlist when enough time has passed, when nothing has played since
            // start, or when a local sound is due, and only when nothing is suspended, playing,
            // preparing or local-in-progress. A call also blocks it unless breakthrough is
            // allowed.
            if (
                    (
                            secondsElapsed >= Globals.GPS_RPT_FREQ
                                    ||
                                    Globals.LAST_FILE_PLAYED.equalsIgnoreCase("")
                                    ||
                                    (ftc != null)
                    )
                            &&
                            !Globals.STS_SUSPENDED
                            &&
                            !isPlaying
                            &&
                            !Globals.STS_PREPPING_AUDIO
                            &&
                            !Globals.STS_SYSTEM_SUSPENDED
                            &&
                            !Globals.LOCAL_INPROG
                            &&
                            (!Globals.PHONE_RINGING || Globals.ALLOW_CALL_BREAKTHROUGH)
                            &&
                            (!Globals.PHONE_OFF_HOOK || Globals.ALLOW_CALL_BREAKTHROUGH)
                    ) {
                // The report time is stamped before continuing, so later fixes inside GPS_RPT_FREQ
                // do not trigger again even if playback fails to start.
                Globals.GPS_LAST_REPORTED = new Date();

                Globals.logIt("LOCALSOUND", "ATTEMPTING PLAYLIST WITH " + (ftc == null ? "NULL" : "NOT NULL"));

                Globals.logIt("GTALKSVC", "it has been at least " + String.valueOf(Globals.GPS_RPT_FREQ) + " (actually been " + String.valueOf(secondsElapsed) + ") seconds since last report...");
                Globals.logIt("GTALKSVC", "AUTOPLAY IS " + String.valueOf(Globals.AUTOPLAY_LOCATION_AUDIO));

                // With autoplay off, the report time is still advanced but nothing plays.
                if (Globals.AUTOPLAY_LOCATION_AUDIO == 1) {
                    Globals.logIt("INITGT GTALKSVC", "PLAY AUDIO");
                    if (ftc != null) {
                        // LOCAL_INPROG blocks further triggers until playFile starts the sound or
                        // a failure in playMedia clears it.
                        Globals.LOCAL_INPROG = true;
                    }
                    continuePlaylist();
                }
            }
        }
    }

    /**
     * Converts the value to a string and tries to parse it; the result is false only when that
     * text is not a number.
     */
    public boolean isParsableToDouble(Object str) {
        try {
            Double.parseDouble(str.toString());
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Regaining focus resumes through playFile. Losing focus pauses, unless a call is in progress,
     * because the phone listener handles that case. A can-duck loss also pauses rather than
     * lowering volume.
     */
    private void controlAudio(int focusChange) {
        Globals.logIt("FOCUS CHANGE", String.valueOf(focusChange));
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
            try {
                Globals.logIt("FOCUS CHANGE", "PLAYING");
                playFile();
            } catch (Exception ex) {
                // Exceptions here are logged and ignored, so a focus callback that arrives after
                // teardown does nothing.
                Log.e("GTServicePlay", "Service is done but handler still in place, ignore it.");
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            try {
                Globals.logIt("FOCUS CHANGE", "PAUSING");
                // DURING A CALL THE PHONE STATE LISTENER HANDLES PAUSING
                if (!Globals.PHONE_RINGING && !Globals.PHONE_OFF_HOOK) {
                    pauseFile();
                }
            } catch (Exception ex) {
                Log.e("GTServicePause", "Service is done but handler still in place, ignore it.");
            }
        } else {
            Globals.logIt("FOCUS CHANGE", "SOMETHING ELSE");
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Globals.logIt("FOCUS CHANGE", "AF LOSS CAN DUCK");
                pauseFile();
            }
        }
    }

    /**
     * These overloads let callers choose the source: neither argument plays Globals.CURRENT_RESP,
     * a LocalSound plays that sound, and a raw id plays a bundled resource.
     */
    private void playMedia() {
        playMedia(null);
    }

    private void playMedia(LocalSound lsp) {
        playMedia(lsp, null);
    }

    /**
     * Sets the data source on the shared player, attaches the listeners and starts an asynchronous
     * prepare; playback itself begins in onPrepared. Globals.CURRENT_RESP must be set because its
     * file name is sent first. Any exception clears the preparing and local flags and is logged.
     */
    private void playMedia(LocalSound lsp, Integer rawId) {
        Globals.logIt("LOCALSOUND playMedia", "BEGIN");

        try {
            sendMessageToUI(Globals.UI_SET_PLAYING_FILE, Globals.CURRENT_RESP.getFileName());

            Globals.STS_SUSPENDED = false;
            Globals.STS_USER_SUSPENDED = false;
            Globals.getMediaPlayer().setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (rawId != null) {
                AssetFileDescriptor afd = getResources().openRawResourceFd(rawId);
                if (afd == null) {
                    continuePlaylist();
                }
                Globals.getMediaPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // A null BEGIN_DOWNLOAD_TIME tells onPrepared there was no network fetch to time,
                // so it records -1.
                Globals.BEGIN_DOWNLOAD_TIME = null;
            } else if (lsp != null) {
                // LOW ON SPACE AND NOT DOWNLOADED: STREAM IT
                if (Globals.LS_INSUFFICIENT_SPACE && !lsp.isDownloaded()) {
                    Globals.logIt("LOCALSOUND", "PLAY HTTP FOR LOCAL SINCE LOW SPACE " + lsp.getUrlPath());
                    Globals.getMediaPlayer().setDataSource(lsp.getUrlPath());
                    Globals.BEGIN_DOWNLOAD_TIME = DateTime.now(DateTimeZone.UTC);
                    // When offline, the source has been set but prepare is never called; the UI
                    // gets the inline network error and the local flag is cleared.
                    if (!Globals.isOnline(this)) {
                        sendMessageToUI(Globals.UI_SHOW_NETWORK_ERROR_INLINE, "");
                        Globals.LOCAL_INPROG = false;
                        return;
                    }
                } else {
                    Globals.logIt("LOCALSOUND", "PLAY SAVED FOR LOCAL " + lsp.getLocalFilePath());
                    Globals.getMediaPlayer().setDataSource(lsp.getLocalFilePath());
                    Globals.BEGIN_DOWNLOAD_TIME = null;
                }
            } else {
                Globals.logIt("CR", "CURR RESP TYPE IS " + Globals.CURRENT_RESP.getFileType() + " AND PREV WAS " + Globals.LAST_FILE_TYPE);
                // FILE TYPE 1 IS SKIPPED UNLESS THE PREVIOUS FILE WAS TYPE 4
                try {
                    // An exception here, for example from a null file type, is ignored, and the
                    // file goes on to play normally.
                    if (Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("1") && !Globals.LAST_FILE_TYPE.equalsIgnoreCase("4")) {
                        Globals.BEGIN_DOWNLOAD_TIME = null;
                        Globals.LAST_DOWNLOAD_TIME = -1.0;
                        setLastFilePlayed();
                        continuePlaylist();
                        return;
                    }
                } catch (Exception ex) {
                }

                Globals.logIt("LOCALSOUND", "PLAY NO LOCAL");
                // A copy already present in the sounds download directory under the same file name
                // is played instead of streaming it.
                File downloadedFile = new File(Globals.getSoundsDownloadDir(this), Globals.CURRENT_RESP.getFileName());
                Globals.logIt("LOCALSOUND", "CHECK FOR " + downloadedFile.getAbsolutePath());
                if (downloadedFile.exists()) {
                    Globals.logIt("LOCALSOUND", "REMOTE FILE HAD BEEN DOWNLOADED, USE IT");
                    Globals.getMediaPlayer().setDataSource(downloadedFile.getAbsolutePath());
                    Globals.BEGIN_DOWNLOAD_TIME = null;
                } else {
                    Globals.logIt("LOCALSOUND", "STREAM THE FILE");
                    // OTHERWISE IS NORMAL REMOTE FILE
                    Globals.getMediaPlayer().setDataSource(Globals.CURRENT_RESP.getFilePath());
                    Globals.BEGIN_DOWNLOAD_TIME = DateTime.now(DateTimeZone.UTC);
                }
            }

            Globals.getMediaPlayer().setOnPreparedListener(this);
            // On a player error, the download time is recorded as -2 and the playlist moves on.
            // Returning false means MediaPlayer also calls the completion listener afterwards.
            Globals.getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Globals.logIt("ERROR OCCURRED", "ERRORSERVER DIED " + String.valueOf(extra));
                            break;
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Globals.logIt("ERROR OCCURRED", "ERROR UNKNOWN " + String.valueOf(extra));
                            break;
                        default:
                            Globals.logIt("ERROR OCCURRED", "ERROR DEFAULT " + String.valueOf(extra));
                    }
                    Globals.BEGIN_DOWNLOAD_TIME = null;
                    Globals.LAST_DOWNLOAD_TIME = -2.0;
                    continuePlaylist();
                    return false;
                }
            });
            // On completion, focus is abandoned, the player is released and its shared reference
            // cleared, the current file is recorded as played, and the next one is requested.
            Globals.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Globals.logIt("COMPLETION LISTENER", "FIRED");
                    if (am != null) {
                        am.abandonAudioFocus(audioFocusListener);
                    }
                    if (Globals.getMediaPlayer() != null) {
                        Globals.getMediaPlayer().release();
                        Globals.setMediaPlayerNull();
                    }

                    Globals.logIt("playMedia COMPLETION LISTENER", "CONTINUE PLAYLIST");
                    setLastFilePlayed();

                    continuePlaylist();
                }
            });

            Globals.logIt("playMedia", "PREP FILE");
            sendMessageToUI(Globals.UI_SET_STATUS, "Preparing file...");
            // While this flag is set, playFile will not start and newLocationAvailable will not
            // trigger. onPrepared clears it, as does the catch below.
            Globals.STS_PREPPING_AUDIO = true;
            Globals.logIt("playMedia", "REQUEST AUDIO FOCUS");
            // Transient focus is requested before preparing, so other audio can resume once focus
            // is abandoned in completion, stop or skip.
            am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            Globals.logIt("playMedia", "PREPARE ASYNC FOR " + Globals.CURRENT_RESP.getFileName());
            Globals.getMediaPlayer().prepareAsync();
        } catch (Exception ex) {
            Globals.STS_PREPPING_AUDIO = false;
            Globals.LOCAL_INPROG = false;
            Globals.logIt("ERROR PLAY SVC", ex.getMessage());
        }
    }

    /**
     * Records how long the file took to prepare, then starts playback only if a client is still
     * bound. For example, a start at 10:00:00.000 and a prepare at 10:00:02.350 give 2350 ms. With
     * no clients, the service stops itself instead.
     */
    public void onPrepared(MediaPlayer player) {
        try {
            if (Globals.BEGIN_DOWNLOAD_TIME != null) {
                Period p = new Period(Globals.BEGIN_DOWNLOAD_TIME, DateTime.now(DateTimeZone.UTC), PeriodType.millis());
                Globals.LAST_DOWNLOAD_TIME = p.getMillis();
            } else {
                Globals.LAST_DOWNLOAD_TIME = -1;
            }
        } catch (Exception ex) {
            Globals.LAST_DOWNLOAD_TIME = -2.0;
        }

        Globals.logIt("onPrepared", "BEGIN");
        Globals.STS_PREPPING_AUDIO = false;
        Globals.logIt("MEDIA PREPPED", "mClients has " + String.valueOf(mClients.size()));
        // Playing needs at least one bound client; an empty mClients ends the service here rather
        // than playing to nobody.
        if (mClients.size() != 0) {
            sendMessageToUI(Globals.UI_SET_STATUS, "Playing advisory...");

            Globals.logIt("onPrepared", "CHECK ADS");
            checkForAdControl();

            Globals.logIt("onPrepared", "PLAY THE FILE");
            playFile();
        } else {
            Globals.logIt("SERVICE IS", "STOPPING MYSELF");
            Globals.LOCAL_INPROG = false;
            stopSelf();
        }
    }

    /**
     * Starts only when a player exists, is not preparing and is not already playing. This is what
     * both the first start after onPrepared and every later resume go through.
     */
    public void playFile() {
        Globals.logIt("playFile", "BEGIN");

        try {
            Globals.logIt("MEDIACHECK", "WHAT IS:" + String.valueOf(Globals.STS_PREPPING_AUDIO));
            if (Globals.getMediaPlayer() != null && Globals.STS_PREPPING_AUDIO == false && !Globals.getMediaPlayer().isPlaying()) {
                sendMessageToUI(Globals.UI_SET_STATUS, "Playing advisory...");
                checkForAdControl();

                Globals.logIt("playFile", "START MEDIA PLAYER");
                Globals.getMediaPlayer().start();
                // A successful start ends any local-sound episode and clears both suspend flags,
                // which lets newLocationAvailable trigger again after this file.
                Globals.LOCAL_INPROG = false;

                Globals.STS_SUSPENDED = false;
                Globals.STS_USER_SUSPENDED = false;
            }
        } catch (Exception ex) {
            Globals.LOCAL_INPROG = false;
            if (ex != null) {
                Log.e("PLAY EXCEPTION", "Err:" + ex.getMessage());
            }
        }
    }

    /**
     * Sends the default control states, then replaces them with all false for file types 4 and 5.
     * For example, type "5" leaves every control disabled, while a null or empty type keeps the
     * defaults.
     */
    public void checkForAdControl() {
        setMediaCtrlBoolArray(false, true, true, true, true);

        // FILE TYPES 4 AND 5 DISABLE ALL MEDIA CONTROLS
        if (Globals.CURRENT_RESP != null && Globals.CURRENT_RESP.getFileType() != null && !Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("")) {
            if (Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("4") || Globals.CURRENT_RESP.getFileType().equalsIgnoreCase("5")) {
                setMediaCtrlBoolArray(false, false, false, false, false);
            }
        }
    }

    /**
     * Seeks to 0 and pauses instead of calling stop, so the same prepared player can restart from
     * the beginning through playFile. STS_SUSPENDED then blocks the location trigger and the
     * monitor's escalation.
     */
    public void stopFile() {
        Globals.logIt("stopFile", "BEGIN");
        if (Globals.getMediaPlayer() != null) {
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
            }

            sendMessageToUI(Globals.UI_SET_STATUS, "Playback stopped.");
            Globals.getMediaPlayer().seekTo(0);
            Globals.getMediaPlayer().pause();
            setMediaCtrlBoolArray(true, false, false, true, true);
            Globals.STS_SUSPENDED = true;
        }
    }

    /**
     * Acts only while playing, so a second pause, or a pause before start, changes nothing. Errors
     * from the player are logged.
     */
    public void pauseFile() {
        Globals.logIt("pauseFile", "BEGIN");
        if (Globals.getMediaPlayer() != null) {
            try {
                if (Globals.getMediaPlayer().isPlaying()) {
                    sendMessageToUI(Globals.UI_SET_STATUS, "Playback paused.");
                    Globals.getMediaPlayer().pause();
                    setMediaCtrlBoolArray(true, false, true, true, true);

                    Globals.STS_SUSPENDED = true;
                }
            } catch (Exception exc) {
                Globals.logIt("ERROR PAUSING:", exc.getMessage());
            }
        }
    }

    /**
     * The current file is recorded as played before the player is released, so the next request
     * moves past it; continuePlaylist then fetches the next one.
     */
    public void skipFile() {
        if (am != null) {
            am.abandonAudioFocus(audioFocusListener);
        }

        sendMessageToUI(Globals.UI_SET_STATUS, "Skipping advisory...");
        setLastFilePlayed();
        if (Globals.getMediaPlayer() != null) {
            try {
                Globals.getMediaPlayer().stop();
            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage());
            }
            try {
                Globals.getMediaPlayer().release();
                Globals.setMediaPlayerNull();
            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage());
            }
        }

        continuePlaylist();
    }

    // REPLAYS THE CURRENT RESPONSE OBJECT
    public void playHistoricalFile() {
        if (am != null) {
            am.abandonAudioFocus(audioFocusListener);
        }
        sendMessageToUI(Globals.UI_SET_STATUS, "Reloading selected advisory...");

        if (Globals.getMediaPlayer() != null) {
            try {
                Globals.getMediaPlayer().stop();
            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage());
            }
            try {
                Globals.getMediaPlayer().release();
                Globals.setMediaPlayerNull();
            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage());
            }
        }

        Globals.PLAYING_HISTORICAL = true;
        playMedia();
    }

    /**
     * Fetches the map advisories in the background behind a loader. The map opens only when the
     * list has fewer than BAD_MAP_ADV_SIZE entries; otherwise the UI is told the list is too
     * large. A null result only hides the loader.
     */
    private void getMapAdvisories() {
        Globals.logIt("IN", "GETMAPADV");
        InitGT sc = new InitGT(this) {
            protected void onPostExecute(Object res) {
                super.onPostExecute(res);
                sendMessageToUI(Globals.UI_HIDE_LOADER, "");

                if (res != null) {

                    Globals.alMapAdv = (ArrayList) res;
                    Globals.logIt("SIZE IS:", String.valueOf(Globals.alMapAdv.size()));

                    if (Globals.alMapAdv.size() < Globals.BAD_MAP_ADV_SIZE) {
                        sendMessageToUI(Globals.UI_LAUNCH_MAP, "");
                    } else {
                        sendMessageToUI(Globals.UI_MAP_ADV_TOO_LARGE, "");
                    }
                } else {
                    Globals.logIt("POST EXEC GET MAP ADV (null):", "result was null");
                }
            }
        };

        sendMessageToUI(Globals.UI_SHOW_LOADER, "Loading map objects...");
        sc.execute("getMapAdvisories");
    }

    // ONLY UPDATES THE ITEMS OF A MAP THAT IS ALREADY THERE
    private void reloadMapAdvisories() {
        Globals.PLAYING_HISTORICAL = false;
        Globals.logIt("IN", "RELOADMAPADV");

        InitGT sc = new InitGT(this) {
            protected void onPostExecute(Object res) {
                super.onPostExecute(res);

                if (res != null) {
                    Globals.alMapAdv = (ArrayList) res;
                    Globals.logIt("SIZE IS:", String.valueOf(Globals.alMapAdv.size()));
                    if (Globals.alMapAdv.size() < Globals.BAD_MAP_ADV_SIZE) {
                        sendMessageToUI(Globals.UI_RELOAD_MAP, "");
                    }
                } else {
                    Globals.logIt("POST EXEC GET MAP ADV (null):", "result was null");
                }
            }
        };

        sc.execute("getMapAdvisories");
    }

    /**
     * Works for any array type through reflection. For example, int[]{1,2,3} gives "{1,2,3}" and
     * an empty array gives "{}".
     */
    private String arrayToString(Object a) {
        int len = Array.getLength(a);
        int last = len - 1;

        StringBuffer sb = new StringBuffer((len + 1) * 2);
        sb.append('{');
        for (int i = 0; i < len; i++) {
            sb.append(Array.get(a, i));
            if (i != last) {
                sb.append(',');
            }
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reuses the persisted ID when MAINTAIN_CONN_ID is on and one was saved. Otherwise it takes
     * the ID from Globals.CURRENT_CONN_INFO and saves it with a synchronous commit.
     */
    private void setConnectionID() {
        SharedPreferences settings = getSharedPreferences(Globals.PREFS_NAME, MODE_PRIVATE);

        String persistConnID = settings.getString(Globals.PREF_LBL_PERSIST_CONN_ID, "");

        if (Globals.MAINTAIN_CONN_ID && !(persistConnID.equalsIgnoreCase(""))) {
            Globals.CONNECTION_ID = persistConnID;
        } else // OTHERWISE SET IT FROM THE RETURNED NEW CONNECTION ID OBJ AND SAVE IT IN PREFERENCES
        {
            Globals.CONNECTION_ID = Globals.CURRENT_CONN_INFO.getConnectionID();
            SharedPreferences.Editor editor = settings.edit();
            try {
                editor.putString(Globals.PREF_LBL_PERSIST_CONN_ID, Globals.CONNECTION_ID);
            } catch (Exception ex) {
                Globals.logIt("ERROR ON CONN ID SAVE", "ERROR" + ex.getMessage());
            }
            editor.commit();
        }
    }

    private void getConnectionID(boolean forceNew) {
        getConnectionID(forceNew, true);
    }

    /**
     * Without forceNew and with an existing connection ID, it goes straight to getNextPlayInfo.
     * Otherwise it requests a new ID in the background, applies the settings that come back with
     * it, reloads preferences and, when autoContinue is set, continues to getNextPlayInfo.
     */
    private void getConnectionID(boolean forceNew, final boolean autoContinue) {
        // The historical-play section is shown or hidden on every call, before any network work.
        sendMessageToUI(Globals.HISTORICAL_PLAY_VISIBLE ? Globals.UI_SHOW_SOMETHING : Globals.UI_HIDE_SOMETHING, String.valueOf(AndroidItems.getMainMenuHistoricalSectionID()));
        Globals.logIt("CONNECTION ID", "ENTERED");
        sendMessageToUI(Globals.UI_SET_STATUS, "Initializing connection and loading settings...");

        if (!forceNew && Globals.CONNECTION_ID != null && !Globals.CONNECTION_ID.equalsIgnoreCase("")) {
            Globals.logIt("getConnectionID", "NOT GETTING NEW ID, GETNEXTPLAYINFO");
            getNextPlayInfo();
        } else {
            Globals.logIt("getConnectionID", "LOADING A NEW CONNECTION ID");
            Globals.IS_LOADING_CONN_ID = true;
            Globals.LAST_FILE_PLAYED = "";
            Globals.LAST_FILE_PLAYED_LIST = "";

            InitGT sc = new InitGT(this) {
                protected void onPostExecute(Object res) {
                    super.onPostExecute(res);
                    Globals.logIt("getConnectionID", "POST EXEC FOR CONN ID GET");
                    Globals.IS_LOADING_CONN_ID = false;

                    // A result that arrives after the main switch was turned off is dropped,
                    // except for the non-continuing HALT request.
                    if (Globals.MASTER_SWITCH == 1 || !autoContinue) {
                        if (res != null) {
                            Globals.logIt("CONN ID BEFORE:", Globals.CONNECTION_ID);
                            // Connection settings are applied only when connection info is
                            // present. The steps after this block, through loading preferences,
                            // run for any non-null result.
                            if (Globals.CURRENT_CONN_INFO != null) {
                                setConnectionID();
                                Globals.LAST_FILE_PLAYED = "";
                                Globals.LAST_DOWNLOAD_TIME = -1.0;

                                if (Globals.CURRENT_CONN_INFO.getFunction_UrlRoots() != null && !Globals.CURRENT_CONN_INFO.getFunction_UrlRoots().equalsIgnoreCase("")) {
                                    // The server roots arrive as one comma-separated string. For
                                    // example, "a,b" gives a two-entry SVC_URL_ARRAY.
                                    Globals.SVC_URL_ARRAY = Globals.CURRENT_CONN_INFO.getFunction_UrlRoots().split(",");
                                    Globals.logIt("SETTING URL ROOTS:", Globals.CURRENT_CONN_INFO.getFunction_UrlRoots());
                                }

                                // APPLY THE SETTINGS RETURNED WITH THE CONNECTION, KEEPING THE CURRENT ONES WHERE EMPTY
                                try {
                                    // A null getter value throws here, and the catch below then
                                    // skips every remaining setting in this block.
                                    Globals.soapGetPFNFunction = !Globals.CURRENT_CONN_INFO.getFunction_getPlayFileName().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getFunction_getPlayFileName() : Globals.soapGetPFNFunction;
                                    Globals.soapSendCustomerReport = !Globals.CURRENT_CONN_INFO.getFunction_logCustomerReport().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getFunction_logCustomerReport() : Globals.soapSendCustomerReport;
                                    Globals.DISPLAY_DETAILED_INFO = !Globals.CURRENT_CONN_INFO.getShowDetailedStreamInfoEnabled().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getShowDetailedStreamInfoEnabled() : Globals.DISPLAY_DETAILED_INFO;

                                    if (Globals.CURRENT_CONN_INFO.getViewMapEnabled() != null) {
                                        Globals.DISPLAY_VIEW_MAP = !Globals.CURRENT_CONN_INFO.getViewMapEnabled().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getViewMapEnabled() : Globals.DISPLAY_VIEW_MAP;
                                        // The map menu entry is removed unless the setting is
                                        // exactly "1"; the emergency-number entry below follows
                                        // the same rule.
                                        if (!Globals.DISPLAY_VIEW_MAP.equalsIgnoreCase("1")) {
                                            Globals.removeMenuItemByName(Globals.MENU_ITEM_ADV_MAP);
                                        }
                                    }

                                    if (Globals.CURRENT_CONN_INFO.getEmergencyEnabled() != null) {
                                        Globals.DISPLAY_EMER_NUMS = !Globals.CURRENT_CONN_INFO.getEmergencyEnabled().equalsIgnoreCase("") ? Globals.CURRENT_CONN_INFO.getEmergencyEnabled() : Globals.DISPLAY_EMER_NUMS;
                                        if (!Globals.DISPLAY_EMER_NUMS.equalsIgnoreCase("1")) {
                                            Globals.removeMenuItemByName(Globals.MENU_ITEM_EMER_NUM);
                                        }
                                    }

                                    if (Globals.CURRENT_CONN_INFO.getAdMobEnabled() != null) {
                                        Globals.AD_MOB_ENABLED = Globals.CURRENT_CONN_INFO.getAdMobEnabled().equalsIgnoreCase("1");
                                    }

                                    if (Globals.CURRENT_CONN_INFO.getAdSponsorEnabled() != null) {
                                        Globals.AD_SPONSOR_ENABLED = Globals.CURRENT_CONN_INFO.getAdSponsorEnabled().equalsIgnoreCase("1");
                                    }

                                    if (Globals.CURRENT_CONN_INFO.getAdRefreshRate() != null && !Globals.CURRENT_CONN_INFO.getAdRefreshRate().equalsIgnoreCase("")) {
                                        // A refresh rate that is not an integer throws
                                        // NumberFormatException, which the catch below logs,
                                        // leaving the later settings unapplied.
                                        Globals.AD_MIN_REQ_TIME = Integer.valueOf(Globals.CURRENT_CONN_INFO.getAdRefreshRate());
                                    }

                                    if (Globals.launchClass.equals(InitLogin.class)) {
                                        Globals.removeMenuItemByName(Globals.MENU_ITEM_HOME);
                                    }
                                } catch (Exception ex) {
                                    if (ex != null) {
                                        try {
                                            Globals.logIt("Exception on extraneous setting info", "error is:" + ex.getMessage());
                                        } catch (Exception ex1) {
                                        }
                                    }
                                }

                                sendMessageToUI(Globals.UI_HIDE_LOADER, "");
                            }

                            try {
                                Globals.logIt("CONN ID AFTER:", Globals.CONNECTION_ID);
                                ((AppLoad) GeoTalkService.this.getApplication()).setconnId(Globals.CONNECTION_ID);
                            } catch (Exception ex) {
                                Globals.logIt("CONN ID AND ACRA SET:", "ERR;" + ex.getMessage());
                            }

                            // Old settings are converted before preferences are loaded, and the UI
                            // menu is refreshed only after both.
                            Globals.convertOldSettingsCustom(GeoTalkService.this.getApplicationContext());
                            Globals.loadPreferences(GeoTalkService.this.getApplicationContext());
                            sendMessageToUI(Globals.UI_MENU_UPDATE, "");
                            Globals.logIt("getConnectionID", "POST EXEC END" + Globals.CONNECTION_ID);

                            if (autoContinue) {
                                Globals.logIt("getConnectionID", "POST EXEC - GET NEXT PLAY INFO");
                                getNextPlayInfo();
                            }
                        } else {
                            // Clearing STS_PROCESSING lets a later continuePlaylist try again; the
                            // UI is shown the initial load error.
                            Globals.logIt("POST EXEC (null):", "result was null");
                            Globals.STS_PROCESSING = false;
                            sendMessageToUI(Globals.UI_INITIAL_LOAD_ERROR, "");
                        }
                    }
                }
            };

            if (Globals.MASTER_SWITCH == 1 || !autoContinue) {
                // The application ID is created only when it is null or empty.
                if (Globals.APPLICATION_ID == null) {
                    Globals.setApplicationID(this);
                } else if (Globals.APPLICATION_ID.equalsIgnoreCase("")) {
                    Globals.setApplicationID(this);
                }

                if (autoContinue) {
                    // The "|FORCE|" suffix is the only difference between the continuing and the
                    // HALT request.
                    sc.execute("getConnectionIDxml");
                } else {
                    sc.execute("getConnectionIDxml|FORCE|");
                }
            }
        }
    }

    /**
     * Handles the reply to a play-file request. It does nothing while the main switch is off, and
     * otherwise always clears STS_PROCESSING first.
     */
    private void checkNPIValidity(Object res) {
        if (Globals.MASTER_SWITCH == 1) {
            Globals.STS_PROCESSING = false;

            // A null result with clients present is retried while gpfnTries is below 4. The
            // counter is shared with the requests made in getNextPlayInfo, and an answer resets it.
            if (res != null && mClients.size() > 0) {
                // A reply replaces the current response and resets the retry count, then the UI is
                // told to refresh its ad image and file name.
                Globals.CURRENT_RESP = (PlayFileInfo) res;
                gpfnTries = 0;
                sendMessageToUI(Globals.UI_SET_AD_IMG, "");
                sendMessageToUI(Globals.UI_SET_PLAYING_FILE, "");
                sendMessageToUI(Globals.UI_SET_STATUS, "Data received.");

                try {
                    if (Globals.WHERE_AM_I_ENABLED && Globals.CURRENT_RESP != null && Globals.CURRENT_RESP.getGPSCalcRoadwayName() != null && Globals.CURRENT_RESP.getGPSCalcMilePost() != null) {
                        if (!Globals.CURRENT_RESP.getGPSCalcRoadwayName().equalsIgnoreCase("")) {
                            if (!Globals.CURRENT_RESP.getGPSCalcLocationDetails().equalsIgnoreCase("")) {
                                // A non-empty detail gets a leading comma so it can follow the
                                // mile-post name. For example, "exit 5" becomes ", exit 5".
                                Globals.CURRENT_RESP.setGPSCalcLocationDetails(", " + Globals.CURRENT_RESP.getGPSCalcLocationDetails());
                            }
                            Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", you were located on or close to " + Globals.CURRENT_RESP.getGPSCalcRoadwayName() + " near " + Globals.CURRENT_RESP.getGPSCalcMilePostName() + Globals.CURRENT_RESP.getGPSCalcLocationDetails();
                            sendMessageToUI(Globals.UI_SET_WHERE_AM_I, Globals.LAST_WHERE_AM_I);
                        } else {
                            Globals.LAST_WHERE_AM_I = "As of " + Globals.LAST_GPS_REALTIME_DATE + ", " + Globals.WHERE_AM_I_OFFROAD;
                            sendMessageToUI(Globals.UI_SET_WHERE_AM_I, Globals.LAST_WHERE_AM_I);
                        }
                    }
                } catch (Exception ex) {
                }

                // Advancing the report time here keeps location fixes from asking again right
                // after a reply.
                Globals.GPS_LAST_REPORTED = new Date();

                // A file path of "-1" means there is nothing new to play; the status changes to
                // "Monitoring..." and the response is still recorded as played.
                if (!Globals.CURRENT_RESP.getFilePath().equalsIgnoreCase("-1")) {
                    // REMEMBER THE LAST HEARD ADVISORIES, EXCEPT FOR TYPES 4, 5 AND -1
                    if (!Globals.CURRENT_RESP.FileType.equalsIgnoreCase("4") && !Globals.CURRENT_RESP.FileType.equalsIgnoreCase("5") && !Globals.CURRENT_RESP.FileType.equalsIgnoreCase("-1")) {
                        try {
                            // LAST_HEARD_ADVS starts with length 0, and the first remembered
                            // advisory creates 3 slots. After that, each new one shifts the list
                            // and takes the last slot. For example, [A,B,C] becomes [B,C,D].
                            if (Globals.LAST_HEARD_ADVS.length == 0) {
                                Globals.logIt("LAST HEARD", "TRYIN TO MAKE");
                                Globals.LAST_HEARD_ADVS = new PlayFileInfo[3];
                                Globals.logIt("LAST HEARD", "DONE MAKING");
                            } else {
                                shiftHeardAdvList();
                            }

                            if (Globals.LAST_HEARD_ADVS.length > 0) {
                                Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] = Globals.CURRENT_RESP;
                            }
                        } catch (Exception ex) {
                        }
                    }

                    Globals.logIt("getNextPlayInfo", "FILE IS NOT -1 AND HAVE A NEW FILE " + Globals.CURRENT_RESP.getFileName());
                    sendMessageToUI(Globals.UI_SET_STATUS, "Playing advisories...");
                    playMedia();
                } else if (Globals.CURRENT_RESP.getFilePath().equalsIgnoreCase("-1")) {
                    try {
                        // Ends the heard list with an empty slot so that getNextPlayInfo will not
                        // resume it. For example, [B,C,D] becomes [C,D,D] and then [C,D,null].
                        if (Globals.LAST_HEARD_ADVS.length > 0 && Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] != null) {
                            shiftHeardAdvList();
                            Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] = null;
                        }
                    } catch (Exception ex) {
                    }

                    sendMessageToUI(Globals.UI_SET_STATUS, "Monitoring...");
                    Globals.LAST_DOWNLOAD_TIME = -1.0;
                    // While monitoring, only the fifth control stays enabled.
                    setMediaCtrlBoolArray(false, false, false, false, true);
                    setLastFilePlayed();
                } else {
                    sendMessageToUI(Globals.UI_SET_STATUS, "An Error Occurred...");
                }
            } else if (mClients.size() == 0) {
                Globals.logIt("back from pfn and no clients", "dying");
                stopSelf();
            } else if (gpfnTries < 4) {
                Globals.logIt("POST EXEC (null)2:", "result was null");
                // Each retry re-enters this method through its own task. gpfnTries, incremented
                // before the request, stops retries once it reaches 4.
                InitGT gfpn = new InitGT(this) {
                    protected void onPostExecute(Object res) {
                        super.onPostExecute(res);
                        Globals.logIt("getNextPlayInfo", "GET FILE INFO INNER");
                        checkNPIValidity(res);
                    }
                };
                gpfnTries++;
                gfpn.execute("getPlayFileName");
            }
        }
    }

    /**
     * Stores the current response's name, event ID and type as the last played, and appends them
     * with LAST_DOWNLOAD_TIME to the played history. Any exception is swallowed.
     */
    private void setLastFilePlayed() {
        try {
            Globals.logIt("LFP", "SET " + Globals.CURRENT_RESP.getFileName() + " " + Globals.CURRENT_RESP.getEvtID());
            if (Globals.CURRENT_RESP != null) {
                Globals.LAST_FILE_PLAYED = Globals.CURRENT_RESP.getFileName();
                Globals.LAST_ID_PLAYED = Globals.CURRENT_RESP.getEvtID();
                Globals.LAST_FILE_TYPE = Globals.CURRENT_RESP.getFileType();
                Globals.logIt("LOCALSOUND LASTFP", "GPFN LFP WAS SET TO " + Globals.CURRENT_RESP.getFileName());
                Globals.addLastFilePlayedInfo(Globals.LAST_FILE_PLAYED, Globals.LAST_ID_PLAYED, Globals.LAST_DOWNLOAD_TIME);
            } else {
                Globals.logIt("LOCALSOUND LASTFP", "GPFN LFP WAS NULL");
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Marks the current file as played, then either gets a new connection ID when none is held,
     * resumes the last heard advisory after a historical replay, or requests the next file.
     * PLAYING_HISTORICAL is cleared at the end on every path.
     */
    private void getNextPlayInfo() {
        setLastFilePlayed();

        InitGT gfpn = new InitGT(this) {
            protected void onPostExecute(Object res) {
                super.onPostExecute(res);
                Globals.logIt("getNextPlayInfo", "GET FILE INFO");
                checkNPIValidity(res);
                // After the reply is handled, the stored play time of the matching local sound is
                // updated for the response's event ID.
                if (Globals.CURRENT_RESP != null && Globals.CURRENT_RESP.getEvtID() != null) {
                    Globals.logIt("LFP", "UPDATE LAST PLAYED IF MATCHES " + Globals.CURRENT_RESP.getEvtID());
                    Globals.updateLocalFilePlayedTime(Globals.CURRENT_RESP.getEvtID(), GeoTalkService.this);
                }
            }
        };

        if (Globals.CONNECTION_ID.equalsIgnoreCase("")) {
            getConnectionID(true);
        } else if (Globals.LAST_HEARD_ADVS.length > 0) {
            try {
                // RESUME THE LAST HEARD FILE AFTER A HISTORICAL PLAY
                if (Globals.PLAYING_HISTORICAL && Globals.CURRENT_RESP != Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] && Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] != null) {
                    Globals.logIt("HISTORICAL HIT", "GOOD");
                    Globals.STS_PROCESSING = false;
                    sendMessageToUI(Globals.UI_SET_STATUS, "Resuming previous playlist file...");
                    Globals.CURRENT_RESP = Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1];
                    playMedia();
                } else if (Globals.MASTER_SWITCH == 1) {
                    sendMessageToUI(Globals.UI_SET_STATUS, "Requesting new advisory data...");
                    // Every direct request counts toward the retry limit checked in
                    // checkNPIValidity, and only a non-null reply resets it.
                    gpfnTries++;
                    gfpn.execute("getPlayFileName");
                }
            } catch (Exception ex) {
            }
        } else if (Globals.MASTER_SWITCH == 1) {
            sendMessageToUI(Globals.UI_SET_STATUS, "Requesting new advisory data...");
            gpfnTries++;
            gfpn.execute("getPlayFileName");
        }

        Globals.PLAYING_HISTORICAL = false;
    }

    /**
     * Acts only when the last slot is filled. It copies each non-null slot one place to the left,
     * and the last slot keeps its value for the caller to overwrite. For example, [null,null,A]
     * becomes [null,A,A].
     */
    private void shiftHeardAdvList() {
        if (Globals.LAST_HEARD_ADVS.length > 0 && Globals.LAST_HEARD_ADVS[Globals.LAST_HEARD_ADVS.length - 1] != null) {
            for (int g = 0; g < Globals.LAST_HEARD_ADVS.length - 1; g++) {
                if (Globals.LAST_HEARD_ADVS[g + 1] != null) {
                    Globals.LAST_HEARD_ADVS[g] = Globals.LAST_HEARD_ADVS[g + 1];
                }
            }
        }
    }

    /**
     * Chooses what plays next. A due local sound is played directly; when offline, the UI is shown
     * the network error; otherwise controls are disabled and, if idle, a new file is requested
     * through getConnectionID(false).
     */
    private void continuePlaylist() {
        Globals.logIt("INITGT CONTINUE PLAYLIST", "ENTERED");

        boolean isPlaying = false;
        if (Globals.getMediaPlayer() != null) {
            try {
                isPlaying = Globals.getMediaPlayer().isPlaying();
            } catch (Exception ex) {
                // An exception from isPlaying drops the shared player reference, so the next
                // playMedia does not reuse that player.
                Globals.setMediaPlayerNull();
            }
        }

        LocalSound fLocal = null;
        // Local sounds are checked only after something has played and while no request is in
        // flight; otherwise any local-sound episode is ended.
        if (!Globals.LAST_FILE_PLAYED.equalsIgnoreCase("") && !Globals.STS_PROCESSING) {
            fLocal = Globals.checkLocalFiles(this);
        } else {
            Globals.LOCAL_INPROG = false;
        }

        Globals.logIt("LOCALSOUND LASTFP", "LASTFP SOUND WAS " + Globals.LAST_FILE_PLAYED);

        if (fLocal != null) {
            Globals.logIt("LOCALSOUND LASTFP", "WE HAVE A LOCALSOUND AND LAST FP IS " + Globals.LAST_FILE_PLAYED + " WITH CURRENT LOCAL ID " + fLocal.getEvtID());
            // The response built for a local sound carries only a name and an event ID, so its
            // null file type leaves the default controls in checkForAdControl.
            Globals.CURRENT_RESP = new PlayFileInfo();
            Globals.CURRENT_RESP.setFileName(fLocal.getFileName());
            Globals.CURRENT_RESP.setEvtID(fLocal.getEvtID());

            // A LOCAL FILE PATH OF "1" MEANS THE BUILT IN SOUND
            if (fLocal.getLocalFilePath().equalsIgnoreCase("1")) {
                // AndroidItems supplies the resource ID that playMedia opens from raw resources.
                playMedia(null, Integer.valueOf(AndroidItems.getLocalBongSound()));
            } else {
                playMedia(fLocal);
            }
        } else if (!Globals.isOnline(this)) {
            sendMessageToUI(Globals.UI_SHOW_NETWORK_ERROR_INLINE, "");
        } else {
            setMediaCtrlBoolArray(false, false, false, false, false);
            // STS_PROCESSING stays true until checkNPIValidity or a failed connection call clears
            // it, which keeps requests from overlapping.
            if (!Globals.STS_PROCESSING && !isPlaying) {
                Globals.logIt("continuePlaylist", "GET A NEW FILE");
                Globals.STS_PROCESSING = true;
                getConnectionID(false);
            }
        }
    }

    // NULL RESENDS THE CURRENT CONTROL STATES
    private void setMediaCtrlBoolArray(boolean... vals) {
        if (vals == null) {
            boolean[] current = new boolean[10];
            current[0] = Globals.UI_MEDIA_CONTROLS_VAL[0];
            current[1] = Globals.UI_MEDIA_CONTROLS_VAL[1];
            current[2] = Globals.UI_MEDIA_CONTROLS_VAL[2];
            current[3] = Globals.UI_MEDIA_CONTROLS_VAL[3];
            current[4] = Globals.UI_MEDIA_CONTROLS_VAL[4];
            vals = current;
        }
        Globals.UI_MEDIA_CONTROLS_VAL = vals;
        sendMessageToUI(Globals.UI_SET_MEDIA_CONTROLS, "");
    }

    /**
     * Turns the main switch off and halts all activity. Autoplay is turned off too, except when
     * the launch class is InitLogin. Playback is paused by stopFile and then released. Location
     * updates stop unless ALWAYS_REQ_LOC is set, and the monitor alarm is cancelled.
     */
    private void masterSwitchOff() {
        Globals.MASTER_SWITCH = 0;

        if (!Globals.launchClass.equals(InitLogin.class)) {
            Globals.AUTOPLAY_LOCATION_AUDIO = 0;
        }

        Globals.STS_SYSTEM_SUSPENDED = false;
        Globals.PLAYING_HISTORICAL = false;
        Globals.STS_PROCESSING = false;
        Globals.STS_PREPPING_AUDIO = false;
        stopFile();

        // stopFile only pauses, so the player is released here and its shared reference cleared.
        if (Globals.getMediaPlayer() != null) {
            Globals.getMediaPlayer().release();
            Globals.setMediaPlayerNull();
        }

        setMediaCtrlBoolArray(false, false, false, false, false);

        if (Globals.ALWAYS_REQ_LOC == 0 && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }

        sendMessageToUI(Globals.UI_SET_STATUS, "Main Switch Powered Off...");
        stopMonitor();
    }

    /**
     * Turns the main switch and autoplay on and clears every suspend flag, then resubscribes to
     * location and restarts the monitor.
     */
    private void masterSwitchOn() {
        Globals.logIt("MASTER ON IN SVC", "RUN IT");
        Globals.MASTER_SWITCH = 1;
        Globals.AUTOPLAY_LOCATION_AUDIO = 1;
        Globals.STS_SYSTEM_SUSPENDED = false;
        Globals.STS_SUSPENDED = false;
        Globals.STS_USER_SUSPENDED = false;

        // A report time 100 ms after the epoch makes the elapsed time huge, so the next location
        // fix passes the GPS_RPT_FREQ test at once.
        Globals.GPS_LAST_REPORTED = new Date(100);
        // Clearing both connection ID copies means the next getNextPlayInfo takes the
        // getConnectionID(true) path.
        Globals.CONNECTION_ID = "";
        if (Globals.CURRENT_CONN_INFO != null) {
            Globals.CURRENT_CONN_INFO.setConnectionID("");
        } // THIS FORCES IT TO GET ANOTHER CONNID
        resetLocationSubscription();

        startMonitor();
    }

    /**
     * Skipped while a call holds playback suspended. Otherwise it disables controls, clears user
     * suspension, stops and releases the player, and forces a new connection, which goes on to the
     * next file.
     */
    private void reload() {
        if (!Globals.STS_SYSTEM_SUSPENDED) {
            setMediaCtrlBoolArray(false, false, false, false, false);

            Globals.STS_SUSPENDED = false;
            Globals.STS_USER_SUSPENDED = false;

            if (Globals.getMediaPlayer() != null) {
                try {
                    Globals.getMediaPlayer().stop();
                } catch (Exception ex) {
                }
                try {
                    Globals.getMediaPlayer().release();
                    Globals.setMediaPlayerNull();
                } catch (Exception ex) {
                }
            }

            getConnectionID(true);
        }
    }

    /**
     * Builds a client with the location and activity-recognition APIs, using this service for both
     * connection callbacks.
     */
    protected synchronized void buildGoogleApiClient() {
        mActivityRecognitionClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .build();
    }

    /**
     * Connects the client so that onConnected() can request activity updates.
     */
    public void connectForActivityUpdates() {
        // When a connect is already pending, it disconnects, clears the flag and calls itself
        // once, and that second call connects. Without Play services it only logs. Exceptions are
        // swallowed.
        try {
            mRequestType = REQUEST_TYPE.START;
            if (Globals.HAS_GOOGLE_PLAY_SVC) {
                Globals.logIt("ACTUPDATE", "ATTEMPT CONNECT");
                if (!checkingActivityState) {
                    checkingActivityState = true;
                    mActivityRecognitionClient.connect();
                } else {
                    if (mActivityRecognitionClient != null) {
                        mActivityRecognitionClient.disconnect();
                    }
                    checkingActivityState = false;
                    connectForActivityUpdates();
                }
            } else {
                Globals.logIt("ACTUPDATE", "NO GOOGLE SVC, DONT ATTEMPT");
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Follows the same connect-or-restart pattern as connectForActivityUpdates, but sets STOP so
     * that onConnected removes the updates.
     */
    public void stopUpdates() {
        try {
            mRequestType = REQUEST_TYPE.STOP;
            if (Globals.HAS_GOOGLE_PLAY_SVC) {
                Globals.logIt("ACTUPDATE", "ATTEMPT STOP UPDATES");
                if (!checkingActivityState) {
                    checkingActivityState = true;
                    mActivityRecognitionClient.connect();
                } else {
                    if (mActivityRecognitionClient != null) {
                        mActivityRecognitionClient.disconnect();
                    }
                    checkingActivityState = false;
                    stopUpdates();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Requests or removes activity updates depending on the request type, then disconnects.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        Globals.logIt("ACTUPDATE", "CONNECTED");
        switch (mRequestType) {
            case START:
                if (mActivityRecognitionClient != null) {
                    ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mActivityRecognitionClient, Globals.ACTIVITY_DETECTION_INTERVAL,
                            mActivityRecognitionPendingIntent);
                }
                break;
            case STOP:
                if (mActivityRecognitionClient != null) {
                    ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mActivityRecognitionClient, mActivityRecognitionPendingIntent);
                }
                break;
            default:
                break;
        }

        checkingActivityState = false;
        if (mActivityRecognitionClient != null) {
            mActivityRecognitionClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int flag) {
        Globals.logIt("ACTUPDATE", "CONN FAILED");
        Globals.logIt("ACTUPDATE", "DISCONNECTED");
        checkingActivityState = false;
        mActivityRecognitionClient = null;
    }

    /**
     * If onConnectionFailed() is called, do not request or remove activity
     * updates until onConnected() is called.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Globals.logIt("ACTUPDATE", "CONN FAILED");
        checkingActivityState = false;
    }

    /**
     * Retry counter shared by getNextPlayInfo and checkNPIValidity.
     */
    int gpfnTries = 0;

    /**
     * Filled and emptied by register and deregister messages. An empty list makes onPrepared and
     * checkNPIValidity stop the service.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    /**
     * A RemoteException, for example from a client that has gone away, removes that client by
     * index. sendMessageToUI loops from the end, so the removal does not skip anyone.
     */
    private void sendClientMsg(int i, Message msg) {
        if (mClients != null) {
            if (mClients.get(i) != null) {
                try {
                    mClients.get(i).send(msg);
                } catch (RemoteException e) {
                    mClients.remove(i);
                }
            } else {
                Globals.logIt("MSG", "CLIENT NULL");
            }
        } else {
            Globals.logIt("MSG", "CLIENTSSSS NULL");
        }
    }

    /**
     * Sends one message to every client, adding a Bundle whose key depends on the message type. A
     * new Message is obtained for each client because a Message can be sent only once. The status
     * text is cached even with no clients, so MEDIA_REQ_TXT_STATUS can resend it later.
     */
    private void sendMessageToUI(int what, String txt) {
        if (what == Globals.UI_SET_STATUS) {
            Globals.LAST_UI_STATUS = txt.toString();
        }

        for (int i = mClients.size() - 1; i >= 0; i--) {
            Message msg = Message.obtain(null, what);
            switch (what) {
                case Globals.UI_SET_AD_IMG:
                    // The ad URL is taken from the current response when there is one, otherwise
                    // the cached value is sent. txt is not used.
                    if (Globals.CURRENT_RESP != null) {
                        Globals.LAST_AD_URL = Globals.CURRENT_RESP.getAdImgUrl();
                    }
                    Bundle b2 = new Bundle();
                    b2.putString("uiAdBundle", Globals.LAST_AD_URL);
                    msg.setData(b2);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_SET_STATUS:
                    Globals.LAST_UI_STATUS = txt.toString();
                    Bundle b = new Bundle();
                    b.putString("statusBundle", txt.toString());
                    msg.setData(b);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_SHOW_SOMETHING:
                    Bundle b5 = new Bundle();
                    b5.putString("showBundle", txt.toString());
                    msg.setData(b5);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_HIDE_SOMETHING:
                    Bundle b6 = new Bundle();
                    b6.putString("hideBundle", txt.toString());
                    msg.setData(b6);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_MASTER_STATUS:
                    Bundle b7 = new Bundle();
                    b7.putString("masterStatusBundle", txt.toString());
                    msg.setData(b7);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_SET_PLAYING_FILE:
                    Bundle b8 = new Bundle();
                    // The file name comes from Globals.CURRENT_RESP, not from txt, so a response
                    // must be set whenever clients are present.
                    b8.putString("uiCurrFilePlaying", Globals.CURRENT_RESP.getFileName());
                    msg.setData(b8);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_SET_MEDIA_CONTROLS:
                    Bundle b4 = new Bundle();
                    b4.putBooleanArray("uiMediaControlsSet", Globals.UI_MEDIA_CONTROLS_VAL);
                    msg.setData(b4);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_HIDE_LOADER:
                    Bundle bDone = new Bundle();
                    bDone.putString("loaderBundle", txt.toString());
                    msg.setData(bDone);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_SHOW_LOADER:
                    Bundle bCrit = new Bundle();
                    bCrit.putString("loaderBundle", txt.toString());
                    msg.setData(bCrit);
                    sendClientMsg(i, msg);
                    break;
                case Globals.UI_SET_WHERE_AM_I:
                    Bundle bLoc = new Bundle();
                    bLoc.putString("whereAmIBundle", txt.toString());
                    msg.setData(bLoc);
                    sendClientMsg(i, msg);
                    break;
                // Every other code, such as UI_SERVICE_DYING or UI_MENU_UPDATE, is sent with no
                // data.
                default:
                    sendClientMsg(i, msg);
                    break;
            }
        }
    }

}
