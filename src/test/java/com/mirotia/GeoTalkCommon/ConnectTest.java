/*
 * Checks what the service's connection call fills in. The test first empties every list and
 * default that the call sets, points SVC_URL_ARRAY at an old root and removes the drawer's
 * adapter. It then asks the home screen for a connection ID and waits until the drawer is rebuilt.
 * After that, the connection, its ID, the URL list, the states, the radius and timeout lists with
 * their defaults, the phone numbers and the advisory types must all match the server's reply.
 */
package com.mirotia.GeoTalkCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;
import com.mirotia.Activities.InitLogin;
import com.mirotia.Helpers.AdvisoryType;
import com.mirotia.Helpers.EmerNumObj;
import com.mirotia.Helpers.StateItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the service's connection call fills the connection and its lists, follows the URL roots and builds the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	@Test
	public void connectionFillsSettingsFollowsUrlRootsAndBuildsTheDrawer() throws Exception {
		InitLogin home = AppHost.home(39.7990, -89.6000);
		String url = AppHost.server() + "/GeoTalkSvc.asmx";
		// The "?old" root must be replaced by the plain service URL, as asserted below.
		Globals.SVC_URL_ARRAY = new String[] { url + "?old" };
		Globals.CURRENT_CONN_INFO = null;
		Globals.STATES_LIST = new StateItem[0];
		Globals.RADIUS_LIST = Globals.TIMEOUT_LIST = new String[0];
		Globals.RADIUS_DEFAULT = Globals.TIMEOUT_DEFAULT = "";
		Globals.PHONE_LIST = new EmerNumObj[0];
		Globals.ADV_TYPES = new AdvisoryType[0];
		ListView drawer = home.findViewById(AndroidItems.getDrawerObj());
		// With no adapter, the wait below can pass only once the drawer is built again.
		drawer.setAdapter(null);

		home.getConnectionID(); // 510: the service asks for a new connection
		assertTrue(AppHost.await(() -> drawer.getAdapter() != null, 20000));

		assertTrue(Globals.CURRENT_CONN_INFO.getConnectionID().length() > 0);
		assertEquals(Globals.CURRENT_CONN_INFO.getConnectionID(), Globals.CONNECTION_ID);
		assertArrayEquals(new String[] { url }, Globals.SVC_URL_ARRAY);
		assertEquals(2, Globals.STATES_LIST.length);
		assertEquals("IL", Globals.STATES_LIST[0].getGetStateDefaultsXMLDoc_abbr());
		assertArrayEquals(new String[] { "5 miles", "10 miles", "20 miles" }, Globals.RADIUS_LIST);
		// Defaults are stored as mapped values: RADIUS_DEFAULT equals the mapping for "10 miles",
		// not the label itself.
		assertEquals(Globals.RADIUS_MAPPING.get("10 miles"), Globals.RADIUS_DEFAULT);
		assertArrayEquals(new String[] { "10 minutes", "20 minutes", "1 hour" }, Globals.TIMEOUT_LIST);
		assertEquals(Globals.TIMEOUT_MAPPING.get("20 minutes"), Globals.TIMEOUT_DEFAULT);
		assertEquals(5, Globals.PHONE_LIST.length);
		assertEquals(6, Globals.ADV_TYPES.length);
		// One drawer row for each name from buildAdditionalItemDrawerNames.
		assertEquals(Globals.buildAdditionalItemDrawerNames().length, drawer.getAdapter().getCount());
		assertEquals(Globals.appName, home.getSupportActionBar().getTitle());
	}
}
