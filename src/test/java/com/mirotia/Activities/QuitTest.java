/*
 * Covers the two ways to quit. Back on the home screen shows a dialog whose positive button
 * minimizes and whose neutral button quits, and the ongoing notification's first action quits
 * through NotificationActionHandler. assertQuit is the shared check for both: the home activity
 * finishes, and the next stopped service recorded for the application is GeoTalkService.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.mirotia.GeoTalkCommon.GeoTalkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: Back asks to minimize or quit; quitting (or the notification's "Close App") stops the service. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {
	Application app = RuntimeEnvironment.getApplication();

	void assertQuit(android.app.Activity home) throws Exception {
		// Quitting may finish later, so this polls for up to ten seconds instead of asserting at
		// once.
		assertTrue(AppHost.await(home::isFinishing, 10000));
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(GeoTalkService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void backOffersMinimizeOrQuit() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		// Positive comes first, so the same home activity is still alive for the second Back press
		// and the neutral (quit) choice.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL }) {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(button).performClick();
			// A condition that never holds turns await into a 300 ms pause, giving work posted by
			// the click time to run.
			AppHost.await(() -> false, 300);
			if (button == DialogInterface.BUTTON_POSITIVE) {
				// minimized: the app keeps running
				assertFalse(home.isFinishing());
				assertNull(shadowOf(app).getNextStoppedService());
			}
		}
		assertQuit(home);
		// Quitting also starts a home-category intent, so the app leaves the screen as well as
		// stopping its service.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void notificationCloseAppQuits() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ongoing = shadowOf(nm).getNotification(AndroidItems.getOngoingNotificationID());
		assertEquals("Close App", ongoing.actions[0].title.toString());
		// tapping the notification itself reopens the app as its launcher would
		Intent reopen = shadowOf(ongoing.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, reopen.getAction());
		assertTrue(reopen.hasCategory(Intent.CATEGORY_LAUNCHER));
		Intent closeApp = shadowOf(ongoing.actions[0].actionIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, closeApp.getAction());
		// The handler is set up and given window focus, and only then is the quit checked on the
		// home screen.
		Robolectric.buildActivity(NotificationActionHandler.class, closeApp).setup().windowFocusChanged(true);
		assertQuit(home);
	}
}
