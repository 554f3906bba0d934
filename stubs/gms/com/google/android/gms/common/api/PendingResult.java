// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (own code
// written from the app's callers): a request whose result await() gives, blocking the caller.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
	public abstract R await();
}
