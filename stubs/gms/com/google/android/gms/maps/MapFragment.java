// Stand-in for Google Play services' com.google.android.gms.maps.MapFragment (own code written
// from the app's callers): a framework fragment, inflatable from a <fragment> tag, whose view is
// the stand-in GoogleMap's plain panel.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.createView(inflater.getContext());
	}

	/** Hands the map to the callback at once: the stand-in map is always ready. */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(map);
	}
}
