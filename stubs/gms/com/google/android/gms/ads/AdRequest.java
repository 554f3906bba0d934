// Stand-in for Google Play services' com.google.android.gms.ads.AdRequest (own code written from
// the app's callers): an ad request, which the stand-in AdView does not send.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {
		public Builder setLocation(Location location) {
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
