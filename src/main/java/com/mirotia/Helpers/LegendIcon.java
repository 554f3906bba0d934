/*
 * Pairs a legend name with an icon source, either a drawable resource id or a URL. Each
 * constructor fills one source and sets the other to its empty marker, -1 or "", so callers can
 * check which one is present.
 */
package com.mirotia.Helpers;

public class LegendIcon {
	private String strName = "";
	private int intResId = -1;
	private String strURL = "";

	public LegendIcon(String inName, int resId) {
		this.strName = inName;
		this.intResId = resId;
		this.strURL = "";
	}

	public LegendIcon(String inName, String inUrl) {
		this.strName = inName;
		this.strURL = inUrl;
		this.intResId = -1;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public int getIntResId() {
		return intResId;
	}

	public void setIntResId(int intResId) {
		this.intResId = intResId;
	}

	public String getStrURL() {
		return strURL;
	}

	public void setStrURL(String strURL) {
		this.strURL = strURL;
	}

}
