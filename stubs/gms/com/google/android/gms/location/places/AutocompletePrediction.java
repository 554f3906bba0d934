// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction
// (own code written from the app's callers): one place name offered for the typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
	private final String fullText;

	AutocompletePrediction(String fullText) {
		this.fullText = fullText;
	}

	/** The place's full name; the style for the matched part is not applied. */
	public CharSequence getFullText(CharacterStyle matchStyle) {
		return fullText;
	}
}
