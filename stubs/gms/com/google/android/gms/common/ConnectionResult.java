// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (own code
// written from the app's callers): the outcome of a connection to the services.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
