/*
 * Drives the Feedback form as a user would: fill the name, email and comments fields, press
 * submit, then wait up to 20 seconds for the result label. The first test opens the form from a
 * connected home screen and routes calls through the relay, so the request body can be checked.
 * The second starts the host with an unreachable service address, so the send fails before any
 * connection exists.
 */
package com.mirotia.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.generic.AndroidItems;
import com.generic.AppHost;
import com.generic.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: the Feedback form (ContactUs) from the drawer sends the comments through sendComments. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
	ContactUs form;

	TextView field(int id) {
		return form.findViewById(id);
	}

	void send(String name, String email, String comments) {
		field(AndroidItems.getContactUsTxtNameID()).setText(name);
		field(AndroidItems.getContactUsTxtEmailID()).setText(email);
		field(AndroidItems.getContactUsTxtCommentsID()).setText(comments);
		form.findViewById(AndroidItems.getContactUsSubmitButtonID()).performClick();
	}

	boolean resultIs(String text) throws InterruptedException {
		return AppHost.await(() -> field(AndroidItems.getContactUsLblResultID()).getText().toString().equals(text), 20000);
	}

	@Test
	public void commentsAreRequiredThenSentAndThanked() throws Exception {
		InitLogin home = AppHost.home(40.5, -90.5);
		form = Robolectric.buildActivity(ContactUs.class, AppHost.drawerPick(home, "Feedback")).setup().get();
		// Capture starts only after the home screen is connected and clears the call list, so it
		// holds just the form's own requests.
		AppHost.capture();
		send("Pat", "pat@example.org", "");
		// Empty comments stop the send at the click itself, so the dialog is checked without
		// waiting.
		assertEquals("Comments Error", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		send("Pat", "pat@example.org", "Nice app");
		assertTrue(resultIs("Your comments have been submitted, thank you!"));
		// If no logCustomerReport request was captured, the empty string makes the assertion fail,
		// with the call text as its message.
		String call = AppHost.calls.stream().filter(c -> c.contains("<logCustomerReport")).findFirst().orElse("");
		assertTrue(call, call.contains(">Pat</strName>")
				&& call.contains(">pat@example.org</strEmail>") && call.contains(">Nice app</strText>"));
		// A successful send clears the name and comments fields.
		assertEquals("", field(AndroidItems.getContactUsTxtNameID()).getText().toString());
		assertEquals("", field(AndroidItems.getContactUsTxtCommentsID()).getText().toString());
	}

	@Test
	public void aFailedSendBeforeAnyConnectionShowsTheErrorAndKeepsTheText() throws Exception {
		AppHost.start();
		// no network: the app has no connection yet and the server can't be reached
		Globals.SVC_URL_ARRAY = new String[] { "http://127.0.0.1:9/GeoTalkSvc.asmx" };
		// No drawer exists here, so the form is built directly, without an intent.
		form = Robolectric.buildActivity(ContactUs.class).setup().get();
		send("Pat", "pat@example.org", "Nice app");
		assertTrue(resultIs("An error occurred, please try again."));
		// After a failed send, the typed comments stay in place.
		assertEquals("Nice app", field(AndroidItems.getContactUsTxtCommentsID()).getText().toString());
	}
}
