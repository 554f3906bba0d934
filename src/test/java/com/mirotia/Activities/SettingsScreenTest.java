/*
 * Tests the settings screen opened from the drawer of a running home screen: the location and
 * advisory-type pickers, the radius and repeat spinners, the checkboxes, debug mode, and the EULA,
 * help and route buttons. open builds the home screen and settings for each test and then starts
 * capturing calls. Each saved choice is checked in Globals or shared preferences and in the next
 * server request, found in the captured call text by nextPlayFileCall or call. The helpers click,
 * choose and checked drive views and dialogs and run the main looper, so posted work is done
 * before any assertion.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.generic.R;

import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 13-17: the settings screen, opened from the drawer of a started app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * Kept so reopen can pick Settings from this home screen's drawer again.
	 */
	InitLogin home;
	SettingsScreen settings;
	/**
	 * Kept so a test can recreate the screen, as a turn of the device would.
	 */
	ActivityController<SettingsScreen> screen;
	/**
	 * Start latitude; nextPlayFileCall adds 0.01 before each fix.
	 */
	double lat = 40.5;

	@Before
	public void open() throws Exception {
		home = AppHost.home(lat, -90.5);
		settings = reopen();
		AppHost.capture();
	}

	@After
	public void routesOff() {
		// Globals fields are static, so the manual-route flag set by eulaHelpAndRouteButtons is
		// put back after every test.
		Globals.useManualRoutes = false;
	}

	SettingsScreen reopen() throws Exception {
		// The screen is given window focus after setup, as a displayed screen would have.
		screen = Robolectric.buildActivity(SettingsScreen.class, AppHost.drawerPick(home, "Settings")).setup().windowFocusChanged(true);
		return screen.get();
	}

	void click(int id) {
		settings.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, so dialogs and saved values are
		// in place when the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title and message of the dialog that a click on the view opens. */
	String shown(int id) {
		click(id);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/** The first call of that method that the app made since the capture began. */
	String call(String method) throws Exception {
		// Calls happen in the background, so this waits up to 20 s; the trailing space in the
		// pattern keeps a name from matching a longer method name that starts with it.
		assertTrue(method, AppHost.await(() -> AppHost.calls.stream().anyMatch(c -> c.contains("<" + method + " ")), 20000));
		return AppHost.calls.stream().filter(c -> c.contains("<" + method + " ")).findFirst().get();
	}

	/** The play-file call that the next fix leads to (a new place, past the service's interval, the last call done). */
	String nextPlayFileCall() throws Exception {
		// The previous request must be finished, as the helper requires, and clearing afterwards
		// leaves only calls made after this point.
		assertTrue(AppHost.await(() -> !Globals.STS_PROCESSING, 20000));
		AppHost.calls.clear();
		// Date(0) makes the last report look long past, and twenty seconds of main-looper time
		// pass the service's interval.
		Globals.GPS_LAST_REPORTED = new Date(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// lat is a field, so each call moves further, e.g. 40.5 to 40.51, then to 40.52.
		AppHost.fix(lat += 0.01, -90.5, 0, 25);
		return call("getPlayFileNameXML");
	}

	/** Checks the given rows of the open multiple-choice dialog, unchecks the others and saves. */
	void choose(boolean... rows) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// The row count must match, or some rows would be left as they were.
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			// An item click toggles the row, so only rows whose state differs are clicked; e.g.
			// asking (true, false) of rows shown as "11" clicks row 1 only.
			if (list.isItemChecked(i) != rows[i]) list.performItemClick(null, i, i);
		}
		// The positive button saves the checked rows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the open multiple-choice dialog, 1 for checked, 0 for not. */
	String checked() {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		String rows = "";
		// E.g. two rows, both checked, give "11".
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows += list.isItemChecked(i) ? "1" : "0";
		return rows;
	}

	@Test
	public void locationsAndAdvisoryTypesAreSavedAndSent() throws Exception {
		click(AndroidItems.getSettingsStateBtnID());
		AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Illinois", states.getListView().getAdapter().getItem(0));
		assertEquals("Indiana", states.getListView().getAdapter().getItem(1));
		choose(true, true);
		// The saved value joins the abbreviations of the checked rows with commas, in row order.
		assertEquals("IL,IN", Globals.STATE_PREF);

		click(AndroidItems.getSettingsAdvTypesBtnID());
		AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Crashes (IN)", types.getListView().getAdapter().getItem(4));
		choose(true, false, true, false, true, false);
		// Rows 0, 2 and 4 checked give "101,103,201": the codes of those types joined in row
		// order.
		assertEquals("101,103,201", Globals.ADV_TYPES_PREF);

		String play = nextPlayFileCall();
		assertTrue(play, play.contains("<States>IL,IN</States>") && play.contains("<AdvisoryTypes>101,103,201</AdvisoryTypes>"));
		// The map's request must carry the same saved states and types as the play-file request.
		settings.startMapActivity();
		String map = call("GetAllAdvWithinLatLngRadTypes");
		assertTrue(map, map.contains("IL,IN</states>") && map.contains("101,103,201</AdvisoryTypes>"));

		// none saved: opened again, every row shows checked
		click(AndroidItems.getSettingsAdvTypesBtnID());
		choose(false, false, false, false, false, false);
		assertEquals("", Globals.ADV_TYPES_PREF);
		click(AndroidItems.getSettingsAdvTypesBtnID());
		assertEquals("111111", checked());
		// All six types are saved again here, so the states picker is then tested with a full type
		// list.
		choose(true, true, true, true, true, true);
		click(AndroidItems.getSettingsStateBtnID());
		choose(false, false);
		assertEquals("", Globals.STATE_PREF);
		click(AndroidItems.getSettingsStateBtnID());
		assertEquals("11", checked());
		// turned while open, the screen shows the same dialog again, which still saves
		settings = screen.recreate().get();
		// The recreated screen shows its dialog again through posted work, so the looper is idled
		// before the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		states = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(states.isShowing());
		assertEquals("Location Preferences", shadowOf(states).getTitle());
		assertEquals("Indiana", states.getListView().getAdapter().getItem(1));
		assertEquals("11", checked());
		choose(true, true);
		assertEquals("IL,IN", Globals.STATE_PREF);
	}

	@Test
	public void radiusAndRepeatIntervalAreSavedAndSent() throws Exception {
		// the radius, repeat and title labels in the settings row colour
		for (int id : new int[] { AndroidItems.getSettingsAdvRadiusLbl(), AndroidItems.getSettingsTimeoutLabel(), AndroidItems.getSettingsTitleLblId() }) {
			assertEquals(settings.getResources().getColor(R.color.settingsRowColor), ((TextView) settings.findViewById(id)).getCurrentTextColor());
		}
		Spinner radius = settings.findViewById(AndroidItems.getSettingsInterRoadSpinner());
		Spinner repeat = settings.findViewById(AndroidItems.getSettingsAdvReplaySpinner());
		assertEquals("20 miles", radius.getAdapter().getItem(2));
		assertEquals("1 hour", repeat.getAdapter().getItem(2));
		// The defaults before any change are 10 miles and 20 minutes.
		assertEquals("10 miles", radius.getSelectedItem());
		assertEquals("20 minutes", repeat.getSelectedItem());
		radius.setSelection(2);
		// Idle after each selection so its listener runs before the next change.
		shadowOf(Looper.getMainLooper()).idle();
		repeat.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		String play = nextPlayFileCall();
		// Both are sent with three decimals: 20 miles as 20.000, and 1 hour as 60.000 minutes.
		assertTrue(play, play.contains("<MileRange>20.000</MileRange>") && play.contains("<TimeOutMinutes1>60.000</TimeOutMinutes1>"));
		// Opened again, on a device whose decimal mark is a comma too, the screen shows the saved choices and keeps them.
		Locale locale = Locale.getDefault();
		// Locale.GERMANY uses a comma as its decimal mark; INT_MILE_RANGE must still read 20.000
		// with a period.
		Locale.setDefault(Locale.GERMANY);
		try {
			settings = reopen();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("20 miles", ((Spinner) settings.findViewById(AndroidItems.getSettingsInterRoadSpinner())).getSelectedItem());
			assertEquals("1 hour", ((Spinner) settings.findViewById(AndroidItems.getSettingsAdvReplaySpinner())).getSelectedItem());
			assertEquals("20.000", Globals.INT_MILE_RANGE);
		} finally {
			// Restored in finally, so a failed assertion cannot leave the German locale set for
			// later tests.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void checkboxesAreSavedAndTakeEffect() throws Exception {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE));
		CheckBox notification = settings.findViewById(AndroidItems.getSettingsNotificationCBID());
		assertTrue(notification.isChecked());
		click(AndroidItems.getSettingsNotificationCBID());
		// Unchecking removes the ongoing notification, and checking again posts it with non-empty
		// text.
		assertNull(notifications.getNotification(AndroidItems.getOngoingNotificationID()));
		click(AndroidItems.getSettingsNotificationCBID());
		assertTrue(notifications.getNotification(AndroidItems.getOngoingNotificationID()).extras.getCharSequence(Notification.EXTRA_TEXT).length() > 0);

		// all on by default: speed reporting, all directions and call breakthrough go off
		click(AndroidItems.getSettingsSpeedCBID());
		click(AndroidItems.getSettingsAllDirCBID());
		click(AndroidItems.getSettingsAdvBreakthroughCBID());
		assertFalse(Globals.ALLOW_CALL_BREAKTHROUGH);
		String play = nextPlayFileCall();
		// With speed reporting off, -999.0 is sent instead of the fix's 25, and All Directions off
		// sends 0.
		assertTrue(play, play.contains("<Speed>-999.0</Speed>") && play.contains("<DirectionalCalc>0</DirectionalCalc>"));

		click(AndroidItems.getSettingsSpeedCBID());
		click(AndroidItems.getSettingsAllDirCBID());
		click(AndroidItems.getSettingsAdvBreakthroughCBID());
		assertTrue(Globals.ALLOW_CALL_BREAKTHROUGH);
		play = nextPlayFileCall();
		assertTrue(play, play.contains("<Speed>25.0</Speed>") && play.contains("<DirectionalCalc>1</DirectionalCalc>"));
		// Mode 0 is MODE_PRIVATE; each of the four checkboxes must be saved as true after being
		// turned back on.
		SharedPreferences prefs = settings.getSharedPreferences(Globals.PREFS_NAME, 0);
		assertTrue(prefs.getBoolean(Globals.PREF_LBL_NOTIFICATION, false) && prefs.getBoolean(Globals.PREF_LBL_SPEED_RPT, false)
				&& prefs.getBoolean(Globals.PREF_LBL_ALL_DIR, false) && prefs.getBoolean(Globals.PREF_LBL_CALL_BREAKTHROUGH, false));
	}

	@Test
	public void debugModeCreatesTheDeviceIdAndClearsItsData() throws Exception {
		Globals.SETTINGS_DEBUG_MODE_VISIBLE = true; // as a build variant with the debug setting shows it
		settings = reopen();
		TextView id = settings.findViewById(AndroidItems.getSettingsDebugLblID());
		click(AndroidItems.getSettingsDebugModeCBID());
		// Waits for createDeviceID to be sent before checking that the label fills with the id.
		call("createDeviceID");
		assertTrue(AppHost.await(() -> id.getText().length() > 0, 20000));
		assertEquals(View.VISIBLE, id.getVisibility());

		String shownId = id.getText().toString();
		click(AndroidItems.getSettingsDebugModeCBID());
		String clear = call("clearDeviceData");
		// The id the label shows must be the one sent in clearDeviceData.
		assertTrue(clear, clear.contains(">" + shownId + "</DeviceID>"));
	}

	@Test
	public void eulaHelpAndRouteButtons() throws Exception {
		Globals.useManualRoutes = true; // as a build with manual routes shows the route section
		settings = reopen();
		assertEquals("End User License Agreement: " + Globals.EULAString, shown(AndroidItems.getSettingsViewEULABtnID()));
		assertEquals("Anonymous Speed Reporting: " + Globals.SETTINGS_SPEED_RPT_HELP, shown(AndroidItems.getSettingsSpeedRtpHelpBtnID()));
		assertEquals("All Directions Control: " + Globals.SETTINGS_ALL_DIR_HELP, shown(AndroidItems.getSettingsAllDirHelpBtnID()));
		assertTrue(shown(AndroidItems.getSettingsRouteHelpBtn()).startsWith("Saved Route Info: Selecting a route"));
		assertEquals("Saved Route Info: No route selected or invalid route.", shown(AndroidItems.getSettingsViewRouteBtn()));
		assertEquals("Error: No route has been selected, please set a route before getting directions.",
				shown(AndroidItems.getSettingsRouteDirectionsBtn()));
		click(AndroidItems.getSettingsAddRouteBtn());
		// The add-route button shows the directions dialog as a fragment tagged "dialog".
		assertTrue(settings.getSupportFragmentManager().findFragmentByTag("dialog") instanceof GDirectionsFragment);

		// a route saved as the directions dialog saves it, then cleared
		Globals.GMAP_ROUTE_BEGIN = "Springfield, IL";
		Globals.GMAP_ROUTE_END = "Chicago, IL";
		// The route is saved and loaded back from preferences, so ROUTE_POINTS is rebuilt from the
		// saved string, two points as asserted.
		Globals.saveRouteInfo(settings, "_p~iF~ps|U_ulLnnqC");
		Globals.loadPreferences(settings);
		assertEquals(2, Globals.ROUTE_POINTS.size());
		assertEquals("Saved Route Info: Springfield, IL to Chicago, IL", shown(AndroidItems.getSettingsViewRouteBtn()));
		click(AndroidItems.getSettingsClearRouteBtn());
		// Clearing nulls the points and removes the saved route from preferences.
		assertNull(Globals.ROUTE_POINTS);
		assertNull(settings.getSharedPreferences(Globals.PREFS_NAME, 0).getString(Globals.PREF_LBL_ROUTE_ENCODED_POLY, null));
		assertEquals("Saved Route Info: No route selected or invalid route.", shown(AndroidItems.getSettingsViewRouteBtn()));
	}
}
