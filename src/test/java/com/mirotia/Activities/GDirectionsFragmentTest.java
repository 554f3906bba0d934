/*
 * Exercises the directions dialog, a GDirectionsFragment found under the tag "dialog", opened from
 * the home screen's directions button or from Settings. The first test picks places from
 * autocomplete suggestions, then checks the Maps Intent, the saved route and whether the Places
 * client is connected. The second turns Globals.useManualRoutes on, types places directly and
 * reads each outcome from the title of the newest alert dialog. The @After method turns manual
 * routes off again because the flag is a static that would carry into later tests.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.maps.android.PolyUtil;
import com.mirotia.Helpers.PlacesAutoCompleteAdapter;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 19: directions with place autocomplete, from the home screen and from Settings. */
@RunWith(RobolectricTestRunner.class)
public class GDirectionsFragmentTest {

	@After
	public void routesOff() {
		Globals.useManualRoutes = false;
	}

	@Test
	public void placesPickedFromSuggestionsSaveTheRouteAndOpenMaps() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		// A package under Globals.GOOGLE_MAPS_PKG_ID is installed in the shadow package manager;
		// the component check below expects the Maps Intent to name that package.
		PackageInfo maps = new PackageInfo();
		maps.packageName = Globals.GOOGLE_MAPS_PKG_ID;
		shadowOf(home.getPackageManager()).installPackage(maps);
		GDirectionsFragment dialog = open(home, AndroidItems.getMainDirectionsBtnID());
		pick(dialog, AndroidItems.getGDirectionsFragmentFromText(), "spring", "Springfield, IL");
		pick(dialog, AndroidItems.getGDirectionsFragmentToText(), "Chic", "Chicago, IL");
		Object places = ((AutoCompleteTextView) dialog.mainView.findViewById(AndroidItems.getGDirectionsFragmentToText())).getAdapter();
		// mGoogleApiClient is a private field, so reflection reads it to see that the client is
		// connected while the dialog is open.
		Field client = PlacesAutoCompleteAdapter.class.getDeclaredField("mGoogleApiClient");
		client.setAccessible(true);
		assertTrue(((GoogleApiClient) client.get(places)).isConnected());
		submit(dialog);
		assertTrue(AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null, 10000));
		Intent next = shadowOf(home).getNextStartedActivity();
		// Both place names go into the address as saddr and daddr exactly as picked, spaces and
		// commas unencoded.
		assertEquals("http://maps.google.com/maps?saddr=Springfield, IL&daddr=Chicago, IL", next.getDataString());
		assertEquals(Globals.GOOGLE_MAPS_PKG_ID, next.getComponent().getPackageName());
		// the route runs from Springfield to Chicago and is saved
		assertEquals(39.7817, Globals.ROUTE_POINTS.get(0).latitude, 1e-5);
		assertEquals(-87.6298, Globals.ROUTE_POINTS.get(Globals.ROUTE_POINTS.size() - 1).longitude, 1e-5);
		SharedPreferences prefs = home.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE);
		// The saved encoded polyline must decode back to exactly the points held in
		// Globals.ROUTE_POINTS.
		assertEquals(Globals.ROUTE_POINTS, PolyUtil.decode(prefs.getString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, "")));
		assertEquals("Springfield, IL", prefs.getString(Globals.PREF_LBL_ROUTE_NAME_BEGIN, null));
		assertEquals("Chicago, IL", prefs.getString(Globals.PREF_LBL_ROUTE_NAME_END, null));
		// the dialog gone, its place suggestions let go of the Places connection
		assertFalse(((GoogleApiClient) client.get(places)).isConnected());
	}

	/** With manual routes, Settings saves a route from the last fix; an unknown place shows the error. */
	@Test
	public void routeFromMyLocationSavedAndUnknownPlaceShowsError() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		Globals.useManualRoutes = true;
		SettingsScreen settings = Robolectric.buildActivity(SettingsScreen.class, AppHost.drawerPick(home, "Settings")).setup().get();
		GDirectionsFragment dialog = open(settings, AndroidItems.getSettingsAddRouteBtn());
		// Ticking current location hides the From field; the route then begins at the last fix
		// instead of a typed place.
		dialog.mainView.findViewById(AndroidItems.getRouteDirectionsCurLocCB()).performClick();
		assertEquals(View.GONE, dialog.mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText()).getVisibility());
		((TextView) dialog.mainView.findViewById(AndroidItems.getGDirectionsFragmentToText())).setText("Peoria, IL");
		submit(dialog);
		assertEquals("Success", shown());
		// The begin string is built from doubles, so the home position 39.7990, -89.6000 prints as
		// 39.799,-89.6.
		assertEquals("39.799,-89.6", Globals.GMAP_ROUTE_BEGIN);
		assertEquals(39.799, Globals.ROUTE_POINTS.get(0).latitude, 1e-5);
		assertEquals(40.6936, Globals.ROUTE_POINTS.get(Globals.ROUTE_POINTS.size() - 1).latitude, 1e-5);

		// A fresh dialog is opened for the second route; its current-location box is left
		// unticked, so the From field is filled in.
		dialog = open(settings, AndroidItems.getSettingsAddRouteBtn());
		((TextView) dialog.mainView.findViewById(AndroidItems.getGDirectionsFragmentFromText())).setText("Springfield, IL");
		((TextView) dialog.mainView.findViewById(AndroidItems.getGDirectionsFragmentToText())).setText("Atlantis");
		submit(dialog);
		assertEquals("Error", shown());
		// the earlier route is dropped with the failed one (NOT_FOUND)
		assertNull(Globals.ROUTE_POINTS);
	}

	/**
	 * Clicks the button, then looks the fragment up by tag after a zero-length await; the result
	 * is null if nothing was added under "dialog" by then.
	 */
	static GDirectionsFragment open(FragmentActivity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		AppHost.await(() -> true, 0);
		return (GDirectionsFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Types into the field and taps the place that the suggestions offer first. */
	static void pick(GDirectionsFragment dialog, int id, String typed, String place) throws Exception {
		AutoCompleteTextView field = dialog.mainView.findViewById(id);
		field.requestFocus();
		field.setText(typed);
		// Waits up to 5 s for the adapter to hold suggestions, then requires the first one to be
		// the expected place.
		assertTrue(AppHost.await(() -> field.getAdapter().getCount() > 0, 5000));
		assertEquals(place, field.getAdapter().getItem(0));
		field.showDropDown();
		// Committing completion 0 while the drop-down is showing selects the first suggestion, and
		// the field text must then equal it.
		field.onCommitCompletion(new CompletionInfo(0, 0, null));
		assertEquals(place, field.getText().toString());
	}

	static void submit(GDirectionsFragment dialog) {
		dialog.mainView.findViewById(AndroidItems.getGDirectionsFragmentSubmitBtn()).performClick();
	}

	/** The title of the message dialog that the route call ends with. */
	static String shown() throws Exception {
		// The dialog that was newest before the submit is kept, so the wait ends only when a newer
		// dialog replaces it and an earlier Success is not read twice.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
