/*
 * Holds one location sample as strings: lac, cellid, latitude, longitude, CDMA coordinates and a
 * BSSID. Every field starts as an empty string; ALGpsManager fills only latitude and longitude, so
 * the rest stay empty for its listeners.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android.geolocation;

import java.io.Serializable;

/**
 * Geo定位的数据类
 */
public class ALGeoLocationData implements Serializable {

	private static final long	serialVersionUID	= -5373932336795106862L;
	private String				lac					= "";
	private String				cellid				= "";
	private String				lat					= "";
	private String				lng					= "";
	private String				cdmaLat				= "";
	private String				cdmaLon				= "";
	private String				bssid				= "";

	public void setLac(String lac) {
		this.lac = lac;
	}

	public String getLac() {
		return lac;
	}

	public void setCellid(String cellid) {
		this.cellid = cellid;
	}

	public String getCellid() {
		return cellid;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLat() {
		return lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLng() {
		return lng;
	}

	public void setCdmaLng(String cdmaLon) {
		this.cdmaLon = cdmaLon;
	}

	public String getCdmaLng() {
		return cdmaLon;
	}

	public void setCdmaLat(String cdmaLat) {
		this.cdmaLat = cdmaLat;
	}

	public String getCdmaLat() {
		return cdmaLat;
	}

	public void setBssid(String bssid) {
		// A null BSSID is ignored and the previous value, empty by default, is kept; the other
		// setters accept null.
		if (bssid == null)
			return;
		this.bssid = bssid;
	}

	public String getBssid() {
		return bssid;
	}
}
