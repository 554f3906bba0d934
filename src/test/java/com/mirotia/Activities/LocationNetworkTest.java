/*
 * Covers the home screen's recovery paths: location denied or unavailable, lost network, requests
 * that fail while the server is out of reach, and a failed first connection. Each test breaks one
 * thing, either through a Robolectric shadow or by pointing Globals.SVC_URL_ARRAY at a closed
 * local port. It then waits for the screen's reaction, restores what it broke and waits for the
 * app to recover. latestDialog polls for up to ten seconds for a showing AlertDialog whose message
 * starts with the given text.
 */
package com.mirotia.Activities;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.mirotia.Helpers.GLogItem;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 10: no location (1116), network loss (1114) and the initial connection error (1126), each with its retry. */
@RunWith(RobolectricTestRunner.class)
public class LocationNetworkTest {
	Application app = RuntimeEnvironment.getApplication();

	AlertDialog latestDialog(String startOfMessage) throws Exception {
		assertTrue(AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith(startOfMessage), 10000));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void noLocationAsksForThePermissionThenShowsTheDialogAndRetries() throws Exception {
		InitLogin home = AppHost.home(40.5, -90.5);
		// With fine location denied, message 570 to the service must lead to a permission request
		// with code 100.
		shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
		home.sendMessageToService(570);
		assertTrue(AppHost.await(() -> shadowOf(home).getLastRequestedPermission() != null, 5000));
		assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
		// granted: the location subscription starts again and hands on the last fix
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
		// AD_LOCATION is cleared just before the grant, so a non-null value afterwards can only
		// have arrived after the permission result.
		Globals.AD_LOCATION = null;
		home.onRequestPermissionsResult(100, new String[] { ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(AppHost.await(() -> Globals.AD_LOCATION != null, 5000));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the next 570 message must bring up the no-location dialog; GPS
		// is turned back on before Retry so the retry can yield a fix.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		home.sendMessageToService(570);
		AlertDialog noLocation = latestDialog("You do not appear to have");
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Globals.AD_LOCATION = null;
		noLocation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> Globals.AD_LOCATION != null, 5000));
	}

	@Test
	public void networkLossShowsTheLayerUntilTheConnectionIsBack() throws Exception {
		InitLogin home = AppHost.home(40.5, -90.5);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The current NetworkInfo is kept first so that, after null has meant no connection for
		// the next playlist step, it can be put back.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.continuePlaylist();
		assertTrue(AppHost.await(() -> home.netErrDialog.isShowing(), 5000));
		assertTrue(((TextView) home.netErrDialog.findViewById(AndroidItems.getMainNetworkLossTextviewID())).getText().toString()
				.startsWith("Network connectivity has been lost"));
		// Restoring the saved NetworkInfo must be enough for the dialog to close within 20 s.
		shadowOf(cm).setActiveNetworkInfo(online);
		assertTrue(AppHost.await(() -> !home.netErrDialog.isShowing(), 20000));
	}

	@Test
	public void fixesWaitForTheServerWhileItCannotBeReached() throws Exception {
		InitLogin home = AppHost.home(40.5, -90.5);
		AppHost.settle();
		String[] server = Globals.SVC_URL_ARRAY;
		// The socket only reserves a free port and is closed by try-with-resources, so the URL
		// points at a port with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			Globals.SVC_URL_ARRAY = new String[] { "http://127.0.0.1:" + s.getLocalPort() + "/GeoTalkSvc.asmx" };
		}
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		AppHost.fix(40.6, -90.5, 0, 25);
		// The fix must have reached Globals.LAST_LAT before the playlist step that fails.
		assertTrue(AppHost.await(() -> Globals.LAST_LAT == 40.6, 5000));
		home.continuePlaylist();
		AppHost.settle();
		// the fix stays batched while the requests fail, and goes with the first one the server gets
		assertTrue(AppHost.await(() -> new ArrayList<GLogItem>(Globals.gpsRecordObjs).stream().anyMatch(r -> r.toXmlString().contains(">40.6<")), 5000));
		Globals.SVC_URL_ARRAY = server;
		// Capture starts only after the good address is restored, so a recorded call holding 40.6
		// comes from a request made after that.
		AppHost.capture();
		home.continuePlaylist();
		assertTrue(AppHost.await(() -> AppHost.calls.stream().anyMatch(c -> c.contains(">40.6<")), 20000));
	}

	@Test
	public void aFailedRequestIsTriedAgainLaterInADrive() throws Exception {
		InitLogin home = AppHost.home(40.5, -90.5);
		// a drive's worth of answered requests
		for (int i = 0; i < 5; i++) {
			home.continuePlaylist();
			AppHost.settle();
		}
		// then one request fails, and the server answers again
		AppHost.capture();
		// failNext is set to 1 before the next request; the test then expects two captured calls,
		// the failed one and the one that follows it.
		AppHost.failNext = 1;
		// (asked again while the service is busy with a request of its own)
		assertTrue(AppHost.await(() -> {
			// continuePlaylist is called only while nothing is captured and STS_PROCESSING is
			// false, so the poll never asks while the service is busy.
			if (AppHost.calls.isEmpty() && !Globals.STS_PROCESSING) home.continuePlaylist();
			return !AppHost.calls.isEmpty();
		}, 10000));
		assertTrue(AppHost.await(() -> AppHost.calls.size() == 2, 10000));
	}

	@Test
	public void initialConnectionErrorOffersRetry() throws Exception {
		AppHost.start();
		String[] server = Globals.SVC_URL_ARRAY;
		try (ServerSocket s = new ServerSocket(0)) {
			Globals.SVC_URL_ARRAY = new String[] { "http://127.0.0.1:" + s.getLocalPort() + "/GeoTalkSvc.asmx" };
		}
		// With CURRENT_CONN_INFO cleared, success later shows up as a new connection whose id is
		// not empty.
		Globals.CURRENT_CONN_INFO = null;
		app.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Globals.PREF_LBL_EULA, true).commit();
		Robolectric.buildActivity(InitLogin.class).setup();
		AppHost.fix(40.5, -90.5, 0, 25);
		AlertDialog error = latestDialog("There was an error establishing a connection");
		// The good address is put back before Retry is pressed so the second attempt can connect.
		Globals.SVC_URL_ARRAY = server;
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.await(() -> Globals.CURRENT_CONN_INFO != null && !Globals.CURRENT_CONN_INFO.getConnectionID().isEmpty(), 20000));
	}
}
