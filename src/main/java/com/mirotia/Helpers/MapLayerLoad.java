/*
 * Bundles the thirteen settings needed to load one map layer: a menu title, a source url, the
 * parentEle, latEle, lngEle, descEle, titleEle and imgUrlEle strings, an icon, a radius limit, two
 * cache names and a cache lifetime in days. The one constructor sets every field, and each has a
 * plain getter and setter. Nothing is checked or changed on the way in or out, so nulls and empty
 * strings come back exactly as stored.
 */
package com.mirotia.Helpers;

public class MapLayerLoad {

	/**
	 * The fields have package access, so other classes in this package can read or write them
	 * directly without going through the setters.
	 */
	String menuTitle;
	String url;
	String parentEle;
	String latEle;
	String lngEle;
	String descEle;
	String iconToUse;
	String titleEle;
	String imgUrlEle;
	String radiusLimit;
	String locCacheName;
	String locCacheTimeName;
	int cacheExpireInDays;

	
	/**
	 * Arguments are stored as given, in the same order as the fields. The incImgUrl argument is
	 * stored as imgUrlEle.
	 */
	public MapLayerLoad(String incMenuTitle,
						String incUrl,
						String incParentEle,
						String incLatEle,
						String incLngEle, 
						String incDescEle,
						String incIcon,
						String incTitleEle, 
						String incImgUrl,
						String incRadiusLimit,
						String incCacheName,
						String incCacheTimeName,
						int incCacheExpireInDays) {
		
		this.menuTitle = incMenuTitle;
		this.url = incUrl;
		this.parentEle = incParentEle;
		this.latEle = incLatEle;
		this.lngEle = incLngEle;
		this.descEle = incDescEle;
		this.iconToUse = incIcon;
		this.titleEle = incTitleEle;
		this.imgUrlEle = incImgUrl;
		this.radiusLimit = incRadiusLimit; 
		this.locCacheName = incCacheName;
		this.locCacheTimeName = incCacheTimeName;
		this.cacheExpireInDays = incCacheExpireInDays;
		
	}

	public int getCacheExpireInDays() {
		return cacheExpireInDays;
	}

	public void setCacheExpireInDays(int cacheExpireInDays) {
		this.cacheExpireInDays = cacheExpireInDays;
	}

	public String getLocCacheName() {
		return locCacheName;
	}

	public void setLocCacheName(String locCacheName) {
		this.locCacheName = locCacheName;
	}

	public String getLocCacheTimeName() {
		return locCacheTimeName;
	}

	public void setLocCacheTimeName(String locCacheTimeName) {
		this.locCacheTimeName = locCacheTimeName;
	}

	public String getMenuTitle() {
		return menuTitle;
	}

	public void setMenuTitle(String menuTitle) {
		this.menuTitle = menuTitle;
	}

	public String getTitleEle() {
		return titleEle;
	}

	public void setTitleEle(String titleEle) {
		this.titleEle = titleEle;
	}

	public String getIconToUse() {
		return iconToUse;
	}

	public void setIconToUse(String iconToUse) {
		this.iconToUse = iconToUse;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParentEle() {
		return parentEle;
	}

	public void setParentEle(String parentEle) {
		this.parentEle = parentEle;
	}

	public String getLatEle() {
		return latEle;
	}

	public void setLatEle(String latEle) {
		this.latEle = latEle;
	}

	public String getLngEle() {
		return lngEle;
	}

	public void setLngEle(String lngEle) {
		this.lngEle = lngEle;
	}

	public String getDescEle() {
		return descEle;
	}

	public void setDescEle(String descEle) {
		this.descEle = descEle;
	}
	
	public String getImgUrlEle() {
		return imgUrlEle;
	}

	public void setImgUrlEle(String imgUrl) {
		this.imgUrlEle = imgUrl;
	}

	/**
	 * The radius limit is kept as text and is never parsed here, so whoever reads it must handle
	 * empty or non-numeric values.
	 */
	public String getRadiusLimit() { return radiusLimit;	}

	public void setRadiusLimit(String radiusLimit) { this.radiusLimit = radiusLimit;	}

}
