/*
 * Drives the citizen report screen inside ShellActivity under Robolectric, opening the screen
 * through the same intent extra the shell uses to pick its fragment. Helpers open the screen, wait
 * for the four categories, pick a choice for a category in ReportItemDetailActivity, add comments
 * and read dialog titles. AppHost feeds GPS fixes, records outgoing calls once capture() is
 * called, and waits on conditions with a timeout. The report in progress, its values, the last
 * location and the list view are static in GenFct, Detail, Report and ReportItemListFragment, so
 * start() resets them before each test. The tests cover registration, location handling, submit
 * checks, the fields and image sent, and failed or unreachable servers.
 */
package com.mirotia.citizenreporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.mirotia.Activities.ShellActivity;
import com.mirotia.citizenreporting.details.Detail;
import com.mirotia.citizenreporting.network.soap.SOAPFcts;
import com.mirotia.citizenreporting.reports.Report;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26-28: citizen reports on ShellActivity with extra "1", as the drawer's report item starts it. */
@RunWith(RobolectricTestRunner.class)
public class CitizenReportTest {
	/**
	 * Labels for categories 0 to 3 in row order; the value stored and sent is the label in upper
	 * case, so Wet goes out as WET.
	 */
	static final String[] CHOICES = { "Wet", "Slow", "Fog", "Poor" };
	/**
	 * The controller is kept so that tests can pause, resume and destroy the shell; report is the
	 * fragment found in the shell's container.
	 */
	ActivityController<ShellActivity> shell;
	ReportItemListActivity report;

	@Before
	public void start() throws Exception {
		AppHost.start();
		// the report being filled in is static: start from an empty one
		GenFct.currentReport = new Detail();
		// Detail's value map is static, so picks left from an earlier test would otherwise count
		// toward this test's submit.
		Detail.getValues().clear();
		GenFct.lastLoc = null;
		GenFct.lastMapLat = GenFct.lastMapLon = 0;
		Report.ITEMS.clear();
		Report.ITEM_ARRAY.clear();
		// Null lets categories() tell when this test's list view has been created.
		ReportItemListFragment.lv = null;
	}

	/** The report service's requests among those AppHost recorded. */
	List<String> sent() {
		// Only calls naming the report service's namespace count, which leaves out any other
		// traffic AppHost recorded.
		return AppHost.calls.stream().filter(c -> c.contains("geotalker_ilchost_crep")).collect(Collectors.toList());
	}

	/** Opens the report screen (a registered user unless told otherwise). */
	void open(boolean registered) {
		// Saving a name, e-mail and id beforehand skips the registration dialog that an
		// unregistered open shows.
		if (registered) {
			RuntimeEnvironment.getApplication().getSharedPreferences(GenFct.PREFS_LOC, 0).edit().putString(GenFct.PREFS_NAME, "Pat Doe")
					.putString(GenFct.PREFS_EMAIL, "pat@example.org").putString(GenFct.PREFS_ID, "u-1").commit();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellActivity.class)
				.putExtra(Globals.SHARED_INTENT_IDENTIFIER, ShellActivity.CITREP_FRAGMENT_ID);
		shell = Robolectric.buildActivity(ShellActivity.class, intent).setup();
		// Looked up after setup(), so the fragment and its view already exist.
		report = (ReportItemListActivity) shell.get().getSupportFragmentManager().findFragmentById(AndroidItems.getFragmentContainer());
	}

	void categories() throws Exception {
		// The list fills in the background, so this waits for all four rows rather than for the
		// view alone, which could be read while still empty.
		assertTrue(AppHost.await(() -> ReportItemListFragment.lv != null && ReportItemListFragment.lv.getCount() == 4, 20000));
	}

	String row(int i, int text) {
		ListView lv = ReportItemListFragment.lv;
		// Builds the row's view fresh from the adapter: text1 holds the category name and text2
		// the choice picked for it, or an empty string.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(text)).getText().toString();
	}

	AlertDialog dialog() {
		// Dialogs are shown from posted work, so the main looper is drained before the latest
		// dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	String title() {
		AlertDialog shown = dialog();
		// Empty when no dialog has been shown yet, so await conditions on the title can run before
		// any dialog exists.
		return shown == null ? "" : String.valueOf(shadowOf(shown).getTitle());
	}

	void click(int id) {
		report.getView().findViewById(id).performClick();
		// Idling lets work posted by the click handler run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a category row and picks a choice in the detail screen that opens, then comes back. */
	ReportItemDetailActivity pick(int row, String label) {
		// The item click only records the started activity under Robolectric, so the detail screen
		// is built by hand from that recorded intent.
		ReportItemListFragment.lv.performItemClick(null, row, row);
		Intent next = shadowOf(shell.get()).getNextStartedActivity();
		ReportItemDetailActivity detail = Robolectric.buildActivity(ReportItemDetailActivity.class, next).setup().get();
		// The choices are the first child of llInner, and the one whose label matches is clicked.
		RadioGroup choices = (RadioGroup) ((ViewGroup) detail.findViewById(R.id.llInner)).getChildAt(0);
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (((TextView) choices.getChildAt(i)).getText().toString().equals(label)) choices.getChildAt(i).performClick();
		}
		// Pausing and resuming the shell plays the return from the detail screen, so the list can
		// show the choice.
		shell.pause().resume();
		return detail;
	}

	/** A GPS fix, "use my location", and a pick in each of the first n categories. */
	void locateAndPick(int n) {
		// A fix at 39.7990, -89.6000, which the report then holds as the strings 39.799 and -89.6.
		AppHost.fix(39.7990, -89.6000, 0, 25);
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.rbUseMyLoc);
		// n may be at most 4, since pick i uses CHOICES[i]; locateAndPick(3) leaves the fourth
		// category unpicked.
		for (int i = 0; i < n; i++) pick(i, CHOICES[i]);
	}

	void comment(String text) {
		click(R.id.btnComments);
		AlertDialog comments = dialog();
		((EditText) comments.findViewById(R.id.txtComments)).setText(text);
		// The positive button stores the text as GenFct.currentReport.comments.
		comments.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstUseRegistersAndLoadsTheCategories() throws Exception {
		open(false);
		// For an unregistered user the first dialog is the registration form, and confirming it
		// saves the name, the e-mail and a non-empty id.
		AlertDialog register = dialog();
		((EditText) register.findViewById(R.id.txtName)).setText("Pat Doe");
		((EditText) register.findViewById(R.id.txtEmail)).setText("pat@example.org");
		register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = shell.get().getSharedPreferences(GenFct.PREFS_LOC, 0);
		assertEquals("Pat Doe", prefs.getString(GenFct.PREFS_NAME, ""));
		assertEquals("pat@example.org", prefs.getString(GenFct.PREFS_EMAIL, ""));
		assertFalse(prefs.getString(GenFct.PREFS_ID, "").isEmpty());
		categories();
		assertEquals("Road Conditions", row(0, android.R.id.text1));
		assertEquals("Visibility", row(3, android.R.id.text1));
		// the screen's view made again, as on coming back to it: one location client is connected,
		// and none once the screen closes
		GoogleApiClient first = report.mGoogleApiClient;
		shell.get().getSupportFragmentManager().beginTransaction().detach(report).commitNow();
		shell.get().getSupportFragmentManager().beginTransaction().attach(report).commitNow();
		assertFalse(first.isConnected());
		assertTrue(report.mGoogleApiClient.isConnected());
		shell.pause().stop().destroy();
		assertFalse(report.mGoogleApiClient.isConnected());
	}

	@Test
	public void picksAChoiceTheLocationCommentsAndACameraImage() throws Exception {
		open(true);
		categories();
		// Saving a choice finishes the detail screen.
		assertTrue(pick(1, "Slow").isFinishing());
		assertEquals("SLOW", Detail.getValues().get("CitRepCategory1"));
		assertEquals("Slow", row(1, android.R.id.text2));

		// An n of 0 only sets the fix and chooses use my location.
		locateAndPick(0);
		assertEquals("39.799", GenFct.currentReport.lat);
		assertEquals("-89.6", GenFct.currentReport.lon);

		// the map popup opens on the fix, which the report holds until the marker is dragged
		click(R.id.rbSelectLoc);
		assertEquals("39.799", GenFct.currentReport.lat);
		assertEquals("-89.6", GenFct.currentReport.lon);
		MapFragment mf = (MapFragment) shell.get().getFragmentManager().findFragmentById(R.id.mapfragmentpopup);
		GoogleMap[] map = new GoogleMap[1];
		mf.getMapAsync(m -> map[0] = m);
		// The marker is dragged by touch from the fix's screen point, 60 px right and 80 px down.
		// The report must then hold whatever the projection maps that end point back to.
		Point at = map[0].getProjection().toScreenLocation(new LatLng(39.7990, -89.6000));
		View v = mf.getView();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at.x + 60, at.y + 80, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at.x + 60, at.y + 80, 0));
		LatLng dropped = map[0].getProjection().fromScreenLocation(new Point(at.x + 60, at.y + 80));
		assertEquals(String.valueOf(dropped.latitude), GenFct.currentReport.lat);
		assertEquals(String.valueOf(dropped.longitude), GenFct.currentReport.lon);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		comment("Pothole in the right lane");
		assertEquals("Pothole in the right lane", GenFct.currentReport.comments);

		click(R.id.btnAddImage);
		// Item 1 of the add-image dialog opens the camera, and item 0 opens the gallery.
		shadowOf(dialog()).clickOnItem(1);
		Intent camera = shadowOf(shell.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is asked to write the photo under the app's external files directory.
		assertTrue(output.getPath().startsWith(shell.get().getExternalFilesDir(null).getPath()));

		// the camera is cancelled: the report goes without an image
		shadowOf(shell.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// The remaining categories 0, 2 and 3 are picked so that submit passes its checks with no
		// image.
		for (int i : new int[] { 0, 2, 3 }) pick(i, CHOICES[i]);
		AppHost.capture();
		click(R.id.btnSubmitReport);
		assertTrue(AppHost.await(() -> title().equals("Success"), 20000));
		// A single request: with no image, no image call follows the report.
		assertEquals(1, sent().size());
	}

	@Test
	public void submitChecksThenSendsTheReportAndItsImage() throws Exception {
		open(true);
		categories();
		AppHost.capture();
		click(R.id.btnSubmitReport);
		// With no location yet, submit stops at the location check.
		assertEquals("Location Error", title());
		locateAndPick(3);
		click(R.id.btnSubmitReport);
		// With three of the four categories picked, submit now stops at the missing-selection
		// check, and nothing has been sent.
		assertEquals("Missing Selections", title());
		assertTrue(sent().isEmpty());
		pick(3, "Poor");
		comment("Pothole");
		// a gallery pick answers with the picture's Uri
		File jpeg = new File(shell.get().getCacheDir(), "pothole.jpg");
		// A blank 2000 by 1200 JPEG whose width decides the scaling checked below.
		ImageIO.write(new BufferedImage(2000, 1200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		click(R.id.btnAddImage);
		shadowOf(dialog()).clickOnItem(0);
		Intent gallery = shadowOf(shell.get()).getNextStartedActivityForResult().intent;
		shadowOf(shell.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));

		Set<Thread> before = Thread.getAllStackTraces().keySet();
		click(R.id.btnSubmitReport);
		// Two requests: the report, then logCustomerReportImage carrying the picture.
		assertTrue(AppHost.await(() -> sent().size() == 2 && title().equals("Success"), 20000));
		// each call's 10 s watchdog ends with it
		assertTrue(AppHost.await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")), 2000));
		for (String field : new String[] { "CitRepCategory0 i:type=\"d:string\">WET<", "CitRepCategory3 i:type=\"d:string\">POOR<",
				"Latitude i:type=\"d:string\">39.799<", "Longitude i:type=\"d:string\">-89.6<", "strName i:type=\"d:string\">Pat Doe<",
				"strEmail i:type=\"d:string\">pat@example.org<", "strText i:type=\"d:string\">Pothole<" }) {
			assertTrue(field, sent().get(0).contains("<" + field));
		}
		assertTrue(sent().get(1).contains("<logCustomerReportImage "));
		// the picture is scaled by its size: 2000 wide halves to 250 before it is sent
		Matcher img = Pattern.compile("<b64ImgData i:type=\"d:string\">([^<]*)<").matcher(sent().get(1));
		assertTrue(img.find());
		// The MIME decoder also accepts Base64 text that is broken into lines.
		assertEquals(250, ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(img.group(1)))).getWidth());
		// the report goes with the time it was sent, and its values are logged in the app's own files only
		assertTrue(sent().get(0).contains("<dateSent i:type=\"d:string\">" + new DateTime().toString("yyyy-MM-dd")));
		assertTrue(new String(Files.readAllBytes(new File(shell.get().getFilesDir(), "log.file").toPath())).contains("VALS:"));
		// After success the picks are cleared from Detail's values and from the list rows.
		assertTrue(Detail.getValues().isEmpty());
		assertEquals("", row(0, android.R.id.text2));
	}

	@Test
	public void useMyLocationWaitsForAFixWithALatitude() throws Exception {
		open(true);
		categories();
		for (int i = 0; i < 4; i++) pick(i, CHOICES[i]);
		// a place picked on the map, then "use my location" before any fix
		click(R.id.rbSelectLoc);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After a map pick, switching to use my location before any fix shows the wait message,
		// and submit is refused.
		click(R.id.rbUseMyLoc);
		TextView status = report.getView().findViewById(R.id.tvLocAvail);
		assertTrue(status.getText().toString().startsWith("Please wait"));
		AppHost.capture();
		click(R.id.btnSubmitReport);
		assertEquals("Location Error", title());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// a fix on the equator is no fix either
		AppHost.fix(0, -89.6000, 0, 25);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Current location is now available.", status.getText().toString());
		click(R.id.btnSubmitReport);
		assertEquals("Location Error", title());
		// A full second with a condition that never holds, so that any late send would have time
		// to be recorded before checking that none was.
		AppHost.await(() -> false, 1000);
		assertTrue(sent().isEmpty());
	}

	@Test
	public void aCategoryWithoutItsSavedChoicesOnlyOffersSave() throws Exception {
		open(true);
		categories();
		// the categories were loaded, but the saved server defaults are gone
		shell.get().deleteFile(GenFct.CONN_DEFAULTS_FILE);
		ReportItemListFragment.lv.performItemClick(null, 0, 0);
		ActivityController<ReportItemDetailActivity> detail = Robolectric.buildActivity(ReportItemDetailActivity.class,
				shadowOf(shell.get()).getNextStartedActivity()).setup();
		// Without the defaults file no choices are built, and Save neither closes the screen nor
		// stores a value.
		assertEquals(0, ((ViewGroup) detail.get().findViewById(R.id.llInner)).getChildCount());
		detail.get().findViewById(R.id.btnSave).performClick();
		assertFalse(detail.get().isFinishing());
		assertTrue(Detail.getValues().isEmpty());
	}

	@Test
	public void aFailedSendShowsTheErrorAndKeepsTheChoices() throws Exception {
		open(true);
		categories();
		locateAndPick(4);
		// Nothing is expected to listen on port 1, so the send fails.
		SOAPFcts.SVC_URL_ARRAY = new String[] { "http://127.0.0.1:1/CitRep.asmx" };
		click(R.id.btnSubmitReport);
		assertTrue(AppHost.await(() -> title().equals("Error"), 20000));
		// All four choices are kept, and the submit button stays visible for another try.
		assertEquals(4, Detail.getValues().size());
		assertEquals(View.VISIBLE, report.getView().findViewById(R.id.btnSubmitReport).getVisibility());
	}

	@Test
	public void anUnreachableReportServerLeavesTheScreenOpen() throws Exception {
		// Set before opening, so the category load itself has no server to reach.
		SOAPFcts.SVC_URL_ARRAY = new String[] { "http://127.0.0.1:1/CitRep.asmx" };
		open(true);
		// A fixed three-second wait, after which the screen must still be open with an empty list.
		AppHost.await(() -> false, 3000);
		assertFalse(shell.get().isFinishing());
		assertEquals(0, ReportItemListFragment.lv.getCount());
	}
}
