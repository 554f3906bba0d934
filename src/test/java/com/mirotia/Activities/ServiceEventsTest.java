/*
 * Exercises two inputs to the running service: phone call state and activity recognition. The call
 * test waits for advisory playback, moves the shadow telephony manager through ringing, idle and
 * off-hook, and checks that playback pauses, resumes and, with ALLOW_CALL_BREAKTHROUGH set, keeps
 * going. A second start command must leave exactly one call-state listener. The driving test feeds
 * results to ActivityRecognitionIntentService through detected, then opens the drawer to see
 * whether the not-driving dialog appears.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.mirotia.GeoTalkCommon.ActivityRecognitionIntentService;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Job 11: a phone call pauses the advisory unless call breakthrough is on; activity recognition drives the not-driving warning. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEventsTest {

	static boolean playing() {
		// The player is null until playback has been set up, so it is checked before isPlaying.
		return Globals.mMediaPlayer != null && Globals.mMediaPlayer.isPlaying();
	}

	@Test
	public void aCallPausesPlaybackUnlessBreakthroughIsOn() throws Exception {
		AppHost.home(39.7990, -89.6000);
		assertTrue(AppHost.await(ServiceEventsTest::playing, 30000));
		// The telephony manager comes from the running service's context, so call-state changes
		// reach what that service registered.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) AppHost.service.get().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(AppHost.await(() -> !playing(), 5000));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(AppHost.await(ServiceEventsTest::playing, 5000));
		Globals.ALLOW_CALL_BREAKTHROUGH = true;
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// Nothing changes to wait for here, so a half-second pause is taken before checking that
		// playback goes on.
		AppHost.await(() -> false, 500);
		assertTrue(playing());
		// started again, as when the app is opened once more: one listener still hears the calls
		AppHost.service.startCommand(0, 2);
		// The shadow's listener lookup is not public, so it is reached by reflection and its
		// result counted for LISTEN_CALL_STATE.
		Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		int count = 0;
		for (Object listener : (Iterable<?>) listeners.invoke(phone, PhoneStateListener.LISTEN_CALL_STATE)) count++;
		assertEquals(1, count);
	}

	/** Activity recognition hands this activity to the app's intent service. */
	static void detected(int activity) throws Exception {
		Intent result = new Intent(RuntimeEnvironment.getApplication(), ActivityRecognitionIntentService.class)
				.putExtra(ActivityRecognitionResult.EXTRA_RESULT, new ActivityRecognitionResult(new DetectedActivity(activity, 90)));
		// The flag is read before the service runs so the wait ends as soon as it flips; if it
		// stays the same, await runs the full three seconds.
		boolean before = Globals.isMoving;
		Robolectric.buildService(ActivityRecognitionIntentService.class, result).create().startCommand(0, 1);
		AppHost.await(() -> Globals.isMoving != before, 3000);
	}

	@Test
	public void theNotDrivingWarningShowsOnlyWhileDriving() throws Exception {
		InitLogin home = AppHost.home(40.5, -90.5);
		ListView list = home.findViewById(AndroidItems.getDrawerObj());
		assertTrue(AppHost.await(() -> list.getAdapter() != null, 10000)); // the drawer is built (1123)
		DrawerLayout drawer = home.findViewById(AndroidItems.getDrawerLayout());
		detected(DetectedActivity.STILL);
		// STILL leaves isMoving false, so opening the drawer must show Main Menu without the
		// warning.
		assertFalse(Globals.isMoving);
		drawer.openDrawer(GravityCompat.START, false);
		assertEquals("Main Menu", home.getSupportActionBar().getTitle());
		assertFalse(home.notDrivDialog.isShowing());
		drawer.closeDrawer(GravityCompat.START, false);
		detected(DetectedActivity.IN_VEHICLE);
		assertTrue(Globals.isMoving);
		drawer.openDrawer(GravityCompat.START, false);
		assertTrue(AppHost.await(() -> home.notDrivDialog.isShowing(), 5000));
		assertEquals(Globals.NOT_DRIVING_MESSAGE, ((TextView) home.notDrivDialog.findViewById(AndroidItems.getMainNetworkLossTextviewID())).getText().toString());
	}
}
