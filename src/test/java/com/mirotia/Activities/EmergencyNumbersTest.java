/*
 * Drives the Emergency Numbers screen opened from the drawer Intent, checking its dynamic buttons,
 * the dial Intent a button starts, and the where-am-I label. The label is fed from shared
 * preferences and from server replies. saveWhereAmI writes both the text and a MM/dd/yyyy HH:mm:ss
 * timestamp, so a test can set how old the saved text is. State is shared through static Globals
 * fields, so each test sets the fields it depends on before it opens the screen.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 20-21: the Emergency Numbers screen from the drawer, its dial buttons and "where am I". */
@RunWith(RobolectricTestRunner.class)
public class EmergencyNumbersTest {

	/**
	 * setup takes the screen through its create, start and resume steps; the where-am-I tests pass
	 * a null Intent.
	 */
	static EmergencyNumbers open(Intent intent) {
		return Robolectric.buildActivity(EmergencyNumbers.class, intent).setup().get();
	}

	@Test
	public void aButtonPerNumberDialsIt() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		Intent intent = AppHost.drawerPick(home, "Emergency Numbers");
		assertEquals(EmergencyNumbers.class.getName(), intent.getComponent().getClassName());
		for (int run = 0; run < 2; run++) {
			// the second time the screen opens from the saved list, as after a restart
			if (run == 1) Globals.PHONE_LIST = null;
			EmergencyNumbers screen = open(intent);
			LinearLayout ll = screen.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
			// Index 0 is EMERGENCY and index 4 the towing entry; the button at index 1 is the one
			// whose click is checked below.
			assertEquals(5, ll.getChildCount());
			assertEquals("   EMERGENCY", ((Button) ll.getChildAt(0)).getText().toString());
			assertEquals("   SPRINGFIELD TOWING", ((Button) ll.getChildAt(4)).getText().toString());
			ll.getChildAt(1).performClick();
			Intent dial = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:217-555-0123", dial.getDataString());
		}
	}

	/**
	 * The timestamp is now minus secondsAgo, so 50 lands under a minute and 70 or 90 over it.
	 */
	static void saveWhereAmI(String text, int secondsAgo) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_NAME, 0).edit()
				.putString(Globals.PREF_LAST_LOC_DATA, text)
				.putString(Globals.PREF_LAST_LOC_DATETIME, new DateTime().minusSeconds(secondsAgo).toString("MM/dd/yyyy HH:mm:ss")).commit();
	}

	@Test
	public void whereAmIAsksTheServerAndShowsTheReply() throws Exception {
		AppHost.home(39.7990, -89.6000);
		// the play-file reply has come first (its where-am-I text also goes to the open screens)
		assertTrue(AppHost.await(() -> Globals.CURRENT_RESP != null, 20000));
		// The older saved text goes in first, so the label can only match the preference once the
		// reply has overwritten it.
		saveWhereAmI("Old place", 90);
		// the user has stopped: the last fix is 62 s old and no new one comes
		String fixTime = new DateTime().minusSeconds(62).toString("MM/dd/yyyy HH:mm:ss");
		// The last GPS time is set by hand so that the expected label can start with this exact
		// timestamp.
		Globals.LAST_GPS_REALTIME_DATE = fixTime;
		TextView label = open(null).findViewById(AndroidItems.getWhereAmILabelID());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Globals.PREFS_NAME, 0);
		// Two waits in order: first for the reply to replace the saved text, then for the label to
		// show that same text.
		assertTrue(AppHost.await(() -> prefs.getString(Globals.PREF_LAST_LOC_DATA, "").contains("I-55"), 20000));
		assertTrue(AppHost.await(() -> label.getText().toString().equals(prefs.getString(Globals.PREF_LAST_LOC_DATA, "")), 5000));
		assertTrue(label.getText().toString(), label.getText().toString().startsWith("As of " + fixTime + ", you were located on or close to I-55 near Mile 98"));
	}

	@Test
	public void whereAmIShowsTheSavedTextOnlyUnderAMinuteOld() throws Exception {
		AppHost.start();
		// no server: each update fails and leaves what the saved text put there
		Globals.SVC_URL_ARRAY = new String[] { "http://127.0.0.1:9/GeoTalkSvc.asmx" };
		saveWhereAmI("Recent place", 50);
		TextView recent = open(null).findViewById(AndroidItems.getWhereAmILabelID());
		// At 50 seconds old the saved text is shown as it stands.
		assertTrue(recent.getText().toString(), AppHost.await(() -> recent.getText().toString().equals("Recent place"), 20000));
		saveWhereAmI("Old place", 70);
		TextView old = open(null).findViewById(AndroidItems.getWhereAmILabelID());
		// At 70 seconds old the text is past the one-minute limit, so the label must stay empty.
		assertTrue(old.getText().toString(), AppHost.await(() -> old.getText().toString().isEmpty(), 20000));
	}
}
