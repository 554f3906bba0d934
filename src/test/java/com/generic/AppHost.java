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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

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
						"stubs/server/StandInServer.java", String.valueOf(port)).redirectErrorStream(true)
						.redirectOutput(new File("target/stand-in-server.log")).start();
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

	/** Lets the background calls still running (a previous test's too) finish and hand on their answers. */
	public static void settle() throws InterruptedException {
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle(), 30000);
	}

	/** Points the app's own service URL settings at the stand-in server and does the host's part. */
	public static void start() throws Exception {
		String base = server();
		// the previous test's service ends, as with a new process: its onDestroy puts the app's statics back
		settle();
		if (service != null) service.destroy();
		Globals.SVC_URL_ARRAY = new String[] { base + "/GeoTalkSvc.asmx" };
		Globals.SVC_LAST_GOOD_SERVER = -1;
		com.mirotia.citizenreporting.network.soap.SOAPFcts.SVC_URL_ARRAY = new String[] { base + "/CitRep.asmx" };
		Application app = RuntimeEnvironment.getApplication();
		// a device with free space, so sticky prompts are downloaded
		ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 50000, 50000);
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
		// connected, and the connection's settings applied (the drawer is built last, 1123)
		android.widget.ListView drawer = home.findViewById(AndroidItems.getDrawerObj());
		if (!await(() -> Globals.CURRENT_CONN_INFO != null && !Globals.CURRENT_CONN_INFO.getConnectionID().isEmpty()
				&& drawer.getAdapter() != null, 20000)) {
			throw new AssertionError("no connection from the stand-in server");
		}
		return home;
	}

	/** The request bodies (unescaped) that passed the relay since the last capture(). */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** How many of the next calls the relay notes and then answers with a server error instead of passing on. */
	public static volatile int failNext;
	private static HttpServer relay;

	/** From now on the app's calls to both services pass a local relay on their way to the stand-in server, which notes each in calls. */
	public static void capture() throws Exception {
		if (relay == null) {
			String target = server();
			relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			relay.createContext("/", ex -> {
				byte[] body = ex.getRequestBody().readAllBytes();
				calls.add(new String(body, StandardCharsets.UTF_8).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
				if (failNext > 0) {
					failNext--;
					ex.sendResponseHeaders(500, -1);
					ex.close();
					return;
				}
				HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI().getPath()).openConnection();
				c.setDoOutput(true);
				c.setRequestProperty("SOAPAction", ex.getRequestHeaders().getFirst("SOAPAction"));
				c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				c.getOutputStream().write(body);
				byte[] reply = (c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
				ex.getResponseHeaders().set("Content-Type", c.getContentType());
				ex.sendResponseHeaders(c.getResponseCode(), reply.length);
				try (OutputStream out = ex.getResponseBody()) { out.write(reply); }
			});
			relay.start();
		}
		calls.clear();
		failNext = 0;
		String base = "http://127.0.0.1:" + relay.getAddress().getPort();
		Globals.SVC_URL_ARRAY = new String[] { base + "/GeoTalkSvc.asmx" };
		com.mirotia.citizenreporting.network.soap.SOAPFcts.SVC_URL_ARRAY = new String[] { base + "/CitRep.asmx" };
	}

	/** Taps the drawer row with that title (once the drawer is built) and returns the intent it started. */
	public static Intent drawerPick(Activity activity, String title) throws InterruptedException {
		android.widget.ListView list = activity.findViewById(AndroidItems.getDrawerObj());
		if (!await(() -> list.getAdapter() != null, 10000)) throw new AssertionError("no drawer");
		int row = java.util.Arrays.asList(Globals.buildAdditionalItemDrawerNames()).indexOf(title);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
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
