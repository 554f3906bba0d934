package com.mirotia.GeoTalkCommon;

import static org.junit.Assert.assertTrue;

import com.generic.AppHost;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: ACRA (set up by AppLoad) hands a crash to ACRASender, which sends it to the server as a customer report. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void aCrashReachesTheServerAsACustomerReport() throws Exception {
		AppHost.settle();
		AppHost.capture();
		ACRA.getErrorReporter().handleException(new RuntimeException("crash for the report"));
		assertTrue(AppHost.await(() -> AppHost.calls.stream().anyMatch(call -> call.contains("logCustomerReport")
				&& call.contains("Crash Report From") && call.contains("java.lang.RuntimeException: crash for the report")), 20000));
	}
}
