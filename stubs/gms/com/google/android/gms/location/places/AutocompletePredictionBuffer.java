// Stand-in for Google Play services'
// com.google.android.gms.location.places.AutocompletePredictionBuffer (own code written from the
// app's callers): the predictions of one request and its status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public final class AutocompletePredictionBuffer implements Iterable<AutocompletePrediction> {
	private final Status status;
	private final List<AutocompletePrediction> predictions;

	AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
		this.status = status;
		this.predictions = predictions;
	}

	public Status getStatus() {
		return status;
	}

	@Override
	public Iterator<AutocompletePrediction> iterator() {
		return predictions.iterator();
	}

	public void release() {
		predictions.clear();
	}
}
