// Stand-in for Google Play services' com.google.android.gms.location.ActivityRecognitionApi (own
// code written from the app's callers). Detecting the activity needs the device's motion sensors
// and Google's recognizer, so none is detected here: the request (its PendingIntent and interval)
// is kept until removed, and results reach the app as an ActivityRecognitionResult in the extras
// of an intent sent to that PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ActivityRecognitionApi {
	private PendingIntent pendingIntent;
	private long intervalMillis;

	ActivityRecognitionApi() {
	}

	public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
		pendingIntent = callbackIntent;
		intervalMillis = detectionIntervalMillis;
	}

	public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
		if (callbackIntent != null && callbackIntent.equals(pendingIntent))
			pendingIntent = null;
	}
}
