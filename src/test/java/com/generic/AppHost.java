package com.generic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mirotia.Activities.InitLogin;
import com.mirotia.Activities.StartupController;
import com.mirotia.GeoTalkCommon.GeoTalkService;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part that Android would do for the app under Robolectric: the stand-in server
 * (stubs/server, started once per test JVM), permissions, GPS fixes, the GeoTalkService that the
 * activities start and bind, and a MediaPlayer that accepts streams and files.
 */
public final class AppHost {
	private static int port;
	public static ServiceController<GeoTalkService> service;

	/** Starts the stand-in server once (port from -Dserver.port, else a free one) and returns its base URL. */
	public static synchronized String server() throws Exception {
		if (port == 0) {
			int wanted = Integer.getInteger("server.port", 0);
			if (wanted > 0) {
				port = wanted;
			} else {
				try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
				Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
						"stubs/server/StandInServer.java", String.valueOf(port)).inheritIO().start();
				Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
				long end = System.currentTimeMillis() + 60000;
				while (true) {
					try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) { break; }
					catch (Exception e) { if (System.currentTimeMillis() > end) throw e; Thread.sleep(200); }
				}
			}
		}
		return "http://127.0.0.1:" + port;
	}

	/** Points the app's own service URL settings at the stand-in server and does the host's part. */
	public static void start() throws Exception {
		String base = server();
		Globals.SVC_URL_ARRAY = new String[] { base + "/GeoTalkSvc.asmx" };
		com.mirotia.citizenreporting.network.soap.SOAPFcts.SVC_URL_ARRAY = new String[] { base + "/CitRep.asmx" };
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACTIVITY_RECOGNITION);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The service as Android runs it once the app starts and binds it: created, started, listed as running.
		ComponentName name = new ComponentName(app, GeoTalkService.class);
		service = Robolectric.buildService(GeoTalkService.class, new Intent().setComponent(name)).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent().setComponent(name)));
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = name;
		info.process = app.getPackageName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	/**
	 * A started app past its first run: the EULA was agreed before, the launcher opened InitLogin,
	 * and a GPS fix at (lat, lng) got the service its connection from the server.
	 */
	public static InitLogin home(double lat, double lng) throws Exception {
		start();
		Globals.CURRENT_CONN_INFO = null;
		RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(Globals.PREF_LBL_EULA, true).commit();
		Activity startup = Robolectric.buildActivity(StartupController.class).setup().get();
		InitLogin home = Robolectric.buildActivity(InitLogin.class, shadowOf(startup).getNextStartedActivity()).setup().get();
		fix(lat, lng, 0, 25);
		if (!await(() -> Globals.CURRENT_CONN_INFO != null && !Globals.CURRENT_CONN_INFO.getConnectionID().isEmpty(), 20000)) {
			throw new AssertionError("no connection from the stand-in server");
		}
		return home;
	}

	/** Gives a GPS fix to the location manager, as the GPS receiver would. */
	public static void fix(double lat, double lng, float heading, float speed) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat); l.setLongitude(lng); l.setBearing(heading); l.setSpeed(speed);
		l.setAccuracy(5); l.setAltitude(180); l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** Runs the main looper (and the app's background tasks) until the condition holds or the time is up. */
	public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
		}
	}
}
