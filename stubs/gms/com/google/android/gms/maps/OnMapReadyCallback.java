// Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (own code
// written from the app's callers).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
