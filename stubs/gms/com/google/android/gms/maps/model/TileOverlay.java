// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlay (own code
// written from the app's callers): a tile layer on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
	private final GoogleMap map;
	private final TileOverlayOptions options;

	public TileOverlay(GoogleMap map, TileOverlayOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}
}
