/*
 * Checks that each item in the home screen's navigation drawer, picked through AppHost.drawerPick,
 * leads to the expected activity, read from the class name in the Intent's component. The Advisory
 * Map item may produce its Intent only after a later reply, so for that item the test accepts
 * either the Intent the pick returns or the next activity the home screen started.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.generic.AppHost;
import com.generic.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: the drawer, built when the connection arrives (1123), opens each screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void eachItemOpensItsScreen() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		assertEquals(SettingsScreen.class.getName(), AppHost.drawerPick(home, "Settings").getComponent().getClassName());
		assertEquals(EmergencyNumbers.class.getName(), AppHost.drawerPick(home, "Emergency Numbers").getComponent().getClassName());
		assertEquals(ContactUs.class.getName(), AppHost.drawerPick(home, "Feedback").getComponent().getClassName());
		Intent faq = AppHost.drawerPick(home, "FAQ");
		assertEquals(BaseWebview.class.getName(), faq.getComponent().getClassName());
		assertEquals("http://www.vendor.example/appdev/trafficmate_android.aspx", faq.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER));
		// the map asks the service for the advisories first (560, then 1115)
		Intent picked = AppHost.drawerPick(home, "Advisory Map");
		// The pick can return null when the map starts later, so the wait ends on either source;
		// peek leaves the started Intent queued for the get on the next line.
		assertTrue(AppHost.await(() -> picked != null || shadowOf(home).peekNextStartedActivity() != null, 10000));
		Intent map = picked != null ? picked : shadowOf(home).getNextStartedActivity();
		assertEquals(GMap.class.getName(), map.getComponent().getClassName());
		assertTrue(map.hasExtra("advStr"));
		// from another screen, Audio Controls goes back to the home screen
		Activity settings = Robolectric.buildActivity(SettingsScreen.class, AppHost.drawerPick(home, "Settings")).setup().get();
		AppHost.drawerPick(settings, "Audio Controls");
		// Only isFinishing is checked here; no started activity is asserted for this item.
		assertTrue(settings.isFinishing());
	}
}
