package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.mirotia.Helpers.LocalSound;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

/** Jobs 3-7: advisory audio by location, the controls, the master switch, replay and sticky prompts. */
@RunWith(RobolectricTestRunner.class)
public class AudioControlsTest {
	static final String ADV_101 = "Crash on I-55 northbound near Clear Lake Ave";
	static final String ADV_104 = "Slow traffic on I-55 near Sangamon Ave";
	InitLogin home;

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Starts the app near the first advisory and waits until it plays. */
	void playing() throws Exception {
		// the device has room for downloads
		Globals.LS_INSUFFICIENT_SPACE = false;
		home = AppHost.home(39.7990, -89.6000);
		assertTrue(AppHost.await(AudioControlsTest::isPlaying, 30000));
	}

	static boolean isPlaying() {
		return Globals.mMediaPlayer != null && Globals.mMediaPlayer.isPlaying();
	}

	boolean playingNow(String advisory) {
		return isPlaying() && text(AndroidItems.getMainCurrentAdvLblID()).equals(advisory);
	}

	/** Lets the playing advisory (a second long) end. */
	static void end() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** The first advisory ends; the next one near plays and the first is listed as heard. */
	LinearLayout heardAfterTheFirst() throws Exception {
		end();
		LinearLayout heard = home.findViewById(AndroidItems.getLastHeardLayoutID());
		assertTrue(AppHost.await(() -> playingNow(ADV_104) && heard.getChildCount() > 0, 30000));
		return heard;
	}

	/** Play, pause, stop, skip and restart, in the order given, with the clickable state of each. */
	void assertButtons(boolean... clickable) {
		int[] ids = { AndroidItems.getMainPlayIBID(), AndroidItems.getMainPauseIBID(), AndroidItems.getMainStopIBID(),
				AndroidItems.getMainSkipIBID(), AndroidItems.getMainRestartIBID() };
		for (int i = 0; i < ids.length; i++) {
			assertEquals("button " + i, clickable[i], home.findViewById(ids[i]).isClickable());
		}
	}

	@Test
	public void aFixPlaysTheAdvisoryAndUpdatesTheScreen() throws Exception {
		playing();
		// the server finds advisory 101 from the fix in the call's GPS log; its stream plays
		assertEquals(DataSource.toDataSource(AppHost.server() + "/sounds/crash101.wav"), shadowOf(Globals.mMediaPlayer).getDataSource());
		assertEquals(ADV_101, text(AndroidItems.getMainCurrentAdvLblID()));
		assertEquals("Playing advisory...", text(AndroidItems.getMainStatusTextLblID()));
		ImageView sponsor = home.findViewById(AndroidItems.getMainAdSpaceID());
		assertTrue(AppHost.await(() -> sponsor.getDrawable() != null, 10000));
		LinearLayout heard = heardAfterTheFirst();
		assertEquals("Previous Advisory - " + ADV_101, ((TextView) heard.getChildAt(0)).getText().toString());
	}

	@Test
	public void controlsDriveThePlayerAndTheButtons() throws Exception {
		playing();
		assertButtons(false, true, true, true, true);
		home.findViewById(AndroidItems.getMainPauseIBID()).performClick();
		assertTrue(AppHost.await(() -> !isPlaying(), 5000));
		assertButtons(true, false, true, true, true);
		home.findViewById(AndroidItems.getMainPlayIBID()).performClick();
		assertTrue(AppHost.await(AudioControlsTest::isPlaying, 5000));
		assertButtons(false, true, true, true, true);
		home.findViewById(AndroidItems.getMainStopIBID()).performClick();
		assertTrue(AppHost.await(() -> !isPlaying(), 5000));
		assertEquals(0, Globals.mMediaPlayer.getCurrentPosition());
		assertEquals("Playback stopped.", text(AndroidItems.getMainStatusTextLblID()));
		assertButtons(true, false, false, true, true);
		home.findViewById(AndroidItems.getMainSkipIBID()).performClick();
		assertTrue(AppHost.await(() -> playingNow(ADV_104), 30000));
		String connection = Globals.CONNECTION_ID;
		home.findViewById(AndroidItems.getMainRestartIBID()).performClick();
		assertTrue(AppHost.await(() -> !connection.equals(Globals.CONNECTION_ID) && isPlaying(), 30000));
	}

	@Test
	public void masterSwitchStopsAndStartsLocationPlayAndIsSaved() throws Exception {
		playing();
		home.findViewById(AndroidItems.getMainMasterOffRBID()).performClick();
		assertTrue(AppHost.await(() -> Globals.mMediaPlayer == null, 5000));
		assertEquals("Main Switch Powered Off...", text(AndroidItems.getMainStatusTextLblID()));
		assertButtons(false, false, false, false, false);
		assertEquals(0, home.getSharedPreferences(Globals.PREFS_NAME, 0).getInt(Globals.PREF_LBL_AUTOPLAY, -1));
		// a fix that a subscription would pass on (far and late enough) plays nothing
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		AppHost.fix(39.8100, -89.6000, 0, 25);
		assertFalse(AppHost.await(() -> Globals.mMediaPlayer != null, 2000));

		home.findViewById(AndroidItems.getMainMasterOnRBID()).performClick();
		assertTrue(AppHost.await(AudioControlsTest::isPlaying, 30000));
		assertEquals(1, home.getSharedPreferences(Globals.PREFS_NAME, 0).getInt(Globals.PREF_LBL_AUTOPLAY, -1));
	}

	@Test
	public void aHeardAdvisoryPlaysAgainWhenPicked() throws Exception {
		playing();
		heardAfterTheFirst().getChildAt(0).performClick();
		assertTrue(AppHost.await(() -> playingNow(ADV_101), 30000));
		assertEquals(DataSource.toDataSource(Globals.LAST_HEARD_ADVS[1].getFilePath()), shadowOf(Globals.mMediaPlayer).getDataSource());
		// when it ends, the playlist resumes with the newest heard advisory
		end();
		assertTrue(AppHost.await(() -> playingNow(ADV_104), 30000));
	}

	@Test
	public void stickyPromptIsDownloadedByTheMonitorAndPlaysFromTheFile() throws Exception {
		playing();
		File sound = new File(Globals.getSoundsDownloadDir(home), "zone105.wav");
		assertFalse(sound.exists());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.service.get().getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertTrue(AppHost.await(() -> sound.length() > 0, 10000));
		// paused, the user drives far away; the advisory ends there and nothing else is near
		home.findViewById(AndroidItems.getMainPauseIBID()).performClick();
		assertTrue(AppHost.await(() -> !isPlaying(), 5000));
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		AppHost.fix(41.5000, -90.5000, 0, 25);
		home.findViewById(AndroidItems.getMainPlayIBID()).performClick();
		assertTrue(AppHost.await(AudioControlsTest::isPlaying, 5000));
		end();
		assertTrue(AppHost.await(() -> text(AndroidItems.getMainStatusTextLblID()).equals("Monitoring..."), 30000));
		// coming back near the prompt: the built-in intro, then the prompt from its file
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		AppHost.fix(39.7990, -89.6000, 0, 25);
		assertTrue(AppHost.await(() -> playingNow("intro.mp3"), 10000));
		end();
		assertTrue(AppHost.await(() -> playingNow("zone105.wav"), 10000));
		assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), shadowOf(Globals.mMediaPlayer).getDataSource());
	}

	/** Prompts are kept in a set ordered by distance; two at the same distance go by their id, either way round. */
	@Test
	public void promptsAtTheSameDistanceAreOrderedByTheirId() {
		LocalSound near7 = new LocalSound(), near12 = new LocalSound();
		near7.setEvtID("7");
		near7.setEvtDistance("2.5");
		near12.setEvtID("12");
		near12.setEvtDistance("2.5");
		assertEquals(-1, near7.compareTo(near12));
		assertEquals(1, near12.compareTo(near7));
	}
}
