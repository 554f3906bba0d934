/*
 * Drives the debug log screen end to end. A home screen with debugging shown opens LogScreen
 * through its Log button, and the intent it records is used to build the screen. The test then
 * writes entries with Globals.logIt and checks what Refresh, Clear and Send put into the log text
 * area. Send is checked through AppHost.capture, which records the calls the app makes so that the
 * logCustomerReport request can be searched for the entry written after clearing.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 23: the debug log screen from the home screen's Log button: refresh, clear and send. */
@RunWith(RobolectricTestRunner.class)
public class LogScreenTest {

	@Test
	public void refreshClearAndSend() throws Exception {
		AppHost.home(40.5, -90.5);
		// debugging shown (its setting is hidden in this app), then the home screen opens again
		Globals.DEBUG_SHOW = true;
		InitLogin home = Robolectric.buildActivity(InitLogin.class).setup().get();
		View logButton = home.findViewById(AndroidItems.getMainLogBtn());
		assertEquals(View.VISIBLE, logButton.getVisibility());
		logButton.performClick();
		// The click only records the intent, so the screen is built from that same intent to start
		// it as the button would.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LogScreen.class.getName(), intent.getComponent().getClassName());
		LogScreen screen = Robolectric.buildActivity(LogScreen.class, intent).setup().get();
		TextView log = screen.findViewById(AndroidItems.getLogTextArea());

		Globals.logIt("LOGTEST", "a new line");
		View refresh = screen.findViewById(AndroidItems.getLogRefreshBtn());
		refresh.performClick();
		assertTrue(log.getText().toString().contains("LOGTEST -- a new line"));
		// each further Refresh adds only what is new, until there is nothing new
		assertTrue(AppHost.await(() -> { refresh.performClick(); return log.getText().toString().contains("No New Messages At This Time"); }, 5000));
		// Splitting on the entry with limit -1 keeps every piece, so one occurrence gives 2 pieces
		// and a repeated entry would give 3.
		assertEquals(2, log.getText().toString().split("LOGTEST -- a new line", -1).length);

		screen.findViewById(AndroidItems.getLogClearLogBtn()).performClick();
		assertTrue(log.getText().toString().endsWith("LOG CLEARED"));
		assertFalse(log.getText().toString().contains("a new line"));

		Globals.logIt("LOGTEST", "after clearing");
		// Recording begins here, after the clear, so the report searched below is the one Send
		// makes.
		AppHost.capture();
		screen.findViewById(AndroidItems.getLogFeedbackSendBtn()).performClick();
		assertTrue(AppHost.await(() -> log.getText().toString().contains(" : LOG SENT"), 20000));
		// If no such call was recorded, orElse("") lets the next assertion fail with an empty
		// message rather than throw.
		String call = AppHost.calls.stream().filter(c -> c.contains("<logCustomerReport")).findFirst().orElse("");
		assertTrue(call, call.contains("LOGTEST -- after clearing"));
	}
}
