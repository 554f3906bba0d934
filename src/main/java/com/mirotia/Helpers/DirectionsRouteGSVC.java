package com.mirotia.Helpers;

/**
 * One directions route from getDirectionsRoute; KSoapParser fills the fields by name.
 */
public class DirectionsRouteGSVC {
	private String g_status = "";
	private String g_polyline_enc = "";
	private String g_summary = "";

	public String getG_status() {
		return g_status;
	}

	public String getG_polyline_enc() {
		return g_polyline_enc;
	}

	public String getG_summary() {
		return g_summary;
	}
}
