// Stand-in for Google Play services' com.google.android.gms.maps.Projection (own code written
// from the app's callers): screen pixels <-> latitude/longitude for a camera over a view of the
// given size, in the Web Mercator projection with a world 256 dp wide at zoom 0, north up.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;
	// width of the whole world in pixels at the camera's zoom
	private final double worldSize;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.worldSize = 256 * density * Math.pow(2, camera.zoom);
	}

	public Point toScreenLocation(LatLng location) {
		double x = width / 2.0 + (x(location.longitude) - x(camera.target.longitude)) * worldSize;
		double y = height / 2.0 + (y(location.latitude) - y(camera.target.latitude)) * worldSize;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = x(camera.target.longitude) + (point.x - width / 2.0) / worldSize;
		double y = y(camera.target.latitude) + (point.y - height / 2.0) / worldSize;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0))));
	}

	// longitude as a fraction of the world's width from the 180th meridian west
	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	// latitude as a fraction of the world's height from its top (about 85 degrees north)
	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
