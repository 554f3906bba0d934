// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlayOptions (own
// code written from the app's callers).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	private TileProvider tileProvider;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}
}
