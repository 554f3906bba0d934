/*
 * Checks two ways into the FAQ page. The drawer's FAQ entry starts BaseWebview, which must load
 * the FAQ address into its WebView. The AdditionalFunctions screen builds a button for each marked
 * item in a dynamic layout, and its FAQ button starts BaseWebview with the address as an intent
 * extra and finishes the screen. Both tests first bring up the home screen at a fixed spot through
 * AppHost.home.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 24-25: the FAQ page from the drawer, and the AdditionalFunctions screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Test
	public void faqDrawerItemOpensItsPage() throws Exception {
		InitLogin home = AppHost.home(40.5, -90.5);
		Intent intent = AppHost.drawerPick(home, "FAQ");
		assertEquals(BaseWebview.class.getName(), intent.getComponent().getClassName());
		BaseWebview page = Robolectric.buildActivity(BaseWebview.class, intent).setup().get();
		WebView web = page.findViewById(AndroidItems.getMainWebview());
		// The shadow reports the last URL the page loaded, so this proves the address reached the
		// WebView and not just the intent.
		assertEquals("http://www.vendor.example/appdev/trafficmate_android.aspx", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void additionalFunctionsHasAButtonPerMarkedItemThatOpensIt() throws Exception {
		AppHost.home(40.5, -90.5);
		AdditionalFunctions screen = Robolectric.buildActivity(AdditionalFunctions.class,
				new Intent(RuntimeEnvironment.getApplication(), AdditionalFunctions.class)).setup().get();
		LinearLayout ll = screen.findViewById(AndroidItems.getEmerNumsDynamicLayoutID());
		List<String> titles = new ArrayList<>();
		// Each child is cast to Button, so any other kind of view in this layout fails the test
		// with a cast error.
		for (int i = 0; i < ll.getChildCount(); i++) titles.add(((Button) ll.getChildAt(i)).getText().toString());
		assertEquals(List.of("Emergency Numbers", "Feedback", "FAQ"), titles);

		// Index 2 is the FAQ button, by the title order asserted just above.
		ll.getChildAt(2).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BaseWebview.class.getName(), next.getComponent().getClassName());
		assertEquals("http://www.vendor.example/appdev/trafficmate_android.aspx", next.getStringExtra(Globals.SHARED_INTENT_IDENTIFIER));
		assertTrue(screen.isFinishing());
	}
}
