// Stand-in for Google Play services' com.google.android.gms.ads.MobileAds (own code written from
// the app's callers): there is no ad service to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context, String applicationCode) {
	}
}
