/*
 * Callback receiving each location converted into an ALGeoLocationData.
 */
package com.garmenia.muniu.doctor.xmpp.utils.android.geolocation;

public interface ALLocationListener {

	void onLocationChanged(ALGeoLocationData geoLocationData);

}
