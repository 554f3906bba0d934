/*
 * Follows a first launch. StartupController starts InitLogin and finishes, and the home screen
 * then shows the EULA dialog. Agreeing saves the EULA preference and binds the service, and after
 * a location fix a connection ID arrives in Globals.CURRENT_CONN_INFO. Disagreeing stops
 * GeoTalkService and starts the launcher home.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.generic.R;
import com.mirotia.GeoTalkCommon.GeoTalkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the launcher opens InitLogin, whose first run asks for the EULA. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	InitLogin home;

	@Before
	public void launch() throws Exception {
		AppHost.start();
		// Cleared before launch, so the later wait for a connection ID can pass only on one made
		// in this test.
		Globals.CURRENT_CONN_INFO = null;
		StartupController startup = Robolectric.buildActivity(StartupController.class).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(InitLogin.class.getName(), next.getComponent().getClassName());
		// The startup screen finishes after handing off, so it does not stay behind the home
		// screen.
		assertTrue(startup.isFinishing());
		home = Robolectric.buildActivity(InitLogin.class, next).setup().get();
	}

	AlertDialog eula() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message must be the EULA text, so another dialog cannot pass as the EULA.
		assertEquals(Globals.EULAString, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void agreeingSavesItAndConnectsThroughTheService() throws Exception {
		// the home screen's title in the playback row colour
		assertEquals(home.getResources().getColor(R.color.advPlaybackRowColor), ((TextView) home.findViewById(AndroidItems.getMainAdvTitleID())).getCurrentTextColor());
		// Back leaves the EULA up, with nothing saved or started
		eula().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).contains(Globals.PREF_LBL_EULA));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		// eula() first checks that the dialog is still showing after Back, then the positive
		// button agrees.
		eula().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.getSharedPreferences(Globals.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Globals.PREF_LBL_EULA, false));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		// The connection is awaited only after a location fix is supplied, and may take up to 20
		// s.
		AppHost.fix(39.7990, -89.6000, 0, 25);
		assertTrue(AppHost.await(() -> Globals.CURRENT_CONN_INFO != null && !Globals.CURRENT_CONN_INFO.getConnectionID().isEmpty(), 20000));
	}

	@Test
	public void disagreeingQuits() throws Exception {
		eula().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals(GeoTalkService.class.getName(), stopped.getComponent().getClassName());
		// Disagreeing also starts a home-category intent, leaving the app's screen.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
