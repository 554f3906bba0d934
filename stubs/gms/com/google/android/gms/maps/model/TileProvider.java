// Stand-in for Google Play services' com.google.android.gms.maps.model.TileProvider (own code
// written from the app's callers): the source of a tile overlay's images.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
