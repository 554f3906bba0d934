// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (own code
// written from the app's callers): the image of a marker or ground overlay, a drawable resource
// or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
