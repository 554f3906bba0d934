// Stand-in for Google Play services' com.google.android.gms.common.api.Status (own code written
// from the app's callers): whether a request succeeded, and a message when it did not.
package com.google.android.gms.common.api;

public final class Status {
	private final boolean success;
	private final String statusMessage;

	public Status(boolean success, String statusMessage) {
		this.success = success;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
