/*
 * Supplies address suggestions to an auto-complete text field from the Google Places autocomplete
 * service. The constructor builds and connects a GoogleApiClient. When the user types, the
 * Filter's performFiltering runs on a worker thread and calls autocomplete, which blocks until the
 * prediction buffer arrives and copies each prediction's full text into a list. publishResults
 * then stores that list in resultList on the UI thread, and getCount and getItem read from it. The
 * owner must call disconnect when it is done. The connection callbacks are empty, so a failed
 * connection shows up only as empty results.
 */
package com.mirotia.Helpers;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.generic.Globals;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements
		Filterable, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient mGoogleApiClient;
	private ArrayList<String> resultList;

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		// Any error while building or connecting is printed, and the adapter is still created.
		// Later lookups then fail inside autocomplete and return an empty list.
		try {
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Places.GEO_DATA_API)
				.build();
		mGoogleApiClient.connect();
		} catch(Exception e) { e.printStackTrace(); }

	}

	/**
	 * Ends the Places connection. The fragment that made the adapter calls it when its view goes.
	 */
	public void disconnect() {
		if (mGoogleApiClient != null) { mGoogleApiClient.disconnect(); }
	}

	@Override
	public int getCount() {

		// Before the first filter pass, resultList is null, so the count is 0 rather than an
		// exception.
		if ( resultList != null ) { return resultList.size(); } else { return 0; }

	}

	@Override
	public String getItem(int index) {

		// An index past the end returns an empty string rather than throwing.
		if ( resultList != null && index < resultList.size() ) { return resultList.get(index); } else { return ""; }

	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				// A null constraint, or an exception during lookup, leaves values null and count
				// 0. publishResults then treats this as no matches.
				FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					// Retrieve the autocomplete results.

					try {

						ArrayList<String> tmpRes = autocomplete(constraint.toString());
						filterResults.values = tmpRes;
						filterResults.count = tmpRes.size();

					} catch(Exception e) { e.printStackTrace(); }

				}
				return filterResults;

			}

			@Override
			protected void publishResults(CharSequence constraint,
										  FilterResults results) {

				try {
				// The list is replaced even when the result is empty. After
				// notifyDataSetInvalidated, getCount returns 0 and getItem returns "".
				resultList = (ArrayList<String>) results.values;
				if (results != null && results.count > 0) {
					notifyDataSetChanged();

				} else {
             /* The API returned no matches, mark the data set invalid. */
					notifyDataSetInvalidated();

				}
				} catch(Exception e) { e.printStackTrace(); }

			}

		};
		return filter;

	}


	@Override
	public void onConnected(Bundle connectionHint) { }

	@Override
	public void onConnectionSuspended(int i) { }

	@Override
	public void onConnectionFailed(ConnectionResult c) { }

	/**
	 * The local resultList shadows the field, so this method builds a fresh list and does not
	 * touch what the adapter is showing. Any exception yields an empty list, never null.
	 */
	private ArrayList<String> autocomplete(String input) {

		ArrayList<String> resultList = new ArrayList<String>();
		Globals.logIt("PRED","BEGIN AUTOCOMP");

		try {

			ArrayList<Prediction> predictList = new ArrayList<Prediction>();
			Globals.logIt("PRED","PENDING RESULT INIT");
			// Predictions are biased toward the fixed rectangle given as southwest and northeast
			// corners, with no type filter. await() blocks, which is why this runs only from
			// performFiltering.
			PendingResult<AutocompletePredictionBuffer> result =
					Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, input,
							new LatLngBounds(new LatLng(32.6393, -117.004304), new LatLng(44.901184, -67.32254)), null);
			AutocompletePredictionBuffer buffer = result.await();
			Globals.logIt ("PRED","CHECK BUFFER");

			if ( buffer == null ) {

				Globals.logIt("PRED","BUFFER WAS NULL");

			} else {

				if (buffer.getStatus().isSuccess()) {

					Globals.logIt("PRED","BUFFER SUCCESS");

					// getFullText(null) returns the text with no highlight style, so each item is
					// plain text.
					for (AutocompletePrediction prediction : buffer) {

						Globals.logIt("PRED", "ADD " + prediction.getFullText(null));
						resultList.add(prediction.getFullText(null).toString());

					}

				} else {

					Globals.logIt("PRED", "BUFFER " + buffer.getStatus().getStatusMessage());

				}

				// Release the buffer.
				buffer.release();

			}

		} catch(Exception e) {

			// A failed request and an empty match list look the same to the caller, since both
			// give an empty list.
			Globals.logIt("PRED","ERROR " + e.getMessage());
			e.printStackTrace();
			resultList = new ArrayList<String>();

		}

		return resultList;

	}

	public static class Prediction {
		@Key("description")
		public String description;

		@Key("id")
		public String id;
	}

	public static class PlacesResult {
		@Key("predictions")
		public List<Prediction> predictions;
	}

}
