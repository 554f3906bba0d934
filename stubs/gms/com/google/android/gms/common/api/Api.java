// Stand-in for Google Play services' com.google.android.gms.common.api.Api (own code written from
// the app's callers): names a service a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
}
