// Stand-in for Google Play services' com.google.android.gms.maps.model.UrlTileProvider (own code
// written from the app's callers): tiles of the given size fetched from the URL the subclass
// builds for x, y and zoom (the stand-in map draws no tiles).
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
	private final int width;
	private final int height;

	public UrlTileProvider(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);
}
