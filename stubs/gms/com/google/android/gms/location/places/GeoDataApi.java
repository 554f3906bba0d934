// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi (own code
// written from the app's callers): autocomplete over a small built-in list of places (the same
// names the stand-in server knows), matched by the typed text anywhere in the name, ignoring
// case, and kept to the given bounds.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {
	private static final String[] NAMES = {"Springfield, IL", "Chicago, IL", "Peoria, IL", "Bloomington, IL",
			"Champaign, IL", "Decatur, IL"};
	private static final LatLng[] POSITIONS = {new LatLng(39.7817, -89.6501), new LatLng(41.8781, -87.6298),
			new LatLng(40.6936, -89.5890), new LatLng(40.4842, -88.9937), new LatLng(40.1164, -88.2434),
			new LatLng(39.8403, -88.9548)};

	GeoDataApi() {
	}

	public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
			final String query, final LatLngBounds bounds, AutocompleteFilter filter) {
		return new PendingResult<AutocompletePredictionBuffer>() {
			@Override
			public AutocompletePredictionBuffer await() {
				List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
				String text = query.trim().toLowerCase(Locale.US);
				for (int i = 0; i < NAMES.length; i++) {
					if (NAMES[i].toLowerCase(Locale.US).contains(text) && (bounds == null || bounds.contains(POSITIONS[i])))
						predictions.add(new AutocompletePrediction(NAMES[i]));
				}
				return new AutocompletePredictionBuffer(new Status(true, null), predictions);
			}
		};
	}
}
