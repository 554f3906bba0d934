/*
 * Opens the advisory map the way the drawer does and inspects what it draws by reading private
 * state: the map's shapes list and each marker's icon resource, both reached by reflection through
 * field. The map field is filled by getMapAsync after the activity is set up, and shapes() depends
 * on it, so shapes() is only usable after that call. One test serves its own SOAP reply from a
 * local HttpServer to check the 250-advisory question and how rows at a shared position are spread
 * apart. Another serves a camera feed for a map layer. overlaysOff empties the static overlay and
 * layer settings after each test so later tests start with none.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;
import com.mirotia.Helpers.GMapLayer;
import com.mirotia.Helpers.MapAdvisory;
import com.mirotia.Helpers.MapLayerLoad;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 18: the advisory map from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class GMapTest {
	/**
	 * Assigned in each test's getMapAsync callback; shapes() reads it.
	 */
	GoogleMap map;

	@After
	public void overlaysOff() {
		Globals.mapOverlays.clear();
		Globals.mapLayers = new MapLayerLoad[] {};
		// The active-overlay position is reset to -1 along with the emptied lists.
		Globals.GMAP_ACTIVE_OVERLAY_ARRAY_POS = -1;
	}

	@Test
	public void drawerMapShowsAdvisoriesRouteAndDetails() throws Exception {
		// a route saved before, as directions save it
		RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(
				Globals.PREF_LBL_ROUTE_ENCODED_POLY, PolyUtil.encode(Arrays.asList(new LatLng(39.78, -89.65), new LatLng(39.80, -89.60)))).commit();
		// The route is written to preferences before the home screen starts, so the map can draw
		// it as Globals.lastPolyline.
		InitLogin home = AppHost.home(39.7990, -89.6000);
		ListView drawer = home.findViewById(AndroidItems.getDrawerObj());
		assertTrue(AppHost.await(() -> drawer.getAdapter() != null, 5000));
		// Capture begins just before the pick so that AppHost.calls, searched below, holds the
		// advisory request the pick leads to.
		AppHost.capture();
		// the map opens once the service has the advisories (560, 1115), maybe already within the pick
		Intent picked = AppHost.drawerPick(home, "Advisory Map");
		assertTrue(AppHost.await(() -> picked != null || shadowOf(home).peekNextStartedActivity() != null, 10000));
		Intent next = picked != null ? picked : shadowOf(home).getNextStartedActivity();
		// The request must carry the home position, the IL state, the preferred advisory types and
		// a range of 10.000; each value is matched right after a tag's closing ">".
		String call = AppHost.calls.stream().filter(c -> c.contains("GetAllAdvWithinLatLngRadTypes")).findFirst().get();
		for (String p : new String[] { "39.799</Latitude>", "-89.6</Longitude>", "IL</states>", Globals.ADV_TYPES_PREF + "</AdvisoryTypes>", "10.000</range>" })
			assertTrue(call, call.contains(">" + p));
		// windowFocusChanged(true) follows setup; the markers are inspected only after both.
		GMap gmap = Robolectric.buildActivity(GMap.class, next).setup().windowFocusChanged(true).get();
		((SupportMapFragment) gmap.getSupportFragmentManager().findFragmentById(AndroidItems.getMapView())).getMapAsync(m -> map = m);
		// the advisories within 10 miles in IL of the chosen types, each with the icon its type's code names
		List<Marker> advs = gmap.loadedLayers.get("Advisories");
		assertEquals(Arrays.asList("Crash on I-55 northbound near Clear Lake Ave", "Slow traffic on I-55 near Sangamon Ave",
				"Work zone on I-55 near South Grand Ave", "Lane closure on I-55 at Stevenson Dr", "Work zone on I-72 near MacArthur Blvd"),
				advs.stream().map(Marker::getTitle).collect(java.util.stream.Collectors.toList()));
		// Icons are compared as resource ids taken out by icon(); only advisories 0, 1 and 4 and
		// the current-location marker are checked.
		assertEquals(AndroidItems.getCautionIcon(), icon(advs.get(0)));
		assertEquals(AndroidItems.getSlowdownIcon(), icon(advs.get(1)));
		assertEquals(AndroidItems.getPlanXIcon(), icon(advs.get(4)));
		assertEquals(AndroidItems.getCurLocIcon(), icon(gmap.youMarker));
		// The map's shapes must hold every advisory marker, the current-location marker and the
		// route line.
		assertTrue(shapes().containsAll(advs) && shapes().contains(gmap.youMarker) && shapes().contains(Globals.lastPolyline));

		// a tap on a marker opens its window with the title, the text and the picture; a tap on the window shows the details
		Marker far = advs.get(4);
		View panel = gmap.getSupportFragmentManager().findFragmentById(AndroidItems.getMapView()).getView();
		// The marker's screen point comes from the map projection, and the tap lands 10 pixels
		// above it.
		Point p = map.getProjection().toScreenLocation(far.getPosition());
		tap(panel, p.x, p.y - 10);
		assertTrue(far.isInfoWindowShown());
		ImageView badge = panel.findViewById(AndroidItems.getMarkerInfoBadge());
		View window = (View) badge.getParent();
		// The badge picture arrives later, so the wait is for a bitmap 160 pixels wide.
		assertTrue(AppHost.await(() -> ((BitmapDrawable) badge.getDrawable()).getBitmap().getWidth() == 160, 10000));
		assertEquals(far.getTitle(), ((TextView) window.findViewById(AndroidItems.getMarkerInfoTitle())).getText().toString());
		assertEquals(far.getSnippet(), ((TextView) window.findViewById(AndroidItems.getMarkerInfoSnippet())).getText().toString());
		// Tapping the centre of the info window opens a details dialog whose title is the marker
		// title and whose message is the advisory's full text.
		tap(panel, window.getLeft() + window.getWidth() / 2, window.getTop() + window.getHeight() / 2);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(far.getTitle(), shadowOf(details).getTitle().toString());
		assertEquals("Shoulder work on I-72 at milepost 93. Watch for workers.", shadowOf(details).getMessage().toString());

		// refresh reloads the advisories (630, 1124) into new markers
		shadowOf(gmap).clickMenuItem(AndroidItems.getMapRefreshID());
		// refreshMapIcon going back to null is what the test takes as the end of the reload.
		assertTrue(AppHost.await(() -> gmap.refreshMapIcon == null, 10000));
		// assertNotSame shows a new list was stored, and the previously tapped marker must no
		// longer be among the shapes.
		assertNotSame(advs, gmap.loadedLayers.get("Advisories"));
		assertEquals(5, gmap.loadedLayers.get("Advisories").size());
		assertTrue(shapes().containsAll(gmap.loadedLayers.get("Advisories")) && !shapes().contains(far));

		// Clear Route takes the line off and forgets the saved route; the advisories come back
		shadowOf(gmap).clickMenuItem(AndroidItems.getMapClearRouteID());
		assertTrue(AppHost.await(() -> gmap.refreshMapIcon == null, 10000));
		// Six shapes, all markers: the five advisories plus the current-location marker, with the
		// polyline gone.
		assertEquals(6, shapes().size());
		assertTrue(shapes().stream().allMatch(s -> s instanceof Marker));
		assertNull(Globals.ROUTE_POINTS);
		// Clearing stores an empty string under the key rather than removing it, so the null
		// default is not what comes back.
		assertEquals("", gmap.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).getString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, null));
		assertEquals("Cleared Route", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/**
	 * 250 advisories or more ask before the map loads (1117). The reply, served here, also holds rows
	 * without a description or latitude, which are dropped, and rows at one position, which are moved
	 * 0.01 east each until they stand apart.
	 */
	@Test
	public void manyAdvisoriesAskFirstAndSharedPositionsMoveApart() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		// The first row has no desc and the second no lat, so both are dropped; all 251 rows that
		// follow sit at 39.8, -89.6.
		StringBuilder rows = new StringBuilder("<row><lat>39.8</lat><lng>-89.6</lng></row><row><lng>-89.6</lng><desc>d</desc></row>");
		for (int i = 0; i < 251; i++)
			rows.append("<row><lat>39.8</lat><lng>-89.6</lng><desc>d</desc><icon>T</icon></row>");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The method name is whatever follows the last slash of the SOAPAction header, and it
			// is echoed into the response and result element names.
			String m = ex.getRequestHeaders().getFirst("SOAPAction").replaceAll(".*/", "");
			byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + m + "Response><" + m
					+ "Result><Data>" + rows + "</Data></" + m + "Result></" + m + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			// only the map call is answered here; the others go on to the stand-in server
			ex.sendResponseHeaders(m.equals("GetAllAdvWithinLatLngRadTypes") ? 200 : 500, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		ListView drawer = home.findViewById(AndroidItems.getDrawerObj());
		assertTrue(AppHost.await(() -> drawer.getAdapter() != null, 5000));
		// The local server is put first in the list and SVC_LAST_GOOD_SERVER is set to 0, so
		// requests are tried there first; the previous first address moves to index 1.
		Globals.SVC_URL_ARRAY = new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/", Globals.SVC_URL_ARRAY[0] };
		Globals.SVC_LAST_GOOD_SERVER = 0;
		Intent early = AppHost.drawerPick(home, "Advisory Map");
		assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("more than 250 advisories"), 10000));
		server.stop(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// While the question is open, neither the pick nor the home screen has started the map.
		assertTrue(early == null && shadowOf(home).getNextStartedActivity() == null);
		assertEquals(251, Globals.alMapAdv.size());
		Set<String> at = new HashSet<String>();
		for (MapAdvisory a : Globals.alMapAdv)
			assertTrue(a.lat.equals("39.8") && at.add(a.lng));
		// Each further row at the shared position moves 0.01 east: row 1 lands at -89.6 + 0.01 =
		// -89.59, and row 250 at -89.6 + 2.5 = -87.1.
		assertEquals(-89.59, Double.parseDouble(Globals.alMapAdv.get(1).lng), 1e-9);
		assertEquals(-87.1, Double.parseDouble(Globals.alMapAdv.get(250).lng), 1e-9);
		// Confirming the question is what lets the home screen start the map.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.await(() -> true, 0);
		assertEquals(GMap.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A build with 12 tile overlays and a camera layer (an outside feed, served here, whose icon is a
	 * download): the legend turns one overlay on, the layer loads from the Layers dialog, and after
	 * Clear Route the overlay is drawn again and the layer can be loaded again.
	 */
	@Test
	public void overlayAndLayerComeBackAfterClearRoute() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(
				Globals.PREF_LBL_ROUTE_ENCODED_POLY, PolyUtil.encode(Arrays.asList(new LatLng(39.78, -89.65), new LatLng(39.80, -89.60)))).commit();
		// Twelve overlays, each with a single legend item and a tile URL template with three %d
		// slots.
		for (int i = 1; i <= 12; i++) {
			GMapLayer o = new GMapLayer("Overlay " + i, "", "http://tiles.example/" + i + "/%d/%d/%d.png", true);
			o.addLegendItem("Slow", "FF0000");
			Globals.mapOverlays.add(o);
		}
		HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", ex -> {
			byte[] reply = ("<cams><cam><lat>39.80</lat><lng>-89.62</lng><name>Cam A</name><desc>I-55 at Sangamon Ave, northbound</desc></cam>"
					+ "<cam><lat>39.76</lat><lng>-89.66</lng><name>Cam B</name><desc>I-72 at MacArthur Blvd, westbound</desc></cam></cams>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		feed.start();
		// The layer reads cam elements with lat, lng, desc and name children from the local feed;
		// its icon URL is built from AppHost.server().
		Globals.mapLayers = new MapLayerLoad[] { new MapLayerLoad("Cameras", "http://127.0.0.1:" + feed.getAddress().getPort() + "/cams", "cam", "lat", "lng",
				"desc", AppHost.server() + "/images/camera.png", "name", "img", "", "camCache", "camCacheTime", 1) };
		InitLogin home = AppHost.home(39.7990, -89.6000);
		Intent picked = AppHost.drawerPick(home, "Advisory Map");
		assertTrue(AppHost.await(() -> picked != null || shadowOf(home).peekNextStartedActivity() != null, 10000));
		GMap gmap = Robolectric.buildActivity(GMap.class, picked != null ? picked : shadowOf(home).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		((SupportMapFragment) gmap.getSupportFragmentManager().findFragmentById(AndroidItems.getMapView())).getMapAsync(m -> map = m);

		// the legend: turning on the last overlay shows only its legend, and Apply draws its tiles
		shadowOf(gmap).clickMenuItem(AndroidItems.getMapShowOverlays());
		AppHost.await(() -> true, 0);
		// The legend is a dialog fragment under the tag "dialog", looked up after the zero-length
		// await.
		LayerLegendFragment legend = (LayerLegendFragment) gmap.getSupportFragmentManager().findFragmentByTag("dialog");
		ArrayList<View> found = new ArrayList<View>();
		legend.mainView.findViewsWithText(found, "Overlay 12", View.FIND_VIEWS_WITH_TEXT);
		// Clicking the Overlay 12 entry must leave only the twelfth legend, index 11, visible and
		// all the others GONE.
		found.get(0).performClick();
		for (int b = 0; b < 12; b++)
			assertEquals(b == 11 ? View.VISIBLE : View.GONE, legend.mainView.findViewById(Globals.mapOverlays.get(b).getLegendViewId()).getVisibility());
		legend.mainView.findViewById(AndroidItems.getMapOverlaysButtonId()).performClick();
		// getThisLayer is the object that must appear among the map's shapes once Apply is
		// pressed.
		assertTrue(shapes().contains(Globals.mapOverlays.get(11).getThisLayer()));

		// the layer, checked in the Layers dialog, is kept under its title once its icon is in
		layers(gmap);
		assertTrue(AppHost.await(() -> gmap.loadedLayers.get("Cameras") != null, 10000));
		List<Marker> cams = gmap.loadedLayers.get("Cameras");
		assertEquals(Arrays.asList("Cam A", "Cam B"), cams.stream().map(Marker::getTitle).collect(java.util.stream.Collectors.toList()));
		assertTrue(shapes().containsAll(cams));

		// Clear Route: the overlay is drawn again and the layer loads again when checked
		shadowOf(gmap).clickMenuItem(AndroidItems.getMapClearRouteID());
		assertTrue(AppHost.await(() -> gmap.refreshMapIcon == null, 10000));
		assertTrue(shapes().contains(Globals.mapOverlays.get(11).getThisLayer()));
		// The camera markers from before Clear Route are gone, so the layer has to be loaded again
		// from the dialog.
		assertFalse(shapes().contains(cams.get(0)));
		layers(gmap);
		assertTrue(AppHost.await(() -> gmap.loadedLayers.get("Cameras") != null, 10000));
		assertEquals(2, gmap.loadedLayers.get("Cameras").size());
		assertTrue(shapes().containsAll(gmap.loadedLayers.get("Cameras")));
		feed.stop(0);
	}

	/** Taps the first row of the Layers dialog and saves. */
	static void layers(GMap gmap) throws Exception {
		shadowOf(gmap).clickMenuItem(AndroidItems.getMapMenuLayerId());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = dialog.getListView();
		// performItemClick needs a row view, so the adapter builds one for position 0.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.await(() -> true, 0);
	}

	/**
	 * Reads the private shapes list of the map set by getMapAsync; the map must already be
	 * assigned.
	 */
	List<?> shapes() throws Exception {
		return (List<?>) field(map, GoogleMap.class, "shapes");
	}

	/**
	 * Follows the marker's private options to its icon and returns that icon's resourceId as an
	 * int.
	 */
	static int icon(Marker m) throws Exception {
		Object options = field(m, Marker.class, "options");
		Object icon = field(options, options.getClass(), "icon");
		return (Integer) field(icon, icon.getClass(), "resourceId");
	}

	/**
	 * getDeclaredField only finds fields declared directly on c, so c must be the class that
	 * declares the field.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Sends a down and an up 50 ms apart at one point, then a zero-length await, so the view
	 * receives the pair as a single tap.
	 */
	static void tap(View v, float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.await(() -> true, 0);
	}
}
