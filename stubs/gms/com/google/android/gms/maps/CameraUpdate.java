// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (own code written
// from the app's callers): a camera move; a null target or NaN zoom or bearing keeps the
// current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final float bearing;

	CameraUpdate(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}

	CameraPosition apply(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target,
				Float.isNaN(zoom) ? from.zoom : zoom, Float.isNaN(bearing) ? from.bearing : bearing);
	}
}
