/*
 * Plain holder for a device position given as strings: cell area and cell id, latitude and
 * longitude, CDMA coordinates and a Wi-Fi BSSID, each empty until set.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data;

public class 
GeographicLocation {
	
	private String lac = "";
	private String cellid = "";
	private String lat = "";
	private String lng = "";
	private String cdmaLat = "";
	private String cdmaLon = "";
	private String bssid = "";

	
	public void setLac(String lac){
		this.lac = lac;
	}
	
	public String getLac(){
		return lac;
	}
	
	public void setCellid(String cellid){
		this.cellid = cellid;
	}
	
	public String getCellid(){
		return cellid;
	}
	
	public void setLat(String lat){
		this.lat = lat;
	}
	
	public String getLat(){
		return lat;
	}
	
	public void setLng(String lng){
		this.lng = lng;
	}
	
	public String getLng(){
		return lng;
	}
	
	/**
	 * The Lng accessors read and write the cdmaLon field.
	 */
	public void setCdmaLng(String lon){
		this.cdmaLon = lon;
	}
	
	public String getCdmaLng(){
		return cdmaLon;
	}
	
	public void setCdmaLat(String lat){
		this.cdmaLat = lat;
	}
	
	public String getCdmaLat(){
		return cdmaLat;
	}
	
	/**
	 * Null is ignored here and the old value kept, whereas the other setters store null as given.
	 */
	public void setBssid(String bssid){
		if(bssid==null){
			return;
		}
		this.bssid = bssid;
	}
	
	public String getBssid(){
		return bssid;
	}
}
