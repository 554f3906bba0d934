package com.mirotia.Helpers;

import java.io.Serializable;

/**
 * One advisory (or layer item) shown on the map. Every field is a String, and KSoapParser fills
 * them by name; a field the reply lacks stays null.
 */
public class MapAdvisory implements Serializable {
	public String lat, lng, desc, icon, title, imgUrl;

	public MapAdvisory() {
	}

	public MapAdvisory(String lat, String lng, String desc, String icon, String title, String imgUrl) {
		this.lat = lat;
		this.lng = lng;
		this.desc = desc;
		this.icon = icon;
		this.title = title;
		this.imgUrl = imgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
