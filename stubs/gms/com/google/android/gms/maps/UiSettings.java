// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (own code written
// from the app's callers): the map's control switches, kept.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean rotateGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
