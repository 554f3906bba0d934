// Stand-in for Google Play services' com.google.android.gms.maps.model.GroundOverlay (own code
// written from the app's callers): an image overlay on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
	private final GoogleMap map;
	private final GroundOverlayOptions options;

	public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}
}
