// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds (own code
// written from the app's callers): a box between its south-west and north-east corners.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude || point.latitude > northeast.latitude)
			return false;
		// A box whose west edge lies east of its east edge crosses the 180th meridian.
		if (southwest.longitude <= northeast.longitude)
			return point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
		return point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
	}
}
