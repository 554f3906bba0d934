// Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion (own code
// written from the app's callers): the part of the map the view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
